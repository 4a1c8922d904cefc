/*
 * Replaces fishing results with custom catches when the player holds one of two moon rods, reached
 * either through the fished-item event or through the public auto-catch method. A catch checks
 * bait, rolls one loot stack, checks fish storage, spends one bait, may roll a second bonus stack,
 * then hands out the items, notifies the quest and XP hooks and broadcasts a chat line. Loot comes
 * from three sources: a fish bone and special-item table, four fixed fish tiers, or a global pool.
 * The global pool is built lazily from fixed vanilla lists and a registry scan, and is shared
 * static state that every later roll reads.
 */
package net.mcreator.lostsagaitem;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.item.LostSagaFishItem;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishingLootHandler {

    /**
     * Shared static random for the fixed fish pools and the special tables; the global pool, the
     * bonus chance and enchanted books use the player's own random instead.
     */
    private static final RandomSource RNG = RandomSource.create();

    /**
     * Declaration order matters: pickFromTier uses ordinals to step to neighbouring tiers when one
     * list is empty.
     */
    private enum LootTier {
        COMMON,
        UNCOMMON,
        RARE,
        EPIC
    }

    /**
     * Tier lists filled once by buildGlobalLootPool; they stay empty until the first global roll.
     */
    private static final Map<LootTier, List<Item>> GLOBAL_LOOT = new EnumMap<>(LootTier.class);
    /**
     * Set only after the whole pool is built, so later calls return at once instead of appending
     * again.
     */
    private static boolean globalLootBuilt = false;

    /**
     * Resolves each registered item on every call and returns a new array, so the pools are read
     * only after registration and each roll gets its own array.
     */
    private static Item[] getCommonFish() {
        return new Item[]{
                LostSagaItemModItems.FISH_BREAD.get(),
                LostSagaItemModItems.EMPTY_CLIP.get(),
                LostSagaItemModItems.CHAMPS_PUNCHING_BAG.get(),
                LostSagaItemModItems.GOLDEN_EL_DORADO_IDOL.get(),
                LostSagaItemModItems.MILITARY_TENT.get(),
                LostSagaItemModItems.RUSTY_NINJA_STAR.get(),
                LostSagaItemModItems.ICE_ORNAMENT.get(),
                LostSagaItemModItems.EXPRESS_RICE_COOKER.get()
        };
    }

    private static Item[] getUncommonFish() {
        return new Item[]{
                LostSagaItemModItems.MOAI_STATUE.get(),
                LostSagaItemModItems.A_DUD.get(),
                LostSagaItemModItems.EXTRA_SOUR_LEMON.get(),
                LostSagaItemModItems.MECHA_FISH.get(),
                LostSagaItemModItems.POETS_MANDOLIN.get(),
                LostSagaItemModItems.LONG_NECKED_GIRAFFE.get(),
                LostSagaItemModItems.FAMILIAR_AFRO.get(),
                LostSagaItemModItems.GAME_WINNING_BALL.get(),
                LostSagaItemModItems.MECHA_FISH_20.get(),
                LostSagaItemModItems.BLACKBEAN_NOODLES.get()
        };
    }

    private static Item[] getRareFish() {
        return new Item[]{
                LostSagaItemModItems.DIGNIFIED_EARTH_SPIRIT.get(),
                LostSagaItemModItems.FRIENDLY_WATER_SPIRIT.get(),
                LostSagaItemModItems.PASSIONATE_FIRE_SPIRIT.get(),
                LostSagaItemModItems.RELAXED_WIND_SPIRIT.get(),
                LostSagaItemModItems.CURIOUS_GHOST.get(),
                LostSagaItemModItems.SEALED_GIGGLE_BOX.get(),
                LostSagaItemModItems.TIME_SPACE_COMPASS.get(),
                LostSagaItemModItems.UPSIDE_DOWN_BOAR.get(),
                LostSagaItemModItems.JUST_CUBE.get(),
                LostSagaItemModItems.ATLANTEAN_PENDANT.get(),
                LostSagaItemModItems.RHYTHMIC_CUTTLEFISH.get(),
                LostSagaItemModItems.FOUR_LEAF_CLOVER.get(),
                LostSagaItemModItems.SPACE_POLAR_BEAR.get(),
                LostSagaItemModItems.GALAXY_TOUR_BUS.get(),
                LostSagaItemModItems.DAZZLING_RAINBOW.get(),
                LostSagaItemModItems.MERMAID_PRINCE.get(),
                LostSagaItemModItems.PRANKSTER_PENGUIN.get(),
                LostSagaItemModItems.MINIATURE_TIME_GATE.get(),
                LostSagaItemModItems.NUCLEAR_BOMB_DEBRIS.get(),
                LostSagaItemModItems.SHOOTING_STAR.get(),
                LostSagaItemModItems.LEARNER_UFO.get(),
                LostSagaItemModItems.SUPER_COMPUTER.get(),
                LostSagaItemModItems.TIME_LOST_ENGINE.get()
        };
    }

    /**
     * Smallest pool, reached only by rolls beyond the common, uncommon and rare bands.
     */
    private static Item[] getEpicFish() {
        return new Item[]{
                LostSagaItemModItems.GOLD_FISH.get(),
                LostSagaItemModItems.TREASURE_CHEST.get(),
                LostSagaItemModItems.TIMESPACE_CUBE.get(),
                LostSagaItemModItems.SPACE_WHALE.get(),
                LostSagaItemModItems.DEV_K_BOT.get()
        };
    }

    /**
     * Subscribed at the highest priority and also receives events already cancelled, so another
     * handler's cancellation does not skip the moon rod catch. If the catch then fails, for
     * example with no bait or full storage, vanilla drops are still cancelled and cleared, so the
     * cast yields nothing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        // Loot and storage changes happen only on the server; the client side of the event is
        // ignored.
        if (player.level().isClientSide()) return;

        // Main hand is checked first; the off hand counts only when the main hand holds no moon
        // rod.
        ItemStack stack = player.getMainHandItem();
        if (!isMoonRod(stack)) {
            stack = player.getOffhandItem();
        }
        if (!isMoonRod(stack)) return;

        // Drop vanilla dibatalkan dan diganti tangkapan Moonlight.
        event.setCanceled(true);
        event.getDrops().clear();
        // The server-side player is cast to ServerPlayer for the storage and upgrade helpers.
        performMoonlightCatch((ServerPlayer) player, event.getHookEntity());
    }

    /**
     * Same rod check as the event handler, for callers that hold a hook outside the event; returns
     * true only when a catch was actually handed out.
     */
    public static boolean handleMoonlightAutoCatch(ServerPlayer player, FishingHook hook) {
        if (player == null || player.level().isClientSide()) return false;
        ItemStack stack = player.getMainHandItem();
        if (!isMoonRod(stack)) {
            stack = player.getOffhandItem();
        }
        if (!isMoonRod(stack)) return false;
        return performMoonlightCatch(player, hook);
    }

    /**
     * Any failure before the bait step returns false without spending bait, so a missing bait
     * count, an empty roll or full storage costs nothing.
     */
    private static boolean performMoonlightCatch(ServerPlayer player, FishingHook hook) {
        if (FishStorageData.getSelectedBaitCount(player) <= 0) {
            player.displayClientMessage(Component.literal("No bait in Moonlight GUI! Add Worm / Lunar Bait first.").withStyle(ChatFormatting.RED), true);
            return false;
        }

        // A selected bait value of 1 means lunar bait; any other value follows the worm path.
        boolean usingLunar = FishStorageData.getSelectedBait(player) == 1;
        boolean lootable = MoonlightUpgradeData.hasLootable(player);
        ItemStack loot = rollMoonlightLoot(player, usingLunar, lootable);
        // Empty loot comes from an empty pool or a null pool entry and ends the catch before bait
        // is spent.
        if (loot.isEmpty()) return false;

        // Storage room is checked only for the main loot; a bonus fish that does not fit is
        // dropped at the hook without a message.
        if (FishStorageData.isFishLoot(loot) && !FishStorageData.hasFreeFishSlot(player)) {
            player.displayClientMessage(Component.literal("Fish Storage Full! Sell fish first.").withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Bait hanya terpakai satu kali per loot final. Bait bonus setelah Up Peso tidak dipotong kedua kalinya.
        if (!consumeBaitForOneLoot(player)) {
            player.displayClientMessage(Component.literal("No selected bait left.").withStyle(ChatFormatting.RED), true);
            return false;
        }

        ItemStack pesoBonus = ItemStack.EMPTY;
        int pesoChance = MoonlightUpgradeData.getPesoChancePercent(player);
        // nextInt(100) gives 0..99, so a chance of 25 succeeds on 25 of 100 values, and a chance
        // of 100 or more always succeeds.
        if (pesoChance > 0 && player.getRandom().nextInt(100) < pesoChance) {
            // The bonus is an independent second roll with the same bait and upgrade flags; if it
            // comes back empty, a copy of the main loot is used instead.
            pesoBonus = rollMoonlightLoot(player, usingLunar, lootable);
            if (pesoBonus.isEmpty()) {
                pesoBonus = loot.copy();
            }
        }

        // Only the main catch shows the storage-full notice.
        giveMoonlightCatch(player, hook, loot, true);
        if (!pesoBonus.isEmpty()) {
            giveMoonlightCatch(player, hook, pesoBonus, false);
        }

        // Quest and XP hooks run once per stack, after both stacks have been handed out.
        LostSagaQuestHooks.onMoonlightFishingLoot(player, loot);
        FishLevelSystem.addFishingXp(player, loot);
        if (!pesoBonus.isEmpty()) {
            LostSagaQuestHooks.onMoonlightFishingLoot(player, pesoBonus);
            FishLevelSystem.addFishingXp(player, pesoBonus);
        }

        // Builds "Name caught a X + Y [UP PESO]!", with the bonus part present only when a bonus
        // was rolled.
        Component message = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" caught a ").withStyle(ChatFormatting.WHITE))
                .append(getLootNameComponent(loot));
        if (!pesoBonus.isEmpty()) {
            // message is typed as Component, so copy() is needed to get a mutable component before
            // each append.
            message = message.copy()
                    .append(Component.literal(" + ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                    .append(getLootNameComponent(pesoBonus))
                    .append(Component.literal(" [UP PESO]").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        message = message.copy().append(Component.literal("!").withStyle(ChatFormatting.WHITE));

        // With a server the line goes to every player; otherwise only the catcher sees it.
        MinecraftServer server = player.getServer();
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        } else {
            player.sendSystemMessage(message);
        }
        return true;
    }

    /**
     * Spends exactly one selected bait per catch; the bonus stack never calls this.
     */
    private static boolean consumeBaitForOneLoot(Player player) {
        return player != null && FishStorageData.consumeSelectedBait(player);
    }

    /**
     * True for either of the two moon rod items; null and empty stacks are rejected.
     */
    private static boolean isMoonRod(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())
                || stack.is(LostSagaItemModItems.ROD_MOON.get()));
    }

    /**
     * Worm bait gives a fish bone for rolls below 50; above that it uses the global pool if
     * lootable is set, otherwise the special table on the shifted roll, otherwise fish. Example:
     * normalRoll 52.0 shifts to 2.0, which lands in the medal band, while 57.0 shifts to 7.0, past
     * 5.0, so a fish is rolled. Without lootable, worm bait gives special items only for rolls
     * 50..55, which is 5% overall.
     */
    private static ItemStack rollMoonlightLoot(ServerPlayer player, boolean usingLunar, boolean lootable) {
        // Worm hanya berbeda karena bisa dapat Fish Bone 50%.
        // Sisanya tetap mengikuti Lunchable bila belum punya Lootable.
        if (!usingLunar) {
            float normalRoll = RNG.nextFloat() * 100.0F;
            if (normalRoll < 50.0F) {
                return new ItemStack(LostSagaItemModItems.FISH_BONE.get());
            }
            if (lootable) {
                return rollGlobalLoot(player);
            }
            // Sisa roll 50..100 digeser ke 0..50 untuk tabel item spesial.
            ItemStack special = rollNormalSpecialLoot(normalRoll - 50.0F);
            if (!special.isEmpty()) {
                return special;
            }
            return rollFishOnlyLoot(player);
        }

        if (lootable) {
            return rollGlobalLoot(player);
        }

        // Lunar Bait tanpa Lootable: peluang kecil chest/shard/soul stone, sisanya ikan.
        float lunchableRoll = RNG.nextFloat() * 100.0F;
        if (lunchableRoll < 1.4F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST.get());
        }
        if (lunchableRoll < 1.65F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST_15.get());
        }
        if (lunchableRoll < 1.75F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST_25.get());
        }
        if (lunchableRoll < 3.00F) {
            return new ItemStack(LostSagaItemModItems.MEDAL_CHEST.get());
        }
        if (lunchableRoll < 4.20F) {
            // nextInt(26) gives 0..25, so shard stacks hold 25 to 50.
            return new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), 25 + RNG.nextInt(26));
        }
        if (lunchableRoll < 5.00F) {
            return new ItemStack(LostSagaItemModItems.SOUL_STONE.get());
        }
        return rollFishOnlyLoot(player);
    }

    /**
     * Same bands as the lunar table, but returns EMPTY from 5.0 upward so the caller falls through
     * to fish.
     */
    private static ItemStack rollNormalSpecialLoot(float roll) {
        if (roll < 1.4F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST.get());
        }
        if (roll < 1.65F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST_15.get());
        }
        if (roll < 1.75F) {
            return new ItemStack(LostSagaItemModItems.GEAR_CHEST_25.get());
        }
        if (roll < 3.00F) {
            return new ItemStack(LostSagaItemModItems.MEDAL_CHEST.get());
        }
        if (roll < 4.20F) {
            return new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), 25 + RNG.nextInt(26));
        }
        if (roll < 5.00F) {
            return new ItemStack(LostSagaItemModItems.SOUL_STONE.get());
        }
        return ItemStack.EMPTY;
    }

    /**
     * luckSea moves weight from common to rare, and epic takes the remainder, 5 + 0.5 per level.
     * Example at level 2: common 46, uncommon 30 (46..76), rare 18 (76..94), epic 6.
     */
    private static ItemStack rollFishOnlyLoot(ServerPlayer player) {
        int luckSea = MoonlightUpgradeData.getLuckSeaLevel(player);
        double common = 50.0 - (2.0 * luckSea);
        double uncommon = 30.0;
        double rare = 15.0 + (1.5 * luckSea);
        double roll = RNG.nextDouble() * 100.0;

        Item[] pool;
        if (roll < common) {
            pool = getCommonFish();
        } else if (roll < common + uncommon) {
            pool = getUncommonFish();
        } else if (roll < common + uncommon + rare) {
            pool = getRareFish();
        } else {
            pool = getEpicFish();
        }
        // The pick is uniform within the chosen pool.
        return randomFromPool(pool);
    }

    /**
     * Builds the pool on first use. Epic weight is the remainder, 0.5 + 0.4 per luckSea level.
     * Example at level 0: common 72, uncommon 23, rare 4.5, epic 0.5; at level 5: 57, 29, 11.5,
     * 2.5.
     */
    private static ItemStack rollGlobalLoot(ServerPlayer player) {
        buildGlobalLootPool();
        int luckSea = MoonlightUpgradeData.getLuckSeaLevel(player);
        double common = 72.0 - (3.0 * luckSea);
        double uncommon = 23.0 + (1.2 * luckSea);
        double rare = 4.5 + (1.4 * luckSea);
        double roll = player.getRandom().nextDouble() * 100.0;

        LootTier tier;
        if (roll < common) {
            tier = LootTier.COMMON;
        } else if (roll < common + uncommon) {
            tier = LootTier.UNCOMMON;
        } else if (roll < common + uncommon + rare) {
            tier = LootTier.RARE;
        } else {
            tier = LootTier.EPIC;
        }

        // If the chosen tier list is empty, pickFromTier falls back to a neighbouring tier.
        Item picked = pickFromTier(tier, player.getRandom());
        if (picked == null || picked == net.minecraft.world.item.Items.AIR) {
            // Two iron ingots replace a missing or air pick.
            return new ItemStack(net.minecraft.world.item.Items.IRON_INGOT, 2);
        }
        // Enchanted books get a random enchantment and a count of one, skipping the stack roll.
        if (picked == net.minecraft.world.item.Items.ENCHANTED_BOOK) {
            return createRandomEnchantedBook(player);
        }
        ItemStack result = new ItemStack(picked);
        result.setCount(rollGlobalStackCount(picked, tier, luckSea, player.getRandom()));
        return result;
    }

    /**
     * The flag is checked inside the synchronized method, so concurrent first callers cannot build
     * the lists twice. The build is lazy because the registry scan needs every item, including
     * those from other namespaces, to be registered already.
     */
    private static synchronized void buildGlobalLootPool() {
        if (globalLootBuilt) return;
        // Lists for all four tiers must exist before addLoot runs, because addLoot skips a tier
        // that has no list.
        for (LootTier tier : LootTier.values()) {
            GLOBAL_LOOT.put(tier, new java.util.ArrayList<>());
        }

        // Daftar dasar per tier, lalu ditambah item dari registry.
        addLoot(LootTier.COMMON, net.minecraft.world.item.Items.LEATHER, net.minecraft.world.item.Items.STRING, net.minecraft.world.item.Items.WHITE_WOOL,
                net.minecraft.world.item.Items.STICK, net.minecraft.world.item.Items.PAPER, net.minecraft.world.item.Items.BONE, net.minecraft.world.item.Items.COAL,
                net.minecraft.world.item.Items.CHARCOAL, net.minecraft.world.item.Items.FEATHER, net.minecraft.world.item.Items.FLINT, net.minecraft.world.item.Items.CLAY_BALL,
                net.minecraft.world.item.Items.WHEAT, net.minecraft.world.item.Items.WHEAT_SEEDS, net.minecraft.world.item.Items.CARROT, net.minecraft.world.item.Items.POTATO,
                net.minecraft.world.item.Items.APPLE, net.minecraft.world.item.Items.BREAD, net.minecraft.world.item.Items.COOKED_BEEF, net.minecraft.world.item.Items.COOKED_CHICKEN,
                net.minecraft.world.item.Items.COOKED_COD, net.minecraft.world.item.Items.COOKED_SALMON, net.minecraft.world.item.Items.DRIED_KELP, net.minecraft.world.item.Items.ROTTEN_FLESH,
                net.minecraft.world.item.Items.SPIDER_EYE, net.minecraft.world.item.Items.SUGAR, net.minecraft.world.item.Items.GUNPOWDER, net.minecraft.world.item.Items.INK_SAC);

        addLoot(LootTier.UNCOMMON, net.minecraft.world.item.Items.IRON_INGOT, net.minecraft.world.item.Items.COPPER_INGOT, net.minecraft.world.item.Items.GOLD_INGOT,
                net.minecraft.world.item.Items.RAW_IRON, net.minecraft.world.item.Items.RAW_COPPER, net.minecraft.world.item.Items.RAW_GOLD, net.minecraft.world.item.Items.LAPIS_LAZULI,
                net.minecraft.world.item.Items.REDSTONE, net.minecraft.world.item.Items.QUARTZ, net.minecraft.world.item.Items.AMETHYST_SHARD, net.minecraft.world.item.Items.GLOWSTONE_DUST,
                net.minecraft.world.item.Items.SLIME_BALL, net.minecraft.world.item.Items.ENDER_PEARL, net.minecraft.world.item.Items.BLAZE_POWDER, net.minecraft.world.item.Items.PRISMARINE_SHARD,
                net.minecraft.world.item.Items.PRISMARINE_CRYSTALS, net.minecraft.world.item.Items.OBSIDIAN, net.minecraft.world.item.Items.CRYING_OBSIDIAN, net.minecraft.world.item.Items.BOOK,
                net.minecraft.world.item.Items.EXPERIENCE_BOTTLE, net.minecraft.world.item.Items.NAME_TAG, net.minecraft.world.item.Items.SADDLE, net.minecraft.world.item.Items.CHAIN);

        // ENCHANTED_BOOK is turned into a randomly enchanted book by rollGlobalLoot rather than
        // given plain.
        addLoot(LootTier.RARE, net.minecraft.world.item.Items.DIAMOND, net.minecraft.world.item.Items.EMERALD, net.minecraft.world.item.Items.ANCIENT_DEBRIS,
                net.minecraft.world.item.Items.NETHERITE_SCRAP, net.minecraft.world.item.Items.ECHO_SHARD, net.minecraft.world.item.Items.HEART_OF_THE_SEA,
                net.minecraft.world.item.Items.NAUTILUS_SHELL, net.minecraft.world.item.Items.ENCHANTED_BOOK);

        addLoot(LootTier.EPIC, net.minecraft.world.item.Items.TOTEM_OF_UNDYING, net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE, net.minecraft.world.item.Items.NETHERITE_INGOT,
                net.minecraft.world.item.Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, net.minecraft.world.item.Items.ELYTRA, net.minecraft.world.item.Items.NETHER_STAR,
                net.minecraft.world.item.Items.MACE, net.minecraft.world.item.Items.HEAVY_CORE, net.minecraft.world.item.Items.DRAGON_EGG);

        // Registry scan after the fixed lists; addLoot drops duplicates only within one tier list.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isAllowedGlobalLoot(item)) continue;
            var key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) continue;
            String namespace = key.getNamespace();
            String path = key.getPath().toLowerCase(Locale.ROOT);

            // Vanilla items outside the fixed lists join only as spawn eggs (epic), smithing
            // templates (epic for the netherite upgrade, otherwise rare) or gear (epic for
            // diamond, netherite, trident, mace or elytra paths, otherwise rare); every other
            // vanilla item is skipped.
            if ("minecraft".equals(namespace)) {
                if (item instanceof net.minecraft.world.item.SpawnEggItem || path.endsWith("_spawn_egg")) {
                    addLoot(LootTier.EPIC, item);
                } else if (path.endsWith("_smithing_template")) {
                    addLoot(path.contains("netherite_upgrade") ? LootTier.EPIC : LootTier.RARE, item);
                } else if (isVanillaGear(item, path)) {
                    addLoot(isHighVanillaGear(path) ? LootTier.EPIC : LootTier.RARE, item);
                }
                continue;
            }

            // Items from other namespaces are tiered by classifyExternalLoot, and a null tier
            // leaves them out.
            LootTier tier = classifyExternalLoot(item, path);
            if (tier != null) {
                addLoot(tier, item);
            }
        }
        globalLootBuilt = true;
    }

    /**
     * Each item passes the same filter as the registry scan and is added once per tier; null
     * items, a null array or a tier without a list are ignored.
     */
    private static void addLoot(LootTier tier, Item... items) {
        var list = GLOBAL_LOOT.get(tier);
        if (list == null || items == null) return;
        for (Item item : items) {
            if (item == null) continue;
            if (!isAllowedGlobalLoot(item)) continue;
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    /**
     * Searches outward from the wanted tier, checking the lower neighbour before the upper one at
     * each distance. Example: an empty RARE list leads to UNCOMMON, then EPIC, then COMMON. Offset
     * 0 checks the wanted tier only once, because the upward check needs an offset above 0.
     */
    private static Item pickFromTier(LootTier wanted, RandomSource random) {
        LootTier[] order = LootTier.values();
        int start = wanted.ordinal();
        for (int offset = 0; offset < order.length; offset++) {
            int downIndex = start - offset;
            if (downIndex >= 0) {
                java.util.List<Item> lower = GLOBAL_LOOT.get(order[downIndex]);
                if (lower != null && !lower.isEmpty()) {
                    return lower.get(random.nextInt(lower.size()));
                }
            }
            int upIndex = start + offset;
            if (offset > 0 && upIndex < order.length) {
                java.util.List<Item> upper = GLOBAL_LOOT.get(order[upIndex]);
                if (upper != null && !upper.isEmpty()) {
                    return upper.get(random.nextInt(upper.size()));
                }
            }
        }
        // Reached only when all four lists are empty.
        return net.minecraft.world.item.Items.IRON_INGOT;
    }

    /**
     * Excludes fish storage loot, fish bones, rods, upgrade items, bait, fish slots, and blocked
     * technical or staff items. The checks go by type, by registry path and by display name, all
     * as plain substring or equality tests, so any path containing "fish" or "medal" is left out.
     */
    private static boolean isAllowedGlobalLoot(Item item) {
        if (item == null || item == net.minecraft.world.item.Items.AIR) return false;
        ItemStack sample = new ItemStack(item);
        if (sample.isEmpty()) return false;
        if (FishStorageData.isFishLoot(sample) || sample.is(LostSagaItemModItems.FISH_BONE.get())) return false;
        if (item instanceof net.minecraft.world.item.FishingRodItem) return false;
        if (MoonlightUpgradeData.isUpgradeItem(item)) return false;
        if (sample.is(LostSagaItemModItems.WORM_BAIT.get()) || sample.is(LostSagaItemModItems.LUNAR_BAIT.get())) return false;
        if (sample.is(LostSagaItemModItems.FISH_SLOT.get())) return false;

        var key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return false;
        String path = key.getPath().toLowerCase(Locale.ROOT);
        // Lowercased with Locale.ROOT so the checks do not depend on the server's default locale.
        String name = sample.getHoverName().getString().toLowerCase(Locale.ROOT);
        if (path.contains("fish") || path.contains("bait") || path.contains("medal")) return false;
        if (path.startsWith("up_") || path.contains("upgrade_item")) return false;
        if (path.contains("command_block") || path.contains("structure_block") || path.contains("structure_void")) return false;
        if (path.contains("jigsaw") || path.contains("debug_stick") || path.equals("barrier")) return false;
        if (path.equals("bedrock") || path.equals("knowledge_book") || path.equals("light")) return false;
        if (path.contains("creative") || path.contains("admin") || path.contains("operator")) return false;
        if (path.contains("developer") || path.startsWith("devk_") || path.startsWith("dev_k_")) return false;
        if (name.contains("creative only") || name.contains("admin") || name.contains("debug")) return false;
        return true;
    }

    /**
     * The first match wins, so the order sets the tier: spawn eggs, then anything gear-like or
     * damageable, then epic words or rarity, rare words or rarity, material words, then uncommon
     * words or rarity. Anything else returns null and stays out of the pool.
     */
    private static LootTier classifyExternalLoot(Item item, String path) {
        ItemStack sample = new ItemStack(item);
        boolean spawnEgg = item instanceof net.minecraft.world.item.SpawnEggItem || path.endsWith("_spawn_egg");
        if (spawnEgg) return LootTier.EPIC;

        boolean gear = item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.AxeItem
                || item instanceof net.minecraft.world.item.BowItem
                || item instanceof net.minecraft.world.item.CrossbowItem
                || sample.isDamageableItem()
                || looksLikeGear(path);

        // Any damageable item counts as gear, so every such external item lands in EPIC.
        if (gear) return LootTier.EPIC;
        if (sample.getRarity() == Rarity.EPIC || containsAny(path, "legendary", "mythic", "ultimate", "divine", "ancient_weapon", "godly")) {
            return LootTier.EPIC;
        }
        if (sample.getRarity() == Rarity.RARE || containsAny(path, "treasure", "relic", "artifact", "core", "soul", "blueprint", "recipe", "template", "rare", "ancient_debris", "netherite")) {
            return LootTier.RARE;
        }
        // Material words give UNCOMMON unless the path also names a valuable material. Example:
        // ancient_ore passes the earlier checks, since "ancient" alone is not "ancient_debris",
        // then matches "ore" and contains "ancient", so it becomes RARE.
        if (containsAny(path, "ore", "ingot", "raw_", "shard", "gem", "crystal", "material", "fragment", "dust", "essence", "plate", "alloy")) {
            return containsAny(path, "diamond", "emerald", "ancient", "rare") ? LootTier.RARE : LootTier.UNCOMMON;
        }
        if (sample.getRarity() == Rarity.UNCOMMON || containsAny(path, "food", "meal", "potion", "scroll", "ticket", "utility", "supply")) {
            return LootTier.UNCOMMON;
        }
        return null;
    }

    /**
     * A null path, a null array, or null and empty entries never match.
     */
    private static boolean containsAny(String path, String... values) {
        if (path == null || values == null) return false;
        for (String value : values) {
            if (value != null && !value.isEmpty() && path.contains(value)) return true;
        }
        return false;
    }

    /**
     * Vanilla gear means a weapon or armor class, or a gear word in the path.
     */
    private static boolean isVanillaGear(Item item, String path) {
        return item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.AxeItem
                || item instanceof net.minecraft.world.item.BowItem
                || item instanceof net.minecraft.world.item.CrossbowItem
                || looksLikeGear(path);
    }

    /**
     * These words make vanilla gear epic; for example diamond_sword becomes EPIC while iron_sword
     * stays RARE.
     */
    private static boolean isHighVanillaGear(String path) {
        return containsAny(path, "diamond_", "netherite_", "trident", "mace", "elytra");
    }

    /**
     * Plain substring checks, so a word anywhere in the path counts; for example iron_helmet
     * matches on "helm".
     */
    private static boolean looksLikeGear(String path) {
        return path.contains("armor") || path.contains("helm") || path.contains("helmet") || path.contains("hat")
                || path.contains("robe") || path.contains("cloak") || path.contains("costume") || path.contains("wing")
                || path.contains("sword") || path.contains("weapon") || path.contains("dagger") || path.contains("spear")
                || path.contains("staff") || path.contains("wand") || path.contains("scythe") || path.contains("bow")
                || path.contains("crossbow") || path.contains("rifle") || path.contains("gun") || path.contains("cannon")
                || path.contains("shield") || path.contains("trident") || path.contains("axe") || path.contains("pickaxe")
                || path.contains("shovel") || path.contains("hoe");
    }

    /**
     * Returns 1 for anything that should not come in multiples; stackable common to rare items
     * roll a range that widens with luckSea. Example at luckSea 3 on a COMMON item stacking to 64:
     * min 2 + 1 = 3 and max 4 + 3 = 7, so 3 to 7.
     */
    private static int rollGlobalStackCount(Item item, LootTier tier, int luckSea, RandomSource random) {
        ItemStack sample = new ItemStack(item);
        var key = BuiltInRegistries.ITEM.getKey(item);
        String path = key == null ? "" : key.getPath().toLowerCase(Locale.ROOT);

        // Jangan spam item non-stack, item berdurability, egg, template, chest, totem, golden apple, atau enchanted book.
        if (sample.getMaxStackSize() <= 1
                || sample.isDamageableItem()
                || item instanceof net.minecraft.world.item.SpawnEggItem
                || tier == LootTier.EPIC
                || path.contains("template")
                || path.contains("chest")
                || item == net.minecraft.world.item.Items.TOTEM_OF_UNDYING
                || item == net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE
                || item == net.minecraft.world.item.Items.ENCHANTED_BOOK) {
            return 1;
        }

        // luckSea is clamped to 0..5 so the ranges stay small.
        int level = Math.max(0, Math.min(5, luckSea));
        int min = 1;
        int max = 1;
        switch (tier) {
            case COMMON -> {
                min = 2 + level / 2;
                max = 4 + level;
            }
            // Example at level 3: min 1 + 1 = 2 and max 3 + 2 = 5.
            case UNCOMMON -> {
                min = 1 + level / 2;
                max = 3 + ((level + 1) / 2);
            }
            // Example at level 5: min 1 + 1 = 2 and max 2 + 2 = 4.
            case RARE -> {
                min = 1 + level / 3;
                max = 2 + level / 2;
            }
            default -> {
                min = 1;
                max = 1;
            }
        }
        // The cap is the smaller of 10 and the item's own stack size, so no roll exceeds what one
        // stack holds.
        int cap = Math.min(10, sample.getMaxStackSize());
        max = Math.max(1, Math.min(max, cap));
        // min is clamped to max so nextInt always gets a bound of at least 1.
        min = Math.max(1, Math.min(min, max));
        return min + random.nextInt((max - min) + 1);
    }

    /**
     * Picks one registered enchantment uniformly and a level from 1 to its maximum. Example: a
     * maximum of 3 gives nextInt(3), 0..2, so level 1 to 3.
     */
    private static ItemStack createRandomEnchantedBook(ServerPlayer player) {
        ItemStack book = new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK);
        try {
            var enchantmentRegistry = player.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
            java.util.List<net.minecraft.core.Holder.Reference<net.minecraft.world.item.enchantment.Enchantment>> entries = enchantmentRegistry.holders().toList();
            if (!entries.isEmpty()) {
                net.minecraft.core.Holder.Reference<net.minecraft.world.item.enchantment.Enchantment> selected = entries.get(player.getRandom().nextInt(entries.size()));
                // Clamped to at least 1 so nextInt never gets a zero bound.
                int maxLevel = Math.max(1, selected.value().getMaxLevel());
                int level = 1 + player.getRandom().nextInt(maxLevel);
                net.minecraft.world.item.enchantment.EnchantmentHelper.updateEnchantments(book, mutable -> mutable.set(selected, level));
            }
        } catch (Exception ignored) {
            // Jika gagal, tetap return enchanted book kosong.
        }
        return book;
    }

    /**
     * Returns EMPTY for an empty pool or a null entry, which performMoonlightCatch treats as a
     * failed catch.
     */
    private static ItemStack randomFromPool(Item[] pool) {
        if (pool == null || pool.length == 0) return ItemStack.EMPTY;
        Item selected = pool[RNG.nextInt(pool.length)];
        return selected == null ? ItemStack.EMPTY : new ItemStack(selected);
    }

    /**
     * Fish loot goes into fish storage and falls back to a drop at the hook; other loot goes into
     * the inventory. Copies are passed on, so the caller's stack is left as it was.
     */
    private static void giveMoonlightCatch(Player player, FishingHook hook, ItemStack loot, boolean noticeIfStorageFull) {
        if (loot == null || loot.isEmpty()) return;
        if (FishStorageData.isFishLoot(loot)) {
            if (!FishStorageData.addFish(player, loot.copy())) {
                spawnFishingLoot(player, hook, loot.copy());
                if (noticeIfStorageFull) {
                    player.displayClientMessage(Component.literal("Fish Storage Full! Dropped fish reward.").withStyle(ChatFormatting.YELLOW), true);
                }
            }
            return;
        }
        giveOrDropFishingLoot(player, hook, loot.copy());
    }

    /**
     * Inventory.add can shrink the stack it is given, so drop holds whatever is left; that
     * remainder is spawned only when add reports failure.
     */
    private static void giveOrDropFishingLoot(Player player, FishingHook hook, ItemStack stack) {
        ItemStack drop = stack.copy();
        boolean added = player.getInventory().add(drop);
        if (!added && !drop.isEmpty()) {
            spawnFishingLoot(player, hook, drop);
        }
    }

    /**
     * Spawns at the hook, or half a block above the player's feet when there is no hook, and sends
     * the item toward the player's body at 12% of the offset per axis plus a small lift. Example:
     * a hook 10 blocks away on x gives an x speed of 1.2.
     */
    private static void spawnFishingLoot(Player player, FishingHook hook, ItemStack stack) {
        Level level = player.level();
        double x = hook != null ? hook.getX() : player.getX();
        double y = hook != null ? hook.getY() : player.getY() + 0.5D;
        double z = hook != null ? hook.getZ() : player.getZ();

        ItemEntity entity = new ItemEntity(level, x, y, z, stack.copy());
        double dx = player.getX() - x;
        double dy = (player.getY() + 1.0D) - y;
        double dz = player.getZ() - z;
        entity.setDeltaMovement(dx * 0.12D, dy * 0.12D + 0.08D, dz * 0.12D);
        level.addFreshEntity(entity);
    }

    /**
     * Unique fish names are light purple and bold, other fish use their own colour, and non-fish
     * items show their hover name in green.
     */
    private static Component getLootNameComponent(ItemStack stack) {
        if (stack.getItem() instanceof LostSagaFishItem fish) {
            if (fish.isUnique()) {
                return Component.literal(fish.getCustomName()).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
            }
            return Component.literal(fish.getCustomName()).withStyle(fish.getNameColorForText());
        }
        // copy() is needed because withStyle exists only on mutable components.
        return stack.getHoverName().copy().withStyle(ChatFormatting.GREEN);
    }
}
