package net.mcreator.lostsagaitem;
import java.util.UUID;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {

	private static final net.minecraft.core.particles.DustParticleOptions DARK_GREEN_DUST =
			new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.0f, 0.45f, 0.0f), 1.5f);

	private static final net.minecraft.core.particles.DustParticleOptions LIGHT_GREEN_DUST =
			new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.4f, 1.0f, 0.4f), 1.0f);

	private static final net.minecraft.core.particles.DustParticleOptions GOLD_DUST =
			new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 0.75f, 0.1f), 1.25f);

	public static void castParasite(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive()) return;
		devk.removeEffect(MobEffects.INVISIBILITY);
		// The stun is capped at 100 ticks, whatever ccTicks returns.
		DevKSkillBalance.applyLostSagaStun(target, Math.min(100, ccTicks(devk)));
		target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.PARASITE_SCREEN, 200, 0, false, true, true));
		Vec3 k = target.position().subtract(devk.position());
		// A near-zero offset (target on top of the caster) would normalize to NaN. In that case
		// the knockback is skipped.
		if (k.lengthSqr() > 0.001) {
			k = k.normalize();
			target.setDeltaMovement(k.x * 0.5, 0.25, k.z * 0.5);
			// Marking the entity makes the new velocity get sent to clients.
			target.hurtMarked = true;
		}
		playSound(world, target.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 0.5f);
	}

	public static void castPaladin(ServerLevel world, DeveloperKEntity devk) {
		devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_PALADIN, 200, 0, false, false, true));
		playSound(world, devk.blockPosition(), SoundEvents.PILLAGER_CELEBRATE, SoundSource.HOSTILE, 1.0f, 1.0f);
	}

	public static void castEclipse(ServerLevel world, DeveloperKEntity devk) {
		devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ECLIPSE, 300, 0, false, false, true));
		playSound(world, devk.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5f, 0.8f);
		LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.WITCH, devk.getX(), devk.getY() + 1.0, devk.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
	}

	public static void castDruid(ServerLevel world, DeveloperKEntity devk) {
		BlockPos center = devk.blockPosition().below();
		Display.BlockDisplay anchor = EntityType.BLOCK_DISPLAY.create(world);
		if (anchor != null) {
			anchor.setPos(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
			anchor.addTag("DevKDruidSanctuary");
			CompoundTag nbt = new CompoundTag();
			// The display's own state is saved first and then reloaded with block_state and
			// transformation overwritten. This lets the entity's NBT reader apply them while
			// keeping its other fields.
			anchor.saveWithoutId(nbt);
			nbt.put("block_state", NbtUtils.writeBlockState(Blocks.TORCHFLOWER.defaultBlockState()));
			CompoundTag transform = new CompoundTag();
			ListTag scale = new ListTag();
			scale.add(FloatTag.valueOf(2.0f));
			scale.add(FloatTag.valueOf(2.0f));
			scale.add(FloatTag.valueOf(2.0f));
			transform.put("scale", scale);
			nbt.put("transformation", transform);
			anchor.load(nbt);
			CompoundTag data = anchor.getPersistentData();
			data.putInt("Life", 200);
			data.putUUID("OwnerUUID", devk.getUUID());
			data.putDouble("PlatformY", center.getY());
			// Record each replaced block so the sanctuary can be reverted later
			ListTag memory = new ListTag();
			// The disc covers every column with x²+z² ≤ 36, which is 113 blocks at the platform
			// level.
			int radius = 6;
			int radiusSqr = radius * radius;
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					if (x * x + z * z <= radiusSqr) {
						BlockPos p = center.offset(x, 0, z);
						BlockState state = world.getBlockState(p);
						CompoundTag blockData = new CompoundTag();
						blockData.putInt("X", p.getX());
						blockData.putInt("Y", p.getY());
						blockData.putInt("Z", p.getZ());
						// Only the block's registry id is stored, not its properties or
						// block-entity data.
						blockData.putString("State", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
						memory.add(blockData);
						// The original block is recorded before it is overwritten, and every
						// position in the disc becomes moss, including air.
						world.setBlockAndUpdate(p, Blocks.MOSS_BLOCK.defaultBlockState());
					}
				}
			}
			// The memory is attached before the anchor is added to the world, so it is present
			// from the anchor's first tick.
			data.put("TerraformMemory", memory);
			world.addFreshEntity(anchor);
		}
		playSound(world, devk.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.0f, 1.2f);
		playSound(world, devk.blockPosition(), SoundEvents.BONE_MEAL_USE, SoundSource.HOSTILE, 1.5f, 0.8f);
	}

	public static void castExile(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive() || NewExileEffectHandler.isNewExiled(target)) return;
		if (!canHit(devk, target)) return;
		// 9.0 is a squared distance, so the range is 3 blocks.
		if (devk.distanceToSqr(target) > 9.0) return;

		CompoundTag pData = devk.getPersistentData();
		// Only one exile can be pending at a time. A second cast during the wind-up is dropped
		// instead of retargeting.
		if (pData.getInt("ExileCastDelay") > 0) return;

		// The wind-up lasts exactly as long as the animation started below, so the hit lines up
		// with its end.
		pData.putInt("ExileCastDelay", getAnimTicks("devgun"));
		pData.putUUID("ExileTargetUUID", target.getUUID());
		pData.putInt("ExileDurTemp", 200);

		devk.setActiveAnimation(1, getAnimTicks("devgun"));
		devk.getLookControl().setLookAt(target, 30.0F, 30.0F);
		playSound(world, devk.blockPosition(), SoundEvents.CROSSBOW_QUICK_CHARGE_3, SoundSource.HOSTILE, 1.0f, 1.0f);
	}

	@SubscribeEvent
	public static void onDevKExileCastTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof DeveloperKEntity devk)) return;
		if (devk.level().isClientSide() || !(devk.level() instanceof ServerLevel world)) return;

		CompoundTag pData = devk.getPersistentData();
		int delay = pData.getInt("ExileCastDelay");
		if (delay <= 0) return;

		pData.putInt("ExileCastDelay", delay - 1);

		if (pData.hasUUID("ExileTargetUUID")) {
			Entity rawTarget = world.getEntity(pData.getUUID("ExileTargetUUID"));
			if (rawTarget instanceof LivingEntity living && living.isAlive()) {
				devk.getLookControl().setLookAt(living, 30.0F, 30.0F);
			}
		}

		// The counter is read before it is decremented, so the value 1 marks the last tick of the
		// wind-up. The exile lands as the "devgun" animation ends. Target, exile state, canHit and
		// the 3-block range are all checked again because any of them can change during the
		// wind-up.
		if (delay == 1) {
			if (pData.hasUUID("ExileTargetUUID")) {
				Entity targetEntity = world.getEntity(pData.getUUID("ExileTargetUUID"));
				int durTicks = pData.getInt("ExileDurTemp");

				if (targetEntity instanceof LivingEntity victim && victim.isAlive()) {
					if (!NewExileEffectHandler.isNewExiled(victim) && canHit(devk, victim) && devk.distanceToSqr(victim) <= 9.0) {
						NewExileEffectHandler.applyNewExile(victim, durTicks);
						world.playSound(null, devk.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 1.2f);
					}
				}
			}
			// All three keys are cleared whether or not the exile landed, so the next castExile is
			// no longer blocked by ExileCastDelay.
			pData.remove("ExileCastDelay");
			pData.remove("ExileTargetUUID");
			pData.remove("ExileDurTemp");
		}
	}

	public static void cloneExplode(ServerLevel world, DeveloperKEntity clone, LivingEntity forceTarget) {
		LostSagaParticleHelper.force(world, DARK_GREEN_DUST, clone.getX(), clone.getY() + 1.0, clone.getZ(), 40, 1.5, 1.5, 1.5, 0.1);
		LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SQUID_INK, clone.getX(), clone.getY() + 1.0, clone.getZ(), 20, 1.0, 1.0, 1.0, 0.1);
		playSound(world, clone.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0f, 1.2f);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, clone.getBoundingBox().inflate(3.0))) {
			// Every DeveloperKEntity is skipped, including the boss and other clones.
			if (e instanceof DeveloperKEntity) continue;
			// Clearing the hurt cooldown lets this blast land even right after another hit.
			e.invulnerableTime = 0;
			DevKSkillBalance.hurtWithShield(world, e, clone.position(), 1, 14, world.damageSources().mobAttack(clone), 10.0f);
			e.setDeltaMovement(e.getDeltaMovement().add(0.0, 0.4, 0.0));
			e.hurtMarked = true;
		}
		// The clone is removed only after the damage pass, because its position and the mob-attack
		// source are used above.
		clone.discard();
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity entity = event.getEntity();
		if (entity.level().isClientSide()) return;

		if (entity instanceof DeveloperKEntity devk) tickDevKTimers(devk);
		if (entity.getTags().contains("DevKZeusCircle")) tickZeus(entity);
		if (entity.getTags().contains("DevKIceCircle")) tickIce(entity);
		if (entity.getTags().contains("DevKLichCircle")) tickLich(entity);
		if (entity.getTags().contains("DevKRainbowCircle")) tickRainbow(entity);
		if (entity.getTags().contains("DevKSpaceOrb")) tickSpaceOrb(entity);
		if (entity.getTags().contains("DevKNinjaWood")) tickLifeOnly(entity);
		if (entity.getTags().contains("DevKBarrierWall")) tickBarrier(entity);
		if (entity.getTags().contains("DevKDruidSanctuary")) tickDruid(entity);
		if (entity.getTags().contains("DevKDimCircle")) tickDimensional(entity);
		if (entity instanceof LivingEntity living) tickLivingEffects(living);
	}

	private static void tickDevKTimers(DeveloperKEntity devk) {
		CompoundTag d = devk.getPersistentData();
		dec(d, "DevKGardenerImmune");
		dec(d, "DevKDruidInvul");
		if (d.getInt("DevKGlowTeamTimer") > 0) {
			d.putInt("DevKGlowTeamTimer", d.getInt("DevKGlowTeamTimer") - 1);
			// Cleanup runs only on the tick where the timer passes from 1 to 0.
			if (d.getInt("DevKGlowTeamTimer") <= 0) cleanupGreenGlow(devk);
		}
		if (d.getInt("DevKJinrahAura") > 0) {
			int t = d.getInt("DevKJinrahAura") - 1;
			d.putInt("DevKJinrahAura", t);
			if (devk.level() instanceof ServerLevel world) {
				// The angle advances 0.4 rad per tick, so the two opposite flames on a 0.8 radius
				// complete a turn in about 16 ticks.
				double a = t * 0.4;
				LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, devk.getX() + Math.cos(a) * 0.8, devk.getY() + 1.0, devk.getZ() + Math.sin(a) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
				LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, devk.getX() - Math.cos(a) * 0.8, devk.getY() + 1.0, devk.getZ() - Math.sin(a) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
		if (devk.hasEffect(LostSagaItemModMobEffects.NEW_ECLIPSE) && devk.level() instanceof ServerLevel world) {
			tickEclipse(world, devk);
		}
	}

	/**
	 * The value never goes below 0. Missing keys read as 0 and are left absent.
	 */
	private static void dec(CompoundTag d, String key) {
		if (d.getInt(key) > 0) d.putInt(key, d.getInt(key) - 1);
	}

	private static void tickZeus(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag d = marker.getPersistentData();
		tickLifeOnly(marker);
		drawCircle(world, marker.position(), 9.0, GOLD_DUST);
		int timer = d.getInt("WaveTimer") - 1;
		d.putInt("WaveTimer", timer);
		DeveloperKEntity owner = null;
		if (d.hasUUID("OwnerUUID")) {
			Entity rawOwner = world.getEntity(d.getUUID("OwnerUUID"));
			if (rawOwner instanceof DeveloperKEntity devk) owner = devk;
		}
		if (timer <= 0 && d.getInt("Waves") > 0) {
			d.putInt("Waves", d.getInt("Waves") - 1);
			// The next wave comes 15 ticks later. Once Waves reaches 0, WaveTimer just keeps
			// counting down below zero.
			d.putInt("WaveTimer", 15);
			playSound(world, marker.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2.0f, 0.8f);
			for (int i = 0; i < 3 + world.random.nextInt(3); i++) {
				// Taking the square root of the random value spreads strikes evenly over the
				// disc's area. Without it they would bunch near the centre. The radius runs from 0
				// to 9.
				double r = 9.0 * Math.sqrt(world.random.nextDouble());
				double a = world.random.nextDouble() * Math.PI * 2.0;
				double x = marker.getX() + Math.cos(a) * r;
				double z = marker.getZ() + Math.sin(a) * r;
				LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
				if (bolt != null) {
					bolt.moveTo(x, marker.getY(), z);
					bolt.setVisualOnly(true);
					world.addFreshEntity(bolt);
				}
				// The bolts are visual only, so all damage comes from this 5-wide, 5-tall box
				// around each strike. If the owner is not loaded, no damage is dealt, because the
				// damage source needs it.
				if (owner != null) {
					AABB hitBox = new AABB(x - 2.5, marker.getY() - 1.0, z - 2.5, x + 2.5, marker.getY() + 4.0, z + 2.5);
					for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
						if (e instanceof DeveloperKEntity) continue;
						e.invulnerableTime = 0;
						DevKSkillBalance.hurtWithShield(world, e, marker.position(), 1, 1, world.damageSources().mobAttack(owner), d.getFloat("Damage"));
					}
				}
			}
		}
	}

	private static void tickIce(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag d = marker.getPersistentData();
		tickLifeOnly(marker);
		// The owner is found by its runtime entity id, not its UUID, so the lookup only works
		// within the same loaded session.
		Entity ownerRaw = d.contains("OwnerId") ? world.getEntity(d.getInt("OwnerId")) : null;
		DeveloperKEntity devk = (ownerRaw instanceof DeveloperKEntity owner) ? owner : null;
		double tx = marker.getX();
		double ty = marker.getY();
		double tz = marker.getZ();
		double rad = 4.5;
		spawnDevKIceCircle(world, tx, ty, tz, rad);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, marker.getBoundingBox().inflate(rad))) {
			// With an owner, canHit decides who is slowed. Without one, everything except
			// DeveloperKEntity is slowed.
			if (devk != null) {
				if (canHit(devk, e)) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
			} else if (!(e instanceof DeveloperKEntity)) {
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
			}
		}
		int dt = d.getInt("DropTimer") - 1;
		d.putInt("DropTimer", dt);
		// The check is for exactly 0, so the drop fires once. After that the timer goes negative.
		// A marker without DropTimer starts at -1 and never drops.
		if (dt == 0) {
			String cluster = UUID.randomUUID().toString();
			spawnDevKIceDisplay(world, marker.getX(), marker.getY() + 13.0, marker.getZ(), marker.getY(), cluster, d.getInt("OwnerId"), d.getInt("DevKLevel"));
		}
	}

	private static void tickLich(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag nbt = marker.getPersistentData();
		int circleTimer = nbt.getInt("Lich_CircleTimer");
		if (circleTimer > 0) {
			nbt.putInt("Lich_CircleTimer", circleTimer - 1);
			// The circle is centred on the stored target point, not on the marker's own position.
			Vec3 center = new Vec3(nbt.getDouble("Lich_TargetX"), nbt.getDouble("Lich_TargetY"), nbt.getDouble("Lich_TargetZ"));
			double radius = 6.0;
			for (int i = 0; i < 20; i++) {
				double r = radius * Math.sqrt(world.random.nextDouble());
				double theta = world.random.nextDouble() * 2.0 * Math.PI;
				double x = center.x + r * Math.cos(theta);
				double z = center.z + r * Math.sin(theta);
				LostSagaParticleHelper.force(world, DARK_GREEN_DUST, x, center.y + 0.1 + world.random.nextDouble() * 0.5, z, 1, 0.0, 0.0, 0.0, 0.0);
			}
			int left = nbt.getInt("Lich_SummonsLeft");
			int spawnDelay = nbt.getInt("Lich_SpawnDelay");
			if (left > 0) {
				if (spawnDelay <= 0) {
					int evo = nbt.getInt("Lich_EvoLevel");
					float bombDmg = nbt.getFloat("Lich_BombDmg");
					UUID ownerId = nbt.getUUID("Lich_OwnerUUID");
					// At evolution 3 or higher, each burst spawns 1–3 skeletons, otherwise 1–2.
					// The count is then clamped to what is left.
					int toSpawn = (evo >= 3) ? (1 + world.random.nextInt(3)) : (1 + world.random.nextInt(2));
					toSpawn = Math.min(toSpawn, left);
					for (int i = 0; i < toSpawn; i++) {
						double r = radius * Math.sqrt(world.random.nextDouble());
						double theta = world.random.nextDouble() * 2.0 * Math.PI;
						Vec3 spawnPos = new Vec3(center.x + r * Math.cos(theta), center.y + 0.2, center.z + r * Math.sin(theta));
						Entity spawn = LostSagaItemModEntities.LICH_SKELETON_SUMMON.get().create(world);
						if (spawn != null) {
							spawn.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, world.random.nextFloat() * 360.0f, 0.0f);
							spawn.getPersistentData().putBoolean("IsLichSummon", true);
							spawn.getPersistentData().putBoolean("DevKLichSummon", true);
							if (ownerId != null) spawn.getPersistentData().putUUID("LS_DevKUUID", ownerId);
							spawn.getPersistentData().putBoolean("LS_DevKSummon", true);
							spawn.getPersistentData().putInt("LS_SummonLife", 220);
							spawn.getPersistentData().putFloat("LS_SummonDamage", bombDmg);
							spawn.getPersistentData().putFloat("LichBombDmg", bombDmg);
							spawn.getPersistentData().putInt("LichEvo", evo);
							world.addFreshEntity(spawn);
							LostSagaParticleHelper.force(world, LIGHT_GREEN_DUST, spawnPos.x, spawnPos.y + 1.0, spawnPos.z, 20, 0.5, 0.5, 0.5, 0.1);
						}
					}
					world.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 1.5f);
					nbt.putInt("Lich_SummonsLeft", left - toSpawn);
					// Bursts are spaced 20–39 ticks apart.
					nbt.putInt("Lich_SpawnDelay", 20 + world.random.nextInt(20));
				} else {
					nbt.putInt("Lich_SpawnDelay", spawnDelay - 1);
				}
			}
		} else {
			// The marker is removed when the circle timer runs out, even if summons were left
			// unspawned.
			marker.discard();
		}
	}

}
