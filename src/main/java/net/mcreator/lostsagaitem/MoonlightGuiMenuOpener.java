/*
 * Opens the Moonlight Fishing menu for a server player with no block behind it. BlockPos.ZERO is
 * written both to the server-side menu's buffer and to the extra data sent to the client, so both
 * ends build MoonlightGuiMenu from the same position.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.Unpooled;


import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

public final class MoonlightGuiMenuOpener {
	private MoonlightGuiMenuOpener() {}

	public static void open(ServerPlayer player) {
		if (player == null) return;
		BlockPos pos = BlockPos.ZERO;
		player.openMenu(new SimpleMenuProvider(
				(id, inv, p) -> {
					FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
					buf.writeBlockPos(pos);
					return new MoonlightGuiMenu(id, inv, buf);
				},
				Component.literal("Moonlight Fishing")
		), buf -> buf.writeBlockPos(pos));
	}
}
