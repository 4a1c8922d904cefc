/*
 * Adds a peso balance panel and two buttons to the player's inventory screen, and shows the same
 * panel on three other trading screens. On inventory init the handler adds a "+" button that sends
 * PesoActionPayload(1) to the server and a "-" button that sends PesoActionPayload(0). Every frame
 * the render handler draws a bordered box with a peso item icon and the value of clientPeso, which
 * this class only reads. Both handlers take the inventory panel position from the same two
 * helpers, so the buttons stay lined up with the panel.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.PesoWalletSystem;
import net.mcreator.lostsagaitem.client.gui.DevTradeScreen;
import net.mcreator.lostsagaitem.client.gui.MaidTradeScreen;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class PesoWalletClient {

    /**
     * Balance drawn on every frame; it starts at 0 and is read here when the panel is drawn.
     */
    public static int clientPeso = 0;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            int guiLeft = screen.getGuiLeft();
            int guiTop = screen.getGuiTop();

            // Example: guiLeft 100 and guiTop 50 put the panel at (100, 220), so "+" sits at x 190
            // and "-" at x 212.
            int walletX = getInventoryWalletX(guiLeft);
            int walletY = getInventoryWalletY(guiTop);

            event.addListener(Button.builder(Component.literal("+"), b -> {
                PacketDistributor.sendToServer(new PesoWalletSystem.PesoActionPayload(1));
            }).bounds(walletX + 90, walletY, 20, 20).build());

            event.addListener(Button.builder(Component.literal("-"), b -> {
                PacketDistributor.sendToServer(new PesoWalletSystem.PesoActionPayload(0));
            }).bounds(walletX + 112, walletY, 20, 20).build());
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();

        if (screen instanceof InventoryScreen || screen instanceof DevTradeScreen || screen instanceof MaidTradeScreen || screen instanceof MerchantScreen) {
            // The cast relies on each listed screen type being an AbstractContainerScreen.
            AbstractContainerScreen<?> absScreen = (AbstractContainerScreen<?>) screen;
            GuiGraphics g = event.getGuiGraphics();

            int x = absScreen.getGuiLeft();
            // On non-inventory screens the 20-high panel ends 5 pixels above the top of the GUI.
            int y = absScreen.getGuiTop() - 25;

            if (screen instanceof InventoryScreen) {
                x = getInventoryWalletX(absScreen.getGuiLeft());
                y = getInventoryWalletY(absScreen.getGuiTop());
            }

            // Translucent background, then four 1-pixel lines for the top, bottom, left and right
            // edges.
            g.fill(x, y, x + 85, y + 20, 0xBB000000);
            g.fill(x, y, x + 85, y + 1, 0xFF555555);
            g.fill(x, y + 19, x + 85, y + 20, 0xFF555555);
            g.fill(x, y, x + 1, y + 20, 0xFF555555);
            g.fill(x + 84, y, x + 85, y + 20, 0xFF555555);

            ItemStack pesoItem = new ItemStack(LostSagaItemModItems.PESO.get());
            g.renderItem(pesoItem, x + 2, y + 2);

            String text = String.valueOf(clientPeso);
            // The text starts at x + 22, just right of the 16-pixel icon drawn at x + 2.
            g.drawString(Minecraft.getInstance().font, text, x + 22, y + 6, 0xFFD700, true);
        }
    }

    private static int getInventoryWalletX(int guiLeft) {
        return guiLeft;
    }

    private static int getInventoryWalletY(int guiTop) {
        return guiTop + 170;
    }
}
