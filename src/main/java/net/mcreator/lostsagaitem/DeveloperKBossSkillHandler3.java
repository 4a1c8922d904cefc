/*
 * Runs server-side skills for the DeveloperKEntity boss, along with the follow-up work that
 * carries them across later ticks. Each cast method does one of two things. It may queue a record
 * in one of three static lists (arrow rains, poison trails, meteor strikes), which onLevelTick
 * advances and removes per dimension. Or it spawns an ItemDisplay tagged with a skill name, with
 * owner UUID, direction, phase and remaining life in its persistent data, and onEntityTick
 * dispatches it by tag each tick. Lasting conditions such as confusion, spin and the war-horn lock
 * are kept as persistent-data keys, which the tick handlers and the incoming-damage handler read
 * and clear.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.DevilWingSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler3 {

    /**
     * Shared generator for spawn offsets, Karna aiming, Rainbow Vulcan jitter and its knockback
     * rolls. Other rolls in this class use the boss's or the level's own random source instead.
     */
    private static final Random RANDOM = new Random();

    /**
     * Dust colours for the Magnet Wing visuals. Red marks the inner 3-block throw ring and the
     * z-axis telegraph lines; blue marks the outer 8-block pull ring and the x-axis lines.
     */
    private static final Vector3f COLOR_RED = new Vector3f(1.0f, 0.1f, 0.1f);
    private static final Vector3f COLOR_BLUE = new Vector3f(0.2f, 0.8f, 1.0f);
    private static final ResourceLocation SIZE_BAG_SCALE_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_size_bag_scale");
    /**
     * Id of the transient fall-damage modifier applied while the boss holds the Bari trinket.
     * Using one fixed id lets the passive check, replace or remove exactly its own modifier
     * without touching others on the same attribute.
     */
    private static final ResourceLocation DEVK_BARI_TRINKET_DEX_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_trinket_dex");

    /**
     * Delegates to DeveloperKBossSkillHandler, so this handler reads animation lengths the same
     * way the first one does; castDevKBariTrinket uses it for the "devbuff" animation.
     */
    public static int getAnimTicks(String name) {
        return DeveloperKBossSkillHandler.getAnimTicks(name);
    }

    /**
     * Returns a skill number, or 0 when there is no live target other than the boss itself. Checks
     * run in priority order: first 4 whenever shouldPriestPurify finds a lockdown, then a 20% roll
     * for 4 below 55% health, then an 18% roll for 8 below 75% health, and finally a uniform pick
     * from a range pool. Example: at 50% health with no debuff, a first roll of 0.3 fails, a
     * second roll of 0.1 passes, and 8 is returned.
     */
    public static int pickAccessorySkill(DeveloperKEntity devk, LivingEntity target, double distSqr) {
        if (target == null || !target.isAlive() || target == devk) return 0;
        if (shouldPriestPurify(devk)) return 4;
        if (devk.getHealth() < devk.getMaxHealth() * 0.55F && devk.getRandom().nextFloat() < 0.20F) return 4;
        if (devk.getHealth() < devk.getMaxHealth() * 0.75F && devk.getRandom().nextFloat() < 0.18F) return 8;
        // distSqr is squared, so 25 means within 5 blocks. The close pool leaves out 1, 2, 5, 13
        // and 17, which only the farther pool offers, and includes 7, which only it offers. Every
        // entry in a pool is equally likely.
        if (distSqr <= 25.0) {
            int[] closePool = {6, 7, 3, 9, 10, 11, 12, 14, 15, 16, 18};
            return closePool[devk.getRandom().nextInt(closePool.length)];
        }
        int[] midFarPool = {1, 2, 3, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        return midFarPool[devk.getRandom().nextInt(midFarPool.length)];
    }

    /**
     * True when any lockdown that the priest skill clears is present: the global stun, the ice or
     * mummy flags, a positive freeze, magnet, confusion or absolute-stun timer, or any active
     * effect in the harmful category. Missing timer keys read as 0 and so count as absent.
     */
    private static boolean shouldPriestPurify(DeveloperKEntity devk) {
        if (GlobalStunHandler.isStunned(devk)) return true;
        CompoundTag data = devk.getPersistentData();
        if (data.getBoolean("IsIcefied") || data.getBoolean("IsMummified")) return true;
        if (data.getInt("DevKIcemanFrozen") > 0 || data.getInt("DevKMagTimer") > 0
                || data.getInt("ConfusionTimer") > 0 || data.getInt("LsAbsoluteStun") > 0) return true;
        for (MobEffectInstance inst : devk.getActiveEffects()) {
            if (inst.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) return true;
        }
        return false;
    }

    // =========================================================================
    // HELPER FUNCTIONS & DATA
    // =========================================================================

    public static boolean canHit(DeveloperKEntity devk, Entity entity) {
        // Target filter for the boss's own area skills. It rejects non-living and dead entities,
        // the boss itself, armor stands and displays, and every DeveloperKEntity. It also rejects
        // anything whose DevKOwnerUUID is this boss, and any entity flagged as a bug summon or
        // devil bat whatever its owner, so attacks filtered here skip the bats from
        // spawnDevilWingBat.
        if (!(entity instanceof LivingEntity living)) return false;
        if (!living.isAlive()) return false;
        if (entity == devk) return false;
        if (entity instanceof ArmorStand || entity instanceof Display) return false;
        if (entity instanceof DeveloperKEntity) return false;
        CompoundTag data = entity.getPersistentData();
        if (data.hasUUID("DevKOwnerUUID") && data.getUUID("DevKOwnerUUID").equals(devk.getUUID())) return false;
        if (data.getBoolean("DevKBugsSummon") || data.getBoolean("DevKDevilBat")) return false;
        return true;
    }

    /**
     * Friend test for projectiles and zones that know only their owner. A null owner returns false
     * before any other check, so with no resolvable owner every entity, villagers and armor stands
     * included, counts as a victim. With an owner, allies are: the owner, its tamed pets,
     * villagers, armor stands, displays, non-boss entity types whose registry path contains
     * "summon", flagged summons, and entities whose owner, master or DevK-owner UUID matches.
     */
    private static boolean isAlly(Entity e, Entity owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // Taming check (Wolves/Cats)
        if (e instanceof TamableAnimal tamable && owner instanceof Player p) {
            if (tamable.isOwnedBy(p)) return true;
        }

        // Villagers are always allies so they don't get exploded
        if (e instanceof Villager) return true;

        if (e instanceof ArmorStand || e instanceof Display) return true;

        // The registry path is lower-cased before the substring test, so a path such as "x_summon"
        // counts as an ally, while one that also contains "boss" stays hittable.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (id.contains("summon") && !id.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Form used where only a stored owner id is known. If the owner is unloaded or absent,
     * getEntity yields null, and through the overload above no entity is then treated as an ally.
     */
    private static boolean isAlly(UUID ownerId, Entity e, ServerLevel world) {
        Entity owner = ownerId != null ? world.getEntity(ownerId) : null;
        return isAlly(e, owner);
    }

    /**
     * Builds the three-float list that the display transformation tag uses for scale and
     * translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    /**
     * Four-float list for quaternion rotations in x, y, z, w order, matching the Quaternionf
     * fields written into left_rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        list.add(FloatTag.valueOf(w));
        return list;
    }

    // =========================================================================
    // 1. Karna Bow
    // =========================================================================

    public static void castKarnaBow(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Centres the rain on the target's feet or, with no live target, 25 blocks along the
        // boss's look. Nothing is spawned here: an ArrowRain record is queued, and onLevelTick
        // drops the arrows and draws the ring.
        Vec3 finalPos = (target != null && target.isAlive())
                ? target.position()
                : devk.getEyePosition().add(devk.getLookAngle().scale(25.0));

        int durTicks = 200;
        int totalArrows = 30;
        double area = 12.0;
        int evo = 0;
        float arrDmg = 6.0f;
        float expDmg = 15.0f;
        // 200 / 30 gives an interval of 6 by integer division. onLevelTick fires a wave when the
        // decremented ticksLeft is a positive multiple of 6, that is at 198, 192, ... down to 6:
        // 33 single-arrow waves. The ring radius is half the 12-block square, 6 blocks.
        int spawnInt = Math.max(1, durTicks / totalArrows);
        double radius = area / 2.0;

        // The record stores the dimension key and the owner UUID rather than live references, so
        // the level tick can skip rains that belong to other dimensions and re-resolve the owner
        // on every wave.
        ACTIVE_KARNA_RAINS.add(new ArrowRain(
                finalPos, world.dimension(), devk.getUUID(), durTicks, 1,
                arrDmg, expDmg, spawnInt, area, radius, evo
        ));

        world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.5f, 0.8f);
    }

    // State management for Rain
    private static final List<ArrowRain> ACTIVE_KARNA_RAINS = new ArrayList<>();

    /**
     * Mutable state of one rain. ticksLeft is counted down in onLevelTick, and the record is
     * removed once it reaches 0. evo gates the final explosion, which runs only at 3 or more. The
     * list holding these records is static and shared by every level, and the dimension field
     * selects the right one.
     */
    private static final class ArrowRain {
        Vec3 center; int ticksLeft; int arrowsPerWave; float arrowDamage; float expDamage;
        int spawnInterval; double areaSize; double ringRadius; int evo; ResourceKey<Level> dimension; UUID ownerId;

        ArrowRain(Vec3 center, ResourceKey<Level> dimension, UUID ownerId, int ticks, int arrowsPerWave, float damage, float expDamage, int interval, double areaSize, double ringRadius, int evo) {
            this.center = center; this.dimension = dimension; this.ownerId = ownerId; this.ticksLeft = ticks; this.arrowsPerWave = arrowsPerWave;
            this.arrowDamage = damage; this.expDamage = expDamage; this.spawnInterval = interval; this.areaSize = areaSize; this.ringRadius = ringRadius; this.evo = evo;
        }
    }

    // =========================================================================
    // 2. Hercules Bow
    // =========================================================================

    public static void fireHerculesTrail(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Aims from the boss's eyes at the target's mid-height, or along the look vector, and
        // fixes a straight 20-block segment in world coordinates. The trail does not follow later
        // movement of the boss or target. The level tick draws it and pulses damage and slowness
        // at non-allies near it.
        Vec3 startPos = devk.getEyePosition();
        Vec3 direction;
        if (target != null && target.isAlive()) {
            direction = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(startPos).normalize();
        } else {
            direction = devk.getLookAngle().normalize();
        }
        double range = 20.0;
        Vec3 endPos = startPos.add(direction.scale(range));

        // 200 ticks of life. onLevelTick decrements first and removes the trail at 0, so it exists
        // at ticksLeft 199 down to 1. It damages at 190, 180, ... 10: nineteen pulses of 2.5
        // damage with slowness amplifier 1.
        ACTIVE_HERCULES_TRAILS.add(new PoisonTrail(startPos, endPos, 200, world.dimension(), devk.getUUID(), 2.5f, 1));

        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0f, 0.8f);
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    private static final List<PoisonTrail> ACTIVE_HERCULES_TRAILS = new ArrayList<>();

    /**
     * Trail geometry and owner are kept by value and UUID. A slowAmp below 0 makes the level tick
     * skip the slowness effect and apply damage only.
     */
    private static final class PoisonTrail {
        Vec3 start; Vec3 end; int ticksLeft; ResourceKey<Level> dimension; UUID ownerId; float tickDamage; int slowAmp;
        PoisonTrail(Vec3 start, Vec3 end, int ticksLeft, ResourceKey<Level> dimension, UUID ownerId, float tickDamage, int slowAmp) {
            this.start = start; this.end = end; this.ticksLeft = ticksLeft; this.dimension = dimension; this.ownerId = ownerId; this.tickDamage = tickDamage; this.slowAmp = slowAmp;
        }
    }

    /**
     * Fires vanilla arrows in a fan around the aim direction. step = 30 / (3 - 1) = 15, so arrows
     * 0, 1 and 2 get -15, 0 and +15 degrees about the vertical axis; the max(1, ...) keeps the
     * division defined if directions were 1. Each arrow starts half a block out along its own
     * direction, just below eye height, is set on fire, and deals base damage 5 at speed 2.8 with
     * inaccuracy 1.
     */
    public static void castZhugeLiangLute(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        Vec3 look = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle();

        int arrowsToShoot = 3;
        int directions = 3;
        float spreadAngle = 30.0f;
        double finalDamage = 5.0;

        // With more arrows than directions, dirIndex wraps with the modulo below, so arrow 3 would
        // reuse the -15 degree heading.
        float step = spreadAngle / Math.max(1, (directions - 1));

        for (int i = 0; i < arrowsToShoot; ++i) {
            int dirIndex = i % directions;
            float currentRot = -spreadAngle / 2.0f + (step * dirIndex);
            Vec3 angle = look.yRot((float) Math.toRadians(currentRot));

            Arrow arrow = EntityType.ARROW.create(world);
            if (arrow != null) {
                arrow.setOwner(devk);
                arrow.setPos(devk.getX() + angle.x * 0.5, devk.getEyeY() - 0.1 + angle.y * 0.5, devk.getZ() + angle.z * 0.5);
                arrow.shoot(angle.x, angle.y, angle.z, 2.8f, 1.0f);
                arrow.igniteForSeconds(100.0f);
                arrow.setBaseDamage(finalDamage);
                world.addFreshEntity(arrow);
            }
        }
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.0f, 1.4f);
    }

    // =========================================================================
    // 3. Priest Wing
    // =========================================================================

    public static void castPriestWing(ServerLevel world, DeveloperKEntity devk) {
        // Self-cleanse. It draws rings of sparks, then undoes the lockdowns that
        // shouldPriestPurify looks for, and finally adds a short speed burst and a white glow.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 1.2f);

        // yOffset steps 0.0, 0.4, ... 2.0; the next value, 2.4, exceeds 2.2 and ends the loop.
        // That gives six rings of 20 sparks at radius 1.2, each spark pi/10 radians from the next.
        for (double yOffset = 0.0; yOffset <= 2.2; yOffset += 0.4) {
            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10.0);
                double px = devk.getX() + Math.cos(angle) * 1.2;
                double pz = devk.getZ() + Math.sin(angle) * 1.2;
                LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, px, devk.getY() + yOffset, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        GlobalStunHandler.removeStun(devk);

        // Removes entity tags of these names as well as the persistent-data keys below, and turns
        // gravity and AI back on.
        devk.removeTag("IsIcefied");
        devk.removeTag("IsMummified");
        devk.setNoGravity(false);
        devk.setNoAi(false);

        CompoundTag data = devk.getPersistentData();
        // Every listed timer and saved-name key is deleted outright. A missing key reads as 0
        // later, which the confusion section of onEntityTick and shouldPriestPurify treat as
        // inactive.
        String[] keys = {"LsAbsoluteStun", "LsStunType", "DevKIcemanFrozen", "DevKIcemanBreakGrace", "DevKMagTimer",
                "ConfusionTimer", "BarrierTrapTime", "EarthMageStun", "PlayerChaosTimer", "PharaohSavedName", "IcemanSavedName",
                "IsIcefied", "IsMummified"};
        for (String key : keys) data.remove(key);

        // Iterates a copy because removeEffect changes the live effect collection. Changing a
        // collection during its own for-each loop would throw ConcurrentModificationException.
        List<MobEffectInstance> effects = new ArrayList<>(devk.getActiveEffects());
        for (MobEffectInstance inst : effects) {
            if (inst.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                devk.removeEffect(inst.getEffect());
            }
        }
        // Speed amplifier 2 for 20 ticks, added after harmful effects are removed so the purge
        // loop cannot touch it.
        devk.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20, 2, false, false));

        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE, 0.8f, 1.5f);

        // Puts the boss on a white scoreboard team so the 40-tick GLOWING outline shows white. The
        // team is created the first time and found by name on later casts.
        Scoreboard board = world.getScoreboard();
        String teamName = "PriestGlowWhite";
        PlayerTeam team = board.getPlayerTeam(teamName);
        if (team == null) {
            team = board.addPlayerTeam(teamName);
            team.setColor(ChatFormatting.WHITE);
        }
        board.addPlayerToTeam(devk.getScoreboardName(), team);

        data.putInt("PriestGlowTimer", 40);
        data.putString("PriestGlowTeam", teamName);
        devk.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
    }

    // =========================================================================
    // 4. Devil Wing
    // =========================================================================

    public static void spawnDevilWingBat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Spawns one DevilWingSummonEntity in front of the boss with a small random offset: side
        // ranges over ±0.75 blocks and up over ±0.5. The right vector is look crossed with world
        // up, which is near zero when aiming straight up or down, so the x axis is used instead to
        // avoid normalizing a zero vector.
        Vec3 look = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle();

        double side = (RANDOM.nextDouble() - 0.5) * 1.5;
        double up = (RANDOM.nextDouble() - 0.5) * 1.0;

        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 0.001) right = new Vec3(1, 0, 0);
        right = right.normalize();

        // Spawn point: 65% of the boss's height, one block along the aim, moved sideways by side,
        // plus up + 0.2. Example: side 0.5 and up -0.1 place the bat 0.5 blocks to the right and
        // 0.1 blocks above the 65% mark.
        Vec3 spawnPos = devk.position()
                .add(0, devk.getBbHeight() * 0.65, 0)
                .add(look.scale(1.0))
                .add(right.scale(side))
                .add(0, up + 0.2, 0);

        DevilWingSummonEntity bat = new DevilWingSummonEntity(
                LostSagaItemModEntities.DEVIL_WING_SUMMON.get(), world);
        // Bat faces the boss's yaw and pitch, with body and head yaw set to match so it does not
        // turn on its first tick.
        bat.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, devk.getYRot(), devk.getXRot());
        bat.yBodyRot = devk.getYRot();
        bat.setYHeadRot(devk.getYRot());

        // The launch direction leans 30% toward the same random offset, so successive bats spread
        // apart; the bat leaves at 0.6 blocks per tick.
        Vec3 shootDir = look.add(right.scale(side * 0.3)).add(0, up * 0.3, 0).normalize();
        bat.setDeltaMovement(shootDir.scale(0.6));

        // DevKSummonHelper.mark receives the boss, the target, 40 and 4.0. The DevKDevilBat flag
        // set after it is what canHit checks, so attacks filtered by canHit skip this bat.
        DevKSummonHelper.mark(bat, devk, target, 40, 4.0f);
        bat.getPersistentData().putFloat("SummonDamage", 4.0f);
        bat.getPersistentData().putBoolean("DevKDevilBat", true);

        world.addFreshEntity(bat);

        // Takeoff sound on a 1-in-3 roll, which keeps rapid repeated spawns quieter.
        if (RANDOM.nextInt(3) == 0) {
            world.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z,
                    SoundEvents.BAT_TAKEOFF, SoundSource.HOSTILE, 0.4f, 1.3f);
        }
    }

    // =========================================================================
    // 5. Magnet Wing
    // =========================================================================

    public static void spawnMagnetWingCastVisual(ServerLevel world, DeveloperKEntity devk) {
        // Telegraph for Magnet Wing. Four dust lines run from 4 blocks out and 4 blocks up down
        // toward the boss's centre, about twenty points each at 0.2-block steps: blue along ±x and
        // red along ±z.
        double pX = devk.getX();
        double pY = devk.getY() + 1.0;
        double pZ = devk.getZ();

        for (double dist = 4.0; dist > 0; dist -= 0.2) {
            double height = pY + dist;
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f), pX + dist, height, pZ, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f), pX - dist, height, pZ, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f), pX, height, pZ + dist, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f), pX, height, pZ - dist, 1, 0, 0, 0, 0);
        }

        world.playSound(null, devk.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, SoundSource.HOSTILE, 1.5f, 1.8f);
    }

    /**
     * Damages and stuns every hittable entity within 8 horizontal blocks, then moves them by
     * distance: those within 3 blocks are flung outward, the rest are pulled in. The rings drawn
     * first show the 8-block pull radius in blue and the 3-block throw radius in red, one dust
     * point every 4 degrees.
     */
    public static void castMagnetWing(ServerLevel world, DeveloperKEntity devk) {
        world.playSound(null, devk.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5f, 0.5f);
        world.playSound(null, devk.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.5f, 1.2f);

        double suckRadius = 8.0;
        double throwRadius = 3.0;

        for (int i = 0; i < 360; i += 4) {
            double rad = Math.toRadians(i);
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f),
                    devk.getX() + Math.cos(rad) * suckRadius, devk.getY() + 0.2, devk.getZ() + Math.sin(rad) * suckRadius, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f),
                    devk.getX() + Math.cos(rad) * throwRadius, devk.getY() + 1.2, devk.getZ() + Math.sin(rad) * throwRadius, 1, 0, 0, 0, 0);
        }

        float finalDmg = 10.0f;
        int ccTicks = 40;

        // The query box grows from the boss's bounding box, so its corners and height reach past 8
        // blocks. The horizontal distance test below trims the area to a circle and ignores
        // height.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class,
                devk.getBoundingBox().inflate(suckRadius));

        for (LivingEntity target : targets) {
            if (canHit(devk, target)) {
                double dX = target.getX() - devk.getX();
                double dZ = target.getZ() - devk.getZ();
                double dist = Math.sqrt(dX * dX + dZ * dZ);

                // A distance of 0, a target exactly above or below the boss's centre, is skipped
                // because both knockback branches divide by dist.
                if (dist <= 0 || dist > suckRadius) continue;

                // Zeroing invulnerableTime lets this hit land even if the target was damaged
                // moments ago and would still be inside its immunity window.
                target.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, target, devk.position(), 3, 3,
                        world.damageSources().mobAttack(devk), finalDmg);
                target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, ccTicks, 0, false, false, true));

                // hurtMarked makes the server send the new velocity to clients, so the knockback
                // below is seen by players.
                target.hurtMarked = true;

                // Example: a target 2 blocks east (dX 2, dZ 0) is thrown at (2.2, 0.4, 0). A
                // target 6 blocks east is pulled at (-1.5, 0.2, 0).
                if (dist <= throwRadius) {
                    target.setDeltaMovement((dX / dist) * 2.2, 0.4, (dZ / dist) * 2.2);
                } else {
                    target.setDeltaMovement(-(dX / dist) * 1.5, 0.2, -(dZ / dist) * 1.5);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private static void freezeMobAI(LivingEntity mob, int ticks) {
        mob.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, ticks, 0, false, false, true));
    }

    // =========================================================================
    // 6. Chaotic Doll
    // =========================================================================

    public static void castChaoticDoll(ServerLevel world, DeveloperKEntity devk) {
        // Places a spinning doll display 1.5 blocks ahead of the boss along its horizontal look,
        // 1.2 blocks above its feet. onEntityTick counts DollAge down and, at 0, bursts and
        // confuses entities within 3.5 blocks.
        world.playSound(null, devk.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, SoundSource.HOSTILE, 1.0f, 0.8f);
        Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
        if (d != null) {
            Vec3 look = devk.getLookAngle().normalize();
            Vec3 spawnPos = new Vec3(devk.getX() + look.x * 1.5, devk.getY() + 1.2, devk.getZ() + look.z * 1.5);
            d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

            // Display fields such as item, display mode and transformation are set by saving the
            // entity to a tag, editing the keys the vanilla display format reads, and loading the
            // tag back.
            CompoundTag t = new CompoundTag();
            d.saveWithoutId(t);
            CompoundTag i = new CompoundTag();
            i.putString("id", "lost_saga_item:chaotic_doll");
            i.putInt("count", 1);
            t.put("item", i);
            t.putString("item_display", "fixed");

            CompoundTag trans = new CompoundTag();
            trans.put("scale", floatList3(1.5f, 1.5f, 1.5f));
            t.put("transformation", trans);

            // teleport_duration 0 makes position changes show at once instead of being smoothed on
            // clients.
            t.putInt("teleport_duration", 0);
            d.load(t);
            d.addTag("DevKChaoticDollDummy");
            // DollAge 9: the tick code rotates the doll 40 degrees per tick while decrementing, so
            // it bursts on the tenth tick after spawning, having turned a full 360 degrees. The
            // DollOwner UUID is what spares the boss from its own burst.
            d.getPersistentData().putInt("DollAge", 9);
            d.getPersistentData().putInt("DollLvl", 0);
            d.getPersistentData().putUUID("DollOwner", devk.getUUID());
            world.addFreshEntity(d);
        }
    }

    /**
     * Two ink puffs circle 1.2 blocks around the boss in opposite directions at 0.8 radians per
     * tick, about one turn every 8 ticks. The angle comes from tickCount, so the method keeps no
     * state and can be called on any tick of a cast.
     */
    public static void tickChaoticCastParticles(ServerLevel world, DeveloperKEntity devk) {
        double radius = 1.2;
        double angle1 = devk.tickCount * 0.8;
        double angle2 = -devk.tickCount * 0.8;
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, devk.getX() + Math.cos(angle1) * radius, devk.getY() + 1.0, devk.getZ() + Math.sin(angle1) * radius, 2, 0.1, 0.1, 0.1, 0.0);
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, devk.getX() + Math.cos(angle2) * radius, devk.getY() + 1.0, devk.getZ() + Math.sin(angle2) * radius, 2, 0.1, 0.1, 0.1, 0.0);
    }

    // =========================================================================
    // 7. Death Cloak
    // =========================================================================

    public static void castDeathCloak(ServerLevel world, DeveloperKEntity devk) {
        // Starts a 200-tick aura stored in DevKDeathCloakBuffTimer, which onEntityTick counts
        // down. The cast itself only plays a sound and draws ten filled rings of soul flame, from
        // radius 0.5 to 5 blocks, showing the aura's reach.
        devk.getPersistentData().putInt("DevKDeathCloakBuffTimer", 200);
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5f, 0.8f);

        for (double r = 0.5; r <= 5.0; r += 0.5) {
            for (int i = 0; i < 30; i++) {
                double angle = i * (Math.PI / 15.0);
                LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME,
                        devk.getX() + Math.cos(angle) * r,
                        devk.getY() + 0.1,
                        devk.getZ() + Math.sin(angle) * r, 1, 0, 0, 0, 0.02);
            }
        }
    }

    // =========================================================================
    // 8. Size Bag
    // =========================================================================

    public static void castSizeBag(ServerLevel world, DeveloperKEntity devk) {
        // Throws a size orb display. It starts just below eye height with velocity equal to the
        // look vector times 1.2 plus 0.2 upward, and tickSizeBagOrb moves it until it hits
        // something or its 100 ticks run out.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.SNOWBALL_THROW, SoundSource.HOSTILE, 1.0f, 0.4f);

        Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
        if (orb == null) return;

        orb.setPos(devk.getX(), devk.getEyeY() - 0.2, devk.getZ());

        CompoundTag t = new CompoundTag();
        orb.saveWithoutId(t);
        // billboard "center" keeps the orb's face turned toward each viewer.
        t.putString("billboard", "center");

        CompoundTag itemTag = new CompoundTag(); itemTag.putString("id", "lost_saga_item:size_orb"); itemTag.putInt("count", 1);
        t.put("item", itemTag);

        orb.load(t);
        orb.setDeltaMovement(devk.getLookAngle().scale(1.2).add(0, 0.2, 0));
        orb.addTag("DevKSizeBagOrb");
        orb.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        orb.getPersistentData().putInt("OrbLife", 100);
        world.addFreshEntity(orb);
    }

    /**
     * Moves the orb with setPos and applies its own gravity. Life is checked first, so an expired
     * orb is removed without moving. Then 0.05 is subtracted from vertical speed, and the next
     * position is tested for block and entity contact before the move. Example: launched level
     * with 0.2 up, vertical speed runs 0.15, 0.10, 0.05, 0 and then negative, so the arc peaks on
     * the fourth tick.
     */
    private static void tickSizeBagOrb(ServerLevel world, Display.ItemDisplay orb) {
        CompoundTag data = orb.getPersistentData();
        int life = data.getInt("OrbLife");
        if (life <= 0) { orb.discard(); return; }
        data.putInt("OrbLife", life - 1);

        // Apply gravity simulation since display doesn't naturally have it
        Vec3 currMotion = orb.getDeltaMovement();
        orb.setDeltaMovement(currMotion.add(0, -0.05, 0));
        currMotion = orb.getDeltaMovement();

        Vec3 currPos = orb.position();
        Vec3 nextPos = currPos.add(currMotion);

        boolean hitBlock = false;
        boolean hitEntity = false;

        // Block contact tests the whole bounding box shifted by this tick's motion. On contact the
        // explosion happens at the current position, before any move, so the orb does not sink
        // into the wall.
        AABB orbBox = orb.getBoundingBox().move(currMotion);
        Iterable<VoxelShape> collisions = world.getBlockCollisions(orb, orbBox);
        if (collisions.iterator().hasNext()) hitBlock = true;

        // Entity contact uses a segment test: each nearby living entity's box, grown by 0.3, must
        // intersect the path from the current to the next position. This way a fast orb cannot
        // skip past a target between ticks.
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, orb.getBoundingBox().expandTowards(currMotion).inflate(0.5))) {
            if (e.getBoundingBox().inflate(0.3).clip(currPos, nextPos).isPresent()) {
                hitEntity = true;
                break;
            }
        }

        if (hitBlock || hitEntity) {
            executeSizeExplosion(world, orb.position());
            orb.discard();
        } else {
            orb.setPos(nextPos.x, nextPos.y, nextPos.z);
        }
    }

    /**
     * Totem particles: 150 spread over a 2.5-block disc, using the square root of a uniform value
     * so points fall evenly across the area rather than bunching at the centre, and 50 more
     * launched outward from half a block up.
     */
    private static void executeSizeExplosion(ServerLevel world, Vec3 pos) {
        world.playSound(null, BlockPos.containing(pos), SoundEvents.TOTEM_USE, SoundSource.HOSTILE, 1.0f, 1.5f);
        for (int i = 0; i < 150; i++) {
            double angle = Math.random() * Math.PI * 2; double r = Math.sqrt(Math.random()) * 2.5;
            LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, pos.x + Math.cos(angle) * r, pos.y + 0.1, pos.z + Math.sin(angle) * r, 1, 0, 0.1, 0, 0.05);
        }
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * Math.PI * 2; double speed = 0.2 + Math.random() * 0.3;
            LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, pos.x, pos.y + 0.5, pos.z, 0, Math.cos(angle) * speed, 0.2 + Math.random() * 0.5, Math.sin(angle) * speed, 0.5);
        }

        // Effect Application Logic
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, new AABB(pos.x - 2.5, pos.y - 2.5, pos.z - 2.5, pos.x + 2.5, pos.y + 2.5, pos.z + 2.5));
        // Every living entity in the 5-block cube around the impact gets NEW_SIZE, with an
        // amplifier drawn uniformly from 0 to 5 and a duration from 200 to 300 ticks inclusive.
        // Removing the old effect first stops addEffect from keeping a longer or stronger existing
        // instance, so each hit re-rolls the size.
        for (LivingEntity target : targets) {
            // Random amplifier 0-5
            int sizeRoll = world.random.nextInt(6);

            // Random Duration 200-300 ticks
            int sizeDuration = 200 + world.random.nextInt(101);

            // Remove existing to ensure refresh
            target.removeEffect(LostSagaItemModMobEffects.NEW_SIZE);

            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_SIZE, sizeDuration, sizeRoll, false, false, true));
        }
    }

    // =========================================================================
    // 9. Indian Stinger
    // =========================================================================

    public static void castIndianStinger(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Launches a 0.4-scale orb at 2 blocks per tick toward the target's mid-height, or along
        // the look vector. tickIndianOrb carries it for at most 60 ticks, about 120 blocks. The
        // boss's level is copied in at cast time, so later level changes do not alter this orb's
        // poison.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.LLAMA_SPIT, SoundSource.HOSTILE, 1.2f, 1.0f);

        Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
        if (orb == null) return;

        Vec3 dir = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle().normalize();
        orb.setPos(devk.getX() + dir.x * 0.5, devk.getEyeY() - 0.2, devk.getZ() + dir.z * 0.5);

        CompoundTag t = new CompoundTag();
        orb.saveWithoutId(t);
        t.putString("billboard", "center");

        CompoundTag itemTag = new CompoundTag(); itemTag.putString("id", "lost_saga_item:mecha_orb"); itemTag.putInt("count", 1); t.put("item", itemTag);
        CompoundTag transform = new CompoundTag(); transform.put("scale", floatList3(0.4f, 0.4f, 0.4f)); t.put("transformation", transform);

        orb.load(t);
        orb.setDeltaMovement(dir.scale(2.0));
        orb.addTag("DevKIndianMechaOrb");
        orb.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        orb.getPersistentData().putInt("OrbLife", 60);
        orb.getPersistentData().putInt("DevKLevel", DeveloperKBossLevelHandler.getLevel(devk));
        world.addFreshEntity(orb);
    }

    /**
     * Each tick the orb expires if its life is spent, trails green and dark dust, and is removed
     * if the block containing the next position has a collision shape. Otherwise it tests
     * non-allies along the path, and moves only if nothing was hit.
     */
    private static void tickIndianOrb(ServerLevel world, Display.ItemDisplay orb) {
        CompoundTag data = orb.getPersistentData();
        int life = data.getInt("OrbLife");
        if (life <= 0) { orb.discard(); return; }
        data.putInt("OrbLife", life - 1);

        Vec3 currMotion = orb.getDeltaMovement();
        Vec3 currPos = orb.position();
        Vec3 nextPos = currPos.add(currMotion);

        for (int i = 0; i < 3; i++) {
            org.joml.Vector3f color = world.random.nextBoolean() ? new org.joml.Vector3f(0, 0.4f, 0) : new org.joml.Vector3f(0.1f, 0.1f, 0.1f);
            LostSagaParticleHelper.force(world, new DustParticleOptions(color, 0.8f), currPos.x + (world.random.nextDouble() - 0.5) * 0.2, currPos.y + 0.2 + (world.random.nextDouble() - 0.5) * 0.2, currPos.z + (world.random.nextDouble() - 0.5) * 0.2, 1, 0, 0, 0, 0);
        }

        BlockPos nextBlock = BlockPos.containing(nextPos);
        if (!world.getBlockState(nextBlock).getCollisionShape(world, nextBlock).isEmpty()) {
            orb.discard(); return;
        }

        // The owner is re-resolved from the stored UUID on every tick. If the owner is gone,
        // isAlly treats every entity as a victim.
        UUID ownerId = data.hasUUID("OwnerUUID") ? data.getUUID("OwnerUUID") : null;
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, orb.getBoundingBox().expandTowards(currMotion).inflate(0.5))) {
            if (e.isAlive() && !isAlly(ownerId, e, world)) {
                if (e.getBoundingBox().inflate(0.3).clip(currPos, nextPos).isPresent()) {

                    e.invulnerableTime = 0;
                    DevKSkillBalance.hurtWithShield(world, e, orb.position(), 3, 10,
                            world.damageSources().generic(), 0.5f);

                    // The level is clamped to 1..100, and 51 or more gives poison amplifier 2,
                    // otherwise 1. Example: a missing DevKLevel reads 0, clamps to 1, and gives
                    // amplifier 1. The orb is discarded after its first victim, so it hits at most
                    // one entity.
                    int devKLevel = Math.max(1, Math.min(100, data.getInt("DevKLevel")));
                    int poisonAmp = devKLevel >= 51 ? 2 : 1;
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, poisonAmp));
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1));

                    world.playSound(null, e.blockPosition(), SoundEvents.ARROW_HIT, SoundSource.HOSTILE, 1.0f, 1.2f);
                    orb.discard();
                    return;
                }
            }
        }
        orb.setPos(nextPos.x, nextPos.y, nextPos.z);
    }

    // =========================================================================
    // 10. Fujin Cloak
    // =========================================================================

    public static void castFujinCloak(ServerLevel world, DeveloperKEntity devk) {
        // Spawns four invisible anchors (scale 0) 25 blocks out at 90-degree steps, the first at
        // the boss's yaw plus 90 degrees. tickFujinTornado then walks each anchor toward the
        // owner, drawing the tornado and launching whatever it touches.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.WIND_CHARGE_THROW, SoundSource.HOSTILE, 2.0f, 0.5f);
        float yawRad = (float) Math.toRadians(devk.getYRot() + 90.0f);

        for (int i = 0; i < 4; i++) {
            Display.ItemDisplay tornado = EntityType.ITEM_DISPLAY.create(world);
            if (tornado != null) {
                double angle = yawRad + i * (Math.PI / 2.0);

                // Spawn 25 blocks away
                tornado.setPos(devk.getX() + Math.cos(angle) * 25.0, devk.getY(), devk.getZ() + Math.sin(angle) * 25.0);

                CompoundTag t = new CompoundTag();
                tornado.saveWithoutId(t);
                CompoundTag transform = new CompoundTag();
                transform.put("scale", floatList3(0.0f, 0.0f, 0.0f)); t.put("transformation", transform);
                tornado.load(t);
                tornado.addTag("DevKFujinTornadoAnchor");
                tornado.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
                tornado.getPersistentData().putInt("TornadoLife", 300);
                world.addFreshEntity(tornado);
            }
        }
    }

    /**
     * Removal checks come first. Spent life ends in a cloud burst, a missing or dead owner removes
     * the anchor silently, and an anchor within 1.5 blocks of the owner pops with a sound.
     * Otherwise it steps 0.4 blocks toward the owner's feet, so from 25 blocks out it arrives in
     * roughly 60 ticks if the boss stands still, well inside its 300-tick life.
     */
    private static void tickFujinTornado(ServerLevel world, Display.ItemDisplay tornado) {
        CompoundTag data = tornado.getPersistentData();
        int life = data.getInt("TornadoLife");
        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, tornado.getX(), tornado.getY() + 2.0, tornado.getZ(), 30, 2.0, 2.0, 2.0, 0.1);
            tornado.discard(); return;
        }
        data.putInt("TornadoLife", life - 1);

        Entity owner = data.hasUUID("OwnerUUID") ? world.getEntity(data.getUUID("OwnerUUID")) : null;
        if (!(owner instanceof LivingEntity livingOwner) || !livingOwner.isAlive()) { tornado.discard(); return; }

        if (tornado.position().distanceTo(livingOwner.position()) <= 1.5) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, tornado.getX(), tornado.getY() + 1.0, tornado.getZ(), 20, 1.0, 1.0, 1.0, 0.1);
            world.playSound(null, tornado.getX(), tornado.getY(), tornado.getZ(), SoundEvents.WIND_CHARGE_BURST, SoundSource.HOSTILE, 1.0f, 1.5f);
            tornado.discard(); return;
        }

        // Converge on the owner at 0.4 blocks per tick
        Vec3 dirToOwner = livingOwner.position().subtract(tornado.position());
        tornado.setDeltaMovement(dirToOwner.normalize().scale(0.4));

        Vec3 next = tornado.position().add(tornado.getDeltaMovement());
        tornado.setPos(next.x, next.y, next.z);

        double tX = tornado.getX(); double tY = tornado.getY(); double tZ = tornado.getZ();
        // Particle column: seven layers one block apart, widening from 0.5 to 2.3 blocks. Each
        // layer has three points 120 degrees apart that rotate with game time, and even layers add
        // gust particles.
        for (int y = 0; y < 7; y++) {
            double radius = 0.5 + y * 0.3;
            for (int pp = 0; pp < 3; pp++) {
                double theta = (world.getGameTime() * 0.5) + pp * (Math.PI * 2 / 3);
                LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, tX + Math.cos(theta) * radius, tY + y, tZ + Math.sin(theta) * radius, 1, 0, 0, 0, 0);
                if (y % 2 == 0) LostSagaParticleHelper.force(world, ParticleTypes.GUST, tX + Math.cos(theta) * radius, tY + y, tZ + Math.sin(theta) * radius, 1, 0, 0, 0, 0);
            }
        }
        // Wind sound every 10 ticks of remaining life.
        if (life % 10 == 0) world.playSound(null, tornado.getX(), tornado.getY(), tornado.getZ(), SoundEvents.WIND_CHARGE_THROW, SoundSource.HOSTILE, 0.8f, 1.5f);

        // The hit box spans 2 blocks each side and from 1 below to 6 above the anchor.
        // FujinTornadoHit stores the game time before which the entity cannot be hit again, a
        // 40-tick cooldown per entity that all four tornadoes share. A missing key reads 0, so the
        // first contact always hits.
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, new AABB(tX - 2.0, tY - 1.0, tZ - 2.0, tX + 2.0, tY + 6.0, tZ + 2.0))) {
            if (isAlly(target, livingOwner)) continue;

            if (world.getGameTime() >= target.getPersistentData().getLong("FujinTornadoHit")) {
                target.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, target, livingOwner.position(), 3, 5,
                        world.damageSources().mobAttack(livingOwner), 10.0f);

                // Launches straight up at 2.6 and starts a 60-tick spin, which onEntityTick
                // applies at 45 degrees per tick.
                target.setDeltaMovement(0.0, 2.6, 0.0); target.hurtMarked = true;
                target.getPersistentData().putInt("FujinSpinTimer", 60);
                target.getPersistentData().putLong("FujinTornadoHit", world.getGameTime() + 40);
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WIND_CHARGE_BURST, SoundSource.HOSTILE, 1.5f, 1.0f);
            }
        }
    }

    // =========================================================================
    // 11. War Horn (stun that breaks on the next hit)
    // =========================================================================

    private static int devPlus(DeveloperKEntity devk) {
        // Maps boss level onto a 1..30 scale: 1 + round((lvl - 1) * 29 / 99), clamped. Level 1
        // gives 1, level 50 gives 1 + round(14.35) = 15, and level 100 gives 30.
        int lvl = DeveloperKBossLevelHandler.getLevel(devk);
        return Math.max(1, Math.min(30, 1 + Math.round((lvl - 1) * 29.0f / 99.0f)));
    }

    /**
     * Scales a control duration from 100 ticks at plus 1 to 100 + round(29 * 3.4482758) = 200 at
     * plus 30. Plus 15 gives 100 + round(48.28) = 148.
     */
    private static int ccTicks(DeveloperKEntity devk) {
        int plus = devPlus(devk);
        return 100 + Math.round((plus - 1) * 3.4482758f);
    }

    /**
     * Locks every hittable entity in a 30 by 10 by 30 box around the boss for 100 ticks. The
     * WarHornStunHit key ties three places together. onEntityTick freezes flagged entities while
     * the stun lasts and clears the key once it ends. onDevKWarHornVictimDamaged lifts both stun
     * and key on the first incoming damage.
     */
    public static void castWarHorn(ServerLevel world, DeveloperKEntity devk) {
        world.playSound(null, devk.blockPosition(),
                BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("minecraft:item.goat_horn.sound.5")),
                SoundSource.HOSTILE,
                3.0f, 1.0f);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, new AABB(
                devk.getX() - 15.0, devk.getY() - 5.0, devk.getZ() - 15.0,
                devk.getX() + 15.0, devk.getY() + 5.0, devk.getZ() + 15.0))) {
            if (!canHit(devk, target)) continue;

            int stunTicks = 100;
            // Mark victim so the stun is broken by the next hit (tag cleared when hit)
            CompoundTag data = target.getPersistentData();
            // The flag is stored as an int, but only its presence is checked later, with contains.
            data.putInt("WarHornStunHit", 1);

            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, stunTicks, 0, false, false, true));
            // Velocity and fall distance are zeroed so an airborne victim stops at once and
            // carries no built-up fall distance. Weakness amplifier 10 runs alongside the stun for
            // the same 100 ticks.
            target.setDeltaMovement(0.0f, 0.0f, 0.0f);
            target.fallDistance = 0.0f;
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, stunTicks, 10, false, false));
        }
    }

    // =========================================================================
    // 12. Galaxy Ruinous Meteor
    // =========================================================================

    public static void castGalaxyMeteor(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Marks the impact at the target's feet, or 35 blocks along the look, and queues a 15-tick
        // strike of 20 damage. The level tick draws the falling meteor and resolves the blast.
        Vec3 targetPos = (target != null && target.isAlive())
                ? target.position()
                : devk.getEyePosition().add(devk.getLookAngle().scale(35.0));

        ACTIVE_GALAXY_METEORS.add(new GalaxyMeteorStrike(targetPos.x, targetPos.y, targetPos.z, 15, 20.0f, devk.getUUID(), world.dimension()));
        // The warning sound plays 10 blocks above the impact, where the meteor's drawn fall
        // begins.
        world.playSound(null, targetPos.x, targetPos.y + 10.0, targetPos.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 2.0f, 0.5f);
    }

    // State management for Galaxy meteor
    private static final List<GalaxyMeteorStrike> ACTIVE_GALAXY_METEORS = new ArrayList<>();

    /**
     * startTimer keeps the initial count, so the level tick can compute the drawn height as a
     * fraction of the time left.
     */
    private static final class GalaxyMeteorStrike {
        double x, y, z; int timer; int startTimer; float damage; UUID ownerId; ResourceKey<Level> dimension;
        GalaxyMeteorStrike(double x, double y, double z, int timer, float damage, UUID ownerId, ResourceKey<Level> dimension) {
            this.x = x; this.y = y; this.z = z; this.timer = timer; this.startTimer = timer; this.damage = damage; this.ownerId = ownerId; this.dimension = dimension;
        }
    }

    // =========================================================================
    // 13. Slasher Helmet
    // =========================================================================

    public static void castSlasherSign(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Throws a 3x-scale helmet disc as a boomerang: phase 0 flies straight and phase 1 homes
        // back to the boss. tickSlasherSignDisc handles both phases plus the pull and damage. The
        // disc's direction, start point, yaw, spin angle, damage and 200-tick life are stored in
        // persistent data.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.ZOMBIE_VILLAGER_CURE, SoundSource.HOSTILE, 1.0f, 1.5f);
        Display.ItemDisplay disc = EntityType.ITEM_DISPLAY.create(world);
        if (disc == null) return;

        Vec3 look = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle().normalize();

        // The spawn point is 1.2 blocks along the aim from the eyes; phase 0 measures its 15-block
        // range from here.
        Vec3 spawnPos = devk.getEyePosition().add(look.scale(1.2));
        disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        // Yaw in radians with the sign flipped, used for the initial model rotation and stored as
        // Yaw for the spin updates in the tick.
        float yaw = (float) Math.toRadians(-devk.getYRot());
        Quaternionf q = new Quaternionf().rotationY(yaw);

        CompoundTag t = new CompoundTag();
        disc.saveWithoutId(t);
        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", "lost_saga_item:slasher_helm_item");
        itemNbt.putInt("count", 1);
        t.put("item", itemNbt);
        t.putString("billboard", "fixed");

        CompoundTag trans = new CompoundTag();
        trans.put("translation", floatList3(0f, 0f, 0f));
        trans.put("left_rotation", floatList4(q.x, q.y, q.z, q.w));
        trans.put("scale", floatList3(3.0f, 3.0f, 3.0f));
        trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
        t.put("transformation", trans);
        t.putInt("interpolation_duration", 0);
        t.putInt("start_interpolation", 0);
        disc.load(t);
        // The position is set again after load, because load reads the position back from the tag.
        disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        disc.addTag("DevKSlasherSignDisc");
        CompoundTag pd = disc.getPersistentData();
        pd.putDouble("DX", look.x);
        pd.putDouble("DY", look.y);
        pd.putDouble("DZ", look.z);
        pd.putDouble("SX", spawnPos.x);
        pd.putDouble("SY", spawnPos.y);
        pd.putDouble("SZ", spawnPos.z);
        pd.putInt("Phase", 0);
        // FinalDmg 3 is applied per pull pulse, every 10 disc ticks, to each entity caught in the
        // drag radius.
        pd.putFloat("FinalDmg", 3.0f);
        pd.putUUID("Owner", devk.getUUID());
        pd.putFloat("Yaw", yaw);
        pd.putFloat("RollAngle", 0f);

        pd.putInt("LifeTicks", 200);
        world.addFreshEntity(disc);
    }

    // =========================================================================
    // Flamethrower
    // =========================================================================

    public static void tickFlamethrower(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Flame cone. Timing follows the boss's tickCount: sounds play on multiples of 10, damage
        // on multiples of 5, and flames on every call. Flames sit every half block from 1 to 7
        // blocks along the aim, with Gaussian scatter of 0.15 per block of distance so the cone
        // widens, and smoke is added beyond 3 blocks.
        if (devk.tickCount % 10 == 0) {
            world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8f, 1.2f);
            world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.5f, 0.8f);
        }
        Vec3 eyePos = devk.getEyePosition();
        Vec3 look = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eyePos).normalize()
                : devk.getLookAngle().normalize();

        for (double d = 1.0; d <= 7.0; d += 0.5) {
            double spread = d * 0.15;
            double px = eyePos.x + look.x * d + (world.random.nextGaussian() * spread);
            double py = eyePos.y + look.y * d + (world.random.nextGaussian() * spread) - 0.2;
            double pz = eyePos.z + look.z * d + (world.random.nextGaussian() * spread);
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, px, py, pz, 2, 0.1, 0.1, 0.1, 0.05);
            if (d > 3.0) LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, px, py, pz, 1, 0.2, 0.2, 0.2, 0.02);
        }

        // Candidates come from the boss's box stretched 7 blocks along the aim and grown by 2. The
        // dot test keeps only those whose direction from the boss's feet lies within 60 degrees of
        // the aim (cosine above 0.5). Example: a victim 45 degrees off the aim has a dot of about
        // 0.71 and burns; one at 70 degrees has about 0.34 and is spared.
        if (devk.tickCount % 5 == 0) {
            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class,
                    devk.getBoundingBox().expandTowards(look.scale(7.0)).inflate(2.0),
                    e -> e.isAlive() && canHit(devk, e))) {
                if (look.dot(victim.position().subtract(devk.position()).normalize()) > 0.5) {
                    victim.invulnerableTime = 0;
                    DevKSkillBalance.hurtWithShield(world, victim, devk.position(), 3, 15,
                            world.damageSources().generic(), 2.0f);
                    // Each damaging pulse deals 2 and sets 3 seconds of fire, so standing in the
                    // cone renews the burning.
                    victim.igniteForSeconds(3.0f);
                    victim.hurtMarked = true;
                }
            }
        }
    }

    // =========================================================================
    // Blaze Cape Charge Shot
    // =========================================================================

    public static void shootBlazeCapeCharge(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Spawns a half-scale blaze charge display 1.2 blocks out along the aim. Only the
        // direction is stored; tickBlazeCapeCharge advances the charge 1.2 blocks per tick and
        // removes it once its age passes 60.
        Vec3 look = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle().normalize();

        Vec3 spawnPos = devk.getEyePosition().add(look.scale(1.2));

        Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
        if (d == null) return;
        d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        CompoundTag t = new CompoundTag();
        d.saveWithoutId(t);
        t.putString("billboard", "center");
        net.minecraft.nbt.CompoundTag item = new net.minecraft.nbt.CompoundTag();
        item.putString("id", "lost_saga_item:blaze_charge");
        item.putInt("count", 1);
        t.put("item", item);
        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(0.5f, 0.5f, 0.5f));
        t.put("transformation", trans);
        d.load(t);

        d.addTag("DevKBlazeCapeCharge");
        CompoundTag pd = d.getPersistentData();
        pd.putUUID("Owner", devk.getUUID());
        pd.putDouble("DX", look.x);
        pd.putDouble("DY", look.y);
        pd.putDouble("DZ", look.z);
        pd.putInt("Age", 0);

        world.addFreshEntity(d);
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    // =========================================================================
    // Rainbow Vulcan
    // =========================================================================

    public static void castRainbowVulcan(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Creates a piercing projectile display one block out along the aim, lit at full block and
        // sky brightness. tickRainbowVulcanProjectile moves it, colours its trail, and hits each
        // victim once.
        Display.ItemDisplay projectile = EntityType.ITEM_DISPLAY.create(world);
        if (projectile == null) return;

        Vec3 dir = (target != null && target.isAlive())
                ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(devk.getEyePosition()).normalize()
                : devk.getLookAngle().normalize();

        projectile.setPos(devk.getEyePosition().add(dir.scale(1.0)).x, devk.getEyePosition().add(dir.scale(1.0)).y, devk.getEyePosition().add(dir.scale(1.0)).z);

        CompoundTag nbt = new CompoundTag();
        projectile.saveWithoutId(nbt);
        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", "lost_saga_item:none_item");
        itemNbt.putInt("count", 1);
        nbt.put("item", itemNbt);
        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        nbt.put("brightness", brightness);
        projectile.load(nbt);

        projectile.addTag("DevKRainbowVulcanProjectile");
        CompoundTag pd = projectile.getPersistentData();
        pd.putUUID("OwnerUUID", devk.getUUID());
        pd.putDouble("DirX", dir.x);
        pd.putDouble("DirY", dir.y);
        pd.putDouble("DirZ", dir.z);
        pd.putDouble("DistTravelled", 0.0);
        // HitList starts empty; each victim's UUID is appended after a comma so that one
        // projectile damages each entity only once.
        pd.putString("HitList", "");

        world.playSound(null, devk.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.5f, 2.0f);
        world.playSound(null, devk.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.0f, 0.8f);

        world.addFreshEntity(projectile);
    }

    // =========================================================================
    // Vulcan Anti-Smoke
    // =========================================================================

    public static void castVulcanSmoke(ServerLevel world, DeveloperKEntity devk) {
        // Drops an invisible anchor at the boss's feet that lasts 200 ticks. tickVulcanSmokeAnchor
        // fills a 5-block disc with smoke, hides the owner, and blinds and slows non-allies inside
        // it.
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.HOSTILE, 2.0f, 0.5f);

        Display.ItemDisplay anchor = EntityType.ITEM_DISPLAY.create(world);
        if (anchor == null) return;
        anchor.setPos(devk.getX(), devk.getY(), devk.getZ());
        CompoundTag t = new CompoundTag();
        anchor.saveWithoutId(t);
        CompoundTag transform = new CompoundTag();
        transform.put("scale", floatList3(0.0f, 0.0f, 0.0f));
        t.put("transformation", transform);
        anchor.load(t);

        anchor.addTag("DevKVulcanSmokeAnchor");
        anchor.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        anchor.getPersistentData().putInt("SmokeLife", 200);
        world.addFreshEntity(anchor);
    }

    // =========================================================================
    // MAIN EVENT LOOP
    // =========================================================================

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after each entity's tick on the server only and handles, in order: the boss's
        // death-cloak aura, the spin and war-horn lock on any living entity, the skill displays
        // picked by tag, and mob confusion. The sections are independent checks on the same
        // entity, so one entity can pass through several of them.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity().level() instanceof ServerLevel world)) return;

        // --- 0a. DevK Cloak Buff & Aura ---
        if (event.getEntity() instanceof DeveloperKEntity devk) {
            CompoundTag data = devk.getPersistentData();
            int buffTimer = data.getInt("DevKDeathCloakBuffTimer");
            if (buffTimer > 0) {
                data.putInt("DevKDeathCloakBuffTimer", buffTimer - 1);

                // The timer is read before it is decremented, so a 200-tick buff sees values 200
                // down to 1. Rings appear at 196, 182, ... 14. Slowness amplifier 2 and weakness
                // amplifier 1, 30 ticks each, are applied at 200, 190, ... 10. Each effect
                // outlasts the 10-tick gap, so hittable entities in range stay slowed without a
                // break.
                if (buffTimer % 14 == 0) {
                    for (int i = 0; i < 40; i++) {
                        double angle = i * (Math.PI / 20.0);
                        LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME,
                                devk.getX() + Math.cos(angle) * 5.0,
                                devk.getY() + 0.1,
                                devk.getZ() + Math.sin(angle) * 5.0, 1, 0, 0, 0, 0);
                    }
                }
                if (buffTimer % 10 == 0) {
                    // The range is the boss's box grown by 5 in every direction, a square that
                    // reaches past the 5-block flame ring at its corners.
                    for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(5.0))) {
                        if (!canHit(devk, target)) continue;
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, false, true));
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 1, false, false, true));
                    }
                }
            }
        }

        // --- 0b. Fujin Spin Tracker ---
        if (event.getEntity() instanceof LivingEntity living) {
            CompoundTag nbt = living.getPersistentData();
            if (nbt.getInt("FujinSpinTimer") > 0) {
                nbt.putInt("FujinSpinTimer", nbt.getInt("FujinSpinTimer") - 1);
                // Spin: 45 degrees per tick for 60 ticks turns the victim 2700 degrees, seven and
                // a half turns. Body and head yaw are set to match so the whole model rotates.
                living.setYRot(living.getYRot() + 45.0f); living.yBodyRot = living.getYRot(); living.yHeadRot = living.getYRot();
                living.hurtMarked = true;
            }
            // --- War Horn: lock victim while stunned; tag stays until the stun ends or a hit lands ---
            if (nbt.contains("WarHornStunHit")) {
                // While the stun lasts the victim is pinned on every tick. Once the stun is gone
                // for any reason, the flag is dropped here, so a later hit does not strip a stun
                // from some other source.
                if (living.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN)) {
                    // Force lock while the stun lasts
                    living.setDeltaMovement(0, 0, 0);
                    living.fallDistance = 0;
                    living.hurtMarked = true;

                    // Refresh massive weakness every 10 ticks
                    MobEffectInstance warHornStun = living.getEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
                    // Weakness 10 is renewed for 15 ticks whenever the stun's remaining duration
                    // is a multiple of 10. The renewals overlap, so weakness holds until the stun
                    // ends.
                    if (warHornStun != null && warHornStun.getDuration() % 10 == 0) {
                        living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 15, 10, false, false));
                    }

                    // Ash puffs every fifth tick of the victim's own tickCount mark it as locked.
                    if (living.tickCount % 5 == 0) {
                        LostSagaParticleHelper.force(world, ParticleTypes.ASH,
                                living.getX(), living.getY() + living.getBbHeight() / 2.0, living.getZ(),
                                2, 0.3, 0.4, 0.3, 0.01);
                    }
                } else {
                    nbt.remove("WarHornStunHit");
                }
            }
        }

        // --- 1. Size Bag Orb, Indian Mecha Orb, Fujin Anchor, Slasher Sign, Blaze Charge, Rainbow Vulcan, Smoke & Chaotic Doll ---
        if (event.getEntity() instanceof Display.ItemDisplay d) {
            // Dispatch by tag. Each cast method gives its display exactly one of these skill tags,
            // so exactly one routine runs for each display.
            if (d.getTags().contains("DevKSizeBagOrb")) tickSizeBagOrb(world, d);
            if (d.getTags().contains("DevKIndianMechaOrb")) tickIndianOrb(world, d);
            if (d.getTags().contains("DevKFujinTornadoAnchor")) tickFujinTornado(world, d);
            if (d.getTags().contains("DevKSlasherSignDisc")) tickSlasherSignDisc(world, d);
            if (d.getTags().contains("DevKBlazeCapeCharge")) tickBlazeCapeCharge(world, d);
            if (d.getTags().contains("DevKRainbowVulcanProjectile")) tickRainbowVulcanProjectile(world, d);
            if (d.getTags().contains("DevKVulcanSmokeAnchor")) tickVulcanSmokeAnchor(world, d);

            if (d.getTags().contains("DevKChaoticDollDummy")) {
                int age = d.getPersistentData().getInt("DollAge");
                // At age 0 the doll bursts into a ring of ink particles out to 3.5 blocks. If
                // DollOwner is missing, ownerUUID is null and equals never matches, so only the
                // two summon flags spare anyone.
                if (age <= 0) {
                    // Visuals Explosion
                    for (int i = 0; i < 360; i += 10) {
                        for(double r = 1.0; r <= 3.5; r += 0.5) {
                            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK,
                                    d.getX() + Math.cos(Math.toRadians(i)) * r, d.getY(), d.getZ() + Math.sin(Math.toRadians(i)) * r, 2, 0.1, 0.1, 0.1, 0.05);
                        }
                    }
                    world.playSound(null, d.blockPosition(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.HOSTILE, 1.0f, 0.8f);

                    UUID ownerUUID = d.getPersistentData().hasUUID("DollOwner") ? d.getPersistentData().getUUID("DollOwner") : null;
                    for(LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, d.getBoundingBox().inflate(3.5), e -> !e.getUUID().equals(ownerUUID) && !e.getPersistentData().getBoolean("IsPlayerSummon") && !e.getPersistentData().getBoolean("IsBugsSummon"))) {
                        // Players get the CHAOTIC effect and a 140-tick PlayerChaosTimer. Other
                        // mobs get a 140-tick ConfusionTimer and lose their target, so the
                        // confusion section below picks a new one. Living entities that are
                        // neither players nor Mob are unaffected.
                        if (target instanceof ServerPlayer sPlayer) {
                            sPlayer.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.CHAOTIC, 140, 0, false, true, true));
                            sPlayer.getPersistentData().putInt("PlayerChaosTimer", 140);
                        } else if (target instanceof Mob m) {
                            m.getPersistentData().putInt("ConfusionTimer", 140);
                            m.level().playSound(null, m.getX(), m.getY(), m.getZ(), SoundEvents.SKELETON_STEP, SoundSource.NEUTRAL, 1.0f, 0.8f);
                            m.setTarget(null);
                        }
                    }
                    d.discard();
                } else {
                    // Before bursting, the doll spins 40 degrees per tick and trails smoke.
                    d.getPersistentData().putInt("DollAge", age - 1);
                    d.setYRot(d.getYRot() + 40f);
                    LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, d.getX(), d.getY(), d.getZ(), 2, 0.1, 0.1, 0.1, 0);
                }
            }
        }

        // --- 1b. Chaotic confusion on mobs ---
        if (event.getEntity() instanceof net.minecraft.world.entity.Mob mob) {
            // Confusion lasts while ConfusionTimer is positive. The mob chases its current target
            // if that is a live non-player, attacking every 10 ticks while in contact; otherwise
            // it picks a random live non-player within 8 blocks. Dust circles the mob at 0.25
            // radians per tick, just outside its width.
            if (mob.getPersistentData().getInt("ConfusionTimer") > 0) {
                int confusionTime = mob.getPersistentData().getInt("ConfusionTimer") - 1;
                mob.getPersistentData().putInt("ConfusionTimer", confusionTime);
                LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0, 0, 0), 0.7f),
                        mob.getX() + Math.cos(confusionTime * 0.25) * (mob.getBbWidth() + 0.35), mob.getY() + mob.getBbHeight() / 2.0,
                        mob.getZ() + Math.sin(confusionTime * 0.25) * (mob.getBbWidth() + 0.35), 1, 0, 0, 0, 0);

                LivingEntity target = mob.getTarget();
                if (target != null && !(target instanceof Player) && target.isAlive()) {
                    mob.getNavigation().moveTo(target, 1.4D);
                    // Contact means the mob's box, grown by 0.5, overlaps the target's box. Damage
                    // equals the mob's ATTACK_DAMAGE attribute, or 2 if it has none, and is routed
                    // through hurtWithShield with the mob as attacker.
                    if (mob.getBoundingBox().inflate(0.5).intersects(target.getBoundingBox()) && confusionTime % 10 == 0) {
                        mob.swing(InteractionHand.MAIN_HAND);
                        DevKSkillBalance.hurtWithShield(world, target, mob.position(), 3, 7,
                                world.damageSources().mobAttack(mob), mob.getAttribute(Attributes.ATTACK_DAMAGE) != null ? (float)mob.getAttribute(Attributes.ATTACK_DAMAGE).getValue() : 2.0f);
                    }
                } else {
                    List<LivingEntity> nearby = world.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(8.0), e -> e.isAlive() && e != mob && !(e instanceof Player));
                    if (!nearby.isEmpty()) {
                        // Shuffling and then taking the first element makes a uniform random pick;
                        // only players and the mob itself are excluded from the list.
                        Collections.shuffle(nearby);
                        mob.setTarget(nearby.get(0));
                    }
                }
                // When the timer reaches 0 the target is cleared, so the mob stops pursuing
                // whatever confusion gave it.
                if (confusionTime <= 0) mob.setTarget(null);
            }
        }
    }

    @SuppressWarnings("unused")
    private static void tickSizeBagEffect(LivingEntity target) {
        if (!target.hasEffect(LostSagaItemModMobEffects.NEW_SIZE)) {
            return;
        }
    }

    /**
     * Shared end of a slasher disc: black and red dust, a soft explosion sound, then removal.
     */
    private static void onDevKSlasherDiscExpire(ServerLevel world, Display.ItemDisplay disc) {
        LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0, 0, 0), 1.5f), disc.getX(), disc.getY(), disc.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
        LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(1, 0, 0), 1.2f), disc.getX(), disc.getY(), disc.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
        world.playSound(null, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.6f, 1.5f);
        disc.discard();
    }

    /**
     * Owner and life gate everything: a missing or dead owner, or spent LifeTicks, ends the disc
     * before it moves. Phase 0 flies 0.8 blocks per tick along the stored direction and switches
     * to phase 1 once it is 15 blocks from its start or the next point lies inside a block; it
     * still moves to that point on the switching tick. Phase 1 homes on the owner's position plus
     * one block at the same speed.
     */
    private static void tickSlasherSignDisc(ServerLevel world, Display.ItemDisplay disc) {
        CompoundTag pd = disc.getPersistentData();

        Entity ownerRaw = pd.hasUUID("Owner") ? world.getEntity(pd.getUUID("Owner")) : null;
        DeveloperKEntity owner = (ownerRaw instanceof DeveloperKEntity devk) ? devk : null;

        int life = pd.getInt("LifeTicks");
        if (owner == null || !owner.isAlive() || life <= 0) {
            onDevKSlasherDiscExpire(world, disc);
            return;
        }

        pd.putInt("LifeTicks", life - 1);

        int phase = pd.getInt("Phase");
        Vec3 nextPos = disc.position();

        if (phase == 0) {
            // Phase 0: Shooting forward at 0.8 blocks per tick
            Vec3 origin = new Vec3(pd.getDouble("SX"), pd.getDouble("SY"), pd.getDouble("SZ"));
            Vec3 dir = new Vec3(pd.getDouble("DX"), pd.getDouble("DY"), pd.getDouble("DZ"));
            nextPos = disc.position().add(dir.scale(0.8));

            boolean hitBlock = !world.getBlockState(BlockPos.containing(nextPos))
                    .getCollisionShape(world, BlockPos.containing(nextPos))
                    .isEmpty();

            // 15 block range
            boolean maxRange = disc.position().distanceTo(origin) >= 15.0;

            if (maxRange || hitBlock) {
                pd.putInt("Phase", 1); // Flip to return

                // Return sound
                world.playSound(null, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.MINECART_RIDING, SoundSource.HOSTILE, 1.0f, 1.2f);
            }

        } else if (phase == 1) {
            // Phase 1: Homing back to devk at 0.8 blocks per tick
            Vec3 targetPos = owner.position().add(0, 1.0, 0);
            // Phase 1 ends on catching the owner within 1.5 blocks, or if the owner is more than
            // 50 blocks away. Example: 15 blocks out at 0.8 per tick, a boss standing still is
            // reached in about 17 ticks.
            double distToOwner = disc.distanceTo(owner);

            if (distToOwner <= 1.5 || distToOwner > 50) {
                onDevKSlasherDiscExpire(world, disc);
                return;
            }

            Vec3 toOwner = targetPos.subtract(disc.position()).normalize();
            nextPos = disc.position().add(toOwner.scale(0.8));

            // Yaw is recomputed in radians as atan2(x, z) of the homing direction, so the spin
            // below follows the new heading.
            float newYaw = (float) Math.atan2(toOwner.x, toOwner.z);
            pd.putFloat("Yaw", newYaw);
        }

        disc.setPos(nextPos.x, nextPos.y, nextPos.z);

        // AOE drag within a 1.8 block radius
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, disc.getBoundingBox().inflate(1.8), e -> e.isAlive() && canHit(owner, e));
        // Each hittable entity within 1.8 blocks of the box is pulled toward the disc with a
        // velocity of 0.9 times its offset, so a target 2 blocks away moves 1.8 blocks toward it
        // next tick. Damage lands only when the disc's own tickCount is a multiple of 10.
        for (LivingEntity target : targets) {
            Vec3 toCenter = disc.position().subtract(target.position());
            target.setDeltaMovement(toCenter.x * 0.9, toCenter.y * 0.9, toCenter.z * 0.9);
            target.fallDistance = 0.0f;

            if (disc.tickCount % 10 == 0) {
                target.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, target, disc.position(), 3, 14,
                        world.damageSources().mobAttack(owner), pd.getFloat("FinalDmg"));
                LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.8f, 0f, 0f), 1.2f), target.getX(), target.getY() + 1, target.getZ(), 5, 0.2, 0.2, 0.2, 0.02);
            }
        }

        // Keep updating the Yaw so it faces correctly even while returning
        float yaw = pd.getFloat("Yaw");
        // RollAngle grows by 0.4 radians, about 23 degrees, per tick. The rotation is yaw about Y
        // followed by roll about X, written into left_rotation with a 2-tick interpolation so
        // clients see a smooth spin.
        float rollAngle = pd.getFloat("RollAngle") + 0.4f;
        pd.putFloat("RollAngle", rollAngle);

        Quaternionf animQ = new Quaternionf().rotationY(yaw).rotateX(rollAngle);

        // The transformation is rewritten through a save-and-load round trip each tick. Any
        // exception in that round trip is caught, and the tick goes on to its smoke particles.
        try {
            CompoundTag t = new CompoundTag();
            disc.saveWithoutId(t);
            CompoundTag trans = t.getCompound("transformation");
            trans.put("left_rotation", floatList4(animQ.x, animQ.y, animQ.z, animQ.w));
            t.put("transformation", trans);
            t.putInt("interpolation_duration", 2);
            t.putInt("start_interpolation", 0);
            disc.load(t);
        } catch (Exception e) {}

        // Smoke trails half a block below the disc every second tick.
        if (disc.tickCount % 2 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, disc.getX(), disc.getY() - 0.5, disc.getZ(), 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    @SuppressWarnings("unused")
    private static void applySlasherSpin(Display.ItemDisplay disc, float yawDeg, float pitchDeg, float angleRad) {
        // Builds a rotation from the negated yaw and the pitch, both in degrees, followed by an
        // extra Y turn in radians, then rewrites scale 3 and left_rotation while keeping any other
        // saved transformation keys.
        Quaternionf q = new Quaternionf()
                .rotationY((float) Math.toRadians(-yawDeg))
                .rotateX((float) Math.toRadians(pitchDeg))
                .rotateY(angleRad);
        CompoundTag ut = new CompoundTag();
        disc.saveWithoutId(ut);
        CompoundTag trans = ut.contains("transformation") ? ut.getCompound("transformation").copy() : new CompoundTag();
        trans.put("scale", floatList3(3.0f, 3.0f, 3.0f));
        trans.put("left_rotation", floatList4(q.x, q.y, q.z, q.w));
        ut.put("transformation", trans);
        ut.putInt("interpolation_duration", 2);
        ut.putInt("start_interpolation", 0);
        disc.load(ut);
    }

    /**
     * Places one dust point on a circle of the given radius and angle, with the circle tilted by
     * the given yaw and pitch in degrees and centred 1.35 blocks below the disc.
     */
    private static void spawnSlasherOrbitParticle(ServerLevel world, Display.ItemDisplay disc,
            double radius, double angle, org.joml.Vector3f color, float baseYaw, float basePitch) {
        Quaternionf baseQ = new Quaternionf()
                .rotationY((float) Math.toRadians(-baseYaw))
                .rotateX((float) Math.toRadians(basePitch));
        org.joml.Vector3f offset = new org.joml.Vector3f(
                (float) (Math.cos(angle) * radius),
                0.0f,
                (float) (Math.sin(angle) * radius));
        baseQ.transform(offset);
        LostSagaParticleHelper.force(world, new DustParticleOptions(color, 0.8f),
                disc.getX() + offset.x, disc.getY() - 1.35 + offset.y, disc.getZ() + offset.z,
                1, 0, 0, 0, 0);
    }

    /**
     * Age is incremented first, and the charge is removed once it exceeds 60. Each tick the
     * 1.2-block step is tested against blocks with a collider ray; only if that misses is it
     * tested against living non-allies in the box spanning the step, grown by 0.5. Every entity in
     * that box is hit in the same tick. The blast is drawn at the block hit point, at the first
     * victim's position raised one block, or at the end of the step on timeout.
     */
    private static void tickBlazeCapeCharge(ServerLevel world, Display.ItemDisplay charge) {
        CompoundTag pd = charge.getPersistentData();
        int age = pd.getInt("Age") + 1;
        pd.putInt("Age", age);
        Entity owner = pd.hasUUID("Owner") ? world.getEntity(pd.getUUID("Owner")) : null;

        Vec3 pos = charge.position();
        Vec3 dir = new Vec3(pd.getDouble("DX"), pd.getDouble("DY"), pd.getDouble("DZ")).normalize();
        Vec3 next = pos.add(dir.scale(1.2));
        LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 2, 0.02, 0.02, 0.02, 0.01);
        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, pos.x, pos.y, pos.z, 1, 0.01, 0.01, 0.01, 0.02);

        ClipContext ctx = new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, charge);
        BlockHitResult bHit = world.clip(ctx);
        boolean hit = bHit.getType() != HitResult.Type.MISS;
        Vec3 explodePos = hit ? bHit.getLocation() : next;

        if (!hit) {
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class,
                    new AABB(pos, next).inflate(0.5), e -> e.isAlive() && !isAlly(e, owner));
            if (!targets.isEmpty()) {
                hit = true;
                explodePos = targets.get(0).position().add(0, 1.0, 0);
                for (LivingEntity target : targets) {
                    target.invulnerableTime = 0;
                    DevKSkillBalance.hurtWithShield(world, target, charge.position(), 3, 16,
                            world.damageSources().generic(), 10.0f);
                    target.igniteForSeconds(5.0f);
                    // Knockback points from the owner to the victim at 0.5 horizontally with 0.3
                    // lift. With no owner it follows the charge's own direction instead.
                    target.setDeltaMovement(owner != null ? target.position().subtract(owner.position()).normalize().scale(0.5).x : dir.scale(0.5).x,
                            0.3,
                            owner != null ? target.position().subtract(owner.position()).normalize().scale(0.5).z : dir.scale(0.5).z);
                    target.hurtMarked = true;
                }
            }
        }

        if (hit || age > 60) {
            charge.discard();
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, explodePos.x, explodePos.y, explodePos.z, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, explodePos.x, explodePos.y, explodePos.z, 15, 0.3, 0.3, 0.3, 0.1);
            world.playSound(null, explodePos.x, explodePos.y, explodePos.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.0f, 1.2f);
            return;
        }

        charge.setPos(next.x, next.y, next.z);
    }

    // =========================================================================
    // RAINBOW VULCAN TICK
    // =========================================================================

    private static void tickRainbowVulcanProjectile(ServerLevel world, Display.ItemDisplay projectile) {
        // The projectile moves first, then draws its trail, hits, and finally checks its end
        // conditions, so the last step is drawn and can still hit before removal. It ends after 20
        // blocks, which at 0.8 per tick is its 25th tick, or when its block position is solid.
        CompoundTag pd = projectile.getPersistentData();
        Entity owner = pd.hasUUID("OwnerUUID") ? world.getEntity(pd.getUUID("OwnerUUID")) : null;

        double speed = 0.8;
        Vec3 dir = new Vec3(pd.getDouble("DirX"), pd.getDouble("DirY"), pd.getDouble("DirZ")).normalize();

        double oldX = projectile.getX();
        double oldY = projectile.getY();
        double oldZ = projectile.getZ();

        projectile.setPos(oldX + dir.x * speed, oldY + dir.y * speed, oldZ + dir.z * speed);

        double currentDist = pd.getDouble("DistTravelled") + speed;
        pd.putDouble("DistTravelled", currentDist);

        Vector3f trailColor = getSmoothRainbow(currentDist);

        // Trail: six evenly spaced points along this tick's step (i from 0 to 5), each with three
        // rainbow dust puffs jittered by up to 0.1 and a white core point.
        for (int i = 0; i <= 5; i++) {
            double lerpX = oldX + (dir.x * speed * (i / 5.0));
            double lerpY = oldY + (dir.y * speed * (i / 5.0));
            double lerpZ = oldZ + (dir.z * speed * (i / 5.0));
            for (int j = 0; j < 3; j++) {
                LostSagaParticleHelper.force(world, new DustParticleOptions(trailColor, 1.2f), lerpX + (RANDOM.nextDouble()-0.5)*0.2, lerpY + (RANDOM.nextDouble()-0.5)*0.2, lerpZ + (RANDOM.nextDouble()-0.5)*0.2, 1, 0, 0, 0, 0);
            }
            LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1, 1, 1), 0.8f), lerpX, lerpY, lerpZ, 1, 0, 0, 0, 0);
        }

        // Pierce rule: a victim is hit only if its UUID string is not yet in HitList, so each
        // entity is damaged once per projectile while the projectile flies on. The string grows by
        // one entry per victim.
        String hitList = pd.getString("HitList");
        List<LivingEntity> potentialVictims = world.getEntitiesOfClass(LivingEntity.class,
                projectile.getBoundingBox().inflate(1.2), e -> e.isAlive() && !isAlly(e, owner));

        for (LivingEntity victim : potentialVictims) {
            String vUUID = victim.getUUID().toString();
            if (!hitList.contains(vUUID)) {
                DevKSkillBalance.hurtWithShield(world, victim, projectile.position(), 3, 17,
                        world.damageSources().generic(), 10.0f);
                hitList += "," + vUUID;
                pd.putString("HitList", hitList);

                // Random reaction per victim. Case 0 launches it away at 3.5 horizontal with 1.8
                // lift. Case 1 shoves it along the projectile's right vector (dir crossed with up)
                // at 1.5. Case 2 is a milder launch away at 2.0 with 1.0 lift.
                int effectType = RANDOM.nextInt(3);
                Vec3 kbDir = victim.position().subtract(projectile.position()).normalize();

                switch (effectType) {
                    case 0:
                        victim.setDeltaMovement(kbDir.x * 3.5, 1.8, kbDir.z * 3.5);
                        break;
                    case 1:
                        Vec3 side = dir.cross(new Vec3(0,1,0)).normalize();
                        victim.setDeltaMovement(side.x * 1.5, 0.4, side.z * 1.5);
                        break;
                    case 2:
                        victim.setDeltaMovement(kbDir.x * 2.0, 1.0, kbDir.z * 2.0);
                        break;
                }
                victim.hurtMarked = true;
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, victim.getX(), victim.getY() + 1.0, victim.getZ(), 1, 0, 0, 0, 0);
                world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, SoundSource.HOSTILE, 0.8f, 1.8f);
            }
        }

        if (currentDist >= 20.0 || world.getBlockState(projectile.blockPosition()).isSolid()) {
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, projectile.getX(), projectile.getY(), projectile.getZ(), 1, 0, 0, 0, 0);
            projectile.discard();
        }
    }

    /**
     * Three sine waves of the distance with fixed phase offsets, each mapped from -1..1 into 0..1,
     * so the colour cycles smoothly as the projectile travels. t advances 0.5 per block, which
     * repeats the colours about every 12.6 blocks. Example: offset 0 gives red 0.5, green about
     * 0.93 and blue about 0.07.
     */
    private static Vector3f getSmoothRainbow(double offset) {
        float t = (float) (offset * 0.5);
        return new Vector3f(
                (float) Math.sin(t) * 0.5f + 0.5f,
                (float) Math.sin(t + 2.0943952f) * 0.5f + 0.5f,
                (float) Math.sin(t + 4.1887903f) * 0.5f + 0.5f
        );
    }

    // =========================================================================
    // VULCAN ANTI SMOKE TICK
    // =========================================================================

    private static void tickVulcanSmokeAnchor(ServerLevel world, Display.ItemDisplay anchor) {
        // Each tick scatters 20 smoke puffs within 5 blocks of the anchor, using square roots of
        // random values to spread them. Every 10 ticks of remaining life, entities in a box 5
        // blocks wide and 2 high around the anchor are checked against a true 5-block distance.
        CompoundTag data = anchor.getPersistentData();
        int life = data.getInt("SmokeLife");

        if (life <= 0) {
            anchor.discard();
            return;
        }
        data.putInt("SmokeLife", life - 1);

        double radius = 5.0;
        for (int i = 0; i < 20; i++) {
            double angle = world.random.nextDouble() * Math.PI * 2;
            LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    anchor.getX() + Math.cos(angle) * (radius * Math.sqrt(world.random.nextDouble())),
                    anchor.getY() + world.random.nextDouble() * 0.5,
                    anchor.getZ() + Math.sin(angle) * (radius * Math.sqrt(world.random.nextDouble())), 1, 0, 0, 0, 0);
        }

        if (life % 10 == 0) {
            Entity owner = data.hasUUID("OwnerUUID") ? world.getEntity(data.getUUID("OwnerUUID")) : null;
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, anchor.getBoundingBox().inflate(radius, 2.0, radius));

            for (LivingEntity target : targets) {
                double dist = target.distanceToSqr(anchor);
                if (dist <= radius * radius) {
                    // The owner gets 15 ticks of invisibility, longer than the 10-tick gap, so it
                    // stays hidden while inside. Non-allies get 40 ticks of blindness and 20 ticks
                    // of slowness amplifier 1. Other allies are left alone.
                    if (target == owner) {
                        target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 15, 0, false, false));
                    } else if (!isAlly(target, owner)) {
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false));
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
                    }
                }
            }
        }
    }

    // =========================================================================
    // GLOBAL WORLD TICK EVENT
    // =========================================================================

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Advances the three static skill lists for whichever server level is ticking, skipping
        // entries from other dimensions, then resolves falling Karna arrows in that level. Each
        // list is walked with an explicit Iterator so that finished entries can be removed during
        // the walk.
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        // --- 1. Handle Karna Bow Rain ---
        Iterator<ArrowRain> it = ACTIVE_KARNA_RAINS.iterator();
        while (it.hasNext()) {
            ArrowRain rain = it.next();
            if (rain.dimension != world.dimension()) continue;

            rain.ticksLeft--;

            // Two concentric flame rings 0.2 blocks apart are redrawn every other tick, one
            // particle per 2 degrees.
            if (rain.ticksLeft % 2 == 0) {
                for (int i = 0; i < 360; i += 2) {
                    double rad = Math.toRadians(i);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                            rain.center.x + Math.cos(rad) * rain.ringRadius, rain.center.y + 0.2, rain.center.z + Math.sin(rad) * rain.ringRadius,
                            1, 0, 0, 0, 0);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                            rain.center.x + Math.cos(rad) * (rain.ringRadius - 0.2), rain.center.y + 0.2, rain.center.z + Math.sin(rad) * (rain.ringRadius - 0.2),
                            1, 0, 0, 0, 0);
                }
            }

            // Each wave gathers live non-allies in a box 12 blocks wide, from 2 below to 20 above
            // the centre. Each arrow has a 60% chance to drop on one of them; otherwise it drops
            // on a random point in the square.
            if (rain.ticksLeft > 0 && rain.ticksLeft % rain.spawnInterval == 0) {
                Entity owner = world.getEntity(rain.ownerId);
                List<LivingEntity> potentialTargets = world.getEntitiesOfClass(LivingEntity.class,
                        new AABB(rain.center.x - rain.areaSize / 2, rain.center.y - 2, rain.center.z - rain.areaSize / 2,
                                rain.center.x + rain.areaSize / 2, rain.center.y + 20, rain.center.z + rain.areaSize / 2),
                        e -> e.isAlive() && !isAlly(e, owner));

                for (int i = 0; i < rain.arrowsPerWave; i++) {
                    double tx, tz;
                    if (!potentialTargets.isEmpty() && RANDOM.nextDouble() < 0.6) {
                        LivingEntity t = potentialTargets.get(RANDOM.nextInt(potentialTargets.size()));
                        tx = t.getX(); tz = t.getZ();
                    } else {
                        tx = rain.center.x + (RANDOM.nextDouble() - 0.5) * rain.areaSize;
                        tz = rain.center.z + (RANDOM.nextDouble() - 0.5) * rain.areaSize;
                    }

                    // Karna arrows start 20 blocks above the rain's centre height, point straight
                    // down, burn, and fall at 1.5 blocks per tick with noPhysics set, so a drop
                    // takes about 14 ticks. The tags and the stored damage, base height and owner
                    // let the section below land and resolve them.
                    Arrow karnaArrow = new Arrow(EntityType.ARROW, world);
                    karnaArrow.setPos(tx, rain.center.y + 20.0, tz);
                    karnaArrow.setXRot(-90.0f); karnaArrow.xRotO = -90.0f;
                    karnaArrow.setYRot((float) (RANDOM.nextDouble() * 360.0));
                    karnaArrow.setRemainingFireTicks(2000);
                    karnaArrow.addTag("KarnaArrow");
                    karnaArrow.addTag("DevKKarnaArrow");
                    karnaArrow.getPersistentData().putFloat("KarnaDmg", rain.arrowDamage);
                    karnaArrow.getPersistentData().putDouble("KarnaBaseY", rain.center.y);
                    karnaArrow.getPersistentData().putUUID("DevKOwnerUUID", rain.ownerId);
                    if (owner != null) karnaArrow.setOwner(owner);
                    karnaArrow.noPhysics = true;
                    karnaArrow.setDeltaMovement(0, -1.5, 0);
                    world.addFreshEntity(karnaArrow);
                    world.playSound(null, tx, rain.center.y + 20.0, tz, SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 0.8f, 0.8f + RANDOM.nextFloat() * 0.4f);
                }
            }

            // When the rain ends, a rain with evo 3 or more damages and ignites every live
            // non-ally inside its ring, using a true circle test on x and z from 2 below to 4
            // above, and draws a lava field. The record is removed in either case.
            if (rain.ticksLeft <= 0) {
                if (rain.evo >= 3) {
                    Entity owner = world.getEntity(rain.ownerId);
                    double sqrRadius = rain.ringRadius * rain.ringRadius;
                    for (LivingEntity t : world.getEntitiesOfClass(LivingEntity.class,
                            new AABB(rain.center.x - rain.ringRadius, rain.center.y - 2, rain.center.z - rain.ringRadius,
                                    rain.center.x + rain.ringRadius, rain.center.y + 4, rain.center.z + rain.ringRadius),
                            e -> e.isAlive() && !isAlly(e, owner) &&
                                    (e.getX() - rain.center.x) * (e.getX() - rain.center.x) + (e.getZ() - rain.center.z) * (e.getZ() - rain.center.z) <= sqrRadius)) {
                        DevKSkillBalance.hurtWithShield(world, t, rain.center, 3, 1,
                                world.damageSources().generic(), rain.expDamage);
                        t.setRemainingFireTicks(100);
                    }
                    for (int i = 0; i < 200; i++) {
                        double r = rain.ringRadius * Math.sqrt(RANDOM.nextDouble());
                        double theta = RANDOM.nextDouble() * 2 * Math.PI;
                        LostSagaParticleHelper.force(world, ParticleTypes.LAVA, rain.center.x + r * Math.cos(theta), rain.center.y + 0.5, rain.center.z + r * Math.sin(theta), 1, 0, 0, 0, 0);
                        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, rain.center.x + r * Math.cos(theta), rain.center.y + 0.5, rain.center.z + r * Math.sin(theta), 2, 0, 0.5, 0, 0.1);
                    }
                    world.playSound(null, rain.center.x, rain.center.y, rain.center.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 1.0f);
                }
                it.remove();
            }
        }

        // --- 2. Karna arrows: landing and hits ---
        List<Entity> devkKarnaSnapshot = new ArrayList<>();
        // Arrows are collected into a snapshot first because the loop below discards some, and
        // removing entities while walking getAllEntities could disturb that walk.
        for (Entity candidate : world.getAllEntities()) {
            if (candidate instanceof Arrow && candidate.getTags().contains("DevKKarnaArrow")) {
                devkKarnaSnapshot.add(candidate);
            }
        }
        for (Entity entity : devkKarnaSnapshot) {
            if (!(entity instanceof Arrow karnaArrow) || !karnaArrow.getTags().contains("DevKKarnaArrow")) continue;
            // Landed arrows stay still and point down. KarnaLandedTicks counts from 0 to 41, and
            // the arrow is removed on the following tick, about two seconds after landing.
            if (karnaArrow.getTags().contains("LandedKarnaArrow")) {
                int landedTicks = karnaArrow.getPersistentData().getInt("KarnaLandedTicks");
                if (landedTicks > 40) {
                    karnaArrow.discard();
                } else {
                    karnaArrow.getPersistentData().putInt("KarnaLandedTicks", landedTicks + 1);
                    karnaArrow.setDeltaMovement(0, 0, 0);
                    karnaArrow.setXRot(-90.0f);
                    karnaArrow.xRotO = -90.0f;
                }
                continue;
            }

            // An arrow lands when it reaches the stored base height rather than on block contact.
            // Landing is checked before hits, so a landed arrow deals no damage.
            double baseY = karnaArrow.getPersistentData().getDouble("KarnaBaseY");
            if (karnaArrow.getY() <= baseY) {
                karnaArrow.setPos(karnaArrow.getX(), baseY, karnaArrow.getZ());
                karnaArrow.setDeltaMovement(0, 0, 0);
                karnaArrow.setXRot(-90.0f);
                karnaArrow.xRotO = -90.0f;
                karnaArrow.addTag("LandedKarnaArrow");
                karnaArrow.getPersistentData().putInt("KarnaLandedTicks", 0);
                LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, karnaArrow.getX(), karnaArrow.getY(), karnaArrow.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                world.playSound(null,
                        karnaArrow.getX(), karnaArrow.getY(), karnaArrow.getZ(),
                        SoundEvents.ARROW_HIT, SoundSource.HOSTILE, 1.0f, 1.0f);
                continue;
            }

            // Falling arrows hit every live non-ally within half a block of their box for the
            // stored KarnaDmg and 60 fire ticks, then are removed. The owner is resolved from
            // DevKOwnerUUID through the UUID form of isAlly.
            UUID ownerId = karnaArrow.getPersistentData().hasUUID("DevKOwnerUUID") ? karnaArrow.getPersistentData().getUUID("DevKOwnerUUID") : null;
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class,
                    karnaArrow.getBoundingBox().inflate(0.5), e -> e.isAlive() && !isAlly(ownerId, e, world));
            if (!targets.isEmpty()) {
                for (LivingEntity target : targets) {
                    DevKSkillBalance.hurtWithShield(world, target, karnaArrow.position(), 3, 1,
                            world.damageSources().arrow(karnaArrow, karnaArrow.getOwner()),
                            karnaArrow.getPersistentData().getFloat("KarnaDmg"));
                    target.setRemainingFireTicks(60);
                    world.playSound(null,
                            target.getX(), target.getY(), target.getZ(),
                            SoundEvents.ARROW_HIT_PLAYER, SoundSource.HOSTILE, 1.0f, 1.2f);
                }
                LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, karnaArrow.getX(), karnaArrow.getY(), karnaArrow.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                karnaArrow.discard();
            }
        }

        // --- 3. Handle Hercules Poison Trail ---
        Iterator<PoisonTrail> iterator = ACTIVE_HERCULES_TRAILS.iterator();
        while (iterator.hasNext()) {
            PoisonTrail trail = iterator.next();
            if (trail.dimension != world.dimension()) continue;

            trail.ticksLeft--;
            // Decrement before the check, so a trail created with 200 ticks is removed on its
            // 200th level tick and is never drawn at 0.
            if (trail.ticksLeft <= 0) {
                iterator.remove();
                continue;
            }

            double distance = trail.start.distanceTo(trail.end);
            Vec3 direction = trail.end.subtract(trail.start).normalize();
            Entity owner = world.getEntity(trail.ownerId);

            // Particles every 0.3 blocks along the segment: about 67 happy-villager points per
            // tick on a 20-block trail, with composter points added on even ticks.
            for (double d = 0; d <= distance; d += 0.3) {
                Vec3 pos = trail.start.add(direction.scale(d));
                LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, pos.x, pos.y, pos.z, 1, 0.02, 0.02, 0.02, 0);
                if (trail.ticksLeft % 2 == 0) LostSagaParticleHelper.force(world, ParticleTypes.COMPOSTER, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0);
            }

            if (trail.ticksLeft % 10 == 0) {
                for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class,
                        new AABB(trail.start, trail.end).inflate(1.5), e -> e.isAlive() && !isAlly(e, owner))) {

                    // Point-to-segment test: t is the projection of the target's mid-height onto
                    // the trail, clamped to 0..1 so points past either end use the nearest
                    // endpoint. Example: on a 20-block trail, a target level with the 12-block
                    // mark and 1 block to the side gives t = 0.6 and distance 1, inside the 1.5
                    // limit.
                    Vec3 AP = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(trail.start);
                    Vec3 AB = trail.end.subtract(trail.start);
                    double t = Math.max(0, Math.min(1, AP.dot(AB) / AB.dot(AB)));
                    Vec3 closestPoint = trail.start.add(AB.scale(t));

                    if (target.position().add(0, target.getBbHeight() / 2.0, 0).distanceTo(closestPoint) <= 1.5) {
                        DevKSkillBalance.hurtWithShield(world, target, trail.start, 3, 2,
                                world.damageSources().generic(), trail.tickDamage);
                        if (trail.slowAmp >= 0) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, trail.slowAmp, false, false));
                    }
                }
            }
        }

        // --- 4. Galaxy Ruinous Meteor ---
        Iterator<GalaxyMeteorStrike> galaxyIt = ACTIVE_GALAXY_METEORS.iterator();
        while (galaxyIt.hasNext()) {
            GalaxyMeteorStrike meteor = galaxyIt.next();
            if (meteor.dimension != world.dimension()) continue;

            meteor.timer--;
            // The drawn height falls linearly from 10 blocks above the impact to the impact
            // itself. With startTimer 15, the first tick draws at 10 * 14 / 15 ≈ 9.33 and the
            // fifteenth tick at 0.
            double currentY = meteor.y + (10.0 * ((double)meteor.timer / Math.max(1, meteor.startTimer)));
            LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), meteor.x, currentY, meteor.z, 3, 0.2, 0.2, 0.2, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, meteor.x, currentY, meteor.z, 2, 0.3, 0.3, 0.3, 0.01);
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.x, currentY, meteor.z, 3, 0.2, 0.2, 0.2, 0.01);

            // On impact the blast hits live non-allies in a 4 by 4 box from 1 below to 3 above the
            // impact. The horizontal push is normalized only when the victim is more than 0.0001
            // from the centre, so a victim almost directly above receives only the 0.6 lift.
            if (meteor.timer <= 0) {
                galaxyIt.remove();
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, meteor.x, meteor.y + 1.0, meteor.z, 2, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, ParticleTypes.LAVA, meteor.x, meteor.y + 1.0, meteor.z, 40, 2.0, 2.0, 2.0, 0.2);
                LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.x, meteor.y + 1.0, meteor.z, 80, 2.5, 2.5, 2.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, meteor.x, meteor.y + 1.0, meteor.z, 50, 2.5, 2.5, 2.5, 0.1);
                world.playSound(null, meteor.x, meteor.y, meteor.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0f, 0.8f);

                Entity owner = world.getEntity(meteor.ownerId);
                for (LivingEntity t : world.getEntitiesOfClass(LivingEntity.class,
                        new AABB(meteor.x - 2.0, meteor.y - 1.0, meteor.z - 2.0, meteor.x + 2.0, meteor.y + 3.0, meteor.z + 2.0),
                        e -> e.isAlive() && !isAlly(e, owner))) {
                    t.invulnerableTime = 0;
                    DevKSkillBalance.hurtWithShield(world, t, new Vec3(meteor.x, meteor.y, meteor.z), 3, 13,
                            world.damageSources().generic(), meteor.damage);

                    double dx = t.getX() - meteor.x; double dz = t.getZ() - meteor.z;
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > 0.0001) { dx /= dist; dz /= dist; }
                    // The push is added to the victim's existing velocity rather than replacing
                    // it.
                    t.setDeltaMovement(t.getDeltaMovement().add(dx * 0.8, 0.6, dz * 0.8));
                    t.igniteForSeconds(5.0f);
                    t.hurtMarked = true;
                }
            }
        }
    }

    /**
     * On each server tick of the boss, refreshes the fall-damage passive from the off-hand item.
     * Then, only in angry mode at level 30 or more with a live target between 8 and 30 blocks
     * away, it runs a cooldown and a 5.5% per-tick chance to fire the six-card spread.
     */
    @SubscribeEvent
    public static void onDevKBariTrinketAccessoryTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof DeveloperKEntity devk) || devk.level().isClientSide()) return;
        if (!(devk.level() instanceof ServerLevel world)) return;

        ItemStack acc = devk.getItemBySlot(EquipmentSlot.OFFHAND);
        boolean hasBariTrinket = acc.getItem() == LostSagaItemModItems.BARI_TRINKET.get();

        applyDevKBariTrinketPassive(devk, hasBariTrinket);
        if (!hasBariTrinket || !devk.isAngryMode()) return;

        int level = DeveloperKBossLevelHandler.getLevel(devk);
        if (level < 30) return;

        LivingEntity target = devk.getTarget();
        if (target == null || !target.isAlive()) return;

        double distSqr = devk.distanceToSqr(target);
        if (distSqr < 64.0) return;
        if (distSqr > 900.0) return;

        CompoundTag data = devk.getPersistentData();
        // The cooldown is decremented only on ticks that pass the checks above, so time spent
        // without a target in range does not shorten it. After a cast it is set to 500.
        if (data.getInt("DevKBariTrinketCD") > 0) {
            data.putInt("DevKBariTrinketCD", data.getInt("DevKBariTrinketCD") - 1);
        }
        if (data.getInt("DevKBariTrinketCD") > 0) return;
        if (devk.getRandom().nextFloat() > 0.055F) return;

        castDevKBariTrinket(world, devk, target);
        data.putInt("DevKBariTrinketCD", 500);
    }

    /**
     * Fall-damage multiplier bonus of -0.30 * (level - 1) / 29, capped at -0.60: level 1 gives 0
     * and adds no modifier, level 30 gives -0.30, and level 59 and above give -0.60. The modifier
     * is replaced only when it is missing or off by more than 0.001, so an unchanged level does no
     * work each tick. Losing the trinket removes it.
     */
    private static void applyDevKBariTrinketPassive(DeveloperKEntity devk, boolean active) {
        AttributeInstance fallAttr = devk.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        if (fallAttr == null) return;

        if (!active) {
            fallAttr.removeModifier(DEVK_BARI_TRINKET_DEX_ID);
            return;
        }

        int level = DeveloperKBossLevelHandler.getLevel(devk);
        double dexBonus = -Math.min(0.60, (Math.max(0, level - 1) * 0.30 / 29.0));
        if (!fallAttr.hasModifier(DEVK_BARI_TRINKET_DEX_ID)
                || Math.abs(fallAttr.getModifier(DEVK_BARI_TRINKET_DEX_ID).amount() - dexBonus) > 0.001) {
            fallAttr.removeModifier(DEVK_BARI_TRINKET_DEX_ID);
            if (dexBonus != 0.0) {
                fallAttr.addTransientModifier(new AttributeModifier(
                        DEVK_BARI_TRINKET_DEX_ID,
                        dexBonus,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Fans six card displays out at -30 to +30 degrees around the boss's yaw in 12-degree steps, 2
     * blocks out and 1 up, using the yaw convention of -sin for x and cos for z. Each card stores
     * a 1.5 block-per-tick outward step, its owner, a colour index, phase 0, 5 damage per drag
     * pulse and 50 on return. onDevKBariTrinketProjectileTick drives each card from there.
     */
    public static void castDevKBariTrinket(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        devk.setActiveAnimation(2, DeveloperKBossSkillHandler3.getAnimTicks("devbuff"));
        devk.swing(InteractionHand.MAIN_HAND, true);
        world.playSound(null, devk.getX(), devk.getY(), devk.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.HOSTILE, 1.0f, 1.5f);

        int[] angles = {-30, -18, -6, 6, 18, 30};
        String[] bariItemIds = {
                "lost_saga_item:bari_red", "lost_saga_item:bari_blue", "lost_saga_item:bari_green",
                "lost_saga_item:bari_red", "lost_saga_item:bari_blue", "lost_saga_item:bari_green"
        };
        // The colour index matches each card's item in the projectile tick's trail colours: 2 is
        // red, 0 is blue, 1 is green.
        int[] colorIdxs = {2, 0, 1, 2, 0, 1}; // Red, Blue, Green

        for (int i = 0; i < angles.length; i++) {
            int angleOffset = angles[i];
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
            if (d != null) {
                float yaw = devk.getYRot() + angleOffset;
                double dirX = -Math.sin(yaw * (Math.PI / 180.0));
                double dirZ = Math.cos(yaw * (Math.PI / 180.0));

                double spawnX = devk.getX() + dirX * 2.0;
                double spawnY = devk.getY() + 1.0;
                double spawnZ = devk.getZ() + dirZ * 2.0;

                d.setPos(spawnX, spawnY, spawnZ);
                d.setYRot(yaw);
                d.setXRot(90.0f); // Flat relative to ground

                CompoundTag t = new CompoundTag();
                d.saveWithoutId(t);
                t.putString("billboard", "fixed");
                CompoundTag itemTag = new CompoundTag();
                itemTag.putString("id", bariItemIds[i]);
                itemTag.putInt("count", 1);
                t.put("item", itemTag);

                CompoundTag trans = new CompoundTag();
                ListTag sc = new ListTag(); sc.add(FloatTag.valueOf(1.0F)); sc.add(FloatTag.valueOf(1.0F)); sc.add(FloatTag.valueOf(1.0F)); trans.put("scale", sc);
                ListTag rot = new ListTag();
                rot.add(FloatTag.valueOf(0.0F)); rot.add(FloatTag.valueOf(0.0F)); rot.add(FloatTag.valueOf(0.0F)); rot.add(FloatTag.valueOf(1.0F));
                trans.put("left_rotation", rot);
                trans.put("right_rotation", rot);
                ListTag tl = new ListTag(); tl.add(FloatTag.valueOf(0.0F)); tl.add(FloatTag.valueOf(0.0F)); tl.add(FloatTag.valueOf(0.0F)); trans.put("translation", tl);
                t.put("transformation", trans);
                d.load(t);

                d.addTag("DevKBariTrinketProjectile");

                CompoundTag p = d.getPersistentData();
                p.putDouble("DX", dirX * 1.5);
                p.putDouble("DY", 0.0);
                p.putDouble("DZ", dirZ * 1.5);
                p.putUUID("Owner", devk.getUUID());
                p.putInt("OwnerId", devk.getId());
                p.putInt("ColorIndex", colorIdxs[i]);
                p.putInt("Phase", 0); // 0: Moving out, 1: Tracking back
                p.putFloat("DpsCache", 5.0f); // Dealt every 10 ticks while dragging
                p.putFloat("DmgCache", 50.0f); // Big boom

                world.addFreshEntity(d);
            }
        }
    }

    /**
     * A card holds at most one victim. It returns early if it is already dragging, and it skips
     * entities whose BariDraggedBy shows that another card holds them. The first hittable entity
     * within 2 blocks is claimed with this card's UUID, made gravity-free and attached.
     */
    private static void tryAttachDevKBariTrinketTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p, DeveloperKEntity owner) {
        if (owner == null) return;
        if (p.contains("DraggedTargetUUID")) return;

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, card.getBoundingBox().inflate(2.0),
                e -> e.isAlive() && canHit(owner, e) && !e.getPersistentData().contains("BariDraggedBy"));

        if (!targets.isEmpty()) {
            LivingEntity victim = targets.get(0);
            p.putUUID("DraggedTargetUUID", victim.getUUID());
            victim.getPersistentData().putString("BariDraggedBy", card.getUUID().toString());
            victim.setNoGravity(true);
            victim.fallDistance = 0.0F;
            victim.hurtMarked = true;
            world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.HOSTILE, 1.0f, 1.6f);
        }
    }

    /**
     * Pulls the victim's mid-height toward the card at 0.95 blocks per tick, stopping once it is
     * within 0.2 blocks (0.04 squared), and re-applies no-gravity each tick. DpsCache damage lands
     * when the card's tickCount is a multiple of 10. A dead or missing victim is forgotten.
     */
    private static void dragDevKBariTrinketAttachedTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p, DeveloperKEntity owner) {
        if (!p.contains("DraggedTargetUUID")) return;
        Entity raw = world.getEntity(p.getUUID("DraggedTargetUUID"));
        if (!(raw instanceof LivingEntity victim) || !victim.isAlive()) {
            p.remove("DraggedTargetUUID");
            return;
        }
        victim.setNoGravity(true);
        victim.fallDistance = 0.0F;
        Vec3 cardCenter = card.position();
        Vec3 toCard = cardCenter.subtract(victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0));
        if (toCard.lengthSqr() > 0.04) {
            Vec3 pull = toCard.normalize().scale(0.95);
            victim.setDeltaMovement(pull.x, pull.y, pull.z);
        } else {
            victim.setDeltaMovement(0.0, 0.0, 0.0);
        }
        victim.hurtMarked = true;
        if (owner != null && card.tickCount % 10 == 0) {
            victim.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, victim, card.position(), 3, 19,
                    world.damageSources().mobAttack(owner), p.getFloat("DpsCache"));
        }
    }

    /**
     * Used when the owner is gone. It restores gravity and clears BariDraggedBy only if this card
     * set it, so a victim claimed by another card keeps that claim.
     */
    private static void releaseDevKBariTrinketAttachedTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p) {
        if (!p.contains("DraggedTargetUUID")) return;
        Entity raw = world.getEntity(p.getUUID("DraggedTargetUUID"));
        if (raw instanceof LivingEntity victim) {
            victim.setNoGravity(false);
            if (card.getUUID().toString().equals(victim.getPersistentData().getString("BariDraggedBy"))) {
                victim.getPersistentData().remove("BariDraggedBy");
            }
        }
        p.remove("DraggedTargetUUID");
    }

    /**
     * Phase 0 moves the card outward by its stored step, trails its colour, and grabs and drags a
     * victim; once tickCount passes 16 it switches to phase 1. Phase 1 flies back toward the
     * owner's mid-height at 0.6 per tick, still able to grab, and finishes within about 1.22
     * blocks of the owner (1.5 squared) or after 200 ticks. On finishing, the victim takes
     * DmgCache, is knocked away from the owner, stunned for 40 ticks and released.
     */
    @SubscribeEvent
    public static void onDevKBariTrinketProjectileTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || !d.getTags().contains("DevKBariTrinketProjectile") || d.level().isClientSide()) return;
        if (!(d.level() instanceof ServerLevel w)) return;

        CompoundTag p = d.getPersistentData();
        int phase = p.getInt("Phase");
        Entity ownerRaw = p.hasUUID("Owner") ? w.getEntity(p.getUUID("Owner")) : null;
        DeveloperKEntity owner = (ownerRaw instanceof DeveloperKEntity devk) ? devk : null;

        if (owner == null || !owner.isAlive()) {
            releaseDevKBariTrinketAttachedTarget(w, d, p);
            d.discard();
            return;
        }

        if (phase == 0) {
            // Outbound
            d.setPos(d.getX() + p.getDouble("DX"), d.getY() + p.getDouble("DY"), d.getZ() + p.getDouble("DZ"));
            int colorIdx = p.getInt("ColorIndex");
            org.joml.Vector3f dustColor = new org.joml.Vector3f(1.0F, 1.0F, 1.0F);
            if (colorIdx == 0) dustColor = new org.joml.Vector3f(0.2F, 0.5F, 1.0F);
            else if (colorIdx == 1) dustColor = new org.joml.Vector3f(0.2F, 1.0F, 0.2F);
            else if (colorIdx == 2) dustColor = new org.joml.Vector3f(1.0F, 0.2F, 0.2F);
            LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.0F), d.getX(), d.getY() + 0.1, d.getZ(), 2, 0.05, 0.05, 0.05, 0.0);

            tryAttachDevKBariTrinketTarget(w, d, p, owner);
            dragDevKBariTrinketAttachedTarget(w, d, p, owner);

            // The switch happens on the first tick where tickCount exceeds 16, so the card travels
            // roughly 17 steps, about 25 blocks, outward. A ring in its colour marks the turn.
            if (d.tickCount > 16) {
                p.putInt("Phase", 1);
                w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 0.5F);
                for (int i = 0; i < 360; i += 30) {
                    double rad = Math.toRadians(i);
                    LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.5F), d.getX() + Math.cos(rad) * 2.0, d.getY() + 0.5, d.getZ() + Math.sin(rad) * 2.0, 1, 0, 0, 0, 0);
                }
                tryAttachDevKBariTrinketTarget(w, d, p, owner);
            }
            return;
        }

        Vec3 targetPos = owner.position().add(0.0, owner.getBbHeight() / 2.0, 0.0);
        Vec3 moveDir = targetPos.subtract(d.position());
        if (moveDir.lengthSqr() < 1.5 || d.tickCount > 200) {
            if (p.contains("DraggedTargetUUID")) {
                Entity t = w.getEntity(p.getUUID("DraggedTargetUUID"));
                if (t instanceof LivingEntity victim && victim.isAlive()) {
                    victim.setNoGravity(false);
                    if (d.getUUID().toString().equals(victim.getPersistentData().getString("BariDraggedBy"))) {
                        victim.getPersistentData().remove("BariDraggedBy");
                    }
                    victim.invulnerableTime = 0;
                    DevKSkillBalance.hurtWithShield(w, victim, d.position(), 3, 19,
                            w.damageSources().mobAttack(owner), p.getFloat("DmgCache"));
                    // Knock the victim away from the owner upon return
                    Vec3 kbDir = victim.position().subtract(owner.position()).normalize();
                    victim.setDeltaMovement(kbDir.x * 0.8, 1.2, kbDir.z * 0.8);
                    victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 40, 0, false, false, false));
                    victim.hurtMarked = true;
                    LostSagaParticleHelper.force(w, new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.2F, 0.2F), 1.5F), victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                    LostSagaParticleHelper.force(w, new DustParticleOptions(new org.joml.Vector3f(0.2F, 1.0F, 0.2F), 1.5F), victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                    LostSagaParticleHelper.force(w, new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.2F, 1.0F), 1.5F), victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                    LostSagaParticleHelper.force(w, new DustParticleOptions(new org.joml.Vector3f(1.0F, 1.0F, 0.2F), 1.5F), victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                    w.playSound(null, victim.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 1.5f);
                }
            }
            w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE, 2.0f, 1.0f);
            d.discard();
            return;
        }

        Vec3 normDir = moveDir.normalize();
        double slowSpeed = 0.6;
        d.setPos(d.getX() + normDir.x * slowSpeed, d.getY() + normDir.y * slowSpeed, d.getZ() + normDir.z * slowSpeed);
        // The direction's atan2(z, x), converted to degrees, minus 90 gives the yaw that makes the
        // card face the owner.
        float yawToOwner = (float) (Math.atan2(normDir.z, normDir.x) * (180.0 / Math.PI)) - 90.0f;
        d.setYRot(yawToOwner);

        // Seven-colour cycle chosen by tickCount, advancing one colour per tick.
        org.joml.Vector3f rainbowColor = switch (d.tickCount % 7) {
            case 0 -> new org.joml.Vector3f(1.0F, 0.08F, 0.08F);
            case 1 -> new org.joml.Vector3f(1.0F, 0.55F, 0.0F);
            case 2 -> new org.joml.Vector3f(1.0F, 1.0F, 0.08F);
            case 3 -> new org.joml.Vector3f(0.2F, 1.0F, 0.2F);
            case 4 -> new org.joml.Vector3f(0.0F, 1.0F, 1.0F);
            case 5 -> new org.joml.Vector3f(0.08F, 0.24F, 1.0F);
            default -> new org.joml.Vector3f(1.0F, 0.0F, 1.0F);
        };
        LostSagaParticleHelper.force(w, new DustParticleOptions(rainbowColor, 1.5F), d.getX(), d.getY() + 0.1, d.getZ(), 2, 0.1, 0.1, 0.1, 0.0);

        tryAttachDevKBariTrinketTarget(w, d, p, owner);
        dragDevKBariTrinketAttachedTarget(w, d, p, owner);
    }

    /**
     * Any incoming damage to a flagged entity removes the stun and the flag as soon as this event
     * reaches the handler. The lock therefore ends at the first hit, whatever happens to the
     * damage afterward.
     */
    @SubscribeEvent
    public static void onDevKWarHornVictimDamaged(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.level().isClientSide()) return;

        CompoundTag data = victim.getPersistentData();
        if (!data.contains("WarHornStunHit")) return;

        // Any incoming hit breaks the lock immediately and clears the flag.
        victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
        data.remove("WarHornStunHit");

        if (victim.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF,
                    victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    12, 0.35, 0.35, 0.35, 0.04);
        }
    }
}
