/*
 * Runs an automatic multi-target laser lock for players wearing the laser ears item, and builds
 * that item's tooltip. Each post player tick, onPlayerTick finds the active item, applies a
 * level-scaled movement speed modifier and keeps an energy value in the player's persistent data.
 * On the server, a player without a lock scans for non-allied living entities once energy reaches
 * half the maximum and stores the nearest ones in activeTargets. It then deals damage every 20
 * ticks, draining energy until no target stays valid or energy runs out, and broadcasts lock
 * changes as LaserEarsLeashSyncPayload packets. The client only predicts energy from item
 * cooldowns, and LaserEarsTooltip repeats the same level formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LaserEarsHandler {
	/**
	 * Both maps hold players as weak keys, so an entry can vanish once its player object is no
	 * longer referenced. A player's presence in activeTargets marks a running lock, and
	 * activeTicks counts ticks since that lock started.
	 */
	private static final Map<Player, Integer> activeTicks = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<Player, List<LivingEntity>> activeTargets = Collections.synchronizedMap(new WeakHashMap<>());
	private static final ResourceLocation LASER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "laser_ears_speed_boost");
	/**
	 * One tick shorter than the 20-tick damage interval, so the cooldown set on a hit ends before
	 * the next hit and the client sees a fresh cooldown for each drain.
	 */
	private static final int DRAIN_COOLDOWN_TICKS = 19;
	/**
	 * While locked, each valid target is re-broadcast as active on ticks 1, 6, 11 and so on.
	 */
	private static final int LOCK_SYNC_INTERVAL_TICKS = 5;

	/**
	 * Returns true for entities the scan must skip: the owner, any villager, pets or ownable
	 * entities owned by this player, entities whose persistent OwnerUUID matches, and entities
	 * flagged as summons.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (e == owner)
			return true;
		if (e instanceof net.minecraft.world.entity.npc.Villager)
			return true;
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.OwnableEntity ownable && owner.equals(ownable.getOwner()))
			return true;
		net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		// Exclude Witch/Bugs/Lich summons from Laser Ears targeting
		return nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon");
	}

	@SubscribeEvent
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		CompoundTag data = player.getPersistentData();
		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

		// In relic mode the lock, its tick counter and the speed modifier are torn down and the
		// client sync flag is reset, and nothing else runs this tick.
		if (RelicModeBlocker.isRelicMode(player)) {
			clearLaserTargets(player, activeTargets.remove(player));
			activeTicks.remove(player);
			if (speedAttr != null && speedAttr.hasModifier(LASER_SPEED_ID))
				speedAttr.removeModifier(LASER_SPEED_ID);
			data.putBoolean("LaserClientSync", false);
			return;
		}

		// Matches items registered under either path; if none is active the else branch clears the
		// lock and the speed modifier.
		LostSagaCuriosFilter.findActive(player, stack -> {
			String name = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
			return name.equals("laser_ears_bauble") || name.equals("laser_ears");
		}).ifPresentOrElse(result -> {
			String energyKey = "laser_ears_energy";
			String maxEnergyKey = "laser_ears_max_energy";

			// Synchronized levels from the active Curios instance.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(0, lvl);

			// Update speed based on synced level
			double speedBonus = 0.02 * effectiveLvl;
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(LASER_SPEED_ID);
				// The modifier is only replaced when missing or off by more than 0.001, so
				// unchanged ticks leave it alone; a zero bonus leaves it removed. At level 5 the
				// bonus is 0.1 of base speed.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(LASER_SPEED_ID);
					if (speedBonus > 0)
						speedAttr.addTransientModifier(new AttributeModifier(LASER_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}

			// Level 30 gives 50 + round(50.0) = 100 and level 3 gives 50 + round(5.0) = 55, with
			// an activation threshold of 27.5.
			double maxEnergy = 50.0 + Math.round(50.0f / 30.0f * effectiveLvl);
			double activateThreshold = maxEnergy * 0.5;

			if (!data.contains(energyKey))
				data.putDouble(energyKey, 0.0);

			// The client runs its own prediction of the energy value and returns before the server
			// logic, so it never scans or deals damage.
			if (player.level().isClientSide()) {
				boolean onCooldown = player.getCooldowns().isOnCooldown(result.stack().getItem());
				if (onCooldown) {
					// LaserClientSync makes the client subtract 10 only once per cooldown,
					// mirroring the server's 10-point drain per hit; the flag resets as soon as
					// the cooldown ends.
					if (!data.getBoolean("LaserClientSync")) {
						data.putDouble(energyKey, Math.max(0.0, data.getDouble(energyKey) - 10.0));
						data.putBoolean("LaserClientSync", true);
					}
				} else {
					data.putBoolean("LaserClientSync", false);
					double clientEnergy = data.getDouble(energyKey);
					if (clientEnergy < maxEnergy) {
						// Regeneration adds 5 energy every 20 ticks, capped at maxEnergy; the
						// counter is reset to 0 whenever energy is full.
						int rt = data.getInt("LaserRegenTick") + 1;
						if (rt >= 20) {
							clientEnergy = Math.min(maxEnergy, clientEnergy + 5.0);
							rt = 0;
						}
						data.putInt("LaserRegenTick", rt);
						data.putDouble(energyKey, clientEnergy);
					} else {
						data.putInt("LaserRegenTick", 0);
					}
				}
				data.putDouble(maxEnergyKey, maxEnergy);
				return;
			}

			ServerLevel world = (ServerLevel) player.level();
			int evo = LostSagaEnchantHelper.getEvo(result.stack(), world);

			// Update attack damage based on synced level
			float damage = 3.0f + 0.1f * effectiveLvl;

			// Scan range scales with Evolution
			double scanDist = (evo >= 1) ? 15.0 : 10.0;
			// breakRange increases with Evolution II
			double breakDist = (evo >= 2) ? 20.0 : 12.0;
			// Evolution 1 widens the scan box, evolution 2 the distance at which a lock breaks,
			// and evolution 3 raises the target cap from 3 to 10.
			int maxTargets = (evo >= 3) ? 10 : 3;

			double energy = data.getDouble(energyKey);

			if (activeTargets.containsKey(player)) {
				List<LivingEntity> targets = activeTargets.get(player);
				// The counter is 0 when the lock is made, so damage lands on ticks 20, 40, 60 and
				// so on.
				int ticks = activeTicks.getOrDefault(player, 0) + 1;
				activeTicks.put(player, ticks);

				boolean hasValidTarget = false;
				boolean dealtDamageThisTick = false;

				// Walking from the end lets removed targets drop out without shifting the indices
				// still to be visited; a target that is dead, null or beyond breakDist is
				// broadcast as inactive and removed.
				for (int i = targets.size() - 1; i >= 0; i--) {
					LivingEntity target = targets.get(i);
					if (target != null && target.isAlive() && player.distanceTo(target) <= breakDist) {
						hasValidTarget = true;
						if (ticks % LOCK_SYNC_INTERVAL_TICKS == 1)
							syncLaserTarget(player, target, true);
						if (ticks % 20 == 0) {
							target.hurt(world.damageSources().playerAttack(player), damage);
							dealtDamageThisTick = true;
						}
					} else {
						syncLaserTarget(player, target, false);
						targets.remove(i);
					}
				}

				// Deduct energy only when a laser hit actually connects.
				if (dealtDamageThisTick) {
					// Energy drops by 10 once per damage tick, however many targets were hit.
					energy -= 10.0;
					player.getCooldowns().addCooldown(result.stack().getItem(), DRAIN_COOLDOWN_TICKS);
				}

				// Cancel condition: If all targets are dead/out of range, or energy hits 0
				if (!hasValidTarget || targets.isEmpty() || energy <= 0.0) {
					energy = Math.max(0.0, energy);
					clearLaserTargets(player, targets);
					activeTargets.remove(player);
					activeTicks.remove(player);
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
				}
			} else {
				// Auto Start logic: Requires energy >= maxEnergy * 0.5
				if (energy >= activateThreshold) {
					// Search Range: 10 for Evo 0, 15 for Evo 1+
					List<LivingEntity> foundTargets = world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(scanDist),
							e -> e != player && e.isAlive() && !isAlly(e, player));
					if (!foundTargets.isEmpty()) {
						// Sorting by squared distance puts the nearest first, and the sublist is
						// copied into its own ArrayList so targets can later be removed from it.
						foundTargets.sort((e1, e2) -> Double.compare(player.distanceToSqr(e1), player.distanceToSqr(e2)));
						List<LivingEntity> chosenTargets = new ArrayList<>(foundTargets.subList(0, Math.min(maxTargets, foundTargets.size())));

						activeTargets.put(player, chosenTargets);
						activeTicks.put(player, 0);
						// Each chosen target is first broadcast as inactive and then as active.
						clearLaserTargets(player, chosenTargets);
						for (LivingEntity target : chosenTargets)
							syncLaserTarget(player, target, true);
						world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 1.0F, 1.2F);

						data.putDouble(energyKey, Math.max(0.0, energy)); // No draining yet, first strike happens in 1 second
						data.putDouble(maxEnergyKey, maxEnergy);
						// Returning here skips regeneration on the tick the lock starts.
						return;
					}
				}

				// Regeneration logic
				if (energy < maxEnergy) {
					int rt = data.getInt("LaserRegenTick") + 1;
					if (rt >= 20) {
						energy = Math.min(maxEnergy, energy + 5.0);
						rt = 0;
					}
					data.putInt("LaserRegenTick", rt);
				} else {
					data.putInt("LaserRegenTick", 0);
				}
			}

			// Energy is written back clamped at zero, along with the current maximum.
			data.putDouble(energyKey, Math.max(0.0, energy));
			data.putDouble(maxEnergyKey, maxEnergy);
		}, () -> {
			// activeTargets.remove returns null when no lock existed, and clearLaserTargets
			// ignores null.
			clearLaserTargets(player, activeTargets.remove(player));
			activeTicks.remove(player);
			if (speedAttr != null && speedAttr.hasModifier(LASER_SPEED_ID))
				speedAttr.removeModifier(LASER_SPEED_ID);
		});
	}

	private static void syncLaserTarget(Player player, LivingEntity target, boolean active) {
		// Packets are sent only from the server side; a null player or target sends nothing.
		if (player == null || target == null || player.level().isClientSide())
			return;

		// Broadcast the beam state to all players for the client-side visuals
		net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
				new net.mcreator.lostsagaitem.network.LaserEarsLeashSyncPayload(target.getUUID(), player.getUUID(), active));
	}

	private static void clearLaserTargets(Player player, List<LivingEntity> targets) {
		if (targets == null)
			return;
		for (LivingEntity target : targets)
			syncLaserTarget(player, target, false);
	}

	private static void drawRigidLaserBeam(Player player, LivingEntity target, ServerLevel world) {
		syncLaserTarget(player, target, true);
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class LaserEarsTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

			if (!itemName.equals("laser_ears_bauble") && !itemName.equals("laser_ears"))
				return;

			// Read levels from the item's custom data
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");

			int effectiveLvl = Math.max(0, lvl);
			// Level 3 shows Speed +6, matching the 0.02-per-level modifier applied in
			// onPlayerTick.
			int speedDisplay = effectiveLvl * 2; // 2%, 4%, 6%...
			// Remove the existing "Slot:" line; it is re-added below.
			for (int i = 0; i < event.getToolTip().size(); i++) {
				String text = event.getToolTip().get(i).getString();
				// Only the first matching entry is removed.
				if (text.contains("Slot:")) {
					event.getToolTip().remove(i);
					break;
				}
			}
			// Same damage and maximum energy formulas as onPlayerTick; level 5 gives damage 3.5
			// shown as 3.5, and level 10 gives 4.0 shown as 4.
			float damage = 3.0f + 0.1f * effectiveLvl;
			int maxEnergy = 50 + Math.round(50.0f / 30.0f * effectiveLvl);
			String dmgStr = String.format(Locale.ROOT, "%.1f", damage).replace(".0", "");
			String pad = "§r         ";

			// Icon glyph in white, followed by the title
			net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001").withStyle(
					s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:laser_ears")).withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution level above 2 is shown as III.
				String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
				// The first tooltip entry is replaced with the icon and title, not added to.
				event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(
						net.minecraft.network.chat.Component.literal(" §dLaser Ears +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp)
						.append(net.minecraft.network.chat.Component.literal(" §eLaser Ears +" + lvl)));
			}

			// Info block, indented by 9 spaces
			int i = 1;
			// Info lines are inserted right after the title, pushing any remaining entries down.
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + speedDisplay));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fPassive: Fills energy to automatically shoot"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§ftracking lasers at nearby enemies."));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgStr));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Use Min: 50%"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Fill: 5% / 1s"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Max: " + maxEnergy + "%"));

			// Shift Tooltip
			if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Increase Scan Range"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Increase Disconnect Range"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Target up to 10 Enemies"));
			} else {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
