/*
 * Implements a right-click broom skill, mostly on the server. A cast spends gauge and snapshots
 * damage. It then stores the active ticks, hand and a random cast UUID in the player's persistent
 * data. Each player tick afterwards reads that data to drive a forward dash, a dust trail, a
 * slowing smoke area and periodic dash hits. The skill ends on death, on release of the use
 * action, on loss of the broom, or on timeout. Every ending fires a wind burst and starts the
 * cooldown. A nested client class rewrites the broom tooltip from the same stat formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Maid Broom +0~+30 skill.
 *
 * 사용 흐름:
 * 1) R 클릭 -> 3 게이지 소모 후 5초 스킬 시작
 * 2) 아이템 사용을 유지하는 동안 전진하면서 가루/연기 장판과 적 타격 처리
 * 3) 사용 중단, 빗자루가 손에서 이탈, 사망 시 즉시 종료
 * 4) 종료 시 전방에서 바람 폭발로 적을 밀어냄
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class MaidBroomHandler {

    /**
     * Passed to the gauge handler at cast time and shown in the tooltip truncated to an int.
     */
    private static final double GAUGE_COST = 3.0;
    /**
     * 100 ticks, counted down once per server tick in onEntityTick.
     */
    private static final int ACTIVE_TICKS = 5 * 20;

    /**
     * Remaining active ticks; any value above 0 means the skill is running.
     */
    private static final String ACTIVE_KEY = "MaidBroomActiveTicks";
    private static final String DAMAGE_KEY = "MaidBroomDamageCache";
    /**
     * Separate cooldown counter, checked alongside the vanilla item cooldown and decremented every
     * tick even while the skill is inactive.
     */
    private static final String CD_KEY = "MaidBroom_CD";
    /**
     * Holds "off" or "main" so the tick handler can find the stack that started the cast.
     */
    private static final String HAND_KEY = "MaidBroomHand";
    /**
     * A fresh random UUID is written per cast and removed when the skill ends.
     */
    private static final String UUID_KEY = "MaidBroomCastUUID";

    // 밝은 하얀색 가루 파티클.
    private static final DustParticleOptions DUST_WHITE =
            new DustParticleOptions(new Vector3f(0.86F, 0.86F, 0.82F), 1.4F);

    // ===== Item helpers =====
    private static Item broomItem() {
        // Resolved on every call; a null result is mapped to AIR so callers only have to compare
        // against AIR.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                "lost_saga_item", "maid_broom"));
        return item == null ? Items.AIR : item;
    }

    private static boolean isBroom(ItemStack stack) {
        Item broom = broomItem();
        // True only for a non-null, non-empty stack whose item is exactly the resolved broom, and
        // never when the broom resolves to AIR.
        return stack != null && !stack.isEmpty() && broom != Items.AIR && stack.getItem() == broom;
    }

    private static int getGearLevel(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            // A missing GearLevel key reads as 0; stored values are clamped to 0..30.
            return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
        }
        return 0;
    }

    private static int effectiveLevel(ItemStack stack) {
        // Level 0 is raised to 1 for stat math, so an unlevelled broom gets level-1 stats.
        return Math.max(1, Math.min(30, getGearLevel(stack)));
    }

    private static float scaleStat(float min30, float max30, int lvl) {
        int effective = Math.max(1, Math.min(30, lvl));
        // Linear interpolation from level 1 (min30) to level 30 (max30); for damage at level 15: 4
        // + 14 × (6 / 29) ≈ 6.90.
        return min30 + (effective - 1) * ((max30 - min30) / 29.0F);
    }

    private static float getDamage(ItemStack stack) {
        return scaleStat(4.0F, 10.0F, effectiveLevel(stack));
    }

    private static int getCooldownTicks(ItemStack stack) {
        // Seconds shrink from 20 at level 1 to 15 at level 30, converted to ticks: level 1 gives
        // 400, level 30 gives 300.
        return Math.max(1, Math.round(scaleStat(20.0F, 15.0F, effectiveLevel(stack)) * 20.0F));
    }

    private static String clean(float value) {
        // Formats to one decimal and strips ".0", so 10.0 becomes "10" while 6.9 stays "6.9".
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    // ===== R-Click trigger =====
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Skill state lives only on the server, so client-side clicks are ignored.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        if (!isBroom(stack)) return;

        CompoundTag data = player.getPersistentData();
        // While a cast runs, extra right-clicks are swallowed with SUCCESS, so a second cast
        // cannot restart or stack the duration.
        if (data.getInt(ACTIVE_KEY) > 0) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Either cooldown blocks the cast. Both are checked before the gauge, so a blocked cast
        // costs nothing.
        if (data.getInt(CD_KEY) > 0 || player.getCooldowns().isOnCooldown(stack.getItem())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        float bonus = GlobalSkillDamageHelper.getDamageBonus(player);
        // Damage is frozen at cast time; a bonus of 0.25 multiplies it by 1.25. Later level or
        // bonus changes do not affect the running cast.
        float damage = getDamage(stack) * (1.0F + bonus);

        data.putInt(ACTIVE_KEY, ACTIVE_TICKS);
        data.putFloat(DAMAGE_KEY, damage);
        data.putString(HAND_KEY, event.getHand() == InteractionHand.OFF_HAND ? "off" : "main");
        data.putUUID(UUID_KEY, UUID.randomUUID());

        // 아이템 사용 상태를 유지해 스킬 지속 여부를 판정.
        player.startUsingItem(event.getHand());
        // A null player argument means the sound is sent to every nearby player, including the
        // caster.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 0.8F);

        if (player.level() instanceof ServerLevel world) {
            world.sendParticles(DUST_WHITE, player.getX(), player.getY() + 0.8D, player.getZ(), 20, 0.45D, 0.35D, 0.45D, 0.03D);
            world.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.3D, player.getZ(), 12, 0.35D, 0.18D, 0.35D, 0.02D);
        }

        // Cancelling stops vanilla item handling; the use state started above is what onEntityTick
        // later checks to keep the skill alive.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ===== Update =====
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Fires for every entity, so non-players are filtered first.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        int cd = data.getInt(CD_KEY);
        // The counter ticks down before the active check, so cooldown keeps running when no skill
        // is active.
        if (cd > 0) data.putInt(CD_KEY, cd - 1);

        int active = data.getInt(ACTIVE_KEY);
        if (active <= 0) return;

        ServerLevel world = player.serverLevel();
        ItemStack activeStack = getActiveBroomStack(player, data);
        // The player must still be using an item and that item must be a broom; releasing
        // right-click clears this and ends the skill.
        boolean stillHoldingUse = player.isUsingItem() && isBroom(player.getUseItem());
        boolean validItem = isBroom(activeStack);

        // 사망, 빗자루 이탈, 사용 중단 시 즉시 종료 + 바람 폭발.
        if (!player.isAlive() || !validItem || !stillHoldingUse) {
            // Death also triggers the burst and the cooldown.
            endBroomSkill(player, activeStack, true);
            return;
        }

        // Decrementing before the effects means the tick that reaches 0 still runs them; 100
        // active ticks yield up to 100 effect ticks.
        data.putInt(ACTIVE_KEY, active - 1);

        tickDashMovement(player);
        spawnDustTrail(world, player);
        tickSmokeArea(world, player);
        tickDashHit(world, player, activeStack);

        if (active - 1 <= 0) {
            endBroomSkill(player, activeStack, true);
        }
    }

    private static ItemStack getActiveBroomStack(ServerPlayer player, CompoundTag data) {
        String hand = data.getString(HAND_KEY);
        // Prefers the recorded hand, then falls back to the main hand and then the off hand, so
        // moving the broom between hands keeps the skill running.
        ItemStack stack = "off".equals(hand) ? player.getOffhandItem() : player.getMainHandItem();
        if (isBroom(stack)) return stack;
        if (isBroom(player.getMainHandItem())) return player.getMainHandItem();
        if (isBroom(player.getOffhandItem())) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }

    /**
     * 플레이어가 바라보는 수평 방향 단위 벡터.
     * 거의 수직으로 볼 때는 yaw 값으로 방향을 계산한다.
     */
    private static Vec3 horizontalForward(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        // Looking almost straight up or down leaves a near-zero horizontal look vector, so the
        // direction falls back to yaw, e.g. yaw 0 gives (0, 0, 1).
        if (forward.lengthSqr() < 0.001D) {
            float yaw = player.getYRot() * ((float) Math.PI / 180F);
            forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        return forward.normalize();
    }

    private static void tickDashMovement(ServerPlayer player) {
        Vec3 forward = horizontalForward(player);
        Vec3 current = player.getDeltaMovement();
        // Horizontal velocity is overwritten each tick while vertical velocity is kept, so gravity
        // and jumps still act.
        double speed = player.onGround() ? 0.52D : 0.42D;

        player.setDeltaMovement(forward.x * speed, current.y, forward.z * speed);
        // Keeps accumulated fall distance at or below 2 while dashing, under the vanilla 3-block
        // fall damage threshold.
        player.fallDistance = Math.min(player.fallDistance, 2.0F);
        // Marks the velocity change to be sent to the client, so the player's own client actually
        // moves.
        player.hurtMarked = true;
    }

    private static void spawnDustTrail(ServerLevel world, ServerPlayer player) {
        Vec3 forward = horizontalForward(player);
        // Horizontal perpendicular to forward, used to offset puffs sideways.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 base = player.position().add(0.0D, 0.12D, 0.0D);

        for (int i = 0; i < 4; i++) {
            // Four puffs sit behind the player at 0.25, 0.67, 1.09 and 1.51 blocks, alternating
            // 0.18 blocks to each side.
            Vec3 p = base.subtract(forward.scale(0.25D + i * 0.42D));
            double side = (i % 2 == 0) ? 0.18D : -0.18D;
            p = p.add(right.scale(side));

            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.x, p.y + 0.18D, p.z, 5, 0.08D, 0.05D, 0.08D, 0.004D);
            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.x, p.y + 0.06D, p.z, 2, 0.05D, 0.035D, 0.05D, 0.002D);
        }

        // The sound plays every 4th tick rather than every tick.
        if (player.tickCount % 4 == 0) {
            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.16F, 1.7F);
        }
    }

    private static void tickSmokeArea(ServerLevel world, ServerPlayer player) {
        AABB smokeBox = player.getBoundingBox().inflate(1.55D, 0.45D, 1.55D);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, smokeBox)) {
            if (!target.isAlive() || isAlly(target, player)) continue;

            // Slowness II for 7 seconds, reapplied every tick the target stays inside the box.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 1, false, true, true));

            // 연기 피해는 20틱마다 한 번.
            String smokeKey = "MaidBroomSmoke_" + player.getUUID().toString().replace("-", "");
            // The key embeds the caster's UUID, so each caster has its own timer per target,
            // independent of the dash-hit timer.
            if (canApplyInterval(target, smokeKey, player.tickCount, 20)) {
                // Clears hurt immunity so this 1 damage is not absorbed by the immunity window of
                // a dash hit in the same tick.
                target.invulnerableTime = 0;
                target.hurt(world.damageSources().playerAttack(player), 1.0F);
            }
        }
    }

    private static void tickDashHit(ServerLevel world, ServerPlayer player, ItemStack broom) {
        Vec3 forward = horizontalForward(player);
        // The box is grown around the player, then extended 1.75 blocks in the facing direction.
        AABB hitBox = player.getBoundingBox().inflate(0.90D, 0.35D, 0.90D).expandTowards(forward.scale(1.75D));
        float damage = player.getPersistentData().getFloat(DAMAGE_KEY);
        // If the cached value is missing or zero, damage is recomputed from the broom without the
        // global bonus.
        if (damage <= 0.0F) damage = getDamage(broom);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (!target.isAlive() || isAlly(target, player)) continue;

            // 뒤쪽에 있는 적은 제외.
            Vec3 toTarget = target.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
            // Targets clearly behind the player (dot below -0.15) are skipped; a target straight
            // to the side (dot 0) or on top of the player is still hit.
            if (toTarget.lengthSqr() > 0.001D && toTarget.normalize().dot(forward) < -0.15D) continue;

            String hitKey = "MaidBroomHit_" + player.getUUID().toString().replace("-", "");
            // At most one dash hit per target per 20 ticks for this caster.
            if (!canApplyInterval(target, hitKey, player.tickCount, 20)) continue;

            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(player), damage);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 1, false, true, true));

            // Replaces the target's velocity with a forward push of 1.15 and a lift of 0.35.
            target.setDeltaMovement(forward.x * 1.15D, 0.35D, forward.z * 1.15D);
            target.fallDistance = 0.0F;
            target.hurtMarked = true;
            makeTargetForget(target);

            world.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            world.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 0.7D, target.getZ(), 16, 0.35D, 0.25D, 0.35D, 0.08D);
            world.sendParticles(DUST_WHITE, target.getX(), target.getY() + 0.75D, target.getZ(), 12, 0.35D, 0.20D, 0.35D, 0.02D);
            world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9F, 1.2F);
        }
    }

    private static boolean canApplyInterval(LivingEntity target, String key, int currentTick, int interval) {
        CompoundTag data = target.getPersistentData();
        if (data.contains(key)) {
            int last = data.getInt(key);
            // The check uses the caster's tickCount stored on the target; with last = 100, tick
            // 119 is refused and tick 120 passes. A tick lower than the stored one passes and
            // overwrites it.
            if (currentTick >= last && currentTick - last < interval) return false;
        }
        data.putInt(key, currentTick);
        return true;
    }

    private static void endBroomSkill(ServerPlayer player, ItemStack broom, boolean burst) {
        CompoundTag data = player.getPersistentData();
        // Writing 0 instead of removing the key is enough, because onEntityTick treats 0 as
        // inactive.
        data.putInt(ACTIVE_KEY, 0);
        data.remove(DAMAGE_KEY);
        data.remove(HAND_KEY);
        data.remove(UUID_KEY);

        if (burst && player.level() instanceof ServerLevel world) {
            spawnWindBurst(world, player);
        }

        Item item = isBroom(broom) ? broom.getItem() : broomItem();
        if (item != Items.AIR) {
            // Cooldown follows the held broom's level; if the broom is gone it falls back to 400
            // ticks, the level-1 value.
            int cd = isBroom(broom) ? getCooldownTicks(broom) : 400;
            data.putInt(CD_KEY, cd);
            // Both the custom counter and the vanilla item cooldown are set, matching the two
            // checks in onRightClickItem.
            player.getCooldowns().addCooldown(item, cd);
        }

        // Releases the use state so the item does not stay in use after the skill ends.
        player.stopUsingItem();
    }

    private static void spawnWindBurst(ServerLevel world, ServerPlayer player) {
        Vec3 forward = horizontalForward(player);
        // The burst centre is 2.2 blocks ahead of the player and 0.75 blocks up.
        Vec3 center = player.position().add(forward.scale(2.2D)).add(0.0D, 0.75D, 0.0D);

        // 큰 구름/먼지 버스트.
        world.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 2, 0.25D, 0.25D, 0.25D, 0.0D);
        world.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 45, 1.4D, 0.7D, 1.4D, 0.12D);
        world.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 55, 1.6D, 0.8D, 1.6D, 0.16D);
        world.sendParticles(DUST_WHITE, center.x, center.y, center.z, 35, 1.3D, 0.55D, 1.3D, 0.05D);
        world.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.7F, 1.8F);
        world.playSound(null, center.x, center.y, center.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.65F);

        // Box spans 6.8 blocks on each horizontal axis, from 1.3 below to 2.7 above the centre.
        AABB burstBox = new AABB(
                center.x - 3.4D, center.y - 1.3D, center.z - 3.4D,
                center.x + 3.4D, center.y + 2.7D, center.z + 3.4D);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, burstBox)) {
            if (!target.isAlive() || isAlly(target, player)) continue;

            // 플레이어 전방에 있는 적만 밀어낸다.
            Vec3 flat = target.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
            // Stricter than the dash cone: the target must be at least slightly in front (dot ≥
            // 0.10).
            if (flat.lengthSqr() > 0.001D && flat.normalize().dot(forward) < 0.10D) continue;

            // A target standing on the player has no usable direction and is pushed along forward
            // instead.
            Vec3 dir = flat.lengthSqr() > 0.001D ? flat.normalize() : forward;
            // Horizontal push is between 1.2 and 1.85 and lift between 1.15 and 1.6, chosen at
            // random per target.
            double kb = 1.2D + world.random.nextDouble() * 0.65D;
            double y = 1.15D + world.random.nextDouble() * 0.45D; // 높이 바람으로 날려보내기.

            target.setDeltaMovement(dir.x * kb, y, dir.z * kb);
            target.fallDistance = 0.0F;
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 1, false, true, true));
            makeTargetForget(target);
        }
    }

    // 몹의 타겟과 이동 경로를 초기화.
    private static void makeTargetForget(LivingEntity target) {
        // Only Mob subclasses have a target and navigation to clear.
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    // ============== 아군 필터 ==============
    // 자신, 아머 스탠드, 디스플레이, 팀원, 소유한 펫/소환수를 아군으로 취급
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null || e == null) return false;
        // Checks run in order and the first match wins.
        if (e == owner) return true;
        if (e instanceof ArmorStand) return true;
        if (e instanceof Display) return true;

        if (owner.isAlliedTo(e) || e.isAlliedTo(owner)) return true;
        // Players are judged only by team alliance and never by the owner tags below.
        if (e instanceof Player p) return owner.isAlliedTo(p) || p.isAlliedTo(owner);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // A missing key becomes an empty path, which matches none of the substring checks.
        String entityId = typeId == null ? "" : typeId.getPath().toLowerCase();

        CompoundTag nbt = e.getPersistentData();
        // Only types whose path contains "summon" but not "boss" reach this group of checks.
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (hasOwner(nbt, "OwnerUUID", owner)) return true;
            if (hasOwner(nbt, "SummonMasterUUID", owner)) return true;
            if (hasOwner(nbt, "Master", owner)) return true;
            if (hasOwner(nbt, "MedalOwner", owner)) return true;
            if (hasOwner(nbt, "MedalNecroOwner", owner)) return true;
        }

        // For any entity, a UUID under one of these persistent-data keys that equals the caster's
        // UUID makes it an ally.
        if (hasOwner(nbt, "OwnerUUID", owner)) return true;
        if (hasOwner(nbt, "Owner", owner)) return true;
        if (hasOwner(nbt, "SummonMasterUUID", owner)) return true;
        if (hasOwner(nbt, "Master", owner)) return true;
        if (hasOwner(nbt, "MedalOwner", owner)) return true;
        if (hasOwner(nbt, "MedalNecroOwner", owner)) return true;

        return false;
    }

    private static boolean hasOwner(CompoundTag nbt, String key, Player owner) {
        // Requires the key to hold a UUID value; other tag types under the same name do not match.
        return nbt.hasUUID(key) && nbt.getUUID(key).equals(owner.getUUID());
    }

    // ===== Tooltip =====
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MaidBroomTooltip {
        /**
         * Lowest priority runs after other tooltip listeners, so this rename and the inserted
         * lines are applied last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (!isBroom(stack)) return;

            // Uses the raw level so "+0" can show, while damage and cooldown still use the level-1
            // floor.
            int lvl = getGearLevel(stack);
            // Without a player entity the bonus is 0.
            float bonus = event.getEntity() instanceof Player p
                    ? GlobalSkillDamageHelper.getDamageBonus(p)
                    : 0.0F;
            float damage = getDamage(stack) * (1.0F + bonus);
            String bonusText = bonus > 0.0F
                    ? " \u00a7a(+" + (int) (bonus * 100.0F) + "%)"
                    : "";

            event.getToolTip().set(0, Component.literal("\u00a7eMaid Broom +" + lvl));
            int i = 1;
            event.getToolTip().add(i++, Component.literal("\u00a7f\u00a7lR-Click"));
            event.getToolTip().add(i++, Component.literal(" \u00a77Move while sweeping, leaving dust and blowing enemies away"));
            event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + clean(damage) + bonusText));
            // Ticks are converted back to seconds, e.g. 300 ticks at level 30 shows "15s".
            event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + clean(getCooldownTicks(stack) / 20.0F) + "s"));

            event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: " + (int)GAUGE_COST));
        }
    }
}
