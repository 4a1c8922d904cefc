/*
 * Runs the per-tick passive medal effects on server players and adjusts the damage they take. Each
 * tick it keeps four status effects in line with their medals, strips effects that certain medals
 * block, shortens shield cooldowns for medal_justice, and lifts medal_mutant holders along walls.
 * It also moves nearby items for medal_magnet and warns about conflicting medals. Boolean flags in
 * the player's persistent data record which effects this handler granted, whether the current
 * shield cooldown was already shortened, and the magnet toggle and last shift state. The damage
 * handler halves explosion damage for medal_miner and cancels fire or freezing damage for the mage
 * medals.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalPassiveHandler {
    private static final String TAG_FENRIR = "MedalPassiveFenrirNightVision";
    private static final String TAG_POSEIDON = "MedalPassivePoseidonWaterBreathing";
    private static final String TAG_FIREMAGE = "MedalPassiveFiremageFireResistance";
    private static final String TAG_NINJA = "MedalPassiveNinjaJump";
    private static final String TAG_JUSTICE_SHIELD_LOCK = "MedalJusticeShieldCooldownReduced";

    /**
     * Effect durations are in ticks; JUSTICE_SHIELD_CD is the cooldown, also in ticks, that a
     * shield is set to.
     */
    private static final int LONG_EFFECT = 999999;
    private static final int NORMAL_EFFECT = 260;
    private static final int JUSTICE_SHIELD_CD = 50;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        syncMedalEffect(player, "medal_fenrir", MobEffects.NIGHT_VISION, LONG_EFFECT, 0, TAG_FENRIR);
        syncMedalEffect(player, "medal_poseidon", MobEffects.WATER_BREATHING, NORMAL_EFFECT, 0, TAG_POSEIDON);
        syncMedalEffect(player, "medal_firemage", MobEffects.FIRE_RESISTANCE, NORMAL_EFFECT, 0, TAG_FIREMAGE);
        // Amplifier 1 is Jump Boost II.
        syncMedalEffect(player, "medal_ninja", MobEffects.JUMP, 60, 1, TAG_NINJA);

        clearBlockedEffects(player);
        tickJusticeShieldCooldown(player);
        tickMutant(player);
        tickMagnet(player);
        warnExclusive(player);
    }

    private static void syncMedalEffect(ServerPlayer player, String medalId, Holder<MobEffect> effect, int duration, int amplifier, String tagKey) {
        CompoundTag nbt = player.getPersistentData();
        boolean active = MedalUtil.hasId(player, medalId);

        if (active) {
            MobEffectInstance old = player.getEffect(effect);
            // The effect is re-added only when it is missing, has under 80 ticks left, or is
            // weaker than wanted, so it is not replaced every tick. The ninja duration of 60 is
            // already below 80, so that effect is re-added on every tick.
            if (old == null || old.getDuration() < 80 || old.getAmplifier() < amplifier) {
                // The three false flags make the effect non-ambient, with no particles and no
                // icon.
                player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, false));
            }
            nbt.putBoolean(tagKey, true);
        } else if (nbt.getBoolean(tagKey)) {
            player.removeEffect(effect);
            nbt.remove(tagKey);
        }
    }

    private static void clearBlockedEffects(ServerPlayer player) {
        if (MedalUtil.hasId(player, "medal_jack")) {
            player.removeEffect(MobEffects.DARKNESS);
            player.removeEffect(MobEffects.BLINDNESS);
        }
        if (MedalUtil.hasId(player, "medal_chemical")) {
            player.removeEffect(MobEffects.POISON);
        }
        if (MedalUtil.hasId(player, "medal_shaman")) {
            player.removeEffect(MobEffects.WITHER);
        }
        if (MedalUtil.hasId(player, "medal_ice_mage")) {
            MobEffectInstance slow = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            if (slow != null && slow.getAmplifier() <= 2) player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
    }

    private static void tickJusticeShieldCooldown(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!MedalUtil.hasId(player, "medal_justice")) {
            nbt.remove(TAG_JUSTICE_SHIELD_LOCK);
            return;
        }

        // Both the main inventory and the offhand are scanned; the flag is cleared once no shield
        // there is on cooldown, so the next cooldown can be shortened again.
        boolean anyShieldCooldown = false;
        for (ItemStack stack : player.getInventory().items) {
            if (tryReduceShieldCooldown(player, stack)) anyShieldCooldown = true;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (tryReduceShieldCooldown(player, stack)) anyShieldCooldown = true;
        }

        if (!anyShieldCooldown) nbt.remove(TAG_JUSTICE_SHIELD_LOCK);
    }

    private static boolean tryReduceShieldCooldown(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (!(stack.getItem() instanceof ShieldItem)) return false;

        Item shield = stack.getItem();
        if (!player.getCooldowns().isOnCooldown(shield)) return false;

        CompoundTag nbt = player.getPersistentData();
        // The flag makes the reset happen once per cooldown; without it, the cooldown would be set
        // back to 50 every tick and never run out. A 100-tick cooldown thus becomes 50.
        if (!nbt.getBoolean(TAG_JUSTICE_SHIELD_LOCK)) {
            player.getCooldowns().addCooldown(shield, JUSTICE_SHIELD_CD);
            nbt.putBoolean(TAG_JUSTICE_SHIELD_LOCK, true);
        }
        return true;
    }

    private static void tickMutant(ServerPlayer player) {
        if (!MedalUtil.hasId(player, "medal_mutant")) return;
        // Spectators, riders and grounded players are left to normal movement.
        if (player.isSpectator() || player.isPassenger()) return;
        if (player.onGround()) return;

        // Keep the climb mode inactive outside walls. This preserves normal jump/fall
        // behaviour in the open air instead of making the medal always changing movement.
        if (!isTouchingClimbableWall(player)) return;

        // The upward speed is 0.24 per tick, or a slower 0.08 while sneaking.
        double climbSpeed = player.isShiftKeyDown() ? 0.08 : 0.24;
        double currentY = player.getDeltaMovement().y;

        // Do not erase Jump Boost/Jump upward velocity. If you are climbing/jumping up
        // near a wall, keep the faster value instead of resetting it to the medal speed.
        if (currentY < climbSpeed) {
            player.setDeltaMovement(player.getDeltaMovement().x, climbSpeed, player.getDeltaMovement().z);
            // hurtMarked makes the server send the changed velocity to the client.
            player.hurtMarked = true;
        }

        // Resetting fall distance while on the wall keeps a climb from building up fall damage.
        player.fallDistance = 0.0F;
    }

    private static boolean isTouchingClimbableWall(ServerPlayer player) {
        if (player.horizontalCollision) return true;

        // The box is widened by 0.08 on each side and trimmed by 0.10 at top and bottom, so floor
        // and ceiling blocks are left out. With feet at y = 64.0 and height 1.8, the scanned y
        // runs from floor(64.1) = 64 to floor(65.7) = 65, skipping the block at 63.
        AABB box = player.getBoundingBox().inflate(0.08, 0.0, 0.08);
        int minX = (int) Math.floor(box.minX);
        int maxX = (int) Math.floor(box.maxX);
        int minY = (int) Math.floor(box.minY + 0.10);
        int maxY = (int) Math.floor(box.maxY - 0.10);
        int minZ = (int) Math.floor(box.minZ);
        int maxZ = (int) Math.floor(box.maxZ);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.set(x, y, z);
                    BlockState state = player.level().getBlockState(pos);
                    if (state.isAir()) continue;
                    // Any block with a non-empty collision shape counts as a wall; blocks without
                    // collision do not.
                    if (!state.getCollisionShape(player.level(), pos).isEmpty()) return true;
                }
            }
        }

        return false;
    }

    private static void tickMagnet(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!MedalUtil.hasId(player, "medal_magnet")) {
            nbt.putBoolean("MedalMagnetEnabled", false);
            nbt.putBoolean("MedalMagnetShiftOld", false);
            return;
        }

        boolean shift = player.isShiftKeyDown();
        // The toggle fires only on the tick shift goes from up to down, so holding shift flips it
        // once. Without the medal both flags are false, so the magnet starts off again after
        // re-equipping.
        if (shift && !nbt.getBoolean("MedalMagnetShiftOld")) {
            nbt.putBoolean("MedalMagnetEnabled", !nbt.getBoolean("MedalMagnetEnabled"));
            player.displayClientMessage(Component.literal(nbt.getBoolean("MedalMagnetEnabled") ? "§aMagnet ON" : "§cMagnet OFF"), true);
        }
        nbt.putBoolean("MedalMagnetShiftOld", shift);
        if (!nbt.getBoolean("MedalMagnetEnabled")) return;

        // Every item entity within 64 blocks of the player's box is moved to half a block above
        // the player, and its pickup delay is cleared so it can be collected at once.
        for (ItemEntity item : player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(64.0))) {
            item.setPos(player.getX(), player.getY() + 0.5, player.getZ());
            item.setPickUpDelay(0);
        }
    }

    private static void warnExclusive(ServerPlayer player) {
        int gauge = 0;
        // Counts medal_gauge_1 to medal_gauge_5. Two or more of them, or medal_lucifer together
        // with medal_mikael, shows an action-bar warning every tick while the conflict lasts.
        for (int i = 1; i <= 5; i++) if (MedalUtil.hasId(player, "medal_gauge_" + i)) gauge++;
        if (gauge > 1 || (MedalUtil.hasId(player, "medal_lucifer") && MedalUtil.hasId(player, "medal_mikael"))) {
            player.displayClientMessage(Component.literal("§c[!] Exclusive medal conflict. Use only one."), true);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (MedalUtil.hasId(player, "medal_miner") && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            // The explosion damage is halved; for example, 10 becomes 5.
            event.setAmount(event.getAmount() * 0.50F);
        }
        if (MedalUtil.hasId(player, "medal_firemage") && event.getSource().is(DamageTypeTags.IS_FIRE)) {
            event.setCanceled(true);
        }
        if (MedalUtil.hasId(player, "medal_ice_mage") && event.getSource().is(DamageTypeTags.IS_FREEZING)) {
            event.setCanceled(true);
        }
    }
}
