package net.mcreator.lostsagaitem.entity;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.DevKBasicAttackHandler;
import net.mcreator.lostsagaitem.DevKBossNetwork;
import net.mcreator.lostsagaitem.DevKSkillBalance;
import net.mcreator.lostsagaitem.DevKSummonHelper;
import net.mcreator.lostsagaitem.DeveloperKBossLevelHandler;
import net.mcreator.lostsagaitem.DeveloperKBossSkillHandler;
import net.mcreator.lostsagaitem.DeveloperKBossSkillHandler2;
import net.mcreator.lostsagaitem.DeveloperKBossSkillHandler3;
import net.mcreator.lostsagaitem.DeveloperKBossSkillHandler4;
import net.mcreator.lostsagaitem.GlobalCastConditionHandler;
import net.mcreator.lostsagaitem.GlobalStunHandler;
import net.mcreator.lostsagaitem.LostSagaStunHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Developer K. While calm it is a trader (DeveloperKHandler opens its trade menu,
 * DeveloperKPeaceHandler keeps it home). In angry mode it is the boss: a boss bar with a fight
 * timer, three phases by health, each opening with its gear combo, and between them helmet,
 * armor and accessory skills from the DeveloperKBossSkillHandler classes, with
 * DevKBasicAttackHandler's basic attacks while all three skill kinds cool down.
 *
 * The int fields named in LostSagaCommand's DevK test commands are set there through reflection,
 * and its forced casts call the private start methods below the same way.
 */
public class DeveloperKEntity extends Monster {
	private static final EntityDataAccessor<Boolean> ANGRY_MODE = SynchedEntityData.defineId(DeveloperKEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * The index of the animation state the renderer plays, or -1 for none.
	 */
	private static final EntityDataAccessor<Integer> ACTIVE_ANIMATION = SynchedEntityData.defineId(DeveloperKEntity.class, EntityDataSerializers.INT);

	/**
	 * Helmet skill numbers, as LostSagaCommand names them. 23 (Sith Helm), 24 (Slasher Mask), 25
	 * (Laser Goggles) and 29 (Ancient Helm) fill the gaps the command and the cooldown table
	 * leave, so they have no cooldown of their own.
	 */
	private static final int[] HELMET_SKILLS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37};

	/**
	 * The 21 gear combos of LostSagaCommand's combo list, as item paths in cast order. Each has one
	 * helmet, one armor and one accessory; a boss fight uses three of them, one per phase, and
	 * the trade menu previews those nine items.
	 */
	private static final String[][] COMBOS = {
			{"botanist_armor", "chaotic_doll", "stranger_circlet"},
			{"death_cloak", "earth_mage_robe", "ice_man_circlet"},
			{"lich_head", "dr_spider_armor", "devil_wing"},
			{"war_horn", "magnet_helmet", "sith_costume"},
			{"bubble_costume", "zeus_circlet", "hercules_bow"},
			{"earth_mage_robe", "karna_bow", "zeus_circlet"},
			{"botanist_armor", "galaxy_hat", "galaxy_cloak"},
			{"war_horn", "joker_costume", "wing_helm"},
			{"botanist_armor", "parasite_helm", "war_horn"},
			{"iceman_armor", "elaim_ears", "devil_wing"},
			{"slasher_mask", "barrier_armor", "karna_bow"},
			{"bari_hat", "bari_costume", "karna_bow"},
			{"barrier_armor", "lich_head", "devil_wing"},
			{"barrier_armor", "zeus_circlet", "karna_bow"},
			{"barrier_armor", "stranger_circlet", "vulcan_smoke"},
			{"vulcan_smoke", "blaze_armor", "alter_ego_circlet"},
			{"botanist_armor", "flamethrower", "valkyrie_helm"},
			{"botanist_armor", "slasher_sign", "panda_head"},
			{"shennong_horn", "bugs_armor", "galaxy_cloak"},
			{"botanist_armor", "indian_stinger", "barrier_hat"},
			{"war_horn", "fenrir_costume", "zeus_circlet"}
	};

	/**
	 * A fight lasts at most 6000 ticks (5 minutes); then the boss calms down.
	 */
	private static final int BOSS_TIME_TICKS = 6000;
	private static final int PRE_CAST_TICKS = 10;
	private static final int COMBO_STEP_DELAY = 10;
	private static final int FLAMETHROWER_TICKS = 60;
	private static final double BOSS_BAR_RANGE = 64.0D;

	public final AnimationState animationState0 = new AnimationState();
	public final AnimationState animationState1 = new AnimationState();
	public final AnimationState animationState2 = new AnimationState();
	public final AnimationState animationState3 = new AnimationState();
	public final AnimationState animationState4 = new AnimationState();
	public final AnimationState animationState5 = new AnimationState();
	public final AnimationState animationState6 = new AnimationState();
	public final AnimationState animationState7 = new AnimationState();
	public final AnimationState animationState8 = new AnimationState();
	public final AnimationState animationState9 = new AnimationState();
	public final AnimationState animationState10 = new AnimationState();
	public final AnimationState animationState11 = new AnimationState();
	public final AnimationState animationState12 = new AnimationState();
	public final AnimationState animationState13 = new AnimationState();
	public final AnimationState animationState14 = new AnimationState();
	public final AnimationState animationState15 = new AnimationState();
	public final AnimationState animationState16 = new AnimationState();
	public final AnimationState animationState17 = new AnimationState();
	public final AnimationState animationState18 = new AnimationState();
	private final AnimationState[] animationStates = {animationState0, animationState1, animationState2, animationState3, animationState4, animationState5,
			animationState6, animationState7, animationState8, animationState9, animationState10, animationState11, animationState12, animationState13,
			animationState14, animationState15, animationState16, animationState17, animationState18};

