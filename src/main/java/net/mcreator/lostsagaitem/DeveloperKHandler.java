/*
 * Runs Developer K's daily shop and the damage tracking for its fight mode. When a player
 * right-clicks a calm Developer K on the server, the handler rebuilds the fourteen-slot trade list
 * kept in the entity's persistent data if that list is stale. It then opens the trade menu and
 * streams the level, reset time, trades and preview skill ids to the client. Once fight mode is
 * on, this handler applies player melee hits itself and catches other damage afterwards; both add
 * to a per-player running total shown on the action bar. Totals live in two static maps keyed by
 * player UUID, which a per-player tick countdown clears. Each counted hit spawns a floating text
 * display that a second tick handler lifts and then discards.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKHandler {
	/**
	 * Running damage total per attacking player UUID. It is static, so it is shared across every
	 * Developer K entity and kept only in memory. Entries are added in addDamageTotal and removed
	 * by setAngry or when RESET_TIMER runs out.
	 */
	private static final Map<UUID, Float> TOTAL_DAMAGE = new HashMap<>();
	/**
	 * Ticks left before a player's total is cleared. Each counted hit sets it back to 200, and
	 * onPlayerTick counts it down once per player tick.
	 */
	private static final Map<UUID, Integer> RESET_TIMER = new HashMap<>();

	/**
	 * A single shared generator used for all trade rolls and for the damage text offsets.
	 */
	private static final Random RAND = new Random();
	/**
	 * Number of trade slots, using indices 0 to 13. checkAndResetTrades treats a stored list of
	 * any other length as stale, and the menu buffer always writes exactly this many compounds.
	 */
	private static final int TOTAL_DEVK_TRADES = 14;
	/**
	 * Stored next to the trades. Changing this constant makes every existing Developer K
	 * regenerate its trades the next time its menu is opened.
	 */
	private static final int DEVK_TRADE_VERSION = 2026062101;

	/**
	 * Pool for slot index 2. One id is drawn uniformly with RAND.nextInt over the whole array.
	 */
	private static final String[] ARMOR_LIST = {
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

	/**
	 * Pool for slot index 3, drawn the same uniform way as the armor pool.
	 */
	private static final String[] HELMET_LIST = {
			"lost_saga_item:hades_crown",
			"lost_saga_item:lich_head",
			"lost_saga_item:breaker_hat",
			"lost_saga_item:laser_ears",
			"lost_saga_item:slime_hat",
			"lost_saga_item:thunderbird_head",
			"lost_saga_item:panda_head",
			"lost_saga_item:safety_helm",
			"lost_saga_item:bubble_circlet",
			"lost_saga_item:necro_crown",
			"lost_saga_item:laser_goggles",
			"lost_saga_item:zeus_circlet",
			"lost_saga_item:arcanist_circlet",
			"lost_saga_item:eclipse_hat",
			"lost_saga_item:blaze_horn",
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
			"lost_saga_item:pharaoh_helm",
			"lost_saga_item:phoenix_circlet",
			"lost_saga_item:tyr_helm"
	};

	/**
	 * Pool for slot index 4, drawn the same uniform way.
	 */
	private static final String[] ACC_LIST = {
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
			"lost_saga_item:death_cloak",
			"lost_saga_item:size_bag",
			"lost_saga_item:indian_stinger",
			"lost_saga_item:despair_dagger",
			"lost_saga_item:mega_rod",
			"lost_saga_item:fujin_cloak",
			"lost_saga_item:druid_cloak",
			"lost_saga_item:arcanist_cloak",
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
			"lost_saga_item:taekwon_sign"
	};

	/**
	 * Not read by any method in this handler.
	 */
	private static final String[] MUSIC_DISCS = {
			"lost_saga_item:wild_west_bgm",
			"lost_saga_item:matrix_bgm",
			"lost_saga_item:pirate_bay_bgm",
			"lost_saga_item:water_park_bgm",
			"lost_saga_item:crystal_rift_bgm",
			"lost_saga_item:boot_camp_bgm",
			"lost_saga_item:cube_bgm",
			"lost_saga_item:korean_place_bgm"
	};

	/**
	 * Pool used through pick() by the medal cases of the mid-tier slots (indices 5 to 8).
	 */
	private static final String[] MEDAL_LIST = {
			"lost_saga_item:medal_jack",
			"lost_saga_item:medal_kirin",
			"lost_saga_item:medal_acc_cd",
			"lost_saga_item:medal_helm_cd",
			"lost_saga_item:medal_armor_cd",
			"lost_saga_item:medal_demon",
			"lost_saga_item:medal_valkyrie",
			"lost_saga_item:medal_viking",
			"lost_saga_item:medal_trooper",
			"lost_saga_item:medal_trapper",
			"lost_saga_item:medal_thunderbird",
			"lost_saga_item:medal_strider",
			"lost_saga_item:medal_shaman",
			"lost_saga_item:medal_saladin",
			"lost_saga_item:medal_robin",
			"lost_saga_item:medal_redhood",
			"lost_saga_item:medal_reaper",
			"lost_saga_item:medal_ninja",
			"lost_saga_item:medal_miner",
			"lost_saga_item:medal_mutant",
			"lost_saga_item:medal_poseidon",
			"lost_saga_item:medal_necro",
			"lost_saga_item:medal_mikael",
			"lost_saga_item:medal_mephis",
			"lost_saga_item:medal_magnet",
			"lost_saga_item:medal_mafia",
			"lost_saga_item:medal_lucifer",
			"lost_saga_item:medal_kaito",
			"lost_saga_item:medal_justice",
			"lost_saga_item:medal_lich",
			"lost_saga_item:medal_infantry",
			"lost_saga_item:medal_joker",
			"lost_saga_item:medal_ice_mage",
			"lost_saga_item:medal_hercules",
			"lost_saga_item:medal_gumiho",
			"lost_saga_item:medal_fenrir",
			"lost_saga_item:medal_drill",
			"lost_saga_item:medal_gardener",
			"lost_saga_item:medal_firemage",
			"lost_saga_item:medal_floria",
			"lost_saga_item:medal_flash",
			"lost_saga_item:medal_shield",
			"lost_saga_item:medal_protect",
			"lost_saga_item:medal_chemical",
			"lost_saga_item:medal_berserk",
			"lost_saga_item:medal_assassin",
			"lost_saga_item:medal_dragon",
			"lost_saga_item:medal_arthur",
			"lost_saga_item:medal_arcanist",
			"lost_saga_item:medal_alc",
			"lost_saga_item:medal_knight",
			"lost_saga_item:medal_hook",
			"lost_saga_item:medal_windy",
			"lost_saga_item:medal_speed",
			"lost_saga_item:medal_dexterity",
			"lost_saga_item:medal_defense",
			"lost_saga_item:medal_cowboy",
			"lost_saga_item:medal_devil",
			"lost_saga_item:medal_attack"
	};

	/**
	 * Pool used through pick() by slots 7 and 8, always at a fixed cost of 300.
	 */
	private static final String[] NORMAL_WEAPON_LIST = {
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
			"lost_saga_item:viking_weapon",
			"lost_saga_item:miner_weapon",
			"lost_saga_item:zhuge_liang_fan"
	};

	/**
	 * Pool used through pick() by the upper slots (indices 9 to 12), always at a fixed cost of
	 * 500.
	 */
	private static final String[] RARE_WEAPON_LIST = {
			"lost_saga_item:timegate_sword",
			"lost_saga_item:lich_scythe",
			"lost_saga_item:stranger_book",
			"lost_saga_item:bari_fan",
			"lost_saga_item:mephisto_sword",
			"lost_saga_item:kaito_wand",
			"lost_saga_item:fresut_wp",
			"lost_saga_item:demon_lord_axe",
			"lost_saga_item:floria_staff"
	};

	/**
	 * Called before the menu opens, so trades are only regenerated lazily when a player interacts.
	 * The reset time is not checked anywhere else.
	 */
	public static void checkAndResetTrades(DeveloperKEntity devk) {
		CompoundTag data = devk.getPersistentData();
		long resetTime = data.getLong("DevKTradeResetTime");
		// Type id 10 selects compound entries, so a missing key or a list of another type comes
		// back empty and fails the size check below.
		ListTag currentTrades = data.getList("DevKTrades", 10);

		// A missing version key reads as 0, which never equals the constant, so older entities are
		// always regenerated once.
		boolean versionMismatch = data.getInt("DevKTradeVersion") != DEVK_TRADE_VERSION;
		// A reset time of 0 means no trades were ever generated. The size check also catches lists
		// that were saved with a different slot count.
		if (resetTime == 0 || System.currentTimeMillis() >= resetTime
				|| currentTrades.size() != TOTAL_DEVK_TRADES || versionMismatch) {
			// The next reset is one day (86,400,000 ms) of wall-clock time from now, not game
			// time. Because of this it keeps counting while the server is offline.
			data.putLong("DevKTradeResetTime", System.currentTimeMillis() + 86400000L);
			data.putInt("DevKTradeVersion", DEVK_TRADE_VERSION);
			generateNewTrades(devk);
		}
	}

	/**
	 * Inclusive on both ends. For example, (100, 130) gives nextInt(31), so 100 to 130. If max is
	 * not above min it returns min without drawing.
	 */
	private static int randRange(int min, int max) {
		return max <= min ? min : min + RAND.nextInt((max - min) + 1);
	}

	// min~max 범위에서 step 단위로 맞춘 값을 뽑는 함수
	private static int randRangeStep(int min, int max, int step) {
		if (step <= 0) {
			return randRange(min, max);
		}
		int minStep = (int) Math.ceil(min / (double) step);
		int maxStep = (int) Math.floor(max / (double) step);
		// When the bounds leave at most one multiple, it returns the lowest multiple at or above
		// min without drawing.
		if (maxStep <= minStep) {
			return minStep * step;
		}
		return (minStep + RAND.nextInt((maxStep - minStep) + 1)) * step;
	}

	private static String pick(String[] list) {
		return list[RAND.nextInt(list.length)];
	}

	/**
	 * One to five, drawn uniformly.
	 */
	private static int randomSoulStoneAmount() {
		return 1 + RAND.nextInt(5);
	}

	/**
	 * The amount is clamped to 1..5 first, so out-of-range input is priced like the nearest edge.
	 * Each extra stone adds roughly 100 to the price band.
	 */
	private static int soulStoneCostByAmount(int amount) {
		return switch (Math.max(1, Math.min(5, amount))) {
			case 1 -> randRange(100, 130);
			case 2 -> randRange(200, 240);
			case 3 -> randRange(300, 340);
			case 4 -> randRange(400, 450);
			default -> randRange(500, 550);
		};
	}

	/**
	 * Every trade is paid in the peso item. The tag is overwritten field by field, so calling this
	 * again on the same tag replaces the previous trade. Stock always starts at 0, and MaxStock
	 * carries the per-trade limit.
	 */
	private static void setTrade(CompoundTag t, int unlockLevel, String resultId, int resultCount, int costPeso, int maxStock) {
		t.putInt("UnlockLevel", unlockLevel);
		t.putString("CostId", "lost_saga_item:peso");
		t.putInt("CostCount", costPeso);
		t.putString("ResultId", resultId);
		t.putInt("ResultCount", resultCount);
		t.putInt("MaxStock", maxStock);
		t.putInt("Stock", 0);
	}

	/**
	 * Duplicates are judged only by result id, so the same item with a different count or price
	 * still counts as a duplicate. A blank id is never treated as a duplicate.
	 */
	private static boolean isDuplicateTrade(CompoundTag trade, Set<String> usedResultIds) {
		String resultId = trade.getString("ResultId");
		return resultId != null && !resultId.isEmpty() && usedResultIds.contains(resultId);
	}

	/**
	 * A blank id is not recorded, matching isDuplicateTrade, so blank results can never block
	 * later slots.
	 */
	private static void rememberTrade(CompoundTag trade, Set<String> usedResultIds) {
		String resultId = trade.getString("ResultId");
		if (resultId != null && !resultId.isEmpty()) {
			usedResultIds.add(resultId);
		}
	}

	/**
	 * Maps a zero-based slot index to its tier roller. The roller names count from one, so index 0
	 * and 1 use tradeSlotOneTwo and index 13 uses tradeSlotFourteen. Indices 11, 12 and anything
	 * unlisted fall through to the final else.
	 */
	private static void buildTradeForSlot(CompoundTag t, int slotIndex) {
		if (slotIndex == 0 || slotIndex == 1) {
			tradeSlotOneTwo(t);
		} else if (slotIndex == 2) {
			// Armor, helmet and accessory slots all unlock at level 5, sell a single item with
			// stock 1, and cost 100 to 250 in steps of 50.
			setTrade(t, 5, ARMOR_LIST[RAND.nextInt(ARMOR_LIST.length)], 1, randRangeStep(100, 250, 50), 1);
		} else if (slotIndex == 3) {
			setTrade(t, 5, HELMET_LIST[RAND.nextInt(HELMET_LIST.length)], 1, randRangeStep(100, 250, 50), 1);
		} else if (slotIndex == 4) {
			setTrade(t, 5, ACC_LIST[RAND.nextInt(ACC_LIST.length)], 1, randRangeStep(100, 250, 50), 1);
		} else if (slotIndex == 5 || slotIndex == 6) {
			tradeSlotSixSeven(t);
		} else if (slotIndex == 7) {
			tradeSlotEight(t);
		} else if (slotIndex == 8) {
			tradeSlotNine(t);
		} else if (slotIndex == 9) {
			tradeSlotTen(t);
		} else if (slotIndex == 10) {
			tradeSlotEleven(t);
		} else if (slotIndex == 13) {
			tradeSlotFourteen(t);
		} else {
			tradeSlotTwelveThirteen(t);
		}
	}

	/**
	 * Rolls a trade whose result id is not yet in usedResultIds and records it there. Because
	 * slots are filled in index order, earlier slots win any clash.
	 */
	private static CompoundTag buildUniqueTradeForSlot(int slotIndex, Set<String> usedResultIds) {
		// The last slot is always the mystery gift. It is recorded without a duplicate check, so
		// it is added even if an earlier slot already rolled that id.
		if (slotIndex == 13) {
			CompoundTag forced = new CompoundTag();
			tradeSlotFourteen(forced);
			rememberTrade(forced, usedResultIds);
			return forced;
		}

		CompoundTag best = new CompoundTag();
		boolean hasBest = false;
		// Up to 80 rerolls of the slot's own table. The first duplicate roll is kept as best, to
		// be returned if nothing unique turns up.
		for (int attempt = 0; attempt < 80; attempt++) {
			CompoundTag candidate = new CompoundTag();
			buildTradeForSlot(candidate, slotIndex);
			if (!isDuplicateTrade(candidate, usedResultIds)) {
				rememberTrade(candidate, usedResultIds);
				return candidate;
			}
			if (!hasBest) {
				best = candidate;
				hasBest = true;
			}
		}

		// Used only after 80 duplicate rolls. Each id is tried in array order, and the first one
		// not already used becomes the slot's trade.
		String[] fallback = {
				"lost_saga_item:enhance_card_50",
				"lost_saga_item:enhance_card_75",
				"lost_saga_item:enhance_card_100",
				"lost_saga_item:dimensional_shard",
				"lost_saga_item:soul_stone",
				"minecraft:netherite_ingot",
				"minecraft:nether_star",
				"lost_saga_item:gear_chest_10",
				"lost_saga_item:gear_chest_15",
				"lost_saga_item:gear_chest_25",
				"lost_saga_item:gear_chest_30",
				"lost_saga_item:fish_slot"
		};
		for (String id : fallback) {
			if (!usedResultIds.contains(id)) {
				CompoundTag t = new CompoundTag();
				// Only the shard fallback sells a stack of 80 to 180; every other fallback sells
				// one item.
				int count = id.contains("dimensional_shard") ? randRange(80, 180) : 1;
				// Gear chest ids are matched from 30 down to 10, and each id has a distinct
				// suffix. For example, gear_chest_15 skips the 30 and 25 tests and costs 150 to
				// 200. Ids with no branch cost 120.
				int cost = id.contains("fish_slot") ? 300
						: id.contains("nether_star") ? 250
						: id.contains("gear_chest_30") ? 500
						: id.contains("gear_chest_25") ? randRange(220, 280)
						: id.contains("gear_chest_15") ? randRange(150, 200)
						: id.contains("gear_chest_10") ? randRange(100, 120)
						: 120;
				// Fallbacks unlock at level 50 for slot indices 11 and above, and at level 20 for
				// lower slots.
				setTrade(t, slotIndex >= 11 ? 50 : 20, id, count, cost, 1);
				rememberTrade(t, usedResultIds);
				return t;
			}
		}
		// Reached only when every fallback id is already taken. The first duplicate candidate is
		// then returned, so this slot repeats an earlier result.
		rememberTrade(best, usedResultIds);
		return best;
	}

	/**
	 * Basic tier for slot indices 0 and 1: eight equally likely outcomes, all unlocked at level 1
	 * and with stock between 2 and 5.
	 */
	private static void tradeSlotOneTwo(CompoundTag t) {
		switch (RAND.nextInt(8)) {
			case 0 -> setTrade(t, 1, "lost_saga_item:worm_bait", 10, 20, 3);
			case 1 -> setTrade(t, 1, "lost_saga_item:lunar_bait", randRange(1, 8), 30, 2);
			case 2 -> setTrade(t, 1, "minecraft:emerald", randRange(4, 12), randRange(20, 30), 2);
			case 3 -> setTrade(t, 1, "minecraft:diamond", randRange(2, 8), randRange(20, 30), 2);
			case 4 -> setTrade(t, 1, "minecraft:bread", randRange(4, 12), randRange(20, 30), 4);
			case 5 -> setTrade(t, 1, "minecraft:experience_bottle", 1, randRange(10, 15), 5);
			case 6 -> setTrade(t, 1, "lost_saga_item:dimensional_shard", randRange(30, 150), randRange(30, 80), 2);
			case 7 -> setTrade(t, 1, "minecraft:lapis_lazuli", randRange(12, 24), randRange(20, 30), 2);
		}
	}

	/**
	 * Tier for slot indices 5 and 6, unlocked at level 10. The soul stone amount is drawn before
	 * the switch so that its price band matches the count. Example: an amount of 3 is priced 300
	 * to 340.
	 */
	private static void tradeSlotSixSeven(CompoundTag t) {
		int soulAmount = randomSoulStoneAmount();
		switch (RAND.nextInt(13)) {
			case 0 -> setTrade(t, 10, "minecraft:experience_bottle", 1, randRange(10, 30), 20);
			case 1 -> setTrade(t, 10, "minecraft:enchanted_book", 1, randRange(80, 150), 1);
			case 2 -> setTrade(t, 10, "lost_saga_item:soul_stone", soulAmount, soulStoneCostByAmount(soulAmount), 1);
			case 3 -> setTrade(t, 10, pick(MEDAL_LIST), 1, randRange(150, 250), 1);
			case 4 -> setTrade(t, 10, "lost_saga_item:gear_chest_10", 1, randRange(100, 120), 1);
			case 5 -> setTrade(t, 10, "lost_saga_item:gear_chest_15", 1, randRange(150, 200), 1);
			case 6 -> setTrade(t, 10, "lost_saga_item:gear_chest_25", 1, randRange(220, 280), 1);
			case 7 -> setTrade(t, 10, "lost_saga_item:enhance_card_50", 1, randRange(30, 50), 10);
			case 8 -> setTrade(t, 10, "lost_saga_item:enhance_card_75", 1, randRange(50, 100), 10);
			case 9 -> setTrade(t, 10, "lost_saga_item:enhance_card_100", 1, randRange(60, 100), 10);
			case 10 -> setTrade(t, 10, "lost_saga_item:dimensional_shard", randRange(80, 180), randRange(50, 110), 2);
			case 11 -> setTrade(t, 10, "lost_saga_item:gear_slot", 1, 300, 1);
			case 12 -> setTrade(t, 10, "lost_saga_item:fish_slot", 1, 300, 1);
		}
	}

	/**
	 * Tier for slot index 7, unlocked at level 20. Enhance cards allow stock 10 and shards stock
	 * 2; every other outcome allows stock 1.
	 */
	private static void tradeSlotEight(CompoundTag t) {
		int soulAmount = randomSoulStoneAmount();
		switch (RAND.nextInt(10)) {
			case 0 -> setTrade(t, 20, "lost_saga_item:enhance_card_75", 1, randRange(50, 100), 10);
			case 1 -> setTrade(t, 20, "lost_saga_item:enhance_card_100", 1, randRange(60, 100), 10);
			case 2 -> setTrade(t, 20, "lost_saga_item:dimensional_shard", randRange(100, 220), randRange(80, 140), 2);
			case 3 -> setTrade(t, 20, pick(MEDAL_LIST), 1, randRange(150, 250), 1);
			case 4 -> setTrade(t, 20, "lost_saga_item:soul_stone", soulAmount, soulStoneCostByAmount(soulAmount), 1);
			case 5 -> setTrade(t, 20, "lost_saga_item:medal_gauge_1", 1, 150, 1);
			case 6 -> setTrade(t, 20, "lost_saga_item:gear_chest_10", 1, randRange(100, 120), 1);
			case 7 -> setTrade(t, 20, "lost_saga_item:gear_chest_15", 1, randRange(150, 200), 1);
			case 8 -> setTrade(t, 20, "lost_saga_item:gear_chest_25", 1, randRange(220, 280), 1);
			case 9 -> setTrade(t, 20, pick(NORMAL_WEAPON_LIST), 1, 300, 1);
		}
	}

	/**
	 * Tier for slot index 8, unlocked at level 20. Its shard stacks and prices run higher than
	 * slot 7's (120 to 250 shards for 90 to 160).
	 */
	private static void tradeSlotNine(CompoundTag t) {
		switch (RAND.nextInt(9)) {
			case 0 -> setTrade(t, 20, "lost_saga_item:enhance_card_75", 1, randRange(50, 100), 10);
			case 1 -> setTrade(t, 20, "lost_saga_item:enhance_card_100", 1, randRange(60, 100), 10);
			case 2 -> setTrade(t, 20, "lost_saga_item:dimensional_shard", randRange(120, 250), randRange(90, 160), 2);
			case 3 -> setTrade(t, 20, pick(MEDAL_LIST), 1, randRange(150, 250), 1);
			case 4 -> setTrade(t, 20, pick(NORMAL_WEAPON_LIST), 1, 300, 1);
			case 5 -> setTrade(t, 20, "lost_saga_item:gear_chest_10", 1, randRange(100, 120), 1);
			case 6 -> setTrade(t, 20, "lost_saga_item:gear_chest_15", 1, randRange(150, 200), 1);
			case 7 -> setTrade(t, 20, "lost_saga_item:gear_chest_25", 1, randRange(220, 280), 1);
			case 8 -> setTrade(t, 20, "lost_saga_item:medal_gauge_2", 1, 200, 1);
		}
	}

	/**
	 * Tier for slot index 9, unlocked at level 30, with five equally likely outcomes.
	 */
	private static void tradeSlotTen(CompoundTag t) {
		switch (RAND.nextInt(5)) {
			case 0 -> setTrade(t, 30, "lost_saga_item:enhance_card_100", 1, randRange(60, 100), 10);
			case 1 -> setTrade(t, 30, "lost_saga_item:gear_chest_25", 1, randRange(220, 280), 1);
			case 2 -> setTrade(t, 30, "lost_saga_item:gear_chest_30", 1, 500, 1);
			case 3 -> setTrade(t, 30, pick(RARE_WEAPON_LIST), 1, 500, 1);
			case 4 -> setTrade(t, 30, "lost_saga_item:medal_gauge_3", 1, 700, 1);
		}
	}

	/**
	 * Tier for slot index 10. Every outcome unlocks at level 30 except medal_devk, which needs
	 * level 50.
	 */
	private static void tradeSlotEleven(CompoundTag t) {
		switch (RAND.nextInt(9)) {
			case 0 -> setTrade(t, 30, "lost_saga_item:enhance_card_100", 1, randRange(60, 100), 10);
			case 1 -> setTrade(t, 30, "lost_saga_item:gear_chest_25", 1, randRange(220, 280), 1);
			case 2 -> setTrade(t, 30, "lost_saga_item:gear_chest_30", 1, 500, 1);
			case 3 -> setTrade(t, 30, "lost_saga_item:soul_stone", 5, 500, 1);
			case 4 -> setTrade(t, 30, pick(RARE_WEAPON_LIST), 1, 500, 1);
			case 5 -> setTrade(t, 30, "lost_saga_item:medal_gauge_3", 1, 700, 1);
			case 6 -> setTrade(t, 30, "lost_saga_item:medal_gauge_4", 1, 800, 1);
			case 7 -> setTrade(t, 50, "lost_saga_item:medal_devk", 1, 1200, 1);
			case 8 -> setTrade(t, 30, "lost_saga_item:medal_love", 1, 700, 1);
		}
	}

	/**
	 * Top tier for slot indices 11 and 12 and any other index not matched above. Every outcome
	 * unlocks at level 50.
	 */
	private static void tradeSlotTwelveThirteen(CompoundTag t) {
		switch (RAND.nextInt(9)) {
			case 0 -> setTrade(t, 50, "lost_saga_item:gear_chest_30", 1, 500, 1);
			case 1 -> setTrade(t, 50, "lost_saga_item:soul_stone", 15, 1500, 1);
			case 2 -> setTrade(t, 50, pick(RARE_WEAPON_LIST), 1, 500, 1);
			case 3 -> setTrade(t, 50, "lost_saga_item:medal_gauge_4", 1, 800, 1);
			case 4 -> setTrade(t, 50, "lost_saga_item:medal_gauge_5", 1, 1200, 1);
			case 5 -> setTrade(t, 50, "lost_saga_item:medal_devk", 1, 1200, 1);
			case 6 -> setTrade(t, 50, "lost_saga_item:medal_burn", 1, 1200, 1);
			case 7 -> setTrade(t, 50, "lost_saga_item:summon_thunderbird_boss", 1, 150, 1);
			case 8 -> setTrade(t, 50, "minecraft:nether_star", 1, 250, 1);
		}
	}

	/**
	 * Price is 1000 to 2000 in steps of 50, giving one of 21 values from 20 to 40 steps.
	 */
	private static void tradeSlotFourteen(CompoundTag t) {
		setTrade(t, 50, "lost_saga_item:mystery_gift", 1, randRangeStep(1000, 2000, 50), 1);
	}

	/**
	 * Builds a fresh list with an empty used-id set, so uniqueness is enforced only within one
	 * generation. The stored list is replaced as a whole.
	 */
	private static void generateNewTrades(DeveloperKEntity devk) {
		ListTag tradesList = new ListTag();
		Set<String> usedResultIds = new HashSet<>();
		for (int i = 0; i < TOTAL_DEVK_TRADES; i++) {
			tradesList.add(buildUniqueTradeForSlot(i, usedResultIds));
		}
		devk.getPersistentData().put("DevKTrades", tradesList);
	}

	@SubscribeEvent
	public static void onRightClickDevK(PlayerInteractEvent.EntityInteract event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		if (event.getTarget() instanceof DeveloperKEntity devk) {
			// Entities flagged as morph clones refuse interaction outright. Cancelling with FAIL
			// stops the default interaction as well.
			if (devk.getPersistentData().getBoolean("KaitoMorphClone")) {
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.FAIL);
				return;
			}

			// In fight mode the event is left uncancelled, so the normal interaction proceeds and
			// no shop opens.
			if (devk.isAngryMode()) {
				return;
			}
			Player player = event.getEntity();
			// Cancelled with SUCCESS so that the default entity interaction does not also run
			// after the shop opens.
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);

			if (player instanceof ServerPlayer serverPlayer) {
				openDevTradeScreen(serverPlayer, devk);
			}
		}
	}

	/**
	 * The level is fixed before trades are checked, and both are read before the menu opens, so
	 * the buffer carries current values.
	 */
	private static void openDevTradeScreen(ServerPlayer player, DeveloperKEntity devk) {
		DeveloperKBossLevelHandler.ensureLevel(devk);
		int level = DeveloperKBossLevelHandler.getLevel(devk);
		checkAndResetTrades(devk);

		// The server-side menu is built directly from the entity. The client receives only what
		// the buffer below writes.
		MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new DevTradeMenu(id, inv, devk),
				Component.literal("Developer K"));

		// Fields are written in a fixed order: position, a zero byte, entity id, level, reset
		// time, the trade compounds, then the preview ids. Whatever reads this buffer must consume
		// them in that same order.
		player.openMenu(provider, buf -> {
			buf.writeBlockPos(devk.blockPosition());
			buf.writeByte(0);
			buf.writeVarInt(devk.getId());
			buf.writeVarInt(level);
			buf.writeLong(devk.getPersistentData().getLong("DevKTradeResetTime"));

			ListTag list = devk.getPersistentData().getList("DevKTrades", 10);
			// Always writes exactly TOTAL_DEVK_TRADES compounds. A short list is padded with empty
			// tags, so the reader always sees the same count.
			for (int i = 0; i < TOTAL_DEVK_TRADES; i++) {
				if (i < list.size()) {
					buf.writeNbt(list.getCompound(i));
				} else {
					buf.writeNbt(new CompoundTag());
				}
			}

			String[] previewSkills = devk.getDevKPreviewSkillItemIds();
			// Always writes nine strings. Missing entries, a null array or a null id become an
			// empty string, and every other id gets the mod namespace prefixed.
			for (int i = 0; i < 9; i++) {
				String itemId = (previewSkills != null && i < previewSkills.length) ? previewSkills[i] : null;
				buf.writeUtf(itemId == null ? "" : "lost_saga_item:" + itemId);
			}
		});
	}

	/**
	 * Starts the boss fight against this player and wipes that player's running total and timer,
	 * so the count restarts from zero. The reset only happens for server players.
	 */
	public static void setAngry(DeveloperKEntity devk, Player player) {
		if (devk == null || player == null) {
			return;
		}
		DeveloperKBossLevelHandler.startBossMode(devk, player);
		if (player instanceof ServerPlayer sp) {
			TOTAL_DAMAGE.remove(sp.getUUID());
			RESET_TIMER.remove(sp.getUUID());
		}

		player.sendSystemMessage(
				Component.literal("[Developer K] ")
						.withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
						.append(Component.literal("FIGHTING MODE STARTED!")
								.withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)));
	}

	/**
	 * Ignored unless Developer K is in fight mode. Each call adds to the player's total and
	 * restarts the 200-tick countdown, so steady hits keep the total alive.
	 */
	public static void addDamageTotal(ServerPlayer player, DeveloperKEntity devk, float amount) {
		if (player == null || devk == null) {
			return;
		}
		if (!devk.isAngryMode()) {
			return;
		}
		UUID uuid = player.getUUID();
		float total = TOTAL_DAMAGE.getOrDefault(uuid, 0.0f) + amount;
		TOTAL_DAMAGE.put(uuid, total);
		RESET_TIMER.put(uuid, 200);

		Component msg = Component.literal("Total Damage: ").withStyle(ChatFormatting.YELLOW)
				.append(Component.literal(String.format("%.1f", total))
						.withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
		// The true flag sends the text to the action bar instead of chat.
		player.displayClientMessage(msg, true);
	}

	@SubscribeEvent
	public static void onPlayerMeleeDevK(AttackEntityEvent event) {
		if (event.getEntity().level().isClientSide()) {
			return;
		}
		if (event.getTarget() instanceof DeveloperKEntity devk) {
			if (!devk.isAngryMode()) {
				return;
			}
			if (event.getEntity() instanceof ServerPlayer player) {
				// The distance is compared squared to avoid a square root. Reach grows with the
				// entity's width; for example, a width of 1.0 allows 4.75 blocks, which is about
				// 22.56 squared.
				double reach = 3.75 + devk.getBbWidth();
				if (player.distanceToSqr(devk) > reach * reach) {
					return;
				}
				devk.setTarget(player);
				devk.setLastHurtByPlayer(player);
				// Charge is floored at 0.2. Damage is base times (0.2 + 0.8 times charge squared),
				// with at least 1. Example: base 10 at full charge gives 10, at half charge gives
				// 4, and at the floor gives 2.32.
				float attackScale = Math.max(0.2f, player.getAttackStrengthScale(0.5f));
				float baseDamage = (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
				float damage = Math.max(1f, baseDamage * (0.2f + (attackScale * attackScale * 0.8f)));
				// Clearing the invulnerability window lets rapid hits land instead of being
				// ignored.
				devk.invulnerableTime = 0;
				long tick = devk.level().getGameTime();
				// Records which player hit on which game tick, so that onDevKDamagePost skips this
				// same hit and does not count it twice.
				devk.getPersistentData().putLong("DevKManualMeleeTick", tick);
				devk.getPersistentData().putUUID("DevKManualMeleePlayer", player.getUUID());

				// The post-damage event fires inside this call, which is why the marker above has
				// to be written first.
				boolean hit = devk.hurt(player.damageSources().playerAttack(player), damage);
				if (hit) {
					player.resetAttackStrengthTicker();
					player.swing(player.getUsedItemHand(), true);

					addDamageTotal(player, devk, damage);

					spawnDamageText(devk, damage);
					// Cancelled only when the hit landed, so the normal attack does not deal a
					// second round of damage. A missed hit leaves the event to proceed.
					event.setCanceled(true);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onDevKDamagePost(LivingDamageEvent.Post event) {
		if (!(event.getEntity() instanceof DeveloperKEntity devk)) {
			return;
		}
		if (!devk.isAngryMode()) {
			return;
		}
		ServerPlayer player = findDevKDamagePlayer(devk, event.getSource());
		if (player == null) {
			return;
		}

		CompoundTag data = devk.getPersistentData();
		// Skips the hit that onPlayerMeleeDevK already counted. It matches only when both the
		// player and the game tick are the same as the recorded ones.
		if (data.hasUUID("DevKManualMeleePlayer")
				&& data.getUUID("DevKManualMeleePlayer").equals(player.getUUID())
				&& data.getLong("DevKManualMeleeTick") == devk.level().getGameTime()) {
			return;
		}

		// Uses the final damage after reductions, clamped at zero. A fully blocked hit adds
		// nothing and spawns no text.
		float amount = Math.max(0.0f, event.getNewDamage());
		if (amount > 0.0f) {
			addDamageTotal(player, devk, amount);
			spawnDamageText(devk, amount);
		}
	}

	/**
	 * Resolves who gets credit, in this order: the source's entity, the direct entity, the owner
	 * of the direct entity, the owner of the source entity, and finally the last Bari fan owner
	 * stored on Developer K itself. It returns null on the client or if nothing matches.
	 */
	private static ServerPlayer findDevKDamagePlayer(DeveloperKEntity devk, DamageSource source) {
		if (source == null || devk == null || !(devk.level() instanceof ServerLevel world)) {
			return null;
		}

		Entity attacker = source.getEntity();
		Entity direct = source.getDirectEntity();
		if (attacker instanceof ServerPlayer sp) {
			return sp;
		}
		if (direct instanceof ServerPlayer sp) {
			return sp;
		}

		ServerPlayer owner = findPlayerOwner(world, direct);
		if (owner != null) {
			return owner;
		}
		owner = findPlayerOwner(world, attacker);
		if (owner != null) {
			return owner;
		}

		CompoundTag devkData = devk.getPersistentData();
		if (devkData.hasUUID("BariFanLastOwner")) {
			Player p = world.getPlayerByUUID(devkData.getUUID("BariFanLastOwner"));
			return p instanceof ServerPlayer sp ? sp : null;
		}

		return null;
	}

	/**
	 * Checks four owner keys in a fixed order. If a key is present but the player is not found,
	 * for example because they are offline, it moves on to the next key instead of failing.
	 */
	private static ServerPlayer findPlayerOwner(ServerLevel world, Entity entity) {
		if (world == null || entity == null) {
			return null;
		}
		CompoundTag data = entity.getPersistentData();
		if (data.hasUUID("OwnerUUID")) {
			Player p = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
			if (p instanceof ServerPlayer sp) {
				return sp;
			}
		}
		if (data.hasUUID("SummonMasterUUID")) {
			Player p = world.getPlayerByUUID(data.getUUID("SummonMasterUUID"));
			if (p instanceof ServerPlayer sp) {
				return sp;
			}
		}
		if (data.hasUUID("Master")) {
			Player p = world.getPlayerByUUID(data.getUUID("Master"));
			if (p instanceof ServerPlayer sp) {
				return sp;
			}
		}
		if (data.hasUUID("BariFanLastOwner")) {
			Player p = world.getPlayerByUUID(data.getUUID("BariFanLastOwner"));
			if (p instanceof ServerPlayer sp) {
				return sp;
			}
		}
		return null;
	}

	@SubscribeEvent
	public static void onPlayerTick(EntityTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer sp) {
			UUID uuid = sp.getUUID();

			if (RESET_TIMER.containsKey(uuid)) {
				int time = RESET_TIMER.get(uuid) - 1;
				// After 200 ticks with no new hit (about ten seconds at twenty ticks per second),
				// both the total and the timer are removed.
				if (time <= 0) {
					TOTAL_DAMAGE.remove(uuid);
					RESET_TIMER.remove(uuid);
				} else {
					RESET_TIMER.put(uuid, time);

					// Resends the action bar every fifth tick so that the total stays visible
					// while the countdown runs.
					if (time % 5 == 0) {
						float total = TOTAL_DAMAGE.getOrDefault(uuid, 0.0f);
						sp.displayClientMessage(Component.literal("Total Damage: ").withStyle(ChatFormatting.YELLOW)
								.append(Component.literal(String.format("%.1f", total))
										.withStyle(ChatFormatting.RED, ChatFormatting.BOLD)), true);
					}
				}
			}
		}
	}

	/**
	 * Spawns a floating red damage number above Developer K on the server only. It is lifted and
	 * removed by onDamageTextTick.
	 */
	public static void spawnDamageText(DeveloperKEntity devk, float amount) {
		if (devk == null)
			return;
		Level level = devk.level();
		if (level.isClientSide())
			return;

		// Creating the entity may return null, in which case no text is shown.
		Display.TextDisplay text = net.minecraft.world.entity.EntityType.TEXT_DISPLAY.create(level);
		if (text == null)
			return;

		// 생성 위치 설정 (랜덤 좌우 편차 + 상단 돌출)
		double offsetX = (RAND.nextDouble() - 0.5) * 1.5;
		// Horizontal offsets fall within plus or minus 0.75 blocks. The height starts at the top
		// of the hitbox and adds up to 0.8 blocks, so successive numbers do not stack on one spot.
		double offsetY = devk.getBbHeight() + (RAND.nextDouble() * 0.8);
		double offsetZ = (RAND.nextDouble() - 0.5) * 1.5;
		text.setPos(devk.getX() + offsetX, devk.getY() + offsetY, devk.getZ() + offsetZ);

		// 텍스트 컴포넌트 설정을 위한 NBT 생성
		net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
		// Starts from the entity's own saved data, so fields not overridden below keep their
		// defaults when the tag is loaded back.
		text.saveWithoutId(tag);

		// Uses the US locale so the decimal separator is always a dot. For example, 4.0 becomes
		// "4.0" inside the JSON text.
		String formattedAmount = String.format(java.util.Locale.US, "%.1f", amount);
		String jsonText = "{\"text\":\"" + formattedAmount + "\",\"color\":\"red\",\"bold\":true}";
		tag.putString("text", jsonText);
		tag.putInt("background", 0); // 배경 투명하게
		tag.putString("billboard", "center"); // 중심 회전 (항상 플레이어를 정면으로 바라봄)

		// 텍스트 크기 및 변형(Transformation) 설정
		net.minecraft.nbt.CompoundTag transformation = new net.minecraft.nbt.CompoundTag();
		net.minecraft.nbt.ListTag translation = new net.minecraft.nbt.ListTag();
		translation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		transformation.put("translation", translation);

		net.minecraft.nbt.ListTag scale = new net.minecraft.nbt.ListTag();
		scale.add(net.minecraft.nbt.FloatTag.valueOf(1.35f)); // 가로 크기
		scale.add(net.minecraft.nbt.FloatTag.valueOf(1.35f)); // 세로 크기
		scale.add(net.minecraft.nbt.FloatTag.valueOf(1.35f)); // 깊이 크기
		transformation.put("scale", scale);

		// 회전 초기화 (X, Y, Z, W 순서의 쿼터니언 형식을 따름. 0,0,0,1 은 회전 없음)
		net.minecraft.nbt.ListTag leftRotation = new net.minecraft.nbt.ListTag();
		leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
		transformation.put("left_rotation", leftRotation);

		net.minecraft.nbt.ListTag rightRotation = new net.minecraft.nbt.ListTag();
		rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
		rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
		transformation.put("right_rotation", rightRotation);

		tag.put("transformation", transformation);

		// 태그 적용 및 생성 스폰
		text.load(tag);
		text.setNoGravity(true);
		text.setInvulnerable(true);
		text.addTag("DevKDamageText"); // 처리를 위한 식별 태그 사용
		// With a life of 20, the display rises for 20 ticks and is discarded on the tick after.
		text.getPersistentData().putInt("Life", 20); // 20틱(1초) 후 소멸

		level.addFreshEntity(text);
	}

	@SubscribeEvent
	public static void onDamageTextTick(EntityTickEvent.Post event) {
		Entity entity = event.getEntity();
		if (entity.level().isClientSide())
			return;

		if (entity.getTags().contains("DevKDamageText")) {
			int life = entity.getPersistentData().getInt("Life");
			// A missing Life value reads as 0, so a tagged entity without a countdown is discarded
			// on its first tick.
			if (life <= 0) {
				entity.discard(); // 소멸
			} else {
				// Each tick lowers Life by one and raises the text by 0.05 blocks, so a full life
				// of 20 lifts it one block in total.
				entity.getPersistentData().putInt("Life", life - 1);
				// 위로 서서히 떠오르도록 설정
				entity.setPos(entity.getX(), entity.getY() + 0.05, entity.getZ());
			}
		}
	}
}
