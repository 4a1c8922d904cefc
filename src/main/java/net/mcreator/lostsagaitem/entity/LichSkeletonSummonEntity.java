/*
 * A short-lived summoned skeleton that walks to its target with melee AI and explodes on contact,
 * after 120 ticks, when hurt, or on death. getOwnerEntity() reads the owner from persistent-data
 * UUIDs in the order SummonMasterUUID, DevKOwnerUUID, OwnerUUID, and the isAlly overloads use that
 * owner to decide whom it won't target or damage. When DevKSummonHelper marks it as such a summon,
 * that helper supplies lifetime, target lock and hit filtering instead. explode() runs at most
 * once per entity through the HasExploded flag. It hurts living entities within 1.5 blocks with
 * the stored LichBombDmg, adds effects by LichEvo, and removes the entity.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.List;

import net.mcreator.lostsagaitem.DevKSummonHelper;
import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LichSkeletonSummonEntity extends Monster {

    /**
     * Shared dust options for the two-colour explosion burst.
     */
    private static final DustParticleOptions LIGHT_GREEN = new DustParticleOptions(new org.joml.Vector3f(0.4f, 1.0f, 0.4f), 1.6f);
    private static final DustParticleOptions DARK_GREEN = new DustParticleOptions(new org.joml.Vector3f(0.0f, 0.5f, 0.0f), 1.6f);

    public LichSkeletonSummonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.xpReward = 0;
    }

    private net.minecraft.world.entity.player.Player getOwnerPlayer() {
        Entity owner = getOwnerEntity();
        return owner instanceof net.minecraft.world.entity.player.Player player ? player : null;
    }

    /**
     * Each key is tried first as any loaded entity, then as a player; DevKOwnerUUID has no player
     * fallback. On the client this always returns null.
     */
    private Entity getOwnerEntity() {
        if (level() instanceof ServerLevel world) {
            if (getPersistentData().hasUUID("SummonMasterUUID")) {
                Entity owner = world.getEntity(getPersistentData().getUUID("SummonMasterUUID"));
                if (owner != null) return owner;

                net.minecraft.world.entity.player.Player player = world.getPlayerByUUID(getPersistentData().getUUID("SummonMasterUUID"));
                if (player != null) return player;
            }
            if (getPersistentData().hasUUID("DevKOwnerUUID")) {
                Entity owner = world.getEntity(getPersistentData().getUUID("DevKOwnerUUID"));
                if (owner != null) return owner;
            }
            if (getPersistentData().hasUUID("OwnerUUID")) {
                Entity owner = world.getEntity(getPersistentData().getUUID("OwnerUUID"));
                if (owner != null) return owner;

                net.minecraft.world.entity.player.Player player = world.getPlayerByUUID(getPersistentData().getUUID("OwnerUUID"));
                if (player != null) return player;
            }
        }
        return null;
    }

    /**
     * A player owner is handed to the Player overload, whose static type selects it; for other
     * owners, armor stands count as allies, as does any entity whose OwnerUUID, SummonMasterUUID
     * or DevKOwnerUUID equals the owner's UUID.
     */
    private static boolean isAlly(Entity e, Entity owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        
        if (owner instanceof net.minecraft.world.entity.player.Player playerOwner) {
            return isAlly(e, playerOwner);
        }
        
        // Jika owner selain player, bandingkan UUID di data entitas
        if (e instanceof ArmorStand) return true;
        CompoundTag nbt = e.getPersistentData();
        java.util.UUID ownerId = owner.getUUID();
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(ownerId)) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(ownerId)) return true;
        if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(ownerId)) return true;
        
        return false;
    }

    /**
     * Players are allies only when on the owner's team, and tamed animals only when owned by the
     * owner. Any entity flagged as a witch, bugs or lich summon counts as an ally whoever summoned
     * it, and DevKOwnerUUID is not checked here.
     */
    private static boolean isAlly(Entity e, net.minecraft.world.entity.player.Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof net.minecraft.world.entity.player.Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        
        CompoundTag nbt = e.getPersistentData();
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.5, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // Random interval 0 means the target search is never skipped by chance, and mustSee false
        // lets it pick targets it cannot see. Other lich skeletons are never chosen; with no
        // owner, anything else is fair game.
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false, (entity) -> {
            if (entity instanceof LichSkeletonSummonEntity) return false;
            if (DevKSummonHelper.isDevKSummon(this)) return DevKSummonHelper.canDevKSummonHit(this, entity);
            Entity owner = getOwnerEntity();
            return owner == null || !isAlly(entity, owner);
        }));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        if (DevKSummonHelper.isDevKSummon(this)) {
            // The helper decides whether this tick continues; false means it stops here.
            if (!DevKSummonHelper.tickLifeOrDiscard(this)) return;
            if (this.level() instanceof ServerLevel serverLevel) {
                LivingEntity locked = DevKSummonHelper.targetFor(serverLevel, this, 24.0);
                if (locked != null) this.setTarget(locked);
            }
        }

        LivingEntity target = this.getTarget();
        // 2.25 is 1.5 squared, so touching range triggers the explosion instead of a melee hit.
        if (target != null && this.distanceToSqr(target) <= 2.25) { // Jarak 1.5 block
            explode();
            return;
        }

        // The counter lives in persistent data, so it survives saving; it explodes on the tick it
        // reads 120, about six seconds after spawning.
        int age = this.getPersistentData().getInt("LichAge");
        // Durasi summon 6 detik (120 ticks)
        if (age >= 120) {
            explode();
            return;
        }
        this.getPersistentData().putInt("LichAge", age + 1);
    }

    @Override
    public void die(DamageSource cause) {
        // Exploding before super.die lets the burst hit even on death; explode() itself removes
        // the entity.
        explode();
        super.die(cause);
    }

    private void explode() {
        // Removed or already-exploded entities do nothing, so hurt(), die() and tick() can all
        // call this without double damage.
        if (this.isRemoved() || this.getPersistentData().getBoolean("HasExploded")) return;
        this.getPersistentData().putBoolean("HasExploded", true);

        if (this.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, LIGHT_GREEN, this.getX(), this.getY() + 1, this.getZ(), 60, 0.2, 0.2, 0.2, 0.05);
            LostSagaParticleHelper.force(world, DARK_GREEN, this.getX(), this.getY() + 1, this.getZ(), 60, 0.2, 0.2, 0.2, 0.05);
            world.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.5f);

            // Radius AOE 1.5 block
            net.minecraft.world.phys.AABB aoeBox = this.getBoundingBox().inflate(1.5);
            List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, aoeBox, e -> e.isAlive() && e != this);

            // A missing LichBombDmg reads as 0 and a missing LichEvo as 0, giving no damage and no
            // effects.
            float dmg = this.getPersistentData().getFloat("LichBombDmg");
            int evo = this.getPersistentData().getInt("LichEvo");
            Entity owner = getOwnerEntity();

            for (LivingEntity v : victims) {
                // DevK summons filter victims through the helper and deal mob damage. Other
                // summons skip the owner's allies, and a player owner is credited through
                // playerAttack.
                if (DevKSummonHelper.isDevKSummon(this)) {
                    if (!DevKSummonHelper.canDevKSummonHit(this, v)) continue;
                    v.hurt(world.damageSources().mobAttack(this), dmg);
                } else {
                    if (owner != null && isAlly(v, owner)) continue;
                    if (owner instanceof net.minecraft.world.entity.player.Player playerOwner) {
                        v.hurt(world.damageSources().playerAttack(playerOwner), dmg);
                    } else {
                        v.hurt(world.damageSources().mobAttack(this), dmg);
                    }
                }
                
                // Evo 1 adds slowness II for 100 ticks, and evo 2 or more adds poison III for 100
                // ticks as well.
                if (evo >= 1) v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                if (evo >= 2) v.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 2));
            }
        }
        // Removal happens even when the level is not a ServerLevel, so the entity disappears
        // either way.
        this.remove(Entity.RemovalReason.DISCARDED);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double yPos, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.FALL)) return false;
        // During its first 10 ticks, wall suffocation and cramming are ignored so spawning inside
        // a crowd does not set it off.
        if (this.tickCount < 10 && (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING))) return false;

        // Outside DevK mode, hits from the entity stored as SummonMasterUUID are rejected and do
        // not detonate it.
        if (!DevKSummonHelper.isDevKSummon(this) && source.getEntity() != null && getPersistentData().hasUUID("SummonMasterUUID")) {
            java.util.UUID ownerId = getPersistentData().getUUID("SummonMasterUUID");
            if (source.getEntity().getUUID().equals(ownerId)) return false;
        }

        // Every other accepted hit detonates it first, and the damage is then applied to an entity
        // already removed.
        explode();
        return super.hurt(source, amount);
    }

    public static void init(net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent event) {
        // The placement predicate always returns false and REPLACE overrides any existing rule, so
        // it never spawns naturally.
        event.register(LostSagaItemModEntities.LICH_SKELETON_SUMMON.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, world, reason, pos, random) -> false, net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // One health point means any hit kills it, and the tiny attack damage means melee contact
        // matters only as the trigger for explode().
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 0.01)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }
}
