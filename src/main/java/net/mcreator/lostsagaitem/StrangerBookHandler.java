/*
 * Implements the three abilities of the Stranger Book on the server: a left-click burst of
 * piercing orbs, a held right-click laser channel, and a shift-right-click blink that makes nearby
 * mobs lose track of the player. All runtime state lives in string-keyed tags in entity persistent
 * data. Players hold the mode, timers and burst count; each orb holds its direction, travel,
 * damage and owner; mobs hold a forget-aggro countdown. Event handlers only start an action.
 * onPlayerTick counts down the timers and runs the laser, and onEntityTick moves the orbs. Ending
 * the laser always goes through stopLaser, which puts back the hidden offhand item, gravity,
 * effect and portal display; logout and death call it too. A nested client-side class rewrites the
 * item tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.mcreator.lostsagaitem.procedures.Lsstranger1Procedure;
import net.mcreator.lostsagaitem.procedures.Lsstranger2Procedure;
import net.mcreator.lostsagaitem.procedures.Lsstranger3Procedure;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class StrangerBookHandler {

	// States
	private static final int STATE_IDLE = 0;
	/**
	 * Stored under StrangerState in the player's persistent data; a missing tag reads as 0, so a
	 * player who has never used the book counts as idle.
	 */
	private static final int STATE_R_LASER = 1;

	// ---------------------------------------------------------
	// R-Click Laser
	// ---------------------------------------------------------
	private static final double PORTAL_DISTANCE = 1.15D;
	/**
	 * Portal display scale per axis, written into the display's transformation NBT by
	 * applyDisplayNBT.
	 */
	private static final float PORTAL_SCALE_X = 0.95F;
	private static final float PORTAL_SCALE_Y = 0.95F;
	private static final float PORTAL_SCALE_Z = 0.95F;
	/**
	 * Degrees of roll added to the portal per laser tick: at 36 the circle makes a full turn every
	 * 10 ticks (timer 10 gives 360 % 360 = 0).
	 */
	private static final float PORTAL_SPIN_SPEED = 36.0F;
	private static final float AIM_SMOOTH = 1.0F;

	/**
	 * Both the damage samples and the enchant-letter particles run from PORTAL_DISTANCE out to
	 * this distance along the look vector.
	 */
	private static final double LASER_LENGTH_BLOCKS = 28.0D;
	/**
	 * Laser ticks; onPlayerTick ends the channel when LaserTimer reaches 100, and the laser effect
	 * is granted for 102 ticks so it never runs out first.
	 */
	private static final int LASER_MAX_DURATION = 100; // 5s
	private static final double LASER_GAUGE_COST = 3.0D;
	/**
	 * Item cooldown in ticks, put on the book by stopLaser after any laser ends.
	 */
	private static final int RCLICK_COOLDOWN = 200; // 10s
	/**
	 * Releasing right-click before 40 ticks does not end the laser; it sets
	 * StrangerPendingEarlyRelease and the channel keeps going until LaserTimer hits 40.
	 */
	private static final int RCLICK_MIN_HOLD_TICKS = 40; // 2s
	/**
	 * Each accepted right-click blocks left-click handling for 12 ticks, so the arm swing from the
	 * same input is not read as an orb shot.
	 */
	private static final int BLOCK_LCLICK_AFTER_R_TICKS = 12;
	/**
	 * Per-hit laser damage at gear level 1 and 30, interpolated linearly by scaleByLevel for the
	 * levels between.
	 */
	private static final float LASER_DAMAGE_LV1 = 5.0F;
	private static final float LASER_DAMAGE_LV30 = 10.0F;

	// ---------------------------------------------------------
	// L-Click Attack
	// ---------------------------------------------------------
	private static final double ATTACK_SPEED = 0.9D;
	/**
	 * Orbs move ATTACK_SPEED per tick, so travel goes 0.9, 1.8 … 6.3, 7.2 and the orb pops after
	 * its eighth move.
	 */
	private static final double ATTACK_MAX_RANGE = 7.0D;
	private static final double ATTACK_SPAWN_DISTANCE = 1.2D;
	/**
	 * Amount the orb's bounding box is grown on every side when searching for victims.
	 */
	private static final double ATTACK_HITBOX_SIZE = 0.75D;
	private static final float ATTACK_SCALE_X = 1.15F;
	private static final float ATTACK_SCALE_Y = 1.15F;
	private static final float ATTACK_SCALE_Z = 1.15F;

	/**
	 * Ticks between shots in a burst (6 ticks = 0.3 s at 20 ticks per second, matching the
	 * tooltip).
	 */
	private static final int LCLICK_SHOT_DELAY_TICKS = 6;
	/**
	 * After the third shot a 40-tick reload starts; onPlayerTick zeroes the burst count when it
	 * ends.
	 */
	private static final int LCLICK_BURST_MAX = 3;
	private static final int LCLICK_BURST_COOLDOWN_TICKS = 40;
	/**
	 * Ticks after a one-shot animation before LsstopProcedure is run to end it.
	 */
	private static final int SHORT_ANIM_STOP_TIMER = 4;
	/**
	 * Flag meaning the offhand slot is held empty for the laser; the saved stack sits under the
	 * next key until restoreOffhandAfterLaser puts it back.
	 */
	private static final String LASER_OFFHAND_HIDDEN_KEY = "StrangerLaserOffhandHidden";
	private static final String LASER_OFFHAND_STACK_KEY = "StrangerLaserSavedOffhand";
	/**
	 * Countdown set by stopLaser; while positive, onPlayerTick calls stopAnim every tick.
	 */
	private static final String LASER_FORCE_STOP_ANIM_KEY = "StrangerForceStopAnimTicks";
	private static final float ATTACK_DAMAGE_LV1 = 6.0F;
	private static final float ATTACK_DAMAGE_LV30 = 12.0F;
	/**
	 * getAttackAnim above this value counts as a swing in progress for detectLeftClickSwing.
	 */
	private static final float SWING_DETECT_THRESHOLD = 0.05F;

	// ---------------------------------------------------------
	// Shift+R-Click Teleport
	// ---------------------------------------------------------
	private static final double TELEPORT_RANGE_LV1 = 5.0D;
	/**
	 * Blink distance at gear level 30; level 1 gives 5 blocks, and scaleDoubleByLevel interpolates
	 * between them.
	 */
	private static final double TELEPORT_RANGE_LV30 = 10.0D;
	private static final double TELEPORT_GAUGE_COST = 1.0D;
	/**
	 * Mobs whose target is the player and that lie within this many blocks of the player's box
	 * after the blink drop aggro for TELEPORT_FORGET_TICKS.
	 */
	private static final double TELEPORT_FORGET_RADIUS = 6.0D;
	private static final int TELEPORT_FORGET_TICKS = 40;

	// =========================================================
	// HELPERS
	// =========================================================
	private static boolean isStrangerBook(ItemStack stack) {
		// Compares by item identity against the registered book, so any stack of that item matches
		// regardless of its data.
		return stack.getItem() == LostSagaItemModItems.STRANGER_BOOK.get();
	}

	/**
	 * Every piece of ability state is kept in this tag, so it is per entity and is written with
	 * the entity's save data.
	 */
	private static CompoundTag pData(Entity entity) {
		return entity.getPersistentData();
	}

	/**
	 * Saves the offhand stack into NBT and empties the slot for the laser. An empty offhand
	 * deletes any stale saved stack, so restore cannot bring back an old item. A second call while
	 * already hidden only evicts whatever has since appeared in the slot.
	 */
	private static void hideOffhandForLaser(ServerPlayer player) {
		CompoundTag data = pData(player);

		if (data.getBoolean(LASER_OFFHAND_HIDDEN_KEY))
			{
				enforceLaserOffhandHidden(player);
				return;
			}

		ItemStack offhand = player.getOffhandItem();

		if (!offhand.isEmpty())
			data.put(LASER_OFFHAND_STACK_KEY, offhand.saveOptional(player.registryAccess()));
			else
				data.remove(LASER_OFFHAND_STACK_KEY);

				data.putBoolean(LASER_OFFHAND_HIDDEN_KEY, true);
				player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
				player.getInventory().setChanged();
				player.containerMenu.broadcastChanges();
	}

	/**
	 * While the hidden flag is set, any item that turns up in the offhand is copied, cleared from
	 * the slot, and moved into the main inventory or dropped at the player if that is full,
	 * keeping the slot free for the saved stack.
	 */
	private static void enforceLaserOffhandHidden(ServerPlayer player) {
		CompoundTag data = pData(player);

		if (!data.getBoolean(LASER_OFFHAND_HIDDEN_KEY))
			return;

		ItemStack unexpected = player.getOffhandItem();

		if (unexpected.isEmpty())
			return;

		ItemStack displaced = unexpected.copy();

		player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

		if (!player.getInventory().add(displaced))
			player.drop(displaced, false);

			player.getInventory().setChanged();
			player.containerMenu.broadcastChanges();
	}

	/**
	 * Runs when either the flag or a saved stack is present. The saved item goes back to the
	 * offhand if it is empty, otherwise into the inventory, otherwise onto the ground. Both keys
	 * are then removed, so repeated calls from stopLaser, the player tick, logout and death do
	 * nothing after the first.
	 */
	private static void restoreOffhandAfterLaser(ServerPlayer player) {
		CompoundTag data = pData(player);

		if (!data.getBoolean(LASER_OFFHAND_HIDDEN_KEY) && !data.contains(LASER_OFFHAND_STACK_KEY))
			return;

		ItemStack saved = data.contains(LASER_OFFHAND_STACK_KEY) ? ItemStack.parseOptional(player.registryAccess(), data.getCompound(LASER_OFFHAND_STACK_KEY)) : ItemStack.EMPTY;

		if (!saved.isEmpty())
			{
				if (player.getOffhandItem().isEmpty())
					player.setItemInHand(InteractionHand.OFF_HAND, saved);
					else if (!player.getInventory().add(saved))
						player.drop(saved, false);
			}

		data.remove(LASER_OFFHAND_STACK_KEY);
		data.remove(LASER_OFFHAND_HIDDEN_KEY);

		player.getInventory().setChanged();
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Looks up the mod's laser effect by id; when it is not registered the Optional is empty and
	 * the ifPresent callers skip adding or removing it.
	 */
	private static Optional<Holder.Reference<MobEffect>> getNewStrangerLaserHolder() {
		return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_stranger_laser"));
	}

	/**
	 * Reads GearLevel from the stack's custom data and clamps it to 0..30; a stack with no custom
	 * data or no such tag reads as 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
	}

	/**
	 * Level 0 is treated as level 1, so an unlevelled book uses the level-1 numbers.
	 */
	private static int getEffectiveLevel(ItemStack stack) {
		int lvl = getGearLevel(stack);

		if (lvl <= 0)
			return 1;

		return Math.min(lvl, 30);
	}

	/**
	 * Linear interpolation over 29 steps: orb damage at level 15 is 6 + 14 × 6 / 29 ≈ 8.90, and
	 * level 30 gives exactly 12.
	 */
	private static float scaleByLevel(ItemStack stack, float lv1, float lv30) {
		int lvl = getEffectiveLevel(stack);
		return lv1 + ((lvl - 1) * (lv30 - lv1) / 29.0F);
	}

	/**
	 * Double form used for teleport range: level 30 gives 5 + 29 × 5 / 29 = 10 blocks.
	 */
	private static double scaleDoubleByLevel(ItemStack stack, double lv1, double lv30) {
		int lvl = getEffectiveLevel(stack);
		return lv1 + ((lvl - 1) * (lv30 - lv1) / 29.0D);
	}

	/**
	 * Formats to one decimal with a root locale and drops a trailing ".0": 8.897 becomes "8.9" and
	 * 10.0 becomes "10".
	 */
	private static String fmt(float v) {
		return String.format(Locale.ROOT, "%.1f", v).replace(".0", "");
	}

	/**
	 * Decides who the orbs and laser skip: no owner means nobody is spared; the owner, players
	 * allied by team, animals tamed by the owner and every armor stand are spared.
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

		// Registry path in lower case, tested below for "summon" and "boss".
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

		// Any entity whose persistent data names the owner's UUID under one of these three keys is
		// treated as an ally.
		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
			return true;

		return false;
	}

	/**
	 * Maps an animation name to its procedure; names other than the three listed are ignored.
	 */
	private static void playAnim(ServerPlayer player, String animName) {
		if ("lsstranger1".equals(animName))
			Lsstranger1Procedure.execute(player);
			else if ("lsstranger2".equals(animName))
				Lsstranger2Procedure.execute(player);
				else if ("lsstranger3".equals(animName))
					Lsstranger3Procedure.execute(player);
	}

	private static void stopAnim(ServerPlayer player) {
		LsstopProcedure.execute(player);
	}

	/**
	 * Arms a 4-tick timer that tickShortAnimStop counts down on each player tick.
	 */
	private static void requestShortAnimStop(ServerPlayer player) {
		player.getPersistentData().putInt("StrangerShortAnimStopTimer", SHORT_ANIM_STOP_TIMER);
	}

	/**
	 * When the timer reaches 0 the key is removed and the animation stopped, unless the laser is
	 * running, so a late timer cannot cut the laser's looping animation.
	 */
	private static void tickShortAnimStop(ServerPlayer player, CompoundTag pData) {
		int timer = pData.getInt("StrangerShortAnimStopTimer");

		if (timer <= 0)
			return;

		timer--;
		pData.putInt("StrangerShortAnimStopTimer", timer);

		if (timer <= 0)
			{
				pData.remove("StrangerShortAnimStopTimer");

				if (pData.getInt("StrangerState") != STATE_R_LASER)
					stopAnim(player);
			}
	}

	/**
	 * Besides the 12-tick block, marking the player as already swinging means detectLeftClickSwing
	 * sees no new swing edge from this click.
	 */
	private static void blockLClickFromRightClick(ServerPlayer player) {
		CompoundTag pData = pData(player);

		pData.putInt("StrangerBlockLClickTicks", BLOCK_LCLICK_AFTER_R_TICKS);
		pData.putBoolean("StrangerWasSwinging", true);
	}

	// =========================================================
	// L-CLICK
	// =========================================================
	public static void triggerLeftClickFromMCreator(Entity entity) {
		// Entry point for external procedures; any entity that is not a player is ignored.
		if (entity instanceof Player player)
			handleLeftClick(player);
	}

	/**
	 * Server-side entry that requires the book in the main hand before delegating to
	 * handleLeftClick.
	 */
	public static void handleClientLeftClick(ServerPlayer player) {
		if (player == null || player.level().isClientSide())
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		handleLeftClick(player);
	}

	/**
	 * Cancelling the vanilla attack keeps the book from dealing melee damage; the hit is replaced
	 * by an orb shot.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		event.setCanceled(true);
		handleLeftClick(player);
	}

	/**
	 * Cancelling stops left-click block breaking while the book is held; an orb is fired instead.
	 */
	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		event.setCanceled(true);
		handleLeftClick(player);
	}

	/**
	 * Not cancelled; handleLeftClick itself returns on a client-side level or for a non-server
	 * player.
	 */
	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
		if (!(event.getEntity() instanceof Player player))
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		handleLeftClick(player);
	}

	/**
	 * Fallback click detector run each player tick: it fires an orb on the rising edge of the
	 * vanilla swing, when swing progress goes above the threshold after being below it. Holding
	 * another item or being in the laser clears the flag. During the right-click block the flag is
	 * held true, so a swing still running when the block ends is not counted.
	 */
	private static void detectLeftClickSwing(ServerPlayer player, CompoundTag pData) {
		if (!isStrangerBook(player.getMainHandItem())) {
			pData.putBoolean("StrangerWasSwinging", false);
			return;
		}

		if (pData.getInt("StrangerState") != STATE_IDLE) {
			pData.putBoolean("StrangerWasSwinging", false);
			return;
		}

		if (pData.getInt("StrangerBlockLClickTicks") > 0) {
			pData.putBoolean("StrangerWasSwinging", true);
			return;
		}

		float swing = player.getAttackAnim(0.0F);
		boolean swingingNow = swing > SWING_DETECT_THRESHOLD;
		boolean wasSwinging = pData.getBoolean("StrangerWasSwinging");

		// The same delay and reload guards as handleLeftClick; the flag below is updated either
		// way, so a swing begun during a delay is used up and not fired later.
		if (swingingNow && !wasSwinging && pData.getInt("StrangerLClickShotDelay") <= 0 && pData.getInt("StrangerLClickBurstCD") <= 0)
			handleLeftClick(player);

		pData.putBoolean("StrangerWasSwinging", swingingNow);
	}

	/**
	 * Fires one orb when every guard passes: server side, book in hand, no right-click block, idle
	 * state, no shot delay, no reload, and fewer than three shots in the current burst.
	 */
	public static void handleLeftClick(Player shooter) {
		if (shooter.level().isClientSide())
			return;

		if (!(shooter instanceof ServerPlayer player))
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		CompoundTag pData = pData(player);

		if (pData.getInt("StrangerBlockLClickTicks") > 0)
			return;

		if (pData.getInt("StrangerState") != STATE_IDLE)
			return;

		if (pData.getInt("StrangerLClickShotDelay") > 0)
			return;

		if (pData.getInt("StrangerLClickBurstCD") > 0)
			return;

		if (pData.getInt("StrangerLClickBurstCount") >= LCLICK_BURST_MAX)
			return;

		// Marks the swing from this click as seen so the tick detector does not fire a second orb
		// from it.
		pData.putBoolean("StrangerWasSwinging", true);

		// Reset the vanilla swing state.
		player.swinging = false;
		player.swingTime = 0;

		ServerLevel world = (ServerLevel) player.level();
		// Creation can return null; the method then exits before any counter changes, so the click
		// is not charged as a shot.
		Display.ItemDisplay attack = EntityType.ITEM_DISPLAY.create(world);

		if (attack == null)
			return;

		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		// The orb starts 1.2 blocks ahead of the eyes along the current look.
		Vec3 spawnPos = eye.add(look.scale(ATTACK_SPAWN_DISTANCE));

		float pitch = player.getXRot();
		float yaw = player.getYRot();

		attack.setNoGravity(true);
		attack.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
		attack.setYRot(yaw);
		attack.setXRot(pitch);
		// Centre billboarding makes the orb face each viewer, so only scale matters and roll is 0.
		applyDisplayNBTBillboard(attack, LostSagaItemModItems.STRANGER_ATTACK.get(), ATTACK_SCALE_X, ATTACK_SCALE_Y, ATTACK_SCALE_Z, 0.0F);

		CompoundTag aData = pData(attack);

		// This tag is what onEntityTick checks. The direction is stored once, so the orb flies
		// straight no matter where the player looks afterwards.
		aData.putBoolean("IsStrangerAttack", true);
		aData.putDouble("AttackTravel", 0.0D);
		aData.putDouble("AttackDirX", look.x);
		aData.putDouble("AttackDirY", look.y);
		aData.putDouble("AttackDirZ", look.z);
		// Damage is fixed at firing time: the level-scaled base times (1 + bonus), so level 1 with
		// a 0.2 bonus stores 6 × 1.2 = 7.2.
		aData.putFloat("AttackDamage", scaleByLevel(player.getMainHandItem(), ATTACK_DAMAGE_LV1, ATTACK_DAMAGE_LV30) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)));
		aData.putUUID("AttackOwner", player.getUUID());

		world.addFreshEntity(attack);

		// Shots one and two only set the 6-tick delay; the third also starts the 40-tick reload,
		// giving three orbs about 0.3 s apart and then a 2 s wait.
		int nextBurstCount = pData.getInt("StrangerLClickBurstCount") + 1;

		pData.putInt("StrangerLClickBurstCount", nextBurstCount);
		pData.putInt("StrangerLClickShotDelay", LCLICK_SHOT_DELAY_TICKS);

		if (nextBurstCount >= LCLICK_BURST_MAX)
			pData.putInt("StrangerLClickBurstCD", LCLICK_BURST_COOLDOWN_TICKS);

		playAnim(player, "lsstranger1");
		requestShortAnimStop(player);

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 0.9F, 1.35F);
	}

	/**
	 * Converts yaw and pitch in degrees to a unit look vector: yaw 0, pitch 0 gives (0, 0, 1);
	 * pitch 90 gives (0, −1, 0).
	 */
	private static Vec3 directionFromYawPitch(float yaw, float pitch) {
		float dirX = -Mth.sin(yaw * Mth.DEG_TO_RAD) * Mth.cos(pitch * Mth.DEG_TO_RAD);
		float dirY = -Mth.sin(pitch * Mth.DEG_TO_RAD);
		float dirZ = Mth.cos(yaw * Mth.DEG_TO_RAD) * Mth.cos(pitch * Mth.DEG_TO_RAD);

		return new Vec3(dirX, dirY, dirZ).normalize();
	}

	// =========================================================
	// MOBS / ATTACK
	// =========================================================
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		// Runs for every entity each server tick: any mob advances its forget-aggro countdown, and
		// item displays tagged as Stranger orbs are moved and collide here.
		Entity entity = event.getEntity();

		if (entity.level().isClientSide())
			return;

		if (entity instanceof Mob mob)
			tickForgetAggro(mob);

		if (!(entity instanceof Display.ItemDisplay attack))
			return;

		CompoundTag aData = pData(attack);

		if (!aData.getBoolean("IsStrangerAttack"))
			return;

		ServerLevel world = (ServerLevel) attack.level();
		// Normalised again because the stored components pass through NBT doubles.
		Vec3 dir = new Vec3(aData.getDouble("AttackDirX"), aData.getDouble("AttackDirY"), aData.getDouble("AttackDirZ")).normalize();
		Vec3 oldPos = attack.position();
		Vec3 nextPos = oldPos.add(dir.scale(ATTACK_SPEED));
		// The ray is cast from the old to the new position, so an orb moving 0.9 per tick cannot
		// skip past a thin block between ticks; a block hit pops the orb at the impact point.
		HitResult blockHit = world.clip(new ClipContext(oldPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attack));

		if (blockHit.getType() == HitResult.Type.BLOCK) {
			Vec3 hit = blockHit.getLocation();

			spawnLightBlueMagicPuff(world, hit.x, hit.y, hit.z, 34);
			world.playSound(null, hit.x, hit.y, hit.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0F, 1.35F);

			// Clears the owner's in-flight flag before discarding, because the orb's data is gone
			// afterwards.
			releaseStrangerAttackOwner(world, aData);
			attack.discard();
			return;
		}

		attack.setNoGravity(true);
		attack.setPos(nextPos.x, nextPos.y, nextPos.z);
		// Zero interpolation makes clients snap to the new position each tick.
		resetDisplayInterpolation(attack);

		spawnAttackEnchantTrail(world, attack.getX(), attack.getY(), attack.getZ());
		AABB hitbox = attack.getBoundingBox().inflate(ATTACK_HITBOX_SIZE);
		// An orb without an owner tag gets null here: no ally filtering, and victims take indirect
		// magic damage credited to the orb.
		UUID owner = aData.contains("AttackOwner") ? aData.getUUID("AttackOwner") : null;

		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, hitbox)) {
			// Null when no player with that UUID is in this level, which also turns off ally
			// filtering for this victim.
			Player attackOwner = owner != null ? world.getPlayerByUUID(owner) : null;

			if (attackOwner != null && isAlly(victim, attackOwner))
				continue;

			// One key per victim on the orb's own data lets the orb pierce through targets while
			// hurting each entity at most once.
			String hitKey = "StrangerAttackHit_" + victim.getUUID();

			if (aData.getBoolean(hitKey))
				continue;

			aData.putBoolean(hitKey, true);

			if (attackOwner != null)
				victim.hurt(world.damageSources().playerAttack(attackOwner), aData.getFloat("AttackDamage"));
				else
					victim.hurt(world.damageSources().indirectMagic(attack, attack), aData.getFloat("AttackDamage"));

					victim.hurtMarked = true;
					spawnBlueBreakSmokePuff(world, victim.getX(), victim.getY() + 1.0D, victim.getZ(), 28);
					world.playSound(null, victim.getX(), victim.getY() + 1.0D, victim.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.8F, 1.35F);
		}

		// Travel is counted by adding the fixed speed, not by measuring distance; the orb is
		// discarded once it reaches 7.0, after eight moves.
		double travel = aData.getDouble("AttackTravel") + ATTACK_SPEED;
		aData.putDouble("AttackTravel", travel);

		if (travel >= ATTACK_MAX_RANGE)
			{
				spawnLightBlueMagicPuff(world, attack.getX(), attack.getY(), attack.getZ(), 38);
				world.playSound(null, attack.getX(), attack.getY(), attack.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.8F, 1.55F);

				releaseStrangerAttackOwner(world, aData);
				attack.discard();
			}
	}

	/**
	 * Clears the owner's StrangerAttackInFlight flag if the owner is a player in this level;
	 * otherwise nothing changes.
	 */
	private static void releaseStrangerAttackOwner(ServerLevel world, CompoundTag aData) {
		if (!aData.contains("AttackOwner"))
			return;

		Player owner = world.getPlayerByUUID(aData.getUUID("AttackOwner"));

		if (owner != null)
			owner.getPersistentData().putBoolean("StrangerAttackInFlight", false);
	}

	/**
	 * Round-trips the entity through NBT to set both interpolation durations to 0 while keeping
	 * every other saved field.
	 */
	private static void resetDisplayInterpolation(Display.ItemDisplay display) {
		CompoundTag t = new CompoundTag();

		display.saveWithoutId(t);
		t.putInt("teleport_duration", 0);
		t.putInt("interpolation_duration", 0);
		display.load(t);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getLevel().isClientSide())
			return;

		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;

		if (!isStrangerBook(player.getMainHandItem()))
			return;

		CompoundTag pData = pData(player);

		event.setCanceled(true);

		if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.STRANGER_BOOK.get())) {
			event.setCancellationResult(InteractionResult.CONSUME);
			return;
		}

		if (pData.getInt("StrangerState") != STATE_IDLE) {
			event.setCancellationResult(InteractionResult.CONSUME);
			return;
		}

		// Placed before the gauge checks, so even a right-click that fails to pay blocks left
		// clicks for 12 ticks.
		blockLClickFromRightClick(player);

		if (player.isShiftKeyDown()) {
			// The blink only runs when LostSagaGaugeHandler.tryConsumeGauge returns true for the
			// 1-point cost.
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, TELEPORT_GAUGE_COST)) {
				event.setCancellationResult(InteractionResult.CONSUME);
				return;
			}

			doStrangerTeleport(player);

			event.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}

		if (!LostSagaGaugeHandler.tryConsumeGauge(player, LASER_GAUGE_COST)) {
			event.setCancellationResult(InteractionResult.CONSUME);
			return;
		}

		// The offhand is emptied before the state flips, so the first laser tick's enforce call
		// finds the hidden flag already set.
		hideOffhandForLaser(player);

		pData.putInt("StrangerState", STATE_R_LASER);
		pData.putInt("LaserTimer", 0);
		pData.putBoolean("StrangerAimInit", false);
		// Saves the current no-gravity setting so stopLaser can restore it after the channel
		// forces gravity off.
		pData.putBoolean("StrangerSavedNoGravity", player.isNoGravity());
		pData.putBoolean("StrangerPendingEarlyRelease", false);

		// Drops any pending short stop from an earlier orb or blink so it cannot cancel the laser
		// animation.
		pData.remove("StrangerShortAnimStopTimer");

		// Granted for 102 ticks, two past the laser's maximum, hidden from particles and icon;
		// stopLaser removes it early when the laser ends.
		getNewStrangerLaserHolder().ifPresent(holder -> player.addEffect(new MobEffectInstance(holder, LASER_MAX_DURATION + 2, 0, false, false, false)));

		playAnim(player, "lsstranger2");
		worldBeaconStartSound(player);

		// Putting the player in item-use state is what lets release fire
		// LivingEntityUseItemEvent.Stop and lets onPlayerTick see release through isUsingItem.
		player.startUsingItem(event.getHand());

		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	private static void worldBeaconStartSound(ServerPlayer player) {
		ServerLevel world = (ServerLevel) player.level();

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.25F);

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.9F, 1.8F);
	}

	@SubscribeEvent
	public static void onRightClickStart(LivingEntityUseItemEvent.Start event) {
		if (!(event.getEntity() instanceof ServerPlayer))
			return;

		if (!isStrangerBook(event.getItem()))
			return;

		event.setDuration(72000);
	}

	@SubscribeEvent
	public static void onRightClickStop(LivingEntityUseItemEvent.Stop event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		if (!isStrangerBook(event.getItem()))
			return;

		CompoundTag data = pData(player);

		if (data.getInt("StrangerState") == STATE_R_LASER)
			{
				if (data.getInt("LaserTimer") < RCLICK_MIN_HOLD_TICKS)
					{
						data.putBoolean("StrangerPendingEarlyRelease", true);
						event.setCanceled(true);
						return;
					}

				stopLaser(player, true);
			}
	}

	/**
	 * Ends the laser and undoes its side effects. State goes to idle first, so when stopUsingItem
	 * below fires the Stop event again, onRightClickStop finds nothing to do. Every caller in this
	 * class passes true.
	 */
	private static void stopLaser(ServerPlayer player, boolean applyCooldown) {
		CompoundTag pData = pData(player);

		pData.putInt("StrangerState", STATE_IDLE);

		pData.remove("StrangerShortAnimStopTimer");
		pData.remove("StrangerPendingEarlyRelease");

		player.stopUsingItem();

		clearDisplays((ServerLevel) player.level(), pData);
		clearAimData(pData);

		getNewStrangerLaserHolder().ifPresent(player::removeEffect);

		// Restores the saved no-gravity setting; without a saved value gravity is simply turned
		// back on.
		if (pData.contains("StrangerSavedNoGravity"))
			{
				player.setNoGravity(pData.getBoolean("StrangerSavedNoGravity"));
				pData.remove("StrangerSavedNoGravity");
			} else
				{
					player.setNoGravity(false);
				}

		restoreOffhandAfterLaser(player);

		// Stops the animation now and, through onPlayerTick, on each of the next three ticks.
		pData.putInt(LASER_FORCE_STOP_ANIM_KEY, 3);
		stopAnim(player);

		// Clearing first means the 200-tick cooldown replaces any existing one rather than
		// stacking with it.
		player.getCooldowns().removeCooldown(LostSagaItemModItems.STRANGER_BOOK.get());

		if (applyCooldown)
			player.getCooldowns().addCooldown(LostSagaItemModItems.STRANGER_BOOK.get(), RCLICK_COOLDOWN);
	}

	// =========================================================
	// TELEPORT
	// =========================================================
	private static void doStrangerTeleport(ServerPlayer player) {
		// Casts a ray from the eyes up to the level-scaled range, picks a feet position, searches
		// up and down for room, then moves the player with particles and sounds on both ends. It
		// finishes by dropping the aggro of mobs near the landing point.
		ServerLevel world = (ServerLevel) player.level();

		spawnBlueMagicPuff(world, player.getX(), player.getY() + 1.0D, player.getZ(), 54);

		Vec3 oldPos = player.position();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		double teleportRange = scaleDoubleByLevel(player.getMainHandItem(), TELEPORT_RANGE_LV1, TELEPORT_RANGE_LV30);
		Vec3 end = eye.add(look.scale(teleportRange));

		HitResult hit = world.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

		Vec3 rawTarget;

		if (hit.getType() == HitResult.Type.BLOCK) {
			// Backs off 0.7 along the look from the impact point, then lowers by eye height so the
			// target is a feet position; a wall 3 blocks ahead at eye level lands the feet about
			// 2.3 blocks out, one eye height down.
			Vec3 hitLoc = hit.getLocation().subtract(look.scale(0.70D));
			rawTarget = new Vec3(hitLoc.x, hitLoc.y - player.getEyeHeight(), hitLoc.z);
		} else {
			// With nothing hit, the target is measured from the feet rather than the eyes, keeping
			// the same height offset the player had.
			rawTarget = oldPos.add(look.scale(teleportRange));
		}

		Vec3 safeTarget = findSafeTeleportPos(world, player, rawTarget);

		playAnim(player, "lsstranger3");
		requestShortAnimStop(player);

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.15F);

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, SoundSource.PLAYERS, 0.9F, 1.35F);

		player.teleportTo(safeTarget.x, safeTarget.y, safeTarget.z);

		spawnBlueMagicPuff(world, player.getX(), player.getY() + 1.0D, player.getZ(), 70);

		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1.0F, 1.25F);

		forgetAggroAround(world, player);
	}

	/**
	 * Clamps Y into the build range, then tries vertical offsets 0 to 3, checking up before down
	 * at each step, and returns the first spot where the player's box has no collision. If a block
	 * fills the target but the one above is clear, the player lands one block higher.
	 */
	private static Vec3 findSafeTeleportPos(ServerLevel world, ServerPlayer player, Vec3 raw) {
		double x = raw.x;
		double y = Mth.clamp(raw.y, world.getMinBuildHeight() + 1.0D, world.getMaxBuildHeight() - 2.0D);
		double z = raw.z;

		AABB baseBox = player.getBoundingBox();

		for (int dy = 0; dy <= 3; dy++)
			{
				// Shifts the player's current box by the difference between the player's position
				// and the candidate.
				AABB upBox = baseBox.move(x - player.getX(), (y + dy) - player.getY(), z - player.getZ());

				if (world.noCollision(player, upBox))
					return new Vec3(x, y + dy, z);

				AABB downBox = baseBox.move(x - player.getX(), (y - dy) - player.getY(), z - player.getZ());

				if (world.noCollision(player, downBox))
					return new Vec3(x, y - dy, z);
			}

		// When no offset fits, the current position is returned and the blink moves the player
		// nowhere, though effects and aggro loss still happen.
		return player.position();
	}

	/**
	 * Only mobs targeting this player are affected: they lose the target, remember the player's
	 * UUID for 40 ticks and are blinded for the same 40 ticks.
	 */
	private static void forgetAggroAround(ServerLevel world, ServerPlayer player) {
		AABB area = player.getBoundingBox().inflate(TELEPORT_FORGET_RADIUS);

		for (Mob mob : world.getEntitiesOfClass(Mob.class, area))
			{
				if (mob.getTarget() == player)
					{
						mob.setTarget(null);

						mob.getPersistentData().putUUID("StrangerForgetAggroPlayer", player.getUUID());
						mob.getPersistentData().putInt("StrangerForgetAggroTicks", TELEPORT_FORGET_TICKS);
						mob.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, TELEPORT_FORGET_TICKS, 0, false, false, false));
					}
			}
	}

	/**
	 * Counts the mob's forget timer down once per mob tick. While it runs, the target is cleared
	 * again whenever it is the remembered player, so 40 ticks keep the mob off that player for 2
	 * seconds. The keys are removed on the final tick.
	 */
	private static void tickForgetAggro(Mob mob) {
		CompoundTag data = mob.getPersistentData();

		int ticks = data.getInt("StrangerForgetAggroTicks");

		if (ticks <= 0)
			return;

		data.putInt("StrangerForgetAggroTicks", ticks - 1);

		if (data.contains("StrangerForgetAggroPlayer") && mob.getTarget() != null)
			{
				UUID playerId = data.getUUID("StrangerForgetAggroPlayer");

				if (mob.getTarget().getUUID().equals(playerId))
					mob.setTarget(null);
			}

		if (ticks - 1 <= 0)
			{
				data.remove("StrangerForgetAggroPlayer");
				data.remove("StrangerForgetAggroTicks");
			}
	}

	// =========================================================
	// PLAYER TICK
	// =========================================================
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Per-tick driver for the whole item; the order matters. Counters run down before
		// detectLeftClickSwing so a delay ending this tick allows a shot this tick. The book check
		// comes before the laser block so swapping items ends the laser.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		if (player.level().isClientSide())
			return;

		CompoundTag pData = pData(player);
		ServerLevel world = (ServerLevel) player.level();
		// A value of 3 calls stopAnim on three ticks and then removes the key.
		int forceStopTicks = pData.getInt(LASER_FORCE_STOP_ANIM_KEY);

		if (forceStopTicks > 0)
			{
				stopAnim(player);

				if (forceStopTicks <= 1)
					pData.remove(LASER_FORCE_STOP_ANIM_KEY);
					else
						pData.putInt(LASER_FORCE_STOP_ANIM_KEY, forceStopTicks - 1);
			}

		// During the laser the offhand is kept empty; outside it, any leftover hidden state, such
		// as one still saved after a reload, is restored here.
		if (pData.getInt("StrangerState") == STATE_R_LASER)
			enforceLaserOffhandHidden(player);
			else if (pData.getBoolean(LASER_OFFHAND_HIDDEN_KEY) || pData.contains(LASER_OFFHAND_STACK_KEY))
				restoreOffhandAfterLaser(player);

		tickShortAnimStop(player, pData);

		if (pData.getInt("StrangerLClickShotDelay") > 0)
			pData.putInt("StrangerLClickShotDelay", pData.getInt("StrangerLClickShotDelay") - 1);

		// The burst count resets only when the reload finishes, so a burst of fewer than three
		// shots keeps its count until a third shot starts a reload.
		if (pData.getInt("StrangerLClickBurstCD") > 0)
			{
				int burstCooldown = pData.getInt("StrangerLClickBurstCD") - 1;

				pData.putInt("StrangerLClickBurstCD", burstCooldown);

				if (burstCooldown <= 0)
					pData.putInt("StrangerLClickBurstCount", 0);
			}

		// While right-click blocking runs, the swing flag is pinned true so the swing edge cannot
		// fire.
		if (pData.getInt("StrangerBlockLClickTicks") > 0)
			{
				pData.putInt("StrangerBlockLClickTicks", pData.getInt("StrangerBlockLClickTicks") - 1);
				pData.putBoolean("StrangerWasSwinging", true);
			}

		detectLeftClickSwing(player, pData);

		// Moving the book out of the main hand stops an active laser with cooldown and skips the
		// rest of the tick.
		if (!isStrangerBook(player.getMainHandItem()))
			{
				pData.putBoolean("StrangerAttackInFlight", false);

				if (pData.getInt("StrangerState") != STATE_IDLE)
					stopLaser(player, true);

				return;
			}

		int state = pData.getInt("StrangerState");

		if (state != STATE_R_LASER)
			return;

		int currentLaserTimer = pData.getInt("LaserTimer");

		// If item use ended without passing through onRightClickStop, the laser ends once 40 ticks
		// have passed; before that the release is made pending and use is restarted so the channel
		// continues.
		if (!player.isUsingItem())
			{
				if (currentLaserTimer >= RCLICK_MIN_HOLD_TICKS)
					{
						stopLaser(player, true);
						return;
					}

				pData.putBoolean("StrangerPendingEarlyRelease", true);
				player.startUsingItem(InteractionHand.MAIN_HAND);
			}

		// The timer advances before the checks: a pending release ends when timer reaches 40, and
		// a full hold ends at 100.
		int timer = currentLaserTimer + 1;

		pData.putInt("LaserTimer", timer);

		if (pData.getBoolean("StrangerPendingEarlyRelease") && timer >= RCLICK_MIN_HOLD_TICKS)
			{
				player.stopUsingItem();
				stopLaser(player, true);
				return;
			}

		if (timer >= LASER_MAX_DURATION)
			{
				player.stopUsingItem();
				stopLaser(player, true);
				return;
			}

		// Restarts the channel animation every 8 ticks.
		if (timer % 8 == 0)
			playAnim(player, "lsstranger2");

		// Slowness at amplifier 255, refreshed every tick, plus zero velocity, no gravity and
		// reset fall distance hold the player in place, even mid-air, without building up fall
		// damage; hurtMarked sends the zeroed velocity to the client.
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 255, false, false, false));

		player.setNoGravity(true);
		player.setDeltaMovement(0.0D, 0.0D, 0.0D);
		player.fallDistance = 0.0F;
		player.hurtMarked = true;

		// Aim follows the current look directly and is stored each tick; stopLaser removes the
		// stored values through clearAimData.
		float targetYaw = player.getYRot();
		float targetPitch = player.getXRot();
		float aimYaw = targetYaw;
		float aimPitch = targetPitch;

		pData.putBoolean("StrangerAimInit", true);
		pData.putFloat("StrangerAimYaw", aimYaw);
		pData.putFloat("StrangerAimPitch", aimPitch);

		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		// The portal sits 1.15 blocks ahead of the eyes, and its roll is timer × 36 mod 360.
		Vec3 portalPos = eye.add(look.scale(PORTAL_DISTANCE));
		float portalRoll = (timer * PORTAL_SPIN_SPEED) % 360.0F;

		updateOrSpawnDisplay(world, pData, "StrangerPortalID", portalPos, aimYaw, aimPitch, LostSagaItemModItems.STRANGER_CIRCLE.get(), PORTAL_SCALE_X, PORTAL_SCALE_Y, PORTAL_SCALE_Z, portalRoll);

		// Portal dust and beam letters are drawn every second tick.
		if (timer % 2 == 0)
			{
				spawnPortalBlueDustArea(world, portalPos.x, portalPos.y, portalPos.z);
				spawnLaserEnchantLetters(world, eye, look);
			}

		// Damage pulses at timer 10, 20 … 90, because timer 100 ends the laser above; a full hold
		// therefore hits at most nine times.
		if (timer % 10 == 0)
			{
				world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1.0F, 1.8F);

				damageLaser(world, player, eye, look, scaleByLevel(player.getMainHandItem(), LASER_DAMAGE_LV1, LASER_DAMAGE_LV30) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)));
			}
	}

	/**
	 * Samples boxes 2.3 blocks wide every 2 blocks from 1.15 to 27.15, which is 14 boxes.
	 * Neighbouring boxes overlap, so the UUID set keeps one pulse from hitting an entity twice.
	 * Each victim's velocity is zeroed.
	 */
	private static void damageLaser(ServerLevel world, ServerPlayer player, Vec3 eye, Vec3 look, float damage) {
		Set<UUID> damaged = new HashSet<>();

		for (double i = PORTAL_DISTANCE; i <= LASER_LENGTH_BLOCKS; i += 2.0D)
			{
				Vec3 hitPos = eye.add(look.scale(i));

				AABB hitBox = new AABB(hitPos.x - 1.15D, hitPos.y - 1.15D, hitPos.z - 1.15D, hitPos.x + 1.15D, hitPos.y + 1.15D, hitPos.z + 1.15D);

				for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, hitBox))
					{
						if (isAlly(victim, player) || damaged.contains(victim.getUUID()))
							continue;

						victim.hurt(world.damageSources().playerAttack(player), damage);
						victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
						victim.hurtMarked = true;

						damaged.add(victim.getUUID());
						spawnLaserHitSoulFireParticles(world, victim.getX(), victim.getY() + 1.0D, victim.getZ());
					}
			}
	}

	// =========================================================
	// PARTICLES
	// =========================================================
	private static void spawnBlueMagicPuff(ServerLevel world, double x, double y, double z, int amount) {
		// Each of the amount iterations places three dust layers of rising brightness and
		// shrinking size at 1, 0.75 and 0.5 times a random offset of up to ±0.425.
		for (int i = 0; i < amount; i++)
			{
				double ox = (Math.random() - 0.5D) * 0.85D;
				double oy = (Math.random() - 0.5D) * 0.85D;
				double oz = (Math.random() - 0.5D) * 0.85D;

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.02F, 0.22F, 1.00F), 1.45F), x + ox, y + oy, z + oz, 1, 0.02D, 0.02D, 0.02D, 0.01D);

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.05F, 0.55F, 1.00F), 1.25F), x + ox * 0.75D, y + oy * 0.75D, z + oz * 0.75D, 1, 0.015D, 0.015D, 0.015D, 0.01D);

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.00F, 0.80F, 1.00F), 1.05F), x + ox * 0.50D, y + oy * 0.50D, z + oz * 0.50D, 1, 0.01D, 0.01D, 0.01D, 0.01D);
			}
	}

	/**
	 * Every fifth iteration adds a small darker dust, so 34 iterations add 7 extra particles (i =
	 * 0, 5 … 30).
	 */
	private static void spawnLightBlueMagicPuff(ServerLevel world, double x, double y, double z, int amount) {
		for (int i = 0; i < amount; i++)
			{
				double ox = (Math.random() - 0.5D) * 1.15D;
				double oy = (Math.random() - 0.5D) * 1.15D;
				double oz = (Math.random() - 0.5D) * 1.15D;

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.45F, 0.92F, 1.00F), 1.30F), x + ox, y + oy, z + oz, 1, 0.045D, 0.045D, 0.045D, 0.012D);

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.78F, 0.98F, 1.00F), 1.05F), x + ox * 0.85D, y + oy * 0.85D, z + oz * 0.85D, 1, 0.035D, 0.035D, 0.035D, 0.01D);

				if (i % 5 == 0)
					LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.08F, 0.45F, 1.00F), 0.70F), x + ox * 0.65D, y + oy * 0.65D, z + oz * 0.65D, 1, 0.018D, 0.018D, 0.018D, 0.006D);
			}
	}

	/**
	 * The vertical offset is biased upward: (random − 0.35) × 1.45 ranges from about −0.51 to
	 * +0.94.
	 */
	private static void spawnBlueBreakSmokePuff(ServerLevel world, double x, double y, double z, int amount) {
		for (int i = 0; i < amount; i++)
			{
				double ox = (Math.random() - 0.5D) * 2.05D;
				double oy = (Math.random() - 0.35D) * 1.45D;
				double oz = (Math.random() - 0.5D) * 2.05D;

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.42F, 0.90F, 1.00F), 1.65F), x + ox, y + oy, z + oz, 1, 0.085D, 0.085D, 0.085D, 0.018D);

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.78F, 0.98F, 1.00F), 1.25F), x + ox * 1.18D, y + oy * 1.10D, z + oz * 1.18D, 1, 0.065D, 0.065D, 0.065D, 0.014D);

				if (i % 6 == 0)
					LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.07F, 0.42F, 1.00F), 0.75F), x + ox * 0.85D, y + oy * 0.85D, z + oz * 0.85D, 1, 0.025D, 0.025D, 0.025D, 0.006D);
			}
	}

	/**
	 * Seven spread points around the portal, with a second paler dust on the even ones (4 of the
	 * 7).
	 */
	private static void spawnPortalBlueDustArea(ServerLevel world, double x, double y, double z) {
		for (int i = 0; i < 7; i++)
			{
				double ox = (Math.random() - 0.5D) * 2.25D;
				double oy = (Math.random() - 0.5D) * 2.25D;
				double oz = (Math.random() - 0.5D) * 2.25D;

				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.45F, 0.92F, 1.00F), 0.78F), x + ox, y + oy, z + oz, 1, 0.035D, 0.035D, 0.035D, 0.008D);

				if (i % 2 == 0)
					LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.82F, 0.98F, 1.00F), 0.58F), x + ox * 1.15D, y + oy * 1.15D, z + oz * 1.15D, 1, 0.025D, 0.025D, 0.025D, 0.006D);
			}
	}

	/**
	 * Enchant letters along the beam from 2.65 to 28 blocks in 2.25-block steps, which gives 12
	 * points.
	 */
	private static void spawnLaserEnchantLetters(ServerLevel world, Vec3 eye, Vec3 look) {
		for (double i = PORTAL_DISTANCE + 1.5D; i <= LASER_LENGTH_BLOCKS; i += 2.25D)
			{
				Vec3 pos = eye.add(look.scale(i));
				LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, pos.x, pos.y, pos.z, 3, 0.55D, 0.55D, 0.55D, 0.02D);
			}
	}

	/**
	 * Hit burst of soul flames, pale dust and souls centred about a block above the victim's feet.
	 */
	private static void spawnLaserHitSoulFireParticles(ServerLevel world, double x, double y, double z) {
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 5, 0.32D, 0.45D, 0.32D, 0.018D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.70F, 0.96F, 1.00F), 0.95F), x, y, z, 7, 0.45D, 0.50D, 0.45D, 0.012D);
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL, x, y + 0.15D, z, 2, 0.25D, 0.35D, 0.25D, 0.01D);
	}

	/**
	 * Four layered bursts around the orb, each a smaller multiple of the same spread.
	 */
	private static void spawnAttackEnchantTrail(ServerLevel world, double x, double y, double z) {
		double spread = 0.39099999189376833D;

		LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, x, y, z, 8, spread, spread, spread, 0.0D);

		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.42F, 0.90F, 1.00F), 0.88F), x, y, z, 4, spread * 0.80D, spread * 0.80D, spread * 0.80D, 0.01D);

		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.82F, 0.98F, 1.00F), 0.68F), x, y, z, 3, spread * 0.60D, spread * 0.60D, spread * 0.60D, 0.01D);

		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.06F, 0.40F, 1.00F), 0.48F), x, y, z, 1, spread * 0.45D, spread * 0.45D, spread * 0.45D, 0.006D);
	}

	// =========================================================
	// DRAW DISPLAY
	// =========================================================
	private static ListTag floatList(float... values) {
		// Builds an NBT list of floats in argument order, as the display transformation fields
		// expect.
		ListTag list = new ListTag();

		for (float v : values)
			list.add(FloatTag.valueOf(v));

			return list;
	}

	/**
	 * Quaternion (x, y, z, w) for a turn about the Z axis using the half angle: 90 degrees gives
	 * (0, 0, 0.7071, 0.7071) and 0 gives the identity (0, 0, 0, 1).
	 */
	private static ListTag quaternionZ(float degrees) {
		float radians = degrees * Mth.DEG_TO_RAD;
		float half = radians / 2.0F;
		float z = Mth.sin(half);
		float w = Mth.cos(half);

		return floatList(0.0F, 0.0F, z, w);
	}

	/**
	 * Same as quaternionZ about X: 90 degrees gives (0.7071, 0, 0, 0.7071).
	 */
	private static ListTag quaternionX(float degrees) {
		float radians = degrees * Mth.DEG_TO_RAD;
		float half = radians / 2.0F;
		float x = Mth.sin(half);
		float w = Mth.cos(half);

		return floatList(x, 0.0F, 0.0F, w);
	}

	/**
	 * Rewrites the display through a full NBT save and load. It sets the shown item by registry id
	 * with count 1, disables interpolation, applies scale and the roll about Z as the left
	 * rotation, and fixes a 90-degree turn about X as the right rotation.
	 */
	private static void applyDisplayNBT(Display.ItemDisplay display, Item item, float sx, float sy, float sz, float rollDegrees) {
		CompoundTag t = new CompoundTag();

		display.saveWithoutId(t);
		t.putInt("teleport_duration", 0);
		t.putInt("interpolation_duration", 0);

		CompoundTag itemTag = new CompoundTag();

		itemTag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		itemTag.putInt("count", 1);
		t.put("item", itemTag);

		CompoundTag transformation = new CompoundTag();

		transformation.put("translation", floatList(0.0F, 0.0F, 0.0F));
		transformation.put("scale", floatList(sx, sy, sz));
		transformation.put("left_rotation", quaternionZ(rollDegrees));
		transformation.put("right_rotation", quaternionX(90.0F));

		t.put("transformation", transformation);
		display.load(t);
	}

	/**
	 * Orb variant of applyDisplayNBT: centre billboarding with an identity right rotation instead
	 * of the 90-degree X turn.
	 */
	private static void applyDisplayNBTBillboard(Display.ItemDisplay display, Item item, float sx, float sy, float sz, float rollDegrees) {
		CompoundTag t = new CompoundTag();

		display.saveWithoutId(t);
		t.putInt("teleport_duration", 0);
		t.putInt("interpolation_duration", 0);
		t.putString("billboard", "center");

		CompoundTag itemTag = new CompoundTag();

		itemTag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		itemTag.putInt("count", 1);
		t.put("item", itemTag);

		CompoundTag transformation = new CompoundTag();

		transformation.put("translation", floatList(0.0F, 0.0F, 0.0F));
		transformation.put("scale", floatList(sx, sy, sz));
		transformation.put("left_rotation", quaternionZ(rollDegrees));
		transformation.put("right_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));

		t.put("transformation", transformation);
		display.load(t);
	}

	/**
	 * The first call spawns the display and saves its UUID under uuidKey. Later calls find it by
	 * UUID and update position, angles and transform. If it is not found as an item display, the
	 * key is removed so the next call spawns a new one.
	 */
	private static void updateOrSpawnDisplay(ServerLevel world, CompoundTag pData, String uuidKey, Vec3 pos, float yaw, float pitch, Item item, float sx, float sy, float sz, float rollDegrees) {
		if (!pData.contains(uuidKey))
			{
				Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(world);

				if (display != null)
					{
						display.setNoGravity(true);
						display.setPos(pos.x, pos.y, pos.z);
						display.setYRot(yaw);
						display.setXRot(pitch);
						applyDisplayNBT(display, item, sx, sy, sz, rollDegrees);

						// The portal gets a scoreboard tag so commands can select it.
						if ("StrangerPortalID".equals(uuidKey))
							display.addTag("lost_saga_stranger_circle_portal");

						world.addFreshEntity(display);
						pData.putUUID(uuidKey, display.getUUID());
					}

				return;
			}

		// Returns null when no entity with that UUID is loaded in this level, which falls through
		// to the removal below.
		Entity display = world.getEntity(pData.getUUID(uuidKey));

		if (display instanceof Display.ItemDisplay itemDisp)
			{
				itemDisp.setNoGravity(true);
				itemDisp.setPos(pos.x, pos.y, pos.z);
				itemDisp.setYRot(yaw);
				itemDisp.setXRot(pitch);
				applyDisplayNBT(itemDisp, item, sx, sy, sz, rollDegrees);

				if ("StrangerPortalID".equals(uuidKey))
					itemDisp.addTag("lost_saga_stranger_circle_portal");
			} else
				{
					pData.remove(uuidKey);
				}
	}

	/**
	 * Discards the portal if it is loaded; the key is removed either way so no stale UUID survives
	 * the laser.
	 */
	private static void clearDisplays(ServerLevel world, CompoundTag pData) {
		if (pData.contains("StrangerPortalID"))
			{
				Entity portal = world.getEntity(pData.getUUID("StrangerPortalID"));

				if (portal != null)
					portal.discard();

				pData.remove("StrangerPortalID");
			}
	}

	/**
	 * Removes the aim values written on each laser tick.
	 */
	private static void clearAimData(CompoundTag pData) {
		pData.remove("StrangerAimInit");
		pData.remove("StrangerAimYaw");
		pData.remove("StrangerAimPitch");
	}

	// =========================================================
	// TOOLTIP
	// =========================================================
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class StrangerBookTooltip {
		/**
		 * Lowest priority, so it runs after other listeners have added their lines. Vanilla
		 * attribute lines are removed by text match, and the name line shows the raw stored level,
		 * so an unlevelled book reads +0 while its numbers use level 1. Ability lines are inserted
		 * starting at index 1.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();

			if (stack.getItem() != LostSagaItemModItems.STRANGER_BOOK.get())
				return;

			int lvl = getGearLevel(stack);
			// The tooltip entity may be absent, in which case the bonus is 0; a bonus of 0.25
			// prints " (+25%)".
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
			String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
			float orbDmg = scaleByLevel(stack, ATTACK_DAMAGE_LV1, ATTACK_DAMAGE_LV30) * (1.0F + bonusDmg);
			float laserDmg = scaleByLevel(stack, LASER_DAMAGE_LV1, LASER_DAMAGE_LV30) * (1.0F + bonusDmg);
			float teleportRange = (float) scaleDoubleByLevel(stack, TELEPORT_RANGE_LV1, TELEPORT_RANGE_LV30);

			event.getToolTip().removeIf(c -> {
				String s = c.getString();

				return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range") || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("main hand");
			});

			event.getToolTip().set(0, Component.literal("§dStranger Book +" + lvl));

			int i = 1;

			event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
			event.getToolTip().add(i++, Component.literal("§fShoot Orb piercing"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + fmt(orbDmg) + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7Burst: " + LCLICK_BURST_MAX + " Shots"));
			event.getToolTip().add(i++, Component.literal(" §7Delay: 0.3s"));
			event.getToolTip().add(i++, Component.literal(" §7Reload: 2s"));

			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§f§lR-Click / Jump R-Click"));
			event.getToolTip().add(i++, Component.literal("§fHold and shoot magic beam"));
			event.getToolTip().add(i++, Component.literal(" §7DPS: " + fmt(laserDmg) + " / HIT" + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7DUR: 5s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: 10s"));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + (int) LASER_GAUGE_COST));

			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§f§lShift + R-Click"));
			event.getToolTip().add(i++, Component.literal("§fTeleport and debuff target in area"));
			event.getToolTip().add(i++, Component.literal(" §7RANGE: " + fmt(teleportRange)));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + (int) TELEPORT_GAUGE_COST));
		}
	}

	// =========================================================
	// SAFE CLEANUP
	// =========================================================
	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// If the player logs out mid-laser, the laser is stopped with its cooldown; the offhand
		// and animation are reset on every logout regardless.
		if (event.getEntity() instanceof ServerPlayer player)
			{
				if (pData(player).getInt("StrangerState") == STATE_R_LASER)
					stopLaser(player, true);

				restoreOffhandAfterLaser(player);
				stopAnim(player);
			}
	}

	/**
	 * LivingDeathEvent fires for all living entities; only server players are handled, with the
	 * same cleanup as logout.
	 */
	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			{
				if (pData(player).getInt("StrangerState") == STATE_R_LASER)
					stopLaser(player, true);

				restoreOffhandAfterLaser(player);
				stopAnim(player);
			}
	}
}
