/*
 * Keeps a server-side hard-cast lock as a tick countdown stored under LOCK_KEY in the player's
 * persistent data. lock and lockAuto start or extend the countdown. Each post-tick then re-freezes
 * the player, keeps the speed modifier on and counts down by one; at zero it removes the modifier
 * and the key. While the count is positive, isLocked lets the event handlers cancel attacks and
 * every click or interaction. When RelicModeBlocker.isRelicMode reports true, lock does nothing
 * and the tick handler unlocks the player at once.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaCastLockHandler {
    public static final String LOCK_KEY = "LostSagaHardCastLockTicks";
    private static final ResourceLocation MOVE_LOCK_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hard_cast_move_lock");

    public static boolean isLocked(Player player) {
        return player != null && player.getPersistentData().getInt(LOCK_KEY) > 0;
    }

    public static void lock(ServerPlayer player, int ticks) {
        if (player == null || ticks <= 0)
            return;

        // Relic 模式下不允许锁定
        if (RelicModeBlocker.isRelicMode(player))
            return;

        CompoundTag data = player.getPersistentData();
        // Taking the max means a shorter lock never cuts a longer one short: with 15 ticks left,
        // lock(player, 5) keeps 15, while lock(player, 30) raises it to 30.
        data.putInt(LOCK_KEY, Math.max(data.getInt(LOCK_KEY), ticks));
        // Freezing and adding the modifier here takes effect at once, rather than only from the
        // next tick.
        freezePlayer(player);
        applyMoveLock(player);
    }

    /**
     * Guesses a lock length from the player's own cast timers rather than taking one as an
     * argument.
     */
    public static void lockAuto(ServerPlayer player) {
        if (player == null)
            return;

        CompoundTag data = player.getPersistentData();
        int best = 0;

        for (String key : data.getAllKeys()) {
            String lower = key.toLowerCase();

            // Cooldown-like keys are skipped before the cast-timer test, so a key holding both
            // "anim" and "cd" is ignored. Any key containing "cd" anywhere is skipped as well.
            if (lower.contains("cd")
                    || lower.contains("cooldown")
                    || lower.contains("lastskillcasttime")) {
                continue;
            }

            boolean looksLikeCastTimer = lower.contains("anim")
                    || lower.contains("delay")
                    || lower.contains("casttimer")
                    || lower.contains("pretimer")
                    || lower.contains("casting");

            if (!looksLikeCastTimer)
                continue;

            // getInt yields 0 for keys that are not numbers, so those keys never raise best.
            best = Math.max(best, data.getInt(key));
        }

        if (best <= 0)
            best = 10;
        // The result is clamped to 8..40 ticks. For example, with "SwordAnimTicks"=25 and
        // "SwordCD"=100 the CD key is skipped and the lock is 25; best 60 gives 40; best 3 gives
        // 8; no matching key gives 10.
        lock(player, Math.min(Math.max(best, 8), 40));
    }

    public static void unlock(ServerPlayer player) {
        if (player == null)
            return;

        player.getPersistentData().remove(LOCK_KEY);
        removeMoveLock(player);
    }

    public static void freezePlayer(ServerPlayer player) {
        if (player == null)
            return;

        Vec3 old = player.getDeltaMovement();
        // Only upward motion is cancelled in the air; a fall keeps its downward speed, and on the
        // ground vertical speed becomes 0.
        double y = player.onGround() ? 0.0 : Math.min(0.0, old.y);

        player.setDeltaMovement(0.0, y, 0.0);
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.fallDistance = 0.0F;
        // hurtMarked makes the server send the changed velocity to the client, so the freeze is
        // also seen client-side.
        player.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only ServerPlayer instances pass, which also keeps lock, which needs a ServerPlayer, on
        // the server path.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;

        // Relic 模式下不允许锁定
        if (RelicModeBlocker.isRelicMode(player)) {
            unlock(player);
            return;
        }

        CompoundTag data = player.getPersistentData();
        int ticks = data.getInt(LOCK_KEY);

        // After lock(player, 10), ten ticks run frozen (counts 10 down to 1). The eleventh tick
        // sees 0 and takes the else branch.
        if (ticks > 0) {
            freezePlayer(player);
            applyMoveLock(player);

            data.putInt(LOCK_KEY, ticks - 1);
        } else {
            removeMoveLock(player);
            // The else branch also runs for players who were never locked, which is why
            // removeMoveLock checks hasModifier first.
            data.remove(LOCK_KEY);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Each cancel handler relies on the same isLocked check, so one key controls them all.
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static void applyMoveLock(ServerPlayer player) {
        AttributeInstance move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move == null)
            return;

        // Runs every locked tick, so the fixed id is only added once. ADD_MULTIPLIED_TOTAL with
        // -1.0 multiplies final speed by zero, whatever slowness is stacked with it.
        if (!move.hasModifier(MOVE_LOCK_ID)) {
            move.addTransientModifier(new AttributeModifier(
                    MOVE_LOCK_ID,
                    -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeMoveLock(ServerPlayer player) {
        AttributeInstance move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move == null)
            return;

        if (move.hasModifier(MOVE_LOCK_ID)) {
            move.removeModifier(MOVE_LOCK_ID);
        }
    }
}
