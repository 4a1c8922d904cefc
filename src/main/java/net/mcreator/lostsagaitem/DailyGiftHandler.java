/*
 * Using a daily gift item with a right-click in the main hand consumes it, rolls a reward and
 * gives that reward to the player. The reward is also written to the player's persistent data, and
 * a gacha menu titled "Daily Gift" is opened. In the roll, each gift pool entry has equal weight,
 * and one extra slot pays 150 to 500 peso in steps of 50. A reward rolled from the pool as peso is
 * snapped to that same grid. The reward is handed out in stacks no larger than the item's maximum
 * stack size. A separate method lists the distinct items the pool can give, with peso always
 * included.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestDefinitions;
import net.mcreator.lostsagaitem.quest.LostSagaDailyRewardEntry;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "lost_saga_item")
public final class DailyGiftHandler {
	/**
	 * All rolls, the count rolls and both peso rolls share this one generator.
	 */
	private static final Random RANDOM = new Random();

	private DailyGiftHandler() {
	}

	@SubscribeEvent
	public static void onRightClickDailyGift(PlayerInteractEvent.RightClickItem event) {
		// Off-hand clicks are ignored entirely, so a gift held in the off hand is neither used nor
		// cancelled.
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;
		Player player = event.getEntity();
		ItemStack stack = event.getItemStack();
		if (stack == null || stack.isEmpty() || stack.getItem() != LostSagaItemModItems.DAILY_GIFT.get())
			return;
		// The reward runs only on the server, but the event is cancelled on both sides so that the
		// normal item use does not also happen.
		if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer)
			useDailyGift(serverPlayer, stack);
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	public static boolean useDailyGift(ServerPlayer player, ItemStack stack) {
		if (player == null || stack == null || stack.isEmpty())
			return false;
		if (!player.isCreative())
			stack.shrink(1);
		ItemStack reward = rollDailyGiftReward();
		// If the rolled entry makes an empty stack, the player gets one diamond instead of
		// nothing.
		if (reward.isEmpty())
			reward = new ItemStack(Items.DIAMOND, 1);
		saveDailyGiftGachaData(player, reward);
		giveStackSplit(player,
				reward.copy());
		MenuProvider provider = new SimpleMenuProvider(
				(id, inventory, p) -> new GachaGearMenu(id, inventory, null),
				Component.literal("Daily Gift"));
		player.openMenu(provider);
		player.level().playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 1.0F, 1.15F);
		return true;
	}

	public static ItemStack rollDailyGiftReward() {
		List<LostSagaDailyRewardEntry> pool = LostSagaDailyQuestDefinitions.giftRewards();
		int extraPesoSlot = 1;
		int totalWeight = pool.size() + extraPesoSlot;
		if (totalWeight <= 0)
			return ItemStack.EMPTY;
		// With 9 pool entries, totalWeight is 10 and a roll of 9 picks peso; with an empty pool
		// every roll is peso.
		int roll = RANDOM.nextInt(totalWeight);
		if (roll >= pool.size()) {
			// nextInt(8) gives 0 to 7, so the amount is 150, 200, … up to 500.
			int peso = 150 + RANDOM.nextInt(8) * 50;
			return new ItemStack((ItemLike) LostSagaItemModItems.PESO.get(), peso);
		}
		LostSagaDailyRewardEntry entry = pool.get(roll);
		int min = Math.max(1, entry.minCount());
		int max = Math.max(min, entry.maxCount());
		// With min 2 and max 5 this is 2 + nextInt(4), which is 2 to 5 inclusive; a max below min
		// is raised to min.
		int count = (min == max) ? min : (min + RANDOM.nextInt(max - min + 1));
		ItemStack reward = entry.create(count);
		if (!reward.isEmpty() && reward.getItem() == LostSagaItemModItems.PESO.get()) {
			int peso = Math.max(150, Math.min(500, reward.getCount()));
			// A count of 180 clamps to 180 and gives steps = round(0.6) = 1, so the count becomes
			// 200; counts above 500 become 500.
			int steps = Math.round((peso - 150) / 50.0F);
			reward.setCount(150 + Math.max(0, Math.min(7, steps)) * 50);
		}
		return reward;
	}

	public static List<Item> getDailyGiftPreviewPool() {
		List<Item> items = new ArrayList<>();
		for (LostSagaDailyRewardEntry entry : LostSagaDailyQuestDefinitions.giftRewards()) {
			// Each entry is sampled once at its minimum count only to learn its item; empty stacks
			// and repeated items are skipped.
			ItemStack stack = entry.create(Math.max(1, entry.minCount()));
			if (!stack.isEmpty() && stack.getItem() != Items.AIR && !items.contains(stack.getItem()))
				items.add(stack.getItem());
		}
		if (!items.contains(LostSagaItemModItems.PESO.get()))
			items.add(LostSagaItemModItems.PESO.get());
		return items;
	}

	private static void saveDailyGiftGachaData(ServerPlayer player, ItemStack reward) {
		// The item is stored as its numeric registry ID rather than its name.
		player.getPersistentData().putInt("LS_GACHA_REWARD_ITEM_ID",
				BuiltInRegistries.ITEM.getId(reward.getItem()));
		player.getPersistentData().putInt("LS_GACHA_REWARD_COUNT", Math.max(1, reward.getCount()));
		player.getPersistentData().putInt("LS_GACHA_REWARD_PLUS", 0);
		player.getPersistentData().putInt("LS_GACHA_REWARD_TYPE", 3);
		player.getPersistentData().putInt("LS_GACHA_SOURCE_CHEST_ITEM_ID", BuiltInRegistries.ITEM
				.getId(LostSagaItemModItems.DAILY_GIFT.get()));
		player.getPersistentData().putInt("LS_GACHA_CAN_USE_AGAIN", 0);
		player.getPersistentData().putInt("LS_GACHA_POOL_TYPE", 0);
	}

	private static void giveStackSplit(ServerPlayer player, ItemStack stack) {
		if (player == null || stack == null || stack.isEmpty())
			return;
		// For 500 items with a maximum stack size of 64, the loop gives seven stacks of 64 and
		// then one stack of 52.
		int remaining = Math.max(1, stack.getCount());
		int max = Math.max(1, stack.getMaxStackSize());
		while (remaining > 0) {
			int give = Math.min(max, remaining);
			// Each part is a new copy, so every call to giveItemToPlayer gets a stack of its own.
			ItemStack part = stack.copy();
			part.setCount(give);
			ItemHandlerHelper.giveItemToPlayer(player, part);
			remaining -= give;
		}
	}
}
