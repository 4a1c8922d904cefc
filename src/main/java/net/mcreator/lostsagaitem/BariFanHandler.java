/*
 * Runs a fan weapon on the server. Left click fires butterfly projectiles, or fires any thrown
 * marks that are ready. Right click throws a mark, and shift plus right click at stage 2 starts a
 * timed storm area. State lives in player persistent data (cooldowns, cast timers, position lock,
 * storm timer), in item custom data (stage, kills, gear level) and in entity persistent data on
 * marks and butterflies, which these event handlers move each tick instead of AI. The player tick
 * counts timers down and drives delayed casts, queued butterflies and the storm. Static maps hold
 * queued flies, replaced blocks and remembered scoreboard teams for the whole server.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.BariFlyEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * All handlers are static and registered on the mod event bus. The static collections below are
 * shared by every player and level the server runs, so entries from one player sit beside
 * another's and are filtered by owner UUID where needed.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class BariFanHandler {
	/**
	 * The three butterfly textures cycle green, blue, red through textureByIndex and map to
	 * texture variants 0, 1 and 2 on the spawned entity.
	 */
	private static final String TEX_GREEN = "lost_saga_item:lsflygreen";
	private static final String TEX_BLUE = "lost_saga_item:lsflyblue";
	private static final String TEX_RED = "lost_saga_item:lsflyred";
	/**
	 * Item id given to the thrown mark's item display.
	 */
	private static final String TEX_MARK = "lost_saga_item:bari_mark";
	/**
	 * Speeds are blocks per tick, because tickBariFly and tickBariMark add the stored move vector
	 * once per tick; at 0.75 over BARI_FLY_DISTANCE 12 a butterfly reaches its limit on tick 16.
	 */
	private static final double BARI_FLY_SPEED = 0.75D;
	private static final double BARI_MARK_SPEED = 1.0D;
	/**
	 * Mark-fired butterflies fly slower: 23 steps of 0.52 cover 11.96 blocks, so they are removed
	 * on their 24th tick.
	 */
	private static final double BARI_MARK_TRIGGER_FLY_SPEED = 0.52D;
	private static final double BARI_MARK_SIDE_SPACING = 1.25D;
	private static final double BARI_MARK_ROW_SPACING = 1.35D;
	/**
	 * Gap between the three butterflies of one mark line; they start 0, 1.2 and 2.4 blocks behind
	 * the mark and so arrive one after another.
	 */
	private static final double BARI_MARK_LINE_SPACING = 1.2D;
	private static final double BARI_FLY_DISTANCE = 12.0D;
	private static final double BARI_MARK_DISTANCE = 5.0D;
	/**
	 * Storm butterflies travel 25 blocks, about 33 ticks at speed 0.75, well past the 7.5-block
	 * storm edge.
	 */
	private static final double BARI_STORM_FLY_DISTANCE = 25.0D;
	/**
	 * Added to every spawn position in spawnBariFly so the model sits lower than the eye or centre
	 * point it was aimed from.
	 */
	private static final double BARI_FLY_SPAWN_Y_OFFSET = -0.38D;
	private static final double BARI_STORM_RADIUS = 7.5D;
	/**
	 * Largest distance from a mark to a target it fires at, checked by both target pickers.
	 */
	private static final double BARI_MARK_TARGET_RANGE = 18.0D;
	/**
	 * Length of the look ray that picks the player's aimed target when marks are triggered.
	 */
	private static final double BARI_MARK_SIGHT_TARGET_RANGE = 32.0D;
	private static final int BARI_SELF_LOCK_TICKS = 24;
	private static final float BARI_MARK_SCALE = 1.25F;
	private static final float BARI_FLY_DAMAGE = 4.0F;
	private static final float BARI_MARK_FLY_DAMAGE = 6.0F;
	private static final float BARI_STORM_FLY_DAMAGE = 20.0F;
	/**
	 * Cooldowns are in ticks: 24 is the 1.2 s and 20 the 1 s shown in the tooltip.
	 */
	private static final int BARI_LEFT_COOLDOWN = 24;
	private static final int BARI_RIGHT_COOLDOWN = 20;
	private static final int BARI_LEFT_CAST_DELAY = 0;
	/**
	 * Ticks between the left click and the mark volley; isBariBusy blocks other casts during this
	 * time.
	 */
	private static final int BARI_MARK_CAST_DELAY = 6;
	/**
	 * Ticks the player is frozen in place after starting the storm.
	 */
	private static final int BARI_ULTIMATE_CAST_LOCK = 24;
	/**
	 * Gauge units taken by LostSagaGaugeHandler for a mark throw and for the storm.
	 */
	private static final double BARI_RIGHT_GAUGE_COST = 1.0D;
	private static final double BARI_ULTIMATE_GAUGE_COST = 5.0D;
	private static final int BARI_LEFT_TARGET_SLOW_TICKS = 0;
	/**
	 * Slowness length put on targets hit by mark butterflies; 0 for plain left shots means
	 * tickBariFly adds no slowness.
	 */
	private static final int BARI_MARK_TARGET_SLOW_TICKS = 16;
	private static final int BARI_TARGET_SLOW_LEVEL = 2;
	/**
	 * Mark lifetime in ticks once it stops moving: 240 is 12 s; the stage-2 value is only written
	 * when the mark is thrown.
	 */
	private static final int BARI_MARK_STAY_TICKS = 240;
	private static final int BARI_MARK_STAY_TICKS_STAGE_2 = 360;
	/**
	 * The storm lasts 120 ticks and fires a wave whenever the timer is a multiple of 10, so timers
	 * 120, 110 … 10 give 12 waves.
	 */
	private static final int BARI_STORM_DURATION = 120;
	private static final int BARI_STORM_WAVE_INTERVAL = 10;
	private static final int BARI_STORM_COOLDOWN = 1000;
	/**
	 * Player persistent data keys for the storm cooldown and for the tick delay before the second
	 * storm animation.
	 */
	private static final String BARI_ULT_CD_KEY = "BariFan_UCD";
	private static final String BARI_HAT_ANIM_DELAY_KEY = "BariFan_HatAnimDelay";
	/**
	 * Kills needed to leave stage 0 (50) and stage 1 (100); getStageKillRequirement indexes this
	 * array.
	 */
	private static final int[] STACK_KILL_REQUIREMENTS = {50, 100};
	/**
	 * Butterflies waiting to spawn after a delay; each entry is counted down and spawned only
	 * during its owner's player tick.
	 */
	private static final List<ScheduledBariFly> SCHEDULED_BARI_FLIES = new ArrayList<>();
	/**
	 * Original block states under each owner's storm moss, keyed by owner UUID, so they can be put
	 * back and guarded from breaking.
	 */
	private static final Map<UUID, List<SavedStormBlock>> STORM_BLOCKS = new HashMap<>();
	/**
	 * Scoreboard entry to the team it had before the rainbow glow; an empty string means it had no
	 * team or was already in a rainbow team.
	 */
	private static final Map<String, String> BARI_PREVIOUS_TEAMS = new HashMap<>();
	/**
	 * Scoreboard entries currently moved into a rainbow team, for restoreRainbowTeams to undo.
	 */
	private static final Set<String> BARI_GLOW_ENTRIES = new HashSet<>();
	/**
	 * These three arrays are index-aligned: index i gives the team name, its colour and the
	 * matching dust colour for the same seven-step cycle.
	 */
	private static final String[] RAINBOW_TEAM_NAMES = {"lsbari_red", "lsbari_gold", "lsbari_yellow", "lsbari_green", "lsbari_aqua", "lsbari_blue", "lsbari_purple"};
	private static final ChatFormatting[] RAINBOW_TEAM_COLORS = {ChatFormatting.RED, ChatFormatting.GOLD, ChatFormatting.YELLOW, ChatFormatting.GREEN, ChatFormatting.AQUA, ChatFormatting.BLUE, ChatFormatting.LIGHT_PURPLE};
	private static final Vector3f[] RAINBOW_DUST = {new Vector3f(1.0F, 0.05F, 0.05F), new Vector3f(1.0F, 0.55F, 0.05F), new Vector3f(1.0F, 0.95F, 0.05F), new Vector3f(0.10F, 0.95F, 0.20F), new Vector3f(0.10F, 0.75F, 1.0F), new Vector3f(0.15F, 0.25F, 1.0F), new Vector3f(0.80F, 0.10F, 1.0F)};

	/**
	 * Builds the display entity transformation tag as the list layout the display loader reads:
	 * the same scale on all three axes, zero translation, the given left rotation quaternion and
	 * an identity right rotation. spawnBariMark passes (0, 0, 0, 1), so marks are only scaled.
	 */
	private static CompoundTag createTransform(float scale, float qx, float qy, float qz, float qw) {
		CompoundTag transform = new CompoundTag();
		ListTag scaleList = new ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		transform.put("scale", scaleList);
		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(0.0F));
		transList.add(FloatTag.valueOf(0.0F));
		transList.add(FloatTag.valueOf(0.0F));
		transform.put("translation", transList);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(qx));
		leftRot.add(FloatTag.valueOf(qy));
		leftRot.add(FloatTag.valueOf(qz));
		leftRot.add(FloatTag.valueOf(qw));
		transform.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(1.0F));
		transform.put("right_rotation", rightRot);
		return transform;
	}

	/**
	 * Holds every argument of a deferred spawnBariFly call. Only delay changes; it is decremented
	 * on each of the owner's ticks, so an entry with delay 2 spawns on the third tick after
	 * queueing.
	 */
	private static final class ScheduledBariFly {
		private final UUID ownerId;
		private final ServerLevel world;
		private int delay;
		private final Vec3 pos;
		private final Vec3 dir;
		private final String textureId;
		private final double speed;
		private final double maxDistance;
		private final boolean pierce;
		private final float damage;
		private final int slowTicks;

		private ScheduledBariFly(UUID ownerId, ServerLevel world, int delay, Vec3 pos, Vec3 dir, String textureId, double speed, double maxDistance, boolean pierce, float damage, int slowTicks) {
			this.ownerId = ownerId;
			this.world = world;
			this.delay = delay;
			this.pos = pos;
			this.dir = dir;
			this.textureId = textureId;
			this.speed = speed;
			this.maxDistance = maxDistance;
			this.pierce = pierce;
			this.damage = damage;
			this.slowTicks = slowTicks;
		}
	}

	/**
	 * One block replaced by storm moss, with its dimension, so restoreStormMossArea can write the
	 * old state back in the right level.
	 */
	private static final class SavedStormBlock {
		private final ResourceKey<Level> dimension;
		private final BlockPos pos;
		private final BlockState state;

		private SavedStormBlock(ResourceKey<Level> dimension, BlockPos pos, BlockState state) {
			this.dimension = dimension;
			// The position is made immutable because callers may pass a mutable position that
			// would later change under the saved entry.
			this.pos = pos.immutable();
			this.state = state;
		}
	}

	/**
	 * Compares the item by identity against the registered fan, ignoring count and data.
	 */
	private static boolean isBariFan(ItemStack stack) {
		return stack.getItem() == LostSagaItemModItems.BARI_FAN.get();
	}

	/**
	 * Maps an animation key to a procedure class name and calls its static execute method by
	 * reflection. It tries an Entity parameter first, then Player, then ServerPlayer. Unknown keys
	 * return at once, and any failure inside the lookup or the call is swallowed, so a missing
	 * animation never stops the cast.
	 */
	private static void playBariAnimation(ServerPlayer player, String animation) {
		if (player == null)
			return;
		String s;
		switch (animation) {
			case "lshook":
				s = "LshookProcedure";
				break;
			case "lsrightbuff":
				s = "LsrightbuffProcedure";
				break;
			case "lsrightrotate":
				s = "LsrightrotateProcedure";
				break;
			case "lsevoker":
				s = "LsevokerProcedure";
				break;
			case "lsbari":
				s = "LsbariProcedure";
				break;
			case "lsbarihat":
				s = "LsbarihatProcedure";
				break;
			default:
				s = "";
				break;
		}
		String procedureName = s;
		if (procedureName.isEmpty())
			return;
		// Procedures are looked up by name so a missing one does not break the item
		try {
			Class<?> clazz = Class.forName("net.mcreator.lostsagaitem.procedures." + procedureName);
			try {
				clazz.getMethod("execute", Entity.class).invoke(null, player);
				return;
			} catch (NoSuchMethodException ignored) {
				try {
					clazz.getMethod("execute", Player.class).invoke(null, player);
				} catch (NoSuchMethodException ignored2) {
					try {
						clazz.getMethod("execute", ServerPlayer.class).invoke(null, player);
						return;
					} catch (NoSuchMethodException ignored3) {
						return;
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Freezes the player for the given ticks. The stored count keeps the larger of the remaining
	 * and the new value, so a shorter lock never cuts a longer one short. The saved position is
	 * where onPlayerTick teleports the player back each tick, and slowness at amplifier 255
	 * removes walking input in the meantime.
	 */
	private static void lockBariPlayer(ServerPlayer player, int ticks) {
		CompoundTag data = player.getPersistentData();
		data.putInt("BariFan_LockTicks", Math.max(data.getInt("BariFan_LockTicks"), ticks));
		data.putDouble("BariFan_LockX", player.getX());
		data.putDouble("BariFan_LockY", player.getY());
		data.putDouble("BariFan_LockZ", player.getZ());
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 255, false, false, false));
		player.setShiftKeyDown(false);
		player.setDeltaMovement(0.0D, 0.0D, 0.0D);
		player.fallDistance = 0.0F;
		player.hurtMarked = true;
	}

	/**
	 * True while a delayed left shot or a pending mark volley is counting down;
	 * requestBariLeftClick and the mark throw both refuse to start during this time.
	 */
	private static boolean isBariBusy(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		return data.getInt("BariFan_LeftCast") > 0 || data.getInt("BariFan_MarkCast") > 0;
	}

	/**
	 * The main hand wins when both hands hold a fan; the empty stack signals no fan.
	 */
	private static ItemStack getHeldBariFan(Player player) {
		if (isBariFan(player.getMainHandItem()))
			return player.getMainHandItem();
		if (isBariFan(player.getOffhandItem()))
			return player.getOffhandItem();
		return ItemStack.EMPTY;
	}

	/**
	 * Returns a copy, so edits only reach the item when setStackTag writes the whole tag back.
	 */
	private static CompoundTag getStackTag(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA))
			return stack.get(DataComponents.CUSTOM_DATA).copyTag();
		return new CompoundTag();
	}

	private static void setStackTag(ItemStack stack, CompoundTag tag) {
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * Reads the upgrade level from custom data and clamps it to 0..30; a missing key reads as 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
		return Math.max(0, Math.min(30, lvl));
	}

	/**
	 * Linear interpolation over level 0..30, e.g. level 15 between 4 and 12 gives 4 + 8 × 0.5 = 8.
	 */
	private static float scaleDamage(int lvl, float low, float high) {
		lvl = Math.max(0, Math.min(30, lvl));
		return low + (high - low) * (lvl / 30.0F);
	}

	/**
	 * Left-click damage ranges by stage: 4–12, 6–16, then 8–22 for stage 2, each scaled by gear
	 * level.
	 */
	private static float getLeftDamage(ItemStack stack) {
		int stage = getBariStage(stack);
		int lvl = getGearLevel(stack);
		if (stage <= 0)
			return scaleDamage(lvl, 4.0F, 12.0F);
		if (stage == 1)
			return scaleDamage(lvl, 6.0F, 16.0F);
		return scaleDamage(lvl, 8.0F, 22.0F);
	}

	/**
	 * Mark-volley damage per butterfly by stage: 6–16, 8–24, then 10–28.
	 */
	private static float getMarkDamage(ItemStack stack) {
		int stage = getBariStage(stack);
		int lvl = getGearLevel(stack);
		if (stage <= 0)
			return scaleDamage(lvl, 6.0F, 16.0F);
		if (stage == 1)
			return scaleDamage(lvl, 8.0F, 24.0F);
		return scaleDamage(lvl, 10.0F, 28.0F);
	}

	/**
	 * Storm damage per hit runs from 20 at level 0 to 40 at level 30.
	 */
	private static float getUltimateDamage(ItemStack stack) {
		return scaleDamage(getGearLevel(stack), BARI_STORM_FLY_DAMAGE, BARI_STORM_FLY_DAMAGE * 2.0F);
	}

	/**
	 * Each gear level removes about 13.3 ticks from a 1000-tick cooldown: level 0 gives 1000 (50
	 * s), level 15 gives 800 and level 30 gives 600 (30 s).
	 */
	private static int getUltimateCooldown(ItemStack stack) {
		int lvl = getGearLevel(stack);
		return Math.round(1000.0F - lvl * 13.333333F);
	}

	/**
	 * Formats to one decimal and drops a trailing ".0", so 12.0 shows as "12" and 6.5 stays "6.5".
	 */
	private static String clean(float value) {
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * Stage stored on the item, clamped to 0..2; a missing tag reads as 0.
	 */
	private static int getBariStage(ItemStack stack) {
		CompoundTag tag = getStackTag(stack);
		int stage = tag.getInt("BariStack");
		if (stage < 0)
			stage = 0;
		if (stage > 2)
			stage = 2;
		return stage;
	}

	/**
	 * Stage 0 needs 50 kills; stage 1 and anything above need 100.
	 */
	private static int getStageKillRequirement(int stage) {
		if (stage <= 0)
			return STACK_KILL_REQUIREMENTS[0];
		return STACK_KILL_REQUIREMENTS[1];
	}

	/**
	 * Counts one kill toward the next stage. Reaching the requirement raises the stage and resets
	 * the count, e.g. stage 0 with 49 kills becomes stage 1 with 0. At stage 2 the count is pinned
	 * at 100 so the tooltip shows a full bar.
	 */
	private static void addBariKill(ItemStack stack) {
		if (stack.isEmpty() || !isBariFan(stack))
			return;
		CompoundTag tag = getStackTag(stack);
		int stage = tag.getInt("BariStack");
		int kills = tag.getInt("BariStageKills");
		if (stage >= 2) {
			tag.putInt("BariStack", 2);
			tag.putInt("BariStageKills", getStageKillRequirement(1));
			setStackTag(stack, tag);
			return;
		}
		kills++;
		int req = getStageKillRequirement(stage);
		if (kills >= req) {
			stage++;
			kills = 0;
		}
		if (stage > 2)
			stage = 2;
		tag.putInt("BariStack", stage);
		tag.putInt("BariStageKills", kills);
		setStackTag(stack, tag);
	}

	/**
	 * Sets the stage directly, clamped to 0..2, and restarts the kill count for that stage.
	 */
	private static void setBariStack(ItemStack stack, int stage) {
		if (stack.isEmpty() || !isBariFan(stack))
			return;
		if (stage < 0)
			stage = 0;
		if (stage > 2)
			stage = 2;
		CompoundTag tag = getStackTag(stack);
		tag.putInt("BariStack", stage);
		tag.putInt("BariStageKills", 0);
		setStackTag(stack, tag);
	}


	/**
	 * Decides whether a death advances the fan. Players, butterflies, animals, slimes, magma
	 * cubes, villagers and armor stands are excluded by class, and the registry path checks also
	 * exclude entity types whose names contain those words.
	 */
	private static boolean shouldCountKill(LivingEntity entity) {
		if (entity instanceof Player)
			return false;
		if (entity instanceof BariFlyEntity)
			return false;
		if (entity instanceof Animal)
			return false;
		if (entity instanceof Slime)
			return false;
		if (entity instanceof MagmaCube)
			return false;
		if (entity instanceof Villager)
			return false;
		if (entity instanceof ArmorStand)
			return false;
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
		if (entityId.contains("slime"))
			return false;
		if (entityId.contains("magma_cube"))
			return false;
		if (entityId.contains("animal"))
			return false;
		return true;
	}

	/**
	 * Entities the owner's butterflies skip: the owner, allied players, tamed pets the owner owns,
	 * armor stands, and any entity type whose registry path contains "summon" but not "boss". A
	 * null owner makes nothing an ally.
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
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		return entityId.contains("summon") && !entityId.contains("boss");
	}

	/**
	 * Storm buffs go to the owner, to players who shared the owner's team before the glow, and to
	 * everything isAlly accepts.
	 */
	private static boolean isStormFriendly(LivingEntity entity, Player owner) {
		if (entity == owner)
			return true;
		// Players are compared by the team they had before the rainbow glow.
		if (entity instanceof Player p) {
			String team = getPreStormTeamName(p);
			if (!team.isEmpty() && team.equals(getPreStormTeamName(owner)))
				return true;
		}
		return isAlly(entity, owner);
	}

	/**
	 * While the rainbow glow is active an entry's live team is a rainbow team, so the remembered
	 * team is used first; with neither it returns an empty string.
	 */
	private static String getPreStormTeamName(Entity e) {
		String entry = e.getScoreboardName();
		String previous = BARI_PREVIOUS_TEAMS.get(entry);
		if (previous != null)
			return previous;
		PlayerTeam team = e.level().getScoreboard().getPlayersTeam(entry);
		return team == null ? "" : team.getName();
	}

	/**
	 * floorMod keeps the cycle valid for any int, e.g. index 4 gives blue and −1 gives red.
	 */
	private static String textureByIndex(int index) {
		int i = Math.floorMod(index, 3);
		if (i == 0)
			return TEX_GREEN;
		if (i == 1)
			return TEX_BLUE;
		return TEX_RED;
	}

	/**
	 * Variant numbers stored on the entity follow the same green 0, blue 1, red 2 order as
	 * textureByIndex.
	 */
	private static int bariFlyTextureVariant(String textureId) {
		if (TEX_BLUE.equals(textureId))
			return 1;
		if (TEX_RED.equals(textureId))
			return 2;
		return 0;
	}

	private static String bariFlyTextureKey(String textureId) {
		if (TEX_BLUE.equals(textureId))
			return "blue";
		if (TEX_RED.equals(textureId))
			return "red";
		return "green";
	}

	/**
	 * Registers "/lsbari stack 0|1|2" for sources with permission level 2, which sets the stage of
	 * the fan in the caller's hand.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("lsbari").requires(source -> source.hasPermission(2))
	.then(Commands.literal("stack")
	.then(Commands.literal("0").executes(context -> setAdminBariStack(context.getSource(), 0)))
	.then(Commands.literal("1").executes(context -> setAdminBariStack(context.getSource(), 1)))
	.then(Commands.literal("2").executes(context -> setAdminBariStack(context.getSource(), 2)))));
	}

	/**
	 * Fails for non-player sources through getPlayerOrException, and returns 0 with a message when
	 * no fan is held. Resetting BariFanCombo makes the next stage-0 shot start again at green.
	 */
	private static int setAdminBariStack(CommandSourceStack source, int stage) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ItemStack fan = getHeldBariFan(player);
		if (fan.isEmpty()) {
			source.sendFailure(Component.literal("§cPegang Bari Fan di main hand atau offhand dulu."));
			return 0;
		}
		setBariStack(fan, stage);
		player.getPersistentData().putInt("BariFanCombo", 0);
		source.sendSuccess(() -> Component.literal("§aBari Fan stack diset ke §f" + stage + "§a/§f2"), true);
		player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.35F);
		return 1;
	}

	/**
	 * Entry point for a left click reported from the client; clearing the swing state stops
	 * onPlayerTick from reading the same swing as a second click.
	 */
	public static void handleClientLeftClick(ServerPlayer player) {
		if (player == null || player.level().isClientSide())
			return;
		if (!isBariFan(player.getMainHandItem()))
			return;
		player.swinging = false;
		player.swingTime = 0;
		requestBariLeftClick(player);
	}

	/**
	 * Cancelling the vanilla attack means the fan never melees; the hit is turned into a shot
	 * request instead.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!isBariFan(player.getMainHandItem()))
			return;
		event.setCanceled(true);
		player.swinging = false;
		player.swingTime = 0;
		requestBariLeftClick(player);
	}

	/**
	 * Cancelling stops the fan from mining; the click is turned into a shot request.
	 */
	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!isBariFan(player.getMainHandItem()))
			return;
		event.setCanceled(true);
		player.swinging = false;
		player.swingTime = 0;
		requestBariLeftClick(player);
	}

	/**
	 * Refuses to break any block that is part of an active storm floor, for any owner, by matching
	 * position and dimension key.
	 */
	@SubscribeEvent
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		BlockPos pos = event.getPos();
		for (List<SavedStormBlock> blocks : STORM_BLOCKS.values()) {
			for (SavedStormBlock saved : blocks) {
				if (saved.pos.equals(pos) && saved.dimension == event.getPlayer().level().dimension()) {
					event.setCanceled(true);
					return;
				}
			}
		}
	}

	/**
	 * Runs once per server player tick in this order: cooldowns, the delayed storm animation, the
	 * position lock, delayed casts, queued butterflies, the storm, then swing detection. Delayed
	 * casts fire here, so they only progress while the player is online.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();
		int lcd = pData.getInt("BariFan_LCD");
		if (lcd > 0)
			pData.putInt("BariFan_LCD", lcd - 1);
		int rcd = pData.getInt("BariFan_RCD");
		if (rcd > 0)
			pData.putInt("BariFan_RCD", rcd - 1);
		int ucd = pData.getInt(BARI_ULT_CD_KEY);
		if (ucd > 0)
			pData.putInt(BARI_ULT_CD_KEY, ucd - 1);
		// The storm sets this to 12, so the second storm animation plays 12 ticks after the first.
		int hatDelay = pData.getInt(BARI_HAT_ANIM_DELAY_KEY);
		if (hatDelay > 0) {
			hatDelay--;
			pData.putInt(BARI_HAT_ANIM_DELAY_KEY, hatDelay);
			if (hatDelay <= 0)
				playBariAnimation(player, "lsbarihat");
		}
		int lock = pData.getInt("BariFan_LockTicks");
		if (lock > 0) {
			// Hold the player at the saved position while the cast lock lasts
			pData.putInt("BariFan_LockTicks", lock - 1);
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 4, 255, false, false, false));
			player.setShiftKeyDown(false);
			double lx = pData.getDouble("BariFan_LockX");
			double ly = pData.getDouble("BariFan_LockY");
			double lz = pData.getDouble("BariFan_LockZ");
			player.teleportTo(lx, ly, lz);
			player.setDeltaMovement(0.0D, 0.0D, 0.0D);
			player.fallDistance = 0.0F;
			player.hurtMarked = true;
		} else {
			pData.remove("BariFan_LockX");
			pData.remove("BariFan_LockY");
			pData.remove("BariFan_LockZ");
		}
		int leftCast = pData.getInt("BariFan_LeftCast");
		if (leftCast > 0) {
			leftCast--;
			pData.putInt("BariFan_LeftCast", leftCast);
			// A delayed shot fires only if the fan is still in the main hand when the countdown
			// ends; otherwise it is dropped.
			if (leftCast <= 0 && isBariFan(player.getMainHandItem()))
				handleBariLeftClickShoot(player);
		}
		int markCast = pData.getInt("BariFan_MarkCast");
		if (markCast > 0) {
			markCast--;
			pData.putInt("BariFan_MarkCast", markCast);
			// The mark volley also needs the fan in the main hand; the stage is read from that
			// stack at firing time.
			if (markCast <= 0 && isBariFan(player.getMainHandItem()))
				handleBariMarkTriggerShoot(player);
		}
		processScheduledBariFlies(player);
		tickBariStorm(player);
		// swingTime 1 marks the first tick of a swing, which catches left clicks that raised no
		// attack event; the cooldown set by requestBariLeftClick keeps this from firing twice
		// alongside the event paths.
		if (isBariFan(player.getMainHandItem())) {
			if (player.swingTime == 1)
				requestBariLeftClick(player);
			player.swinging = false;
			player.swingTime = 0;
		}
	}

	/**
	 * Counts down only this player's queued butterflies and spawns each one whose delay has run
	 * out, using the current player as owner. The iterator's remove drops entries safely while
	 * looping.
	 */
	private static void processScheduledBariFlies(ServerPlayer player) {
		if (SCHEDULED_BARI_FLIES.isEmpty())
			return;
		Iterator<ScheduledBariFly> iterator = SCHEDULED_BARI_FLIES.iterator();
		while (iterator.hasNext()) {
			ScheduledBariFly scheduled = iterator.next();
			if (!scheduled.ownerId.equals(player.getUUID()))
				continue;
			if (scheduled.delay > 0) {
				scheduled.delay--;
				continue;
			}
			spawnBariFly(scheduled.world, scheduled.pos, scheduled.dir, scheduled.textureId, player, scheduled.speed, scheduled.maxDistance, scheduled.pierce, scheduled.damage, false, scheduled.slowTicks);
			iterator.remove();
		}
	}

	/**
	 * Shared gate for every left-click path. It refuses while the custom cooldown, the vanilla
	 * item cooldown or a pending cast is active. On success it sets both cooldowns; the vanilla
	 * one also shows the cooldown overlay on the item. Ready marks turn the click into a 6-tick
	 * delayed volley, otherwise one shot fires at once.
	 */
	private static void requestBariLeftClick(ServerPlayer player) {
		if (player == null || player.level().isClientSide())
			return;
		if (!isBariFan(player.getMainHandItem()))
			return;
		CompoundTag data = player.getPersistentData();
		if (data.getInt("BariFan_LCD") > 0 || player.getCooldowns().isOnCooldown(LostSagaItemModItems.BARI_FAN.get()) || isBariBusy(player)) {
			player.swinging = false;
			player.swingTime = 0;
			return;
		}
		data.putInt("BariFan_LCD", BARI_LEFT_COOLDOWN);
		player.getCooldowns().addCooldown(LostSagaItemModItems.BARI_FAN.get(), BARI_LEFT_COOLDOWN);
		if (hasReadyBariMarks(player)) {
			data.putInt("BariFan_MarkCast", BARI_MARK_CAST_DELAY);
			playBariAnimation(player, "lsevoker");
		} else {
			playBariAnimation(player, "lshook");
			handleBariLeftClickShoot(player);
		}
		player.swinging = false;
		player.swingTime = 0;
	}

	/**
	 * MarkState 1 means the mark has finished its flight and can fire.
	 */
	private static boolean hasReadyBariMarks(ServerPlayer player) {
		for (Display.ItemDisplay mark : getActiveBariMarks(player)) {
			if (mark.getPersistentData().getInt("MarkState") == 1)
				return true;
		}
		return false;
	}

	/**
	 * Fires the left-click shot. Ready marks take priority: if triggerBariMarks fires any, no
	 * butterfly is shot from the player. Stage 0 shoots one piercing butterfly whose colour cycles
	 * through BariFanCombo; higher stages shoot a three-way spread.
	 */
	private static void handleBariLeftClickShoot(ServerPlayer player) {
		ServerLevel world = (ServerLevel) player.level();
		ItemStack fan = player.getMainHandItem();
		int stage = getBariStage(fan);
		float damage = getLeftDamage(fan);
		boolean triggeredMark = triggerBariMarks(player, stage);
		if (triggeredMark)
			return;
		Vec3 base = player.getLookAngle().normalize();
		Vec3 pos = player.getEyePosition().add(base.scale(0.6D));
		playBariFlySound(world, pos);
		if (stage <= 0) {
			int combo = player.getPersistentData().getInt("BariFanCombo");
			String tex = textureByIndex(combo);
			player.getPersistentData().putInt("BariFanCombo", combo + 1);
			spawnBariFly(world, pos, base, tex, player, BARI_FLY_SPEED, BARI_FLY_DISTANCE, true, damage, false, BARI_LEFT_TARGET_SLOW_TICKS);
		} else {
			spawnThreeMultiple(world, player, pos, base, 0, 0, BARI_FLY_SPEED, BARI_FLY_DISTANCE, true, damage, BARI_LEFT_TARGET_SLOW_TICKS);
		}
	}

	/**
	 * Fires the marks once the 6-tick delay ends; if every mark expired in the meantime nothing is
	 * shot.
	 */
	private static void handleBariMarkTriggerShoot(ServerPlayer player) {
		ItemStack fan = player.getMainHandItem();
		int stage = getBariStage(fan);
		triggerBariMarks(player, stage);
	}

	/**
	 * Shoots straight ahead and 15° to each side, with consecutive colours starting at
	 * colorOffset; a delay above 0 queues all three.
	 */
	private static void spawnThreeMultiple(ServerLevel world, ServerPlayer player, Vec3 pos, Vec3 base, int colorOffset, int delay, double speed, double maxDistance, boolean pierce, float damage, int slowTicks) {
		Vec3[] dirs = {rotateYaw(base, 0.0D), rotateYaw(base, 15.0D), rotateYaw(base, -15.0D)};
		String[] tex = {textureByIndex(colorOffset), textureByIndex(colorOffset + 1), textureByIndex(colorOffset + 2)};
		for (int i = 0; i < dirs.length; i++)
			queueOrSpawnBariFly(world, player, delay, pos, dirs[i], tex[i], speed, maxDistance, pierce, damage, slowTicks);
	}

	/**
	 * Twelve horizontal directions 30° apart; (−sin, 0, cos) puts angle 0 along +z and 90° along
	 * −x, matching the game's yaw so that yaw 0 faces +z.
	 */
	private static void spawnTwelveDirections(ServerLevel world, ServerPlayer player, Vec3 pos, int colorOffset, int delay, double speed, double maxDistance, boolean pierce, float damage, int slowTicks) {
		for (int i = 0; i < 12; i++) {
			double angle = Math.toRadians(i * 30.0D);
			Vec3 dir = new Vec3(-Math.sin(angle), 0.0D, Math.cos(angle)).normalize();
			queueOrSpawnBariFly(world, player, delay, pos, dir, textureByIndex(i + colorOffset), speed, maxDistance, pierce, damage, slowTicks);
		}
	}

	/**
	 * Spawns now when delay is 0 or less, otherwise adds an entry that processScheduledBariFlies
	 * counts down on the owner's ticks.
	 */
	private static void queueOrSpawnBariFly(ServerLevel world, ServerPlayer player, int delay, Vec3 pos, Vec3 dir, String textureId, double speed, double maxDistance, boolean pierce, float damage, int slowTicks) {
		if (delay <= 0) {
			spawnBariFly(world, pos, dir, textureId, player, speed, maxDistance, pierce, damage, false, slowTicks);
			return;
		}
		SCHEDULED_BARI_FLIES.add(new ScheduledBariFly(player.getUUID(), world, delay, pos, dir, textureId, speed, maxDistance, pierce, damage, slowTicks));
	}

	/**
	 * Cancels the vanilla item use so only the fan's own right-click logic runs; CONSUME reports
	 * success and FAIL a refusal.
	 */
	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;
		if (isBariFan(event.getItemStack())) {
			boolean success = handleBariRightClick(player, event.getHand());
			event.setCanceled(true);
			event.setCancellationResult(success ? InteractionResult.CONSUME : InteractionResult.FAIL);
		}
	}

	/**
	 * The same as onRightClickItem for clicks on a block, so aiming at the ground still casts
	 * instead of using the block.
	 */
	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;
		if (isBariFan(event.getItemStack())) {
			boolean success = handleBariRightClick(player, event.getHand());
			event.setCanceled(true);
			event.setCancellationResult(success ? InteractionResult.CONSUME : InteractionResult.FAIL);
		}
	}

	/**
	 * Shift at stage 2 starts the storm, after checking its cooldown and that no storm is running.
	 * Otherwise a mark is thrown, refused during the right cooldown, during a pending cast or with
	 * 3 marks already active. Gauge is taken only after every other check passes, so a refused
	 * cast costs nothing.
	 */
	private static boolean handleBariRightClick(ServerPlayer player, InteractionHand hand) {
		ItemStack fan = player.getItemInHand(hand);
		int stage = getBariStage(fan);
		CompoundTag pData = player.getPersistentData();
		if (player.isShiftKeyDown() && stage >= 2) {
			if (pData.getInt(BARI_ULT_CD_KEY) > 0)
				return false;
			if (pData.getInt("BariStormTimer") > 0)
				return false;
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, BARI_ULTIMATE_GAUGE_COST))
				return false;
			int cd = getUltimateCooldown(fan);
			pData.putInt(BARI_ULT_CD_KEY, cd);
			playBariAnimation(player, "lsbari");
			pData.putInt(BARI_HAT_ANIM_DELAY_KEY, 12);
			lockBariPlayer(player, BARI_ULTIMATE_CAST_LOCK);
			startBariStorm(player);
			return true;
		}
		if (pData.getInt("BariFan_RCD") > 0 || isBariBusy(player))
			return false;
		int activeMarks = getActiveBariMarks(player).size();
		if (activeMarks >= 3)
			return false;
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, BARI_RIGHT_GAUGE_COST))
			return false;
		playBariAnimation(player, "lsrightrotate");
		spawnBariMark(player, hand, stage);
		pData.putInt("BariFan_RCD", BARI_RIGHT_COOLDOWN);
		return true;
	}

	/**
	 * Creates an item display, then round-trips its tag through saveWithoutId and load to set the
	 * billboard, item and transformation fields. The mark flies at 1 block per tick and stops
	 * after 5 blocks, which takes 5 ticks. Stage 2 marks get two charges and a longer life; the
	 * colour comes from a per-player counter taken mod 3.
	 */
	private static void spawnBariMark(ServerPlayer player, InteractionHand hand, int stage) {
		ServerLevel world = (ServerLevel) player.level();
		Vec3 look = player.getLookAngle().normalize();
		Vec3 pos = player.getEyePosition().add(look.scale(0.6D));
		Display.ItemDisplay mark = EntityType.ITEM_DISPLAY.create(world);
		if (mark == null)
			return;
		CompoundTag tag = new CompoundTag();
		mark.saveWithoutId(tag);
		tag.putString("billboard", "center");
		tag.putString("item_display", "none");
		CompoundTag itemTag = new CompoundTag();
		itemTag.putString("id", TEX_MARK);
		itemTag.putInt("count", 1);
		tag.put("item", itemTag);
		tag.put("transformation", createTransform(BARI_MARK_SCALE, 0.0F, 0.0F, 0.0F, 1.0F));
		mark.load(tag);
		mark.setPos(pos.x, pos.y, pos.z);
		mark.setXRot(0.0F);
		mark.setYRot(player.getYRot());
		mark.addTag("BariMark");
		CompoundTag data = mark.getPersistentData();
		int seq = player.getPersistentData().getInt("BariFanMarkSeq");
		player.getPersistentData().putInt("BariFanMarkSeq", seq + 1);
		data.putUUID("OwnerUUID", player.getUUID());
		data.putInt("MarkColor", Math.floorMod(seq, 3));
		int markLife = stage >= 2 ? BARI_MARK_STAY_TICKS_STAGE_2 : BARI_MARK_STAY_TICKS;
		data.putInt("MarkState", 0);
		data.putInt("MarkLife", markLife);
		data.putInt("MarkMaxLife", markLife);
		data.putInt("FireIndex", 0);
		data.putDouble("MoveX", look.x * BARI_MARK_SPEED);
		data.putDouble("MoveY", look.y * BARI_MARK_SPEED);
		data.putDouble("MoveZ", look.z * BARI_MARK_SPEED);
		data.putDouble("Traveled", 0.0D);
		data.putDouble("MaxDistance", BARI_MARK_DISTANCE);
		data.putDouble("DirX", look.x);
		data.putDouble("DirY", look.y);
		data.putDouble("DirZ", look.z);
		if (stage >= 2)
			data.putInt("Charges", 2);
		else
			data.putInt("Charges", 1);
		world.addFreshEntity(mark);
		spawnBariMarkSpawnDust(world, pos);
		playBariMarkSound(world, pos, 1.35F);
	}

	/**
	 * Fires every ready mark of the player. One aimed target is picked from the player's view and
	 * shared by all marks, and sorting by entity id keeps the firing order stable. Each volley
	 * uses one charge: a stage 2 mark with 2 charges fires once with its base colour, then again
	 * shifted one colour, and is removed after the second volley.
	 */
	private static boolean triggerBariMarks(ServerPlayer player, int stage) {
		List<Display.ItemDisplay> marks = getActiveBariMarks(player);
		marks.removeIf(mark -> mark.getPersistentData().getInt("MarkState") != 1);
		if (marks.isEmpty())
			return false;
		ServerLevel world = (ServerLevel) player.level();
		LivingEntity aimedTarget = findSightTarget(player, BARI_MARK_SIGHT_TARGET_RANGE);
		playBariMarkSound(world, player.position().add(0.0D, 1.0D, 0.0D), 1.0F);
		marks.sort(Comparator.comparingInt(Entity::getId));
		for (Display.ItemDisplay mark : marks) {
			CompoundTag data = mark.getPersistentData();
			int charges = data.getInt("Charges");
			if (charges <= 0) {
				discardBariMark(world, mark);
				continue;
			}
			int fireIndex = data.getInt("FireIndex");
			int colorIndex = data.getInt("MarkColor") + fireIndex;
			if (stage <= 0) {
				spawnMarkStraightLine(player, mark, textureByIndex(colorIndex), aimedTarget);
			} else {
				spawnMarkThreeStraightLines(player, mark, colorIndex, aimedTarget);
			}
			updateMarkCharge(world, mark, charges - 1, fireIndex + 1);
		}
		return true;
	}

	/**
	 * Removes the mark when no charges remain; otherwise stores the new count and colour step and
	 * restarts its life from the stored maximum, or 240 when none is stored.
	 */
	private static void updateMarkCharge(ServerLevel world, Display.ItemDisplay mark, int charges, int fireIndex) {
		if (charges <= 0) {
			discardBariMark(world, mark);
			return;
		}
		CompoundTag data = mark.getPersistentData();
		int markLife = data.getInt("MarkMaxLife");
		if (markLife <= 0)
			markLife = BARI_MARK_STAY_TICKS;
		data.putInt("Charges", charges);
		data.putInt("FireIndex", fireIndex);
		data.putInt("MarkLife", markLife);
	}

	/**
	 * Aims at the target's mid-height, or along the mark's throw direction without one, and lines
	 * up three non-piercing butterflies behind the mark along that direction so they travel in
	 * single file.
	 */
	private static void spawnMarkStraightLine(ServerPlayer player, Display.ItemDisplay mark, String texture, LivingEntity aimedTarget) {
		ServerLevel world = (ServerLevel) player.level();
		Vec3 markPos = mark.position();
		LivingEntity target = chooseBariMarkTarget(world, markPos, player, aimedTarget, BARI_MARK_TARGET_RANGE);
		Vec3 dir;
		if (target != null)
			dir = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(markPos).normalize();
		else
			dir = getMarkFallbackDirection(mark);
		for (int i = 0; i < 3; i++) {
			Vec3 start = markPos.subtract(dir.scale(i * BARI_MARK_LINE_SPACING));
			spawnBariFly(world, start, dir, texture, player, BARI_MARK_TRIGGER_FLY_SPEED, BARI_FLY_DISTANCE, false, getMarkDamage(player.getMainHandItem()), false, BARI_MARK_TARGET_SLOW_TICKS);
		}
	}

	private static void spawnMarkThreeStraightLines(ServerPlayer player, Display.ItemDisplay mark, int colorOffset, LivingEntity aimedTarget) {
		ServerLevel world = (ServerLevel) player.level();
		Vec3 markPos = mark.position();
		LivingEntity target = chooseBariMarkTarget(world, markPos, player, aimedTarget, BARI_MARK_TARGET_RANGE);
		Vec3 baseDir;
		if (target != null)
			baseDir = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(markPos).normalize();
		else
			baseDir = getMarkFallbackDirection(mark);
		Vec3[] dirs = {rotateYaw(baseDir, 0.0D), rotateYaw(baseDir, 15.0D), rotateYaw(baseDir, -15.0D)};
		for (int d = 0; d < dirs.length; d++) {
			Vec3 dir = dirs[d];
			String texture = textureByIndex(colorOffset + d);
			for (int row = 0; row < 3; row++) {
				Vec3 start = markPos.subtract(dir.scale(row * BARI_MARK_LINE_SPACING));
				spawnBariFly(world, start, dir, texture, player, BARI_MARK_TRIGGER_FLY_SPEED, BARI_FLY_DISTANCE, false, getMarkDamage(player.getMainHandItem()), false, BARI_MARK_TARGET_SLOW_TICKS);
			}
		}
	}

	/**
	 * Green puff where a mark is thrown.
	 */
	private static void spawnBariMarkSpawnDust(ServerLevel world, Vec3 pos) {
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.20F, 0.95F, 0.25F), 0.55F), pos.x, pos.y + 0.15D, pos.z, 14, 0.18D, 0.12D, 0.18D, 0.0D);
	}

	private static void spawnBariMarkDisappearDust(ServerLevel world, Vec3 pos) {
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.55F, 1.0F, 0.55F), 0.85F), pos.x, pos.y + 0.15D, pos.z, 28, 0.35D, 0.22D, 0.35D, 0.0D);
	}

	/**
	 * Ignores null or already removed marks, so a mark discarded twice in one tick gets only one
	 * puff.
	 */
	private static void discardBariMark(ServerLevel world, Display.ItemDisplay mark) {
		if (mark == null || !mark.isAlive())
			return;
		spawnBariMarkDisappearDust(world, mark.position());
		mark.discard();
	}

	/**
	 * Looks for the player's marks within 96 blocks of the player's bounding box; marks farther
	 * away are not counted toward the limit of 3 and cannot be fired.
	 */
	private static List<Display.ItemDisplay> getActiveBariMarks(ServerPlayer player) {
		ServerLevel world = (ServerLevel) player.level();
		List<Display.ItemDisplay> list = new ArrayList<>();
		AABB box = player.getBoundingBox().inflate(96.0D);
		for (Display.ItemDisplay mark : world.getEntitiesOfClass(Display.ItemDisplay.class, box)) {
			if (!mark.getTags().contains("BariMark"))
				continue;
			CompoundTag data = mark.getPersistentData();
			if (!data.hasUUID("OwnerUUID"))
				continue;
			if (!data.getUUID("OwnerUUID").equals(player.getUUID()))
				continue;
			list.add(mark);
		}
		return list;
	}

	/**
	 * Uses the stored throw direction; a near-zero vector falls back to +z so the butterflies
	 * still have a heading.
	 */
	private static Vec3 getMarkFallbackDirection(Display.ItemDisplay mark) {
		CompoundTag data = mark.getPersistentData();
		Vec3 dir = new Vec3(data.getDouble("DirX"), data.getDouble("DirY"), data.getDouble("DirZ"));
		if (dir.lengthSqr() <= 0.0001D)
			return new Vec3(0.0D, 0.0D, 1.0D);
		return dir.normalize();
	}

	/**
	 * Casts a ray of the given length from the eyes. Each living candidate in the box swept along
	 * the view has its bounding box grown by 0.35 and clipped against the ray, and the nearest hit
	 * point wins. Starting the best distance at range squared rejects anything beyond range.
	 * Players and allies are never chosen.
	 */
	private static LivingEntity findSightTarget(ServerPlayer player, double range) {
		ServerLevel world = (ServerLevel) player.level();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		Vec3 end = eye.add(look.scale(range));
		AABB searchBox = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0D);
		LivingEntity selected = null;
		double closestDist = range * range;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, searchBox)) {
			if (target instanceof BariFlyEntity || target instanceof Player || target == player || isAlly(target, player) || !target.isAlive())
				continue;
			Optional<Vec3> hit = target.getBoundingBox().inflate(0.35D).clip(eye, end);
			if (hit.isEmpty())
				continue;
			double dist = eye.distanceToSqr(hit.get());
			if (dist < closestDist) {
				closestDist = dist;
				selected = target;
			}
		}
		return selected;
	}

	/**
	 * Keeps the player's aimed target only if it is still valid and within range of this mark;
	 * otherwise the nearest valid entity to the mark is used, so different marks can end up on
	 * different targets.
	 */
	private static LivingEntity chooseBariMarkTarget(ServerLevel world, Vec3 markPos, Player owner, LivingEntity aimedTarget, double range) {
		if (aimedTarget != null && aimedTarget.isAlive() && !(aimedTarget instanceof BariFlyEntity) && !(aimedTarget instanceof Player) && aimedTarget != owner && !isAlly(aimedTarget, owner) && aimedTarget.distanceToSqr(markPos) <= range * range)
			return aimedTarget;
		return findNearestTarget(world, markPos, owner, range);
	}

	/**
	 * Searches an axis-aligned cube of half-width range around the point and returns the valid
	 * entity with the smallest squared distance, or null.
	 */
	private static LivingEntity findNearestTarget(ServerLevel world, Vec3 pos, Player owner, double range) {
		AABB box = new AABB(pos.x - range, pos.y - range, pos.z - range, pos.x + range, pos.y + range, pos.z + range);
		LivingEntity nearest = null;
		double nearestDist = Double.MAX_VALUE;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (target instanceof BariFlyEntity || target instanceof Player || target == owner || isAlly(target, owner) || !target.isAlive())
				continue;
			double dist = target.distanceToSqr(pos);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = target;
			}
		}
		return nearest;
	}

	/**
	 * Spawns one butterfly. A near-zero direction spawns nothing. The entity has no AI, gravity or
	 * collision because tickBariFly moves it by the stored vector. Damage is fixed at spawn with
	 * the owner's global bonus, e.g. 8 with a 0.25 bonus stores 10. The empty HitList records
	 * struck targets for piercing.
	 */
	private static void spawnBariFly(ServerLevel world, Vec3 pos, Vec3 dir, String textureId, ServerPlayer owner, double speed, double maxDistance, boolean pierce, float damage, boolean playSound, int slowTicks) {
		if (dir.lengthSqr() <= 0.0001D)
			return;
		dir = dir.normalize();
		BariFlyEntity fly = LostSagaItemModEntities.BARI_FLY.get().create(world);
		if (fly == null)
			return;
		pos = pos.add(0.0D, BARI_FLY_SPAWN_Y_OFFSET, 0.0D);
		fly.setPos(pos.x, pos.y, pos.z);
		setEntityFacingDirection(fly, dir);
		fly.setNoAi(true);
		fly.setNoGravity(true);
		fly.noPhysics = true;
		fly.setSilent(true);
		fly.setPersistenceRequired();
		fly.setTextureVariant(bariFlyTextureVariant(textureId));
		fly.addTag("BariFlyEntity");
		CompoundTag data = fly.getPersistentData();
		data.putUUID("OwnerUUID", owner.getUUID());
		data.putDouble("MoveX", dir.x * speed);
		data.putDouble("MoveY", dir.y * speed);
		data.putDouble("MoveZ", dir.z * speed);
		data.putDouble("Speed", speed);
		data.putDouble("Traveled", 0.0D);
		data.putDouble("MaxDistance", maxDistance);
		data.putBoolean("Pierce", pierce);
		data.putFloat("Damage", damage * (1.0F + GlobalSkillDamageHelper.getDamageBonus(owner)));
		data.putString("HitList", "");
		data.putString("BariFlyTexture", bariFlyTextureKey(textureId));
		data.putString("BariFlyTextureId", textureId);
		data.putInt("SlowTicks", slowTicks);
		world.addFreshEntity(fly);
		if (playSound)
			playBariFlySound(world, pos);
	}

	/**
	 * Setting the previous-tick rotations to the same angles keeps the first rendered frame from
	 * turning in from the old facing.
	 */
	private static void setEntityFacingDirection(BariFlyEntity entity, Vec3 dir) {
		if (dir.lengthSqr() <= 0.0001D)
			return;
		dir = dir.normalize();
		float yaw = directionToYaw(dir);
		float pitch = directionToPitch(dir);
		entity.setYRot(yaw);
		entity.setXRot(pitch);
		entity.setYHeadRot(yaw);
		entity.setYBodyRot(yaw);
		entity.yRotO = yaw;
		entity.xRotO = pitch;
		entity.yHeadRotO = yaw;
		entity.yBodyRotO = yaw;
	}

	/**
	 * The game's yaw is 0 toward +z: for (0, 0, 1) atan2 gives 90° and minus 90 gives 0; for (−1,
	 * 0, 0) it gives 180 − 90 = 90.
	 */
	private static float directionToYaw(Vec3 dir) {
		return (float) (Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90.0D);
	}

	/**
	 * Pitch is negative when the direction points up, e.g. straight up gives −90.
	 */
	private static float directionToPitch(Vec3 dir) {
		double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
		return (float) (-Math.toDegrees(Math.atan2(dir.y, horizontal)));
	}

	private static void playBariFlySound(ServerLevel world, Vec3 pos) {
		world.playSound(null, pos.x, pos.y, pos.z,
				SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.45F, 1.65F);
		world.playSound(null, pos.x, pos.y, pos.z,
				SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.45F, 1.35F);
	}

	private static void playBariMarkSound(ServerLevel world, Vec3 pos, float pitch) {
		world.playSound(null, pos.x, pos.y, pos.z,
				SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.75F, pitch);
	}

	/**
	 * Rotates around the vertical axis and keeps y. For (0, 0, 1) turned 15° the result is about
	 * (0.259, 0, 0.966), renormalized.
	 */
	private static Vec3 rotateYaw(Vec3 vec, double degrees) {
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		double x = vec.x * cos + vec.z * sin;
		double z = vec.z * cos - vec.x * sin;
		return new Vec3(x, vec.y, z).normalize();
	}

	private static Vec3 getSideVector(Vec3 dir) {
		Vec3 horizontal = new Vec3(dir.x, 0.0D, dir.z);
		if (horizontal.lengthSqr() <= 0.0001D)
			return new Vec3(1.0D, 0.0D, 0.0D);
		horizontal = horizontal.normalize();
		return new Vec3(-horizontal.z, 0.0D, horizontal.x).normalize();
	}

	/**
	 * The storm is centred on the block under the player's feet, stored as integer coordinates so
	 * later ticks use a fixed centre even if the player moves.
	 */
	private static void startBariStorm(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.putInt("BariStormTimer", BARI_STORM_DURATION);
		data.putInt("BariStormWaveIndex", 0);
		BlockPos floor = player.blockPosition().below();
		data.putInt("BariStormCenterX", floor.getX());
		data.putInt("BariStormCenterY", floor.getY());
		data.putInt("BariStormCenterZ", floor.getZ());
		ServerLevel world = (ServerLevel) player.level();
		createStormMossArea(world, player, floor);
		world.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.1F, 0.80F);
		world.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.4F, 1.25F);
	}

	/**
	 * Each tick while the timer runs: particles, area effects, and a wave on multiples of 10, then
	 * a decrement. When it reaches 0 the moss is restored and every glowing entry leaves its
	 * rainbow team. All of this runs from the owner's player tick.
	 */
	private static void tickBariStorm(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		int timer = data.getInt("BariStormTimer");
		if (timer <= 0)
			return;
		ServerLevel world = (ServerLevel) player.level();
		Vec3 center = getStormCenter(player);
		spawnBariStormParticles(world, center, timer);
		applyBariStormAreaEffects(world, player, center, timer);
		if (timer % BARI_STORM_WAVE_INTERVAL == 0) {
			int wave = data.getInt("BariStormWaveIndex");
			spawnBariStormWave(world, player, center, wave);
			data.putInt("BariStormWaveIndex", wave + 1);
		}
		timer--;
		data.putInt("BariStormTimer", timer);
		if (timer <= 0) {
			restoreStormMossArea(world, player.getUUID());
			restoreRainbowTeams(world);
		}
	}

	/**
	 * Adds 0.5 on x and z for the block centre and 1 on y to stand on top of the floor block.
	 */
	private static Vec3 getStormCenter(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		return new Vec3(data.getInt("BariStormCenterX") + 0.5D, data.getInt("BariStormCenterY") + 1.0D, data.getInt("BariStormCenterZ") + 0.5D);
	}

	/**
	 * Restores this owner's previous floor first, so saved states are the originals and not
	 * earlier moss. Then it saves and replaces every block in the disc at floor level, skipping
	 * any block that has a block entity.
	 */
	private static void createStormMossArea(ServerLevel world, ServerPlayer player, BlockPos center) {
		UUID ownerId = player.getUUID();
		restoreStormMossArea(world, ownerId);
		List<SavedStormBlock> saved = new ArrayList<>();
		int radius = (int) Math.floor(BARI_STORM_RADIUS);
		double radiusSqr = BARI_STORM_RADIUS * BARI_STORM_RADIUS;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				// The disc uses the real radius 7.5, so blocks with x² + z² ≤ 56.25 are included.
				// Every block in the disc without a block entity is replaced with moss, air included.
				if (x * x + z * z > radiusSqr)
					continue;
				BlockPos pos = center.offset(x, 0, z);
				if (world.getBlockEntity(pos) != null)
					continue;
				BlockState oldState = world.getBlockState(pos);
				saved.add(new SavedStormBlock(world.dimension(), pos, oldState));
				world.setBlockAndUpdate(pos, Blocks.MOSS_BLOCK.defaultBlockState());
			}
		}
		STORM_BLOCKS.put(ownerId, saved);
	}

	/**
	 * Removing the list before restoring means a second call finds nothing; each block is written
	 * back in its own dimension's level.
	 */
	private static void restoreStormMossArea(ServerLevel world, UUID ownerId) {
		List<SavedStormBlock> saved = STORM_BLOCKS.remove(ownerId);
		if (saved == null)
			return;
		for (SavedStormBlock block : saved)
			world.getServer().getLevel(block.dimension).setBlockAndUpdate(block.pos, block.state);
	}

	/**
	 * Draws an outer ring of 80 points at the storm radius turning 4° per tick, an inner ring of
	 * 24 points on radii 1.5 to 6.5 turning the other way, and 18 spore blossoms about 6 blocks
	 * up. Dust colours move one step every 5 ticks.
	 */
	private static void spawnBariStormParticles(ServerLevel world, Vec3 center, int timer) {
		int age = BARI_STORM_DURATION - timer;
		double radius = BARI_STORM_RADIUS;
		for (int i = 0; i < 80; i++) {
			double angle = Math.toRadians(i * (360.0D / 80.0D) + age * 4.0D);
			Vector3f color = RAINBOW_DUST[(i + age / 5) % RAINBOW_DUST.length];
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.1F), center.x + Math.cos(angle) * radius, center.y + 0.08D, center.z + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		for (int i = 0; i < 24; i++) {
			double angle = Math.toRadians(i * (360.0D / 24.0D) - age * 3.0D);
			double r = 1.5D + (i % 6) * 1.0D;
			Vector3f color = RAINBOW_DUST[(i + age / 5) % RAINBOW_DUST.length];
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 0.9F), center.x + Math.cos(angle) * r, center.y + 0.12D, center.z + Math.sin(angle) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		for (int i = 0; i < 18; i++) {
			double angle = Math.toRadians(i * (360.0D / 18.0D) + age * 5.0D);
			double r = 0.5D + (i % 8) * 0.85D;
			LostSagaParticleHelper.force(world, ParticleTypes.FALLING_SPORE_BLOSSOM, center.x + Math.cos(angle) * r, center.y + 6.0D + (i % 4) * 0.45D, center.z + Math.sin(angle) * r, 1, 0.08D, 0.0D, 0.08D, 0.02D);
		}
	}

	/**
	 * Checks a box from 3 below to 5 above the centre, then keeps only entities inside the
	 * horizontal circle. The effects last 10 ticks and are renewed every tick, so they fade soon
	 * after an entity leaves or the storm ends. Friends get regeneration, full resistance, fire
	 * resistance and the rainbow glow; others get slowness, poison and weakness, and mobs lose
	 * their target each tick.
	 */
	private static void applyBariStormAreaEffects(ServerLevel world, ServerPlayer owner, Vec3 center, int timer) {
		AABB box = new AABB(center.x - BARI_STORM_RADIUS, center.y - 3.0D, center.z - BARI_STORM_RADIUS, center.x + BARI_STORM_RADIUS, center.y + 5.0D, center.z + BARI_STORM_RADIUS);
		double radiusSqr = BARI_STORM_RADIUS * BARI_STORM_RADIUS;
		int rainbowTick = BARI_STORM_DURATION - timer;
		for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (entity instanceof BariFlyEntity || !entity.isAlive())
				continue;
			double dx = entity.getX() - center.x;
			double dz = entity.getZ() - center.z;
			if (dx * dx + dz * dz > radiusSqr)
				continue;
			if (isStormFriendly(entity, owner)) {
				entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 10, 2, false, false, false));
				entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 10, 255, false, false, false));
				entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 10, 0, false, false, false));
				entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false, false));
				applyRainbowTeamGlow(world, entity, rainbowTick);
			} else {
				entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 1, false, false, false));
				entity.addEffect(new MobEffectInstance(MobEffects.POISON, 10, 2, false, false, false));
				entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 255, false, false, false));
				if (entity instanceof Mob mob) {
					mob.setTarget(null);
					mob.setAggressive(false);
					mob.getNavigation().stop();
				}
			}
		}
	}

	/**
	 * Team index steps every 5 ticks through the seven colours, e.g. tick 12 gives index 2,
	 * yellow. The entry's original team is recorded only the first time, and an entry already in a
	 * rainbow team is recorded as having none, so a rainbow team is never restored as the
	 * original.
	 */
	private static void applyRainbowTeamGlow(ServerLevel world, LivingEntity entity, int rainbowTick) {
		Scoreboard scoreboard = world.getScoreboard();
		int index = Math.floorMod(rainbowTick / 5, RAINBOW_TEAM_NAMES.length);
		PlayerTeam team = getOrCreateRainbowTeam(scoreboard, index);
		String entry = entity.getScoreboardName();
		if (!BARI_PREVIOUS_TEAMS.containsKey(entry)) {
			PlayerTeam oldTeam = scoreboard.getPlayersTeam(entry);
			if (oldTeam != null && !isBariRainbowTeam(oldTeam.getName()))
				BARI_PREVIOUS_TEAMS.put(entry, oldTeam.getName());
			else
				BARI_PREVIOUS_TEAMS.put(entry, "");
		}
		PlayerTeam current = scoreboard.getPlayersTeam(entry);
		if (current != team)
			scoreboard.addPlayerToTeam(entry, team);
		BARI_GLOW_ENTRIES.add(entry);
	}

	/**
	 * Creates the team on first use and sets its colour each call.
	 */
	private static PlayerTeam getOrCreateRainbowTeam(Scoreboard scoreboard, int index) {
		String name = RAINBOW_TEAM_NAMES[index];
		PlayerTeam team = scoreboard.getPlayerTeam(name);
		if (team == null)
			team = scoreboard.addPlayerTeam(name);
		team.setColor(RAINBOW_TEAM_COLORS[index]);
		return team;
	}

	private static boolean isBariRainbowTeam(String name) {
		for (String teamName : RAINBOW_TEAM_NAMES) {
			if (teamName.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Loops over a copy because entries are removed from the shared set inside the loop. Each
	 * entry leaves its rainbow team and rejoins its remembered team if that team still exists.
	 * Every recorded entry is reset, including ones lit by other owners' storms.
	 */
	private static void restoreRainbowTeams(ServerLevel world) {
		Scoreboard scoreboard = world.getScoreboard();
		Set<String> copy = new HashSet<>(BARI_GLOW_ENTRIES);
		for (String entry : copy) {
			PlayerTeam current = scoreboard.getPlayersTeam(entry);
			if (current != null && isBariRainbowTeam(current.getName()))
				scoreboard.removePlayerFromTeam(entry, current);
			String oldTeamName = BARI_PREVIOUS_TEAMS.remove(entry);
			if (oldTeamName != null && !oldTeamName.isEmpty()) {
				PlayerTeam oldTeam = scoreboard.getPlayerTeam(oldTeamName);
				if (oldTeam != null)
					scoreboard.addPlayerToTeam(entry, oldTeam);
			}
			BARI_GLOW_ENTRIES.remove(entry);
		}
	}

	/**
	 * 36 horizontal directions 10° apart from just above the centre. Adding the wave number to the
	 * colour index shifts the pattern by one colour each wave. Damage is read from the owner's
	 * main-hand item for each butterfly.
	 */
	private static void spawnBariStormWave(ServerLevel world, ServerPlayer player, Vec3 center, int wave) {
		Vec3 pos = center.add(0.0D, 0.55D, 0.0D);
		int directions = 36;
		for (int i = 0; i < directions; i++) {
			double angle = Math.toRadians(i * (360.0D / directions));
			Vec3 dir = new Vec3(-Math.sin(angle), 0.0D, Math.cos(angle)).normalize();
			spawnBariFly(world, pos, dir, textureByIndex(i + wave), player, BARI_FLY_SPEED, BARI_STORM_FLY_DISTANCE, true, getUltimateDamage(player.getMainHandItem()), false, 0);
		}
	}

	/**
	 * Runs every server entity tick and passes tagged marks and butterflies to their own movement
	 * code.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if (e.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) e.level();
		if (e instanceof Display.ItemDisplay mark && mark.getTags().contains("BariMark")) {
			tickBariMark(world, mark);
			return;
		}
		if (e instanceof BariFlyEntity fly && fly.getTags().contains("BariFlyEntity"))
			tickBariFly(world, fly);
	}

	/**
	 * State 0 moves the mark by its stored vector until it has covered its distance, then switches
	 * to state 1 with a 240-tick life. State 1 counts life down, drops spore particles every 10
	 * ticks and removes the mark when life hits 0.
	 */
	private static void tickBariMark(ServerLevel world, Display.ItemDisplay mark) {
		CompoundTag data = mark.getPersistentData();
		int state = data.getInt("MarkState");
		if (state == 0) {
			Vec3 move = new Vec3(data.getDouble("MoveX"), data.getDouble("MoveY"), data.getDouble("MoveZ"));
			mark.setPos(mark.getX() + move.x, mark.getY() + move.y, mark.getZ() + move.z);
			double traveled = data.getDouble("Traveled") + move.length();
			data.putDouble("Traveled", traveled);
			if (traveled >= data.getDouble("MaxDistance")) {
				data.putInt("MarkState", 1);
				data.putInt("MarkLife", BARI_MARK_STAY_TICKS);
			}
		} else {
			int life = data.getInt("MarkLife");
			if (life <= 0) {
				discardBariMark(world, mark);
				return;
			}
			data.putInt("MarkLife", life - 1);
			if (life % 10 == 0)
				LostSagaParticleHelper.force(world, ParticleTypes.FALLING_SPORE_BLOSSOM, mark.getX(), mark.getY() + 0.2D, mark.getZ(), 2, 0.25D, 0.15D, 0.25D, 0.01D);
		}
	}

	/**
	 * Variant 1 gives blue dust, 2 red and anything else green, matching the texture variants.
	 */
	private static DustParticleOptions bariFlyDustByVariant(int variant) {
		DustParticleOptions options;
		switch (Math.floorMod(variant, 3)) {
			case 1:
				options = new DustParticleOptions(new Vector3f(0.18F, 0.45F, 1.0F), 0.65F);
				break;
			case 2:
				options = new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.16F), 0.65F);
				break;
			default:
				options = new DustParticleOptions(new Vector3f(0.18F, 1.0F, 0.32F), 0.65F);
				break;
		}
		return options;
	}

	private static void spawnBariFlyRangePuff(ServerLevel world, BariFlyEntity fly) {
		if (world == null || fly == null)
			return;
		LostSagaParticleHelper.force(world, bariFlyDustByVariant(fly.getTextureVariant()), fly.getX(), fly.getY(), fly.getZ(), 6, 0.10D, 0.10D, 0.10D, 0.0D);
		LostSagaParticleHelper.force(world, ParticleTypes.POOF, fly.getX(), fly.getY(), fly.getZ(), 3, 0.06D, 0.06D, 0.06D, 0.01D);
	}

	/**
	 * Removes the butterfly when its owner is not a player in this level. It re-applies the no-AI
	 * flags, moves by the stored vector and checks range before hits, so the step that reaches the
	 * limit hits nothing. Targets in a 0.44-block box are hit once each through HitList.
	 * BariFanLastOwner on the target gives kill credit later, and a non-piercing butterfly stops
	 * at its first hit.
	 */
	private static void tickBariFly(ServerLevel world, BariFlyEntity fly) {
		CompoundTag data = fly.getPersistentData();
		if (!data.hasUUID("OwnerUUID")) {
			fly.discard();
			return;
		}
		Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
		if (owner == null) {
			fly.discard();
			return;
		}
		fly.setNoAi(true);
		fly.setNoGravity(true);
		fly.noPhysics = true;
		fly.setSilent(true);
		Vec3 move = new Vec3(data.getDouble("MoveX"), data.getDouble("MoveY"), data.getDouble("MoveZ"));
		fly.setPos(fly.getX() + move.x, fly.getY() + move.y, fly.getZ() + move.z);
		setEntityFacingDirection(fly, move);
		double traveled = data.getDouble("Traveled") + move.length();
		data.putDouble("Traveled", traveled);
		if (traveled >= data.getDouble("MaxDistance")) {
			spawnBariFlyRangePuff(world, fly);
			fly.discard();
			return;
		}
		float damage = data.getFloat("Damage");
		boolean pierce = data.getBoolean("Pierce");
		AABB hitBox = new AABB(fly.getX() - 0.22D, fly.getY() - 0.22D, fly.getZ() - 0.22D, fly.getX() + 0.22D, fly.getY() + 0.22D, fly.getZ() + 0.22D);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
			if (target == fly || target instanceof BariFlyEntity || target instanceof Player || target == owner || isAlly(target, owner) || !target.isAlive())
				continue;
			String targetId = target.getUUID().toString();
			String hitList = data.getString("HitList");
			if (hitList.contains(targetId))
				continue;
			data.putString("HitList", hitList + targetId + ";");
			target.getPersistentData().putUUID("BariFanLastOwner", owner.getUUID());
			target.hurt(owner.damageSources().playerAttack(owner), damage);
			int slowTicks = data.getInt("SlowTicks");
			if (slowTicks > 0)
				target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, 2, false, false, false));
			if (!pierce) {
				fly.discard();
				return;
			}
		}
	}

	/**
	 * Credits the kill to the player recorded by a butterfly hit, otherwise to a player who dealt
	 * the killing blow. That player must hold a fan in either hand at the time of death.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		LivingEntity dead = event.getEntity();
		if (dead.level().isClientSide())
			return;
		if (!shouldCountKill(dead))
			return;
		ServerLevel world = (ServerLevel) dead.level();
		Player owner = null;
		if (dead.getPersistentData().hasUUID("BariFanLastOwner"))
			owner = world.getPlayerByUUID(dead.getPersistentData().getUUID("BariFanLastOwner"));
		if (owner == null && event.getSource().getEntity() instanceof Player p)
			owner = p;
		if (owner == null)
			return;
		ItemStack fan = getHeldBariFan(owner);
		if (fan.isEmpty())
			return;
		addBariKill(fan);
	}

	/**
	 * Client-only tooltip; LOWEST priority lets it run after other listeners so its first line
	 * replaces the item name last.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class BariFanTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (!BariFanHandler.isBariFan(stack))
				return;
			CompoundTag tag = BariFanHandler.getStackTag(stack);
			int stage = tag.getInt("BariStack");
			if (stage < 0)
				stage = 0;
			if (stage > 2)
				stage = 2;
			int lvl = BariFanHandler.getGearLevel(stack);
			// The global skill bonus is shown both as a multiplier on every damage line and as a
			// percentage, e.g. 0.25 shows "(+25%)".
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
			String bonusText = bonusDmg > 0.0F ? " §a(+" + (int) (bonusDmg * 100.0F) + "%)" : "";
			int kills = tag.getInt("BariStageKills");
			int req = BariFanHandler.getStageKillRequirement(stage);
			// At stage 2 the bar always reads full against the 100-kill requirement, and other
			// counts are clamped to 0..requirement.
			if (stage >= 2)
				kills = req;
			if (kills < 0)
				kills = 0;
			if (kills > req)
				kills = req;
			if (!event.getToolTip().isEmpty())
				event.getToolTip().set(0, Component.literal("Bari Fan Stack " + stage + " +" + lvl).withStyle(ChatFormatting.YELLOW));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("§e[ Total Kill Mob " + kills + "/" + req + " ]"));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("§fL-Click"));
			event.getToolTip().add(Component.literal("§7Shoot butterfly"));
			event.getToolTip().add(Component.literal("§eDMG: §f" + BariFanHandler.clean(BariFanHandler.getLeftDamage(stack) * (1.0F + bonusDmg)) + bonusText));
			event.getToolTip().add(Component.literal("§eCD: §f1.2s"));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("§fR-Click"));
			event.getToolTip().add(Component.literal("§7Throw talisman max 3x"));
			event.getToolTip().add(Component.literal("§eCD: §f1s"));
			event.getToolTip().add(Component.literal("§eGauge Cost: §f1"));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("§fTalisman + L-Click"));
			event.getToolTip().add(Component.literal("§7Shoot Autoaim Butterfly"));
			event.getToolTip().add(Component.literal("§eDMG: §f" + BariFanHandler.clean(BariFanHandler.getMarkDamage(stack) * (1.0F + bonusDmg)) + bonusText));
			event.getToolTip().add(Component.literal("§eCD: §f1.2s"));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("§fShift + R-Click §7[ Stack 2 ]"));
			event.getToolTip().add(Component.literal("§7Create buff area and send butterflies in all directions"));
			event.getToolTip().add(Component.literal("§eDMG: §f" + BariFanHandler.clean(BariFanHandler.getUltimateDamage(stack) * (1.0F + bonusDmg)) + " / HIT" + bonusText));
			// Integer division drops fractions, so 800 ticks shows "40s" and 990 shows "49s".
			event.getToolTip().add(Component.literal("§eCD: §f" + BariFanHandler.getUltimateCooldown(stack) / 20 + "s"));
			event.getToolTip().add(Component.literal("§eGauge Cost: §f5"));
		}
	}
}
