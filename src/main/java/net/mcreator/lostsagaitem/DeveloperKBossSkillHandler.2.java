package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

import org.joml.Vector3f;

/**
 * Boss skill routines for the Developer K boss: the wing-helmet dive, the space orb, the lich circle,
 * the ninja counter, and the dimensional curtain with its particle drawing.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
	private final static DustParticleOptions BLUE_DUST;
	private final static DustParticleOptions CYAN_DUST;
	private final static DustParticleOptions DEEP_BLUE_DUST;

	static {
		BLUE_DUST = new DustParticleOptions(new Vector3f(0.05F, 0.35F, 1.0F), 1.3F);
		CYAN_DUST = new DustParticleOptions(new Vector3f(0.4F, 0.9F, 1.0F), 1.1F);
		DEEP_BLUE_DUST = new DustParticleOptions(new Vector3f(0.1F, 0.3F, 0.9F), 1.5F);
	}

	/**
	 * Advances the wing-helmet dive one tick. States are 0 idle, 1 dash, 2 carry upward and 3 slam
	 * down. Returns false while a dive is in progress and true when it is idle, cancelled,
	 * finished or in an unknown state.
	 */
	public static boolean tickWingHelmet(ServerLevel world, DeveloperKEntity devk, LivingEntity fallbackTarget) {
		CompoundTag nbt = devk.getPersistentData();
		int state = nbt.getInt("DevKWingState");
		if (state <= 0) {
			return true;
		}

		// A stored target UUID always wins over the fallback. If that UUID no longer resolves, the
		// dive is cancelled instead of switching targets.
		Entity rawTarget = nbt.hasUUID("DevKWingTarget") ? world.getEntity(nbt.getUUID("DevKWingTarget")) : fallbackTarget;
		if (!(rawTarget instanceof LivingEntity target) || !target.isAlive()) {
			nbt.putInt("DevKWingState", 0);
			return true;
		}

		float lockedYaw = nbt.getFloat("DevKWingYaw");
		int spin = nbt.getInt("DevKWingSpin") + 1;
		nbt.putInt("DevKWingSpin", spin);
		// Each tick adds 45 degrees to the locked yaw, so the body makes a full turn every 8
		// ticks.
		float visualYaw = lockedYaw + spin * 45.0F;
		devk.setYRot(visualYaw);
		devk.yHeadRot = visualYaw;
		devk.yBodyRot = visualYaw;
		// Previous rotations sit 45 degrees behind, so client interpolation shows one 45-degree
		// step per tick.
		devk.yRotO = visualYaw - 45;
		devk.yHeadRotO = visualYaw - 45;
		devk.yBodyRotO = visualYaw - 45;
		devk.setXRot(spin % 2 == 0 ? 25 : -25);

		if (state == 1) {
			int dash = nbt.getInt("DevKWingDash");
			// Movement uses the locked yaw with zero pitch, so the spin never steers the dash and
			// it stays horizontal.
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			devk.setDeltaMovement(look.x * 1.2, 0.0, look.z * 1.2);
			devk.hurtMarked = true;
			LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, devk.getX(), devk.getY() + 0.5, devk.getZ(), 2, 0.1, 0.1, 0.1, 0.05);
			// The hit box is the boss's box grown by 1.5 and shifted one block ahead along the
			// dash.
			net.minecraft.world.phys.AABB sweep = devk.getBoundingBox().inflate(1.5).move(look.scale(1.0));
			boolean hit = !world.getEntitiesOfClass(LivingEntity.class, sweep, e -> canHit(devk, e)).isEmpty();
			// A missing DevKWingDash reads as 0, so the dash then lasts a single tick before the
			// lift. Either way the lift runs for 60 ticks.
			if (hit || dash <= 0) {
				nbt.putInt("DevKWingState", 2);
				nbt.putInt("DevKSmackTimer", 60);
				devk.setDeltaMovement(0.0, 0.0, 0.0);
				playSound(world, devk.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.0F, 1.0F);
			} else {
				nbt.putInt("DevKWingDash", dash - 1);
			}
			return false;
		}

		int timer = nbt.getInt("DevKSmackTimer");
		if (state == 2) {
			timer--;
			nbt.putInt("DevKSmackTimer", timer);
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			devk.setDeltaMovement(look.x * 0.6, 1.2, look.z * 0.6);
			devk.hurtMarked = true;
			target.setDeltaMovement(devk.getDeltaMovement());
			// The target is pinned 1.8 blocks above the boss each tick. Its fall distance is reset
			// so the carry builds up no fall damage.
			target.setPos(devk.getX(), devk.getY() + 1.8, devk.getZ());
			target.fallDistance = 0.0F;
			target.invulnerableTime = 10;
			target.hurtMarked = true;
			if (timer <= 0) {
				nbt.putInt("DevKWingState", 3);
			}
			return false;
		}

		if (state == 3) {
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			devk.setDeltaMovement(look.x * 0.6, -4.0, look.z * 0.6);
			devk.hurtMarked = true;
			target.setDeltaMovement(devk.getDeltaMovement());
			target.setPos(devk.getX(), devk.getY() + 1.8, devk.getZ());
			target.fallDistance = 0.0F;
			target.invulnerableTime = 10;
			target.hurtMarked = true;
			if (devk.onGround() || devk.verticalCollision) {
				nbt.putInt("DevKWingState", 0);
				target.setPos(devk.getX(), devk.getY(), devk.getZ());
				LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, devk.getX(), devk.getY(), devk.getZ(), 100, 2.0, 0.5, 2.0, 0.2);
				LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, devk.getX(), devk.getY(), devk.getZ(), 3, 1.0, 0.5, 1.0, 0.1);
				playSound(world, devk.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.0F);
				// The hurt cooldown kept during the carry is cleared so the slam damage is not
				// absorbed by it.
				target.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 6, world.damageSources().mobAttack(devk), 20.0F);
				if (target.isAlive()) {
					target.setDeltaMovement(0.0, 2.5, 0.0);
					target.hurtMarked = true;
				}
				return true;
			}
			return false;
		}
		// Unknown states fall through here without being reset.
		return true;
	}

	public static void castSpaceLord(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
		// A missing target returns before the created orb is ever added to the world.
		if (orb == null || target == null) {
			return;
		}
		Vec3 look = devk.getLookAngle();
		orb.setPos(devk.getX() + look.x * 2.0, devk.getEyeY() - 0.5, devk.getZ() + look.z * 2.0);
		CompoundTag t = new CompoundTag();
		// The display fields are set by saving to NBT, editing and loading it back. setPos must
		// come first, or the load would reset the position.
		orb.saveWithoutId(t);
		t.putString("billboard", "center");
		CompoundTag item = new CompoundTag();
		item.putString("id", "lost_saga_item:space_orb");
		item.putInt("count", 1);
		t.put("item", item);
		CompoundTag tr = new CompoundTag();
		ListTag sc = new ListTag();
		sc.add(FloatTag.valueOf(2.0F));
		sc.add(FloatTag.valueOf(2.0F));
		sc.add(FloatTag.valueOf(2.0F));
		tr.put("scale", sc);
		t.put("transformation", tr);
		orb.load(t);
		orb.addTag("DevKSpaceOrb");
		orb.getPersistentData().putUUID("TargetUUID", target.getUUID());
		orb.getPersistentData().putInt("Life", 200);
		orb.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		world.addFreshEntity(orb);
		playSound(world, devk.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 1.5F, 0.8F);
		playSound(world, devk.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5F, 1.2F);
	}

	public static void castLich(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		int lvl = devPlus(devk);
		int evo = 0;
		// Levels below 1 count as 1, so damage is 5 + 0.5 per level above 1. For example, level 5
		// gives 7.0.
		int effectiveLvl = Math.max(1, lvl);
		float rawDmg = 5.0F + ((effectiveLvl - 1) * 0.5F);
		float bombDmg = rawDmg;
		int maxSummon = DevKSkillBalance.lichMaxSummons(devk);

		double maxRange = 40;
		Vec3 start = devk.getEyePosition();
		Vec3 end = start.add(devk.getLookAngle().scale(maxRange));
		LivingEntity lockedTarget = null;
		double closestDist = Double.MAX_VALUE;

		// A valid given target is used at any distance. Otherwise the nearest hittable entity
		// whose box, grown by 0.5, the 40-block look ray passes through is chosen.
		if (target != null && target.isAlive() && canHit(devk, target)) {
			lockedTarget = target;
		} else {
			for (Entity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(maxRange))) {
				if (!e.isAlive() || !canHit(devk, e)) {
					continue;
				}
				if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
					double dist = devk.distanceToSqr(e);
					if (dist < closestDist) {
						closestDist = dist;
						lockedTarget = (LivingEntity) e;
					}
				}
			}
		}

		Vec3 finalPos = null;
		if (lockedTarget != null) {
			finalPos = lockedTarget.position();
		} else {
			// With no entity, the circle goes where the look ray hits a block. If nothing is
			// within 40 blocks, the cast is dropped.
			BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, devk));
			if (hit.getType() == HitResult.Type.MISS) {
				return;
			}
			finalPos = hit.getLocation();
		}

		ArmorStand m = marker(world, finalPos, "DevKLichCircle", 200);
		if (m == null) {
			return;
		}
		CompoundTag nbt = m.getPersistentData();
		nbt.putInt("Lich_EvoLevel", evo);
		nbt.putDouble("Lich_TargetX", finalPos.x);
		nbt.putDouble("Lich_TargetY", finalPos.y);
		nbt.putDouble("Lich_TargetZ", finalPos.z);
		nbt.putFloat("Lich_BombDmg", bombDmg);
		nbt.putInt("Lich_CircleTimer", 200);
		nbt.putInt("Lich_SummonsLeft", maxSummon);
		nbt.putInt("Lich_SpawnDelay", 0);
		DevKSummonHelper.mark(m, devk, lockedTarget, 220, bombDmg);
		nbt.putUUID("Lich_OwnerUUID", devk.getUUID());
		playSound(world, finalPos.x, finalPos.y, finalPos.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2.0F, 0.5F);
	}

	public static void castNinjaCounter(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Vec3 old = devk.position();
		// Old decoy logs within 16 blocks are removed first, so only the newest one remains.
		for (Entity e : world.getEntitiesOfClass(Entity.class, devk.getBoundingBox().inflate(16.0), ent -> ent.getTags().contains("DevKNinjaWood"))) {
			e.discard();
		}
		// Up to 25 random spots within 7 blocks each way, at the boss's height, are tried for air
		// above a solid block. If all fail, the boss stays put but the decoy and effects still
		// appear.
		for (int i = 0; i < 25; i++) {
			double nx = devk.getX() + (world.random.nextDouble() - 0.5) * 14.0;
			double nz = devk.getZ() + (world.random.nextDouble() - 0.5) * 14.0;
			BlockPos bp = BlockPos.containing(nx, devk.getY(), nz);
			if (world.getBlockState(bp).isAir() && world.getBlockState(bp.below()).isSolid()) {
				devk.teleportTo(nx, bp.getY(), nz);
				break;
			}
		}
		Display.ItemDisplay wood = EntityType.ITEM_DISPLAY.create(world);
		if (wood != null) {
			wood.setPos(old.x, old.y + 0.35, old.z);
			CompoundTag tag = new CompoundTag();
			wood.saveWithoutId(tag);
			CompoundTag item = new CompoundTag();
			item.putString("id", "minecraft:oak_log");
			item.putInt("count", 1);
			tag.put("item", item);
			tag.putString("billboard", "fixed");
			CompoundTag transform = new CompoundTag();
			ListTag scale = new ListTag();
			scale.add(FloatTag.valueOf(1.0F));
			scale.add(FloatTag.valueOf(1.0F));
			scale.add(FloatTag.valueOf(1.0F));
			transform.put("scale", scale);
			tag.put("transformation", transform);
			wood.load(tag);
			wood.addTag("DevKNinjaWood");
			wood.getPersistentData().putInt("Life", 60);
			world.addFreshEntity(wood);
		}
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 2.5F), old.x, old.y + 1.0, old.z, 60, 0.4, 0.8, 0.4, 0.05);
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 2.5F), devk.getX(), devk.getY() + 1.0, devk.getZ(), 60, 0.4, 0.8, 0.4, 0.05);
		playSound(world, old.x, old.y, old.z, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.HOSTILE, 1.0F, 0.5F);
		playSound(world, devk.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.5F);
	}

	public static void castDimensional(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// 4096 is 64 squared, matching the 64-block search box used below.
		LivingEntity lockedTarget = target != null && target.isAlive() && target.distanceToSqr(devk) <= 4096.0 && canHit(devk, target) ? target : null;
		if (lockedTarget == null) {
			double best = Double.MAX_VALUE;
			// The fallback search is over a cube with no distance check, so corner candidates can
			// be beyond 64 blocks.
			for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(64.0), ent -> ent.isAlive() && canHit(devk, ent))) {
				double d = e.distanceToSqr(devk);
				if (d < best) {
					best = d;
					lockedTarget = e;
				}
			}
		}
		if (lockedTarget == null) {
			return;
		}
		Vec3 targetPos = lockedTarget.position();
		ArmorStand marker = marker(world, targetPos, "DevKDimCircle", 40);
		if (marker == null) {
			return;
		}
		CompoundTag data = marker.getPersistentData();
		data.putInt("Life", 40);
		data.putInt("StartLife", 40);
		data.putUUID("TargetUUID", lockedTarget.getUUID());
		data.putUUID("OwnerUUID", devk.getUUID());
		data.putInt("OwnerId", devk.getId());
		data.putDouble("CenterX", targetPos.x);
		data.putDouble("CenterY", targetPos.y);
		data.putDouble("CenterZ", targetPos.z);
		drawDevKDimensionalCurtain(world, targetPos, 0.0F);
		LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, targetPos.x, targetPos.y + 0.8, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
		playSound(world, targetPos.x, targetPos.y, targetPos.z, SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 1.2F, 2.0F);
	}

	private static void tickDimensional(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) {
			return;
		}
		CompoundTag data = marker.getPersistentData();
		int life = data.getInt("Life");
		if (life <= 0) {
			marker.discard();
			return;
		}
		Entity ownerRaw = data.hasUUID("OwnerUUID") ? world.getEntity(data.getUUID("OwnerUUID")) : null;
		if (!(ownerRaw instanceof DeveloperKEntity devk) || !devk.isAlive()) {
			marker.discard();
			return;
		}
		LivingEntity lockedTarget = null;
		if (data.hasUUID("TargetUUID")) {
			Entity rawTarget = world.getEntity(data.getUUID("TargetUUID"));
			if (rawTarget instanceof LivingEntity living && living.isAlive() && canHit(devk, living)) {
				lockedTarget = living;
			}
		}
		// The circle follows the target while it is valid. Otherwise it stays at the last stored
		// center, which is rewritten every tick.
		Vec3 center = lockedTarget != null ? lockedTarget.position() : new Vec3(data.getDouble("CenterX"), data.getDouble("CenterY"), data.getDouble("CenterZ"));
		marker.setPos(center.x, center.y, center.z);
		data.putDouble("CenterX", center.x);
		data.putDouble("CenterY", center.y);
		data.putDouble("CenterZ", center.z);
		// The floor of 1 prevents division by zero when StartLife is missing.
		int startLife = Math.max(1, data.getInt("StartLife"));
		// Life is decremented after drawing, so progress runs from 0 up to 39/40. For example, at
		// life 20 of 40 the progress is 0.5 and the curtain is 6 blocks up.
		float progress = (float) (startLife - life) / startLife;
		drawDevKDimensionalCurtain(world, center, progress);
		// On the last live tick, everything hittable in the 20 by 14 by 20 box is marked captured
		// for 30 ticks and lifted slightly. The box spans 1 below to 13 above, covering the
		// curtain's 12-block rise.
		if (life <= 1) {
			net.minecraft.world.phys.AABB pullArea = new net.minecraft.world.phys.AABB(center.x - 10.0, center.y - 1.0, center.z - 10.0, center.x + 10.0, center.y + 13.0, center.z + 10.0);
			for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, pullArea, e -> e.isAlive() && canHit(devk, e))) {
				CompoundTag vData = victim.getPersistentData();
				vData.putInt("DevKDimCaptured", 30);
				vData.putUUID("DevKDimOwner", devk.getUUID());
				victim.setDeltaMovement(0.0, 0.22, 0.0);
				victim.hurtMarked = true;
			}
			marker.discard();
			return;
		}
		data.putInt("Life", life - 1);
	}

	private static void drawDevKDimensionalCurtain(ServerLevel world, Vec3 center, float progress) {
		// Progress is clamped to 0..1, which maps to 0..12 blocks above the center.
		double curtainY = center.y + Math.max(0.0F, Math.min(1.0F, progress)) * 12.0;
		int pointCount = 120;
		// 120 points 3 degrees apart form a 10-block ring, cycling through the three blues.
		for (int i = 0; i < pointCount; i++) {
			double angle = Math.toRadians((360.0 / pointCount) * i);
			double px = center.x + Math.cos(angle) * 10.0;
			double pz = center.z + Math.sin(angle) * 10.0;
			DustParticleOptions col = switch (i % 3) {
				case 0 -> BLUE_DUST;
				case 1 -> CYAN_DUST;
				default -> DEEP_BLUE_DUST;
			};
			LostSagaParticleHelper.force(world, col, px, curtainY, pz, 1, 0.0, 0.0, 0.0, 0.0);
		}
		// The lower ring only appears once the curtain has risen more than half a block. With a
		// 40-tick life, that first happens at progress 0.05, which is 0.6 blocks up.
		if (curtainY > center.y + 0.5) {
			DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.4F, 0.95F, 1.0F), 1.0F);
			for (int i = 0; i < 60; i++) {
				double angle = Math.toRadians(6 * i);
				double px = center.x + Math.cos(angle) * 10.0;
				double pz = center.z + Math.sin(angle) * 10.0;
				LostSagaParticleHelper.force(world, i % 2 == 0 ? iceDust : DEEP_BLUE_DUST, px, curtainY - 0.4, pz, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
	}
}
