// Stand-in for the host's RenderShape: written from this mod's calls, not the real host.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
