/*
 * Adds fixed, client-side description lines to the tooltips of the mod's medal and upgrade items.
 * A static map from item to an array of text lines is filled lazily by init on the first tooltip
 * event and then only read. Each tooltip event looks the hovered stack's item up in that map and
 * appends each stored line, in order, as a gray literal component. Items without an entry get
 * nothing added. The texts are plain English literals, not translation keys, so they show the same
 * in every language.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Dist.CLIENT limits this subscriber to the client, where tooltips are drawn; a dedicated server
 * never loads the handler.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class LostSagaTooltipHandler {
    /**
     * Guards the one-time fill of TOOLTIPS; it is set only after the last add call in init, so
     * onTooltip keeps calling init until the table is complete.
     */
    private static boolean initialized = false;
    /**
     * Keyed by Item instance, so every stack of the same item shares one entry regardless of count
     * or components.
     */
    private static final Map<Item, String[]> TOOLTIPS = new HashMap<>();

    /**
     * Varargs keep each argument as its own tooltip line in argument order; adding an item twice
     * replaces the earlier array with the later one.
     */
    private static void add(Item item, String... lines) {
        TOOLTIPS.put(item, lines);
    }

    /**
     * Runs from the first tooltip event rather than a static initializer, so each get() on the
     * item holders happens only once tooltips are being rendered, well after registration.
     */
    private static void init() {
        // A single-argument call produces a one-line tooltip.
        add(LostSagaItemModItems.MEDAL_MAFIA.get(), "Villager Trade Discount 10% - 50% Random");
        add(LostSagaItemModItems.MEDAL_DRILL.get(), "Efficiency +3 to All Tools");
        add(LostSagaItemModItems.MEDAL_LUCIFER.get(), "Attack Skill +30% at Night");
        add(LostSagaItemModItems.MEDAL_MIKAEL.get(), "Attack Skill +30% at Daytime");
        // Lines may start with their own formatting code: onTooltip prefixes "§7", so this third
        // entry renders as "§7§cSpeed -20", and the later §c code wins, showing the line in red
        // while the first two stay gray.
        add(LostSagaItemModItems.MEDAL_BERSERK.get(), "Defense +10", "Knockback Resist +30%", "§cSpeed -20");
        add(LostSagaItemModItems.MEDAL_JUSTICE.get(), "Defense +8", "Shield Cooldown -50%");
        add(LostSagaItemModItems.MEDAL_INFANTRY.get(), "Attack Range +2");
        add(LostSagaItemModItems.MEDAL_KAITO.get(), "Reduced Mob Detection Range");
        add(LostSagaItemModItems.MEDAL_FENRIR.get(), "Night Vision while Equipped");
        add(LostSagaItemModItems.MEDAL_MINER.get(), "Explosion Damage -50%");
        add(LostSagaItemModItems.MEDAL_FLASH.get(), "Attack Speed +20%", "Speed +20");
        // Two separate arguments give two tooltip lines, the second placed directly below the
        // first.
        add(LostSagaItemModItems.MEDAL_MAGNET.get(), "Pull Item & Teleport Mob Drop", "Shift to ON / OFF");
        add(LostSagaItemModItems.MEDAL_NINJA.get(), "Step Height +2", "Jump Height +2");
        add(LostSagaItemModItems.MEDAL_SHAMAN.get(), "Immune to Wither");
        add(LostSagaItemModItems.MEDAL_REAPER.get(), "Sharpness +3 to All Weapons", "§cDefense -20");
        add(LostSagaItemModItems.MEDAL_ROBIN.get(), "Infinity for All Bows");
        add(LostSagaItemModItems.MEDAL_TROOPER.get(), "Attack Skill +10%", "§cDexterity -20");
        add(LostSagaItemModItems.MEDAL_JOKER.get(), "Speed +50", "§cDefense -20");
        add(LostSagaItemModItems.MEDAL_VIKING.get(), "Attack Skill +15%", "§cAttack Speed -20%");
        add(LostSagaItemModItems.MEDAL_ARTHUR.get(), "Knockback Resist +50%", "Attack Skill +5%");
        add(LostSagaItemModItems.MEDAL_TRAPPER.get(), "Efficiency +3 to All Tools");
        add(LostSagaItemModItems.MEDAL_MUTANT.get(), "Climb Walls");
        add(LostSagaItemModItems.MEDAL_COWBOY.get(), "Tamed Mob Speed +50%", "Mounted Mob Speed +50%");
        add(LostSagaItemModItems.MEDAL_POSEIDON.get(), "Water Breathing while Equipped");
        
        // SWAP MEDALS
        add(LostSagaItemModItems.MEDAL_HOOK.get(), "Swap: Summon TNT Explosion", "Does Not Destroy Blocks", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_ASSASSIN.get(), "Swap: Invisibility 10s", "Attack or Use Item = Cancel", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_GUMIHO.get(), "Swap: Clear All Negative Effects", "Also Extinguishes Fire", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_STRIDER.get(), "Swap: Attack Skill +30% for 10s", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_MEPHIS.get(), "Swap: Summon Clone and Lock Target", "Clone Explodes for 10 Hearts Damage", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_VALKYRIE.get(), "Swap: Heal 10 Hearts", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_HERCULES.get(), "Swap: Resistance III for 10s", "§bCD: 30s");

        // Entries here follow the same one-line or multi-line pattern; only the text differs
        // between items.
        add(LostSagaItemModItems.MEDAL_CHEMICAL.get(), "Immune to Poison");
        add(LostSagaItemModItems.MEDAL_ALC.get(), "Positive Effect Duration x2");
        add(LostSagaItemModItems.MEDAL_NECRO.get(), "Reduces damage taken from Undead by 20%.");
        add(LostSagaItemModItems.MEDAL_ARCANIST.get(), "Bypass Swap Lock", "§bCD: 10s when Bypass is Used");
        add(LostSagaItemModItems.MEDAL_REDHOOD.get(), "Eat Apple: Chance to get beneficial and surprise effects");
        add(LostSagaItemModItems.MEDAL_777.get(), "10% chance to duplicate loot from chests, vaults, and similar sources");
        add(LostSagaItemModItems.MEDAL_CLOVER.get(), "Luck +10");
        add(LostSagaItemModItems.MEDAL_DEVIL.get(), "Attack Skill +30% in Nether");
        add(LostSagaItemModItems.MEDAL_DEVK.get(), "All Stats +30%");
        add(LostSagaItemModItems.MEDAL_DEMON.get(), "Attack Skill +30% against Burning Targets");
        add(LostSagaItemModItems.MEDAL_DRAGON.get(), "Attack Skill +30%", "§cDefense -10", "§cSpeed -10", "§cDexterity -10");
        add(LostSagaItemModItems.MEDAL_JACK.get(), "Immune to Enderman", "Immune to Darkness", "Immune to Blindness");
        add(LostSagaItemModItems.MEDAL_KIRIN.get(), "Attack Skill +25%");
        add(LostSagaItemModItems.MEDAL_LICH.get(), "Summon Stat +20%");
        add(LostSagaItemModItems.MEDAL_LOVE.get(), "Armor CD +10%", "Helm CD +10%", "Acc CD +10%");
        add(LostSagaItemModItems.MEDAL_GARDENER.get(), "Swap: Regeneration III", "§bCD: 30s");
        add(LostSagaItemModItems.MEDAL_RAINBOW.get(), "Attack Skill +5%", "Defense +5", "Speed +5", "Dexterity +5");
        add(LostSagaItemModItems.MEDAL_SALADIN.get(), "Smite +3 to All Weapons");
        add(LostSagaItemModItems.MEDAL_THUNDERBIRD.get(), "Protection +3 to All Armor");
        add(LostSagaItemModItems.MEDAL_BURN.get(), "Attack Skill +10%", "Armor CD +10%", "Helm CD +10%", "Acc CD +10%", "Defense +10", "Speed +10", "Dexterity +10");
        // The five gauge medals differ only in their first line; each carries the same red second
        // line.
        add(LostSagaItemModItems.MEDAL_GAUGE_1.get(), "Gauge +1", "§cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_2.get(), "Gauge +2", "§cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_3.get(), "Gauge +3", "§cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_4.get(), "Gauge +4", "§cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_5.get(), "Gauge +5", "§cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_KNIGHT.get(), "Attack Skill +35%", "§cArmor CD -10%", "§cHelm CD -10%", "§cAcc CD -10%");

        // Each entry pairs one registered item with literal strings; the strings are shown
        // verbatim and never read back as game values.
        add(LostSagaItemModItems.MEDAL_ATTACK.get(), "Attack Skill +30%");
        add(LostSagaItemModItems.MEDAL_SPEED.get(), "Speed +30");
        add(LostSagaItemModItems.MEDAL_DEFENSE.get(), "Defense +30");
        add(LostSagaItemModItems.MEDAL_DEXTERITY.get(), "Dexterity +30");
        add(LostSagaItemModItems.MEDAL_SHIELD.get(), "Defense +20", "Armor CD +5%");
        add(LostSagaItemModItems.MEDAL_PROTECT.get(), "Dexterity +20", "Acc CD +5%");
        add(LostSagaItemModItems.MEDAL_WINDY.get(), "Speed +20", "Helm CD +5%");
        add(LostSagaItemModItems.MEDAL_100.get(), "All Existing Enchantments +1");
        add(LostSagaItemModItems.MEDAL_CSD.get(), "Slowly Repairs Equipped Tools and Gear");
        add(LostSagaItemModItems.MEDAL_MONEY.get(), "Minecraft EXP Gain x2");
        add(LostSagaItemModItems.MEDAL_ARMOR_CD.get(), "Armor CD +30%");
        add(LostSagaItemModItems.MEDAL_HELM_CD.get(), "Helm CD +30%");
        add(LostSagaItemModItems.MEDAL_ACC_CD.get(), "Acc CD +30%");
        add(LostSagaItemModItems.MEDAL_FLORIA.get(), "Treecapitator", "Break a log to cut the whole tree");
        add(LostSagaItemModItems.MEDAL_FIREMAGE.get(), "Immune to Fire and Lava");
        add(LostSagaItemModItems.MEDAL_ICE_MAGE.get(), "Immune to Freeze", "Immune to Slowness I - III");
        add(LostSagaItemModItems.MEDAL_MEDIC.get(), "Max Health +10 Hearts");
        add(LostSagaItemModItems.MEDAL_ANCIENT.get(), "All Stats +30%");
        
        // Lines are free text, so punctuation and casing such as the trailing period or mixed
        // capitals appear exactly as written.
        add(LostSagaItemModItems.MEDAL_FISHING.get(), "Enables Fish Bone to be eaten");
        add(LostSagaItemModItems.MEDAL_FISH_10.get(), "Glow in the dark");
        add(LostSagaItemModItems.MEDAL_FISH_30.get(), "Map and Compass Reader");
        add(LostSagaItemModItems.MEDAL_FISH_50.get(), "Grants Fisher's Blessing while fishing");
        add(LostSagaItemModItems.MEDAL_RELIC_10.get(), "Get Regeneration II when using Metal Detector");
        add(LostSagaItemModItems.MEDAL_RELIC_30.get(), "30% Chance Double dig loot");
        add(LostSagaItemModItems.MEDAL_RELIC_50.get(), "Break Block 5x5 All Block");

        // An entry may hold any number of lines; this one yields eight, with the last four shown
        // in red through their own §c prefix.
        add(LostSagaItemModItems.MEDAL_ENHANCE.get(), "Sharpness +3", "Power +3", "Smite +3", "Bane of Arthropods +3", "§cAttack Skill -30%", "§cDefense -30", "§cSpeed -30", "§cDexterity -30");
        add(LostSagaItemModItems.MEDAL_DIAMOND.get(), "Get Special Dig every after 3 Dig");

        // Upgrade items use the same table as the medals, so adding a new tooltip only needs one
        // more add call before the flag is set.
        add(LostSagaItemModItems.UP_JUMP.get(), "Get Jump Boost I [Max 5]");
        add(LostSagaItemModItems.UP_MAP.get(), "Enable Map Screen");
        add(LostSagaItemModItems.UP_SPEED.get(), "Get 30% Speed [Max 5]");
        add(LostSagaItemModItems.UP_LUCK.get(), "Get 10% Luck when digging [Max 5]");
        add(LostSagaItemModItems.UP_GLOW.get(), "Get glow light effect in darkness");
        add(LostSagaItemModItems.UP_SHRIEK.get(), "R-Click to detect digging signal");
        add(LostSagaItemModItems.UP_ORE.get(), "Enable random loot table");
        add(LostSagaItemModItems.UP_ENERGY.get(), "Discount 50% Energy Use");
        add(LostSagaItemModItems.UP_VISION.get(), "Make mobs less likely to detect you");
        add(LostSagaItemModItems.UP_PESO.get(), "[Max 5] +10% chance to get double loot per upgrade");
        add(LostSagaItemModItems.UP_EXP.get(), "[Max 1] Doubles Fishing EXP gained");
        add(LostSagaItemModItems.UP_LURE.get(), "[Max 5] Reduces fishing catch time by 10% per upgrade");
        add(LostSagaItemModItems.UP_LUCK_SEA.get(), "[Max 5] Increases fishing loot luck by 10% per upgrade");
        add(LostSagaItemModItems.UP_LOOT.get(), "[Max 1] Replaces fish loot with random lootable items");
        // The last registered entry; any new add call must sit above the flag assignment below or
        // it would not run before init is first marked complete.
        add(LostSagaItemModItems.FISH_SLOT.get(), "Right click to permanently open Fishing Storage slots", "Uses the whole stack up to the 50-slot cap");

        // Set last so that an exception thrown from an earlier get() leaves the flag false and
        // init is tried again on the next tooltip.
        initialized = true;
    }

    /**
     * Fires for every stack whose tooltip is built on the client, including stacks from other
     * mods, which simply miss the map lookup.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // The first tooltip shown pays the cost of filling the map; later events skip straight to
        // the lookup.
        if (!initialized) init();
        ItemStack stack = event.getItemStack();
        // Empty stacks add nothing, so their item is never looked up.
        if (stack.isEmpty()) return;

        Item item = stack.getItem();
        // containsKey followed by get means a missing item adds no lines instead of iterating a
        // null array.
        if (TOOLTIPS.containsKey(item)) {
            String[] lines = TOOLTIPS.get(item);
            for (String line : lines) {
                // Each stored line is wrapped as an untranslated literal with a "§7" gray prefix
                // and appended after whatever lines the tooltip already holds, so these
                // descriptions come after the item's own tooltip lines.
                event.getToolTip().add(Component.literal("§7" + line));
            }
        }
    }
}
