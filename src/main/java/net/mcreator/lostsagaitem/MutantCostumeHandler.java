/*
 * Places temporary cobwebs when a player with an active costume hits a target or is hit by a
 * living entity: the web goes at the other entity's feet with a 30% chance, 50% below half health.
 * Expiry times go into WEB_TIMER, which the mask handler also fills. Each server player tick
 * sweeps the map and removes a cobweb once its time has passed, if it is still there.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MutantCostumeHandler {

    /**
     * Dimension and position mapped to a wall-clock expiry in milliseconds; package-visible so the
     * mask handler can add its webs here.
     */
    static final Map<GlobalPos, Long> WEB_TIMER = new HashMap<>();

    /**
     * Works both ways: a player attacker webs the victim, and a player victim webs a living
     * attacker, so a player hitting a player may trigger both checks.
     */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player) {
            applySpiderWeb(player, event.getEntity());
        }
        if (event.getEntity() instanceof Player victimPlayer) {
            if (event.getSource().getEntity() instanceof LivingEntity attacker) {
                applySpiderWeb(victimPlayer, attacker);
            }
        }
    }

    private static void applySpiderWeb(Player player, LivingEntity target) {
        if (player.level().isClientSide() || target == null)
            return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MUTANT_COSTUME.get()).ifPresent(result -> {
            // A fresh roll per hit: a wearer at 8 of 20 health rolls at 50%, at 15 of 20 at 30%.
            double chance = 0.3;
            if (player.getHealth() < player.getMaxHealth() * 0.5f) {
                chance = 0.5;
            }

            if (Math.random() < chance) {
                ServerLevel world = (ServerLevel) player.level();
                BlockPos pos = target.blockPosition();

                // Only empty or replaceable blocks are turned into webs, so solid blocks at the
                // target's feet are never overwritten.
                if (world.getBlockState(pos).canBeReplaced() || world.isEmptyBlock(pos)) {
                    world.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
                    WEB_TIMER.put(GlobalPos.of(world.dimension(), pos.immutable()), System.currentTimeMillis() + 10000);
                    world.playSound(null, pos, net.minecraft.sounds.SoundEvents.SPIDER_AMBIENT,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;

        long currentTime = System.currentTimeMillis();
        // Removes the block only if it is still a cobweb, but drops every expired entry
        // regardless.
        WEB_TIMER.entrySet().removeIf(entry -> {
            if (currentTime > entry.getValue()) {
                BlockPos pos = entry.getKey().pos();
                ServerLevel level = ((ServerLevel) player.level()).getServer().getLevel(entry.getKey().dimension());
                if (level != null && level.getBlockState(pos).is(Blocks.COBWEB)) {
                    level.removeBlock(pos, false);
                }
                return true;
            }
            return false;
        });
    }
}
