package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {

	@SubscribeEvent
	public static void onDevKBariHatEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof BariEntityEntity bari))
			return;
		if (!bari.getTags().contains("DevKBariHatEntity"))
			return;
		if (bari.level().isClientSide())
			return;
		if (!(bari.level() instanceof ServerLevel world))
			return;

		CompoundTag bData = bari.getPersistentData();
		// A bari with no recorded owner cannot act, so it is removed.
		if (!bData.hasUUID("DevKOwnerUUID")) {
			bari.discard();
			return;
		}

		Entity ownerRaw = world.getEntity(bData.getUUID("DevKOwnerUUID"));
		if (!(ownerRaw instanceof DeveloperKEntity owner) || !owner.isAlive()) {
			bari.discard();
			return;
		}

		// Age counts ticks on the bari. Ticks 1–10 expand, 11–15 hold and 16–40 return; at tick 41
		// the bari is discarded.
		int age = bData.getInt("DevKBariAge") + 1;
		bData.putInt("DevKBariAge", age);

		// Phases: expand, hold, then return to the owner while shrinking and pulling targets in
		int expandTicks = 10;
		int holdTicks = 5;
		int returnTicks = 25;
		float maxRadius = 10.0F;
		float currentRadius;
		if (age <= expandTicks) {
			// Example: at age 5 the radius is 10 × 5/10 = 5.0.
			currentRadius = maxRadius * ((float) age / (float) expandTicks);
			bari.setDeltaMovement(Vec3.ZERO);
		} else if (age <= expandTicks + holdTicks) {
			currentRadius = maxRadius;
			bari.setDeltaMovement(Vec3.ZERO);
		} else if (age <= expandTicks + holdTicks + returnTicks) {
			int rTick = age - (expandTicks + holdTicks);
			float progress = (float) rTick / (float) returnTicks;
			// rTick runs 1..25, so the radius goes from 9.6 at rTick 1 down to 0 at rTick 25.
			currentRadius = maxRadius * (1.0F - progress);
			Vec3 targetPos = owner.position().add(0.0D, owner.getBbHeight() / 2.0D, 0.0D);
			Vec3 moveDir = targetPos.subtract(bari.position());
			// Stops moving within about 0.71 blocks (the square root of 0.5). Each step is 0.35
			// blocks, so this keeps it from overshooting back and forth around the owner.
			if (moveDir.lengthSqr() > 0.5D) {
				Vec3 step = moveDir.normalize().scale(0.35D);
				bari.setPos(bari.getX() + step.x, bari.getY() + step.y, bari.getZ() + step.z);
				bari.setDeltaMovement(step);
			} else {
				bari.setDeltaMovement(Vec3.ZERO);
			}
			if (age % 5 == 0)
				playSound(world, bari.getX(), bari.getY(), bari.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE,
						0.8F, 2.0F);
			// Cube-shaped search padded 1 block past the radius, so the pull still reaches targets
			// as the radius shrinks to 0.
			AABB suckBox = new AABB(bari.getX() - currentRadius - 1.0D, bari.getY() - currentRadius - 1.0D,
					bari.getZ() - currentRadius - 1.0D, bari.getX() + currentRadius + 1.0D,
					bari.getY() + currentRadius + 1.0D, bari.getZ() + currentRadius + 1.0D);
			for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, suckBox,
					e -> e.isAlive() && canHit(owner, e))) {
				Vec3 pullDir = owner.position().subtract(victim.position());
				// Skips the pull when the victim is on the owner's position, where normalising
				// would have no direction.
				if (pullDir.lengthSqr() > 0.001D) {
					pullDir = pullDir.normalize().scale(0.25D);
					victim.setDeltaMovement(pullDir.x, pullDir.y + 0.05D, pullDir.z);
					// Marks the velocity change so it is not lost before the next movement update.
					victim.hasImpulse = true;
					victim.hurtMarked = true;
				}

				// Clears the damage cooldown so this once-per-tick damage during the return is not
				// swallowed.
				victim.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, victim, bari.position(), 1, 27,
						world.damageSources().mobAttack(owner), 1.0F);
			}
		} else {
			bari.discard();
			return;
		}

		spawnDevKBariEntityRingParticles(world, bari, currentRadius);
		// These defaults apply when the spawner did not store values.
		float dmg = bData.contains("BariDmg") ? bData.getFloat("BariDmg") : 10.0F;
		float dps = bData.contains("BariDps") ? bData.getFloat("BariDps") : 2.5F;
		// An absent index reads as 0, which gives blue.
		int colorIdx = bData.getInt("ColorIndex");
		// Fixed 2.4-block half-size, separate from the ring radius. Contact damage applies in
		// every phase.
		AABB hitBox = new AABB(bari.getX() - 2.4D, bari.getY() - 2.4D, bari.getZ() - 2.4D, bari.getX() + 2.4D,
				bari.getY() + 2.4D, bari.getZ() + 2.4D);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox,
				e -> e.isAlive() && canHit(owner, e)))
			applyDevKBariHatDamageParticle(world, owner, bari, target, dmg, dps, colorIdx);
	}

	private static void applyDevKBariHatDamageParticle(ServerLevel world, DeveloperKEntity owner, BariEntityEntity bari,
			LivingEntity target, float dmg, float dps, int colorIdx) {
		CompoundTag tData = target.getPersistentData();
		// Keys include this bari's UUID, so each bari tracks its own one-time hit and
		// damage-over-time timer on every target.
		String baseKey = "DevKBariHat_" + bari.getUUID().toString().replace("-", "");
		String onceKey = baseKey + "_Once";
		String tickKey = baseKey + "_LastDps";
		long gameTime = world.getGameTime();
		// The flat hit lands only once per bari and target pair.
		if (!tData.getBoolean(onceKey)) {
			tData.putBoolean(onceKey, true);
			dealDevKBariPureDamage(owner, target, dmg);
			spawnDevKBariColorBurst(world, target, colorIdx, 18, 1.4F);
		}

		long last = tData.getLong(tickKey);
		// An absent key reads as 0, so the first damage-over-time hit lands on first contact.
		// After that it repeats every 10 ticks or more.
		if (gameTime - last >= 10L) {
			tData.putLong(tickKey, gameTime);
			dealDevKBariPureDamage(owner, target, dps);
			target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 30, 0, false, false, true));
			Vec3 kb = target.position().subtract(owner.position());
			// Knockback direction falls back from owner to bari to +Z, so normalise never gets a
			// near-zero vector.
			if (kb.lengthSqr() < 0.001D)
				kb = target.position().subtract(bari.position());

			if (kb.lengthSqr() < 0.001D)
				kb = new Vec3(0.0D, 0.0D, 1.0D);

			kb = kb.normalize();
			target.push(kb.x * 0.18D, 0.28D, kb.z * 0.18D);
			target.hurtMarked = true;
			spawnDevKBariColorBurst(world, target, colorIdx, 24, 1.6F);
			spawnDevKBariPullLineParticle(world, bari, owner, colorIdx);
		}
	}

	private static void dealDevKBariPureDamage(DeveloperKEntity owner, LivingEntity target, float amount) {
		if (target.level().isClientSide() || amount <= 0.0F || !target.isAlive())
			return;
		if (!(target.level() instanceof ServerLevel world))
			return;
		// Caps a single hit at 20 no matter what BariDmg or BariDps hold.
		float safeAmount = Math.min(20.0F, amount);
		target.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, target, owner.position(), 1, 27,
				world.damageSources().mobAttack(owner), safeAmount);
	}

	private static Vector3f getDevKBariCardColor(int colorIdx, int tick) {
		if (colorIdx == 0)
			return new Vector3f(0.2F, 0.5F, 1.0F);
		if (colorIdx == 1)
			return new Vector3f(0.2F, 1.0F, 0.2F);
		if (colorIdx == 2)
			return new Vector3f(1.0F, 0.2F, 0.2F);
		// Any index other than 0–2 cycles colour over time, with each channel's sine offset by 2
		// radians.
		float t = tick * 0.35F;
		return new Vector3f(Math.abs((float) Math.sin(t)), Math.abs((float) Math.sin(t + 2.0F)),
				Math.abs((float) Math.sin(t + 4.0F)));
	}

	private static void spawnDevKBariCardExplodeParticles(ServerLevel world, Vec3 pos, int colorIdx) {
		Vector3f base = getDevKBariCardColor(colorIdx, (int) world.getGameTime());
		LostSagaParticleHelper.force(world, new DustParticleOptions(base, 1.7F), pos.x, pos.y + 0.15D, pos.z, 34, 0.65D,
				0.45D, 0.65D, 0.08D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.95F, 0.25F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(0.9F, 0.25F, 1.0F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(0.25F, 1.0F, 1.0F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper.force(world, ParticleTypes.POOF, pos.x, pos.y + 0.15D, pos.z, 8, 0.35D, 0.25D, 0.35D,
				0.04D);
	}

	private static void spawnDevKBariEntityRingParticles(ServerLevel world, BariEntityEntity bari,
			float currentRadius) {
		// Skips the ring once the radius has shrunk to nearly 0 at the end of the return.
		if (currentRadius <= 0.05F)
			return;
		for (int i = 0; i < 36; i++) {
			double angle = Math.toRadians(i * 10.0D);
			double px = bari.getX() + Math.cos(angle) * currentRadius;
			double pz = bari.getZ() + Math.sin(angle) * currentRadius;
			double py = bari.getY() + 0.2D;
			Vector3f ringColor = switch (i % 7) {
				case 0 -> new Vector3f(1.0F, 0.08F, 0.08F);
				case 1 -> new Vector3f(1.0F, 0.55F, 0.0F);
				case 2 -> new Vector3f(1.0F, 1.0F, 0.08F);
				case 3 -> new Vector3f(0.2F, 1.0F, 0.2F);
				case 4 -> new Vector3f(0.0F, 1.0F, 1.0F);
				case 5 -> new Vector3f(0.08F, 0.24F, 1.0F);
				default -> new Vector3f(1.0F, 0.0F, 1.0F);
			};
			Vector3f color = ringColor;
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5F), px, py, pz, 1, 0.0D, 0.0D, 0.0D,
					0.0D);
		}

	}

	private static void spawnDevKBariColorBurst(ServerLevel world, LivingEntity target, int colorIdx, int count,
			float size) {
		Vector3f base = getDevKBariCardColor(colorIdx, target.tickCount);
		Vector3f c1 = base;
		Vector3f c2 = new Vector3f(1.0F, 0.95F, 0.25F);
		Vector3f c3 = new Vector3f(0.9F, 0.25F, 1.0F);
		Vector3f c4 = new Vector3f(0.25F, 1.0F, 1.0F);
		double y = target.getY() + target.getBbHeight() * 0.55D;
		LostSagaParticleHelper.force(world, new DustParticleOptions(c1, size), target.getX(), y, target.getZ(), count,
				0.35D, 0.45D, 0.35D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c2, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c3, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c4, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
	}

	private static void spawnDevKBariPullLineParticle(ServerLevel world, BariEntityEntity bari, DeveloperKEntity owner,
			int colorIdx) {
		Vector3f color = getDevKBariCardColor(colorIdx, bari.tickCount);
		Vec3 from = bari.position().add(0.0D, 0.4D, 0.0D);
		Vec3 to = owner.position().add(0.0D, 1.0D, 0.0D);
		Vec3 diff = to.subtract(from);
		double len = diff.length();
		if (len <= 0.01D)
			return;
		Vec3 step = diff.normalize().scale(0.55D);
		// One particle every 0.55 blocks, clamped to 1–18. For example, a 5.5-block gap gives 10.
		int max = Math.min(18, Math.max(1, (int) (len / 0.55D)));
		Vec3 pos = from;
		for (int i = 0; i < max; i++) {
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.15F), pos.x, pos.y, pos.z, 1, 0.03D,
					0.03D, 0.03D, 0.0D);
			pos = pos.add(step);
		}

	}
}
