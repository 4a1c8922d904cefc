/*
 * Draws a small cyan "+N" gear-level label over this mod's item icons while a container screen is
 * open. registerDecorators attaches one shared instance to every item in the lost_saga_item
 * namespace. Both render and renderGearLevelTextIfNeeded get the level from getGearLevelForGui.
 * That method prefers a GearLevel in the stack's custom data and falls back to a level parsed from
 * gear-chest item paths.
 */
package net.mcreator.lostsagaitem.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GearUpgradeDecorator implements IItemDecorator {

    @SubscribeEvent
    public static void registerDecorators(RegisterItemDecorationsEvent event) {
        GearUpgradeDecorator instance = new GearUpgradeDecorator();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // The namespace test keeps the decorator off vanilla items and items from other mods.
            if (id.getNamespace().equals("lost_saga_item")) {
                event.register(item, instance);
            }
        }
    }

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        Minecraft mc = Minecraft.getInstance();

        // No label is drawn outside container screens, for example on the hotbar HUD.
        if (!(mc.screen instanceof AbstractContainerScreen<?>)) return false;

        int level = getGearLevelForGui(stack);
        if (level > 0) {
            renderGearLevelText(guiGraphics, font, level, xOffset, yOffset);
        }

        return false;
    }

    /**
     * Lets other rendering code draw the same label directly. It returns true only when a label
     * was drawn.
     */
    public static boolean renderGearLevelTextIfNeeded(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        int level = getGearLevelForGui(stack);
        if (level <= 0) return false;

        renderGearLevelText(guiGraphics, font, level, xOffset, yOffset);
        return true;
    }

    public static int getGearLevelForGui(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;

        // A positive GearLevel in custom data takes precedence. Zero, negative or missing values
        // fall through to the item-based level.
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            int level = stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            if (level > 0) {
                return level;
            }
        }

        return getFixedGearChestLevelByItem(stack.getItem());
    }

    private static int getFixedGearChestLevelByItem(Item item) {
        if (item == null || item == Items.AIR) {
            return 0;
        }

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) {
            return 0;
        }

        if (!"lost_saga_item".equals(key.getNamespace())) {
            return 0;
        }

        String path = key.getPath().toLowerCase();
        // Underscores and hyphens are stripped, so gear_chest_30 and gear-chest-30 both become
        // gearchest30.
        String normalized = path.replace("_", "").replace("-", "");

        if (!normalized.contains("gearchest")) {
            return 0;
        }

        // The first match wins, checked from 30 down. A gear-chest path with none of these numbers
        // gets level 0 and no label.
        if (normalized.contains("30")) return 30;
        if (normalized.contains("25")) return 25;
        if (normalized.contains("15")) return 15;
        if (normalized.contains("10")) return 10;

        return 0;
    }

    public static void renderGearLevelText(GuiGraphics guiGraphics, Font font, int level, int xOffset, int yOffset) {
        if (level <= 0) return;

        String text = "+" + level;

        guiGraphics.pose().pushPose();
        // The z offset of 300 lifts the text above the item model drawn in the slot.
        guiGraphics.pose().translate(xOffset, yOffset, 300.0F);

        float scale = 0.7F;
        guiGraphics.pose().scale(scale, scale, 1.0F);

        float invScale = 1.0F / scale;

        // Positions are divided by the 0.7 scale so the label centres on x 8 and sits 12 pixels
        // down in slot space. For text 12 units wide, x = (int)(11.43 - 6) = 5 and y = (int)17.14
        // = 17.
        int x = (int) (8.0F * invScale - font.width(text) / 2.0F);
        int y = (int) (12.0F * invScale);

        // Black outline, then the coloured text on top
        guiGraphics.drawString(font, text, x - 1, y, 0x000000, false);
        guiGraphics.drawString(font, text, x + 1, y, 0x000000, false);
        guiGraphics.drawString(font, text, x, y - 1, 0x000000, false);
        guiGraphics.drawString(font, text, x, y + 1, 0x000000, false);
        guiGraphics.drawString(font, text, x, y, 0x55FFFF, false);

        guiGraphics.pose().popPose();
    }
}
