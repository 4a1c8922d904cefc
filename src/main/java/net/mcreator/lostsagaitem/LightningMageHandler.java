/*
 * Turns the lightning mage staff into a two-skill weapon on the server. Melee hits and left-clicks
 * on blocks are cancelled and replaced by a chain bolt that jumps through up to three enemies.
 * Right-clicks cast a thunderstorm on several enemies near the aimed target, or near the player if
 * nothing is aimed at. Both skills scale damage, target count and cooldown linearly with the
 * stack's stored gear level, and both use isAlly to skip the user, teammates, owned pets, armor
 * stands and tagged summons. The left skill's delay is a tick counter in the player's persistent
 * data, while the right skill uses the item cooldown plus a gauge cost; a nested client handler
 * rebuilds the tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfiremageProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LightningMageHandler {
	/**
	 * Delay in ticks written to the player's "LightningMage_LCD" tag when a chain bolt fires and
	 * decremented once per tick by onPlayerTick, so 30 ticks is 1.5 seconds at 20 ticks per
	 * second.
	 */
	private static final int L_CLICK_DELAY_TICKS = 30;
	/**
	 * Gauge amount the thunderstorm asks LostSagaGaugeHandler.tryConsumeGauge to take before it is
	 * cast.
	 */
	private static final double GAUGE_COST = 2.0D;
	private static final double L_RANGE = 24.0D;
	/**
	 * Half-size of the cube searched around the previous chain target, so a jump can reach
	 * somewhat farther than 8 blocks toward a corner.
	 */
	private static final double CHAIN_RANGE = 8.0D;
	private static final double R_SCAN_RANGE = 28.0D;

	private static boolean isLightningMageStaff(ItemStack stack) {
		return stack.getItem() == LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get();
	}

	/**
	 * Reads "GearLevel" from the stack's custom data and clamps it to 0..30; a stack with no
	 * custom data, or no such key, gives 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
		}
		return 0;
	}

	/**
	 * Level 0 is raised to 1, so an unupgraded staff uses level-1 stats.
	 */
	private static int getEffectiveLevel(int lvl) {
		return Math.max(1, Math.min(30, lvl));
	}

	/**
	 * Linear interpolation where level 1 gives min and level 30 gives max. For example, left
	 * damage at level 15 is 4 + 14 * (11 / 29) ≈ 9.31.
	 */
	private static float scaleStat(float min, float max, int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		return min + (effectiveLvl - 1) * ((max - min) / 29.0F);
	}

	private static float getLeftDamage(int lvl) {
		return scaleStat(4.0F, 15.0F, lvl);
	}

	private static float getRightDamage(int lvl) {
		return scaleStat(7.0F, 45.0F, lvl);
	}

	/**
	 * Rounded after scaling: level 1 gives 3, level 15 gives 3 + 14 * 7 / 29 ≈ 6.38 → 6, and level
	 * 30 gives 10.
	 */
	private static int getRightMaxTarget(int lvl) {
		return Math.max(3, Math.round(scaleStat(3.0F, 10.0F, lvl)));
	}

	/**
	 * Seconds fall from 5 to 2.5 as the level rises and are converted to ticks. Level 1 gives 100
	 * ticks, level 15 gives ≈3.79 s → 76 ticks, and level 30 gives 50 ticks.
	 */
	private static int getRightCooldownTicks(int lvl) {
		float sec = scaleStat(5.0F, 2.5F, lvl);
		return Math.max(1, Math.round(sec * 20.0F));
	}

	/**
	 * Formats with one decimal and drops a trailing ".0", so 9.31 shows as "9.3" and 15.0 shows as
	 * "15".
	 */
	private static String clean(float value) {
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * Allies are never hit by either skill. The caster counts as an ally, so area searches that
	 * include the player skip them.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null) return false;
		if (e == owner) return true;
		if (e instanceof Player p) return owner.isAlliedTo(p);

		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
			return true;
		}
		// Armor stands count as allies, so they are never chosen or damaged.
		if (e instanceof ArmorStand) return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();

		// Summon-type entities, other than boss ones, match on the same three owner UUID keys that
		// the general checks below also test.
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
			if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
			if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
		}

		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
		if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

		return false;
	}

	/**
	 * Entry point for both left-click paths. It fires only when the staff is in the main hand and
	 * the delay counter has reached 0.
	 */
	public static void handleClientLeftClick(ServerPlayer player) {
		if (player == null || player.level().isClientSide()) return;
		if (!isLightningMageStaff(player.getMainHandItem())) return;

		CompoundTag data = player.getPersistentData();
		if (data.getInt("LightningMage_LCD") > 0) return;

		shootChainLightning(player);
	}

	/**
	 * Repeats the staff and delay checks, then arms the delay before any targeting, so the delay
	 * applies even when the bolt misses.
	 */
	private static void shootChainLightning(ServerPlayer player) {
		if (!isLightningMageStaff(player.getMainHandItem())) return;

		CompoundTag data = player.getPersistentData();
		if (data.getInt("LightningMage_LCD") > 0) return;
		data.putInt("LightningMage_LCD", L_CLICK_DELAY_TICKS);

		// Clears the swing state so the staff shows no arm-swing animation for the cast.
		player.swinging = false;
		player.swingTime = 0;

		ServerLevel world = player.serverLevel();
		int lvl = getGearLevel(player.getMainHandItem());
		// Damage is computed once for the whole chain, and each target in the chain takes this
		// same amount.
		float damage = getLeftDamage(lvl) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player));
		LsfiremageProcedure.execute(player);

		LivingEntity first = findTargetInSight(world, player, L_RANGE);
		// With no enemy along the look ray, draws a spark line to full range and plays a miss
		// sound without hitting anything.
		if (first == null) {
			strikeVisual(world, player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().normalize().scale(L_RANGE)));
			world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 0.5F, 1.8F);
			return;
		}

		List<LivingEntity> chain = new ArrayList<>();
		Set<LivingEntity> used = new HashSet<>();
		chain.add(first);
		used.add(first);
		LivingEntity current = first;

		// Jump to up to two more targets, each from the previous one
		for (int i = 1; i < 3; i++) {
			LivingEntity next = findNearestChainTarget(world, player, current, used, CHAIN_RANGE);
			if (next == null) break;
			chain.add(next);
			used.add(next);
			current = next;
		}

		Vec3 lastPos = player.getEyePosition();
		// Each segment runs from the previous point to the target's mid-height. The first segment
		// starts at the player's eyes, so the sparks form a connected zig-zag.
		for (LivingEntity target : chain) {
			strikeVisual(world, lastPos, target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D));
			applyLightningHit(world, player, target, damage, false);
			lastPos = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
		}

		world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.75F, 1.6F);
	}

	/**
	 * Gathers living entities in a box swept along the look direction and keeps those whose
	 * slightly enlarged hitbox the eye ray crosses. Among these, it picks the one nearest to the
	 * player's position, not the first one along the ray.
	 */
	private static LivingEntity findTargetInSight(ServerLevel world, ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		Vec3 end = start.add(look.scale(range));
		AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.2D);
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;

		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (!target.isAlive() || isAlly(target, player)) continue;
			// clip returns empty when the segment from start to end misses the inflated box, so
			// the 0.6 margin makes aiming more forgiving.
			if (target.getBoundingBox().inflate(0.6D).clip(start, end).isEmpty()) continue;
			double dist = player.distanceToSqr(target);
			if (dist < bestDist) {
				bestDist = dist;
				best = target;
			}
		}
		return best;
	}

	/**
	 * The used set stops the chain from revisiting a target. The nearest candidate is measured
	 * from the previous link, not from the player.
	 */
	private static LivingEntity findNearestChainTarget(ServerLevel world, Player owner, LivingEntity from, Set<LivingEntity> used, double range) {
		AABB box = from.getBoundingBox().inflate(range);
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (!target.isAlive() || used.contains(target) || isAlly(target, owner)) continue;
			double dist = from.distanceToSqr(target);
			if (dist < bestDist) {
				bestDist = dist;
				best = target;
			}
		}
		return best;
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		CompoundTag data = player.getPersistentData();
		// Counts the left-click delay down by one each tick and stops at 0. The count runs whether
		// or not the staff is held.
		int lcd = data.getInt("LightningMage_LCD");
		if (lcd > 0) data.putInt("LightningMage_LCD", lcd - 1);

		if (isLightningMageStaff(player.getMainHandItem())) {
			player.swinging = false;
			player.swingTime = 0;
		}
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!isLightningMageStaff(player.getMainHandItem())) return;

		// Cancelling stops the vanilla melee hit, so the chain bolt is the staff's only left-click
		// damage.
		event.setCanceled(true);
		player.swinging = false;
		player.swingTime = 0;
		handleClientLeftClick(player);
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!isLightningMageStaff(player.getMainHandItem())) return;

		// Block left-clicks are cancelled as well, so the staff does not mine and the chain bolt
		// fires instead.
		event.setCanceled(true);
		player.swinging = false;
		player.swingTime = 0;
		handleClientLeftClick(player);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getLevel().isClientSide()) return;
		// Only the main hand casts, which keeps the thunderstorm from firing twice when both hands
		// raise events.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!isLightningMageStaff(event.getItemStack())) return;

		boolean success = castRightClick(player, event.getItemStack());
		// The event is cancelled even on failure, so the item's own use never runs; the result
		// tells the game whether the click succeeded.
		event.setCanceled(true);
		event.setCancellationResult(success ? InteractionResult.SUCCESS : InteractionResult.FAIL);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide()) return;
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!isLightningMageStaff(event.getItemStack())) return;

		boolean success = castRightClick(player, event.getItemStack());
		event.setCanceled(true);
		event.setCancellationResult(success ? InteractionResult.SUCCESS : InteractionResult.FAIL);
	}

	private static boolean castRightClick(ServerPlayer player, ItemStack stack) {
		// The cooldown is checked before the gauge, so no gauge is spent while the skill is
		// cooling down.
		if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get())) {
			return false;
		}
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return false;

		int lvl = getGearLevel(stack);
		int maxTarget = getRightMaxTarget(lvl);
		float damage = getRightDamage(lvl) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player));
		int cd = getRightCooldownTicks(lvl);

		castThunderstorm(player, maxTarget, damage);
		// The cooldown starts only after a successful cast, using the level-scaled tick count.
		player.getCooldowns().addCooldown(LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get(), cd);
		return true;
	}

	private static void castThunderstorm(ServerPlayer player, int maxTarget, float damage) {
		ServerLevel world = player.serverLevel();
		List<LivingEntity> targets = new ArrayList<>();
		Set<LivingEntity> used = new HashSet<>();

		// Picks the aimed enemy within 28 blocks. That enemy takes the first slot, and the
		// remaining slots go to the nearest enemies within 8 blocks of it.
		LivingEntity sightTarget = findTargetInSight(world, player, R_SCAN_RANGE);
		if (sightTarget != null) {
			targets.add(sightTarget);
			used.add(sightTarget);

			List<LivingEntity> nearby = world.getEntitiesOfClass(
					LivingEntity.class,
					sightTarget.getBoundingBox().inflate(8.0D),
					e -> e.isAlive() && !isAlly(e, player) && !used.contains(e)
			);
			nearby.sort(Comparator.comparingDouble(sightTarget::distanceToSqr));

			for (LivingEntity target : nearby) {
				// The aimed target already fills one slot, so at level 1 (max 3) only the two
				// closest neighbours are added.
				if (targets.size() >= maxTarget) break;
				targets.add(target);
				used.add(target);
			}
		} else {
			// If nothing is aimed at, it takes the nearest enemies within 28 blocks of the player,
			// up to maxTarget. The player is left out because isAlly treats them as an ally.
			AABB box = player.getBoundingBox().inflate(R_SCAN_RANGE);
			List<LivingEntity> nearby = world.getEntitiesOfClass(
					LivingEntity.class,
					box,
					e -> e.isAlive() && !isAlly(e, player)
			);
			nearby.sort(Comparator.comparingDouble(player::distanceToSqr));

			for (LivingEntity target : nearby) {
				if (targets.size() >= maxTarget) break;
				targets.add(target);
			}
		}

		for (LivingEntity target : targets) {
			strikeThunder(world, player, target, damage);
		}

		world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.25F, 0.9F);
		LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0D, player.getZ(), 45, 1.0D, 0.8D, 1.0D, 0.12D);
	}

	private static void strikeThunder(ServerLevel world, ServerPlayer owner, LivingEntity target, float damage) {
		// The bolt is visual only, so it causes no vanilla lightning damage or fire; all damage
		// comes from applyLightningHit.
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
		if (bolt != null) {
			bolt.moveTo(Vec3.atBottomCenterOf(target.blockPosition()));
			bolt.setVisualOnly(true);
			world.addFreshEntity(bolt);
		}
		applyLightningHit(world, owner, target, damage, true);
	}

	private static void applyLightningHit(ServerLevel world, Player owner, LivingEntity target, float damage, boolean thunder) {
		// Rechecks the target, because it may have died or become an ally since it was picked.
		if (!target.isAlive() || isAlly(target, owner)) return;

		// Resets hurt immunity so the hit lands even if the target was damaged in the last few
		// ticks.
		target.invulnerableTime = 0;
		target.hurt(world.damageSources().playerAttack(owner), damage);

		// Knockback points horizontally from the caster to the target. If the two overlap, it
		// falls back to the caster's look direction, and then to +Z.
		Vec3 kb = target.position().subtract(owner.position()).multiply(1.0D, 0.0D, 1.0D);
		if (kb.lengthSqr() < 0.001D) kb = owner.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (kb.lengthSqr() < 0.001D) kb = new Vec3(0.0D, 0.0D, 1.0D);
		kb = kb.normalize();
		// The thunderstorm lifts targets higher (0.45) than the chain bolt does (0.25).
		target.setDeltaMovement(kb.x * 0.35D, thunder ? 0.45D : 0.25D, kb.z * 0.35D);
		// Marks the entity so its new velocity is sent to clients.
		target.hurtMarked = true;

		LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(), thunder ? 45 : 25, 0.45D, 0.55D, 0.45D, 0.12D);
		world.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, thunder ? 0.85F : 0.55F, thunder ? 1.2F : 1.7F);
	}

	private static void strikeVisual(ServerLevel world, Vec3 from, Vec3 to) {
		double dist = from.distanceTo(to);
		// Places about four particles per block, with at least 4 steps. A 24-block line gives 96
		// steps and 97 sparks, while a 0.5-block line still gets 4 steps and 5 sparks.
		int steps = Math.max(4, (int) Math.ceil(dist * 4.0D));

		for (int i = 0; i <= steps; i++) {
			double t = i / (double) steps;
			double x = from.x + (to.x - from.x) * t;
			double y = from.y + (to.y - from.y) * t;
			double z = from.z + (to.z - from.z) * t;

			LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class LightningMageTooltip {
		/**
		 * Runs at the lowest priority so other handlers have already added their lines, which this
		 * one then removes or rewrites.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get()) return;

			// Drops vanilla attribute and tool lines by matching their English text.
			event.getToolTip().removeIf(c -> {
				String s = c.getString();
				return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range") || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("When in Off Hand") || s.contains("Tool") || s.contains("Tier:");
			});

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();

			int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
			// The bonus is shown as a truncated percentage, so 0.255 displays as "+25%".
			String bonusText = bonusDmg > 0.0F ? " §a(+" + (int) (bonusDmg * 100.0F) + "%)" : "";

			// Replaces the item name line with the name and the gear level. The stat lines below
			// use the effective level, so "+0" shows level-1 numbers.
			event.getToolTip().set(0, Component.literal("§eLightning Mage Staff +" + lvl));

			// Inserts lines from index 1 in order, so the skill text sits right under the title
			// and above any remaining lines.
			int i = 1;
			event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lShoot chain lightning up to 3 target"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(getLeftDamage(lvl) * (1.0F + bonusDmg)) + bonusText));
			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lSummon thunderstorm to nearby enemies"));
			event.getToolTip().add(i++, Component.literal(" §7Max Target: " + getRightMaxTarget(lvl)));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(getRightDamage(lvl) * (1.0F + bonusDmg)) + bonusText));
			// Converts the tick cooldown back to seconds; level 1 gives 100 / 20 = "5s".
			event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(getRightCooldownTicks(lvl) / 20.0F) + "s"));

			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
		}
	}
}
