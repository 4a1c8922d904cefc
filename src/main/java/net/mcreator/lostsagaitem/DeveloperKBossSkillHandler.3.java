package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
	private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.05F, 0.35F, 1.0F), 1.3F);
	private static final DustParticleOptions CYAN_DUST = new DustParticleOptions(new Vector3f(0.4F, 0.9F, 1.0F), 1.1F);
	private static final DustParticleOptions DEEP_BLUE_DUST = new DustParticleOptions(new Vector3f(0.1F, 0.3F, 0.9F), 1.5F);
	private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(new Vector3f(0.1F, 0.9F, 0.2F), 1.3F);

	// Lifts the victim, hides it at 20 ticks left, then drops it back near the boss at 10 ticks left.
	private static void tickDevKDimCaptured(ServerLevel world, LivingEntity victim) {
		CompoundTag vData = victim.getPersistentData();
		int timer = vData.getInt("DevKDimCaptured");
		Entity ownerRaw = vData.hasUUID("DevKDimOwner") ? world.getEntity(vData.getUUID("DevKDimOwner")) : null;
		// Anything other than a live DeveloperKEntity owner ends the capture at once, restoring
		// gravity and visibility so the victim is not left floating or hidden.
		if (!(ownerRaw instanceof DeveloperKEntity devk) || !devk.isAlive()) {
			victim.setNoGravity(false);
			victim.setInvisible(false);
			vData.remove("DevKDimCaptured");
			vData.remove("DevKDimOwner");
			return;
		}
		// Above 20 the victim rises 0.22 blocks per tick; hurtMarked makes the server send the new
		// velocity to the client.
		if (timer > 20) {
			victim.setNoGravity(true);
			victim.setDeltaMovement(0.0D, 0.22D, 0.0D);
			victim.hurtMarked = true;
			LostSagaParticleHelper.force(world, BLUE_DUST, victim.getX(), victim.getY() + 1.0D, victim.getZ(), 3, 0.3D, 0.4D, 0.3D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, victim.getX(), victim.getY() + 0.5D, victim.getZ(), 2, 0.2D, 0.3D, 0.2D, 0.0D);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer == 20) {
			victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
			victim.setNoGravity(true);
			victim.setInvisible(true);
			double vx = victim.getX();
			double vy = victim.getY() + 1.0D;
			double vz = victim.getZ();
			LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, vx, vy, vz, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, BLUE_DUST, vx, vy, vz, 30, 0.5D, 0.5D, 0.5D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, vx, vy, vz, 20, 0.4D, 0.4D, 0.4D, 0.0D);
			LostSagaParticleHelper.force(world, DEEP_BLUE_DUST, vx, vy, vz, 15, 0.6D, 0.6D, 0.6D, 0.0D);
			playSound(world, vx, vy, vz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.0F, 1.3F);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer > 10) {
			victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
			victim.setNoGravity(true);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer == 10) {
			// The drop point is a random angle at 3 to 4.5 blocks from the boss, 5 blocks up. For
			// example, angle 0 and dist 3 give (bossX + 3, bossY + 5, bossZ).
			double angle = world.random.nextDouble() * 3.141592653589793D * 2.0D;
			double dist = 3.0D + world.random.nextDouble() * 1.5D;
			double tx = devk.getX() + Math.cos(angle) * dist;
			double tz = devk.getZ() + Math.sin(angle) * dist;
			double ty = devk.getY() + 5.0D;
			victim.teleportTo(tx, ty, tz);
			victim.setInvisible(false);
			victim.setNoGravity(false);
			victim.setDeltaMovement(0.0D, -0.3D, 0.0D);
			victim.hurtMarked = true;
			LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, tx, ty + 0.5D, tz, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, BLUE_DUST, tx, ty + 0.5D, tz, 25, 0.5D, 0.5D, 0.5D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, tx, ty + 0.5D, tz, 18, 0.4D, 0.5D, 0.4D, 0.0D);
			LostSagaParticleHelper.force(world, DEEP_BLUE_DUST, tx, ty + 0.5D, tz, 10, 0.6D, 0.5D, 0.6D, 0.0D);
			playSound(world, tx, ty, tz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.8F, 0.7F);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer > 0) {
			victim.setNoGravity(false);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else {
			victim.setNoGravity(false);
			victim.setInvisible(false);
			vData.remove("DevKDimCaptured");
			vData.remove("DevKDimOwner");
		}
	}

	/**
	 * This stun lasts 24 ticks, the same as the one applied in castHook.
	 */
	public static void startHookPrep(DeveloperKEntity devk, LivingEntity target) {
		if (target != null)
			target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 24, 0, false, false));
	}

	public static void tickHookPrep(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target != null && target.isAlive()) {
			for (int i = 0; i < 20; i++)
				LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX() + (world.random.nextDouble() - 0.5D), target.getY() + 1.0D, target.getZ() + (world.random.nextDouble() - 0.5D), 1, 0, 0.1D, 0, 0.05D);
		}
	}

	public static void castHook(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null)
			return;
		// The array order sets the priority. Only the first non-empty slot is disarmed, because of
		// the break below.
		EquipmentSlot[] slots = new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
		for (EquipmentSlot slot : slots) {
			ItemStack stack = target.getItemBySlot(slot);
			if (!stack.isEmpty()) {
				// The dropped entity gets a copy. The slot is emptied only if the spawn succeeded,
				// so a failed spawn never deletes the item.
				ItemStack disarmedStack = stack.copy();
				net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(world, target.getX(), target.getY() + 0.65D, target.getZ(), disarmedStack);
				itemEntity.setPickUpDelay(20);
				itemEntity.setDeltaMovement((world.random.nextDouble() - 0.5D) * 0.18D, 0.22D, (world.random.nextDouble() - 0.5D) * 0.18D);
				if (world.addFreshEntity(itemEntity))
					target.setItemSlot(slot, ItemStack.EMPTY);
				// The loop stops at the first non-empty slot even when its drop failed to spawn.
				break;
			}
		}
		// The stun is applied whether or not anything was disarmed.
		DevKSkillBalance.applyLostSagaStun(target, 24);
		playSound(world, target.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.HOSTILE, 1.0F, 0.8F);
		playSound(world, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.6F, 1.5F);
		playSound(world, target.blockPosition(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.2F, 0.8F);
		playSound(world, target.blockPosition(), SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.2F, 1.0F);
	}

	public static void castPanda(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null)
			return;
		// Clearing the invulnerability window lets this hit land even right after another hit.
		target.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 11, world.damageSources().mobAttack(devk), 10.0F);
		// If the two positions coincide, normalize yields zero and the push is purely upward.
		Vec3 knock = target.position().subtract(devk.position()).normalize();
		target.setDeltaMovement(knock.x * 3.8D, 0.6D, knock.z * 3.8D);
		target.hurtMarked = true;
		target.getPersistentData().putInt("DevKPandaBounceTicks", 20);
		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0D, target.getZ(), 3, 0.5D, 0.5D, 0.5D, 0.1D);
		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0D, target.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.2D);
		playSound(world, target.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);
	}

	public static void castBarrier(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// The look vector is flattened to the horizontal plane. Looking straight up or down leaves
		// almost nothing, so +Z is used instead.
		Vec3 look = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (look.lengthSqr() < 0.001D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		look = look.normalize();
		Vec3 mid = devk.position().add(look.scale(1.5D));
		// This is the forward axis rotated 90 degrees in the horizontal plane.
		Vec3 right = new Vec3(-look.z, 0.0D, look.x).normalize();
		net.minecraft.world.entity.Display.BlockDisplay wall = net.minecraft.world.entity.EntityType.BLOCK_DISPLAY.create(world);
		if (wall == null)
			return;
		wall.setPos(mid.x, mid.y, mid.z);
		wall.setYRot(devk.getYRot());
		CompoundTag nbt = new CompoundTag();
		// The entity's own data is saved first, so the later load keeps its position and yaw while
		// the added keys set the block, brightness and transform.
		wall.saveWithoutId(nbt);
		nbt.put("block_state", net.minecraft.nbt.NbtUtils.writeBlockState(((net.minecraft.world.level.block.Block) LostSagaItemModBlocks.BARRIER_WALL.get()).defaultBlockState()));
		CompoundTag brightness = new CompoundTag();
		brightness.putInt("block", 15);
		brightness.putInt("sky", 15);
		nbt.put("brightness", brightness);
		CompoundTag transform = new CompoundTag();
		net.minecraft.nbt.ListTag scale = new net.minecraft.nbt.ListTag();
		// The wall measures 13 wide, 5 tall and 0.5 deep.
		scale.add(net.minecraft.nbt.FloatTag.valueOf(13.0F));
		scale.add(net.minecraft.nbt.FloatTag.valueOf(5.0F));
		scale.add(net.minecraft.nbt.FloatTag.valueOf(0.5F));
		transform.put("scale", scale);
		net.minecraft.nbt.ListTag translation = new net.minecraft.nbt.ListTag();
		// Shifting by half the width and depth (-6.5 and -0.25) centres the box on the entity in x
		// and z.
		translation.add(net.minecraft.nbt.FloatTag.valueOf(-6.5F));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(-0.25F));
		transform.put("translation", translation);
		net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
		// This is the identity quaternion (x, y, z, w), so the facing comes only from setYRot.
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0F));
		transform.put("left_rotation", rot);
		transform.put("right_rotation", rot);
		nbt.put("transformation", transform);
		wall.load(nbt);
		wall.addTag("DevKBarrierWall");
		// The lifetime starts at 200. Centre plus the right and forward unit axes are stored as
		// they were at cast time.
		wall.getPersistentData().putInt("Life", 200);
		wall.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		wall.getPersistentData().putDouble("CenterX", mid.x);
		wall.getPersistentData().putDouble("CenterY", mid.y);
		wall.getPersistentData().putDouble("CenterZ", mid.z);
		wall.getPersistentData().putDouble("RightX", right.x);
		wall.getPersistentData().putDouble("RightZ", right.z);
		wall.getPersistentData().putDouble("ForwardX", look.x);
		wall.getPersistentData().putDouble("ForwardZ", look.z);
		world.addFreshEntity(wall);
		playSound(world, mid.x, mid.y, mid.z, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 1.5F);
	}

	public static void spawnAlterAura(ServerLevel world, DeveloperKEntity devk) {
		LostSagaParticleHelper.force(world, GREEN_DUST, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 8, 0.7D, 0.8D, 0.7D, 0.02D);
		LostSagaParticleHelper.force(world, ParticleTypes.WITCH, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 4, 0.6D, 0.7D, 0.6D, 0.01D);
	}

	public static void castAlterEgo(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// Six clones are placed 60 degrees apart on a 4.5-block ring, each facing along its own
		// angle.
		for (int i = 0; i < 6; i++) {
			double angle = Math.toRadians((60.0D * i));
			net.minecraft.world.entity.Entity createdClone = devk.getType().create(world);
			// A null or different entity from create is skipped, so fewer than six clones may
			// appear.
			if (createdClone instanceof DeveloperKEntity clone) {
				clone.moveTo(devk.getX() + Math.cos(angle) * 4.5D, devk.getY(), devk.getZ() + Math.sin(angle) * 4.5D, (float) Math.toDegrees(angle), 0.0F);
				clone.getPersistentData().putBoolean("DevKCloneBomb", true);
				clone.getPersistentData().putBoolean("DevKAlterClone", true);
				clone.getPersistentData().putUUID("DevKCloneOwner", devk.getUUID());
				clone.getPersistentData().putInt("DevKCloneLife", 200);
				clone.getPersistentData().putInt("DevKCloneWait", 10);
				if (target != null)
					clone.getPersistentData().putUUID("DevKCloneTarget", target.getUUID());
				world.addFreshEntity(clone);
				LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 10, 0.3D, 0.5D, 0.3D, 0.05D);
			}
		}
		playSound(world, devk.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	public static void castJinrah(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		for (int i = 0; i < 200; i++) {
			// Using acos(1 - 2u) spreads the points evenly over a sphere of radius 2.5 centred one
			// block above the feet.
			double phi = Math.acos(1.0D - 2.0D * Math.random());
			double theta = 6.283185307179586D * Math.random();
			double r = 2.5D;
			LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, devk.getX() + r * Math.sin(phi) * Math.cos(theta), devk.getY() + 1.0D + r * Math.cos(phi), devk.getZ() + r * Math.sin(phi) * Math.sin(theta), 1, 0.0D, 0.0D, 0.0D, 0.02D);
			// A soul is added on even iterations only, which gives 100 in total.
			if (i % 2 == 0)
				LostSagaParticleHelper.force(world, ParticleTypes.SOUL, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 1, 1.2D, 1.2D, 1.2D, 0.05D);
		}
		LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 50, 1.5D, 1.5D, 1.5D, 0.05D);
		playSound(world, devk.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);
		playSound(world, devk.blockPosition(), SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.5F, 0.8F);
		// Amplifier 2 is level III. The 200 ticks match the aura counter set below.
		devk.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, false, true));
		devk.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 2, false, false, true));
		devk.getPersistentData().putInt("DevKJinrahAura", 200);
		// The box is the bounding box grown by 2.5, so near its corners it reaches past the
		// 2.5-radius sphere.
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(2.5D))) {
			if (canHit(devk, e)) {
				e.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, e, devk.position(), 1, 15, world.damageSources().mobAttack(devk), 10.0F);
				Vec3 k = e.position().subtract(devk.position()).normalize();
				e.setDeltaMovement(k.x * 1.5D, 0.5D, k.z * 1.5D);
				e.hurtMarked = true;
			}
		}
	}

	public static void castRainbow(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Vec3 pos = posOf(target, devk);
		ArmorStand m = marker(world, pos, "DevKRainbowCircle", 200);
		if (m == null)
			return;
		m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		playSound(world, pos.x, pos.y, pos.z, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 1.5F);
	}

	public static void tickParasiteApproach(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// Invisibility is renewed to 80 ticks on every call.
		devk.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 80, 0, false, false));
		if (target != null) {
			// The boss drifts straight away from the target at 0.12 blocks per tick, keeping its
			// vertical speed.
			Vec3 away = devk.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
			// When both stand at the same spot there is no direction to normalize, so there is no
			// push.
			if (away.lengthSqr() > 0.001D) {
				away = away.normalize();
				devk.setDeltaMovement(away.x * 0.12D, devk.getDeltaMovement().y, away.z * 0.12D);
				devk.hurtMarked = true;
			}
		}
	}

	public static void castGalaxy(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive())
			return;
		spawnGalaxyRecallEffect(world, target);
		playSound(world, target.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.0F, 1.5F);
		Vector3f colorDark = new Vector3f(0.1F, 0.1F, 0.2F);
		double radius = 2.5D;
		// This draws 36 points, one every 10 degrees.
		for (int i = 0; i < 360; i += 10) {
			double rad = Math.toRadians(i);
			double xOff = Math.cos(rad) * radius;
			double zOff = Math.sin(rad) * radius;
			LostSagaParticleHelper.force(world, new DustParticleOptions(colorDark, 1.5F), target.getX() + xOff, target.getY() + 0.2D, target.getZ() + zOff, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, target.getX() + xOff, target.getY() + 0.2D, target.getZ() + zOff, 1, 0.0D, 0.1D, 0.0D, 0.05D);
		}
		AABB effectArea = target.getBoundingBox().inflate(radius);
		// The target is affected only if canHit accepts it as well.
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, effectArea, e -> canHit(devk, e))) {
			net.minecraft.nbt.CompoundTag v = victim.getPersistentData();
			v.putUUID("GalaxyOwnerDevK", devk.getUUID());
			v.putFloat("GalaxyDamage", 20.0F);
			victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_GALAXY, 400, 0, false, false, true));
			// The target already got the recall effect above, so it is not played twice.
			if (victim != target)
				spawnGalaxyRecallEffect(world, victim);
		}
	}

	private static void spawnGalaxyRecallEffect(ServerLevel world, LivingEntity entity) {
		double px = entity.getX();
		double py = entity.getY();
		double pz = entity.getZ();
		// This makes nine layers, from the feet up to 4 blocks in 0.5-block steps.
		for (double y = py; y <= py + 4.0D; y += 0.5D) {
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, px, y, pz, 5, 0.3D, 0.0D, 0.3D, 0.0D);
			LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, px, y, pz, 2, 0.2D, 0.0D, 0.2D, -0.5D);
		}
	}
}
