// Stand-in for the host's IClientItemExtensions: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

/** Client-only behaviour an item can have, registered through RegisterClientExtensionsEvent. */
public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};

	/** The extensions registered for the item, or DEFAULT. */
	static IClientItemExtensions of(Item item) {
		return ClientExtensionsManager.ITEMS.getOrDefault(item, DEFAULT);
	}

	/** The renderer that draws the item by code, or the plain one that draws nothing. */
	default BlockEntityWithoutLevelRenderer getCustomRenderer() {
		Minecraft minecraft = Minecraft.getInstance();
		return new BlockEntityWithoutLevelRenderer(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
	}
}
