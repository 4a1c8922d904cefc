/*
 * Runs a toggled helmet skill on the server. A cast leaves a motionless clone of the player where
 * they stood, makes the player invisible, and mounts them on a cross entity they can steer and
 * jump with. All state lives in the player's persistent NBT, so executeCast, the per-tick handler,
 * the attack listeners and the finish or cancel paths work together only through those tags. Each
 * server tick either counts down the active timer or, once an ending has begun by timer, recast,
 * swing or attack, plays a 30-tick charge; then finishSkill teleports nearby non-allies and the
 * player to the clone and sets the cooldown. The same tick keeps a level-scaled speed modifier in
 * sync with the equipped hat, and a client-only nested class rebuilds the hat's tooltip from the
 * same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.entity.PriestCrossEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class PriestHatHandler {

// --- INVISIBILITY HELPERS ---
private static final String INVIS_OWNER_KEY = "LostSagaInvisOwner";
private static final String INVIS_OWNER = "PriestHat";

/**
 * Writes the ownership tag before making the player invisible; keepInvis and endInvis act only
 * while that tag holds the PriestHat marker.
 */
private static void beginInvis(net.minecraft.server.level.ServerPlayer player) {
    player.getPersistentData().putString(INVIS_OWNER_KEY, INVIS_OWNER);
    player.setInvisible(true);
}

/**
 * Reapplied every tick while the skill is active, but only while this handler owns the
 * invisibility, so a tag removed elsewhere stops the refresh.
 */
private static void keepInvis(net.minecraft.server.level.ServerPlayer player) {
    if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY))) {
        player.setInvisible(true);
    }
}

/**
 * Removes the tag together with the invisibility, so a second call does nothing; both finishSkill
 * and cancelSkill call it.
 */
