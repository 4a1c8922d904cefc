/*
 * Runs an orbiting orb around the holder every server tick and sets off an explosion when the
 * orb's lead point touches a non-allied mob or a solid block, or when the effect is about to run
 * out. The explosion damages and knocks back non-allies. The settings come from the holder's
 * persistent data keys GalaxyOwner, GalaxyDamage, GalaxyMaxTimer and GalaxyRepeatsLeft. After a
 * blast those keys and the effect are removed, and while repeats remain, each surviving victim
 * gets a fresh copy with one fewer repeat.
 */
package net.mcreator.lostsagaitem.potion;

import java.util.List;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public class NewGalaxyMobEffect extends MobEffect {
	public NewGalaxyMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}

	/**
	 * Returns true if e should be spared as the owner's ally; with a null owner, nothing is an
	 * ally. The checks run in order and the first match wins. A player that is not allied returns
	 * false at once and skips the later checks. The type-name check and the summon flags ignore
	 * which owner is asking.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;

		// 1. ตัวผู้ร่ายเอง
		if (e == owner)
			return true;

		// 2. ผู้เล่นคนอื่น (PvP logic)
		if (e instanceof Player p)
			return owner.isAlliedTo(p);

		// 3. Mob เลี้ยง / Armor Stand
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;

		// 4. เช็ค ID ของ entity ประเภท Summon (ยกเว้น boss)
		net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
				.getKey(e.getType());
		// Example: a path of "skeleton_summon" counts as an ally, but "summon_boss" does not.
		String entityId = id.getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			return true;
		}

		// 5. เช็ค Persistent Data (Witch, Bugs, Lich)
		net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
		// getBoolean gives false for an absent key, so entities without these flags fall through
		// to the UUID checks.
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
			return true;
		}

		// 6. ระบบ Owner UUID
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;

		// 7. ระบบ Summon Master UUID
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;

		return false;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		// The orbit angle is derived from the remaining duration, so the tick has to run on every
		// tick.
		return true;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide() || !entity.isAlive())
			return true;

		// The remaining duration of this instance serves as the orbit clock.
		MobEffectInstance instMeteor = entity.getEffect(LostSagaItemModMobEffects.NEW_GALAXY);
		if (instMeteor == null)
			return true;

		ServerLevel world = (ServerLevel) entity.level();
		CompoundTag nbt = entity.getPersistentData();
		int timer = instMeteor.getDuration();

		double speed = 0.15;
		double orbitRadius = 2.0;
		// The angle advances 0.15 radians per tick as the duration counts down. Example: timer
		// 1190 gives (1200-1190)*0.15 = 1.5 rad, so the lead point sits about 0.14 blocks along x
		// and 2.0 blocks along z from the holder.
		double angle = (1200 - timer) * speed;
		int repeatsLeftVisual = Math.max(0, nbt.getInt("GalaxyRepeatsLeft"));

		double px = entity.getX() + Math.cos(angle) * orbitRadius;
		double py = entity.getY() + (entity.getBbHeight() / 2.0);
		double pz = entity.getZ() + Math.sin(angle) * orbitRadius;

		// Render galaxy orbit visuals using particles
		int orbitCount = Math.max(1, Math.min(3, repeatsLeftVisual + 1));
		Vector3f colorDark = new Vector3f(0.1f, 0.1f, 0.1f);

		// The orb count is repeats left plus one, clamped to 1..3, and the orbs are spaced evenly;
		// two repeats left places them 120 degrees apart. Only orb i = 0, which equals px/pz, is
		// used for collision.
		for (int i = 0; i < orbitCount; i++) {
			double orbitAngle = angle + (2.0 * Math.PI / orbitCount) * i;
			double ox = entity.getX() + Math.cos(orbitAngle) * orbitRadius;
			double oz = entity.getZ() + Math.sin(orbitAngle) * orbitRadius;

			LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), ox, py, oz, 3,
					0, 0, 0, 0);
			LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, ox, py, oz, 1, 0.05, 0.05, 0.05, 0.01);
			LostSagaParticleHelper.force(world, new DustParticleOptions(colorDark, 0.8f), ox, py, oz, 2, 0.1, 0.1, 0.1,
					0);
		}

		AABB particleBox = new AABB(px - 0.5, py - 0.5, pz - 0.5, px + 0.5, py + 0.5, pz + 0.5);

		// เช็คการชนกับ mob ที่ไม่ใช่พวกเดียวกัน
		boolean hitMob = !world.getEntitiesOfClass(LivingEntity.class, particleBox, e -> {
			if (e == entity || !e.isAlive())
				return false;

			// Fast check for Source Master using UUID from NBT
			net.minecraft.world.entity.player.Player owner = null;
			// The owner is looked up in this level on every call; if that player isn't found,
			// owner stays null and no ally filtering applies.
			if (nbt.contains("GalaxyOwner")) {
				java.util.UUID ownerUuid = nbt.getUUID("GalaxyOwner");
				owner = world.getPlayerByUUID(ownerUuid);
			}

			if (owner != null && isAlly(e, owner))
				return false;

			// This is a grace window in which mobs cannot trigger the orb while the duration is
			// within 10 ticks of GalaxyMaxTimer. Example: with a max of 100, mobs are ignored
			// while timer is 90 or higher. An absent key reads as 0, so mobs then never trigger
			// it.
			if (timer >= nbt.getInt("GalaxyMaxTimer") - 10)
				return false;
			return true;
		}).isEmpty();

		net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(px, py, pz);
		// Blocks with an empty collision shape, such as air or water, don't stop the orb.
		boolean hitBlock = !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty();

		if (hitMob || hitBlock || timer <= 1) {
			LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, px, py, pz, 1, 0, 0, 0, 0);
			world.playSound(null, px, py, pz, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5f, 1.0f);

			// This 5x5x5 blast box does not exclude the holder, so the holder is hit too unless it
			// is the owner's ally.
			AABB explosionBox = new AABB(px - 2.5, py - 2.5, pz - 2.5, px + 2.5, py + 2.5, pz + 2.5);
			net.minecraft.world.entity.player.Player owner = null;
			if (nbt.contains("GalaxyOwner")) {
				owner = world.getPlayerByUUID(nbt.getUUID("GalaxyOwner"));
			}
			final net.minecraft.world.entity.player.Player finalOwner = owner;

			List<LivingEntity> targetsHit = world.getEntitiesOfClass(LivingEntity.class, explosionBox, e -> {
				if (!e.isAlive())
					return false;
				if (finalOwner != null && isAlly(e, finalOwner))
					return false;
				return true;
			});

			// Save data before removing effect
			float explosionDmg = nbt.getFloat("GalaxyDamage");
			// These values must be read before the removals below, because nbt is the same tag.
			// The floors keep chained copies at 20 or more ticks and at 0 or more repeats.
			int maxTimer = Math.max(20, nbt.getInt("GalaxyMaxTimer"));
			int repeatsLeft = Math.max(0, nbt.getInt("GalaxyRepeatsLeft"));
			java.util.UUID ownerUuid = nbt.contains("GalaxyOwner") ? nbt.getUUID("GalaxyOwner") : null;

			for (LivingEntity victim : targetsHit) {
				// Resetting invulnerableTime lets the blast land even if the victim was hurt
				// moments before.
				victim.invulnerableTime = 0;

				// Apply damage
				if (finalOwner != null) {
					victim.hurt(world.damageSources().playerAttack(finalOwner), explosionDmg);
				} else {
					victim.hurt(world.damageSources().generic(), explosionDmg);
				}

				// Push victims away from the blast and upward
				double dX = victim.getX() - px;
				double dZ = victim.getZ() - pz;
				double distance = Math.sqrt(dX * dX + dZ * dZ);
				// This normalizes the horizontal push direction; a victim at the exact centre
				// keeps dX = dZ = 0 and is only lifted by 0.4.
				if (distance != 0) {
					dX /= distance;
					dZ /= distance;
				}
				victim.setDeltaMovement(victim.getDeltaMovement().add(dX * 0.5, 0.4, dZ * 0.5));
				// hurtMarked flags the new velocity to be sent to the victim's client.
				victim.hurtMarked = true;
			}

			// 1. Remove current caster effect
			entity.getPersistentData().remove("GalaxyMaxTimer");
			entity.getPersistentData().remove("GalaxyOwner");
			entity.getPersistentData().remove("GalaxyDamage");
			entity.getPersistentData().remove("GalaxyRepeatsLeft");
			entity.getPersistentData().remove("GalaxyTripleVisual");
			// applyEffectTick always returns true, so the effect has to be removed here
			// explicitly.
			entity.removeEffect(LostSagaItemModMobEffects.NEW_GALAXY); // Remove current effect

			// 2. Chain to new targets (using cached targetsHit) - One copy each
			if (repeatsLeft > 0) {
				// Each live victim other than the holder gets one new copy with repeats decremented.
				// The chain stops when a copy starts with 0 repeats.
				for (LivingEntity victim : targetsHit) {
					// The holder is skipped so it cannot re-arm itself, and so are victims the
					// blast killed.
					if (victim == entity || !victim.isAlive())
						continue;

					net.minecraft.nbt.CompoundTag repeatData = victim.getPersistentData();
					repeatData.putInt("GalaxyMaxTimer", maxTimer);
					if (ownerUuid != null)
						repeatData.putUUID("GalaxyOwner", ownerUuid);
					repeatData.putFloat("GalaxyDamage", explosionDmg);
					// Example: a starting GalaxyRepeatsLeft of 2 gives victims copies with 1,
					// their victims copies with 0, and those copies explode without chaining
					// further.
					repeatData.putInt("GalaxyRepeatsLeft", repeatsLeft - 1);
					repeatData.putBoolean("GalaxyTripleVisual", true);

					// Apply ONE copy of the effect
					victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_GALAXY, maxTimer, 0, false,
							true, true));
				}
			}
		}
		return true;
	}
}
