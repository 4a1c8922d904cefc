/*
 * Freezes a living entity in place on the server while it has the NEW_PHARAOH effect, and undoes
 * the freeze once the effect is gone. applyNewPharaoh adds the effect and calls
 * startOrMaintainMummify, which on its first run stores the entity's prior no-gravity and no-AI
 * flags and its position in persistent data and then pins it there. The pre-tick and post-tick
 * handlers call that method again while the effect lasts, and call clearNewPharaoh once it has
 * lapsed, as do the expiry and removal handlers. clearNewPharaoh restores the saved flags and
 * tells every client to drop the mummy texture. The remaining handlers cancel attacks, item use,
 * interaction, drops, hand swaps, knockback and teleport events for a mummified entity.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.MummyTexturePayload;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class NewPharaohEffectHandler {

    /**
     * The same string serves as a persistent-data boolean and, through ENTITY_TAG_MUMMIFIED, as an
     * entity tag; the code sets and clears the two together.
     */
    private static final String TAG_MUMMIFIED = "NewPharaohMummified";
    /**
     * Set for the whole of clearNewPharaoh and checked by every path that could start or clear the
     * freeze, so the effect removal inside clearNewPharaoh cannot re-enter it through
     * onEffectRemoved.
     */
    private static final String TAG_CLEARING = "NewPharaohClearing";
    private static final String ENTITY_TAG_MUMMIFIED = "NewPharaohMummified";
    private static final String LEGACY_MUMMY_TEXTURE_TAG = "IsMummified";

    /**
     * Countdown, in calls to startOrMaintainMummify, until the mummified packet is resent.
     */
    private static final String TAG_TEXTURE_SYNC_TIMER = "NewPharaohMummyTextureSyncTimer";

    /**
     * Each HAS flag records that the original value is already saved, so a later first-time setup
     * cannot overwrite it with the frozen value of true.
     */
    private static final String TAG_HAS_OLD_NO_AI = "NewPharaohHasOldNoAi";
    private static final String TAG_OLD_NO_AI = "NewPharaohOldNoAi";
    private static final String TAG_HAS_OLD_NO_GRAVITY = "NewPharaohHasOldNoGravity";
    private static final String TAG_OLD_NO_GRAVITY = "NewPharaohOldNoGravity";

    /**
     * Position captured at the start of the freeze; lockMummifiedEntity teleports the entity back
     * to it.
     */
    private static final String TAG_LOCK_X = "NewPharaohLockX";
    private static final String TAG_LOCK_Y = "NewPharaohLockY";
    private static final String TAG_LOCK_Z = "NewPharaohLockZ";

    /**
     * Ids of the transient modifiers that zero walking and flying speed; the ids let the code test
     * for them and remove them.
     */
    private static final ResourceLocation NEW_PHARAOH_SPEED_ZERO_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_pharaoh_speed_zero");

    private static final ResourceLocation NEW_PHARAOH_FLYING_SPEED_ZERO_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_pharaoh_flying_speed_zero");

    private static final DustParticleOptions PHARAOH_GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.00F, 0.80F, 0.20F), 0.85F);

    private static final DustParticleOptions PHARAOH_PALE_DUST =
            new DustParticleOptions(new Vector3f(1.00F, 0.92F, 0.55F), 0.75F);

    /**
     * Returns false for null or for an entity without the persistent flag; every blocking handler
     * below checks this.
     */
    public static boolean isNewPharaohMummified(LivingEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(TAG_MUMMIFIED);
    }

    /**
     * Does nothing on the client, for a dead or null target, or for a duration of zero or less;
     * the effect is added at amplifier 0, not ambient, with particles and icon shown.
     */
    public static void applyNewPharaoh(LivingEntity target, int durationTicks) {
        if (target == null || !target.isAlive()) {
            return;
        }

        if (target.level().isClientSide()) {
            return;
        }

        if (durationTicks <= 0) {
            return;
        }

        // Reapplying to an entity that is already mummified strips its tags here, and the maintain
        // block of startOrMaintainMummify adds them back in the same call.
        clearLegacyDevKPharaohData(target);

        target.addEffect(new MobEffectInstance(
                LostSagaItemModMobEffects.NEW_PHARAOH,
                durationTicks,
                0,
                false,
                true,
                true
        ));

        // Starts the freeze at once rather than waiting for the next entity tick.
        startOrMaintainMummify(target);
    }

    private static void clearLegacyDevKPharaohData(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();

        entity.removeTag(LEGACY_MUMMY_TEXTURE_TAG);
        entity.removeTag(ENTITY_TAG_MUMMIFIED);

        data.remove("DevKPharaohMummyTicks");
        data.remove("DevKPharaohOwnerId");
        data.remove("DevKPharaohAccumDamage");
        data.remove("DevKPharaohMummyTexture");

        data.remove("DevKPharaohLockX");
        data.remove("DevKPharaohLockY");
        data.remove("DevKPharaohLockZ");
    }

    /**
     * The first call that finds the effect does the setup; later calls only repair tags, count
     * down the texture resync and re-lock the entity.
     */
    public static void startOrMaintainMummify(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) {
            return;
        }

        // If the effect has lapsed but the flag is still set, the freeze is undone instead of
        // kept.
        if (!entity.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            if (data.getBoolean(TAG_MUMMIFIED)) {
                clearNewPharaoh(entity, false);
            }

            return;
        }

        if (!data.getBoolean(TAG_MUMMIFIED)) {
            data.putBoolean(TAG_MUMMIFIED, true);
            entity.addTag(ENTITY_TAG_MUMMIFIED);
            entity.addTag(LEGACY_MUMMY_TEXTURE_TAG);

            // Saved before lockMummifiedEntity forces no-gravity on, so clearNewPharaoh can
            // restore the true prior value.
            if (!data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
                data.putBoolean(TAG_HAS_OLD_NO_GRAVITY, true);
                data.putBoolean(TAG_OLD_NO_GRAVITY, entity.isNoGravity());
            }

            // Captured only if a coordinate is missing; clearNewPharaoh removes all three, so each
            // new freeze records a fresh position.
            if (!data.contains(TAG_LOCK_X) || !data.contains(TAG_LOCK_Y) || !data.contains(TAG_LOCK_Z)) {
                data.putDouble(TAG_LOCK_X, entity.getX());
                data.putDouble(TAG_LOCK_Y, entity.getY());
                data.putDouble(TAG_LOCK_Z, entity.getZ());
            }

            if (entity instanceof Mob mob) {
                if (!data.getBoolean(TAG_HAS_OLD_NO_AI)) {
                    data.putBoolean(TAG_HAS_OLD_NO_AI, true);
                    data.putBoolean(TAG_OLD_NO_AI, mob.isNoAi());
                }
            }

            sendMummyTexturePacket(entity, true);

            // The first resync waits for this countdown; the ongoing packets come from
            // tickMummyTextureSync.
            data.putInt(TAG_TEXTURE_SYNC_TIMER, 10);

            if (entity.level() instanceof ServerLevel world) {
                world.playSound(
                        null,
                        entity.blockPosition(),
                        SoundEvents.EVOKER_CAST_SPELL,
                        SoundSource.NEUTRAL,
                        1.0F,
                        0.85F
                );

                spawnMummyStartParticles(world, entity);
            }
        }

        // Re-adds either tag if it has gone missing while the persistent flag is still set.
        if (data.getBoolean(TAG_MUMMIFIED)) {
            if (!entity.getTags().contains(ENTITY_TAG_MUMMIFIED)) {
                entity.addTag(ENTITY_TAG_MUMMIFIED);
            }

            if (!entity.getTags().contains(LEGACY_MUMMY_TEXTURE_TAG)) {
                entity.addTag(LEGACY_MUMMY_TEXTURE_TAG);
            }

            tickMummyTextureSync(entity, data);
        }

        // Runs on every call, including the first, so the entity is pinned in the same call that
        // starts the freeze.
        lockMummifiedEntity(entity);
    }

    /**
     * Trace: setup puts 10 and this same call lowers it to 9; the next nine calls count down to 0,
     * and the eleventh call overall resends the packet and resets to 20. From then on a packet
     * goes out every 21 calls, which is about every 10.5 ticks, since both tick handlers call in.
     */
    private static void tickMummyTextureSync(LivingEntity entity, CompoundTag data) {
        int timer = data.getInt(TAG_TEXTURE_SYNC_TIMER);

        if (timer > 0) {
            data.putInt(TAG_TEXTURE_SYNC_TIMER, timer - 1);
            return;
        }

        sendMummyTexturePacket(entity, true);

        data.putInt(TAG_TEXTURE_SYNC_TIMER, 20);
    }

    private static void sendMummyTexturePacket(LivingEntity entity, boolean mummified) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        // Goes to every connected player, not only those near the entity; the payload carries the
        // entity's UUID and the flag.
        PacketDistributor.sendToAllPlayers(new MummyTexturePayload(entity.getUUID(), mummified));
    }

    /**
     * Called repeatedly, so every step here must be safe to repeat: the speed modifiers are added
     * only when missing.
     */
    private static void lockMummifiedEntity(LivingEntity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        // Marks the zeroed velocity so the server sends it to clients.
        entity.hurtMarked = true;
        entity.setNoGravity(true);

        entity.stopUsingItem();
        entity.setSprinting(false);

        CompoundTag data = entity.getPersistentData();

        if (data.contains(TAG_LOCK_X) && data.contains(TAG_LOCK_Y) && data.contains(TAG_LOCK_Z)) {
            double lockX = data.getDouble(TAG_LOCK_X);
            double lockY = data.getDouble(TAG_LOCK_Y);
            double lockZ = data.getDouble(TAG_LOCK_Z);

            double dx = Math.abs(entity.getX() - lockX);
            double dy = Math.abs(entity.getY() - lockY);
            double dz = Math.abs(entity.getZ() - lockZ);

            // Allows 0.003 blocks of drift on each axis: a drift of 0.002 is left alone, while
            // 0.01 on any axis teleports the entity back to the locked spot.
            if (dx > 0.003D || dy > 0.003D || dz > 0.003D) {
                entity.teleportTo(lockX, lockY, lockZ);
            }
        }

        applySpeedZero(entity);
        applyFlyingSpeedZero(entity);

        // Players have no AI to switch off, so they rely on the lock, the speed modifiers and the
        // cancelled actions; the attack-strength ticker is reset on every call, so it never builds
        // up.
        if (entity instanceof Player player) {
            player.setShiftKeyDown(false);
            player.resetAttackStrengthTicker();
        }

        // For mobs this turns the AI off and drops the target and path; the original no-AI value
        // was saved at setup.
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setAggressive(false);
            mob.setJumping(false);
            mob.getNavigation().stop();
            mob.stopInPlace();
            mob.setSpeed(0.0F);
        }
    }

    /**
     * Undoes everything the setup and the lock did; every caller in this class passes removeEffect
     * as false, because the effect is already gone when they call.
     */
    private static void clearNewPharaoh(LivingEntity entity, boolean removeEffect) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) {
            return;
        }

        // Set before any other step, so the effect removal below and any events it fires skip the
        // start and clear paths.
        data.putBoolean(TAG_CLEARING, true);

        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        entity.hurtMarked = true;
        entity.stopUsingItem();
        entity.setSprinting(false);

        removeSpeedZero(entity);
        removeFlyingSpeedZero(entity);

        // Restores the saved value, or false if none was recorded.
        if (data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
            entity.setNoGravity(data.getBoolean(TAG_OLD_NO_GRAVITY));
        } else {
            entity.setNoGravity(false);
        }

        if (entity instanceof Mob mob) {
            if (data.getBoolean(TAG_HAS_OLD_NO_AI)) {
                mob.setNoAi(data.getBoolean(TAG_OLD_NO_AI));
            } else {
                mob.setNoAi(false);
            }

            mob.setTarget(null);
            mob.setAggressive(false);
            mob.getNavigation().stop();
        }

        // Removes the flag, the saved values and the lock position, so the next freeze starts from
        // scratch.
        data.remove(TAG_MUMMIFIED);
        entity.removeTag(ENTITY_TAG_MUMMIFIED);
        entity.removeTag(LEGACY_MUMMY_TEXTURE_TAG);

        data.remove(TAG_TEXTURE_SYNC_TIMER);

        data.remove(TAG_HAS_OLD_NO_AI);
        data.remove(TAG_OLD_NO_AI);
        data.remove(TAG_HAS_OLD_NO_GRAVITY);
        data.remove(TAG_OLD_NO_GRAVITY);

        data.remove(TAG_LOCK_X);
        data.remove(TAG_LOCK_Y);
        data.remove(TAG_LOCK_Z);

        // Tells every client to stop drawing the mummy texture.
        sendMummyTexturePacket(entity, false);

        if (removeEffect && entity.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            entity.removeEffect(LostSagaItemModMobEffects.NEW_PHARAOH);
        }

        // Cleared last, so that nothing in this method can restart the freeze while the state is
        // half restored.
        data.remove(TAG_CLEARING);
    }

    /**
     * ADD_MULTIPLIED_BASE with -1 subtracts the base value, after flat additions, from the total:
     * a base speed of 0.1 with no other modifiers becomes 0.1 - 0.1 = 0.
     */
    private static void applySpeedZero(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed == null) {
            return;
        }

        // Checked first because this runs on every maintain call and would otherwise try to add a
        // second copy.
        if (!speed.hasModifier(NEW_PHARAOH_SPEED_ZERO_ID)) {
            speed.addTransientModifier(new AttributeModifier(
                    NEW_PHARAOH_SPEED_ZERO_ID,
                    -1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            ));
        }
    }

    private static void removeSpeedZero(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed == null) {
            return;
        }

        if (speed.hasModifier(NEW_PHARAOH_SPEED_ZERO_ID)) {
            speed.removeModifier(NEW_PHARAOH_SPEED_ZERO_ID);
        }
    }

    /**
     * Does the same for flying speed; entities without that attribute return null and are skipped.
     */
    private static void applyFlyingSpeedZero(LivingEntity entity) {
        AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

        if (flying == null) {
            return;
        }

        if (!flying.hasModifier(NEW_PHARAOH_FLYING_SPEED_ZERO_ID)) {
            flying.addTransientModifier(new AttributeModifier(
                    NEW_PHARAOH_FLYING_SPEED_ZERO_ID,
                    -1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            ));
        }
    }

    private static void removeFlyingSpeedZero(LivingEntity entity) {
        AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

        if (flying == null) {
            return;
        }

        if (flying.hasModifier(NEW_PHARAOH_FLYING_SPEED_ZERO_ID)) {
            flying.removeModifier(NEW_PHARAOH_FLYING_SPEED_ZERO_ID);
        }
    }

    /**
     * Bursts at half the bounding-box height: an entity 1.8 tall standing at y 64 gets particles
     * centred at y 64.9.
     */
    private static void spawnMummyStartParticles(ServerLevel world, LivingEntity entity) {
        double cx = entity.getX();
        double cy = entity.getY() + entity.getBbHeight() * 0.5D;
        double cz = entity.getZ();

        LostSagaParticleHelper.force(
                world,
                PHARAOH_GOLD_DUST,
                cx,
                cy,
                cz,
                28,
                0.45D,
                0.55D,
                0.45D,
                0.025D
        );

        LostSagaParticleHelper.force(
                world,
                PHARAOH_PALE_DUST,
                cx,
                cy,
                cz,
                18,
                0.45D,
                0.50D,
                0.45D,
                0.018D
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.POOF,
                cx,
                cy,
                cz,
                8,
                0.35D,
                0.45D,
                0.35D,
                0.020D
        );
    }

    /**
     * Runs before each entity tick on the server only; while the effect is present this keeps the
     * freeze going, and once it has lapsed this clears the freeze.
     */
    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        if (living.level().isClientSide()) {
            return;
        }

        CompoundTag data = living.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) {
            return;
        }

        if (data.getBoolean(TAG_MUMMIFIED) && !living.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            clearNewPharaoh(living, false);
            return;
        }

        if (living.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            startOrMaintainMummify(living);
        }
    }

    /**
     * Repeats the pre-tick logic after the tick, so any movement during the tick is snapped back
     * before the tick ends; startOrMaintainMummify therefore runs twice per tick.
     */
    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        if (living.level().isClientSide()) {
            return;
        }

        CompoundTag data = living.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) {
            return;
        }

        if (data.getBoolean(TAG_MUMMIFIED) && !living.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            clearNewPharaoh(living, false);
            return;
        }

        if (living.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            startOrMaintainMummify(living);
        }
    }

    /**
     * Clears the freeze as soon as the effect runs out, without waiting for the next tick handler.
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
            return;
        }

        if (event.getEffectInstance() == null) {
            return;
        }

        if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
                clearNewPharaoh(event.getEntity(), false);
            }
        }
    }

    /**
     * Also fires for the removal inside clearNewPharaoh when removeEffect is true; the clearing
     * flag makes this handler skip that case.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
            return;
        }

        if (event.getEffect().equals(LostSagaItemModMobEffects.NEW_PHARAOH)) {
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
                clearNewPharaoh(event.getEntity(), false);
            }
        }
    }

    /**
     * Fires for the entity taking damage, but checks the damage's causing entity, so any damage
     * whose causing entity is mummified is cancelled. That includes projectiles the entity fired
     * before it was frozen, since getEntity returns the shooter.
     */
    @SubscribeEvent
    public static void onMummifiedOutgoingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();

        if (source == null) {
            return;
        }

        Entity attacker = source.getEntity();

        if (attacker instanceof LivingEntity living && isNewPharaohMummified(living)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(0);
        }
    }

    /**
     * Cancels item use when it starts and again on each use tick, in case use began before the
     * freeze.
     */
    @SubscribeEvent
    public static void onMummifiedUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
            event.setDuration(0);
            event.getEntity().stopUsingItem();
        }
    }

    @SubscribeEvent
    public static void onMummifiedUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
            event.setDuration(0);
            event.getEntity().stopUsingItem();
        }
    }

    /**
     * Blocks a player's melee attack; mobs are already held by their AI being switched off.
     */
    @SubscribeEvent
    public static void onMummifiedAttack(AttackEntityEvent event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * These player interaction handlers cancel clicks on blocks and items and interactions with
     * entities.
     */
    @SubscribeEvent
    public static void onMummifiedRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMummifiedRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMummifiedEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMummifiedEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMummifiedLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMummifiedDrop(ItemTossEvent event) {
        // The add call shrinks the tossed stack by whatever fits: tossing 64 items with room for
        // 40 returns 40 to the inventory and leaves 24 to drop.
        if (isNewPharaohMummified(event.getPlayer())) {
            ItemStack stack = event.getEntity().getItem();
            event.getPlayer().getInventory().add(stack);

            // Whatever could not fit back is left to drop as normal.
            if (stack.isEmpty()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onMummifiedSwapHands(LivingSwapItemsEvent.Hands event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Sets the strength to zero as well as cancelling, so any handler that still sees the event
     * gets no push.
     */
    @SubscribeEvent
    public static void onMummifiedKnockback(LivingKnockBackEvent event) {
        if (isNewPharaohMummified(event.getEntity())) {
            event.setStrength(0.0F);
            event.setCanceled(true);
        }
    }

    /**
     * Only living entities are checked; a teleport event for any other entity is left untouched.
     */
    @SubscribeEvent
    public static void onMummifiedTeleport(EntityTeleportEvent event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        if (isNewPharaohMummified(living)) {
            event.setCanceled(true);
        }
    }
}
