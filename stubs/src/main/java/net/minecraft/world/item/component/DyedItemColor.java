// Stand-in for the host's DyedItemColor: written from this mod's calls, not the real host.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