private static void endInvis(net.minecraft.server.level.ServerPlayer player) {
    if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY))) {
        player.getPersistentData().remove(INVIS_OWNER_KEY);
        player.setInvisible(false);
    }
}
// ----------------------------
    private static final ResourceLocation PRIEST_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "priesthat_speed_bonus");

    // --- HELPER: ALLY CHECK ---
    private static boolean isAlly(Entity e, Player owner) {
        // Decides who finishSkill spares from abduction. Checks run in order and the first match
        // wins, so a null owner spares nobody and the caster always counts as their own ally.
        // Other players count only through isAlliedTo.
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // Any entity type whose registry path contains "summon" is spared unless it also contains
        // "boss"; for example a path "fire_summon" is an ally while "summon_boss" is not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        // Falls back to persistent-data tags: any of three summon flags, or an owner UUID equal to
        // the caster's under either key.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // --- HELPER: CHECK JUMP (reads the protected jumping flag) ---
    private static boolean isJumping(Player player) {
        // LivingEntity keeps the jump input in a protected field, so it is read by reflection; any
        // exception is treated as space not held, and the cross then simply never jumps.
        try {
            java.lang.reflect.Field f = LivingEntity.class.getDeclaredField("jumping");
            f.setAccessible(true);
            return f.getBoolean(player);
        } catch (Exception e) { return false; }
    }
/**
 * Acts as a toggle: casting while the skill runs starts the ending phase, and casts during the
 * ending are ignored. A fresh cast goes ahead only on the server, for a living player whose stored
 * cooldown has passed and who can pay 3 gauge.
 */
public static void executeCast(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag data = player.getPersistentData();

        if (data.getBoolean("LsPriestEndingPhase")) return;

        if (data.getBoolean("IsPriestDroneActive")) {
            startEndingPhase(player);
        } else {
            // LsPriestCooldown is an absolute game time written when the skill ends; when it is
            // missing it reads as 0 and never blocks.
            if (world.getGameTime() < data.getLong("LsPriestCooldown")) {
                player.displayClientMessage(Component.literal("§c[!] Skill on Cooldown!"), true);
                return;
            }

            // The gauge is paid before the level is read or anything spawns.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // LEVEL SCALING
            int lvl = 0;
            // Level comes from the GearLevel custom data of the equipped hat; a missing hat or tag
            // leaves 0, which effectiveLvl raises to 1.
            Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_HAT.get());
            if (activeGear.isPresent() && activeGear.get().stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Cooldown falls linearly from 2400 ticks at level 1 to 1200 at level 30, then shrinks
            // by the helmet CDR fraction; e.g. level 15 with 0.2 CDR gives 2400 -
            // round(14*1200/29) = 1821, then round(1821*0.8) = 1457 ticks.
            int rawCd = 2400 - Math.round(((effectiveLvl - 1) * 1200f / 29f));
            int cdTicks = Math.round(rawCd * (1.0f - cdr));
            // Duration grows from 600 ticks at level 1 to 1200 at level 30; level 15 gives 600 +
            // round(14*600/29) = 890 ticks.
            int durTicks = 600 + Math.round(((effectiveLvl - 1) * 600f / 29f));

            // The cooldown is computed now but only applied when the skill ends, from this saved
            // value.
            data.putInt("LsPriestSavedCD", cdTicks);
            data.putInt("LsPriestTimer", durTicks);

            // 1. SPAWN CLONE
            var cloneEntity = LostSagaItemModEntities.ALTER_EGO_SUMMON.get().create(world);
            if (cloneEntity == null) return;

            // The clone copies the player's position, facing, max health and current health, and a
            // 99999-tick Slowness at amplifier 127 keeps it from walking off.
            cloneEntity.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            cloneEntity.setCloneOwner(player.getUUID(), player.getName().getString());

            if (cloneEntity.getAttribute(Attributes.MAX_HEALTH) != null) {
                cloneEntity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getMaxHealth());
            }
            cloneEntity.setHealth(player.getHealth());
            cloneEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 99999, 127, false, false));

            world.addFreshEntity(cloneEntity);
            // Both the UUID and the spawn coordinates are stored; the coordinates become the
            // destination if the clone can no longer be found when the skill ends.
            data.putUUID("LsPriestCloneUUID", cloneEntity.getUUID());
            data.putDouble("LsPriestCloneX", cloneEntity.getX());
            data.putDouble("LsPriestCloneY", cloneEntity.getY());
            data.putDouble("LsPriestCloneZ", cloneEntity.getZ());

            // 2. SPAWN CROSS
            PriestCrossEntity crossEntity = new PriestCrossEntity(LostSagaItemModEntities.PRIEST_CROSS.get(), world);
            Vec3 look = player.getLookAngle();
            // Uses only the x and z of the look vector at the player's own height, so looking
            // steeply up or down places the cross closer than 2.5 blocks.
            crossEntity.setPos(player.getX() + look.x * 2.5, player.getY(), player.getZ() + look.z * 2.5);
            world.addFreshEntity(crossEntity);

            data.putUUID("LsPriestCrossUUID", crossEntity.getUUID());

            // Invisibility is claimed before mounting; the true argument to startRiding forces the
            // mount past the usual riding checks.
            beginInvis(player);

            // 4. MOUNT PLAYER
            player.startRiding(crossEntity, true);

            // 5. STATE
            data.putBoolean("IsPriestDroneActive", true);
            // Resets ending and jump tags a previous cast may have left behind.
            data.putBoolean("LsPriestEndingPhase", false);
            data.putBoolean("LsPriestWasJumping", false);
            data.putInt("LsPriestJumpCooldown", 0);

            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1f, 1.2f);
        }
    }

    /**
     * Called each tick while the skill is active and not ending; it drives the cross the player
     * rides and does nothing once the player has dismounted.
     */
    public static void handleJump(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("IsPriestDroneActive")) return;

        Entity vehicle = player.getVehicle();
        if (!(vehicle instanceof PriestCrossEntity cross)) return;

        ServerLevel world = (ServerLevel) player.level();
        boolean isOnGround = cross.onGround();
        boolean wasJumping = data.getBoolean("LsPriestWasJumping");

        // Read the protected jump flag via reflection
        boolean spacePressed = isJumping(player);
        // The cooldown is decremented before the check, but the check uses the value read here, so
        // after a jump sets 15 the next jump becomes possible on the 16th tick after it.
        int jumpCooldown = data.getInt("LsPriestJumpCooldown");

        if (jumpCooldown > 0) {
            data.putInt("LsPriestJumpCooldown", jumpCooldown - 1);
        }

        // --- 1. JUMPING ---
        if (spacePressed && isOnGround && !wasJumping && jumpCooldown <= 0) {
            // Vertical speed is set to 0.85 while horizontal speed is kept; hurtMarked makes the
            // server resend the cross's velocity to clients.
            cross.setDeltaMovement(cross.getDeltaMovement().x, 0.85, cross.getDeltaMovement().z);
            cross.hurtMarked = true;

            data.putBoolean("LsPriestWasJumping", true);
            data.putInt("LsPriestJumpCooldown", 15);

            world.playSound(null, cross.getX(), cross.getY(), cross.getZ(),
                    SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.6f, 0.8f);
        }

        // Reset "wasJumping" when landed and space is released
        if (isOnGround && !spacePressed) {
            data.putBoolean("LsPriestWasJumping", false);
        }

        // --- 2. AIR CONTROL ---
        if (!isOnGround) {
            Vec3 vel = cross.getDeltaMovement();

            // Only downward speed is capped, at -0.08 per tick, so rising after a jump is
            // untouched and the descent becomes a slow glide.
            if (vel.y < 0) {
                // Cap the fall speed so the cross glides down slowly
                cross.setDeltaMovement(vel.x, Math.max(vel.y, -0.08), vel.z);
                cross.hurtMarked = true;
            }
            // Air trail particles
            LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, cross.getX(), cross.getY() + 0.2, cross.getZ(), 1, 0.2, 0.0, 0.2, 0.01);
        }
    }

    /**
     * Entry to the ending phase that does nothing unless the skill is active and not already
     * ending, so the recast, timer, swing and attack paths can all call it repeatedly.
     */
    public static void startEndingPhase(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("IsPriestDroneActive")) return;
        if (data.getBoolean("LsPriestEndingPhase")) return;

        ServerLevel world = (ServerLevel) player.level();

        // FREEZE CROSS IN PLACE
        if (data.contains("LsPriestCrossUUID")) {
            Entity cross = world.getEntity(data.getUUID("LsPriestCrossUUID"));
            if (cross instanceof PriestCrossEntity crossEntity) {
                // Zeroed velocity and a 99999-tick Slowness at amplifier 225 pin the cross for the
                // charge, which also fixes the centre of the abduction area.
                crossEntity.setDeltaMovement(0, 0, 0);
                crossEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 99999, 225, false, false));
            }
        }

        data.putBoolean("LsPriestEndingPhase", true);
        data.putInt("LsPriestEndingTimer", 30); // 1.5 Seconds Charge

        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.5f);
    }

    // --- Attacking or breaking blocks ends the skill ---
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Block hits are cancelled for the whole cast, including the ending phase, where the
        // startEndingPhase call does nothing.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("IsPriestDroneActive")) {
                event.setCanceled(true);
                startEndingPhase(player);
            }
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // As with block hits, attacks never land while the skill runs and instead begin the
        // ending.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("IsPriestDroneActive")) {
                event.setCanceled(true);
                startEndingPhase(player);
            }
        }
    }

    /**
     * Draws the rising ring each tick of the ending and counts the timer down; the ring is centred
     * on the cross, or on the player if the cross cannot be found.
     */
    public static void tickEndingPhase(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        int endTimer = data.getInt("LsPriestEndingTimer");

        double crossX = player.getX();
        double crossY = player.getY();
        double crossZ = player.getZ();

        if (data.contains("LsPriestCrossUUID")) {
            Entity cross = world.getEntity(data.getUUID("LsPriestCrossUUID"));
            if (cross != null) {
                crossX = cross.getX();
                crossY = cross.getY();
                crossZ = cross.getZ();
            }
        }

        // --- The "Rising Portal" Effect ---
        // A ring of particles that rises and widens as the charge progresses
        float progress = 1.0f - (endTimer / 30f); // 0.0 -> 1.0
        // progress runs from 0 at timer 30 to 1 at timer 0; e.g. timer 15 gives 0.5, a rise of 2.5
        // blocks and a radius of 3.9.
        double riseHeight = progress * 5.0;       // Rises 5 blocks
        double radius = 3.5 + (progress * 0.8);  // Gets wider as it rises

        // 36 points 10 degrees apart; each point emits three particle layers lifted by 30%, 60%
        // and 100% of the rise above staggered base heights.
        for(int i = 0; i < 36; i++) {
            double angle = (Math.PI * 2 / 36) * i;
            double px = crossX + Math.cos(angle) * radius;
            double pz = crossZ + Math.sin(angle) * radius;

            // Offset by rise height to create the vertical motion
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL, px, crossY + 0.1 + (riseHeight * 0.3), pz, 1, 0, 0.05, 0, 0.02);
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, px, crossY + 0.5 + (riseHeight * 0.6), pz, 1, 0, 0.05, 0, 0.02);
            LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, px, crossY + 1.0 + riseHeight, pz, 1, 0, 0.05, 0, 0.05);
        }

        // finishSkill runs on the tick the timer reads 0, after that tick's ring is drawn, so a
        // start value of 30 gives 31 ticks of charge.
        if (endTimer <= 0) {
            finishSkill(player);
        } else {
            data.putInt("LsPriestEndingTimer", endTimer - 1);
        }
    }

    /**
     * Clears both flags first, then sets the destination: the clone's current position if it still
     * exists, otherwise its saved spawn coordinates.
     */
    public static void finishSkill(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        data.putBoolean("IsPriestDroneActive", false);
        data.putBoolean("LsPriestEndingPhase", false);

        double destX = data.getDouble("LsPriestCloneX");
        double destY = data.getDouble("LsPriestCloneY");
        double destZ = data.getDouble("LsPriestCloneZ");

        // DESTROY CLONE
        if (data.contains("LsPriestCloneUUID")) {
            Entity clone = world.getEntity(data.getUUID("LsPriestCloneUUID"));
            if (clone != null) {
                destX = clone.getX(); destY = clone.getY(); destZ = clone.getZ();
                clone.discard();
            }
            data.remove("LsPriestCloneUUID");
        }
        data.remove("LsPriestCloneX"); data.remove("LsPriestCloneY"); data.remove("LsPriestCloneZ");

        // DESTROY CROSS & ABDUCT
        if (data.contains("LsPriestCrossUUID")) {
            Entity cross = world.getEntity(data.getUUID("LsPriestCrossUUID"));
            if (cross != null) {
                double finalDestX = destX; double finalDestY = destY; double finalDestZ = destZ;
                // Targets are living entities inside the cross's bounding box grown by 4.5 blocks
                // that are alive and are neither the caster, the cross nor an ally per isAlly.
                AABB aoe = cross.getBoundingBox().inflate(4.5);

                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoe,
                        (e) -> e.isAlive() && e != player && e != cross && !isAlly(e, player));

                for (LivingEntity target : targets) {
                    // Freeze briefly then Teleport
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 225, false, false));
                    target.teleportTo(finalDestX, finalDestY, finalDestZ);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 5, false, false));
                }

                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, cross.getX(), cross.getY() + 1.0, cross.getZ(), 5, 1.0, 1.0, 1.0, 0.0);
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, cross.getX(), cross.getY() + 1.0, cross.getZ(), 1, 0, 0, 0, 0);
                world.playSound(null, cross.getX(), cross.getY(), cross.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 0.8f);

                // The cross is discarded only after its position has been used for the area,
                // particles and sound.
                cross.discard();
            }
            data.remove("LsPriestCrossUUID");
        }

        // Dismounts and clears invisibility before the teleport, so the player arrives on foot and
        // visible at the clone's spot beside the abducted targets.
        player.stopRiding();
        endInvis(player);

        player.teleportTo(destX, destY, destZ);

        int finalCd = data.getInt("LsPriestSavedCD");
        // A missing or non-positive saved cooldown falls back to 2400 ticks; it is stored as an
        // absolute game time for executeCast and also set as an item cooldown on the hat.
        if (finalCd <= 0) finalCd = 2400;
        data.putLong("LsPriestCooldown", world.getGameTime() + finalCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.PRIEST_HAT.get(), finalCd);

        world.playSound(null, destX, destY, destZ, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
        GlobalCastHandler.unlock(player);
    }

    /**
     * Ends the skill at once with no ending phase, abduction or effects, but still returns the
     * player to the clone's spot and starts the same cooldown.
     */
    public static void cancelSkill(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        data.putBoolean("IsPriestDroneActive", false);
        data.putBoolean("LsPriestEndingPhase", false);

        double destX = data.getDouble("LsPriestCloneX");
        double destY = data.getDouble("LsPriestCloneY");
        double destZ = data.getDouble("LsPriestCloneZ");

        if (data.contains("LsPriestCloneUUID")) {
            Entity clone = world.getEntity(data.getUUID("LsPriestCloneUUID"));
            if (clone != null) {
                destX = clone.getX(); destY = clone.getY(); destZ = clone.getZ();
                clone.discard();
            }
            data.remove("LsPriestCloneUUID");
        }
        data.remove("LsPriestCloneX"); data.remove("LsPriestCloneY"); data.remove("LsPriestCloneZ");

        if (data.contains("LsPriestCrossUUID")) {
            Entity cross = world.getEntity(data.getUUID("LsPriestCrossUUID"));
            if (cross != null) cross.discard();
            data.remove("LsPriestCrossUUID");
        }

        player.stopRiding();
        endInvis(player);
        player.teleportTo(destX, destY, destZ);

        int finalCd = data.getInt("LsPriestSavedCD");
        if (finalCd <= 0) finalCd = 2400;
        data.putLong("LsPriestCooldown", world.getGameTime() + finalCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.PRIEST_HAT.get(), finalCd);

        GlobalCastHandler.unlock(player);
    }
