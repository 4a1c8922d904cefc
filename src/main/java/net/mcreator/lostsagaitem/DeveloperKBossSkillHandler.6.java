package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
	/**
	 * Cluster IDs that have already played the landing sound, so a cluster of falling blocks plays
	 * it once. add() returns false for a repeat ID. The set is static, so it is shared by every
	 * level.
	 */
	private static final Set<String> ICE_SOUND_PLAYED = new HashSet<>();
	@SubscribeEvent
	public static void onDamage(LivingIncomingDamageEvent event) {
		LivingEntity e = event.getEntity();
		// While either counter is above zero the entity takes no incoming damage. The knockback
		// handler below uses the same test, so neither damage nor push gets through.
		if(e.getPersistentData().getInt("DevKDruidInvul") > 0 || e.getPersistentData().getInt("DevKGardenerImmune") > 0) {
			event.setCanceled(true);
			return;
		}
		// Hits from a boss under NEW_PALADIN push the target 2.5 blocks per tick along the boss's
		// horizontal look, plus 0.4 upward.
		if(event.getSource().getEntity() instanceof DeveloperKEntity abi
				&& abi.hasEffect(LostSagaItemModMobEffects.NEW_PALADIN)) {
			Vec3 look = abi.getLookAngle();
			e.push(look.x * 2.5, 0.4, look.z * 2.5);
			// Makes the server send the new velocity to the client; without it the push is not
			// seen.
			e.hurtMarked = true;
		}
	}

	@SubscribeEvent
	public static void onKnockBack(LivingKnockBackEvent event) {
		LivingEntity e = event.getEntity();
		if(e.getPersistentData().getInt("DevKDruidInvul") > 0 || e.getPersistentData().getInt("DevKGardenerImmune") > 0)
			event.setCanceled(true);
	}
	private static void spawnDevKIceCircle(ServerLevel world, double tx, double ty, double tz, double rad) {
		var blueDust = new DustParticleOptions(
				new Vector3f(0.32F, 0.70F, 1.0F),
				0.95F);
		var iceDust = new DustParticleOptions(
				new Vector3f(0.62F, 0.90F, 1.0F),
				0.90F);
		var whiteDust = new DustParticleOptions(
				new Vector3f(0.96F, 0.99F, 1.0F),
				0.80F);
		// Draws 120 points, one every 3 degrees. Every second point (6 degrees) adds inner and
		// outer rings 0.08 from the radius, and every sixth (18 degrees) adds a snowflake, 20 in
		// all.
		for(int i = 0; i < 360; i += 3) {
			double angle = Math.toRadians(i);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double x = tx + cos * rad;
			double z = tz + sin * rad;
			LostSagaParticleHelper.force(world, blueDust, x, ty + 0.14, z, 1, 0.006, 0.004, 0.006, 0.0);
			LostSagaParticleHelper.force(world, iceDust, x, ty + 0.20, z, 1, 0.005, 0.004, 0.005, 0.0);
			if(i % 6 == 0) {
				double innerX = tx + cos * (rad - 0.08);
				double innerZ = tz + sin * (rad - 0.08);
				double outerX = tx + cos * (rad + 0.08);
				double outerZ = tz + sin * (rad + 0.08);
				LostSagaParticleHelper.force(world, whiteDust, innerX, ty + 0.18, innerZ, 1, 0.004, 0.003, 0.004, 0.0);
				LostSagaParticleHelper.force(world, iceDust, outerX, ty + 0.22, outerZ, 1, 0.004, 0.003, 0.004, 0.0);
			}
			if(i % 18 == 0)
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, ty + 0.25, z, 1, 0.012, 0.006, 0.012, 0.004);
		}
	}

	/**
	 * The display is saved to NBT, edited and loaded back, so only the keys set here change.
	 * Rotations are identity quaternions (x, y, z, w = 0, 0, 0, 1) and the scale is 3.5 on each
	 * axis.
	 */
	private static void setupDevKIcemanDisplay(Display.ItemDisplay display) {
		CompoundTag tag = new CompoundTag();
		display.saveWithoutId(tag);
		tag.putString("billboard", "fixed");
		CompoundTag itemTag = new CompoundTag();
		itemTag.putString("id", "lost_saga_item:iceman_block");
		itemTag.putInt("count", 1);
		tag.put("item", itemTag);
		CompoundTag transformation = new CompoundTag();
		ListTag scale = new ListTag();
		scale.add(FloatTag.valueOf(3.5F));
		scale.add(FloatTag.valueOf(3.5F));
		scale.add(FloatTag.valueOf(3.5F));
		transformation.put("scale", scale);
		ListTag translation = new ListTag();
		translation.add(FloatTag.valueOf(0.0F));
		translation.add(FloatTag.valueOf(0.0F));
		translation.add(FloatTag.valueOf(0.0F));
		transformation.put("translation", translation);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(1.0F));
		transformation.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(1.0F));
		transformation.put("right_rotation", rightRot);
		tag.put("transformation", transformation);
		tag.putInt("interpolation_duration", 1);
		tag.putInt("teleport_duration", 1);
		display.load(tag);
	}

	private static void spawnDevKIceSummonDust(ServerLevel world, double x, double y, double z) {
		var blueDust = new DustParticleOptions(new Vector3f(0.35F, 0.72F, 1.0F), 1.35F);
		var whiteDust = new DustParticleOptions(new Vector3f(0.95F, 0.98F, 1.0F), 1.05F);
		var iceDust = new DustParticleOptions(new Vector3f(0.65F, 0.92F, 1.0F), 1.15F);
		LostSagaParticleHelper.force(world, blueDust, x, y + 0.15, z, 32, 0.75, 0.25, 0.75, 0.035);
		LostSagaParticleHelper.force(world, whiteDust, x, y + 0.20, z, 18, 0.55, 0.18, 0.55, 0.025);
		LostSagaParticleHelper.force(world, iceDust, x, y + 0.45, z, 20, 0.45, 0.45, 0.45, 0.025);
		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.35, z, 24, 0.65, 0.35, 0.65, 0.03);
		playSound(world, x, y, z, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.9F, 0.65F);
	}

	private static void spawnDevKIceBreakDust(ServerLevel world, double x, double y, double z) {
		var blueDust = new DustParticleOptions(new Vector3f(0.32F, 0.70F, 1.0F), 1.40F);
		var whiteDust = new DustParticleOptions(new Vector3f(0.96F, 0.99F, 1.0F), 1.20F);
		var iceDust = new DustParticleOptions(new Vector3f(0.62F, 0.90F, 1.0F), 1.30F);
		LostSagaParticleHelper.force(world, blueDust, x, y + 0.45, z, 42, 1.10, 0.80, 1.10, 0.070);
		LostSagaParticleHelper.force(world, whiteDust, x, y + 0.45, z, 28, 0.90, 0.65, 0.90, 0.060);
		LostSagaParticleHelper.force(world, iceDust, x, y + 0.45, z, 36, 1.00, 0.70, 1.00, 0.065);
		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.55, z, 38, 1.00, 0.80, 1.00, 0.060);
		LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, y + 0.35, z, 14, 0.55, 0.35, 0.55, 0.040);
	}

	/**
	 * Only cluster members within 24 blocks of the source's box are found. The source itself
	 * matches, so it is discarded too.
	 */
	private static void discardDevKIceCluster(ServerLevel world, Display.ItemDisplay source, String clusterId, boolean particles) {
		var cluster = world.getEntitiesOfClass(Display.ItemDisplay.class,
				source.getBoundingBox().inflate(24.0),
				entity -> entity.getPersistentData().getBoolean("DevKIceBombDisplay")
						&& entity.getPersistentData().getString("ClusterID").equals(clusterId));
		cluster.forEach(entity -> {
			if(particles)
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY(), entity.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
			entity.discard();
		});
	}
	private static void spawnDevKIceDisplay(ServerLevel world, double x, double y, double z, double groundY, String clusterId, int ownerId, int devkLevel) {
		Display.ItemDisplay ice = EntityType.ITEM_DISPLAY.create(world);
		if(ice == null)
			return;
		setupDevKIcemanDisplay(ice);
		ice.setPos(x, y, z);
		float yaw = world.random.nextFloat() * 360.0F;
		ice.setYRot(yaw);
		ice.setXRot(0.0F);
		ice.addTag("DevKIceBombDisplay");
		ice.setNoGravity(true);
		spawnDevKIceSummonDust(world, x, y, z);
		CompoundTag data = ice.getPersistentData();
		data.putBoolean("DevKIceBombDisplay", true);
		// With no cluster given, the display uses its own UUID and forms a cluster of one.
		data.putString("ClusterID", clusterId == null ? ice.getUUID().toString() : clusterId);
		data.putInt("OwnerId", ownerId);
		data.putInt("DevKLevel", devkLevel);
		data.putDouble("GroundY", groundY);
		// Fall speed in blocks per tick; it stays the same and does not speed up like gravity.
		data.putDouble("IceVelY", -0.78);
		data.putFloat("IceYaw", yaw);
		data.putInt("IceLifeTick", 0);
		world.addFreshEntity(ice);
	}

	/**
	 * Owner is looked up by runtime entity ID. If the boss is gone, no target can match, so only
	 * reaching the ground sets off the explosion.
	 */
	private static void tickDevKIceDisplay(Display.ItemDisplay display) {
		if(!(display.level() instanceof ServerLevel world))
			return;
		CompoundTag data = display.getPersistentData();
		String clusterId = data.getString("ClusterID");
		DeveloperKEntity owner = null;
		var ownerRaw = data.contains("OwnerId") ? world.getEntity(data.getInt("OwnerId")) : null;
		if(ownerRaw instanceof DeveloperKEntity devk)
			owner = devk;
		DeveloperKEntity finalOwner = owner;
		double groundY = data.getDouble("GroundY");
		int life = data.getInt("IceLifeTick") + 1;
		data.putInt("IceLifeTick", life);
		// After 120 ticks (6 seconds at 20 ticks per second) the cluster is removed quietly with
		// no damage.
		if(life > 120) {
			discardDevKIceCluster(world, display, clusterId, false);
			return;
		}
		double velY = data.getDouble("IceVelY");
		double nx = display.getX();
		double ny = display.getY() + velY;
		double nz = display.getZ();
		display.teleportTo(nx, ny, nz);
		display.setYRot(data.getFloat("IceYaw"));
		display.setXRot(0.0F);
		display.hurtMarked = true;
		if(life % 2 == 0)
			LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, nx, ny + 0.45, nz, 2, 0.18, 0.18, 0.18, 0.01);
		var hitBox = new AABB(nx - 1.20, ny - 0.25, nz - 1.20,
				nx + 1.20, ny + 1.90, nz + 1.20);
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox,
				e -> finalOwner != null && canHit(finalOwner, e) && e.isAlive());
		// Explodes on the first valid target in the hitbox, or within 0.55 of GroundY.
		if(!targets.isEmpty() || ny <= groundY + 0.55)
			explodeDevKIceDisplay(world, display);
	}

	private static void explodeDevKIceDisplay(ServerLevel world, Display.ItemDisplay display) {
		CompoundTag data = display.getPersistentData();
		String clusterId = data.getString("ClusterID");
		// getString returns "" for a missing key, so the empty test is the one that applies.
		if(clusterId == null || clusterId.isEmpty())
			clusterId = display.getUUID().toString();
		spawnDevKIceBreakDust(world, display.getX(), display.getY(), display.getZ());
		// The whole cluster is discarded before damage. Other members never tick again, so a
		// cluster deals damage once.
		discardDevKIceCluster(world, display, clusterId, true);
		playSound(world, display.blockPosition(), SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 2.0F, 0.8F);
		DeveloperKEntity owner = null;
		var ownerRaw = data.contains("OwnerId") ? world.getEntity(data.getInt("OwnerId")) : null;
		if(ownerRaw instanceof DeveloperKEntity devk)
			owner = devk;
		// Level is clamped to 1..100; a missing key reads 0 and becomes 1.
		int lvl = Math.max(1, Math.min(100, data.getInt("DevKLevel")));
		// Maps level 1..100 onto 1..30. Level 1 gives 1, level 50 gives 1 + round(14.35) = 15,
		// level 100 gives 30.
		int plus = Math.max(1, Math.min(30, 1 + Math.round((lvl - 1) * 29.0F / 99.0F)));
		// Damage runs from 20 at plus 1 to about 60 at plus 30. Plus 15 gives 20 + 14 * 1.3793104,
		// about 39.3.
		float damage = 20.0F + (plus - 1) * 1.3793104F;
		double targetY = data.getDouble("GroundY");
		// A 10 by 10 area from 1 below to 4 above GroundY, so it is measured from the ground, not
		// the display's current height.
		var damageArea = new AABB(display.getX() - 5.0, targetY - 1.0, display.getZ() - 5.0,
				display.getX() + 5.0, targetY + 4.0, display.getZ() + 5.0);
		for(var e : world.getEntitiesOfClass(LivingEntity.class, damageArea)) {
			if(owner != null && canHit(owner, e)) {
				// Clears the hurt cooldown so a target hit shortly before still takes this damage.
				e.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, e, display.position(), 1, 2, world.damageSources().mobAttack(owner), damage);
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
				e.hurtMarked = true;
			}
		}
	}

	@SubscribeEvent
	public static void onFallingBlockTick(EntityTickEvent.Post event) {
		Entity ent = event.getEntity();
		if(ent instanceof FallingBlockEntity f && f.getPersistentData().getBoolean("DevKIceBomb") && !f.level().isClientSide()) {
			ServerLevel world = (ServerLevel) f.level();
			double groundY = f.getPersistentData().getDouble("GroundY");
			// A missing GroundY reads 0.0, so then only ground contact or collision triggers the
			// burst.
			if(f.onGround() || f.verticalCollision || f.getY() <= groundY + 0.5) {
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, f.getX(), f.getY(), f.getZ(), 35, 1.0, 0.7, 1.0, 0.05);
				String clusterId = f.getPersistentData().getString("ClusterID");
				if(clusterId.isEmpty())
					clusterId = f.getUUID().toString();
				if(ICE_SOUND_PLAYED.add(clusterId))
					playSound(world, f.blockPosition(), SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 2.0F, 0.8F);
				// Hits every living entity except the boss, with a fixed 20 damage and a generic
				// source.
				for(LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, f.getBoundingBox().inflate(5))) {
					if(!(e instanceof DeveloperKEntity)) {
						e.invulnerableTime = 0;
						DevKSkillBalance.hurtWithShield(world, e, f.position(), 1, 2, world.damageSources().generic(), 20.0F);
						e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
					}
				}
				f.discard();
			}
		}
	}
	@SubscribeEvent
	public static void onDisplayTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if(e.level().isClientSide())
			return;
		if(e.getTags().contains("DevKIceBombDisplay") && e instanceof Display.ItemDisplay iceDisplay)
			tickDevKIceDisplay(iceDisplay);
		if(e.getTags().contains("DevKRainbowDrop") && e instanceof Display.ItemDisplay d) {
			ServerLevel world = (ServerLevel) d.level();
			var tag = d.getPersistentData();
			double oldY = d.getY();
			double newY = oldY - 0.8;
			d.setPos(d.getX(), newY, d.getZ());
			// MixIndex is clamped to 0..11. Each palette needs at least three colours for
			// nextInt(3).
			int mixIdx = Math.max(0, Math.min(11, tag.getInt("MixIndex")));
			Vector3f[] palette = RAINBOW_COLOR_MIXES[mixIdx];
			var color = palette[d.level().random.nextInt(3)];
			// Five samples at 0, 0.2, 0.4, 0.6 and 0.8 below the old height fill the trail over
			// this tick's 0.8 drop.
			for(int i = 0; i <= 4; i++) {
				double lerpY = oldY - 0.8 * (i / 4.0);
				LostSagaParticleHelper.force(world, new DustParticleOptions(color, 2.0F), d.getX(), lerpY + 0.2, d.getZ(), 3, 0.1, 0.0, 0.1, 0.0);
				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F), d.getX(), lerpY + 0.2, d.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
			}
			// The drop hits only the first non-boss entity found, then removes itself and stops.
			for(LivingEntity v : world.getEntitiesOfClass(LivingEntity.class, d.getBoundingBox().inflate(1.2))) {
				if(!(v instanceof DeveloperKEntity)) {
					applyRainbowHit(v, world, d.position(), d);
					d.discard();
					return;
				}
			}
			if(d.getY() <= tag.getDouble("GroundY") || world.getBlockState(d.blockPosition()).isSolid()) {
				LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5F), d.getX(), d.getY(), d.getZ(), 10, 0.2, 0.1, 0.2, 0.1);
				d.discard();
			}
		}
	}
	private static void applyRainbowHit(LivingEntity victim, ServerLevel world, Vec3 pos, Entity carrier) {
		if(victim instanceof DeveloperKEntity)
			return;
		var v = victim.getPersistentData();
		// A missing key reads 0, so the first hit is never blocked.
		long nextHit = v.getLong("DevKRainbowNextHit");
		if(world.getGameTime() < nextHit)
			return;
		// A 5-tick cooldown is stored on the victim, so overlapping drops land at most one hit per
		// 5 ticks.
		v.putLong("DevKRainbowNextHit", world.getGameTime() + 5);
		victim.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, victim, pos, 1, 16, devKDamageSource(world, carrier), 4.0F);
		double yBoost = 12.0 + world.random.nextDouble() * 12.0;
		// Horizontal speed is cut to 15% and the victim is launched upward at 12 to 24 blocks per
		// tick.
		victim.setDeltaMovement(victim.getDeltaMovement().x * 0.15, yBoost, victim.getDeltaMovement().z * 0.15);
		victim.hurtMarked = true;
		LostSagaParticleHelper.force(world, ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.15, 0.15, 0.15, 0.05);
		LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, victim.getX(), victim.getY() + 1.0, victim.getZ(), 3, 0.12, 0.12, 0.12, 0.03);
		playSound(world, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.6F, 1.5F);
	}
	private static void drawCircle(ServerLevel w, Vec3 pos, double radius, DustParticleOptions dust) {
		for(int i = 0; i < 120; i++) {
			// 2π / 120, so 120 steps of 3 degrees make a full circle.
			double angle = 0.05235987755982988 * i;
			LostSagaParticleHelper.force(w, dust, pos.x + Math.cos(angle) * radius, pos.y + 0.08, pos.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
		}
	}

	private static final DustParticleOptions DEVK_SHENNONG_GREEN_THIN = new DustParticleOptions(new org.joml.Vector3f(0.20F, 0.90F, 0.20F), 0.65F);

	private static final DustParticleOptions DEVK_SHENNONG_GREEN_SOFT = new DustParticleOptions(new org.joml.Vector3f(0.45F, 1.00F, 0.45F), 0.45F);

	/**
	 * Durations are in ticks at 20 per second: 3 seconds is 60 ticks and 10 seconds is 200.
	 */
	private static final int DEVK_SHENNONG_SCAN_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_ROOT_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_END_ROOT_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_AREA_TIME = 20 * 10;

}
