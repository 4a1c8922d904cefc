/*
 * Keeps a per-player cast lock in persistent data and enforces it on the server each tick. The
 * lock methods store the active slot, a tick timer and the current gear set. The rooted and cast
 * variants also store a position, the cast variant also the view angles, and both zero movement
 * speed with a modifier. onPlayerTick counts the timer down, pins a positioned lock by
 * teleporting, and calls unlock when the timer is spent, the gear set changes, or cheat or relic
 * mode is on. Event handlers cancel attacks, interactions and drops while isLocked holds.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GlobalCastHandler {

    /**
     * Fixed modifier id, so each lock can remove the previous speed modifier before adding one and
     * unlock can find it.
     */
    private static final ResourceLocation LOCK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "global_cast_lock_speed");

    // --- PENGECEKAN APAKAH PLAYER BOLEH CAST SKILL LAIN ---
    public static int getCastState(Player player, int pressedSlot) {
        // Returns 0 when the pressed slot may cast and 1 when it is the slot already casting;
        // pressing another slot during a cast ends that cast: active 2, pressed 3 unlocks and
        // returns 0.
        if (LostSagaCommand.isLsmodCheat(player)) return 0;
        CompoundTag data = player.getPersistentData();
        int active = data.getInt("LsActiveSlot");
        if (active == 0) return 0;
        if (active == pressedSlot) return 1;
        unlock(player);
        return 0;
    }

    /**
     * Soft lock: stores no position, so the tick only counts its timer down and isLocked stays
     * false, leaving movement and actions free; it still sets LsActiveSlot for isCasting and
     * getCastState.
     */
    public static void setSoftLock(Player player, int slot, int durationTicks) {
        if (RelicModeBlocker.isRelicMode(player)) return;
        if (LostSagaCommand.isLsmodCheat(player)) return;
        CompoundTag data = player.getPersistentData();
        data.putInt("LsActiveSlot", slot);
        data.putInt("LsCastLockTimer", durationTicks);
        // Remembers the gear set at cast time for the set-change guard in onPlayerTick; an unset
        // ActiveLostSagaSlot reads 0 and is stored as 1.
        data.putInt("LsLockedGearSet", normalizeSet(data.getInt("ActiveLostSagaSlot")));
        data.putBoolean("IsRootedOnly", false);
    }

    // --- KUNCI POSISI TOTAL (ROOT) ---
    public static void lockPlayerRooted(Player player, int durationTicks) {
        // Uses slot 99 when no slot is given.
        lockPlayerRooted(player, 99, durationTicks);
    }

    public static void lockPlayerRooted(Player player, int slot, int durationTicks) {
        if (RelicModeBlocker.isRelicMode(player)) return;
        if (LostSagaCommand.isLsmodCheat(player)) return;

        CompoundTag data = player.getPersistentData();
        data.putInt("LsActiveSlot", slot);
        data.putInt("LsCastLockTimer", durationTicks);

        data.putDouble("LockX", player.getX());
        data.putDouble("LockY", player.getY());
        data.putDouble("LockZ", player.getZ());
        data.putInt("LsLockedGearSet", normalizeSet(data.getInt("ActiveLostSagaSlot")));
        // Rooted tells the tick to keep the player's own rotation while pinning the position.
        data.putBoolean("IsRootedOnly", true);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            // Removing first lets a repeated lock replace the modifier instead of adding a second
            // one with the same id; -1.0 with ADD_MULTIPLIED_TOTAL multiplies the final speed by
            // 0.
            speedAttr.removeModifier(LOCK_SPEED_ID);
            speedAttr.addTransientModifier(new AttributeModifier(LOCK_SPEED_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // --- KUNCI POSISI + ARAH PANDANG ---
    public static void setLock(Player player, int slot, int durationTicks) {
        // Same as lockPlayerCast, so this lock also holds the view angles.
        lockPlayerCast(player, slot, durationTicks);
    }

    public static void lockPlayerCast(Player player, int durationTicks) {
        lockPlayerCast(player, 99, durationTicks);
    }

    public static void lockPlayerCast(Player player, int slot, int durationTicks) {
        if (RelicModeBlocker.isRelicMode(player)) return;
        if (LostSagaCommand.isLsmodCheat(player)) return;
        CompoundTag data = player.getPersistentData();
        data.putInt("LsActiveSlot", slot);
        data.putInt("LsCastLockTimer", durationTicks);

        data.putDouble("LockX", player.getX());
        data.putDouble("LockY", player.getY());
        data.putDouble("LockZ", player.getZ());
        // View angles are stored so the tick can also hold where the player looks.
        data.putFloat("LockYaw", player.getYRot());
        data.putFloat("LockPitch", player.getXRot());
        data.putInt("LsLockedGearSet", normalizeSet(data.getInt("ActiveLostSagaSlot")));
        data.putBoolean("IsRootedOnly", false);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(LOCK_SPEED_ID);
            speedAttr.addTransientModifier(new AttributeModifier(LOCK_SPEED_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // --- UNLOCK ---
    public static void unlock(Player player) {
        // Clears every key the lock methods write, then releases the sneak flag and forced pose
        // the tick applies and removes the speed modifier; with no lock active it only rewrites
        // zeros.
        CompoundTag data = player.getPersistentData();
        data.putInt("LsActiveSlot", 0);
        data.putInt("LsCastLockTimer", 0);
        data.remove("LockX");
        data.remove("LockY");
        data.remove("LockZ");
        data.remove("LockYaw");
        data.remove("LockPitch");
        data.remove("LsLockedGearSet");
        data.remove("IsRootedOnly");
        player.setShiftKeyDown(false);
        player.setForcedPose(null);
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) speedAttr.removeModifier(LOCK_SPEED_ID);
    }

    // --- LOGIKA PROTEKSI 1: CARI TAHU DULU YANG LAGI CAST ---
    public static boolean isCasting(Player player) {
        if (LostSagaCommand.isLsmodCheat(player)) return false;
        CompoundTag data = player.getPersistentData();
        // Second-phase markers make the player count as not casting even while LsActiveSlot is
        // still set.
        if (data.contains("BubbleTargets")) return false;
        if (data.getBoolean("IsPriestDroneActive") || data.getBoolean("LsPriestEndingPhase")) return false;
        if (data.getInt("MegaRod_ActiveTicks") > 0) return false;
        return data.getInt("LsActiveSlot") > 0;
    }

    // --- LOGIKA PROTEKSI 2: PENGECEKAN TERKUNCI ATAU TIDAK ---
    private static boolean isLocked(Player player) {
        if (LostSagaCommand.isLsmodCheat(player)) return false;
        CompoundTag data = player.getPersistentData();
        // Needs both a running timer and a stored position, so only rooted and cast locks block
        // actions.
        return data.getInt("LsCastLockTimer") > 0 && data.contains("LockX");
    }

    private static int normalizeSet(int set) {
        // Treats 0, the value read from a missing key, as set 1.
        return set == 0 ? 1 : set;
    }

    // --- LOGIKA UTAMA: MESIN TICK ---
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !(player instanceof ServerPlayer sPlayer)) return;

        // Cheat mode drops any leftover lock at once and skips all enforcement.
        if (LostSagaCommand.isLsmodCheat(sPlayer)) {
            if (sPlayer.getPersistentData().getInt("LsActiveSlot") > 0
                    || sPlayer.getPersistentData().getInt("LsCastLockTimer") > 0
                    || sPlayer.getPersistentData().contains("LockX")) {
                unlock(sPlayer);
            }
            return;
        }

        // Relic mode never keeps a lock; it is cleared every tick. The shift state is kept, as in
        // RelicModeBlocker.clearBlockedState, because the Ender detector bypass depends on sneaking.
        if (RelicModeBlocker.isRelicMode(sPlayer)) {
            boolean wasShiftDown = sPlayer.isShiftKeyDown();
            unlock(sPlayer);
            sPlayer.setShiftKeyDown(wasShiftDown);
            return;
        }

        CompoundTag data = player.getPersistentData();
        int timer = data.getInt("LsCastLockTimer");

        // Guard: kalau skill sedang cast, slot Gear Set wajib tetap pada set yang terkunci.
        // Ganti set saat cast langsung unlock, kecuali fase kedua skill masih aktif.
        if (data.getInt("LsActiveSlot") > 0 && data.contains("LsLockedGearSet")) {
            int currentSet = normalizeSet(data.getInt("ActiveLostSagaSlot"));
            int lockedSet = normalizeSet(data.getInt("LsLockedGearSet"));
            // Example: locked at set 1, the player switches to set 2; without a second-phase
            // marker the cast is unlocked, with one the set is forced back to 1.
            if (currentSet != lockedSet) {
                boolean protectedSecondPhase = data.contains("BubbleTargets")
                        || data.getBoolean("IsPriestDroneActive")
                        || data.getBoolean("LsPriestEndingPhase")
                        || data.getInt("MegaRod_ActiveTicks") > 0;
                if (!protectedSecondPhase) {
                    unlock(player);
                    return;
                }
                // Untuk efek kedua, kembalikan set ke set yang terkunci.
                data.putInt("ActiveLostSagaSlot", lockedSet);
            }
        }

        // Timer 3 stores 2, 1 and 0 over three ticks, holding the player each time; the next tick
        // reads 0, takes the else branch and unlocks, so a lock of N ticks pins for N ticks.
        if (timer > 0) {
            data.putInt("LsCastLockTimer", timer - 1);
            // A soft lock has no position, so only its timer runs.
            if (!data.contains("LockX")) return;

            // Kunci gerakan.
            player.setDeltaMovement(0, 0, 0);
            player.hasImpulse = true;
            // hurtMarked makes the server send the zeroed velocity to the client, and fall
            // distance is cleared so the hold causes no fall damage.
            player.hurtMarked = true;
            player.fallDistance = 0;

            // Paksa player berdiri.
            player.setShiftKeyDown(false);
            // The forced pose stays until unlock passes null.
            player.setForcedPose(Pose.STANDING);

            double lockX = data.getDouble("LockX");
            double lockY = data.getDouble("LockY");
            double lockZ = data.getDouble("LockZ");
            // Only a cast lock restores the stored angles; a rooted lock, or one without stored
            // yaw, passes the current rotation so the player can still look around.
            if (data.contains("LockYaw") && !data.getBoolean("IsRootedOnly")) {
                sPlayer.teleportTo(sPlayer.serverLevel(), lockX, lockY, lockZ, data.getFloat("LockYaw"), data.getFloat("LockPitch"));
            } else {
                sPlayer.teleportTo(sPlayer.serverLevel(), lockX, lockY, lockZ, sPlayer.getYRot(), sPlayer.getXRot());
            }
        } else if (data.contains("LockX") || data.getInt("LsActiveSlot") > 0) {
            unlock(player);
        }
    }

    // --- EVENT PEMBLOKIRAN AKSI ---
    @SubscribeEvent public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) {
            CompoundTag data = p.getPersistentData();
            // The jump is not cancelled here, so velocity is zeroed and the player is put back on
            // the stored position.
            p.setDeltaMovement(0, 0, 0); p.fallDistance = 0;
            if (data.contains("LockX")) p.setPos(data.getDouble("LockX"), data.getDouble("LockY"), data.getDouble("LockZ"));
        }
    }
    @SubscribeEvent public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onLeftInteractBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onInteractEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof Player p && isLocked(p)) event.setCanceled(true);
    }
    @SubscribeEvent public static void onDrop(ItemTossEvent event) {
        // Inventory.add takes back what fits from the tossed stack; the toss is cancelled only
        // when the whole stack fit, otherwise the remainder still drops.
        if (isLocked(event.getPlayer())) {
            event.getPlayer().getInventory().add(event.getEntity().getItem());
            if (event.getEntity().getItem().isEmpty()) event.setCanceled(true);
        }
    }

    /**
     * Client-only handler: while the timer on the local player's data is positive, the FOV
     * modifier is fixed at 1.0 so the zeroed movement speed does not change the view.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ClientFovFix {
        @SubscribeEvent public static void onFovUpdate(ComputeFovModifierEvent event) {
            if (event.getPlayer().getPersistentData().getInt("LsCastLockTimer") > 0) {
                event.setNewFovModifier(1.0F);
            }
        }
    }
}
