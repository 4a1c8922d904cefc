/*
 * Adds extra loot pools to loot tables as they load, chosen by each table's path. onLootLoad sorts
 * each table with isSupportedLootTable. Supported container-like tables get six chance-gated pools
 * of mod items and then the detector pools; every other table gets only the detector pools, which
 * run their own path checks. Each pool rolls once and only when its random-chance condition
 * passes. The entry helpers look up each item ID in the item registry and skip IDs that resolve to
 * nothing, so a pool may end up with fewer entries or none.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GlobalGearLootHandler {
    /**
     * Item IDs for the music disc pool. Each unregistered one is left out of that pool, and each
     * one found gets equal weight.
     */
    private static final String[] MUSIC_DISC_IDS = new String[]{"lost_saga_item:wild_west_bgm", "lost_saga_item:matrix_bgm", "lost_saga_item:pirate_bay_bgm", "lost_saga_item:water_park_bgm", "lost_saga_item:crystal_rift_bgm", "lost_saga_item:boot_camp_bgm", "lost_saga_item:cube_bgm", "lost_saga_item:korean_place_bgm"};

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent event) {
        // Unsupported tables still reach addDetectorTreasurePools, so a path such as
        // gameplay/piglin_bartering, excluded here, can still get the metal_gold pool.
        if (!GlobalGearLootHandler.isSupportedLootTable(event.getName())) {
            GlobalGearLootHandler.addDetectorTreasurePools(event);
            return;
        }
        // Pools are appended after the table's own pools, and each has its own independent chance
        // roll, so one chest can receive items from several of them at once.
        GlobalGearLootHandler.addGearChestPool(event);
        GlobalGearLootHandler.addMedalChestPool(event);
        GlobalGearLootHandler.addCommonMiscPool(event);
        GlobalGearLootHandler.addRareMiscPool(event);
        GlobalGearLootHandler.addUltraRareBossSummonPool(event);
        GlobalGearLootHandler.addRareMusicDiscPool(event);
        GlobalGearLootHandler.addDetectorTreasurePools(event);
    }

    /**
     * Exclusions are checked before any inclusion, so an excluded word wins.
     * chests/trial_chambers/reward passes via chests/, but a path containing trial_spawner returns
     * false even though it also contains trial. A null ID is rejected.
     */
    private static boolean isSupportedLootTable(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        // Lowercasing makes all the substring tests below case-insensitive.
        String path = id.getPath().toLowerCase();
        if (path.startsWith("entities/")) {
            return false;
        }
        if (path.startsWith("blocks/")) {
            return false;
        }
        if (path.startsWith("gameplay/fishing")) {
            return false;
        }
        if (path.contains("fishing")) {
            return false;
        }
        if (path.contains("barter")) {
            return false;
        }
        if (path.contains("piglin")) {
            return false;
        }
        if (path.contains("trial_spawner")) {
            return false;
        }
        if (path.startsWith("chests/")) {
            return true;
        }
        if (path.startsWith("archaeology/")) {
            return true;
        }
        // Fallback for paths outside chests/ and archaeology/: any one of these substrings is
        // enough, so broad words like loot, room or city admit many tables, e.g. dungeon/boss_loot
        // is supported.
        return path.contains("chest") || path.contains("vault") || path.contains("container") || path.contains("crate") || path.contains("barrel") || path.contains("treasure") || path.contains("dungeon") || path.contains("cache") || path.contains("loot") || path.contains("reward") || path.contains("room") || path.contains("structure") || path.contains("ruin") || path.contains("temple") || path.contains("tower") || path.contains("shipwreck") || path.contains("village") || path.contains("mineshaft") || path.contains("stronghold") || path.contains("bastion") || path.contains("city") || path.contains("trial");
    }

    private static void addGearChestPool(LootTableLoadEvent event) {
        // The 0.1 chance gates the whole pool, and weights 72/25/3 sum to 100. A roll of the table
        // therefore gives three gear chests with chance 0.1 × 0.03 = 0.003 and one chest with 0.1
        // × 0.72 = 0.072.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_gear_chest_box_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.1f));
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:gear_chest", 1, 1, 72);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:gear_chest", 2, 2, 25);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:gear_chest", 3, 3, 3);
        event.getTable().addPool(pool.build());
    }

    private static void addMedalChestPool(LootTableLoadEvent event) {
        // The pool has a 3.5% chance, and with weights 96 and 4 two medal chests drop with chance
        // 0.035 × 0.04 = 0.0014.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_medal_chest_box_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.035f));
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:medal_chest", 1, 1, 96);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:medal_chest", 2, 2, 4);
        event.getTable().addPool(pool.build());
    }

    private static void addCommonMiscPool(LootTableLoadEvent event) {
        // When every item is registered the weights total 414, so worm_bait is picked in about
        // 190/414 ≈ 46% of the rolls that pass the 8% chance. Any skipped item shrinks the total
        // and raises the others' shares.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_common_misc_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.08f));
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:lunar_bait", 1, 4, 20);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:worm_bait", 1, 20, 190);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:dimensional_shard", 15, 50, 90);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:enhance_card_50", 1, 3, 35);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:enhance_card_75", 1, 1, 16);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:soul_stone_shard", 1, 8, 35);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:dwarf_potion", 1, 3, 22);
        // These two entries also carry custom data from makeGearChestTag, with level 10 or 15, and
        // each always drops a single chest.
        GlobalGearLootHandler.addFixedGearChestEntry(pool, "lost_saga_item:gear_chest_10", 1, 1, 4, 10);
        GlobalGearLootHandler.addFixedGearChestEntry(pool, "lost_saga_item:gear_chest_15", 1, 1, 2, 15);
        event.getTable().addPool(pool.build());
    }

    private static void addRareMiscPool(LootTableLoadEvent event) {
        // The weights total 149 when all items are registered, so enhance_card_100 gets 10/149 ≈
        // 6.7% of the rolls that pass the 1.5% pool chance.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_rare_misc_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.015f));
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:lunar_bait", 2, 8, 12);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:soul_stone", 1, 5, 24);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:dimensional_shard", 50, 300, 40);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:enhance_card_50", 3, 5, 26);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:enhance_card_75", 1, 3, 18);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:enhance_card_100", 1, 1, 10);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:gear_slot", 1, 1, 8);
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:fish_slot", 1, 1, 8);
        GlobalGearLootHandler.addFixedGearChestEntry(pool, "lost_saga_item:gear_chest_25", 1, 1, 3, 25);
        event.getTable().addPool(pool.build());
    }

    private static void addUltraRareBossSummonPool(LootTableLoadEvent event) {
        // This pool has a single entry at a 0.1% chance. If the item is not registered, the pool
        // is still added with no entries and yields nothing.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_ultra_rare_thunderbird_summon_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.001f));
        GlobalGearLootHandler.addCountEntry(pool, "lost_saga_item:summon_thunderbird_boss", 1, 1, 1);
        event.getTable().addPool(pool.build());
    }

    private static void addRareMusicDiscPool(LootTableLoadEvent event) {
        // With all eight discs registered, each disc has chance 0.007 / 8 = 0.000875 per roll of
        // the table.
        LootPool.Builder pool = LootPool.lootPool().name("lost_saga_rare_music_disc_nerfed").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.007f));
        for (String id : MUSIC_DISC_IDS) {
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
            // Unknown IDs give an empty Optional; the AIR check also drops any lookup that
            // resolves to air.
            if (item == null || item == Items.AIR) continue;
            pool.add(LootItem.lootTableItem(item).setWeight(1));
        }
        event.getTable().addPool(pool.build());
    }

    /**
     * Adds item pools keyed to particular path words and runs for every table, supported or not.
     * Each check is independent, so one path can collect several of these pools.
     */
    private static void addDetectorTreasurePools(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        if (id == null) {
            return;
        }
        String path = id.getPath().toLowerCase();
        // Entity, block and fishing tables never get detector pools. Unlike isSupportedLootTable,
        // this check lets piglin and barter paths through.
        if (path.startsWith("entities/") || path.startsWith("blocks/") || path.contains("fishing")) {
            return;
        }
        if (path.contains("piglin") || path.contains("barter")) {
            GlobalGearLootHandler.addSingleItemPool(event, "lost_saga_metal_gold_piglin_barter", "lost_saga_item:metal_gold", 0.006f);
        }
        // Bastion paths also pass isSupportedLootTable, so these tables get this pool alongside
        // the main pools.
        if (path.contains("bastion")) {
            GlobalGearLootHandler.addSingleItemPool(event, "lost_saga_metal_gold_bastion", "lost_saga_item:metal_gold", 0.035f);
        }
        // && binds tighter than ||, so the last clause needs both end and city anywhere in the
        // path. chests/end_city_treasure already matches on the first test.
        if (path.contains("end_city") || path.contains("endcity") || path.contains("end/city") || path.contains("end") && path.contains("city")) {
            GlobalGearLootHandler.addSingleItemPool(event, "lost_saga_metal_ender_end_city", "lost_saga_item:metal_ender", 0.045f);
        }
        // trial already covers trial_chambers. Paths containing trial_spawner, which
        // isSupportedLootTable rejects, still match here, so those tables get this pool but not
        // the main ones.
        if (path.contains("vault") || path.contains("trial_chambers") || path.contains("trial")) {
            // The two metals have weight 1 each, so each drops with chance 0.025 / 2 = 0.0125 when
            // both are registered.
            LootPool.Builder pool = LootPool.lootPool().name("lost_saga_detector_vault_rare").setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(0.025f));
            GlobalGearLootHandler.addSimpleEntry(pool, "lost_saga_item:metal_red", 1);
            GlobalGearLootHandler.addSimpleEntry(pool, "lost_saga_item:metal_diamond", 1);
            event.getTable().addPool(pool.build());
        }
    }

    /**
     * Builds a one-entry pool. Unlike the other pools, nothing at all is added to the table when
     * the item ID does not resolve.
     */
    private static void addSingleItemPool(LootTableLoadEvent event, String poolName, String itemId, float chance) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(itemId)).orElse(null);
        if (item == null || item == Items.AIR) {
            return;
        }
        LootPool.Builder pool = LootPool.lootPool().name(poolName).setRolls(ConstantValue.exactly(1.0f)).when(LootItemRandomChanceCondition.randomChance(chance));
        pool.add(LootItem.lootTableItem(item).setWeight(1));
        event.getTable().addPool(pool.build());
    }

    private static void addSimpleEntry(LootPool.Builder pool, String id, int weight) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
        if (item == null || item == Items.AIR) {
            return;
        }
        pool.add(LootItem.lootTableItem(item).setWeight(weight));
    }

    /**
     * The count is drawn uniformly between min and max inclusive. Equal min and max give a fixed
     * stack size, which the gear chest pool uses to give each count its own weight.
     */
    private static void addCountEntry(LootPool.Builder pool, String id, int min, int max, int weight) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
        if (item == null || item == Items.AIR) {
            return;
        }
        pool.add(LootItem.lootTableItem(item).setWeight(weight).apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max))));
    }

    /**
     * Works like addCountEntry, but also sets the stack's custom data component to the tag built
     * from plus.
     */
    private static void addFixedGearChestEntry(LootPool.Builder pool, String id, int min, int max, int weight, int plus) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
        if (item == null || item == Items.AIR) {
            return;
        }
        pool.add(LootItem.lootTableItem(item).setWeight(weight).apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max))).apply(SetComponentsFunction.setComponent(DataComponents.CUSTOM_DATA, CustomData.of(GlobalGearLootHandler.makeGearChestTag(plus)))));
    }

    /**
     * Writes plus under both GearLevel and PlusLevel and sets a visual flag. For example, plus 25
     * gives GearLevel 25 and PlusLevel 25.
     */
    private static CompoundTag makeGearChestTag(int plus) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("GearLevel", plus);
        tag.putInt("PlusLevel", plus);
        tag.putBoolean("GearChestLevelVisual", true);
        return tag;
    }
}
