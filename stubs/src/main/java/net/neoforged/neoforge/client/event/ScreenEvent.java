// Stand-in for the host's ScreenEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
	private final Screen screen;

	protected ScreenEvent(Screen screen) {
		this.screen = screen;
	}

	public Screen getScreen() {
		return screen;
	}

	/** The screen laid out its widgets; listeners may add or remove some. */
	public static abstract class Init extends ScreenEvent {
		private final Consumer<GuiEventListener> add;

		protected Init(Screen screen, Consumer<GuiEventListener> add) {
			super(screen);
			this.add = add;
		}

		/** Adds a widget to the screen, drawn and clicked like its own. */
		public void addListener(GuiEventListener listener) {
			add.accept(listener);
		}

		public static class Post extends Init {
			public Post(Screen screen, Consumer<GuiEventListener> add) {
				super(screen, add);
			}
		}
	}

	public static abstract class Render extends ScreenEvent {
		private final GuiGraphics guiGraphics;

		protected Render(Screen screen, GuiGraphics guiGraphics) {
			super(screen);
			this.guiGraphics = guiGraphics;
		}

		public GuiGraphics getGuiGraphics() {
			return guiGraphics;
		}

		/** Before the screen is drawn; cancelling skips drawing it and the Post event. */
		public static class Pre extends Render implements ICancellableEvent {
			public Pre(Screen screen, GuiGraphics guiGraphics) {
				super(screen, guiGraphics);
			}
		}

		public static class Post extends Render {
			public Post(Screen screen, GuiGraphics guiGraphics) {
				super(screen, guiGraphics);
			}
		}
	}
}