// --- PLAYER TICK ---
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Server-side per-tick driver: keeps invisibility, syncs the hat's speed modifier, then
        // runs either the ending phase or the active phase.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;
            CompoundTag data = player.getPersistentData();
        // Maintain invisibility for the duration of a Priest Hat cast (and ending phase)
        if (data.getBoolean("IsPriestDroneActive")) {
            keepInvis(player);
        }

            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_HAT.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // Bonus rises from 0 at level 1 to 0.30 at level 30, applied as a fraction of base
                // speed; at level 1 the old modifier is removed and none is added.
                double bonus = ((effectiveLvl - 1) * 0.30 / 29.0);
                // The modifier is rebuilt only when it is missing or off by more than 0.001, so it
                // is not removed and re-added on every tick.
                if (speedAttr != null && (!speedAttr.hasModifier(PRIEST_SPEED_ID) || Math.abs(speedAttr.getModifier(PRIEST_SPEED_ID).amount() - bonus) > 0.001)) {
                    speedAttr.removeModifier(PRIEST_SPEED_ID);
                    if (effectiveLvl > 1) speedAttr.addTransientModifier(new AttributeModifier(PRIEST_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }, () -> {
                // Without an active hat the modifier is removed, so the bonus ends once the hat is
                // unequipped.
                if (speedAttr != null && speedAttr.hasModifier(PRIEST_SPEED_ID)) {
                    speedAttr.removeModifier(PRIEST_SPEED_ID);
                }
            });

            // The ending check must come first, because IsPriestDroneActive stays true throughout
            // the ending phase.
            if (data.getBoolean("IsPriestDroneActive") && data.getBoolean("LsPriestEndingPhase")) {
                tickEndingPhase(player);
            } else if (data.getBoolean("IsPriestDroneActive")) {
                handleJump(player);

                // A swing starts the ending phase on its first tick
                if (player.swingTime == 1) {
                    // swingTime equals 1 only on the first tick of a swing, so each swing triggers
                    // this once; the return skips the duration countdown for that tick.
                    startEndingPhase(player);
                    return;
                }

                // When LsPriestTimer reaches 0 the ending starts, and from the next tick the first
                // branch takes over.
                int timer = data.getInt("LsPriestTimer");
                if (timer > 0) data.putInt("LsPriestTimer", timer - 1);
                else startEndingPhase(player);
            }
        }
    }

    /**
     * Client-only listener that rebuilds the hat's tooltip from its custom data, using the same
     * level formulas as executeCast.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class PriestHatTooltip {
        /**
         * LOWEST priority runs it after other tooltip listeners, so its name replacement and
         * removal of Slot lines also act on their output.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.PRIEST_HAT.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");

                // LEVEL SCALING
                int effectiveLvl = Math.max(1, lvl);
                // With no Player on the event, CDR is taken as 0.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;

                // Calculate Duration (in ticks -> seconds)
                float durSec = (600f + Math.round(((effectiveLvl - 1) * 600f / 29f))) / 20f;
                // Calculate Base Cooldown (in ticks -> seconds)
                float rawCdSec = (2400f - Math.round(((effectiveLvl - 1) * 1200f / 29f))) / 20f;
                // Apply CDR
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // Formatting keeps one decimal and drops a ".0", so 120.0 shows as "120" while
                // 91.1 stays; e.g. level 1 shows DUR 30s and CD 120s.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // CDR is shown as a truncated whole percent, e.g. 0.157 becomes -15%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:priest_hat")).withColor(0xFFFFFF));
                // The name colour changes when EvolutionLevel is above 0, and the name line
                // replaces the first tooltip line.
                String nameColor = (evo > 0) ? "§d" : "§e";

                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Priest Hat +" + lvl)));

                // Existing lines containing "Slot:" are removed before the custom block is
                // inserted in order from index 1.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";
                // Shows the speed bonus as a whole percent: level 15 gives round(14*30/29) = 14,
                // matching the 0.1448 modifier.
                int speedVal = Math.round((effectiveLvl - 1) * 30f / 29f);

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Control a cross and abduct enemies"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
