// Stand-in for the host's ModelManager: written from this mod's calls, not the real host.
package net.minecraft.client.resources.model;

/** Would hold the baked block and item models; none are loaded. */
public class ModelManager {
}
