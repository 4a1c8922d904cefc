/*
 * Turns a surface block into a map color and adjusts colors for height relief. colorFor picks a
 * color source by block kind. Water is blended over the color of the floor beneath it, grass-like
 * blocks and leaves take the biome grass or foliage tint, and other blocks use their map color,
 * falling back to a fixed table when that is zero. Every non-air result is made opaque and varied
 * slightly by position. All channel math goes through multiply and blend, which round and clamp
 * each channel to 0..255.
 */
package net.mcreator.lostsagaitem.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class RelicMiniMapColors {
    private RelicMiniMapColors() {
    }

    public static int colorFor(BlockAndTintGetter level, BlockPos pos, BlockState state, int playerY) {
        if (state != null && !state.isAir()) {
            int rgb;
            if (isWater(state)) {
                rgb = waterWithDepth(level, pos);
            } else if (isGrassTinted(state)) {
                rgb = safeBiomeGrass(level, pos);
            } else if (state.is(BlockTags.LEAVES)) {
                rgb = safeBiomeFoliage(level, pos);
            } else {
                rgb = mapColor(level, pos, state);
            }

            // OR-ing in the top byte makes the 24-bit color fully opaque before the position noise
            // is applied.
            return subtleNoise(-16777216 | rgb, pos.getX(), pos.getZ());
        } else {
            // Null or air gets the same fixed color the cache uses for unloaded columns.
            return -1515601;
        }
    }

    public static int applyRelief(int argb, int northDelta, int westDelta) {
        int delta = northDelta + westDelta;
        // Each block of rise brightens by 5.5% up to +24%, and each block of drop darkens down to
        // -28%; a delta of 2 gives 1.11, 5 clamps to 1.24, and -10 clamps to 0.72.
        float multiplier = 1.0F + clampFloat(delta * 0.055F, -0.28F, 0.24F);
        return multiply(argb, multiplier);
    }

    // Blends the water tint over the floor color, darker the deeper the water.
    private static int waterWithDepth(BlockAndTintGetter level, BlockPos pos) {
        int water = safeBiomeWater(level, pos);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(pos.getX(), pos.getY(), pos.getZ());
        // Outside a ClientLevel, only 18 blocks below pos are probed.
        int minY = level instanceof ClientLevel ? ((ClientLevel)level).getMinBuildHeight() : pos.getY() - 18;

        int depth = 0;
        int floor = 5925946;
        // Counts water and air layers downward, at most 18, and stops at the first other block,
        // whose map color becomes the floor; if none is found, the default floor color is kept.
        for(; probe.getY() > minY && depth < 18; ++depth) {
            BlockState s = level.getBlockState(probe);
            if (!isWater(s) && !s.isAir()) {
                floor = mapColor(level, probe, s);
                break;
            }

            probe.move(0, -1, 0);
        }

        // For depth 3, alpha is 0.32 + 0.135 = 0.455 and the darkening factor is 1.05 - 0.054 =
        // 0.996. At depth 0 alpha is raised to 0.36 and darkening capped at 1.0; at the 18-layer
        // limit alpha is 0.86 and darkening 0.726.
        float alpha = clampFloat(0.32F + depth * 0.045F, 0.36F, 0.86F);
        int mixed = blend(floor, water, alpha);
        float depthDarken = clampFloat(1.05F - depth * 0.018F, 0.72F, 1.0F);
        // Alpha is added so multiply gets a full ARGB value, then masked off again because
        // colorFor adds its own.
        return multiply(-16777216 | mixed, depthDarken) & 16777215;
    }

    private static boolean isWater(BlockState state) {
        // Also matches waterlogged blocks through their fluid state.
        return state != null && (state.is(Blocks.WATER) || state.getFluidState().is(FluidTags.WATER));
    }

    private static boolean isGrassTinted(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN) || state.is(Blocks.VINE);
    }

    private static int safeBiomeGrass(BlockAndTintGetter level, BlockPos pos) {
        try {
            // Masked to 24 bits; on any exception a fixed tint is returned instead.
            return BiomeColors.getAverageGrassColor(level, pos) & 16777215;
        } catch (Throwable ignored) {
            return 6068280;
        }
    }

    private static int safeBiomeFoliage(BlockAndTintGetter level, BlockPos pos) {
        try {
            return BiomeColors.getAverageFoliageColor(level, pos) & 16777215;
        } catch (Throwable ignored) {
            return 5212719;
        }
    }

    private static int safeBiomeWater(BlockAndTintGetter level, BlockPos pos) {
        try {
            return BiomeColors.getAverageWaterColor(level, pos) & 16777215;
        } catch (Throwable ignored) {
            return 4159204;
        }
    }

    private static int mapColor(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        int rgb = 0;

        try {
            rgb = state.getMapColor(level, pos).col;
        } catch (Throwable ignored) {
        }

        // A map color of 0, or a failed lookup that left rgb at 0, falls back to the table in
        // fallbackColor.
        if (rgb == 0) {
            rgb = fallbackColor(state);
        }

        return rgb & 16777215;
    }

    private static int fallbackColor(BlockState state) {
        if (state == null) {
            return 7631988;
        } else {
            // Fluid states are checked first, so blocks holding water or lava take the fluid's
            // color before the block checks below.
            if (!state.getFluidState().isEmpty()) {
                if (state.getFluidState().is(FluidTags.WATER)) {
                    return 4159204;
                }

                if (state.getFluidState().is(FluidTags.LAVA)) {
                    return 14247188;
                }
            }

            if (state.is(Blocks.WATER)) {
                return 4159204;
            } else if (state.is(Blocks.LAVA)) {
                return 14247188;
            } else if (!state.is(Blocks.SAND) && !state.is(Blocks.SANDSTONE) && !state.is(Blocks.RED_SAND)) {
                if (!state.is(Blocks.SNOW) && !state.is(Blocks.SNOW_BLOCK) && !state.is(Blocks.ICE) && !state.is(Blocks.PACKED_ICE)) {
                    if (!state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.FERN) && !state.is(Blocks.SHORT_GRASS) && !state.is(BlockTags.LEAVES)) {
                        if (!state.is(Blocks.DIRT) && !state.is(Blocks.COARSE_DIRT) && !state.is(Blocks.ROOTED_DIRT)) {
                            if (!state.is(Blocks.STONE) && !state.is(Blocks.COBBLESTONE) && !state.is(Blocks.DEEPSLATE)) {
                                // Logs get their own color; every block not listed above gets the
                                // same default as a null state.
                                return state.is(BlockTags.LOGS) ? 8083765 : 7631988;
                            } else {
                                return 7368816;
                            }
                        } else {
                            return 9923917;
                        }
                    } else {
                        return 6068280;
                    }
                } else {
                    return 16777215;
                }
            } else {
                return 14206597;
            }
        }
    }

    private static int subtleNoise(int argb, int x, int z) {
        // The two low bits of a hash of x and z pick one of four multipliers, 0.97, 0.988, 1.006
        // or 1.024, so each block gets the same small variation on every redraw.
        int noise = (x * 73428767 ^ z * 912931) & 3;
        float multiplier = 0.97F + noise * 0.018F;
        return multiply(argb, multiplier);
    }

    private static int multiply(int argb, float multiplier) {
        int a = argb >>> 24 & 255;
        int r = argb >>> 16 & 255;
        int g = argb >>> 8 & 255;
        int b = argb & 255;
        // Alpha passes through unchanged; each channel is rounded and clamped, so a channel of 250
        // brightened by 1.24 stays at 255.
        r = clamp(Math.round(r * multiplier));
        g = clamp(Math.round(g * multiplier));
        b = clamp(Math.round(b * multiplier));
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int blend(int baseRgb, int overlayRgb, float overlayAlpha) {
        // Mixes each channel linearly: alpha 0 returns the base color, alpha 1 the overlay, and
        // the result carries no alpha byte.
        overlayAlpha = clampFloat(overlayAlpha, 0.0F, 1.0F);
        int br = baseRgb >>> 16 & 255;
        int bg = baseRgb >>> 8 & 255;
        int bb = baseRgb & 255;
        int or = overlayRgb >>> 16 & 255;
        int og = overlayRgb >>> 8 & 255;
        int ob = overlayRgb & 255;
        int r = clamp(Math.round(br * (1.0F - overlayAlpha) + or * overlayAlpha));
        int g = clamp(Math.round(bg * (1.0F - overlayAlpha) + og * overlayAlpha));
        int b = clamp(Math.round(bb * (1.0F - overlayAlpha) + ob * overlayAlpha));
        return r << 16 | g << 8 | b;
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