	private final ServerBossEvent bossInfo = new ServerBossEvent(Component.literal("Developer K"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

	// Basic attack state, run by DevKBasicAttackHandler.
	public int dashTicks = 0;
	public int basicOnlyTicks = 0;
	public int moonwalkRetreatTicks = 0;
	public int basicAttackCooldown = 0;
	public int basicPunchCooldown = 0;
	public int basicProjectileCooldown = 0;
	public int meleeChainHits = 0;
	public int meleeChainLimit = 5;
	public int meleeWindupTicks = 0;
	public int meleeWindupTargetId = -1;
	public int postKnockbackHoldTicks = 0;
	public Vec3 dashDirection = Vec3.ZERO;
	public float dashLockedYaw = 0.0F;
	public boolean dashHit = false;

	// Skill state. skill/armorSkill/accSkillCooldown are the gaps between two casts of a kind;
	// each skill's own cooldown is kept by DevKSkillBalance.
	private int skillCooldown = 0;
	private int armorSkillCooldown = 0;
	private int accSkillCooldown = 0;
	private int berserkCooldown = 0;
	private int preCastWarningTicks = 0;
	private int preCastWarningKind = 0;
	private int preCastWarningSkill = 0;
	private int castType = 0;
	private int castTicks = 0;
	private int armorCastType = 0;
	private int armorCastTicks = 0;
	private int accCastType = 0;
	private int accCastTicks = 0;
	private int activeComboId = 0;
	private int pendingComboId = 0;
	private int comboStep = 0;
	private int comboDelay = 0;

	// Trader state; DevKTradeLookHandler raises both while a player trades.
	private int traderFreezeTicks = 0;
	private int goodIdleCooldown = 0;

	private int activeAnimationTicks = 0;
	private int clientAnimationId = -1;
	private boolean bossActive = false;
	private int bossTimer = 0;
	private int bossPhase = 0;

	public DeveloperKEntity(EntityType<DeveloperKEntity> type, Level world) {
		super(type, world);
		setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(ANGRY_MODE, false);
		builder.define(ACTIVE_ANIMATION, -1);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("DevKAngry", isAngryMode());
		tag.putInt("DevKBossTimer", bossTimer);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		setAngryMode(tag.getBoolean("DevKAngry"));
		bossTimer = tag.getInt("DevKBossTimer");
	}

	public boolean isAngryMode() {
		return this.entityData.get(ANGRY_MODE);
	}

	/**
	 * The fight itself starts or ends on the next server tick.
	 */
	public void setAngryMode(boolean angry) {
		this.entityData.set(ANGRY_MODE, angry);
	}

	/**
	 * Plays animation state id (0 to 18) for the given number of ticks.
	 */
	public void setActiveAnimation(int id, int ticks) {
		this.activeAnimationTicks = Math.max(1, ticks);
		this.entityData.set(ACTIVE_ANIMATION, id);
	}

	public int getActiveAnimationId() {
		return this.entityData.get(ACTIVE_ANIMATION);
	}

	public void playHappyAnimation() {
		setActiveAnimation(14, 40);
	}

	/**
	 * A finished trade makes the place of the trade its new home, which DeveloperKPeaceHandler
	 * brings it back to.
	 */
	public void recordTradeHome(ServerPlayer player) {
		CompoundTag data = this.getPersistentData();
		data.putBoolean("DevKHomeSaved", true);
		data.putDouble("DevKHomeX", this.getX());
		data.putDouble("DevKHomeY", this.getY());
		data.putDouble("DevKHomeZ", this.getZ());
	}

	/**
	 * The nine gear items of its three phase combos, phase by phase, as item paths.
	 */
	public String[] getDevKPreviewSkillItemIds() {
		ensurePhaseCombos();
		String[] ids = new String[9];
		for (int phase = 1; phase <= 3; phase++) {
			String[] combo = COMBOS[phaseCombo(phase) - 1];
			for (int i = 0; i < 3; i++) {
				ids[(phase - 1) * 3 + i] = combo[i];
			}
		}
		return ids;
	}

	/**
	 * Frees the boss from the crowd control that escape gear clears for players.
	 */
	public void clearDevKEscapeControlEffects() {
		this.removeEffect(LostSagaItemModMobEffects.STUN);
		this.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
		this.removeEffect(LostSagaItemModMobEffects.NEW_ROOT);
		this.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
		this.removeEffect(LostSagaItemModMobEffects.NEW_PHARAOH);
		this.removeEffect(LostSagaItemModMobEffects.NEW_EXILE);
		this.removeEffect(LostSagaItemModMobEffects.NEW_BUBBLE);
		this.removeEffect(LostSagaItemModMobEffects.PARASITE_SCREEN);
		CompoundTag data = this.getPersistentData();
		String[] keys = {"StunTicks", "LostSagaStunTicks", "RootTicks", "FreezeTicks", "ControlTicks", "BubbleTicks", "IcemanTicks", "PharaohTicks", "ExileTicks",
				"ParasiteScreenTicks"};
		for (String key : keys) {
			data.remove(key);
		}
	}

	// ------------------------------------------------------------
	// Tick
	// ------------------------------------------------------------

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			tickAnimationStates();
			return;
		}
		if (!(this.level() instanceof ServerLevel world)) {
			return;
		}

		if (activeAnimationTicks > 0) {
			activeAnimationTicks--;
			if (activeAnimationTicks == 0) {
				this.entityData.set(ACTIVE_ANIMATION, -1);
			}
		}

		CompoundTag data = this.getPersistentData();
		// GlobalCastConditionHandler sets this when it refuses a cast in the air; it is counted
		// down here.
		int airMessageCooldown = data.getInt("DevKCastAirMessageCooldown");
		if (airMessageCooldown > 0) {
			data.putInt("DevKCastAirMessageCooldown", airMessageCooldown - 1);
		}

		// Alter Ego clones are copies of the boss: the bombs only run at their target, and the
		// armor clones fight with basic attacks while DeveloperKBossSkillHandler2 steers them.
		if (data.getBoolean("DevKCloneBomb")) {
			tickCloneBomb(world);
			return;
		}
		if (data.getBoolean("DevKAlterClone")) {
			if (isAngryMode()) {
				tickFight(world);
			}
			return;
		}

		DeveloperKBossLevelHandler.ensureLevel(this);
		if (!isAngryMode()) {
			if (bossActive) {
				endBossMode(world);
			}
			tickCalm();
			return;
		}

		if (!bossActive) {
			beginBossMode(world);
		}
		bossTimer--;
		bossInfo.setProgress(this.getHealth() / this.getMaxHealth());
		if (this.tickCount % 10 == 0) {
			syncBossBar(world);
		}
		if (bossTimer <= 0) {
			setAngryMode(false);
			endBossMode(world);
			return;
		}
		tickPhase(world);
		tickFight(world);
	}

