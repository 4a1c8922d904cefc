/*
 * Each server tick, the handler recomputes bonus enchantment levels for every stack in a player's
 * main inventory, armor and offhand slots. The bonus depends on the medals the player holds and on
 * the item's class. It stores the result as a compound under one key in the stack's custom data,
 * and removes that key when no bonus applies. The enchantment-level event reads the compound and
 * raises matching levels in the set it is given, and the tooltip event rewrites enchantment lines
 * to show the total and the bonus. Levels and tooltips read only the stored compound, so a stack
 * that leaves these slots keeps the last compound written to it.
 */
package net.mcreator.lostsagaitem;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Medal-granted virtual enchantments.
 *
 * Bonus levels are stored in the item's custom data and added to the item's
 * enchantment levels and tooltip while the player holds the matching medals.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class MedalVirtualEnchantHandler {

    /**
     * Custom-data key of the bonus compound; its absence is how a stack with no bonus is
     * represented.
     */
    private static final String ROOT = "LostSagaMedalVirtualEnchant";

    /**
     * Keys inside the bonus compound, read with getInt, which yields 0 for an absent key, so a
     * missing entry means no bonus.
     */
    private static final String EFF = "Efficiency";
    private static final String SHARP = "Sharpness";
    private static final String SMITE = "Smite";
    private static final String POWER = "Power";
    private static final String BANE = "BaneOfArthropods";
    private static final String LUCK_SEA = "LuckOfSea";
    private static final String PROT = "Protection";
    private static final String INFINITY = "Infinity";
    private static final String ALL = "AllExisting";

    /**
     * Vanilla enchantment keys, matched against holders with holder.is and against the event's
     * target with isTargetting.
     */
    private static final ResourceKey<Enchantment> EFFICIENCY_KEY = ench("efficiency");
    private static final ResourceKey<Enchantment> SHARPNESS_KEY = ench("sharpness");
    private static final ResourceKey<Enchantment> SMITE_KEY = ench("smite");
    private static final ResourceKey<Enchantment> POWER_KEY = ench("power");
    private static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS_KEY = ench("bane_of_arthropods");
    private static final ResourceKey<Enchantment> LUCK_OF_THE_SEA_KEY = ench("luck_of_the_sea");
    private static final ResourceKey<Enchantment> PROTECTION_KEY = ench("protection");
    private static final ResourceKey<Enchantment> INFINITY_KEY = ench("infinity");

    /**
     * Builds a key in the enchantment registry under the minecraft namespace, e.g. "sharpness"
     * becomes minecraft:sharpness.
     */
    private static ResourceKey<Enchantment> ench(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("minecraft", id));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are synced; other entities never get a bonus compound written.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // All three compartments are walked every tick, so each non-empty stack has its compound
        // rewritten once per tick.
        for (ItemStack stack : player.getInventory().items) syncStack(player, stack);
        for (ItemStack stack : player.getInventory().armor) syncStack(player, stack);
        for (ItemStack stack : player.getInventory().offhand) syncStack(player, stack);
    }

    /**
     * Every counter starts at zero on each call, so bonuses never pile up across ticks. For
     * example, a player with medal_reaper and medal_enhance holding a sword gets sharpness 6,
     * smite 3 and bane 3.
     */
    private static void syncStack(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;

        int efficiency = 0;
        int sharpness = 0;
        int smite = 0;
        int power = 0;
        int bane = 0;
        int luckSea = 0;
        int protection = 0;
        int infinity = 0;
        int allExisting = 0;

        Item item = stack.getItem();

        // The trapper and drill medals add to the same counter, so holding both gives a DiggerItem
        // efficiency 6.
        if (MedalUtil.hasId(player, "medal_trapper") && isMiningTool(item)) efficiency += 3;
        if (MedalUtil.hasId(player, "medal_drill") && isMiningTool(item)) efficiency += 3;

        if (MedalUtil.hasId(player, "medal_reaper") && isMeleeWeapon(item)) sharpness += 3;
        if (MedalUtil.hasId(player, "medal_saladin") && isMeleeWeapon(item)) smite += 3;
        if (MedalUtil.hasId(player, "medal_enhance") && isMeleeWeapon(item)) {
            sharpness += 3;
            smite += 3;
            bane += 3;
        }
        // medal_enhance also covers bows and crossbows with power, while robin below is limited to
        // BowItem.
        if (MedalUtil.hasId(player, "medal_enhance") && isBowLike(item)) power += 3;

        if (MedalUtil.hasId(player, "medal_thunderbird") && item instanceof ArmorItem) {
            protection += 3;
        }

        if (MedalUtil.hasId(player, "medal_robin") && item instanceof BowItem) {
            infinity += 1;
        }

        // Set only when the stack already carries at least one enchantment; the value 1 is later
        // added to each of them.
        if (MedalUtil.hasId(player, "medal_100") && !stack.getEnchantments().isEmpty()) {
            allExisting += 1;
        }

        // Called even when every counter is zero, so a stack whose medals were lost has its
        // compound cleared.
        writeVirtualData(stack, efficiency, sharpness, smite, power, bane, luckSea, protection, infinity, allExisting);
    }

    private static boolean isMiningTool(Item item) {
        return item instanceof DiggerItem;
    }

    private static boolean isMeleeWeapon(Item item) {
        return item instanceof SwordItem || item instanceof AxeItem;
    }

    private static boolean isBowLike(Item item) {
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    private static void writeVirtualData(ItemStack stack, int efficiency, int sharpness, int smite, int power, int bane, int luckSea, int protection, int infinity, int allExisting) {
        // Decides between removing the key and writing a fresh compound.
        boolean hasAny = efficiency > 0 || sharpness > 0 || smite > 0 || power > 0 || bane > 0 || luckSea > 0 || protection > 0 || infinity > 0 || allExisting > 0;

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (!hasAny) {
                tag.remove(ROOT);
                return;
            }

            // The compound is rebuilt from scratch rather than merged, so a bonus that no longer
            // applies leaves no stale key; only positive values are stored.
            CompoundTag root = new CompoundTag();
            if (efficiency > 0) root.putInt(EFF, efficiency);
            if (sharpness > 0) root.putInt(SHARP, sharpness);
            if (smite > 0) root.putInt(SMITE, smite);
            if (power > 0) root.putInt(POWER, power);
            if (bane > 0) root.putInt(BANE, bane);
            if (luckSea > 0) root.putInt(LUCK_SEA, luckSea);
            if (protection > 0) root.putInt(PROT, protection);
            if (infinity > 0) root.putInt(INFINITY, infinity);
            if (allExisting > 0) root.putInt(ALL, allExisting);
            tag.put(ROOT, root);
        });
    }

    @SubscribeEvent
    public static void onGetEnchantLevel(GetEnchantmentLevelEvent event) {
        // Stacks without a bonus compound return early and keep their normal levels.
        CompoundTag data = virtualData(event.getStack());
        if (data.isEmpty()) return;

        // The all-existing bonus is applied before the specific ones. For example, Sharpness II
        // with allExisting 1 and a sharpness bonus of 3 becomes 3, then 6.
        int allExisting = data.getInt(ALL);
        if (allExisting > 0) {
            boostExisting(event, allExisting);
        }

        boost(event, EFFICIENCY_KEY, data.getInt(EFF));
        boost(event, SHARPNESS_KEY, data.getInt(SHARP));
        boost(event, SMITE_KEY, data.getInt(SMITE));
        boost(event, POWER_KEY, data.getInt(POWER));
        boost(event, BANE_OF_ARTHROPODS_KEY, data.getInt(BANE));
        boost(event, LUCK_OF_THE_SEA_KEY, data.getInt(LUCK_SEA));
        boost(event, PROTECTION_KEY, data.getInt(PROT));
        boost(event, INFINITY_KEY, data.getInt(INFINITY));
    }

    /**
     * Only enchantments already above level 0 are raised, so this bonus never adds a new
     * enchantment.
     */
    private static void boostExisting(GetEnchantmentLevelEvent event, int amount) {
        ItemEnchantments.Mutable enchantments = event.getEnchantments();
        Holder<Enchantment> target = event.getTargetEnchant();

        // Boost only the targeted enchantment when there is one, otherwise every enchantment in the set.
        if (target != null) {
            int level = enchantments.getLevel(target);
            if (level > 0) enchantments.set(target, level + amount);
            return;
        }

        // The keys are copied into a list first because set() changes the enchantment map while it
        // is being looped over.
        java.util.List<Holder<Enchantment>> keys = new java.util.ArrayList<>(enchantments.keySet());
        for (Holder<Enchantment> holder : keys) {
            int level = enchantments.getLevel(holder);
            if (level > 0) enchantments.set(holder, level + amount);
        }
    }

    private static void boost(GetEnchantmentLevelEvent event, ResourceKey<Enchantment> key, int amount) {
        // Skips zero bonuses and events asking about a different enchantment.
        if (amount <= 0 || !event.isTargetting(key)) return;

        // Unlike boostExisting, this adds even when the current level is 0, so a sword without
        // Sharpness and with medal_reaper reports Sharpness 3. If the registry lookup finds no
        // holder, nothing changes.
        event.getHolder(key).ifPresent(holder -> {
            ItemEnchantments.Mutable enchantments = event.getEnchantments();
            int current = enchantments.getLevel(holder);
            enchantments.set(holder, current + amount);
        });
    }

    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Only players can hold medals, so other shooters are left alone.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!MedalUtil.hasId(player, "medal_robin")) return;
        if (!(event.getProjectileWeaponItemStack().getItem() instanceof BowItem)) return;

        // Supply a normal arrow so the bow can fire without ammunition.
        if (!event.getProjectileItemStack().isEmpty()) return;
        event.setProjectileItemStack(new ItemStack(Items.ARROW));
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        CompoundTag data = virtualData(stack);
        if (data.isEmpty()) return;

        List<Component> tooltip = event.getToolTip();
        // Drops every line whose text contains either medal marker before new lines are added.
        removeOldMedalLines(tooltip);

        ItemEnchantments actual = stack.getEnchantments();
        int allExisting = data.getInt(ALL);
        // Display names already given a virtual line, so the fallback lines below don't add a
        // second one.
        Set<String> handledNames = new HashSet<>();

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : actual.entrySet()) {
            Holder<Enchantment> holder = entry.getKey();
            int baseLevel = entry.getIntValue();
            if (baseLevel <= 0) continue;

            // For example, Efficiency IV with allExisting 1 and an efficiency bonus of 6 gives a
            // bonus of 7, shown as "Efficiency XI (+7)".
            int bonus = allExisting;
            bonus += bonusFor(holder, data);
            if (bonus <= 0) continue;

            // The name is the client's rendered description, and the vanilla line is found by
            // matching this text.
            String name = holder.value().description().getString();
            removeVanillaEnchantLine(tooltip, name);
            addVirtualLine(tooltip, name, baseLevel + bonus, bonus);
            handledNames.add(name);
        }

        // Give feedback when a specific medal is present but the vanilla enchant is not currently on the item.
        addMissingSpecificLine(tooltip, handledNames, "Efficiency", data.getInt(EFF));
        // These names are English literals; they match handledNames and vanilla lines only when
        // the rendered names are exactly these strings.
        addMissingSpecificLine(tooltip, handledNames, "Sharpness", data.getInt(SHARP));
        addMissingSpecificLine(tooltip, handledNames, "Smite", data.getInt(SMITE));
        addMissingSpecificLine(tooltip, handledNames, "Power", data.getInt(POWER));
        addMissingSpecificLine(tooltip, handledNames, "Bane of Arthropods", data.getInt(BANE));
        addMissingSpecificLine(tooltip, handledNames, "Luck of the Sea", data.getInt(LUCK_SEA));
        addMissingSpecificLine(tooltip, handledNames, "Protection", data.getInt(PROT));
        addMissingSpecificLine(tooltip, handledNames, "Infinity", data.getInt(INFINITY));
    }

    /**
     * Sums the stored bonus for whichever of the eight keys the holder is; a holder matches at
     * most one of them.
     */
    private static int bonusFor(Holder<Enchantment> holder, CompoundTag data) {
        int bonus = 0;
        if (holder.is(EFFICIENCY_KEY)) bonus += data.getInt(EFF);
        if (holder.is(SHARPNESS_KEY)) bonus += data.getInt(SHARP);
        if (holder.is(SMITE_KEY)) bonus += data.getInt(SMITE);
        if (holder.is(POWER_KEY)) bonus += data.getInt(POWER);
        if (holder.is(BANE_OF_ARTHROPODS_KEY)) bonus += data.getInt(BANE);
        if (holder.is(LUCK_OF_THE_SEA_KEY)) bonus += data.getInt(LUCK_SEA);
        if (holder.is(PROTECTION_KEY)) bonus += data.getInt(PROT);
        if (holder.is(INFINITY_KEY)) bonus += data.getInt(INFINITY);
        return bonus;
    }

    /**
     * With no base level, the total shown equals the bonus, e.g. a bonus of 3 shows "Sharpness III
     * (+3)".
     */
    private static void addMissingSpecificLine(List<Component> tooltip, Set<String> handledNames, String name, int bonus) {
        if (bonus <= 0 || handledNames.contains(name)) return;
        removeVanillaEnchantLine(tooltip, name);
        addVirtualLine(tooltip, name, bonus, bonus);
        handledNames.add(name);
    }

    private static void removeOldMedalLines(List<Component> tooltip) {
        ListIterator<Component> iterator = tooltip.listIterator();
        while (iterator.hasNext()) {
            // Compares the plain rendered text, so styling does not affect the match.
            String text = iterator.next().getString();
            if (text.contains("(Medal)") || text.contains("(Medal 100)")) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes only the first line equal to the name or starting with the name plus a space.
     * "Protection IV" matches "Protection", but "Fire Protection IV" does not.
     */
    private static void removeVanillaEnchantLine(List<Component> tooltip, String name) {
        ListIterator<Component> iterator = tooltip.listIterator();
        while (iterator.hasNext()) {
            String text = iterator.next().getString();
            if (text.equals(name) || text.startsWith(name + " ")) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Gray name and roman total, followed by a blue "(+bonus)".
     */
    private static void addVirtualLine(List<Component> tooltip, String name, int totalLevel, int bonus) {
        int index = firstTechnicalLineIndex(tooltip);
        Component line = Component.literal(name + " " + roman(totalLevel))
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(" (+" + bonus + ")").withStyle(ChatFormatting.BLUE));
        // Each insert lands at the same computed index, so lines added later appear above earlier
        // ones.
        tooltip.add(index, line);
    }

    /**
     * Scanning starts at 1 to skip the item name at index 0. It stops at the first line starting
     * with "#", "minecraft:" or "lost_saga_item:". With no such line the result is 1, or 0 for an
     * empty list.
     */
    private static int firstTechnicalLineIndex(List<Component> tooltip) {
        for (int i = 1; i < tooltip.size(); i++) {
            String text = tooltip.get(i).getString();
            if (text.startsWith("#") || text.startsWith("minecraft:") || text.startsWith("lost_saga_item:")) return i;
        }
        return Math.min(1, tooltip.size());
    }

    private static String roman(int value) {
        // Values outside 1 to 3999 are shown as plain decimals.
        if (value <= 0) return String.valueOf(value);
        if (value > 3999) return String.valueOf(value);

        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

        StringBuilder result = new StringBuilder();
        // Greedy subtraction from the largest value; 14 takes X, then IV, giving XIV.
        for (int i = 0; i < values.length; i++) {
            while (value >= values[i]) {
                result.append(numerals[i]);
                value -= values[i];
            }
        }
        return result.toString();
    }

    private static CompoundTag virtualData(ItemStack stack) {
        // Callers test the result with isEmpty, so every "no data" case returns an empty compound
        // rather than null.
        if (stack == null || stack.isEmpty()) return new CompoundTag();

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A copy is read, so nothing done with the returned compound changes the stack's stored
        // data.
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(ROOT)) return new CompoundTag();
        return tag.getCompound(ROOT);
    }
}
