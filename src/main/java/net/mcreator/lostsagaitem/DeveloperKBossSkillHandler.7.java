package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
	private static final DustParticleOptions DEVK_SHENNONG_GREEN_THIN =
			new DustParticleOptions(new Vector3f(0.20F, 0.90F, 0.20F), 0.65F);

	private static final DustParticleOptions DEVK_SHENNONG_GREEN_SOFT =
			new DustParticleOptions(new Vector3f(0.45F, 1.00F, 0.45F), 0.45F);

	private static class DevKShennongArea {
		UUID areaId = UUID.randomUUID();
		net.minecraft.world.phys.Vec3 center;
		int ticksLeft;
		/**
		 * The full duration is kept so tickPassed can be derived as totalDuration minus ticksLeft.
		 */
		int totalDuration;
		UUID ownerId;
		ResourceKey<Level> dimension;

		DevKShennongArea(net.minecraft.world.phys.Vec3 center, UUID ownerId, ResourceKey<Level> dimension, int duration) {
			this.center = center;
			this.ownerId = ownerId;
			this.dimension = dimension;
			this.ticksLeft = duration;
			this.totalDuration = duration;
		}
	}

	/**
	 * This list is shared by every level and is kept only in memory. Each entry records its own
	 * dimension.
	 */
	private static final List<DevKShennongArea> DEVK_SHENNONG_AREAS = new ArrayList<>();

	public static void castDevKShennongHorn(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (world == null || devk == null || !devk.isAlive())
			return;

		// 200 ticks is 10 seconds at 20 ticks per second.
		int durTicks = 200;
		net.minecraft.world.phys.Vec3 center = devk.position();

		devk.setActiveAnimation(4, DeveloperKBossSkillHandler.getAnimTicks("devbuff"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		DEVK_SHENNONG_AREAS.add(new DevKShennongArea(center, devk.getUUID(), world.dimension(), durTicks));

		LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
				center.x, center.y + 0.20D, center.z,
				90, 4.50D, 0.25D, 4.50D, 0.02D);

		LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER,
				center.x, center.y + 0.35D, center.z,
				28, 3.00D, 0.35D, 3.00D, 0.04D);

		DeveloperKBossSkillHandler.playSound(world, devk.getX(), devk.getY(), devk.getZ(),
				SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 1.2F);
	}

	@SubscribeEvent
	public static void onDevKShennongLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel world))
			return;

		Iterator<DevKShennongArea> it = DEVK_SHENNONG_AREAS.iterator();

		while (it.hasNext()) {
			DevKShennongArea area = it.next();

			// Areas in other dimensions are skipped without counting down; each one advances and
			// expires only during its own level's tick.
			if (area.dimension != world.dimension())
				continue;

			// The decrement comes first, so with 200 ticks tickPassed runs 1 to 200 and the last
			// pass sees ticksLeft 0 and ends the area.
			area.ticksLeft--;

			double radius = 10.0D;
			int tickPassed = area.totalDuration - area.ticksLeft;

			// Even ticksLeft only: particles and target scans run every other tick, 100 times over
			// 200 ticks.
			if ((area.ticksLeft % 2) == 0) {
				spawnDevKShennongDustSpiral(world, area.center, radius, tickPassed);
				spawnDevKShennongDustCircle(world, area.center, radius, tickPassed);
			}

			// The owner may be null when it is not found in this level; it is passed on to canHit
			// as it is.
			Entity ownerRaw = world.getEntity(area.ownerId);
			DeveloperKEntity owner = ownerRaw instanceof DeveloperKEntity d ? d : null;

			if ((area.ticksLeft % 2) == 0) {
				AABB box = new AABB(
						area.center.x - radius,
						area.center.y - 2.0D,
						area.center.z - radius,
						area.center.x + radius,
						area.center.y + 4.0D,
						area.center.z + radius
				);

				List<LivingEntity> targets = world.getEntitiesOfClass(
						LivingEntity.class,
						box,
						e -> e.isAlive()
								&& e.distanceToSqr(area.center) <= radius * radius
								&& DeveloperKBossSkillHandler.canHit(owner, e)
				);

				for (LivingEntity target : targets) {
					CompoundTag targetData = target.getPersistentData();

					// Slowness II for 10 ticks, renewed every 2 ticks, so it holds while the
					// target stays inside and lapses about 10 ticks after it leaves. It comes
					// before the rooted check so rooted targets are still slowed.
					target.addEffect(new MobEffectInstance(
							MobEffects.MOVEMENT_SLOWDOWN,
							10,
							1,
							false,
							false
					));

					// The rooted flag and the timer are keyed by this area's random id, so two
					// overlapping areas each count their own time and each can root the same
					// target once.
					String rootedKey = "RootedByDevKShennongArea_" + area.areaId.toString();
					if (targetData.getBoolean(rootedKey))
						continue;

					String timerKey = "DevKShennongAreaScanTimer_" + area.areaId.toString();
					// Each scan adds 2 because scans run every second tick, so the timer counts
					// ticks. It is not reset when the target leaves, so 60 means 60 ticks spent
					// inside in total, not in one stretch.
					int timer = targetData.getInt(timerKey) + 2;

					if (timer >= 60) {
						startDevKShennongRoot(world, target);
						targetData.putBoolean(rootedKey, true);
						targetData.remove(timerKey);
					} else {
						targetData.putInt(timerKey, timer);
					}
				}
			}

			// At expiry every living target still inside is rooted again, whether or not its
			// rooted flag was set. Removal goes through the iterator so the loop does not fail on
			// a concurrent change.
			if (area.ticksLeft <= 0) {
				triggerDevKShennongEndRoot(world, area, owner, radius);
				spawnDevKShennongEndPuff(world, area.center, radius);
				it.remove();
			}
		}
	}

	private static void triggerDevKShennongEndRoot(ServerLevel world, DevKShennongArea area, DeveloperKEntity owner, double radius) {
		AABB box = new AABB(
				area.center.x - radius,
				area.center.y - 2.0D,
				area.center.z - radius,
				area.center.x + radius,
				area.center.y + 4.0D,
				area.center.z + radius
		);

		List<LivingEntity> targets = world.getEntitiesOfClass(
				LivingEntity.class,
				box,
				e -> e.isAlive()
						&& e.distanceToSqr(area.center) <= radius * radius
						&& DeveloperKBossSkillHandler.canHit(owner, e)
		);

		for (LivingEntity target : targets) {
			startDevKShennongEndRoot(world, target);
		}
	}

	private static void startDevKShennongRoot(ServerLevel world, LivingEntity target) {
		NewRootEffectHandler.applyNewRoot(target, 60);
	}

	private static void startDevKShennongEndRoot(ServerLevel world, LivingEntity target) {
		NewRootEffectHandler.applyNewRoot(target, 60);
	}

	private static void spawnDevKShennongEndPuff(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius) {
		LostSagaParticleHelper.force(world, ParticleTypes.POOF,
				center.x, center.y + 0.20D, center.z,
				45, radius * 0.35D, 0.35D, radius * 0.35D, 0.08D);

		LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
				center.x, center.y + 0.15D, center.z,
				90, radius * 0.45D, 0.25D, radius * 0.45D, 0.02D);

		// The closing ring has 36 points, one every 10 degrees, drawn on the area's edge.
		for (int i = 0; i < 360; i += 10) {
			double rad = Math.toRadians(i);
			double x = center.x + Math.cos(rad) * radius;
			double z = center.z + Math.sin(rad) * radius;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
					x, center.y + 0.12D, z,
					2, 0.08D, 0.02D, 0.08D, 0.01D);
		}

		DeveloperKBossSkillHandler.playSound(world, center.x, center.y, center.z,
				SoundEvents.GRASS_BREAK, SoundSource.HOSTILE, 1.4F, 0.7F);
	}

	private static void spawnDevKShennongDustSpiral(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius, int tickPassed) {
		// Spin advances 0.22 radians per tick. Each arm twists 4.8 pi, about 2.4 turns, from
		// center to edge.
		double spin = tickPassed * 0.22D;
		int arms = 6;

		for (int arm = 0; arm < arms; arm++) {
			// Six arms spaced 60 degrees apart; r steps from 0.35 to 9.75 by 0.34, which is about
			// 29 points per arm.
			double armOffset = (Math.PI * 2.0D / arms) * arm;

			for (double r = 0.35D; r <= radius - 0.25D; r += 0.34D) {
				double t = r / radius;
				double angle = spin + armOffset + t * Math.PI * 4.80D;
				double x = center.x + Math.cos(angle) * r;
				double z = center.z + Math.sin(angle) * r;
				double y = center.y + 0.08D + Math.sin(tickPassed * 0.14D + r * 0.80D) * 0.018D;

				LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
						x, y, z,
						1, 0.012D, 0.0D, 0.012D, 0.0D);

				// This modulo adds a soft particle to about one point in three, and the chosen
				// points shift each tick.
				if (((int) (r * 12.0D) + arm + tickPassed) % 3 == 0) {
					LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
							x, y + 0.012D, z,
							1, 0.014D, 0.0D, 0.014D, 0.0D);
				}
			}
		}

		for (double r = 0.25D; r <= 1.65D; r += 0.18D) {
			// The inner swirl turns the other way, 1.5 times faster, within 1.65 blocks of the
			// center.
			double angle = -spin * 1.50D + r * 3.10D;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
					center.x + Math.cos(angle) * r,
					center.y + 0.10D,
					center.z + Math.sin(angle) * r,
					1, 0.014D, 0.0D, 0.014D, 0.0D);
		}
	}

	private static void spawnDevKShennongDustCircle(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius, int tickPassed) {
		for (int i = 0; i < 360; i += 6) {
			// Sixty points, 6 degrees apart, with the ring rotating 2 degrees per tick passed.
			double rad = Math.toRadians(i + tickPassed * 2);
			double x = center.x + Math.cos(rad) * radius;
			double z = center.z + Math.sin(rad) * radius;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
					x, center.y + 0.08D, z,
					1, 0.008D, 0.0D, 0.008D, 0.0D);

			// Every fourth point, 24 degrees apart, gets a spark, 15 in all.
			if (i % 24 == 0) {
				LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER,
						x, center.y + 0.10D, z,
						1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}

	// =========================================================================
	// Ancient Helm - Level 20: summons one big and two small golems
	// =========================================================================

	public static void castDevKAncientHelm(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// Below level 20 nothing happens, not even the animation or sound.
		int lvl = DeveloperKBossLevelHandler.getLevel(devk);
		if (lvl < 20)
			return;

		devk.setActiveAnimation(4, DeveloperKBossSkillHandler.getAnimTicks("devbuff"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		DeveloperKBossSkillHandler.playSound(world, devk.getX(), devk.getY(), devk.getZ(),
				SoundEvents.IRON_GOLEM_REPAIR, SoundSource.HOSTILE, 1.0F, 0.8F);

		LivingEntity lockedTarget = target != null && target.isAlive() ? target : devk.getTarget();
		net.minecraft.world.phys.Vec3 look = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

		// When the look direction is almost vertical its flattened length is near zero, so +Z is
		// used instead of normalizing a zero vector.
		if (look.lengthSqr() < 0.001D)
			look = new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 1.0D);

		look = look.normalize();
		// This is the flattened look rotated 90 degrees. The big golem stands 3 blocks ahead; the
		// small ones stand 2 blocks to either side and 1 ahead.
		net.minecraft.world.phys.Vec3 rightVec = new net.minecraft.world.phys.Vec3(-look.z, 0.0D, look.x).normalize();

		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(look.scale(3.0D)), "big");
		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(rightVec.scale(2.0D)).add(look.scale(1.0D)), "small");
		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(rightVec.scale(-2.0D)).add(look.scale(1.0D)), "small");
	}

	private static void spawnDevKAncientGolem(ServerLevel world, DeveloperKEntity owner, LivingEntity lockedTarget, net.minecraft.world.phys.Vec3 pos, String type) {
		net.minecraft.world.entity.Entity spawn = ((net.minecraft.world.entity.EntityType<?>) LostSagaItemModEntities.ANCIENT_SUMMON.get()).create(world);
		if (!(spawn instanceof AncientSummonEntity golem))
			return;

		// The golem is placed 1 block above the requested point and faces the owner's yaw.
		golem.moveTo(pos.x, pos.y + 1.0D, pos.z, owner.getYRot(), 0.0F);

		CompoundTag pd = golem.getPersistentData();
		// All three owner keys hold the same UUID; keep them equal if one changes.
		pd.putUUID("OwnerUUID", owner.getUUID());
		pd.putUUID("SummonMasterUUID", owner.getUUID());
		pd.putUUID("DevKOwnerUUID", owner.getUUID());
		pd.putInt("OwnerId", owner.getId());
		// 20 * 30 = 600 ticks, or 30 seconds at 20 ticks per second.
		pd.putInt("Life", 20 * 30);
		pd.putInt("AncientSkillCD", 20);
		pd.putString("GolemType", type);
		pd.putBoolean("AncientSummonGolem", true);
		pd.putBoolean("DevKAncientSummonGolem", true);
		pd.putBoolean("IsLichSummon", true);
		pd.putString("ancientgolemAnimation", "ancientgolemAnimation");

		if (lockedTarget != null && lockedTarget.isAlive()) {
			pd.putUUID("AncientTargetUUID", lockedTarget.getUUID());
			pd.putInt("AncientTargetId", lockedTarget.getId());
			golem.setTarget(lockedTarget);
		}

		if (type.equals("big")) {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
			if (hp != null)
				hp.setBaseValue(600.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance dmg = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
			if (dmg != null)
				dmg.setBaseValue(0.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance spd = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
			if (spd != null)
				spd.setBaseValue(0.24D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance scale = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
			if (scale != null)
				scale.setBaseValue(1.45D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance kb = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
			if (kb != null)
				kb.setBaseValue(0.90D);
		} else {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
			if (hp != null)
				hp.setBaseValue(200.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance dmg = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
			if (dmg != null)
				dmg.setBaseValue(0.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance spd = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
			if (spd != null)
				spd.setBaseValue(0.38D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance scale = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
			if (scale != null)
				scale.setBaseValue(1.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance kb = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
			if (kb != null)
				kb.setBaseValue(0.55D);
		}

		// Changing the max health base does not raise current health, so health is set after every
		// attribute change.
		golem.setHealth(golem.getMaxHealth());

		world.addFreshEntity(golem);

		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION,
				pos.x, pos.y + 1.0D, pos.z,
				1, 0.0D, 0.0D, 0.0D, 0.0D);

		LostSagaParticleHelper.force(world, ParticleTypes.POOF,
				pos.x, pos.y + 1.0D, pos.z,
				25, 0.80D, 0.80D, 0.80D, 0.05D);
	}

	// =========================================================================
	// Elaim Ears - a wave carried by an invisible ArmorStand marker that
	// advances one step per tick
	// =========================================================================

	public static void castDevKElaimEars(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		int lvl = devPlus(devk);
		int evo = 0;

		devk.setActiveAnimation(0, DeveloperKBossSkillHandler.getAnimTicks("devshoot"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		ArmorStand marker = EntityType.ARMOR_STAND.create(world);
		if (marker == null)
			return;

		marker.setInvisible(true);
		marker.setInvulnerable(true);
		marker.setNoGravity(true);
		marker.setSilent(true);
		marker.addTag("DevKElaimTsunami");
		marker.setPos(devk.getX(), devk.getY(), devk.getZ());

		CompoundTag data = marker.getPersistentData();
		// This holds the runtime entity id, not the UUID. Once the owner can no longer be found by
		// it, the marker discards itself on its next tick.
		data.putInt("OwnerId", devk.getId());
		// Starts at 1 because the tick handler discards any marker whose Tick is 0 or less.
		data.putInt("Tick", 1);
		data.putInt("Evo", evo);
		data.putInt("Lvl", lvl);
		data.putFloat("Yaw", devk.getYRot());
		data.putDouble("StartX", devk.getX());
		data.putDouble("StartY", devk.getY());
		data.putDouble("StartZ", devk.getZ());

		world.addFreshEntity(marker);

		DeveloperKBossSkillHandler.playSound(world, devk.blockPosition(),
				SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 2.0F, 0.5F);
	}

	@SubscribeEvent
	public static void onDevKElaimTsunamiTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof ArmorStand marker) || !marker.getTags().contains("DevKElaimTsunami") || !(marker.level() instanceof ServerLevel world))
			return;

		CompoundTag data = marker.getPersistentData();
		int tsunamiTick = data.getInt("Tick");
		Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));
		DeveloperKEntity devk = ownerRaw instanceof DeveloperKEntity d ? d : null;

		if (devk == null || tsunamiTick <= 0) {
			marker.discard();
			return;
		}

		int evo = data.getInt("Evo");
		// Lvl is raised to at least 10 and then clamped to 1 to 30. Damage runs from 15 + 9*25/29
		// = about 22.76 at 10 up to 40 at 30.
		int lvl = Math.max(10, data.getInt("Lvl"));
		int maxTick = 15;
		float finalDmg = 15.0F + (Math.max(1, Math.min(30, lvl)) - 1) * 25.0F / 29.0F;

		float yaw = data.getFloat("Yaw");
		double startX = data.getDouble("StartX");
		double startY = data.getDouble("StartY");
		double startZ = data.getDouble("StartZ");

		double playerRad = Math.toRadians(yaw);
		// Yaw 0 gives (0, 1), so the wave moves along +Z and advances 1 block per tick.
		double dx = -Math.sin(playerRad);
		double dz = Math.cos(playerRad);

		if (evo <= 1) {
			double waveX = startX + dx * tsunamiTick;
			double waveZ = startZ + dz * tsunamiTick;

			// This vector is perpendicular to the travel direction; w from -2 to 2 draws five
			// particle columns 1 block apart across the wave front.
			double px = Math.cos(playerRad);
			double pz = Math.sin(playerRad);

			for (int w = -2; w <= 2; w++) {
				spawnDevKElaimWaveParticles(world, waveX + px * w, startY + 0.5D, waveZ + pz * w);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(waveX, startY, waveZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.0F, 1.2F);

			// The hit box is a 6x4x6 block centered on the wave front and moves with it.
			AABB hitBox = new AABB(waveX - 3.0D, startY - 1.0D, waveZ - 3.0D, waveX + 3.0D, startY + 3.0D, waveZ + 3.0D);
			hitDevKElaimWave(world, devk, hitBox, dx, dz, finalDmg, evo);
		} else if (evo == 2) {
			// The arc covers -90 to +90 degrees in 10 degree steps, 19 points, at a radius equal
			// to the tick count.
			for (int i = -90; i <= 90; i += 10) {
				double rad = Math.toRadians(yaw + i);
				spawnDevKElaimWaveParticles(world,
						startX + -Math.sin(rad) * tsunamiTick,
						startY + 0.5D,
						startZ + Math.cos(rad) * tsunamiTick);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(startX, startY, startZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.5F, 0.8F);

			// The box grows by one block per tick in each direction to enclose the expanding ring.
			AABB hitBox = new AABB(startX - tsunamiTick - 2.0D, startY - 1.0D, startZ - tsunamiTick - 2.0D,
					startX + tsunamiTick + 2.0D, startY + 3.0D, startZ + tsunamiTick + 2.0D);

			hitDevKElaimRadius(world, devk, hitBox, startX, startZ, tsunamiTick, dx, dz, true, finalDmg, evo);
		} else {
			for (int i = 0; i < 360; i += 10) {
				double rad = Math.toRadians(i);
				spawnDevKElaimWaveParticles(world,
						startX + -Math.sin(rad) * tsunamiTick,
						startY + 0.5D,
						startZ + Math.cos(rad) * tsunamiTick);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(startX, startY, startZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 2.0F, 0.5F);

			AABB hitBox = new AABB(startX - tsunamiTick - 2.0D, startY - 1.0D, startZ - tsunamiTick - 2.0D,
					startX + tsunamiTick + 2.0D, startY + 3.0D, startZ + tsunamiTick + 2.0D);

			hitDevKElaimRadius(world, devk, hitBox, startX, startZ, tsunamiTick, dx, dz, false, finalDmg, evo);
		}

		// The tick is advanced after the hit, so ticks 1 through 15 all run before the marker is
		// discarded.
		tsunamiTick++;
		if (tsunamiTick > maxTick)
			marker.discard();
		else
			data.putInt("Tick", tsunamiTick);
	}
}
