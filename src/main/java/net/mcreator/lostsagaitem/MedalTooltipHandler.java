/*
 * Keeps a client-side table that maps each medal item to its tooltip lines, already turned into
 * styled chat components. buildTooltips empties the shared static map and then calls add once per
 * medal. add turns every raw string into a component through parseColor and stores the list under
 * the item, replacing any earlier list for it. parseColor reads one leading section-sign colour
 * code per line to pick red or aqua, and falls back to yellow. A separate predicate matches nine
 * medals by identity, and the tooltip listener is registered at the lowest priority.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class MedalTooltipHandler {

    private static final boolean MEDAL_TOOLTIP_HANDLER_ENABLED = false;

    /**
     * Shared table filled by buildTooltips through add. It is a HashMap keyed by Item identity, so
     * each item holds at most one list and iteration order does not follow the order of the add
     * calls.
     */
    private static final Map<Item, List<Component>> MEDAL_TOOLTIPS = new HashMap<>();
    private static boolean built = false;

    /**
     * LOWEST priority makes this listener run after every listener registered at a higher priority
     * for the same tooltip event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
    }

    /**
     * Matches the item by reference against nine entries, resolving each with get() on every call.
     * Five of them (777, the three relic medals and diamond) also have entries in buildTooltips,
     * so the two sets overlap.
     */
    private static boolean isSimpleTooltipHandledElsewhere(Item item) {
        return item ==
                LostSagaItemModItems.MEDAL_FISHING.get()
                || item == LostSagaItemModItems.MEDAL_777.get()
                || item == LostSagaItemModItems.MEDAL_FISH_10.get()
                || item == LostSagaItemModItems.MEDAL_FISH_30.get()
                || item == LostSagaItemModItems.MEDAL_FISH_50.get()
                || item == LostSagaItemModItems.MEDAL_RELIC_10.get()
                || item == LostSagaItemModItems.MEDAL_RELIC_30.get()
                || item == LostSagaItemModItems.MEDAL_RELIC_50.get()
                || item == LostSagaItemModItems.MEDAL_DIAMOND.get();
    }

    private static void buildTooltips() {
        // Clearing first means a repeated call rebuilds the table from this list alone instead of
        // keeping lists from earlier runs.
        MEDAL_TOOLTIPS.clear();

        add(LostSagaItemModItems.MEDAL_MAFIA.get(), "Discount Villager 30% - 90% Random");
        add(LostSagaItemModItems.MEDAL_DRILL.get(), "Efficiency +3 to All Tools");
        add(LostSagaItemModItems.MEDAL_LUCIFER.get(), "At Night Damage Extra 30%");
        add(LostSagaItemModItems.MEDAL_MIKAEL.get(), "At Sun Time Damage Extra 30%");
        // Mixed-colour entry: the first two lines carry no code and become yellow, while the
        // prefixed third line loses its two-character code and shows as red "Speed -20".
        add(LostSagaItemModItems.MEDAL_BERSERK.get(), "Defense +10", "Knockback Resist 30%", "\u00a7cSpeed -20");
        add(LostSagaItemModItems.MEDAL_JUSTICE.get(), "Defense +8", "Step Height +2");
        add(LostSagaItemModItems.MEDAL_INFANTRY.get(), "Range Attack +2");
        add(LostSagaItemModItems.MEDAL_KAITO.get(), "Mob lower see player");
        add(LostSagaItemModItems.MEDAL_FENRIR.get(), "Night Vision permanent");
        add(LostSagaItemModItems.MEDAL_MINER.get(), "Reduce Explode");
        add(LostSagaItemModItems.MEDAL_FLASH.get(), "Attack Speed +20%", "Speed +20");
        add(LostSagaItemModItems.MEDAL_MAGNET.get(), "All Item/Mob kill auto teleport to player", "Shift for ON/OFF");
        add(LostSagaItemModItems.MEDAL_NINJA.get(), "StepHeight +1", "Jump Height +2");
        add(LostSagaItemModItems.MEDAL_SHAMAN.get(), "Immune Wither");
        add(LostSagaItemModItems.MEDAL_REAPER.get(), "Attack +20%", "\u00a7cDefense -20");
        add(LostSagaItemModItems.MEDAL_ROBIN.get(), "All Arrow Infinity");
        add(LostSagaItemModItems.MEDAL_TROOPER.get(), "Attack +10%", "\u00a7cDexterity -20");
        add(LostSagaItemModItems.MEDAL_JOKER.get(), "Speed +50", "\u00a7cDefense -20");
        add(LostSagaItemModItems.MEDAL_VIKING.get(), "Attack +15%", "\u00a7cAttack Speed -20%");
        add(LostSagaItemModItems.MEDAL_ARTHUR.get(), "Knockback Resist 50%");
        add(LostSagaItemModItems.MEDAL_TRAPPER.get(), "Efficiency 3");
        add(LostSagaItemModItems.MEDAL_MUTANT.get(), "ClimbWall");
        add(LostSagaItemModItems.MEDAL_COWBOY.get(), "Speed All Tame mob 30%");
        add(LostSagaItemModItems.MEDAL_POSEIDON.get(), "Water Breath Permanent");
        // Cooldown lines carry the aqua prefix, so "CD: 30s" shows in aqua under the yellow effect
        // line; the other swap medals repeat this pattern.
        add(LostSagaItemModItems.MEDAL_HOOK.get(), "Swap > Summon tnt and explode", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_ASSASSIN.get(), "Swap > Invisibility 10s", "Hit = cancel", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_GUMIHO.get(), "Swap > Clear All Negative effect", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_STRIDER.get(), "Swap > Attack +30% for 10s", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_MEPHIS.get(), "Swap > Summon 1 clone and lock target ", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_VALKYRIE.get(), "Swap > Heal 10 Hearts", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_HERCULES.get(), "Swap > Resistane III 10s", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_CHEMICAL.get(), "Immune Poison");
        add(LostSagaItemModItems.MEDAL_ALC.get(), "Double all posisitve effect", "Positive buff duration x2");
        add(LostSagaItemModItems.MEDAL_NECRO.get(), "Reduces damage taken from Undead by 20%.");
        add(LostSagaItemModItems.MEDAL_ARCANIST.get(),"50% Chance Free swap CD 10s");
        // Arguments spread over several source lines still reach add as one varargs array, so
        // these three strings become three tooltip lines in this order.
        add(LostSagaItemModItems.MEDAL_REDHOOD.get(),
                "Eat apple Chance 30% Golden",
                "10% Enchanted golden appel",
                "10% Explode");
        // MEDAL_777 is also matched by isSimpleTooltipHandledElsewhere; the entry is stored here
        // regardless.
        add(LostSagaItemModItems.MEDAL_777.get(), "10% chance to duplicate loot from chests, vaults, and similar sources");
        add(LostSagaItemModItems.MEDAL_CLOVER.get(), "+10 Luck");
        add(LostSagaItemModItems.MEDAL_DEVIL.get(), "Smite+3 / All weapon");
        add(LostSagaItemModItems.MEDAL_DEVK.get(), "All Stat +30%");
        add(LostSagaItemModItems.MEDAL_DEMON.get(), "Increase Damage if target burned");
        add(LostSagaItemModItems.MEDAL_DRAGON.get(),
                "Attack +30%",
                "\u00a7cDefense -10",
                "\u00a7cSpeed -10",
                "\u00a7cDexterity -10"
        );
        add(LostSagaItemModItems.MEDAL_JACK.get(), "Immune Enderman", "Immune darkness", "Immune blindness");
        add(LostSagaItemModItems.MEDAL_KIRIN.get(), "+25% Attack");
        add(LostSagaItemModItems.MEDAL_LICH.get(), "Extra Summon Damage by 20%");
        add(LostSagaItemModItems.MEDAL_LOVE.get(), "ArmorCD +10%", "HelmCD +10%", "AccCD +10%");
        add(LostSagaItemModItems.MEDAL_GARDENER.get(), "Swap > Regen III", "\u00a7bCD: 30s");
        add(LostSagaItemModItems.MEDAL_RAINBOW.get(), "Attack +5%", "Defense +5", "Speed +5", "Dexterity +5");
        add(LostSagaItemModItems.MEDAL_SALADIN.get(), "Sharpness+3 / All weapon use");
        add(LostSagaItemModItems.MEDAL_THUNDERBIRD.get(), "Protection +3 / All Armor use");
        add(LostSagaItemModItems.MEDAL_BURN.get(), "Attack +10%", "ArmorCD +10%", "HelmCD+10%", "AccCD+10%", "Defense+10", "Speed +10", "Dexterity +10");
        // Each gauge medal gets a yellow bonus line followed by the same red exclusivity line.
        add(LostSagaItemModItems.MEDAL_GAUGE_1.get(), "Gauge +1", "\u00a7cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_2.get(), "Gauge +2", "\u00a7cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_3.get(), "Gauge +3", "\u00a7cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_4.get(), "Gauge +4", "\u00a7cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_GAUGE_5.get(), "Gauge +5", "\u00a7cExclusive Gauge Medal");
        add(LostSagaItemModItems.MEDAL_KNIGHT.get(), "Attack +35%", "\u00a7cArmorCD -10%", "\u00a7cHelmCD -10%", "\u00a7cAccCD -10%");
        add(LostSagaItemModItems.MEDAL_ATTACK.get(), "Attack +30%");
        add(LostSagaItemModItems.MEDAL_SPEED.get(), "Speed +30");
        add(LostSagaItemModItems.MEDAL_DEFENSE.get(), "Defense +30");
        add(LostSagaItemModItems.MEDAL_DEXTERITY.get(), "Dexterity +30");
        add(LostSagaItemModItems.MEDAL_SHIELD.get(), "+20 Defense", "+5% ArmorCD");
        add(LostSagaItemModItems.MEDAL_PROTECT.get(), "+20 Dexterity", "+5% HelmCD");
        add(LostSagaItemModItems.MEDAL_WINDY.get(), "+20 Speed", "+5% AccCD");
        add(LostSagaItemModItems.MEDAL_100.get(), "All Existing Enchanting in tools +1");
        add(LostSagaItemModItems.MEDAL_CSD.get(), "All tools Not use durability");
        add(LostSagaItemModItems.MEDAL_MONEY.get(), "Minecraft EXP Gain x2");
        add(LostSagaItemModItems.MEDAL_ARMOR_CD.get(), "ARMOR CD +30%");
        add(LostSagaItemModItems.MEDAL_HELM_CD.get(), "HELM CD +30%");
        add(LostSagaItemModItems.MEDAL_ACC_CD.get(), "ACC CD +30%");
        add(LostSagaItemModItems.MEDAL_FLORIA.get(), "Treecapitator", "Break a log to cut the whole tree");
        add(LostSagaItemModItems.MEDAL_FIREMAGE.get(), "Immune Fire and Lava");
        add(LostSagaItemModItems.MEDAL_ICE_MAGE.get(), "Immune Freeze and Slow", "Slowness 1-3 only");
        add(LostSagaItemModItems.MEDAL_MEDIC.get(), "+10 Hearth");
        add(LostSagaItemModItems.MEDAL_ANCIENT.get(), "All Stat +30%");
        add(LostSagaItemModItems.MEDAL_RELIC_10.get(), "Get Regeneration II when using Metal Detector");
        add(LostSagaItemModItems.MEDAL_RELIC_30.get(), "30% Chance Double dig loot");
        add(LostSagaItemModItems.MEDAL_RELIC_50.get(), "Break Block 5x5 All Block");
        // Longest entry, with eight lines: the four bonus lines stay yellow and the four penalty
        // lines turn red once their prefixes are stripped.
        add(
                LostSagaItemModItems.MEDAL_ENHANCE.get(),
                "Sharpness +3",
                "Power +3",
                "Smite +3",
                "Bane of Arthropods +3",
                "\u00a7cAttack Skill -30%",
                "\u00a7cDefense -30",
                "\u00a7cSpeed -30",
                "\u00a7cDexterity -30");
        // Last entry. Because the map is keyed by item, a later add for an item already present
        // would replace its list rather than append to it.
        add(LostSagaItemModItems.MEDAL_DIAMOND.get(), "Get Special Dig every after 3 Dig");
    }

    /**
     * Stores rawLines for the item in the given order. A null item is skipped without touching the
     * map, and an empty argument list stores an empty list.
     */
    private static void add(Item item, String... rawLines) {
        if (item == null) return;

        List<Component> components = new ArrayList<>();

        // Each raw string is converted on its own, so a colour code affects only the line it
        // starts.
        for (String line : rawLines) {
            components.add(parseColor(line));
        }

        MEDAL_TOOLTIPS.put(item, components);
    }

    /**
     * Checks only the start of the string: the section-sign code ending in c maps to red, the one
     * ending in b maps to aqua, and substring(2) cuts those two characters off. Example: the
     * aqua-prefixed "CD: 30s" becomes aqua "CD: 30s". A code placed later in the string stays in
     * the text.
     */
    private static Component parseColor(String raw) {
        if (raw.startsWith("\u00a7c")) {
            return Component.literal(raw.substring(2)).withStyle(ChatFormatting.RED);
        }

        if (raw.startsWith("\u00a7b")) {
            return Component.literal(raw.substring(2)).withStyle(ChatFormatting.AQUA);
        }

        // Fallback for lines without a recognised prefix, including ones that start with some
        // other formatting code; that code stays in the literal text.
        return Component.literal(raw).withStyle(ChatFormatting.YELLOW);
    }
}
