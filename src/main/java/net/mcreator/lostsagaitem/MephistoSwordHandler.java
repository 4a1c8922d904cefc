/*
 * Implements both right-click skills of the Mephisto sword on the server, and adds its client
 * tooltip. On the ground, a right-click stores pre-scaled damage on the player. A delayed throw
 * then launches a display-entity sword that drags enemies along and explodes. The explosion writes
 * rain state onto the owner, which drives orbs, periodic hits and a falling finisher sword. In the
 * air, a right-click spawns a decoy clone that homes in and detonates. All timers, damage values
 * and ownership links live in persistent data and tags, which the single post-tick handler reads
 * and counts down each tick.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.Locale;

/**
 * Registered on the mod event bus by annotation, so the static subscriber methods below receive
 * game events without manual registration.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class MephistoSwordHandler {
	// Level 1 -> +30.
	// Level 1 uses the normal/base stats. Level 30 is the upgraded / max version.
	// Display values use 1 decimal place, but .0 is hidden: 3.0 -> 3, 2.5 -> 2.5.
	//
	// SKILL USING GAUGE SYSTEM:
	// NORMAL SKILL = R-CLICK (3 gauge)
	// CLONE SKILL = JUMP + R-CLICK (2 gauge)

	private static final double GROUND_GAUGE_COST = 3.0D;
	private static final double CLONE_GAUGE_COST = 2.0D;

	/**
	 * Distance in blocks the thrown sword flies before it explodes; tickThrownSword clips the
	 * final step so the recorded distance lands exactly on this value.
	 */
	private static final double THROW_RANGE = 10.0D;
	/**
	 * Blocks per tick of the thrown sword. At 0.85 it covers 11 full steps (9.35 blocks), and the
	 * 12th step is shortened to 0.65 to reach the range.
	 */
	private static final double THROW_SPEED = 0.85D;
	/**
	 * Length of the rain phase in ticks. It is written onto the owner when the thrown sword
	 * explodes, and it is counted down in tickMephistoRain.
	 */
	private static final int RAIN_TICKS = 60;
	/**
	 * Half-width on X and Z of the box in which the rain knocks up and damages enemies around the
	 * impact point.
	 */
	private static final double RAIN_RADIUS = 6.0D;
	/**
	 * Builds a display transformation tag with uniform scale, zero translation, the given
	 * quaternion as left rotation and an identity right rotation (0,0,0,1); the falling orbs pass
	 * an identity quaternion.
	 */
	private static CompoundTag createTransform(float scale, float qx, float qy, float qz, float qw) {
		CompoundTag transform = new CompoundTag();
		ListTag scaleList = new ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		transform.put("scale", scaleList);
		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(0f));
		transList.add(FloatTag.valueOf(0f));
		transList.add(FloatTag.valueOf(0f));
		transform.put("translation", transList);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(qx));
		leftRot.add(FloatTag.valueOf(qy));
		leftRot.add(FloatTag.valueOf(qz));
		leftRot.add(FloatTag.valueOf(qw));
		transform.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(1f));
		transform.put("right_rotation", rightRot);
		return transform;
	}

	private static CompoundTag createTranslation(float x, float y, float z) {
		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(x));
		transList.add(FloatTag.valueOf(y));
		transList.add(FloatTag.valueOf(z));
		CompoundTag tag = new CompoundTag();
		tag.put("translation", transList);
		return tag;
	}

	/**
	 * Same tag layout as createTransform but with a translation, and the left rotation is built
	 * from Euler angles in degrees through JOML's rotateXYZ.
	 */
	private static CompoundTag createTransformEuler(float scale, float tx, float ty, float tz, float xDeg, float yDeg, float zDeg) {
		Quaternionf q = new Quaternionf().rotateXYZ((float) Math.toRadians(xDeg), (float) Math.toRadians(yDeg), (float) Math.toRadians(zDeg));
		CompoundTag transform = new CompoundTag();
		ListTag scaleList = new ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		transform.put("scale", scaleList);
		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(tx));
		transList.add(FloatTag.valueOf(ty));
		transList.add(FloatTag.valueOf(tz));
		transform.put("translation", transList);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(q.x));
		leftRot.add(FloatTag.valueOf(q.y));
		leftRot.add(FloatTag.valueOf(q.z));
		leftRot.add(FloatTag.valueOf(q.w));
		transform.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(1f));
		transform.put("right_rotation", rightRot);
		return transform;
	}

	/**
	 * Same tag layout again, taking a ready-made quaternion so callers can compose rotations in
	 * any order.
	 */
	private static CompoundTag createTransformQuaternion(float scale, float tx, float ty, float tz, Quaternionf q) {
		CompoundTag transform = new CompoundTag();
		ListTag scaleList = new ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		transform.put("scale", scaleList);
		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(tx));
		transList.add(FloatTag.valueOf(ty));
		transList.add(FloatTag.valueOf(tz));
		transform.put("translation", transList);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(q.x));
		leftRot.add(FloatTag.valueOf(q.y));
		leftRot.add(FloatTag.valueOf(q.z));
		leftRot.add(FloatTag.valueOf(q.w));
		transform.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(1f));
		transform.put("right_rotation", rightRot);
		return transform;
	}

	/**
	 * Orients the thrown sword model along the player's aim. The negated yaw plus 180 turns the
	 * game's yaw into a rotation about Y, pitch tilts it, and the fixed 90° turns about X and Z
	 * lay the item model along that direction.
	 */
	private static CompoundTag createThrowSwordTransform(float yawDeg, float pitchDeg) {
		Quaternionf q = new Quaternionf().rotationY((float) Math.toRadians(-(yawDeg + 180f))).rotateX((float) Math.toRadians(pitchDeg))
				.rotateX((float) Math.toRadians(90.0D)).rotateZ((float) Math.toRadians(90.0D));
		// Scale 2.5 with no translation; the entity's own yaw and pitch are kept at zero elsewhere
		// so only this transform orients the model.
		return createTransformQuaternion(2.5f, 0f, 0f, 0f, q);
	}

	private static CompoundTag createFinisherSwordFallingTransform() {
		return createTransformEuler(4.0f, 0.0f, -0.45f, 0.0f, 0.0f, 0.0f, 90.0f);
	}

	/**
	 * The planted sword keeps exactly the falling pose, so the model does not jump when the tags
	 * swap on landing.
	 */
	private static CompoundTag createFinisherSwordPlantedTransform() {
		return createFinisherSwordFallingTransform();
	}

	/**
	 * Reads GearLevel from the stack's custom data and clamps it to 0..30. A stack with no custom
	 * data, or no GearLevel key, reads as 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
	}

	/**
	 * Clamps to 1..30, so a gear level of 0 scales exactly like level 1, while the tooltip title
	 * still shows +0.
	 */
	private static int getEffectiveLevel(int lvl) {
		return Math.max(1, Math.min(30, lvl));
	}

	/**
	 * Linear interpolation over 29 steps: level 1 gives min and level 30 gives max. For example,
	 * min 5, max 15 at level 15 gives 5 + 14 × (10 / 29) ≈ 9.83. A min larger than max makes the
	 * value fall with level, which the cooldowns use.
	 */
	private static float scaleStat(float min, float max, int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		return min + (effectiveLvl - 1) * ((max - min) / 29.0f);
	}

	private static float getThrowDamage(int lvl) {
		return scaleStat(5.0f, 15.0f, lvl);
	}

	private static float getOrbDamage(int lvl) {
		return scaleStat(5.0f, 15.0f, lvl);
	}

	private static float getFinisherDamage(int lvl) {
		return scaleStat(20.0f, 50.0f, lvl);
	}

	/**
	 * Seconds scaled from 25 down to 15, then converted to ticks at 20 per second. Level 1 gives
	 * 500 ticks, level 30 gives 300, and level 15 gives round(20.17 × 20) = 403. The floor of 1
	 * keeps a cooldown from ever being zero.
	 */
	private static int getGroundCooldownTicks(int lvl) {
		return Math.max(1, Math.round(scaleStat(25.0f, 15.0f, lvl) * 20.0f));
	}

	private static float getCloneDamage(int lvl) {
		return scaleStat(20.0f, 40.0f, lvl);
	}

	/**
	 * Seconds scaled from 10 down to 5, giving 200 ticks at level 1 and 100 ticks at level 30.
	 */
	private static int getCloneCooldownTicks(int lvl) {
		return Math.max(1, Math.round(scaleStat(10.0f, 5.0f, lvl) * 20.0f));
	}

	/**
	 * Formats with one decimal using the root locale so the separator is always a dot, then drops
	 * ".0"; 25.0 becomes "25" and 9.8 stays "9.8".
	 */
	private static String clean(float value) {
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * Decides who the skills skip. That covers the owner, players the owner's team allows, animals
	 * tamed by the owner and armor stands. It also covers any entity whose persistent data names
	 * the owner under OwnerUUID, SummonMasterUUID or Master, which includes this sword's own
	 * clone, thrown sword and finisher. With a null owner nothing is an ally.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;
		// For entity types whose registry path contains "summon" but not "boss", the three owner
		// keys are checked here; the same keys are checked again below for every entity type.
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
				return true;
			if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
				return true;
			if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
				return true;
		}
		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * A position counts as solid when the block containing it has a non-empty collision shape, so
	 * grass or air lets the thrown sword pass while slabs and full blocks stop it.
	 */
	private static boolean isSolidBlock(ServerLevel world, Vec3 pos) {
		BlockPos bp = BlockPos.containing(pos);
		return !world.getBlockState(bp).getCollisionShape(world, bp).isEmpty();
	}

	/**
	 * Scans straight down from startY, capped to the top build limit, and returns the top face (y
	 * + 1) of the first block with collision. If no block down to the bottom build limit has
	 * collision, it returns startY unchanged.
	 */
	private static double findGroundY(ServerLevel world, double x, double startY, double z) {
		int minY = world.getMinBuildHeight();
		int start = Math.min(world.getMaxBuildHeight() - 1, (int) Math.floor(startY));
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = start; y >= minY; y--) {
			pos.set((int) Math.floor(x), y, (int) Math.floor(z));
			if (!world.getBlockState(pos).getCollisionShape(world, pos).isEmpty())
				return y + 1.0D;
		}
		return startY;
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		// The skills only run on the logical server; the client-side copy of the event is ignored
		// before anything is consumed.
		if (event.getLevel().isClientSide())
			return;
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		ItemStack handItem = event.getItemStack();
		if (handItem.getItem() != LostSagaItemModItems.MEPHISTO_SWORD.get())
			return;
		// Being airborne selects the clone skill and standing on the ground selects the sword
		// rain, so a jump followed by a right-click casts the clone.
		boolean success = !player.onGround() ? castCloneDecoy(player, handItem) : castSwordRain(player, handItem);
		// Cancelling stops the item's normal use; the result reports whether a cooldown or gauge
		// check blocked the cast.
		event.setCanceled(true);
		event.setCancellationResult(success ? InteractionResult.SUCCESS : InteractionResult.FAIL);
	}

	/**
	 * Ground skill entry. It returns false without side effects while MephistoGroundCD is still
	 * running. The cooldown is checked before the gauge so no gauge is spent during the cooldown.
	 */
	private static boolean castSwordRain(ServerPlayer player, ItemStack handItem) {
		CompoundTag data = player.getPersistentData();
		if (data.getInt("MephistoGroundCD") > 0) return false;
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, GROUND_GAUGE_COST)) return false;
		int lvl = getGearLevel(handItem);
		int cd = getGroundCooldownTicks(lvl);
		// The global bonus is a fraction added to 1. A bonus of 0.2 turns level-1 throw damage 5
		// into 6, and it is fixed at cast time for the whole chain.
		float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
		data.putInt("MephistoGroundCD", cd);
		// The sword is not thrown now. tickPlayerData counts this down and spawns the throw when
		// it reaches zero, six player ticks after the cast.
		data.putInt("MephistoThrowDelay", 6);
		// The three damage values wait on the player until spawnThrownMephistoSword copies them
		// onto the sword and removes them here.
		data.putFloat("MephistoPendingThrowDamage", getThrowDamage(lvl) * (1.0F + bonusDmg));
		data.putFloat("MephistoPendingOrbDamage", getOrbDamage(lvl) * (1.0F + bonusDmg));
		data.putFloat("MephistoPendingFinisherDamage", getFinisherDamage(lvl) * (1.0F + bonusDmg));
		LsrightrotateProcedure.execute(player);
		return true;
	}

	/**
	 * Air skill entry. As with the ground skill, the cooldown is checked before the gauge so a
	 * blocked cast costs nothing.
	 */
	private static boolean castCloneDecoy(ServerPlayer player, ItemStack handItem) {
		CompoundTag data = player.getPersistentData();
		if (data.getInt("MephistoCloneCD") > 0) return false;
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, CLONE_GAUGE_COST)) return false;
		int lvl = getGearLevel(handItem);
		int cd = getCloneCooldownTicks(lvl);
		data.putInt("MephistoCloneCD", cd);
		ServerLevel world = player.serverLevel();
		// Levitation amplifier 1 for 30 ticks lifts the player, while the 60-tick timer below
		// keeps them invisible for twice that long.
		player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 1, false, false, false));
		player.getPersistentData().putInt("MephistoCloneInvisTimer", 60);
		player.setInvisible(true);
		AlterEgoSummonEntity clone = new AlterEgoSummonEntity(LostSagaItemModEntities.ALTER_EGO_SUMMON.get(), world);
		clone.setPos(player.getX(), player.getY(), player.getZ());
		clone.setYRot(player.getYRot());
		// OwnerUUID is also written below so that isAlly and tickMephistoClone can resolve the
		// owner from the clone's persistent data.
		clone.setCloneOwner(player.getUUID(), player.getName().getString());
		clone.addTag("MephistoClone");
		clone.getPersistentData().putUUID("OwnerUUID", player.getUUID());
		// Clone damage is scaled from 20 to 40 by level and multiplied by the global bonus, then
		// stored on the clone because the owner's bonus may change before it detonates.
		clone.getPersistentData().putFloat("MephistoCloneDamage", getCloneDamage(lvl) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)));
		// The clone's lifetime in ticks; tickMephistoClone discards it when this reaches zero,
		// even if it never reached a target.
		clone.getPersistentData().putInt("MephistoCloneLife", 100);
		// Initial target is the nearest non-ally within 18 blocks of the player; later retargeting
		// in tickMephistoClone searches 22 blocks around the clone instead.
		LivingEntity target = findNearestTarget(world, player, player.position(), 18.0D);
		if (target != null)
			clone.setTarget(target);
		world.addFreshEntity(clone);
		world.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 25, 0.55D, 0.65D, 0.55D, 0.04D);
		world.sendParticles(new DustParticleOptions(new Vector3f(0.85f, 0.0f, 0.0f), 1.4f), player.getX(), player.getY() + 1.0D, player.getZ(), 20, 0.55D, 0.65D, 0.55D, 0.03D);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.5f);
		return true;
	}

	private static void spawnThrownMephistoSword(ServerLevel world, ServerPlayer player) {
		// create can return null, in which case the throw is dropped silently and the pending
		// damage stays on the player.
		Display.ItemDisplay sword = EntityType.ITEM_DISPLAY.create(world);
		if (sword == null)
			return;
		// Spawn the sword slightly ahead of and below the player's eyes.
		Vec3 look = player.getLookAngle().normalize();
		Vec3 spawnPos = player.getEyePosition().add(look.scale(0.75D)).add(0.0D, -0.45D, 0.0D);
		sword.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
		// Display properties are set by saving the entity to NBT, editing the billboard, item and
		// transformation keys and loading it back, since they are applied through the entity's own
		// data format.
		CompoundTag tag = new CompoundTag();
		sword.saveWithoutId(tag);
		tag.putString("billboard", "fixed");
		tag.putString("item_display", "none");
		CompoundTag itemTag = new CompoundTag();
		itemTag.putString("id", "lost_saga_item:mephisto_sword");
		itemTag.putInt("count", 1);
		tag.put("item", itemTag);
		tag.put("transformation", createThrowSwordTransform(player.getYRot(), player.getXRot()));
		sword.load(tag);
		// The entity rotation is zeroed so that only the baked transformation, computed from the
		// player's yaw and pitch, orients the model.
		sword.setYRot(0.0F);
		sword.setXRot(0.0F);
		CompoundTag pData = player.getPersistentData();
		sword.addTag("MephistoSwordThrow");
		sword.getPersistentData().putUUID("OwnerUUID", player.getUUID());
		// An 80-tick lifetime cap; at 0.85 blocks per tick the range limit normally triggers the
		// explosion after 12 ticks, long before this runs out.
		sword.getPersistentData().putInt("Life", 80);
		sword.getPersistentData().putFloat("MephistoYaw", player.getYRot());
		sword.getPersistentData().putFloat("MephistoPitch", player.getXRot());
		sword.getPersistentData().putDouble("Travelled", 0.0D);
		sword.getPersistentData().putFloat("ThrowDamage", pData.getFloat("MephistoPendingThrowDamage"));
		sword.getPersistentData().putFloat("OrbDamage", pData.getFloat("MephistoPendingOrbDamage"));
		sword.getPersistentData().putFloat("FinisherDamage", pData.getFloat("MephistoPendingFinisherDamage"));
		// Initial velocity along the unit look vector; tickThrownSword moves the sword itself by
		// this vector every tick through setPos.
		sword.setDeltaMovement(look.x * THROW_SPEED, look.y * THROW_SPEED, look.z * THROW_SPEED);
		pData.remove("MephistoPendingThrowDamage");
		pData.remove("MephistoPendingOrbDamage");
		pData.remove("MephistoPendingFinisherDamage");
		world.addFreshEntity(sword);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0f, 0.5f);
	}

	/**
	 * Single post-tick dispatcher for everything this class spawns, running only on the server.
	 * Each branch is chosen by entity type plus a tag or a positive counter, so one player can run
	 * several branches in the same tick.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if (e.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) e.level();
		if (e instanceof ServerPlayer player)
			tickPlayerData(world, player);
		if (e instanceof Display.ItemDisplay sword && sword.getTags().contains("MephistoSwordThrow"))
			tickThrownSword(world, sword);
		if (e instanceof Player player && player.getPersistentData().getInt("MephistoRainTicks") > 0)
			tickMephistoRain(world, player);
		if (e instanceof Display.ItemDisplay orb && orb.getTags().contains("MephistoFallingOrb"))
			tickFallingOrb(world, orb);
		if (e instanceof Display.ItemDisplay fSword && fSword.getTags().contains("MephistoFinisherFalling"))
			tickFinisherSword(world, fSword);
		// A planted finisher sword lives PlantedLife ticks (40) and is then discarded. The return
		// skips the remaining checks for that removed entity.
		if (e instanceof Display.ItemDisplay plantedSword && plantedSword.getTags().contains("MephistoFinisherPlanted")) {
			int plantedLife = plantedSword.getPersistentData().getInt("PlantedLife");
			if (plantedLife <= 0) {
				plantedSword.discard();
				return;
			}
			plantedSword.getPersistentData().putInt("PlantedLife", plantedLife - 1);
		}
		// Counts FinisherCleanup down on the player, and on the tick it goes from 1 to 0 discards
		// the entity stored under FinisherUUID, if it is still loaded.
		if (e instanceof Player p && p.getPersistentData().getInt("FinisherCleanup") > 0) {
			int ticks = p.getPersistentData().getInt("FinisherCleanup");
			p.getPersistentData().putInt("FinisherCleanup", ticks - 1);
			if (ticks == 1 && p.getPersistentData().hasUUID("FinisherUUID")) {
				Entity finisher = world.getEntity(p.getPersistentData().getUUID("FinisherUUID"));
				if (finisher != null)
					finisher.discard();
			}
		}
		if (e instanceof AlterEgoSummonEntity clone && clone.getTags().contains("MephistoClone"))
			tickMephistoClone(world, clone);
	}

	/**
	 * Per-player bookkeeping for both skills: counts down the two cooldowns and the invisibility
	 * timer, and fires the delayed throw.
	 */
	private static void tickPlayerData(ServerLevel world, ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		// Any vanilla item cooldown on the sword is cleared every tick, so only the two
		// persistent-data counters gate casting.
		player.getCooldowns().removeCooldown(LostSagaItemModItems.MEPHISTO_SWORD.get());
		int groundCd = pData.getInt("MephistoGroundCD");
		if (groundCd > 0)
			pData.putInt("MephistoGroundCD", groundCd - 1);
		int cloneCd = pData.getInt("MephistoCloneCD");
		if (cloneCd > 0)
			pData.putInt("MephistoCloneCD", cloneCd - 1);
		// Invisibility is reapplied on every tick of the timer. When the timer is spent, the key
		// is removed and visibility is restored once; the key's presence keeps that restore from
		// repeating every tick.
		int cloneInvisTimer = pData.getInt("MephistoCloneInvisTimer");
		if (cloneInvisTimer > 0) {
			pData.putInt("MephistoCloneInvisTimer", cloneInvisTimer - 1);
			player.setInvisible(true);
		} else if (pData.contains("MephistoCloneInvisTimer")) {
			pData.remove("MephistoCloneInvisTimer");
			player.setInvisible(false);
		}
		// With the delay at 6 after a cast, ticks 1 to 5 only decrement it, and the sixth tick
		// reaches 0, removes the key and spawns the sword.
		if (pData.getInt("MephistoThrowDelay") > 0) {
			int delay = pData.getInt("MephistoThrowDelay") - 1;
			pData.putInt("MephistoThrowDelay", delay);
			if (delay <= 0) {
				pData.remove("MephistoThrowDelay");
				spawnThrownMephistoSword(world, player);
			}
		}
	}

	/**
	 * Moves the thrown sword one step, carries enemies with it and ends in explodeMephistoSword on
	 * one of three exits: lifetime spent, a solid block ahead, or the throw range reached.
	 * Explosion always comes before discard because it needs the sword's position and data.
	 */
	private static void tickThrownSword(ServerLevel world, Display.ItemDisplay sword) {
		CompoundTag data = sword.getPersistentData();
		int life = data.getInt("Life");
		if (life <= 0) {
			explodeMephistoSword(sword, world);
			sword.discard();
			return;
		}
		data.putInt("Life", life - 1);
		// Shorten the last step so the sword stops exactly at its throw range.
		Vec3 mov = sword.getDeltaMovement();
		double step = mov.length();
		double travelled = data.getDouble("Travelled");
		// Example: after 11 ticks travelled is 9.35 and the step 0.85 would overshoot, so the step
		// becomes 0.65 and Travelled is pinned to exactly 10. A zero-length step skips the
		// normalize, which would otherwise divide by zero.
		if (travelled + step >= THROW_RANGE && step > 0.0D) {
			mov = mov.normalize().scale(Math.max(0.0D, THROW_RANGE - travelled));
			data.putDouble("Travelled", THROW_RANGE);
		} else {
			data.putDouble("Travelled", travelled + step);
		}
		Vec3 nextPos = sword.position().add(mov);
		// The sword is moved into the block first so the explosion and the rain that follows
		// centre on the impact point.
		if (isSolidBlock(world, nextPos)) {
			sword.setPos(nextPos.x, nextPos.y, nextPos.z);
			explodeMephistoSword(sword, world);
			sword.discard();
			return;
		}
		sword.setPos(nextPos.x, nextPos.y, nextPos.z);
		sword.setXRot(0.0F);
		sword.setYRot(0.0F);
		// Carrying and the rain state both require the owner to be online and in this level;
		// otherwise the sword still flies and explodes without effect on enemies.
		Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
		if (owner != null) {
			// Enemies within 1.7 blocks of the sword are tagged with this sword's UUID, which
			// marks them as carried for the rest of the flight.
			AABB captureBox = sword.getBoundingBox().inflate(1.7D);
			for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, captureBox)) {
				if (!target.isAlive() || isAlly(target, owner))
					continue;
				target.getPersistentData().putUUID("MephistoCarriedBy", sword.getUUID());
				target.getPersistentData().putInt("MephistoCarryTicks", 20);
			}
			// Only tagged enemies within 8 blocks are dragged. Each is teleported to just under
			// the sword and given its velocity, with the vertical part kept non-negative so they
			// are not pulled down. Their fall distance is reset, and hurtMarked sends the new
			// motion to clients.
			AABB carryBox = sword.getBoundingBox().inflate(8.0D);
			for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, carryBox)) {
				CompoundTag tData = target.getPersistentData();
				if (!tData.hasUUID("MephistoCarriedBy") || !tData.getUUID("MephistoCarriedBy").equals(sword.getUUID()))
					continue;
				tData.putInt("MephistoCarryTicks", 20);
				target.teleportTo(sword.getX(), sword.getY() - 0.25D, sword.getZ());
				target.setDeltaMovement(mov.x, Math.max(0.0D, mov.y), mov.z);
				target.fallDistance = 0.0F;
				target.hurtMarked = true;
			}
		}
		// Checked after carrying, so on the final step enemies are pulled to the end point before
		// the explosion damages them.
		if (data.getDouble("Travelled") >= THROW_RANGE) {
			explodeMephistoSword(sword, world);
			sword.discard();
			return;
		}
		world.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), sword.getX(), sword.getY(), sword.getZ(), 5, 0.2D, 0.2D, 0.2D, 0.0D);
		world.sendParticles(ParticleTypes.SMOKE, sword.getX(), sword.getY(), sword.getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
	}

	/**
	 * Runs one tick of the rain around the stored impact point. The counter value read here is
	 * used for all timing before it is decremented, so with 60 ticks orbs spawn on ticks 60, 57,
	 * …, 3 (20 orbs). Enemies are launched on ticks 60 and 30, hit on ticks 60, 40 and 20, and the
	 * finisher drops on tick 1.
	 */
	private static void tickMephistoRain(ServerLevel world, Player player) {
		CompoundTag pData = player.getPersistentData();
		int ticks = pData.getInt("MephistoRainTicks");
		pData.putInt("MephistoRainTicks", ticks - 1);
		Vec3 impactPos = new Vec3(pData.getDouble("MephistoImpactX"), pData.getDouble("MephistoImpactY"), pData.getDouble("MephistoImpactZ"));
		float orbDamage = pData.getFloat("MephistoOrbDamage");
		// A missing or zero stored orb damage falls back to 5, the level-1 value.
		if (orbDamage <= 0.0f)
			orbDamage = 5.0f;
		if (ticks % 3 == 0) {
			Display.ItemDisplay fallingOrb = EntityType.ITEM_DISPLAY.create(world);
			if (fallingOrb != null) {
				// Each orb lands at a random offset within ±3 blocks on X and Z of the impact. Its
				// ground height is found by scanning down from 2 blocks above the impact.
				double rx = (world.random.nextDouble() - 0.5D) * 6.0D;
				double rz = (world.random.nextDouble() - 0.5D) * 6.0D;
				double orbX = impactPos.x + rx;
				double orbZ = impactPos.z + rz;
				double spawnY = impactPos.y + 10.0D;
				double groundY = findGroundY(world, orbX, impactPos.y + 2.0D, orbZ);
				fallingOrb.setPos(orbX, spawnY, orbZ);
				CompoundTag tag = new CompoundTag();
				fallingOrb.saveWithoutId(tag);
				tag.putString("billboard", "center");
				tag.putString("item_display", "fixed");
				CompoundTag itemTag = new CompoundTag();
				itemTag.putString("id", "lost_saga_item:mephisto_orb");
				itemTag.putInt("count", 1);
				tag.put("item", itemTag);
				tag.put("transformation", createTransform(0.7f, 0.0f, 0.0f, 0.0f, 1.0f));
				fallingOrb.load(tag);
				fallingOrb.addTag("MephistoFallingOrb");
				fallingOrb.getPersistentData().putDouble("TargetY", groundY);
				// The orb only shows the rain; its descent is driven by tickFallingOrb, and damage
				// comes from the timed hits below rather than from orbs landing.
				fallingOrb.setDeltaMovement(0.0D, -1.5D, 0.0D);
				world.addFreshEntity(fallingOrb);
			}
		}
		AABB rainArea = new AABB(impactPos.x - RAIN_RADIUS, impactPos.y - 1.0D, impactPos.z - RAIN_RADIUS, impactPos.x + RAIN_RADIUS, impactPos.y + 5.0D, impactPos.z + RAIN_RADIUS);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, rainArea)) {
			if (target == player || isAlly(target, player))
				continue;
			if (ticks % 30 == 0) {
				target.setDeltaMovement(0.0D, 0.75D, 0.0D);
				target.fallDistance = 0.0F;
				target.hurtMarked = true;
			}
			// A hit every 20 ticks means the orb damage is dealt once per second, which is why the
			// tooltip shows it as DPS. invulnerableTime is reset first so the normal hurt cooldown
			// cannot absorb a hit.
			if (ticks % 20 == 0) {
				target.invulnerableTime = 0;
				target.hurt(world.damageSources().playerAttack(player), orbDamage);
			}
		}
		// On the last tick the finisher is spawned while the owner still holds
		// MephistoFinisherDamage, and only then are both stored damages removed. After this tick
		// the counter is 0 and the dispatcher stops calling this method.
		if (ticks == 1) {
			spawnFinisherSword(world, impactPos, player);
			pData.remove("MephistoOrbDamage");
			pData.remove("MephistoFinisherDamage");
		}
	}

	/**
	 * Drops the orb 1.5 blocks per tick with red and black dust. Once at or below the ground
	 * height found at spawn, it bursts into particles and is discarded; it deals no damage.
	 */
	private static void tickFallingOrb(ServerLevel world, Display.ItemDisplay orb) {
		double targetY = orb.getPersistentData().getDouble("TargetY");
		orb.setPos(orb.getX(), orb.getY() - 1.5D, orb.getZ());
		world.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 3.0f), orb.getX(), orb.getY(), orb.getZ(), 8, 0.2D, 0.5D, 0.2D, 0.0D);
		world.sendParticles(new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 2.5f), orb.getX(), orb.getY(), orb.getZ(), 5, 0.2D, 0.5D, 0.2D, 0.0D);
		if (orb.getY() <= targetY) {
			world.sendParticles(ParticleTypes.EXPLOSION, orb.getX(), targetY, orb.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
			world.sendParticles(ParticleTypes.LAVA, orb.getX(), targetY, orb.getZ(), 5, 0.5D, 0.5D, 0.5D, 0.1D);
			world.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 2.0f), orb.getX(), targetY, orb.getZ(), 20, 1.0D, 0.2D, 1.0D, 0.1D);
			orb.discard();
		}
	}

	/**
	 * Drops the finisher 2 blocks per tick, holding the owner's yaw from spawn time. On reaching
	 * the stored ground height it lands: it becomes planted, reapplies its display data, then
	 * damages and launches nearby enemies once.
	 */
	private static void tickFinisherSword(ServerLevel world, Display.ItemDisplay fSword) {
		double targetY = fSword.getPersistentData().getDouble("TargetY");
		fSword.setPos(fSword.getX(), fSword.getY() - 2.0D, fSword.getZ());
		fSword.setXRot(0.0F);
		fSword.setYRot(fSword.getPersistentData().getFloat("MephistoYaw"));
		if (fSword.getY() <= targetY) {
			fSword.setPos(fSword.getX(), targetY + 0.95D, fSword.getZ());
			fSword.setXRot(0.0F);
			fSword.setYRot(fSword.getPersistentData().getFloat("MephistoYaw"));
			// Swapping the tags moves the entity from this falling branch to the planted countdown
			// branch of onEntityTick, so the landing runs only once.
			fSword.removeTag("MephistoFinisherFalling");
			fSword.addTag("MephistoFinisherPlanted");
			fSword.getPersistentData().putInt("PlantedLife", 40);
			CompoundTag plantedTag = new CompoundTag();
			fSword.saveWithoutId(plantedTag);
			plantedTag.putString("billboard", "fixed");
			plantedTag.putString("item_display", "none");
			plantedTag.put("transformation", createFinisherSwordPlantedTransform());
			// Loading the saved tag rewrites position and rotation from it, so both are set again
			// afterwards to keep the sword at 0.95 above the ground with the owner's yaw.
			fSword.load(plantedTag);
			fSword.setPos(fSword.getX(), targetY + 0.95D, fSword.getZ());
			fSword.setXRot(0.0F);
			fSword.setYRot(fSword.getPersistentData().getFloat("MephistoYaw"));
			world.sendParticles(ParticleTypes.EXPLOSION, fSword.getX(), targetY, fSword.getZ(), 4, 0.7D, 0.5D, 0.7D, 0.02D);
			world.sendParticles(ParticleTypes.LAVA, fSword.getX(), targetY, fSword.getZ(), 22, 1.0D, 0.5D, 1.0D, 0.12D);
			world.playSound(null, fSword.getX(), targetY, fSword.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0f, 0.5f);
			Player owner = fSword.getPersistentData().hasUUID("OwnerUUID") ? world.getPlayerByUUID(fSword.getPersistentData().getUUID("OwnerUUID")) : null;
			float finisherDamage = fSword.getPersistentData().getFloat("FinisherDamage");
			// Missing or zero finisher damage falls back to 20, the level-1 value.
			if (finisherDamage <= 0.0f)
				finisherDamage = 20.0f;
			if (owner != null) {
				// Impact area spans 12 × 12 blocks horizontally and from 1 below to 5 above the
				// landing height. Each non-ally there takes the finisher damage once and is
				// launched upward at 1.65.
				AABB impactBox = new AABB(fSword.getX() - 6.0D, targetY - 1.0D, fSword.getZ() - 6.0D, fSword.getX() + 6.0D, targetY + 5.0D, fSword.getZ() + 6.0D);
				for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, impactBox)) {
					if (target == owner || isAlly(target, owner))
						continue;
					target.invulnerableTime = 0;
					target.hurt(world.damageSources().playerAttack(owner), finisherDamage);
					target.setDeltaMovement(0.0D, 1.65D, 0.0D);
					target.fallDistance = 0.0F;
					target.hurtMarked = true;
				}
			}
		}
	}

	/**
	 * Per-tick clone logic: it counts down its life, retargets when needed, homes in, and
	 * detonates once within 1.8 blocks. The clone is removed when its life ends or its owner
	 * cannot be found in this level.
	 */
	private static void tickMephistoClone(ServerLevel world, AlterEgoSummonEntity clone) {
		CompoundTag data = clone.getPersistentData();
		int life = data.getInt("MephistoCloneLife");
		if (life <= 0) {
			clone.discard();
			return;
		}
		data.putInt("MephistoCloneLife", life - 1);
		Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
		if (owner == null) {
			clone.discard();
			return;
		}
		LivingEntity target = clone.getTarget();
		// A dead target, a missing target, or one that has become an ally triggers a fresh search
		// of 22 blocks around the clone. The clone keeps no target if none is found.
		if (target == null || !target.isAlive() || isAlly(target, owner)) {
			target = findNearestTarget(world, owner, clone.position(), 22.0D);
			if (target != null)
				clone.setTarget(target);
		}
		if (target != null) {
			Vec3 dir = target.position().subtract(clone.position());
			if (dir.lengthSqr() > 0.001D) {
				dir = dir.normalize();
				// atan2(z, x) gives the direction's angle from +X; subtracting 90 converts it to
				// the game's yaw, where 0 faces +Z. For example, a target due +Z gives 90 − 90 =
				// 0.
				float faceYaw = (float) (Math.atan2(dir.z, dir.x) * (180.0D / Math.PI)) - 90.0F;
				clone.setYRot(faceYaw);
				clone.setYHeadRot(faceYaw);
				clone.yBodyRot = faceYaw;
				// Horizontal speed is 0.55 per tick toward the target, with vertical speed scaled
				// to 0.35 and never below −0.15, so the clone sinks slowly rather than dropping.
				clone.setDeltaMovement(dir.x * 0.55D, Math.max(-0.15D, dir.y * 0.35D), dir.z * 0.55D);
				clone.hurtMarked = true;
			}
			if (clone.distanceTo(target) < 1.8D) {
				explodeMephistoClone(world, clone, owner, data.getFloat("MephistoCloneDamage"));
			}
		}
	}

	/**
	 * Returns the living non-ally closest to center inside a cube of half-width range, or null if
	 * none qualifies. Distance is compared squared, which keeps the same order as true distance.
	 */
	private static LivingEntity findNearestTarget(ServerLevel world, Player owner, Vec3 center, double range) {
		AABB area = new AABB(center.x - range, center.y - range, center.z - range, center.x + range, center.y + range, center.z + range);
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
			if (!target.isAlive() || isAlly(target, owner))
				continue;
			double dist = target.distanceToSqr(center);
			if (dist < bestDist) {
				bestDist = dist;
				best = target;
			}
		}
		return best;
	}

	/**
	 * Damages every living non-ally within 3 blocks of the clone's box and knocks it away
	 * horizontally at 0.85 with a 0.45 lift, then removes the clone. Zero or missing damage falls
	 * back to 20.
	 */
	private static void explodeMephistoClone(ServerLevel world, AlterEgoSummonEntity clone, Player owner, float damage) {
		if (damage <= 0.0f)
			damage = 20.0f;
		world.sendParticles(ParticleTypes.EXPLOSION, clone.getX(), clone.getY() + 0.6D, clone.getZ(), 3, 0.6D, 0.6D, 0.6D, 0.02D);
		world.sendParticles(ParticleTypes.FLAME, clone.getX(), clone.getY() + 0.8D, clone.getZ(), 35, 0.75D, 0.75D, 0.75D, 0.08D);
		world.sendParticles(ParticleTypes.LARGE_SMOKE, clone.getX(), clone.getY() + 0.8D, clone.getZ(), 18, 0.75D, 0.75D, 0.75D, 0.05D);
		world.playSound(null, clone.getX(), clone.getY(), clone.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5f, 1.0f);
		AABB area = clone.getBoundingBox().inflate(3.0D);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
			if (!target.isAlive() || isAlly(target, owner))
				continue;
			target.invulnerableTime = 0;
			target.hurt(world.damageSources().playerAttack(owner), damage);
			// Knockback ignores height. If the target stands on the clone's exact spot, the
			// owner's horizontal look is used instead, and +Z is used if that is also zero, so
			// normalize never sees a zero vector.
			Vec3 kb = target.position().subtract(clone.position()).multiply(1.0D, 0.0D, 1.0D);
			if (kb.lengthSqr() < 0.001D)
				kb = owner.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
			if (kb.lengthSqr() < 0.001D)
				kb = new Vec3(0.0D, 0.0D, 1.0D);
			kb = kb.normalize();
			target.setDeltaMovement(kb.x * 0.85D, 0.45D, kb.z * 0.85D);
			target.hurtMarked = true;
		}
		clone.discard();
	}

	/**
	 * Ends a throw. It damages carried enemies and anything near the blast, then hands the impact
	 * point and the remaining damage values to the owner, which starts the rain.
	 */
	private static void explodeMephistoSword(Display.ItemDisplay sword, ServerLevel world) {
		world.sendParticles(new DustParticleOptions(new Vector3f(0.8f, 0.0f, 0.0f), 2.0f), sword.getX(), sword.getY(), sword.getZ(), 50, 1.0D, 1.0D, 1.0D, 0.1D);
		world.sendParticles(ParticleTypes.SMOKE, sword.getX(), sword.getY(), sword.getZ(), 30, 1.0D, 1.0D, 1.0D, 0.1D);
		world.playSound(null, sword.getX(), sword.getY(), sword.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 0.5f);
		Player owner = sword.getPersistentData().hasUUID("OwnerUUID") ? world.getPlayerByUUID(sword.getPersistentData().getUUID("OwnerUUID")) : null;
		if (owner != null) {
			float throwDamage = sword.getPersistentData().getFloat("ThrowDamage");
			if (throwDamage <= 0.0f)
				throwDamage = 5.0f;
			// Throw damage is applied when the sword explodes.
			AABB carryArea = sword.getBoundingBox().inflate(10.0D);
			for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, carryArea)) {
				CompoundTag tData = target.getPersistentData();
				boolean carriedBySword = tData.hasUUID("MephistoCarriedBy") && tData.getUUID("MephistoCarriedBy").equals(sword.getUUID());
				// Hit targets carried by this sword and those within 3 blocks of where it exploded.
				boolean finalHitbox = target.distanceToSqr(sword) <= 9.0D;
				if (!target.isAlive() || isAlly(target, owner) || !(carriedBySword || finalHitbox))
					continue;
				// The carry tags are cleared as the target is hit, so a later sword cannot mistake
				// it for one of its own.
				tData.remove("MephistoCarriedBy");
				tData.remove("MephistoCarryTicks");
				target.invulnerableTime = 0;
				target.hurt(world.damageSources().playerAttack(owner), throwDamage);
				target.setDeltaMovement(0.0D, 0.25D, 0.0D);
				target.fallDistance = 0.0F;
				target.hurtMarked = true;
			}
			// Restarting MephistoRainTicks at 60 overwrites any rain still running for this owner,
			// so a new explosion moves the rain to the new impact point.
			CompoundTag pData = owner.getPersistentData();
			pData.putInt("MephistoRainTicks", RAIN_TICKS);
			pData.putDouble("MephistoImpactX", sword.getX());
			pData.putDouble("MephistoImpactY", sword.getY());
			pData.putDouble("MephistoImpactZ", sword.getZ());
			pData.putFloat("MephistoOrbDamage", sword.getPersistentData().getFloat("OrbDamage"));
			pData.putFloat("MephistoFinisherDamage", sword.getPersistentData().getFloat("FinisherDamage"));
		}
	}

	/**
	 * Spawns the finisher 10 blocks above the rain's impact point, with its landing height found
	 * by scanning down from 2 blocks above it. It copies the owner's stored finisher damage, so it
	 * must run before tickMephistoRain removes that key.
	 */
	private static void spawnFinisherSword(ServerLevel world, Vec3 pos, Player owner) {
		Display.ItemDisplay fSword = EntityType.ITEM_DISPLAY.create(world);
		if (fSword != null) {
			double groundY = findGroundY(world, pos.x, pos.y + 2.0D, pos.z);
			fSword.setPos(pos.x, pos.y + 10.0D, pos.z);
			CompoundTag tag = new CompoundTag();
			fSword.saveWithoutId(tag);
			tag.putString("billboard", "fixed");
			tag.putString("item_display", "fixed");
			CompoundTag itemTag = new CompoundTag();
			itemTag.putString("id", "lost_saga_item:mephisto_sword");
			itemTag.putInt("count", 1);
			tag.put("item", itemTag);
			// Scale 4.0, rotated 90° around Z.
			tag.put("transformation", createFinisherSwordFallingTransform());
			fSword.load(tag);
			fSword.setXRot(0.0F);
			fSword.setYRot(owner.getYRot());
			fSword.addTag("MephistoFinisherFalling");
			fSword.getPersistentData().putDouble("TargetY", groundY);
			fSword.getPersistentData().putFloat("MephistoYaw", owner.getYRot());
			fSword.getPersistentData().putUUID("OwnerUUID", owner.getUUID());
			fSword.getPersistentData().putFloat("FinisherDamage", owner.getPersistentData().getFloat("MephistoFinisherDamage"));
			world.addFreshEntity(fSword);
		}
	}

	/**
	 * Tooltip code is registered only on the client distribution, since the item tooltip event
	 * fires there.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class MephistoSwordTooltip {
		/**
		 * The lowest priority runs this after other tooltip handlers, so it can overwrite the
		 * title line and insert its lines right below it.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.MEPHISTO_SWORD.get())
				return;
			int lvl = MephistoSwordHandler.getGearLevel(stack);
			// With no player available the bonus is 0. A bonus of 0.25 shows as " (+25%)" after
			// each damage line, and the damage shown already includes it.
			float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
			String bonusText = bonusDmg > 0.0f ? " §a(+" + (int) (bonusDmg * 100.0f) + "%)" : "";
			event.getToolTip().set(0, Component.literal("§dMephisto Sword +" + lvl));
			int i = 1;
			event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
			event.getToolTip().add(i++, Component.literal(" §7Fires a sword followed by a fireball attack"));
			// The DMG line shows the finisher damage, and the DPS line below shows the per-second
			// rain hit; the throw damage is not listed.
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + MephistoSwordHandler.clean(MephistoSwordHandler.getFinisherDamage(lvl) * (1.0F + bonusDmg)) + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7DPS: " + MephistoSwordHandler.clean(MephistoSwordHandler.getOrbDamage(lvl) * (1.0F + bonusDmg)) + bonusText));
			// Converts the tick cooldown back to seconds, for example 500 ticks at level 1 becomes
			// 25.0 and is shown as "25s".
			event.getToolTip().add(i++, Component.literal(" §7CD: " + MephistoSwordHandler.clean(MephistoSwordHandler.getGroundCooldownTicks(lvl) / 20.0f) + "s"));
			// The gauge costs here are literal text that mirrors GROUND_GAUGE_COST and
			// CLONE_GAUGE_COST, so changing those constants leaves the tooltip unchanged.
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
			event.getToolTip().add(i++, Component.literal(""));
			event.getToolTip().add(i++, Component.literal("§f§lJump + R-Click"));
			event.getToolTip().add(i++, Component.literal(" §7Jump skyward and send a decoy to detonate on the nearest enemy"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + MephistoSwordHandler.clean(MephistoSwordHandler.getCloneDamage(lvl) * (1.0F + bonusDmg)) + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + MephistoSwordHandler.clean(MephistoSwordHandler.getCloneCooldownTicks(lvl) / 20.0f) + "s"));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
		}
	}
}
