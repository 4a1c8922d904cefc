/*
 * Gear chest items are turned into random gear rewards here, and chest stacks are kept marked with
 * their upgrade level. A main-hand right click on a chest consumes one outside creative mode,
 * rolls a reward, gives it to the player, notifies the quest hooks, opens the gacha menu and plays
 * a sound. createRandomReward records the reward and the source chest in the player's persistent
 * data, and useAgain reads that back to repeat the same chest type from the menu. Chest levels are
 * coded as 0 for not a chest, -1 for a plain chest that rolls a random level, and a positive
 * number for a fixed level.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "lost_saga_item")
public class GearChestHandler {
	/**
	 * One shared generator, used both for the reward pick and for the random upgrade level of
	 * plain chests.
	 */
	private static final Random RANDOM = new Random();

	// =========================
	// GM池 START
	// 新增GM、联动、活动武器只要把 ID 加到对应的池即可
	// =========================
	private static final String[] GACHA_POOL_IDS = {
			"lost_saga_item:hades_crown",
			"lost_saga_item:lich_head",
			"lost_saga_item:breaker_hat",
			"lost_saga_item:laser_ears",
			"lost_saga_item:slime_hat",
			"lost_saga_item:thunderbird_head",
			"lost_saga_item:panda_head",
			"lost_saga_item:safety_helm",
			"lost_saga_item:bubble_circlet",
			"lost_saga_item:laser_goggles",
			"lost_saga_item:zeus_circlet",
			"lost_saga_item:arcanist_circlet",
			"lost_saga_item:eclipse_hat",
			"lost_saga_item:blaze_horn",
			"lost_saga_item:necro_crown",
			"lost_saga_item:bunny_ears",
			"lost_saga_item:jester_hat",
			"lost_saga_item:super_helm",
			"lost_saga_item:lucifer_halo",
			"lost_saga_item:mikael_halo",
			"lost_saga_item:jinrah_mask",
			"lost_saga_item:gangxi_hat",
			"lost_saga_item:detective_hat",
			"lost_saga_item:floria_crown",
			"lost_saga_item:medic_helm",
			"lost_saga_item:arthur_crown",
			"lost_saga_item:musket_hat",
			"lost_saga_item:scientist_goggles",
			"lost_saga_item:paladin_helm",
			"lost_saga_item:vampire_circlet",
			"lost_saga_item:hook_hat",
			"lost_saga_item:lily_circlet",
			"lost_saga_item:ninja_mask",
			"lost_saga_item:elaim_ears",
			"lost_saga_item:running_back_helm",
			"lost_saga_item:galaxy_hat",
			"lost_saga_item:ice_mage_hat",
			"lost_saga_item:fire_mage_hat",
			"lost_saga_item:lightning_mage_hat",
			"lost_saga_item:priest_hat",
			"lost_saga_item:shaman_hat",
			"lost_saga_item:translocator",
			"lost_saga_item:stranger_circlet",
			"lost_saga_item:zorro_hat",
			"lost_saga_item:magnet_helmet",
			"lost_saga_item:exile_helm",
			"lost_saga_item:mask_mutant",
			"lost_saga_item:barrier_hat",
			"lost_saga_item:ice_man_circlet",
			"lost_saga_item:elf_headdress",
			"lost_saga_item:wing_helm",
			"lost_saga_item:kaito_hat",
			"lost_saga_item:shadow_mask",
			"lost_saga_item:slasher_mask",
			"lost_saga_item:bari_hat",
			"lost_saga_item:sith_helm",
			"lost_saga_item:ancient_helm",
			"lost_saga_item:guardian_helm",
			"lost_saga_item:dimensional_helm",
			"lost_saga_item:rainbow_helm",
			"lost_saga_item:gumiho_ears",
			"lost_saga_item:monk_hat",
			"lost_saga_item:soul_hat",
			"lost_saga_item:druid_circlet",
			"lost_saga_item:shennong_horn",
			"lost_saga_item:parasite_helm",
			"lost_saga_item:valkyrie_helm",
			"lost_saga_item:gardener_hat",
			"lost_saga_item:space_lord_hat",
			"lost_saga_item:alter_ego_circlet",
			"lost_saga_item:fresut_hat",
			"lost_saga_item:earth_mage_hat",
			"lost_saga_item:knight_helmet",
			"lost_saga_item:reaper_hood",
			"lost_saga_item:phoenix_circlet",
			"lost_saga_item:pharaoh_helm",
			"lost_saga_item:tyr_helm",
			"lost_saga_item:exile_cloak",
			"lost_saga_item:karna_bow",
			"lost_saga_item:hercules_bow",
			"lost_saga_item:zhuge_liang_lute",
			"lost_saga_item:arthur_cloak",
			"lost_saga_item:knight_cape",
			"lost_saga_item:safety_box",
			"lost_saga_item:wing_phoenix",
			"lost_saga_item:devil_wing",
			"lost_saga_item:priest_wing",
			"lost_saga_item:magnet_wing",
			"lost_saga_item:chaotic_doll",
			"lost_saga_item:hong_gil_dong_chi",
			"lost_saga_item:medic_jetpack",
			"lost_saga_item:librarian_book",
			"lost_saga_item:death_cloak",
			"lost_saga_item:size_bag",
			"lost_saga_item:indian_stinger",
			"lost_saga_item:despair_dagger",
			"lost_saga_item:mega_rod",
			"lost_saga_item:fujin_cloak",
			"lost_saga_item:druid_cloak",
			"lost_saga_item:arcanist_cloak",
			"lost_saga_item:drill_machine",
			"lost_saga_item:angelic_wing",
			"lost_saga_item:war_horn",
			"lost_saga_item:magic_dice",
			"lost_saga_item:lich_cloak",
			"lost_saga_item:alter_ego_cloak",
			"lost_saga_item:viking_shield",
			"lost_saga_item:mutant_cape",
			"lost_saga_item:galaxy_cloak",
			"lost_saga_item:parasite_cloak",
			"lost_saga_item:shadow_belt",
			"lost_saga_item:slasher_sign",
			"lost_saga_item:bari_trinket",
			"lost_saga_item:guardian_cape",
			"lost_saga_item:flamethrower",
			"lost_saga_item:rainbow_vulcan",
			"lost_saga_item:gumiho_tails",
			"lost_saga_item:blaze_cape",
			"lost_saga_item:kaito_cloak",
			"lost_saga_item:ice_cape",
			"lost_saga_item:fire_cape",
			"lost_saga_item:vulcan_smoke",
			"lost_saga_item:hook_parrot",
			"lost_saga_item:slime_orb",
			"lost_saga_item:iceman_cape",
			"lost_saga_item:reaper_scroll",
			"lost_saga_item:tyr_cloak",
			"lost_saga_item:fresut_cape",
			"lost_saga_item:taekwon_sign",
			"lost_saga_item:fenrir_costume",
			"lost_saga_item:lich_armor",
			"lost_saga_item:dr_spider_armor",
			"lost_saga_item:safety_armor",
			"lost_saga_item:bubble_costume",
			"lost_saga_item:phoenix_armor",
			"lost_saga_item:wizard_robe",
			"lost_saga_item:botanist_armor",
			"lost_saga_item:blaze_armor",
			"lost_saga_item:hades_armor",
			"lost_saga_item:avenger_armor",
			"lost_saga_item:bugs_armor",
			"lost_saga_item:santa_costume",
			"lost_saga_item:knight_armor",
			"lost_saga_item:engineer_armor",
			"lost_saga_item:barrier_armor",
			"lost_saga_item:berserk_armor",
			"lost_saga_item:joker_costume",
			"lost_saga_item:succubus_costume",
			"lost_saga_item:shadow_costume",
			"lost_saga_item:galaxy_robe",
			"lost_saga_item:arcanist_robe",
			"lost_saga_item:tyr_armor",
			"lost_saga_item:guardian_armor",
			"lost_saga_item:magnet_armor",
			"lost_saga_item:druid_armor",
			"lost_saga_item:earth_mage_robe",
			"lost_saga_item:billiard_costume",
			"lost_saga_item:robin_hood_costume",
			"lost_saga_item:witch_robe",
			"lost_saga_item:pharaoh_armor",
			"lost_saga_item:iceman_armor",
			"lost_saga_item:mechanical_armor",
			"lost_saga_item:glacier_armor",
			"lost_saga_item:bari_costume",
			"lost_saga_item:chi_master_robe",
			"lost_saga_item:kaito_costume",
			"lost_saga_item:furious_armor",
			"lost_saga_item:sith_costume",
			"lost_saga_item:parasite_armor",
			"lost_saga_item:hook_costume",
			"lost_saga_item:alter_ego_armor",
			"lost_saga_item:gangxi_robe",
			"lost_saga_item:fresut_costume",
			"lost_saga_item:monk_robe",
			"lost_saga_item:reaper_robe",
			"lost_saga_item:assassin_armor",
			"lost_saga_item:slime_costume",
			"lost_saga_item:exile_armor"
	};

	// 普通武器池：会低概率掉落
	private static final String[] COMMON_WEAPON_IDS = {
			"lost_saga_item:alpha_spear",
			"lost_saga_item:fire_mage_staff",
			"lost_saga_item:lightning_mage_staff",
			"lost_saga_item:ice_mage_staff",
			"lost_saga_item:dark_seas_saber",
			"lost_saga_item:magic_sword",
			"lost_saga_item:knight_sword",
			"lost_saga_item:hook_hand",
			"lost_saga_item:berserk_sword",
			"lost_saga_item:reaper_weapon",
			"lost_saga_item:medic_weapon",
			"lost_saga_item:timegate_sword",
			"lost_saga_item:viking_weapon",
			"lost_saga_item:miner_weapon",
			"lost_saga_item:zhuge_liang_fan"
	};

	// 稀有武器池：掉落武器时有 20% 概率从这里抽
	private static final String[] RARE_WEAPON_IDS = {
			"lost_saga_item:lich_scythe",
			"lost_saga_item:stranger_book",
			"lost_saga_item:bari_fan",
			"lost_saga_item:mephisto_sword",
			"lost_saga_item:kaito_wand",
			"lost_saga_item:fresut_wp",
			"lost_saga_item:demon_lord_axe",
			"lost_saga_item:floria_staff"
	};
	// =========================
	// GM池 END
	// =========================

	@SubscribeEvent
	public static void onRightClickChest(PlayerInteractEvent.RightClickItem event) {
		// Stacks that are not chests return before anything else, so the event is left untouched
		// for every other item.
		Player player = event.getEntity();
		ItemStack stack = event.getItemStack();

		// The result 0 means not a chest, -1 means a plain chest and a positive value is the fixed
		// upgrade level.
		int chestLevel = getChestFixedLevel(stack);
		if (chestLevel == 0)
			return;// 不是GM礼包，直接让原版正常继续
		// An off-hand use of a chest returns without cancelling, so only the main hand opens
		// chests.
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;

		// All state changes happen on the server only; the client falls through to the
		// cancellation below, so both sides report success.
		if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
			// The item is read before the shrink, because shrinking the last chest empties the
			// stack and an empty stack reports AIR instead of the chest item.
			Item chestItem = stack.getItem();
			if (!serverPlayer.isCreative()) {
				stack.shrink(1);
			}

			// The reward is created after the shrink, so the can-use-again flag written inside
			// reflects the chests that are left.
			ItemStack rewardWeapon = createRandomReward(serverPlayer, chestLevel, chestItem);
			ItemHandlerHelper.giveItemToPlayer(serverPlayer, rewardWeapon);
			LostSagaQuestHooks.onGearChestOpened(serverPlayer);

			// The menu gets no reward data here; it is built with null as its third argument.
			MenuProvider menuProvider = new SimpleMenuProvider(
					(windowId, inventory, p) -> new GachaGearMenu(windowId, inventory, null),
					Component.literal("Gacha Gear"));
			serverPlayer.openMenu(menuProvider);
			serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS,
					1.0F, 1.15F);
		}

		// Cancelling on both sides stops the chest item's own use behaviour from running.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	// 再次使用 = 再打开一次上次打开的同种礼包，并且直接发放一个新奖品
	// 若背包里还有同种礼包（或处于创造模式），则允许继续；没有就返回 false
	public static boolean useAgain(ServerPlayer player, GachaGearMenu menu) {
		// useAgain repeats the last opened chest type using only persistent data, so it works
		// after the original stack is gone. A missing key reads as 0, and the null and AIR check
		// stops the call if that id gives no usable item.
		CompoundTag data = player.getPersistentData();
		int chestItemId = data.getInt("LS_GACHA_SOURCE_CHEST_ITEM_ID");

		Item chestItem = BuiltInRegistries.ITEM.byId(chestItemId);

		if (chestItem == null || chestItem == Items.AIR)
			return false;

		// The level is worked out again from the item instead of being stored, so a fixed chest
		// keeps its level and a plain chest rolls a new one.
		int chestLevel = getChestFixedLevelByItem(chestItem);
		if (chestLevel == 0)
			return false;

		// 非创造模式需要消耗一个同种礼包才能继续
		if (!player.isCreative() && !consumeOne(player, chestItem))
			return false;

		// 再次使用和直接打开走一样的抽奖，
		// 普通礼包会重新随机强化等级，而不是继承上一把的强化等级。
		ItemStack rewardWeapon = createRandomReward(player, chestLevel, chestItem);

		// The order is consume, then roll, then give; a false return earlier means nothing was
		// consumed or given.
		ItemHandlerHelper.giveItemToPlayer(player, rewardWeapon);
		LostSagaQuestHooks.onGearChestOpened(player);

		// Passing a null menu still gives the reward, but no menu is refreshed.
		if (menu != null) {
			menu.refreshFromPlayerData();
		}

		// This sound is quieter and higher pitched than the direct open, at 0.75 and 1.25 against
		// 1.0 and 1.15.
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.CHEST_OPEN,
				SoundSource.PLAYERS,
				0.75F,
				1.25F);

		return true;
	}

	// 消耗背包中找到的第一个同种礼包。
	private static boolean consumeOne(ServerPlayer player, Item chestItem) {
		// Slots are scanned in index order, and only the first matching stack loses one item.
		// setChanged marks the inventory as modified, and false means no chest of this type was
		// found.
		for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
			ItemStack stack = player.getInventory().getItem(i);

			if (!stack.isEmpty() && stack.getItem() == chestItem) {
				stack.shrink(1);
				player.getInventory().setChanged();
				return true;
			}
		}
		return false;
	}

	// 判断是否还有指定礼包，创造模式始终视为有
	private static boolean hasChest(ServerPlayer player, Item chestItem) {
		// Creative players always count as having a chest, which makes the can-use-again flag 1
		// for them.
		if (player.isCreative())
			return true;

		for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
			ItemStack stack = player.getInventory().getItem(i);

			if (!stack.isEmpty() && stack.getItem() == chestItem)
				return true;
		}

		return false;
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Every inventory slot is rescanned after each server tick, so chest stacks that were
		// picked up or changed get their level data back within one tick.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;

		for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.isEmpty())
				continue;

			// Plain chests return -1, and the level <= 0 test skips them, so only fixed-level
			// chests get the level marker.
			int level = getChestFixedLevelByItem(stack.getItem());
			if (level <= 0)
				continue;

			ensureChestLevelVisual(stack, level);
		}
	}

	@SubscribeEvent
	public static void onGearChestTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		// The tooltip path applies the same marker as the tick handler, including on the client
		// where ticks are not handled. Plain chests are skipped the same way.
		int level = getChestFixedLevel(stack);
		if (level <= 0)
			return;

		// 只同步 +等级，不添加任何 Tooltip 行。
		ensureChestLevelVisual(stack, level);
	}

	/**
	 * Existing custom data is copied, changed and set back as a new component, so other keys on
	 * the chest survive and the stored component is replaced rather than edited in place. For
	 * example, a GEAR_CHEST_15 stack ends up with GearLevel 15, PlusLevel 15 and the marker flag.
	 * The custom name is removed on every call, so a renamed chest reverts to its default name.
	 */
	private static void ensureChestLevelVisual(ItemStack stack, int level) {
		CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
				? stack.get(DataComponents.CUSTOM_DATA).copyTag()
				: new CompoundTag();

		// 只同步 +等级。
		tag.putInt("GearLevel", level);
		tag.putInt("PlusLevel", level);
		tag.putBoolean("GearChestLevelVisual", true);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		// 礼包自身保持原名字显示。
		stack.remove(DataComponents.CUSTOM_NAME);
	}

	// 固定等级礼包判断。
	// 优先按注册的礼包物品判断，再按注册名兜底，
	// 不会因为 NBT 或展示名被修改而识别失败。
	// 普通礼包返回 -1，不是礼包返回 0。
	private static int getChestFixedLevel(ItemStack stack) {
		// A null or empty stack counts as not a chest.
		if (stack == null || stack.isEmpty())
			return 0;

		return getChestFixedLevelByItem(stack.getItem());
	}

	/**
	 * The registered chest items are checked first. The name test below only handles other items
	 * from the same namespace.
	 */
	private static int getChestFixedLevelByItem(Item item) {
		if (item == null || item == Items.AIR)
			return 0;

		if (item == LostSagaItemModItems.GEAR_CHEST.get())
			return -1;
		if (item == LostSagaItemModItems.GEAR_CHEST_10.get())
			return 10;
		if (item == LostSagaItemModItems.GEAR_CHEST_15.get())
			return 15;
		if (item == LostSagaItemModItems.GEAR_CHEST_25.get())
			return 25;
		if (item == LostSagaItemModItems.GEAR_CHEST_30.get())
			return 30;

		// 兼容兜底：按本模组注册名中的 gear_chest 和数字识别其他礼包。
		ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
		// Items with no registry key, or from other namespaces, are never treated as chests.
		if (key == null || !"lost_saga_item".equals(key.getNamespace()))
			return 0;

		// Underscores and hyphens are removed before matching, so "gear_chest_25" becomes
		// "gearchest25" and returns 25. Numbers are tested from 30 downward and the first match
		// wins, so "gear_chest_2510" returns 25.
		String normalized = key.getPath().toLowerCase().replace("_", "").replace("-", "");
		if (!normalized.contains("gearchest"))
			return 0;
		if (normalized.contains("30"))
			return 30;
		if (normalized.contains("25"))
			return 25;
		if (normalized.contains("15"))
			return 15;
		if (normalized.contains("10"))
			return 10;
		// A gear-chest name that contains none of the known numbers is treated as a plain chest.
		return -1;
	}

	/**
	 * A new list is built on every call by looking up each id. Ids that are not registered are
	 * skipped, and the list keeps the array order.
	 */
	public static List<Item> getGachaPool() {
		List<Item> items = new ArrayList<>();

		for (String id : GACHA_POOL_IDS) {
			Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
			opt.ifPresent(items::add);// 存在就加入，跳过未注册的物品
		}

		return items;
	}

	// 95%普通GM + 4%普通武器 + 1%稀有武器
	private static Item pickRandomRewardItem() {
		// The rolls work out to 5% weapons, split 20/80 between rare and common, which is 1% rare
		// and 4% common overall. If the chosen weapon pool is empty, the pick falls through to the
		// gear pool.
		boolean weaponRoll = RANDOM.nextFloat() < 0.05F;// 5% 概率掉落武器
		if (weaponRoll) {
			List<Item> weaponPool = RANDOM.nextFloat() < 0.2F ? getRareWeaponPool() : getCommonWeaponPool();
			if (!weaponPool.isEmpty())
				return weaponPool.get(RANDOM.nextInt(weaponPool.size()));
		}

		List<Item> pool = getGachaPool();
		// AIR is returned only when none of the gear pool ids are registered.
		return pool.isEmpty() ? Items.AIR : pool.get(RANDOM.nextInt(pool.size()));
	}

	/**
	 * The common weapon ids are resolved the same way as the gear pool, and unregistered entries
	 * are dropped.
	 */
	public static List<Item> getCommonWeaponPool() {
		List<Item> items = new ArrayList<>();
		for (String id : COMMON_WEAPON_IDS) {
			Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
			opt.ifPresent(items::add);
		}
		return items;
	}

	// 武器券候选池：GM + 普通武器，不含稀有武器池。
	public static List<Item> getGearTicketChoicePool() {
		// The result is the gear pool followed by each common weapon not already in it; rare
		// weapons are never offered. Duplicates are found with a linear contains check.
		List<Item> items = new ArrayList<>();
		items.addAll(getGachaPool());
		for (Item item : getCommonWeaponPool())
			if (item != null && item != Items.AIR && !items.contains(item))
				items.add(item);
		return items;
	}

	/**
	 * The rare weapon pool is used only by the random pick, never by the ticket pool.
	 */
	private static List<Item> getRareWeaponPool() {
		List<Item> items = new ArrayList<>();
		for (String id : RARE_WEAPON_IDS) {
			Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
			opt.ifPresent(items::add);
		}
		return items;
	}

	// 生成奖品，并把奖品、强化等级和来源礼包写入玩家持久数据。
	private static ItemStack createRandomReward(ServerPlayer player, int chestLevel, Item chestItem) {
		Item rewardItem = pickRandomRewardItem();
		// A fixed chest with level 15 gives plus 15. A plain chest at -1 gives 1 + nextInt(10),
		// which is a value from 1 to 10.
		int plus = chestLevel > 0 ? chestLevel : 1 + RANDOM.nextInt(10);

		CompoundTag data = player.getPersistentData();
		// Item ids are stored as numeric registry ids, and useAgain turns them back into items
		// with byId.
		data.putInt("LS_GACHA_REWARD_ITEM_ID", BuiltInRegistries.ITEM.getId(rewardItem));
		data.putInt("LS_GACHA_REWARD_PLUS", plus);
		// The reward type is always written as 0 on this path.
		data.putInt("LS_GACHA_REWARD_TYPE", 0);
		data.putInt("LS_GACHA_SOURCE_CHEST_ITEM_ID", BuiltInRegistries.ITEM.getId(chestItem));
		// This check runs after the caller has already consumed the chest, so the flag is 1 only
		// if another chest of the same type remains or the player is in creative mode.
		data.putInt("LS_GACHA_CAN_USE_AGAIN", hasChest(player, chestItem) ? 1 : 0);

		ItemStack rewardStack = new ItemStack(rewardItem, 1);
		CompoundTag rewardTag = new CompoundTag();
		rewardTag.putBoolean("GearChestReward", true);
		// The creation time is the world's game time in ticks.
		rewardTag.putLong("GearChestCreatedAt", player.level().getGameTime());
		// 强化等级：固定礼包给自己的固定等级；普通礼包随机1~10。
		rewardTag.putInt("GearLevel", plus);
		// GearLevel and PlusLevel get the same value here, just as ensureChestLevelVisual does for
		// chests.
		rewardTag.putInt("PlusLevel", plus);
		rewardStack.set(DataComponents.CUSTOM_DATA, CustomData.of(rewardTag));
		// The name sync runs after CUSTOM_DATA is set, so it sees the upgrade level just written.
		GearDynamicNameHandler.syncGearName(rewardStack);
		return rewardStack;
	}
}
