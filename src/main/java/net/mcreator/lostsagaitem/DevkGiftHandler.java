/*
 * Opens tiered gift items into ten-stack reward batches and drops gifts when a player kills an
 * entity of a matching type. A main-hand right-click on a gift runs only on the server: the gift
 * is consumed unless the player is in creative, rewards are rolled, recorded in the player's
 * persistent data, given to the player, and a GachaGiftMenu is opened. On the client the click is
 * only cancelled. Tiers 1 to 5 mix weighted special pools with stacks drawn from vanilla chest
 * loot tables at a randomly raised tier. The mystery gift draws from spawn eggs, sherds, music
 * discs, filtered modded items and a weighted vanilla pool. All randomness goes through one shared
 * Random.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.GachaGiftMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "lost_saga_item")
public class DevkGiftHandler {
    /**
     * One generator shared by every roll in the class, including the count rolls inside the reward
     * records.
     */
    private static final Random RANDOM = new Random();
    /**
     * Number of rewards per opening and number of slots written by saveGiftRollData;
     * rollGiftRewards splits it into special and loot-table picks, and rollMysteryRewards fills
     * exactly this many.
     */
    private static final int MAX_REWARDS = 10;

    /**
     * Stored as LS_GIFT_TIER for mystery openings, one above the highest regular tier;
     * GIFT_LOOT_TABLES ends at index 5, so this value has no loot row, and the mystery path never
     * looks one up.
     */
    private static final int MYSTERY_TIER = 6;
    /**
     * The row index is the loot tier, so row 0 stays empty to make tiers 1 to 5 line up with their
     * rows; rollOneFromTier picks one table id from the row chosen by rollBuffedTier and passes it
     * to getLootFromTable.
     */
    private static final String[][] GIFT_LOOT_TABLES = new String[][]{
            {},
            {
                    "minecraft:chests/village/village_weaponsmith",
                    "minecraft:chests/igloo_chest",
                    "minecraft:chests/shipwreck_supply",
                    "minecraft:chests/pillager_outpost",
                    "minecraft:chests/ruined_portal",
            },
            {
                    "minecraft:chests/abandoned_mineshaft",
                    "minecraft:chests/simple_dungeon",
                    "minecraft:chests/shipwreck_treasure",
                    "minecraft:chests/jungle_temple",
            },
            {
                    "minecraft:chests/desert_pyramid",
                    "minecraft:chests/nether_bridge",
                    "minecraft:chests/woodland_mansion",
                    "minecraft:chests/buried_treasure"
            },
            {
                    "minecraft:chests/end_city_treasure",
                    "minecraft:chests/bastion_treasure",
                    "minecraft:chests/stronghold_library",
                    "minecraft:chests/trial_chambers/reward"
            },
            {
                    "minecraft:chests/ancient_city",
                    "minecraft:chests/ancient_city_ice_box",
                    "minecraft:chests/bastion_other",
                    "minecraft:chests/trial_chambers/reward_ominous"
            }
    };

    /**
     * Each entry gives an item id, a minimum count, a maximum count and a weight, and an entry's
     * chance is its weight over the pool's total weight. Here the total is 18+8+24+32+10 = 92, so
     * worm_bait comes up 32/92, about 35% of special draws. This pool serves tier 1 and any tier
     * below it.
     */
    private static final SpecialReward[] GIFT_1_SPECIALS = new SpecialReward[]{
            r("lost_saga_item:enhance_card_50", 1, 2, 18),
            r("lost_saga_item:enhance_card_75", 1, 1, 8),
            r("lost_saga_item:dimensional_shard", 10, 50, 24),
            r("lost_saga_item:worm_bait", 1, 10, 32),
            r("lost_saga_item:lunar_bait", 1, 2, 10)
    };

    /**
     * Tier 2 pool; the weights total 93, so enhance_card_100 with weight 2 appears in about 2% of
     * special draws.
     */
    private static final SpecialReward[] GIFT_2_SPECIALS = new SpecialReward[]{
            r("lost_saga_item:enhance_card_50", 1, 2, 18),
            r("lost_saga_item:enhance_card_75", 1, 1, 9),
            r("lost_saga_item:enhance_card_100", 1, 1, 2),
            r("lost_saga_item:dimensional_shard", 30, 100, 24),
            r("lost_saga_item:worm_bait", 5, 10, 30),
            r("lost_saga_item:lunar_bait", 1, 3, 10)
    };

    /**
     * Tier 3 pool, mixing vanilla blocks and rare items with mod items; the single rBlueAxolotl
     * entry yields a named axolotl bucket with weight 3.
     */
    private static final SpecialReward[] GIFT_3_SPECIALS = new SpecialReward[]{
            r("minecraft:iron_block", 2, 4, 18),
            r("minecraft:diamond_block", 1, 1, 8),
            r("minecraft:emerald_block", 1, 2, 10),
            r("minecraft:netherite_scrap", 1, 2, 4),
            r("minecraft:coal_block", 1, 4, 20),
            r("minecraft:skeleton_skull", 1, 1, 3),
            r("minecraft:zombie_head", 1, 1, 3),
            r("minecraft:creeper_head", 1, 1, 3),
            r("minecraft:dragon_breath", 3, 4, 6),
            r("minecraft:heart_of_the_sea", 1, 1, 5),
            r("minecraft:echo_shard", 2, 4, 7),
            r("minecraft:totem_of_undying", 1, 1, 3),
            r("minecraft:sponge", 1, 5, 8),
            r("minecraft:nautilus_shell", 2, 5, 10),
            r("minecraft:torchflower_seeds", 1, 1, 10),
            r("minecraft:pitcher_pod", 2, 4, 10),
            r("minecraft:thing_banner_pattern", 1, 1, 4),
            r("minecraft:globe_banner_pattern", 1, 1, 4),
            r("minecraft:spore_blossom", 1, 1, 5),
            rBlueAxolotl(1, 1, 3),
            r("lost_saga_item:enhance_card_50", 1, 2, 15),
            r("lost_saga_item:enhance_card_75", 1, 1, 7),
            r("lost_saga_item:enhance_card_100", 1, 1, 2),
            r("lost_saga_item:dimensional_shard", 50, 100, 20),
            r("lost_saga_item:worm_bait", 10, 30, 22),
            r("lost_saga_item:lunar_bait", 2, 5, 8)
    };

    /**
     * Tier 4 pool; obsidian has equal minimum and maximum, so it always comes as exactly 12.
     */
    private static final SpecialReward[] GIFT_4_SPECIALS = new SpecialReward[]{
            r("minecraft:dragon_breath", 2, 8, 8),
            r("minecraft:echo_shard", 3, 6, 10),
            r("minecraft:totem_of_undying", 1, 1, 5),
            r("minecraft:iron_block", 4, 5, 16),
            r("minecraft:diamond_block", 2, 4, 10),
            r("minecraft:emerald_block", 2, 4, 12),
            r("minecraft:netherite_scrap", 2, 4, 6),
            r("minecraft:coal_block", 4, 12, 18),
            r("minecraft:nautilus_shell", 2, 5, 10),
            r("minecraft:obsidian", 12, 12, 12),
            r("lost_saga_item:soul_stone", 1, 4, 7),
            r("lost_saga_item:gear_chest_30", 1, 1, 4),
            r("lost_saga_item:enhance_card_50", 1, 10, 14),
            r("lost_saga_item:enhance_card_75", 1, 4, 8),
            r("lost_saga_item:enhance_card_100", 1, 2, 4),
            r("lost_saga_item:dimensional_shard", 30, 100, 20),
            r("lost_saga_item:lunar_bait", 3, 8, 6)
    };

    /**
     * Pool for tier 5 and any higher tier passed to getSpecialPool; dragon_egg has weight 1, the
     * lowest here.
     */
    private static final SpecialReward[] GIFT_5_SPECIALS = new SpecialReward[]{
            r("minecraft:silence_armor_trim_smithing_template", 1, 1, 4),
            r("minecraft:dragon_egg", 1, 1, 1),
            r("minecraft:diamond_block", 2, 4, 12),
            r("minecraft:emerald_block", 2, 6, 14),
            r("minecraft:netherite_ingot", 1, 2, 7),
            r("minecraft:netherite_scrap", 2, 8, 12),
            r("minecraft:netherite_block", 1, 1, 2),
            r("minecraft:nether_star", 1, 1, 4),
            r("minecraft:wither_skeleton_skull", 1, 1, 4),
            r("minecraft:sniffer_egg", 1, 1, 4),
            r("minecraft:piglin_head", 1, 1, 3),
            r("minecraft:dragon_breath", 2, 8, 10),
            r("minecraft:echo_shard", 4, 8, 12),
            r("minecraft:totem_of_undying", 1, 1, 6),
            r("lost_saga_item:soul_stone", 5, 15, 10),
            r("lost_saga_item:gear_chest_30", 1, 1, 6),
            r("lost_saga_item:enhance_card_50", 5, 10, 14),
            r("lost_saga_item:enhance_card_75", 1, 5, 9),
            r("lost_saga_item:enhance_card_100", 1, 5, 6),
            r("lost_saga_item:dimensional_shard", 100, 300, 18)
    };

    // 神秘礼包專用獎池：很多普通獎池沒有的原版物品，只會從這裡抽一般獎。
    // 特殊獎不交給這個表處理，而是由 10% 的 spawn egg、14% 的 pottery sherd、10% 的 vanilla music disc，
    // 以及 20% 的安全 mod 盲盒另外抽出來。
    private static final MysteryReward[] MYSTERY_VANILLA_POOL = new MysteryReward[]{
            m("minecraft:sponge", 1, 2, 8),
            m("minecraft:wet_sponge", 1, 2, 8),
            m("minecraft:rooted_dirt", 1, 1, 12),
            m("minecraft:name_tag", 1, 2, 18),
            m("minecraft:saddle", 1, 1, 14),
            m("minecraft:bell", 1, 1, 12),
            m("minecraft:mycelium", 1, 4, 12),
            m("minecraft:podzol", 2, 8, 18),
            m("minecraft:moss_block", 4, 12, 20),
            m("minecraft:calcite", 8, 24, 18),
            m("minecraft:tuff", 16, 32, 18),
            m("minecraft:glow_lichen", 8, 16, 14),
            m("minecraft:amethyst_block", 4, 12, 12),
            m("minecraft:budding_amethyst", 1, 2, 5),
            m("minecraft:suspicious_sand", 2, 6, 7),
            m("minecraft:suspicious_gravel", 2, 6, 7),
            m("minecraft:spawner", 1, 1, 2),
            m("minecraft:sculk", 8, 24, 16),
            m("minecraft:sculk_sensor", 1, 2, 10),
            m("minecraft:calibrated_sculk_sensor", 1, 1, 6),
            m("minecraft:sculk_catalyst", 1, 1, 7),
            m("minecraft:echo_shard", 1, 3, 8),
            m("minecraft:recovery_compass", 1, 1, 5),
            m("minecraft:brush", 1, 1, 10),
            m("minecraft:heart_of_the_sea", 1, 1, 5),
            m("minecraft:nautilus_shell", 2, 6, 14),
            m("minecraft:sea_lantern", 2, 8, 14),
            m("minecraft:prismarine_shard", 8, 16, 14),
            m("minecraft:prismarine_crystals", 4, 12, 12),
            m("minecraft:turtle_egg", 1, 2, 7),
            m("minecraft:sniffer_egg", 1, 1, 4),
            m("minecraft:zombie_head", 1, 1, 4),
            m("minecraft:skeleton_skull", 1, 1, 4),
            m("minecraft:creeper_head", 1, 1, 4),
            m("minecraft:piglin_head", 1, 1, 4),
            m("minecraft:shulker_shell", 1, 2, 7),
            m("minecraft:crying_obsidian", 4, 12, 12),
            m("minecraft:lodestone", 1, 1, 5),
            m("minecraft:respawn_anchor", 1, 1, 5),
            m("minecraft:ghast_tear", 1, 3, 14),
            m("minecraft:blaze_rod", 4, 12, 18),
            m("minecraft:ender_pearl", 4, 12, 16),
            m("minecraft:chorus_fruit", 8, 16, 12),
            m("minecraft:end_crystal", 1, 1, 4),
            m("minecraft:experience_bottle", 8, 24, 18),
            m("minecraft:golden_apple", 1, 2, 8),
            m("minecraft:totem_of_undying", 1, 1, 5)
    };

    /**
     * Pottery sherd ids drawn uniformly by randomPotterySherdStack; ids missing from the item
     * registry are skipped by rolling again.
     */
    private static final String[] POTTERY_SHERDS = new String[]{
            "minecraft:angler_pottery_sherd",
            "minecraft:archer_pottery_sherd",
            "minecraft:arms_up_pottery_sherd",
            "minecraft:blade_pottery_sherd",
            "minecraft:brewer_pottery_sherd",
            "minecraft:burn_pottery_sherd",
            "minecraft:danger_pottery_sherd",
            "minecraft:explorer_pottery_sherd",
            "minecraft:flow_pottery_sherd",
            "minecraft:friend_pottery_sherd",
            "minecraft:guster_pottery_sherd",
            "minecraft:heart_pottery_sherd",
            "minecraft:heartbreak_pottery_sherd",
            "minecraft:howl_pottery_sherd",
            "minecraft:miner_pottery_sherd",
            "minecraft:mourner_pottery_sherd",
            "minecraft:plenty_pottery_sherd",
            "minecraft:prize_pottery_sherd",
            "minecraft:scrape_pottery_sherd",
            "minecraft:sheaf_pottery_sherd",
            "minecraft:shelter_pottery_sherd",
            "minecraft:skull_pottery_sherd",
            "minecraft:snort_pottery_sherd"
    };

    /**
     * Music disc ids drawn uniformly by randomVanillaMusicDiscStack, with the same re-roll for ids
     * the registry lacks.
     */
    private static final String[] VANILLA_MUSIC_DISCS = new String[]{
            "minecraft:music_disc_13",
            "minecraft:music_disc_cat",
            "minecraft:music_disc_blocks",
            "minecraft:music_disc_chirp",
            "minecraft:music_disc_far",
            "minecraft:music_disc_mall",
            "minecraft:music_disc_mellohi",
            "minecraft:music_disc_stal",
            "minecraft:music_disc_strad",
            "minecraft:music_disc_ward",
            "minecraft:music_disc_11",
            "minecraft:music_disc_wait",
            "minecraft:music_disc_otherside",
            "minecraft:music_disc_5",
            "minecraft:music_disc_pigstep",
            "minecraft:music_disc_relic",
            "minecraft:music_disc_creator",
            "minecraft:music_disc_creator_music_box",
            "minecraft:music_disc_precipice"
    };

    /**
     * Handles a right-click with an item in hand: the mystery gift is checked first, then tiers 1
     * to 5 via getGiftTier; other items leave the event untouched.
     */
    @SubscribeEvent
    public static void onRightClickGift(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // Off-hand uses return before any check, so a gift held in the off hand is neither opened
        // nor cancelled.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        if (stack.getItem() == LostSagaItemModItems.MYSTERY_GIFT.get()) {
            // Rolling, saving and giving happen only on the server; the client falls through to
            // the cancel below, so it also reports SUCCESS without running the item's own use.
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // Creative players keep the gift, so one stack can be opened repeatedly.
                if (!serverPlayer.isCreative()) {
                    stack.shrink(1);
                }
                List<ItemStack> rewards = rollMysteryRewards(serverPlayer);
                // Saved before giving and from the same list, so the stored record matches what
                // the player receives.
                saveGiftRollData(serverPlayer, MYSTERY_TIER, rewards);
                for (ItemStack reward : rewards) {
                    if (!reward.isEmpty()) {
                        // A copy is given, so the stacks kept in the rewards list are left as they
                        // were when saved.
                        ItemHandlerHelper.giveItemToPlayer(serverPlayer, reward.copy());
                    }
                }
                // The menu opens after the rewards are already handed over; only the title differs
                // from the tier path below.
                MenuProvider provider = new SimpleMenuProvider((id, inventory, menuPlayer) -> new GachaGiftMenu(id, inventory, null), Component.literal("Mystery Gift"));
                serverPlayer.openMenu(provider);
            }
            // Cancelling with SUCCESS stops further handling of the click and marks it as used;
            // the return keeps the tier path below from also running for the mystery gift.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        int tier = getGiftTier(stack.getItem());
        // Zero means the item is not a gift, and the method returns without cancelling, so normal
        // item use goes on.
        if (tier <= 0) return;

        // Same sequence as the mystery branch: consume unless creative, roll, save, give copies,
        // open the menu.
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (!serverPlayer.isCreative()) {
                stack.shrink(1);
            }
            List<ItemStack> rewards = rollGiftRewards(serverPlayer, tier);
            saveGiftRollData(serverPlayer, tier, rewards);
            for (ItemStack reward : rewards) {
                if (!reward.isEmpty()) {
                    ItemHandlerHelper.giveItemToPlayer(serverPlayer, reward.copy());
                }
            }
            MenuProvider provider = new SimpleMenuProvider((id, inventory, menuPlayer) -> new GachaGiftMenu(id, inventory, null), Component.literal("Devk Gift"));
            serverPlayer.openMenu(provider);
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Drops one random gift item at the victim's position when a player is credited with killing
     * an entity of a matching type.
     */
    @SubscribeEvent
    public static void onDevkKilled(LivingDeathEvent event) {
        // Only server levels spawn items; on the client the pattern match fails and nothing
        // happens.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();
        // getEntity is the credited entity, so a kill by a player's projectile still counts, while
        // kills with no player behind them return early.
        Entity killer = source.getEntity();
        if (!(killer instanceof ServerPlayer)) return;

        ResourceLocation killedId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (killedId == null) return;
        // Any namespace counts. The match is a case-insensitive "devk" or "developer_k" (the DevK
        // boss's own type) anywhere in the entity type path.
        String killedPath = killedId.getPath().toLowerCase();
        if (!killedPath.contains("devk") && !killedPath.contains("developer_k")) return;

        // getRandomGiftItem decides the tier of the dropped gift.
        Item giftItem = getRandomGiftItem();
        if (giftItem == Items.AIR) return;
        // The item entity is raised 0.4 blocks above the victim's position and holds exactly one
        // gift.
        level.addFreshEntity(new ItemEntity(level, event.getEntity().getX(), event.getEntity().getY() + 0.4D, event.getEntity().getZ(), new ItemStack(giftItem, 1)));
    }

    /**
     * Records the last opening in the player's persistent NBT: the tier under LS_GIFT_TIER and,
     * for each slot i from 0 to 9, the numeric registry id and the count of the reward.
     */
    private static void saveGiftRollData(ServerPlayer player, int tier, List<ItemStack> rewards) {
        CompoundTag data = player.getPersistentData();
        data.putInt("LS_GIFT_TIER", tier);
        // Every slot is zeroed first, so a shorter or emptier roll does not leave values from an
        // earlier opening behind.
        for (int i = 0; i < MAX_REWARDS; i++) {
            data.putInt("LS_GIFT_REWARD_ITEM_" + i, 0);
            data.putInt("LS_GIFT_REWARD_COUNT_" + i, 0);
        }
        // Rewards past MAX_REWARDS are not stored, and an empty stack leaves its slot at id 0 and
        // count 0.
        for (int i = 0; i < MAX_REWARDS && i < rewards.size(); i++) {
            ItemStack reward = rewards.get(i);
            if (!reward.isEmpty()) {
                // This is the integer id from the item registry, not the name, so any reader has
                // to map it back through the same registry.
                data.putInt("LS_GIFT_REWARD_ITEM_" + i, BuiltInRegistries.ITEM.getId(reward.getItem()));
                data.putInt("LS_GIFT_REWARD_COUNT_" + i, reward.getCount());
            }
        }
    }

    /**
     * Builds ten stacks for tiers 1 to 5: 3 to 5 come from the tier's special pool and the rest
     * from loot tables, then the list is shuffled.
     */
    private static List<ItemStack> rollGiftRewards(ServerPlayer player, int tier) {
        List<ItemStack> result = new ArrayList<>();
        // nextInt(3) gives 0 to 2, so specialCount is 3, 4 or 5 and baseCount is 7, 6 or 5; their
        // sum is always MAX_REWARDS.
        int specialCount = 3 + RANDOM.nextInt(3);
        int baseCount = MAX_REWARDS - specialCount;
        // nonEmpty swaps in fallbackReward for the base tier whenever a roll comes back empty, so
        // every slot holds an item.
        for (int i = 0; i < specialCount; i++) result.add(nonEmpty(rollSpecialReward(tier), tier));
        for (int i = 0; i < baseCount; i++) result.add(nonEmpty(rollOneFromTier(player, tier), tier));
        // Fisher–Yates shuffle: each position i from the end swaps with a random j in 0 to i, so
        // the special rewards do not always sit in the first slots.
        for (int i = result.size() - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            ItemStack t = result.get(i);
            result.set(i, result.get(j));
            result.set(j, t);
        }
        return result;
    }

    /**
     * Fills each of the ten slots with the first of up to 32 candidates that passes
     * isAllowedMysteryReward.
     */
    private static List<ItemStack> rollMysteryRewards(ServerPlayer player) {
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < MAX_REWARDS; i++) {
            ItemStack reward = ItemStack.EMPTY;
            // A candidate is rejected when, for example, a vanilla pool id is not registered and
            // create returns EMPTY; the loop then rolls again.
            for (int attempt = 0; attempt < 32; attempt++) {
                ItemStack candidate = rollMysteryReward(player);
                if (isAllowedMysteryReward(candidate)) {
                    reward = candidate;
                    break;
                }
            }
            // After 32 rejections the slot gets a single name tag, so the list always holds ten
            // non-empty stacks.
            result.add(reward.isEmpty() ? new ItemStack(Items.NAME_TAG) : reward);
        }
        return result;
    }

    private static ItemStack rollMysteryReward(ServerPlayer ignoredPlayer) {
        // roll runs from 0 to 99, and the thresholds below are cumulative, so each band's width is
        // its share of the hundred.
        int roll = RANDOM.nextInt(100);

        // 10%：spawn egg / 刷怪蛋。
        if (roll < 10) return randomSpawnEggStack();

        // 14%：pottery sherd / 陶片。
        if (roll < 24) return randomPotterySherdStack();

        // 10%：vanilla music disc / 原版唱片。
        if (roll < 34) return randomVanillaMusicDiscStack();

        // 20%：安全 mod 盲盒。
        if (roll < 54) {
            // If no modded item passes the filters, the empty result falls through to the vanilla
            // pool instead of ending the roll.
            ItemStack modded = randomSafeModdedStack();
            if (!modded.isEmpty()) return modded;
        }

        // 剩下 46%（或 mod 盲盒抽不到時）走原版獎池。
        return rollWeightedMysteryVanilla();
    }

    /**
     * Weighted pick from MYSTERY_VANILLA_POOL: each weight is subtracted from the roll in turn,
     * and the entry that takes it below zero wins. With the first weights 8 and 8, a roll of 10
     * gives 10-8 = 2, then 2-8 = -6, so wet_sponge is picked.
     */
    private static ItemStack rollWeightedMysteryVanilla() {
        int total = 0;
        for (MysteryReward reward : MYSTERY_VANILLA_POOL) {
            // Weights below 1 count as 1, so every entry stays reachable and the total is never
            // zero.
            total += Math.max(1, reward.weight);
        }

        int roll = RANDOM.nextInt(Math.max(1, total));
        for (MysteryReward reward : MYSTERY_VANILLA_POOL) {
            roll -= Math.max(1, reward.weight);
            if (roll < 0) {
                return reward.create();
            }
        }

        return new ItemStack(Items.NAME_TAG);
    }

    /**
     * Scans the whole item registry on each call and collects every item of any namespace whose
     * path ends in spawn_egg, then returns one at random with count 1.
     */
    private static ItemStack randomSpawnEggStack() {
        List<Item> pool = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) continue;
            String path = id.getPath().toLowerCase();
            if (!path.endsWith("spawn_egg")) continue;
            pool.add(item);
        }
        // A plain egg is given when no spawn egg is registered.
        if (pool.isEmpty()) return new ItemStack(Items.EGG);
        return new ItemStack(pool.get(RANDOM.nextInt(pool.size())), 1);
    }

    private static ItemStack randomPotterySherdStack() {
        // Up to 12 random picks; the first sherd found in the registry is returned with a count of
        // 1 to 4.
        for (int attempt = 0; attempt < 12; attempt++) {
            String id = POTTERY_SHERDS[RANDOM.nextInt(POTTERY_SHERDS.length)];
            Optional<Item> optional = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (optional.isPresent() && optional.get() != Items.AIR) {
                return new ItemStack(optional.get(), 1 + RANDOM.nextInt(4));
            }
        }
        // Bricks, also 1 to 4, are given if all 12 picks miss.
        return new ItemStack(Items.BRICK, 1 + RANDOM.nextInt(4));
    }

    private static ItemStack randomVanillaMusicDiscStack() {
        // Same pattern as the sherds, but the count is always 1 and the cat disc is given after 12
        // misses.
        for (int attempt = 0; attempt < 12; attempt++) {
            String id = VANILLA_MUSIC_DISCS[RANDOM.nextInt(VANILLA_MUSIC_DISCS.length)];
            Optional<Item> optional = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (optional.isPresent() && optional.get() != Items.AIR) {
                return new ItemStack(optional.get(), 1);
            }
        }
        return new ItemStack(Items.MUSIC_DISC_CAT, 1);
    }

    /**
     * Builds a fresh pool from every registered item outside the minecraft and lost_saga_item
     * namespaces that stacks above 1, is not blacklisted and has an allowed path token, then
     * returns one of them at random.
     */
    private static ItemStack randomSafeModdedStack() {
        List<Item> pool = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || item == Items.AIR) continue;
            if ("minecraft".equals(id.getNamespace())) continue;
            if ("lost_saga_item".equals(id.getNamespace())) continue;

            ItemStack probe = new ItemStack(item);
            // Unstackable items are skipped here.
            if (probe.getMaxStackSize() <= 1) continue;
            if (isMysteryBlacklisted(id, item, probe)) continue;
            if (!looksLikeSafeModdedMysteryItem(id, item)) continue;
            pool.add(item);
        }
        // EMPTY tells rollMysteryReward to fall back to the vanilla pool.
        if (pool.isEmpty()) return ItemStack.EMPTY;

        Item item = pool.get(RANDOM.nextInt(pool.size()));
        ItemStack stack = new ItemStack(item);
        // The count ranges from 1 to min(4, max stack size); with a max stack of 16, nextInt(4)
        // gives 0 to 3, so the count is 1 to 4.
        int max = Math.max(1, Math.min(4, stack.getMaxStackSize()));
        stack.setCount(1 + RANDOM.nextInt(max));
        return isAllowedMysteryReward(stack) ? stack : ItemStack.EMPTY;
    }

    /**
     * Final gate for a mystery candidate. The order of checks matters: a spawn egg passes before
     * any namespace or blacklist test.
     */
    private static boolean isAllowedMysteryReward(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.getItem() == Items.AIR) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;

        String path = id.getPath().toLowerCase();
        if (path.endsWith("spawn_egg")) return true;
        // Vanilla items pass unless their path is on the exact-match list in
        // isUnsafeVanillaMysteryItem.
        if ("minecraft".equals(id.getNamespace())) return !isUnsafeVanillaMysteryItem(path);
        // Items from this mod are never allowed as mystery rewards, even when a pool produced one.
        if ("lost_saga_item".equals(id.getNamespace())) return false;
        // From here the rules for modded items match the filters in randomSafeModdedStack.
        if (stack.getMaxStackSize() <= 1) return false;
        if (isMysteryBlacklisted(id, stack.getItem(), stack)) return false;
        return looksLikeSafeModdedMysteryItem(id, stack.getItem());
    }

    /**
     * Uses exact path comparison, so only these fourteen vanilla paths are rejected.
     */
    private static boolean isUnsafeVanillaMysteryItem(String path) {
        return path.equals("air")
                || path.equals("barrier")
                || path.equals("bedrock")
                || path.equals("command_block")
                || path.equals("chain_command_block")
                || path.equals("repeating_command_block")
                || path.equals("structure_block")
                || path.equals("structure_void")
                || path.equals("jigsaw")
                || path.equals("light")
                || path.equals("debug_stick")
                || path.equals("knowledge_book")
                || path.equals("reinforced_deepslate")
                || path.equals("end_portal_frame");
    }

    /**
     * Rejects an item when any blocked token appears in its lowercased registry path, item class
     * name or display name, or when its path ends in an axe, hoe, bow or tool suffix.
     */
    private static boolean isMysteryBlacklisted(ResourceLocation id, Item item, ItemStack stack) {
        String path = id.getPath().toLowerCase();
        String className = item.getClass().getName().toLowerCase();
        String displayName = stack.getHoverName().getString().toLowerCase();
        // The three strings are joined with spaces so that one contains test covers all of them;
        // tokens with a space, such as no ai, can match inside the display name.
        String text = path + " " + className + " " + displayName;
        String[] blocked = new String[]{
                "boss", "creative", "debug", "admin", "command", "barrier", "bedrock", "structure", "jigsaw",
                "internal", "unobtainable", "test_item", "dummy", "no_ai", "noai", "no ai", "ai_tool", "ai tool",
                "tool_item", "dev_tool", "wrench", "config", "selector", "menu_item", "netherite_upgrade",
                "legendary", "mythic", "artifact", "relic", "template", "staff", "wand", "spell_book", "grimoire",
                "sword", "pickaxe", "shovel", "helmet", "chestplate", "leggings", "boots", "crossbow"
        };
        // Matching is by substring, so a path such as iron_sword_hilt is blocked by sword.
        for (String token : blocked) {
            if (text.contains(token)) return true;
        }
        // These suffix checks look at the path only, so a class or display name ending in axe does
        // not trigger them.
        return path.endsWith("_axe") || path.endsWith("_hoe") || path.endsWith("_bow") || path.endsWith("_tool");
    }

    /**
     * Allow-list check on the registry path only; the item object is not inspected.
     */
    private static boolean looksLikeSafeModdedMysteryItem(ResourceLocation id, Item item) {
        String path = id.getPath().toLowerCase();
        String[] allowed = new String[]{
                "shard", "fragment", "scale", "hide", "fur", "feather", "shell", "claw", "fang", "tooth",
                "horn", "gem", "crystal", "essence", "dust", "powder", "bone", "leaf", "petal", "seed",
                "berry", "mushroom", "cloth", "silk", "scrap", "rune", "scroll", "ingot", "nugget", "plate",
                "rod", "thread", "fiber", "raw_", "_ore", "droplet", "symbol"
        };
        // A single token as a substring is enough; for example, a path of ruby_gem passes through
        // gem, and raw_tin passes through raw_.
        for (String token : allowed) {
            if (path.contains(token)) return true;
        }
        return false;
    }


    /**
     * Guarantees a usable stack: empty results become the tier's fallback, and other stacks are
     * copied.
     */
    private static ItemStack nonEmpty(ItemStack stack, int tier) {
        return stack.isEmpty() ? fallbackReward(tier) : stack.copy();
    }

    /**
     * Weighted pick from the tier's special pool, tried up to 10 times; the
     * subtract-until-negative walk works as in rollWeightedMysteryVanilla.
     */
    private static ItemStack rollSpecialReward(int tier) {
        SpecialReward[] pool = getSpecialPool(tier);
        for (int attempt = 0; attempt < 10; attempt++) {
            int total = 0;
            // Weights below 1 count as 1, so the total is at least the pool size.
            for (SpecialReward r : pool) total += Math.max(1, r.weight);
            int roll = RANDOM.nextInt(Math.max(1, total));
            for (SpecialReward r : pool) {
                roll -= Math.max(1, r.weight);
                if (roll < 0) {
                    ItemStack s = r.create();
                    // An entry whose id is not registered produces EMPTY; break leaves the inner
                    // walk and starts a new attempt.
                    if (!s.isEmpty()) return s;
                    break;
                }
            }
        }
        // After 10 empty attempts, the caller's nonEmpty supplies the fallback reward.
        return ItemStack.EMPTY;
    }

    /**
     * Rolls a possibly higher tier once, then draws up to four loot-table results and keeps the
     * best-scoring one.
     */
    private static ItemStack rollOneFromTier(ServerPlayer player, int baseTier) {
        // The buffed tier is picked once per call, so all four attempts use tables of the same
        // tier.
        String[] tables = getTables(rollBuffedTier(baseTier));
        if (tables.length == 0) return ItemStack.EMPTY;
        ItemStack best = ItemStack.EMPTY;
        // Each attempt runs a random table of the tier, drops empty stacks and picks one stack at
        // random; attempts that generate nothing are skipped.
        for (int attempt = 0; attempt < 4; attempt++) {
            List<ItemStack> generated = getLootFromTable(player, tables[RANDOM.nextInt(tables.length)]);
            generated.removeIf(ItemStack::isEmpty);
            if (generated.isEmpty()) continue;
            ItemStack picked = generated.get(RANDOM.nextInt(generated.size())).copy();
            // Counts above the stack limit are cut down to it, so the reward fits in one slot.
            if (picked.getCount() > picked.getMaxStackSize()) picked.setCount(picked.getMaxStackSize());
            // Because of >=, a later pick wins ties, and if all four attempts generate nothing,
            // best stays EMPTY.
            if (best.isEmpty() || scoreStack(picked) >= scoreStack(best)) best = picked;
        }
        return best;
    }

    /**
     * Maps a gift tier to a loot tier at least as high. For tier 1, a roll of 0 to 7 gives 3 (8%),
     * 8 to 34 gives 2 (27%) and the rest give 1 (65%). Tier 2 gives 5, 4, 3 or 2 at 5%, 17%, 33%
     * and 45%. Tier 3 gives 5, 4 or 3 at 25%, 40% and 35%. Tier 4 gives 5 at 65%, else 4.
     */
    private static int rollBuffedTier(int tier) {
        int roll = RANDOM.nextInt(100);
        if (tier <= 1) {
            if (roll < 8) return 3;
            if (roll < 35) return 2;
            return 1;
        }
        if (tier == 2) {
            if (roll < 5) return 5;
            if (roll < 22) return 4;
            if (roll < 55) return 3;
            return 2;
        }
        if (tier == 3) {
            if (roll < 25) return 5;
            if (roll < 65) return 4;
            return 3;
        }
        if (tier == 4) {
            if (roll < 65) return 5;
            return 4;
        }
        // Tiers of 5 and above always use tier 5.
        return 5;
    }

    /**
     * Value of a stack, used only to compare loot picks: the count plus bonuses for enchantment, a
     * custom name, being unstackable and substrings of the id.
     */
    private static int scoreStack(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        int score = stack.getCount();
        if (stack.isEnchanted()) score += 60;
        if (stack.has(DataComponents.CUSTOM_NAME)) score += 20;
        if (stack.getMaxStackSize() == 1) score += 30;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            String path = id.getPath().toLowerCase();
            // Bonuses from the id path add up; an enchanted diamond_sword with count 1 scores 1 +
            // 60 + 30 + 80 + 45 = 216.
            if (path.contains("diamond") || path.contains("netherite") || path.contains("ancient") || path.contains("echo")) score += 80;
            if (path.contains("emerald") || path.contains("gold") || path.contains("enchanted")) score += 35;
            if (path.contains("book") || path.contains("template") || path.contains("disc") || path.contains("armor") || path.contains("sword"))
                score += 45;
        }
        return score;
    }

    /**
     * Replacement for an empty roll. Since nextInt(n) gives 0 to n-1, tier 5 and above gives 3–6
     * diamonds, tier 4 gives 4–8 emeralds, tier 3 gives 6–12 gold ingots, tier 2 gives 8–16 iron
     * ingots, and lower tiers give 16–32 gold nuggets.
     */
    private static ItemStack fallbackReward(int tier) {
        if (tier >= 5) return new ItemStack(Items.DIAMOND, 3 + RANDOM.nextInt(4));
        if (tier == 4) return new ItemStack(Items.EMERALD, 4 + RANDOM.nextInt(5));
        if (tier == 3) return new ItemStack(Items.GOLD_INGOT, 6 + RANDOM.nextInt(7));
        if (tier == 2) return new ItemStack(Items.IRON_INGOT, 8 + RANDOM.nextInt(9));
        return new ItemStack(Items.GOLD_NUGGET, 16 + RANDOM.nextInt(17));
    }

    /**
     * Runs one chest loot table at the player's position and returns its stacks in a new mutable
     * list, which rollOneFromTier then edits.
     */
    private static List<ItemStack> getLootFromTable(ServerPlayer player, String tableId) {
        List<ItemStack> generated = new ArrayList<>();
        // Outside a server level the list stays empty, which the caller treats as a failed
        // attempt.
        if (!(player.level() instanceof ServerLevel level)) return generated;
        ResourceLocation lootLocation = ResourceLocation.parse(tableId);
        ResourceKey<LootTable> lootKey = ResourceKey.create(Registries.LOOT_TABLE, lootLocation);
        LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(lootKey);
        // Uses the chest parameter set, with the player's position as the origin and the player as
        // the optional this-entity.
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, player.position()).withOptionalParameter(LootContextParams.THIS_ENTITY, player).create(LootContextParamSets.CHEST);
        generated.addAll(lootTable.getRandomItems(params));
        return generated;
    }

    /**
     * Any tier outside 1 to 5 maps to an empty array, which makes rollOneFromTier return EMPTY.
     */
    private static String[] getTables(int tier) {
        return tier < 1 || tier >= GIFT_LOOT_TABLES.length ? new String[0] : GIFT_LOOT_TABLES[tier];
    }

    /**
     * Tiers at or below 1 share the tier 1 pool, and tiers at or above 5 share the tier 5 pool.
     */
    private static SpecialReward[] getSpecialPool(int tier) {
        if (tier <= 1) return GIFT_1_SPECIALS;
        if (tier == 2) return GIFT_2_SPECIALS;
        if (tier == 3) return GIFT_3_SPECIALS;
        if (tier == 4) return GIFT_4_SPECIALS;
        return GIFT_5_SPECIALS;
    }

    /**
     * Returns 1 to 5 for the five gift items and 0 for anything else.
     */
    private static int getGiftTier(Item item) {
        // null and air are ruled out before the registry lookup.
        if (item == null || item == Items.AIR) return 0;
        if (item == LostSagaItemModItems.DEVK_GIFT_1.get()) return 1;
        if (item == LostSagaItemModItems.DEVK_GIFT_2.get()) return 2;
        if (item == LostSagaItemModItems.DEVK_GIFT_3.get()) return 3;
        if (item == LostSagaItemModItems.DEVK_GIFT_4.get()) return 4;
        if (item == LostSagaItemModItems.DEVK_GIFT_5.get()) return 5;

        // A second check by registry name inside the lost_saga_item namespace, giving the same
        // tier when the item matches by id rather than by the registered object.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null || !"lost_saga_item".equals(key.getNamespace())) return 0;
        String path = key.getPath().toLowerCase();
        if (path.equals("devk_gift_1")) return 1;
        if (path.equals("devk_gift_2")) return 2;
        if (path.equals("devk_gift_3")) return 3;
        if (path.equals("devk_gift_4")) return 4;
        if (path.equals("devk_gift_5")) return 5;
        return 0;
    }

    /**
     * Chance of each gift dropped on a kill: tier 1 45%, tier 2 25%, tier 3 16%, tier 4 9%, tier 5
     * 5%.
     */
    private static Item getRandomGiftItem() {
        int roll = RANDOM.nextInt(100);
        if (roll < 45) return LostSagaItemModItems.DEVK_GIFT_1.get();
        if (roll < 70) return LostSagaItemModItems.DEVK_GIFT_2.get();
        if (roll < 86) return LostSagaItemModItems.DEVK_GIFT_3.get();
        if (roll < 95) return LostSagaItemModItems.DEVK_GIFT_4.get();
        return LostSagaItemModItems.DEVK_GIFT_5.get();
    }

    /**
     * Builds a plain special entry with no custom name.
     */
    private static SpecialReward r(String id, int min, int max, int weight) {
        return new SpecialReward(id, min, max, weight, false);
    }

    /**
     * Builds the special entry for an axolotl bucket, which create gives an aqua custom name.
     */
    private static SpecialReward rBlueAxolotl(int min, int max, int weight) {
        return new SpecialReward("minecraft:axolotl_bucket", min, max, weight, true);
    }

    /**
     * Builds a mystery pool entry; it follows the same count and weight rules as special entries.
     */
    private static MysteryReward m(String id, int min, int max, int weight) {
        return new MysteryReward(id, min, max, weight);
    }

    /**
     * An entry of the mystery vanilla pool; the item is looked up by id only when create runs.
     */
    private record MysteryReward(String id, int min, int max, int weight) {
        ItemStack create() {
            Optional<Item> optional = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (optional.isEmpty() || optional.get() == Items.AIR) return ItemStack.EMPTY;
            // Counts are uniform from min to max inclusive, so a range of 4 to 12 uses nextInt(9)
            // to give 4 to 12; when min is not below max, the count is just min.
            int count = min >= max ? min : min + RANDOM.nextInt(max - min + 1);
            return new ItemStack(optional.get(), count);
        }
    }

    /**
     * An entry of a tier's special pool; blueAxolotl marks the one entry whose stack gets a name.
     */
    private record SpecialReward(String id, int min, int max, int weight, boolean blueAxolotl) {
        ItemStack create() {
            Optional<Item> optional = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (optional.isEmpty() || optional.get() == Items.AIR) return ItemStack.EMPTY;
            int count = min >= max ? min : min + RANDOM.nextInt(max - min + 1);
            ItemStack stack = new ItemStack(optional.get(), count);
            // Only the custom name component is set here; the bucket's other data stays as the
            // plain item has it.
            if (blueAxolotl)
                stack.set(DataComponents.CUSTOM_NAME, Component.literal("Bucket of Blue Axolotl").withStyle(ChatFormatting.AQUA));
            return stack;
        }
    }
}
