// Stand-in for the host's ChatScreen: written from this mod's calls, not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The chat line; the mod only tests whether it is the open screen, so nothing here opens it. */
public class ChatScreen extends Screen {
	public ChatScreen(String initial) {
		super(Component.translatable("chat_screen.title"));
	}
}