	private void tickAnimationStates() {
		int id = getActiveAnimationId();
		if (id != clientAnimationId) {
			for (AnimationState state : animationStates) {
				state.stop();
			}
			if (id >= 0 && id < animationStates.length) {
				animationStates[id].start(this.tickCount);
			}
			clientAnimationId = id;
		}
	}

	private void tickCalm() {
		if (traderFreezeTicks > 0) {
			traderFreezeTicks--;
			this.getNavigation().stop();
			this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
		}
		if (goodIdleCooldown > 0) {
			goodIdleCooldown--;
		} else if (getActiveAnimationId() < 0 && this.getNavigation().isDone()) {
			setActiveAnimation(18, 40);
			goodIdleCooldown = 200 + this.getRandom().nextInt(200);
		}
	}

	/**
	 * The bomb clones of the Alter Ego circlet wait, run at their target and blow up beside it, or
	 * wherever they are when their life runs out. They vanish with their owner.
	 */
	private void tickCloneBomb(ServerLevel world) {
		CompoundTag data = this.getPersistentData();
		Entity owner = data.hasUUID("DevKCloneOwner") ? world.getEntity(data.getUUID("DevKCloneOwner")) : null;
		if (!(owner instanceof DeveloperKEntity) || !owner.isAlive()) {
			this.discard();
			return;
		}
		LivingEntity target = null;
		if (data.hasUUID("DevKCloneTarget") && world.getEntity(data.getUUID("DevKCloneTarget")) instanceof LivingEntity living && living.isAlive()) {
			target = living;
		}
		int life = data.getInt("DevKCloneLife");
		if (life <= 0) {
			DeveloperKBossSkillHandler.cloneExplode(world, this, target);
			return;
		}
		data.putInt("DevKCloneLife", life - 1);
		int wait = data.getInt("DevKCloneWait");
		if (wait > 0) {
			data.putInt("DevKCloneWait", wait - 1);
			this.getNavigation().stop();
			return;
		}
		if (target == null) {
			return;
		}
		devKBasicFaceTarget(target);
		this.getNavigation().moveTo(target, 1.3D);
		if (this.distanceToSqr(target) <= 4.0D) {
			DeveloperKBossSkillHandler.cloneExplode(world, this, target);
		}
	}

	// ------------------------------------------------------------
	// Boss mode
	// ------------------------------------------------------------

