// Stand-in for the host's ServerGamePacketListenerImpl: written from this mod's calls, not the real host.
package net.minecraft.server.network;

import java.util.Collections;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;

/**
 * The server's side of one player's connection. Client and server share one process, so nothing travels:
 * clientbound packets go nowhere, and the player's actions (use, attack, menu clicks) arrive as method calls.
 */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public void tick() {
        player.doTick();
    }

    public void send(Packet<?> packet) {
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot, Collections.emptySet());
    }

    /**
     * The server puts the player at the absolute position and rotation given; the relative flags only say which parts
     * the position packet tells the client as differences, and no packet travels here.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** A click in the open menu; a menu that is no longer open ignores it. */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        if (player.containerMenu.containerId != containerId || player.isSpectator()) return;
        if (!player.containerMenu.stillValid(player) || !player.containerMenu.isValidSlotIndex(slotId)) return;
        player.containerMenu.clicked(slotId, button, clickType, player);
        player.containerMenu.broadcastChanges();
    }

    /** A button of the open menu (the client's handleInventoryButtonClick). */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        if (player.containerMenu.containerId != containerId || !player.containerMenu.stillValid(player)) return;
        if (player.containerMenu.clickMenuButton(player, buttonId)) player.containerMenu.broadcastChanges();
    }

    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }

    /** The client's player dug at, broke or stopped digging a block, dropped the held item or let go of the item it used. */
    public void handlePlayerAction(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction direction) {
        switch (action) {
            case DROP_ITEM, DROP_ALL_ITEMS -> {
                if (!player.isSpectator()) player.drop(action == ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS);
            }
            case RELEASE_USE_ITEM -> player.releaseUsingItem();
            case START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK -> player.gameMode.handleBlockBreakAction(pos, action, direction);
        }
    }

    /**
     * The client's swap-offhand key (the host sends it as a player action): LivingSwapItemsEvent.Hands, and unless it is
     * cancelled the main and off hand items change places.
     */
    public void handleSwapItemWithOffhand() {
        if (player.isSpectator() || NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(player)).isCanceled()) return;
        ItemStack offhand = player.getItemInHand(InteractionHand.OFF_HAND);
        player.setItemInHand(InteractionHand.OFF_HAND, player.getItemInHand(InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
        player.stopUsingItem();
    }

    /** The client's player started something: gliding starts if the player may glide, else it stops. */
    public void handlePlayerCommand(ServerboundPlayerCommandPacket.Action action) {
        switch (action) {
            case START_FALL_FLYING -> {
                if (!player.tryToStartFallFlying()) player.stopFallFlying();
            }
        }
    }

    /** The client's player picked a hotbar slot; one that is not a hotbar slot is ignored. */
    public void handleSetCarriedItem(int slot) {
        if (!Inventory.isHotbarSlot(slot)) return;
        if (player.getInventory().selected != slot && player.getUsedItemHand() == InteractionHand.MAIN_HAND) player.stopUsingItem();
        player.getInventory().selected = slot;
    }

    /** The dead player asks to respawn; the new player object takes this connection. */
    public ServerPlayer handleRespawn() {
        if (player.isAlive()) return player;
        return server.getPlayerList().respawn(player, false);
    }
}
