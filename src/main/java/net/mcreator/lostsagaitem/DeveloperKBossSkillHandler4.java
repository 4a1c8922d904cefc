/*
 * Runs the server-side skills of DeveloperKEntity. Each public cast method writes timers and
 * parameters into the caster's persistent NBT, and three event handlers then advance that state.
 * The entity-tick handler runs each skill's tick on the caster, runs per-entity timers (sleep,
 * swap gravity) on every living entity, and moves tagged item-display projectiles and costume
 * guns. The level-tick handler drives the guardian casts held in a static list and the druid
 * anchors, and the damage handler applies hit counters and the caster's counterattacks.
 * Projectiles and anchors store their owner's UUID and look the owner up again on every tick, and
 * skill strength comes from the caster's level clamped to 1..100 or mapped onto 1..30.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Display.BlockDisplay;
import net.minecraft.world.entity.Display.ItemDisplay;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler4 {

    /**
     * Number of one-block steps the fire ring expands. At step n tickFireTrail places each of its
     * eight points n blocks from the caster, and tickFireMage ends the cast once the step reaches
     * this value.
     */
    private static final int FIRE_MAX_RANGE = 10;
    /**
     * Value tickFireMage resets its delay to between steps. Because the delay counts 3, 2, 1, 0
     * before the step advances, step 1 lasts one tick and every later step is drawn and deals
     * damage for four ticks, so a range of 10 gives 1 + 9 × 4 = 37 ticks per cast.
     */
    private static final int FIRE_TRAIL_STEP_INTERVAL = 3;

    /**
     * Eight horizontal unit directions: four axes and four diagonals. The diagonals are normalized
     * so that at step n every ring point is exactly n blocks out; an unnormalized (1,0,1) would
     * put the diagonal points about 1.41 × n away and stretch the ring into a square.
     */
    private static final Vec3[] FIRE_DIRECTIONS = new Vec3[] {
            new Vec3(0, 0, 1),
            new Vec3(0, 0, -1),
            new Vec3(1, 0, 0),
            new Vec3(-1, 0, 0),

            new Vec3(1, 0, 1).normalize(),
            new Vec3(1, 0, -1).normalize(),
            new Vec3(-1, 0, 1).normalize(),
            new Vec3(-1, 0, -1).normalize()
    };

    /**
     * Dust options take an RGB colour in the 0..1 range followed by the particle size; this
     * orange-red one forms the body of the fire trail and the cast burst.
     */
    private static final DustParticleOptions FIRE_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.0F), 1.40F);

    /**
     * Yellower, smaller dust mixed into the fire trail as embers.
     */
    private static final DustParticleOptions EMBER_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.65F, 0.05F), 1.00F);

    /**
     * Light blue dust for the rotating ice-mage spiral, drawn together with the near-white dust
     * below at the same points.
     */
    private static final DustParticleOptions ICE_DUST =
            new DustParticleOptions(new Vector3f(0.45F, 0.85F, 1.00F), 1.15F);

    private static final DustParticleOptions WHITE_ICE_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.00F), 0.95F);

    /**
     * Pale blue dust paired with electric sparks in the lightning-mage orbit.
     */
    private static final DustParticleOptions LIGHTNING_DUST =
            new DustParticleOptions(new Vector3f(0.75F, 0.90F, 1.00F), 1.25F);

    /**
     * Magenta and purple dust shared by every Fresut trail: the homing main bullet, the scatter
     * bullets and the costume bullets all draw both at each trail point.
     */
    private static final DustParticleOptions FRESUT_TRAIL_MAGENTA =
            new DustParticleOptions(new Vector3f(1.0F, 0.0F, 1.0F), 1.2F);

    private static final DustParticleOptions FRESUT_TRAIL_PURPLE =
            new DustParticleOptions(new Vector3f(0.5F, 0.0F, 0.8F), 1.0F);

    /**
     * Shared generator for particle jitter in the Tyr and druid effects and for druid flower
     * placement and choice; other random choices here use world.random or Math.random.
     */
    private static final Random RANDOM = new Random();

    /**
     * Ten costume guns spaced 360 / 10 = 36 degrees apart; the gun tick and the fallback in
     * getDevKRadialDirectionFromGun both divide the full circle by this count, so the two must
     * agree.
     */
    private static final int FRESUT_COSTUME_GUN_COUNT = 10;
    /**
     * Horizontal radius of the gun ring around DeveloperK, used to place each gun every tick.
     */
    private static final double FRESUT_COSTUME_GUN_RADIUS = 2.3D;
    /**
     * Height of the gun ring above DeveloperK's feet; also the centre used when working out the
     * radial firing direction.
     */
    private static final double FRESUT_COSTUME_GUN_CENTER_Y = 1.35D;
    private static final float FRESUT_COSTUME_GUN_SCALE = 1.05F;
    /**
     * Roll in degrees turned into a Z-axis quaternion for right_rotation; 0 gives the identity (0,
     * 0, 0, 1).
     */
    private static final float FRESUT_COSTUME_GUN_ROLL_OFFSET_DEG = 0.0F;
    /**
     * Added to each gun's outward yaw so the model points along the ring's radius.
     */
    private static final float FRESUT_COSTUME_GUN_YAW_OFFSET_DEG = 90.0F;

    /**
     * Horizontal blocks a costume bullet moves per tick; with a life of 300 ticks a bullet can
     * cover up to 360 blocks while bouncing and turning.
     */
    private static final double FRESUT_COSTUME_BULLET_SPEED = 1.20D;
    /**
     * Distance a costume bullet must cover without bouncing before it turns at random; at 1.2
     * blocks per tick that is every 9 ticks (9 × 1.2 = 10.8).
     */
    private static final double FRESUT_COSTUME_BULLET_TURN_RANGE = 10.0D;
    private static final int FRESUT_COSTUME_BULLET_LIFE = 300;
    /**
     * Bounds of the random turn in degrees; getDevKFresutCostumeRandomTurnRadians picks a value
     * between them and flips its sign half the time.
     */
    private static final double FRESUT_COSTUME_BULLET_MIN_TURN_DEG = 45.0D;
    private static final double FRESUT_COSTUME_BULLET_MAX_TURN_DEG = 120.0D;

    /**
     * Search range for the shadow swap target along DeveloperK's line of sight.
     */
    private static final double SHADOW_RECALL_DISTANCE = 30.0D;
    /**
     * Windup length of the shadow swap. tickDevKShadowSwap decrements before acting, so the timer
     * reads 7..0 over eight ticks and the swap happens on the eighth.
     */
    private static final int SHADOW_WINDUP_TICKS = 8;
    /**
     * Block states that flower displays pick from at random; only each state's block id is written
     * into the display NBT.
     */
    private static final List<BlockState> DRUID_FLOWERS = List.of(
            Blocks.DANDELION.defaultBlockState(),
            Blocks.POPPY.defaultBlockState(),
            Blocks.BLUE_ORCHID.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState(),
            Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.RED_TULIP.defaultBlockState(),
            Blocks.OXEYE_DAISY.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState()
    );

    /**
     * Scoreboard team that DeveloperK joins during the Gumiho skill. The team is created on first
     * use with dark purple as its colour, which tints the glowing outline.
     */
    private static final String DEVK_GUMIHO_TEAM = "DevKGumihoPurple";

    /**
     * Pairs a mob caught by a guardian cast with the shield display that follows it; startY keeps
     * the mob's Y at the moment it was captured.
     */
    private static final class GuardianVictimData {
        final LivingEntity mob;
        final ItemDisplay mobDummy;
        final double startY;

        GuardianVictimData(LivingEntity mob, ItemDisplay mobDummy, double startY) {
            this.mob = mob;
            this.mobDummy = mobDummy;
            this.startY = startY;
        }
    }

    /**
     * One pending guardian detonation. tickGuardianCasts looks the owner up by ownerId every level
     * tick, moves the displays while the timer runs and damages every listed victim with the fixed
     * damage when the timer reaches zero.
     */
    private static final class GuardianCast {
        final UUID ownerId;
        final ItemDisplay ownerDummy;
        final List<GuardianVictimData> victims;
        /**
         * Only non-final field: tickGuardianCasts decrements it once per level tick and detonates
         * the cast when it is no longer above zero.
         */
        int timer;
        final float damage;

        GuardianCast(UUID ownerId, int timer, ItemDisplay ownerDummy,
                     List<GuardianVictimData> victims, float damage) {
            this.ownerId = ownerId;
            this.timer = timer;
            this.ownerDummy = ownerDummy;
            this.victims = victims;
            this.damage = damage;
        }
    }

    /**
     * Copy-on-write lets tickGuardianCasts remove finished or orphaned casts while looping over
     * the list, because the for-each iterator walks a snapshot and never throws
     * ConcurrentModificationException.
     */
    private static final List<GuardianCast> ACTIVE_GUARDIAN_CASTS = new CopyOnWriteArrayList<>();

    /**
     * Scatter bursts fire 15 bullets 24 degrees apart; at 0.65 blocks per tick for 120 ticks each
     * can reach 78 blocks.
     */
    private static final int SCATTER_BULLET_COUNT = 15;
    private static final double SCATTER_BULLET_SPEED = 0.65D;
    private static final int SCATTER_BULLET_LIFE = 120;
    /**
     * Scatter bullets start at the struck entity's centre, so hits are ignored until they are 2.25
     * blocks from spawn, which takes four ticks (4 × 0.65 = 2.6); this keeps them from striking
     * the entity they burst out of at once.
     */
    private static final double SCATTER_MIN_HIT_DISTANCE = 2.25D;

    /**
     * Clamps the boss level into 1..100, so a reported 0 becomes 1 and 250 becomes 100; every
     * scaling helper goes through this, so no skill value falls outside its min..max range.
     */
    private static int level100(DeveloperKEntity devk) {
        return Math.max(1, Math.min(100, DeveloperKBossLevelHandler.getLevel(devk)));
    }

    /**
     * Maps level 1..100 linearly onto 1..30 with rounding, a second scale used by several skills
     * and cached in NBT at cast time so later damage uses the level the skill was cast at.
     */
    private static int virtualPlus30(DeveloperKEntity devk) {
        int lvl = level100(devk);

        // Worked values: level 1 gives 1 + round(0) = 1, level 50 gives 1 + round(49 × 29 / 99 =
        // 14.35) = 15, and level 100 gives 1 + 29 = 30; the outer clamp only guards rounding.
        return Math.max(1, Math.min(30, 1 + Math.round(((lvl - 1) * 29.0F) / 99.0F)));
    }

    /**
     * Linear interpolation over the clamped level: level 1 returns min and level 100 returns max.
     * For min 10, max 40 and level 34 it returns 10 + 33 × (30 / 99) = 20.
     */
    private static float scaleLevel100(DeveloperKEntity devk, float min, float max) {
        int lvl = level100(devk);

        return min + (lvl - 1) * ((max - min) / 99.0F);
    }

    /**
     * Builds the three-float NBT list used for display "scale" and "translation" entries.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();

        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));

        return l;
    }

    /**
     * Builds a four-float NBT list holding a quaternion as x, y, z, w; (0, 0, 0, 1) means no
     * rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();

        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));

        return l;
    }

    /**
     * Removes the forced-animation key from DeveloperK's data and does nothing for a null entity.
     */
    public static void clearForcedAnimation(DeveloperKEntity devk) {
        if (devk != null) devk.getPersistentData().remove("DevKForcedAnimation");
    }

    /**
     * Plays at the entity's position. The sound is typed Object so callers can pass either a
     * SoundEvent or a Holder of one; both kinds appear among the SoundEvents constants.
     */
    private static void playSound(ServerLevel world, Entity e, Object sound, SoundSource source, float volume, float pitch) {
        if (world == null || e == null) return;

        playSound(world, e.getX(), e.getY(), e.getZ(), sound, source, volume, pitch);
    }

    /**
     * Centres the sound in the block by adding 0.5 on each axis.
     */
    private static void playSound(ServerLevel world, BlockPos pos, Object sound, SoundSource source, float volume, float pitch) {
        if (world == null || pos == null) return;

        playSound(world, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    /**
     * Unwraps the sound argument and plays it for every nearby player (a null player means no one
     * is excluded); any other type, or a holder whose value is not a SoundEvent, is dropped
     * without a sound.
     */
    private static void playSound(ServerLevel world, double x, double y, double z, Object sound, SoundSource source, float volume, float pitch) {
        if (world == null || sound == null) return;

        SoundEvent event = null;

        if (sound instanceof SoundEvent soundEvent) event = soundEvent;

        else if (sound instanceof Holder<?> holder && holder.value() instanceof SoundEvent holderSoundEvent) event = holderSoundEvent;

        if (event != null) world.playSound(null, x, y, z, event, source, volume, pitch);
    }

    /**
     * Decides whether a skill may damage an entity; every damage path in this class checks it. It
     * rejects non-living or dead entities, DeveloperK itself, armor stands, display entities and
     * any DeveloperKEntity, so bosses never hit one another.
     */
    private static boolean canHit(DeveloperKEntity devk, Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) return false;
        if (entity == devk) return false;
        if (entity instanceof ArmorStand || entity instanceof Display) return false;
        if (entity instanceof DeveloperKEntity) return false;

        // Entities whose owner key names this caster are skipped under any of the three keys; the
        // four summon flags exclude a summon whatever its owner, and a missing key reads as false.
        CompoundTag data = entity.getPersistentData();

        if (data.hasUUID("DevKOwnerUUID") && data.getUUID("DevKOwnerUUID").equals(devk.getUUID())) return false;
        if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(devk.getUUID())) return false;
        if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(devk.getUUID())) return false;

        if (data.getBoolean("DevKAncientSummonGolem") ||
                data.getBoolean("IsLichSummon") ||
                data.getBoolean("IsBugsSummon") ||
                data.getBoolean("IsWitchSummon")) return false;

        return true;
    }

    /**
     * Decides who receives heals and buffs. It is broader than the reverse of canHit: it counts
     * DeveloperK itself, animals it tamed, every villager, armor stands, display entities,
     * entities owned by it through any owner key, and entities carrying the witch, bugs or lich
     * summon flags.
     */
    private static boolean isDevKAlly(DeveloperKEntity devk, Entity e) {
        if (devk == null || e == null) return false;

        if (e == devk) return true;

        if (e instanceof TamableAnimal tamable) {
            if (tamable.getOwnerUUID() != null && tamable.getOwnerUUID().equals(devk.getUUID())) return true;
        }

        if (e instanceof Villager) return true;

        if (e instanceof ArmorStand || e instanceof Display) return true;

        // Lowercased registry path of the entity type, for example "skeleton"; the block below
        // only applies when the path contains "summon" and does not contain "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(devk.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(devk.getUUID())) return true;
            if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(devk.getUUID())) return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(devk.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(devk.getUUID())) return true;
        if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(devk.getUUID())) return true;

        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        return false;
    }

    /**
     * Resolves the DeveloperK that owns a projectile or display: the carrier itself if it is one,
     * otherwise the entity named by OwnerUUID and then DevKOwnerUUID. It returns null when neither
     * resolves to a loaded DeveloperKEntity, and callers then discard the carrier.
     */
    private static DeveloperKEntity getOwner(ServerLevel world, Entity carrier) {
        if (carrier instanceof DeveloperKEntity owner) return owner;

        CompoundTag data = carrier.getPersistentData();

        if (data.hasUUID("OwnerUUID")) {
            Entity raw = world.getEntity(data.getUUID("OwnerUUID"));
            if (raw instanceof DeveloperKEntity owner) return owner;
        }

        if (data.hasUUID("DevKOwnerUUID")) {
            Entity raw = world.getEntity(data.getUUID("DevKOwnerUUID"));
            if (raw instanceof DeveloperKEntity owner) return owner;
        }

        return null;
    }

    /**
     * Prefers DeveloperK's current AI target when that target is alive, hittable and in range; the
     * range is compared squared, so a range of 40 accepts targets up to a squared distance of
     * 1600.
     */
    private static LivingEntity nearestTargetOnLine(ServerLevel world, DeveloperKEntity devk, double range) {
        LivingEntity locked = devk.getTarget();

        if (locked != null &&
                locked.isAlive() &&
                locked.distanceToSqr(devk) <= range * range &&
                canHit(devk, locked)) return locked;

        // Without such a target, it casts a ray of the given length from the eye along the look
        // direction. Candidates come from DeveloperK's box swept along the ray and widened by 2;
        // an entity counts only if its box, grown by 0.65, is crossed by the ray, and the nearest
        // one wins. It returns null if none qualifies.
        Vec3 start = devk.getEyePosition();
        Vec3 end = start.add(devk.getLookAngle().scale(range));
        LivingEntity target = null;
        double best = Double.MAX_VALUE;

        AABB scan = devk.getBoundingBox()
                .expandTowards(devk.getLookAngle().scale(range))
                .inflate(2.0D);

        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, scan)) {
            if (!canHit(devk, e)) continue;
            if (e.getBoundingBox().inflate(0.65D).clip(start, end).isEmpty()) continue;

            double d = devk.distanceToSqr(e);

            if (d < best) {
                best = d;
                target = e;
            }
        }

        return target;
    }

    /**
     * Schedules three heal pulses instead of healing at once. totalHearts scales from 9 to 30 and
     * each pulse heals a third of it converted at two health points per heart: at level 1 that is
     * 9 / 3 × 2 = 6 health per pulse, or 18 health (9 hearts) over the three pulses.
     */
    public static void castDevKMedicHelm(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        float totalHearts = scaleLevel100(devk, 9.0F, 30.0F);
        float pulseHp = totalHearts / 3.0F * 2.0F;
        CompoundTag data = devk.getPersistentData();

        // A 120-tick timer with a 40-tick pulse interval places the three pulses on the 40th, 80th
        // and 120th call of tickMedic after the cast.
        data.putInt("DevKMedicHelmTimer", 120);
        data.putInt("DevKMedicHelmNextPulse", 40);
        data.putInt("DevKMedicHelmPulsesLeft", 3);
        data.putFloat("DevKMedicHelmHealPerPulse", pulseHp);

        playSound(world, devk, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 1.2F, 1.5F);
    }

    /**
     * Counts both the overall timer and the pulse countdown down once per entity tick; it heals
     * only when the pulse countdown reaches zero, then rearms the countdown to 40.
     */
    private static void tickMedic(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int timer = data.getInt("DevKMedicHelmTimer");

        if (timer <= 0) return;

        data.putInt("DevKMedicHelmTimer", timer - 1);

        int next = data.getInt("DevKMedicHelmNextPulse") - 1;
        data.putInt("DevKMedicHelmNextPulse", next);

        // Between pulses the method stops here, so healing happens only on the tick the countdown
        // hits zero.
        if (next > 0) return;

        int pulses = data.getInt("DevKMedicHelmPulsesLeft");

        // If the schedule runs out of pulses while time remains, the timer is zeroed and nothing
        // more happens.
        if (pulses <= 0) {
            data.putInt("DevKMedicHelmTimer", 0);
            return;
        }

        float heal = data.getFloat("DevKMedicHelmHealPerPulse");
        healDevKArea(world, devk, heal);

        data.putInt("DevKMedicHelmPulsesLeft", pulses - 1);
        data.putInt("DevKMedicHelmNextPulse", 40);

        // Zeroes the timer right after the last pulse. On the 120th call the timer has already
        // reached zero, so this matters when a recast changed the timer.
        if (pulses - 1 <= 0) data.putInt("DevKMedicHelmTimer", 0);
    }

    /**
     * Heals DeveloperK and its allies within 4 blocks of its box by the same amount and shows
     * hearts above each one. The predicate already accepts DeveloperK itself, so the one-element
     * fallback only applies if the query returns nothing.
     */
    private static void healDevKArea(ServerLevel world, DeveloperKEntity devk, float heal) {
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                devk.getBoundingBox().inflate(4.0D),
                e -> e == devk || isDevKAlly(devk, e)
        );

        if (targets.isEmpty()) targets = List.of(devk);

        for (LivingEntity e : targets) {
            e.heal(heal);

            LostSagaParticleHelper.force(world, ParticleTypes.HEART,
                    e.getX(),
                    e.getY() + e.getBbHeight() + 0.2D,
                    e.getZ(),
                    5,
                    0.35D,
                    0.25D,
                    0.35D,
                    0.03D);
        }

        playSound(world, devk, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.5F, 1.2F);
        playSound(world, devk, SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE, 0.65F, 2.0F);
    }

    /**
     * Starts the expanding fire ring at step 1 with no delay, so the first ring appears on the
     * next tick. Damage scales from 1 to 4, and a fresh cast UUID makes victims' hit counters from
     * earlier casts start over.
     */
    public static void castDevKFireMageHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKFireMageStep", 1);
        data.putInt("DevKFireMageDelay", 0);
        data.putFloat("DevKFireMageDamage", scaleLevel100(devk, 1.0F, 4.0F));
        data.putUUID("DevKFireMageCastUUID", UUID.randomUUID());

        LostSagaParticleHelper.force(world, FIRE_DUST,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                20,
                0.45D,
                0.45D,
                0.45D,
                0.02D);

        playSound(world, devk, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.2F, 0.9F);
        playSound(world, devk, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8F, 0.7F);
    }

    /**
     * Draws and applies the ring at the current step on every tick before looking at the delay, so
     * each step deals damage on every tick it lasts, not just once.
     */
    private static void tickFireMage(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int step = data.getInt("DevKFireMageStep");

        if (step <= 0) return;

        tickFireTrail(world, devk, step);

        int delay = data.getInt("DevKFireMageDelay");

        if (delay > 0) {
            data.putInt("DevKFireMageDelay", delay - 1);
            return;
        }

        data.putInt("DevKFireMageDelay", FIRE_TRAIL_STEP_INTERVAL);

        // At the last step the cast ends: step 0 stops the calls to tickFireTrail, and the delay
        // and cast id are removed so the next cast starts clean.
        if (step >= FIRE_MAX_RANGE) {
            data.putInt("DevKFireMageStep", 0);
            data.remove("DevKFireMageDelay");
            data.remove("DevKFireMageCastUUID");
        } else {
            data.putInt("DevKFireMageStep", step + 1);
        }
    }

    /**
     * Places one point in each of the eight directions, step blocks from DeveloperK's current
     * position. The ring is rebuilt from that position every tick, so it moves with the caster
     * rather than staying where the cast began.
     */
    private static void tickFireTrail(ServerLevel world, DeveloperKEntity devk, int step) {
        CompoundTag data = devk.getPersistentData();

        float damage = data.getFloat("DevKFireMageDamage");

        // getFloat returns 0 for a missing key, so a ring without stored damage still deals 1.
        if (damage <= 0.0F) damage = 1.0F;

        // A missing cast id is replaced with a new one and stored, so hit counters in the rest of
        // this cast stay consistent.
        UUID castId = data.hasUUID("DevKFireMageCastUUID") ? data.getUUID("DevKFireMageCastUUID") : UUID.randomUUID();

        if (!data.hasUUID("DevKFireMageCastUUID")) {
            data.putUUID("DevKFireMageCastUUID", castId);
        }

        // A victim standing in two neighbouring boxes is hit only once per tick. The list is local
        // to this call, so the same victim is hit again on the next tick.
        List<UUID> damagedThisStep = new ArrayList<>();

        for (Vec3 dir : FIRE_DIRECTIONS) {
            Vec3 pos = devk.position().add(0.0D, 0.15D, 0.0D).add(dir.scale(step));

            spawnFireTrailParticles(world, pos);

            // The hiss sounds at steps 1, 5 and the last step, once for each of the eight points
            // and on every tick that step lasts.
            if (step == 1 || step == 5 || step == FIRE_MAX_RANGE) {
                playSound(world, pos.x, pos.y, pos.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.25F, 0.6F);
            }

            // Each point's hit box is 1.6 blocks wide and runs from 0.5 below to 2 above the
            // point, enough to cover a standing mob.
            AABB hitBox = new AABB(
                    pos.x - 0.8D,
                    pos.y - 0.5D,
                    pos.z - 0.8D,
                    pos.x + 0.8D,
                    pos.y + 2.0D,
                    pos.z + 0.8D
            );

            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
                if (!canHit(devk, victim)) continue;
                if (damagedThisStep.contains(victim.getUUID())) continue;

                damagedThisStep.add(victim.getUUID());

                // Clearing invulnerableTime lets the next hit land on the following tick instead
                // of being absorbed by the usual damage cooldown.
                victim.invulnerableTime = 0;

                DevKSkillBalance.hurtWithShield(
                        world,
                        victim,
                        pos,
                        1,
                        32,
                        world.damageSources().mobAttack(devk),
                        damage
                );

                victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 60));

                // Hit counters are tied to the cast UUID: when a victim's stored id differs from
                // this cast's, its count starts again at zero.
                CompoundTag vData = victim.getPersistentData();

                if (!vData.hasUUID("DevKFireMageHitCastUUID") ||
                        !castId.equals(vData.getUUID("DevKFireMageHitCastUUID"))) {
                    vData.putUUID("DevKFireMageHitCastUUID", castId);
                    vData.putInt("DevKFireMageHitCount", 0);
                }

                int hitCount = vData.getInt("DevKFireMageHitCount") + 1;
                vData.putInt("DevKFireMageHitCount", hitCount);

                Vec3 push = dir.normalize();

                // Every fifth hit in one cast launches the victim 1.4 along the ring direction and
                // 1.8 upward, with an explosion, and resets the count so the tenth hit launches
                // again. Lighter hits only nudge it 0.55 outward and 0.18 up. Clearing
                // fallDistance removes any fall already accumulated, and hurtMarked sends the new
                // velocity to clients.
                if (hitCount >= 5) {
                    victim.setDeltaMovement(push.x * 1.4D, 1.8D, push.z * 1.4D);
                    victim.fallDistance = 0.0F;
                    victim.hurtMarked = true;

                    vData.putInt("DevKFireMageHitCount", 0);

                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION,
                            victim.getX(),
                            victim.getY() + 1.0D,
                            victim.getZ(),
                            2,
                            0.30D,
                            0.30D,
                            0.30D,
                            0.0D);

                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                            victim.getX(),
                            victim.getY() + 1.0D,
                            victim.getZ(),
                            35,
                            0.70D,
                            0.90D,
                            0.70D,
                            0.12D);

                    playSound(world, victim.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.7F, 1.6F);
                } else {
                    victim.setDeltaMovement(push.x * 0.55D, 0.18D, push.z * 0.55D);
                    victim.fallDistance = 0.0F;
                    victim.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Draws one ring point as five layered particle groups: flames, lava drops, campfire smoke a
     * little higher, and the two fire dusts near the ground.
     */
    private static void spawnFireTrailParticles(ServerLevel world, Vec3 pos) {
        LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                pos.x,
                pos.y + 0.15D,
                pos.z,
                12,
                0.35D,
                0.25D,
                0.35D,
                0.06D);

        LostSagaParticleHelper.force(world, ParticleTypes.LAVA,
                pos.x,
                pos.y + 0.15D,
                pos.z,
                3,
                0.25D,
                0.15D,
                0.25D,
                0.08D);

        LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE,
                pos.x,
                pos.y + 0.35D,
                pos.z,
                2,
                0.22D,
                0.18D,
                0.22D,
                0.02D);

        LostSagaParticleHelper.force(world, FIRE_DUST,
                pos.x,
                pos.y + 0.10D,
                pos.z,
                5,
                0.35D,
                0.10D,
                0.35D,
                0.02D);

        LostSagaParticleHelper.force(world, EMBER_DUST,
                pos.x,
                pos.y + 0.10D,
                pos.z,
                4,
                0.25D,
                0.10D,
                0.25D,
                0.02D);
    }

    /**
     * Starts the ice counter buff. Duration scales from 200 to 400 ticks, and the freeze length
     * and the 1..30 level are stored for the damage handler, which freezes attackers while the
     * buff is active.
     */
    public static void castDevKIceMageHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        int duration = Math.round(scaleLevel100(devk, 200.0F, 400.0F));
        int plus = virtualPlus30(devk);

        // Freeze length in ticks: level 1 gives round(2 × 20) = 40, and level 30 gives round((2 +
        // 29 × 0.10344828) × 20) = round(5.0 × 20) = 100.
        int freezeTicks = Math.round((2.0F + ((plus - 1) * 0.10344828F)) * 20.0F);

        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKIceMageBuffTimer", duration);
        data.putInt("DevKIceMageFreezeTicks", freezeTicks);
        data.putInt("DevKIceMageLevel", plus);

        playSound(world, devk, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.0F, 1.4F);

        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                35,
                0.6D,
                0.8D,
                0.6D,
                0.08D);
    }

    /**
     * Counts the buff timer down once per tick and draws particles only when the timer is even.
     * Three points 120 degrees apart orbit 0.85 blocks out, advancing 0.45 radians per tick, and
     * each climbs DeveloperK's height in a 28-tick loop offset by 7 ticks from the next point.
     */
    private static void tickIceMage(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int timer = data.getInt("DevKIceMageBuffTimer");

        if (timer <= 0) return;

        data.putInt("DevKIceMageBuffTimer", timer - 1);

        if (timer % 2 != 0) return;

        double baseY = devk.getY() + 0.20D;
        double height = devk.getBbHeight();
        double radius = 0.85D;

        for (int i = 0; i < 3; i++) {
            double angle = devk.tickCount * 0.45D + i * Math.PI * 2.0D / 3.0D;
            double y = baseY + ((devk.tickCount + i * 7) % 28) / 28.0D * height;
            double x = devk.getX() + Math.cos(angle) * radius;
            double z = devk.getZ() + Math.sin(angle) * radius;

            LostSagaParticleHelper.force(world, ICE_DUST, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);

            LostSagaParticleHelper.force(world, WHITE_ICE_DUST, x, y + 0.05D, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);

            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.01D);
        }
    }

    public static void castDevKLightningMageHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        int duration = Math.round(scaleLevel100(devk, 200.0F, 400.0F));

        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKLightningMageBuffTimer", duration);
        data.putFloat("DevKLightningMageDamage", scaleLevel100(devk, 4.0F, 10.0F));

        devk.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 1, false, false, true));
        devk.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0, false, false, true));

        playSound(world, devk, SoundEvents.TRIDENT_THUNDER, SoundSource.HOSTILE, 1.3F, 1.4F);

        LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                45,
                0.7D,
                0.9D,
                0.7D,
                0.10D);
    }

    /**
     * Counts the buff down once per tick and, on even timer values, draws four sparks 90 degrees
     * apart orbiting at chest height, turning 0.55 radians per tick.
     */
    private static void tickLightningMage(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int timer = data.getInt("DevKLightningMageBuffTimer");

        if (timer <= 0) return;

        data.putInt("DevKLightningMageBuffTimer", timer - 1);

        if (timer % 2 != 0) return;

        double angle = devk.tickCount * 0.55D;
        double radius = 0.90D;

        for (int i = 0; i < 4; i++) {
            double a = angle + i * Math.PI / 2.0D;

            LostSagaParticleHelper.force(world, LIGHTNING_DUST,
                    devk.getX() + Math.cos(a) * radius,
                    devk.getY() + 1.0D,
                    devk.getZ() + Math.sin(a) * radius,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D);

            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK,
                    devk.getX() + Math.cos(a) * radius,
                    devk.getY() + 1.0D,
                    devk.getZ() + Math.sin(a) * radius,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.02D);
        }
    }

    /**
     * Opens a 200-tick window during which the first attacker that damages DeveloperK is put to
     * sleep; the damage handler uses up the window when it does so.
     */
    public static void castDevKLilyCirclet(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKLilyCircletBuffTimer", 200);

        LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                28,
                0.45D,
                0.65D,
                0.45D,
                0.05D);

        playSound(world, devk, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.5F, 1.2F);
    }

    /**
     * Counts the window down and adds enchant particles on about one tick in three, picked with
     * nextInt(3).
     */
    private static void tickLily(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int timer = data.getInt("DevKLilyCircletBuffTimer");

        if (timer <= 0) return;

        data.putInt("DevKLilyCircletBuffTimer", timer - 1);

        if (world.random.nextInt(3) == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT,
                    devk.getX(),
                    devk.getY() + 1.0D,
                    devk.getZ(),
                    5,
                    0.30D,
                    0.50D,
                    0.30D,
                    0.05D);
        }
    }

    /**
     * Removes any stun first so the new 200-tick instance replaces it rather than being merged
     * with a longer or stronger one. The sleep timer runs alongside the stun so that damage to the
     * sleeper can end the sleep early.
     */
    private static void applyLilyStun(ServerLevel world, LivingEntity attacker) {
        int stunTicks = 200;

        attacker.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
        attacker.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, stunTicks, 0, false, false, true));

        attacker.getPersistentData().putInt("DevKLilySleepTimer", stunTicks);
        attacker.getPersistentData().putInt("DevKLilySleepHitCount", 0);

        LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT,
                attacker.getX(),
                attacker.getY() + attacker.getBbHeight() + 0.3D,
                attacker.getZ(),
                30,
                0.35D,
                0.35D,
                0.35D,
                0.05D);

        playSound(world, attacker, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    /**
     * Counts the sleep timer down on the stunned entity and shows particles on multiples of five;
     * the hit count key is dropped on the last tick.
     */
    private static void tickLilyStunnedEntity(ServerLevel world, LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        int timer = data.getInt("DevKLilySleepTimer");

        if (timer <= 0) return;

        data.putInt("DevKLilySleepTimer", timer - 1);

        if (timer % 5 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() + 0.3D,
                    entity.getZ(),
                    3,
                    0.20D,
                    0.20D,
                    0.20D,
                    0.02D);
        }

        if (timer - 1 <= 0) data.remove("DevKLilySleepHitCount");
    }

    /**
     * Hits immediately instead of going through GuardianCast: damage scales from 10 to 40, centred
     * on the target when it is alive or on DeveloperK otherwise.
     */
    public static void castDevKGuardianHelm(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        float damage = scaleLevel100(devk, 10.0F, 40.0F);
        Vec3 center = target != null && target.isAlive() ? target.position() : devk.position();

        double radius = 6.0D;

        playSound(world, devk, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.25F, 0.75F);

        world.playSound(null, center.x, center.y, center.z,
                SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.HOSTILE,
                1.2F,
                0.9F);

        // Draws 45 ring entries, one every 8 degrees, with offsets pointing outward along a radius
        // of 6 for clouds and 0.65 of that for the enchanted-hit sparks.
        for (int i = 0; i < 360; i += 8) {
            double angle = i * (Math.PI / 180.0D);
            double xDir = Math.cos(angle) * radius;
            double zDir = Math.sin(angle) * radius;

            LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, center.x, center.y + 0.25D, center.z, 0, xDir, 0.0D, zDir, 1.0D);

            LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.65D, center.z, 0, xDir * 0.65D, 0.12D, zDir * 0.65D, 1.0D);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, center.x, center.y + 0.7D, center.z, 4, 1.1D, 0.5D, 1.1D, 0.0D);

        LostSagaParticleHelper.force(world, ParticleTypes.POOF, center.x, center.y + 0.7D, center.z, 45, radius * 0.35D, 0.55D, radius * 0.35D, 0.08D);

        // The target is added first, even if it stands outside the area; the area query then adds
        // everyone within 6 blocks horizontally and 3 vertically, and contains() stops duplicates.
        java.util.List<LivingEntity> victims = new ArrayList<>();

        if (target != null && target.isAlive() && canHit(devk, target)) victims.add(target);

        AABB area = new AABB(center, center).inflate(radius, 3.0D, radius);

        for (LivingEntity mob : world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && canHit(devk, e))) {
            if (!victims.contains(mob)) victims.add(mob);
        }

        for (LivingEntity victim : victims) {
            victim.invulnerableTime = 0;

            // The stun is removed before Slowness IV (amplifier 3) for 45 ticks, the damage and
            // the launch.
            victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);

            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 3, false, true, true));

            DevKSkillBalance.hurtWithShield(
                    world,
                    victim,
                    devk.position(),
                    1,
                    36,
                    world.damageSources().mobAttack(devk),
                    damage
            );

            launchGuardianVictim(world, victim);

            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, victim.getX(), victim.getY(), victim.getZ(), 2, 0.45D, 0.45D, 0.45D, 0.0D);
        }
    }

    /**
     * Registers a mob in a guardian victim list, skipping dead mobs and mobs already listed. It
     * spawns a shield display one block above the mob, replaces any stun with Slowness IV for 45
     * ticks and records the mob's current Y.
     */
    private static void addGuardianVictim(ServerLevel world, List<GuardianVictimData> victims, LivingEntity mob) {
        if (mob == null || !mob.isAlive()) return;

        for (GuardianVictimData v : victims) if (v.mob == mob) return;

        ItemDisplay mobDummy = createGuardianShieldDisplay(
                world,
                mob.position().add(0.0D, 1.0D, 0.0D),
                "DevKGuardianVictimDummy"
        );

        mob.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 3, false, true, true));

        victims.add(new GuardianVictimData(mob, mobDummy, mob.getY()));
    }

    /**
     * Runs once per level tick for every pending guardian cast: the timer counts down, displays
     * follow their entities, and at zero every living victim is damaged and launched.
     */
    private static void tickGuardianCasts(ServerLevel world) {
        for (GuardianCast cast : ACTIVE_GUARDIAN_CASTS) {
            Entity ownerRaw = world.getEntity(cast.ownerId);

            // If the owner is unloaded or dead, every display of the cast is discarded and the
            // cast is dropped without damage.
            if (!(ownerRaw instanceof DeveloperKEntity owner) || !owner.isAlive()) {
                cleanupGuardianCast(cast);
                ACTIVE_GUARDIAN_CASTS.remove(cast);
                continue;
            }

            cast.timer--;

            if (cast.ownerDummy != null) {
                cast.ownerDummy.setPos(owner.getX(), owner.getY() + 1.0D, owner.getZ());
                cast.ownerDummy.setYRot(owner.getYRot());
            }

            // While time remains, each victim's display follows it and gets particles every fourth
            // tick; dead victims are skipped, but their displays stay until detonation or cleanup.
            if (cast.timer > 0) {
                for (GuardianVictimData v : cast.victims) {
                    if (v.mob == null || !v.mob.isAlive()) continue;

                    if (v.mobDummy != null) {
                        v.mobDummy.setPos(v.mob.getX(), v.mob.getY() + 1.0D, v.mob.getZ());
                        v.mobDummy.setYRot(v.mob.getYRot());
                    }

                    if (cast.timer % 4 == 0) {
                        LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, v.mob.getX(), v.mob.getY() + 0.5D, v.mob.getZ(), 5, 0.5D, 0.5D, 0.5D, 0.1D);
                    }
                }
                continue;
            }

            // Detonation: the owner display goes first, then each living victim is damaged from
            // the owner's position and launched, and every victim display is discarded whether its
            // mob is alive or not.
            if (cast.ownerDummy != null) cast.ownerDummy.discard();

            for (GuardianVictimData v : cast.victims) {
                if (v.mob != null && v.mob.isAlive()) {
                    v.mob.invulnerableTime = 0;

                    v.mob.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);

                    DevKSkillBalance.hurtWithShield(
                            world,
                            v.mob,
                            owner.position(),
                            1,
                            36,
                            world.damageSources().mobAttack(owner),
                            cast.damage
                    );

                    launchGuardianVictim(world, v.mob);

                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, v.mob.getX(), v.mob.getY(), v.mob.getZ(), 2, 0.5D, 0.5D, 0.5D, 0.0D);
                }

                if (v.mobDummy != null) v.mobDummy.discard();
            }

            ACTIVE_GUARDIAN_CASTS.remove(cast);

            playSound(world, owner, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);
        }
    }

    /**
     * Teleports the mob 20 to 40 blocks straight up and gives it an upward push of 0.6. For
     * example, at Y 64 with a random value of 0.5 the lift is 30, so the mob appears at Y 94; the
     * height is capped two blocks below the build limit.
     */
    private static void launchGuardianVictim(ServerLevel world, LivingEntity mob) {
        if (mob == null || !mob.isAlive()) return;

        double lift = 20.0D + world.random.nextDouble() * 20.0D;
        double targetY = Math.min(world.getMaxBuildHeight() - 2.0D, mob.getY() + lift);

        mob.fallDistance = 0.0F;

        mob.teleportTo(mob.getX(), targetY, mob.getZ());

        mob.setDeltaMovement(0.0D, 0.6D, 0.0D);
        mob.hasImpulse = true;
        mob.hurtMarked = true;

        LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, mob.getX(), mob.getY() - 0.3D, mob.getZ(), 30, 0.45D, 0.25D, 0.45D, 0.12D);

        world.playSound(null, mob.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.0F, 1.1F);
    }

    /**
     * Discards the owner display and every victim display without damaging anyone; used when the
     * owner is gone.
     */
    private static void cleanupGuardianCast(GuardianCast cast) {
        if (cast.ownerDummy != null) cast.ownerDummy.discard();

        for (GuardianVictimData v : cast.victims) if (v.mobDummy != null) v.mobDummy.discard();
    }

    /**
     * Targets the given entity when it is alive and hittable, otherwise the nearest on the
     * 40-block line; with no target it plays a fail sound and spends nothing. The bullet spawns
     * 1.5 blocks from the eye toward the target's centre and 0.2 blocks lower.
     */
    public static void castDevKFresutHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        LivingEntity locked = target != null && target.isAlive() && canHit(devk, target) ? target : nearestTargetOnLine(world, devk, 40.0D);

        if (locked == null) {
            playSound(world, devk, SoundEvents.DISPENSER_FAIL, SoundSource.HOSTILE, 1.0F, 1.5F);
            return;
        }

        Vec3 look = locked.getBoundingBox().getCenter().subtract(devk.getEyePosition()).normalize();
        Vec3 pos = devk.getEyePosition().add(look.scale(1.5D)).subtract(0.0D, 0.2D, 0.0D);

        ItemDisplay bullet = createItemDisplay(world, pos, "lost_saga_item:mecha_orb", 0.20F, "DevKFresutMain");

        if (bullet == null) return;

        CompoundTag bData = bullet.getPersistentData();

        // The bullet carries its owner, target and level; the new ChainId is passed to every
        // scatter bullet the hit produces, and each entity can start only one burst per ChainId.
        bData.putUUID("OwnerUUID", devk.getUUID());
        bData.putUUID("TargetUUID", locked.getUUID());
        bData.putString("ChainId", UUID.randomUUID().toString());
        bData.putInt("GearLevel", level100(devk));

        playSound(world, devk, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.2F, 1.5F);
    }

    /**
     * Moves the main bullet 1.5 blocks per tick straight at the target's centre, steering fully
     * each tick. It disappears as soon as its owner or target is missing, dead or no longer
     * hittable.
     */
    private static void tickFresutMain(ServerLevel world, ItemDisplay bullet) {
        CompoundTag data = bullet.getPersistentData();
        DeveloperKEntity owner = getOwner(world, bullet);

        if (owner == null || !owner.isAlive() || !data.hasUUID("TargetUUID")) {
            bullet.discard();
            return;
        }

        Entity target = world.getEntity(data.getUUID("TargetUUID"));

        if (!(target instanceof LivingEntity livingTarget) ||
                !livingTarget.isAlive() ||
                !canHit(owner, livingTarget)) {
            bullet.discard();
            return;
        }

        Vec3 oldPos = bullet.position();

        Vec3 toTarget = livingTarget.getBoundingBox().getCenter().subtract(bullet.position());

        // If the bullet sits on the target's centre, a fixed +Z direction is used so normalize
        // never works on a zero vector.
        if (toTarget.lengthSqr() < 0.0001D) toTarget = new Vec3(0.0D, 0.0D, 1.0D);

        Vec3 dir = toTarget.normalize();

        bullet.setPos(bullet.getX() + dir.x * 1.5D, bullet.getY() + dir.y * 1.5D, bullet.getZ() + dir.z * 1.5D);

        // The hit test runs after the move, with the bullet's box grown by 0.3; only the locked
        // target is checked, and other entities in the path are passed through.
        if (bullet.getBoundingBox().inflate(0.30D).intersects(livingTarget.getBoundingBox())) {
            Vec3 scatterCenter = livingTarget.getBoundingBox().getCenter();

            int effectiveLvl = Math.max(1, data.getInt("GearLevel"));
            // Damage rises from 20 at level 1 to 20 + 99 × 0.1010101 = 30 at level 100.
            float finalDmg = 20.0F + ((effectiveLvl - 1) * 0.1010101F);

            livingTarget.invulnerableTime = 0;

            DevKSkillBalance.hurtWithShield(world, livingTarget, bullet.position(), 1, 37, world.damageSources().mobAttack(owner), finalDmg);

            livingTarget.setDeltaMovement(dir.x * 0.5D, 0.3D, dir.z * 0.5D);
            livingTarget.hurtMarked = true;

            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, bullet.getX(), bullet.getY(), bullet.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);

            playSound(world, bullet, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.5F);

            // The new chain holds only the struck target, so scatter bullets born from this hit
            // never scatter off it again.
            String chainId = getChainId(data);
            String hitChain = chainAddTarget("", livingTarget);

            // Slimes and magma cubes are damaged but start no burst, and an entity that already
            // burst for this ChainId does not burst twice.
            if (!isNoScatterTarget(livingTarget) &&
                    !hasTriggeredScatterInChain(livingTarget, chainId)) {

                markTriggeredScatterInChain(livingTarget, chainId);

                spawnFresutScatterBullets(world, scatterCenter, owner, hitChain, chainId, effectiveLvl);
            }

            bullet.discard();
            return;
        }

        // A trail is drawn only when the bullet did not hit this tick, from last tick's position
        // to the new one.
        drawFresutTrails(world, oldPos, bullet.position());
    }

    /**
     * Moves a scatter bullet in a straight line by its stored per-tick offset and counts down its
     * life. The first hittable entity found once the bullet is 2.25 blocks from its spawn takes
     * the damage and consumes the bullet.
     */
    private static void tickFresutScatter(ServerLevel world, ItemDisplay sBullet) {
        CompoundTag data = sBullet.getPersistentData();
        DeveloperKEntity owner = getOwner(world, sBullet);
        int life = data.getInt("Life");

        if (life <= 0 || owner == null || !owner.isAlive()) {
            sBullet.discard();
            return;
        }

        data.putInt("Life", life - 1);

        Vec3 oldPos = sBullet.position();

        double dX = data.getDouble("DirX");
        double dY = data.getDouble("DirY");
        double dZ = data.getDouble("DirZ");

        sBullet.setPos(sBullet.getX() + dX, sBullet.getY() + dY, sBullet.getZ() + dZ);

        Vec3 spawnPos = new Vec3(
                data.getDouble("SpawnX"),
                data.getDouble("SpawnY"),
                data.getDouble("SpawnZ")
        );

        double travelled = sBullet.position().distanceTo(spawnPos);

        if (travelled >= SCATTER_MIN_HIT_DISTANCE) {
            AABB hitBox = sBullet.getBoundingBox().inflate(0.50D);

            for (LivingEntity hitTarget : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
                if (!canHit(owner, hitTarget)) continue;

                String currentChain = data.getString("HitTargets");
                String chainId = getChainId(data);

                // Whether the entity is already in this bullet's chain only decides whether it may
                // burst; it still takes damage, so one entity can be hit by several scatter
                // bullets.
                boolean alreadyInLocalChain = chainHasTarget(currentChain, hitTarget);

                Vec3 scatterCenter = hitTarget.getBoundingBox().getCenter();
                String updatedChain = chainAddTarget(currentChain, hitTarget);

                int effectiveLvl = Math.max(1, data.getInt("GearLevel"));
                // Same damage as the main bullet, 20 at level 1 up to 30 at level 100, taken from
                // the level copied into each scatter bullet.
                float finalDmg = 20.0F + ((effectiveLvl - 1) * 0.1010101F);

                hitTarget.invulnerableTime = 0;

                DevKSkillBalance.hurtWithShield(world, hitTarget, sBullet.position(), 1, 37, world.damageSources().mobAttack(owner), finalDmg);

                hitTarget.hurtMarked = true;

                LostSagaParticleHelper.force(world, ParticleTypes.CRIT, hitTarget.getX(), hitTarget.getY() + 1.0D, hitTarget.getZ(), 3, 0.15D, 0.15D, 0.15D, 0.08D);

                playSound(world, hitTarget, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.HOSTILE, 0.8F, 2.0F);

                // A new burst needs all three conditions. Marking the entity with the ChainId
                // means each entity bursts at most once per cast even when many bullets hit it,
                // which keeps the chain reaction finite.
                if (!isNoScatterTarget(hitTarget) &&
                        !alreadyInLocalChain &&
                        !hasTriggeredScatterInChain(hitTarget, chainId)) {

                    markTriggeredScatterInChain(hitTarget, chainId);

                    spawnFresutScatterBullets(world, scatterCenter, owner, updatedChain, chainId, effectiveLvl);
                }

                sBullet.discard();
                return;
            }
        }

        // Scatter trails are drawn only on even life values, every other tick.
        if (life % 2 == 0) drawFresutTrails(world, oldPos, sBullet.position());
    }

    /**
     * Spawns up to 15 flat bullets at angles of i × 24 degrees, each storing its spawn point for
     * the minimum-distance check along with the chain string, ChainId and level. A display that
     * cannot be created is skipped, so a burst may have fewer bullets.
     */
    private static void spawnFresutScatterBullets(ServerLevel world, Vec3 center, DeveloperKEntity owner, String hitTargets, String chainId, int effectiveLvl) {
        for (int i = 0; i < SCATTER_BULLET_COUNT; i++) {
            ItemDisplay sBullet = createItemDisplay(world, center, "lost_saga_item:mecha_orb", 0.15F, "DevKFresutScatter");

            if (sBullet == null) continue;

            double angle = Math.toRadians(i * (360.0D / SCATTER_BULLET_COUNT));
            double dX = Math.cos(angle) * SCATTER_BULLET_SPEED;
            double dZ = Math.sin(angle) * SCATTER_BULLET_SPEED;
            double dY = 0.0D;

            CompoundTag bData = sBullet.getPersistentData();

            bData.putUUID("OwnerUUID", owner.getUUID());
            bData.putInt("Life", SCATTER_BULLET_LIFE);

            bData.putDouble("DirX", dX);
            bData.putDouble("DirY", dY);
            bData.putDouble("DirZ", dZ);

            bData.putDouble("SpawnX", center.x);
            bData.putDouble("SpawnY", center.y);
            bData.putDouble("SpawnZ", center.z);

            bData.putString("HitTargets", hitTargets);
            bData.putString("ChainId", chainId);
            bData.putInt("GearLevel", effectiveLvl);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.1D, 0.1D, 0.1D, 0.03D);
    }

    /**
     * Fills a segment with particles about every 0.25 blocks. For a 1.5-block move, steps =
     * ceil(1.5 / 0.25) = 6, giving 7 points (both ends included) with an end-rod spark at points
     * 0, 3 and 6; moves of 0.001 blocks or less draw nothing.
     */
    private static void drawFresutTrails(ServerLevel world, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double len = delta.length();

        if (len <= 0.001D) return;

        Vec3 dir = delta.normalize();
        int steps = Math.max(1, (int) Math.ceil(len / 0.25D));

        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(dir.scale(len * ((double) i / steps)));

            LostSagaParticleHelper.force(world, FRESUT_TRAIL_MAGENTA, p.x, p.y, p.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);

            LostSagaParticleHelper.force(world, FRESUT_TRAIL_PURPLE, p.x, p.y, p.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);

            if (i % 3 == 0) LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Matches by substring of the lowercased registry path, so any type whose path mentions slime
     * or magma cube counts; an exception while reading the key is treated as no match.
     */
    private static boolean isSplitMob(Entity e) {
        if (e == null) return false;

        try {
            String path = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();

            return path.contains("slime") || path.contains("magma_cube") || path.contains("magmacube");
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isNoScatterTarget(LivingEntity target) {
        return isSplitMob(target);
    }

    /**
     * A chain is a string of "|uuid|" entries joined end to end; the delimiters make contains()
     * match whole entries only.
     */
    private static boolean chainHasTarget(String chain, LivingEntity target) {
        if (chain == null || chain.isEmpty() || target == null) return false;

        return chain.contains("|" + target.getStringUUID() + "|");
    }

    /**
     * Adds the target's entry only if it is absent, so repeated hits do not grow the string; a
     * null chain counts as empty and a null target leaves the chain unchanged.
     */
    private static String chainAddTarget(String chain, LivingEntity target) {
        if (target == null) return chain == null ? "" : chain;

        String safeChain = chain == null ? "" : chain;

        String key = "|" + target.getStringUUID() + "|";

        if (!safeChain.contains(key)) safeChain += key;

        return safeChain;
    }

    /**
     * A missing ChainId yields a new random id on every call, and such an id matches nothing
     * stored on any entity.
     */
    private static String getChainId(CompoundTag data) {
        String id = data.getString("ChainId");

        return id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
    }

    /**
     * Each entity remembers only the last ChainId it burst for, so a later cast writes a new id
     * and the entity can burst again.
     */
    private static boolean hasTriggeredScatterInChain(LivingEntity target, String chainId) {
        if (target == null || chainId == null || chainId.isEmpty()) return false;

        return chainId.equals(target.getPersistentData().getString("DevKFresutScatterChainId"));
    }

    private static void markTriggeredScatterInChain(LivingEntity target, String chainId) {
        if (target == null || chainId == null || chainId.isEmpty()) return;

        target.getPersistentData().putString("DevKFresutScatterChainId", chainId);
    }

    /**
     * Fixes the beam direction at cast time, toward the target's centre or along the look vector,
     * and roots DeveloperK with a 102-tick stun that outlasts the 100-tick beam. Range scales from
     * 20 to 60; damage per pulse is 3 + (plus − 1) × 0.2413793, so 3 at plus 1 and 3 + 29 ×
     * 0.2413793 = 10 at plus 30.
     */
    public static void startDevKLaserGoggles(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        Vec3 look = target != null && target.isAlive() ? target.getBoundingBox().getCenter().subtract(devk.getEyePosition()).normalize() : devk.getLookAngle().normalize();

        CompoundTag data = devk.getPersistentData();

        data.putBoolean("DevKLaserActive", true);
        data.putInt("DevKLaserTimer", 100);
        // IsCastingRedLaser, LaserDistance and LaserTimer are written alongside the DevK keys and
        // kept in step with them on every tick.
        data.putInt("IsCastingRedLaser", 100);

        data.putDouble("DevKLaserDirX", look.x);
        data.putDouble("DevKLaserDirY", look.y);
        data.putDouble("DevKLaserDirZ", look.z);

        data.putFloat("DevKLaserYaw", devk.getYRot());
        data.putFloat("DevKLaserPitch", devk.getXRot());

        double laserDistance = scaleLevel100(devk, 20.0F, 60.0F);
        data.putDouble("DevKLaserDistance", laserDistance);
        data.putDouble("LaserDistance", laserDistance);

        data.putInt("LaserTimer", 100);
        data.putFloat("DevKLaserDamage", 3.0F + (virtualPlus30(devk) - 1) * 0.2413793F);

        devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 102, 0, false, false, true));

        // The new_laser effect is looked up in the registry by id; if it is not registered the
        // Optional is empty and the effect is skipped.
        getNewLaserEffectHolder().ifPresent(holder ->
                devk.addEffect(new MobEffectInstance(holder, 102, 0, false, false, false))
        );

        playSound(world, devk, SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.HOSTILE, 3.0F, 1.0F);
    }

    /**
     * Runs only while DevKLaserActive is set. With the timer at 100 it fires on 100 ticks (timer
     * 100 down to 1) and finishes on the next; ignoredTarget is not read, because the direction
     * was fixed at cast time.
     */
    public static void tickDevKLaserGoggles(ServerLevel world, DeveloperKEntity devk, LivingEntity ignoredTarget) {
        CompoundTag data = devk.getPersistentData();

        if (!data.getBoolean("DevKLaserActive")) return;

        int timer = data.getInt("DevKLaserTimer");

        if (timer <= 0) {
            finishDevKLaserGoggles(world, devk);
            return;
        }

        data.putInt("DevKLaserTimer", timer - 1);
        data.putInt("LaserTimer", timer - 1);

        data.putInt("IsCastingRedLaser", timer);

        // Adds the laser effect again if it has been removed or has run out, lasting the remaining
        // time plus two ticks with at least five.
        getNewLaserEffectHolder().ifPresent(holder -> {
            if (!devk.hasEffect(holder)) {
                devk.addEffect(new MobEffectInstance(holder, Math.max(5, timer + 2), 0, false, false, false));
            }
        });

        float yaw = data.getFloat("DevKLaserYaw");
        float pitch = data.getFloat("DevKLaserPitch");

        // Each tick cancels motion and pathing and writes back the saved yaw and pitch, so
        // DeveloperK cannot turn or drift away from the fixed beam.
        devk.setDeltaMovement(0.0D, 0.0D, 0.0D);
        devk.getNavigation().stop();

        devk.setYRot(yaw);
        devk.setXRot(pitch);
        devk.yHeadRot = yaw;
        devk.yBodyRot = yaw;
        devk.hurtMarked = true;

        Vec3 startPos = devk.getEyePosition();

        Vec3 look = new Vec3(
                data.getDouble("DevKLaserDirX"),
                data.getDouble("DevKLaserDirY"),
                data.getDouble("DevKLaserDirZ")
        );

        // A zero stored direction (missing keys read as 0) falls back to the current look vector.
        if (look.lengthSqr() < 0.0001D) look = devk.getLookAngle();

        look = look.normalize();

        double laserDistance = data.getDouble("DevKLaserDistance");
        // A missing distance falls back to 20 blocks, the level-1 range.
        if (laserDistance <= 0.0D) laserDistance = 20.0D;

        Vec3 endPos = startPos.add(look.scale(laserDistance));

        if (timer % 10 == 0) {
            playSound(world, devk, SoundEvents.GUARDIAN_ATTACK, SoundSource.HOSTILE, 3.0F, 1.5F);
        }

        // Damage pulses land when the timer is a multiple of 5 (100, 95, ... 5), 20 pulses per
        // beam; the sound plays every 10.
        if (timer % 5 == 0) {
            AABB laserBox = new AABB(startPos, endPos).inflate(1.5D);
            float dmg = data.getFloat("DevKLaserDamage");
            if (dmg <= 0.0F) dmg = 3.0F;

            // Each candidate's centre is projected onto the beam segment, clamped to its ends, and
            // hit if within 1.2 blocks. For a beam from (0,0,0) to (20,0,0) and a centre at
            // (5,1,0), t = 5 / 20 = 0.25, the closest point is (5,0,0), the distance is 1.0, and
            // the target is hit.
            Vec3 line = endPos.subtract(startPos);
            double lineLenSqr = Math.max(0.001D, line.lengthSqr());

            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, laserBox, e -> e.isAlive() && canHit(devk, e))) {
                Vec3 tPos = target.getBoundingBox().getCenter();

                double t = Math.max(0.0D, Math.min(1.0D, tPos.subtract(startPos).dot(line) / lineLenSqr));
                Vec3 closest = startPos.add(line.scale(t));

                if (tPos.distanceTo(closest) <= 1.2D) {
                    target.invulnerableTime = 0;

                    DevKSkillBalance.hurtWithShield(
                            world,
                            target,
                            startPos,
                            1,
                            38,
                            world.damageSources().mobAttack(devk),
                            dmg
                    );

                    // Each pulse also sets the target on fire for five seconds and applies
                    // Slowness II for 20 ticks.
                    target.igniteForSeconds(5.0F);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, true));
                }
            }
        }
    }

    /**
     * Ends the beam: clears the active flag and every stored beam key, and removes the rooting
     * stun and the laser effect. It is called by the tick once the timer reaches zero and can also
     * be called directly.
     */
    public static void finishDevKLaserGoggles(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();

        data.putBoolean("DevKLaserActive", false);

        data.putInt("IsCastingRedLaser", 0);

        data.remove("DevKLaserDirX");
        data.remove("DevKLaserDirY");
        data.remove("DevKLaserDirZ");
        data.remove("DevKLaserDistance");

        data.remove("LaserDistance");
        data.remove("LaserTimer");
        data.remove("DevKLaserDamage");

        data.remove("DevKLaserYaw");
        data.remove("DevKLaserPitch");
        data.remove("DevKLaserTimer");

        devk.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);

        getNewLaserEffectHolder().ifPresent(devk::removeEffect);
    }

    /**
     * Looks the effect up by id each time it is needed instead of holding a static reference.
     */
    private static Optional<Holder.Reference<MobEffect>> getNewLaserEffectHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(
                ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_laser")
        );
    }

    /**
     * Removes every gun this DeveloperK owns before spawning ten new ones, so a recast never
     * stacks rings. Each display's NBT is saved, edited and loaded back, which keeps its position
     * while setting the item and transformation.
     */
    public static void beginDevKFresutCostume(ServerLevel world, DeveloperKEntity devk) {
        if (world == null || devk == null || !devk.isAlive()) return;

        cleanupDevKFresutCostumeGuns(world, devk.getUUID());

        for (int i = 0; i < FRESUT_COSTUME_GUN_COUNT; i++) {
            ItemDisplay gun = EntityType.ITEM_DISPLAY.create(world);

            if (gun == null) continue;

            gun.setPos(devk.getX(), devk.getY() + FRESUT_COSTUME_GUN_CENTER_Y, devk.getZ());

            CompoundTag bt = new CompoundTag();
            gun.saveWithoutId(bt);

            CompoundTag itemNbt = new CompoundTag();
            itemNbt.putString("id", "lost_saga_item:fresut_weapon");
            itemNbt.putInt("count", 1);

            bt.put("item", itemNbt);
            // Display mode "none" and a fixed billboard let the gun's yaw, set on every tick,
            // decide which way the model faces.
            bt.putString("item_display", "none");
            bt.putString("billboard", "fixed");

            CompoundTag trans = new CompoundTag();
            trans.put("scale", floatList3(FRESUT_COSTUME_GUN_SCALE, FRESUT_COSTUME_GUN_SCALE, FRESUT_COSTUME_GUN_SCALE));
            trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
            trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
            trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
            bt.put("transformation", trans);

            gun.load(bt);

            // The tag is what the entity-tick handler dispatches on; GunIndex fixes the gun's slot
            // on the ring.
            gun.addTag("DevKFresutCostumeGun");

            CompoundTag gData = gun.getPersistentData();

            gData.putUUID("OwnerUUID", devk.getUUID());
            gData.putUUID("DevKOwnerUUID", devk.getUUID());
            gData.putInt("GunIndex", i);

            world.addFreshEntity(gun);
        }

        playSound(world, devk, SoundEvents.EVOKER_PREPARE_WOLOLO, SoundSource.HOSTILE, 1.5F, 1.0F);
    }

    /**
     * If no owned gun is found within 7 blocks the ring is spawned first. The casting counter is
     * set to 1 so the guns fire on DeveloperK's next entity tick, and the level is cached for
     * bullet damage.
     */
    public static void castDevKFresutCostume(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) return;

        boolean hasGun = false;

        for (ItemDisplay gun : world.getEntitiesOfClass(ItemDisplay.class, devk.getBoundingBox().inflate(7.0D))) {
            CompoundTag gData = gun.getPersistentData();

            if (gun.getTags().contains("DevKFresutCostumeGun") &&
                    gData.hasUUID("OwnerUUID") &&
                    gData.getUUID("OwnerUUID").equals(devk.getUUID())) {
                hasGun = true;
                break;
            }
        }

        if (!hasGun) {
            beginDevKFresutCostume(world, devk);
        }

        CompoundTag data = devk.getPersistentData();
        data.putInt("DevKFresutCostumeCasting", 1);
        data.putInt("DevKFresutCostumeLvlCache", virtualPlus30(devk));
    }

    /**
     * Fires when the counter was 1: each owned gun within 7 blocks is replaced by a bullet at its
     * position heading straight outward. Guns are discarded even if their bullet could not be
     * created, so the ring is used up by a single volley.
     */
    private static void tickDevKFresutCostumeCasting(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int castingTimer = data.getInt("DevKFresutCostumeCasting");

        if (castingTimer <= 0) return;

        data.putInt("DevKFresutCostumeCasting", castingTimer - 1);

        if (castingTimer == 1) {
            int effectiveLvl = Math.max(1, data.getInt("DevKFresutCostumeLvlCache"));

            playSound(world, devk, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 2.0F, 1.5F);

            for (ItemDisplay gun : world.getEntitiesOfClass(ItemDisplay.class, devk.getBoundingBox().inflate(7.0D))) {
                CompoundTag gData = gun.getPersistentData();

                if (gun.getTags().contains("DevKFresutCostumeGun") &&
                        gData.hasUUID("OwnerUUID") &&
                        gData.getUUID("OwnerUUID").equals(devk.getUUID())) {

                    ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(world);

                    if (bullet != null) {
                        bullet.setPos(gun.getX(), gun.getY(), gun.getZ());

                        CompoundTag bt = new CompoundTag();
                        bullet.saveWithoutId(bt);

                        CompoundTag itemNbt = new CompoundTag();
                        itemNbt.putString("id", "lost_saga_item:mecha_orb");
                        itemNbt.putInt("count", 1);

                        bt.put("item", itemNbt);
                        bt.putString("item_display", "none");
                        bt.putString("billboard", "center");

                        CompoundTag trans = new CompoundTag();
                        trans.put("scale", floatList3(0.28F, 0.28F, 0.28F));
                        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
                        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
                        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
                        bt.put("transformation", trans);

                        bullet.load(bt);

                        bullet.addTag("DevKFresutCostumeBullet");

                        int gunIndex = gData.getInt("GunIndex");

                        // The direction runs from the ring centre through the gun's current
                        // horizontal position, so bullets fan out to match the guns' actual
                        // spread.
                        Vec3 dir =
                                getDevKRadialDirectionFromGun(devk, gun, gunIndex);

                        double dX = dir.x * FRESUT_COSTUME_BULLET_SPEED;
                        double dZ = dir.z * FRESUT_COSTUME_BULLET_SPEED;

                        CompoundTag bData = bullet.getPersistentData();

                        bData.putUUID("OwnerUUID", devk.getUUID());
                        bData.putUUID("DevKOwnerUUID", devk.getUUID());
                        bData.putInt("Life", FRESUT_COSTUME_BULLET_LIFE);

                        bData.putDouble("DirX", dX);
                        bData.putDouble("DirZ", dZ);

                        bData.putDouble("TravelSinceTurn", 0.0D);

                        bData.putInt("GearLevel", effectiveLvl);

                        world.addFreshEntity(bullet);

                        LostSagaParticleHelper.force(world, ParticleTypes.FLASH, gun.getX(), gun.getY(), gun.getZ(), 5, 0.1D, 0.1D, 0.1D, 0.1D);
                    }

                    gun.discard();
                }
            }
        }
    }

    /**
     * Re-places the gun on the ring around its owner every tick and discards it once the owner is
     * missing or dead. The slot angle is 36 degrees × GunIndex: index 0 sits 2.3 blocks along
     * DeveloperK's right vector and index 5 sits opposite it.
     */
    private static void tickDevKFresutCostumeGun(ServerLevel world, ItemDisplay gun) {
        CompoundTag data = gun.getPersistentData();

        if (!data.hasUUID("OwnerUUID")) {
            gun.discard();
            return;
        }

        Entity rawOwner = world.getEntity(data.getUUID("OwnerUUID"));

        if (!(rawOwner instanceof DeveloperKEntity devk) || !devk.isAlive()) {
            gun.discard();
            return;
        }

        int gunIndex = data.getInt("GunIndex");

        double angle = (Math.PI * 2.0D / FRESUT_COSTUME_GUN_COUNT) * gunIndex;

        Vec3 forward = getDevKForward(devk);
        Vec3 right = getDevKRight(devk);

        double localRight = Math.cos(angle) * FRESUT_COSTUME_GUN_RADIUS;
        double localForward = Math.sin(angle) * FRESUT_COSTUME_GUN_RADIUS;

        Vec3 outward = right.scale(localRight).add(forward.scale(localForward));
        Vec3 center = devk.position().add(0.0D, FRESUT_COSTUME_GUN_CENTER_Y, 0.0D);
        Vec3 finalPos = center.add(outward);

        gun.setPos(finalPos.x, finalPos.y, finalPos.z);

        // The yaw is taken from the outward vector with atan2, and the 90 degree offset is added
        // so the gun faces along the radius.
        float outwardYaw = (float) (Math.atan2(outward.z, outward.x) * (180.0D / Math.PI)) - 90.0F;

        gun.setYRot(outwardYaw + FRESUT_COSTUME_GUN_YAW_OFFSET_DEG);
        gun.setXRot(0.0F);

        // Rewriting the transformation through save and load on every tick keeps the scale and
        // roll fixed; that helper restores the tag and persistent data afterwards.
        applyFresutCostumeDisplayTransformNBT(
                gun,
                FRESUT_COSTUME_GUN_SCALE,
                FRESUT_COSTUME_GUN_ROLL_OFFSET_DEG,
                "DevKFresutCostumeGun"
        );

        // Owner and index are written again after the reload so the next tick still finds them.
        CompoundTag newData = gun.getPersistentData();

        newData.putUUID("OwnerUUID", devk.getUUID());
        newData.putUUID("DevKOwnerUUID", devk.getUUID());
        newData.putInt("GunIndex", gunIndex);
    }

    /**
     * Moves a costume bullet horizontally, bouncing off blocks and turning at random after each 10
     * blocks of straight travel, and damages hittable entities it passes until its life runs out.
     */
    private static void tickDevKFresutCostumeBullet(ServerLevel world, ItemDisplay bullet) {
        CompoundTag data = bullet.getPersistentData();
        int life = data.getInt("Life");

        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 5, 0.1D, 0.1D, 0.1D, 0.05D);
            bullet.discard();
            return;
        }

        data.putInt("Life", life - 1);

        // If the owner is no longer loaded the bullet keeps flying until its life ends but hits
        // nothing, because the hit loop requires an owner.
        DeveloperKEntity owner = data.hasUUID("OwnerUUID") && world.getEntity(data.getUUID("OwnerUUID")) instanceof DeveloperKEntity d ? d : null;

        Vec3 oldPos = bullet.position();

        double dX = data.getDouble("DirX");
        double dZ = data.getDouble("DirZ");

        boolean bounced = false;

        // Each axis is tested separately with the box grown by 0.14 and shifted by that axis's
        // step; a blocked axis has its step reversed, so a corner reverses both components.
        if (!world.noCollision(bullet, bullet.getBoundingBox().inflate(0.14D).move(dX, 0.0D, 0.0D))) {
            dX = -dX;
            bounced = true;
            playSound(world, bullet.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.5F, 2.0F);
        }

        if (!world.noCollision(bullet, bullet.getBoundingBox().inflate(0.14D).move(0.0D, 0.0D, dZ))) {
            dZ = -dZ;
            bounced = true;
            playSound(world, bullet.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.5F, 2.0F);
        }

        bullet.setPos(bullet.getX() + dX, bullet.getY(), bullet.getZ() + dZ);

        // Straight travel accumulates 1.2 per tick, and a bounce resets it, so the next random
        // turn is measured from the last wall.
        double stepDistance = Math.sqrt(dX * dX + dZ * dZ);
        double travelSinceTurn = data.getDouble("TravelSinceTurn") + stepDistance;

        if (bounced) {
            travelSinceTurn = 0.0D;
        } else if (travelSinceTurn >= FRESUT_COSTUME_BULLET_TURN_RANGE) {
            double currentAngle = Math.atan2(dZ, dX);
            double newAngle = currentAngle + getDevKFresutCostumeRandomTurnRadians(world);

            dX = Math.cos(newAngle) * FRESUT_COSTUME_BULLET_SPEED;
            dZ = Math.sin(newAngle) * FRESUT_COSTUME_BULLET_SPEED;

            travelSinceTurn = 0.0D;

            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, bullet.getX(), bullet.getY(), bullet.getZ(), 2, 0.05D, 0.05D, 0.05D, 0.02D);
        }

        data.putDouble("DirX", dX);
        data.putDouble("DirZ", dZ);
        data.putDouble("TravelSinceTurn", travelSinceTurn);

        // Faces the bullet along its new direction of travel using the same atan2-minus-90 yaw as
        // the guns.
        float rotY = (float) (Math.atan2(dZ, dX) * (180.0D / Math.PI)) - 90.0F;
        bullet.setYRot(rotY);

        AABB hitBox = bullet.getBoundingBox().inflate(0.5D);

        for (LivingEntity hitTarget : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            // Only targets whose invulnerableTime has fallen to 10 or less are hit, which spaces
            // out repeated hits from a bullet moving through the same mob.
            if (hitTarget.isAlive() && owner != null && canHit(owner, hitTarget) && hitTarget.invulnerableTime <= 10) {
                int effectiveLvl = Math.max(1, data.getInt("GearLevel"));
                // Damage rises from 10 at level 1 to 10 + 29 × 10 / 29 = 20 at level 30.
                float finalDmg = 10.0F + (effectiveLvl - 1) * 10.0F / 29.0F;

                hitTarget.invulnerableTime = 0;

                DevKSkillBalance.hurtWithShield(world, hitTarget, bullet.position(), 2, 19, world.damageSources().mobAttack(owner), finalDmg);

                Vec3 knockDir = new Vec3(dX, 0, dZ).normalize();
                hitTarget.setDeltaMovement(knockDir.x * 0.5D, 0.3D, knockDir.z * 0.5D);

                LostSagaParticleHelper.force(world, ParticleTypes.CRIT, hitTarget.getX(), hitTarget.getY() + 1.0D, hitTarget.getZ(), 5, 0.2D, 0.2D, 0.2D, 0.1D);

                hitTarget.hurtMarked = true;
            }
        }

        // Trail points are spread along the move: steps = max(2, ceil(distance × 5)), so a
        // 1.2-block move uses 6 steps and 7 points.
        Vec3 newPos = bullet.position();
        double travelDist = oldPos.distanceTo(newPos);
        int steps = (int) Math.max(2, Math.ceil(travelDist * 5.0D));

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double px = oldPos.x + (newPos.x - oldPos.x) * t;
            double py = oldPos.y + (newPos.y - oldPos.y) * t;
            double pz = oldPos.z + (newPos.z - oldPos.z) * t;

            LostSagaParticleHelper.force(world, FRESUT_TRAIL_PURPLE, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            LostSagaParticleHelper.force(world, FRESUT_TRAIL_MAGENTA, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The box spans ±30,000,000 on every axis, so the query covers every loaded display in the
     * level wherever the guns have drifted.
     */
    private static void cleanupDevKFresutCostumeGuns(ServerLevel world, UUID ownerId) {
        for (ItemDisplay gun : world.getEntitiesOfClass(ItemDisplay.class, new AABB(-30_000_000, -30_000_000, -30_000_000, 30_000_000, 30_000_000, 30_000_000))) {
            CompoundTag data = gun.getPersistentData();

            if (gun.getTags().contains("DevKFresutCostumeGun") && data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(ownerId)) {
                gun.discard();
            }
        }
    }

    /**
     * Reloads the display's NBT with a new transformation. The tag and a copy of the persistent
     * data are taken first and put back after load, so ownership and GunIndex survive. The roll
     * goes in as a Z-axis quaternion: 90 degrees gives half = 45 degrees, so qz = qw = 0.707; 0
     * degrees gives (0, 0, 0, 1).
     */
    private static void applyFresutCostumeDisplayTransformNBT(ItemDisplay display, float scale, float rollDeg, String keepTag) {
        boolean keepGunTag = display.getTags().contains(keepTag);

        CompoundTag keepData = display.getPersistentData().copy();

        CompoundTag bt = new CompoundTag();
        display.saveWithoutId(bt);

        float half = (float) Math.toRadians(rollDeg) * 0.5F;

        float qz = (float) Math.sin(half);
        float qw = (float) Math.cos(half);

        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(scale, scale, scale));
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, qz, qw));

        bt.put("transformation", trans);

        bt.putString("item_display", "none");
        bt.putString("billboard", "fixed");

        display.load(bt);

        if (keepGunTag) {
            display.addTag(keepTag);
        }

        display.getPersistentData().merge(keepData);
    }

    /**
     * Horizontal forward vector from yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0).
     */
    private static Vec3 getDevKForward(DeveloperKEntity owner) {
        double yawRad = Math.toRadians(owner.getYRot());
        return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad)).normalize();
    }

    /**
     * Perpendicular built as (forward.z, 0, −forward.x); for yaw 0 it is (1, 0, 0).
     */
    private static Vec3 getDevKRight(DeveloperKEntity owner) {
        Vec3 forward = getDevKForward(owner);
        return new Vec3(forward.z, 0.0D, -forward.x).normalize();
    }

    /**
     * Uses the gun's offset from the ring centre; only when the gun sits on the centre (squared
     * length 0.0001 or less) does it fall back to the slot angle from GunIndex.
     */
    private static Vec3 getDevKRadialDirectionFromGun(DeveloperKEntity owner, ItemDisplay gun, int gunIndex) {
        Vec3 center = owner.position().add(0.0D, FRESUT_COSTUME_GUN_CENTER_Y, 0.0D);
        Vec3 dir = new Vec3(gun.getX() - center.x, 0.0D, gun.getZ() - center.z);

        if (dir.lengthSqr() > 0.0001D) {
            return dir.normalize();
        }

        double angle = (Math.PI * 2.0D / FRESUT_COSTUME_GUN_COUNT) * gunIndex;
        Vec3 forward = getDevKForward(owner);
        Vec3 right = getDevKRight(owner);

        double localRight = Math.cos(angle);
        double localForward = Math.sin(angle);

        return right.scale(localRight).add(forward.scale(localForward)).normalize();
    }

    /**
     * Picks a turn magnitude uniformly between 45 and 120 degrees and negates it half the time, so
     * a bullet never continues straight or reverses when it turns.
     */
    private static double getDevKFresutCostumeRandomTurnRadians(ServerLevel world) {
        double turnDeg = FRESUT_COSTUME_BULLET_MIN_TURN_DEG
                + world.random.nextDouble() * (FRESUT_COSTUME_BULLET_MAX_TURN_DEG - FRESUT_COSTUME_BULLET_MIN_TURN_DEG);

        if (world.random.nextBoolean()) {
            turnDeg = -turnDeg;
        }

        return Math.toRadians(turnDeg);
    }

    /**
     * Prefers the nearest hittable entity on the 30-block line and falls back to the passed
     * target. It gives up if neither is alive and hittable, and otherwise sets up an 8-tick
     * windup.
     */
    public static void castDevKShadowCostume(ServerLevel world, DeveloperKEntity devk, LivingEntity lockedTarget) {
        if (world == null || devk == null || !devk.isAlive()) return;

        virtualPlus30(devk);
        double lockRange = SHADOW_RECALL_DISTANCE;

        LivingEntity target = nearestTargetOnLine(world, devk, lockRange);
        if (target == null || !target.isAlive()) target = lockedTarget;

        if (target == null || !target.isAlive() || !canHit(devk, target)) return;

        // Stun after the swap scales from 20 to 60 ticks.
        int stunTicks = Math.round(scaleLevel100(devk, 20.0F, 60.0F));
        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKShadowPhaseTimer", SHADOW_WINDUP_TICKS);
        data.putUUID("DevKShadowTarget", target.getUUID());
        data.putInt("DevKShadowPendingStun", stunTicks);

        // Both starting positions are recorded now; the swap at the end of the windup uses these,
        // not where either entity has drifted while rising.
        data.putDouble("DevKShadowStartX", devk.getX());
        data.putDouble("DevKShadowStartY", devk.getY());
        data.putDouble("DevKShadowStartZ", devk.getZ());

        data.putDouble("DevKShadowTargetX", target.getX());
        data.putDouble("DevKShadowTargetY", target.getY());
        data.putDouble("DevKShadowTargetZ", target.getZ());

        // Both lose gravity for the windup, and the target records its owner so
        // tickShadowSwapTarget can give gravity back if the swap never completes.
        devk.setNoGravity(true);
        target.setNoGravity(true);
        target.getPersistentData().putUUID("DevKShadowSwapOwner", devk.getUUID());

        playSound(world, devk.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    /**
     * Runs the windup: both entities pass through blocks and rise at 0.3 per tick, and on the last
     * tick they swap places and the target is stunned.
     */
    private static void tickDevKShadowSwap(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int timer = data.getInt("DevKShadowPhaseTimer");

        if (timer <= 0) return;

        timer--;
        data.putInt("DevKShadowPhaseTimer", timer);

        Entity targetRaw = data.hasUUID("DevKShadowTarget") ? world.getEntity(data.getUUID("DevKShadowTarget")) : null;

        // If the target vanishes or dies mid-windup, the swap is abandoned and DeveloperK's
        // gravity and physics are restored.
        if (!(targetRaw instanceof LivingEntity target) || !target.isAlive()) {
            data.putInt("DevKShadowPhaseTimer", 0);
            devk.setNoGravity(false);
            devk.noPhysics = false;
            return;
        }

        // noPhysics lets both rise through blocks during the windup and is cleared before the
        // teleports.
        devk.noPhysics = true;
        target.noPhysics = true;

        devk.setDeltaMovement(0.0D, 0.30D, 0.0D);
        devk.fallDistance = 0.0F;
        devk.hurtMarked = true;

        // The target starts rising only once the timer is 6 or less, from the third windup tick,
        // two ticks after DeveloperK.
        if (timer <= 6) {
            target.setDeltaMovement(0.0D, 0.30D, 0.0D);
            target.fallDistance = 0.0F;
            target.hurtMarked = true;
        }

        spawnShadowRecallParticles(world, devk);
        spawnShadowRecallParticles(world, target);

        // Swap tick: physics and gravity come back and motion is zeroed before teleporting, so
        // neither keeps the windup's upward push.
        if (timer == 0) {
            devk.noPhysics = false;
            target.noPhysics = false;

            devk.setNoGravity(false);
            target.setNoGravity(false);

            double pOldX = data.getDouble("DevKShadowStartX");
            double pOldY = data.getDouble("DevKShadowStartY");
            double pOldZ = data.getDouble("DevKShadowStartZ");

            double tOldX = data.getDouble("DevKShadowTargetX");
            double tOldY = data.getDouble("DevKShadowTargetY");
            double tOldZ = data.getDouble("DevKShadowTargetZ");

            devk.setDeltaMovement(0.0D, 0.0D, 0.0D);
            target.setDeltaMovement(0.0D, 0.0D, 0.0D);

            // DeveloperK goes to the target's recorded spot only if that spot passes the
            // destination check; otherwise it returns to its own start, while the target is always
            // moved to DeveloperK's start.
            if (isSafeShadowSwapDestination(world, devk, tOldX, tOldY, tOldZ)) {
                devk.teleportTo(tOldX, tOldY, tOldZ);
            } else {
                devk.teleportTo(pOldX, pOldY, pOldZ);
            }

            target.teleportTo(pOldX, pOldY, pOldZ);

            // setPos after teleportTo also moves the target's server-side position directly.
            target.setPos(pOldX, pOldY, pOldZ);

            devk.hurtMarked = true;
            target.hurtMarked = true;

            playSound(world, devk.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 0.5F, 1.5F);

            // Twenty ticks of slow falling soften the landing for both; DeveloperK also gets the
            // mod's invisibility effect for 60 ticks.
            devk.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false, false));
            devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 60, 0, false, false, false));

            // The stun breaks after three hits: the damage handler counts this value down, so 3
            // becomes 2, then 1, then 0, and the stun is removed on the third hit.
            applyLostSagaStun(target, data.getInt("DevKShadowPendingStun"));
            target.getPersistentData().putInt("DevKShadowStunHits", 3);
        }
    }

    /**
     * Accepts a destination only when the feet are strictly above the minimum build height and
     * below the maximum minus two, the chunk is loaded and inside the world border, the feet and
     * head blocks have no collision shape and no fluid, the block below has a sturdy top face, and
     * the entity's box moved there collides with nothing.
     */
    private static boolean isSafeShadowSwapDestination(ServerLevel world, Entity entity, double x, double y, double z) {
        BlockPos feet = BlockPos.containing(x, y, z);
        BlockPos head = feet.above();
        BlockPos below = feet.below();

        if (feet.getY() <= world.getMinBuildHeight() || feet.getY() >= world.getMaxBuildHeight() - 2) return false;

        if (!world.hasChunkAt(feet) || !world.getWorldBorder().isWithinBounds(feet)) return false;

        if (!world.getBlockState(feet).getCollisionShape(world, feet).isEmpty()) return false;

        if (!world.getBlockState(head).getCollisionShape(world, head).isEmpty()) return false;

        if (!world.getFluidState(feet).isEmpty() || !world.getFluidState(head).isEmpty()) return false;

        if (!world.getBlockState(below).isFaceSturdy(world, below, Direction.UP)) return false;

        AABB moved = entity.getBoundingBox().move(x - entity.getX(), y - entity.getY(), z - entity.getZ());

        return world.noCollision(entity, moved);
    }

    /**
     * Clears the swap mark and restores gravity and physics unless the owner is alive and still in
     * a windup aimed at this entity. This covers an owner that died or was unloaded mid-swap, and
     * tidies up on the tick after a completed swap.
     */
    private static void tickShadowSwapTarget(ServerLevel world, LivingEntity living) {
        CompoundTag ld = living.getPersistentData();

        if (!ld.hasUUID("DevKShadowSwapOwner")) return;

        Entity raw = world.getEntity(ld.getUUID("DevKShadowSwapOwner"));

        if (raw instanceof DeveloperKEntity owner && owner.isAlive()) {
            CompoundTag od = owner.getPersistentData();

            if (od.getInt("DevKShadowPhaseTimer") > 0 && od.hasUUID("DevKShadowTarget") && od.getUUID("DevKShadowTarget").equals(living.getUUID())) return;
        }

        ld.remove("DevKShadowSwapOwner");
        living.setNoGravity(false);
        living.noPhysics = false;
    }

    /**
     * Looks through the TerraformMemory lists of the given anchors (list type 10 is the NBT
     * compound tag) and returns the first record for the same block, or null.
     */
    private static CompoundTag findDruidMemory(List<BlockDisplay> anchors, BlockPos pos) {
        for (BlockDisplay other : anchors) {
            ListTag memory = other.getPersistentData().getList("TerraformMemory", 10);

            for (int i = 0; i < memory.size(); i++) {
                CompoundTag b = memory.getCompound(i);

                if (b.getInt("X") == pos.getX() && b.getInt("Y") == pos.getY() && b.getInt("Z") == pos.getZ()) return b;
            }
        }

        return null;
    }

    /**
     * Five soul-fire and five reverse-portal particles spawn 3 to 5 blocks above the entity within
     * a 1.5-block square, each given a downward offset.
     */
    private static void spawnShadowRecallParticles(ServerLevel world, LivingEntity entity) {
        double x = entity.getX();
        double z = entity.getZ();
        double startY = entity.getY() + 3.0D;

        for (int i = 0; i < 5; i++) {
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, x + (Math.random() - 0.5D) * 1.5D, startY + Math.random() * 2.0D, z + (Math.random() - 0.5D) * 1.5D, 1, 0.0D, -0.3D, 0.0D, 0.05D);

            LostSagaParticleHelper.force(world, ParticleTypes.REVERSE_PORTAL, x + (Math.random() - 0.5D) * 1.5D, startY + Math.random() * 2.0D, z + (Math.random() - 0.5D) * 1.5D, 1, 0.0D, -0.2D, 0.0D, 0.02D);
        }
    }

    /**
     * Starts an 8-tick windup followed by a purge, caching the 1..30 level so damage uses the
     * level at cast time.
     */
    public static void castDevKTyrArmor(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKTyrArmorAnimDelay", 8);
        data.putInt("DevKTyrArmorLvlCache", virtualPlus30(devk));

        playSound(
                world,
                devk.blockPosition(),
                SoundEvents.ILLUSIONER_PREPARE_BLINDNESS,
                SoundSource.HOSTILE,
                1.0F,
                0.8F
        );
    }

    /**
     * Shows gold dust and end-rod particles above DeveloperK for eight ticks and runs the purge
     * when the delay was 1, on the eighth tick.
     */
    private static void tickDevKTyrArmor(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int delay = data.getInt("DevKTyrArmorAnimDelay");

        if (delay <= 0) {
            return;
        }

        data.putInt("DevKTyrArmorAnimDelay", delay - 1);

        Vector3f goldColor = new Vector3f(1.0F, 0.8F, 0.2F);
        DustParticleOptions goldDust = new DustParticleOptions(goldColor, 1.5F);

        for (int i = 0; i < 5; i++) {
            double px = devk.getX() + (RANDOM.nextDouble() - 0.5D) * 2.0D;
            double pz = devk.getZ() + (RANDOM.nextDouble() - 0.5D) * 2.0D;
            double py = devk.getY() + 3.0D + (RANDOM.nextDouble() * 2.0D);

            LostSagaParticleHelper.force(
                    world,
                    goldDust,
                    px,
                    py,
                    pz,
                    1,
                    0.0D,
                    -0.2D,
                    0.0D,
                    0.05D
            );

            LostSagaParticleHelper.force(
                    world,
                    ParticleTypes.END_ROD,
                    px,
                    py,
                    pz,
                    1,
                    0.0D,
                    -0.1D,
                    0.0D,
                    0.02D
            );
        }

        if (delay == 1) {
            executeDevKTyrHolyPurge(
                    world,
                    devk,
                    Math.max(1, data.getInt("DevKTyrArmorLvlCache"))
            );
        }
    }

    /**
     * Clears fire and every harmful effect from DeveloperK, grants Resistance II for 200 ticks,
     * then damages every hittable entity within 3 blocks and pushes it away.
     */
    private static void executeDevKTyrHolyPurge(
            ServerLevel world,
            DeveloperKEntity devk,
            int effectiveLvl
    ) {
        playSound(
                world,
                devk.blockPosition(),
                SoundEvents.TOTEM_USE,
                SoundSource.HOSTILE,
                1.0F,
                1.2F
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.FLASH,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );

        devk.clearFire();

        // The effects are copied because removing them while looping over the live collection
        // would change it mid-iteration.
        List<MobEffectInstance> effects = new ArrayList<>(devk.getActiveEffects());

        for (MobEffectInstance effect : effects) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                devk.removeEffect(effect.getEffect());
            }
        }

        devk.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1, false, false));

        // Damage rises from 10 at level 1 to 10 + 29 × 20 / 29 = 30 at level 30.
        float finalDmg = 10.0F + (effectiveLvl - 1) * 20.0F / 29.0F;

        AABB knockbackBox = devk.getBoundingBox().inflate(3.0D);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, knockbackBox, e -> canHit(devk, e))) {
            target.invulnerableTime = 0;

            DevKSkillBalance.hurtWithShield(
                    world,
                    target,
                    devk.position(),
                    2,
                    21,
                    world.damageSources().mobAttack(devk),
                    finalDmg
            );

            // The push direction is normalized in the horizontal plane; an entity exactly above
            // DeveloperK keeps a zero horizontal part and only gets the 0.5 upward push.
            double dX = target.getX() - devk.getX();
            double dZ = target.getZ() - devk.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);

            if (dist != 0.0D) {
                dX /= dist;
                dZ /= dist;
            }

            target.setDeltaMovement(target.getDeltaMovement().add(dX * 1.5D, 0.5D, dZ * 1.5D));
            target.hurtMarked = true;
        }
    }

    /**
     * Starts an 18-tick windup and picks the polarity at random: type 0 pushes entities away and
     * uses red, type 1 pulls them in and uses blue. The 1..30 level is cached.
     */
    public static void castDevKMagnetArmor(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        CompoundTag data = devk.getPersistentData();

        data.putInt("DevKMagArmorAnimTimer", 18);
        data.putInt("DevKMagArmorEffectType", world.random.nextBoolean() ? 0 : 1);
        data.putInt("DevKMagArmorLvlCache", virtualPlus30(devk));

        playSound(
                world,
                devk,
                SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE,
                1.0F,
                1.5F
        );
    }

    /**
     * After the windup a burst hits everything within 3.5 blocks with force 1.5, then an aura
     * lasting 100 + round((level − 1) × 100 / 29) ticks (200 at level 30) hits within 5 blocks
     * every 20 ticks with force 0.6 and draws its ring every 16.
     */
    private static void tickDevKMagnetArmor(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();
        int animTimer = data.getInt("DevKMagArmorAnimTimer");

        if (animTimer > 0) {
            data.putInt("DevKMagArmorAnimTimer", animTimer - 1);

            if (animTimer == 1) {
                int type = data.getInt("DevKMagArmorEffectType");
                int effectiveLvl = Math.max(1, data.getInt("DevKMagArmorLvlCache"));

                int durTicks = 100 + Math.round(((effectiveLvl - 1) * 100.0F) / 29.0F);

                spawnDevKMagnetSphereBurst(world, devk, type);
                applyDevKMagneticForce(world, devk, type, effectiveLvl, true);

                data.putInt("DevKMagArmorAuraTimer", durTicks);
            }
        }

        // The aura is read after the windup block, so it starts in the same call that set it.
        int auraTimer = data.getInt("DevKMagArmorAuraTimer");

        if (auraTimer > 0) {
            data.putInt("DevKMagArmorAuraTimer", auraTimer - 1);

            int type = data.getInt("DevKMagArmorEffectType");
            int effectiveLvl = Math.max(1, data.getInt("DevKMagArmorLvlCache"));

            if (auraTimer % 16 == 0) {
                renderDevKMagnetSaturnRing(world, devk, type);
            }

            if (auraTimer % 20 == 0) {
                applyDevKMagneticForce(world, devk, type, effectiveLvl, false);
            }
        }
    }

    /**
     * 200 dust points scattered evenly over a sphere of radius 3.5 centred one block up; phi =
     * acos(1 − 2u) keeps the points from crowding at the poles.
     */
    private static void spawnDevKMagnetSphereBurst(ServerLevel world, DeveloperKEntity devk, int type) {
        double radius = 3.5D;

        Vector3f color1 = type == 0
                ? new Vector3f(1.0F, 0.0F, 0.0F)
                : new Vector3f(0.0F, 0.0F, 1.0F);

        Vector3f color2 = type == 0
                ? new Vector3f(0.5F, 0.0F, 0.0F)
                : new Vector3f(0.0F, 0.0F, 0.5F);

        for (int i = 0; i < 200; i++) {
            double phi = Math.acos(1.0D - 2.0D * Math.random());
            double theta = 2.0D * Math.PI * Math.random();

            double xOff = radius * Math.sin(phi) * Math.cos(theta);
            double yOff = radius * Math.cos(phi);
            double zOff = radius * Math.sin(phi) * Math.sin(theta);

            Vector3f finalColor = Math.random() > 0.5D ? color1 : color2;

            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(finalColor, 1.5F),
                    devk.getX() + xOff,
                    devk.getY() + 1.0D + yOff,
                    devk.getZ() + zOff,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }

        playSound(
                world,
                devk.blockPosition(),
                SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE,
                1.0F,
                1.2F
        );
    }

    /**
     * A ground ring of 72 dust points, one every 5 degrees at radius 5, each picking one of the
     * two shades at random.
     */
    private static void renderDevKMagnetSaturnRing(ServerLevel world, DeveloperKEntity devk, int type) {
        double radius = 5.0D;

        Vector3f color1 = type == 0
                ? new Vector3f(1.0F, 0.2F, 0.2F)
                : new Vector3f(0.2F, 0.2F, 1.0F);

        Vector3f color2 = type == 0
                ? new Vector3f(0.6F, 0.0F, 0.0F)
                : new Vector3f(0.0F, 0.0F, 0.6F);

        for (int i = 0; i < 360; i += 5) {
            double rad = Math.toRadians(i);
            double xOff = Math.cos(rad) * radius;
            double zOff = Math.sin(rad) * radius;

            Vector3f finalColor = Math.random() > 0.5D ? color1 : color2;

            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(finalColor, 1.2F),
                    devk.getX() + xOff,
                    devk.getY() + 0.2D,
                    devk.getZ() + zOff,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }

        playSound(
                world,
                devk.blockPosition(),
                SoundEvents.ILLUSIONER_CAST_SPELL,
                SoundSource.HOSTILE,
                0.5F,
                2.0F
        );
    }

    /**
     * Damages every hittable entity in the box and moves it horizontally by the force along the
     * line from DeveloperK, adding 0.2 upward. Entities directly above DeveloperK (horizontal
     * distance 0) are damaged but not moved.
     */
    private static void applyDevKMagneticForce(
            ServerLevel world,
            DeveloperKEntity devk,
            int type,
            int effectiveLvl,
            boolean isInitial
    ) {
        double radius = isInitial ? 3.5D : 5.0D;
        AABB area = devk.getBoundingBox().inflate(radius);
        float finalDmg = 5.0F + (effectiveLvl - 1) * 5.0F / 29.0F;

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area, e -> canHit(devk, e))) {
            target.invulnerableTime = 0;

            DevKSkillBalance.hurtWithShield(
                    world,
                    target,
                    devk.position(),
                    2,
                    22,
                    world.damageSources().mobAttack(devk),
                    finalDmg
            );

            double dX = target.getX() - devk.getX();
            double dZ = target.getZ() - devk.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);

            if (dist > 0.0D) {
                double force = isInitial ? 1.5D : 0.6D;

                // Type 0 pushes outward. Type 1 pulls inward until an entity is within 1 block,
                // where its velocity is replaced with a slight downward drift so it stays put
                // instead of overshooting.
                if (type == 0) {
                    target.setDeltaMovement(
                            target.getDeltaMovement().add(
                                    (dX / dist) * force,
                                    0.2D,
                                    (dZ / dist) * force
                            )
                    );
                } else {
                    if (dist > 1.0D) {
                        target.setDeltaMovement(
                                target.getDeltaMovement().add(
                                        (-(dX / dist) * force),
                                        0.2D,
                                        (-(dZ / dist) * force)
                                )
                        );
                    } else {
                        target.setDeltaMovement(0.0D, -0.1D, 0.0D);
                    }
                }

                target.hurtMarked = true;
            }
        }
    }

    /**
     * Duration is 200 + round((level − 1) × 400 / 29) ticks: 200 at level 1 and 600 at level 30,
     * applied to the berserk effect and Strength II alike.
     */
    public static void castDevKBerserkArmor(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        int effectiveLvl = virtualPlus30(devk);
        int durTicks = 200 + Math.round(((effectiveLvl - 1) * 400.0F) / 29.0F);

        devk.addEffect(
                new MobEffectInstance(
                        LostSagaItemModMobEffects.NEW_BERSERK,
                        durTicks,
                        0,
                        false,
                        true,
                        true
                )
        );

        devk.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, durTicks, 1, false, false, true));

        playSound(world, devk, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * Centres the sanctuary on the block under DeveloperK's feet. It lasts 200 + round((level − 1)
     * × 100 / 29) ticks, for example 300 at level 30.
     */
    public static void castDevKDruidCloak(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) return;

        BlockPos centerPos = devk.blockPosition().below();
        int effectiveLvl = virtualPlus30(devk);
        int durTicks = 200 + Math.round(((effectiveLvl - 1) * 100.0F) / 29.0F);

        playSound(world, devk, SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.0F, 1.2F);

        spawnDevKDruidSanctuaryAnchor(world, centerPos, devk.getUUID(), durTicks);
    }

    /**
     * The anchor owns the terraform. Every block in a disc of radius 12 on the layer under
     * DeveloperK becomes moss. The old block states and block entity data are kept in the anchor's
     * data and written back when LifeTicks runs out.
     */
    private static void spawnDevKDruidSanctuaryAnchor(ServerLevel world, BlockPos center, UUID owner, int durTicks) {
        BlockDisplay anchor = EntityType.BLOCK_DISPLAY.create(world);
        if (anchor == null) return;

        anchor.setPos(center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 0.5D);
        anchor.addTag("DevKDruidCloakAnchor");

        CompoundTag nbt = new CompoundTag();
        anchor.saveWithoutId(nbt);

        CompoundTag t = new CompoundTag();
        t.putFloat("scale", 0.0F);
        nbt.put("transform", t);
        anchor.load(nbt);

        CompoundTag ad = anchor.getPersistentData();

        // Remembers the replaced blocks so they can be restored when the anchor expires
        net.minecraft.nbt.ListTag blockMemory = new net.minecraft.nbt.ListTag();
        // Anchors within 25 blocks are collected because two discs of radius 12 can only overlap
        // when their centres are at most 24 blocks apart.
        int radius = 12;
        int radiusSqr = radius * radius;
        List<BlockDisplay> activeAnchors = world.getEntitiesOfClass(BlockDisplay.class, new AABB(center).inflate(radius * 2 + 1), e -> e.getTags().contains("DevKDruidCloakAnchor"));

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // A block is in the disc when x² + z² ≤ 144; for example (8, 8) gives 128 and is
                // included, while (9, 9) gives 162 and is not.
                if (x * x + z * z <= radiusSqr) {
                    BlockPos tp = center.offset(x, 0, z);
                    BlockState state = world.getBlockState(tp);

                    CompoundTag bd = new CompoundTag();
                    bd.putInt("X", tp.getX());
                    bd.putInt("Y", tp.getY());
                    bd.putInt("Z", tp.getZ());
                    // The full state and any block entity data are stored beside the block id, so
                    // restoration keeps the block's properties and contents.
                    bd.putString("State", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    DruidCloakHandler.recordBlock(world, tp, state, bd);

                    // A block already covered by another active sanctuary keeps that record.
                    CompoundTag prior = findDruidMemory(activeAnchors, tp);
                    // Copying the earlier record keeps the block that stood there before any
                    // sanctuary; recording the current moss would restore moss when this anchor
                    // expires.
                    blockMemory.add(prior != null ? prior.copy() : bd);

                    world.setBlockAndUpdate(tp, Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }

        ad.put("TerraformMemory", blockMemory);
        ad.putUUID("DruidOwner", owner);
        ad.putInt("LifeTicks", durTicks);
        ad.putDouble("PlatformY", center.getY());

        world.addFreshEntity(anchor);

        List<Vec3> flowerPos = new ArrayList<>();

        // Tries up to 80 random points in a disc of radius 11.5 (the square root spreads them
        // evenly by area), rejects any within √6 ≈ 2.45 blocks of an earlier flower, and stops
        // after placing 25.
        for (int i = 0; i < 80; i++) {
            double r = 11.5D * Math.sqrt(RANDOM.nextDouble());
            double th = RANDOM.nextDouble() * 2.0D * Math.PI;
            double fx = center.getX() + 0.5D + r * Math.cos(th);
            double fz = center.getZ() + 0.5D + r * Math.sin(th);

            boolean tooClose = false;

            for (Vec3 p : flowerPos) {
                if (p.distanceToSqr(fx, 0, fz) < 6.0D) {
                    tooClose = true;
                    break;
                }
            }

            if (tooClose) continue;

            flowerPos.add(new Vec3(fx, 0, fz));

            BlockDisplay flower = EntityType.BLOCK_DISPLAY.create(world);

            if (flower != null) {
                // Flower displays stand 1.01 above the layer's Y, just over the moss surface, and
                // record their anchor so only that anchor removes them.
                flower.setPos(fx, center.getY() + 1.01D, fz);
                flower.addTag("DevKDruidMendelepFlower");

                CompoundTag fnbt = new CompoundTag();
                flower.saveWithoutId(fnbt);

                CompoundTag bst = new CompoundTag();
                bst.putString(
                        "Name",
                        BuiltInRegistries.BLOCK.getKey(DRUID_FLOWERS.get(RANDOM.nextInt(DRUID_FLOWERS.size())).getBlock()).toString()
                );

                fnbt.put("block_state", bst);
                flower.load(fnbt);
                flower.getPersistentData().putUUID("DruidAnchor", anchor.getUUID());

                world.addFreshEntity(flower);
            }

            if (flowerPos.size() >= 25) break;
        }
    }

    /**
     * The anchor counts LifeTicks down once per level tick. At zero it restores the recorded
     * blocks, removes its own flower displays within 15 blocks, and discards itself.
     */
    private static void tickDevKDruidCloakAnchor(ServerLevel world, BlockDisplay anchor) {
        // Counts LifeTicks down once per level tick. It checks for zero before decrementing, so a
        // 300-tick anchor restores its blocks on the 301st tick, removes matching flowers within
        // 15 blocks, and discards itself.
        CompoundTag ad = anchor.getPersistentData();
        int life = ad.getInt("LifeTicks");

        if (life <= 0) {
            playSound(world, anchor.getX(), anchor.getY(), anchor.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5F, 1.5F);

            if (ad.contains("TerraformMemory")) {
                net.minecraft.nbt.ListTag memory = ad.getList("TerraformMemory", 10);

                for (int i = 0; i < memory.size(); i++) {
                    CompoundTag b = memory.getCompound(i);
                    BlockPos p = new BlockPos(b.getInt("X"), b.getInt("Y"), b.getInt("Z"));

                    DruidCloakHandler.restoreBlock(world, p, b);
                }
            }

            // Flowers with no anchor id are removed by any expiring anchor within 15 blocks;
            // flowers with an id only by their own anchor.
            world.getEntitiesOfClass(BlockDisplay.class, anchor.getBoundingBox().inflate(15.0D), e -> e.getTags().contains("DevKDruidMendelepFlower")
                    && (!e.getPersistentData().hasUUID("DruidAnchor") || e.getPersistentData().getUUID("DruidAnchor").equals(anchor.getUUID()))).forEach(Entity::discard);

            anchor.discard();
            return;
        }

        ad.putInt("LifeTicks", life - 1);

        double cx = anchor.getX();
        double cy = ad.getDouble("PlatformY");
        double cz = anchor.getZ();
        double radius = 12.0D;

        // 25 dust points on the upper half of a 12-block shell: phi = acos(u) with u in [0, 1)
        // keeps cos phi, and so dy, non-negative.
        for (int p = 0; p < 25; p++) {
            double phi = Math.acos(RANDOM.nextDouble());
            double theta = RANDOM.nextDouble() * 2.0D * Math.PI;
            double dx = radius * Math.sin(phi) * Math.cos(theta);
            double dz = radius * Math.sin(phi) * Math.sin(theta);
            double dy = radius * Math.cos(phi);

            int colorPick = RANDOM.nextInt(4);
            Vector3f color;

            if (colorPick == 0) color = new Vector3f(0.2F, 0.9F, 0.2F);
            else if (colorPick == 1) color = new Vector3f(0.5F, 1.0F, 0.5F);
            else if (colorPick == 2) color = new Vector3f(0.1F, 0.5F, 0.1F);
            else color = new Vector3f(0.1F, 0.8F, 0.5F);

            LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.0F + RANDOM.nextFloat() * 0.5F), cx + dx, cy + 1.0D + dy, cz + dz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Spore particle types are looked up by id; if either is not a SimpleParticleType the
        // spores are skipped.
        Object fallingRaw = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("minecraft:falling_spore_blossom"));
        Object airRaw = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("minecraft:spore_blossom_air"));

        if (fallingRaw instanceof SimpleParticleType fallingSpore && airRaw instanceof SimpleParticleType airSpore) {
            for (int i = 0; i < 20; i++) {
                double u = RANDOM.nextDouble();
                double phi = Math.acos(RANDOM.nextDouble());
                double theta = RANDOM.nextDouble() * 2.0D * Math.PI;
                // Multiplying by the cube root of a uniform value spreads the 20 spores evenly
                // through the half-ball's volume instead of crowding them near the centre.
                double r = radius * Math.cbrt(u);

                double dx = r * Math.sin(phi) * Math.cos(theta);
                double dz = r * Math.sin(phi) * Math.sin(theta);
                double dy = r * Math.cos(phi);

                LostSagaParticleHelper.force(world, fallingSpore, cx + dx, cy + 1.0D + dy, cz + dz, 1, 0.0D, -0.05D, 0.0D, 0.01D);

                if (i % 2 == 0) {
                    LostSagaParticleHelper.force(world, airSpore, cx + dx, cy + 1.0D + dy, cz + dz, 1, 0.0D, -0.05D, 0.0D, 0.01D);
                }
            }
        }

        // With the owner unloaded, only an entity equal to the null owner counts as an ally, so
        // nobody is buffed while the terrain change still runs.
        Entity owner = ad.hasUUID("DruidOwner") ? world.getEntity(ad.getUUID("DruidOwner")) : null;

        AABB area = new AABB(cx - radius, cy - 2.0D, cz - radius, cx + radius, cy + 5.0D, cz + radius);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            // The area is a vertical cylinder of radius 12; the box query is trimmed by horizontal
            // distance.
            if (Math.sqrt(target.distanceToSqr(cx, target.getY(), cz)) <= radius) {
                boolean ally = owner instanceof DeveloperKEntity d ? isDevKAlly(d, target) : target == owner;

                // Allies standing at or above the platform get each buff only when they lack it,
                // so an effect is not refreshed every tick and runs its full length before being
                // granted again.
                if (ally && target.getY() >= cy) {
                    if (!target.hasEffect(MobEffects.REGENERATION)) {
                        target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, false, true));
                    }

                    if (!target.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
                        target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1, false, false, true));
                    }

                    if (!target.hasEffect(LostSagaItemModMobEffects.MASTER_INVIS)) {
                        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 200, 0, false, false, true));
                    }
                }

                // An entity crossing the platform height while moving up is lifted onto the moss
                // and its vertical speed cleared, so it cannot rise through the layer from below.
                if (target.getY() < cy && target.getY() + target.getBbHeight() > cy && target.getDeltaMovement().y > 0.0D) {
                    target.teleportTo(target.getX(), cy + 1.0D, target.getZ());
                    target.setDeltaMovement(target.getDeltaMovement().x, 0.0D, target.getDeltaMovement().z);
                }
            }
        }
    }

    /**
     * Arms a nine-hit shield lasting 600 ticks and puts DeveloperK on the purple glow team.
     */
    public static void castDevKGumihoTails(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        CompoundTag data = devk.getPersistentData();

        data.putBoolean("DevKGumihoActive", true);
        data.putInt("DevKGumihoHits", 9);
        data.putInt("DevKGumihoMaxHits", 9);
        data.putInt("DevKGumihoTimer", 600);

        applyDevKGumihoGlowTeam(devk, true);

        playSound(
                world,
                devk,
                SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.HOSTILE,
                1.0F,
                1.5F
        );
    }

    /**
     * While the shield is active, each tick counts the timer down, clears fire, removes every
     * effect that is not beneficial and renews a 20-tick glow; when the timer reaches zero the
     * shield is removed.
     */
    private static void tickDevKGumihoTails(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();

        if (!data.getBoolean("DevKGumihoActive")) {
            return;
        }

        int timer = data.getInt("DevKGumihoTimer");

        if (timer <= 0) {
            removeDevKGumihoEffect(devk);
            return;
        }

        data.putInt("DevKGumihoTimer", timer - 1);

        devk.clearFire();

        List<MobEffectInstance> effects = new ArrayList<>(devk.getActiveEffects());

        // isBeneficial is false for neutral effects as well as harmful ones, so this strips more
        // than the Tyr purge, which removes only the HARMFUL category.
        for (MobEffectInstance inst : effects) {
            if (!inst.getEffect().value().isBeneficial()) {
                devk.removeEffect(inst.getEffect());
            }
        }

        devk.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20, 0, false, false, false));

        // Uses world game time, so the particle cadence of every five ticks is shared by all
        // entities.
        if (world.getGameTime() % 5L == 0L) {
            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(new Vector3f(0.6F, 0.0F, 1.0F), 1.0F),
                    devk.getX() + (world.random.nextDouble() - 0.5D),
                    devk.getY() + world.random.nextDouble() * 2.0D,
                    devk.getZ() + (world.random.nextDouble() - 0.5D),
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * Cancels every incoming hit while the shield is active and counts it. The shield breaks on
     * the ninth hit (9 − 9 = 0). Returning true makes the damage handler skip the ice, lightning
     * and lily counters for that hit.
     */
    private static boolean handleDevKGumihoIncomingDamage(
            ServerLevel world,
            DeveloperKEntity devk,
            LivingIncomingDamageEvent event
    ) {
        CompoundTag data = devk.getPersistentData();

        if (!data.getBoolean("DevKGumihoActive")) {
            return false;
        }

        event.setCanceled(true);

        int hitsLeft = data.getInt("DevKGumihoHits") - 1;
        data.putInt("DevKGumihoHits", hitsLeft);

        LostSagaParticleHelper.force(
                world,
                new DustParticleOptions(new Vector3f(0.8F, 0.0F, 1.0F), 1.5F),
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                15,
                0.3D,
                0.5D,
                0.3D,
                0.1D
        );

        playSound(
                world,
                devk,
                SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.HOSTILE,
                1.0F,
                1.2F
        );

        if (hitsLeft <= 0) {
            playSound(
                    world,
                    devk,
                    SoundEvents.GLASS_BREAK,
                    SoundSource.HOSTILE,
                    1.0F,
                    0.8F
            );

            removeDevKGumihoEffect(devk);
        }

        return true;
    }

    /**
     * Does nothing when the shield is already off; otherwise it zeroes the counters, drops the
     * glow and leaves the purple team.
     */
    private static void removeDevKGumihoEffect(DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();

        if (!data.getBoolean("DevKGumihoActive")) {
            return;
        }

        data.putBoolean("DevKGumihoActive", false);
        data.putInt("DevKGumihoHits", 0);
        data.putInt("DevKGumihoMaxHits", 0);
        data.putInt("DevKGumihoTimer", 0);

        devk.removeEffect(MobEffects.GLOWING);

        applyDevKGumihoGlowTeam(devk, false);
    }

    /**
     * Joining creates the team on first use and adds DeveloperK only if it is not already on it.
     * Leaving removes DeveloperK only when it is on this team, so a team assigned elsewhere is
     * left alone.
     */
    private static void applyDevKGumihoGlowTeam(DeveloperKEntity devk, boolean join) {
        Scoreboard scoreboard = devk.level().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(DEVK_GUMIHO_TEAM);

        if (join) {
            if (team == null) {
                team = scoreboard.addPlayerTeam(DEVK_GUMIHO_TEAM);
                team.setColor(ChatFormatting.DARK_PURPLE);
                team.setDisplayName(Component.literal("DevK Gumiho Glow"));
            }

            if (devk.getTeam() == null || !devk.getTeam().getName().equals(DEVK_GUMIHO_TEAM)) {
                scoreboard.addPlayerToTeam(devk.getScoreboardName(), team);
            }
        } else {
            if (team != null && devk.getTeam() != null && devk.getTeam().getName().equals(DEVK_GUMIHO_TEAM)) {
                scoreboard.removePlayerFromTeam(devk.getScoreboardName(), team);
            }
        }
    }

    /**
     * Gives the fire cape effect for 600..1200 ticks to every ally within 3.5 blocks, DeveloperK
     * included, since isDevKAlly accepts it.
     */
    public static void castDevKFireCape(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        int durTicks = Math.round(scaleLevel100(devk, 600.0F, 1200.0F));

        playSound(world, devk, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.5F, 0.8F);

        // Seven rings at radii 0.5 to 3.5 in steps of 0.5, with 20 flames each (18 degrees apart),
        // 140 particles in all.
        for (double r = 0.5D; r <= 3.5D; r += 0.5D) {
            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10.0D);
                double x = devk.getX() + Math.cos(angle) * r;
                double z = devk.getZ() + Math.sin(angle) * r;

                LostSagaParticleHelper.force(
                        world,
                        ParticleTypes.FLAME,
                        x,
                        devk.getY() + 0.1D,
                        z,
                        1,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.02D
                );
            }
        }

        for (LivingEntity ally : world.getEntitiesOfClass(
                LivingEntity.class,
                devk.getBoundingBox().inflate(3.5D),
                alive -> isDevKAlly(devk, alive)
        )) {
            ally.addEffect(
                    new MobEffectInstance(
                            LostSagaItemModMobEffects.NEW_FIRE_CAPE,
                            durTicks,
                            0,
                            false,
                            true,
                            true
                    )
            );
        }
    }

    /**
     * Same pattern as the fire cape with the ice cape effect, adding snowflakes on every other
     * point of rings 2 blocks out or more.
     */
    public static void castDevKIceCape(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        int durTicks = Math.round(scaleLevel100(devk, 600.0F, 1200.0F));

        playSound(world, devk, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.5F, 0.8F);

        DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.5F, 0.8F, 1.0F), 1.2F);

        for (double r = 0.5D; r <= 3.5D; r += 0.5D) {
            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10.0D);
                double x = devk.getX() + Math.cos(angle) * r;
                double z = devk.getZ() + Math.sin(angle) * r;

                LostSagaParticleHelper.force(
                        world,
                        iceDust,
                        x,
                        devk.getY() + 0.1D,
                        z,
                        1,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0D
                );

                if (r >= 2.0D && i % 2 == 0) {
                    LostSagaParticleHelper.force(
                            world,
                            ParticleTypes.SNOWFLAKE,
                            x,
                            devk.getY() + 0.1D,
                            z,
                            1,
                            0.0D,
                            0.0D,
                            0.0D,
                            0.02D
                    );
                }
            }
        }

        java.util.List<LivingEntity> allies = world.getEntitiesOfClass(
                LivingEntity.class,
                devk.getBoundingBox().inflate(3.5D),
                entity -> isDevKAlly(devk, entity)
        );

        for (LivingEntity ally : allies) {
            ally.addEffect(
                    new MobEffectInstance(
                            LostSagaItemModMobEffects.NEW_ICE_CAPE,
                            durTicks,
                            0,
                            false,
                            true,
                            true
                    )
            );

            // Frozen ticks are reset so allies already in powder snow are thawed as the cape is
            // applied.
            ally.setTicksFrozen(0);
        }
    }

    /**
     * Buffs DeveloperK and every ally within 2.5 blocks for 600..1200 ticks with the knight buff
     * plus Speed, Haste, Jump Boost and Absorption at level II.
     */
    public static void castDevKKnightCape(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        if (world == null || devk == null || !devk.isAlive()) {
            return;
        }

        int durTicks = Math.round(scaleLevel100(devk, 600.0F, 1200.0F));

        devk.addEffect(
                new MobEffectInstance(
                        LostSagaItemModMobEffects.NEW_KNIGHT_BUFF,
                        durTicks,
                        0,
                        false,
                        true,
                        true
                )
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.EXPLOSION,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                2,
                0.5D,
                0.5D,
                0.5D,
                0.0D
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.CLOUD,
                devk.getX(),
                devk.getY() + 1.0D,
                devk.getZ(),
                30,
                1.0D,
                1.0D,
                1.0D,
                0.1D
        );

        playSound(world, devk, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 1.5F, 1.2F);

        double radius = 2.5D;

        for (LivingEntity ally : world.getEntitiesOfClass(
                LivingEntity.class,
                devk.getBoundingBox().inflate(radius),
                entity -> isDevKAlly(devk, entity)
        )) {
            ally.addEffect(
                    new MobEffectInstance(
                            LostSagaItemModMobEffects.NEW_KNIGHT_BUFF,
                            durTicks,
                            0,
                            false,
                            true,
                            true
                    )
            );

            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durTicks, 1, false, false));
            ally.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, durTicks, 1, false, false));
            ally.addEffect(new MobEffectInstance(MobEffects.JUMP, durTicks, 1, false, false));
            ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, durTicks, 1, false, false));

            DustParticleOptions buffAura = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.2F), 1.0F);

            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10.0D);
                double xOffset = Math.cos(angle) * 0.8D;
                double zOffset = Math.sin(angle) * 0.8D;

                LostSagaParticleHelper.force(
                        world,
                        buffAura,
                        ally.getX() + xOffset,
                        ally.getY() + 0.1D,
                        ally.getZ() + zOffset,
                        1,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0D
                );
            }
        }

        // Outlines the 2.5-block radius with 40 white dust points, one every 9 degrees.
        for (int i = 0; i < 40; i++) {
            double angle = i * (Math.PI / 20.0D);
            double xOffset = Math.cos(angle) * radius;
            double zOffset = Math.sin(angle) * radius;

            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.5F),
                    devk.getX() + xOffset,
                    devk.getY() + 0.1D,
                    devk.getZ() + zOffset,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * Adds a hidden stun with no particles or icon; a null entity or a non-positive duration is
     * ignored.
     */
    private static void applyLostSagaStun(LivingEntity entity, int ticks) {
        if (entity == null || ticks <= 0) return;

        entity.addEffect(
                new MobEffectInstance(
                        LostSagaItemModMobEffects.LOST_SAGA_STUN,
                        ticks,
                        0,
                        false,
                        false,
                        false
                )
        );
    }

    /**
     * Spawns a shield-guardian-helm item display at pos with no billboard and the given tag. It
     * returns null when the display cannot be created, so callers must handle a missing display.
     */
    private static ItemDisplay createGuardianShieldDisplay(ServerLevel world, Vec3 pos, String tag) {
        ItemDisplay display = EntityType.ITEM_DISPLAY.create(world);

        if (display == null) return null;

        display.setPos(pos.x, pos.y, pos.z);

        CompoundTag t = new CompoundTag();
        display.saveWithoutId(t);

        t.putString("billboard", "none");

        CompoundTag item = new CompoundTag();
        item.putString("id", "lost_saga_item:shield_guardian_helm");
        item.putInt("count", 1);
        t.put("item", item);

        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(1.0F, 1.0F, 1.0F));
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        t.put("transformation", trans);

        t.putInt("interpolation_duration", 0);

        display.load(t);

        display.addTag(tag);

        world.addFreshEntity(display);

        return display;
    }

    /**
     * Spawns a centre-billboarded item display scaled uniformly, tagged for dispatch and with
     * interpolation off. It returns null on failure, which callers check before writing NBT.
     */
    private static ItemDisplay createItemDisplay(ServerLevel world, Vec3 pos, String itemId, float scale, String tag) {
        ItemDisplay display = EntityType.ITEM_DISPLAY.create(world);

        if (display == null) return null;

        display.setPos(pos.x, pos.y, pos.z);

        CompoundTag t = new CompoundTag();
        display.saveWithoutId(t);

        t.putString("billboard", "center");
        t.putString("item_display", "none");

        CompoundTag item = new CompoundTag();
        item.putString("id", itemId);
        item.putInt("count", 1);
        t.put("item", item);

        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(scale, scale, scale));
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        t.put("transformation", trans);

        t.putInt("interpolation_duration", 0);

        display.load(t);

        display.addTag(tag);

        world.addFreshEntity(display);

        return display;
    }

    /**
     * Advances every per-entity skill. DeveloperK runs all its skill timers in a fixed order;
     * every living entity runs the sleep and swap-gravity checks; tagged item displays are moved
     * as guns or bullets. A display carrying more than one of the four tags runs each matching
     * tick.
     */
    @SubscribeEvent
    public static void onDevKHandler4EntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();

        // Skill state is only ever changed on the server; client ticks stop here.
        if (e.level().isClientSide()) return;

        if (!(e.level() instanceof ServerLevel world)) return;

        if (e instanceof DeveloperKEntity devk) {
            tickMedic(world, devk);
            tickFireMage(world, devk);
            tickIceMage(world, devk);
            tickLightningMage(world, devk);
            tickLily(world, devk);
            tickDevKFresutCostumeCasting(world, devk);
            tickDevKShadowSwap(world, devk);
            tickDevKTyrArmor(world, devk);
            tickDevKMagnetArmor(world, devk);
            tickDevKGumihoTails(world, devk);

            // The laser tick only runs while its active flag is set, which keeps the finish call
            // from repeating after the beam ends.
            if (devk.getPersistentData().getBoolean("DevKLaserActive")) {
                tickDevKLaserGoggles(world, devk, devk.getTarget());
            }
        }

        if (e instanceof LivingEntity living) {
            tickLilyStunnedEntity(world, living);
            tickShadowSwapTarget(world, living);

            // Entities stunned by a shadow swap show soul particles every third tick, and only
            // while the stun and its hit counter both remain.
            if (living.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN) &&
                    living.getPersistentData().contains("DevKShadowStunHits") &&
                    living.tickCount % 3 == 0) {

                LostSagaParticleHelper.force(world, ParticleTypes.SOUL, living.getX() + (Math.random() - 0.5D), living.getY() + Math.random() * living.getBbHeight(), living.getZ() + (Math.random() - 0.5D), 1, 0.0D, 0.0D, 0.0D, 0.02D);
            }
        }

        if (e instanceof ItemDisplay gun &&
                gun.getTags().contains("DevKFresutCostumeGun")) {
            tickDevKFresutCostumeGun(world, gun);
        }

        if (e instanceof ItemDisplay bullet &&
                bullet.getTags().contains("DevKFresutCostumeBullet")) {
            tickDevKFresutCostumeBullet(world, bullet);
        }

        if (e instanceof ItemDisplay mainBullet &&
                mainBullet.getTags().contains("DevKFresutMain")) {
            tickFresutMain(world, mainBullet);
        }

        if (e instanceof ItemDisplay scatterBullet &&
                scatterBullet.getTags().contains("DevKFresutScatter")) {
            tickFresutScatter(world, scatterBullet);
        }
    }

    /**
     * Runs once per server level tick, after that level's entities have ticked.
     */
    @SubscribeEvent
    public static void onDevKHandler4LevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        tickGuardianCasts(world);

        // Anchors are collected first and ticked afterwards, so discarding an anchor or its
        // flowers does not happen while iterating over every entity in the level.
        List<BlockDisplay> druidAnchorSnapshot = new ArrayList<>();

        for (Entity entity : world.getAllEntities()) {
            if (entity instanceof BlockDisplay anchor && anchor.getTags().contains("DevKDruidCloakAnchor")) {
                druidAnchorSnapshot.add(anchor);
            }
        }

        for (BlockDisplay anchor : druidAnchorSnapshot) {
            if (anchor.isAlive() && anchor.getTags().contains("DevKDruidCloakAnchor")) {
                tickDevKDruidCloakAnchor(world, anchor);
            }
        }
    }

    /**
     * Handles every incoming hit on the server. Any victim can wake from sleep or wear down a
     * shadow stun; only a DeveloperK victim then checks the Gumiho shield and, if no shield is up,
     * its counter buffs against a living, hittable attacker.
     */
    @SubscribeEvent
    public static void onDevKHandler4IncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity().level() instanceof ServerLevel world)) return;

        LivingEntity victim = event.getEntity();
        Entity source = event.getSource().getEntity();

        // Any damage wakes a sleeping entity: the stun is removed and the sleep timer zeroed, even
        // if the damage is later cancelled.
        if (victim.getPersistentData().getInt("DevKLilySleepTimer") > 0) {
            victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
            victim.getPersistentData().putInt("DevKLilySleepTimer", 0);
            victim.getPersistentData().remove("DevKLilySleepHitCount");

            LostSagaParticleHelper.force(world, ParticleTypes.POOF, victim.getX(), victim.getY() + 1.0D, victim.getZ(), 15, 0.4D, 0.4D, 0.4D, 0.05D);
        }

        // Each hit on a shadow-stunned entity lowers its counter; the hit that reaches zero breaks
        // the stun with a glass sound.
        if (victim.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN) && victim.getPersistentData().contains("DevKShadowStunHits")) {

            int hits = victim.getPersistentData().getInt("DevKShadowStunHits") - 1;

            if (hits <= 0) {
                victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
                victim.getPersistentData().remove("DevKShadowStunHits");
                playSound(world, victim, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.0F, 1.0F);
            } else {
                victim.getPersistentData().putInt("DevKShadowStunHits", hits);
            }
        }

        if (!(victim instanceof DeveloperKEntity devk)) return;

        // A shield hit has already been cancelled and counted, so no counterattack follows it.
        if (handleDevKGumihoIncomingDamage(world, devk, event)) {
            return;
        }

        // Only living attackers that DeveloperK may hit provoke the counters; environmental damage
        // and allied summons do not.
        if (!(source instanceof LivingEntity attacker)) return;
        if (!canHit(devk, attacker)) return;

        CompoundTag data = devk.getPersistentData();

        // Freezes the attacker for at least 40 ticks at the stored level clamped to 1..30; it
        // triggers on every hit while the ice buff lasts.
        if (data.getInt("DevKIceMageBuffTimer") > 0) {
            int freezeTicks = Math.max(40, data.getInt("DevKIceMageFreezeTicks"));
            int effectiveLvl = Math.max(1, Math.min(30, data.getInt("DevKIceMageLevel")));
            float explosionDamage = NewIcemanEffectHandler.getBreakDamageForLevel(effectiveLvl);

            NewIcemanEffectHandler.applyNewIceman(attacker, freezeTicks, 0, devk.getUUID(), effectiveLvl, explosionDamage);

            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.5D, attacker.getZ(), 35, 0.45D, 0.60D, 0.45D, 0.05D);

            playSound(world, attacker.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.0F, 0.8F);
        }

        // Each hit strikes back with the stored damage (4 if missing), Slowness III for 60 ticks
        // and a visual-only lightning bolt that causes no fire or damage of its own.
        if (data.getInt("DevKLightningMageBuffTimer") > 0) {
            float damage = data.getFloat("DevKLightningMageDamage");

            if (damage <= 0.0F) damage = 4.0F;

            attacker.invulnerableTime = 0;

            DevKSkillBalance.hurtWithShield(world, attacker, devk.position(), 3, 20, world.damageSources().mobAttack(devk), damage);

            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true));

            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.5D, attacker.getZ(), 45, 0.45D, 0.60D, 0.45D, 0.08D);

            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);

            if (bolt != null) {
                bolt.moveTo(attacker.getX(), attacker.getY(), attacker.getZ());
                bolt.setVisualOnly(true);
                world.addFreshEntity(bolt);
            }

            playSound(world, attacker.blockPosition(), SoundEvents.TRIDENT_THUNDER, SoundSource.HOSTILE, 1.0F, 1.2F);
        }

        // The lily counter fires once: it puts the attacker to sleep and zeroes the buff timer,
        // ending the window early.
        if (data.getInt("DevKLilyCircletBuffTimer") > 0) {
            applyLilyStun(world, attacker);
            data.putInt("DevKLilyCircletBuffTimer", 0);
        }
    }
}
