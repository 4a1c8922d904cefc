/*
 * Casts a rod only after server-side checks that bait is selected and that fish storage has room
 * unless the lootable upgrade is owned. A failed check opens the fishing GUI, shows a red
 * action-bar message and returns success without casting. Otherwise the vanilla rod logic runs,
 * and if a hook is out afterwards, auto-fishing starts for that hand and the GUI opens. Calls the
 * auto-fishing handler marks as internal go straight to vanilla behavior.
 */
package net.mcreator.lostsagaitem.item;

import net.mcreator.lostsagaitem.FishStorageData;
import net.mcreator.lostsagaitem.MoonlightAutoFishingHandler;
import net.mcreator.lostsagaitem.MoonlightGuiMenuOpener;
import net.mcreator.lostsagaitem.MoonlightRodLevelEnchantHandler;
import net.mcreator.lostsagaitem.MoonlightUpgradeData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MoonlightFishingRodItem extends FishingRodItem {

	public MoonlightFishingRodItem() {
		super(new Item.Properties()
				.stacksTo(1));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack itemstack = player.getItemInHand(hand);

		// Internal use skips both checks and the start-and-open step below.
		if (MoonlightAutoFishingHandler.isInternalUse(player))
			return super.use(level, player, hand);

		// Checks run only when no hook is out, so reeling in an existing line is never blocked.
		if (!level.isClientSide() && player instanceof ServerPlayer sp && player.fishing == null) {
			if (FishStorageData.getSelectedBaitCount(player) <= 0) {
				MoonlightGuiMenuOpener.open(sp);
				player.displayClientMessage(Component.literal("Need Worm / Lunar bait to start fishing.").withStyle(ChatFormatting.RED), true);
				return InteractionResultHolder.success(itemstack);
			}
			// Full storage blocks casting only for players without the lootable upgrade.
			if (!MoonlightUpgradeData.hasLootable(player) && !FishStorageData.hasFreeFishSlot(player)) {
				MoonlightGuiMenuOpener.open(sp);
				player.displayClientMessage(Component.literal("Fish Storage Full! Sell fish first.").withStyle(ChatFormatting.RED), true);
				return InteractionResultHolder.success(itemstack);
			}
		}

		InteractionResultHolder<ItemStack> result = super.use(level, player, hand);

		// Auto-fishing starts only if the vanilla call left a hook out.
		if (!level.isClientSide() && player instanceof ServerPlayer sp && player.fishing != null) {
			MoonlightAutoFishingHandler.start(sp, hand);
			MoonlightGuiMenuOpener.open(sp);
		}

		return result;
	}

	@Override
	public int getEnchantmentValue() {
		// Zero enchantability keeps the rod out of the vanilla enchanting table.
		return 0;
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// The glint is driven by the virtual enchant check, not by real enchantments.
		return MoonlightRodLevelEnchantHandler.hasVirtualEnchant(stack);
	}
}
