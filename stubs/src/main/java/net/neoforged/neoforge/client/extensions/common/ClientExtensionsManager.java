// Stand-in for the host's ClientExtensionsManager: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** The client extensions registered per item. */
class ClientExtensionsManager {
	static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
}
