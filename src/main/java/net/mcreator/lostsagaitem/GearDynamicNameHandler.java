package net.mcreator.lostsagaitem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@EventBusSubscriber(modid = "lost_saga_item")
public class GearDynamicNameHandler {
// Runs every 20 ticks (1 second) on the server
// Checks player inventory and Curios accessories for Lost Saga gear
@SubscribeEvent
public static void onPlayerTick(PlayerTickEvent.Post event) {
    if (!(event.getEntity() instanceof ServerPlayer player))
        return;
    if (player.level().isClientSide())
        return;
    // Runs on one tick out of every 20 per player, so NBT and name fixes for gear show up within a
    // second rather than instantly.
    if (player.tickCount % 20 != 0)
        return;
    boolean changed = false;
    // `|=` does not short-circuit, so every slot is synced even after an earlier one changed, and
    // setChanged is called at most once per pass.
    for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        changed |= syncGearName(player.getInventory().getItem(i));
    if (changed)
        player.getInventory().setChanged();
    // Curios slots are synced but do not feed the changed flag, so they never trigger the
    // inventory setChanged call.
    syncCurios(player);
}

// Updates the item name shown in tooltip immediately on hover
// Runs the same sync as the tick handler, including GearLevel/PlusLevel correction
@SubscribeEvent
public static void onTooltip(ItemTooltipEvent event) {
    syncGearName(event.getItemStack());
}

// Core sync logic for a single item stack
// Reads GearLevel and EvolutionLevel from NBT, builds a name string, and applies it as CUSTOM_NAME
// Only updates if the name has actually changed to avoid unnecessary writes
public static boolean syncGearName(ItemStack stack) {
    if (stack == null || stack.isEmpty()) return false;

    // Only handle Lost Saga items
    if (!isLostSagaItem(stack.getItem())) return false;

    // No NBT data, nothing to do
    if (!stack.has(DataComponents.CUSTOM_DATA)) return false;

    // Work on a copy of the NBT; it is written back only if it changed
    CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();

    // Skip gear chest display items to avoid overwriting their names
    if (isGearChestVisual(stack, tag)) return false;

    // Read and clamp levels (level: 0-30, evolution: 0-3)
    int level = readLevel(tag);
    int evo   = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));

    // No level and no evolution means this item doesn't need a custom name
    if (level <= 0 && evo <= 0) return false;

    boolean dataChanged = false;

    // Keep GearLevel and PlusLevel in sync
    if (tag.getInt("GearLevel") != level) {
        tag.putInt("GearLevel", level);
        dataChanged = true;
    }
    if (tag.getInt("PlusLevel") != level) {
        tag.putInt("PlusLevel", level);
        dataChanged = true;
    }
    if (dataChanged)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

    // Build the target display name: "ItemName +Level" or "ItemName +Level Evolution I/II/III"
    String wantedName = buildName(stack, level, evo);

    // Only update CUSTOM_NAME if it has changed to avoid unnecessary component writes
    Component current = stack.get(DataComponents.CUSTOM_NAME);
    // Only the plain text is compared, so a name with matching text but another color or italic
    // setting is left as it is. Returns dataChanged so a level fix alone still counts as a change.
    if (current != null && wantedName.equals(current.getString()))
        return dataChanged;

    // Items with evolution get light purple, non-evolution gear gets yellow
    ChatFormatting color = evo > 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.YELLOW;
    // Italic is turned off explicitly because custom names otherwise render in italics.
    MutableComponent displayName = Component.literal(wantedName)
            .withStyle(style -> style.withColor(color).withItalic(false));

    stack.set(DataComponents.CUSTOM_NAME, displayName);
    return true;
}

// Reads the gear level from NBT
// Checks GearLevel first, falls back to PlusLevel
private static int readLevel(CompoundTag tag) {
    // A GearLevel key that is present wins even when it is 0, so PlusLevel is read only when
    // GearLevel is absent.
    int level = tag.contains("GearLevel") ? tag.getInt("GearLevel") : tag.getInt("PlusLevel");
    // Clamped to 0-30, so a stored 45 becomes 30 and both keys are then rewritten to 30.
    return Math.max(0, Math.min(30, level));
}

// Builds the display name string
// Format: "BaseName +Level" when no evolution
// Format: "BaseName +Level Evolution I/II/III" when evolution is active
private static String buildName(ItemStack stack, int level, int evo) {
    // Built from the item's description, not its current custom name, so suffixes never pile up
    // across repeated syncs.
    String baseName = stack.getItem().getDescription().getString();

    // Strip any suffix in the generated format (+Level, Evolution I/II/III)
    baseName = stripGeneratedSuffix(baseName);

    StringBuilder name = new StringBuilder(baseName)
            .append(" +")
            .append(level);

    if (evo > 0)
        name.append(" Evolution ").append(toRoman(evo));

    return name.toString();
}

// Removes any generated suffix from a raw item name before rebuilding
// e.g. "Fenrir Costume +10 Evolution II" becomes "Fenrir Costume"
private static String stripGeneratedSuffix(String name) {
    if (name == null || name.isBlank()) return "Gear";
    // Evolution is removed before +N because the generated format puts +N first: "X +10 Evolution
    // II" becomes "X +10" and then "X".
    name = name.replaceAll("(?i)\\s+Evolution\\s+(I|II|III)\\s*$", "").trim();
    name = name.replaceAll("\\s+\\+\\d+\\s*$", "").trim();
    return name.isEmpty() ? "Gear" : name;
}

// Converts evolution level int to Roman numeral
private static String toRoman(int evo) {
    // Any value other than 1 or 2 gives "III". Callers pass only 1-3 after clamping.
    return evo == 1 ? "I" : evo == 2 ? "II" : "III";
}

// Returns true if this item belongs to the lost_saga_item mod
private static boolean isLostSagaItem(net.minecraft.world.item.Item item) {
    if (item == null || item == Items.AIR) return false;
    var id = BuiltInRegistries.ITEM.getKey(item);
    return id != null && "lost_saga_item".equals(id.getNamespace());
}

// Returns true if this item is a gear chest display placeholder
// These items have a flag or a registry ID that contains "gearchest"
// We skip them so their names are not overwritten
private static boolean isGearChestVisual(ItemStack stack, CompoundTag tag) {
    if (tag.getBoolean("GearChestLevelVisual")) return true;
    var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
    if (id == null) return false;
    String path = id.getPath().toLowerCase();
    // Underscores and hyphens are dropped so "gear_chest", "gear-chest" and "gearchest" paths all
    // match.
    String normalized = path.replace("_", "").replace("-", "");
    return normalized.contains("gearchest");
}

// Iterates all Curios accessory slots and syncs gear names on each equipped item
private static void syncCurios(Player player) {
    CuriosApi.getCuriosInventory(player).ifPresent(curios ->
            curios.getCurios().values().forEach(stackHandler -> {
                IDynamicStackHandler handler = stackHandler.getStacks();
                for (int i = 0; i < handler.getSlots(); i++)
                    syncGearName(handler.getStackInSlot(i));
            })
    );
}
}
