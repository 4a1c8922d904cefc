/*
 * Turns the wand user into a rideable copy of the mob under the crosshair and drives that copy
 * from the rider's input. A right-click casts a ray, pays the gauge and calls startMorph, which
 * spawns a clone, seats the invisible player on it and writes the morph state. From then on the
 * per-entity tick hook counts the player's timers down and steers the clone. Left-clicks, arm
 * swings and handleClientMorphInput all pass through the same attack gate into doMorphAttack,
 * which picks an attack by mob type. All state lives in persistent NBT on the player, the clone
 * and any entity that was hit, and clearMorph is the one teardown path. A nested client-only class
 * rewrites the wand's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KaitoWandHandler {
    /**
     * Keys in the player's persistent data that hold the morph state. Every handler treats a
     * MORPH_TIMER above zero as "morphed"; the timer counts the remaining ticks.
     */
    private static final String MORPH_TIMER = "KaitoMorphTimer";
    /**
     * Written in startMorph and removed in clearMorph. The live mount is found through getVehicle
     * plus the owner check, not through this key.
     */
    private static final String MORPH_MOUNT_UUID = "KaitoMountUUID";
    /**
     * Set only when startMorph granted mayfly, so clearMorph revokes flight only for morphs that
     * gave it.
     */
    private static final String MORPH_WAS_FLYING = "KaitoWasFlying";
    /**
     * Decided once at cast time from the source mob; the jump code and tickControlledMount read
     * it.
     */
    private static final String MORPH_CAN_FLY = "KaitoCanFly";
    /**
     * There are two attack gates: an int countdown that drops by one each tick in
     * tickPlayerMorphState, and an absolute game-time stamp that is also copied onto the mount.
     * canMorphAttackNow requires both to be clear.
     */
    private static final String MORPH_ATTACK_CD = "KaitoMorphAttackCooldown";
    private static final String MORPH_ATTACK_NEXT_TICK = "KaitoMorphAttackNextTick";
    /**
     * Hotbar index at cast time; any change ends the morph.
     */
    private static final String MORPH_SLOT = "KaitoMorphSlot";
    /**
     * Edge locks, so a held jump, a held sneak or a running arm swing triggers only once until it
     * is released.
     */
    private static final String MORPH_JUMP_LOCK = "KaitoMorphJumpLock";
    private static final String MORPH_SHIFT_LOCK = "KaitoMorphShiftLock";
    private static final String MORPH_SWING_LOCK = "KaitoMorphSwingLock";
    private static final String MORPH_SPECIAL_CD = "KaitoMorphSpecialCooldown";
    private static final String MORPH_JUMP_CD = "KaitoMorphJumpCooldown";
    /**
     * Stored on the mount, not on the player: ticks left, total length and starting Y of the
     * scripted ground jump.
     */
    private static final String MORPH_FAKE_JUMP_TICKS = "KaitoMorphFakeJumpTicks";
    private static final String MORPH_FAKE_JUMP_TOTAL = "KaitoMorphFakeJumpTotal";
    private static final String MORPH_FAKE_JUMP_BASE_Y = "KaitoMorphFakeJumpBaseY";
    /**
     * The player's base movement speed at morph start, written back in clearMorph.
     */
    private static final String ORIG_SPEED = "OrigSpeed";
    /**
     * Minimum gap in ticks between two ground jumps.
     */
    private static final int GROUND_JUMP_COOLDOWN_TICKS = 18;
    /**
     * Gauge units taken for each successful cast.
     */
    private static final double GAUGE_COST = 3.0D;
    private static final int R_COOLDOWN_TICKS = 600;
    /**
     * Floor for every attack cooldown; setMorphAttackCooldown raises any shorter value to 30.
     */
    private static final int MORPH_ATTACK_MIN_COOLDOWN_TICKS = 30;
    /**
     * Per-branch cooldowns picked in doMorphAttack; some branches pass 60 or 40 as inline numbers
     * instead.
     */
    private static final int MORPH_MELEE_ATTACK_COOLDOWN_TICKS = 35;
    private static final int MORPH_RANGED_ATTACK_COOLDOWN_TICKS = 40;
    private static final int MORPH_HEAVY_ATTACK_COOLDOWN_TICKS = 50;
    /**
     * CLONE_TAG marks any morph clone. CLONE_OWNER holds the UUID of the one player allowed to
     * ride and steer it.
     */
    private static final String CLONE_TAG = "KaitoMorphClone";
    private static final String CLONE_OWNER = "KaitoMorphOwner";
    /**
     * Countdown ticks on the mount for the two dash attacks. While either is above zero it
     * replaces normal movement.
     */
    private static final String CHARGE_TICKS = "KaitoRavagerChargeTicks";
    /**
     * Game-time stamps stored on the entities that were hit, so one dash damages each entity only
     * once.
     */
    private static final String RAVAGER_HIT_LOCK_UNTIL = "KaitoRavagerHitLockUntil";
    private static final String PHANTOM_DASH_TICKS = "KaitoPhantomDashTicks";
    private static final String PHANTOM_HIT_LOCK_UNTIL = "KaitoPhantomHitLockUntil";

    /**
     * Reads the int GearLevel from the stack's custom data, clamped to 0..30. A stack with no
     * custom data counts as level 0.
     */
    private static int getGearLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA)
                .copyTag().getInt("GearLevel"))) : 0;
    }

    /**
     * Maps the gear level linearly from 60 s to 300 s and converts to ticks. Level 0 gives 1200,
     * level 15 gives 60+120 = 180 s = 3600, level 30 gives 6000. Levels outside 0..30 are clamped
     * first.
     */
    private static int getMorphDurationTicks(int lvl) {
        int safeLvl = Math.max(0, Math.min(30, lvl));
        float sec = 60.0F + safeLvl * 240.0F / 30.0F;
        return Math.max(1, Math.round(sec * 20.0F));
    }

    /**
     * Formats with one decimal, then drops ".0", so 60.0 prints "60" and 82.5 stays "82.5".
     * Locale.ROOT keeps the dot as the separator.
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Any non-null living target may be copied except a DeveloperKEntity. The player argument is
     * not consulted.
     */
    private static boolean canCopyTarget(ServerPlayer player, LivingEntity targetMob) {
        if (targetMob == null)
            return false;
        return !(targetMob instanceof net.mcreator.lostsagaitem.entity.DeveloperKEntity);
    }

    /**
     * Returns false while the player's countdown is still running or while either stamp lies in
     * the future. A null puppet skips its own stamp check.
     */
    private static boolean canMorphAttackNow(ServerPlayer player, LivingEntity puppet) {
        if (player == null)
            return false;
        CompoundTag pData = player.getPersistentData();
        long now = player.level().getGameTime();
        if (pData.getInt(MORPH_ATTACK_CD) > 0)
            return false;
        if (pData.getLong(MORPH_ATTACK_NEXT_TICK) > now)
            return false;
        if (puppet != null && puppet.getPersistentData().getLong(MORPH_ATTACK_NEXT_TICK) > now)
            return false;
        return true;
    }

    /**
     * Writes the same next-allowed tick to the player and the puppet. At game time 1000 with ticks
     * 40 this gives countdown 40 and next tick 1040; asking for 10 still gives 30 and 1030.
     */
    private static void setMorphAttackCooldown(ServerPlayer player, LivingEntity puppet, int ticks) {
        int cd = Math.max(MORPH_ATTACK_MIN_COOLDOWN_TICKS, ticks);
        long nextTick = player.level().getGameTime() + cd;
        CompoundTag pData = player.getPersistentData();
        pData.putInt(MORPH_ATTACK_CD, cd);
        pData.putLong(MORPH_ATTACK_NEXT_TICK, nextTick);
        if (puppet != null) {
            puppet.getPersistentData().putLong(MORPH_ATTACK_NEXT_TICK, nextTick);
        }
    }

    /**
     * Clones leave no loot: the drop list is emptied and the event is cancelled.
     */
    @SubscribeEvent
    public static void onCloneDrops(LivingDropsEvent event) {
        if (!isKaitoMorphClone(event.getEntity()))
            return;
        event.getDrops().clear();
        event.setCanceled(true);
    }

    /**
     * Right-clicking any clone, by its rider or by anyone else, is refused with FAIL, so no
     * interaction handler acts on it.
     */
    @SubscribeEvent
    public static void onCloneEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!isKaitoMorphClone(event.getTarget()))
            return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * The same refusal for the position-specific interact event, which fires separately from
     * EntityInteract.
     */
    @SubscribeEvent
    public static void onCloneEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!isKaitoMorphClone(event.getTarget()))
            return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * While morphed, a left-click on an entity never lands as a player hit. It is cancelled and,
     * on the server, turned into the mount's own attack.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt(MORPH_TIMER) <= 0)
            return;
        // Cancelled on both client and server, because this comes before the side test.
        event.setCanceled(true);
        if (player.level().isClientSide())
            return;
        if (player instanceof ServerPlayer serverPlayer) {
            if (!(player.getVehicle() instanceof LivingEntity puppet))
                return;
            if (!isOwnedMorphClone(serverPlayer, puppet))
                return;
            if (!canMorphAttackNow(serverPlayer, puppet))
                return;
            // The clicked entity is only a preference. findMorphAttackTarget picks another one if
            // it is out of range or, for ranged mobs, outside the aim cone.
            LivingEntity clickedTarget = event.getTarget() instanceof LivingEntity living ? living : null;
            LivingEntity target = findMorphAttackTarget(serverPlayer, puppet, clickedTarget);
            if (target == null)
                return;
            // Setting the swing lock stops tickPlayerMorphState from firing a second attack for
            // the same arm swing.
            pData.putBoolean(MORPH_SWING_LOCK, true);
            doMorphAttack(serverPlayer, puppet, target);
            return;
        }
    }

    /**
     * Block punching and mining are disabled while morphed. The click instead attacks whatever
     * findMorphAttackTarget finds with no preferred target.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt(MORPH_TIMER) <= 0)
            return;
        event.setCanceled(true);
        if (player.level().isClientSide())
            return;
        if (player instanceof ServerPlayer serverPlayer) {
            if (!(player.getVehicle() instanceof LivingEntity puppet))
                return;
            if (!isOwnedMorphClone(serverPlayer, puppet))
                return;
            if (!canMorphAttackNow(serverPlayer, puppet))
                return;
            LivingEntity target = findMorphAttackTarget(serverPlayer, puppet, null);
            if (target == null)
                return;
            pData.putBoolean(MORPH_SWING_LOCK, true);
            doMorphAttack(serverPlayer, puppet, target);
            return;
        }
    }

    /**
     * A right-click with the wand either ends an active morph or, when the wand is off cooldown,
     * casts a new morph on the mob under the crosshair.
     */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        if (player instanceof ServerPlayer serverPlayer) {
            // Only a wand in the main hand counts; one in the off hand does nothing here.
            if (player.getMainHandItem().getItem() != net.mcreator.lostsagaitem.init.LostSagaItemModItems.KAITO_WAND
                    .get())
                return;
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt(MORPH_TIMER) > 0) {
                clearMorph(serverPlayer);
                return;
            }
            if (player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem()))
                return;
            // The ray is 15 blocks long from the eye. The candidate box is the player's box
            // stretched along the ray and grown by 1, so entities close to the line are also
            // tested.
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = eye.add(look.scale(15.0D));
            AABB box = player.getBoundingBox().expandTowards(look.scale(15.0D)).inflate(1.0D);
            LivingEntity targetMob = null;
            double closestDist = Double.MAX_VALUE;
            // Picks the closest living non-player whose box, grown by 0.3, the ray clips.
            // Distances are compared squared from the eye to the clip point.
            for (Entity ent : player.level().getEntities(player, box)) {
                if (ent instanceof LivingEntity living && !(ent instanceof Player)) {
                    AABB hitBox = ent.getBoundingBox().inflate(0.3D);
                    Optional<Vec3> hit = hitBox.clip(eye, end);
                    if (hit.isPresent()) {
                        double dist = eye.distanceToSqr(hit.get());
                        if (dist < closestDist) {
                            closestDist = dist;
                            targetMob = living;
                        }
                    }
                }
            }
            // If no mob is hit there is no cost and no cooldown; the method simply returns.
            if (targetMob != null) {
                // A refused target fails the interaction before any gauge is taken.
                if (!canCopyTarget(serverPlayer, targetMob)) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                    return;
                }
                // The gauge is paid only after a valid target is found. If the gauge call returns
                // false, the cast stops with nothing changed.
                if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(serverPlayer, GAUGE_COST))
                    return;
                // The level comes from the wand in hand and sets how many ticks the morph lasts.
                int lvl = getGearLevel(player.getMainHandItem());
                int durationTicks = getMorphDurationTicks(lvl);
                startMorph(serverPlayer, targetMob, durationTicks);
                // The 30 s cooldown, the CD value shown in the tooltip, runs from here. clearMorph
                // puts what is left of it on the wand: the game refuses a right-click with an item
                // on cooldown, and while morphed that click ends the morph.
                pData.putLong("KaitoWandCastTime", player.level().getGameTime());
                // The cast sound plays for everyone nearby, the caster included, because the
                // player argument is null.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return;
        }
    }

    /**
     * Applies input actions for the morph: 1 jumps, 2 attacks and 3 releases the jump lock. Every
     * action needs an active timer and the player's own clone as vehicle; any other value does
     * nothing.
     */
    public static void handleClientMorphInput(ServerPlayer player, byte action) {
        if (player == null)
            return;
        if (player.level().isClientSide())
            return;
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt(MORPH_TIMER) <= 0)
            return;
        if (!(player.getVehicle() instanceof LivingEntity mount))
            return;
        if (!isOwnedMorphClone(player, mount))
            return;
        if (action == 1) {
            forceMorphJump(player, mount);
            return;
        }
        // Releasing jump clears the lock that a ground jump sets, so the next action 1 can jump
        // again.
        if (action == 3) {
            pData.putBoolean(MORPH_JUMP_LOCK, false);
            return;
        }
        if (action == 2) {
            // No preferred target is passed, so the target comes from the crosshair cone or the
            // nearest enemy.
            if (!canMorphAttackNow(player, mount))
                return;
            LivingEntity target = findMorphAttackTarget(player, mount, null);
            if (target == null)
                return;
            doMorphAttack(player, mount, target);
        }
    }

    /**
     * Chooses a jump by mount kind. Shulkers never jump, fliers and swimmers in water get an
     * upward push on every press, and land mounts get one scripted arc per press.
     */
    private static void forceMorphJump(ServerPlayer player, LivingEntity mount) {
        if (isShulkerLike(mount))
            return;
        CompoundTag pData = player.getPersistentData();
        CompoundTag mData = mount.getPersistentData();
        Vec3 v = mount.getDeltaMovement();
        // Fliers get at least 0.42 upward speed with no lock or cooldown. Gravity is switched off
        // so the lift is kept.
        if (pData.getBoolean(MORPH_CAN_FLY) || isFlyingLike(mount)) {
            mount.setNoGravity(true);
            mount.setDeltaMovement(v.x, Math.max(v.y, 0.42D), v.z);
            mount.hurtMarked = true;
            mount.fallDistance = 0.0F;
            return;
        }
        // Swimmers in water get at least 0.36 upward speed, also with no lock.
        if (isAquaticLike(mount) && (mount.isInWater() || player.isInWater())) {
            mount.setDeltaMovement(v.x, Math.max(v.y, 0.36D), v.z);
            mount.hurtMarked = true;
            mount.fallDistance = 0.0F;
            return;
        }
        // A ground jump needs the lock released, the 18-tick cooldown run out, no arc already
        // running, and the mount on or just above the ground.
        if (pData.getBoolean(MORPH_JUMP_LOCK))
            return;
        if (pData.getInt(MORPH_JUMP_CD) > 0)
            return;
        if (mData.getInt(MORPH_FAKE_JUMP_TICKS) > 0)
            return;
        if (!isMorphGrounded(mount))
            return;
        startFakeJumpArc(player, mount);
        pData.putBoolean(MORPH_JUMP_LOCK, true);
        pData.putInt(MORPH_JUMP_CD, GROUND_JUMP_COOLDOWN_TICKS);
    }

    // Ground jumps are scripted as a sine arc driven from tickFakeJumpArc instead of using gravity.
    private static void startFakeJumpArc(ServerPlayer player, LivingEntity mount) {
        // Spiders get a 16-tick arc and other mobs 14. The base Y is saved so the arc can end
        // exactly where it started.
        CompoundTag mData = mount.getPersistentData();
        int total = isSpiderLike(mount) ? 16 : 14;
        mData.putInt(MORPH_FAKE_JUMP_TICKS, total);
        mData.putInt(MORPH_FAKE_JUMP_TOTAL, total);
        mData.putDouble(MORPH_FAKE_JUMP_BASE_Y, mount.getY());
        // Gravity is off and velocity is zeroed, so only tickFakeJumpArc moves the mount
        // vertically.
        mount.setNoGravity(true);
        mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
        mount.hurtMarked = true;
        mount.fallDistance = 0.0F;
        player.level().playSound(null, mount.getX(), mount.getY(), mount.getZ(), SoundEvents.HORSE_JUMP,
                SoundSource.PLAYERS, 0.7F, 1.2F);
    }

    /**
     * Each tick moves the mount to baseY + height*sin(pi*progress). For a 14-tick jump with height
     * 1.25, the first tick reaches progress 1/14 and about 0.28 up, tick 7 reaches the 1.25 peak,
     * and tick 14 reaches progress 1, where sin gives 0.
     */
    private static void tickFakeJumpArc(LivingEntity mount) {
        if (isShulkerLike(mount))
            return;
        CompoundTag mData = mount.getPersistentData();
        int ticks = mData.getInt(MORPH_FAKE_JUMP_TICKS);
        if (ticks <= 0)
            return;
        int total = Math.max(1, mData.getInt(MORPH_FAKE_JUMP_TOTAL));
        double baseY = mData.getDouble(MORPH_FAKE_JUMP_BASE_Y);
        // elapsed runs 1..total while ticks counts down total..1.
        int elapsed = total - ticks + 1;
        double progress = Math.min(1.0D, Math.max(0.0D, elapsed / (double) total));
        double height = isSpiderLike(mount) ? 1.5D : 1.25D;
        double yOffset = Math.sin(Math.PI * progress) * height;
        double targetY = baseY + yOffset;
        // Moving by the difference with MoverType.SELF keeps collision, so a ceiling stops the
        // rise instead of the mount passing through it.
        double dy = targetY - mount.getY();
        if (Math.abs(dy) > 0.001D)
            mount.move(MoverType.SELF, new Vec3(0.0D, dy, 0.0D));
        mount.setNoGravity(true);
        mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
        mount.hurtMarked = true;
        mount.fallDistance = 0.0F;
        ticks--;
        mData.putInt(MORPH_FAKE_JUMP_TICKS, ticks);
        // On the final tick the mount is snapped back to base Y, the three keys are removed and
        // gravity resumes, starting from a small downward speed of -0.08.
        if (ticks <= 0) {
            double finalDy = baseY - mount.getY();
            if (Math.abs(finalDy) > 0.001D)
                mount.move(MoverType.SELF, new Vec3(0.0D, finalDy, 0.0D));
            mData.remove(MORPH_FAKE_JUMP_TICKS);
            mData.remove(MORPH_FAKE_JUMP_TOTAL);
            mData.remove(MORPH_FAKE_JUMP_BASE_Y);
            mount.setNoGravity(false);
            mount.setDeltaMovement(0.0D, -0.08D, 0.0D);
            mount.hurtMarked = true;
            mount.fallDistance = 0.0F;
        }
    }

    /**
     * Post-tick hook for every entity. Server players run the morph bookkeeping, and living
     * entities flagged as clones are steered for their rider. Client-side players are not
     * ServerPlayer, so this does nothing for them.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity instanceof ServerPlayer player) {
            tickPlayerMorphState(player);
            return;
        }
        if (entity instanceof LivingEntity mount && mount.getPersistentData().getBoolean(CLONE_TAG))
            tickControlledMount(mount);
    }

    /**
     * Runs every tick for every server player, morphed or not. The three countdowns drop first, so
     * cooldowns keep running after the morph ends.
     */
    private static void tickPlayerMorphState(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt(MORPH_ATTACK_CD) > 0)
            pData.putInt(MORPH_ATTACK_CD, pData.getInt(MORPH_ATTACK_CD) - 1);
        if (pData.getInt(MORPH_SPECIAL_CD) > 0)
            pData.putInt(MORPH_SPECIAL_CD, pData.getInt(MORPH_SPECIAL_CD) - 1);
        if (pData.getInt(MORPH_JUMP_CD) > 0)
            pData.putInt(MORPH_JUMP_CD, pData.getInt(MORPH_JUMP_CD) - 1);
        int morphTimer = pData.getInt(MORPH_TIMER);
        if (morphTimer <= 0)
            return;
        // A timer of 1 ends the morph instead of being decremented to 0, so clearMorph always runs
        // at the natural end.
        if (morphTimer <= 1) {
            clearMorph(player);
            return;
        }
        pData.putInt(MORPH_TIMER, morphTimer - 1);
        player.setInvisible(true);
        // Switching the hotbar slot or losing the wand from the main hand ends the morph at once.
        boolean slotChanged = (player.getInventory().selected != pData.getInt(MORPH_SLOT));
        boolean notHoldingWand = (player.getMainHandItem()
                .getItem() != net.mcreator.lostsagaitem.init.LostSagaItemModItems.KAITO_WAND.get());
        if (slotChanged || notHoldingWand) {
            clearMorph(player);
            return;
        }
        Entity vehicle = player.getVehicle();
        // Dismounting, the clone dying, or riding anything else also ends the morph.
        if (!(vehicle instanceof LivingEntity mount) || !isOwnedMorphClone(player, mount) || !mount.isAlive()) {
            clearMorph(player);
            return;
        }
        applyPassiveMorphTraits(player, mount);
        // A swing in progress counts as an attack request. This catches swings that hit neither an
        // entity nor a block.
        float attackAnim = player.getAttackAnim(0.0F);
        boolean swingNow = (attackAnim > 0.0F);
        if (swingNow && !pData.getBoolean(MORPH_SWING_LOCK) && canMorphAttackNow(player, mount)) {
            LivingEntity target = findMorphAttackTarget(player, mount, null);
            if (target != null) {
                pData.putBoolean(MORPH_SWING_LOCK, true);
                doMorphAttack(player, mount, target);
            }
        }
        // The lock resets only when the swing animation is over, which allows at most one attack
        // per swing.
        if (!swingNow)
            pData.putBoolean(MORPH_SWING_LOCK, false);
    }

    /**
     * Steers a clone every server tick. A clone with no live player rider, or whose rider is no
     * longer morphed or is not its owner, is removed, so clones outlive the morph by at most a
     * tick.
     */
    private static void tickControlledMount(LivingEntity mount) {
        if (!(mount.level() instanceof ServerLevel level))
            return;
        ServerPlayer rider = getRider(mount);
        if (rider == null || !rider.isAlive()) {
            mount.discard();
            return;
        }
        CompoundTag pData = rider.getPersistentData();
        if (pData.getInt(MORPH_TIMER) <= 0 || !isOwnedMorphClone(rider, mount)) {
            mount.discard();
            return;
        }
        // Re-applied every tick, so the clone never acts on its own.
        if (mount instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        // Fire is put out every tick for every clone, not only for fire-immune types.
        mount.setRemainingFireTicks(0);
        // An active ravager charge or phantom dash takes over movement for its duration. Rider
        // input, yaw sync and the jump arc are not processed until it ends.
        if (mount.getPersistentData().getInt(CHARGE_TICKS) > 0) {
            tickRavagerCharge(level, rider, mount);
            return;
        }
        if (mount.getPersistentData().getInt(PHANTOM_DASH_TICKS) > 0) {
            tickPhantomDash(level, rider, mount);
            return;
        }
        RiderInput input = readRiderInput(rider);
        boolean canFly = pData.getBoolean(MORPH_CAN_FLY);
        // The mount faces where the rider looks. Current and previous rotations are both set, so
        // clients show no interpolated turn.
        float yaw = rider.getYRot();
        mount.setYRot(yaw);
        mount.setYHeadRot(yaw);
        mount.yBodyRot = yaw;
        mount.yRotO = yaw;
        mount.yHeadRotO = yaw;
        mount.yBodyRotO = yaw;
        if (isEndermanLike(mount))
            tickEndermanShiftTeleport(level, rider, mount, input);
        if (isChickenLike(mount))
            applyChickenFloat(mount);
        // Shulkers are held in place with no gravity and get no movement at all.
        if (isShulkerLike(mount)) {
            mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
            mount.setNoGravity(true);
            mount.hurtMarked = true;
            return;
        }
        // Sprint is applied after the clamp in getControlledMountSpeed, so the 0.58 cap becomes
        // about 0.78.
        double speed = getControlledMountSpeed(mount);
        if (input.sprint)
            speed *= 1.35D;
        // Aquatic mounts always use the swim mode, even when flagged as fliers. The flying mode
        // covers both the flag from startMorph and flying-like types.
        if (isAquaticLike(mount)) {
            tickAquaticMountMove(rider, mount, input, speed);
        } else if (!canFly && !isFlyingLike(mount)) {
            tickGroundMountMove(rider, mount, input, speed);
        } else {
            tickFlyingMountMove(rider, mount, input, speed);
        }
        // The arc runs after the horizontal step. While it is active the ground step moves only
        // sideways, and this call sets the height.
        tickFakeJumpArc(mount);
    }

    /**
     * Takes the horizontal part of the input vector, normalizes it and scales it to speed, so
     * diagonal input is no faster than straight input.
     */
    private static void tickGroundMountMove(ServerPlayer rider, LivingEntity mount, RiderInput input, double speed) {
        mount.setNoGravity(false);
        Vec3 horizontal = Vec3.ZERO;
        Vec3 move = new Vec3(input.move.x, 0.0D, input.move.z);
        if (move.lengthSqr() > 0.0005D) {
            horizontal = move.normalize().scale(speed);
            // The hop check comes before the step, so its upward speed is read by
            // moveControlledGroundEntity in the same tick.
            autoHopIfBlocked(mount, horizontal);
        }
        moveControlledGroundEntity(mount, horizontal);
    }

    /**
     * Free flight. Forward follows the rider's full look vector including pitch, strafe has 0.65
     * weight along the rider's left, and jump or sneak add 0.85 up or down. The sum is normalized
     * and then scaled: forward plus jump with a level look gives (0, 0.85, 1), length about 1.31,
     * so about 65% of the step goes upward.
     */
    private static void tickFlyingMountMove(ServerPlayer rider, LivingEntity mount, RiderInput input, double speed) {
        Vec3 move = Vec3.ZERO;
        double forward = input.forwardAmount();
        double side = input.sideAmount();
        if (Math.abs(forward) > 0.0D)
            move = move.add(rider.getLookAngle().scale(forward));
        if (Math.abs(side) > 0.0D) {
            // Yaw minus 90 gives the rider's left, which matches sideAmount counting left as
            // positive.
            Vec3 sideVec = Vec3.directionFromRotation(0.0F, rider.getYRot() - 90.0F);
            move = move.add(sideVec.scale(side * 0.65D));
        }
        if (input.jump)
            move = move.add(0.0D, 0.85D, 0.0D);
        if (input.shift)
            move = move.add(0.0D, -0.85D, 0.0D);
        if (move.lengthSqr() > 0.0005D) {
            Vec3 step = move.normalize().scale(speed);
            mount.move(MoverType.SELF, step);
            // Velocity is zeroed after each step, so the mount does not drift once input stops.
            mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
            mount.hurtMarked = true;
        } else {
            mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
        }
        mount.setNoGravity(true);
        mount.fallDistance = 0.0F;
    }

    /**
     * In water the mount swims in three dimensions at no less than 0.32 per tick, and both mount
     * and rider keep full air. Out of water it crawls through the ground move at 28% of speed.
     */
    private static void tickAquaticMountMove(ServerPlayer rider, LivingEntity mount, RiderInput input, double speed) {
        rider.getPersistentData();
        boolean inWater = (mount.isInWater() || rider.isInWater());
        if (inWater) {
            Vec3 move = Vec3.ZERO;
            double forward = input.forwardAmount();
            double side = input.sideAmount();
            if (Math.abs(forward) > 0.0D)
                move = move.add(rider.getLookAngle().scale(forward));
            if (Math.abs(side) > 0.0D) {
                Vec3 sideVec = Vec3.directionFromRotation(0.0F, rider.getYRot() - 90.0F);
                move = move.add(sideVec.scale(side * 0.6D));
            }
            if (input.jump)
                move = move.add(0.0D, 0.45D, 0.0D);
            if (input.shift)
                move = move.add(0.0D, -0.45D, 0.0D);
            if (move.lengthSqr() > 0.0005D) {
                Vec3 step = move.normalize().scale(Math.max(speed, 0.32D));
                mount.move(MoverType.SELF, step);
                mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
                mount.hurtMarked = true;
            } else {
                mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
            }
            mount.setNoGravity(false);
            mount.setAirSupply(mount.getMaxAirSupply());
            rider.setAirSupply(rider.getMaxAirSupply());
            return;
        }
        mount.setNoGravity(false);
        Vec3 horizontal = Vec3.ZERO;
        Vec3 move = new Vec3(input.move.x, 0.0D, input.move.z);
        if (move.lengthSqr() > 0.0005D) {
            // Speed out of water is at least 0.18 after clamping, so the crawl step is at least
            // 0.18*0.28 = 0.05 blocks per tick.
            horizontal = move.normalize().scale(speed * 0.28D);
            autoHopIfBlocked(mount, horizontal);
        }
        moveControlledGroundEntity(mount, horizontal);
    }

    /**
     * True for the whole 14 or 16 ticks of a scripted ground jump.
     */
    private static boolean isFakeJumping(LivingEntity mount) {
        return (mount.getPersistentData().getInt(MORPH_FAKE_JUMP_TICKS) > 0);
    }

    // Applies a manual gravity step since the mount's own AI and physics are disabled.
    private static void moveControlledGroundEntity(LivingEntity mount, Vec3 horizontalStep) {
        // Skipped for shulkers, which stay fixed in place.
        if (isShulkerLike(mount))
            return;
        // During a scripted jump only the horizontal step is applied, because the arc owns the
        // vertical position.
        if (isFakeJumping(mount)) {
            if (horizontalStep.lengthSqr() > 0.0005D)
                mount.move(MoverType.SELF, new Vec3(horizontalStep.x, 0.0D, horizontalStep.z));
            mount.hurtMarked = true;
            return;
        }
        mount.setNoGravity(false);
        Vec3 current = mount.getDeltaMovement();
        double dy = current.y;
        boolean groundedBefore = isMorphGrounded(mount);
        // Standing on the ground cancels downward speed. Otherwise speed drops by 0.08 and then
        // keeps 98%, capped at -3.92. From rest in the air this gives -0.0784, then -0.1552. A hop
        // of 0.28 becomes (0.28-0.08)*0.98 = 0.196 on its first tick.
        if (groundedBefore && dy < 0.0D) {
            dy = 0.0D;
            mount.fallDistance = 0.0F;
        } else {
            dy -= 0.08D;
            dy *= 0.98D;
            if (dy < -3.92D)
                dy = -3.92D;
        }
        Vec3 fullStep = new Vec3(horizontalStep.x, dy, horizontalStep.z);
        if (fullStep.lengthSqr() > 1.0E-7D)
            mount.move(MoverType.SELF, fullStep);
        boolean groundedAfter = isMorphGrounded(mount);
        // Landing after the move zeroes speed and fall distance. While falling, each tick's drop
        // is added to fall distance.
        if (groundedAfter && dy <= 0.0D) {
            dy = 0.0D;
            mount.fallDistance = 0.0F;
        } else if (dy < 0.0D) {
            mount.fallDistance += (float) Math.abs(dy);
        }
        // Only vertical speed is kept as velocity. Horizontal speed comes fresh from input every
        // tick, so releasing the keys stops the mount at once.
        mount.setDeltaMovement(0.0D, dy, 0.0D);
        mount.hurtMarked = true;
    }

    /**
     * The mount counts as grounded when onGround is set or when anything solid lies within 0.08
     * below its box.
     */
    private static boolean isMorphGrounded(LivingEntity mount) {
        if (mount.onGround())
            return true;
        AABB belowBox = mount.getBoundingBox().move(0.0D, -0.08D, 0.0D);
        return !mount.level().noCollision(mount, belowBox);
    }

    /**
     * Lets walking mounts step up ledges. If the mount is grounded and nearly still vertically,
     * and its box is blocked one step ahead at the same height but free 0.55 higher, it gets 0.28
     * upward speed.
     */
    private static void autoHopIfBlocked(LivingEntity mount, Vec3 horizontalStep) {
        if (isShulkerLike(mount))
            return;
        if (horizontalStep.lengthSqr() < 0.0005D)
            return;
        if (!isMorphGrounded(mount))
            return;
        Vec3 currentMotion = mount.getDeltaMovement();
        if (Math.abs(currentMotion.y) > 0.03D)
            return;
        AABB blockedBox = mount.getBoundingBox().move(horizontalStep.x, 0.0D, horizontalStep.z);
        if (mount.level().noCollision(mount, blockedBox))
            return;
        AABB upBox = mount.getBoundingBox().move(horizontalStep.x, 0.55D, horizontalStep.z);
        if (!mount.level().noCollision(mount, upBox))
            return;
        mount.setDeltaMovement(currentMotion.x, 0.28D, currentMotion.z);
        mount.hurtMarked = true;
        mount.fallDistance = 0.0F;
    }

    /**
     * Replaces any current morph with a fresh clone of targetMob, seats the player on it and
     * writes all morph state. clearMorph runs first, so only one clone exists. When this is called
     * from onRightClick the timer is already 0, so that clearMorph call adds no wand cooldown.
     */
    private static void startMorph(ServerPlayer player, LivingEntity targetMob, int durationTicks) {
        ServerLevel level = (ServerLevel) player.level();
        CompoundTag pData = player.getPersistentData();
        clearMorph(player);
        // A new entity of the same type. The method stops if that type does not create a living
        // entity.
        Entity cloneEntity = targetMob.getType().create(level);
        if (!(cloneEntity instanceof LivingEntity clone))
            return;
        CompoundTag targetNBT = new CompoundTag();
        targetMob.saveWithoutId(targetNBT);
        // Copies the source's saved data minus its identity, riding, leash, brain, ownership,
        // death, loot and trade keys. The clone gets its own UUID and none of those links.
        targetNBT.remove("UUID");
        targetNBT.remove("Passengers");
        targetNBT.remove("Leash");
        targetNBT.remove("Brain");
        targetNBT.remove("DeathTime");
        targetNBT.remove("HurtTime");
        targetNBT.remove("Owner");
        targetNBT.remove("OwnerUUID");
        targetNBT.remove("DeathLootTable");
        targetNBT.remove("DeathLootTableSeed");
        targetNBT.remove("Offers");
        clone.load(targetNBT);
        // Placed at the player's position and rotation before it is added to the world.
        clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        clone.setYHeadRot(player.getYHeadRot());
        clone.yBodyRot = player.yBodyRot;
        if (clone instanceof Mob mobClone) {
            mobClone.setNoAi(true);
            mobClone.setTarget(null);
            mobClone.setPersistenceRequired();
            mobClone.getNavigation().stop();
        }
        clone.setSilent(true);
        clone.setInvulnerable(false);
        clone.setNoGravity(false);
        // Base attributes are copied over the loaded data, and health is reset to full.
        copyMobStatsToClone(targetMob, clone);
        // The flag goes into persistent data, which every check in this class reads, and also into
        // the entity's tags.
        clone.getPersistentData().putBoolean(CLONE_TAG, true);
        clone.addTag(CLONE_TAG);
        clone.getPersistentData().putUUID(CLONE_OWNER, player.getUUID());
        clone.getPersistentData().putInt(CHARGE_TICKS, 0);
        clone.getPersistentData().putInt(PHANTOM_DASH_TICKS, 0);
        suppressCloneRewards(clone);
        setupVisualWeapon(clone);
        level.addFreshEntity(clone);
        // Forced riding, so the clone's own rules about passengers are ignored.
        player.startRiding(clone, true);
        pData.putInt(MORPH_TIMER, durationTicks);
        pData.putUUID(MORPH_MOUNT_UUID, clone.getUUID());
        // All cooldowns and locks start clear. The slot is saved so tickPlayerMorphState can end
        // the morph when it changes.
        pData.putInt(MORPH_ATTACK_CD, 0);
        pData.remove(MORPH_ATTACK_NEXT_TICK);
        clone.getPersistentData().remove(MORPH_ATTACK_NEXT_TICK);
        pData.putInt(MORPH_SPECIAL_CD, 0);
        pData.putInt(MORPH_JUMP_CD, 0);
        pData.putInt(MORPH_SLOT, player.getInventory().selected);
        pData.putBoolean(MORPH_JUMP_LOCK, false);
        clone.getPersistentData().remove(MORPH_FAKE_JUMP_TICKS);
        clone.getPersistentData().remove(MORPH_FAKE_JUMP_TOTAL);
        clone.getPersistentData().remove(MORPH_FAKE_JUMP_BASE_Y);
        pData.putBoolean(MORPH_SHIFT_LOCK, false);
        pData.putBoolean(MORPH_SWING_LOCK, false);
        player.setInvisible(true);
        AttributeInstance playerSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (playerSpeed != null)
            pData.putDouble(ORIG_SPEED, playerSpeed.getBaseValue());
        // Flight is decided from the source mob's type names. A flying clone loses gravity, and
        // the player is given mayfly.
        boolean canFly = isFlyingLike(targetMob);
        pData.putBoolean(MORPH_CAN_FLY, canFly);
        if (canFly) {
            clone.setNoGravity(true);
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
            pData.putBoolean(MORPH_WAS_FLYING, true);
        }
        // Fire-immune types also stop burning right away; applyPassiveMorphTraits keeps doing this
        // every tick.
        if (isFireImmuneLike(targetMob)) {
            player.setRemainingFireTicks(0);
            clone.setRemainingFireTicks(0);
        }
    }

    /**
     * Tears down a morph: puts the leftover cooldown on the wand, removes the clone, resets state,
     * and restores flight, speed and visibility. It also runs when no morph is active, and it
     * always plays the teleport sound.
     */
    private static void clearMorph(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        // R_COOLDOWN_TICKS is 600 ticks, 30 s from the cast.
        long cooldownLeft = R_COOLDOWN_TICKS - (player.level().getGameTime() - pData.getLong("KaitoWandCastTime"));
        // A cast at tick 1000 ended at tick 1200 leaves 400 ticks (20 s) on the wand. A morph that
        // lasted 600 ticks or more adds no cooldown.
        if (pData.getInt(MORPH_TIMER) > 0 && cooldownLeft > 0)
            player.getCooldowns().addCooldown(net.mcreator.lostsagaitem.init.LostSagaItemModItems.KAITO_WAND.get(), (int) cooldownLeft);
        Entity vehicle = player.getVehicle();
        // Only the player's own clone is discarded; any other vehicle is just left.
        if (vehicle instanceof LivingEntity mount && isOwnedMorphClone(player, mount)) {
            mount.getPersistentData().remove(MORPH_FAKE_JUMP_TICKS);
            mount.getPersistentData().remove(MORPH_FAKE_JUMP_TOTAL);
            mount.getPersistentData().remove(MORPH_FAKE_JUMP_BASE_Y);
            player.stopRiding();
            mount.discard();
        } else if (player.isPassenger()) {
            player.stopRiding();
        }
        // Clones owned by this player within 8 blocks are also removed, which catches ones no
        // longer being ridden.
        for (Entity ent : player.level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(8.0D))) {
            if (ent instanceof LivingEntity living && isOwnedMorphClone(player, living))
                ent.discard();
        }
        // The timer is set to 0 rather than removed; both read as not morphed.
        pData.putInt(MORPH_TIMER, 0);
        pData.remove(MORPH_MOUNT_UUID);
        pData.remove(MORPH_CAN_FLY);
        pData.remove(MORPH_ATTACK_CD);
        pData.remove(MORPH_ATTACK_NEXT_TICK);
        pData.remove(MORPH_SPECIAL_CD);
        pData.remove(MORPH_JUMP_CD);
        pData.remove(MORPH_SLOT);
        pData.remove(MORPH_JUMP_LOCK);
        pData.remove(MORPH_SHIFT_LOCK);
        pData.remove(MORPH_SWING_LOCK);
        // Flight is taken away only if this morph granted it, and never from creative or spectator
        // players.
        if (pData.getBoolean(MORPH_WAS_FLYING)) {
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            pData.remove(MORPH_WAS_FLYING);
        }
        if (pData.contains(ORIG_SPEED)) {
            AttributeInstance playerSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (playerSpeed != null)
                playerSpeed.setBaseValue(pData.getDouble(ORIG_SPEED));
            pData.remove(ORIG_SPEED);
        }
        player.setInvisible(false);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Runs one attack chosen by mob type. It rechecks the gate and the range, sets the 30-tick
     * floor first, and then each branch overrides it with its own cooldown. Branches match by
     * exact type or by a substring of the id or class name, so when several match, the earliest
     * branch wins. Unmatched mobs try performRangedAttack and then a plain melee hit.
     */
    private static void doMorphAttack(ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        if (!(player.level() instanceof ServerLevel level))
            return;
        if (!canMorphAttackNow(player, puppet))
            return;
        if (!isTargetInVanillaLikeRange(player, puppet, target))
            return;
        setMorphAttackCooldown(player, puppet, MORPH_ATTACK_MIN_COOLDOWN_TICKS);
        // Clearing hurt immunity lets this hit land even if the target was damaged in the last few
        // ticks.
        target.invulnerableTime = 0;
        faceTarget(puppet, target);
        puppet.swing(InteractionHand.MAIN_HAND, true);
        EntityType<?> type = puppet.getType();
        if (type == EntityType.EVOKER || containsTypeName(puppet, "evoker")) {
            playEvokerCastAnimation(puppet);
            evokerSummonVex(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, 60);
            return;
        }
        if (type == EntityType.RAVAGER || containsTypeName(puppet, "ravager")) {
            startRavagerCharge(player, puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_HEAVY_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.SHULKER || containsTypeName(puppet, "shulker")) {
            // The shulker bullet is built by reflection. If that fails, a 6-damage end-rod beam is
            // used instead.
            boolean shot = shootShulkerBullet(level, puppet, target);
            if (!shot)
                beamHit(level, player, puppet, target, 6.0F, ParticleTypes.END_ROD);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.SHULKER_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (isSkeletonLike(type, puppet)) {
            ensureBowVisual(puppet);
            shootArrow(level, puppet, target, 2.0F, 4.0F, 2.5D, true);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.SKELETON_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.PILLAGER || type == EntityType.ILLUSIONER || containsTypeName(puppet, "pillager")
                || containsTypeName(puppet, "illusioner")) {
            ensureCrossbowVisual(puppet);
            shootArrow(level, puppet, target, 2.4F, 2.0F, 3.0D, false);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.CROSSBOW_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.BLAZE || containsTypeName(puppet, "blaze")) {
            shootSmallFireball(level, puppet, target, 1.15F);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.BLAZE_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.GHAST || containsTypeName(puppet, "ghast")) {
            shootLargeFireball(level, puppet, target, 1.0F);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.GHAST_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_HEAVY_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.SNOW_GOLEM || containsTypeName(puppet, "snow_golem")
                || containsTypeName(puppet, "snowman")) {
            shootSnowball(level, puppet, target);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.SNOWBALL_THROW,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        // A creeper clone explodes with radius 2.2 and no fire, and block damage follows the MOB
        // interaction setting. Everything in range is hurt except the player and the clone, so the
        // clone survives and can explode again after 60 ticks.
        if (type == EntityType.CREEPER || containsTypeName(puppet, "creeper")) {
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.CREEPER_PRIMED,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            level.explode(puppet, null, new ExplosionDamageCalculator() {
                @Override
                public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                    return entity != player && entity != puppet && super.shouldDamageEntity(explosion, entity);
                }
            }, puppet.getX(), puppet.getY(), puppet.getZ(), 2.2F, false, Level.ExplosionInteraction.MOB);
            setMorphAttackCooldown(player, puppet, 60);
            return;
        }
        if (type == EntityType.ENDERMAN || containsTypeName(puppet, "enderman")) {
            endermanStrike(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.SPIDER || type == EntityType.CAVE_SPIDER || containsTypeName(puppet, "spider")) {
            // Cave spider poison is chosen by type, or by "cave" appearing in the id or class
            // name.
            spiderLeapAttack(level, player, puppet, target,
                    (type == EntityType.CAVE_SPIDER || containsTypeName(puppet, "cave")));
            setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.SLIME || type == EntityType.MAGMA_CUBE || containsTypeName(puppet, "slime")
                || containsTypeName(puppet, "magma")) {
            slimeBounceAttack(level, player, puppet);
            setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.IRON_GOLEM || containsTypeName(puppet, "iron_golem")) {
            ironGolemUppercut(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_HEAVY_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.GUARDIAN || type == EntityType.ELDER_GUARDIAN || containsTypeName(puppet, "guardian")) {
            // The elder guardian beam deals 10 damage; other guardians deal 6.
            beamHit(level, player, puppet, target, type == EntityType.ELDER_GUARDIAN ? 10.0F : 6.0F,
                    ParticleTypes.CRIT);
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.GUARDIAN_ATTACK,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.WARDEN || containsTypeName(puppet, "warden")) {
            sonicBoom(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, 60);
            return;
        }
        if (type == EntityType.PHANTOM || containsTypeName(puppet, "phantom")) {
            startPhantomDash(puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.WITCH || containsTypeName(puppet, "witch")) {
            witchMagic(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.BEE || containsTypeName(puppet, "bee")) {
            beeSting(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
            return;
        }
        if (type == EntityType.GOAT || containsTypeName(puppet, "goat")) {
            goatRam(level, player, puppet, target);
            setMorphAttackCooldown(player, puppet, 40);
            return;
        }
        // Any other mob with a public performRangedAttack(LivingEntity, float) uses its own
        // attack.
        if (tryPerformRangedAttack(puppet, target)) {
            level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.ARROW_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            setMorphAttackCooldown(player, puppet, MORPH_RANGED_ATTACK_COOLDOWN_TICKS);
            return;
        }
        forceMeleeAttack(level, player, puppet, target);
        setMorphAttackCooldown(player, puppet, MORPH_MELEE_ATTACK_COOLDOWN_TICKS);
    }

    /**
     * Hits with the clone's base attack damage clamped to 1..7, as a mob attack from the clone.
     * Knockback 0.35 gets the negated offset because knockback pushes opposite to the vector it is
     * given, which moves the target away from the clone.
     */
    private static void forceMeleeAttack(ServerLevel level, ServerPlayer player, LivingEntity puppet,
            LivingEntity target) {
        faceTarget(puppet, target);
        puppet.swing(InteractionHand.MAIN_HAND, true);
        target.invulnerableTime = 0;
        double damage = getBalancedMobAttackDamage(puppet);
        target.hurt(player.damageSources().mobAttack(puppet), (float) damage);
        Vec3 knock = target.position().subtract(puppet.position()).multiply(1.0D, 0.0D, 1.0D);
        if (knock.lengthSqr() > 0.001D) {
            knock = knock.normalize();
            target.knockback(0.35D, -knock.x, -knock.z);
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                SoundSource.HOSTILE, 0.6F, 1.15F);
        LostSagaParticleHelper.force(level, ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                target.getZ(), 10, 0.25D, 0.35D, 0.25D, 0.05D);
    }

    /**
     * Spawns an arrow just below the shooter's eyes, aimed at one third of the target's height and
     * lifted 0.2 per block of horizontal distance; a target 10 blocks away is aimed 2 blocks
     * higher. The arrow's owner is the clone, not the player.
     */
    private static void shootArrow(ServerLevel level, LivingEntity shooter, LivingEntity target, float velocity,
            float inaccuracy, double damage, boolean specialEffect) {
        Arrow arrow = EntityType.ARROW.create(level);
        if (arrow == null)
            return;
        arrow.setOwner(shooter);
        arrow.setBaseDamage(damage);
        // Strays (by type or name) add Slowness II for 100 ticks when specialEffect is set. The
        // pillager branch passes false.
        if (specialEffect && (shooter.getType() == EntityType.STRAY || containsTypeName(shooter, "stray")))
            arrow.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        arrow.setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(0.3333333333333333D) - arrow.getY();
        double dz = target.getZ() - shooter.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + dist * 0.2D, dz, velocity, inaccuracy);
        level.addFreshEntity(arrow);
    }

    private static void shootSmallFireball(ServerLevel level, LivingEntity shooter, LivingEntity target,
            float velocity) {
        SmallFireball fireball = EntityType.SMALL_FIREBALL.create(level);
        if (fireball == null)
            return;
        shootProjectileAt(level, fireball, shooter, target, velocity, 1.0F);
    }

    private static void shootLargeFireball(ServerLevel level, LivingEntity shooter, LivingEntity target,
            float velocity) {
        LargeFireball fireball = EntityType.FIREBALL.create(level);
        if (fireball == null)
            return;
        shootProjectileAt(level, fireball, shooter, target, velocity, 1.0F);
    }

    /**
     * Snowballs fly at velocity 1.6 with spread 3.
     */
    private static void shootSnowball(ServerLevel level, LivingEntity shooter, LivingEntity target) {
        Snowball snowball = EntityType.SNOWBALL.create(level);
        if (snowball == null)
            return;
        shootProjectileAt(level, snowball, shooter, target, 1.6F, 3.0F);
    }

    /**
     * Aims the same way as shootArrow but lifts only 0.15 per block: 1.5 blocks higher for a
     * target 10 blocks away.
     */
    private static void shootProjectileAt(ServerLevel level, Projectile projectile, LivingEntity shooter,
            LivingEntity target, float velocity, float inaccuracy) {
        projectile.setOwner(shooter);
        projectile.setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(0.3333333333333333D) - projectile.getY();
        double dz = target.getZ() - shooter.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        projectile.shoot(dx, dy + dist * 0.15D, dz, velocity, inaccuracy);
        level.addFreshEntity(projectile);
    }

    // The shulker bullet constructor is not public, so it is reached through reflection.
    private static boolean shootShulkerBullet(ServerLevel level, LivingEntity shooter, LivingEntity target) {
        // Any failure, from a missing class or constructor to an error inside the call, returns
        // false, and doMorphAttack then fires a beam instead.
        try {
            Class<?> bulletClass = Class.forName("net.minecraft.world.entity.projectile.ShulkerBullet");
            Constructor<?> ctor = bulletClass.getDeclaredConstructor(new Class[] {Level.class, LivingEntity.class,
                    Entity.class, Direction.Axis.class});
            ctor.setAccessible(true);
            Object obj = ctor.newInstance(new Object[] {level, shooter, target, Direction.Axis.Y});
            if (!(obj instanceof Entity bullet))
                return false;
            bullet.moveTo(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ(), shooter.getYRot(), shooter.getXRot());
            level.addFreshEntity(bullet);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Summons three vexes around the clone on a 1.8-block circle, one block up, each aimed at the
     * target. Owner and a 500-tick life are set by reflection and silently skipped if unavailable.
     */
    private static void evokerSummonVex(ServerLevel level, ServerPlayer player, LivingEntity puppet,
            LivingEntity target) {
        faceTarget(puppet, target);
        playEvokerCastAnimation(puppet);
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 1.0F, 1.0F);
        for (int i = 0; i < 3; i++) {
            Entity vexEntity = EntityType.VEX.create(level);
            if (vexEntity instanceof LivingEntity vex) {
                // 2.0943951023931953 is 2*pi/3, so the vexes sit 120 degrees apart.
                double angle = 2.0943951023931953D * i;
                double sx = puppet.getX() + Math.cos(angle) * 1.8D;
                double sy = puppet.getY() + 1.0D;
                double sz = puppet.getZ() + Math.sin(angle) * 1.8D;
                vex.moveTo(sx, sy, sz, puppet.getYRot(), 0.0F);
                if (vex instanceof Mob vexMob) {
                    vexMob.setTarget(target);
                    vexMob.setAggressive(true);
                    vexMob.setPersistenceRequired();
                }
                trySetOwner(vex, puppet);
                trySetLimitedLife(vex, 500);
                level.addFreshEntity(vex);
                LostSagaParticleHelper.force(level, ParticleTypes.WITCH, sx, sy + 0.5D, sz, 18, 0.25D, 0.35D, 0.25D,
                        0.06D);
            }
        }
    }

    // Finds the illager spell setter by reflection; falls back to a plain arm swing.
    private static void playEvokerCastAnimation(LivingEntity puppet) {
        // Picks the spell constant whose name contains "summon", or else the first one. It then
        // searches the class chain for a one-argument method that takes that enum and has "spell"
        // or "cast" in its name, and calls the first one found. If none is found, or anything
        // throws, the swing below runs instead.
        try {
            Class<?> spellClass = Class
                    .forName("net.minecraft.world.entity.monster.SpellcasterIllager$IllagerSpell");
            Object spell = null;
            for (Object constant : spellClass.getEnumConstants()) {
                if (constant.toString().toLowerCase().contains("summon")) {
                    spell = constant;
                    break;
                }
            }
            if (spell == null && (spellClass.getEnumConstants()).length > 0)
                spell = spellClass.getEnumConstants()[0];
            for (Class<?> c = puppet.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getParameterCount() != 1 || m.getParameterTypes()[0] != spellClass)
                        continue;
                    String n = m.getName().toLowerCase();
                    if (n.contains("spell") || n.contains("cast")) {
                        m.setAccessible(true);
                        m.invoke(puppet, new Object[] {spell});
                        return;
                    }
                }
            }
        } catch (Throwable throwable) {}
        puppet.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Starts a 14-tick charge along the mount's facing, after turning it to the target.
     * tickControlledMount then runs tickRavagerCharge instead of normal movement.
     */
    private static void startRavagerCharge(ServerPlayer player, LivingEntity mount, LivingEntity target) {
        faceTarget(mount, target);
        mount.getPersistentData().putInt(CHARGE_TICKS, 14);
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, mount.getX(), mount.getY(), mount.getZ(), SoundEvents.RAVAGER_ROAR,
                    SoundSource.HOSTILE, 1.0F, 0.9F);
            LostSagaParticleHelper.force(level, ParticleTypes.POOF, mount.getX(), mount.getY() + 0.8D, mount.getZ(), 20,
                    0.45D, 0.3D, 0.45D, 0.08D);
        }
    }

    /**
     * Each tick moves 0.55 horizontally with hop and gravity, so a full charge covers at most
     * about 7.7 blocks. Every valid entity within 1.2 sideways and 0.35 vertically of the mount's
     * box takes 7 damage and 0.85 knockback.
     */
    private static void tickRavagerCharge(ServerLevel level, ServerPlayer rider, LivingEntity mount) {
        CompoundTag data = mount.getPersistentData();
        int ticks = data.getInt(CHARGE_TICKS);
        if (ticks <= 0)
            return;
        data.putInt(CHARGE_TICKS, ticks - 1);
        Vec3 dir = mount.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        if (dir.lengthSqr() < 0.001D)
            dir = Vec3.directionFromRotation(0.0F, mount.getYRot());
        dir = dir.normalize();
        Vec3 step = dir.scale(0.55D);
        mount.setNoGravity(false);
        autoHopIfBlocked(mount, step);
        moveControlledGroundEntity(mount, step);
        AABB hitBox = mount.getBoundingBox().inflate(1.2D, 0.35D, 1.2D);
        long now = level.getGameTime();
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (!isValidAttackTarget(rider, mount, hit))
                continue;
            // The 40-tick lock outlasts the 14-tick charge, so each entity is hit once per charge.
            if (hit.getPersistentData().getLong(RAVAGER_HIT_LOCK_UNTIL) > now)
                continue;
            hit.getPersistentData().putLong(RAVAGER_HIT_LOCK_UNTIL, now + 40L);
            hit.invulnerableTime = 0;
            hit.hurt(rider.damageSources().mobAttack(mount), 7.0F);
            Vec3 knock = hit.position().subtract(mount.position()).multiply(1.0D, 0.0D, 1.0D);
            if (knock.lengthSqr() > 0.001D) {
                knock = knock.normalize();
                hit.knockback(0.85D, -knock.x, -knock.z);
            }
        }
        // ticks is the value before the decrement, so the cloud puff shows at 12, 8 and 4.
        if (ticks % 4 == 0)
            LostSagaParticleHelper.force(level, ParticleTypes.CLOUD, mount.getX(), mount.getY() + 0.2D, mount.getZ(), 8,
                    0.35D, 0.1D, 0.35D, 0.04D);
    }

    /**
     * Teleports the clone to the target's Y, at a point behind it along the horizontal part of the
     * target's look scaled by 2, and then melees. A target looking straight ahead puts the clone 2
     * blocks behind; a steep look shrinks that gap.
     */
    private static void endermanStrike(ServerLevel level, ServerPlayer player, LivingEntity puppet,
            LivingEntity target) {
        Vec3 behind = target.position().subtract(target.getLookAngle().multiply(2.0D, 0.0D, 2.0D));
        puppet.teleportTo(behind.x, target.getY(), behind.z);
        faceTarget(puppet, target);
        LostSagaParticleHelper.force(level, ParticleTypes.PORTAL, puppet.getX(), puppet.getY() + 1.0D, puppet.getZ(),
                40, 0.5D, 0.8D, 0.5D, 0.2D);
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 1.0F, 1.0F);
        forceMeleeAttack(level, player, puppet, target);
    }

    /**
     * Pressing sneak teleports an enderman clone. The shift lock makes this edge-triggered, so
     * holding sneak teleports only once. The 20-tick cooldown is set only after a successful
     * teleport, and while it runs the lock is not updated at all.
     */
    private static void tickEndermanShiftTeleport(ServerLevel level, ServerPlayer rider, LivingEntity mount,
            RiderInput input) {
        CompoundTag pData = rider.getPersistentData();
        if (pData.getInt(MORPH_SPECIAL_CD) > 0)
            return;
        boolean wasShift = pData.getBoolean(MORPH_SHIFT_LOCK);
        if (input.shift && !wasShift) {
            boolean ok = teleportRandomNearby(level, mount, 12.0D);
            if (ok) {
                level.playSound(null, mount.getX(), mount.getY(), mount.getZ(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.HOSTILE, 1.0F, 1.0F);
                LostSagaParticleHelper.force(level, ParticleTypes.PORTAL, mount.getX(), mount.getY() + 1.0D,
                        mount.getZ(), 45, 0.6D, 0.8D, 0.6D, 0.2D);
                pData.putInt(MORPH_SPECIAL_CD, 20);
            }
            pData.putBoolean(MORPH_SHIFT_LOCK, true);
        }
        if (!input.shift)
            pData.putBoolean(MORPH_SHIFT_LOCK, false);
    }

    /**
     * Tries up to 24 random spots within the radius horizontally and -4..+4 blocks vertically, and
     * takes the first one with no collision, which may be in midair. Returns false if none fits.
     */
    private static boolean teleportRandomNearby(ServerLevel level, LivingEntity mount, double radius) {
        for (int i = 0; i < 24; i++) {
            double nx = mount.getX() + (mount.getRandom().nextDouble() * 2.0D - 1.0D) * radius;
            double ny = mount.getY() + (mount.getRandom().nextInt(9) - 4);
            double nz = mount.getZ() + (mount.getRandom().nextDouble() * 2.0D - 1.0D) * radius;
            AABB movedBox = mount.getBoundingBox().move(nx - mount.getX(), ny - mount.getY(), nz - mount.getZ());
            if (level.noCollision(mount, movedBox)) {
                mount.teleportTo(nx, ny, nz);
                mount.hurtMarked = true;
                return true;
            }
        }
        return false;
    }

    private static void spiderLeapAttack(ServerLevel level, ServerPlayer player, LivingEntity puppet,
            LivingEntity target, boolean poison) {
        Vec3 dir = target.position().subtract(puppet.position()).multiply(1.0D, 0.0D, 1.0D);
        if (dir.lengthSqr() < 0.001D)
            dir = puppet.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        dir = dir.normalize();
        puppet.setDeltaMovement(dir.x * 0.8D, 0.45D, dir.z * 0.8D);
        puppet.hurtMarked = true;
        forceMeleeAttack(level, player, puppet, target);
        if (poison)
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
    }

    /**
     * Bounces the clone up 0.55 and hits every valid target within 2 blocks sideways and 0.75
     * vertically, not only the chosen target, for 4 damage and 0.8 knockback.
     */
    private static void slimeBounceAttack(ServerLevel level, ServerPlayer player, LivingEntity puppet) {
        puppet.setDeltaMovement(puppet.getDeltaMovement().x, 0.55D, puppet.getDeltaMovement().z);
        puppet.hurtMarked = true;
        AABB box = puppet.getBoundingBox().inflate(2.0D, 0.75D, 2.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!isValidAttackTarget(player, puppet, target))
                continue;
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().mobAttack(puppet), 4.0F);
            Vec3 knock = target.position().subtract(puppet.position()).multiply(1.0D, 0.0D, 1.0D);
            if (knock.lengthSqr() > 0.001D) {
                knock = knock.normalize();
                target.knockback(0.8D, -knock.x, -knock.z);
            }
        }
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.SLIME_ATTACK,
                SoundSource.HOSTILE, 1.0F, 1.0F);
        LostSagaParticleHelper.force(level, ParticleTypes.ITEM_SLIME, puppet.getX(), puppet.getY() + 0.5D, puppet.getZ(),
                18, 0.5D, 0.35D, 0.5D, 0.08D);
    }

    /**
     * Deals 8 damage and launches the target upward at 0.95, keeping its horizontal speed.
     */
    private static void ironGolemUppercut(ServerLevel level, ServerPlayer player, LivingEntity puppet,
            LivingEntity target) {
        faceTarget(puppet, target);
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().mobAttack(puppet), 8.0F);
        target.setDeltaMovement(target.getDeltaMovement().x, 0.95D, target.getDeltaMovement().z);
        target.hurtMarked = true;
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.IRON_GOLEM_ATTACK,
                SoundSource.HOSTILE, 1.0F, 1.0F);
        LostSagaParticleHelper.force(level, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0D, target.getZ(), 18,
                0.35D, 0.55D, 0.35D, 0.08D);
    }

    /**
     * Draws a particle every 0.45 blocks from eye to eye, e.g. 20 particles for a 9-block gap,
     * then deals the damage directly with no line-of-sight test.
     */
    private static void beamHit(ServerLevel level, ServerPlayer player, LivingEntity puppet, LivingEntity target,
            float damage, ParticleOptions particle) {
        faceTarget(puppet, target);
        Vec3 start = puppet.getEyePosition();
        Vec3 end = target.getEyePosition();
        Vec3 dir = end.subtract(start);
        double len = dir.length();
        if (len > 0.001D) {
            dir = dir.normalize();
            for (double d = 0.0D; d < len; d += 0.45D) {
                Vec3 p = start.add(dir.scale(d));
                LostSagaParticleHelper.force(level, particle, p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().mobAttack(puppet), damage);
    }

    /**
     * A 12-damage beam plus a horizontal fling of 2 away from the clone and a lift of 0.35. The
     * fling is skipped when both stand at the same spot.
     */
    private static void sonicBoom(ServerLevel level, ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        beamHit(level, player, puppet, target, 12.0F, ParticleTypes.CRIT);
        Vec3 knock = target.position().subtract(puppet.position()).multiply(1.0D, 0.0D, 1.0D);
        if (knock.lengthSqr() > 0.001D) {
            knock = knock.normalize();
            target.setDeltaMovement(knock.x * 2.0D, 0.35D, knock.z * 2.0D);
            target.hurtMarked = true;
        }
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Sets a 16-tick dash; tickControlledMount then runs tickPhantomDash in place of normal
     * flight.
     */
    private static void startPhantomDash(LivingEntity puppet, LivingEntity target) {
        faceTarget(puppet, target);
        puppet.getPersistentData().putInt(PHANTOM_DASH_TICKS, 16);
    }

    /**
     * Moves 0.85 per tick along the full look vector, pitch included, about 13.6 blocks in all.
     * Each valid entity within 0.9 of the box takes 5 damage, at most once per dash because of the
     * 30-tick lock.
     */
    private static void tickPhantomDash(ServerLevel level, ServerPlayer rider, LivingEntity mount) {
        CompoundTag data = mount.getPersistentData();
        int ticks = data.getInt(PHANTOM_DASH_TICKS);
        if (ticks <= 0)
            return;
        data.putInt(PHANTOM_DASH_TICKS, ticks - 1);
        Vec3 dir = mount.getLookAngle();
        if (dir.lengthSqr() < 0.001D)
            dir = Vec3.directionFromRotation(0.0F, mount.getYRot());
        dir = dir.normalize();
        mount.move(MoverType.SELF, dir.scale(0.85D));
        mount.setDeltaMovement(0.0D, 0.0D, 0.0D);
        mount.hurtMarked = true;
        AABB hitBox = mount.getBoundingBox().inflate(0.9D);
        long now = level.getGameTime();
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (!isValidAttackTarget(rider, mount, hit))
                continue;
            if (hit.getPersistentData().getLong(PHANTOM_HIT_LOCK_UNTIL) > now)
                continue;
            hit.getPersistentData().putLong(PHANTOM_HIT_LOCK_UNTIL, now + 30L);
            hit.invulnerableTime = 0;
            hit.hurt(rider.damageSources().mobAttack(mount), 5.0F);
        }
        LostSagaParticleHelper.force(level, ParticleTypes.CLOUD, mount.getX(), mount.getY() + 0.4D, mount.getZ(), 4,
                0.25D, 0.15D, 0.25D, 0.02D);
    }

    private static void witchMagic(ServerLevel level, ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        beamHit(level, player, puppet, target, 4.0F, ParticleTypes.WITCH);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.WITCH_THROW,
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    private static void beeSting(ServerLevel level, ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        forceMeleeAttack(level, player, puppet, target);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        LostSagaParticleHelper.force(level, ParticleTypes.ANGRY_VILLAGER, puppet.getX(), puppet.getY() + 0.8D,
                puppet.getZ(), 8, 0.3D, 0.3D, 0.3D, 0.02D);
    }

    /**
     * Lunges 1.1 toward the target and deals 7 damage with 1.2 knockback; the negated direction
     * pushes the target away, as in forceMeleeAttack.
     */
    private static void goatRam(ServerLevel level, ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        faceTarget(puppet, target);
        Vec3 dir = target.position().subtract(puppet.position()).multiply(1.0D, 0.0D, 1.0D);
        if (dir.lengthSqr() < 0.001D)
            dir = puppet.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        dir = dir.normalize();
        puppet.setDeltaMovement(dir.x * 1.1D, 0.2D, dir.z * 1.1D);
        puppet.hurtMarked = true;
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().mobAttack(puppet), 7.0F);
        target.knockback(1.2D, -dir.x, -dir.z);
        level.playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(), SoundEvents.GOAT_RAM_IMPACT,
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * getMethod finds only public methods. A missing method or a failure inside the call returns
     * false, which sends doMorphAttack on to melee.
     */
    private static boolean tryPerformRangedAttack(LivingEntity puppet, LivingEntity target) {
        try {
            Method method = puppet.getClass().getMethod("performRangedAttack", new Class[] {LivingEntity.class,
                    float.class});
            method.invoke(puppet, new Object[] {target, Float.valueOf(1.0F)});
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Reads the rider's client input through reflection so it works across mappings; falls back to zza/xxa.
    private static RiderInput readRiderInput(ServerPlayer player) {
        RiderInput input = new RiderInput();
        boolean hasModernInput = false;
        try {
            Method getInput = player.getClass().getMethod("getLastClientInput", new Class[0]);
            Object inputObj = getInput.invoke(player, new Object[0]);
            if (inputObj != null) {
                input.forward = callBooleanAny(inputObj, new String[] {"forward", "up"});
                input.backward = callBooleanAny(inputObj, new String[] {"backward", "down"});
                input.left = callBooleanAny(inputObj, new String[] {"left"});
                input.right = callBooleanAny(inputObj, new String[] {"right"});
                input.jump = callBooleanAny(inputObj, new String[] {"jump", "jumping", "isJumping"});
                input.shift = callBooleanAny(inputObj, new String[] {"sneak", "shift", "isShiftKeyDown"});
                input.sprint = callBooleanAny(inputObj, new String[] {"sprint", "sprinting", "isSprinting"});
                // Modern input is read in three passes: accessor methods, then declared fields,
                // then the object's text form. Each pass only fills flags the earlier passes left
                // false.
                if (!input.jump)
                    input.jump = readBooleanFieldAny(inputObj, new String[] {"jump", "jumping"});
                if (!input.shift)
                    input.shift = readBooleanFieldAny(inputObj, new String[] {"sneak", "shift"});
                if (!input.sprint)
                    input.sprint = readBooleanFieldAny(inputObj, new String[] {"sprint", "sprinting"});
                // Last resort: looks for name=true in the lowercased text form.
                String inputText = inputObj.toString().toLowerCase();
                if (!input.jump && (inputText.contains("jump=true") || inputText.contains("jumping=true")))
                    input.jump = true;
                if (!input.shift && (inputText.contains("sneak=true") || inputText.contains("shift=true")))
                    input.shift = true;
                if (!input.sprint && inputText.contains("sprint=true"))
                    input.sprint = true;
                hasModernInput = true;
            }
        } catch (Throwable throwable) {}
        // The movement vector comes from getLastClientMoveIntent, when that method exists and
        // returns a Vec3.
        try {
            Method getMoveIntent = player.getClass().getMethod("getLastClientMoveIntent", new Class[0]);
            Object moveObj = getMoveIntent.invoke(player, new Object[0]);
            if (moveObj instanceof Vec3 vec)
                input.move = vec;
        } catch (Throwable throwable) {}
        // A near-zero vector is rebuilt from the button flags when those are available.
        if (input.move.lengthSqr() < 0.0005D && hasModernInput)
            input.move = makeMoveVectorFromButtons(player, input);
        // Without modern input, zza and xxa above 0.05 in size set the direction flags (positive
        // xxa is left) and build the move vector. jump stays false on this path.
        if (!hasModernInput) {
            float forwardValue = player.zza;
            float sideValue = player.xxa;
            input.forward = (forwardValue > 0.05F);
            input.backward = (forwardValue < -0.05F);
            input.left = (sideValue > 0.05F);
            input.right = (sideValue < -0.05F);
            input.shift = player.isShiftKeyDown();
            input.sprint = player.isSprinting();
            input.move = makeMoveVectorFromLegacy(player, forwardValue, sideValue);
        }
        return input;
    }

    /**
     * Tries each no-argument method name in order and returns the first Boolean result. Missing
     * methods and non-Boolean results are skipped; if none is found the result is false.
     */
    private static boolean callBooleanAny(Object inputObj, String... methodNames) {
        for (String methodName : methodNames) {
            try {
                Method method = inputObj.getClass().getMethod(methodName, new Class[0]);
                Object result = method.invoke(inputObj, new Object[0]);
                if (!(result instanceof Boolean b))
                    continue;
                return b.booleanValue();
            } catch (Throwable throwable) {}
        }
        return false;
    }

    /**
     * Same as callBooleanAny but for fields, looked up only among fields declared by the object's
     * own class.
     */
    private static boolean readBooleanFieldAny(Object obj, String... fieldNames) {
        for (String name : fieldNames) {
            try {
                Field f = obj.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(obj);
                if (!(v instanceof Boolean b))
                    continue;
                return b.booleanValue();
            } catch (Throwable throwable) {}
        }
        return false;
    }

    /**
     * Builds forward and left unit vectors from yaw, scaled by -1, 0 or 1. Forward plus left gives
     * a length of about 1.41, which the move code later normalizes.
     */
    private static Vec3 makeMoveVectorFromButtons(ServerPlayer player, RiderInput input) {
        double forward = input.forwardAmount();
        double side = input.sideAmount();
        Vec3 forwardVec = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 sideVec = Vec3.directionFromRotation(0.0F, player.getYRot() - 90.0F);
        return forwardVec.scale(forward).add(sideVec.scale(side));
    }

    /**
     * Same basis as makeMoveVectorFromButtons, scaled by the raw zza and xxa values.
     */
    private static Vec3 makeMoveVectorFromLegacy(ServerPlayer player, float forwardValue, float sideValue) {
        Vec3 forwardVec = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 sideVec = Vec3.directionFromRotation(0.0F, player.getYRot() - 90.0F);
        return forwardVec.scale(forwardValue).add(sideVec.scale(sideValue));
    }

    /**
     * Snapshot of the rider's input for one tick.
     */
    private static final class RiderInput {
        /**
         * World-space horizontal move direction. The flag fields are kept separately for flying
         * and swimming.
         */
        public Vec3 move = Vec3.ZERO;

        public boolean forward = false;

        public boolean backward = false;

        public boolean left = false;

        public boolean right = false;

        public boolean jump = false;

        public boolean shift = false;

        public boolean sprint = false;

        /**
         * +1 for forward, -1 for back, 0 when both or neither are held.
         */
        public double forwardAmount() {
            double value = 0.0D;
            if (this.forward)
                value += 1.0D;
            if (this.backward)
                value -= 1.0D;
            return value;
        }

        /**
         * Left counts as positive and right as negative.
         */
        public double sideAmount() {
            double value = 0.0D;
            if (this.left)
                value += 1.0D;
            if (this.right)
                value -= 1.0D;
            return value;
        }
    }

    /**
     * Uses the clicked entity if it is valid, in range and, for ranged mobs, inside a cone 0.08
     * wider in dot than normal; the default 0.92 (about 23 degrees) relaxes to 0.84 (about 33).
     * Otherwise ranged mobs pick by aim and melee mobs pick the nearest.
     */
    private static LivingEntity findMorphAttackTarget(ServerPlayer player, LivingEntity puppet,
            LivingEntity preferred) {
        double range = getVanillaLikeAttackRange(puppet);
        boolean projectile = isProjectileAttacker(puppet);
        if (isValidAttackTarget(player, puppet, preferred) && puppet.distanceTo(preferred) <= range
                && (!projectile || isInAimCone(player, preferred, getAimConeDot(puppet) - 0.08D)))
            return preferred;
        if (projectile)
            return findAimedTarget(player, puppet, range, getAimConeDot(puppet));
        return findNearestMeleeTarget(player, puppet, range);
    }

    private static LivingEntity findNearestMeleeTarget(ServerPlayer player, LivingEntity puppet, double range) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The search box is range wide horizontally and at least 2 tall. The exact distance check
        // follows, measured from the clone.
        AABB area = puppet.getBoundingBox().inflate(range, Math.max(2.0D, range * 0.45D), range);
        for (LivingEntity candidate : puppet.level().getEntitiesOfClass(LivingEntity.class, area)) {
            if (!isValidAttackTarget(player, puppet, candidate))
                continue;
            double dist = puppet.distanceToSqr(candidate);
            if (dist > range * range)
                continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Searches around the player, measuring from the player's eye. A candidate must be in range,
     * inside the cone, and visible to either the player or the clone.
     */
    private static LivingEntity findAimedTarget(ServerPlayer player, LivingEntity puppet, double range, double minDot) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        AABB area = player.getBoundingBox().inflate(range, range * 0.6D, range);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class, area)) {
            if (!isValidAttackTarget(player, puppet, candidate))
                continue;
            double dist = eye.distanceTo(candidate.getEyePosition());
            if (dist > range)
                continue;
            Vec3 to = candidate.getEyePosition().subtract(eye);
            if (to.lengthSqr() < 0.001D)
                continue;
            double dot = look.dot(to.normalize());
            if (dot < minDot)
                continue;
            if (!player.hasLineOfSight(candidate) && !puppet.hasLineOfSight(candidate))
                continue;
            // The lower score wins, and aim weighs more than distance. Dot 0.99 at 10 blocks
            // scores 0.4+0.8 = 1.2, while dot 0.95 at 4 blocks scores 2.0+0.32 = 2.32, so the
            // entity nearer the crosshair is chosen.
            double score = (1.0D - dot) * 40.0D + dist * 0.08D;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Rejects null, dead entities, the player, the clone, anything riding the clone, every player
     * and every clone.
     */
    private static boolean isValidAttackTarget(ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        if (target == null)
            return false;
        if (!target.isAlive())
            return false;
        if (target == player)
            return false;
        if (target == puppet)
            return false;
        if (target.getVehicle() == puppet)
            return false;
        if (target instanceof Player)
            return false;
        if (target.getPersistentData().getBoolean(CLONE_TAG))
            return false;
        return true;
    }

    /**
     * Allows 0.5 blocks beyond the range, measured from the clone. Ranged mobs also need the
     * relaxed cone.
     */
    private static boolean isTargetInVanillaLikeRange(ServerPlayer player, LivingEntity puppet, LivingEntity target) {
        double range = getVanillaLikeAttackRange(puppet);
        if (puppet.distanceTo(target) > range + 0.5D)
            return false;
        if (isProjectileAttacker(puppet))
            return isInAimCone(player, target, getAimConeDot(puppet) - 0.08D);
        return true;
    }

    private static boolean isInAimCone(ServerPlayer player, LivingEntity target, double minDot) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 to = target.getEyePosition().subtract(eye);
        // A target at the eye itself counts as inside the cone.
        if (to.lengthSqr() < 0.001D)
            return true;
        return (look.dot(to.normalize()) >= minDot);
    }

    /**
     * The first match in this order gives the range. Unlisted mobs get their width plus 2.1 with a
     * floor of 2.6: width 0.6 gives 2.7 and width 1.4 gives 3.5.
     */
    private static double getVanillaLikeAttackRange(LivingEntity mob) {
        EntityType<?> type = mob.getType();
        if (isSkeletonLike(type, mob))
            return 20.0D;
        if (type == EntityType.PILLAGER || type == EntityType.ILLUSIONER || containsTypeName(mob, "pillager"))
            return 18.0D;
        if (type == EntityType.BLAZE || containsTypeName(mob, "blaze"))
            return 16.0D;
        if (type == EntityType.GHAST || containsTypeName(mob, "ghast"))
            return 32.0D;
        if (type == EntityType.SHULKER || containsTypeName(mob, "shulker"))
            return 16.0D;
        if (type == EntityType.GUARDIAN || type == EntityType.ELDER_GUARDIAN || containsTypeName(mob, "guardian"))
            return 14.0D;
        if (type == EntityType.EVOKER || containsTypeName(mob, "evoker"))
            return 12.0D;
        if (type == EntityType.WARDEN || containsTypeName(mob, "warden"))
            return 15.0D;
        if (type == EntityType.WITCH || containsTypeName(mob, "witch"))
            return 10.0D;
        if (type == EntityType.SNOW_GOLEM || containsTypeName(mob, "snow_golem"))
            return 12.0D;
        if (type == EntityType.RAVAGER || containsTypeName(mob, "ravager"))
            return 5.5D;
        if (type == EntityType.IRON_GOLEM || containsTypeName(mob, "iron_golem"))
            return 4.5D;
        if (type == EntityType.GOAT || containsTypeName(mob, "goat"))
            return 5.0D;
        if (type == EntityType.SPIDER || type == EntityType.CAVE_SPIDER || containsTypeName(mob, "spider"))
            return 4.0D;
        if (type == EntityType.PHANTOM || containsTypeName(mob, "phantom"))
            return 6.0D;
        if (type == EntityType.CREEPER || containsTypeName(mob, "creeper"))
            return 3.0D;
        return Math.max(2.6D, mob.getBbWidth() + 2.1D);
    }

    /**
     * Decides whether targeting uses the aim cone from the player's view or the nearest enemy.
     */
    private static boolean isProjectileAttacker(LivingEntity mob) {
        EntityType<?> type = mob.getType();
        return (isSkeletonLike(type, mob) || type == EntityType.PILLAGER ||
                type == EntityType.ILLUSIONER || type == EntityType.BLAZE ||
                type == EntityType.GHAST || type == EntityType.SHULKER ||
                type == EntityType.GUARDIAN || type == EntityType.ELDER_GUARDIAN ||
                type == EntityType.EVOKER || type == EntityType.WITCH ||
                type == EntityType.SNOW_GOLEM || containsTypeName(mob, "skeleton") ||
                containsTypeName(mob, "pillager") || containsTypeName(mob, "blaze") ||
                containsTypeName(mob, "ghast") || containsTypeName(mob, "shulker") ||
                containsTypeName(mob, "guardian") || containsTypeName(mob, "evoker") ||
                containsTypeName(mob, "witch"));
    }

    /**
     * Minimum dot with the look direction: ghast 0.88 (about 28 degrees), shulker 0.80 (about 37),
     * evoker 0.74 (about 42), all others 0.92 (about 23).
     */
    private static double getAimConeDot(LivingEntity mob) {
        if (mob.getType() == EntityType.GHAST || containsTypeName(mob, "ghast"))
            return 0.88D;
        if (mob.getType() == EntityType.EVOKER || containsTypeName(mob, "evoker"))
            return 0.74D;
        if (mob.getType() == EntityType.SHULKER || containsTypeName(mob, "shulker"))
            return 0.80D;
        return 0.92D;
    }

    /**
     * Runs every tick while morphed. Swimmers refill air for both player and mount, fire-immune
     * types put out fire on both, and chickens fall slowly.
     */
    private static void applyPassiveMorphTraits(ServerPlayer player, LivingEntity mount) {
        if (isAquaticLike(mount)) {
            player.setAirSupply(player.getMaxAirSupply());
            mount.setAirSupply(mount.getMaxAirSupply());
        }
        if (isFireImmuneLike(mount)) {
            player.setRemainingFireTicks(0);
            mount.setRemainingFireTicks(0);
        }
        if (isChickenLike(mount))
            applyChickenFloat(mount);
    }

    /**
     * Caps airborne fall speed at -0.08. Because the cap is applied before movement,
     * moveControlledGroundEntity turns it into (-0.08-0.08)*0.98 ≈ -0.157, so a chicken clone
     * falls about 0.16 blocks per tick.
     */
    private static void applyChickenFloat(LivingEntity mount) {
        Vec3 v = mount.getDeltaMovement();
        if (!mount.onGround() && v.y < -0.08D) {
            mount.setDeltaMovement(v.x, -0.08D, v.z);
            mount.hurtMarked = true;
            mount.fallDistance = 0.0F;
        }
    }

    /**
     * Only a ServerPlayer as first passenger counts. Otherwise this returns null, which makes
     * tickControlledMount discard the clone.
     */
    private static ServerPlayer getRider(LivingEntity mount) {
        Entity passenger = mount.getFirstPassenger();
        if (passenger instanceof ServerPlayer player)
            return player;
        return null;
    }

    /**
     * Matches any clone whatever its owner; the drop and interaction blockers use it.
     */
    private static boolean isKaitoMorphClone(Entity entity) {
        return (entity instanceof LivingEntity living &&
                living.getPersistentData().getBoolean(CLONE_TAG));
    }

    /**
     * Sets equipment drop chances to zero slot by slot, ignoring failures per slot, then zeroes
     * the experience reward.
     */
    private static void suppressCloneRewards(LivingEntity clone) {
        if (clone instanceof Mob mob)
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                try {
                    mob.setDropChance(slot, 0.0F);
                } catch (Throwable throwable) {}
            }
        setXpRewardZero(clone);
    }

    // Walks up the class hierarchy to zero the protected xpReward field.
    private static void setXpRewardZero(LivingEntity clone) {
        // Stops at the first class that declares xpReward, and writes it only when it is an int.
        Class<?> type = clone.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField("xpReward");
                field.setAccessible(true);
                if (field.getType() == int.class)
                    field.setInt(clone, 0);
                return;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }
    }

    /**
     * True only for a clone whose stored owner UUID equals this player's; a missing owner gives
     * false.
     */
    private static boolean isOwnedMorphClone(ServerPlayer player, Entity entity) {
        if (entity == null)
            return false;
        CompoundTag data = entity.getPersistentData();
        if (!data.getBoolean(CLONE_TAG))
            return false;
        if (!data.hasUUID(CLONE_OWNER))
            return false;
        UUID owner = data.getUUID(CLONE_OWNER);
        return owner.equals(player.getUUID());
    }

    /**
     * Base speed (0.25 if the attribute is missing) times 1.85, cut to 45% for swimmers out of
     * water, then clamped to 0.18..0.58. Base 0.25 gives 0.4625; base 0.35 gives 0.6475, clamped
     * to 0.58. Shulkers always get 0.
     */
    private static double getControlledMountSpeed(LivingEntity mount) {
        AttributeInstance speedAttr = mount.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = (speedAttr != null) ? speedAttr.getBaseValue() : 0.25D;
        double speed = base * 1.85D;
        if (isAquaticLike(mount) && !mount.isInWater())
            speed *= 0.45D;
        if (isShulkerLike(mount))
            return 0.0D;
        if (speed < 0.18D)
            speed = 0.18D;
        if (speed > 0.58D)
            speed = 0.58D;
        return speed;
    }

    /**
     * Sets six base values over what load restored. Health is then set to the new base maximum, at
     * least 1, so the clone starts unhurt even if the source was wounded.
     */
    private static void copyMobStatsToClone(LivingEntity source, LivingEntity clone) {
        copyAttributeBase(source, clone, Attributes.MAX_HEALTH);
        copyAttributeBase(source, clone, Attributes.ATTACK_DAMAGE);
        copyAttributeBase(source, clone, Attributes.MOVEMENT_SPEED);
        copyAttributeBase(source, clone, Attributes.ARMOR);
        copyAttributeBase(source, clone, Attributes.ARMOR_TOUGHNESS);
        copyAttributeBase(source, clone, Attributes.KNOCKBACK_RESISTANCE);
        AttributeInstance maxHealth = clone.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            float hp = (float) maxHealth.getBaseValue();
            if (hp < 1.0F)
                hp = 1.0F;
            clone.setHealth(hp);
        }
    }

    /**
     * Skipped when either side lacks the attribute.
     */
    private static void copyAttributeBase(LivingEntity source, LivingEntity clone, Holder<Attribute> attribute) {
        AttributeInstance sourceAttr = source.getAttribute(attribute);
        AttributeInstance cloneAttr = clone.getAttribute(attribute);
        if (sourceAttr == null || cloneAttr == null)
            return;
        cloneAttr.setBaseValue(sourceAttr.getBaseValue());
    }

    /**
     * Uses the base value only. A missing or non-positive attack attribute counts as 2.
     */
    private static double getMobAttackDamage(LivingEntity mob) {
        AttributeInstance atkAttr = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atkAttr == null)
            return 2.0D;
        double value = atkAttr.getBaseValue();
        if (value <= 0.0D)
            return 2.0D;
        return value;
    }

    /**
     * Clamps to 1..7, so a 15-damage base still hits for 7.
     */
    private static double getBalancedMobAttackDamage(LivingEntity mob) {
        double value = getMobAttackDamage(mob);
        return Math.max(1.0D, Math.min(value, 7.0D));
    }

    /**
     * Yaw comes from the horizontal offset: atan2 in degrees minus 90, in the game's yaw where 0
     * faces +Z. A target due +Z gives atan2(1,0) = 90, minus 90 = 0. All six rotation fields are
     * set, so no turn is interpolated.
     */
    private static void faceTarget(LivingEntity source, LivingEntity target) {
        double dx = target.getX() - source.getX();
        double dz = target.getZ() - source.getZ();
        float yaw = (float) (Math.atan2(dz, dx) * 57.29577951308232D) - 90.0F;
        source.setYRot(yaw);
        source.setYHeadRot(yaw);
        source.yBodyRot = yaw;
        source.yRotO = yaw;
        source.yHeadRotO = yaw;
        source.yBodyRotO = yaw;
    }

    /**
     * Case-insensitive substring match on the registry id (namespace included) or on the Java
     * class name, so other entity types whose id or class name contains the same word are treated
     * the same.
     */
    private static boolean containsTypeName(Entity entity, String text) {
        String id = EntityType.getKey(entity.getType()).toString().toLowerCase();
        String clazz = entity.getClass().getName().toLowerCase();
        return (id.contains(text.toLowerCase()) || clazz.contains(text.toLowerCase()));
    }

    /**
     * The skeleton horse is excluded explicitly, because "skeleton" in its id would otherwise
     * match.
     */
    private static boolean isSkeletonLike(EntityType<?> type, LivingEntity entity) {
        return (type != EntityType.SKELETON_HORSE && (type == EntityType.SKELETON || type == EntityType.STRAY ||
                type == EntityType.WITHER_SKELETON || containsTypeName(entity, "skeleton") ||
                containsTypeName(entity, "stray") || containsTypeName(entity, "bogged")));
    }

    /**
     * Based only on names: any id or class containing one of these words counts as flying, for
     * example anything with "bee" in it.
     */
    private static boolean isFlyingLike(Entity entity) {
        return (containsTypeName(entity, "bat") || containsTypeName(entity, "parrot") ||
                containsTypeName(entity, "phantom") || containsTypeName(entity, "ghast") ||
                containsTypeName(entity, "blaze") || containsTypeName(entity, "vex") ||
                containsTypeName(entity, "allay") || containsTypeName(entity, "bee"));
    }

    /**
     * Silverfish is excluded explicitly, because "fish" in its id would otherwise match.
     */
    private static boolean isAquaticLike(Entity entity) {
        EntityType<?> type = entity.getType();
        return (type != EntityType.SILVERFISH && (type == EntityType.SQUID || type == EntityType.GLOW_SQUID ||
                type == EntityType.DOLPHIN || type == EntityType.COD ||
                type == EntityType.SALMON || type == EntityType.PUFFERFISH ||
                type == EntityType.TROPICAL_FISH || type == EntityType.TURTLE ||
                type == EntityType.AXOLOTL || type == EntityType.GUARDIAN ||
                type == EntityType.ELDER_GUARDIAN || containsTypeName(entity, "fish") ||
                containsTypeName(entity, "squid") || containsTypeName(entity, "dolphin") ||
                containsTypeName(entity, "guardian") || containsTypeName(entity, "turtle") ||
                containsTypeName(entity, "axolotl")));
    }

    /**
     * Based only on names; "wither" also matches wither skeletons.
     */
    private static boolean isFireImmuneLike(Entity entity) {
        return (containsTypeName(entity, "blaze") || containsTypeName(entity, "ghast") ||
                containsTypeName(entity, "magma") || containsTypeName(entity, "strider") ||
                containsTypeName(entity, "wither") || containsTypeName(entity, "zombified_piglin"));
    }

    private static boolean isSpiderLike(Entity entity) {
        return (entity.getType() == EntityType.SPIDER || entity.getType() == EntityType.CAVE_SPIDER ||
                containsTypeName(entity, "spider"));
    }

    private static boolean isEndermanLike(Entity entity) {
        return (entity.getType() == EntityType.ENDERMAN || containsTypeName(entity, "enderman"));
    }

    private static boolean isChickenLike(Entity entity) {
        return (entity.getType() == EntityType.CHICKEN || containsTypeName(entity, "chicken"));
    }

    private static boolean isShulkerLike(Entity entity) {
        return (entity.getType() == EntityType.SHULKER || containsTypeName(entity, "shulker"));
    }

    /**
     * Gives skeleton-like clones a bow and pillager-like clones a crossbow, but only when the main
     * hand is empty, so a copied weapon is kept.
     */
    private static void setupVisualWeapon(LivingEntity clone) {
        EntityType<?> type = clone.getType();
        if (isSkeletonLike(type, clone)) {
            ensureBowVisual(clone);
            return;
        }
        if (type == EntityType.PILLAGER || type == EntityType.ILLUSIONER ||
                containsTypeName(clone, "pillager"))
            ensureCrossbowVisual(clone);
    }

    private static void ensureBowVisual(LivingEntity clone) {
        if (clone.getMainHandItem().isEmpty())
            clone.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
    }

    private static void ensureCrossbowVisual(LivingEntity clone) {
        if (clone.getMainHandItem().isEmpty())
            clone.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
    }

    /**
     * Calls the first public one-argument setOwner whose parameter accepts the owner or Mob.
     * Errors are ignored.
     */
    private static void trySetOwner(LivingEntity entity, LivingEntity owner) {
        try {
            for (Method method : entity.getClass().getMethods()) {
                if (!method.getName().equals("setOwner") || method.getParameterCount() != 1)
                    continue;
                Class<?> param = method.getParameterTypes()[0];
                if (param.isAssignableFrom(owner.getClass())) {
                    method.invoke(entity, new Object[] {owner});
                    return;
                }
                if (owner instanceof Mob mobOwner && param.isAssignableFrom(Mob.class)) {
                    method.invoke(entity, new Object[] {mobOwner});
                    return;
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Looks only for a public setLimitedLife(int) and does nothing if it is absent.
     */
    private static void trySetLimitedLife(LivingEntity entity, int ticks) {
        try {
            Method method = entity.getClass().getMethod("setLimitedLife", new Class[] {int.class});
            method.invoke(entity, new Object[] {Integer.valueOf(ticks)});
        } catch (Throwable throwable) {}
    }

    /**
     * Client-only tooltip rewrite. LOWEST priority makes it run after other handlers have added
     * their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
    public static class KaitoWandTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != net.mcreator.lostsagaitem.init.LostSagaItemModItems.KAITO_WAND.get())
                return;
            // Drops any line containing "Tool" or "Tier:".
            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return (s.contains("Tool") || s.contains("Tier:"));
            });
            int lvl = KaitoWandHandler.getGearLevel(stack);
            // The duration comes from the same function the cast uses: level 0 shows 60s and level
            // 30 shows 300s.
            float durSec = KaitoWandHandler.getMorphDurationTicks(lvl) / 20.0F;
            // Written as a literal; it matches R_COOLDOWN_TICKS / 20 only while they stay at 600
            // ticks and 30 s.
            float cdSec = 30.0F;
            event.getToolTip().set(0, Component.literal("§eKaito Wand +" + lvl));
            // New lines are inserted from index 1 in order, pushing the remaining lines below
            // them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal(" §7Copy mob attributes and special skill"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + KaitoWandHandler.clean(durSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + KaitoWandHandler.clean(cdSec) + "s"));
            // The cost shown is the amount tryConsumeGauge takes in onRightClick.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + (int) GAUGE_COST));
        }
    }
}
