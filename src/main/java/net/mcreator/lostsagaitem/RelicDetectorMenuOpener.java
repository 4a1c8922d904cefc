/*
 * Opens the metal detector menu for a server player, but only if findDetector locates a detector
 * on them.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;

public final class RelicDetectorMenuOpener {
    private RelicDetectorMenuOpener() {
    }

    public static void open(ServerPlayer player) {
        if (player == null) return;
        if (RelicDetectorData.findDetector(player).isEmpty()) return;

        // The menu is built with null as its third argument, so it does not receive the detector
        // stack from this call.
        MenuProvider provider = new SimpleMenuProvider(
                (id, inv, p) -> new MetalDetectorMenu(id, inv, null),
                Component.literal("Metal Detector")
        );
        player.openMenu(provider);
    }
}
