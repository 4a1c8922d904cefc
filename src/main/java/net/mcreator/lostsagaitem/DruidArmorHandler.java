/*
 * Runs a worn armor's cast skill that grows temporary 20-block trees under enemies and lifts them
 * to the top, and grants passive defense bonuses that scale with the item's GearLevel. castSkill
 * checks the cast, picks ground positions, pays gauge and cooldown, then stores the targets in the
 * player's persistent data with a 12-tick delay. onPlayerTick counts that delay down and calls
 * executeTreeSpawn, which turns the ground to grass, builds the tree, teleports mobs up and
 * registers the tree in ACTIVE_TREES. onDruidTreeServerTick removes each tree 100 ticks later,
 * restores the saved ground and drops or knocks up the mobs, and onDruidPendingKnockup finishes
 * the delayed knockups. While a tree is registered, break events and explosions leave its column
 * alone, and server shutdown tears every tree down.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_saga_item")
public class DruidArmorHandler {

	/**
	 * Shared generator for the tree species roll and the sideways jitter of knockups.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Live trees keyed by their base position, the lowest trunk block. Entries are written on
	 * spawn, scanned by the break and explosion guards, and swept every server tick.
	 */
	private static final Map<BlockPos, DruidTreeData> ACTIVE_TREES = new ConcurrentHashMap<>();

	/**
	 * One registered tree: its level and base, the ground records to put back, the absolute game
	 * tick it expires at, the caster's UUID for ally checks at expiry, and the evolution level
	 * that picks the expiry effect.
	 */
	private static class DruidTreeData {
		final ServerLevel world;
		final BlockPos basePos;
		/**
		 * One compound per ground block turned to grass, holding X/Y/Z, the block id and whatever
		 * DruidCloakHandler.recordBlock adds.
		 */
		final net.minecraft.nbt.ListTag terraformMemory;
		final long expireTick;
		final java.util.UUID ownerUUID;
		final int evo;

		DruidTreeData(ServerLevel world, BlockPos basePos, net.minecraft.nbt.ListTag terraformMemory, long expireTick, java.util.UUID ownerUUID, int evo) {
			this.world = world;
			this.basePos = basePos;
			this.terraformMemory = terraformMemory;
			this.expireTick = expireTick;
			this.ownerUUID = ownerUUID;
			this.evo = evo;
		}
	}

	/**
	 * Fixed ids let onPlayerTick find, compare and replace its own transient modifiers instead of
	 * stacking new ones.
	 */
	private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "druid_def_armor");
	private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "druid_def_tough");
	private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "druid_def_kb");

	/**
	 * True for entities the skill must not target, lift or launch. A null owner makes nobody an
	 * ally, so every living entity in range is affected.
	 */
	private static boolean isAlly(net.minecraft.world.entity.Entity e, net.minecraft.world.entity.player.Player owner) {
		if (owner == null) return false;
		if (e == owner) return true;

		if (e instanceof net.minecraft.world.entity.player.Player p) {
		return owner.isAlliedTo(p);
	}
	if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

		// Armor stands always count as allies, so they are never picked or lifted.
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

		// Matches on the registry path, so for example a type path containing "summon" is spared
		// unless it also contains "boss".
		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss")) return true;

		CompoundTag nbt = e.getPersistentData();

	if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
	if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
	if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

	return false;
}

	/**
	 * Entry point for the cast. It returns silently while another cast runs, when the armor is not
	 * active, or during cooldown or a pending spawn. Gauge and cooldown are only paid after at
	 * least one position with room for a tree is found.
	 */
	public static void castSkill(ServerPlayer player) {
		if (GlobalCastHandler.isCasting(player)) return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_ARMOR.get())
		.ifPresent(result -> {

		CompoundTag pData = player.getPersistentData();

	// The delay check blocks a second cast while the previous trees have not spawned yet.
	if (pData.getInt("DruidArmor_CD") > 0 || pData.getInt("DruidArmor_AnimDelay") > 0) {
		return;
	}

	ServerLevel world = (ServerLevel) player.level();

	CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
	int lvl = itemTag.getInt("GearLevel");
	// Evolution is clamped to 0..3, so a stored 5 acts as 3, and a GearLevel of 0 is treated as
	// level 1 for the cooldown.
	int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
	int effectiveLvl = Math.max(1, lvl);

	List<BlockPos> targetPositions = new ArrayList<>();

	// Evolution 3 targets every non-ally within 12 blocks sideways and 5 vertically of the
	// player's box, nearest first, capped at 20 trees.
	if (evo >= 3) {
		AABB area = player.getBoundingBox().inflate(12.0D, 5.0D, 12.0D);
		java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && e.isAlive() && !isAlly(e, player));

		targets.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));

		for (LivingEntity target : targets) {
			if (targetPositions.size() >= 20) break;
			BlockPos pos = target.blockPosition();
			// Walks down through empty blocks so a tree under an airborne target starts on the
			// ground, stopping at the world's minimum build height.
			while (world.isEmptyBlock(pos.below()) && pos.getY() > world.getMinBuildHeight()) {
				pos = pos.below();
			}
			targetPositions.add(pos);
		}
	} else {
		// Below evolution 3 one tree is placed, aimed along a 20-block ray from the eyes.
		double reach = 20.0D;
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = start.add(look.scale(reach));

		LivingEntity lockedTarget = null;
		double closestDist = Double.MAX_VALUE;

		// Candidates come from the player's box swept along the ray. Each entity's box, grown by
		// 0.5, must intersect the ray segment, and the closest by squared distance to the player
		// wins. This test does not check for blocks in between.
		AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);
		for (net.minecraft.world.entity.Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
			if (e == player || !e.isAlive() || isAlly(e, player)) continue;
			AABB hitBox = e.getBoundingBox().inflate(0.5D);
			if (hitBox.clip(start, end).isPresent()) {
				double d = player.distanceToSqr(e);
				if (d < closestDist) {
					closestDist = d;
					lockedTarget = (LivingEntity) e;
				}
			}
		}

		BlockPos targetPos = null;
		if (lockedTarget != null) {
			targetPos = lockedTarget.blockPosition();
			while (world.isEmptyBlock(targetPos.below()) && targetPos.getY() > world.getMinBuildHeight()) {
				targetPos = targetPos.below();
			}
		} else {
			// With no entity hit, the first solid block on the ray is used, and the tree goes in
			// the position directly above that block.
			BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			if (hit.getType() != HitResult.Type.MISS) {
				targetPos = hit.getBlockPos().above();
			}
		}

		if (targetPos != null) targetPositions.add(targetPos);
	}

	if (targetPositions.isEmpty()) {
		player.displayClientMessage(Component.literal("§c[!] No target or ground in sight!"), true);
		return;
	}

	List<BlockPos> validPositions = new ArrayList<>();
	for (BlockPos targetPos : targetPositions) {
		boolean hasSpace = true;
		// Each base needs the 21 positions above it to be air or replaceable. The base itself is
		// not checked, and failing positions are dropped while the rest go ahead.
		for (int i = 1; i <= 21; i++) {
			BlockState state = world.getBlockState(targetPos.above(i));
			if (!state.isAir() && !state.canBeReplaced()) {
				hasSpace = false;
				break;
			}
		}
		if (hasSpace) validPositions.add(targetPos);
	}

	if (validPositions.isEmpty()) {
	player.displayClientMessage(Component.literal("§c[!] Not enough space above! (Needs 21 blocks)"), true);
	return;
}

