/*
 * A timed undead minion that serves an owner, found through several persistent-data UUID keys and
 * resolved on the server. Each server tick it despawns when the owner is unresolved or dead, or
 * when its lifetime counter runs out. It adopts a preset target UUID, clears targets that turned
 * out to be allies, and runs its own chase-and-strike cycle alongside the goal-based melee, then
 * emits green dust. The shared helpers getOwnerUUID, sameOwner and isAlly feed the target filter,
 * tick and hurt, so the minion neither attacks nor takes damage from its owner, sibling summons or
 * allies. Death gives a burst of particles and a sound unless silenced.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.TamableAnimal;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class LichUndeadSummonEntity extends Monster {
    /**
     * RGB components are in the 0 to 1 range, and 1.2 is the dust size.
     */
    private static final DustParticleOptions LIGHT_GREEN = new DustParticleOptions(new Vector3f(0.40F, 1.00F, 0.40F), 1.2F);
    private static final DustParticleOptions DARK_GREEN = new DustParticleOptions(new Vector3f(0.00F, 0.50F, 0.00F), 1.2F);

    public LichUndeadSummonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.xpReward = 0;
    }

    private Entity getOwnerEntity() {
        // Resolution works only on a server level; on the client this returns null.
        if (!(this.level() instanceof ServerLevel world)) return null;
        UUID ownerId = getOwnerUUID(this);
        return ownerId == null ? null : world.getEntity(ownerId);
    }

    private Player getOwnerPlayer() {
        Entity owner = getOwnerEntity();
        return owner instanceof Player player ? player : null;
    }

    // Reads the owner from the first of the known owner keys present
    private static UUID getOwnerUUID(Entity e) {
        if (e == null) return null;
        CompoundTag data = e.getPersistentData();
        // The key order sets priority, so an entity holding both SummonMasterUUID and OwnerUUID
        // resolves to SummonMasterUUID.
        if (data.hasUUID("SummonMasterUUID")) return data.getUUID("SummonMasterUUID");
        if (data.hasUUID("OwnerUUID")) return data.getUUID("OwnerUUID");
        if (data.hasUUID("DevKOwnerUUID")) return data.getUUID("DevKOwnerUUID");
        if (data.hasUUID("Master")) return data.getUUID("Master");
        return null;
    }

    private static boolean sameOwner(Entity a, Entity b) {
        UUID aOwner = getOwnerUUID(a);
        UUID bOwner = getOwnerUUID(b);
        // Two ownerless entities never count as the same owner, because a null on either side
        // gives false.
        return aOwner != null && bOwner != null && aOwner.equals(bOwner);
    }

    private static boolean isAlly(Entity e, Entity owner) {
        // With no resolved owner nothing is an ally, not even sibling summons; the target
        // predicate excludes those separately.
        if (owner == null || e == null) return false;
        if (e == owner) return true;
        if (e instanceof ArmorStand) return true;
        if (e instanceof Villager) return true;
        if (e instanceof LichUndeadSummonEntity) return true;
        if (e instanceof LichSkeletonSummonEntity) return true;

        if (owner instanceof Player playerOwner) {
            // Another player is spared only when isAlliedTo holds, so players outside the owner's
            // team stay valid targets.
            if (e instanceof Player p) return playerOwner.isAlliedTo(p);
            if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(playerOwner)) return true;
        }

        CompoundTag nbt = e.getPersistentData();
        UUID ownerId = owner.getUUID();
        // An entity counts as an ally when any owner key in its own persistent data matches this
        // owner's UUID.
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(ownerId)) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(ownerId)) return true;
        if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(ownerId)) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(ownerId)) return true;

        // These flags make an entity an ally whoever summoned it.
        return nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon");
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.35D, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // The arguments are a random interval of 0, no line-of-sight requirement and no
        // reachability requirement. The owner is re-resolved each time the predicate runs.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false, entity -> {
            Entity owner = getOwnerEntity();
            if (entity == this) return false;
            if (entity instanceof LichUndeadSummonEntity) return false;
            if (entity instanceof LichSkeletonSummonEntity) return false;
            if (sameOwner(this, entity)) return false;
            if (isAlly(entity, owner)) return false;
            return entity.isAlive();
        }));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        Entity owner = getOwnerEntity();
        // An owner key must be written before the minion's first server tick, or it is removed at
        // once.
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        // Remaining lifetime in ticks; the minion vanishes when it runs out
        int life = this.getPersistentData().getInt("DevKLichLife");
        // DevKLichLife wins; LichMinionLife is used when DevKLichLife is zero or absent. When both
        // are zero or absent there is no time limit.
        if (life <= 0) life = this.getPersistentData().getInt("LichMinionLife");
        if (life > 0) {
            // The decrement goes back under DevKLichLife whenever that key exists. For example,
            // LichMinionLife of 200 reaches 0 and discards the minion on the 200th server tick.
            this.getPersistentData().putInt(this.getPersistentData().contains("DevKLichLife") ? "DevKLichLife" : "LichMinionLife", life - 1);
            if (life - 1 <= 0) {
                this.discard();
                return;
            }
        }

        LivingEntity target = this.getTarget();
        // The stored target UUID is consulted only while there is no current target, and it must
        // pass the same ally and same-owner checks.
        if (target == null && this.getPersistentData().hasUUID("DevKLichTarget") && this.level() instanceof ServerLevel world) {
            Entity raw = world.getEntity(this.getPersistentData().getUUID("DevKLichTarget"));
            if (raw instanceof LivingEntity living && living.isAlive() && !isAlly(living, owner) && !sameOwner(this, living)) {
                this.setTarget(living);
                target = living;
            }
        }

        // This runs every tick, so a target chosen by the goal is also dropped once it becomes an
        // ally or dies.
        if (target != null && (!target.isAlive() || isAlly(target, owner) || sameOwner(this, target))) {
            this.setTarget(null);
            this.getNavigation().stop();
            target = null;
        }

        if (target != null) {
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            this.getNavigation().moveTo(target, 1.35D);

            // 6.25 is 2.5 squared, so strikes land within 2.5 blocks. They fall on ticks where
            // tickCount is a multiple of 14, so the first strike may wait up to 13 ticks.
            if (this.distanceToSqr(target) <= 6.25D && this.tickCount % 14 == 0) {
                this.swing(InteractionHand.MAIN_HAND, true);
                // Clearing invulnerableTime lets the hit register even right after other damage.
                // The amount is ATTACK_DAMAGE, 6 by default.
                target.invulnerableTime = 0;
                target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));

                // Knockback is horizontal: the flattened direction is normalized and scaled to
                // 0.35, plus a 0.12 lift. It is skipped when the two entities nearly overlap so a
                // near-zero vector is never normalized. hurtMarked gets the new velocity sent to
                // clients.
                Vec3 kb = target.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
                if (kb.lengthSqr() > 0.001D) {
                    kb = kb.normalize();
                    target.setDeltaMovement(target.getDeltaMovement().add(kb.x * 0.35D, 0.12D, kb.z * 0.35D));
                    target.hurtMarked = true;
                }
            }
        }

        // Every 10 ticks it emits two light and one dark dust particle.
        if (this.tickCount % 10 == 0 && this.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, LIGHT_GREEN, this.getX(), this.getY() + 1.0D, this.getZ(), 2, 0.25D, 0.35D, 0.25D, 0.01D);
            LostSagaParticleHelper.force(world, DARK_GREEN, this.getX(), this.getY() + 0.8D, this.getZ(), 1, 0.20D, 0.25D, 0.20D, 0.01D);
        }
    }

    @Override
    public void die(DamageSource cause) {
        this.hurtTime = 10;
        this.hurtDuration = 10;

        // The LichSilentDeath flag suppresses only the effects; super.die runs either way.
        if (this.level() instanceof ServerLevel world && !this.getPersistentData().getBoolean("LichSilentDeath")) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, this.getX(), this.getY() + 0.9D, this.getZ(), 35, 0.45D, 0.55D, 0.45D, 0.06D);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.9D, this.getZ(), 18, 0.35D, 0.45D, 0.35D, 0.03D);
            LostSagaParticleHelper.force(world, LIGHT_GREEN, this.getX(), this.getY() + 1.0D, this.getZ(), 20, 0.35D, 0.45D, 0.35D, 0.03D);
            LostSagaParticleHelper.force(world, DARK_GREEN, this.getX(), this.getY() + 1.0D, this.getZ(), 20, 0.35D, 0.45D, 0.35D, 0.03D);
            world.playSound(null, this.blockPosition(), SoundEvents.SKELETON_DEATH, SoundSource.HOSTILE, 0.8F, 0.7F);
        }

        super.die(cause);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.FALL)) return false;

        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        Entity owner = getOwnerEntity();

        // Both the causing and the direct entity are checked, so projectiles from allies or
        // same-owner summons are blocked too.
        if (attacker != null && (sameOwner(this, attacker) || isAlly(attacker, owner))) return false;
        if (direct != null && (sameOwner(this, direct) || isAlly(direct, owner))) return false;
        // When the owner cannot be resolved, only sameOwner protects against friendly damage.
        if (owner != null) {
            if (attacker != null && attacker.getUUID().equals(owner.getUUID())) return false;
            if (direct != null && direct.getUUID().equals(owner.getUUID())) return false;
        }

        return super.hurt(source, amount);
    }

    /**
     * Fall damage is blocked here, in hurt and in checkFallDamage.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
        // The placement predicate always returns false, so the minion never spawns naturally.
        // REPLACE overrides any predicate already registered for this type.
        event.register(LostSagaItemModEntities.LICH_UNDEAD_SUMMON.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, world, reason, pos, random) -> false, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15D);
    }
}
