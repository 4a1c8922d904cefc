/*
 * Every 40 server ticks, walks the player's main inventory list and offhand and reports quest
 * progress for each held stack. Gear ids listed in LostSagaQuestItemLists go into per-category
 * sets and a combined gear set. Station items complete their craft quests on possession. A gear
 * level read from the stack's custom data is checked against thresholds of 15, 25 and 30. Progress
 * comes from what is carried rather than from events, so it is reported again on each scan.
 */
package net.mcreator.lostsagaitem.quest;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaQuestInventoryScanner {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // This uses the same 40-tick cadence as the event handler's level push and sync.
        if (player.tickCount % 40 != 0) return;

        // Only the main items list and the offhand are iterated. Armor slots are not part of this
        // loop.
        for (ItemStack stack : player.getInventory().items) {
            scanStack(player, stack);
        }

        for (ItemStack stack : player.getInventory().offhand) {
            scanStack(player, stack);
        }
    }

    private static void scanStack(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return;

        String itemId = id.toString();

        // An id found in several lists is reported to each one. Armor, helm, accessory and weapon
        // ids all also feed Set_CollectAllGear, while disc ids do not.
        if (LostSagaQuestItemLists.ARMOR_IDS.contains(itemId)) {
            LostSagaQuestData.addUnique(player, "Set_CollectArmor", itemId);
            LostSagaQuestData.addUnique(player, "Set_CollectAllGear", itemId);
        }

        if (LostSagaQuestItemLists.HELM_IDS.contains(itemId)) {
            LostSagaQuestData.addUnique(player, "Set_CollectHelm", itemId);
            LostSagaQuestData.addUnique(player, "Set_CollectAllGear", itemId);
        }

        if (LostSagaQuestItemLists.ACC_IDS.contains(itemId)) {
            LostSagaQuestData.addUnique(player, "Set_CollectAcc", itemId);
            LostSagaQuestData.addUnique(player, "Set_CollectAllGear", itemId);
        }

        if (LostSagaQuestItemLists.WEAPON_IDS.contains(itemId)) {
            LostSagaQuestData.addUnique(player, "Set_CollectWeapon", itemId);
            LostSagaQuestData.addUnique(player, "Set_CollectAllGear", itemId);
        }

        if (LostSagaQuestItemLists.DISC_IDS.contains(itemId)) {
            LostSagaQuestData.addUnique(player, "Set_CollectLsDisc", itemId);
        }

        // Merely holding these items completes the same quests that the crafting hook completes.
        if (stack.getItem() == LostSagaItemModItems.DIMENSIONAL_ANVIL.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftDimensionalAnvil");
        }

        if (stack.getItem() == LostSagaItemModItems.EVOLUTION_TABLE.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftEvolutionTable");
        }

        if (stack.getItem() == LostSagaItemModItems.GEAR_MIXER_BLOCK.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftMixerBlock");
        }

        // The thresholds are cumulative: a level 27 stack completes the 15 and 25 quests.
        int gearLevel = getGearLevel(stack);
        if (gearLevel >= 15) {
            LostSagaQuestData.complete(player, "Quest_CollectGear15");
        }

        if (gearLevel >= 25) {
            LostSagaQuestData.complete(player, "Quest_CollectGear25");
        }

        if (gearLevel >= 30) {
            LostSagaQuestData.complete(player, "Quest_CollectGear30");
        }
    }

    /**
     * The first key present wins, in this order. A tag holding Level 5 and StatLevel 20 returns 5.
     * Missing custom data, none of the keys, or any exception all yield 0.
     */
    private static int getGearLevel(ItemStack stack) {
        try {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data == null) return 0;

            CompoundTag tag = data.copyTag();

            if (tag.contains("GearLevel")) return tag.getInt("GearLevel");
            if (tag.contains("gear_level")) return tag.getInt("gear_level");
            if (tag.contains("Level")) return tag.getInt("Level");
            if (tag.contains("StatLevel")) return tag.getInt("StatLevel");

            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
