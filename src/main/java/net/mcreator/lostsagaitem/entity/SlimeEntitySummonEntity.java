/*
 * Runs a giant, long-lived summoned slime that guards a player, whose UUID is stored under
 * SummonMasterUUID in its persistent data. Its hits do no damage through doHurtTarget: they shove
 * and slow the target and start a SlimePinkMark countdown on it. aiStep then ticks that mark down
 * on every nearby entity and launches the entity upward when the mark reaches zero. Targets are
 * picked in aiStep, in this order: whoever hurt the owner, then whoever the owner hurt, then the
 * nearest attackable entity. canAttack filters every one of these picks, and it rejects marked
 * entities so the slime moves on after each hit.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SlimeEntitySummonEntity extends Monster {

    public SlimeEntitySummonEntity(EntityType<SlimeEntitySummonEntity> type, Level world) {
        super(type, world);
        // The slime gives no experience on death, and setPersistenceRequired stops it from
        // despawning when players move away, so it only leaves through discard or death.
        this.xpReward = 0; 
        this.setNoAi(false);
        this.setPersistenceRequired(); 
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chase and attack the current target
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.5D, true));
        // Following the owner ranks below melee, and the goal's canUse also refuses while a target
        // is set, so fighting always takes precedence over returning.
        this.goalSelector.addGoal(2, new FollowOwnerGoal(this, 1.2D, 10.0f, 3.0f));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D));
        // Retaliation can only come from sources that hurt() lets through, because players and
        // other summons never get past that check.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /**
     * The pink-mark check runs before the owner checks, so it applies even to a slime without an
     * owner. Owned slimes also spare the owner, the owner's tamed pets and every entity with a
     * SummonMasterUUID, whichever player that UUID names.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Entities that already carry a pink mark are left alone
        if (target.getPersistentData().getInt("SlimePinkMark") > 0) return false;
        // With no SummonMasterUUID the slime falls back to the vanilla Monster rules, apart from
        // the pink-mark exclusion above.
        if (!this.getPersistentData().contains("SummonMasterUUID")) return super.canAttack(target);
        java.util.UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");
        // Never attack the owner
        if (target.getUUID().equals(ownerId)) return false;
        // Do not attack pets tamed by the owner
        if (target instanceof net.minecraft.world.entity.TamableAnimal tame && ownerId.equals(tame.getOwnerUUID())) return false;
        // Do not attack other SummonMobs
        if (target.getPersistentData().contains("SummonMasterUUID")) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // super.doHurtTarget is never called, so no damage is dealt here; a hit only knocks back,
        // marks and slows. Returning false for non-living targets makes those swings count as
        // misses.
        if (target instanceof LivingEntity living) {
            // The push is horizontal only. For a target 3 blocks east and 4 south, dir is (0.6, 0,
            // 0.8), so the target gets a velocity of (1.5, 0.4, 2.0).
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(living.getX() - this.getX(), 0, living.getZ() - this.getZ()).normalize();
            living.setDeltaMovement(dir.x * 2.5D, 0.4D, dir.z * 2.5D);
            // Setting hurtMarked makes the server send the new velocity to the client, so the
            // knockback is visible.
            living.hurtMarked = true;
            // SLIME PINK MARK: start the countdown unless one is already running
            if (living.getPersistentData().getInt("SlimePinkMark") <= 0) living.getPersistentData().putInt("SlimePinkMark", 100);
            // Slow the target down for a while
            living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 100, 2, false, false, false));
            // Drop the target after each hit
            this.setTarget(null); 
            // Dropping the target right after the hit works together with canAttack rejecting
            // marked entities, so the slime turns to a new enemy while the mark counts down.
            return true;
        }
        return false;
    }

    @Override
    public void aiStep() {
        // super.aiStep runs vanilla movement and goals on both sides; everything after the client
        // check runs on the server only.
        super.aiStep();
        if (this.level().isClientSide()) return;

        // SlimeLife is an optional lifetime in ticks. A value of 0, or no value at all, means no
        // limit, because the countdown only runs while it is positive. A value of 200 removes the
        // slime on the 200th server tick after it was set.
        int life = this.getPersistentData().getInt("SlimeLife");
        if (life > 0) {
            this.getPersistentData().putInt("SlimeLife", life - 1);
            if (life - 1 <= 0) {
                ServerLevel world = (ServerLevel) this.level();
                org.joml.Vector3f pinkCol = new org.joml.Vector3f(1.0f, 0.4f, 0.8f);
                net.minecraft.core.particles.DustParticleOptions pinkDust = new net.minecraft.core.particles.DustParticleOptions(pinkCol, 2.5f);
                
                // Burst of pink dust when the lifetime runs out (50 particles)
                for (int i=0; i<50; i++) {
                    // The x and z offsets fall in [-3, 3) and y in [0, 6), so the burst fills a
                    // 6-block cube standing on the slime's feet.
                    double x = (world.random.nextDouble() - 0.5D) * 6.0D;
                    double y = (world.random.nextDouble()) * 6.0D;
                    double z = (world.random.nextDouble() - 0.5D) * 6.0D;
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, pinkDust, this.getX() + x, this.getY() + y, this.getZ() + z, 1, 0, 0, 0, 0.1D);
                }
                world.playSound(null, this.getX(), this.getY(), this.getZ(), net.minecraft.sounds.SoundEvents.SLIME_SQUISH, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.5f);
                // Returning straight after discard means no targeting or mark countdown runs for a
                // removed entity.
                this.discard();
                return;
            }
        }

        // Slimes without an owner skip all owner-driven targeting and keep only their goals and
        // the mark countdown below.
        if (this.getPersistentData().contains("SummonMasterUUID")) {
            Player owner = this.level().getPlayerByUUID(this.getPersistentData().getUUID("SummonMasterUUID"));
            
            // This flag stays true once the owner's attacker or victim has been chosen, so the
            // local nearest-enemy search does not override that choice in the same tick.
            boolean gotOwnerPriority = false;
            if (owner != null && owner.isAlive()) {
                // Teleport leash
                if (this.distanceTo(owner) > 20.0D) this.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                // Defend owner (Owner attacker, then Owner victim)
                LivingEntity attacker = owner.getLastHurtByMob();
                // The owner's attacker wins over the owner's victim. Either one must pass
                // canAttack and be within 15 blocks, so marked entities, pets and other summons
                // are never forced in here.
                if (attacker != null && attacker.isAlive() && this.canAttack(attacker) && this.distanceTo(attacker) <= 15.0D) {
                    this.setTarget(attacker);
                    // moveTo is issued again on every tick the priority target holds, which keeps
                    // the path current as the target moves.
                    this.getNavigation().moveTo(attacker, 1.8D);
                    gotOwnerPriority = true;
                }

                if (!gotOwnerPriority) {
                    LivingEntity victim = owner.getLastHurtMob();
                    if (victim != null && victim.isAlive() && this.canAttack(victim) && this.distanceTo(victim) <= 15.0D) {
                        this.setTarget(victim);
                        this.getNavigation().moveTo(victim, 1.8D);
                        gotOwnerPriority = true;
                    }
                }
            }

            if (!gotOwnerPriority) {
                // The slime retargets when its target is missing, dead, more than 5 blocks away or
                // already marked. A just-hit target always fails the mark test, so this search
                // chooses the next victim.
                if (this.getTarget() == null || !this.getTarget().isAlive() || this.distanceTo(this.getTarget()) > 5.0D || this.getTarget().getPersistentData().getInt("SlimePinkMark") > 0) {
                    // Engage the nearest attackable entity within 5 blocks
                    java.util.List<LivingEntity> nearEnemies = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(5.0D), 
                        e -> e != this && this.canAttack(e));
                    if (!nearEnemies.isEmpty()) {
                        // Sorting by squared distance puts the closest candidate first.
                        nearEnemies.sort(java.util.Comparator.comparingDouble(this::distanceToSqr));
                        this.setTarget(nearEnemies.get(0));
                    } else {
                        // Clearing the target when nothing is in range lets FollowOwnerGoal's
                        // canUse pass again.
                        this.setTarget(null);
                    }
                }
            }
        }

        // This cast cannot fail here, because client-side calls have already returned above.
        ServerLevel world = (ServerLevel) this.level();
        // SLIME PINK MARK: count down the marks nearby
        java.util.List<LivingEntity> marked = world.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(20D));
        // Every slime ticks down every mark within 20 blocks once per tick. With two slimes in
        // range, a 100-tick mark runs out in 50 ticks. A mark with no slime within 20 blocks stays
        // frozen at its value.
        for (LivingEntity m : marked) {
            int ml = m.getPersistentData().getInt("SlimePinkMark");
            if (ml > 0) {
                m.getPersistentData().putInt("SlimePinkMark", ml - 1);
                // The dust follows this slime's tickCount, so each marked entity gets a puff every
                // fourth tick.
                if (this.tickCount % 4 == 0) {
                    org.joml.Vector3f pinkCol = new org.joml.Vector3f(1.0f, 0.4f, 0.8f);
                    net.minecraft.core.particles.DustParticleOptions pinkDust = new net.minecraft.core.particles.DustParticleOptions(pinkCol, 2.0f);
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, pinkDust, m.getX(), m.getY() + m.getBbHeight()/2.0, m.getZ(), 5, 0.3, 0.3, 0.3, 0.05D);
                }
                if (ml - 1 <= 0) {
                    // Writing 0 explicitly leaves the entity unmarked, so canAttack accepts it
                    // again and a later hit can start a fresh mark.
                    m.getPersistentData().putInt("SlimePinkMark", 0);
                    // Launch the marked entity upwards with an explosion effect when the mark runs out
                    m.setDeltaMovement(0, 3.5D, 0);
                    m.hurtMarked = true;
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.EXPLOSION, m.getX(), m.getY() + 1, m.getZ(), 3, 0.5, 0.5, 0.5, 0);
                    world.playSound(null, m.getX(), m.getY(), m.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.0f);
                }
            }
        }
    }

    @Override
    public boolean hurt(DamageSource ds, float amount) {
        // Players and any entity carrying SummonMasterUUID deal no damage at all. Every other
        // source, including the environment, goes through the normal handling.
        if (ds.getEntity() instanceof Player || (ds.getEntity() != null && ds.getEntity().getPersistentData().contains("SummonMasterUUID"))) return false;
        return super.hurt(ds, amount);
    }

    /**
     * FollowOwnerGoal walks the slime back to its owner when it has nothing to fight. canUse sets
     * up the owner, and tick then repaths to that player.
     */
    class FollowOwnerGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final SlimeEntitySummonEntity slime;
        /**
         * The owner is resolved in canUse and then reused by canContinueToUse and tick, so those
         * two rely on canUse having succeeded first.
         */
        private Player owner;
        private final double speedModifier;
        private final float startDistance;
        private final float stopDistance;

        public FollowOwnerGoal(SlimeEntitySummonEntity slime, double speed, float startDist, float stopDist) {
            this.slime = slime;
            this.speedModifier = speed;
            this.startDistance = startDist;
            this.stopDistance = stopDist;
            // The MOVE flag makes this goal exclusive with other movement goals, so
            // RandomStrollGoal at priority 3 is paused while the slime follows.
            this.setFlags(java.util.EnumSet.of(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!slime.getPersistentData().contains("SummonMasterUUID")) return false;
            java.util.UUID ownerId = slime.getPersistentData().getUUID("SummonMasterUUID");
            Player p = slime.level().getPlayerByUUID(ownerId);
            if (p == null || !p.isAlive()) return false;
            
            if (slime.getTarget() != null) return false; 
            
            // Comparing squared distances avoids a square root. With a startDistance of 10, the
            // goal starts only when the owner is at least 10 blocks away.
            if (slime.distanceToSqr(p) < startDistance * startDistance) return false;
            
            this.owner = p;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Following ends when the path finishes, when a target appears, or once the slime is
            // within stopDistance (3 blocks as registered).
            if (slime.getNavigation().isDone() || slime.getTarget() != null) return false;
            return slime.distanceToSqr(owner) > stopDistance * stopDistance;
        }

        @Override
        public void start() {
        }

        @Override
        public void tick() {
            // Repathing every tick lets the slime track an owner who keeps moving.
            slime.getNavigation().moveTo(owner, speedModifier);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // SCALE 6 draws and collides the slime at six times its base size. Combined with 300
        // health, this makes a large tank whose hits carry almost no damage.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ATTACK_DAMAGE, 1)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.SCALE, 6.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }
}
