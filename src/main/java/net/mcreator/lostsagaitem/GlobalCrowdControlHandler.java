/*
 * Tracks four crowd-control states on an entity's persistent NBT data: a movement-freezing total
 * stun, an action lock, a bubble action lock and a normal stun, each stored as a flag, a tick
 * timer and a type string. The apply methods set or extend these states, and only on the server.
 * onEntityTick then counts the timers down once per tick and, during a total stun, pins the entity
 * to a saved position and rotation. The query methods read these keys together with older
 * per-skill keys and entity tags. The event handlers use cannotAttack and cannotCast to cancel
 * attacks, clicks and outgoing damage, and clearAllCrowdControl removes every known key and sends
 * texture-clear packets to clients.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.network.ExileTexturePayload;
import net.mcreator.lostsagaitem.network.IcemanTexturePayload;
import net.mcreator.lostsagaitem.network.MonkTexturePayload;
import net.mcreator.lostsagaitem.network.MummyTexturePayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 1. Bubble 계열은 Total Stun으로 처리하지 않는다.
 * 2. Action Lock은 공격 + 스킬만 막고, 이동/회피/인벤 열기는 허용한다.
 * 3. Normal Stun은 기존 스턴과 호환한다.
 * 4. Absolute/Mummy/Root처럼 진짜 움직임 제한 계열만 Total Stun에서 강제 고정한다.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class GlobalCrowdControlHandler {

    // =====================================================================
    // TAGS
    // =====================================================================

    public static final String TOTAL_STUN        = "LsCC_TotalStun";
    /**
     * Remaining total-stun ticks. tickTotalStun lowers this by one per entity tick while
     * TOTAL_STUN is also set.
     */
    public static final String TOTAL_TIMER       = "LsCC_TotalStunTimer";
    /**
     * Stored type label. A type containing "BUBBLE" in any letter case is treated as a bubble and
     * never counts as a total stun.
     */
    public static final String TOTAL_TYPE        = "LsCC_TotalStunType";

    /**
     * Anchor position saved when a total stun starts, or when a legacy freeze is first seen, and
     * reapplied by teleport on every tick of the freeze.
     */
    public static final String TOTAL_X           = "LsCC_TotalStunX";
    public static final String TOTAL_Y           = "LsCC_TotalStunY";
    public static final String TOTAL_Z           = "LsCC_TotalStunZ";
    /**
     * Rotation saved with the anchor and restored each tick to the look, head and body angles.
     */
    public static final String TOTAL_YAW         = "LsCC_TotalStunYaw";
    public static final String TOTAL_PITCH       = "LsCC_TotalStunPitch";

    // 공격 + 스킬만 막는 Action Lock. 이동/회피/인벤 열기는 허용.
    public static final String ACTION_LOCK       = "LsCC_ActionLock";
    /**
     * An action lock counts as active only while ACTION_LOCK is true and this timer is above zero.
     */
    public static final String ACTION_TIMER      = "LsCC_ActionLockTimer";
    public static final String ACTION_TYPE       = "LsCC_ActionLockType";

    // 버블 계열. 공격 + 스킬만 방해하고 이동성은 열어준다.
    public static final String BUBBLE_LOCK       = "LsCC_BubbleActionLock";
    /**
     * The bubble state is active when BUBBLE_LOCK is true and this timer is positive, or when any
     * legacy bubble key is present.
     */
    public static final String BUBBLE_TIMER      = "LsCC_BubbleActionLockTimer";
    public static final String BUBBLE_TYPE       = "LsCC_BubbleActionLockType";

    // 기존 스턴 호환용. 공격/스킬만 막고 이동은 허용.
    public static final String NORMAL_STUN       = "LsCC_NormalStun";
    /**
     * A normal stun counts only while NORMAL_STUN is true and this timer is positive.
     */
    public static final String NORMAL_TIMER      = "LsCC_NormalStunTimer";
    public static final String NORMAL_TYPE       = "LsCC_NormalStunType";

    // =====================================================================
    // PUBLIC API
    // =====================================================================

    /** 진짜 이동 제한/고정 부동 상태만 여기로 넣는다. Bubble류는 재진입하지 않고 전환한다. */
    public static void applyTotalStun(LivingEntity target, int ticks, String type) {
        // A null target, a duration of zero or less, or a client-side call does nothing, because
        // the state exists only in server-side persistent data.
        if (target == null || ticks <= 0 || target.level().isClientSide()) return;

        // Any type such as "bubble_trap" is sent to the bubble action lock instead, so bubble
        // effects never freeze movement.
        if (isBubbleType(type)) {
            applyBubbleActionLock(target, ticks, type);
            return;
        }

        CompoundTag data = target.getPersistentData();

        // getInt reads a missing key as 0, so a fresh stun starts with oldTimer 0.
        int oldTimer = data.getInt(TOTAL_TIMER);
        data.putBoolean(TOTAL_STUN, true);
        // Durations do not add up; the longer one wins. With 30 ticks left, a new 20 keeps 30,
        // while a new 50 raises the timer to 50.
        data.putInt(TOTAL_TIMER, Math.max(oldTimer, ticks));
        // The type is replaced by the latest call even when the older, longer timer is kept.
        data.putString(TOTAL_TYPE, type == null ? "TOTAL_STUN" : type);

        // 이미 같은 부동 상태가 걸려 있으면 위치 갱신하지 않는다.
        if (!data.contains(TOTAL_X) || oldTimer <= 0) {
            // The anchor is written only when none exists or the previous stun had run out, so
            // reapplying mid-stun keeps the original freeze point.
            data.putDouble(TOTAL_X, target.getX());
            data.putDouble(TOTAL_Y, target.getY());
            data.putDouble(TOTAL_Z, target.getZ());
            data.putFloat(TOTAL_YAW, target.getYRot());
            data.putFloat(TOTAL_PITCH, target.getXRot());
        }

        // hurtMarked makes the server send the zeroed velocity to the client right away, and the
        // reset fall distance stops damage that built up before the freeze.
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.fallDistance = 0.0F;

        // The mob's AI stays off until clearAllCrowdControl, clearTotalOnly, clearMovementLockOnly
        // or the war-horn expiry in onEntityTick turns it back on.
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
            mob.setNoAi(true);
        }
    }

    /** 공격 + 스킬만 막고 이동/회피/인벤은 허용하는 Action Lock. */
    public static void applyActionLock(LivingEntity target, int ticks, String type) {
        // Same guard and max-based timer as the other apply methods; position, velocity and AI are
        // left alone.
        if (target == null || ticks <= 0 || target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        data.putBoolean(ACTION_LOCK, true);
        data.putInt(ACTION_TIMER, Math.max(data.getInt(ACTION_TIMER), ticks));
        data.putString(ACTION_TYPE, type == null ? "ACTION_LOCK" : type);
    }

    /** 버블 전용. 이동 좌표 저장하지 않고, 공격/스킬만 막는다. */
    public static void applyBubbleActionLock(LivingEntity target, int ticks, String type) {
        // Same guard as applyTotalStun. No anchor is saved, because bubbles allow movement.
        if (target == null || ticks <= 0 || target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        data.putBoolean(BUBBLE_LOCK, true);
        data.putInt(BUBBLE_TIMER, Math.max(data.getInt(BUBBLE_TIMER), ticks));
        data.putString(BUBBLE_TYPE, type == null ? "BUBBLE_ACTION_LOCK" : type);

        // Removes any total-stun and older absolute-stun data right away so a bubble cannot leave
        // the target frozen. A mob's AI comes back only if no mummy, ice, root or war-horn marker
        // remains.
        clearMovementLockOnly(target, data);
    }

    /** 기존 스턴 호환. 이동은 허용, 공격/스킬만 막는다. */
    public static void applyNormalStun(LivingEntity target, int ticks, String type) {
        // Same guard and max-based timer as the other apply methods.
        if (target == null || ticks <= 0 || target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        data.putBoolean(NORMAL_STUN, true);
        data.putInt(NORMAL_TIMER, Math.max(data.getInt(NORMAL_TIMER), ticks));
        data.putString(NORMAL_TYPE, type == null ? "NORMAL_STUN" : type);

        // The mob loses its target and path, but its AI stays on, so it can still move.
        // tickNormalStun repeats this every tick until the stun ends.
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * A null type is never a bubble. For example, "WaterBubble" upper-cases to "WATERBUBBLE",
     * which contains "BUBBLE", so it returns true.
     */
    private static boolean isBubbleType(String type) {
        if (type == null) return false;
        String upper = type.toUpperCase();
        return upper.contains("BUBBLE");
    }

    /**
     * Any of these keys counts as a bubble lock even without BUBBLE_LOCK.
     */
    private static boolean hasBubbleLegacyTag(CompoundTag data) {
        // Missing keys read as 0 or false, so only a positive timer or a true flag from these keys
        // marks a bubble.
        return data.getInt("BubbleArmorTrap") > 0
                || data.getInt("BubbleCircletTimer") > 0
                || data.getInt("BubbleCircletTrap") > 0
                || data.getInt("BubbleEffectTimer") > 0
                || data.getBoolean("BubbleArmorActive")
                || data.getBoolean("BubbleCircletActive");
    }

    /**
     * Checks for non-bubble freezes (mummy, pharaoh, ice, root variants and the war-horn timer) in
     * persistent data only. A marker found here lets a total stun apply alongside a bubble.
     */
    private static boolean hasNonBubbleHardLockMarker(CompoundTag data) {
        return data.getBoolean("IsMummified")
                || data.getBoolean("PharaohActive")
                || data.getBoolean("IsIcefied")
                || data.getInt("DevKIcemanFrozen") > 0
                || data.getBoolean("IsRooted")
                || data.getBoolean("Rooted")
                || data.getInt("RootTimer") > 0
                || data.getInt("RootedTimer") > 0
                || data.getBoolean("HasBotanistRoot")
                || data.getInt("BotanistRootTimer") > 0
                || data.getBoolean("HasShennongRoot")
                || data.getInt("ShennongRootTimer") > 0
                || data.getInt("WarHornStunTimer") > 0;
    }

    /**
     * True only for a live explicit total stun whose stored type is not a bubble type, so a
     * bubble-typed TOTAL entry left in the data is ignored.
     */
    private static boolean isExplicitNonBubbleTotal(CompoundTag data) {
        return data.getBoolean(TOTAL_STUN)
                && data.getInt(TOTAL_TIMER) > 0
                && !isBubbleType(data.getString(TOTAL_TYPE));
    }


    // =====================================================================
    // QUERIES
    // =====================================================================

    public static boolean isTotalStunned(Entity entity) {
        // Non-living entities are never stunned.
        if (!(entity instanceof LivingEntity living)) return false;
        CompoundTag data = living.getPersistentData();

        // 버블 계열은 Total Stun으로 보지 않는다. absolute/mummy/ice/root 계열만 Total Stun.
        if ((isBubbleActionLocked(living) || hasBubbleLegacyTag(data))
                && !hasNonBubbleHardLockMarker(data)
                && !isExplicitNonBubbleTotal(data)) {
            // A bubble overrides the total stun unless a hard lock is also present. For example,
            // BubbleEffectTimer 5 alone returns false, but adding IsRooted true falls through to
            // the checks below.
            return false;
        }

        // Otherwise any source counts: an explicit total stun, a positive LsAbsoluteStun, one of
        // four entity tags, or any persistent marker that hasNonBubbleHardLockMarker also reads.
        return isExplicitNonBubbleTotal(data)
                || data.getInt("LsAbsoluteStun") > 0
                || living.getTags().contains("IsMummified")
                || living.getTags().contains("IsIcefied")
                || living.getTags().contains("IsRooted")
                || living.getTags().contains("Rooted")
                || data.getInt("RootTimer") > 0
                || data.getInt("RootedTimer") > 0
                || data.getBoolean("IsMummified")
                || data.getBoolean("PharaohActive")
                || data.getBoolean("IsIcefied")
                || data.getInt("DevKIcemanFrozen") > 0
                || data.getBoolean("IsRooted")
                || data.getBoolean("Rooted")
                || data.getBoolean("HasBotanistRoot")
                || data.getInt("BotanistRootTimer") > 0
                || data.getBoolean("HasShennongRoot")
                || data.getInt("ShennongRootTimer") > 0
                || data.getInt("WarHornStunTimer") > 0;
    }

    // "공격 + 스킬 잠김". 회피/이동은 막지 않는다.
    public static boolean isActionLocked(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        CompoundTag data = living.getPersistentData();
        // Both parts are needed. A flag left with timer 0 reads as unlocked until tickActionLock
        // removes the leftover keys.
        return data.getBoolean(ACTION_LOCK) && data.getInt(ACTION_TIMER) > 0;
    }

    public static boolean isBubbleActionLocked(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        CompoundTag data = living.getPersistentData();
        // Legacy bubble keys count even when BUBBLE_LOCK was never set.
        return (data.getBoolean(BUBBLE_LOCK) && data.getInt(BUBBLE_TIMER) > 0)
                || hasBubbleLegacyTag(data);
    }

    public static boolean isNormalStunned(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        CompoundTag data = living.getPersistentData();
        // Same flag-and-positive-timer rule as isActionLocked.
        return data.getBoolean(NORMAL_STUN) && data.getInt(NORMAL_TIMER) > 0;
    }

    // 공격 + 스킬 전부 막는 상태.
    public static boolean cannotCast(Entity entity) {
        // Any of the four states blocks skills. The total-stun part also covers legacy freezes and
        // entity tags.
        return isTotalStunned(entity)
                || isActionLocked(entity)
                || isBubbleActionLocked(entity)
                || isNormalStunned(entity);
    }

    // 근접/원거리 일반 공격 방해.
    public static boolean cannotAttack(Entity entity) {
        // Gives exactly the cannotCast result, so every state that blocks skills also blocks
        // attacks.
        return cannotCast(entity);
    }

    // 이동/회피는 Total Stun 때만 막는다.
    public static boolean canMove(Entity entity) {
        // Only total stun stops movement; action, bubble and normal locks still return true.
        return !isTotalStunned(entity);
    }

    // =====================================================================
    // COMPLETE EFFECT CLEAR
    // =====================================================================

    public static void clearAllCrowdControl(LivingEntity target) {
        // Client-side calls do nothing; the packets and data removal happen only on the server.
        if (target == null || target.level().isClientSide()) return;

        // Each listed texture payload is sent to every player with the target's UUID and false,
        // before any data is removed.
        sendClearTexturePayloads(target);
        // Entity tags are stored apart from persistent data, so they are removed separately;
        // isTotalStunned reads four of them.
        clearKnownEntityTags(target);

        CompoundTag data = target.getPersistentData();

        // Removes the keys of all four states, then the older per-skill keys, including bubble
        // owner and level data and the saved ice coordinates.
        data.remove(TOTAL_STUN);
        data.remove(TOTAL_TIMER);
        data.remove(TOTAL_TYPE);
        data.remove(TOTAL_X);
        data.remove(TOTAL_Y);
        data.remove(TOTAL_Z);
        data.remove(TOTAL_YAW);
        data.remove(TOTAL_PITCH);

        data.remove(ACTION_LOCK);
        data.remove(ACTION_TIMER);
        data.remove(ACTION_TYPE);

        data.remove(BUBBLE_LOCK);
        data.remove(BUBBLE_TIMER);
        data.remove(BUBBLE_TYPE);
        data.remove("BubbleArmorTrap");
        data.remove("BubbleArmorOwner");
        data.remove("BubbleArmorOwnerId");
        data.remove("BubbleArmorLvl");
        data.remove("BubbleArmorEvo");
        data.remove("BubbleTargets");
        data.remove("BubbleCircletTimer");
        data.remove("BubbleCircletTrap");
        data.remove("BubbleEffectTimer");
        data.remove("BubbleArmorActive");
        data.remove("BubbleCircletActive");

        data.remove(NORMAL_STUN);
        data.remove(NORMAL_TIMER);
        data.remove(NORMAL_TYPE);

        data.remove("LsAbsoluteStun");
        data.remove("LsStunType");
        data.remove("StunX");
        data.remove("StunY");
        data.remove("StunZ");
        data.remove("StunYaw");
        data.remove("StunPitch");

        data.remove("IsMummified");
        data.remove("PharaohActive");
        data.remove("PharaohSavedName");
        data.remove("DevKPharaohOwnerId");

        data.remove("IsIcefied");
        data.remove("DevKIcemanFrozen");
        data.remove("DevKIcemanExplosionDmg");
        data.remove("DevKIcemanBreakGrace");
        data.remove("DevKIcemanFreezeX");
        data.remove("DevKIcemanFreezeY");
        data.remove("DevKIcemanFreezeZ");

        data.remove("IsRooted");
        data.remove("Rooted");
        data.remove("RootTimer");
        data.remove("RootedTimer");
        data.remove("HasBotanistRoot");
        data.remove("BotanistRootTimer");
        data.remove("HasShennongRoot");
        data.remove("ShennongRootTimer");

        data.remove("WarHornStunHit");
        data.remove("WarHornStunTimer");
        data.remove("WarHornActive");

        // AI is turned back on without a check, because the hard-lock keys and tags read by the
        // queries were all removed above.
        if (target instanceof Mob mob) {
            mob.setNoAi(false);
            mob.getNavigation().stop();
        }
    }

    /**
     * These are scoreboard-style entity tags, not NBT keys. Removing a tag that is not present
     * leaves the entity unchanged.
     */
    private static void clearKnownEntityTags(LivingEntity target) {
        target.removeTag("IsMummified");
        target.removeTag("IsIcefied");
        target.removeTag("IsRooted");
        target.removeTag("Rooted");
        target.removeTag("HasBotanistRoot");
        target.removeTag("HasShennongRoot");
        target.removeTag("WarHornStunHit");
    }

    private static void sendClearTexturePayloads(LivingEntity target) {
        // Each send has its own try block, so a failure on one payload does not stop the remaining
        // sends or the data removal in clearAllCrowdControl. The empty array adds no extra
        // payloads.
        try {
            PacketDistributor.sendToAllPlayers(new MummyTexturePayload(target.getUUID(), false),
                    new CustomPacketPayload[0]);
        } catch (Throwable ignored) {
        }

        try {
            PacketDistributor.sendToAllPlayers(new IcemanTexturePayload(target.getUUID(), false),
                    new CustomPacketPayload[0]);
        } catch (Throwable ignored) {
        }

        try {
            PacketDistributor.sendToAllPlayers(new ExileTexturePayload(target.getUUID(), false),
                    new CustomPacketPayload[0]);
        } catch (Throwable ignored) {
        }

        try {
            PacketDistributor.sendToAllPlayers(new MonkTexturePayload(target.getUUID(), false),
                    new CustomPacketPayload[0]);
        } catch (Throwable ignored) {
        }
    }

    // =====================================================================
    // COUNTER SKILL SLOT CHECK
    // =====================================================================

    public static boolean canUseCounterSkillInSlot(ServerPlayer player, int slotType) {
        // A null player, or a slot type other than 1, 2 or 3, returns false. Otherwise it returns
        // true when LostSagaCuriosFilter.findActive finds any item in that slot's group, and the
        // || chain stops at the first match.
        if (player == null) return false;

        if (slotType == 1) {
            return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_ARMOR.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BERSERK_ARMOR.get()).isPresent();
        }

        if (slotType == 2) {
            return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_EARS.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.NINJA_MASK.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CIRCLET.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JINRAH_MASK.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LILY_CIRCLET.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SCIENTIST_GOGGLES.get()).isPresent();
        }

        if (slotType == 3) {
            return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_CLOAK.get()).isPresent()
                    || LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_PARROT.get()).isPresent();
        }

        return false;
    }

    // =====================================================================
    // TICK LOOP
    // =====================================================================

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after each entity tick; non-living entities and the client side are skipped.
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living.level().isClientSide()) return;

        CompoundTag data = living.getPersistentData();

        // 전쟁의 외침 스턴 타이머 감소. 끝나면 절대 스턴이 없을 때만 AI 복구.
        if (data.getInt("WarHornStunTimer") > 0) {
            // When the war-horn timer reaches zero, the timer and hit marker are removed on the
            // same tick. A mob's AI is restored only if LsAbsoluteStun is not still positive; for
            // example, a timer of 1 becomes 0 and is removed at once.
            data.putInt("WarHornStunTimer", data.getInt("WarHornStunTimer") - 1);
            if (data.getInt("WarHornStunTimer") <= 0) {
                data.remove("WarHornStunTimer");
                data.remove("WarHornStunHit");
                if (data.getInt("LsAbsoluteStun") <= 0 && living instanceof Mob mob) {
                    mob.setNoAi(false);
                }
            }
        }

        // The three locks that allow movement tick first. An active bubble timer then removes the
        // TOTAL_* and LsAbsoluteStun data before tickTotalStun reads it.
        tickActionLock(living, data);
        tickBubbleActionLock(living, data);
        tickNormalStun(living, data);
        tickTotalStun(living, data);
    }

    private static void tickActionLock(LivingEntity living, CompoundTag data) {
        // A missing timer reads as 0, which takes the cleanup branch.
        int timer = data.getInt(ACTION_TIMER);

        if (timer <= 0) {
            if (data.getBoolean(ACTION_LOCK)) {
                data.remove(ACTION_LOCK);
                data.remove(ACTION_TIMER);
                data.remove(ACTION_TYPE);
            }
            return;
        }

        // The flag is rewritten while the timer runs. A 3-tick lock reads as locked for three
        // ticks (3→2→1→0), and the fourth tick removes the keys.
        data.putBoolean(ACTION_LOCK, true);
        data.putInt(ACTION_TIMER, timer - 1);

        // Action Lock은 이동/회피/인벤을 건드리지 않는다.
    }

    private static void tickBubbleActionLock(LivingEntity living, CompoundTag data) {
        // Same countdown and cleanup pattern as tickActionLock.
        int timer = data.getInt(BUBBLE_TIMER);

        if (timer <= 0) {
            if (data.getBoolean(BUBBLE_LOCK)) {
                data.remove(BUBBLE_LOCK);
                data.remove(BUBBLE_TIMER);
                data.remove(BUBBLE_TYPE);
            }
            return;
        }

        // The movement-lock data is removed on every bubble tick, so a total stun applied during a
        // bubble without a hard-lock marker is removed again by the next tick.
        data.putBoolean(BUBBLE_LOCK, true);
        data.putInt(BUBBLE_TIMER, timer - 1);

        // 버블은 이동/회피/인벤을 제한하지 않는다. 고정 좌표도 지운다.
        clearMovementLockOnly(living, data);
    }

    private static void tickNormalStun(LivingEntity living, CompoundTag data) {
        // Same countdown and cleanup pattern as tickActionLock.
        int timer = data.getInt(NORMAL_TIMER);

        if (timer <= 0) {
            if (data.getBoolean(NORMAL_STUN)) {
                data.remove(NORMAL_STUN);
                data.remove(NORMAL_TIMER);
                data.remove(NORMAL_TYPE);
            }
            return;
        }

        data.putBoolean(NORMAL_STUN, true);
        data.putInt(NORMAL_TIMER, timer - 1);

        // The target and path are cleared on every tick, so the mob cannot pick a new target
        // during the stun even though its AI runs.
        if (living instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * Decides whether the entity is frozen this tick, counts down only the explicit timer, and
     * pins position, rotation and velocity to the anchor.
     */
    private static void tickTotalStun(LivingEntity living, CompoundTag data) {
        // Bubble류는 Total Stun 루프에 태우지 않는다. 기존 데이터에 남아 있어도 즉시 해제.
        if ((isBubbleActionLocked(living) || hasBubbleLegacyTag(data))
                && !hasNonBubbleHardLockMarker(data)
                && !isExplicitNonBubbleTotal(data)) {
            // Bubble only: all movement-lock data is removed and the method returns before
            // anything is anchored.
            clearMovementLockOnly(living, data);
            return;
        }

        // Read before the legacy check so that ccTotal uses this tick's starting value.
        int timer = data.getInt(TOTAL_TIMER);

        // ccTotal needs both the flag and a positive timer; legacyTotal counts any older freeze
        // source, including four entity tags.
        boolean ccTotal = data.getBoolean(TOTAL_STUN) && timer > 0;
        // Legacy sources can freeze the entity without TOTAL_STUN. Their timers, if any, are
        // counted down by other code (LsAbsoluteStun by GlobalStunHandler).
        boolean legacyTotal = data.getInt("LsAbsoluteStun") > 0
                || hasNonBubbleHardLockMarker(data)
                || living.getTags().contains("IsMummified")
                || living.getTags().contains("IsIcefied")
                || living.getTags().contains("IsRooted")
                || living.getTags().contains("Rooted");

        // A legacy freeze with no saved anchor in either key set gets one at the current position,
        // so later ticks pin the entity to that spot.
        if (legacyTotal && !data.contains(TOTAL_X) && !data.contains("StunX")) {
            data.putDouble(TOTAL_X, living.getX());
            data.putDouble(TOTAL_Y, living.getY());
            data.putDouble(TOTAL_Z, living.getZ());
            data.putFloat(TOTAL_YAW, living.getYRot());
            data.putFloat(TOTAL_PITCH, living.getXRot());
        }

        if (!ccTotal && !legacyTotal) {
            // With nothing freezing the entity, leftover TOTAL keys are removed. clearTotalOnly
            // turns AI back on only when no legacy hard lock remains.
            if (data.getBoolean(TOTAL_STUN) || data.contains(TOTAL_TIMER) || data.contains(TOTAL_X)) {
                clearTotalOnly(living, data);
            }
            return;
        }

        // Legacy sources are not counted down here; only the explicit total-stun timer decreases.
        if (ccTotal) data.putInt(TOTAL_TIMER, timer - 1);

        // Each anchor value first uses the TOTAL_* key, then the older Stun* key, and finally the
        // entity's current value, which leaves that value unchanged.
        double x = data.contains(TOTAL_X) ? data.getDouble(TOTAL_X)
                : data.contains("StunX") ? data.getDouble("StunX")
                : living.getX();

        double y = data.contains(TOTAL_Y) ? data.getDouble(TOTAL_Y)
                : data.contains("StunY") ? data.getDouble("StunY")
                : living.getY();

        double z = data.contains(TOTAL_Z) ? data.getDouble(TOTAL_Z)
                : data.contains("StunZ") ? data.getDouble("StunZ")
                : living.getZ();

        float yaw = data.contains(TOTAL_YAW) ? data.getFloat(TOTAL_YAW)
                : data.contains("StunYaw") ? data.getFloat("StunYaw")
                : living.getYRot();

        float pitch = data.contains(TOTAL_PITCH) ? data.getFloat(TOTAL_PITCH)
                : data.contains("StunPitch") ? data.getFloat("StunPitch")
                : living.getXRot();

        // The entity is reset on every tick: velocity is zeroed, then it is teleported back to the
        // anchor. hurtMarked pushes the velocity to the client, and the yaw is copied to the head
        // and body so the saved facing holds.
        living.setDeltaMovement(Vec3.ZERO);
        living.fallDistance = 0.0F;
        living.hurtMarked = true;
        living.teleportTo(x, y, z);
        living.setYRot(yaw);
        living.setXRot(pitch);
        living.setYHeadRot(yaw);
        living.yBodyRot = yaw;

        // Players also have item use, sprinting and sneaking cancelled every tick, and their
        // velocity is synced again.
        if (living instanceof Player player) {
            player.stopUsingItem();
            player.setSprinting(false);
            player.setShiftKeyDown(false);
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
        }

        // AI is turned off again on every tick, so any code that turns it on during the freeze is
        // overridden on the next tick.
        if (living instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
            mob.setNoAi(true);
        }
    }

    /**
     * Removes the TOTAL_* keys, the older absolute-stun keys and the hotbar and swap keys. Mummy,
     * ice, root and war-horn markers stay, and a mob's AI returns only when none of those markers
     * is set.
     */
    private static void clearMovementLockOnly(LivingEntity living, CompoundTag data) {
        data.remove(TOTAL_STUN);
        data.remove(TOTAL_TIMER);
        data.remove(TOTAL_TYPE);
        data.remove(TOTAL_X);
        data.remove(TOTAL_Y);
        data.remove(TOTAL_Z);
        data.remove(TOTAL_YAW);
        data.remove(TOTAL_PITCH);

        data.remove("LsAbsoluteStun");
        data.remove("LsStunType");
        data.remove("StunX");
        data.remove("StunY");
        data.remove("StunZ");
        data.remove("StunYaw");
        data.remove("StunPitch");
        data.remove("StunHotbar");
        data.remove("HasSwappedWhileStunned");

        if (living instanceof Mob mob && !hasNonBubbleHardLockMarker(data)) {
            mob.setNoAi(false);
        }
    }

    /**
     * Removes only the TOTAL_* keys and leaves the older Stun* anchor keys. AI returns unless a
     * legacy hard lock, including a positive LsAbsoluteStun, is still present.
     */
    private static void clearTotalOnly(LivingEntity living, CompoundTag data) {
        data.remove(TOTAL_STUN);
        data.remove(TOTAL_TIMER);
        data.remove(TOTAL_TYPE);
        data.remove(TOTAL_X);
        data.remove(TOTAL_Y);
        data.remove(TOTAL_Z);
        data.remove(TOTAL_YAW);
        data.remove(TOTAL_PITCH);

        if (living instanceof Mob mob && !isAnyLegacyHardLock(data)) {
            mob.setNoAi(false);
        }
    }

    /**
     * Reads LsAbsoluteStun together with the mummy, pharaoh, ice, root, botanist, shennong and
     * war-horn flags and timers in persistent data.
     */
    private static boolean isAnyLegacyHardLock(CompoundTag data) {
        return data.getInt("LsAbsoluteStun") > 0
                || data.getBoolean("IsMummified")
                || data.getBoolean("PharaohActive")
                || data.getBoolean("IsIcefied")
                || data.getInt("DevKIcemanFrozen") > 0
                || data.getBoolean("IsRooted")
                || data.getBoolean("Rooted")
                || data.getBoolean("HasBotanistRoot")
                || data.getInt("BotanistRootTimer") > 0
                || data.getBoolean("HasShennongRoot")
                || data.getInt("ShennongRootTimer") > 0
                || data.getInt("WarHornStunTimer") > 0;
    }

    // =====================================================================
    // EVENT BLOCKS
    // =====================================================================

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Cancelling this event stops a melee hit from a player who is under any of the four
        // states.
        if (cannotAttack(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Block breaking by left-click is blocked under the same rule as attacks.
        if (cannotAttack(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Every right-click item use is cancelled under any state, so skills triggered by items
        // and ordinary use are both blocked.
        if (cannotCast(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-clicks on blocks follow the same rule as item use.
        if (cannotCast(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        // Right-clicks on entities follow the same rule as item use.
        if (cannotCast(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // The position-specific entity interaction is blocked as well, so no right-click path on
        // an entity is left open.
        if (cannotCast(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // attacker is the entity credited with the damage, and direct is the entity that landed
        // the hit, such as a projectile. Either may be null.
        Entity attacker = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        // Damage is cancelled when its owner is locked, including damage from a projectile fired
        // before the lock began.
        if (attacker != null && cannotAttack(attacker)) {
            event.setCanceled(true);
            return;
        }

        // Also covers cases where the direct entity is itself living and locked, even when no
        // attacker is recorded.
        if (direct != null && cannotAttack(direct)) {
            event.setCanceled(true);
        }
    }

}
