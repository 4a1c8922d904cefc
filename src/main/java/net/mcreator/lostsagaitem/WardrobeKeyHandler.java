/*
 * Opens the Lost Saga wardrobe menu from a client key press by way of a chat command. A client
 * tick handler drains presses of a grave-accent key binding while no screen is open and sends the
 * page 0 command. The server registers commands for pages 0 and 1; each opens LostSagaWardrobeMenu
 * and passes the page to both sides inside a block position.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.Unpooled;

import net.mcreator.lostsagaitem.world.inventory.LostSagaWardrobeMenu;
import net.minecraft.client.KeyMapping;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class WardrobeKeyHandler {
	/**
	 * Takes its display name, default key and category as arguments; the binding must also be
	 * registered below before it reacts to input.
	 */
	public static final KeyMapping WARDROBE_KEY = new KeyMapping("Open Lost Saga Set", GLFW.GLFW_KEY_GRAVE_ACCENT, "Lost Saga GUI");

	/**
	 * Listens on the mod bus, apart from the game-bus tick listener, because key mappings are
	 * registered through RegisterKeyMappingsEvent.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class KeyRegistration {
		@SubscribeEvent
		public static void registerKey(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent event) {
			event.register(WARDROBE_KEY);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		// Only the local player's tick is handled, and presses are consumed only while no screen
		// is open; the loop sends one command per pending press.
		if (event.getEntity() == net.minecraft.client.Minecraft.getInstance().player) {
			if (net.minecraft.client.Minecraft.getInstance().screen == null) {
				while (WARDROBE_KEY.consumeClick()) {
					net.minecraft.client.Minecraft.getInstance().player.connection.sendCommand("openwardrobe_ls_0");
				}
			}
		}
	}

	/**
	 * Game-bus listener that is not limited to the client; the commands require permission level
	 * 0, so any player can run them.
	 */
	@EventBusSubscriber(modid = "lost_saga_item")
	public static class ServerListener {
		@SubscribeEvent
		public static void onCommand(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
			event.getDispatcher().register(Commands.literal("openwardrobe_ls_0").requires(s -> s.hasPermission(0)).executes(context -> openGUI(context.getSource().getPlayerOrException(), 0)));
			event.getDispatcher().register(Commands.literal("openwardrobe_ls_1").requires(s -> s.hasPermission(0)).executes(context -> openGUI(context.getSource().getPlayerOrException(), 1)));
		}

		private static int openGUI(ServerPlayer player, int page) {
			// The page index is carried in the Y coordinate of the block pos
			BlockPos encodedPos = new BlockPos(0, page, 0);
			// The server-side menu is built from a local buffer holding the position. The second
			// argument writes the same position into the data the client reads to build its copy,
			// so both sides get the same page. Returning 1 reports the command as successful.
			player.openMenu(new SimpleMenuProvider((id, inv, p) -> {
				FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
				buf.writeBlockPos(encodedPos);
				return new LostSagaWardrobeMenu(id, inv, buf);
			}, Component.literal("Lost Saga Wardrobe")), (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(encodedPos));
			return 1;
		}
	}
}
