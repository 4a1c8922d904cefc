/*
 * Keeps mobs from targeting players under medal conditions. Endermen cannot target medal_jack
 * holders. Any mob can only target a player with active relic vision from within 2 blocks, or a
 * medal_kaito holder from within 6 blocks. The same test, shouldBlockTarget, runs both when a
 * target is about to be set and on every mob's tick against its current target, so a mob that
 * acquired the player in range drops them once they move farther away. Endermen damage to
 * medal_jack holders is also cancelled.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalMobControlHandler {
    private static final double KAITO_DETECT_RANGE = 6.0;
    private static final double RELIC_UP_VISION_DETECT_RANGE = 2.0;

    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;

        // Only server players as the new target are tested; any other target passes through
        // unchanged.
        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer player) {
            if (shouldBlockTarget(mob, player)) {
                // Clearing the last attacker and stopping navigation alongside the target keeps
                // the mob from continuing its path toward the player or picking them again from
                // the last-attacker record.
                event.setNewAboutToBeSetTarget(null);
                mob.setLastHurtByMob(null);
                mob.getNavigation().stop();
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Targeting is decided on the server, so client-side entity ticks are skipped.
        if (entity.level().isClientSide()) return;

        if (entity instanceof Mob mob && mob.getTarget() instanceof ServerPlayer player) {
            if (shouldBlockTarget(mob, player)) {
                mob.setTarget(null);
                mob.setLastHurtByMob(null);
                mob.getNavigation().stop();
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!MedalUtil.hasId(player, "medal_jack")) return;

            Entity source = event.getSource().getEntity();
            Entity direct = event.getSource().getDirectEntity();
            // Both the causing entity and the direct entity are checked, so a hit counts when
            // either one is an Enderman.
            if (source instanceof EnderMan || direct instanceof EnderMan) {
                // The event is cancelled and the amount is also set to zero.
                event.setCanceled(true);
                event.setAmount(0.0F);
            }
        }
    }

    private static boolean shouldBlockTarget(Mob mob, Player player) {
        if (player == null) return false;

        // The Enderman rule comes first and applies at any distance.
        if (mob instanceof EnderMan && MedalUtil.hasId(player, "medal_jack")) return true;

        // Relic vision takes precedence over medal_kaito, so its 2-block limit applies even to a
        // kaito holder. Squared distances are compared: a mob at 4 blocks gives 16, which is above
        // 4 and so is blocked; with kaito alone, 16 is under 36, so the target is kept.
        if (hasActiveRelicVision(player)) return mob.distanceToSqr(player) > RELIC_UP_VISION_DETECT_RANGE * RELIC_UP_VISION_DETECT_RANGE;

        // Mobs can only keep targeting a medal_kaito wearer from within the detect range.
        if (MedalUtil.hasId(player, "medal_kaito")) {
            return mob.distanceToSqr(player) > KAITO_DETECT_RANGE * KAITO_DETECT_RANGE;
        }

        return false;
    }

    private static boolean hasActiveRelicVision(Player player) {
        if (player == null) return false;
        ItemStack detector = player.getOffhandItem();
        // Relic vision needs all three: a detector in the offhand, energy for it, and the
        // UP_VISION upgrade installed on it.
        return RelicDetectorData.isDetector(detector)
                && RelicRuntimeEnergy.hasEnergy(player, detector)
                && RelicDetectorData.hasUpgrade(player, detector, LostSagaItemModItems.UP_VISION.get());
    }
}
