/*
 * Runs the Glacier Armor skill on the server and keeps the armor's stat bonuses and tooltip in
 * step with its GearLevel. executeServerSkill checks the cast lock, the active armor, the cooldown
 * held in player persistent data and the gauge, then stores a pending delay and damage.
 * onPlayerTick counts that delay down, keeps the player rooted, and on its last tick calls
 * triggerGlacierOrbs. Each orb is an item display tagged glacier_orb whose persistent data holds
 * owner, remaining life, damage, heading and an optional target lock, and onOrbTick steers, moves
 * and ends it each tick. onPlayerTick also ticks the cooldown and adds or removes three transient
 * attribute modifiers, while the nested client class rewrites the item's tooltip from the same
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Method;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Registration on the event bus lets onOrbTick and onPlayerTick run on every entity and player
 * tick; both return at once on the client side.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class GlacierArmorHandler {

    /**
     * Nine orbs fill a 3 by 3 grid: index i maps to row i / 3 and column i % 3 in
     * triggerGlacierOrbs, and the tooltip multiplies per-orb damage by this count.
     */
    private static final int ORB_COUNT = 9;
    private static final int ORB_FORMATION_TICKS = 12;
    /**
     * Starting value of each orb's Life counter; at one ORB_SPEED step per tick an orb can travel
     * at most 120 × 1.08 = 129.6 blocks before it is discarded.
     */
    private static final int ORB_LIFE_TICKS = 120;

    private static final double ORB_SPEED = 1.08;
    /**
     * Radius of the target scan at launch and of the per-tick reacquire scan, measured from the
     * eye or from the orb.
     */
    private static final double ORB_SCAN_RANGE = 30.0;
    /**
     * Minimum cosine between an orb's heading and the direction to a candidate in acquireTarget,
     * so targets more than about 83 degrees off course are ignored.
     */
    private static final double ORB_SCAN_DOT = 0.12;
    /**
     * Ticks between the cast and the orbs appearing; it serves both as the pending-delay countdown
     * and as the cast lock length.
     */
    private static final int CAST_DELAY_TICKS = 11;
    /**
     * One tick longer than the delay; it is used for the initial slowness and for
     * GlacierCastAnimTimer.
     */
    private static final int CAST_SLOWNESS_TICKS = CAST_DELAY_TICKS + 1;

    /**
     * Player persistent data keys written by executeServerSkill and read by onPlayerTick, which
     * counts the delay down and removes both keys when the orbs fire.
     */
    private static final String PENDING_DELAY = "GlacierArmor_PendingDelay";
    private static final String PENDING_DMG = "GlacierArmor_PendingDmg";
    /**
     * One shared generator supplies the spawn jitter of every orb.
     */
    private static final Random GLACIER_RANDOM = new Random();

    /**
     * Decides whom the orbs ignore. With no owner nothing counts as an ally; otherwise the owner,
     * players allied to the owner, the owner's tamed animals, every armor stand, any entity whose
     * type path contains summon, and any entity whose persistent OwnerUUID or SummonMasterUUID
     * matches the owner's UUID are allies. Players return at the team check without reaching the
     * later tests.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        if (e instanceof Player) {
            return owner.isAlliedTo(e);
        }

        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            return true;
        }

        // The summon test matches the text anywhere in the registry path, not only as a whole
        // word.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon")) return true;
        // getUUID is reached only after contains succeeds, so entities without the key fall
        // through to the next test.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Draws one tick of the orb's path as evenly spaced points, about eight per block. For the
     * usual step of 1.08 blocks, steps = ceil(8.64) = 9, giving ten points from t = 0 to t = 1,
     * each with a blue dust particle, plus snowflakes at the five even indices.
     */
    private static void spawnTightTrail(ServerLevel world, Vec3 oldPos, Vec3 newPos) {
        double dist = oldPos.distanceTo(newPos);
        // Math.max keeps at least one step when the orb did not move, which also keeps the
        // division for t from being by zero.
        int steps = Math.max(1, (int) Math.ceil(dist * 8.0));
        Vector3f color = new Vector3f(0.2f, 0.7f, 1.0f);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = oldPos.x + (newPos.x - oldPos.x) * t;
            double y = oldPos.y + (newPos.y - oldPos.y) * t;
            double z = oldPos.z + (newPos.z - oldPos.z) * t;
            LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.2f), x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
            if (i % 2 == 0) LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y, z, 1, 0.05, 0.05, 0.05, 0.01);
        }
    }

    /**
     * Plays the cast feedback: a main-hand swing, a timer in persistent data, at most one
     * reflective animation procedure, then snowflake and end rod bursts 1.2 blocks in front of the
     * eyes with a sweep sound.
     */
    private static void playCastAnimation(ServerPlayer player) {
        player.swing(InteractionHand.MAIN_HAND, true);
        player.getPersistentData().putInt("GlacierCastAnimTimer", CAST_SLOWNESS_TICKS);

        // Candidate class names are tried in order and the loop stops at the first one that runs;
        // if none load or run, the cast still goes on with only the particles and sound.
        String[] possibleClasses = {
                "net.mcreator.lostsagaitem.procedures.Lstwoshoot2Procedure",
                "net.mcreator.lostsagaitem.procedures.LSTwoShoot2Procedure",
                "net.mcreator.lostsagaitem.procedures.LsTwoShoot2Procedure",
                "net.mcreator.lostsagaitem.procedures.Lstwoshoot2AniProcedure",
                "net.mcreator.lostsagaitem.procedures.LSTwoShoot2AniProcedure",
                "net.mcreator.lostsagaitem.procedures.LsTwoShoot2AniProcedure",
                "net.mcreator.lostsagaitem.procedures.Lstwoshoot2AnimationProcedure",
                "net.mcreator.lostsagaitem.procedures.LsTwoShoot2AnimationProcedure"
        };

        for (String className : possibleClasses) {
            if (tryRunAnimationProcedure(className, player)) break;
        }

        if (player.level() instanceof ServerLevel world) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle().normalize();
            Vec3 center = eye.add(look.scale(1.2));

            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, center.x, center.y, center.z, 26, 0.32, 0.32, 0.32, 0.05);
            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, center.x, center.y, center.z, 10, 0.18, 0.18, 0.18, 0.03);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.75f, 1.25f);
        }
    }

    /**
     * Loads the class by name and calls the first public method named execute whose parameter
     * count is 0, 1 or 5, passing nothing, the player, or the level, position and player. The
     * receiver is null, so only static methods can succeed; any throwable, from a missing class to
     * a failed call, ends the search in this class and yields false.
     */
    private static boolean tryRunAnimationProcedure(String className, ServerPlayer player) {
        try {
            Class<?> clazz = Class.forName(className);
            for (Method method : clazz.getMethods()) {
                if (!method.getName().equals("execute")) continue;
                int count = method.getParameterCount();
                if (count == 0) {
                    method.invoke(null);
                    return true;
                }
                if (count == 1) {
                    method.invoke(null, player);
                    return true;
                }
                if (count == 5) {
                    method.invoke(null, player.level(), player.getX(), player.getY(), player.getZ(), player);
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Entry point for a cast. It does nothing for non-server or dead players, while a cast lock is
     * active, when no active Glacier Armor is found, or while GlacierArmor_CD is above zero. The
     * gauge is spent only after all of those pass, and a failed spend leaves everything unchanged.
     * On success it sets the cooldown, plays the cast, roots the player and records the pending
     * delay and damage for onPlayerTick.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer) || !sPlayer.isAlive() || sPlayer.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(sPlayer)) {
            return;
        }

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.GLACIER_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();
            if (pData.getInt("GlacierArmor_CD") <= 0) {

                // --- หักเกจ 2 ---
                if (net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 2.0)) {
                    ServerLevel world = (ServerLevel) sPlayer.level();

                    CompoundTag nbt = new CompoundTag();
                    // Without custom data the empty tag makes GearLevel read as 0, which is then
                    // raised to level 1.
                    if(result.stack().has(DataComponents.CUSTOM_DATA)) nbt = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();

                    int lvl = nbt.getInt("GearLevel");

                    // --- คำนวณค่าสเตตัสตาม Level ของ Glacier Armor ---
                    int effectiveLvl = Math.max(1, lvl);
                    // Both values act as fractions: a bonus of 0.5 multiplies orb damage by 1.5,
                    // and a cdr of 0.2 keeps 80% of the cooldown.
                    float bonusDmg = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(sPlayer);
                    float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(sPlayer);

                    // 1. Cooldown: 400 ticks (20s) -> 240 ticks (12s)
                    int rawCd = 400 - Math.round(((effectiveLvl - 1) * 160.0f) / 29.0f);
                    // Worked example: at level 10, (9 × 160) / 29 = 49.66 rounds to 50, so rawCd =
                    // 350 ticks; with cdr 0.2, round(350 × 0.8) = 280 ticks.
                    int finalCd = Math.round(rawCd * (1.0f - cdr));

                    // 2. DMG: 3.0f -> 6.0f
                    float orbDmg = (3.0f + ((effectiveLvl - 1) * 3.0f / 29.0f)) * (1.0f + bonusDmg);

                    // ใส่ CD ทันทีและเรียก Cooldown UI
                    pData.putInt("GlacierArmor_CD", finalCd);
                    // The item cooldown mirrors the tick counter for display, while the counter in
                    // persistent data gates the next cast and is lowered once per tick in
                    // onPlayerTick.
                    sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.GLACIER_ARMOR.get(), finalCd);

                    playCastAnimation(sPlayer);
                    // Amplifier 255 slowness holds the player in place; onPlayerTick renews a
                    // short one on every tick of the delay as well.
                    sPlayer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CAST_SLOWNESS_TICKS, 255, false, false, false));

                    // Casting is locked for the same 11 ticks that the orb release is delayed.
                    net.mcreator.lostsagaitem.GlobalCastHandler.lockPlayerCast(sPlayer, CAST_DELAY_TICKS);
                    world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.15f, 1.2f);

                    // onPlayerTick lowers this counter each tick and spawns the orbs on the tick
                    // that reads 1, after eleven counted ticks.
                    pData.putInt(PENDING_DELAY, CAST_DELAY_TICKS);
                    // Damage is fixed here, so later level or bonus changes do not affect orbs
                    // from this cast; at level 30 with a 0.5 bonus it is (3 + 29 × 3 / 29) × 1.5 =
                    // 9 per orb.
                    pData.putFloat(PENDING_DMG, orbDmg);
                }
            }
        });
    }

    /**
     * Spawns the nine orbs in a grid in front of the player's view and gives each one a starting
     * heading, damage, life and, when enemies are in view, a target to home on. The look, right
     * and up vectors are taken once, so all orbs share the same facing.
     */
    private static void triggerGlacierOrbs(ServerPlayer sPlayer, float orbDmg) {
        ServerLevel world = (ServerLevel) sPlayer.level();
        world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.5f, 0.8f);

        Vec3 eyePos = sPlayer.getEyePosition();
        Vec3 look = sPlayer.getLookAngle().normalize();
        Vec3 rightVec = getRightVector(look);
        Vec3 upVec = getUpVector(look, rightVec);
        // Targets come back nearest first, which decides which orbs share a target below.
        java.util.List<LivingEntity> validTargets = scanGlacierTargets(world, sPlayer, eyePos, look, ORB_SCAN_RANGE);

        for (int i = 0; i < ORB_COUNT; i++) {
            Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
            // An orb that could not be created is skipped and the remaining indices still spawn.
            if (orb == null) continue;

            // Worked example: i = 5 gives row 1 and column 2, so baseRight = 0.92 and baseUp = 0;
            // row 0 is the top row at 0.78 up and row 2 the bottom at -0.78.
            int row = i / 3;
            int col = i % 3;

            double baseRight = (col - 1) * 0.92;
            double baseUp = (1 - row) * 0.78;

            // Each jitter is centred on zero because nextDouble() - 0.5 lies in [-0.5, 0.5), so
            // right shifts by up to ±0.16, up by ±0.14 and forward by ±0.175 blocks.
            double jitterRight = (GLACIER_RANDOM.nextDouble() - 0.5) * 0.32;
            double jitterUp = (GLACIER_RANDOM.nextDouble() - 0.5) * 0.28;
            double jitterForward = (GLACIER_RANDOM.nextDouble() - 0.5) * 0.35;

            // สูตรความลึก
            double forwardDist = 1.75 + (row * 0.08) + jitterForward;

            // Grid position plus jitter: orb 0, for instance, sits about 0.92 left, 0.78 up and
            // 1.75 blocks ahead, each give or take its jitter.
            double rightOffset = baseRight + jitterRight;
            double upOffset = baseUp + jitterUp;

            Vec3 spawnPos = eyePos
                    .add(look.scale(forwardDist))
                    .add(rightVec.scale(rightOffset))
                    .add(upVec.scale(upOffset));

            setupOrbDisplay(orb, spawnPos);
            // onOrbTick filters on this tag; an orb without it would never move or expire.
            orb.addTag("glacier_orb");

            CompoundTag pd = orb.getPersistentData();
            // onOrbTick looks the owner up by this UUID each tick and removes the orb once the
            // owner cannot be found or is dead.
            pd.putUUID("Owner", sPlayer.getUUID());
            pd.putInt("Life", ORB_LIFE_TICKS);
            pd.putInt("Age", 0);
            pd.putInt("OrbIndex", i);
            // Damage travels with the orb, so every hit uses the value computed at cast time.
            pd.putFloat("OrbDmg", orbDmg);
            // The starting heading is the owner's look direction; onOrbTick overwrites these three
            // values whenever it turns toward a target.
            pd.putDouble("DX", look.x);
            pd.putDouble("DY", look.y);
            pd.putDouble("DZ", look.z);

            // ไล่เล็งเป้าหมายทีละลูก
            if (!validTargets.isEmpty()) {
                // Targets are dealt round-robin from the nearest. With two targets, orbs 0, 2, 4,
                // 6 and 8 lock onto the nearer one and orbs 1, 3, 5 and 7 onto the other; with
                // nine or more, each orb gets its own.
                LivingEntity assignedTarget = validTargets.get(i % validTargets.size());
                pd.putUUID("TargetLock", assignedTarget.getUUID());
            }

            // The orb is added only after its persistent data is filled, so its first tick already
            // sees owner, life and heading.
            world.addFreshEntity(orb);
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, spawnPos.x, spawnPos.y, spawnPos.z, 6, 0.08, 0.08, 0.08, 0.01);
        }
    }

    /**
     * Collects living non-allies around the owner that lie within radius of origin and in front of
     * the look direction. The box query is a cube around the owner's bounding box, so the distance
     * test trims its corners to a sphere about the eye.
     */
    private static java.util.List<LivingEntity> scanGlacierTargets(ServerLevel world, ServerPlayer owner, Vec3 origin, Vec3 look, double radius) {
        java.util.List<LivingEntity> scannedTargets = world.getEntitiesOfClass(
                LivingEntity.class,
                owner.getBoundingBox().inflate(radius),
                e -> e.isAlive() && !isAlly(e, owner)
        );

        java.util.List<LivingEntity> validTargets = new java.util.ArrayList<>();

        for (LivingEntity t : scannedTargets) {
            Vec3 center = t.getBoundingBox().getCenter();
            Vec3 dirToTarget = center.subtract(origin);
            // A target whose centre coincides with the eye has no direction to normalize and is
            // skipped.
            if (dirToTarget.lengthSqr() < 0.001) continue;

            double dist = dirToTarget.length();
            if (dist > radius) continue;

            Vec3 normalized = dirToTarget.normalize();
            // A dot above 0.2 keeps targets within roughly 78 degrees of the look direction.
            if (look.dot(normalized) > 0.2) {
                validTargets.add(t);
            }
        }

        // เรียงจากใกล้ไปไกล เพื่อให้ลูกแรก ๆ โฟกัสเป้าที่อยู่ใกล้ที่สุดก่อน แล้วค่อยกระจาย
        validTargets.sort((a, b) -> Double.compare(owner.distanceToSqr(a), owner.distanceToSqr(b)));
        return validTargets;
    }

    /**
     * Builds a horizontal right vector perpendicular to the look direction. When looking straight
     * up or down the cross product with world up vanishes, and the x axis is used instead.
     */
    private static Vec3 getRightVector(Vec3 look) {
        Vec3 rightVec = look.cross(new Vec3(0.0, 1.0, 0.0));
        if (rightVec.lengthSqr() < 1.0E-5) return new Vec3(1.0, 0.0, 0.0);
        return rightVec.normalize();
    }

    /**
     * Completes the basis with a vector perpendicular to both right and look, pointing upward for
     * a level gaze; world y is the fallback when the product is degenerate.
     */
    private static Vec3 getUpVector(Vec3 look, Vec3 rightVec) {
        Vec3 upVec = rightVec.cross(look);
        if (upVec.lengthSqr() < 1.0E-5) return new Vec3(0.0, 1.0, 0.0);
        return upVec.normalize();
    }

    private static OrbFormation getOrbFormation(int index) {
        return switch (index) {
            case 0 -> new OrbFormation(2.55, 0.0, 0.0, 0.0, 0.1);
            case 1 -> new OrbFormation(1.45, 0.0, 0.9, 0.0, 0.3);
            case 2 -> new OrbFormation(1.45, 0.0, -0.9, Math.PI, 0.3);
            case 3 -> new OrbFormation(1.45, 0.9, 0.0, Math.PI * 0.5, 0.3);
            case 4 -> new OrbFormation(1.45, -0.9, 0.0, Math.PI * 1.5, 0.3);
            case 5 -> new OrbFormation(0.35, 0.0, 1.55, Math.PI * 0.25, 0.45);
            case 6 -> new OrbFormation(0.35, 0.0, -1.55, Math.PI * 1.25, 0.45);
            case 7 -> new OrbFormation(0.35, 1.55, 0.0, Math.PI * 0.75, 0.45);
            case 8 -> new OrbFormation(0.35, -1.55, 0.0, Math.PI * 1.75, 0.45);
            default -> new OrbFormation(1.0, 0.0, 0.0, 0.0, 0.3);
        };
    }

    private static final class OrbFormation {
        final double forward; final double right; final double up; final double angle; final double spiralRadius;
        OrbFormation(double forward, double right, double up, double angle, double spiralRadius) {
            this.forward = forward; this.right = right; this.up = up; this.angle = angle; this.spiralRadius = spiralRadius;
        }
    }

    /**
     * Turns the display into a centred, billboarded Glacier Orb item by saving its current NBT,
     * replacing the billboard, item and transformation entries, and loading it back. The
     * transformation has no translation, a uniform 1.45 scale and identity left and right
     * rotations, and an interpolation duration of 0 applies changes without easing.
     */
    private static void setupOrbDisplay(Display.ItemDisplay orb, Vec3 pos) {
        // The position is set before saving, so the saved tag carries the spawn position through
        // load.
        orb.setPos(pos.x, pos.y, pos.z);
        CompoundTag t = new CompoundTag();
        orb.saveWithoutId(t);
        t.putString("billboard", "center");
        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.GLACIER_ORB.get()).toString());
        itemNbt.putInt("count", 1);
        t.put("item", itemNbt);
        CompoundTag trans = new CompoundTag();
        ListTag zeroList = new ListTag(); zeroList.add(FloatTag.valueOf(0.0f)); zeroList.add(FloatTag.valueOf(0.0f)); zeroList.add(FloatTag.valueOf(0.0f));
        ListTag scaleList = new ListTag(); scaleList.add(FloatTag.valueOf(1.45f)); scaleList.add(FloatTag.valueOf(1.45f)); scaleList.add(FloatTag.valueOf(1.45f));
        ListTag rotList = new ListTag(); rotList.add(FloatTag.valueOf(0.0f)); rotList.add(FloatTag.valueOf(0.0f)); rotList.add(FloatTag.valueOf(0.0f)); rotList.add(FloatTag.valueOf(1.0f));
        trans.put("translation", zeroList); trans.put("scale", scaleList); trans.put("left_rotation", rotList); trans.put("right_rotation", rotList);
        t.put("transformation", trans); t.putInt("interpolation_duration", 0);
        orb.load(t);
    }

    /**
     * Advances one glacier orb per server tick: it counts down life, checks the owner, steers
     * toward a target, moves by ORB_SPEED, then ends on the first enemy touched or on entering a
     * non-air block. Other entities and client-side ticks return at once.
     */
    @SubscribeEvent
    public static void onOrbTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay orb) || !orb.getTags().contains("glacier_orb") || orb.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) orb.level();
        CompoundTag pd = orb.getPersistentData();
        // Life is checked before it is lowered, so an orb starting at 120 moves on 120 ticks and
        // is discarded on the next one.
        if (pd.getInt("Life") <= 0) { orb.discard(); return; }
        pd.putInt("Life", pd.getInt("Life") - 1);
        pd.putInt("Age", pd.getInt("Age") + 1);

        // getPlayerByUUID searches only this level's players, so an owner in another dimension
        // also ends the orb.
        Player owner = pd.contains("Owner") ? world.getPlayerByUUID(pd.getUUID("Owner")) : null;
        if (owner == null || !owner.isAlive()) { orb.discard(); return; }

        // A heading that is zero or missing falls back to the owner's current look direction.
        Vec3 currentDir = safeNormalize(new Vec3(pd.getDouble("DX"), pd.getDouble("DY"), pd.getDouble("DZ")), owner.getLookAngle().normalize());

        // findOrbTarget may also set or clear TargetLock in the orb's data.
        LivingEntity target = findOrbTarget(world, orb, owner, currentDir);
        if (target != null) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 toTarget = targetCenter.subtract(orb.position());
            if (toTarget.lengthSqr() > 0.001) {
                double homingPower = 0.62;
                // Each tick the heading keeps 38% of itself and takes 62% toward the target before
                // renormalising. A heading of (1,0,0) with the target along (0,0,1) becomes
                // (0.38,0,0.62) normalized, about 58 degrees toward it in one tick.
                currentDir = currentDir.scale(1.0 - homingPower).add(toTarget.normalize().scale(homingPower)).normalize();
                // Storing the blended heading makes the turn build up across ticks.
                pd.putDouble("DX", currentDir.x);
                pd.putDouble("DY", currentDir.y);
                pd.putDouble("DZ", currentDir.z);
            }
        }

        Vec3 oldPos = orb.position();
        double speed = ORB_SPEED;
        Vec3 newPos = oldPos.add(currentDir.scale(speed));
        // The trail is drawn before setPos so that it spans exactly this tick's step.
        spawnTightTrail(world, oldPos, newPos);
        orb.setPos(newPos.x, newPos.y, newPos.z);

        // Entities within 0.5 blocks of the orb's box after the move are candidates; only the
        // first living non-ally in the list is hit.
        java.util.List<LivingEntity> hitEnemies = world.getEntitiesOfClass(LivingEntity.class, orb.getBoundingBox().inflate(0.5));
        for (LivingEntity victim : hitEnemies) {
            if (victim.isAlive() && !isAlly(victim, owner)) {
                // Clearing the hurt cooldown lets several orbs arriving on the same tick each deal
                // damage.
                victim.invulnerableTime = 0;
                // Motion from before hurt is saved, so the push set below replaces whatever
                // knockback hurt applied.
                Vec3 oldMotion = victim.getDeltaMovement();
                victim.hurt(world.damageSources().playerAttack(owner), pd.getFloat("OrbDmg"));

                // Knockback
                Vec3 knockDir = victim.position().subtract(orb.position());
                // If the victim stands exactly on the orb, the orb's heading supplies the push
                // direction.
                if (knockDir.lengthSqr() < 1.0E-5) knockDir = currentDir;
                knockDir = knockDir.normalize();
                double power = 0.4; double knockUp = 0.25;
                // Only x and z of the direction are scaled by 0.4; the lift is a fixed 0.25 added
                // to the previous vertical motion.
                victim.setDeltaMovement(oldMotion.add(knockDir.x * power, knockUp, knockDir.z * power));
                // hurtMarked flags the new velocity to be sent to the client.
                victim.hurtMarked = true;

                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, orb.getX(), orb.getY() + 1.0, orb.getZ(), 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, orb.getX(), orb.getY() + 1.0, orb.getZ(), 15, 0.3, 0.3, 0.3, 0.1);
                world.playSound(null, orb.getX(), orb.getY(), orb.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 1.5f);
                // Returning after discard keeps the block check from running on a removed orb.
                orb.discard();
                return;
            }
        }
        // The test uses the block cell that contains the orb's position, so only that point has to
        // enter a non-air block.
        if (!world.getBlockState(BlockPos.containing(orb.position())).isAir()) {
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, orb.getX(), orb.getY(), orb.getZ(), 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, orb.getX(), orb.getY(), orb.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
            world.playSound(null, orb.getX(), orb.getY(), orb.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.5f, 1.0f);
            orb.discard();
        }
    }

    /**
     * Keeps the existing lock while it is a living non-ally; otherwise it clears the lock and
     * searches from the orb's position along its heading. A new target is stored as TargetLock and
     * marked with a flash particle, so later ticks reuse it; when nothing qualifies, the orb flies
     * straight.
     */
    private static LivingEntity findOrbTarget(ServerLevel world, Display.ItemDisplay orb, Player owner, Vec3 currentDir) {
        CompoundTag pd = orb.getPersistentData();

        if (pd.contains("TargetLock")) {
            // getEntity returns null for an entity that is gone or not loaded, which fails the
            // check below and drops the lock.
            Entity locked = world.getEntity(pd.getUUID("TargetLock"));
            if (locked instanceof LivingEntity living && living.isAlive() && !isAlly(living, owner)) return living;
            pd.remove("TargetLock");
        }

        LivingEntity target = acquireTarget(world, owner, orb.position(), currentDir, ORB_SCAN_RANGE);
        if (target != null) {
            pd.putUUID("TargetLock", target.getUUID());
            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, orb.getX(), orb.getY(), orb.getZ(), 1, 0, 0, 0, 0);
        }
        return target;
    }

    private static Vec3 tickFormationPhase(ServerLevel world, Display.ItemDisplay orb, Player owner, CompoundTag pd, Vec3 currentDir, int age) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle().normalize();
        Vec3 rightVec = getRightVector(look);
        Vec3 upVec = getUpVector(look, rightVec);
        double forward = pd.getDouble("FormationForward");
        double right = pd.getDouble("FormationRight");
        double up = pd.getDouble("FormationUp");
        double angle = pd.getDouble("InitialAngle") + age * 0.65;
        double radius = pd.getDouble("SpiralRadius") * 0.6;
        Vec3 formationCenter = eye.add(look.scale(forward)).add(rightVec.scale(right)).add(upVec.scale(up));
        Vec3 spiralOffset = rightVec.scale(Math.cos(angle) * radius).add(upVec.scale(Math.sin(angle) * radius));
        Vec3 newPos = formationCenter.add(spiralOffset);
        pd.putDouble("DX", look.x); pd.putDouble("DY", look.y); pd.putDouble("DZ", look.z);
        LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, newPos.x, newPos.y, newPos.z, 1, 0.02, 0.02, 0.02, 0.0);
        if (age >= ORB_FORMATION_TICKS) {
            pd.putInt("Phase", 1); pd.putDouble("BaseX", newPos.x); pd.putDouble("BaseY", newPos.y); pd.putDouble("BaseZ", newPos.z);
            pd.putDouble("LastX", newPos.x); pd.putDouble("LastY", newPos.y); pd.putDouble("LastZ", newPos.z);
            pd.putDouble("DX", look.x); pd.putDouble("DY", look.y); pd.putDouble("DZ", look.z);
        }
        return newPos;
    }

    private static Vec3 tickLaunchPhase(ServerLevel world, Display.ItemDisplay orb, Player owner, CompoundTag pd, Vec3 currentDir, Vec3 rightVec, Vec3 upVec, int age) {
        Entity locked = null;
        if (pd.contains("TargetLock")) {
            locked = world.getEntity(pd.getUUID("TargetLock"));
            if (!(locked instanceof LivingEntity living) || !living.isAlive() || isAlly(living, owner)) {
                pd.remove("TargetLock");
                locked = null;
            }
        }
        if (locked == null) {
            LivingEntity target = acquireTarget(world, owner, orb.position(), currentDir, ORB_SCAN_RANGE);
            if (target != null) {
                pd.putUUID("TargetLock", target.getUUID()); pd.putInt("Homing", 1); locked = target;
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, orb.getX(), orb.getY(), orb.getZ(), 1, 0, 0, 0, 0);
            }
        }

        if (locked instanceof LivingEntity target) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 toTarget = safeNormalize(targetCenter.subtract(orb.position()), currentDir);
            double turnStrength = 0.62;
            currentDir = currentDir.scale(1.0 - turnStrength).add(toTarget.scale(turnStrength)).normalize();
            pd.putDouble("DX", currentDir.x); pd.putDouble("DY", currentDir.y); pd.putDouble("DZ", currentDir.z);
        }

        Vec3 base = new Vec3(pd.getDouble("BaseX"), pd.getDouble("BaseY"), pd.getDouble("BaseZ"));
        Vec3 newBase = base.add(currentDir.scale(ORB_SPEED));
        pd.putDouble("BaseX", newBase.x); pd.putDouble("BaseY", newBase.y); pd.putDouble("BaseZ", newBase.z);

        double radius = pd.getDouble("SpiralRadius");
        double angle = pd.getDouble("InitialAngle") + age * 0.92;

        if (pd.getInt("Homing") == 1) {
            radius *= 0.7;
            if (radius < 0.04) radius = 0.0;
            pd.putDouble("SpiralRadius", radius);
        }

        rightVec = getRightVector(currentDir);
        upVec = getUpVector(currentDir, rightVec);
        Vec3 spiralOffset = rightVec.scale(Math.cos(angle) * radius).add(upVec.scale(Math.sin(angle) * radius));

        Vec3 newPos = newBase.add(spiralOffset);
        pd.putDouble("LastX", newPos.x); pd.putDouble("LastY", newPos.y); pd.putDouble("LastZ", newPos.z);
        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, newPos.x, newPos.y, newPos.z, 2, 0.04, 0.04, 0.04, 0.015);

        return newPos;
    }

    /**
     * Picks the target with the lowest score, dist - dot × 10, among living non-allies within
     * range and at least ORB_SCAN_DOT along the heading, so direction weighs heavily. A target 10
     * blocks dead ahead scores 0 and beats one 5 blocks away at dot 0.3, which scores 2. Returns
     * null when none qualify; on equal scores the earlier one in the scan list is kept.
     */
    private static LivingEntity acquireTarget(ServerLevel world, Player owner, Vec3 orbPos, Vec3 currentDir, double range) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        java.util.List<LivingEntity> scanned = world.getEntitiesOfClass(LivingEntity.class, new AABB(orbPos, orbPos).inflate(range), e -> e.isAlive() && !isAlly(e, owner));
        for (LivingEntity target : scanned) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 toTargetRaw = targetCenter.subtract(orbPos);
            double dist = toTargetRaw.length();
            // A centre closer than 0.001 cannot be normalized and is skipped; the range test also
            // trims the query cube to a sphere.
            if (dist < 0.001 || dist > range) continue;
            Vec3 toTarget = toTargetRaw.normalize();
            double dot = currentDir.dot(toTarget);
            if (dot < ORB_SCAN_DOT) continue;
            double score = dist - dot * 10.0;
            if (score < bestScore) { bestScore = score; best = target; }
        }
        return best;
    }

    /**
     * Returns fallback unchanged when the squared length is below 1e-5, so callers pass a unit
     * vector there; otherwise it normalizes the value.
     */
    private static Vec3 safeNormalize(Vec3 value, Vec3 fallback) {
        if (value.lengthSqr() < 1.0E-5) return fallback;
        return value.normalize();
    }

    /**
     * Runs after each server player tick and handles three things in order: the pending orb
     * release, the skill cooldown, and the armor's attribute modifiers.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        int pendingDelay = pData.getInt(PENDING_DELAY);
        // While the delay counts down, a 3-tick slowness at amplifier 255 is renewed every tick,
        // so the player stays rooted until the orbs fire.
        if (pendingDelay > 0) {
            pData.putInt(PENDING_DELAY, pendingDelay - 1);
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 3, 255, false, false, false));
            // The release happens on the tick that reads 1. Both keys are removed before spawning,
            // so on later ticks the delay reads as 0 and cannot fire again.
            if (pendingDelay == 1) {
                float dmg = pData.getFloat(PENDING_DMG);
                pData.remove(PENDING_DELAY); pData.remove(PENDING_DMG);
                triggerGlacierOrbs(player, dmg);
            }
        }

        int cd = player.getPersistentData().getInt("GlacierArmor_CD");
        // The cooldown drops by one per player tick; executeServerSkill allows a new cast once it
        // reaches 0.
        if (cd > 0) player.getPersistentData().putInt("GlacierArmor_CD", cd - 1);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Attribute modifier IDs
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "glacier_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "glacier_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "glacier_armor_kb");

        // The fixed ids let the modifiers be found, compared and removed again on later ticks.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GLACIER_ARMOR.get()).ifPresentOrElse(r -> {
            // Missing custom data counts as level 0, which is treated as level 1 below.
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            // 0.334 / 0.167 / 0.010 per level
            int effectiveLvl = Math.max(1, lvl);
            // Worked example: level 30 gives 10.02 armor, 5.01 toughness and 0.3 knockback
            // resistance; levels 0 and 1 both give 0.334, 0.167 and 0.01.
            double armorBonus = (effectiveLvl * 0.334);
            double toughBonus = (effectiveLvl * 0.167);
            double kbBonus = (effectiveLvl * 0.010);
            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(idArmor);
                // A modifier is replaced only when it is absent or off by more than 0.001, so it
                // is not rebuilt every tick; transient modifiers are not saved with the player,
                // and this handler adds them again.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) { armorAttr.removeModifier(idArmor); armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE)); }
            }
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) { toughAttr.removeModifier(idTough); toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE)); }
            }
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) { kbAttr.removeModifier(idKb); kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE)); }
            }
        }, () -> {
            // When no active armor is found, each modifier is removed only if it is present.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });
    }

    /**
     * Client-only handler that replaces the item's tooltip with level, defense, total damage,
     * cooldown and gauge cost lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GlacierTooltip {
        /**
         * LOWEST priority runs this after other tooltip listeners, so its edits also apply to
         * their lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.GLACIER_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                // Existing entries containing Slot: are dropped before the custom Slot line is
                // inserted.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // When the event has no player entity, both the reduction and the bonus are zero.
                float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
                float bonusDmg = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

                // สูตรความเสียหาย
                int effectiveLvl = Math.max(1, lvl);
                // The cooldown in seconds follows the server formula: at level 30 it is (400 -
                // 160) / 20 = 12 s, and a cdr of 0.25 shows 9 s.
                float rawCdSec = (400.0f - Math.round((effectiveLvl - 1) * (160.0f / 29.0f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float orbDmg = (3.0f + ((effectiveLvl - 1) * 3.0f / 29.0f)) * (1.0f + bonusDmg);
                // The shown damage is the total for all nine orbs: 27 at level 1 with no bonus,
                // and 54 at level 30.
                float totalDmg = orbDmg * ORB_COUNT;

                // Values are rounded to one decimal and a trailing .0 is dropped, so 27.0 shows as
                // 27 while 40.5 stays 40.5.
                float dmgRounded = Math.round(totalDmg * 10.0f) / 10.0f;
                String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
                // Bonus and reduction are shown as whole percentages truncated by the int cast, so
                // 0.255 shows as +25%.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                String pad = "§r         ";
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:glacier_armor")).withColor(16777215));
                // The first tooltip entry is replaced rather than added to, putting an icon glyph
                // from the glacier_armor font in front of the name and level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eGlacier Armor +" + lvl)));

                // Custom entries are inserted from index 1 in order, so they sit directly under
                // the name and above whatever entries remain.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Ice Orb auto aim"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                // --- Gauge Cost ---
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
                // A trailing empty entry separates these lines from any remaining tooltip lines.
                event.getToolTip().add(i++, Component.literal(""));
            }
        }
    }
}
