/*
 * Defines a short-lived exploding spider summon that drops to a landing height, then hunts and
 * blows up on contact or after a timeout. Ownership is read from the persistent data of the spider
 * and of other entities, under any of three UUID keys. A single protection test built on that
 * ownership gates the target search, melee hits and the blast damage. The server tick handles the
 * descent first and returns, so the age counter starts only after landing. The explosion, reached
 * by age or by a melee hit, damages the current target, shows dust and sound, and removes the
 * spider.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class DrSpiderSummonEntity extends Monster {

    /**
     * Cream and brown dust at scale 1.2, emitted together as the burst in explode().
     */
    private static final DustParticleOptions CREAM_MIX =
            new DustParticleOptions(new Vector3f(1.00f, 0.96f, 0.74f), 1.2f);

    private static final DustParticleOptions BROWN_MIX =
            new DustParticleOptions(new Vector3f(0.45f, 0.34f, 0.22f), 1.2f);

    public DrSpiderSummonEntity(EntityType<DrSpiderSummonEntity> type, Level world) {
        super(type, world);
        // Killing this summon gives no experience.
        xpReward = 0;
    }

    /**
     * Keys are tried in a fixed order and the first one present wins: data holding both
     * SummonMasterUUID and OwnerUUID yields the SummonMasterUUID value. Null means the spider is
     * unowned, which changes how isProtectedTarget and hurt behave.
     */
    private UUID getMasterUUIDSafe() {
        CompoundTag data = this.getPersistentData();

        if (data.hasUUID("SummonMasterUUID")) {
            return data.getUUID("SummonMasterUUID");
        }

        if (data.hasUUID("OwnerUUID")) {
            return data.getUUID("OwnerUUID");
        }

        if (data.hasUUID("SummonOwnerUUID")) {
            return data.getUUID("SummonOwnerUUID");
        }

        return null;
    }

    /**
     * Resolves the owner UUID to a loaded entity. The result is null on the client, or when no
     * entity with that UUID is loaded in this level.
     */
    private Entity getMasterEntitySafe() {
        UUID ownerId = getMasterUUIDSafe();
        if (ownerId == null) {
            return null;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(ownerId);
        }

        return null;
    }

    /**
     * True when any of the three owner keys on the other entity equals ownerId. Unlike
     * getMasterUUIDSafe, every key is checked, so an entity whose SummonMasterUUID differs but
     * whose OwnerUUID matches still counts.
     */
    private boolean hasSameOwner(Entity entity, UUID ownerId) {
        if (entity == null || ownerId == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();

        if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(ownerId)) {
            return true;
        }

        if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(ownerId)) {
            return true;
        }

        if (data.hasUUID("SummonOwnerUUID") && data.getUUID("SummonOwnerUUID").equals(ownerId)) {
            return true;
        }

        return false;
    }

    /**
     * A broad test: a registry path containing "summon", one of three summon flags, or any owner
     * key makes the entity count as a summon, whoever owns it.
     */
    private boolean isSummonEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        CompoundTag data = entity.getPersistentData();

        return id.contains("summon")
                || data.getBoolean("IsPlayerSummon")
                || data.getBoolean("IsBugsSummon")
                || data.getBoolean("IsLichSummon")
                || data.hasUUID("SummonMasterUUID")
                || data.hasUUID("OwnerUUID")
                || data.hasUUID("SummonOwnerUUID");
    }

    /**
     * Matched by class or by several spellings in the entity type's registry path.
     */
    private boolean isDeveloperK(Entity entity) {
        if (entity == null) {
            return false;
        }

        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();

        return entity instanceof DeveloperKEntity
                || id.contains("developer_k")
                || id.contains("developerk")
                || id.contains("devk");
    }

    /**
     * True means the spider must not attack. A null target or the spider itself is always
     * protected. When unowned, it spares only other spiders of this class, summons, and entities
     * isDeveloperK matches, so villagers and players can be attacked. When owned, it spares the
     * owner, summons of the same owner, villagers and armor stands. It spares players only if the
     * owner is a loaded player, because getMasterEntitySafe returns null otherwise.
     */
    private boolean isProtectedTarget(Entity target) {
        if (target == null) {
            return true;
        }

        if (target == this) {
            return true;
        }

        UUID ownerId = getMasterUUIDSafe();
        if (ownerId == null) {
            return target instanceof DrSpiderSummonEntity
                    || isSummonEntity(target)
                    || isDeveloperK(target);
        }

        if (target.getUUID().equals(ownerId)) {
            return true;
        }

        if (hasSameOwner(target, ownerId)) {
            return true;
        }

        // A player-owned spider never targets other players
        Entity owner = getMasterEntitySafe();
        if (owner instanceof Player && target instanceof Player) {
            return true;
        }

        if (target instanceof Villager) {
            return true;
        }

        if (target instanceof ArmorStand) {
            return true;
        }

        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();

        // Melee at 1.4x speed; false means the goal does not keep pursuing a target it cannot see.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.4, false));

        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));

        // Interval 0 lets the search run on every check, and the two false flags drop the
        // line-of-sight and reachability requirements, so the predicate does the selecting.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal(this, LivingEntity.class, 0, false, false,
                entity -> entity instanceof LivingEntity living
                        && living.isAlive()
                        && !isProtectedTarget(living)));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // A protected entity reached in melee clears the target instead of being hit, so the goal
        // stops chasing it.
        if (isProtectedTarget(target)) {
            this.setTarget(null);
            return false;
        }

        // The blast hits getTarget() and removes the spider before the normal melee hit is made.
        explode();
        return super.doHurtTarget(target);
    }

    @Override
    public void tick() {
        super.tick();

        // Descent and aging counters are updated only on the server.
        if (this.level().isClientSide())
            return;

        CompoundTag data = this.getPersistentData();

        // Descend toward TargetY, then restore physics and gravity on landing
        if (data.getBoolean("IsDropping")) {
            double targetY = data.getDouble("TargetY");

            // The spider falls a fixed 0.25 blocks per tick. Within 1.2 blocks of TargetY,
            // collision turns back on so it settles on the ground; within 0.1, the drop ends and
            // gravity and vulnerability return. Example: from TargetY + 5 it takes 16 ticks to
            // reach TargetY + 1.2.
            this.setDeltaMovement(0, -0.25, 0);

            if (this.getY() <= targetY + 1.2) {
                this.noPhysics = false;

                if (this.getY() <= targetY + 0.1) {
                    data.putBoolean("IsDropping", false);
                    this.setNoGravity(false);
                    this.setInvulnerable(false);
                }
            }

            // Returning here skips aging, so the 200-tick lifetime counts from landing.
            return;
        }

        // Self-destruct after 200 ticks
        if (data.getInt("SpiderAge") >= 200) {
            explode();
        } else {
            data.putInt("SpiderAge", data.getInt("SpiderAge") + 1);
        }
    }

    private void explode() {
        // Off the server there is no damage or effect; the spider is just removed.
        if (!(this.level() instanceof ServerLevel serverWorld)) {
            this.discard();
            return;
        }

        // Both values come from persistent data and read as 0 when missing, giving a blast of 0
        // damage and no poison.
        float dmg = this.getPersistentData().getFloat("SpiderBombDmg");
        int evo = this.getPersistentData().getInt("SpiderEvo");

        LivingEntity target = this.getTarget();

        // Protection is checked again because getTarget() returns whatever target is set, not only
        // ones the filtered goal picked.
        if (target != null && target.isAlive() && !isProtectedTarget(target)) {
            // Clearing invulnerableTime lets the blast land even if the target was hurt within its
            // invulnerability window.
            target.invulnerableTime = 0;
            target.hurt(serverWorld.damageSources().mobAttack(this), dmg);

            if (evo >= 1) {
                // At evolution 1 or higher, adds Poison at amplifier 2 (level III) for 40 ticks.
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 2));
            }
        }

        LostSagaParticleHelper.force(
                serverWorld,
                CREAM_MIX,
                this.getX(),
                this.getY() + 0.5,
                this.getZ(),
                20,
                0.3,
                0.3,
                0.3,
                0.05);

        LostSagaParticleHelper.force(
                serverWorld,
                BROWN_MIX,
                this.getX(),
                this.getY() + 0.5,
                this.getZ(),
                20,
                0.3,
                0.3,
                0.3,
                0.05);

        serverWorld.playSound(
                null,
                this.blockPosition(),
                SoundEvents.SPIDER_DEATH,
                SoundSource.PLAYERS,
                1f,
                1.5f);

        // die() runs death handling with a generic source before the entity is removed.
        this.die(serverWorld.damageSources().generic());
        this.discard();
    }

    /**
     * Fall damage is blocked here, by the empty checkFallDamage, and again in hurt.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.FALL)) {
            return false;
        }

        // With no owner, only fall damage is ignored. Damage with no attacking entity, such as
        // lava, always goes through.
        Entity attacker = source.getEntity();
        UUID ownerId = getMasterUUIDSafe();

        // Ignore damage from the owner and from the owner's other summons
        if (attacker != null && ownerId != null) {
            if (attacker.getUUID().equals(ownerId)) {
                return false;
            }

            if (hasSameOwner(attacker, ownerId)) {
                return false;
            }
        }

        return super.hurt(source, amount);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    /**
     * One health point, so any damage that gets through kills it. Attack damage 1 is only the
     * plain melee hit; the blast uses SpiderBombDmg.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }
}
