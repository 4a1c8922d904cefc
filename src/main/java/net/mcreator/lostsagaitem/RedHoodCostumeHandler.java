/*
 * On the server, when a player finishes eating a plain apple while LostSagaCuriosFilter finds an
 * active red hood costume, a random roll picks one outcome. Most often the player gets short
 * buffs, sometimes poison, and rarely an explosion at the player's position.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber
public class RedHoodCostumeHandler {

    /**
     * One Random instance is shared by every call.
     */
    private static final Random random = new Random();

    @SubscribeEvent
    public static void onEatApple(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Effects and the explosion are applied on the server only, so they are not repeated on
        // the client.
        if (player.level().isClientSide()) return;

        if (event.getItem().getItem() != Items.APPLE) return;

        boolean hasCostume = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RED_HOOD_COSTUME.get()).isPresent();

        if (!hasCostume) return;
        // The roll runs 0..99: 0–69 gives buffs (70), 70–89 gives poison (20) and 90–99 gives the
        // explosion (10).
        int roll = random.nextInt(100);
        // 70% - BUFFY
        if (roll < 70) {
            // Each effect lasts 100 ticks, which is five seconds; amplifier 0 is level I, and the
            // speed amplifier of 1 is level II.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 0));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 0));

        // 20% - ZŁO
        } else if (roll < 90) {
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));

        // 10% - wybuch
        } else {
            // Client-side players have already returned, so this level is a server level.
            ServerLevel world = (ServerLevel) player.level();
            // No source entity is given, and ExplosionInteraction.NONE breaks no blocks while the
            // blast of power 3 still hurts nearby entities.
            world.explode(null, player.getX(), player.getY(), player.getZ(), 3.0f, Level.ExplosionInteraction.NONE
            );
        }
    }
}
