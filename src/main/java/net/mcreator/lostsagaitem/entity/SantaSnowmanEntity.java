package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * The snowman the Santa Costume summons. It throws its snowballs at hostile mobs; the snowball
 * handlers read its "SummonMasterUUID", "SantaBaseDamage" and "SantaEvo" to spare the master's
 * allies and to deal the hit. It melts once "SantaLifeTicks" runs out.
 */
public class SantaSnowmanEntity extends Monster implements RangedAttackMob {

	public SantaSnowmanEntity(EntityType<SantaSnowmanEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.25D, 20, 10.0F));
		this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
		// Other snowmen are Monsters as well, so they are left out of the hostile targets.
		this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
				e -> e instanceof Enemy && !(e instanceof SantaSnowmanEntity)));
	}

	@Override
	public void tick() {
		super.tick();
		// Only snowmen that were given a lifetime melt; one from a spawn egg stays.
		if (!this.level().isClientSide() && this.getPersistentData().contains("SantaLifeTicks")) {
			int life = this.getPersistentData().getInt("SantaLifeTicks");
			if (life <= 0) {
				this.discard();
				return;
			}
			this.getPersistentData().putInt("SantaLifeTicks", life - 1);
		}
	}

	@Override
	public void performRangedAttack(LivingEntity target, float velocity) {
		SantaSnowmanProjectileEntity ball = new SantaSnowmanProjectileEntity(LostSagaItemModEntities.SANTA_SNOWMAN_PROJECTILE.get(), this.level());
		ball.setOwner(this);
		ball.setPos(this.getX(), this.getEyeY() - 0.1D, this.getZ());
		double dx = target.getX() - this.getX();
		double dy = target.getEyeY() - 1.1D - ball.getY();
		double dz = target.getZ() - this.getZ();
		// The aim is raised with the horizontal distance so the arc lands on the target.
		double lift = Math.sqrt(dx * dx + dz * dz) * 0.2D;
		ball.shoot(dx, dy + lift, dz, 1.6F, 12.0F);
		this.playSound(SoundEvents.SNOW_GOLEM_SHOOT, 1.0F, 0.4F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
		this.level().addFreshEntity(ball);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.2D).add(Attributes.FOLLOW_RANGE, 16.0D);
	}
}
