// Stand-in for the host's BiomeColors: written from this mod's calls, not the real host.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** The stand-in world has one temperate biome everywhere, so its tints are the same at every position. */
public class BiomeColors {
	private static final int GRASS = 0x91BD59;
	private static final int FOLIAGE = 0x77AB2F;
	private static final int WATER = 0x3F76E4;

	public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
		return GRASS;
	}

	public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
		return FOLIAGE;
	}

	public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
		return WATER;
	}
}
