/*
 * Implements the armor-themed skills of the DeveloperKEntity boss and the server-side event
 * handlers that run them after the cast. Each castX method spawns a helper entity (an invisible
 * armor stand, an item display, a snowball, a summoned mob or a clone) or writes keys into
 * persistent NBT. A matching entity-tick, level-tick, damage or impact subscriber later finds that
 * entity or key by tag, then advances its timer, movement and hits until it discards itself. State
 * is shared mostly through entity tags and persistent-data keys, plus two static maps: one for the
 * druid tree's replaced blocks and one for the barrier domains. pickArmorSkill chooses a numeric
 * skill code from health, chance and distance, while devPlus, ccTicks and scaleDevKDamage turn the
 * boss level into damage and crowd-control lengths.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.SithSaberEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.MonkTexturePayload;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler2 {

    /**
     * Position and prior block state recorded just before the druid tree overwrites a block, so
     * the tree can be rolled back later. Every call site passes pos through immutable(), so a
     * stored position cannot change after it is saved.
     */
    private static final class SavedBlock {
        final BlockPos pos;
        final BlockState state;

        SavedBlock(BlockPos pos, BlockState state) {
            this.pos = pos;
            this.state = state;
        }
    }

    /**
     * Cream and brown dust for the spider circle ring and for spider spawn and death puffs. The
     * Vector3f is an RGB color in 0..1 and the float is particle size, so ring dust (1.8) draws
     * larger than the mixed puffs (1.2).
     */
    private static final DustParticleOptions SPIDER_CREAM_RING =
            new DustParticleOptions(new Vector3f(1.0F, 0.96F, 0.74F), 1.8F);
    private static final DustParticleOptions SPIDER_CREAM_MIX =
            new DustParticleOptions(new Vector3f(1.0F, 0.96F, 0.74F), 1.2F);
    private static final DustParticleOptions SPIDER_BROWN_MIX =
            new DustParticleOptions(new Vector3f(0.45F, 0.34F, 0.22F), 1.2F);

    /**
     * Maps each druid tree id to the blocks it replaced, in the order they were replaced.
     * castDruidArmor adds an entry and the marker tick removes it when it restores the blocks.
     * Because the list lives only in this static map, a marker whose id is absent here restores
     * nothing.
     */
    private static final Map<UUID, ArrayList<SavedBlock>> DRUID_TREE_MEMORY = new ConcurrentHashMap<>();

    /**
     * One active barrier: the casting boss, the target it was cast at (null when no live target
     * was given), the fixed ring center and a countdown decremented once per owner tick.
     */
    private static final class BarrierDomain {
        final UUID ownerId;
        final UUID targetId;
        final Vec3 center;
        int ticksLeft;

        BarrierDomain(UUID ownerId, UUID targetId, Vec3 center, int ticksLeft) {
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.center = center;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Holds at most one barrier per boss UUID, so a second castBarrierArmor by the same boss
     * replaces the first and restarts its 200 ticks.
     */
    private static final Map<UUID, BarrierDomain> BARRIER_DOMAINS = new HashMap<>();
    /**
     * Used only to pick the druid tree variant; the other random choices use the entity or level
     * random, or Math.random.
     */
    private static final Random RANDOM = new Random();

    /**
     * Fixed ids for the three Bari costume attribute modifiers. Reusing one id per attribute lets
     * applyDevKBariCostumePassive find, compare and replace its own modifier instead of stacking a
     * new one every tick.
     */
    private static final ResourceLocation DEVK_BARI_COSTUME_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_costume_armor");

    private static final ResourceLocation DEVK_BARI_COSTUME_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_costume_tough");

    private static final ResourceLocation DEVK_BARI_COSTUME_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_costume_kb");

    /**
     * Dust for the pharaoh pyramid, the barrier ring and the alter-ego clone spawn; as above, the
     * vector is an RGB color and the float is the particle size.
     */
    private static final DustParticleOptions PHARAOH_YELLOW_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.2F), 0.6F);

    private static final DustParticleOptions BARRIER_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.0F), 0.5F);
    private static final DustParticleOptions BARRIER_WHITE_DUST = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 0.8F);
    private static final DustParticleOptions DARK_GREEN_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.45F, 0.0F), 1.5F);
    private static final DustParticleOptions LIGHT_GREEN_DUST = new DustParticleOptions(new Vector3f(0.4F, 1.0F, 0.4F), 1.0F);

    /**
     * Scoreboard team name that colors the boss's glow yellow during the monk robe, and a
     * persistent-data key that the monk tick deletes from any living entity carrying it.
     */
    private static final String DEVK_MONK_GOLD_TEAM = "DevKMonkGoldTeam";
    private static final String DEVK_MONK_DELAYED_STUN = "DevKMonkRobeDelayedStun";

    /**
     * Maps the boss level onto a linear 1..30 scale. Level 1 gives 1, level 100 gives round(1 +
     * 99*29/99) = 30, and level 50 gives round(1 + 49*29/99) = round(15.35) = 15. The clamp keeps
     * out-of-range levels inside 1..30; level 0 gives round(0.71) = 1.
     */
    private static int devPlus(DeveloperKEntity dev) {
        int summonLevel = net.mcreator.lostsagaitem.DeveloperKBossLevelHandler.getLevel(dev);

        int plus = Math.round(1.0F + ((summonLevel - 1) * 29.0F / 99.0F));

        return Math.max(1, Math.min(30, plus));
    }

    /**
     * Crowd-control length in ticks from the level, clamped to 1..100. It is piecewise linear: 50
     * at level 1, rising to 66 at level 50, then to 100 at level 100. Example: level 75 gives
     * round(66 + 25*34/50) = 83 ticks.
     */
    private static int ccTicks(DeveloperKEntity dev){
        int lvl = Math.max(1, Math.min(100, net.mcreator.lostsagaitem.DeveloperKBossLevelHandler.getLevel(dev)));

        if(lvl <= 50){
            return Math.round(50.0F + (lvl - 1) * (16.0F / 49.0F));
        }

        return Math.round(66.0F + (lvl - 50) * (34.0F / 50.0F));
    }

    /**
     * Interpolates linearly from baseDamage at devPlus 1 to plusDamage at devPlus 30. With the
     * icicle's 4 and 10: plus 1 gives 4.0, plus 15 gives 4 + 14*(6/29) ≈ 6.90, and plus 30 gives
     * exactly 10.
     */
    private static float scaleDevKDamage(DeveloperKEntity dev, float baseDamage, float plusDamage) {
        int plus = devPlus(dev);

        return baseDamage + ((plus - 1) * ((plusDamage - baseDamage) / 29.0F));
    }

    /**
     * Three-element float list, written into display transformation NBT for the scale and
     * translation vectors.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    /**
     * Four-element float list for quaternion rotations, in the x, y, z, w order of the Quaternionf
     * fields passed in.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        list.add(FloatTag.valueOf(w));
        return list;
    }

    /**
     * Sets the display's item, billboard mode and optional scale through NBT: the display is saved
     * to a tag, patched and loaded back. The item entry holds only an id and count 1. A scale of
     * exactly 1.0 leaves the saved transformation as it was; any other scale replaces it with a
     * uniform scale.
     */
    private static void setItemDisplay(Display.ItemDisplay display, String itemId, float scale) {

        CompoundTag t = new CompoundTag();

        // Starting from the display's own saved data keeps its position and other fields intact
        // when load reads the tag back.
        display.saveWithoutId(t);

        t.putString("billboard", "center");

        CompoundTag item = new CompoundTag();
        item.putString("id", itemId);
        item.putInt("count", 1);
        t.put("item", item);

        if (scale != 1.0F) {
            CompoundTag transformation = new CompoundTag();
            ListTag scaleList = new ListTag();
            scaleList.add(FloatTag.valueOf(scale));
            scaleList.add(FloatTag.valueOf(scale));
            scaleList.add(FloatTag.valueOf(scale));
            transformation.put("scale", scaleList);
            t.put("transformation", transformation);
        }

        display.load(t);
    }

    /**
     * Decides which entities a spider blast spares. Null, armor stands, displays, any
     * DeveloperKEntity and anything DevKSummonHelper calls a DevK summon are always spared. With a
     * known owner, the owner itself and entities whose LS_DevKUUID equals it are spared too.
     */
    private static boolean isSpiderSummonAlly(Entity e, UUID ownerId) {

        if (e == null) return true;

        if (e instanceof ArmorStand || e instanceof Display) return true;

        if (e instanceof DeveloperKEntity) return true;

        if (net.mcreator.lostsagaitem.DevKSummonHelper.isDevKSummon(e)) return true;

        // Without an owner id only the type checks above apply, so every other entity counts as a
        // target.
        if (ownerId == null) return false;

        if (e.getUUID().equals(ownerId)) return true;

        CompoundTag data = e.getPersistentData();

        return data.hasUUID("LS_DevKUUID") && data.getUUID("LS_DevKUUID").equals(ownerId);
    }

    /**
     * Centers the sound in the block before delegating.
     */
    private static void playSound(ServerLevel world, BlockPos pos, Object soundEvent, SoundSource source, float vol, float pitch) {

        playSound(world, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, soundEvent, source, vol, pitch);
    }

    /**
     * Accepts either a plain SoundEvent or a Holder wrapping one, so SoundEvents constants of
     * either kind can be passed. Any other object, or a holder whose value is not a SoundEvent,
     * plays nothing. The null player broadcasts the sound to everyone in range.
     */
    private static void playSound(ServerLevel world, double x, double y, double z, Object soundEvent, SoundSource source, float vol, float pitch) {

        SoundEvent sound = null;

        if (soundEvent instanceof SoundEvent se) {
            sound = se;
        } else if (soundEvent instanceof Holder<?> holder && holder.value() instanceof SoundEvent se) {
            sound = se;
        }

        if (sound != null) {
            world.playSound(null, x, y, z, sound, source, vol, pitch);
        }
    }

    /**
     * Looks up a particle type by path in the lost_saga_item namespace. It returns null when the
     * type is missing, is not a SimpleParticleType, or the lookup throws, which lets
     * sendModParticle fall back to a vanilla particle.
     */
    private static SimpleParticleType modParticle(String path) {

        try {

            var p = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", path));

            if (p instanceof SimpleParticleType sp) return sp;

        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Sends the mod particle if it resolves, otherwise the fallback, with the same position,
     * count, spread and speed either way.
     */
    private static void sendModParticle(ServerLevel world, String path, ParticleOptions fallback, double x, double y, double z, int count, double ox, double oy, double oz, double speed) {

        SimpleParticleType p = modParticle(path);

        if (p != null) {
            LostSagaParticleHelper.force(world, p, x, y, z, count, ox, oy, oz, speed);
        } else {
            LostSagaParticleHelper.force(world, fallback, x, y, z, count, ox, oy, oz, speed);
        }
    }

    /**
     * Center point for area skills: the live target's feet, or, with no live target, a point
     * fallbackDist blocks along the boss's look vector. That vector includes pitch, so the point
     * can lie above or below the boss.
     */
    private static Vec3 lockPos(LivingEntity target, DeveloperKEntity dev, double fallbackDist) {
        if (target != null && target.isAlive()) {
            return target.position();
        }

        return dev.position().add(dev.getLookAngle().scale(fallbackDist));
    }

    /**
     * Resolves a target for skills cast without one. The boss's current target wins if it is
     * alive, in range and hittable. Otherwise every hittable living entity in the boss box
     * inflated by range is tested against the eye ray, using its own box grown by 0.40, and the
     * hit nearest the boss is returned. Returns null when nothing qualifies.
     */
    private static LivingEntity nearestTargetOnLine(ServerLevel world, DeveloperKEntity dev, double range) {

        LivingEntity locked = dev.getTarget();
        // range * range compares against squared distance: with range 40, a locked target up to 40
        // blocks away (1600 squared) is kept.
        if(locked != null && locked.isAlive() && locked.distanceToSqr(dev) <= range * range && canHit(dev, locked)){
            return locked;
        }

        Vec3 eye = dev.getEyePosition();
        Vec3 look = dev.getLookAngle();
        Vec3 end = eye.add(look.scale(range));

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        for (Entity entity : world.getEntitiesOfClass(LivingEntity.class, dev.getBoundingBox().inflate(range))) {

            if (!canHit(dev, entity)) continue;

            // clip returns a point only if the segment from the eyes to end passes through the
            // grown box, so entities beside the line are skipped even though they are inside the
            // search cube.
            var clip = entity.getBoundingBox().inflate(0.40D).clip(eye, end);

            if (clip.isPresent()) {

                // Candidates are ranked by distance from the boss's position, not from where the
                // ray enters their box.
                double d = dev.distanceToSqr(entity);

                if (d < bestDist) {
                    bestDist = d;
                    best = (LivingEntity) entity;
                }
            }
        }

        return best;
    }

    /**
     * Shared target filter. Only living, alive entities qualify. With no boss given, any such
     * entity qualifies; otherwise allies of that boss, as judged by DevKSummonHelper.isDevKAlly,
     * are excluded.
     */
    public static boolean canHit(DeveloperKEntity dev, Entity entity) {

        if (!(entity instanceof LivingEntity living)) return false;

        if (!living.isAlive()) return false;

        if (dev == null) return true;

        return !net.mcreator.lostsagaitem.DevKSummonHelper.isDevKAlly(entity, dev);
    }

    /**
     * Takes animation lengths from DeveloperKBossSkillHandler, so both handlers share one table.
     */
    public static int getAnimTicks(String name) {

        return DeveloperKBossSkillHandler.getAnimTicks(name);
    }

    /**
     * Chooses a numeric skill code for the caller to dispatch, where 0 means no skill. Checks run
     * in order. An invalid or self target gives 0. At 30% health or less the code is 15, until
     * DevKAlterEgoArmorUsed is set, which castAlterEgoArmor does. Next, a flat 5% roll gives 8.
     * Otherwise one code is drawn uniformly from the close or the mid/far pool.
     */
    public static int pickArmorSkill(DeveloperKEntity dev, LivingEntity target, double distSqr) {

        if (target == null || !target.isAlive() || target == dev) return 0;

        if (dev.getHealth() <= dev.getMaxHealth() * 0.3F && !dev.getPersistentData().getBoolean("DevKAlterEgoArmorUsed")) return 15;

        if (dev.getRandom().nextFloat() < 0.05F) return 8;

        // distSqr is squared, so 25.0 means the target is within 5 blocks.
        boolean close = distSqr <= 25.0D;

        if (close) {
            int[] closePool = {3, 6, 9, 5, 7, 12, 13};
            return closePool[dev.getRandom().nextInt(closePool.length)];
        }

        // Codes 5, 7, 12 and 13 appear in both pools, so they can be drawn at any range; each
        // entry here has a 1 in 11 chance.
        int[] midFarPool = {1, 2, 4, 10, 11, 14, 16, 5, 7, 12, 13};
        return midFarPool[dev.getRandom().nextInt(midFarPool.length)];
    }

    /**
     * Places an invisible, silent, gravity-free armor stand at the target (or 8 blocks ahead) to
     * act as the spawn circle. All spider state lives in the stand's persistent data, which
     * onDrSpiderCircleTick reads. CircleTimer 200 bounds the circle's life, and SummonsLeft (from
     * DevKSkillBalance.drSpiderMaxSummons) bounds how many spiders it releases.
     */
    public static void castDrSpider(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Vec3 center = lockPos(target, dev, 8.0D);

        ArmorStand marker = EntityType.ARMOR_STAND.create(world);

        // Entity creation may return null, in which case the skill is skipped silently.
        if (marker == null) return;

        marker.setInvisible(true);
        marker.setNoGravity(true);
        marker.setInvulnerable(true);
        marker.setSilent(true);
        marker.setPos(center.x, center.y, center.z);
        marker.addTag("DevKDrSpiderCircle");

        CompoundTag data = marker.getPersistentData();
        data.putUUID("DevKOwnerUUID", dev.getUUID());
        data.putInt("DevKOwnerId", dev.getId());

        if (target != null) data.putInt("DevKTargetId", target.getId());

        // The center is copied into NBT so the tick handler keeps using the original point even if
        // the stand is moved.
        data.putDouble("X", center.x);
        data.putDouble("Y", center.y);
        data.putDouble("Z", center.z);
        // Damage and evolution stage are copied into every spider this circle spawns. SpiderEvo 0
        // keeps the poison branch in explodeSpider off for this cast.
        data.putFloat("SpiderBombDmg", 10.0F);
        data.putInt("SpiderEvo", 0);
        data.putInt("CircleTimer", 200);
        data.putInt("SummonsLeft", net.mcreator.lostsagaitem.DevKSkillBalance.drSpiderMaxSummons(dev));
        // A zero delay makes the first wave spawn on the circle's first tick.
        data.putInt("SpawnDelay", 0);

        // DevKSummonHelper.mark links the stand to this boss and target, with the arguments 220
        // and 10.0; what it writes is decided inside that helper.
        net.mcreator.lostsagaitem.DevKSummonHelper.mark(marker, dev, target, 220, 10.0F);

        world.addFreshEntity(marker);
        playSound(world, center.x, center.y, center.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2.0F, 0.5F);
    }

    /**
     * Runs every server tick for the circle stand. It counts CircleTimer down and discards the
     * stand at 0, and redraws the 7.5-block ring. When SummonsLeft remains and SpawnDelay has run
     * out, it spawns a wave of spiders above random points inside the circle.
     */
    @SubscribeEvent
    public static void onDrSpiderCircleTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof ArmorStand marker)) return;

        if (!marker.getTags().contains("DevKDrSpiderCircle")) return;

        if (!(marker.level() instanceof ServerLevel world)) return;

        CompoundTag data = marker.getPersistentData();
        int timer = data.getInt("CircleTimer");

        // The stand is discarded when it reads 0 rather than right after decrementing, so it lives
        // 200 ticks past its cast plus the tick that discards it.
        if (timer <= 0) {
            marker.discard();
            return;
        }

        data.putInt("CircleTimer", timer - 1);
        Vec3 center = new Vec3(data.getDouble("X"), data.getDouble("Y"), data.getDouble("Z"));

        // One dust particle every 6 degrees gives 60 particles per tick on a circle of radius 7.5,
        // just above the center height.
        for (int i = 0; i < 360; i += 6) {
            LostSagaParticleHelper.force(world, SPIDER_CREAM_RING, center.x + Math.cos(Math.toRadians(i)) * 7.5D, center.y + 0.20D, center.z + Math.sin(Math.toRadians(i)) * 7.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        int left = data.getInt("SummonsLeft");
        int delay = data.getInt("SpawnDelay");

        // After the last wave the ring keeps drawing until CircleTimer runs out.
        if (left <= 0) return;

        if (delay > 0) {
            data.putInt("SpawnDelay", delay - 1);
            return;
        }

        // Each wave holds 1 to 3 spiders, never more than remain; with 2 left and a roll of 3,
        // only 2 spawn.
        int toSpawn = Math.min(1 + world.random.nextInt(3), left);

        for (int i = 0; i < toSpawn; i++) {

            // The square root of a uniform value spreads spawn points evenly over the disk area
            // instead of bunching them at the center. Spiders appear 4 blocks above the circle
            // height.
            double r = 7.5D * Math.sqrt(world.random.nextDouble());
            double theta = world.random.nextDouble() * Math.PI * 2.0D;
            Vec3 spawnPos = new Vec3(center.x + r * Math.cos(theta), center.y + 4.0D, center.z + r * Math.sin(theta));

            Entity spider = null;

            try {
                // Prefers the mod's dr_spider_summon type and falls back to a vanilla spider when
                // it is absent or its lookup throws. If both fail, that slot is skipped but still
                // counts against SummonsLeft below.
                var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dr_spider_summon"));

                if (type != null) spider = type.create(world);

            } catch (Throwable ignored) {
            }

            if (spider == null) spider = EntityType.SPIDER.create(world);

            if (spider == null) continue;

            spider.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, world.random.nextFloat() * 360.0F, 0.0F);
            spider.addTag("DevKDrSpiderSummon");

            CompoundTag sData = spider.getPersistentData();
            // These keys link the spider to its circle. explodeSpider later reads SpiderBombDmg,
            // SpiderEvo and LS_DevKUUID, while IsDropping and TargetY drive the descent in
            // onDrSpiderSummonTick.
            sData.putBoolean("DevKDrSpiderSummon", true);
            sData.putBoolean("LS_DevKSummon", true);

            // castDrSpider itself writes DevKOwnerUUID, not LS_DevKUUID, so the owner id is copied
            // only when the stand carries that key. Without it, isSpiderSummonAlly has no owner
            // and falls back to type checks alone.
            if (data.hasUUID("LS_DevKUUID")) sData.putUUID("LS_DevKUUID", data.getUUID("LS_DevKUUID"));

            sData.putInt("LS_DevKTargetId", data.getInt("DevKTargetId"));
            sData.putInt("LS_SummonLife", 200);
            sData.putFloat("LS_SummonDamage", data.getFloat("SpiderBombDmg"));
            sData.putInt("DevKTargetId", data.getInt("DevKTargetId"));
            sData.putFloat("SpiderBombDmg", data.getFloat("SpiderBombDmg"));
            sData.putInt("SpiderEvo", data.getInt("SpiderEvo"));
            sData.putBoolean("IsDropping", true);
            sData.putDouble("TargetY", center.y);

            // While dropping, the spider is invulnerable, ignores gravity and passes through
            // blocks, so it falls through anything above the circle at the fixed speed the summon
            // tick sets.
            spider.setInvulnerable(true);
            spider.noPhysics = true;
            spider.setNoGravity(true);

            world.addFreshEntity(spider);
            LostSagaParticleHelper.force(world, SPIDER_CREAM_MIX, spawnPos.x, spawnPos.y, spawnPos.z, 20, 0.5D, 0.5D, 0.5D, 0.10D);
        }

        // The next wave comes after 8 to 15 ticks.
        playSound(world, center.x, center.y, center.z, SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.0F, 1.2F);
        data.putInt("SummonsLeft", left - toSpawn);
        data.putInt("SpawnDelay", 8 + world.random.nextInt(8));
    }

    /**
     * Drives each spawned spider. It lets DevKSummonHelper.tickLifeOrDiscard age the spider and
     * stops when that returns false. Otherwise it either continues the controlled drop, or chases
     * the helper's chosen target and explodes on contact or after 200 ticks on the ground.
     */
    @SubscribeEvent
    public static void onDrSpiderSummonTick(EntityTickEvent.Post event) {

        Entity raw = event.getEntity();

        if (!raw.getTags().contains("DevKDrSpiderSummon")) return;

        if (!(raw.level() instanceof ServerLevel world)) return;

        CompoundTag data = raw.getPersistentData();

        // Continues only while the helper reports the summon still active; LS_SummonLife was set
        // to 200 at spawn.
        if (!net.mcreator.lostsagaitem.DevKSummonHelper.tickLifeOrDiscard(raw)) return;

        if (data.getBoolean("IsDropping")) {

            double targetY = data.getDouble("TargetY");
            // The drop is a fixed 0.25 blocks per tick straight down, reset every tick so neither
            // gravity nor AI motion changes it.
            raw.setDeltaMovement(0.0D, -0.25D, 0.0D);

            // Collision is restored 1.2 blocks above the circle height so the spider settles onto
            // the ground instead of sinking into it. Landing is confirmed within 0.1 blocks of
            // that height or on ground contact, which also ends invulnerability. Example: from 4
            // blocks up, the spider reaches the 1.2 threshold after (4 - 1.2) / 0.25 = 11.2, so 12
            // ticks.
            if (raw.getY() <= targetY + 1.2D) {

                raw.noPhysics = false;

                if (raw.getY() <= targetY + 0.1D || raw.onGround()) {
                    data.putBoolean("IsDropping", false);
                    raw.setNoGravity(false);
                    raw.setInvulnerable(false);
                }
            }

            // Spiders neither target nor explode while dropping.
            return;
        }

        LivingEntity target = net.mcreator.lostsagaitem.DevKSummonHelper.targetFor(world, raw, 24.0D);

        if (raw instanceof Mob mob && target != null && target.isAlive()) {

            mob.setTarget(target);

            // 2.25 is 1.5 squared, so the spider blows up once within 1.5 blocks of its target.
            if (raw.distanceToSqr(target) <= 2.25D) {
                explodeSpider(world, raw, target);
                return;
            }
        }

        // SpiderAge counts only ticks after landing; at 200 the spider detonates where it stands,
        // with no direct target.
        int age = data.getInt("SpiderAge");

        if (age >= 200) {
            explodeSpider(world, raw, null);
            return;
        }

        data.putInt("SpiderAge", age + 1);
    }

    /**
     * Detonates a spider exactly once. It sets HasDevKSpiderExploded first, so a repeat call does
     * nothing. It then damages every non-ally within the spider box grown by 1.5 through
     * DevKSkillBalance.hurtWithShield, and adds poison at evolution 1 or more. The direct target
     * is also hit if it stood outside that box, and finally the spider is discarded.
     */
    private static void explodeSpider(ServerLevel world, Entity spider, LivingEntity directTarget) {

        if (spider.isRemoved() || spider.getPersistentData().getBoolean("HasDevKSpiderExploded")) return;

        spider.getPersistentData().putBoolean("HasDevKSpiderExploded", true);

        float dmg = spider.getPersistentData().getFloat("SpiderBombDmg");
        int evo = spider.getPersistentData().getInt("SpiderEvo");
        UUID ownerId = spider.getPersistentData().hasUUID("LS_DevKUUID") ? spider.getPersistentData().getUUID("LS_DevKUUID") : null;

        DamageSource source =
                net.mcreator.lostsagaitem.DevKSummonHelper.physicalDamage(world, spider);

        List<LivingEntity> blastVictims = world.getEntitiesOfClass(LivingEntity.class, spider.getBoundingBox().inflate(1.5D), e -> e.isAlive() && e != spider && !isSpiderSummonAlly(e, ownerId));

        for (LivingEntity living : blastVictims) {

            // Clearing invulnerableTime lets the blast land even if the victim was hit moments
            // before; the other skill hits in this class do the same.
            living.invulnerableTime = 0;

            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, living, spider.position(), 2, 1, source, dmg);

            if (evo >= 1) {
                // Amplifier 2 is Poison III, applied for 40 ticks.
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 2));
            }
        }

        // The contains check stops a direct target that was already in the blast from being hit
        // twice.
        if (directTarget != null && directTarget.isAlive() && !isSpiderSummonAlly(directTarget, ownerId) && !blastVictims.contains(directTarget)) {

            directTarget.invulnerableTime = 0;

            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, directTarget, spider.position(), 2, 1, source, dmg);
        }

        LostSagaParticleHelper.force(world, SPIDER_CREAM_MIX, spider.getX(), spider.getY() + 0.5D, spider.getZ(), 20, 0.3D, 0.3D, 0.3D, 0.05D);
        LostSagaParticleHelper.force(world, SPIDER_BROWN_MIX, spider.getX(), spider.getY() + 0.5D, spider.getZ(), 20, 0.3D, 0.3D, 0.3D, 0.05D);
        playSound(world, spider.blockPosition(), SoundEvents.SPIDER_DEATH, SoundSource.HOSTILE, 1.0F, 1.5F);
        spider.discard();
    }

    /**
     * Sends a flying wolf at the target, or at the nearest entity on the boss's line within 40
     * blocks. It uses the mod's fenrir_wolf type if registered, else a vanilla wolf. The wolf
     * spawns 1.5 blocks ahead and 1 up, already facing the target; onFenrirTick steers it and
     * executeFenrirExplosion deals FenrirDmg 15 on contact.
     */
    public static void castFenrir(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 40.0D);
        }

        if (actualTarget == null || actualTarget == dev) return;

        Entity fenrir = null;

        try {
            var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fenrir_wolf"));

            if (type != null) fenrir = type.create(world);

        } catch (Throwable ignored) {
        }

        if (fenrir == null) fenrir = EntityType.WOLF.create(world);

        if (fenrir == null) return;

        // Multiplying y by 0 keeps only the horizontal part of the look vector, so the spawn point
        // is ahead of the boss at a fixed height whatever its pitch.
        Vec3 spawnPos = dev.position().add(dev.getLookAngle().multiply(1.5D, 0.0D, 1.5D)).add(0.0D, 1.0D, 0.0D);
        Vec3 aimDir = actualTarget.position().add(0.0D, actualTarget.getBbHeight() / 2.0D, 0.0D).subtract(spawnPos).normalize();
        // atan2(z, x) gives the direction's angle in degrees from +x, and subtracting 90 converts
        // it to Minecraft yaw, where 0 faces +z. Example: aiming along +z gives 90 - 90 = 0.
        float spawnYaw = (float) (Math.atan2(aimDir.z, aimDir.x) * (180.0D / Math.PI)) - 90.0F;

        fenrir.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, spawnYaw, 0.0F);
        fenrir.setYRot(spawnYaw);
        // The previous-tick rotations are set as well, so the model does not turn from a default
        // yaw on its first rendered frame.
        fenrir.yRotO = spawnYaw;

        if (fenrir instanceof LivingEntity le) {
            le.yBodyRot = spawnYaw;
            le.yBodyRotO = spawnYaw;
            le.yHeadRot = spawnYaw;
            le.yHeadRotO = spawnYaw;
        }

        // Invulnerable and without physics, the wolf flies through blocks and cannot be killed
        // before it reaches the target.
        fenrir.setInvulnerable(true);
        fenrir.noPhysics = true;
        fenrir.addTag("DevKFenrirSkill");

        CompoundTag f = fenrir.getPersistentData();
        // Target and owner are stored by runtime entity id, which resolves only in this level and
        // only while those entities stay loaded.
        f.putInt("TargetID", actualTarget.getId());
        f.putUUID("OwnerUUID", dev.getUUID());
        f.putInt("DevKOwnerId", dev.getId());
        f.putFloat("FenrirDmg", 15.0F);
        f.putInt("Life", 0);

        world.addFreshEntity(fenrir);
        playSound(world, dev.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    /**
     * Each tick the wolf counts Life up, leaves soul particles, and flies at 0.95 blocks per tick
     * toward a point 0.5 above the target's feet, facing its motion. It explodes within 1.6
     * blocks. It is discarded without damage once the target is dead or unloaded, Life reaches
     * 200, or the target id resolves to the owner.
     */
    @SubscribeEvent
    public static void onFenrirTick(EntityTickEvent.Post event) {

        Entity fenrir = event.getEntity();

        if (!fenrir.getTags().contains("DevKFenrirSkill")) return;

        if (!(fenrir.level() instanceof ServerLevel world)) return;

        CompoundTag f = fenrir.getPersistentData();
        int life = f.getInt("Life") + 1;
        f.putInt("Life", life);

        LostSagaParticleHelper.force(world, ParticleTypes.SOUL, fenrir.getX(), fenrir.getY() + 0.5D, fenrir.getZ(), 4, 0.2D, 0.2D, 0.2D, 0.02D);
        LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, fenrir.getX(), fenrir.getY() + 0.5D, fenrir.getZ(), 2, 0.10D, 0.10D, 0.10D, 0.01D);

        Entity victim = world.getEntity(f.getInt("TargetID"));
        Entity ownerRaw = world.getEntity(f.getInt("DevKOwnerId"));

        if (victim instanceof LivingEntity target && target.isAlive() && life < 200 && victim != ownerRaw) {

            // Velocity is reset each tick to the unit direction times 0.95, so the wolf homes on a
            // moving target at constant speed.
            Vec3 moveVec = target.position().add(0.0D, 0.5D, 0.0D).subtract(fenrir.position()).normalize().scale(0.95D);
            fenrir.setDeltaMovement(moveVec);

            float yaw = (float) (Math.atan2(moveVec.z, moveVec.x) * (180.0D / Math.PI)) - 90.0F;
            fenrir.setYRot(yaw);

            if (fenrir instanceof LivingEntity le) {
                le.yBodyRot = yaw;
                le.yHeadRot = yaw;
            }

            if (fenrir.distanceTo(target) < 1.6D) executeFenrirExplosion(fenrir, target, world);

        } else {
            fenrir.discard();
        }
    }

    /**
     * Damages the victim with FenrirDmg through hurtWithShield, credited to the owner as a mob
     * attack when the owner is still a living entity and as generic damage otherwise. It then
     * throws the victim upward by 0.65 and removes the wolf.
     */
    private static void executeFenrirExplosion(Entity fenrir, LivingEntity victim, ServerLevel world) {

        CompoundTag f = fenrir.getPersistentData();
        Entity ownerRaw = world.getEntity(f.getInt("DevKOwnerId"));

        DamageSource source = ownerRaw instanceof LivingEntity livingOwner ? world.damageSources().mobAttack(livingOwner) : world.damageSources().generic();

        victim.invulnerableTime = 0;

        net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, victim, fenrir.position(), 2, 2, source, f.getFloat("FenrirDmg"));

        victim.setDeltaMovement(victim.getDeltaMovement().add(0.0D, 0.65D, 0.0D));
        // hurtMarked makes the server send the changed velocity to the client, which players need
        // because their motion is client-driven.
        victim.hurtMarked = true;
        LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, fenrir.getX(), fenrir.getY() + 0.5D, fenrir.getZ(), 30, 0.5D, 0.5D, 0.5D, 0.10D);
        LostSagaParticleHelper.force(world, ParticleTypes.SOUL, fenrir.getX(), fenrir.getY() + 0.5D, fenrir.getZ(), 30, 0.5D, 0.5D, 0.5D, 0.10D);
        playSound(world, fenrir.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.4F);
        fenrir.discard();
    }

    /**
     * Marks one target: stores its UUID on the boss and gives it NEW_AVENGER for 200 ticks.
     * onAvengerDamage then doubles the boss's damage to it and cuts its damage to the boss to 70%,
     * for as long as both the UUID and the effect match.
     */
    public static void castAvenger(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 30.0D);
        }

        if (actualTarget == null || actualTarget == dev) return;

        dev.getPersistentData().putUUID("DevKAvengerTargetUUID", actualTarget.getUUID());
        actualTarget.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_AVENGER, 200, 0, false, false, true));
        playSound(world, dev.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Makes two independent checks on one incoming-damage event. If the boss hits its marked
     * target, the amount is doubled, so 10 becomes 20. If the marked target hits the boss, the
     * amount is multiplied by 0.7, so 10 becomes 7. Both require the effect to still be present
     * and the UUID to equal the one stored by castAvenger.
     */
    @SubscribeEvent
    public static void onAvengerDamage(LivingIncomingDamageEvent event) {

        Entity attacker = event.getSource().getEntity();
        LivingEntity victim = event.getEntity();

        if (attacker instanceof DeveloperKEntity dev && !dev.level().isClientSide()) {

            CompoundTag data = dev.getPersistentData();

            if (data.hasUUID("DevKAvengerTargetUUID")) {
                if (victim.hasEffect(LostSagaItemModMobEffects.NEW_AVENGER) && victim.getUUID().equals(data.getUUID("DevKAvengerTargetUUID"))) {
                    event.setAmount(event.getAmount() * 2.0F);
                }
            }
        }

        if (victim instanceof DeveloperKEntity dev && !dev.level().isClientSide()) {

            CompoundTag data = dev.getPersistentData();

            if (attacker instanceof LivingEntity in) {
                if (data.hasUUID("DevKAvengerTargetUUID") && in.hasEffect(LostSagaItemModMobEffects.NEW_AVENGER) && attacker.getUUID().equals(data.getUUID("DevKAvengerTargetUUID"))) {
                    event.setAmount(event.getAmount() * 0.7F);
                }
            }
        }
    }

    /**
     * Keeps the mark alive only while the target is loaded, alive and still has NEW_AVENGER. While
     * it lasts, a marker particle is drawn above the boss and above the target on every fourth
     * tick of remaining duration. Once any condition fails, the stored UUID is removed, which also
     * ends the damage changes in onAvengerDamage.
     */
    @SubscribeEvent
    public static void onAvengerTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof DeveloperKEntity dev) || dev.level().isClientSide()) return;

        CompoundTag data = dev.getPersistentData();

        if (!data.hasUUID("DevKAvengerTargetUUID")) return;

        if (!(dev.level() instanceof ServerLevel world)) return;

        // The UUID lookup finds only entities loaded in this level, so a target in another
        // dimension counts as gone.
        Entity targetRaw = world.getEntity(data.getUUID("DevKAvengerTargetUUID"));

        if (targetRaw instanceof LivingEntity target && target.isAlive() && target.hasEffect(LostSagaItemModMobEffects.NEW_AVENGER)) {

            MobEffectInstance mark = target.getEffect(LostSagaItemModMobEffects.NEW_AVENGER);

            if (mark != null && mark.getDuration() % 4 == 0) {
                sendModParticle(world, "avenger_particle_blue", ParticleTypes.END_ROD, dev.getX(), dev.getY() + dev.getBbHeight() + 0.8D, dev.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);

                sendModParticle(world, "avenger_particle_red", ParticleTypes.FLAME, target.getX(), target.getY() + target.getBbHeight() + 0.8D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            return;
        }

        data.remove("DevKAvengerTargetUUID");
    }

    /**
     * Fires an invisible armor stand as a bubble shot from the boss's chest height, toward the
     * target's middle or along the look vector. It moves 0.8 blocks per tick for 40 ticks, so it
     * travels at most 32 blocks. The step vector and an empty hit list are stored for
     * onBubbleProjectileTick.
     */
    public static void castBubble(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Vec3 look = target != null && target.isAlive() ? target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(dev.getEyePosition()).normalize() : dev.getLookAngle().normalize();

        ArmorStand bubble = EntityType.ARMOR_STAND.create(world);

        if (bubble == null) return;

        bubble.setInvisible(true);
        bubble.setNoGravity(true);
        bubble.setInvulnerable(true);
        bubble.setSilent(true);
        bubble.setPos(dev.getX(), dev.getY() + 1.2D, dev.getZ());
        bubble.addTag("DevKBubbleProjectile");

        CompoundTag data = bubble.getPersistentData();
        data.putUUID("DevKOwnerUUID", dev.getUUID());
        data.putInt("DevKOwnerId", dev.getId());
        data.putInt("Life", 40);
        data.putDouble("DX", look.x * 0.80D);
        data.putDouble("DY", look.y * 0.80D);
        data.putDouble("DZ", look.z * 0.80D);
        data.putString("HitList", "");

        world.addFreshEntity(bubble);
        playSound(world, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.HOSTILE, 1.2F, 1.5F);
    }

    /**
     * Moves the bubble by its stored step with setPos (no physics) and draws a trail 1.5 blocks
     * behind it. The first hittable entity within 0.6 blocks gets NEW_BUBBLE for 100 ticks, the
     * owner and level keys, and a cleared mob target, and the bubble is discarded. The bubble also
     * pops inside any non-air block or when Life runs out.
     */
    @SubscribeEvent
    public static void onBubbleProjectileTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof ArmorStand bubble) || !bubble.getTags().contains("DevKBubbleProjectile")) return;

        if (!(bubble.level() instanceof ServerLevel world)) return;

        CompoundTag data = bubble.getPersistentData();
        int life = data.getInt("Life");

        if (life <= 0) {
            bubble.discard();
            return;
        }

        data.putInt("Life", life - 1);
        Vec3 dir = new Vec3(data.getDouble("DX"), data.getDouble("DY"), data.getDouble("DZ"));
        bubble.setPos(bubble.getX() + dir.x, bubble.getY() + dir.y, bubble.getZ() + dir.z);

        Vec3 pos = bubble.position();
        // Normalizing a near-zero step is not meaningful, so a fixed direction is used for the
        // trail in that case.
        Vec3 back = dir.lengthSqr() > 0.001D ? dir.normalize() : new Vec3(0.0D, 0.0D, 1.0D);

        for (int i = 0; i < 8; i++) {
            LostSagaParticleHelper.force(world, ParticleTypes.BUBBLE, pos.x - back.x * 1.5D + (Math.random() - 0.5D) * 0.8D, pos.y - back.y * 1.5D + (Math.random() - 0.5D) * 1.0D, pos.z - back.z * 1.5D + (Math.random() - 0.5D) * 0.8D, 1, 0.0D, 0.0D, 0.0D, 0.02D);
        }

        sendModParticle(world, "bubble_costume_particle_shoot", ParticleTypes.BUBBLE, pos.x, pos.y, pos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        Entity ownerRaw = world.getEntity(data.getInt("DevKOwnerId"));
        DeveloperKEntity owner = ownerRaw instanceof DeveloperKEntity d ? d : null;

        String hitList = data.getString("HitList");
        // With the owner unloaded, the predicate rejects everything, so an orphaned bubble only
        // flies until it expires or hits a block.
        List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class, new AABB(pos.x - 0.60D, pos.y - 0.60D, pos.z - 0.60D, pos.x + 0.60D, pos.y + 0.60D, pos.z + 0.60D), e -> owner != null && canHit(owner, e));

        for (LivingEntity target : candidates) {

            // HitList is a comma-separated string of UUIDs; a contains check on the string skips
            // entities this shot already bubbled.
            if (hitList.contains(target.getUUID().toString())) continue;

            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_BUBBLE, 100, 0, false, false, true));
            target.getPersistentData().putUUID("BubbleArmorOwner", data.getUUID("DevKOwnerUUID"));
            target.getPersistentData().putInt("BubbleArmorOwnerId", data.getInt("DevKOwnerId"));
            target.getPersistentData().putInt("BubbleArmorLvl", 1);
            target.getPersistentData().putInt("BubbleArmorEvo", 0);

            // Clearing the mob's target stops it from continuing an attack while it is trapped.
            if (target instanceof Mob m) m.setTarget(null);

            hitList += target.getUUID().toString() + ",";

            playSound(world, target.getX(), target.getY(), target.getZ(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.HOSTILE, 1.0F, 1.2F);

            // A bubble traps at most one entity; the loop ends after the discard, and the hit list
            // is still saved below.
            bubble.discard();
            break;
        }

        data.putString("HitList", hitList);

        if (!world.getBlockState(BlockPos.containing(pos.x, pos.y, pos.z)).isAir()) {
            bubble.discard();
        }
    }

    @SubscribeEvent
    public static void onBubbleTargetTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof LivingEntity target)) return;

        if (target.level().isClientSide()) return;

        if (!target.hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE)) return;
    }

    /**
     * Any damage whose attacking entity has NEW_BUBBLE is cancelled outright, so a trapped entity
     * cannot hurt anyone while the effect lasts.
     */
    @SubscribeEvent
    public static void onBubbleDamage(LivingIncomingDamageEvent event) {

        if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker.hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE)) {
            event.setCanceled(true);
        }
    }

    /**
     * A trapped player also cannot use blocks.
     */
    @SubscribeEvent
    public static void onBubbleRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE)) {
            event.setCanceled(true);
        }
    }

    /**
     * The same block applies to right-clicking with an item in hand.
     */
    @SubscribeEvent
    public static void onBubbleRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE)) {
            event.setCanceled(true);
        }
    }

    /**
     * Launches a botanist_orb item display that homes on the target (or the nearest entity on the
     * line within 20 blocks) at 1.3 blocks per tick, for up to 100 ticks. The root length from
     * ccTicks is computed now and stored, so it reflects the boss level at cast time.
     */
    public static void castBotanist(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 20.0D);
        }

        if (actualTarget == null || actualTarget == dev) return;

        playSound(world, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BONE_MEAL_USE, SoundSource.HOSTILE, 1.5F, 0.8F);

        Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);

        if (orb == null) return;

        orb.setPos(dev.getX(), dev.getY() + 1.2D, dev.getZ());

        // The item and billboard mode are set through the same save, patch and load round trip
        // that setItemDisplay uses, without a scale change.
        CompoundTag tag = new CompoundTag();
        orb.saveWithoutId(tag);
        tag.putString("billboard", "center");

        CompoundTag item = new CompoundTag();
        item.putString("id", "lost_saga_item:botanist_orb");
        item.putInt("count", 1);
        tag.put("item", item);
        orb.load(tag);

        orb.addTag("devk_botanist_orb_projectile");

        CompoundTag data = orb.getPersistentData();
        data.putInt("DynamicStunTime", ccTicks(dev));
        data.putUUID("OrbTarget", actualTarget.getUUID());
        data.putInt("OrbLife", 100);
        data.putUUID("OwnerUUID", dev.getUUID());
        data.putInt("OwnerId", dev.getId());
        data.putInt("EvoLevel", 0);

        world.addFreshEntity(orb);
    }

    /**
     * Counts OrbLife down and discards the orb once its target is unloaded or dead. Within 1.5
     * blocks of the target's middle it applies NEW_ROOT for DynamicStunTime ticks and disappears.
     * Otherwise it moves 1.3 blocks straight toward that point.
     */
    @SubscribeEvent
    public static void onBotanistOrbTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof Display.ItemDisplay orb) || !orb.getTags().contains("devk_botanist_orb_projectile")) return;

        if (!(orb.level() instanceof ServerLevel world)) return;

        CompoundTag data = orb.getPersistentData();
        int life = data.getInt("OrbLife");

        if (life <= 0) {
            orb.discard();
            return;
        }

        data.putInt("OrbLife", life - 1);

        Entity targetRaw = world.getEntity(data.getUUID("OrbTarget"));

        if (!(targetRaw instanceof LivingEntity target) || !target.isAlive()) {
            orb.discard();
            return;
        }

        Vec3 tPos = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D);
        double dist = orb.position().distanceTo(tPos);

        if (dist < 1.5D) {
            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ROOT, data.getInt("DynamicStunTime"), 0, false, false, true));
            playSound(world, target.getX(), target.getY(), target.getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 0.5F, 1.5F);
            orb.discard();
            return;
        }

        Vec3 move = tPos.subtract(orb.position());

        // Skipping tiny offsets avoids normalizing a near-zero vector.
        if (move.lengthSqr() > 0.001D) {
            move = move.normalize().scale(1.30D);
            orb.setPos(orb.getX() + move.x, orb.getY() + move.y, orb.getZ() + move.z);
        }
    }

    /**
     * Boss-credited damage in these skills is a mob attack from the boss.
     */
    private static DamageSource devDamage(ServerLevel world, DeveloperKEntity dev) {

        return world.damageSources().mobAttack(dev);
    }

    /**
     * Applies NEW_PHARAOH for 100 ticks, through NewPharaohEffectHandler, to every hittable entity
     * in a 10 by 8 by 10 box, after drawing a pyramid outline of yellow dust. The box surrounds
     * the target, or the nearest entity on the boss's line within 8 blocks. Unlike most casts,
     * this one still runs when no target is found, centered on the boss.
     */
    public static void castPharaoh(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if(actualTarget == null || !actualTarget.isAlive()){

            actualTarget = nearestTargetOnLine(world, dev, 8.0D);
        }

        Vec3 center = actualTarget != null && actualTarget.isAlive() ? actualTarget.position() : dev.position();
        playSound(world, BlockPos.containing(center), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 1.0F);

        // The outline has eleven layers, from y 0 to 5 in 0.5 steps. Each layer's half-width
        // shrinks linearly from 5 to 0, so at y = 2.5 the square's edges are 2.5 blocks from the
        // center, and at y = 5 the square collapses to a point.
        for (double y = 0.0D; y <= 5.0D; y += 0.5D) {

            double currentRadius = 5.0D * (1.0D - (y / 5.0D));

            // Each step draws one dust on each of the four edges of the layer's square, at offset
            // i along that edge.
            for (double i = -currentRadius; i <= currentRadius; i += 0.5D) {

                LostSagaParticleHelper.force(world, PHARAOH_YELLOW_DUST, center.x + i, center.y + y, center.z - currentRadius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                LostSagaParticleHelper.force(world, PHARAOH_YELLOW_DUST, center.x + i, center.y + y, center.z + currentRadius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                LostSagaParticleHelper.force(world, PHARAOH_YELLOW_DUST, center.x - currentRadius, center.y + y, center.z + i, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                LostSagaParticleHelper.force(world, PHARAOH_YELLOW_DUST, center.x + currentRadius, center.y + y, center.z + i, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // The box runs from 2 below to 6 above the center. It is copied into an ArrayList so that
        // targets outside it can be appended.
        List<LivingEntity> victims = new ArrayList<>(world.getEntitiesOfClass(LivingEntity.class, new AABB(center.x - 5.0D, center.y - 2.0D, center.z - 5.0D, center.x + 5.0D, center.y + 6.0D, center.z + 5.0D),
                e -> canHit(dev, e)));

        // The resolved target and the original target are added if they stand outside the box; the
        // contains checks keep anyone from getting the effect twice.
        if(actualTarget != null && actualTarget.isAlive() && canHit(dev, actualTarget) && !victims.contains(actualTarget)){

            victims.add(actualTarget);
        }

        if(target != null && target.isAlive() && canHit(dev, target) && !victims.contains(target)){

            victims.add(target);
        }

        for (LivingEntity victim : victims) {
            NewPharaohEffectHandler.applyNewPharaoh(victim, 100);
        }
    }

    /**
     * Grows a temporary tree under the target and lifts caught entities onto its crown. It finds
     * the ground beneath the target and gives up (smoke and a shield sound) if the column above is
     * occupied. Otherwise it turns a radius-2 disk of ground into grass and builds a 20-log trunk
     * with a leaf crown, recording every replaced state in DRUID_TREE_MEMORY. Hittable entities
     * near the base are teleported to the top, and a 100-tick marker is left to restore the
     * blocks.
     */
    public static void castDruidArmor(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {

            actualTarget = nearestTargetOnLine(world, dev, 20.0D);
        }

        if (actualTarget == null || actualTarget == dev) return;

        BlockPos base = actualTarget.blockPosition();

        // Walks down while the block below is empty, so base ends up resting on the ground. The
        // build-height check stops the walk at the bottom of the world over a void.
        while (world.isEmptyBlock(base.below()) && base.getY() > world.getMinBuildHeight()) {
            base = base.below();
        }

        if (!hasDruidTreeSpace(world, base)) {

            LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, base.getX() + 0.5D, base.getY() + 1.0D, base.getZ() + 0.5D, 20, 0.4D, 0.7D, 0.4D, 0.03D);

            playSound(world, base, SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8F, 0.8F);

            return;
        }

        UUID treeId = UUID.randomUUID();
        ArrayList<SavedBlock> memory = new ArrayList<>();

        int treeType = RANDOM.nextInt(3);

        BlockPos groundCenter = base.below();

        // x*x + z*z <= 4 keeps the 13 columns of a radius-2 disk around the trunk.
        for (int x = -2; x <= 2; x++) {

            for (int z = -2; z <= 2; z++) {

                if (x * x + z * z > 4) continue;

                BlockPos targetPos = groundCenter.offset(x, 0, z);
                BlockState state = world.getBlockState(targetPos);

                // Only solid blocks with a non-solid block above them become grass, so buried
                // blocks and walls are left alone. Each original state is saved before it is
                // overwritten.
                if (state.isSolid() && !world.getBlockState(targetPos.above()).isSolid()) {

                    memory.add(new SavedBlock(targetPos.immutable(), state));

                    // Flag 3 makes setBlock both notify neighbors and send the change to clients.
                    world.setBlock(targetPos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                }
            }
        }

        buildDevKDruidTreeBlocks(world, memory, base, treeType);

        // The memory list is registered once all blocks are placed, under a fresh random id that
        // is also written to the marker.
        DRUID_TREE_MEMORY.put(treeId, memory);

        // Catches hittable entities from 1 below to 3 above the base and within 2 blocks
        // horizontally; the target itself is added below if outside.
        List<LivingEntity> caughtMobs = world.getEntitiesOfClass(LivingEntity.class, new AABB(base.getX() - 2.0D, base.getY() - 1.0D, base.getZ() - 2.0D, base.getX() + 2.0D, base.getY() + 3.0D, base.getZ() + 2.0D),
                        e -> canHit(dev, e));

        if (!caughtMobs.contains(actualTarget) && canHit(dev, actualTarget)) {

            caughtMobs.add(actualTarget);
        }

        // Caught UUIDs are saved on the marker, so those entities can be knocked off when the tree
        // is removed even if they moved out of the crown area.
        ListTag caughtIds = new ListTag();

        for (LivingEntity victim : caughtMobs) {

            CompoundTag idTag = new CompoundTag();
            idTag.putUUID("UUID", victim.getUUID());

            caughtIds.add(idTag);

            // 22.35 blocks up puts them just above the top leaf layer at base + 21, whose upper
            // surface is at base + 22. Motion and fall distance are reset, so the teleport itself
            // adds no fall damage.
            victim.teleportTo(base.getX() + 0.5D, base.getY() + 22.35D, base.getZ() + 0.5D);
            victim.setDeltaMovement(0.0D, 0.0D, 0.0D);

            victim.fallDistance = 0.0F;
            victim.hurtMarked = true;
        }

        ArmorStand marker = EntityType.ARMOR_STAND.create(world);

        if (marker != null) {

            marker.setInvisible(true);

            marker.setNoGravity(true);

            marker.setInvulnerable(true);

            marker.setSilent(true);

            marker.setPos(base.getX() + 0.5D, base.getY(), base.getZ() + 0.5D);

            marker.addTag("DevKDruidTreeMarker");

            marker.getPersistentData().putUUID("DruidTreeId", treeId);

            // Life 100 keeps the tree standing for 100 ticks, 5 seconds at 20 ticks per second.
            marker.getPersistentData().putInt("Life", 100);

            marker.getPersistentData().putInt("BaseX", base.getX());
            marker.getPersistentData().putInt("BaseY", base.getY());
            marker.getPersistentData().putInt("BaseZ", base.getZ());

            marker.getPersistentData().put("CaughtIds", caughtIds);

            world.addFreshEntity(marker);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, base.getX(), base.getY(), base.getZ(), 50, 1.5D, 10.0D, 1.5D, 0.10D);
        LostSagaParticleHelper.force(world, ParticleTypes.CHERRY_LEAVES, base.getX() + 0.5D, base.getY() + 12.0D, base.getZ() + 0.5D, 80, 2.0D, 8.0D, 2.0D, 0.08D);

        playSound(world, base, SoundEvents.CHORUS_FLOWER_GROW, SoundSource.HOSTILE, 2.0F, 1.0F);

        playSound(world, base, SoundEvents.BONE_MEAL_USE, SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /**
     * Requires every block from base + 1 to base + 21 to be air or replaceable, which covers the
     * trunk above base and the leaf layers up to base + 21.
     */
    private static boolean hasDruidTreeSpace(ServerLevel world, BlockPos base) {

        for (int i = 1; i <= 21; i++) {

            BlockState state = world.getBlockState(base.above(i));

            if (!(state.isAir() || state.canBeReplaced())) {

                return false;
            }
        }

        return true;
    }

    /**
     * Appends each block it overwrites to memory before replacing it. It builds a trunk of 20 logs
     * from base up to base + 19, then leaves from base + 15 to base + 21. Leaves go only into
     * replaceable positions, so nearby solid blocks are neither changed nor recorded.
     */
    private static void buildDevKDruidTreeBlocks(ServerLevel world, ArrayList<SavedBlock> memory, BlockPos base, int treeType) {

        /*
         * treeType: 0 = oak, 1 = spruce, 2 = jungle.
         */
        Block logType = treeType == 1 ? Blocks.SPRUCE_LOG : treeType == 2 ? Blocks.JUNGLE_LOG : Blocks.OAK_LOG;
        Block leafType = treeType == 1 ? Blocks.SPRUCE_LEAVES : treeType == 2 ? Blocks.JUNGLE_LEAVES : Blocks.OAK_LEAVES;

        for (int i = 0; i < 20; i++) {

            memory.add(new SavedBlock(base.above(i).immutable(), world.getBlockState(base.above(i))));

            world.setBlock(base.above(i), logType.defaultBlockState(), 3);
        }

        for (int dy = 15; dy <= 21; dy++) {

            // Layers 15 to 18 are 5 by 5 and layers 19 to 21 are 3 by 3.
            int radius = dy >= 19 ? 1 : 2;

            for (int dx = -radius; dx <= radius; dx++) {

                for (int dz = -radius; dz <= radius; dz++) {

                    // Below layer 20 the center column is trunk, so no leaf goes there; at layers
                    // 20 and 21 leaves cap the trunk.
                    if (dx == 0 && dz == 0 && dy < 20) continue;

                    // Corners are left out on even layers 16, 18 and 20, so corner leaves appear
                    // only on the odd layers.
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && (dy % 2 == 0)) continue;

                    BlockPos leafPos = base.offset(dx, dy, dz);

                    if (world.getBlockState(leafPos).canBeReplaced()) {

                        memory.add(new SavedBlock(leafPos.immutable(), world.getBlockState(leafPos)));

                        world.setBlock(leafPos, leafType.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * While Life is positive the marker only counts down, emitting green dust every 5 ticks. At 0
     * it restores the recorded blocks. It then launches everything near the crown, plus each
     * caught entity that is still loaded, upward at 0.75 with fall distance reset, and discards
     * itself.
     */
    @SubscribeEvent
    public static void onDevKDruidTreeTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof ArmorStand marker) || !marker.getTags().contains("DevKDruidTreeMarker")) return;

        if (!(marker.level() instanceof ServerLevel world)) return;

        CompoundTag data = marker.getPersistentData();
        int life = data.getInt("Life");

        if (life > 0) {

            data.putInt("Life", life - 1);

            if (life % 5 == 0) {
                LostSagaParticleHelper.force(world, LIGHT_GREEN_DUST, marker.getX(), marker.getY() + 10.0D, marker.getZ(), 10, 2.0D, 5.0D, 2.0D, 0.02D);
            }

            return;
        }

        int baseX = data.getInt("BaseX");
        int baseY = data.getInt("BaseY");
        int baseZ = data.getInt("BaseZ");

        UUID id = data.getUUID("DruidTreeId");

        // remove both fetches the list and unregisters it, so no later tick can restore the same
        // tree twice.
        ArrayList<SavedBlock> memory = DRUID_TREE_MEMORY.remove(id);

        if (memory != null) {

            // Restoring in reverse undoes the build last-change-first, so if one position was
            // recorded twice, its earliest, original state is the one written last.
            for (int i = memory.size() - 1; i >= 0; i--) {
                SavedBlock saved = memory.get(i);
                world.setBlockAndUpdate(saved.pos, saved.state);
            }
        }

        LostSagaParticleHelper.force(world, ParticleTypes.COMPOSTER, baseX, baseY + 10, baseZ, 100, 3.0D, 10.0D, 3.0D, 0.10D);

        playSound(world, baseX + 0.5D, baseY + 0.5D, baseZ + 0.5D, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 1.0F, 0.5F);

        // The crown box spans 18 to 25 above the base and 3 blocks around it. The predicate
        // accepts every living entity, so anything standing on the tree is launched, allies
        // included.
        List<LivingEntity> knockTargets = new ArrayList<>(world.getEntitiesOfClass(LivingEntity.class, new AABB(baseX - 3.0D, baseY + 18.0D, baseZ - 3.0D, baseX + 3.0D, baseY + 25.0D, baseZ + 3.0D),
                        e -> true));

        // Type 10 is the NBT compound tag id, matching the CompoundTag entries castDruidArmor
        // wrote.
        ListTag caughtIds = data.getList("CaughtIds", 10);

        for (int i = 0; i < caughtIds.size(); i++) {

            CompoundTag idTag = caughtIds.getCompound(i);

            if (idTag.hasUUID("UUID")) {

                Entity raw = world.getEntity(idTag.getUUID("UUID"));

                if (raw instanceof LivingEntity living && !knockTargets.contains(living)) {

                    knockTargets.add(living);
                }
            }
        }

        for (LivingEntity victim : knockTargets) {

            victim.fallDistance = 0.0F;

            victim.setDeltaMovement(victim.getDeltaMovement().x, 0.75D, victim.getDeltaMovement().z);

            victim.hurtMarked = true;
        }

        marker.discard();
    }

    /**
     * Gives the boss NEW_JOKER for 300 ticks; onDevKJokerTick draws witch particles every fifth
     * tick while the effect lasts.
     */
    public static void castJoker(ServerLevel world, DeveloperKEntity dev) {

        dev.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_JOKER, 300, 0, false, false, true));

        playSound(world, dev.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0F, 1.2F);
    }

    @SubscribeEvent
    public static void onDevKJokerTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof DeveloperKEntity dev) || dev.level().isClientSide()) return;

        if (!dev.hasEffect(LostSagaItemModMobEffects.NEW_JOKER)) return;

        if (!(dev.level() instanceof ServerLevel world)) return;

        MobEffectInstance joker = dev.getEffect(LostSagaItemModMobEffects.NEW_JOKER);

        if (joker != null && joker.getDuration() % 5 == 0) {

            LostSagaParticleHelper.force(world, ParticleTypes.WITCH, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 4, 0.3D, 0.5D, 0.3D, 0.02D);
        }
    }

    /**
     * Opens a radius-10 barrier centered where the boss stands now; the center stays fixed even if
     * the boss moves. The domain lasts 200 ticks and is driven by the boss's own tick in
     * onDevKBarrierDomainTick.
     */
    public static void castBarrierArmor(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Vec3 center = dev.position();

        BARRIER_DOMAINS.put(dev.getUUID(),
                new BarrierDomain(dev.getUUID(), target != null && target.isAlive() ? target.getUUID() : null, center, 200));

        playSound(world, dev.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.0F);

        LostSagaParticleHelper.force(world, BARRIER_GOLD_DUST, center.x, center.y + 1.0D, center.z, 70, 1.5D, 0.7D, 1.5D, 0.03D);
    }

    /**
     * Runs on each boss tick that has a domain. At ticksLeft 0 it removes the domain with a
     * deactivate sound. Otherwise it decrements the counter, draws the ring, and refreshes a
     * 10-tick trap on every hittable entity standing inside the circle. The trap data lets
     * onDevKBarrierTrapTick pull that entity back to the center if it leaves.
     */
    @SubscribeEvent
    public static void onDevKBarrierDomainTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof DeveloperKEntity dev) || !(dev.level() instanceof ServerLevel world)) {
            return;
        }

        BarrierDomain domain = BARRIER_DOMAINS.get(dev.getUUID());
        if (domain == null) {
            return;
        }

        // The countdown advances only on its owner's ticks, so the domain's length is measured in
        // ticks of that boss.
        if (domain.ticksLeft <= 0) {
            BARRIER_DOMAINS.remove(dev.getUUID());

            playSound(world, BlockPos.containing(domain.center), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.0F, 1.0F);
            return;
        }

        domain.ticksLeft--;

        double cx = domain.center.x;
        double cy = domain.center.y;
        double cz = domain.center.z;

        double radius = 10.0D;
        double radSq = radius * radius;

        // Gold dust every 4 degrees gives 90 ring particles, plus 18 white ones at random heights,
        // one every 20 degrees.
        for (int i = 0; i < 360; i += 4) {
            double rad = Math.toRadians(i);

            LostSagaParticleHelper.force(world, BARRIER_GOLD_DUST, cx + Math.cos(rad) * radius, cy + 0.02D, cz + Math.sin(rad) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);

            if (i % 20 == 0) {
                LostSagaParticleHelper.force(world, BARRIER_WHITE_DUST, cx + Math.cos(rad) * radius, cy + 0.5D + world.random.nextDouble() * 1.5D, cz + Math.sin(rad) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // The box is the square around the circle, 5 blocks up and down; the exact circular test
        // is done in the loop.
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(cx - radius, cy - 5.0D, cz - radius, cx + radius, cy + 5.0D, cz + radius),
                e -> canHit(dev, e)
        );

        for (LivingEntity target : targets) {
            double dX = target.getX() - cx;
            double dZ = target.getZ() - cz;

            /*
             * Targets inside the ring are only marked here; the trap tick pulls them back if they leave.
             */
            if (dX * dX + dZ * dZ <= radSq) {
                CompoundTag targetNbt = target.getPersistentData();

                // TrapTime is reset to 10 each tick a target stands inside the circle. A target
                // that steps out is pulled back within those ticks, lands inside and is re-armed,
                // so the hold ends at most 10 ticks after the domain expires.
                targetNbt.putInt("DevKBarrierTrapTime", 10);
                targetNbt.putDouble("DevKBarrierTrapX", cx);
                targetNbt.putDouble("DevKBarrierTrapY", cy);
                targetNbt.putDouble("DevKBarrierTrapZ", cz);
                targetNbt.putDouble("DevKBarrierTrapRadiusSq", radSq);
            }
        }
    }

    /**
     * Runs for every living entity. Those with a positive DevKBarrierTrapTime count it down. If
     * their horizontal distance from the stored center exceeds the stored radius, they are
     * teleported to the center with motion cleared. Height is ignored, so only leaving the circle
     * sideways triggers the pull.
     */
    @SubscribeEvent
    public static void onDevKBarrierTrapTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = target.getPersistentData();

        int trapTime = nbt.getInt("DevKBarrierTrapTime");

        if (trapTime <= 0) {
            return;
        }

        nbt.putInt("DevKBarrierTrapTime", trapTime - 1);

        double cx = nbt.getDouble("DevKBarrierTrapX");
        double cy = nbt.getDouble("DevKBarrierTrapY");
        double cz = nbt.getDouble("DevKBarrierTrapZ");
        double radSq = nbt.getDouble("DevKBarrierTrapRadiusSq");

        if ((target.getX() - cx) * (target.getX() - cx) + (target.getZ() - cz) * (target.getZ() - cz) > radSq && target.level() instanceof ServerLevel world) {

            playSound(world, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.0F, 1.2F);

            target.teleportTo(cx, cy, cz);

            target.setDeltaMovement(0.0D, 0.0D, 0.0D);
            target.hurtMarked = true;
        }
    }

    /**
     * Throws a snowball tagged DevKBlazeCharge, rendered as a fire charge, with a 2.5-scale
     * fire-charge display that follows it. The impact handler reads the damage values stored here.
     * At devPlus 1 the blast deals 20 and the burn area 5 per second; at devPlus 30 they are 20 +
     * 29*40/29 = 60 and 5 + 5 = 10.
     */
    public static void castBlaze(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Vec3 look = target != null && target.isAlive() ? target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(dev.getEyePosition()).normalize() : dev.getLookAngle().normalize();

        // Falls back to the look vector when the offset to the target's middle is zero and
        // normalizes to nothing.
        if (look.lengthSqr() < 0.0001D) look = dev.getLookAngle().normalize();

        int effectiveLvl = devPlus(dev);

        float explodeDmg = 20.0F + ((effectiveLvl - 1) * (40.0F / 29.0F));
        float areaDps = 5.0F + ((effectiveLvl - 1) * (5.0F / 29.0F));

        Snowball blazeCharge = new Snowball(world, dev);

        blazeCharge.setItem(new ItemStack(Items.FIRE_CHARGE));

        // Velocity 1.5 with inaccuracy 1.0; 0.20 is added to the vertical aim so the arc starts
        // higher against snowball gravity.
        blazeCharge.shoot(look.x, look.y + 0.20D, look.z, 1.5F, 1.0F);

        blazeCharge.addTag("DevKBlazeCharge");

        blazeCharge.getPersistentData().putFloat("BlazeExplodeDmg", explodeDmg);
        blazeCharge.getPersistentData().putFloat("BlazeAreaDps", areaDps);

        // The owner is stored by UUID so getDevKBlazeOwner can find the boss later and credit
        // damage; without a living owner the impact deals no direct damage.
        blazeCharge.getPersistentData().putUUID("BlazeOwner", dev.getUUID());

        world.addFreshEntity(blazeCharge);

        Display.ItemDisplay visualCharge = EntityType.ITEM_DISPLAY.create(world);

        if (visualCharge != null) {

            visualCharge.setPos(blazeCharge.getX(), blazeCharge.getY(), blazeCharge.getZ());

            CompoundTag t = new CompoundTag();

            visualCharge.saveWithoutId(t);

            t.putString("billboard", "center");

            CompoundTag itemTag = new CompoundTag();

            itemTag.putString("id", "minecraft:fire_charge");
            itemTag.putInt("count", 1);

            t.put("item", itemTag);

            CompoundTag transformation = new CompoundTag();

            ListTag scaleList = new ListTag();

            scaleList.add(FloatTag.valueOf(2.5F));
            scaleList.add(FloatTag.valueOf(2.5F));
            scaleList.add(FloatTag.valueOf(2.5F));
            transformation.put("scale", scaleList);
            t.put("transformation", transformation);

            visualCharge.load(t);

            visualCharge.addTag("DevKBlazeVisual");

            // The visual is tied to the snowball by UUID. onDevKBlazeWorldTick moves it onto the
            // snowball every level tick and removes it once the snowball is gone.
            visualCharge.getPersistentData().putUUID("TargetSnowball", blazeCharge.getUUID());

            world.addFreshEntity(visualCharge);
        }

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Returns the boss whose UUID is stored under BlazeOwner, or null when the key is absent, the
     * entity is not loaded, or it is not a DeveloperKEntity.
     */
    private static DeveloperKEntity getDevKBlazeOwner(ServerLevel world, CompoundTag nbt) {

        if (!nbt.contains("BlazeOwner")) return null;

        Entity rawOwner = world.getEntity(nbt.getUUID("BlazeOwner"));

        return rawOwner instanceof DeveloperKEntity devk ? devk : null;
    }

    /**
     * Scans every entity of the level once per level tick. Blaze visuals snap to their snowball
     * and emit flames, or are queued for removal once the snowball is gone, dead or untagged. Burn
     * clouds tagged DevKBlazeAOE draw an 18-particle flame ring. Once every 20 game ticks, each
     * cloud deals BlazeAreaDps to hittable entities in its box and sets them burning for 100
     * ticks.
     */
    @SubscribeEvent
    public static void onDevKBlazeWorldTick(LevelTickEvent.Post event) {

        if (!(event.getLevel() instanceof ServerLevel world)) return;

        // Discards are collected and applied after the loop, so the entity collection is not
        // changed while it is being iterated.
        List<Entity> toDiscard = new ArrayList<>();

        for (Entity entity : world.getAllEntities()) {

            if (entity instanceof Display.ItemDisplay visual && visual.getTags().contains("DevKBlazeVisual")) {

                if (visual.getPersistentData().contains("TargetSnowball")) {

                    Entity target = world.getEntity(visual.getPersistentData().getUUID("TargetSnowball"));

                    if (target == null || !target.isAlive() || !target.getTags().contains("DevKBlazeCharge")) {
                        toDiscard.add(visual);
                    } else {
                        visual.setPos(target.getX(), target.getY(), target.getZ());

                        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, target.getX(), target.getY(), target.getZ(), 5, 0.2D, 0.2D, 0.2D, 0.05D);
                    }

                } else {
                    toDiscard.add(visual);
                }
            }

            if (entity instanceof AreaEffectCloud aoe && entity.getTags().contains("DevKBlazeAOE")) {

                double radius = aoe.getRadius();

                for (int i = 0; i < 360; i += 20) {

                    double rad = Math.toRadians(i);

                    double px = aoe.getX() + Math.cos(rad) * radius;

                    double pz = aoe.getZ() + Math.sin(rad) * radius;

                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME, px, aoe.getY() + 0.1D, pz, 1, 0.0D, 0.1D, 0.0D, 0.02D);
                }

                // Game time modulo 20 fires once per second for all clouds on the same tick, so
                // BlazeAreaDps is damage per second; a 100-tick cloud deals it about 5 times.
                if (world.getGameTime() % 20L == 0L) {
                    float areaDps = aoe.getPersistentData().getFloat("BlazeAreaDps");

                    DeveloperKEntity owner = getDevKBlazeOwner(world, aoe.getPersistentData());

                    if (owner != null && owner.isAlive()) {
                        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoe.getBoundingBox().inflate(0.5D));

                        for (LivingEntity burnTarget : targets) {
                            if (canHit(owner, burnTarget)) {
                                net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, burnTarget, aoe.position(), 2, 10, world.damageSources().mobAttack(owner), areaDps);
                                burnTarget.setRemainingFireTicks(100);
                            }
                        }
                    }
                }
            }
        }

        for (Entity e : toDiscard) e.discard();
    }

    /**
     * Handles the first impact of a DevKBlazeCharge snowball. It explodes at the hit point and
     * damages hittable entities within the snowball box grown by 2.5 by BlazeExplodeDmg, setting
     * their vertical speed to 0.4. It then leaves a 100-tick burn cloud of fixed radius 2.5 that
     * carries the owner and the per-second damage, and removes the snowball. hit_processed blocks
     * any second impact event for the same snowball.
     */
    @SubscribeEvent
    public static void onDevKBlazeProjectileHit(ProjectileImpactEvent event) {

        Entity projectile = event.getEntity();

        if (projectile.getPersistentData().getBoolean("hit_processed")) return;

        if (projectile instanceof Snowball && projectile.getTags().contains("DevKBlazeCharge")) {

            Level level = projectile.level();

            if (level instanceof ServerLevel world) {

                Vec3 hitPos = event.getRayTraceResult().getLocation();
                float explodeDmg = projectile.getPersistentData().getFloat("BlazeExplodeDmg");
                float areaDps = projectile.getPersistentData().getFloat("BlazeAreaDps");

                double explodeRadius = 2.5D;

                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, hitPos.x, hitPos.y, hitPos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                world.playSound(null, hitPos.x, hitPos.y, hitPos.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5F, 1.0F);

                DeveloperKEntity owner = getDevKBlazeOwner(world, projectile.getPersistentData());

                if (owner != null && owner.isAlive()) {

                    // The victim box is centered on the snowball's own position, which can differ
                    // slightly from hitPos.
                    List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, projectile.getBoundingBox().inflate(explodeRadius));

                    for (LivingEntity victim : victims) {
                        if (!canHit(owner, victim)) continue;

                        net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, victim, hitPos, 2, 10, world.damageSources().mobAttack(owner), explodeDmg);
                        victim.setDeltaMovement(victim.getDeltaMovement().x, 0.40D, victim.getDeltaMovement().z);
                    }
                }

                AreaEffectCloud aoe = new AreaEffectCloud(world, hitPos.x, hitPos.y, hitPos.z);

                // Zero wait time, zero radius-on-use and zero radius-per-tick keep the cloud at
                // 2.5 blocks for its whole 100 ticks. The cloud carries no potion effect, so its
                // damage comes from onDevKBlazeWorldTick.
                aoe.setRadius(2.5F);
                aoe.setDuration(100);
                aoe.setWaitTime(0);
                aoe.setParticle(ParticleTypes.FLAME);
                aoe.setRadiusOnUse(0.0F);
                aoe.setRadiusPerTick(0.0F);
                aoe.addTag("DevKBlazeAOE");

                if (owner != null) {
                    aoe.setOwner(owner);
                    aoe.getPersistentData().putUUID("BlazeOwner", owner.getUUID());
                }

                aoe.getPersistentData().putFloat("BlazeAreaDps", areaDps);

                world.addFreshEntity(aoe);

                projectile.getPersistentData().putBoolean("hit_processed", true);
                projectile.discard();
            }
        }
    }

    /**
     * Launches a packed-ice display that homes on the target, or the nearest entity on the line
     * within 15 blocks, at 1 block per tick for up to 100 ticks. Damage (4 to 10 by
     * scaleDevKDamage) and freeze length (ccTicks) are fixed at cast time.
     */
    public static void castIcemanArmor(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 15.0D);
        }

        if (actualTarget == null || actualTarget == dev) return;

        Display.ItemDisplay ice = EntityType.ITEM_DISPLAY.create(world);

        if (ice == null) return;

        ice.setPos(dev.getX(), dev.getY() + 1.4D, dev.getZ());

        setItemDisplay(ice, "minecraft:packed_ice", 1.5F);

        ice.addTag("DevKIcemanIcicle");

        ice.getPersistentData().putUUID("TargetUUID", actualTarget.getUUID());
        ice.getPersistentData().putInt("OwnerId", dev.getId());
        ice.getPersistentData().putInt("Life", 100);
        ice.getPersistentData().putFloat("ExplosionDmg", scaleDevKDamage(dev, 4.0F, 10.0F));
        ice.getPersistentData().putInt("FreezeTicks", ccTicks(dev));

        world.addFreshEntity(ice);

        playSound(world, dev.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    /**
     * Spirals 8 snowflakes around the boss at radius 0.7. Each particle is 12 ticks of phase and
     * 0.05 blocks of height above the previous one, and the angle advances 0.25 rad per tick, so
     * the spiral turns with tickCount.
     */
    public static void tickIcemanCastParticles(ServerLevel world, DeveloperKEntity dev) {

        for (int i = 0; i < 8; i++) {

            double ox = Math.cos(((dev.tickCount + i * 12) * 0.25D)) * 0.70D;
            double oz = Math.sin(((dev.tickCount + i * 12) * 0.25D)) * 0.70D;

            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, dev.getX() + ox, dev.getY() + 1.2D + i * 0.05D, dev.getZ() + oz, 1, 0.0D, 0.0D, 0.0D, 0.01D);
        }
    }

    /**
     * Counts Life down and discards the icicle if its target is unloaded, dead, or no longer
     * hittable by a loaded owner. Otherwise it moves 1 block toward the target's middle, and
     * within 1.2 blocks it freezes the target and disappears.
     */
    @SubscribeEvent
    public static void onDevKIcemanIcicleTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof Display.ItemDisplay ice) || !ice.getTags().contains("DevKIcemanIcicle")) return;

        if (!(ice.level() instanceof ServerLevel world)) return;

        CompoundTag data = ice.getPersistentData();
        int life = data.getInt("Life");

        if (life <= 0){
            ice.discard();
            return;
        }

        data.putInt("Life", life - 1);
        Entity targetRaw = world.getEntity(data.getUUID("TargetUUID"));
        Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));
        DeveloperKEntity dev = ownerRaw instanceof DeveloperKEntity d ? d : null;

        if(!(targetRaw instanceof LivingEntity target) || !target.isAlive() || (dev != null && !canHit(dev, target))){
            ice.discard();
            return;
        }

        Vec3 tPos = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D);
        // Vec3.normalize returns zero for a near-zero offset, so an icicle already on the target
        // stays put and the distance check below fires.
        Vec3 move = tPos.subtract(ice.position()).normalize().scale(1.0D);

        ice.setPos(ice.getX() + move.x, ice.getY() + move.y, ice.getZ() + move.z);

        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, ice.getX(), ice.getY(), ice.getZ(), 8, 0.20D, 0.20D, 0.20D, 0.02D);

        if (ice.position().distanceTo(tPos) < 1.2D) {
            applyIcemanFreeze(world, target, dev, data.getInt("FreezeTicks"), data.getFloat("ExplosionDmg"));
            ice.discard();
        }
    }

    /**
     * Does nothing if the target already has NEW_ICEMAN, so a freeze cannot be stacked or
     * extended. Otherwise it deals the stored damage, then applies NEW_ICEMAN for at least 1 tick
     * and sets the break-on-hit flag. It also stops the target's motion and raises its vanilla
     * frozen ticks to at least the same length.
     */
    private static void applyIcemanFreeze(ServerLevel world, LivingEntity target, DeveloperKEntity dev, int ticks, float explosionDmg) {

        if (target == null || !target.isAlive() || target.level().isClientSide()) return;

        if (target.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) return;

        // The damage is dealt before the effect and the break-on-hit flag exist, so if
        // onDevKIcemanFrozenDamage runs for this very hit, it finds nothing to break.
        net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, target, dev != null ? dev.position() : target.position(), 2, 11, dev != null ? devDamage(world, dev) : world.damageSources().generic(), explosionDmg);

        int finalTicks = Math.max(1, ticks);

        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ICEMAN, finalTicks, 0, false, false, false));
        target.getPersistentData().putBoolean("DevKSimpleIcemanBreakOnHit", true);

        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        // Math.max keeps a longer existing frozen-ticks value instead of shortening it.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), finalTicks));

        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.0D, target.getZ(), 40, 0.60D, 0.80D, 0.60D, 0.05D);
        playSound(world, target.blockPosition(), SoundEvents.GLASS_PLACE, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * Clears the freeze keys from any living entity that still carries DevKIcemanFrozen or
     * DevKIcemanBreaking; the NEW_ICEMAN effect itself is left in place here.
     */
    @SubscribeEvent
    public static void onDevKIcemanFrozenTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        if (data.getInt("DevKIcemanFrozen") > 0 || data.getBoolean("DevKIcemanBreaking")) {
            clearIcemanFreeze(target);
        }
    }

    /**
     * After damage has been applied, a target carrying the break-on-hit flag or the other freeze
     * keys loses NEW_ICEMAN and every freeze key, so the first later hit shatters the freeze.
     */
    @SubscribeEvent
    public static void onDevKIcemanFrozenDamage(LivingDamageEvent.Post event) {

        LivingEntity target = event.getEntity();

        if (target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        if (data.getBoolean("DevKSimpleIcemanBreakOnHit") || data.getInt("DevKIcemanFrozen") > 0 || data.getBoolean("DevKIcemanBreaking")) {
            target.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
            clearIcemanFreeze(target);

            data.remove("DevKSimpleIcemanBreakOnHit");
        }
    }

    /**
     * Removes every freeze key, restores gravity and zeroes the vanilla frozen ticks. Slowness and
     * mining fatigue are removed only at amplifier 200 or more, which leaves ordinary slowness
     * from other sources in place.
     */
    private static void clearIcemanFreeze(LivingEntity target) {

        CompoundTag data = target.getPersistentData();

        data.remove("DevKIcemanFrozen");
        data.remove("DevKIcemanExplosionDmg");
        data.remove("DevKIcemanBreakGrace");
        data.remove("DevKIcemanOwnerId");
        data.remove("DevKIcemanFreezeX");
        data.remove("DevKIcemanFreezeY");
        data.remove("DevKIcemanFreezeZ");
        data.remove("DevKIcemanBreaking");
        data.remove("DevKSimpleIcemanBreakOnHit");

        MobEffectInstance slow = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);

        if (slow != null && slow.getAmplifier() >= 200) {
            target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }

        MobEffectInstance dig = target.getEffect(MobEffects.DIG_SLOWDOWN);

        if (dig != null && dig.getAmplifier() >= 200) {
            target.removeEffect(MobEffects.DIG_SLOWDOWN);
        }

        target.setNoGravity(false);
        target.setTicksFrozen(0);
    }

    /**
     * Places a 90-tick vortex marker at the target, or 10 blocks ahead. The evolution stage comes
     * from the boss level: 3 at 50 and above, 2 at 30 and above, 1 at 20 and above, else 0.
     * onDevKEarthMageTick turns that stage into a radius of 5, 6.5, 8 or 10 blocks. Example: level
     * 35 gives stage 2 and an 8-block vortex.
     */
    public static void castEarthMage(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        int lvl = DeveloperKBossLevelHandler.getLevel(dev);

        int evo = lvl >= 50 ? 3 : lvl >= 30 ? 2 : lvl >= 20 ? 1 : 0;

        Vec3 center = lockPos(target, dev, 10.0D);

        ArmorStand marker = EntityType.ARMOR_STAND.create(world);

        if (marker == null) return;

        marker.setInvisible(true);
        marker.setNoGravity(true);
        marker.setInvulnerable(true);
        marker.setSilent(true);
        marker.setPos(center.x, center.y, center.z);
        marker.addTag("DevKEarthMageCircle");

        CompoundTag data = marker.getPersistentData();
        data.putInt("OwnerId", dev.getId());
        data.putInt("Life", 90);
        data.putInt("StartLife", 90);
        data.putInt("EarthEvo", evo);
        data.putDouble("CenterX", center.x);
        data.putDouble("CenterY", center.y);
        data.putDouble("CenterZ", center.z);

        world.addFreshEntity(marker);

        playSound(world, center.x, center.y, center.z, SoundEvents.SAND_FALL, SoundSource.HOSTILE, 1.5F, 0.80F);
        playSound(world, center.x, center.y, center.z, SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 1.3F, 0.70F);
    }

    /**
     * Each tick it counts Life down and draws a rotating dust ring, six spiral arms and one
     * counter-spiral. It then pulls every hittable entity within the radius horizontally toward
     * the center. Entities within 0.45 blocks are held still and stunned for 30 ticks once per
     * vortex, and at stage 3 also blinded for 100 ticks. With no loaded owner, the vortex pulls
     * every living entity.
     */
    @SubscribeEvent
    public static void onDevKEarthMageTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof ArmorStand marker) || !marker.getTags().contains("DevKEarthMageCircle")) return;

        if (!(marker.level() instanceof ServerLevel world)) return;

        CompoundTag data = marker.getPersistentData();
        int life = data.getInt("Life");
        Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));

        DeveloperKEntity dev = ownerRaw instanceof DeveloperKEntity d ? d : null;

        Vec3 center = new Vec3(data.getDouble("CenterX"), data.getDouble("CenterY"), data.getDouble("CenterZ"));

        if (life <= 0) {
            marker.discard();
            return;
        }

        data.putInt("Life", life - 1);

        int evo = data.getInt("EarthEvo");

        double baseRadius = evo == 1 ? 6.5D : evo == 2 ? 8.0D : evo >= 3 ? 10.0D : 5.0D;
        double innerRadius = baseRadius - 1.0D;
        double cx = center.x;
        double cy = center.y;
        double cz = center.z;
        // Ticks since the cast drive the animation: the ring turns 3 degrees per tick and the arms
        // 0.38 radians per tick.
        int tickPassed = Math.max(0, data.getInt("StartLife") - life);

        DustParticleOptions brownDust = new DustParticleOptions(new Vector3f(0.46F, 0.25F, 0.10F), 0.95F);
        DustParticleOptions sandDust = new DustParticleOptions(new Vector3f(0.78F, 0.58F, 0.32F), 0.78F);
        DustParticleOptions darkBrownDust = new DustParticleOptions(new Vector3f(0.25F, 0.13F, 0.05F), 0.86F);
        DustParticleOptions amberDust = new DustParticleOptions(new Vector3f(0.62F, 0.39F, 0.16F), 0.82F);

        for (int i = 0; i < 360; i += 8) {

            double rad = Math.toRadians(i + tickPassed * 3.0D);

            double px = cx + baseRadius * Math.cos(rad);
            double pz = cz + baseRadius * Math.sin(rad);

            LostSagaParticleHelper.force(world, brownDust, px, cy + 0.075D, pz, 1, 0.018D, 0.0D, 0.018D, 0.0D);

            if (i % 24 == 0) LostSagaParticleHelper.force(world, sandDust, px, cy + 0.085D, pz, 1, 0.016D, 0.0D, 0.016D, 0.0D);

            if (i % 40 == 0) LostSagaParticleHelper.force(world, darkBrownDust, px, cy + 0.095D, pz, 1, 0.012D, 0.0D, 0.012D, 0.0D);
        }

        double spin = tickPassed * 0.38D;

        for (int arm = 0; arm < 6; arm++) {

            double armOffset = arm * (Math.PI * 2.0D / 6.0D);

            for (double r = 0.35D; r <= innerRadius; r += 0.48D) {

                // t runs from near 0 at the center to 1 at the inner radius; adding t * 5.2π winds
                // each arm about 2.6 turns from center to edge.
                double t = r / Math.max(0.001D, innerRadius);
                double swirlAngle = spin + armOffset + t * Math.PI * 5.2D;
                double wobble = Math.sin(tickPassed * 0.18D + r * 1.4D) * 0.025D;

                double px = cx + Math.cos(swirlAngle) * r;
                double pz = cz + Math.sin(swirlAngle) * r;

                // & 3 picks one of four colors from the arm, the radius band and the remaining
                // life, so the colors shift every tick.
                int mix = (arm + (int) (r * 5.0D) + life) & 3;

                DustParticleOptions particle = mix == 0 ? brownDust : mix == 1 ? darkBrownDust : mix == 2 ? sandDust : amberDust;

                LostSagaParticleHelper.force(world, particle, px, cy + 0.090D + wobble, pz, 1, 0.018D, 0.0D, 0.018D, 0.0D);

                if (((int) (r * 10.0D) + arm + life) % 3 == 0) {
                    LostSagaParticleHelper.force(world, amberDust, px, cy + 0.105D + wobble, pz, 1, 0.014D, 0.0D, 0.014D, 0.0D);
                }
            }
        }

        // A single inner spiral is drawn inward, turning the other way at 1.35 times the arm
        // speed.
        for (double r = innerRadius; r >= 0.35D; r -= 0.52D) {
            double angle = -spin * 1.35D + r * 1.75D;

            double px = cx + Math.cos(angle) * r;
            double pz = cz + Math.sin(angle) * r;

            LostSagaParticleHelper.force(world, sandDust, px, cy + 0.110D, pz, 1, 0.016D, 0.0D, 0.016D, 0.0D);

            if (((int) (r * 10.0D) + life) % 4 == 0) {
                LostSagaParticleHelper.force(world, darkBrownDust, px, cy + 0.095D, pz, 1, 0.014D, 0.0D, 0.014D, 0.0D);
            }
        }

        // The query box is the square around the circle, from 2 below to 4 above; the exact
        // horizontal circle test follows.
        List<LivingEntity> mobs = world.getEntitiesOfClass(LivingEntity.class, new AABB(cx - baseRadius, cy - 2.0D, cz - baseRadius, cx + baseRadius, cy + 4.0D, cz + baseRadius),
                        e -> dev == null || canHit(dev, e));

        for (LivingEntity mob : mobs) {

            double dX = cx - mob.getX();
            double dZ = cz - mob.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);

            if (dist > baseRadius) continue;

            CompoundTag mobData = mob.getPersistentData();
            // Capture is keyed to this marker's UUID. A mob is stunned once per vortex even though
            // it sits at the center for many ticks, while a new vortex can stun it again.
            boolean alreadyCapturedByThisVortex = mobData.hasUUID("DevKEarthMageCenterDummy") && mobData.getUUID("DevKEarthMageCenterDummy").equals(marker.getUUID());

            if (dist > 0.45D) {

                double nX = dX / Math.max(0.001D, dist);
                double nZ = dZ / Math.max(0.001D, dist);

                // Pull speed rises toward the center, from 0.055 at the edge to nearly 0.225 at
                // the middle. Example: radius 5 at distance 2.5 gives factor 0.5 and a pull of
                // 0.055 + 0.085 = 0.14 blocks per tick. That pull is added after the old
                // horizontal motion is damped to 45%.
                double distanceFactor = Math.max(0.0D, Math.min(1.0D, (baseRadius - dist) / baseRadius));
                double pullSpeed = 0.055D + distanceFactor * 0.170D;

                Vec3 oldMove = mob.getDeltaMovement();

                // Vertical motion is damped to 15% and never set below 0.015, so the vortex never
                // pushes an entity downward.
                mob.setDeltaMovement(oldMove.x * 0.45D + nX * pullSpeed, Math.max(oldMove.y * 0.15D, 0.015D), oldMove.z * 0.45D + nZ * pullSpeed);

            } else {
                mob.setDeltaMovement(0.0D, 0.0D, 0.0D);

                mob.fallDistance = 0.0F;

                if (!alreadyCapturedByThisVortex) {

                    mobData.putUUID("DevKEarthMageCenterDummy", marker.getUUID());
                    // Removing the stun first lets the fresh 30-tick effect replace one with a
                    // different remaining time.
                    mob.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
                    mob.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 30, 0, false, false, true));

                    if (evo >= 3) mob.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, false));

                    LostSagaParticleHelper.force(world, darkBrownDust, mob.getX(), mob.getY() + 0.35D, mob.getZ(), 2, 0.08D, 0.05D, 0.08D, 0.0D);

                    playSound(world, mob.blockPosition(), SoundEvents.SAND_BREAK, SoundSource.HOSTILE, 1.5F, 0.6F);

                    playSound(world, mob.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0F, 0.5F);
                }
            }

            mob.hurtMarked = true;
        }
    }

    /**
     * Applies to a living entity carrying DevKEarthMageStunX and DevKEarthMageStunZ. While it has
     * LOST_SAGA_STUN, it is pinned to those coordinates every tick, with upward motion removed and
     * fall distance reset. Once the stun ends, both keys are deleted.
     */
    @SubscribeEvent
    public static void onDevKEarthMageVictimStunTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof LivingEntity mob) || mob.level().isClientSide()) return;

        CompoundTag data = mob.getPersistentData();

        if (!data.contains("DevKEarthMageStunX") || !data.contains("DevKEarthMageStunZ")) return;

        if (!mob.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN)) {
            data.remove("DevKEarthMageStunX");
            data.remove("DevKEarthMageStunZ");
            return;
        }

        mob.teleportTo(data.getDouble("DevKEarthMageStunX"), mob.getY(), data.getDouble("DevKEarthMageStunZ"));
        // Math.min with 0 keeps any falling speed but drops upward motion, so a pinned entity can
        // still come down.
        mob.setDeltaMovement(0.0D, Math.min(mob.getDeltaMovement().y, 0.0D), 0.0D);

        mob.fallDistance = 0.0F;
        mob.hurtMarked = true;
    }

    /**
     * Throws a full-bright sith_saber_block display from just below the boss's eyes, along its
     * look vector. It moves 1.5 blocks per tick for 15 ticks (22.5 blocks), drags along the
     * entities it passes, and explodes at the end.
     */
    public static void castSith(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Display.ItemDisplay visual = EntityType.ITEM_DISPLAY.create(world);

        if (visual == null) return;

        Vec3 startPos = dev.getEyePosition().subtract(0.0D, 0.2D, 0.0D);
        Vec3 lookDir = dev.getLookAngle().normalize();

        visual.setPos(startPos.x, startPos.y, startPos.z);

        CompoundTag tag = new CompoundTag();
        visual.saveWithoutId(tag);
        tag.putString("billboard", "none");

        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", "lost_saga_item:sith_saber_block");
        itemNbt.putInt("count", 1);
        tag.put("item", itemNbt);

        // Block and sky light at 15 render the blade fully lit regardless of its surroundings.
        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        tag.put("brightness", brightness);
        visual.load(tag);

        visual.addTag("DevKSithSaber");

        CompoundTag data = visual.getPersistentData();
        data.putInt("OwnerId", dev.getId());
        data.putUUID("OwnerUUID", dev.getUUID());
        data.putDouble("DirX", lookDir.x);
        data.putDouble("DirY", lookDir.y);
        data.putDouble("DirZ", lookDir.z);
        // Yaw and pitch are fixed at cast, so applyDevKSithArmorSpin keeps the blade's heading
        // constant while it spins.
        data.putFloat("BaseYaw", dev.getYRot());
        data.putFloat("BasePitch", dev.getXRot());
        data.putInt("LifeTicks", 15);
        data.putInt("ImmuneTicks", 26);
        data.putFloat("SithDmg", 6.0F);

        world.addFreshEntity(visual);
        playSound(world, dev.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 1.2F);
    }

    /**
     * Each tick the saber explodes if its life is over or its owner is gone. Outside its
     * ImmuneTicks window, it also explodes on any block its next step would hit. Otherwise it
     * moves 1.5 blocks and spins 1.5 radians. It tags hittable entities within 1.5 blocks of the
     * new point as dragged by this saber, and teleports every tagged entity within 10 blocks to
     * 0.5 below the saber.
     */
    @SubscribeEvent
    public static void onDevKSithArmorSaberTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof Display.ItemDisplay visual) || !visual.getTags().contains("DevKSithSaber") || visual.level().isClientSide()) return;

        if (!(visual.level() instanceof ServerLevel world)) return;

        CompoundTag data = visual.getPersistentData();

        Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));

        DeveloperKEntity owner = ownerRaw instanceof DeveloperKEntity devk ? devk : null;

        int life = data.getInt("LifeTicks");

        if (life <= 0 || owner == null || !owner.isAlive()) {

            triggerDevKSithArmorExplosion(world, visual.position(), owner, visual);
            return;
        }

        Vec3 pos = visual.position();
        Vec3 dir = new Vec3(data.getDouble("DirX"), data.getDouble("DirY"), data.getDouble("DirZ")).normalize();
        double speed = 1.5D;
        Vec3 nextPos = pos.add(dir.scale(speed));

        int immuneTicks = data.getInt("ImmuneTicks");

        boolean immune = immuneTicks > 0;

        if (immune) {

            data.putInt("ImmuneTicks", immuneTicks - 1);

        } else {

            // The clip covers the segment from the current to the next position, so a thin block
            // between them is not stepped over. The solid-block checks below catch a saber that is
            // already inside a block.
            BlockHitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, visual));

            if (hit.getType() != HitResult.Type.MISS) {
                triggerDevKSithArmorExplosion(world, hit.getLocation(), owner, visual);
                return;
            }

            if (world.getBlockState(visual.blockPosition()).isSolid() || world.getBlockState(BlockPos.containing(nextPos)).isSolid()) {
                triggerDevKSithArmorExplosion(world, nextPos, owner, visual);
                return;
            }
        }

        visual.teleportTo(nextPos.x, nextPos.y, nextPos.z);
        data.putInt("LifeTicks", life - 1);

        float angle = data.getFloat("SpinAngle") + 1.5F;
        data.putFloat("SpinAngle", angle);

        applyDevKSithArmorSpin(visual, data.getFloat("BaseYaw"), data.getFloat("BasePitch"), angle);

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.SOUL_FIRE_FLAME,
                nextPos.x,
                nextPos.y,
                nextPos.z,
                2,
                0.1D, 0.1D, 0.1D,
                0.0D
        );

        AABB catchBox = new AABB(nextPos, nextPos).inflate(1.5D);

        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, catchBox, e -> e.isAlive() && canHit(owner, e))) {
            // Drag ownership is this saber's UUID string on the victim, so several sabers do not
            // move one another's victims.
            entity.getPersistentData().putString("DevKSithArmorDraggedBy", visual.getUUID().toString());
        }

        AABB dragArea = new AABB(nextPos, nextPos).inflate(10.0D);

        // The 10-block search only limits where tagged victims are found; each is moved onto the
        // saber's path every tick until the explosion clears its tag.
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, dragArea, e -> e.isAlive() && canHit(owner, e))) {
            if (visual.getUUID().toString().equals(victim.getPersistentData().getString("DevKSithArmorDraggedBy"))) {

                victim.teleportTo(nextPos.x, nextPos.y - 0.5D, nextPos.z);

                victim.setDeltaMovement(0.0D, 0.0D, 0.0D);

                victim.fallDistance = 0.0F;

                victim.hurtMarked = true;
            }
        }
    }

    /**
     * Lobs a hook_bomb display from 2.5 blocks above the boss toward the target's middle, at 0.9
     * blocks per tick with a 0.12 upward boost. onDevKHookBombTick adds gravity and explodes the
     * bomb on contact, in a block, or when its 60 ticks run out.
     */
    public static void castHookCostume(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        Vec3 dir = target != null && target.isAlive() ? target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(dev.getEyePosition()).normalize() : dev.getLookAngle().normalize();

        Display.ItemDisplay bomb = EntityType.ITEM_DISPLAY.create(world);

        if (bomb == null) return;

        bomb.setPos(dev.getX(), dev.getY() + 2.5D, dev.getZ());

        setItemDisplay(bomb, "lost_saga_item:hook_bomb", 1.5F);

        bomb.addTag("DevKHookBomb");

        bomb.getPersistentData().putInt("OwnerId", dev.getId());
        bomb.getPersistentData().putInt("Life", 60);
        bomb.getPersistentData().putDouble("DX", dir.x * 0.9D);
        bomb.getPersistentData().putDouble("DY", dir.y * 0.9D + 0.12D);
        bomb.getPersistentData().putDouble("DZ", dir.z * 0.9D);

        world.addFreshEntity(bomb);

        playSound(world, dev.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 1.0F, 1.2F);
    }

    @SubscribeEvent
    public static void onDevKHookBombTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof Display.ItemDisplay bomb) || !bomb.getTags().contains("DevKHookBomb")) return;

        if (!(bomb.level() instanceof ServerLevel world)) return;

        CompoundTag data = bomb.getPersistentData();
        int life = data.getInt("Life");

        // Simple gravity on the thrown bomb
        Vec3 motion = new Vec3(data.getDouble("DX"), data.getDouble("DY") - 0.04D, data.getDouble("DZ"));
        // Only the vertical speed changes, by 0.04 per tick; storing it back lets the next tick
        // continue the arc.
        data.putDouble("DY", motion.y);

        bomb.setPos(bomb.getX() + motion.x, bomb.getY() + motion.y, bomb.getZ() + motion.z);

        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, bomb.getX(), bomb.getY(), bomb.getZ(), 3, 0.1D, 0.1D, 0.1D, 0.02D);

        Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));
        DeveloperKEntity dev = ownerRaw instanceof DeveloperKEntity d ? d : null;

        // The bomb keeps flying only while life remains, its block is air and no hittable entity
        // is within 1 block; failing any check explodes it. With no loaded owner, any living
        // entity triggers it.
        if (life > 0 && world.getBlockState(BlockPos.containing(bomb.position())).isAir()
                && world.getEntitiesOfClass(LivingEntity.class, bomb.getBoundingBox().inflate(1.0D), e -> dev == null || canHit(dev, e)).isEmpty()) {
            data.putInt("Life", life - 1);
            return;
        }

        executeHookBombExplosion(world, bomb);
    }

    /**
     * Deals 12 damage to hittable entities in a 6 by 5 by 6 box around the bomb (2 below, 3
     * above). Each is thrown outward horizontally at 1.4 blocks per tick and upward at 0.6, then
     * the bomb is removed.
     */
    private static void executeHookBombExplosion(ServerLevel world, Display.ItemDisplay bomb) {

        CompoundTag data = bomb.getPersistentData();
        Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));
        DeveloperKEntity dev = ownerRaw instanceof DeveloperKEntity d ? d : null;

        Vec3 pos = bomb.position();

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        playSound(world, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);

        List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, new AABB(pos.x - 3.0D, pos.y - 2.0D, pos.z - 3.0D, pos.x + 3.0D, pos.y + 3.0D, pos.z + 3.0D),
                e -> dev == null || canHit(dev, e));

        for (LivingEntity victim : victims) {

            victim.invulnerableTime = 0;

            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, victim, pos, 2, 14, dev != null ? devDamage(world, dev) : world.damageSources().generic(), 12.0F);

            Vec3 kb = victim.position().subtract(pos).multiply(1.0D, 0.0D, 1.0D);

            // An entity at the exact center has no horizontal direction, so it is pushed along +z
            // rather than normalizing a zero vector.
            if (kb.lengthSqr() < 0.01D) kb = new Vec3(0.0D, 0.0D, 1.0D);

            victim.setDeltaMovement(kb.normalize().x * 1.4D, 0.6D, kb.normalize().z * 1.4D);
            victim.hurtMarked = true;
        }

        bomb.discard();
    }

    /**
     * Once per boss, spawns two clones of its type, 3 blocks to its left and right. Each clone
     * gets a quarter of the boss's max health (at least 1), the boss's armor and at least 0.36
     * movement speed. Clones are flagged DevKAlterEgoArmorUsed so they cannot cast this skill
     * themselves; onDevKAlterArmorCloneTick drives their chase, hits and final explosion.
     */
    public static void castAlterEgoArmor(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        if (dev.getPersistentData().getBoolean("DevKAlterEgoArmorUsed")) return;

        // The flag is set before spawning, so pickArmorSkill stops offering code 15 to this boss
        // even if no clone could be created.
        dev.getPersistentData().putBoolean("DevKAlterEgoArmorUsed", true);
        dev.getPersistentData().putInt("DevKAlterEgoArmorActive", 300);

        for (int i = 0; i < 2; i++) {

            Entity raw = dev.getType().create(world);

            if (!(raw instanceof DeveloperKEntity clone)) continue;

            // One clone on each side of the boss
            double angle = dev.getYRot() * Math.PI / 180.0D + (i == 0 ? Math.PI / 2.0D : -Math.PI / 2.0D);

            // Minecraft's forward vector for yaw θ is (-sin θ, cos θ); adding ±90 degrees turns it
            // sideways, which places the clones 3 blocks out at right angles to the boss's facing.
            clone.moveTo(dev.getX() - Math.sin(angle) * 3.0D, dev.getY(), dev.getZ() + Math.cos(angle) * 3.0D, dev.getYRot(), dev.getXRot());
            clone.setAngryMode(true);

            clone.getPersistentData().putBoolean("DevKAlterClone", true);
            clone.getPersistentData().putUUID("DevKAlterArmorOwner", dev.getUUID());
            // Lifetime comes from DevKSkillBalance.scaleTicksSeconds with the arguments 10 and 15;
            // when it runs out, the clone explodes.
            clone.getPersistentData().putInt("DevKAlterArmorLife", net.mcreator.lostsagaitem.DevKSkillBalance.scaleTicksSeconds(dev, 10.0F, 15.0F));
            clone.getPersistentData().putBoolean("DevKAlterCloneBasicOnly", true);
            clone.getPersistentData().putBoolean("DevKAlterEgoArmorUsed", true);

            // The max-health base is set first, so the setHealth that follows is not clamped to
            // the old maximum.
            clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Math.max(1.0D, dev.getMaxHealth() * 0.25D));
            clone.setHealth((float) Math.max(1.0D, dev.getMaxHealth() * 0.25D));
            clone.getAttribute(Attributes.ARMOR).setBaseValue(dev.getAttributeValue(Attributes.ARMOR));
            clone.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(Math.max(0.36D, dev.getAttributeValue(Attributes.MOVEMENT_SPEED) + 0.08D));

            clone.setNoAi(false);
            clone.setPersistenceRequired();

            world.addFreshEntity(clone);

            if (target != null && target.isAlive()) {
                clone.setTarget(target);
                clone.getNavigation().moveTo(target, 1.35D);
                clone.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.35D);
            }

            LostSagaParticleHelper.force(world, DARK_GREEN_DUST, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 40, 0.7D, 0.7D, 0.7D, 0.10D);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 50, 1.0D, 1.0D, 1.0D, 0.10D);

        playSound(world, dev.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Drives each clone. It counts life down and explodes at 0, and is discarded if its owner is
     * unloaded or dead. Targets that are bosses, the owner, or entities whose DevKOwnerUUID is the
     * owner are dropped; the clone then takes the owner's target or the nearest player within 48
     * blocks. It chases at speed 1.35, and within 2.5 blocks hits for 4 on every 14th tick of its
     * age, exploding after its third hit.
     */
    @SubscribeEvent
    public static void onDevKAlterArmorCloneTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof DeveloperKEntity clone) || clone.level().isClientSide()) return;

        if (!clone.getPersistentData().getBoolean("DevKAlterClone") || !clone.getPersistentData().hasUUID("DevKAlterArmorOwner")) return;

        int life = clone.getPersistentData().getInt("DevKAlterArmorLife");

        if (life <= 0) {
            explodeAlterClone(clone);
            return;
        }

        clone.getPersistentData().putInt("DevKAlterArmorLife", life - 1);

        if (!(clone.level() instanceof ServerLevel world)) return;

        Entity ownerRaw = world.getEntity(clone.getPersistentData().getUUID("DevKAlterArmorOwner"));

        if (!(ownerRaw instanceof DeveloperKEntity owner) || !owner.isAlive()) {
            clone.discard();
            return;
        }

        LivingEntity target = clone.getTarget();

        if (target instanceof DeveloperKEntity || target == owner
                || (target != null && target.getPersistentData().hasUUID("DevKOwnerUUID") && target.getPersistentData().getUUID("DevKOwnerUUID").equals(owner.getUUID()))) {
            clone.setTarget(null);
            target = null;
        }

        if ((target == null || !target.isAlive()) && owner.getTarget() != null && owner.getTarget().isAlive() && !(owner.getTarget() instanceof DeveloperKEntity)) {
            clone.setTarget(owner.getTarget());
            target = owner.getTarget();
        }

        if (target == null || !target.isAlive()) {

            Player nearest = world.getNearestPlayer(clone, 48.0D);

            if (nearest != null && nearest.isAlive()) {
                clone.setTarget(nearest);
                target = nearest;
            }
        }

        if (target == null || !target.isAlive()) return;

        if (clone.getAttribute(Attributes.MOVEMENT_SPEED) != null && clone.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.36D) {
            clone.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.36D);
        }

        clone.getNavigation().moveTo(target, 1.35D);
        clone.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.35D);

        // 6.25 is 2.5 squared; tickCount % 14 limits attacks to one per 14 ticks instead of one
        // every tick in range.
        if (clone.distanceToSqr(target) <= 6.25D && clone.tickCount % 14 == 0) {

            clone.swing(InteractionHand.MAIN_HAND, true);

            target.invulnerableTime = 0;

            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, target, clone.position(), 2, 15, world.damageSources().mobAttack(clone), 4.0F);

            int hitCount = clone.getPersistentData().getInt("DevKAlterCloneHitCount") + 1;
            clone.getPersistentData().putInt("DevKAlterCloneHitCount", hitCount);

            if (hitCount >= 3) explodeAlterClone(clone);
        }
    }

    /**
     * Deals 6 damage to every living entity within 2.2 blocks of the clone, except the clone, the
     * owner and any DeveloperKEntity. Damage is credited to the owner when it is loaded, and to
     * the clone otherwise. The clone is then removed. The filter here does not call canHit, so
     * this blast can reach entities that canHit would exclude.
     */
    private static void explodeAlterClone(DeveloperKEntity clone) {

        if (!(clone.level() instanceof ServerLevel world)) {
            clone.discard();
            return;
        }

        UUID ownerId = clone.getPersistentData().hasUUID("DevKAlterArmorOwner") ? clone.getPersistentData().getUUID("DevKAlterArmorOwner") : null;
        Entity ownerRaw = ownerId != null ? world.getEntity(ownerId) : null;
        DeveloperKEntity owner = ownerRaw instanceof DeveloperKEntity d ? d : clone;

        LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 35, 0.5D, 0.6D, 0.5D, 0.08D);
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 20, 0.45D, 0.55D, 0.45D, 0.04D);

        playSound(world, clone.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.8F, 1.4F);

        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, clone.getBoundingBox().inflate(2.2D), e -> e.isAlive() && e != clone && e != owner && !(e instanceof DeveloperKEntity))) {

            victim.invulnerableTime = 0;

            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, victim, clone.position(), 2, 15, world.damageSources().mobAttack(owner), 6.0F);
        }

        clone.discard();
    }

    /**
     * Counts DevKAlterEgoArmorActive down to 0 on every boss tick; castAlterEgoArmor starts it at
     * 300.
     */
    @SubscribeEvent
    public static void onDevKAlterArmorOwnerTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof DeveloperKEntity dev) || dev.level().isClientSide()) return;

        CompoundTag data = dev.getPersistentData();
        int active = data.getInt("DevKAlterEgoArmorActive");

        if (active > 0) {
            data.putInt("DevKAlterEgoArmorActive", active - 1);
        }
    }

    /**
     * Treats as allied the owner itself, every armor stand and display, and entities whose
     * OwnerUUID, SummonMasterUUID or DevKOwnerUUID matches the owner. Any entity flagged
     * DevKBugsSummon also counts, whoever its owner is. A null entity or owner id returns false.
     */
    private static boolean isDevKOwnedAlly(Entity entity, UUID ownerId) {

        if (entity == null || ownerId == null) return false;

        if (entity.getUUID().equals(ownerId)) return true;

        if (entity instanceof ArmorStand || entity instanceof Display) return true;

        CompoundTag data = entity.getPersistentData();

        if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(ownerId)) return true;

        if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(ownerId)) return true;

        if (data.hasUUID("DevKOwnerUUID") && data.getUUID("DevKOwnerUUID").equals(ownerId)) return true;

        return data.getBoolean("DevKBugsSummon");
    }

    private static LivingEntity nearestDevKTarget(ServerLevel world, DeveloperKEntity dev, Vec3 center, double radius, UUID ownerId, String hitList) {

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class, new AABB(center.x - radius, center.y - radius, center.z - radius, center.x + radius, center.y + radius, center.z + radius));

        for (LivingEntity candidate : candidates) {

            if (!canHit(dev, candidate) || isDevKOwnedAlly(candidate, ownerId)) continue;

            if (hitList != null && hitList.contains(candidate.getUUID().toString())) continue;

            double d = candidate.distanceToSqr(center.x, center.y, center.z);

            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Spawns the number of BUGS_SUMMON mobs given by DevKSkillBalance.bugsArmorMaxSummons. They
     * appear 1.5 blocks from the boss toward the target, at eye height, with up to 0.75 blocks of
     * random offset per axis, and are launched at 1.8 blocks per tick toward the target's middle.
     * Their vanilla attack damage and knockback are zeroed, so their hits come from
     * onDevKBugsSummonTick using BugFinalDmg.
     */
    public static void castBugsArmor(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;

        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 24.0D);
        }

        if (actualTarget == null || !actualTarget.isAlive()) return;

        DeveloperKBossLevelHandler.getLevel(dev);

        int count = net.mcreator.lostsagaitem.DevKSkillBalance.bugsArmorMaxSummons(dev);
        float dps = net.mcreator.lostsagaitem.DevKSkillBalance.scaleHp(dev, 1.0F, 3.0F);

        // The direction is flattened to horizontal; the two fallbacks cover a target straight
        // above or below and a boss looking straight up or down.
        Vec3 spawnDir = actualTarget.position().subtract(dev.position()).multiply(1.0D, 0.0D, 1.0D);

        if (spawnDir.lengthSqr() < 0.001D) spawnDir = dev.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

        if (spawnDir.lengthSqr() < 0.001D) spawnDir = new Vec3(0.0D, 0.0D, 1.0D);

        spawnDir = spawnDir.normalize().scale(1.5D);

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BEE_LOOP, SoundSource.HOSTILE, 1.0F, 1.0F);

        LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, dev.getX(), dev.getY() + 1.2D, dev.getZ(), 24, 0.6D, 0.7D, 0.6D, 0.05D);

        for (int i = 0; i < count; i++) {

            Entity spawned = LostSagaItemModEntities.BUGS_SUMMON.get().create(world);

            if (!(spawned instanceof Mob bugMob)) continue;

            double sx = dev.getX() + spawnDir.x + (world.random.nextDouble() - 0.5D) * 1.5D;
            double sy = dev.getY() + dev.getEyeHeight() + (world.random.nextDouble() - 0.5D) * 1.5D;
            double sz = dev.getZ() + spawnDir.z + (world.random.nextDouble() - 0.5D) * 1.5D;

            bugMob.moveTo(sx, sy, sz, world.random.nextFloat() * 360.0F, 0.0F);
            bugMob.addTag("DevKBugsSummon");

            AttributeInstance bugAtk = bugMob.getAttribute(Attributes.ATTACK_DAMAGE);

            if (bugAtk != null) bugAtk.setBaseValue(0.0D);

            AttributeInstance bugKb = bugMob.getAttribute(Attributes.ATTACK_KNOCKBACK);

            if (bugKb != null) bugKb.setBaseValue(0.0D);

            net.mcreator.lostsagaitem.DevKSummonHelper.mark(bugMob, dev, actualTarget, 200, dps);

            CompoundTag data = bugMob.getPersistentData();
            data.putBoolean("DevKBugsSummon", true);
            data.putBoolean("IsBugsSummon", true);
            data.putFloat("BugFinalDmg", dps);
            data.putInt("BugDamageInterval", 20);

            bugMob.setTarget(actualTarget);
            bugMob.setDeltaMovement(actualTarget.position().add(0.0D, actualTarget.getBbHeight() / 2.0D, 0.0D).subtract(sx, sy, sz).normalize().scale(1.8D));

            world.addFreshEntity(bugMob);
        }
    }

    /**
     * After the summon life check, each bug retargets through DevKSummonHelper.targetFor within 18
     * blocks. It then accelerates 0.55 toward the target's middle and keeps 82% of the result,
     * which settles a straight chase near 0.55*0.82/(1 - 0.82) ≈ 2.5 blocks per tick. Within 1.9
     * blocks it deals BugFinalDmg with a small 0.18 push.
     */
    @SubscribeEvent
    public static void onDevKBugsSummonTick(EntityTickEvent.Post event) {

        Entity raw = event.getEntity();

        if (!(raw instanceof Mob bugMob) || !raw.getPersistentData().getBoolean("DevKBugsSummon")) return;

        if (!(raw.level() instanceof ServerLevel world)) return;

        CompoundTag data = raw.getPersistentData();

        if (!net.mcreator.lostsagaitem.DevKSummonHelper.tickLifeOrDiscard(raw)) return;

        LivingEntity currentTarget = net.mcreator.lostsagaitem.DevKSummonHelper.targetFor(world, raw, 18.0D);

        if (currentTarget == null || !currentTarget.isAlive()) return;

        bugMob.setTarget(currentTarget);

        Vec3 toTarget = currentTarget.position().add(0.0D, currentTarget.getBbHeight() / 2.0D, 0.0D).subtract(bugMob.position());

        if (toTarget.lengthSqr() > 0.001D) {
            bugMob.setDeltaMovement(bugMob.getDeltaMovement().add(toTarget.normalize().scale(0.55D)).scale(0.82D));
        }

        if (bugMob.distanceTo(currentTarget) < 1.9D) {

            // Damage is throttled per target, not per bug
            long now = world.getGameTime();
            // The stamp lives on the victim, so ten bugs around one target still produce one hit
            // per 20 game ticks in total; a target never hit reads 0 and is hit at once.
            long last = currentTarget.getPersistentData().getLong("DevKBugsLastDmgTick");

            if (now - last >= 20L) {

                currentTarget.getPersistentData().putLong("DevKBugsLastDmgTick", now);
                currentTarget.invulnerableTime = 0;

                float dmg = Math.max(0.0F, data.getFloat("BugFinalDmg"));

                net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, currentTarget, bugMob.position(), 2, 16, net.mcreator.lostsagaitem.DevKSummonHelper.physicalDamage(world, bugMob), dmg);

                Vec3 kb = currentTarget.position().subtract(bugMob.position()).multiply(1.0D, 0.0D, 1.0D);

                if (kb.lengthSqr() > 0.001D) {
                    currentTarget.setDeltaMovement(currentTarget.getDeltaMovement().add(kb.normalize().scale(0.18D)));
                }

                currentTarget.hurtMarked = true;
            }
        }
    }

    /**
     * Builds the display's left rotation in three steps. First yaw about Y, negated to match
     * Minecraft's yaw sign; then pitch plus a quarter turn (1.5708 rad) about X; then angleRad
     * about Z. The result is written through a save, patch and load round trip with scale 2 and a
     * 1-tick interpolation, so clients blend each step. Exceptions are swallowed, and the tick
     * carries on.
     */
    private static void applyDevKSithArmorSpin(Display.ItemDisplay saber, float yawDeg, float pitchDeg, float angleRad) {

        Quaternionf q = new Quaternionf()
                .rotationY((float) Math.toRadians(-yawDeg))
                .rotateX((float) Math.toRadians(pitchDeg) + 1.5708F)
                .rotateZ(angleRad);

        try {

            CompoundTag t = new CompoundTag();

            saber.saveWithoutId(t);

            CompoundTag trans = t.contains("transformation") ? t.getCompound("transformation").copy() : new CompoundTag();

            trans.put("scale", floatList3(2.0F, 2.0F, 2.0F));
            trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));

            ListTag rot = new ListTag();

            rot.add(FloatTag.valueOf(q.x));
            rot.add(FloatTag.valueOf(q.y));
            rot.add(FloatTag.valueOf(q.z));
            rot.add(FloatTag.valueOf(q.w));

            trans.put("left_rotation", rot);

            t.put("transformation", trans);
            t.putInt("interpolation_duration", 1);

            saber.load(t);

        } catch (Exception ignored) {
        }
    }

    /**
     * Blasts everything hittable within 2.5 blocks of the point. Each victim loses its drag tag,
     * takes SithDmg (6 if the key is missing) and is launched straight up at 1.1. Then any entity
     * within 30 blocks still tagged with this saber's UUID is released, and the saber is removed.
     * With no loaded owner nobody is damaged, but tags are still cleared.
     */
    private static void triggerDevKSithArmorExplosion(ServerLevel world, Vec3 pos, DeveloperKEntity owner, Display.ItemDisplay visual) {

        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 0.5F, 1.0F), 2.5F), pos.x, pos.y, pos.z, 150, 2.5D, 2.5D, 2.5D, 0.20D);

        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 2.0F), pos.x, pos.y, pos.z, 100, 2.5D, 2.5D, 2.5D, 0.20D);

        playSound(world, pos.x, pos.y, pos.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2.0F, 1.0F);

        AABB blastBox = new AABB(pos, pos).inflate(2.5D);

        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, blastBox, e -> owner != null && e.isAlive() && canHit(owner, e))) {
            if (victim.getPersistentData().contains("DevKSithArmorDraggedBy")) {
                victim.getPersistentData().remove("DevKSithArmorDraggedBy");
            }

            victim.invulnerableTime = 0;
            float dmg = visual.getPersistentData().contains("SithDmg") ? visual.getPersistentData().getFloat("SithDmg") : 6.0F;
            net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(world, victim, pos, 2, 13, world.damageSources().mobAttack(owner), dmg);
            victim.setDeltaMovement(0.0D, 1.10D, 0.0D);
            victim.hurtMarked = true;
        }

        List<LivingEntity> allEntities = world.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(30.0D));

        for (LivingEntity entity : allEntities) {
            if (visual.getUUID().toString().equals(entity.getPersistentData().getString("DevKSithArmorDraggedBy"))) {
                entity.getPersistentData().remove("DevKSithArmorDraggedBy");
            }
        }

        visual.discard();
    }

    /**
     * Starts a chaining saber. It uses the given target if that target is alive, hittable and not
     * a villager; otherwise the nearest entity on the boss's line within 40 blocks. With no target
     * it plays a fail sound and stops. A SithSaberEntity brain carries all the state and an item
     * display mirrors it. The brain starts 1.5 blocks ahead of the boss and 1.5 up, with the first
     * target already in its hit list.
     */
    public static void castSithHelm(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {
        LivingEntity firstTarget = null;
        if (target != null && target.isAlive() && canHit(dev, target) && !(target instanceof AbstractVillager)) {
            firstTarget = target;
        }

        if (firstTarget == null) {
            firstTarget = nearestTargetOnLine(world, dev, 40.0D);
        }

        if (firstTarget == null || !firstTarget.isAlive() || !canHit(dev, firstTarget) || firstTarget instanceof AbstractVillager) {
            world.playSound(
                    null,
                    dev.getX(), dev.getY(), dev.getZ(),
                    SoundEvents.DISPENSER_FAIL,
                    SoundSource.HOSTILE,
                    1.0F,
                    1.5F
            );
            return;
        }

        Entity brain = LostSagaItemModEntities.SITH_SABER.get().create(world);
        Display.ItemDisplay visual = EntityType.ITEM_DISPLAY.create(world);

        // Both entities are created before anything is added to the world, so a failure leaves no
        // half-built saber.
        if (brain == null || visual == null) {
            return;
        }

        Vec3 spawnPos = dev.position()
                .add(dev.getLookAngle().multiply(1.5D, 0.0D, 1.5D))
                .add(0.0D, 1.5D, 0.0D);

        brain.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        visual.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        CompoundTag t = new CompoundTag();
        visual.saveWithoutId(t);
        t.putString("billboard", "none");

        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", "lost_saga_item:sith_saber_block");
        itemNbt.putInt("count", 1);
        t.put("item", itemNbt);

        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        t.put("brightness", brightness);

        visual.load(t);
        // The visual gets both tags, but the brain's tick finds it through VisualUUID rather than
        // by tag.
        visual.addTag("SithSaberVisual");
        visual.addTag("DevKSithSaberVisual");

        brain.addTag("DevKSithSaber");
        brain.addTag("DevKSithSaberBrain");
        CompoundTag pd = brain.getPersistentData();
        pd.putUUID("SithOwner", dev.getUUID());
        pd.putUUID("DevKOwnerUUID", dev.getUUID());
        pd.putInt("DevKOwnerId", dev.getId());
        pd.putUUID("VisualUUID", visual.getUUID());

        pd.putFloat("BaseYaw", dev.getYRot());
        pd.putFloat("BasePitch", dev.getXRot());

        pd.putInt("TargetID", firstTarget.getId());
        pd.putString("HitList", firstTarget.getUUID().toString());
        pd.putFloat("SithDmg", 5.0F);

        world.addFreshEntity(brain);
        world.addFreshEntity(visual);

        world.playSound(
                null,
                dev.getX(), dev.getY(), dev.getZ(),
                SoundEvents.TRIDENT_THROW,
                SoundSource.HOSTILE,
                1.0F,
                1.5F
        );
    }

    /**
     * State machine kept in the brain's persistent data. Phase 0 flies 1.5 blocks per tick toward
     * the target's center until within 1.5 blocks. Phase 1 rides the target and hits it at
     * HitTimer 0, 10, 20 and 30, four hits of SithDmg 5. Phase 2 jumps to the nearest unhit
     * hittable entity within 10 blocks, at most twice, so one cast reaches up to three targets.
     * The visual follows the brain and spins 4.8 rad per tick; losing the visual, the owner or the
     * keys ends the saber.
     */
    @SubscribeEvent
    public static void onDevKSithSaberTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof SithSaberEntity brain) || brain.level().isClientSide()) return;

        // The tag or the DevKSithSaber boolean marks a boss saber; other SithSaberEntity instances
        // are ignored.
        if (!brain.getTags().contains("DevKSithSaber") && !brain.getPersistentData().getBoolean("DevKSithSaber")) return;

        ServerLevel w = (ServerLevel) brain.level();
        CompoundTag pd = brain.getPersistentData();

        if (!pd.hasUUID("VisualUUID") || !pd.hasUUID("SithOwner")) {
            brain.discard();
            return;
        }

        Entity visualEnt = w.getEntity(pd.getUUID("VisualUUID"));

        if (!(visualEnt instanceof Display.ItemDisplay visual)) {
            brain.discard();
            return;
        }

        Entity ownerRaw = w.getEntity(pd.getUUID("SithOwner"));

        if (!(ownerRaw instanceof DeveloperKEntity owner) || !owner.isAlive()) {
            visual.discard();
            brain.discard();
            return;
        }

        int phase = pd.getInt("Phase");

        visual.teleportTo(brain.getX(), brain.getY(), brain.getZ());

        float angle = pd.getFloat("SpinAngle") + 4.8F;
        pd.putFloat("SpinAngle", angle);

        applyDevKSithSpin(visual, pd.getFloat("BaseYaw"), pd.getFloat("BasePitch"), angle);

        LostSagaParticleHelper.force(
                w,
                new DustParticleOptions(new Vector3f(0.0F, 0.5F, 1.0F), 1.0F),
                brain.getX(),
                brain.getY() + 0.5D,
                brain.getZ(),
                2,
                0.2D, 0.2D, 0.2D,
                0.0D
        );

        Entity victim = w.getEntity(pd.getInt("TargetID"));

        if (phase == 0) {

            if (victim instanceof LivingEntity target && target.isAlive() && canHit(owner, target) && !(target instanceof AbstractVillager)) {

                Vec3 move = target.getBoundingBox().getCenter().subtract(brain.position());

                // 2.25 is 1.5 squared; at that distance the brain stops approaching and the hit
                // phase begins.
                if (move.lengthSqr() > 2.25D) {

                    Vec3 step = move.normalize().scale(1.5D);
                    brain.teleportTo(brain.getX() + step.x, brain.getY() + step.y, brain.getZ() + step.z);

                } else {
                    pd.putInt("Phase", 1);
                    pd.putInt("HitTimer", 0);
                }

            } else {
                pd.putInt("Phase", 2);
            }

        } else if (phase == 1) {

            if (victim instanceof LivingEntity target && target.isAlive() && canHit(owner, target) && !(target instanceof AbstractVillager)) {

                brain.teleportTo(target.getX(), target.getY() + target.getBbHeight() / 2.0D, target.getZ());

                int hitTimer = pd.getInt("HitTimer");

                if (hitTimer % 10 == 0) {

                    target.invulnerableTime = 0;

                    net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(
                            w,
                            target,
                            brain.position(),
                            2,
                            13,
                            w.damageSources().mobAttack(owner),
                            pd.contains("SithDmg") ? pd.getFloat("SithDmg") : 5.0F
                    );

                    w.playSound(
                            null,
                            brain.getX(), brain.getY(), brain.getZ(),
                            SoundEvents.PLAYER_ATTACK_SWEEP,
                            SoundSource.HOSTILE,
                            1.0F,
                            1.5F
                    );
                }

                pd.putInt("HitTimer", hitTimer + 1);

                // The check uses the value from before the increment, so the hit at HitTimer 30
                // still lands and the phase changes on that same tick.
                if (hitTimer >= 30) {
                    pd.putInt("Phase", 2);
                }

            } else {
                pd.putInt("Phase", 2);
            }

        } else if (phase == 2) {

            int jumps = pd.getInt("JumpCount");

            if (jumps >= 2) {
                cleanupDevKSithBrain(w, brain, pd);
                return;
            }

            String hitList = pd.getString("HitList");

            // Candidates must be within 10 blocks, alive, hittable, not villagers, not another
            // saber of the same type, and absent from the hit list, which is a comma-joined UUID
            // string checked by substring.
            List<LivingEntity> potential = w.getEntitiesOfClass(LivingEntity.class,
                    brain.getBoundingBox().inflate(10.0D),
                    e -> e.getType() != brain.getType()
                            && e.isAlive()
                            && canHit(owner, e)
                            && !(e instanceof AbstractVillager)
                            && !hitList.contains(e.getUUID().toString()));

            if (!potential.isEmpty()) {

                // The candidate nearest the brain by squared distance becomes the next target, and
                // the chain returns to phase 0 to fly to it.
                LivingEntity next = potential.stream()
                        .min(Comparator.comparingDouble(brain::distanceToSqr))
                        .orElse(null);

                if (next != null) {
                    pd.putInt("Phase", 0);
                    pd.putInt("JumpCount", jumps + 1);
                    pd.putInt("TargetID", next.getId());
                    pd.putString("HitList", hitList + "," + next.getUUID().toString());

                    w.playSound(
                            null,
                            brain.getX(), brain.getY(), brain.getZ(),
                            SoundEvents.TRIDENT_RETURN,
                            SoundSource.HOSTILE,
                            1.0F,
                            1.5F
                    );
                }

            } else {
                cleanupDevKSithBrain(w, brain, pd);
            }
        }
    }

    /**
     * Same orientation math as applyDevKSithArmorSpin, but at scale 1.5, for the chaining saber's
     * visual.
     */
    private static void applyDevKSithSpin(Display.ItemDisplay saber, float yawDeg, float pitchDeg, float angleRad) {

        Quaternionf q = new Quaternionf()
                .rotationY((float) Math.toRadians(-yawDeg))
                .rotateX((float) Math.toRadians(pitchDeg) + 1.5708F)
                .rotateZ(angleRad);

        try {

            CompoundTag ut = new CompoundTag();
            saber.saveWithoutId(ut);

            CompoundTag trans = ut.contains("transformation") ? ut.getCompound("transformation").copy() : new CompoundTag();

            trans.put("scale", floatList3(1.5F, 1.5F, 1.5F));
            trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));

            ListTag rotList = new ListTag();
            rotList.add(FloatTag.valueOf(q.x));
            rotList.add(FloatTag.valueOf(q.y));
            rotList.add(FloatTag.valueOf(q.z));
            rotList.add(FloatTag.valueOf(q.w));

            trans.put("left_rotation", rotList);
            ut.put("transformation", trans);
            ut.putInt("interpolation_duration", 1);

            saber.load(ut);

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the visual if it is still loaded, then the brain.
     */
    private static void cleanupDevKSithBrain(ServerLevel world, Entity brain, CompoundTag data) {

        if (data.hasUUID("VisualUUID")) {

            Entity visual = world.getEntity(data.getUUID("VisualUUID"));

            if (visual != null) visual.discard();
        }

        brain.discard();
    }

    /**
     * Throws a slasher helmet display as a spinning wheel from 1.2 blocks in front of the boss
     * toward the target's eyes, or along the look vector if the two eye points coincide. For
     * onDevKSlasherWheelTick it stores the unit direction, the spawn point for measuring range,
     * phase 0 (outbound), 6 damage and a 200-tick life.
     */
    public static void castSlasherMask(ServerLevel world, DeveloperKEntity dev, LivingEntity target) {

        LivingEntity actualTarget = target;
        if (actualTarget == null || !actualTarget.isAlive()) {
            actualTarget = nearestTargetOnLine(world, dev, 32.0D);
        }

        if (actualTarget == null || !actualTarget.isAlive()) return;

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.ZOMBIE_VILLAGER_CURE, SoundSource.HOSTILE, 1.0F, 1.5F);

        Display.ItemDisplay disc = EntityType.ITEM_DISPLAY.create(world);

        if (disc == null) return;

        Vec3 look = actualTarget.getEyePosition().subtract(dev.getEyePosition());

        if (look.lengthSqr() < 0.001D) look = dev.getLookAngle();

        look = look.normalize();

        Vec3 spawnPos = dev.getEyePosition().add(look.scale(1.2D));

        disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        // The yaw is kept in radians and negated to match the sign the display quaternion uses; on
        // the return trip the tick handler overwrites it with its own heading.
        float yaw = (float) Math.toRadians(-dev.getYRot());
        Quaternionf q = new Quaternionf().rotationY(yaw);

        CompoundTag tag = new CompoundTag();
        disc.saveWithoutId(tag);

        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.SLASHER_HELM_ITEM.get()).toString());
        itemNbt.putInt("count", 1);
        tag.put("item", itemNbt);

        tag.putString("billboard", "fixed");

        CompoundTag trans = new CompoundTag();
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(q.x, q.y, q.z, q.w));
        trans.put("scale", floatList3(3.0F, 3.0F, 3.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        tag.put("transformation", trans);

        tag.putInt("interpolation_duration", 0);
        tag.putInt("start_interpolation", 0);
        disc.load(tag);

        disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        disc.addTag("DevKSlasherWheel");
        CompoundTag data = disc.getPersistentData();
        data.putUUID("DevKOwnerUUID", dev.getUUID());
        data.putInt("DevKOwnerId", dev.getId());
        data.putDouble("DX", look.x);
        data.putDouble("DY", look.y);
        data.putDouble("DZ", look.z);
        data.putDouble("SX", spawnPos.x);
        data.putDouble("SY", spawnPos.y);
        data.putDouble("SZ", spawnPos.z);
        data.putInt("Phase", 0);
        data.putFloat("FinalDmg", 6.0F);
        data.putFloat("Yaw", yaw);
        data.putFloat("RollAngle", 0.0F);
        data.putInt("LifeTicks", 200);

        world.addFreshEntity(disc);
    }

    /**
     * Discards a wheel with no owner UUID, and expires it when the owner is unloaded or dead or
     * LifeTicks runs out. Phase 0 flies 0.8 blocks per tick until 15 blocks from the spawn point
     * or into a block with a collision shape. Phase 1 flies back toward the boss's chest at the
     * same speed, expiring within 1.5 blocks or beyond 60. Every tick, non-allied entities within
     * 1.8 blocks are pulled toward the wheel, and on every tenth tick of its age they take
     * FinalDmg as generic damage.
     */
    @SubscribeEvent
    public static void onDevKSlasherWheelTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof Display.ItemDisplay disc) || !disc.getTags().contains("DevKSlasherWheel") || disc.level().isClientSide()) return;

        if (!(disc.level() instanceof ServerLevel world)) return;

        CompoundTag data = disc.getPersistentData();
        if (!data.hasUUID("DevKOwnerUUID")) {
            disc.discard();
            return;
        }

        Entity ownerRaw = world.getEntity(data.getInt("DevKOwnerId"));
        if (!(ownerRaw instanceof DeveloperKEntity dev) || !dev.isAlive()) {
            expireDevKSlasherWheel(world, disc);
            return;
        }

        int life = data.getInt("LifeTicks");
        if (life <= 0) {
            expireDevKSlasherWheel(world, disc);
            return;
        }

        data.putInt("LifeTicks", life - 1);

        int phase = data.getInt("Phase");
        Vec3 nextPos = disc.position();

        if (phase == 0) {

            Vec3 origin = new Vec3(data.getDouble("SX"), data.getDouble("SY"), data.getDouble("SZ"));
            Vec3 dir = new Vec3(data.getDouble("DX"), data.getDouble("DY"), data.getDouble("DZ"));

            nextPos = disc.position().add(dir.scale(0.8D));

            // Range is measured from the stored spawn point: 15 blocks at 0.8 per tick takes 19
            // ticks.
            boolean shouldStop = disc.position().distanceTo(origin) >= 15.0D;
            if (!shouldStop) {
                BlockPos bp = BlockPos.containing(nextPos);
                // An empty collision shape lets the wheel pass through grass, flowers and other
                // non-colliding blocks.
                if (!world.getBlockState(bp).getCollisionShape(world, bp).isEmpty()) shouldStop = true;
            }

            if (shouldStop) {
                data.putInt("Phase", 1);
                world.playSound(null, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.MINECART_RIDING, SoundSource.HOSTILE, 1.0F, 1.2F);
            }

        } else if (phase == 1) {

            Vec3 targetPos = dev.position().add(0.0D, 1.0D, 0.0D);
            double distToDev = disc.distanceTo(dev);

            if (distToDev <= 1.5D || distToDev > 60.0D) {
                expireDevKSlasherWheel(world, disc);
                return;
            }

            Vec3 toDev = targetPos.subtract(disc.position()).normalize();
            nextPos = disc.position().add(toDev.scale(0.8D));
            // atan2(x, z) gives the heading in radians for rotationY, so on the way back the wheel
            // turns to face its direction of travel.
            data.putFloat("Yaw", (float) Math.atan2(toDev.x, toDev.z));
        }

        disc.setPos(nextPos.x, nextPos.y, nextPos.z);

        UUID ownerId = data.getUUID("DevKOwnerUUID");
        // Allies are judged by isDevKOwnedAlly, not canHit, so the owner, its tagged summons, and
        // all stands and displays are skipped.
        for (LivingEntity et : world.getEntitiesOfClass(LivingEntity.class, disc.getBoundingBox().inflate(1.8D), e -> e.isAlive() && !isDevKOwnedAlly(e, ownerId))) {
            // Velocity is set to 90% of the offset to the wheel each tick, so caught entities are
            // dragged along; an entity 1 block away is pulled at 0.9 blocks per tick.
            et.setDeltaMovement(disc.position().subtract(et.position()).x * 0.9D, disc.position().subtract(et.position()).y * 0.9D, disc.position().subtract(et.position()).z * 0.9D);
            et.fallDistance = 0.0F;

            if (disc.tickCount % 10 == 0) {
                et.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, et, disc.position(), 2, 20, world.damageSources().generic(), data.getFloat("FinalDmg"));
                LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.8F, 0.0F, 0.0F), 1.2F), et.getX(), et.getY() + 1.0D, et.getZ(), 5, 0.2D, 0.2D, 0.2D, 0.02D);
            }
        }

        float yaw = data.getFloat("Yaw");
        // The roll advances 0.4 rad per tick about X, applied after the heading about Y.
        float rollAngle = data.getFloat("RollAngle") + 0.4F;
        data.putFloat("RollAngle", rollAngle);

        Quaternionf animQ = new Quaternionf()
                .rotationY(yaw)
                .rotateX(rollAngle);

        try {
            CompoundTag tag = new CompoundTag();
            disc.saveWithoutId(tag);

            CompoundTag trans = tag.contains("transformation") ? tag.getCompound("transformation").copy() : new CompoundTag();
            trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
            trans.put("scale", floatList3(3.0F, 3.0F, 3.0F));
            trans.put("left_rotation", floatList4(animQ.x, animQ.y, animQ.z, animQ.w));
            trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));

            tag.put("transformation", trans);
            // A 2-tick interpolation lets clients blend between successive rotations.
            tag.putInt("interpolation_duration", 2);
            tag.putInt("start_interpolation", 0);

            disc.load(tag);
        } catch (Exception ignored) {
        }

        if (disc.tickCount % 2 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, disc.getX(), disc.getY() - 0.5D, disc.getZ(), 1, 0.1D, 0.1D, 0.1D, 0.01D);
        }
    }

    /**
     * Shared ending for the wheel: black and red dust, a quiet explosion sound, then removal. It
     * deals no damage.
     */
    private static void expireDevKSlasherWheel(ServerLevel world, Display.ItemDisplay disc) {

        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.5F), disc.getX(), disc.getY(), disc.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.05D);

        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.2F), disc.getX(), disc.getY(), disc.getZ(), 15, 0.5D, 0.5D, 0.5D, 0.05D);

        playSound(world, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.6F, 1.5F);

        disc.discard();
    }

    /**
     * A glow outline takes the color of the entity's scoreboard team, so the boss joins a yellow
     * team. The team is created once with collisions off and reused afterward.
     */
    private static PlayerTeam getOrCreateDevKMonkGoldTeam(Scoreboard scoreboard) {

        PlayerTeam team = scoreboard.getPlayerTeam(DEVK_MONK_GOLD_TEAM);

        if (team == null) {

            team = scoreboard.addPlayerTeam(DEVK_MONK_GOLD_TEAM);

            team.setColor(ChatFormatting.YELLOW);

            team.setCollisionRule(Team.CollisionRule.NEVER);
        }

        return team;
    }

    /**
     * Joins the team on every call and gives a 12-tick glow; the monk tick calls this each tick,
     * so the glow does not lapse while the robe is active.
     */
    private static void applyDevKMonkGoldGlow(ServerLevel world, DeveloperKEntity dev) {

        Scoreboard scoreboard = world.getScoreboard();

        PlayerTeam team = getOrCreateDevKMonkGoldTeam(scoreboard);

        scoreboard.addPlayerToTeam(dev.getScoreboardName(), team);

        dev.addEffect(new MobEffectInstance(MobEffects.GLOWING, 12, 0, false, false, false));
    }

    /**
     * Leaves the team only if the boss is still on it, so a team assigned elsewhere is kept; it
     * then removes glowing.
     */
    private static void clearDevKMonkGoldGlow(ServerLevel world, DeveloperKEntity dev) {

        Scoreboard scoreboard = world.getScoreboard();

        PlayerTeam team = scoreboard.getPlayerTeam(DEVK_MONK_GOLD_TEAM);

        if (team != null && scoreboard.getPlayersTeam(dev.getScoreboardName()) == team) {
            scoreboard.removePlayerFromTeam(dev.getScoreboardName(), team);
        }

        dev.removeEffect(MobEffects.GLOWING);
    }

    /**
     * Roots the boss for 200 ticks in a counter stance. clearDevKEscapeControlEffects runs first,
     * basicOnlyTicks is set to 200, the boss glows gold, and every client is told through
     * MonkTexturePayload to switch its texture. For the first 50 ticks hits are only reduced;
     * after that, living attackers are also struck back by onDevKMonkIncomingDamage.
     */
    public static void castMonkRobe(ServerLevel world, DeveloperKEntity dev) {

        CompoundTag data = dev.getPersistentData();

        dev.clearDevKEscapeControlEffects();

        data.putBoolean("DevKMonkRobeActive", true);
        data.putInt("DevKMonkRobeTimer", 200);
        data.putInt("DevKMonkRobeArmedDelay", 50);

        applyDevKMonkGoldGlow(world, dev);

        dev.setDeltaMovement(0.0D, 0.0D, 0.0D);
        dev.hurtMarked = true;

        dev.basicOnlyTicks = 200;

        PacketDistributor.sendToAllPlayers(new MonkTexturePayload(dev.getUUID(), true));

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.5F, 1.0F);

        LostSagaParticleHelper.force(world, ParticleTypes.FLASH, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 3, 0.25D, 0.40D, 0.25D, 0.0D);
    }

    /**
     * Ends the stance once. The early return on an inactive robe keeps the sound and packet from
     * repeating. It clears the timers and the glow and tells every client to restore the normal
     * texture.
     */
    private static void cancelDevKMonkRobe(ServerLevel world, DeveloperKEntity dev) {

        CompoundTag data = dev.getPersistentData();

        if (!data.getBoolean("DevKMonkRobeActive")) return;

        data.putBoolean("DevKMonkRobeActive", false);
        data.putInt("DevKMonkRobeTimer", 0);
        data.remove("DevKMonkRobeArmedDelay");

        clearDevKMonkGoldGlow(world, dev);

        PacketDistributor.sendToAllPlayers(new MonkTexturePayload(dev.getUUID(), false));

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5F, 1.0F);

        LostSagaParticleHelper.force(world, ParticleTypes.POOF, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 12, 0.25D, 0.40D, 0.25D, 0.03D);
    }

    /**
     * While the robe is active, every incoming hit is cut to 35% whatever its source, so 10
     * becomes 3.5. After the armed delay, a living attacker other than the boss also takes 4
     * damage and is thrown away at 0.95 horizontally and 0.42 up. During the delay only a spark
     * effect plays.
     */
    @SubscribeEvent
    public static void onDevKMonkIncomingDamage(LivingIncomingDamageEvent event) {

        if (!(event.getEntity() instanceof DeveloperKEntity dev) || dev.level().isClientSide()) return;

        CompoundTag monkData = dev.getPersistentData();

        if (!monkData.getBoolean("DevKMonkRobeActive")) return;

        event.setAmount(event.getAmount() * 0.35F);

        Entity source = event.getSource().getEntity();

        if (!(source instanceof LivingEntity attacker) || attacker == dev) return;

        if (monkData.getInt("DevKMonkRobeArmedDelay") > 0) {

            if (dev.level() instanceof ServerLevel world) {

                LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 5, 0.25D, 0.35D, 0.25D, 0.02D);
            }

            return;
        }

        ServerLevel world = (ServerLevel) dev.level();

        net.mcreator.lostsagaitem.DevKSkillBalance.hurtWithShield(
                world,
                attacker,
                dev.position(),
                2,
                17,
                world.damageSources().mobAttack(dev),
                4.0F
        );

        Vec3 dir = attacker.position().subtract(dev.position());

        // An attacker standing exactly on the boss has no direction, so it is pushed along +z.
        if (dir.lengthSqr() < 0.0001D) {
            dir = new Vec3(0.0D, 0.0D, 1.0D);
        }

        dir = dir.normalize();

        attacker.setDeltaMovement(dir.x * 0.95D, 0.42D, dir.z * 0.95D);
        attacker.hurtMarked = true;

        world.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.75F, 1.5F);

        LostSagaParticleHelper.force(world, ParticleTypes.FLASH, attacker.getX(), attacker.getY() + 1.0D, attacker.getZ(), 2, 0.20D, 0.20D, 0.20D, 0.0D);
    }

    /**
     * For a boss with an active robe, counts the timer down and the armed delay to 0, refreshes
     * the glow, and holds the boss still with fall distance reset; at timer 0 it ends the robe.
     * Separately, any living entity has its DevKMonkRobeDelayedStun and DevKMonkRobeStunOwner keys
     * deleted.
     */
    @SubscribeEvent
    public static void onDevKMonkEntityTick(EntityTickEvent.Post event) {

        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity().level() instanceof ServerLevel world)) return;

        if (event.getEntity() instanceof DeveloperKEntity dev) {

            CompoundTag data = dev.getPersistentData();

            if (data.getBoolean("DevKMonkRobeActive")) {

                int timer = data.getInt("DevKMonkRobeTimer");

                if (timer > 0) {

                    data.putInt("DevKMonkRobeTimer", timer - 1);

                    if (data.getInt("DevKMonkRobeArmedDelay") > 0) {

                        data.putInt("DevKMonkRobeArmedDelay", data.getInt("DevKMonkRobeArmedDelay") - 1);
                    }

                    applyDevKMonkGoldGlow(world, dev);

                    dev.setDeltaMovement(0.0D, 0.0D, 0.0D);
                    dev.hurtMarked = true;
                    dev.fallDistance = 0.0F;

                    // Sparks on every tenth tick of the remaining 200.
                    if (timer % 10 == 0) {

                        LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, dev.getX(), dev.getY() + 1.0D, dev.getZ(), 4, 0.25D, 0.35D, 0.25D, 0.02D);
                    }

                } else {

                    cancelDevKMonkRobe(world, dev);
                }
            }
        }

        if (event.getEntity() instanceof LivingEntity living) {

            CompoundTag data = living.getPersistentData();

            if (data.getInt(DEVK_MONK_DELAYED_STUN) > 0 || data.hasUUID("DevKMonkRobeStunOwner")) {

                data.remove(DEVK_MONK_DELAYED_STUN);
                data.remove("DevKMonkRobeStunOwner");
            }
        }
    }

    /**
     * Every boss tick, updates the costume's passive stats from what the chest slot holds. With
     * the costume on, angry mode active and level 30 or more, the DevKBariCostumeCD cooldown
     * counts down. Once it is 0, each tick has a 3.5% chance to cast the Bari area and restart a
     * 600-tick cooldown, an average wait of about 1/0.035 ≈ 29 ticks.
     */
    @SubscribeEvent
    public static void onDevKBariCostumeArmorTick(EntityTickEvent.Post event) {

        if (!(event.getEntity() instanceof DeveloperKEntity dev) || dev.level().isClientSide()) return;

        if (!(dev.level() instanceof ServerLevel world)) return;

        ItemStack chest = dev.getItemBySlot(EquipmentSlot.CHEST);

        boolean hasBariCostume = chest.getItem() == LostSagaItemModItems.BARI_COSTUME.get();

        applyDevKBariCostumePassive(dev, hasBariCostume);

        // The passive update runs before this return, so stats also follow the costume while the
        // boss is not angry.
        if (!hasBariCostume || !dev.isAngryMode()) return;

        int level = DeveloperKBossLevelHandler.getLevel(dev);

        if (level < 30) return;

        CompoundTag data = dev.getPersistentData();

        if (data.getInt("DevKBariCostumeCD") > 0) {
            data.putInt("DevKBariCostumeCD", data.getInt("DevKBariCostumeCD") - 1);
        }

        // Decrement and check are separate, so a cast can happen on the same tick the cooldown
        // reaches 0.
        if (data.getInt("DevKBariCostumeCD") > 0) return;

        if (dev.getRandom().nextFloat() > 0.035F) return;

        castDevKBariCostume(world, dev);

        data.putInt("DevKBariCostumeCD", 600);
    }

    /**
     * Adds transient armor, toughness and knockback-resistance modifiers that grow with level, or
     * removes all three when the costume is off. Each modifier is replaced only when missing or
     * off by more than 0.001, so the per-tick call leaves attributes alone once they match. At
     * level 100 the bonuses are 99*0.334 = 33.066 armor and 16.533 toughness, with knockback
     * resistance capped at 0.90, which is reached from level 91.
     */
    private static void applyDevKBariCostumePassive(DeveloperKEntity dev, boolean active) {

        AttributeInstance armorAttr = dev.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = dev.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = dev.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        if (!active) {
            if (armorAttr != null) armorAttr.removeModifier(DEVK_BARI_COSTUME_ARMOR_ID);
            if (toughAttr != null) toughAttr.removeModifier(DEVK_BARI_COSTUME_TOUGH_ID);
            if (kbAttr != null) kbAttr.removeModifier(DEVK_BARI_COSTUME_KB_ID);
            return;
        }

        int level = DeveloperKBossLevelHandler.getLevel(dev);

        double armorBonus = Math.max(0, level - 1) * 0.334D;
        double toughBonus = Math.max(0, level - 1) * 0.167D;
        double kbBonus = Math.min(0.90D, Math.max(0, level - 1) * 0.01D);

        if (armorAttr != null && (!armorAttr.hasModifier(DEVK_BARI_COSTUME_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEVK_BARI_COSTUME_ARMOR_ID).amount() - armorBonus) > 0.001D)) {
            armorAttr.removeModifier(DEVK_BARI_COSTUME_ARMOR_ID);
            // At level 1 every bonus is 0, so no modifier is added at all.
            if (armorBonus > 0.0D) {
                armorAttr.addTransientModifier(new AttributeModifier(DEVK_BARI_COSTUME_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        if (toughAttr != null && (!toughAttr.hasModifier(DEVK_BARI_COSTUME_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEVK_BARI_COSTUME_TOUGH_ID).amount() - toughBonus) > 0.001D)) {
            toughAttr.removeModifier(DEVK_BARI_COSTUME_TOUGH_ID);
            if (toughBonus > 0.0D) {
                toughAttr.addTransientModifier(new AttributeModifier(DEVK_BARI_COSTUME_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        if (kbAttr != null && (!kbAttr.hasModifier(DEVK_BARI_COSTUME_KB_ID) || Math.abs(kbAttr.getModifier(DEVK_BARI_COSTUME_KB_ID).amount() - kbBonus) > 0.001D)) {
            kbAttr.removeModifier(DEVK_BARI_COSTUME_KB_ID);
            if (kbBonus > 0.0D) {
                kbAttr.addTransientModifier(new AttributeModifier(DEVK_BARI_COSTUME_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Calls setActiveAnimation with 2 and the devbuff length and swings the boss's arm. It then
     * spawns BARI_AREA_ENTITY at the boss's feet, carrying the owner UUID, a BariDur of 300 and
     * the DevKBariCostumeArea flag; that entity's own code decides what the area does.
     */
    public static void castDevKBariCostume(ServerLevel world, DeveloperKEntity dev) {

        dev.setActiveAnimation(2, getAnimTicks("devbuff"));

        dev.swing(InteractionHand.MAIN_HAND, true);

        world.playSound(null, dev.getX(), dev.getY(), dev.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.5F);

        Entity areaEntity = LostSagaItemModEntities.BARI_AREA_ENTITY.get().create(world);

        if (areaEntity == null) return;

        areaEntity.setPos(dev.getX(), dev.getY(), dev.getZ());

        CompoundTag areaData = areaEntity.getPersistentData();
        areaData.putUUID("OwnerUUID", dev.getUUID());
        areaData.putInt("BariDur", 300);
        areaData.putBoolean("DevKBariCostumeArea", true);

        world.addFreshEntity(areaEntity);
    }
}
