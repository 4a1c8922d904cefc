/*
 * A summoned explosive mob that hunts a target and blows itself up on contact. On the server,
 * aiStep counts down an optional lifetime under TB_LifeTimer in persistent data. When the mob has
 * no valid target, aiStep picks the closest entity within 64 blocks that canAttack allows, then
 * either steers straight at it or calls explode once close. explode reads damage and level from
 * TB_Dmg and TB_Evo, spawns particles and visual-only lightning, and deals magic damage with
 * knockback to attackable entities around it before discarding the mob. When an owner is set under
 * SummonMasterUUID, canAttack keeps that owner, villagers, the owner's other summons and tamed
 * pets out of both targeting and the blast.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class ThunderbirdSummonEntity extends Monster {
    public ThunderbirdSummonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(false);
        this.setCustomName(Component.literal("Thunderbird Summon"));
        this.setCustomNameVisible(false);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Without an owner key the vanilla rules apply, so none of the exclusions below hold for
        // unowned summons.
        if (!this.getPersistentData().contains("SummonMasterUUID")) return super.canAttack(target);

        UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");

        if (target.getUUID().equals(ownerId)) return false;
        if (target instanceof Villager) return false;
        if (target.getPersistentData().contains("SummonMasterUUID")) {
            if (target.getPersistentData().getUUID("SummonMasterUUID").equals(ownerId)) return false;
        }
        if (target instanceof TamableAnimal tame) {
            // Skips a pet whose owner UUID matches the master; an untamed animal has a null owner
            // UUID, and ownerId.equals(null) is false.
            if (ownerId.equals(tame.getOwnerUUID())) return false;
        }

        return super.canAttack(target);
    }

    private void explode() {
        // Returns without a second blast if the mob was already removed.
        if (this.isRemoved()) return;

        if (this.level() instanceof ServerLevel world) {
            // Missing keys read as 0, giving a zero-damage blast at the basic level.
            float dmg = this.getPersistentData().getFloat("TB_Dmg");
            int evo = this.getPersistentData().getInt("TB_Evo");

            DustParticleOptions yellowDust = new DustParticleOptions(new Vector3f(1f, 1f, 0f), 1.5f);
            world.sendParticles(yellowDust, this.getX(), this.getY() + 1.0, this.getZ(), 30, 0.5, 0.5, 0.5, 0.1);

            // EVOLUTION 3 (EVO 3+): 3 KILATAN PETIR + KNOCKBACK
            if (evo >= 3) {
                LightningBolt l1 = EntityType.LIGHTNING_BOLT.create(world);
                LightningBolt l2 = EntityType.LIGHTNING_BOLT.create(world);
                LightningBolt l3 = EntityType.LIGHTNING_BOLT.create(world);

                // The three bolts, one at the centre and two 1.5 blocks diagonally to either side,
                // spawn only if all three were created; the damage below runs either way.
                if (l1 != null && l2 != null && l3 != null) {
                    l1.moveTo(this.getX(), this.getY(), this.getZ());
                    l1.setVisualOnly(true);
                    world.addFreshEntity(l1);

                    l2.moveTo(this.getX() + 1.5, this.getY(), this.getZ() + 1.5);
                    l2.setVisualOnly(true);
                    world.addFreshEntity(l2);

                    l3.moveTo(this.getX() - 1.5, this.getY(), this.getZ() - 1.5);
                    l3.setVisualOnly(true);
                    world.addFreshEntity(l3);
                }

                // inflate grows the box by 3 blocks on every side, against 1 block in the basic
                // branch.
                AABB aoe = this.getBoundingBox().inflate(3.0);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoe, e -> e.isAlive() && this.canAttack(e));

                for (LivingEntity t : targets) {
                    t.hurt(world.damageSources().magic(), dmg);
                    // Pushes each target away from the mob: a target 3 blocks due east gives (1,
                    // 0, 0) and velocity (0.8, 0.4, 0). Only x and z of the 3D unit vector are
                    // used, so a target mostly above or below gets a weaker sideways push.
                    Vec3 kb = t.position().subtract(this.position()).normalize();
                    t.setDeltaMovement(kb.x * 0.8, 0.4, kb.z * 0.8);
                    t.hurtMarked = true;
                }

            } else {
                LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(world);
                if (lightning != null) {
                    lightning.moveTo(this.getX(), this.getY(), this.getZ());
                    lightning.setVisualOnly(true);
                    world.addFreshEntity(lightning);
                }
                AABB aoe = this.getBoundingBox().inflate(1.0);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoe, e -> e.isAlive() && this.canAttack(e));
                for (LivingEntity t : targets) {
                    t.hurt(world.damageSources().magic(), dmg);
                    Vec3 kb = t.position().subtract(this.position()).normalize();
                    t.setDeltaMovement(kb.x * 0.8, 0.4, kb.z * 0.8);
                    t.hurtMarked = true;
                }
            }
        }
        this.discard();
    }

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.level().isClientSide()) return;

        // The lifetime runs only when TB_LifeTimer starts above 0: a value of 1 is written as 0
        // and the mob is discarded that same tick, while 0 or a missing key means no limit.
        int life = this.getPersistentData().getInt("TB_LifeTimer");
        if (life > 0) {
            this.getPersistentData().putInt("TB_LifeTimer", life - 1);
            if (life - 1 <= 0) {
                this.discard();
                return;
            }
        }

        // JARAK PELACAKAN BESAR (64 Blok)
        if (this.getTarget() == null || !this.getTarget().isAlive() || !this.canAttack(this.getTarget())) {
            // Retargets only when the current target is missing, dead or no longer attackable,
            // searching 64 blocks beyond the hitbox in each direction.
            AABB scanArea = this.getBoundingBox().inflate(64.0);
            List<LivingEntity> nearEnemies = this.level().getEntitiesOfClass(LivingEntity.class, scanArea,
                    e -> e != this && e.isAlive() && this.canAttack(e));

            if (!nearEnemies.isEmpty()) {
                nearEnemies.sort(Comparator.comparingDouble(this::distanceToSqr));
                this.setTarget(nearEnemies.get(0));
            } else {
                this.setTarget(null);
            }
        }

        // KEJAR & LEDAK
        if (this.getTarget() != null) {
            LivingEntity target = this.getTarget();

            // DISTANCE CHECK: Jika jarak <= 1.5 atau tabrakan -> BOOM
            if (this.getBoundingBox().inflate(0.5).intersects(target.getBoundingBox()) || this.distanceTo(target) <= 1.5) {
                this.explode();
            } else {
                // Kejar
                Vec3 dir = target.position().subtract(this.position());
                // The vertical difference is dropped before normalising, so the chase is purely
                // horizontal; a target straight above gives a zero vector and no sideways motion.
                Vec3 horizontalDir = new Vec3(dir.x, 0, dir.z).normalize();
                double speed = 0.6;
                // Sets horizontal speed directly to 0.6 per tick and keeps vertical speed, so
                // gravity still acts. For dx 3 and dz 4, the unit vector (0.6, 0, 0.8) gives
                // (0.36, y, 0.48).
                this.setDeltaMovement(horizontalDir.x * speed, this.getDeltaMovement().y, horizontalDir.z * speed);

                double d0 = target.getX() - this.getX();
                double d1 = target.getZ() - this.getZ();
                // atan2 measures from +X, and subtracting 90 gives Minecraft
                // yaw, where 0 faces +Z. For example, a target due +Z gives 90 - 90 = 0.
                float targetYaw = (float)(Math.atan2(d1, d0) * Mth.RAD_TO_DEG) - 90.0F;
                // Rotation, body and head all get the same yaw, so the whole model faces the
                // target.
                this.setYRot(targetYaw);
                this.setYBodyRot(targetYaw);
                this.setYHeadRot(targetYaw);
            }
        }
    }

    public SoundEvent getAmbientSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwekkwekwek"));
    }

    public SoundEvent getHurtSound(DamageSource ds) {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwek1"));
    }

    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwek1"));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Player-caused, fall and magic damage are all refused, so magic blasts like the one
        // explode deals cannot hurt it.
        if (source.getEntity() instanceof Player) return false;
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.MAGIC)) return false;
        return super.hurt(source, amount);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.45D)
                .add(Attributes.ARMOR, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 1024.0D);
    }
}
