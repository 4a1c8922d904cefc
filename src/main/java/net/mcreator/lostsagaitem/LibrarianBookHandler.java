/*
 * Manages a curio book that stores and restores player experience. executeServerSkill is the
 * server entry point. It checks for an equipped book, its cooldown and the gauge, then either
 * gives back the stored XP or moves the player's XP into the book, up to a capacity that grows
 * with the book's level. The amount is kept in the stack's custom data. A post-tick listener keeps
 * a fall-damage modifier in line with the book's gear level, and a lowest-priority tooltip
 * listener rebuilds the tooltip from the same helpers.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.network.PlayPlayerAnimationMessage;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item")
public class LibrarianBookHandler {
	private static final String STORED_XP_KEY = "LibrarianStoredXp";
	/**
	 * Base cooldown of 60 ticks, which is 3 seconds at 20 ticks per second, before cooldown
	 * reduction.
	 */
	private static final int CD_TICKS = 60;
	private static final double GAUGE_COST = 1.0;
	private static final ResourceLocation LIBRARIAN_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "librarian_book_dexterity");

	private static Optional<ItemStack> getLibrarianBook(Player player) {
		return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LIBRARIAN_BOOK.get()).map(slotResult -> slotResult.stack());
	}

	/**
	 * Returns false only for a null player, the client side, or no active book. Once a book is
	 * found it returns true, even when the cooldown or the gauge blocks the cast.
	 */
	public static boolean executeServerSkill(ServerPlayer player) {
		if (player != null && !player.level().isClientSide()) {
			Optional<ItemStack> active = getLibrarianBook(player);
			if (active.isEmpty()) {
				return false;
			} else {
				ItemStack bookStack = active.get();
				// The cooldown is checked before the gauge, so no gauge is spent while the book is
				// cooling down.
				if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.LIBRARIAN_BOOK.get())) {
					return true;
				} else if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
					return true;
				} else {
					playCastAnimation(player);
					int stored = getStoredXp(bookStack);
					int capacity = getMaxStoredXp(bookStack);
					// The cast toggles: a non-zero stored amount is added on top of the player's
					// current total, so XP earned since saving is kept. Otherwise the player's XP
					// is saved.
					if (stored > 0) {
						setPlayerTotalExperience(player, getPlayerTotalExperience(player) + stored);
						setStoredXp(bookStack, 0);
						player.displayClientMessage(Component.literal("§d[Librarian Book] §aRestored §f" + stored + " §aXP."), true);
					} else {
						int playerXp = getPlayerTotalExperience(player);
						if (playerXp <= 0) {
							player.displayClientMessage(Component.literal("§d[Librarian Book] §7No XP to save."), true);
						} else {
							// Example at effective level 1, where capacity is 5345: a player with
							// 10000 XP saves 5345, keeps 4655 and is told storage is full.
							int saved = Math.min(playerXp, capacity);
							int remaining = playerXp - saved;
							setStoredXp(bookStack, saved);
							setPlayerTotalExperience(player, remaining);
							if (remaining > 0) {
								player.displayClientMessage(Component.literal(
										"§d[Librarian Book] §aSaved §f" + saved + "§a/§f" + capacity + " §aXP. §eStorage full."), true);
							} else {
								player.displayClientMessage(Component.literal(
										"§d[Librarian Book] §aSaved all XP: §f" + saved + "§a/§f" + capacity + "§a."), true);
							}
						}
					}

					// The cooldown is applied on every branch that got past the gauge, including
					// the "No XP to save" case.
					int finalCd = getCooldownTicks(bookStack, player);
					player.getCooldowns().addCooldown(LostSagaItemModItems.LIBRARIAN_BOOK.get(), finalCd);
					SkillIconManager.spawnIcon(player, LostSagaItemModItems.LIBRARIAN_BOOK.get());
					return true;
				}
			}
		} else {
			return false;
		}
	}

	private static void playCastAnimation(ServerPlayer player) {
		if (player.level() instanceof ServerLevel level) {
			PacketDistributor.sendToPlayersInDimension(level, new PlayPlayerAnimationMessage(player.getId(), "lost_saga_item:lstwobuff", false, true),
					new CustomPacketPayload[0]);
		}
	}

	private static int getStoredXp(ItemStack stack) {
		if (stack != null && !stack.isEmpty()) {
			CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
			// A missing key reads as 0, and negative values are clamped to 0.
			return Math.max(0, customData.copyTag().getInt(STORED_XP_KEY));
		} else {
			return 0;
		}
	}

	private static void setStoredXp(ItemStack stack, int value) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		// copyTag returns a copy, so the edited tag must be stored back with set for the change to
		// stay on the stack.
		CompoundTag tag = customData.copyTag();
		tag.putInt(STORED_XP_KEY, Math.max(0, value));
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	private static int getGearLevel(ItemStack stack) {
		if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) {
			return 0;
		}
		var customData = stack.get(DataComponents.CUSTOM_DATA);
		int level = customData.copyTag().getInt("GearLevel");
		// The raw level is clamped to 0..30, and 0 is returned when there is no custom data.
		return Math.max(0, Math.min(30, level));
	}

	private static int getEffectiveLevel(ItemStack stack) {
		int lvl = getGearLevel(stack);
		// Raises level 0 to 1, so an unleveled book behaves like level 1 for capacity and the fall
		// bonus.
		return Math.max(1, Math.min(30, lvl));
	}

	private static int getMaxStoredXp(ItemStack stack) {
		int lvl = getEffectiveLevel(stack);
		int min = getExperienceForLevel(50);
		int max = getExperienceForLevel(1000);
		// Interpolates linearly over levels 1..30, from the XP for level 50 (5345) to the XP for
		// level 1000 (4339720). Level 15 gives 5345 + round(14 × 4334375 / 29) = 2097802.
		return min + (int) Math.round((double) (lvl - 1) * (max - min) / 29.0);
	}

	private static int getCooldownTicks(ItemStack stack, Player player) {
		float cdr = player != null ? GlobalSkillDamageHelper.getAccCdr(player) : 0.0F;
		cdr = Math.max(0.0F, Math.min(0.8F, cdr));
		// Reduction is clamped to 0..0.8, so the cooldown stays between 12 and 60 ticks. For
		// example, 0.25 gives round(45.0) = 45.
		return Math.max(1, Math.round(CD_TICKS * (1.0F - cdr)));
	}

	private static int getPlayerTotalExperience(Player player) {
		int base = getExperienceForLevel(player.experienceLevel);
		// Total equals the XP needed to reach the current level plus the filled fraction of the
		// current level's bar.
		int inLevel = Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
		return Math.max(0, base + inLevel);
	}

	private static void setPlayerTotalExperience(Player player, int totalXp) {
		int safe = Math.max(0, totalXp);
		// Level, progress and total are zeroed first, so giveExperiencePoints rebuilds them from
		// nothing to the exact total. A negative total becomes 0.
		player.totalExperience = 0;
		player.experienceLevel = 0;
		player.experienceProgress = 0.0F;
		player.giveExperiencePoints(safe);
	}

	private static int getExperienceForLevel(int level) {
		int l = Math.max(0, level);
		// Cumulative XP to reach a level, in three quadratic ranges. Level 16 gives 352, level 30
		// gives 1395, and level 50 gives 5345.
		if (l <= 16) {
			return l * l + 6 * l;
		} else {
			return l <= 31 ? (int) Math.floor(2.5 * l * l - 40.5 * l + 360.0) : (int) Math.floor(4.5 * l * l - 162.5 * l + 2220.0);
		}
	}

	private static String formatInt(int value) {
		return String.format(Locale.US, "%,d", Math.max(0, value));
	}

	private static String cleanGauge(double value) {
		// Formats to one decimal and removes ".0", so 1.0 shows as "1".
		return String.format(Locale.US, "%.1f", value).replace(".0", "");
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		if (player.level().isClientSide()) {
			return;
		}
		var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		if (fallAttr == null) {
			return;
		}
		// While an active book is found the modifier is kept in line with its level. When none is
		// found, any leftover modifier is removed.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LIBRARIAN_BOOK.get()).ifPresentOrElse(result -> {
			getGearLevel(result.stack());
			int effectiveLvl = getEffectiveLevel(result.stack());
			// Runs from 0 at level 1 to -0.3 at level 30. Level 15 gives -(14 × 0.3 / 29), which
			// is about -0.1448.
			double dexBonus = -((effectiveLvl - 1.0) * 0.3 / 29.0);
			var current = fallAttr.getModifier(LIBRARIAN_DEX_ID);
			// The modifier is replaced only when it is absent or differs by more than 1e-4, so it
			// is not rewritten every tick. At level 1 nothing is added.
			if (current == null || Math.abs(current.amount() - dexBonus) > 1.0E-4) {
				fallAttr.removeModifier(LIBRARIAN_DEX_ID);
				if (effectiveLvl > 1) {
					fallAttr.addTransientModifier(new AttributeModifier(LIBRARIAN_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			if (fallAttr.hasModifier(LIBRARIAN_DEX_ID)) {
				fallAttr.removeModifier(LIBRARIAN_DEX_ID);
			}
		});
	}

	private static void removeShortAsSlotLine(ItemTooltipEvent event) {
		event.getToolTip().removeIf(c -> {
			String raw = c.getString();
			if (raw == null) {
				return false;
			}

			// Strips § format codes and spaces and uppercases the text, so a styled line like
			// "§6Slot: §eAS" normalizes to "SLOT:AS".
			String normalized = raw.replaceAll("§.", "").replace(" ", "").toUpperCase(Locale.ROOT);

			return normalized.equals("SLOT:AS") || normalized.contains("SLOT:AS") || raw.trim().equalsIgnoreCase("Slot: AS");
		});
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBookTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (stack.getItem() != LostSagaItemModItems.LIBRARIAN_BOOK.get()) {
			return;
		}
		int lvl = getGearLevel(stack);
		int stored = getStoredXp(stack);
		int max = getMaxStoredXp(stack);
		float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0F;
		int finalCdTicks = getCooldownTicks(stack, event.getEntity() instanceof Player p ? p : null);
		float finalCdSec = finalCdTicks / 20.0F;
		String cdText = String.format(Locale.US, "%.1f", finalCdSec).replace(".0", "");
		// The shown percent uses the same 0..0.8 clamp as the cooldown and is cut down to a whole
		// number.
		String cdrText = cdr > 0.0F ? " §a(-" + (int) (Math.max(0.0F, Math.min(0.8F, cdr)) * 100.0F) + "%)" : "";
		String pad = "§r         ";
		MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:librarian_book"))
				.withColor(0xFFFFFF));
		// Index 0 is replaced with a glyph drawn from the mod's custom font plus the gear level.
		// This is skipped on an empty tooltip.
		if (!event.getToolTip().isEmpty()) {
			event.getToolTip().set(0,
					Component.literal("").append(iconComp).append(Component.literal(" §eLibrarian Book +" + lvl)));
		}
		removeShortAsSlotLine(event);
		// New lines are inserted from index 1, so they sit in order right under the title.
		int i = 1;
		event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
		event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
		event.getToolTip().add(i++, Component.literal(pad));
		event.getToolTip().add(i++, Component.literal("§fCast: Save your XP, then cast again to restore it"));
		event.getToolTip().add(i++, Component.literal(" §7Stored: " + formatInt(stored) + " / " + formatInt(max)));
		event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
		event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + cleanGauge(GAUGE_COST)));
		removeShortAsSlotLine(event);
	}
}
