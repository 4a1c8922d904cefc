/*
 * Registers two operator-only commands, /openfishgui_ls and /openfishgui, that both open the
 * "Fishing Storage" menu for the player running them.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.Unpooled;


import net.mcreator.lostsagaitem.world.inventory.FishGuiMenu;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class OpenFishGuiCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        // Register /openfishgui_ls
        event.getDispatcher().register(
                Commands.literal("openfishgui_ls")
                        .requires(source -> source.hasPermission(4))
                        .executes(context -> {
                            // getPlayerOrException makes the command fail when run by a non-player
                            // source such as the console.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return openFishGui(player);
                        }));

        // Register /openfishgui
        event.getDispatcher().register(
                Commands.literal("openfishgui")
                        .requires(source -> source.hasPermission(4))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return openFishGui(player);
                        }));
    }

    private static int openFishGui(ServerPlayer player) {
        BlockPos encodedPos = BlockPos.ZERO;

        // The same zero BlockPos goes into the server-side buffer and into the data sent to the
        // client, so FishGuiMenu reads the same position on both sides; it does not refer to a
        // real block.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> {
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                    buf.writeBlockPos(encodedPos);
                    return new FishGuiMenu(id, inv, buf);
                },
                Component.literal("Fishing Storage")
        ), buf -> buf.writeBlockPos(encodedPos));

        // Returning 1 reports success to the command dispatcher.
        return 1;
    }
}
