/*
 * Puts living entities into a server-side ice freeze and later breaks it. Applying it stores break
 * damage, evolution, gear level and caster in the entity's persistent data, adds the NEW_ICEMAN
 * effect and locks the entity in place: no velocity, no gravity, zero movement and flying speed,
 * and no AI for mobs. A post-tick handler reapplies that lock each tick while the effect lasts and
 * clears the freeze once the effect is gone; expiry and removal events also clear it. A hit from
 * an entity-caused source shatters the ice, which clears the freeze and damages the living
 * entities around it. While frozen, the entity cannot attack, interact, swap hands, take knockback
 * or teleport. The TAG_CLEARING and TAG_SHATTERING flags stop these paths from re-entering each
 * other.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.NewIcemanTexturePayload;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class NewIcemanEffectHandler {
	/**
	 * Keys in the entity's persistent data. TAG_FROZEN is the single flag that every frozen check
	 * reads.
	 */
	private static final String TAG_FROZEN = "NewIcemanFrozen";
	private static final String TAG_CLEARING = "NewIcemanClearing";
	private static final String TAG_SHATTERING = "NewIcemanShattering";
	/**
	 * Each HAS_OLD flag records that the matching OLD value was saved, because getBoolean returns
	 * false for a missing key and a saved false would otherwise look like "never saved".
	 */
	private static final String TAG_HAS_OLD_NO_AI = "NewIcemanHasOldNoAi";
	private static final String TAG_OLD_NO_AI = "NewIcemanOldNoAi";
	private static final String TAG_HAS_OLD_NO_GRAVITY = "NewIcemanHasOldNoGravity";
	private static final String TAG_OLD_NO_GRAVITY = "NewIcemanOldNoGravity";
	private static final String TAG_BREAK_DAMAGE = "NewIcemanBreakDamage";
	private static final String TAG_EVO = "NewIcemanEvo";
	private static final String TAG_CASTER_UUID = "NewIcemanCasterUUID";
	private static final String TAG_GEAR_LEVEL = "NewIcemanGearLevel";

	private static final float DEFAULT_BREAK_DAMAGE_HP = 6.0F;

	/**
	 * Fixed ids let each modifier be added only once and later removed by id.
	 */
	private static final ResourceLocation NEW_ICEMAN_SPEED_ZERO_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_iceman_speed_zero");
	private static final ResourceLocation NEW_ICEMAN_FLYING_SPEED_ZERO_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_iceman_flying_speed_zero");

	private static final DustParticleOptions ICE_BLUE_DUST = new DustParticleOptions(new Vector3f(0.35F, 0.85F, 1.0F), 1.15F);

	private static final DustParticleOptions ICE_WHITE_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.98F, 1.0F), 1.0F);

	private static final DustParticleOptions ICE_PALE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.95F, 1.0F), 1.0F);

	/**
	 * Reads only the tag, not the effect, so it reports frozen until clearNewIceman runs, even if
	 * the effect has already gone.
	 */
	public static boolean isNewIcemanFrozen(LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(TAG_FROZEN);
	}

	/**
	 * Shorter overloads default evo to 0, caster to none, gear level to 1 and break damage to
	 * DEFAULT_BREAK_DAMAGE_HP.
	 */
	public static void applyNewIceman(LivingEntity target, int durationTicks) {
		applyNewIceman(target, durationTicks, 0, null, 1, DEFAULT_BREAK_DAMAGE_HP);
	}

	public static void applyNewIceman(LivingEntity target, int durationTicks, int evo, UUID casterUUID) {
		applyNewIceman(target, durationTicks, evo, casterUUID, 1, DEFAULT_BREAK_DAMAGE_HP);
	}

	public static void applyNewIceman(LivingEntity target, int durationTicks, int evo, UUID casterUUID, float breakDamageHp) {
		applyNewIceman(target, durationTicks, evo, casterUUID, 1, breakDamageHp);
	}

	/**
	 * Does nothing for a null, dead or client-side target or for a duration of zero or less.
	 * Stored values are normalised: non-positive damage becomes 6, evo is at least 0, and gear
	 * level is clamped to 0–30 (e.g. 45 becomes 30).
	 */
	public static void applyNewIceman(LivingEntity target, int durationTicks, int evo, UUID casterUUID, int gearLevel, float explosionDamage) {
		if (target == null || !target.isAlive() || target.level().isClientSide()) {
			return;
		}

		if (durationTicks <= 0) {
			return;
		}

		CompoundTag data = target.getPersistentData();
		data.putFloat(TAG_BREAK_DAMAGE, explosionDamage <= 0.0F ? DEFAULT_BREAK_DAMAGE_HP : explosionDamage);
		data.putInt(TAG_EVO, Math.max(0, evo));
		data.putInt(TAG_GEAR_LEVEL, Math.max(0, Math.min(30, gearLevel)));

		if (casterUUID != null) {
			data.putUUID(TAG_CASTER_UUID, casterUUID);
		} else {
			// Drops any caster left over from an earlier freeze, so an older caster is not
			// credited or spared by this one's shatter.
			data.remove(TAG_CASTER_UUID);
		}

		target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ICEMAN, durationTicks, 0, false, true, true));

		// Locks at once instead of waiting for the next post-tick event.
		startOrMaintainFreeze(target);
	}

	/**
	 * Linear from 7 at level 1 up to about 20 at level 30, since 29 × 0.44827586 ≈ 13. Levels
	 * outside 1–30 are clamped first, so 0 gives 7 and 40 gives 20.
	 */
	public static float getBreakDamageForLevel(int level) {
		int effectiveLevel = Math.max(1, Math.min(30, level));

		return 7.0F + (effectiveLevel - 1) * 0.44827586F;
	}

	public static void startOrMaintainFreeze(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();

		// Skipped while clearing, so that a removal in progress cannot re-freeze the entity.
		if (data.getBoolean(TAG_CLEARING)) {
			return;
		}

		if (!entity.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			if (data.getBoolean(TAG_FROZEN)) {
				clearNewIceman(entity, false);
			}

			return;
		}

		// The first-freeze setup (saving state, filling defaults, texture packet, sound,
		// particles) runs once per freeze. Later calls only relock.
		if (!data.getBoolean(TAG_FROZEN)) {
			data.putBoolean(TAG_FROZEN, true);

			// The original gravity flag is saved only if not saved already, so the forced true set
			// by lockFrozenEntity is never recorded as the original.
			if (!data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
				data.putBoolean(TAG_HAS_OLD_NO_GRAVITY, true);
				data.putBoolean(TAG_OLD_NO_GRAVITY, entity.isNoGravity());
			}

			if (entity instanceof Mob mob) {
				if (!data.getBoolean(TAG_HAS_OLD_NO_AI)) {
					data.putBoolean(TAG_HAS_OLD_NO_AI, true);
					data.putBoolean(TAG_OLD_NO_AI, mob.isNoAi());
				}
			}

			// Fills defaults when the effect was added some other way than applyNewIceman, so a
			// later shatter always finds values.
			if (!data.contains(TAG_BREAK_DAMAGE)) {
				data.putFloat(TAG_BREAK_DAMAGE, DEFAULT_BREAK_DAMAGE_HP);
			}

			if (!data.contains(TAG_EVO)) {
				data.putInt(TAG_EVO, 0);
			}

			if (!data.contains(TAG_GEAR_LEVEL)) {
				data.putInt(TAG_GEAR_LEVEL, 1);
			}

			PacketDistributor.sendToAllPlayers(new NewIcemanTexturePayload(entity.getUUID(), true));

			if (entity.level() instanceof ServerLevel world) {
				world.playSound(null, entity.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.NEUTRAL, 1.0F, 0.55F);

				spawnFreezeStartParticles(world, entity);
			}
		}

		lockFrozenEntity(entity);
	}

	/**
	 * Called on every tick of the freeze, so velocity, gravity and AI cannot drift back. Setting
	 * hurtMarked flags the zeroed velocity to be sent to clients.
	 */
	private static void lockFrozenEntity(LivingEntity entity) {
		entity.setDeltaMovement(Vec3.ZERO);
		entity.fallDistance = 0.0F;
		entity.hurtMarked = true;

		entity.setNoGravity(true);

		entity.stopUsingItem();
		entity.setSprinting(false);

		// Each modifier is ADD_MULTIPLIED_BASE at -1.0, so it subtracts the full base value. A
		// base speed of 0.1 gets 0.1 × -1 added, giving 0 when no other modifiers apply.
		applySpeedZero(entity);
		applyFlyingSpeedZero(entity);

		if (entity instanceof Player player) {
			player.setShiftKeyDown(false);
			player.resetAttackStrengthTicker();
		}

		if (entity instanceof Mob mob) {
			mob.setNoAi(true);
			mob.setTarget(null);
			mob.setAggressive(false);
			mob.setJumping(false);
			mob.getNavigation().stop();
			mob.stopInPlace();
			mob.setSpeed(0.0F);
		}
	}

	/**
	 * When removeEffect is false, the effect has already ended and only the freeze state is
	 * undone.
	 */
	private static void clearNewIceman(LivingEntity entity, boolean removeEffect) {
		if (entity == null || entity.level().isClientSide()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();

		if (data.getBoolean(TAG_CLEARING)) {
			return;
		}

		// Set first because removeEffect below raises MobEffectEvent.Remove, and onEffectRemoved
		// checks this flag so it does not call back in. The flag is cleared only as the last step.
		data.putBoolean(TAG_CLEARING, true);

		// The UUID is captured before any state changes and then used for the unfreeze texture
		// packet.
		UUID id = entity.getUUID();

		entity.setDeltaMovement(Vec3.ZERO);
		entity.fallDistance = 0.0F;
		entity.hurtMarked = true;

		entity.stopUsingItem();
		entity.setSprinting(false);

		removeSpeedZero(entity);
		removeFlyingSpeedZero(entity);

		// Restores the saved gravity and AI flags, or false when none were saved.
		if (data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
			entity.setNoGravity(data.getBoolean(TAG_OLD_NO_GRAVITY));
		} else {
			entity.setNoGravity(false);
		}

		if (entity instanceof Mob mob) {
			if (data.getBoolean(TAG_HAS_OLD_NO_AI)) {
				mob.setNoAi(data.getBoolean(TAG_OLD_NO_AI));
			} else {
				mob.setNoAi(false);
			}

			mob.setTarget(null);
			mob.setAggressive(false);
			mob.getNavigation().stop();
		}

		// Removes every freeze key, including TAG_FROZEN and TAG_SHATTERING, so the entity no
		// longer counts as frozen from here on.
		data.remove(TAG_FROZEN);
		data.remove(TAG_HAS_OLD_NO_AI);
		data.remove(TAG_OLD_NO_AI);
		data.remove(TAG_HAS_OLD_NO_GRAVITY);
		data.remove(TAG_OLD_NO_GRAVITY);
		data.remove(TAG_BREAK_DAMAGE);
		data.remove(TAG_EVO);
		data.remove(TAG_GEAR_LEVEL);
		data.remove(TAG_CASTER_UUID);
		data.remove(TAG_SHATTERING);

		PacketDistributor.sendToAllPlayers(new NewIcemanTexturePayload(id, false));

		if (removeEffect && entity.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			entity.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
		}

		data.remove(TAG_CLEARING);
	}

	/**
	 * Needs the frozen tag, and ignores a call made while another shatter of the same entity is
	 * running.
	 */
	private static void shatterNewIceman(LivingEntity frozen, DamageSource triggerSource) {
		if (frozen == null || frozen.level().isClientSide()) {
			return;
		}

		if (!frozen.getPersistentData().getBoolean(TAG_FROZEN)) {
			return;
		}

		CompoundTag data = frozen.getPersistentData();

		if (data.getBoolean(TAG_SHATTERING)) {
			return;
		}

		data.putBoolean(TAG_SHATTERING, true);

		// Damage, evo and caster are read before clearNewIceman, because clearing removes those
		// keys.
		float breakDamage = data.getFloat(TAG_BREAK_DAMAGE);

		if (breakDamage <= 0.0F) {
			breakDamage = DEFAULT_BREAK_DAMAGE_HP;
		}

		int evo = data.getInt(TAG_EVO);

		UUID casterUUID = data.hasUUID(TAG_CASTER_UUID) ? data.getUUID(TAG_CASTER_UUID) : null;

		if (!(frozen.level() instanceof ServerLevel world)) {
			clearNewIceman(frozen, true);
			return;
		}

		double baseRadius = 1.6;
		// An evo of 3 or more widens the blast from 1.6 to 3.5 blocks and also makes the particle
		// burst denser.
		double radius = evo >= 3 ? 3.5 : baseRadius;

		// Clearing before the damage loop means the frozen entity's own hit below finds it no
		// longer frozen, so it does not shatter again.
		clearNewIceman(frozen, true);

		spawnShatterSphere(world, frozen, radius, evo);

		world.playSound(null, frozen.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.45F, 1.25F);

		world.playSound(null, frozen.blockPosition(), SoundEvents.SNOW_GOLEM_DEATH, SoundSource.NEUTRAL, 0.95F, 1.05F);

		DamageSource damageSource = makeBreakDamageSource(world, casterUUID);

		AABB area = frozen.getBoundingBox().inflate(radius);

		// The candidates come from the bounding box grown by the radius, then a distance check
		// with 0.35 of slack. With radius 1.6, an entity 1.9 away is hit and one 2.0 away is not.
		// The frozen entity itself, at distance 0, also takes the damage. Only the caster is
		// skipped.
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
			if (casterUUID != null && casterUUID.equals(victim.getUUID())) {
				continue;
			}

			double dist = victim.distanceTo(frozen);

			if (dist > radius + 0.35) {
				continue;
			}

			// Resets the hurt cooldown so that a recent hit cannot absorb this one.
			victim.invulnerableTime = 0;
			// With a player or mob source this counts as entity damage, so another frozen entity
			// in range can shatter in turn. A magic source is on the ignore list and cannot set
			// off a chain.
			victim.hurt(damageSource, breakDamage);

			if (victim != frozen) {
				// Pushes victims only sideways away from the centre, adding 0.25 along the
				// normalised direction plus 0.18 upward. Victims almost level with the centre
				// (squared length up to 0.001) get no push.
				Vec3 knock = victim.position().subtract(frozen.position()).multiply(1.0, 0.0, 1.0);

				if (knock.lengthSqr() > 0.001) {
					knock = knock.normalize();

					victim.setDeltaMovement(victim.getDeltaMovement().add(knock.x * 0.25, 0.18, knock.z * 0.25));
					victim.hurtMarked = true;
				}
			}
		}

		data.remove(TAG_SHATTERING);
	}

	/**
	 * The caster gets credit only while it is found by UUID in this level: a player attack for a
	 * player, a mob attack for any other living entity, and plain magic when no caster was stored
	 * or none was found.
	 */
	private static DamageSource makeBreakDamageSource(ServerLevel world, UUID casterUUID) {
		if (casterUUID != null) {
			Entity owner = world.getEntity(casterUUID);

			if (owner instanceof Player player) {
				return world.damageSources().playerAttack(player);
			}

			if (owner instanceof LivingEntity living) {
				return world.damageSources().mobAttack(living);
			}
		}

		return world.damageSources().magic();
	}

	/**
	 * A null source is ignored. So are environment and status damage (fire, lava, hot floor,
	 * magic, wither, freezing, drowning, starving, falling, cramming, drying out, the void), none
	 * of which can shatter the ice.
	 */
	private static boolean shouldIgnoreDamageForShatter(DamageSource source) {
		if (source == null) {
			return true;
		}

		if (source.is(DamageTypes.IN_FIRE)) {
			return true;
		}

		if (source.is(DamageTypes.ON_FIRE)) {
			return true;
		}

		if (source.is(DamageTypes.LAVA)) {
			return true;
		}

		if (source.is(DamageTypes.HOT_FLOOR)) {
			return true;
		}

		if (source.is(DamageTypes.MAGIC)) {
			return true;
		}

		if (source.is(DamageTypes.INDIRECT_MAGIC)) {
			return true;
		}

		if (source.is(DamageTypes.WITHER)) {
			return true;
		}

		if (source.is(DamageTypes.FREEZE)) {
			return true;
		}

		if (source.is(DamageTypes.DROWN)) {
			return true;
		}

		if (source.is(DamageTypes.STARVE)) {
			return true;
		}

		if (source.is(DamageTypes.FALL)) {
			return true;
		}

		if (source.is(DamageTypes.CRAMMING)) {
			return true;
		}

		if (source.is(DamageTypes.DRY_OUT)) {
			return true;
		}

		if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
			return true;
		}

		return false;
	}

	/**
	 * Only a source that is not ignored and has a direct or causing entity breaks the ice. An
	 * arrow or melee hit shatters it, while fall damage or an entity-less source does not.
	 */
	private static boolean shouldShatterFromDamage(DamageSource source) {
		if (source == null) {
			return false;
		}

		if (shouldIgnoreDamageForShatter(source)) {
			return false;
		}

		Entity direct = source.getDirectEntity();
		Entity attacker = source.getEntity();

		return direct != null || attacker != null;
	}

	/**
	 * A missing attribute is skipped, and the hasModifier check keeps repeated ticks from adding a
	 * second copy.
	 */
	private static void applySpeedZero(LivingEntity entity) {
		AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

		if (speed == null) {
			return;
		}

		if (!speed.hasModifier(NEW_ICEMAN_SPEED_ZERO_ID)) {
			speed.addTransientModifier(new AttributeModifier(NEW_ICEMAN_SPEED_ZERO_ID, -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		}
	}

	private static void removeSpeedZero(LivingEntity entity) {
		AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

		if (speed == null) {
			return;
		}

		if (speed.hasModifier(NEW_ICEMAN_SPEED_ZERO_ID)) {
			speed.removeModifier(NEW_ICEMAN_SPEED_ZERO_ID);
		}
	}

	private static void applyFlyingSpeedZero(LivingEntity entity) {
		AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

		if (flying == null) {
			return;
		}

		if (!flying.hasModifier(NEW_ICEMAN_FLYING_SPEED_ZERO_ID)) {
			flying.addTransientModifier(new AttributeModifier(NEW_ICEMAN_FLYING_SPEED_ZERO_ID, -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		}
	}

	private static void removeFlyingSpeedZero(LivingEntity entity) {
		AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

		if (flying == null) {
			return;
		}

		if (flying.hasModifier(NEW_ICEMAN_FLYING_SPEED_ZERO_ID)) {
			flying.removeModifier(NEW_ICEMAN_FLYING_SPEED_ZERO_ID);
		}
	}

	/**
	 * A burst of snowflakes and blue and white dust at the entity's mid-height.
	 */
	private static void spawnFreezeStartParticles(ServerLevel world, LivingEntity entity) {
		double cx = entity.getX();
		double cy = entity.getY() + entity.getBbHeight() * 0.5;
		double cz = entity.getZ();

		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, cx, cy, cz, 28, 0.45, 0.55, 0.45, 0.06);

		LostSagaParticleHelper.force(world, ICE_BLUE_DUST, cx, cy, cz, 18, 0.45, 0.55, 0.45, 0.02);

		LostSagaParticleHelper.force(world, ICE_WHITE_DUST, cx, cy, cz, 12, 0.4, 0.5, 0.4, 0.015);
	}

	/**
	 * Directions are spread evenly over a sphere: theta is uniform and phi = acos(2v − 1) makes
	 * cos(phi) uniform in [−1, 1], so points do not bunch at the poles. For example, v = 0.5 gives
	 * phi = π/2, a point on the equator.
	 */
	private static void spawnShatterSphere(ServerLevel world, LivingEntity entity, double radius, int evo) {
		double cx = entity.getX();
		double cy = entity.getY() + entity.getBbHeight() * 0.5;
		double cz = entity.getZ();

		int shellCount = evo >= 3 ? 150 : 70;
		int snowCount = evo >= 3 ? 85 : 40;

		for (int i = 0; i < shellCount; i++) {
			double u = world.random.nextDouble();
			double v = world.random.nextDouble();

			double theta = 2.0 * Math.PI * u;
			double phi = Math.acos(2.0 * v - 1.0);

			double sinPhi = Math.sin(phi);

			double x = Math.cos(theta) * sinPhi;
			double y = Math.cos(phi);
			double z = Math.sin(theta) * sinPhi;

			// Shell particles sit between 72% and 100% of the radius. The snowflakes below fill
			// the whole volume from 0 to the radius.
			double r = radius * (0.72 + world.random.nextDouble() * 0.28);

			DustParticleOptions dust;

			// The colour cycles blue, white, pale by index.
			int pick = i % 3;

			if (pick == 0) {
				dust = ICE_BLUE_DUST;
			} else if (pick == 1) {
				dust = ICE_WHITE_DUST;
			} else {
				dust = ICE_PALE_DUST;
			}

			LostSagaParticleHelper.force(world, dust, cx + x * r, cy + y * r, cz + z * r, 1, x * 0.035, y * 0.035, z * 0.035, 0.020);
		}

		for (int i = 0; i < snowCount; i++) {
			double u = world.random.nextDouble();
			double v = world.random.nextDouble();

			double theta = 2.0 * Math.PI * u;
			double phi = Math.acos(2.0 * v - 1.0);

			double sinPhi = Math.sin(phi);

			double x = Math.cos(theta) * sinPhi;
			double y = Math.cos(phi);
			double z = Math.sin(theta) * sinPhi;

			double r = radius * world.random.nextDouble();

			LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, cx + x * r, cy + y * r, cz + z * r, 1, x * 0.060, y * 0.060, z * 0.060, 0.050);
		}

		LostSagaParticleHelper.force(world, ParticleTypes.POOF, cx, cy, cz, evo >= 3 ? 18 : 8, radius * 0.25, radius * 0.25, radius * 0.25, 0.030);
	}

	@SubscribeEvent
	public static void onEntityTickPost(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity living)) {
			return;
		}

		if (living.level().isClientSide()) {
			return;
		}

		CompoundTag data = living.getPersistentData();

		if (data.getBoolean(TAG_CLEARING)) {
			return;
		}

		if (data.getBoolean(TAG_FROZEN) && !living.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			clearNewIceman(living, false);
			return;
		}

		if (living.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			startOrMaintainFreeze(living);
		}
	}

	@SubscribeEvent
	public static void onEffectExpired(MobEffectEvent.Expired event) {
		if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
			return;
		}

		if (event.getEffectInstance() == null) {
			return;
		}

		if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
				clearNewIceman(event.getEntity(), false);
			}
		}
	}

	@SubscribeEvent
	public static void onEffectRemoved(MobEffectEvent.Remove event) {
		if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
			return;
		}

		if (event.getEffect().equals(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
				clearNewIceman(event.getEntity(), false);
			}
		}
	}

	@SubscribeEvent
	public static void onFrozenDamage(LivingDamageEvent.Pre event) {
		LivingEntity target = event.getEntity();

		if (target == null || target.level().isClientSide()) {
			return;
		}

		if (!isNewIcemanFrozen(target)) {
			return;
		}

		DamageSource source = event.getSource();

		if (!shouldShatterFromDamage(source)) {
			return;
		}

		shatterNewIceman(target, source);
	}

	@SubscribeEvent
	public static void onFrozenOutgoingDamage(LivingIncomingDamageEvent event) {
		DamageSource source = event.getSource();

		if (source == null) {
			return;
		}

		Entity attacker = source.getEntity();

		if (!(attacker instanceof LivingEntity living)) {
			return;
		}

		if (isNewIcemanFrozen(living)) {
			event.setCanceled(true);
			event.setAmount(0.0F);
			event.setInvulnerabilityTicks(0);
		}
	}

	@SubscribeEvent
	public static void onFrozenAttack(AttackEntityEvent event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenDrop(ItemTossEvent event) {
		if (isNewIcemanFrozen(event.getPlayer())) {
			ItemStack stack = event.getEntity().getItem();
			event.getPlayer().getInventory().add(stack);

			if (stack.isEmpty()) {
				event.setCanceled(true);
			}
		}
	}

	@SubscribeEvent
	public static void onFrozenSwapHands(LivingSwapItemsEvent.Hands event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenKnockback(LivingKnockBackEvent event) {
		if (isNewIcemanFrozen(event.getEntity())) {
			event.setStrength(0.0F);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onFrozenTeleport(EntityTeleportEvent event) {
		if (!(event.getEntity() instanceof LivingEntity living)) {
			return;
		}

		if (isNewIcemanFrozen(living)) {
			event.setCanceled(true);
		}
	}
}
