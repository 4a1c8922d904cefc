/*
 * Runs the Jester Hat skill: a cast puts a bounce block two blocks ahead of the player and records
 * it in a shared map that the other handlers read. Each server tick finds each recorded block,
 * following it down if it fell, and clears it when it expires or disappears. Each entity tick
 * launches living entities standing on a block; allies of the caster also get persistent flags, so
 * their next landing sets off a blast that hurts non-allies nearby, and fall damage is cancelled
 * meanwhile. Per-player ticks count down the cooldown and keep a speed modifier in step with the
 * worn hat, and a client tooltip shows the same figures the cast uses.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsjesterProcedure;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class JesterHatHandler {
	/**
	 * One entry per placed block: expireTick is in the game time of that block's level, castPos
	 * keeps the fixed X and Z, and hitBox follows the block down. The caller sets dimension after
	 * construction and before the entry goes into the map.
	 */
	private static class JesterData {
		long expireTick;
		BlockPos castPos;
		AABB hitBox;
		UUID ownerId;
		float blastDmg;
		net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension;

		JesterData(long expireTick, BlockPos castPos, UUID ownerId, float blastDmg) {
			this.expireTick = expireTick;
			this.castPos = castPos;
			this.ownerId = ownerId;
			this.blastDmg = blastDmg;
			// Hit box is 0.75 wide and half a block tall, starting at the block's top face, so it
			// detects feet resting on the block. It runs from +0.125 to +0.875 on X and Z, which
			// keeps it inside the block's own column
			this.hitBox = new AABB(castPos.getX() + 0.125, castPos.getY() + 1.0, castPos.getZ() + 0.125, castPos.getX() + 0.875, castPos.getY() + 1.5, castPos.getZ() + 0.875);
		}

		/**
		 * Rebuilds the same footprint one block above newY; the server tick calls it with the
		 * height where it last found the block.
		 */
		void updateHitBoxY(int newY) {
			this.hitBox = new AABB(castPos.getX() + 0.125, newY + 1.0, castPos.getZ() + 0.125, castPos.getX() + 0.875, newY + 1.5, castPos.getZ() + 0.875);
		}
	}

	/**
	 * Keys are random UUIDs made per cast, so one player can have several blocks active at once;
	 * the owner is kept inside the data.
	 */
	private static final Map<UUID, JesterData> ACTIVE_JESTER_TRAMPOLINES = new ConcurrentHashMap<>();

	/**
	 * Decides both who gets the landing-blast flags and who is spared by the blast. With a null
	 * owner nothing counts as an ally, not even the entity itself. Checks run in order: the owner,
	 * allied players, pets of the owner, armor stands, entity types whose id path contains
	 * "summon" but not "boss" (so "summon_wolf" passes but "summon_boss" does not), persistent
	 * summon flags, and finally owner UUID tags.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player)
			return owner.isAlliedTo(e);
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;
		net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Guard order matters: the cooldown and target spot are checked before tryConsumeGauge, so no
	 * gauge is spent on a cast that would fail.
	 */
	public static void executeServerSkillLogic(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		if (GlobalCastHandler.isCasting(player))
			return;

		// Does nothing when no active Jester Hat is found.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JESTER_HAT.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			if (pData.getInt("JesterHat_CD") > 0)
				return;
			net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) player.level();

			// The look vector is flattened so pitch has no effect; facing +X from x = 10.3 gives x
			// = 12.3, which is block column 12, at the player's own height.
			Vec3 look = player.getLookAngle();
			Vec3 flatLook = new Vec3(look.x, 0, look.z).normalize();
			BlockPos targetPos = BlockPos.containing(player.getX() + (flatLook.x * 2.0), player.getY(), player.getZ() + (flatLook.z * 2.0));
			// Places only where the spot is empty or replaceable, so no block is overwritten and
			// then cleared on expiry
			if (!world.isEmptyBlock(targetPos) && !world.getBlockState(targetPos).canBeReplaced())
				return;
			// Cooldown and spot are checked before the gauge, so gauge is spent only when the skill
			// is off cooldown and has room
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
				return;

			// A missing GearLevel reads as 0, and effectiveLvl lifts it to 1, so an unlevelled hat
			// acts as level 1.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
			float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

			// Level 1 gives 300 ticks, a cooldown of 800 ticks and 15 damage; level 30 gives 300 +
			// 300 = 600 ticks, 800 - 400 = 400 ticks and 15 + 45 = 60 damage. A cdr of 0.25 turns
			// 800 into 600 ticks.
			int durTicks = 300 + Math.round((effectiveLvl - 1) * 10.3448275861f);
			int rawCd = 800 - Math.round((effectiveLvl - 1) * 13.7931034483f);
			int cdTicks = Math.round(rawCd * (1.0f - cdr));

			float baseDmg = 15.0f + ((effectiveLvl - 1) * 1.5517241379f);
			float finalDmg = baseDmg * (1.0f + bonusDmg);

			GlobalCastHandler.lockPlayerCast(player, 14);
			LsmcsumdoneAniProcedure.execute(player);

			// A block id with no registry entry resolves to air, which is why air falls back to
			// the slime block; the server tick repeats this lookup so both agree on the block.
			BlockState jesterBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("lost_saga_item:jester_block")).defaultBlockState();
			if (jesterBlock.isAir())
				jesterBlock = Blocks.SLIME_BLOCK.defaultBlockState();

			world.setBlockAndUpdate(targetPos, jesterBlock);
			JesterData jesterData = new JesterData(world.getGameTime() + durTicks, targetPos, player.getUUID(), finalDmg);
			jesterData.dimension = world.dimension();
			// The key isn't stored anywhere else; entries are only removed by the server tick.
			ACTIVE_JESTER_TRAMPOLINES.put(UUID.randomUUID(), jesterData);

			// The persistent counter is the real cooldown checked above and counted down per tick;
			// the item cooldown only shows it on the client.
			pData.putInt("JesterHat_CD", cdTicks);
			player.getCooldowns().addCooldown(LostSagaItemModItems.JESTER_HAT.get(), cdTicks);
			world.playSound(null, targetPos.getX(), targetPos.getY(), targetPos.getZ(), net.minecraft.sounds.SoundEvents.SLIME_BLOCK_PLACE, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 1.0F);
		});
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// Block lookups and expiry use the state and game time of the level each entry was
		// cast in

		BlockState targetBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("lost_saga_item:jester_block")).defaultBlockState();
		// Must match the block chosen at cast time, or the scan below would never find the
		// trampoline and would drop it at once.
		net.minecraft.world.level.block.Block placedBlock = targetBlock.isAir() ? Blocks.SLIME_BLOCK : targetBlock.getBlock();

		// Follow the trampoline block downwards (it may have fallen); drop entries whose block is gone or expired
		ACTIVE_JESTER_TRAMPOLINES.entrySet().removeIf(entry -> {
			JesterData data = entry.getValue();
			// An entry whose level isn't available is dropped without clearing its block.
			net.minecraft.server.level.ServerLevel world = event.getServer().getLevel(data.dimension);
			if (world == null)
				return true;
			long currentTick = world.getGameTime();
			boolean found = false;
			// Scan from the cast height down to 59 blocks below; the first block of the placed
			// kind is taken as the trampoline, and the scan stops at any other solid block
			for (int y = data.castPos.getY(); y > data.castPos.getY() - 60; y--) {
				BlockPos checkPos = new BlockPos(data.castPos.getX(), y, data.castPos.getZ());
				BlockState state = world.getBlockState(checkPos);
				// Replaceable states such as air let the scan go on downward, so a fallen block is
				// still found under open space.
				if (!state.is(placedBlock) && !state.canBeReplaced())
					break;
				if (state.is(placedBlock)) {
					data.updateHitBoxY(y);
					found = true;
					// Expiry is only checked once the block is found; when it is due, the block is
					// cleared with a puff and the entry removed.
					if (currentTick >= data.expireTick) {
						world.setBlockAndUpdate(checkPos, Blocks.AIR.defaultBlockState());
						LostSagaParticleHelper.force(world, ParticleTypes.POOF, checkPos.getX() + 0.5, checkPos.getY() + 0.5, checkPos.getZ() + 0.5, 3, 0.2, 0.2, 0.2, 0.05);
						return true;
					}
					break;
				}
			}
			// No block found, for example because it was broken or the scan hit another solid
			// block first, drops the entry while leaving the world unchanged.
			return !found;
		});
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity entity))
			return;
		if (entity.level().isClientSide())
			return;

		net.minecraft.nbt.CompoundTag pData = entity.getPersistentData();
		boolean onTrampoline = false;
		JesterData sourceData = null;

		// Shifting the box down 0.2 lets feet resting on the block reach the hit box: feet at y =
		// 65.0 on a block at 64 give a box starting at 64.8, which meets the hit box's 65.0 to
		// 65.5.
		AABB entityFeetBox = entity.getBoundingBox().move(0, -0.2, 0);
		// The first matching entry wins; its damage and owner are used for this bounce.
		for (JesterData data : ACTIVE_JESTER_TRAMPOLINES.values()) {
			if (entity.level().dimension().equals(data.dimension) && entityFeetBox.intersects(data.hitBox)) {
				onTrampoline = true;
				sourceData = data;
				break;
			}
		}

		// Any living entity is launched, foes included, but only while not rising and not already
		// in a jester jump, so one bounce isn't repeated every tick. hurtMarked and hasImpulse
		// make the server send the new velocity to clients.
		if (onTrampoline && entity.getDeltaMovement().y <= 0.0 && !pData.getBoolean("JesterJumping")) {
			entity.setDeltaMovement(entity.getDeltaMovement().x, 2.8, entity.getDeltaMovement().z);
			entity.hasImpulse = true;
			entity.hurtMarked = true;
			entity.fallDistance = 0.0f;
			entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), net.minecraft.sounds.SoundEvents.SLIME_BLOCK_FALL, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.5F);

			if (sourceData != null) {
				net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) entity.level();
				// The owner is looked up among this level's players only, so an owner who is
				// offline or elsewhere gives null and nobody gets the blast flags.
				Player owner = world.getPlayerByUUID(sourceData.ownerId);

				if (isAlly(entity, owner) || entity == owner) {
					// jesterWasInAir starts false so the blast waits for the descent; on this
					// launch tick the entity may still be grounded.
					pData.putBoolean("JesterJumping", true);
					pData.putBoolean("jesterWasInAir", false);
					pData.putFloat("JesterSavedDmg", sourceData.blastDmg);
					if (owner != null)
						pData.putUUID("JesterOwner", owner.getUUID());

					if (entity instanceof Player p)
						LsjesterProcedure.execute(p);
				}
			}
		}

		// Landing logic: a downward tick while airborne arms the blast, touching ground after that
		// fires it, and water or lava ends the jump with no blast.
		if (pData.getBoolean("JesterJumping")) {
			entity.fallDistance = 0.0f;

			if (!entity.onGround() && entity.getDeltaMovement().y < 0) {
				pData.putBoolean("jesterWasInAir", true);
			} else if (entity.onGround() && pData.getBoolean("jesterWasInAir")) {
				pData.putBoolean("JesterJumping", false);
				pData.putBoolean("jesterWasInAir", false);

				if (entity instanceof Player p)
					LsstopProcedure.execute(p);

				net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) entity.level();
				float finalDmg = pData.getFloat("JesterSavedDmg");
				// The owner is looked up again at landing and may be null by now; the damage was
				// saved at launch.
				Player owner = pData.contains("JesterOwner") ? world.getPlayerByUUID(pData.getUUID("JesterOwner")) : null;

				LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, entity.getX(), entity.getY(), entity.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
				world.playSound(null, entity.getX(), entity.getY(), entity.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.8F);

				AABB aabb = entity.getBoundingBox().inflate(2.0D);
				// Allies are judged against the owner, or against the jumping player when the
				// owner is absent; with neither, isAlly is false, so every living thing in range
				// is hit.
				List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aabb, e -> e.isAlive() && !isAlly(e, owner != null ? owner : (entity instanceof Player ? (Player) entity : null)));

				for (LivingEntity t : targets) {
					// Clearing invulnerableTime lets the blast land even on a target hurt a moment
					// ago.
					t.invulnerableTime = 0;
					// Damage is credited to the owner, else to the jumping player, else it is
					// generic.
					if (owner != null)
						t.hurt(world.damageSources().playerAttack(owner), finalDmg);
					else if (entity instanceof Player p1)
						t.hurt(world.damageSources().playerAttack(p1), finalDmg);
					else
						t.hurt(world.damageSources().generic(), finalDmg);

					// Targets are pushed 0.5 outward from the jumper and 1.9 up; one at the
					// jumper's exact X and Z gets only the upward push.
					Vec3 kbDir = new Vec3(t.getX() - entity.getX(), 0, t.getZ() - entity.getZ()).normalize().scale(0.5);
					t.setDeltaMovement(kbDir.x, 1.9, kbDir.z);
					t.hasImpulse = true;
					t.hurtMarked = true;
				}
			} else if (entity.isInWater() || entity.isInLava()) {
				pData.putBoolean("JesterJumping", false);
				pData.putBoolean("jesterWasInAir", false);
				if (entity instanceof Player p)
					LsstopProcedure.execute(p);
			}
		}
	}

	@SubscribeEvent
	public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent event) {
		// The flag is cleared only in the post-tick handler, after the tick's movement, so the
		// landing fall is still cancelled.
		if (event.getEntity().getPersistentData().getBoolean("JesterJumping")) {
			event.setCanceled(true);
			event.setDamageMultiplier(0.0f);
		}
	}

	/**
	 * Runs for each server player each tick, counting JesterHat_CD down by one until it reaches
	 * zero.
	 */
	@SubscribeEvent
	public static void onPlayerTickPost(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		net.minecraft.nbt.CompoundTag pData = player.getPersistentData();

		int cd = pData.getInt("JesterHat_CD");
		if (cd > 0)
			pData.putInt("JesterHat_CD", cd - 1);

		AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "jester_hat_speed");

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JESTER_HAT.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// ADD_MULTIPLIED_BASE adds a share of base speed: level 5 gives 0.05, so base movement
			// speed rises by 5%.
			double speedBonus = effectiveLvl * 0.01;

			// The modifier is replaced only when missing or off by more than 0.001, so a level
			// change updates it without re-adding it every tick; transient modifiers are not
			// saved.
			if (attr != null && (!attr.hasModifier(id) || Math.abs(attr.getModifier(id).amount() - speedBonus) > 0.001)) {
				attr.removeModifier(id);
				attr.addTransientModifier(new AttributeModifier(id, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			}
		}, () -> {
			if (attr != null && attr.hasModifier(id))
				attr.removeModifier(id);
		});
	}

	/**
	 * Item cooldowns are not kept across sessions, so the remaining ticks from persistent data are
	 * shown again on login.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		int cd = player.getPersistentData().getInt("JesterHat_CD");
		if (cd > 0)
			player.getCooldowns().addCooldown(LostSagaItemModItems.JESTER_HAT.get(), cd);
	}

	/**
	 * Client-only tooltip; LOWEST priority lets it edit lines other handlers have already added.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class JesterTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.JESTER_HAT.get())
				return;

			net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Existing slot lines are dropped first so the slot line added below isn't doubled.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// Bonuses come from the viewing player and are zero without one, so the figures match
			// what that player's cast would produce.
			float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
			float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p1 ? GlobalSkillDamageHelper.getDamageBonus(p1) : 0.0f;

			// Same formulas as the cast, in seconds: level 1 shows 40 s cooldown, 15 s duration
			// and 15 damage. The cooldown reduction is applied without the tick rounding the cast
			// uses.
			float rawCdSec = (800.0f - Math.round((effectiveLvl - 1) * 13.7931034483f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float durSec = (300.0f + Math.round((effectiveLvl - 1) * 10.3448275861f)) / 20.0f;
			float rawDmg = (15.0f + ((effectiveLvl - 1) * 1.5517241379f)) * (1.0f + bonusDmg);

			// Whole values lose their decimal, so "40.0" is shown as "40".
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
			String dmgText = String.format(java.util.Locale.ROOT, "%.1f", rawDmg).replace(".0", "");

			// Percentages are truncated, so a cdr of 0.255 shows as -25%.
			String cdrText = cdr > 0.0f ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String bonusText = bonusDmg > 0.0f ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

			String pad = "§r         ";
			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:jester_hat")).withColor(0xFFFFFF));
			// Replaces the name line with a glyph from the hat's font plus the raw level, so an
			// unlevelled hat shows +0 while the stats use level 1.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eJester Hat +" + lvl)));

			// Lines are inserted after the title in this order, ahead of any lines added by other
			// handlers.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Places a trampolin to jump high into the air and land with a powerful blast"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
		}
	}
}
