/*
 * Runs a three-stage helmet skill for a player. The first cast spends gauge, locks the player's
 * position and facing, and spawns a cannon entity under them. The second cast launches the player
 * along the locked direction. A third cast, the flight timer running out, or a collision sets off
 * an area blast. All skill state lives in the player's persistent NBT: flags, timers, the locked
 * pose, the cannon UUID and the cooldown. executeServerSkill writes that state and onPlayerTick
 * reads it every tick to pin, fly, count down or cancel the player. cancelSkill is the shared exit
 * that clears the state and starts the cooldown. A client-only nested class rebuilds the item
 * tooltip using the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.entity.SuperCanonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LscanonProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class SuperHelmHandler {

    // =========================================================================
    // 1. INDEPENDENT ALLY CHECKER
    // =========================================================================
    private static boolean isAlly(Entity e, Player owner) {
        // Checks run from cheap identity tests to registry and NBT lookups, and the first match
        // returns true. The owner counts as their own ally, which is what keeps the blast from
        // hitting the caster.
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are allies only through team alliance, so the tame and summon checks below
        // never apply to them.
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        // Any entity type whose lower-cased registry path contains "summon" counts as an ally
        // unless the path also contains "boss". For example, "skeleton_summon" is an ally and
        // "summon_boss" is not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        // Absent flags read as false, so untagged mobs fall through to the UUID checks.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The contains guard keeps getUUID from reading a key that is not there.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // =========================================================================
    // METHOD: executeServerSkill (Activates Cannon)
    // =========================================================================
    public static void executeServerSkill(Player playerIn) {
        // Only a server-side player can run the skill. Client calls and non-server players are
        // ignored.
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        boolean isAiming = nbt.getBoolean("SuperHelmAiming");
        boolean isFlying = nbt.getBoolean("SuperHelmFlying");

        // A fresh activation is refused while another cast is running. Once aiming or flying has
        // started, the press must still get through to advance the stage.
        if (!isAiming && !isFlying && GlobalCastHandler.isCasting(player)) return;

        // Nothing happens unless the helmet is found active in a Curios slot, and a return inside
        // this lambda only ends the lambda.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get()).ifPresent(result -> {
            ServerLevel world = (ServerLevel) player.level();

            // Gear level comes from the stack's custom data and defaults to 0. It is clamped to at
            // least 1, so levels 0 and 1 scale the same.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            if (!isAiming && !isFlying) {
                // Stage one runs only with no cooldown left. Gauge is taken before any NBT is
                // written, so a failed payment leaves the state untouched.
                if (nbt.getInt("SuperHelm_CD") <= 0) {
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                    nbt.putBoolean("SuperHelmAiming", true);
                    // Gives a 200-tick aiming window. onPlayerTick counts it down and cancels the
                    // aim, without a blast, when it reaches zero.
                    nbt.putInt("SuperHelmTimer", 200);

                    float lockYaw = player.getYRot();
                    float lockPitch = player.getXRot();

                    // The lock pose is saved before the 0.8 lift, so the tick handler adds the
                    // offset back each tick and the cannon sits at the unlifted height.
                    nbt.putDouble("SuperHelmLockX", player.getX());
                    nbt.putDouble("SuperHelmLockY", player.getY());
                    nbt.putDouble("SuperHelmLockZ", player.getZ());
                    nbt.putFloat("SuperHelmLockYRot", lockYaw);
                    nbt.putFloat("SuperHelmLockXRot", lockPitch);

                    int gearSet = nbt.getInt("ActiveLostSagaSlot");
                    // A slot of 0 or less is stored as 1, the same rule onPlayerTick uses, so
                    // switching gear sets during the skill cancels it.
                    nbt.putInt("SuperHelmLockedGearSet", gearSet <= 0 ? 1 : gearSet);

                    LscanonProcedure.execute(player);

                    double offsetY = 0.8;
                    // Lifts the player 0.8 blocks so they sit above the cannon placed at the
                    // original Y.
                    player.teleportTo(player.getX(), player.getY() + offsetY, player.getZ());

                    SuperCanonEntity canon = LostSagaItemModEntities.SUPER_CANON.get().create(world);
                    if (canon != null) {
                        // The previous-rotation fields are set to the locked values so the cannon
                        // does not turn in from a default facing on its first rendered frame.
                        canon.moveTo(player.getX(), nbt.getDouble("SuperHelmLockY"), player.getZ(), lockYaw, lockPitch);
                        canon.setYHeadRot(lockYaw);
                        canon.setYBodyRot(lockYaw);
                        canon.yRotO = lockYaw; canon.xRotO = lockPitch;
                        canon.yHeadRotO = lockYaw; canon.yBodyRotO = lockYaw;

                        world.addFreshEntity(canon);
                        // The UUID is stored so the launch stage and cancelSkill can find and
                        // discard the cannon.
                        nbt.putUUID("SuperCanonUUID", canon.getUUID());
                    }

                    world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else if (isAiming) {
                // Stage two switches to flying with a 100-tick flight timer. The 40-tick fly delay
                // blocks an early detonation by the next press and also holds off collision
                // checks.
                nbt.putBoolean("SuperHelmAiming", false);
                nbt.putBoolean("SuperHelmFlying", true);
                nbt.putInt("SuperHelmTimer", 100);
                nbt.putInt("SuperHelmFlyDelay", 40);

                // The cannon is removed at launch. The key is dropped even when the entity is not
                // loaded, so later lookups do not keep failing.
                if (nbt.contains("SuperCanonUUID")) {
                    Entity e = world.getEntity(nbt.getUUID("SuperCanonUUID"));
                    if (e != null) e.discard();
                    nbt.remove("SuperCanonUUID");
                }

                LsstopProcedure.execute(player);
                LscanonProcedure.execute(player);

                float lockedYaw = nbt.getFloat("SuperHelmLockYRot");
                float lockedPitch = nbt.getFloat("SuperHelmLockXRot");

                // The launch direction comes from the locked rotation, not from wherever the
                // player may have turned.
                player.setYRot(lockedYaw);
                player.setXRot(lockedPitch);

                Vec3 look = player.getLookAngle().normalize();

                double dirY = look.y;
                // A downward aim is floored at -0.1 so the launch stays nearly level. For example,
                // look.y -0.7 is stored as -0.1 while x and z are kept, so the stored vector is no
                // longer unit length.
                if (dirY < -0.1) dirY = -0.1;

                nbt.putDouble("SuperHelmFlyDirX", look.x);
                nbt.putDouble("SuperHelmFlyDirY", dirY);
                nbt.putDouble("SuperHelmFlyDirZ", look.z);
                nbt.putFloat("SuperHelmFlyYRot", lockedYaw);

                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 2.0F, 0.8F);

                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 5, 0.5, 0.5, 0.5, 0.1);

            } else if (isFlying) {
                // Manual detonation is ignored until the fly delay reaches 0, which is 40 ticks
                // after launch.
                if (nbt.getInt("SuperHelmFlyDelay") > 0) return;

                explodeAndCancel(player, world, effectiveLvl);
            }
        });
    }

    // =========================================================================
    // EVENT: onPlayerTick (Cooldown, Speed Bonus & Flight Motion)
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each player tick, on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        // Cooldown only counts down while the skill is not in use
        int cd = nbt.getInt("SuperHelm_CD");
        // The cooldown is frozen while the skill is aiming or flying. cancelSkill writes a new
        // value when the skill ends.
        if (cd > 0 && !nbt.getBoolean("SuperHelmAiming") && !nbt.getBoolean("SuperHelmFlying")) {
            nbt.putInt("SuperHelm_CD", cd - 1);

            // Every 20 ticks, the item cooldown overlay is re-applied with the remaining ticks if
            // it has lapsed. This keeps the visible cooldown matched to the NBT counter.
            if (cd % 20 == 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get()).ifPresent(result -> {
                    if (!player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                        player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                    }
                });
            }
        }

        int flyDelay = nbt.getInt("SuperHelmFlyDelay");
        // The fly delay counts down in every state, and its pre-decrement value is used for the
        // collision gate below.
        if (flyDelay > 0) nbt.putInt("SuperHelmFlyDelay", flyDelay - 1);

        // Movement speed bonus scaled by gear level
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed modifier id means only one speed modifier exists. It is replaced only when
        // missing or when its amount differs by more than 0.001.
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "super_helm_speed");

        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get());

        int lvl = 0;
        int effectiveLvl = 1;

        if (activeGear.isPresent()) {
            if (activeGear.get().stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            effectiveLvl = Math.max(1, lvl);
            // Uses ADD_MULTIPLIED_BASE, so gear level 10 gives 0.10, which is +10% of base
            // movement speed.
            double speedBonus = effectiveLvl * 0.01;

            if (speedAttr != null && (!speedAttr.hasModifier(idSpeed) || Math.abs(speedAttr.getModifier(idSpeed).amount() - speedBonus) > 0.001)) {
                speedAttr.removeModifier(idSpeed);
                speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } else {
            // The speed bonus is removed as soon as the helmet is no longer active.
            if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
        }

        boolean isAiming = nbt.getBoolean("SuperHelmAiming");
        boolean isFlying = nbt.getBoolean("SuperHelmFlying");

        if (isAiming || isFlying) {
            int currentSet = nbt.getInt("ActiveLostSagaSlot") <= 0 ? 1 : nbt.getInt("ActiveLostSagaSlot");
            // Changing gear set or losing the helmet cancels the skill before the timer is read,
            // which still starts the cooldown.
            if (currentSet != nbt.getInt("SuperHelmLockedGearSet") || activeGear.isEmpty()) { cancelSkill(player); return; }

            int timer = nbt.getInt("SuperHelmTimer");
            // When the timer expires, aiming simply cancels while flying detonates. Both paths end
            // in cancelSkill.
            if (timer <= 0) {
                if (isAiming) cancelSkill(player);
                else if (isFlying) explodeAndCancel(player, world, effectiveLvl);
                return;
            }
            nbt.putInt("SuperHelmTimer", timer - 1);

            if (isAiming) {
                float lockedYaw = nbt.getFloat("SuperHelmLockYRot");
                float lockedPitch = nbt.getFloat("SuperHelmLockXRot");
                // While aiming, the player's velocity is zeroed and they are teleported back to
                // the lifted lock pose every tick, so they cannot move or turn.
                player.setDeltaMovement(0, 0, 0);

                double offsetY = 0.8;
                player.teleportTo(world, nbt.getDouble("SuperHelmLockX"), nbt.getDouble("SuperHelmLockY") + offsetY, nbt.getDouble("SuperHelmLockZ"), lockedYaw, lockedPitch);

                player.setYHeadRot(lockedYaw);
                player.setYBodyRot(lockedYaw);

                if (nbt.contains("SuperCanonUUID")) {
                    Entity canon = world.getEntity(nbt.getUUID("SuperCanonUUID"));
                    if (canon instanceof SuperCanonEntity livingCanon) {
                        // The cannon is re-pinned every tick so it cannot drift from the lock
                        // point.
                        livingCanon.moveTo(nbt.getDouble("SuperHelmLockX"), nbt.getDouble("SuperHelmLockY"), nbt.getDouble("SuperHelmLockZ"), lockedYaw, lockedPitch);
                        livingCanon.setYHeadRot(lockedYaw);
                        livingCanon.setYBodyRot(lockedYaw);
                        livingCanon.yRotO = lockedYaw; livingCanon.xRotO = lockedPitch;
                        livingCanon.yHeadRotO = lockedYaw; livingCanon.yBodyRotO = lockedYaw;
                    }
                }
            }
            else if (isFlying) {
                // Flight clears fall distance each tick and holds pitch level on the stored launch
                // yaw.
                player.fallDistance = 0.0f;
                float lockedYaw = nbt.getFloat("SuperHelmFlyYRot");
                player.setYRot(lockedYaw); player.setXRot(0.0F);

                double dx = nbt.getDouble("SuperHelmFlyDirX");
                double dy = nbt.getDouble("SuperHelmFlyDirY");
                double dz = nbt.getDouble("SuperHelmFlyDirZ");

                // Sets a velocity of 2.5 times the stored direction per tick. hurtMarked makes the
                // server send the new motion to the client.
                player.setDeltaMovement(dx * 2.5, dy * 2.5, dz * 2.5);
                player.hasImpulse = true;
                player.hurtMarked = true;

                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.2, 0.2, 0.2, 0.05);
                LostSagaParticleHelper.force(world, ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.2, 0.2, 0.2, 0.05);

                boolean hitBlock = false;
                boolean hitMob = false;

                // flyDelay holds the value read before this tick's decrement. The read values 40
                // down to 35 are skipped, so checks begin on the seventh tick after launch.
                if (flyDelay < 35) { // collision checks start a few ticks after launch
                    Vec3 centerPos = player.position().add(0, player.getBbHeight() / 2.0, 0);
                    Vec3 nextCenterPos = centerPos.add(dx * 2.5, dy * 2.5, dz * 2.5);

                    // A ray from body center to the next-tick position catches blocks the
                    // 2.5-block step would otherwise pass through.
                    BlockHitResult blockHit = world.clip(new ClipContext(centerPos, nextCenterPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                    hitBlock = blockHit.getType() != HitResult.Type.MISS;

                    AABB hitBox = player.getBoundingBox().inflate(0.5);
                    // A mob hit needs a living entity within 0.5 blocks of the box that is neither
                    // the cannon nor an ally.
                    List<LivingEntity> nearby = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != player && e.isAlive());
                    for (Entity e : nearby) {
                        if (e instanceof SuperCanonEntity || SuperHelmHandler.isAlly(e, player)) continue;
                        hitMob = true;
                        break;
                    }
                }

                if (hitBlock || hitMob) explodeAndCancel(player, world, effectiveLvl);
            }
        }
    }

    private static void explodeAndCancel(ServerPlayer player, ServerLevel world, int effectiveLvl) {
        // Base damage rises linearly from 30 at level 1 to 60 at level 30. Level 10 gives 30 +
        // 9*30/29 ≈ 39.31, and a 0.2 bonus makes it ≈ 47.17.
        float baseDmg = 30.0F + (effectiveLvl - 1) * 30.0F / 29.0F;
        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
        float finalDmg = baseDmg * (1.0F + bonusDmg);

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 5, 1.5, 1.5, 1.5, 0.0);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 1.0F);

        AABB blastArea = player.getBoundingBox().inflate(3.5);
        // The blast reaches 3.5 blocks around the player's box, and allies, including the player,
        // are excluded.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, blastArea, e -> e.isAlive() && !SuperHelmHandler.isAlly(e, player));

        for (LivingEntity target : targets) {
            target.hurt(world.damageSources().mobAttack(player), finalDmg);
            Vec3 kb = target.position().subtract(player.position()).normalize();
            // Knockback pushes targets 2 times the unit horizontal direction away from the player,
            // with a fixed upward 1.2.
            target.setDeltaMovement(kb.x * 2.0, 1.2, kb.z * 2.0);
            target.hurtMarked = true;
        }

        // The player gets a small upward bounce before the state is cleared.
        player.setDeltaMovement(0, 0.5, 0);
        cancelSkill(player);
    }

    public static void cancelSkill(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        // Clearing both flags stops the tick handler from pinning or flying the player. Resetting
        // the delay unblocks the next cast.
        nbt.putBoolean("SuperHelmAiming", false);
        nbt.putBoolean("SuperHelmFlying", false);
        nbt.putInt("SuperHelmFlyDelay", 0);

        LsstopProcedure.execute(player);

        if (nbt.contains("SuperCanonUUID")) {
            Entity canon = ((ServerLevel)player.level()).getEntity(nbt.getUUID("SuperCanonUUID"));
            if (canon != null) canon.discard();
            nbt.remove("SuperCanonUUID");
        }

        int lvl = 0;
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get());
        if (activeGear.isPresent() && activeGear.get().stack().has(DataComponents.CUSTOM_DATA)) {
            lvl = activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
        }
        int effectiveLvl = Math.max(1, lvl);

        float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
        // The cooldown falls from 800 ticks at level 1 to 400 at level 30. Level 10 gives 800 -
        // round(124.14) = 676 ticks, and a CDR of 0.25 makes it round(507) = 507.
        int rawCd = 800 - Math.round((effectiveLvl - 1) * 400.0F / 29.0F);
        int cdTicks = Math.round(rawCd * (1.0F - cdr));
        nbt.putInt("SuperHelm_CD", cdTicks);

        // The old cooldown is removed first so the overlay restarts with the new length.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.SUPER_HELM.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.SUPER_HELM.get(), cdTicks);
    }

    // =========================================================================
    // LOGIN / LOGOUT HOOKS
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Re-applies the item cooldown overlay from the stored NBT counter when the player joins.
        int cd = player.getPersistentData().getInt("SuperHelm_CD");
        if (cd > 0) {
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get()).ifPresent(result ->
                    player.getCooldowns().addCooldown(result.stack().getItem(), cd));
        }
        // A skill left mid-use is closed at login, which also discards any cannon and starts the
        // cooldown.
        if (player.getPersistentData().getBoolean("SuperHelmAiming") || player.getPersistentData().getBoolean("SuperHelmFlying")) cancelSkill(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Closing the skill at logout discards the cannon while its level is still loaded.
        if (player.getPersistentData().getBoolean("SuperHelmAiming") || player.getPersistentData().getBoolean("SuperHelmFlying")) cancelSkill(player);
    }

    /**
     * Registered only on the client, since tooltips are built there.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class SuperHelmTooltip {
        /**
         * LOWEST priority runs this after other listeners, so it can strip and rewrite their
         * lines.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.SUPER_HELM.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(1, lvl);

                // Drops any line containing "Slot:" so the line inserted below is not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // CDR and damage bonus come from the viewing player and default to 0 when there is
                // none.
                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
                float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;

                // Uses the same cooldown formula as cancelSkill, shown in seconds. Level 1 gives
                // 800/20 = 40s. CDR is applied here without rounding ticks.
                float rawCdSec = (800 - Math.round((effectiveLvl - 1) * 400.0F / 29.0F)) / 20.0F;
                float finalCdSec = rawCdSec * (1.0F - cdr);

                float baseDmg = (30.0F + (effectiveLvl - 1) * 30.0F / 29.0F) * (1.0F + bonusDmg);

                // %.1f always leaves one decimal, so the replace only strips a trailing ".0": 40.0
                // becomes "40" and 39.3 stays as is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", baseDmg).replace(".0", "");
                // Percentages are truncated, so a CDR of 0.255 shows as 25%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String pad = "§r         ";

                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:super_helm")).withColor(0xFFFFFF));
                // Replaces the name line with a glyph from the helmet's custom font and the raw
                // gear level, not the clamped one.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eSuper Helm +" + lvl)));

                // Inserting from index 1 places these lines directly under the name, ahead of any
                // remaining lines.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Aim and launch yourself like a human cannonball"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
