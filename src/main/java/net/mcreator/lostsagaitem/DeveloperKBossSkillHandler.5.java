package net.mcreator.lostsagaitem;

import java.util.List;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(new Vector3f(0.1f, 0.9f, 0.2f), 1.3f);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.75f, 0.1f), 1.25f);
    private static final DustParticleOptions MAG_BLUE = new DustParticleOptions(new Vector3f(0.0f, 0.2f, 1.0f), 1.2f);
    private static final DustParticleOptions MAG_RED = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f);

    private static void tickRainbow(Entity marker) {
        if (!(marker.level() instanceof ServerLevel world)) return;
        tickLifeOnly(marker);
        Vec3 center = marker.position();
        double radius = 10.5;
        for (int i = 0; i < 90; i++) {
            // 90 points spaced 4 degrees apart close the ring, and the whole ring turns 3 degrees
            // per tick.
            double a = Math.toRadians(i * 4 + world.getGameTime() * 3L);
            float time = world.getGameTime() * 0.05f + i * 0.1f;
            // The three channels are offset by about a third and two thirds of a cycle. Each stays
            // in 0..1.
            Vector3f c = new Vector3f((float) Math.sin(time) * 0.5f + 0.5f, (float) Math.sin(time + 2.094f) * 0.5f + 0.5f, (float) Math.sin(time + 4.188f) * 0.5f + 0.5f);
            LostSagaParticleHelper.force(world, new DustParticleOptions(c, 2.0f), center.x + Math.cos(a) * radius, center.y + 0.1, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
        if (world.getGameTime() % 5L == 0) {
            // Taking the square root of the random value spreads drops evenly over the disc's area
            // instead of bunching at the centre.
            double r = radius * Math.sqrt(world.random.nextDouble());
            double a = world.random.nextDouble() * Math.PI * 2;
            Display.ItemDisplay drop = EntityType.ITEM_DISPLAY.create(world);
            if (drop != null) {
                drop.setPos(center.x + Math.cos(a) * r, center.y + 40.0, center.z + Math.sin(a) * r);
                CompoundTag tag = new CompoundTag();
                // The entity's own saved tag is taken after setPos, so load keeps the new
                // position. Only the item and billboard fields are replaced.
                drop.saveWithoutId(tag);
                CompoundTag item = new CompoundTag();
                item.putString("id", "lost_saga_item:none_item");
                item.putInt("count", 1);
                tag.put("item", item);
                tag.putString("billboard", "fixed");
                drop.load(tag);
                drop.addTag("DevKRainbowDrop");
                // The marker's Y is stored because the drop itself starts 40 blocks higher.
                drop.getPersistentData().putDouble("GroundY", center.y);
                // MixIndex is in 0..11.
                drop.getPersistentData().putInt("MixIndex", world.random.nextInt(12));
                world.addFreshEntity(drop);
            }
        }
    }

    private static void tickSpaceOrb(Entity orb) {
        if (!(orb.level() instanceof ServerLevel world)) return;
        var d = orb.getPersistentData();
        // A missing Life reads as 0, so such an orb bursts and is discarded at once. Losing its
        // target discards it without the burst.
        int life = d.getInt("Life");
        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, orb.getX(), orb.getY(), orb.getZ(), 80, 1.5, 1.5, 1.5, 0.5);
            playSound(world, orb.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.0f, 0.5f);
            orb.discard();
            return;
        }
        d.putInt("Life", life - 1);
        if (!d.hasUUID("TargetUUID")) {
            orb.discard();
            return;
        }
        Entity targetEntity = world.getEntity(d.getUUID("TargetUUID"));
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            orb.discard();
            return;
        }
        Vec3 dir = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(orb.position()).normalize();
        // The orb steps a fixed 1.1 blocks per tick toward the target's mid-height. It hits once
        // within 1.5 blocks (squared 2.25).
        orb.setPos(orb.getX() + dir.x * 1.1, orb.getY() + dir.y * 1.1, orb.getZ() + dir.z * 1.1);
        LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, orb.getX(), orb.getY(), orb.getZ(), 2, 0.5, 0.5, 0.5, 0.01);
        if (orb.distanceToSqr(target) < 2.25) {
            // Clearing the hurt cooldown lets this hit land even right after other damage.
            target.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, target, orb.position(), 1, 7, devKDamageSource(world, orb), 10.0f);
            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0, false, false));
            LostSagaParticleHelper.force(world, GOLD_DUST, target.getX(), target.getY() + 1, target.getZ(), 20, 1, 1, 1, 0.1);
            playSound(world, target.blockPosition(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.0f, 1.2f);
            orb.discard();
        }
    }

    private static void tickBarrier(Entity wall) {
        if (!(wall.level() instanceof ServerLevel world)) return;
        tickLifeOnly(wall);
        CompoundTag data = wall.getPersistentData();
        Vec3 center = new Vec3(data.getDouble("CenterX"), data.getDouble("CenterY"), data.getDouble("CenterZ"));
        Vec3 right = new Vec3(data.getDouble("RightX"), 0.0, data.getDouble("RightZ")).normalize();
        Vec3 forward = new Vec3(data.getDouble("ForwardX"), 0.0, data.getDouble("ForwardZ")).normalize();
        for (int i = 0; i < 15; i++) {
            double offsetW = (world.random.nextFloat() - 0.5) * 13.0;
            double offsetH = world.random.nextFloat() * 5.0;
            double offsetD = (world.random.nextFloat() - 0.5) * 0.5;
            double px = center.x + right.x * offsetW + forward.x * offsetD;
            double py = center.y + offsetH;
            double pz = center.z + right.z * offsetW + forward.z * offsetD;
            LostSagaParticleHelper.force(world, ParticleTypes.FALLING_HONEY, px, py, pz, 1, 0, 0, 0, 0);
            if (world.random.nextInt(3) == 0) LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, px, py, pz, 1, 0, 0, 0, 0);
        }
        AABB area = new AABB(center.x - 7.0, center.y - 1.0, center.z - 7.0, center.x + 7.0, center.y + 6.0, center.z + 7.0);
        for (Entity e : world.getEntitiesOfClass(Entity.class, area, Entity::isAlive)) {
            if (e instanceof DeveloperKEntity || e == wall) continue;

            Vec3 diff = e.position().subtract(center);
            double dotForward = diff.dot(forward);
            double dotRight = diff.dot(right);
            // The band is 13 wide along right (matching the ±6.5 particle spread), 6 tall from
            // center.y - 0.5, and under 2 thick along forward. The ±7 query box still covers a 6.5
            // half-length wall turned diagonally.
            if (Math.abs(dotRight) > 6.5 || e.getY() < center.y - 0.5 || e.getY() > center.y + 5.5 || Math.abs(dotForward) >= 1.0) {
                continue;
            }

            if (e instanceof LivingEntity living) {
                // An entity exactly on the wall plane (dotForward 0) is pushed toward -forward.
                double pushMultiplier = dotForward > 0.0 ? 1.0 : -1.0;
                living.setDeltaMovement(forward.x * pushMultiplier * 1.5, 0.3, forward.z * pushMultiplier * 1.5);
                DevKSkillBalance.hurtWithShield(world, living, wall.position(), 1, 12, devKDamageSource(world, wall), 20.0f);
                // This marks the new velocity to be sent to the client.
                living.hurtMarked = true;
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, living.getX(), living.getY() + 1, living.getZ(), 1, 0, 0, 0, 0);
                playSound(world, living.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0f, 1.5f);
            }
        }
    }

    private static void tickDruid(Entity marker) {
        if (!(marker.level() instanceof ServerLevel world)) return;
        var data = marker.getPersistentData();
        int life = data.getInt("Life");
        if (life <= 0) {
            if (data.contains("TerraformMemory")) {
                // Type 10 selects compound entries. Only the block id is stored, so each block
                // comes back in its default state, not its recorded properties.
                ListTag memory = data.getList("TerraformMemory", 10);
                for (int i = 0; i < memory.size(); i++) {
                    CompoundTag blockData = memory.getCompound(i);
                    BlockPos p = new BlockPos(blockData.getInt("X"), blockData.getInt("Y"), blockData.getInt("Z"));
                    ResourceLocation id = ResourceLocation.parse(blockData.getString("State"));
                    BlockState original = ((Block) BuiltInRegistries.BLOCK.get(id)).defaultBlockState();
                    world.setBlockAndUpdate(p, original);
                }
            }
            playSound(world, marker.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5f, 1.5f);
            marker.discard();
            return;
        }
        data.putInt("Life", life - 1);
        double cx = marker.getX(), cy = data.getDouble("PlatformY"), cz = marker.getZ();
        double radius = 6.0;
        for (int i = 0; i < 10; i++) {
            // The square root gives an even spread over the disc's area.
            double r = radius * Math.sqrt(world.random.nextDouble());
            double theta = world.random.nextDouble() * Math.PI * 2;
            double px = cx + r * Math.cos(theta);
            double pz = cz + r * Math.sin(theta);
            LostSagaParticleHelper.force(world, GREEN_DUST, px, cy + 1.0 + world.random.nextDouble() * 1.5, pz, 1, 0, 0, 0, 0);
        }
        if (data.hasUUID("OwnerUUID")) {
            Entity owner = world.getEntity(data.getUUID("OwnerUUID"));
            if (owner instanceof DeveloperKEntity devk && devk.isAlive()) {
                // The distance check uses DevK's own Y, so only horizontal distance counts. The
                // owner must be within 6 blocks of the centre and not below the platform.
                if (devk.distanceToSqr(cx, devk.getY(), cz) <= radius * radius && devk.getY() >= cy) {
                    // This is refreshed every tick the owner stands on the platform.
                    devk.getPersistentData().putInt("DevKDruidInvul", 5);
                    addGreenGlow(world, devk, "DruidGreenTeam", 10);
                }
            }
        }
    }

    private static void tickLivingEffects(LivingEntity living) {
        var d = living.getPersistentData();
        if (d.getInt("DevKDimCaptured") > 0 && living.level() instanceof ServerLevel world) tickDevKDimCaptured(world, living);
        // An ice-bombed entity skips the magnet, galaxy, parasite and panda handling for as long
        // as the flag is set. Dimension capture is checked first and keeps running.
        if (d.getBoolean("DevKIceBomb")) return;
        if (d.getInt("DevKMagTimer") > 0) {
            int t = d.getInt("DevKMagTimer") - 1;
            d.putInt("DevKMagTimer", t);
            if (living.level() instanceof ServerLevel world)
                LostSagaParticleHelper.force(world, d.getBoolean("DevKMagRed") ? MAG_RED : MAG_BLUE, living.getX(), living.getY() + 1, living.getZ(), 1, 0.3, 0.3, 0.3, 0.02);
            // The 10-tick slow falling is reapplied every tick, at amplifier 1 for red and 0 for
            // blue. It lapses soon after the timer ends.
            living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, d.getBoolean("DevKMagRed") ? 1 : 0, false, false));
            // Both keys are dropped together so the colour flag cannot outlive its timer.
            if (t <= 0) {
                d.remove("DevKMagTimer");
                d.remove("DevKMagRed");
            }
        }
        if (living.hasEffect(LostSagaItemModMobEffects.NEW_GALAXY) && living.level() instanceof ServerLevel world) tickGalaxyTarget(world, living);
        if (d.getInt("ParasiteMobTimer") > 0) {
            d.putInt("ParasiteMobTimer", d.getInt("ParasiteMobTimer") - 1);
            if (living.tickCount % 10 == 0) {
                // Every 10 ticks the entity turns randomly by up to ±90 degrees.
                living.setYRot(living.getYRot() + (living.level().random.nextFloat() - 0.5f) * 180f);
                living.yBodyRot = living.getYRot();
                living.yHeadRot = living.getYRot();
            }
            Vec3 look = living.getLookAngle();
            // Horizontal speed is forced to 0.25 along the look direction while vertical motion is
            // kept.
            living.setDeltaMovement(look.x * 0.25, living.getDeltaMovement().y, look.z * 0.25);
            // There is a 1 in 20 chance per tick of jumping, and only when grounded.
            if (living.level().random.nextInt(20) == 0 && living.onGround()) {
                living.jumpFromGround();
            }
        }
        if (d.getInt("DevKPandaBounceTicks") > 0) {
            d.putInt("DevKPandaBounceTicks", d.getInt("DevKPandaBounceTicks") - 1);
            if (living.horizontalCollision && living.level() instanceof ServerLevel world) {
                DevKSkillBalance.hurtWithShield(world, living, living.position(), 1, 11, world.damageSources().flyIntoWall(), 20.0f);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, living.getX(), living.getY() + 1, living.getZ(), 15, 0.5, 0.5, 0.5, 0.1);
                playSound(world, living.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0f, 0.8f);
                // Removing the counter makes only the first wall collision in the window deal
                // damage.
                d.remove("DevKPandaBounceTicks");
            }
        }
    }

    private static void tickGalaxyTarget(ServerLevel world, LivingEntity target) {
        // DeveloperKEntity never keeps the galaxy effect; it and its data keys are stripped on the
        // first tick.
        if (target instanceof DeveloperKEntity) {
            var self = target.getPersistentData();
            target.removeEffect(LostSagaItemModMobEffects.NEW_GALAXY);
            self.remove("GalaxyOwnerDevK");
            self.remove("GalaxyDamage");
            return;
        }

        var nbt = target.getPersistentData();
        MobEffectInstance galaxyEffect = target.getEffect(LostSagaItemModMobEffects.NEW_GALAXY);
        if (galaxyEffect == null) {
            nbt.remove("GalaxyOwnerDevK");
            nbt.remove("GalaxyDamage");
            return;
        }

        int timer = galaxyEffect.getDuration();
        double speed = 0.15;
        double orbitRadius = 2.0;
        // The orbit angle advances 0.15 rad per tick as the effect's remaining duration counts
        // down. At 1200 ticks left it is 0, and at 1190 it is (1200 - 1190) * 0.15 = 1.5 rad.
        double angle = (1200 - timer) * speed;

        double px = target.getX() + Math.cos(angle) * orbitRadius;
        double py = target.getY() + (target.getBbHeight() / 2.0);
        double pz = target.getZ() + Math.sin(angle) * orbitRadius;

        LostSagaParticleHelper.force(world, (SimpleParticleType) LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), px, py, pz, 3, 0, 0, 0, 0);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, px, py, pz, 1, 0.05, 0.05, 0.05, 0.01);
        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.1F, 0.1F, 0.1F), 0.8F), px, py, pz, 2, 0.1, 0.1, 0.1, 0);

        AABB particleBox = new AABB(px - 0.5, py - 0.5, pz - 0.5, px + 0.5, py + 0.5, pz + 0.5);

        // A live DeveloperKEntity within 0.35 of the orb's box cancels this whole tick, including
        // the detonation that timer <= 1 would otherwise force.
        boolean touchDevK = !world.getEntitiesOfClass(DeveloperKEntity.class, particleBox.inflate(0.35), Entity::isAlive).isEmpty();

        if (touchDevK) return;

        boolean hitMob = !world.getEntitiesOfClass(LivingEntity.class, particleBox, e -> e != target && !(e instanceof DeveloperKEntity) && e.isAlive()).isEmpty();

        BlockPos pos = BlockPos.containing(px, py, pz);
        boolean hitBlock = !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty();

        if (hitMob || hitBlock || timer <= 1) {
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, px, py, pz, 1, 0, 0, 0, 0);
            playSound(world, px, py, pz, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5f, 1.0f);

            AABB explosionBox = new AABB(px - 2.5, py - 2.5, pz - 2.5, px + 2.5, py + 2.5, pz + 2.5);
            float dmg = nbt.getFloat("GalaxyDamage");

            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, explosionBox, e -> !(e instanceof DeveloperKEntity) && e.isAlive())) {
                victim.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, victim, target.position(), 1, 8, devKDamageSource(world, target), dmg);
                double dx = victim.getX() - px;
                double dz = victim.getZ() - pz;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // A victim straight above or below the blast point has zero horizontal distance.
                // It skips the division and gets only the 0.4 upward push.
                if (dist != 0) {
                    dx /= dist;
                    dz /= dist;
                }
                victim.setDeltaMovement(victim.getDeltaMovement().add(dx * 0.5, 0.4, dz * 0.5));
                victim.hurtMarked = true;
            }

            // The effect and its owner and damage keys are cleared together once the orb
            // detonates.
            target.removeEffect(LostSagaItemModMobEffects.NEW_GALAXY);
            nbt.remove("GalaxyOwnerDevK");
            nbt.remove("GalaxyDamage");
        }
    }

    private static void tickEclipse(ServerLevel world, DeveloperKEntity devk) {
        double radius = 4.0;
        double speed = 0.15;
        // At 0.15 rad per tick, one revolution takes about 2π / 0.15 ≈ 42 ticks.
        double a = devk.tickCount * speed;
        double gx = devk.getX() + Math.cos(a) * radius;
        double gz = devk.getZ() + Math.sin(a) * radius;
        // The black point sits opposite the gold one on the same 4-block circle.
        double bx = devk.getX() + Math.cos(a + Math.PI) * radius;
        double bz = devk.getZ() + Math.sin(a + Math.PI) * radius;
        double y = devk.getY() + 1.2;
        LostSagaParticleHelper.force(world, (SimpleParticleType) LostSagaItemModParticleTypes.ECLIPSE_GOLD.get(), gx, y, gz, 1, 0, 0, 0, 0);
        LostSagaParticleHelper.force(world, (SimpleParticleType) LostSagaItemModParticleTypes.ECLIPSE_BLACK.get(), bx, y, bz, 1, 0, 0, 0, 0);
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(gx - 0.7, y - 0.7, gz - 0.7, gx + 0.7, y + 0.7, gz + 0.7))) if (canHit(devk, e)) e.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, ccTicks(devk), 0, false, false, true));
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(bx - 0.7, y - 0.7, bz - 0.7, bx + 0.7, y + 0.7, bz + 0.7))) if (canHit(devk, e)) {
            // The black point can damage the same entity on consecutive ticks because the cooldown
            // is cleared first.
            e.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, e, new Vec3(bx, y, bz), 1, 16, world.damageSources().mobAttack(devk), 10.0f);
        }
    }

    /**
     * A missing Life key reads as 0, so an entity spawned without it is discarded on its first
     * tick. The caller still runs the rest of its body once on that tick.
     */
    private static void tickLifeOnly(Entity entity) {
        int life = entity.getPersistentData().getInt("Life");
        if (life <= 0) {
            entity.discard();
            return;
        }
        entity.getPersistentData().putInt("Life", life - 1);
    }

}