// Gauge is taken only after all checks pass. If it cannot be paid, the cast ends with no cooldown
// set.
if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
		// Cooldown in ticks: level 1 gives 600 (30 s); level 15 gives 600 − round(14·300/29 =
		// 144.83) = 455; level 30 gives 300. It keeps falling above 30. Armor CDR then scales it,
		// e.g. 455 with 0.2 CDR becomes 364.
		int rawCd = 600 - Math.round((effectiveLvl - 1) * 300.0F / 29.0F);
		int finalCd = Math.round(rawCd * (1.0F - cdr));

		// The persistent counter, decremented in onPlayerTick, is what blocks casting. The item
		// cooldown only shows it and is reapplied on login.
		pData.putInt("DruidArmor_CD", finalCd);
		player.getCooldowns().addCooldown(LostSagaItemModItems.DRUID_ARMOR.get(), finalCd);
	// The 14-tick cast lock outlasts the 12-tick spawn delay.
	GlobalCastHandler.lockPlayerCast(player, 14);

	LsbuffprayProcedure.execute(player);

	world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT, net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.8F);

	// Positions are saved as X/Y/Z compounds. Evolution is cached too, so the delayed spawn uses
	// the cast-time value even if the armor changes within the delay.
	net.minecraft.nbt.ListTag targetList = new net.minecraft.nbt.ListTag();
	for (BlockPos pos : validPositions) {
		CompoundTag posTag = new CompoundTag();
		posTag.putInt("X", pos.getX());
		posTag.putInt("Y", pos.getY());
		posTag.putInt("Z", pos.getZ());
		targetList.add(posTag);
	}

	pData.put("DruidTree_Targets", targetList);
	pData.putInt("DruidEvoCache", evo);
	// onPlayerTick spawns the trees on the tick that reads 1, the 12th player tick after the cast.
	pData.putInt("DruidArmor_AnimDelay", 12);
});
}