	private void beginBossMode(ServerLevel world) {
		bossActive = true;
		bossPhase = 0;
		if (bossTimer <= 0) {
			bossTimer = BOSS_TIME_TICKS;
		}
		ensurePhaseCombos();
		// The three skill kinds start staggered, so the opening casts do not land together.
		skillCooldown = 40;
		armorSkillCooldown = 100;
		accSkillCooldown = 160;
		bossInfo.setName(Component.literal("Developer K Lv" + DeveloperKBossLevelHandler.getLevel(this)));
		bossInfo.setProgress(this.getHealth() / this.getMaxHealth());
		syncBossBar(world);
		world.playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 0.8F);
	}

	/**
	 * The boss calms down: the bar and the client boss info are cleared, its summons removed, its
	 * gear taken off, its skill state reset and its health restored.
	 */
	private void endBossMode(ServerLevel world) {
		bossActive = false;
		bossTimer = 0;
		bossPhase = 0;
		clearBossBar();
		preCastWarningTicks = 0;
		preCastWarningKind = 0;
		preCastWarningSkill = 0;
		castType = 0;
		castTicks = 0;
		armorCastType = 0;
		armorCastTicks = 0;
		accCastType = 0;
		accCastTicks = 0;
		activeComboId = 0;
		pendingComboId = 0;
		comboStep = 0;
		comboDelay = 0;
		DevKSkillBalance.clearAllCooldowns(this);
		DevKSummonHelper.cleanupForDevK(world, this, BOSS_BAR_RANGE);
		this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
		this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
		this.setTarget(null);
		this.getNavigation().stop();
		if (this.isAlive()) {
			this.setHealth(this.getMaxHealth());
		}
	}

	/**
	 * Players within 64 blocks see the bar and get the level and the remaining fight time; players
	 * who leave that range get a clear.
	 */
	private void syncBossBar(ServerLevel world) {
		int level = DeveloperKBossLevelHandler.getLevel(this);
		for (ServerPlayer player : world.players()) {
			if (player.isAlive() && player.distanceToSqr(this) <= BOSS_BAR_RANGE * BOSS_BAR_RANGE) {
				bossInfo.addPlayer(player);
				DevKBossNetwork.sendUpdate(player, bossInfo.getId(), level, bossTimer);
			} else if (bossInfo.getPlayers().contains(player)) {
				bossInfo.removePlayer(player);
				DevKBossNetwork.sendClear(player, bossInfo.getId());
			}
		}
	}

	private void clearBossBar() {
		for (ServerPlayer player : new ArrayList<>(bossInfo.getPlayers())) {
			DevKBossNetwork.sendClear(player, bossInfo.getId());
		}
		bossInfo.removeAllPlayers();
	}

	/**
	 * Phase 1 above two thirds of its health, phase 2 above one third, phase 3 below. Each new
	 * phase puts on that phase's helmet and armor and queues its combo. Healing never goes back a
	 * phase.
	 */
	private void tickPhase(ServerLevel world) {
		float ratio = this.getHealth() / this.getMaxHealth();
		int phase = ratio > 2.0F / 3.0F ? 1 : ratio > 1.0F / 3.0F ? 2 : 3;
		if (phase <= bossPhase) {
			return;
		}
		bossPhase = phase;
		int combo = phaseCombo(phase);
		equipComboGear(combo);
		pendingComboId = combo;
		setActiveAnimation(6, 20);
		world.playSound(null, this.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5F, 0.8F);
	}

	/**
	 * Three different combos, kept in persistent data so the trade preview and the fight agree.
	 */
	private void ensurePhaseCombos() {
		CompoundTag data = this.getPersistentData();
		if (data.getInt("DevKPhaseCombo1") > 0 && data.getInt("DevKPhaseCombo2") > 0 && data.getInt("DevKPhaseCombo3") > 0) {
			return;
		}
		List<Integer> pool = new ArrayList<>();
		for (int i = 1; i <= COMBOS.length; i++) {
			pool.add(i);
		}
		for (int phase = 1; phase <= 3; phase++) {
			data.putInt("DevKPhaseCombo" + phase, pool.remove(this.getRandom().nextInt(pool.size())));
		}
	}

	private int phaseCombo(int phase) {
		int combo = this.getPersistentData().getInt("DevKPhaseCombo" + phase);
		return combo >= 1 && combo <= COMBOS.length ? combo : 1;
	}

	/**
	 * The helmet goes on the head and the armor on the chest, where the worn-gear skill handlers
	 * look for them. Accessories are not held, since DeveloperKWeapon keeps its hands empty.
	 */
	private void equipComboGear(int combo) {
		for (String path : COMBOS[combo - 1]) {
			int kind = gearSkill(path)[0];
			EquipmentSlot slot = kind == 1 ? EquipmentSlot.HEAD : kind == 2 ? EquipmentSlot.CHEST : null;
			if (slot == null) {
				continue;
			}
			Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", path));
			this.setItemSlot(slot, new ItemStack(item));
			this.setDropChance(slot, 0.0F);
		}
	}

	/**
	 * The skill kind (1 helmet, 2 armor, 3 accessory) and number of a combo item.
	 */
	private static int[] gearSkill(String path) {
		return switch (path) {
			case "zeus_circlet" -> new int[]{1, 1};
			case "ice_man_circlet" -> new int[]{1, 2};
			case "magnet_helmet" -> new int[]{1, 3};
			case "valkyrie_helm" -> new int[]{1, 5};
			case "wing_helm" -> new int[]{1, 6};
			case "lich_head" -> new int[]{1, 8};
			case "panda_head" -> new int[]{1, 11};
			case "barrier_hat" -> new int[]{1, 12};
			case "alter_ego_circlet" -> new int[]{1, 14};
			case "parasite_helm" -> new int[]{1, 17};
			case "galaxy_hat" -> new int[]{1, 21};
			case "slasher_mask" -> new int[]{1, 24};
			case "stranger_circlet" -> new int[]{1, 26};
			case "bari_hat" -> new int[]{1, 27};
			case "shennong_horn" -> new int[]{1, 28};
			case "elaim_ears" -> new int[]{1, 30};
			case "dr_spider_armor" -> new int[]{2, 1};
			case "fenrir_costume" -> new int[]{2, 2};
			case "bubble_costume" -> new int[]{2, 4};
			case "botanist_armor" -> new int[]{2, 5};
			case "joker_costume" -> new int[]{2, 8};
			case "barrier_armor" -> new int[]{2, 9};
			case "blaze_armor" -> new int[]{2, 10};
			case "iceman_armor" -> new int[]{2, 11};
			case "earth_mage_robe" -> new int[]{2, 12};
			case "sith_costume" -> new int[]{2, 13};
			case "bugs_armor" -> new int[]{2, 16};
			case "bari_costume" -> new int[]{2, 18};
			case "karna_bow" -> new int[]{3, 1};
			case "hercules_bow" -> new int[]{3, 2};
			case "devil_wing" -> new int[]{3, 5};
			case "chaotic_doll" -> new int[]{3, 7};
			case "death_cloak" -> new int[]{3, 8};
			case "indian_stinger" -> new int[]{3, 10};
			case "war_horn" -> new int[]{3, 12};
			case "galaxy_cloak" -> new int[]{3, 13};
			case "slasher_sign" -> new int[]{3, 14};
			case "flamethrower" -> new int[]{3, 15};
			case "vulcan_smoke" -> new int[]{3, 18};
			default -> new int[]{0, 0};
		};
	}

	// ------------------------------------------------------------
	// Fight
	// ------------------------------------------------------------

	private void tickFight(ServerLevel world) {
		countDownCooldowns();
		DevKSkillBalance.tickCooldowns(this);
		LivingEntity target = findBossTarget(world);

		if (dashTicks > 0) {
			DevKBasicAttackHandler.tickBerserkDash(this, target);
			return;
		}
		if (meleeWindupTicks > 0) {
			DevKBasicAttackHandler.tickMeleeWindup(this);
		}
		if (LostSagaStunHandler.isStunned(this) || GlobalStunHandler.isStunned(this)) {
			return;
		}
		if (tickCasts(world, target)) {
			return;
		}
		if (target == null) {
			return;
		}
		if (postKnockbackHoldTicks > 0) {
			this.getNavigation().stop();
			devKBasicFaceTarget(target);
			return;
		}

		double distSqr = this.distanceToSqr(target);
		boolean basicOnly = this.getPersistentData().getBoolean("DevKAlterCloneBasicOnly") || basicOnlyTicks > 0;
		if (!basicOnly && startNextSkill(world, target, distSqr)) {
			return;
		}
		// Beyond 30 blocks no basic attack reaches, so it closes in with a dash.
		if (distSqr > 900.0D && berserkCooldown <= 0) {
			startBerserkDash(target);
			return;
		}
		if (!DevKBasicAttackHandler.tryBasicCooldownAttack(this, target, distSqr, DeveloperKBossLevelHandler.getLevel(this))) {
			// While basic attacks are held back it keeps after its target.
			this.getNavigation().moveTo(target, 1.0D);
		}
	}

	private void countDownCooldowns() {
		if (skillCooldown > 0) skillCooldown--;
		if (armorSkillCooldown > 0) armorSkillCooldown--;
		if (accSkillCooldown > 0) accSkillCooldown--;
		if (berserkCooldown > 0) berserkCooldown--;
		if (basicAttackCooldown > 0) basicAttackCooldown--;
		if (basicPunchCooldown > 0) basicPunchCooldown--;
		if (basicProjectileCooldown > 0) basicProjectileCooldown--;
		if (basicOnlyTicks > 0) basicOnlyTicks--;
		if (postKnockbackHoldTicks > 0) postKnockbackHoldTicks--;
	}

	/**
	 * Keeps a living target. Otherwise it takes the nearest player in survival or adventure within
	 * the 64 blocks of its boss bar.
	 */
	private LivingEntity findBossTarget(ServerLevel world) {
		LivingEntity target = this.getTarget();
		if (target != null && target.isAlive()) {
			return target;
		}
		Player nearest = null;
		double best = Double.MAX_VALUE;
		for (Player player : world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(BOSS_BAR_RANGE),
				p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
			double d = player.distanceToSqr(this);
			if (d < best) {
				best = d;
				nearest = player;
			}
		}
		this.setTarget(nearest);
		return nearest;
	}

	/**
	 * A running combo goes first, then a queued one; otherwise, on the ground, the first skill kind
	 * whose gap has passed picks a ready skill and starts its warning. Returns true when the boss
	 * is busy with that.
	 */
	private boolean startNextSkill(ServerLevel world, LivingEntity target, double distSqr) {
		if (activeComboId > 0) {
			if (comboDelay > 0) {
				comboDelay--;
				this.getNavigation().stop();
				devKBasicFaceTarget(target);
			} else {
				executeComboStep(target);
			}
			return true;
		}
		if (pendingComboId > 0) {
			activeComboId = pendingComboId;
			pendingComboId = 0;
			comboStep = 0;
			comboDelay = 0;
			return true;
		}
		if (!GlobalCastConditionHandler.canDevKCastSkillNow(this)) {
			return false;
		}
		if (skillCooldown <= 0) {
			int skill = pickHelmetSkill();
			if (skill > 0) {
				beginPreCast(world, 1, skill, target);
				return true;
			}
			skillCooldown = 20;
		}
		if (armorSkillCooldown <= 0) {
			int skill = DeveloperKBossSkillHandler2.pickArmorSkill(this, target, distSqr);
			if (skill > 0 && DevKSkillBalance.isReady(this, 2, skill)) {
				beginPreCast(world, 2, skill, target);
				return true;
			}
			armorSkillCooldown = 20;
		}
		if (accSkillCooldown <= 0) {
			int skill = DeveloperKBossSkillHandler3.pickAccessorySkill(this, target, distSqr);
			if (skill > 0 && DevKSkillBalance.isReady(this, 3, skill)) {
				beginPreCast(world, 3, skill, target);
				return true;
			}
			accSkillCooldown = 20;
		}
		return false;
	}

	/**
	 * A random helmet skill whose own cooldown is over, or 0 when none is.
	 */
	private int pickHelmetSkill() {
		List<Integer> ready = new ArrayList<>();
		for (int skill : HELMET_SKILLS) {
			if (DevKSkillBalance.isReady(this, 1, skill)) {
				ready.add(skill);
			}
		}
		return ready.isEmpty() ? 0 : ready.get(this.getRandom().nextInt(ready.size()));
	}

	/**
	 * The cast warning: the boss stops and faces its target for a moment before the skill fires.
	 * Some skills show their own wind-up here.
	 */
	private void beginPreCast(ServerLevel world, int kind, int skill, LivingEntity target) {
		preCastWarningKind = kind;
		preCastWarningSkill = skill;
		preCastWarningTicks = PRE_CAST_TICKS;
		this.getNavigation().stop();
		setActiveAnimation(5, DeveloperKBossSkillHandler.getAnimTicks("devcast"));
		if (kind == 1 && skill == 10) {
			DeveloperKBossSkillHandler.startHookPrep(this, target);
		} else if (kind == 2 && skill == 19) {
			DeveloperKBossSkillHandler4.beginDevKFresutCostume(world, this);
		} else if (kind == 3 && skill == 6) {
			DeveloperKBossSkillHandler3.spawnMagnetWingCastVisual(world, this);
		}
	}

	private void tickWindup(ServerLevel world, LivingEntity target) {
		int kind = preCastWarningKind;
		int skill = preCastWarningSkill;
		if (kind == 1 && skill == 10) {
			DeveloperKBossSkillHandler.tickHookPrep(world, this, target);
		} else if (kind == 1 && skill == 14) {
			DeveloperKBossSkillHandler.spawnAlterAura(world, this);
		} else if (kind == 1 && skill == 17) {
			DeveloperKBossSkillHandler.tickParasiteApproach(world, this, target);
		} else if (kind == 2 && skill == 11) {
			DeveloperKBossSkillHandler2.tickIcemanCastParticles(world, this);
		} else if (kind == 3 && skill == 7) {
			DeveloperKBossSkillHandler3.tickChaoticCastParticles(world, this);
		}
	}

	/**
	 * Runs the cast warning and the running casts. Returns true while any of them holds the boss.
	 */
	private boolean tickCasts(ServerLevel world, LivingEntity target) {
		if (preCastWarningTicks > 0) {
			preCastWarningTicks--;
			this.getNavigation().stop();
			if (target != null) {
				devKBasicFaceTarget(target);
			}
			tickWindup(world, target);
			if (preCastWarningTicks == 0) {
				int kind = preCastWarningKind;
				int skill = preCastWarningSkill;
				preCastWarningKind = 0;
				preCastWarningSkill = 0;
				// A target lost during the warning cancels the cast.
				if (target != null && target.isAlive()) {
					startCastNow(kind, skill, target);
				}
			}
			return true;
		}

		boolean busy = false;
		// The wing dive moves the boss itself until it reports that it has landed.
		boolean diving = this.getPersistentData().getInt("DevKWingState") > 0;
		if (diving) {
			DeveloperKBossSkillHandler.tickWingHelmet(world, this, target);
			busy = true;
		}
		if (castTicks > 0) {
			castTicks--;
			if (castTicks == 0) {
				castType = 0;
			}
			busy = true;
		}
		if (armorCastTicks > 0) {
			armorCastTicks--;
			if (armorCastTicks == 0) {
				armorCastType = 0;
			}
			busy = true;
		}
		if (accCastTicks > 0) {
			accCastTicks--;
			if (accCastType == 5 && accCastTicks % 3 == 0) {
				DeveloperKBossSkillHandler3.spawnDevilWingBat(world, this, target);
			} else if (accCastType == 15) {
				DeveloperKBossSkillHandler3.tickFlamethrower(world, this, target);
			}
			if (accCastTicks == 0) {
				accCastType = 0;
			}
			busy = true;
		}
		if (busy && !diving) {
			this.getNavigation().stop();
			if (target != null) {
				devKBasicFaceTarget(target);
			}
		}
		return busy;
	}

	private void startCastNow(int kind, int skill, LivingEntity target) {
		switch (kind) {
			case 1 -> startSkillCastNow(skill, target);
			case 2 -> startArmorSkillCastNow(skill, target);
			case 3 -> startAccessorySkillCastNow(skill, target);
			default -> {
			}
		}
	}

	/**
	 * Casts the next item of the active combo now. The steps come COMBO_STEP_DELAY ticks after the
	 * previous cast ends.
	 */
	private void executeComboStep(LivingEntity target) {
		if (activeComboId < 1 || activeComboId > COMBOS.length || comboStep < 0 || comboStep >= 3) {
			activeComboId = 0;
			comboStep = 0;
			return;
		}
		int[] ref = gearSkill(COMBOS[activeComboId - 1][comboStep]);
		startCastNow(ref[0], ref[1], target);
		comboStep++;
		comboDelay = COMBO_STEP_DELAY;
		if (comboStep >= 3) {
			activeComboId = 0;
			comboStep = 0;
		}
	}

	/**
	 * Casts helmet skill number skill at the target now.
	 */
	private void startSkillCastNow(int skill, LivingEntity target) {
		if (!(this.level() instanceof ServerLevel world) || target == null) {
			return;
		}
		castType = skill;
		castTicks = DeveloperKBossSkillHandler.getAnimTicks("devcast");
		setActiveAnimation(5, castTicks);
		switch (skill) {
			case 1 -> DeveloperKBossSkillHandler.castZeus(world, this, target);
			case 2 -> DeveloperKBossSkillHandler.castIceman(world, this, target);
			case 3 -> DeveloperKBossSkillHandler.castMagnetic(world, this, target);
			case 4 -> DeveloperKBossSkillHandler.castGardener(world, this);
			case 5 -> DeveloperKBossSkillHandler.castValkyrie(world, this);
			case 6 -> DeveloperKBossSkillHandler.startWingHelmet(this, target);
			case 7 -> DeveloperKBossSkillHandler.castSpaceLord(world, this, target);
			case 8 -> DeveloperKBossSkillHandler.castLich(world, this, target);
			case 9 -> DeveloperKBossSkillHandler.castDimensional(world, this, target);
			case 10 -> DeveloperKBossSkillHandler.castHook(world, this, target);
			case 11 -> DeveloperKBossSkillHandler.castPanda(world, this, target);
			case 12 -> DeveloperKBossSkillHandler.castBarrier(world, this, target);
			case 13 -> DeveloperKBossSkillHandler.castNinjaCounter(world, this, target);
			case 14 -> DeveloperKBossSkillHandler.castAlterEgo(world, this, target);
			case 15 -> DeveloperKBossSkillHandler.castJinrah(world, this, target);
			case 16 -> DeveloperKBossSkillHandler.castRainbow(world, this, target);
			case 17 -> DeveloperKBossSkillHandler.castParasite(world, this, target);
			case 18 -> DeveloperKBossSkillHandler.castPaladin(world, this);
			case 19 -> DeveloperKBossSkillHandler.castEclipse(world, this);
			case 20 -> DeveloperKBossSkillHandler.castExile(world, this, target);
			case 21 -> DeveloperKBossSkillHandler.castGalaxy(world, this, target);
			case 22 -> DeveloperKBossSkillHandler.castDruid(world, this);
			case 23 -> DeveloperKBossSkillHandler2.castSithHelm(world, this, target);
			case 24 -> DeveloperKBossSkillHandler2.castSlasherMask(world, this, target);
			case 25 -> DeveloperKBossSkillHandler4.startDevKLaserGoggles(world, this, target);
			case 26 -> DeveloperKBossSkillHandler.castDevKStrangerCirclet(world, this, target);
			case 27 -> DeveloperKBossSkillHandler.castDevKBariHat(world, this, target);
			case 28 -> DeveloperKBossSkillHandler.castDevKShennongHorn(world, this, target);
			case 29 -> DeveloperKBossSkillHandler.castDevKAncientHelm(world, this, target);
			case 30 -> DeveloperKBossSkillHandler.castDevKElaimEars(world, this, target);
			case 31 -> DeveloperKBossSkillHandler4.castDevKMedicHelm(world, this, target);
			case 32 -> DeveloperKBossSkillHandler4.castDevKFireMageHat(world, this, target);
			case 33 -> DeveloperKBossSkillHandler4.castDevKIceMageHat(world, this, target);
			case 34 -> DeveloperKBossSkillHandler4.castDevKLightningMageHat(world, this, target);
			case 35 -> DeveloperKBossSkillHandler4.castDevKLilyCirclet(world, this, target);
			case 36 -> DeveloperKBossSkillHandler4.castDevKGuardianHelm(world, this, target);
			case 37 -> DeveloperKBossSkillHandler4.castDevKFresutHat(world, this, target);
			default -> {
				castType = 0;
				castTicks = 0;
				return;
			}
		}
		DevKSkillBalance.beginCooldown(this, 1, skill);
		skillCooldown = DevKSkillBalance.scaleTicks(this, 160, 100);
	}

	/**
	 * Casts armor skill number skill at the target now.
	 */
	private void startArmorSkillCastNow(int skill, LivingEntity target) {
		if (!(this.level() instanceof ServerLevel world) || target == null) {
			return;
		}
		armorCastType = skill;
		armorCastTicks = DeveloperKBossSkillHandler.getAnimTicks("devbuff");
		setActiveAnimation(4, armorCastTicks);
		switch (skill) {
			case 1 -> DeveloperKBossSkillHandler2.castDrSpider(world, this, target);
			case 2 -> DeveloperKBossSkillHandler2.castFenrir(world, this, target);
			case 3 -> DeveloperKBossSkillHandler2.castAvenger(world, this, target);
			case 4 -> DeveloperKBossSkillHandler2.castBubble(world, this, target);
			case 5 -> DeveloperKBossSkillHandler2.castBotanist(world, this, target);
			case 6 -> DeveloperKBossSkillHandler2.castPharaoh(world, this, target);
			case 7 -> DeveloperKBossSkillHandler2.castDruidArmor(world, this, target);
			case 8 -> DeveloperKBossSkillHandler2.castJoker(world, this);
			case 9 -> DeveloperKBossSkillHandler2.castBarrierArmor(world, this, target);
			case 10 -> DeveloperKBossSkillHandler2.castBlaze(world, this, target);
			case 11 -> DeveloperKBossSkillHandler2.castIcemanArmor(world, this, target);
			case 12 -> DeveloperKBossSkillHandler2.castEarthMage(world, this, target);
			case 13 -> DeveloperKBossSkillHandler2.castSith(world, this, target);
			case 14 -> DeveloperKBossSkillHandler2.castHookCostume(world, this, target);
			case 15 -> DeveloperKBossSkillHandler2.castAlterEgoArmor(world, this, target);
			case 16 -> DeveloperKBossSkillHandler2.castBugsArmor(world, this, target);
			case 17 -> DeveloperKBossSkillHandler2.castMonkRobe(world, this);
			case 18 -> DeveloperKBossSkillHandler2.castDevKBariCostume(world, this);
			case 19 -> DeveloperKBossSkillHandler4.castDevKFresutCostume(world, this, target);
			case 20 -> DeveloperKBossSkillHandler4.castDevKShadowCostume(world, this, target);
			case 21 -> DeveloperKBossSkillHandler4.castDevKTyrArmor(world, this, target);
			case 22 -> DeveloperKBossSkillHandler4.castDevKMagnetArmor(world, this, target);
			case 23 -> DeveloperKBossSkillHandler4.castDevKBerserkArmor(world, this, target);
			default -> {
				armorCastType = 0;
				armorCastTicks = 0;
				return;
			}
		}
		DevKSkillBalance.beginCooldown(this, 2, skill);
		armorSkillCooldown = DevKSkillBalance.scaleTicks(this, 240, 140);
	}

	/**
	 * Casts accessory skill number skill at the target now. The Devil Wing sends its bats and the
	 * flamethrower burns over the following ticks.
	 */
	private void startAccessorySkillCastNow(int skill, LivingEntity target) {
		if (!(this.level() instanceof ServerLevel world) || target == null) {
			return;
		}
		accCastType = skill;
		accCastTicks = DeveloperKBossSkillHandler.getAnimTicks("devshoot");
		setActiveAnimation(0, accCastTicks);
		switch (skill) {
			case 1 -> DeveloperKBossSkillHandler3.castKarnaBow(world, this, target);
			case 2 -> DeveloperKBossSkillHandler3.fireHerculesTrail(world, this, target);
			case 3 -> DeveloperKBossSkillHandler3.castZhugeLiangLute(world, this, target);
			case 4 -> DeveloperKBossSkillHandler3.castPriestWing(world, this);
			// One bat every 3 ticks, as many as its level allows.
			case 5 -> accCastTicks = 3 * DevKSkillBalance.devilWingMaxSummons(this);
			case 6 -> DeveloperKBossSkillHandler3.castMagnetWing(world, this);
			case 7 -> DeveloperKBossSkillHandler3.castChaoticDoll(world, this);
			case 8 -> DeveloperKBossSkillHandler3.castDeathCloak(world, this);
			case 9 -> DeveloperKBossSkillHandler3.castSizeBag(world, this);
			case 10 -> DeveloperKBossSkillHandler3.castIndianStinger(world, this, target);
			case 11 -> DeveloperKBossSkillHandler3.castFujinCloak(world, this);
			case 12 -> DeveloperKBossSkillHandler3.castWarHorn(world, this);
			case 13 -> DeveloperKBossSkillHandler3.castGalaxyMeteor(world, this, target);
			case 14 -> DeveloperKBossSkillHandler3.castSlasherSign(world, this, target);
			case 15 -> accCastTicks = FLAMETHROWER_TICKS;
			case 16 -> DeveloperKBossSkillHandler3.shootBlazeCapeCharge(world, this, target);
			case 17 -> DeveloperKBossSkillHandler3.castRainbowVulcan(world, this, target);
			case 18 -> DeveloperKBossSkillHandler3.castVulcanSmoke(world, this);
			case 19 -> DeveloperKBossSkillHandler3.castDevKBariTrinket(world, this, target);
			case 20 -> DeveloperKBossSkillHandler4.castDevKDruidCloak(world, this, target);
			case 21 -> DeveloperKBossSkillHandler4.castDevKGumihoTails(world, this, target);
			case 22 -> DeveloperKBossSkillHandler4.castDevKFireCape(world, this, target);
			case 23 -> DeveloperKBossSkillHandler4.castDevKIceCape(world, this, target);
			case 24 -> DeveloperKBossSkillHandler4.castDevKKnightCape(world, this, target);
			default -> {
				accCastType = 0;
				accCastTicks = 0;
				return;
			}
		}
		DevKSkillBalance.beginCooldown(this, 3, skill);
		accSkillCooldown = DevKSkillBalance.scaleTicks(this, 200, 120);
	}

	// ------------------------------------------------------------
	// Basic attacks
	// ------------------------------------------------------------

	/**
	 * Basic attacks run only while all three skill kinds are between casts, and always for the
	 * armor clones that may use nothing else.
	 */
	public boolean devKBasicAllMainSkillCooldowns() {
		if (this.getPersistentData().getBoolean("DevKAlterCloneBasicOnly")) {
			return true;
		}
		return skillCooldown > 0 && armorSkillCooldown > 0 && accSkillCooldown > 0;
	}

	public void devKBasicFaceTarget(LivingEntity target) {
		double dx = target.getX() - this.getX();
		double dz = target.getZ() - this.getZ();
		// atan2 gives the angle from +X; subtracting 90 turns it into a yaw where 0 faces +Z.
		float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
		this.setYRot(yaw);
		this.yHeadRot = yaw;
		this.yBodyRot = yaw;
		this.getLookControl().setLookAt(target, 30.0F, 30.0F);
	}

	public void devKBasicLockDashYaw() {
		this.setYRot(dashLockedYaw);
		this.yHeadRot = dashLockedYaw;
		this.yBodyRot = dashLockedYaw;
	}

	public void devKBasicStartMoonwalkRetreat() {
		moonwalkRetreatTicks = 16;
		this.getNavigation().stop();
		setActiveAnimation(13, moonwalkRetreatTicks);
	}

	/**
	 * Backs straight away from the target while still facing it.
	 */
	public void devKBasicTickMoonwalkRetreat(LivingEntity target) {
		moonwalkRetreatTicks--;
		this.getNavigation().stop();
		devKBasicFaceTarget(target);
		Vec3 away = this.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
		if (away.lengthSqr() > 0.001D) {
			away = away.normalize();
			this.setDeltaMovement(away.x * 0.25D, this.getDeltaMovement().y, away.z * 0.25D);
			this.hurtMarked = true;
		}
	}

	/**
	 * 6 seconds at level 1, down to 3 seconds at level 100.
	 */
	public int devKBasicProjectileCooldownTicks() {
		return DevKSkillBalance.scaleTicksSeconds(this, 6.0F, 3.0F);
	}

	private void basicIceShot(LivingEntity target, int lvl) {
		DevKBasicAttackHandler.basicIceShot(this, target, lvl);
	}

	private void basicFireShot(LivingEntity target, int lvl) {
		DevKBasicAttackHandler.basicFireShot(this, target, lvl);
	}

	private void basicStoneShot(LivingEntity target, int lvl) {
		DevKBasicAttackHandler.basicStoneShot(this, target, lvl);
	}

	private void basicPunchKnockback(LivingEntity target, int lvl) {
		DevKBasicAttackHandler.basicPunchKnockback(this, target, lvl);
	}

	private void startBasicBerserkDash(LivingEntity target) {
		DevKBasicAttackHandler.startBasicBerserkDash(this, target);
	}

	private void doMeleeAttack(LivingEntity target) {
		DevKBasicAttackHandler.doMeleeAttack(this, target);
	}

	/**
	 * The long-range dash that brings it back to a target that ran off.
	 */
	private void startBerserkDash(LivingEntity target) {
		DevKBasicAttackHandler.startBasicBerserkDash(this, target);
		berserkCooldown = 200;
	}

	// ------------------------------------------------------------
	// Life
	// ------------------------------------------------------------

	@Override
	public void die(DamageSource source) {
		super.die(source);
		if (this.level() instanceof ServerLevel world) {
			clearBossBar();
			DevKSummonHelper.cleanupForDevK(world, this, BOSS_BAR_RANGE);
		}
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		if (!this.level().isClientSide()) {
			clearBossBar();
		}
		super.remove(reason);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 400.0D)
				.add(Attributes.ARMOR, 10.0D)
				.add(Attributes.ARMOR_TOUGHNESS, 4.0D)
				.add(Attributes.ATTACK_DAMAGE, 6.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.3D)
				.add(Attributes.FOLLOW_RANGE, 64.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
	}
}
