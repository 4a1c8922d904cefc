/*
 * Builds a 160 by 96 top-down minimap around the player, one block per pixel, into a NativeImage
 * registered as a dynamic texture at a fixed resource location. update resamples when the player's
 * block position changes, when 20 game ticks have passed, or when the cache is not yet valid, and
 * then uploads the image. sample reads the top non-air block of each column through
 * RelicMiniMapColors, stores its color and height, and then shades each pixel against the one
 * north of it as it writes the image. Renderers check isValid before drawing textureLocation, and
 * colorAtIndex returns the colors before shading.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RelicMiniMapCache {
    public static final int CELL = 1;
    public static final int COLS = 160;
    public static final int ROWS = 96;
    public static final int MAP_W = 160;
    public static final int MAP_H = 96;
    public static final int HALF_COLS = 80;
    public static final int HALF_ROWS = 48;
    public static final int BLOCKS_PER_PIXEL = 1;
    private static final int SNAP_BLOCKS = 1;
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dynamic/relic_detector_minimap");
    /**
     * Row-major buffers of 160 × 96 = 15360 entries, indexed row * COLS + col. COLORS keeps colors
     * before relief shading and HEIGHTS keeps the sampled surface y.
     */
    private static final int[] COLORS = new int[15360];
    private static final int[] HEIGHTS = new int[15360];
    /**
     * Integer.MIN_VALUE makes the first update see a move.
     */
    private static int centerX = Integer.MIN_VALUE;
    private static int centerZ = Integer.MIN_VALUE;
    /**
     * -200 puts the first update past the 20-tick staleness check.
     */
    private static long lastUpdateTick = -200L;
    private static boolean valid = false;
    private static NativeImage image;
    private static DynamicTexture texture;

    private RelicMiniMapCache() {
    }

    public static void update(Minecraft mc, Player player) {
        if (mc != null && mc.level != null && player != null) {
            ensureTexture(mc);
            int px = player.blockPosition().getX();
            int pz = player.blockPosition().getZ();
            long tick = mc.level.getGameTime();
            // With SNAP_BLOCKS at 1 the snapped value is the block coordinate itself; floorDiv
            // rounds negative coordinates down, so -3 with a snap of 16 would give -16.
            int snapX = Math.floorDiv(px, SNAP_BLOCKS) * SNAP_BLOCKS;
            int snapZ = Math.floorDiv(pz, SNAP_BLOCKS) * SNAP_BLOCKS;
            boolean movedChunk = snapX != centerX || snapZ != centerZ;
            // Refreshes at least once every 20 game ticks even when the player stands still, so
            // block changes show up.
            boolean stale = tick - lastUpdateTick >= 20L;
            if (!valid || movedChunk || stale) {
                centerX = snapX;
                centerZ = snapZ;
                lastUpdateTick = tick;
                sample(mc.level, player);
                uploadTexture();
                valid = true;
            }

        } else {
            // Without a level or player the cache is only marked invalid; the image and texture
            // stay allocated for reuse.
            valid = false;
        }
    }

    public static boolean isValid() {
        return valid && texture != null && image != null;
    }

    public static ResourceLocation textureLocation() {
        return TEXTURE_LOCATION;
    }

    public static int colorAtIndex(int ix, int iz) {
        // Out-of-range indices return a fixed fallback color instead of throwing.
        return ix >= 0 && ix < COLS && iz >= 0 && iz < ROWS ? COLORS[iz * COLS + ix] : -10708936;
    }

    private static void ensureTexture(Minecraft mc) {
        // Created once; the texture wraps this same image, so pixel writes reach the GPU on the
        // next upload.
        if (image == null) {
            image = new NativeImage(MAP_W, MAP_H, false);
        }

        if (texture == null) {
            texture = new DynamicTexture(image);
            mc.getTextureManager().register(TEXTURE_LOCATION, texture);
        }

    }

    private static void uploadTexture() {
        if (texture != null) {
            texture.upload();
        }

    }

    private static void sample(ClientLevel level, Player player) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int playerY = player.blockPosition().getY();

        for(int row = 0; row < ROWS; ++row) {
            // Row 48 and column 80 map to the center block; row 0 lies 48 blocks toward smaller z
            // and column 0 lies 80 blocks toward smaller x.
            int dz = (row - HALF_ROWS) * BLOCKS_PER_PIXEL;

            for(int col = 0; col < COLS; ++col) {
                int dx = (col - HALF_COLS) * BLOCKS_PER_PIXEL;
                int wx = centerX + dx;
                int wz = centerZ + dz;
                int index = row * COLS + col;
                ColumnSample sample = sampleColumn(level, pos, wx, wz, playerY);
                COLORS[index] = sample.argb;
                HEIGHTS[index] = sample.y;
            }
        }

        // Shade each pixel by its height difference to the pixel north of it.
        for(int row = 0; row < ROWS; ++row) {
            for(int col = 0; col < COLS; ++col) {
                int index = row * COLS + col;
                // Row 0 has no neighbour to the north, so it compares with itself and gets a delta
                // of 0.
                int northIndex = row > 0 ? index - COLS : index;
                int currentY = HEIGHTS[index];
                int northY = HEIGHTS[northIndex];
                // For example, a pixel 2 blocks higher than its northern neighbour is multiplied
                // by 1.11 and comes out brighter.
                int shaded = RelicMiniMapColors.applyRelief(COLORS[index], currentY - northY, 0);
                setImagePixel(col, row, shaded);
            }
        }

    }

    private static ColumnSample sampleColumn(ClientLevel level, BlockPos.MutableBlockPos pos, int wx, int wz, int playerY) {
        try {
            // Unloaded chunks get a fixed color and the player's y as their height.
            if (!level.hasChunk(wx >> 4, wz >> 4)) {
                return new ColumnSample(-1515601, playerY);
            }

            int minY = level.getMinBuildHeight();
            int maxY = level.getMaxBuildHeight() - 1;
            // Heightmaps return the y above the top block, hence the -1; if WORLD_SURFACE finds
            // nothing above the build floor, the ocean-floor map is tried.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
            if (y <= minY) {
                y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, wx, wz) - 1;
            }

            y = Math.max(minY, Math.min(maxY, y));
            pos.set(wx, y, wz);

            BlockState state;
            // Walks down past any air left above the surface and stops at the build floor.
            for(state = level.getBlockState(pos); y > minY && state.isAir(); state = level.getBlockState(pos)) {
                --y;
                pos.set(wx, y, wz);
            }

            return new ColumnSample(RelicMiniMapColors.colorFor(level, pos, state, playerY), y);
        } catch (Throwable ignored) {
            return new ColumnSample(-1515601, playerY);
        }
    }

    private static void setImagePixel(int x, int y, int argb) {
        if (image != null) {
            image.setPixelRGBA(x, y, argbToNativeRgba(argb));
        }

    }

    // NativeImage expects the red and blue channels swapped relative to ARGB.
    private static int argbToNativeRgba(int argb) {
        int a = argb >>> 24 & 255;
        int r = argb >>> 16 & 255;
        int g = argb >>> 8 & 255;
        int b = argb & 255;
        return a << 24 | b << 16 | g << 8 | r;
    }

    private record ColumnSample(int argb, int y) {
    }
}