@net.neoforged.bus.api.SubscribeEvent
public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
	if (event.getEntity() instanceof ServerPlayer player) {
		// Puts the item's cooldown display back in line with the saved tick counter when the
		// player joins.
		int cd = player.getPersistentData().getInt("DruidArmor_CD");
if (cd > 0) {
		player.getCooldowns().addCooldown(LostSagaItemModItems.DRUID_ARMOR.get(), cd);
	}
}
}

@net.neoforged.bus.api.SubscribeEvent
	@SuppressWarnings({"resource", "deprecation"})
public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
	if (!(event.getEntity() instanceof ServerPlayer player)) return;
	if (player.level().isClientSide()) return;

	ServerLevel world = (ServerLevel) player.level();
	CompoundTag nbt = player.getPersistentData();

	net.minecraft.world.entity.ai.attributes.AttributeInstance armorAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
	net.minecraft.world.entity.ai.attributes.AttributeInstance toughAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
	net.minecraft.world.entity.ai.attributes.AttributeInstance kbAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);

	LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_ARMOR.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
	int effectiveLvl = Math.max(1, lvl);

	// Bonuses grow from level 1; for example, level 10 gives 9·0.334 = 3.006 armor, 1.503
	// toughness and 0.09 knockback resistance.
	double armorBonus = (effectiveLvl - 1) * 0.334D;
	double toughBonus = (effectiveLvl - 1) * 0.167D;
	double kbBonus = (effectiveLvl - 1) * 0.01D;

		// The modifier is rebuilt only when it is missing or off by more than 0.001. At level 1 it
		// stays absent, so this branch removes and adds nothing.
		if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) ||
		Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001D)) {
	armorAttr.removeModifier(DEF_ARMOR_ID);
	if (effectiveLvl > 1) {
		armorAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
		DEF_ARMOR_ID, armorBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
	}
}
	if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) ||
		Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001D)) {
	toughAttr.removeModifier(DEF_TOUGH_ID);
	if (effectiveLvl > 1) {
		toughAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
		DEF_TOUGH_ID, toughBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
	}
}
	if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) ||
		Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001D)) {
	kbAttr.removeModifier(DEF_KB_ID);
	if (effectiveLvl > 1) {
		kbAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
		DEF_KB_ID, kbBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
	}
}
},
	() -> {
		// With the armor not active, all three bonuses are stripped.
		if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
	if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
	if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
});

	int cd = nbt.getInt("DruidArmor_CD");
		// Stops at zero, which ends the cooldown; it never goes negative.
		if (cd > 0) nbt.putInt("DruidArmor_CD", cd - 1);

	int delay = nbt.getInt("DruidArmor_AnimDelay");
		if (delay > 0) {
		nbt.putInt("DruidArmor_AnimDelay", delay - 1);

		// Reading 1 means the counter was just set to 0, so this is the single spawn tick. Every
		// stored position gets its own tree, and the list and evolution cache are deleted
		// afterwards.
		if (delay == 1) {
			int evo = Math.max(0, Math.min(3, nbt.getInt("DruidEvoCache")));
			if (nbt.contains("DruidTree_Targets")) {
				net.minecraft.nbt.ListTag targets = nbt.getList("DruidTree_Targets", 10);
				for (int idx = 0; idx < targets.size(); idx++) {
					CompoundTag posTag = targets.getCompound(idx);
					BlockPos basePos = new BlockPos(posTag.getInt("X"), posTag.getInt("Y"), posTag.getInt("Z"));
					executeTreeSpawn(world, player, basePos, nbt, evo);
				}
				nbt.remove("DruidTree_Targets");
				nbt.remove("DruidEvoCache");
			} else {
				// Without a target list, one base is read from separate coordinate keys.
				int tX = nbt.getInt("DruidTree_TargetX");
				int tY = nbt.getInt("DruidTree_TargetY");
				int tZ = nbt.getInt("DruidTree_TargetZ");
				BlockPos basePos = new BlockPos(tX, tY, tZ);
				executeTreeSpawn(world, player, basePos, nbt, evo);
			}
		}
	}

	// A second countdown kept in player data. On its last tick the tree at DruidTreeX/Y/Z is
	// removed, ground saved under DruidTreeTerraform is restored, the map entry is dropped and
	// non-allies on top get a small upward push.
	int treeTimer = nbt.getInt("DruidActiveTreeTimer");
		if (treeTimer > 0) {
		nbt.putInt("DruidActiveTreeTimer", treeTimer - 1);
		if (treeTimer == 1) {

			int baseX = nbt.getInt("DruidTreeX");
			int baseY = nbt.getInt("DruidTreeY");
			int baseZ = nbt.getInt("DruidTreeZ");
			BlockPos basePos = new BlockPos(baseX, baseY, baseZ);

			removeTree(world, basePos);
			restoreTerraform(world, nbt);
			ACTIVE_TREES.remove(basePos);

			LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.COMPOSTER,
			baseX, baseY + 10, baseZ, 100, 3.0D, 10.0D, 3.0D, 0.1D);
			world.playSound(null, basePos, net.minecraft.sounds.SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);

			// Box from 18 to 23 above the base, spanning 3 blocks each side, around the height
			// lifted mobs are placed at (base + 20.5).
			AABB topArea = new AABB(baseX - 3.0D, baseY + 18.0D, baseZ - 3.0D, baseX + 3.0D, baseY + 23.0D, baseZ + 3.0D);
			java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, topArea, e -> !isAlly(e, player));
			for (LivingEntity t : targets) {
				t.setDeltaMovement(t.getDeltaMovement().add(0.0D, 0.2D, 0.0D));
				t.hurtMarked = true;
			}
		}
	}
}

