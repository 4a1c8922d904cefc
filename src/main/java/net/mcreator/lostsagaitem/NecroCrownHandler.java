/*
 * Runs the Necro Crown helmet effect: while the crown is active, each player tick applies a
 * level-scaled speed modifier and fills an energy bar from 0 to 100 in the player's persistent
 * data. When the player damages a non-ally shortly after casting a skill with a full bar, the
 * server spends the bar, starts a short item cooldown and summons an armed, glowing skeleton at
 * the victim. The client uses that cooldown to reset its own copy of the bar, and a nested
 * client-side handler rewrites the crown's tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;


import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class NecroCrownHandler {
	/**
	 * Keys in the wearer's persistent data: the 0–100 energy bar, a per-tick counter, and a client
	 * flag that keeps a cooldown from resetting the bar more than once.
	 */
	private static final String ENERGY_KEY = "necro_crown_energy";
	private static final String REGEN_TICK_KEY = "NecroCrown_RegenTick";
	private static final String CLIENT_SYNC_KEY = "NecroCrown_ClientSync";

	/**
	 * Tag and persistent-data keys written onto each summoned skeleton; the owner UUID is stored
	 * under both owner keys.
	 */
	private static final String NECRO_TAG = "MedalNecroSkeleton";
	private static final String OWNER_TAG = "MedalOwner";
	private static final String OLD_OWNER_TAG = "MedalNecroOwner";
	private static final String LIFE_TAG = "MedalNecroLife";

	private static final ResourceLocation NECRO_SPEED_ID =
			ResourceLocation.fromNamespaceAndPath("lost_saga_item", "necro_crown_speed_bonus");
	private static final String NECRO_TEAM = "LS_Necro_Brown";

	/**
	 * Returns ItemStack.EMPTY when no active crown is found, so callers only need an isEmpty
	 * check.
	 */
	private static ItemStack getActiveCrown(Player player) {
		return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.NECRO_CROWN.get())
				.map(slot -> slot.stack())
				.orElse(ItemStack.EMPTY);
	}

	/**
	 * A missing GearLevel key reads as 0, and any value is clamped to 0..30.
	 */
	private static int getGearLevel(ItemStack stack) {
		if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA))
			return 0;
		return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
	}

	/**
	 * Ticks for the bar to go from empty to full: level 0 gives 400, level 15 gives 300, level 30
	 * gives 200.
	 */
	private static int fillTicks(int lvl) {
		return 400 - Math.round(200f * Math.max(0, Math.min(30, lvl)) / 30f);
	}

	/**
	 * Skeleton lifetime in ticks: level 0 gives 600, level 15 gives 900, level 30 gives 1200.
	 */
	private static int summonLifeTicks(int lvl) {
		return 600 + Math.round(600f * Math.max(0, Math.min(30, lvl)) / 30f);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		CompoundTag data = player.getPersistentData();
		var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ItemStack crown = getActiveCrown(player);

		if (!crown.isEmpty()) {
			int lvl = getGearLevel(crown);
			int effectiveLvl = Math.max(0, lvl);
			if (speedAttr != null) {
				// ADD_MULTIPLIED_BASE adds a share of the base speed, so level 30 gives 0.6, which
				// is +60%.
				double speedBonus = 0.02 * effectiveLvl;
				AttributeModifier current = speedAttr.getModifier(NECRO_SPEED_ID);
				// The modifier is replaced only when it is missing or its amount has changed, so
				// an unchanged level does not rebuild it every tick.
				if (current == null || Math.abs(current.amount() - speedBonus) > 0.0001) {
					speedAttr.removeModifier(NECRO_SPEED_ID);
					if (speedBonus > 0)
						speedAttr.addTransientModifier(new AttributeModifier(
								NECRO_SPEED_ID,
								speedBonus,
								AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}

			// Seeds the bar at zero the first tick a crown is worn.
			if (!data.contains(ENERGY_KEY))
				data.putDouble(ENERGY_KEY, 0.0);
			boolean clientSide = player.level().isClientSide();
			// The server resets the bar when it summons, but the client copy only sees the item
			// cooldown. The flag zeroes the bar once per cooldown and re-arms when the cooldown
			// ends.
			if (clientSide) {
				if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.NECRO_CROWN.get())) {
					if (!data.getBoolean(CLIENT_SYNC_KEY)) {
						data.putDouble(ENERGY_KEY, 0.0);
						data.putBoolean(CLIENT_SYNC_KEY, true);
					}
				} else {
					data.putBoolean(CLIENT_SYNC_KEY, false);
				}
			}

			double energy = data.getDouble(ENERGY_KEY);
			if (energy < 100.0) {
				int tick = data.getInt(REGEN_TICK_KEY) + 1;
				int fill = Math.max(1, fillTicks(effectiveLvl));
				// The counter is always at least 1 here, so the bar gains 100/fill every tick. At
				// level 0 that is 0.25 per tick, full after 400 ticks.
				if (tick >= 1) {
					tick = 0;
					energy = Math.min(100.0, energy + (100.0 / fill));
				}
				data.putInt(REGEN_TICK_KEY, tick);
			} else {
				data.putInt(REGEN_TICK_KEY, 0);
			}
			// Clamped to 0..100 before storing, so the last step cannot overshoot 100.
			data.putDouble(ENERGY_KEY, Math.max(0.0, Math.min(100.0, energy)));
		} else {
			// Taking the crown off discards the bar, so putting it back on starts from zero.
			data.remove(ENERGY_KEY);
			data.remove(REGEN_TICK_KEY);
			data.remove(CLIENT_SYNC_KEY);
			if (speedAttr != null && speedAttr.hasModifier(NECRO_SPEED_ID))
				speedAttr.removeModifier(NECRO_SPEED_ID);
		}
	}

	@SubscribeEvent
	public static void onSkillDamage(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		// Summoning happens only on the server; client-side damage events stop here.
		if (!(victim.level() instanceof ServerLevel world))
			return;
		ServerPlayer player = findPlayerSource(event.getSource().getEntity(), event.getSource().getDirectEntity(),
				world);
		if (player == null || player == victim)
			return;
		// Self-damage and hits on allies never trigger a summon.
		if (MedalUtil.isAlly(victim, player))
			return;

		ItemStack crown = getActiveCrown(player);
		if (crown.isEmpty())
			return;
		// The hit must land within 100 ticks of the tick stored under LS_LastSkillCastTick; a
		// missing or zero value counts as no cast.
		if (!isRecentSkillHit(player, world))
			return;

		CompoundTag data = player.getPersistentData();
		// 99 rather than 100, so a bar within one point of full still counts.
		if (data.getDouble(ENERGY_KEY) < 99.0)
			return;
		// One summon per game tick, even if several damage events reach here in the same tick.
		if (data.getLong("NecroCrown_LastSpawnTick") == world.getGameTime())
			return;
		data.putLong("NecroCrown_LastSpawnTick", world.getGameTime());
		data.putDouble(ENERGY_KEY, 0.0);
		data.putInt(REGEN_TICK_KEY, 0);
		// The 10-tick cooldown is what tells the client-side tick handler to zero its bar.
		player.getCooldowns().addCooldown(LostSagaItemModItems.NECRO_CROWN.get(), 10);

		spawnNecroSkeleton(world, player, victim, summonLifeTicks(getGearLevel(crown)));
		SkillIconManager.spawnIcon(player, LostSagaItemModItems.NECRO_CROWN.get());
	}

	private static boolean isRecentSkillHit(ServerPlayer player, ServerLevel world) {
		long last = player.getPersistentData().getLong("LS_LastSkillCastTick");
		return last > 0 && world.getGameTime() - last <= 100L;
	}

	/**
	 * Checks in order: the attacker, the direct entity, then a projectile's owner. After that it
	 * searches for stored owner UUIDs.
	 */
	private static ServerPlayer findPlayerSource(Entity source, Entity direct, ServerLevel world) {
		if (source instanceof ServerPlayer sourcePlayer)
			return sourcePlayer;
		if (direct instanceof ServerPlayer directPlayer)
			return directPlayer;
		if (direct instanceof Projectile projectile
				&& projectile.getOwner() instanceof ServerPlayer ownerPlayer)
			return ownerPlayer;

		// Only the direct entity's data is searched when it exists; the attacker's data is used
		// only when there is no direct entity.
		CompoundTag data = direct != null ? direct.getPersistentData()
				: source != null ? source.getPersistentData() : null;
		if (data == null)
			return null;
		String[] keys = {
				"OwnerUUID",
				"SkillOwnerUUID",
				"SourcePlayerUUID",
				"SummonerUUID",
				"LS_OwnerUUID",
				"LostSagaOwnerUUID"
		};
		// Keys are tried in array order; a UUID whose player is not online is skipped, and the
		// next key is tried.
		for (String key : keys) {
			if (data.hasUUID(key)) {
				ServerPlayer owner = world.getServer().getPlayerList().getPlayer(data.getUUID(key));
				if (owner != null)
					return owner;
			}
		}
		return null;
	}

	private static void spawnNecroSkeleton(ServerLevel world, ServerPlayer owner, LivingEntity near, int lifeTicks) {
		Skeleton skeleton = EntityType.SKELETON.create(world);
		if (skeleton == null)
			return;
		skeleton.setPos(near.getX(), near.getY(), near.getZ());
		skeleton.addTag(NECRO_TAG);
		skeleton.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
		skeleton.getPersistentData().putUUID(OLD_OWNER_TAG, owner.getUUID());
		// Lifetime is stored with a floor of 20 ticks.
		skeleton.getPersistentData().putInt(LIFE_TAG, Math.max(20, lifeTicks));
		// Clears any target, attacker memory and path the new mob may hold before it joins the
		// world.
		skeleton.setTarget(null);
		skeleton.setLastHurtByMob(null);
		skeleton.getNavigation().stop();
		equipSkeleton(world, skeleton);
		applyNecroGlowTeam(world, skeleton);
		AttributeInstance maxHealth = skeleton.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			// Base health is raised first because setHealth is capped at the current maximum.
			maxHealth.setBaseValue(40.0);
			skeleton.setHealth(40.0f);
		}
		// Particles are sent after the entity is added, at its position plus one block up.
		world.addFreshEntity(skeleton);
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL, skeleton.getX(), skeleton.getY() + 1.0,
				skeleton.getZ(), 24, 0.45, 0.65, 0.45, 0.04);
	}

	private static void equipSkeleton(ServerLevel world, Skeleton skeleton) {
		// Drop chances of zero mean the summon never drops its gear.
		skeleton.setItemInHand(InteractionHand.MAIN_HAND, randomWeapon(world));
		skeleton.setItemInHand(InteractionHand.OFF_HAND, randomWeapon(world));
		skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
		skeleton.setDropChance(EquipmentSlot.OFFHAND, 0.0f);

		// Each armor slot rolls on its own at 65%, so on average about 2.6 pieces are worn.
		if (world.random.nextFloat() < 0.65f) {
			skeleton.setItemSlot(EquipmentSlot.HEAD, randomArmor(world, EquipmentSlot.HEAD));
			skeleton.setDropChance(EquipmentSlot.HEAD, 0.0f);
		}
		if (world.random.nextFloat() < 0.65f) {
			skeleton.setItemSlot(EquipmentSlot.CHEST, randomArmor(world, EquipmentSlot.CHEST));
			skeleton.setDropChance(EquipmentSlot.CHEST, 0.0f);
		}
		if (world.random.nextFloat() < 0.65f) {
			skeleton.setItemSlot(EquipmentSlot.LEGS, randomArmor(world, EquipmentSlot.LEGS));
			skeleton.setDropChance(EquipmentSlot.LEGS, 0.0f);
		}
		if (world.random.nextFloat() < 0.65f) {
			skeleton.setItemSlot(EquipmentSlot.FEET, randomArmor(world, EquipmentSlot.FEET));
			skeleton.setDropChance(EquipmentSlot.FEET, 0.0f);
		}
	}

	private static ItemStack randomWeapon(ServerLevel world) {
		// Tier odds: iron 35%, gold 25%, diamond 30%, netherite 10%. The sword-or-axe choice is a
		// separate 50/50 roll.
		float tier = world.random.nextFloat();
		boolean sword = world.random.nextBoolean();
		if (tier < 0.35f)
			return new ItemStack(sword ? Items.IRON_SWORD : Items.IRON_AXE);
		if (tier < 0.60f)
			return new ItemStack(sword ? Items.GOLDEN_SWORD : Items.GOLDEN_AXE);
		if (tier < 0.90f)
			return new ItemStack(sword ? Items.DIAMOND_SWORD : Items.DIAMOND_AXE);
		return new ItemStack(sword ? Items.NETHERITE_SWORD : Items.NETHERITE_AXE);
	}

	private static ItemStack randomArmor(ServerLevel world, EquipmentSlot slot) {
		// One roll from 0–4 picks the material, 20% each. The same roll is used for whichever slot
		// is asked for.
		int type = world.random.nextInt(5);
		return switch (slot) {
			case HEAD -> switch (type) {
				case 0 -> new ItemStack(Items.IRON_HELMET);
				case 1 -> new ItemStack(Items.CHAINMAIL_HELMET);
				case 2 -> new ItemStack(Items.GOLDEN_HELMET);
				case 3 -> new ItemStack(Items.DIAMOND_HELMET);
				default -> new ItemStack(Items.NETHERITE_HELMET);
			};
			case CHEST -> switch (type) {
				case 0 -> new ItemStack(Items.IRON_CHESTPLATE);
				case 1 -> new ItemStack(Items.CHAINMAIL_CHESTPLATE);
				case 2 -> new ItemStack(Items.GOLDEN_CHESTPLATE);
				case 3 -> new ItemStack(Items.DIAMOND_CHESTPLATE);
				default -> new ItemStack(Items.NETHERITE_CHESTPLATE);
			};
			case LEGS -> switch (type) {
				case 0 -> new ItemStack(Items.IRON_LEGGINGS);
				case 1 -> new ItemStack(Items.CHAINMAIL_LEGGINGS);
				case 2 -> new ItemStack(Items.GOLDEN_LEGGINGS);
				case 3 -> new ItemStack(Items.DIAMOND_LEGGINGS);
				default -> new ItemStack(Items.NETHERITE_LEGGINGS);
			};
			case FEET -> switch (type) {
				case 0 -> new ItemStack(Items.IRON_BOOTS);
				case 1 -> new ItemStack(Items.CHAINMAIL_BOOTS);
				case 2 -> new ItemStack(Items.GOLDEN_BOOTS);
				case 3 -> new ItemStack(Items.DIAMOND_BOOTS);
				default -> new ItemStack(Items.NETHERITE_BOOTS);
			};
			// Non-armor slots get an empty stack; equipSkeleton only passes the four armor slots.
			default -> ItemStack.EMPTY;
		};
	}

	private static void applyNecroGlowTeam(ServerLevel world, Entity entity) {
		Scoreboard scoreboard = world.getScoreboard();
		// The team is created and coloured once per scoreboard, then reused; the glow outline
		// takes the team colour.
		PlayerTeam team = scoreboard.getPlayerTeam(NECRO_TEAM);
		if (team == null) {
			team = scoreboard.addPlayerTeam(NECRO_TEAM);
			team.setColor(ChatFormatting.GOLD);
		}
		scoreboard.addPlayerToTeam(entity.getScoreboardName(), team);
		entity.setGlowingTag(true);
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class NecroCrownTooltip {
		/**
		 * LOWEST priority runs this after other tooltip handlers, so its rewrite is the final one.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.NECRO_CROWN.get())
				return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			// Same clamp as getGearLevel. Speed is shown as a percentage (level × 2), and both
			// times are whole seconds rounded down: level 29 gives 207 ticks, which shows as 10s.
			int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));
			int speedDisplay = lvl * 2;
			int fillSec = Math.max(1, fillTicks(lvl) / 20);
			int durSec = Math.max(1, summonLifeTicks(lvl) / 20);
			String pad = "\u00a7r         ";

			MutableComponent iconComp = Component.literal("\ue001")
					.withStyle(s -> s
							.withFont(ResourceLocation.parse("lost_saga_item:necro_crown"))
							.withColor(0xFFFFFF));

			// The first line, the item name, is replaced only if the tooltip has lines.
			if (!event.getToolTip().isEmpty()) {
				event.getToolTip().set(0, Component.literal("")
						.append(iconComp)
						.append(Component.literal(" \u00a7eNecro Crown +" + lvl)));
			}

			// Any existing line containing "Slot:" is removed, so the inserted slot line is the
			// only one.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			// New lines are inserted from index 1, directly under the name line, in the order
			// written.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "\u00a76Slot: \u00a7eHelmet"));
			event.getToolTip().add(i++, Component.literal(pad + "\u00a79Speed +" + speedDisplay));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("\u00a7fCast: When skill hits, summon a skeleton to follow you"));
			event.getToolTip().add(i++, Component.literal(" \u00a77Fill: " + fillSec + "s"));
			event.getToolTip().add(i++, Component.literal(" \u00a77DUR: " + durSec + "s"));
		}
	}
}
