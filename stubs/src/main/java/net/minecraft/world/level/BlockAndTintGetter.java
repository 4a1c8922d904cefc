// Stand-in for the host's BlockAndTintGetter: written from this mod's calls, not the real host.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