/**
 * The order matters: ground is recorded before it is replaced, the tree is built, then mobs are
 * lifted, and last the tree is registered.
 */
private static void executeTreeSpawn(ServerLevel world, ServerPlayer player, BlockPos basePos, CompoundTag nbt, int evo) {
	// 0 is oak, 1 spruce and 2 jungle, as mapped in buildTreeBlocks.
	int treeType = RANDOM.nextInt(3);

	net.minecraft.nbt.ListTag blockMemory = new net.minecraft.nbt.ListTag();
	BlockPos groundCenter = basePos.below();
	int radius = 2;
	int radiusSqr = radius * radius;

	for (int x = -radius; x <= radius; x++) {
		for (int z = -radius; z <= radius; z++) {
			// A radius-2 disk on the layer below the base covers 13 columns: 5 at x = 0, 3 at each
			// x = ±1 and 1 at each x = ±2.
			if (x * x + z * z <= radiusSqr) {
				BlockPos targetPos = groundCenter.offset(x, 0, z);
				BlockState state = world.getBlockState(targetPos);

				// Only exposed solid ground is swapped to grass. The block id, state and any block
				// entity data are saved so that expiry can put them back.
				if (state.isSolid() && !state.is(Blocks.GRASS_BLOCK) && !world.getBlockState(targetPos.above()).isSolid()) {
					CompoundTag bData = new CompoundTag();
					bData.putInt("X", targetPos.getX());
					bData.putInt("Y", targetPos.getY());
					bData.putInt("Z", targetPos.getZ());
					bData.putString("State", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
					DruidCloakHandler.recordBlock(world, targetPos, state, bData);
					blockMemory.add(bData);
					world.setBlockAndUpdate(targetPos, Blocks.GRASS_BLOCK.defaultBlockState());
				}
			}
		}
	}

	buildTreeBlocks(world, basePos, treeType);

	// Catches non-allies standing from one block below to three above the base, within 2 blocks
	// sideways.
	AABB liftArea = new AABB(basePos.getX() - radius, basePos.getY() - 1.0D, basePos.getZ() - radius, basePos.getX() + radius, basePos.getY() + 3.0D, basePos.getZ() + radius);
	java.util.List<LivingEntity> caughtMobs = world.getEntitiesOfClass(LivingEntity.class, liftArea, e -> !isAlly(e, player));

	for (LivingEntity t : caughtMobs) {
		// Mobs keep their x and z. Their velocity is cleared so earlier motion does not carry them
		// off the top.
		t.teleportTo(t.getX(), basePos.getY() + 20.5D, t.getZ());
		t.setDeltaMovement(0.0D, 0.0D, 0.0D);

		if (evo >= 1) {
			// From evolution 1 the lifted mob is rooted for 100 ticks, the same span as the tree's
			// lifetime.
			NewRootEffectHandler.applyNewRoot(t, 100);
		}
	}

	LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
	basePos.getX(), basePos.getY(), basePos.getZ(), 50, 1.5D, 10.0D, 1.5D, 0.1D);

	world.playSound(null, basePos, net.minecraft.sounds.SoundEvents.CHORUS_FLOWER_GROW, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 1.0F);

	// Simpan data pohon ke Map Global
	ACTIVE_TREES.putIfAbsent(basePos, new DruidTreeData(world, basePos, blockMemory, world.getGameTime() + 100L, player.getUUID(), evo));
}

	// Server Tick untuk menghapus pohon yang sudah habis waktunya
	@net.neoforged.bus.api.SubscribeEvent
	public static void onDruidTreeServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
		// Expired bases are collected and removed once the sweep ends.
		java.util.List<BlockPos> removeList = new java.util.ArrayList<>();

		ACTIVE_TREES.forEach((basePos, data) -> {
			// Each tree checks its own level's game time.
			if (data.world.getGameTime() >= data.expireTick) {
				removeTree(data.world, data.basePos);
				restoreTerraform(data.world, data.terraformMemory);

				int baseX = data.basePos.getX();
				int baseY = data.basePos.getY();
				int baseZ = data.basePos.getZ();

				// Null when the caster is not in that level. isAlly then treats every entity on
				// top as a target.
				net.minecraft.world.entity.player.Player owner = data.world.getPlayerByUUID(data.ownerUUID);

				LostSagaParticleHelper.force(data.world, net.minecraft.core.particles.ParticleTypes.COMPOSTER,
				baseX, baseY + 10, baseZ, 100, 3.0D, 10.0D, 3.0D, 0.1D);
				data.world.playSound(null, data.basePos, net.minecraft.sounds.SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
				net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);

				AABB topArea = new AABB(baseX - 3.0D, baseY + 18.0D, baseZ - 3.0D, baseX + 3.0D, baseY + 23.0D, baseZ + 3.0D);
				java.util.List<LivingEntity> targets = data.world.getEntitiesOfClass(LivingEntity.class, topArea, e -> !isAlly(e, owner));
				for (LivingEntity t : targets) {
					// Lepas efek Root
					if (t.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) {
						t.removeEffect(LostSagaItemModMobEffects.NEW_ROOT);
					}

					// Knockup tertunda
					if (data.evo >= 2) {
						// From evolution 2 the launch is handed to onDruidPendingKnockup through
						// the mob's persistent data.
						double y = 3.0D;
						net.minecraft.nbt.CompoundTag tData = t.getPersistentData();
						// Beri jeda 2 tick sebelum diberi momentum baru
						tData.putInt("DruidPendingKnockupTicks", 2);
						tData.putDouble("DruidPendingKnockupY", y);
					} else {
						// Base mode
						t.setDeltaMovement(t.getDeltaMovement().add(0.0D, 0.2D, 0.0D));
						t.hurtMarked = true;
					}
				}
				removeList.add(data.basePos);
			}
		});

		removeList.forEach(ACTIVE_TREES::remove);
	}

	@net.neoforged.bus.api.SubscribeEvent
	public static void onDruidServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
		// All trees are removed and their ground restored because the map lives only in memory and
		// would be lost with the server.
		ACTIVE_TREES.forEach((basePos, data) -> {
			removeTree(data.world, data.basePos);
			restoreTerraform(data.world, data.terraformMemory);
		});
		ACTIVE_TREES.clear();
	}

	@net.neoforged.bus.api.SubscribeEvent
	public static void onDruidPendingKnockup(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
	// Runs for every entity tick on the server, but only entities with a pending counter go
	// further.
	if (!(event.getEntity() instanceof net.minecraft.world.entity.LivingEntity target)) return;
	if (target.level().isClientSide()) return;

	net.minecraft.nbt.CompoundTag data = target.getPersistentData();
		int ticks = data.getInt("DruidPendingKnockupTicks");
	if (ticks <= 0) return;

		// Hapus Root sepenuhnya
		if (target.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) {
		target.removeEffect(LostSagaItemModMobEffects.NEW_ROOT);
	}

	// A counter of 2 drops to 1 on the first tick and launches on the second, with the root
	// removed on each of those ticks.
	if (ticks > 1) {
		data.putInt("DruidPendingKnockupTicks", ticks - 1);
	} else {
		double y = 3.0D;
		// Each horizontal component is jittered within [-0.4, 0.4), and the vertical launch is a
		// fixed 3.0.
		double x = (RANDOM.nextDouble() - 0.5D) * 0.8D;
		double z = (RANDOM.nextDouble() - 0.5D) * 0.8D;

		target.setNoGravity(false); // Pastikan gravitasi target normal
		target.setDeltaMovement(x, y, z);
		target.fallDistance = 0.0F; // Reset kalkulasi kerusakan jatuh
		target.hurtMarked = true;

		// Removing the keys makes the launch happen only once.
		data.remove("DruidPendingKnockupTicks");
		data.remove("DruidPendingKnockupY");
	}
}

	/**
	 * Only replaceable positions are overwritten, so blocks already in the way stay put. Flag 3
	 * notifies neighbours and sends the change to clients.
	 */
	private static void buildTreeBlocks(ServerLevel world, BlockPos base, int treeType) {
		Block logType = Blocks.OAK_LOG;
		Block leafType = Blocks.OAK_LEAVES;
		if (treeType == 1) {
			logType = Blocks.SPRUCE_LOG;
			leafType = Blocks.SPRUCE_LEAVES;
		} else if (treeType == 2) {
			logType = Blocks.JUNGLE_LOG;
			leafType = Blocks.JUNGLE_LEAVES;
		}
		BlockState log = logType.defaultBlockState();
		BlockState leaf = leafType.defaultBlockState();
		// The trunk fills 20 layers, from the base through base + 19.
		for (int i = 0; i < 20; i++) {
			if (world.getBlockState(base.above(i)).canBeReplaced()) world.setBlock(base.above(i), log, 3);
		}
		for (int dy = 15; dy <= 21; dy++) {
			// Leaves fill layers 15–21: 5×5 up to 18 and 3×3 from 19. Below layer 20 the trunk
			// column is skipped, so the centre at 20 and 21 forms a cap. Corners are dropped on
			// even layers (16, 18, 20).
			int radius = dy >= 19 ? 1 : 2;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (dx == 0 && dz == 0 && dy < 20) continue;
					if (Math.abs(dx) == radius && Math.abs(dz) == radius && dy % 2 == 0) continue;
					BlockPos leafPos = base.offset(dx, dy, dz);
					if (world.getBlockState(leafPos).canBeReplaced()) {
						world.setBlock(leafPos, leaf, 3);
					}
				}
			}
		}
	}

	/**
	 * Clears every oak, spruce or jungle log or leaf block in the 5×5 box from the base to base +
	 * 21, whether the tree placed it or not. Other blocks are left alone.
	 */
	private static void removeTree(ServerLevel world, BlockPos base) {
		for (int dy = 0; dy <= 21; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					BlockPos pos = base.offset(dx, dy, dz);
					BlockState state = world.getBlockState(pos);
					if (state.is(Blocks.OAK_LOG) || state.is(Blocks.SPRUCE_LOG) || state.is(Blocks.JUNGLE_LOG)
					|| state.is(Blocks.OAK_LEAVES) || state.is(Blocks.SPRUCE_LEAVES) || state.is(Blocks.JUNGLE_LEAVES)) {
						world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
					}
				}
			}
		}
	}

	/**
	 * Player-data form: it restores the list under DruidTreeTerraform, then deletes it so the same
	 * records are not applied again.
	 */
	private static void restoreTerraform(ServerLevel world, CompoundTag nbt) {
		if (nbt.contains("DruidTreeTerraform")) {
			restoreTerraform(world, nbt.getList("DruidTreeTerraform", 10));
			nbt.remove("DruidTreeTerraform");
		}
	}

	/**
	 * Restores records in list order, each one through DruidCloakHandler.restoreBlock.
	 */
	private static void restoreTerraform(ServerLevel world, net.minecraft.nbt.ListTag memory) {
	for (int i = 0; i < memory.size(); i++) {
		CompoundTag blockData = memory.getCompound(i);
		BlockPos p = new BlockPos(blockData.getInt("X"), blockData.getInt("Y"), blockData.getInt("Z"));
		// The full state and any block entity data come back; a record holding only the block id
		// gives its default state.
		DruidCloakHandler.restoreBlock(world, p, blockData);
	}
}

	// Cek area 5x5x23 untuk Anti-Break Events
	private static boolean isProtectedTreePart(BlockPos pos) {
		// A position counts when it is within 2 blocks sideways of any registered base and between
		// the grass layer (base − 1) and base + 21. Every active tree is checked in turn.
		for (BlockPos basePos : ACTIVE_TREES.keySet()) {
			if (pos.getY() >= basePos.getY() - 1 && pos.getY() <= basePos.getY() + 21) {
				int dx = Math.abs(pos.getX() - basePos.getX());
				int dz = Math.abs(pos.getZ() - basePos.getZ());
				if (dx <= 2 && dz <= 2) return true;
			}
		}
		return false;
	}

	@net.neoforged.bus.api.SubscribeEvent
	public static void onBlockBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
		// Cancelling keeps the blocks that removeTree and restoreTerraform will reset later in
		// place.
		if (isProtectedTreePart(event.getPos())) event.setCanceled(true);
	}

	@net.neoforged.bus.api.SubscribeEvent
	public static void onExplosionDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
		java.util.List<BlockPos> protectedBlocks = new java.util.ArrayList<>();
		for (BlockPos pos : event.getAffectedBlocks()) {
			if (isProtectedTreePart(pos)) protectedBlocks.add(pos);
		}
	// Only the protected positions are taken out of the blast list; the rest of the explosion
	// still happens.
	event.getAffectedBlocks().removeAll(protectedBlocks);
}

	/**
	 * Registered on the client only, since it reads client key state and builds display text.
	 */
	@net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class DruidArmorTooltip {
		@net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
		public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
			net.minecraft.world.item.ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.DRUID_ARMOR.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");

				int effectiveLvl = Math.max(1, lvl);

				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0F;

				// Same formula as castSkill, in seconds: level 1 gives 600/20 = 30.0, and level 15
				// gives 455/20 = 22.75, shown as "22.8".
				float rawCdSec = (600.0F - Math.round((effectiveLvl - 1) * 300.0F / 29.0F)) / 20.0F;
				float finalCdSec = rawCdSec * (1.0F - cdr);
				// Dropping ".0" turns "30.0" into "30" while "22.8" stays.
				String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
				// CDR is shown as a whole percent, cut off rather than rounded, and only when
				// above zero.
				String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

				net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\ue001")
				.withStyle((java.util.function.UnaryOperator<net.minecraft.network.chat.Style>) s -> s
				.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:druid_armor"))
				.withColor(0xFFFFFF));

				String nameColor = evo > 0 ? "§d" : "§e";
				String evoSuffix = evo > 0 ? " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III") : "";

				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Druid Armor +" + lvl + evoSuffix)));

				String pad = "§r         ";
				int i = 1;
				// New lines go in from index 1 in order, pushing the remaining lines down.
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
				event.getToolTip().add(i++, Component.literal(pad));

				event.getToolTip().add(i++, Component.literal("§fCast: Summon giant tree to lift enemies"));
				event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));

				// The evolution list shows only while Shift is held, otherwise a hint is shown.
				if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
					event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
					event.getToolTip().add(i++, Component.literal("§7Evo I : Root Target"));
					event.getToolTip().add(i++, Component.literal("§7Evo II : Knockup Effect"));
					event.getToolTip().add(i++, Component.literal("§7Evo III : All Target"));
				} else {
					event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
				}
			}
		}
	}
	}
