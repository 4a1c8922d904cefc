/*
 * Draws a live detector display onto the held relic detector's item model, as flat coloured quads.
 * render draws only for the local player holding a detector in a hand context. It reads the client
 * hunt flags, refreshes the minimap cache when the map upgrade applies, tilts the pose and hands
 * off to drawLiveScreen. drawLiveScreen lays out the frame, wave header, map, info column, upgrade
 * slots and dig bar. Every shape goes through rect, which maps 96x58 panel pixels into item-model
 * units and emits one quad at the fixed height SCREEN_Y. Text uses a small built-in 3x5 bitmap
 * font.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class RelicDetectorItemScreenRenderer {

    /**
     * Panel pixel space that all drawing coordinates use; rect divides by these to reach
     * item-model units.
     */
    private static final int PANEL_W = 96;
    private static final int PANEL_H = 58;

    /**
     * Map window in panel pixels, spanning x 5..63 and y 11..49.
     */
    private static final int MAP_X = 5;
    private static final int MAP_Y = 11;
    private static final int MAP_W = 58;
    private static final int MAP_H = 38;

    /**
     * Terrain grid resolution, which gives square cells of 58/29 = 2 by 38/19 = 2 panel pixels.
     */
    private static final int GRID_COLS = 29;
    private static final int GRID_ROWS = 19;

    /**
     * Item-model rectangle the panel covers: x 0.32..0.68 and z 0.19375..0.43125, on the plane y =
     * SCREEN_Y.
     */
    private static final float SCREEN_LEFT = 0.32F;
    private static final float SCREEN_TOP = 0.19375F;
    private static final float SCREEN_W = 0.36F;
    private static final float SCREEN_H = 0.2375F;
    private static final float SCREEN_Y = 1.1284375F;

    /**
     * Pivot for the screen tilt, so the panel rotates about this point rather than the model
     * origin.
     */
    private static final float SCREEN_ROT_ORIGIN_X = 0.5F;
    private static final float SCREEN_ROT_ORIGIN_Y = 1.0F;
    private static final float SCREEN_ROT_ORIGIN_Z = 3.0F / 16.0F;
    private static final float SCREEN_TILT_DEGREES = -22.5F;

    private RelicDetectorItemScreenRenderer() {}

    /**
     * Each check returns before any pose change, so nothing is pushed when the stack, holder or
     * context does not qualify.
     */
    public static void render(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!(entity instanceof Player player)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || player != mc.player) return;
        if (!RelicDetectorData.isDetector(stack)) return;
        if (!isHandContext(context)) return;

        // The flags cascade, so powered implies detector and mapUpgrade implies powered; the map
        // upgrade counts if either the client flag or the stack's own upgrade reports it.
        boolean detector = RelicHuntClientData.detector;
        boolean powered = detector && RelicHuntClientData.powered;
        boolean mapUpgrade = powered && (RelicHuntClientData.upMapUpgrade || RelicDetectorData.hasUpgrade(player, stack, LostSagaItemModItems.UP_MAP.get()));

        // Refreshing before drawing lets drawMapArea's isValid check see this frame's cache state.
        if (mapUpgrade) RelicMiniMapCache.update(mc, player);

        poseStack.pushPose();
        // Translate, rotate, translate back tilts the panel about the pivot; the matching popPose
        // keeps the tilt from leaking into later item rendering.
        poseStack.translate(SCREEN_ROT_ORIGIN_X, SCREEN_ROT_ORIGIN_Y, SCREEN_ROT_ORIGIN_Z);
        poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(SCREEN_TILT_DEGREES));
        poseStack.translate(-SCREEN_ROT_ORIGIN_X, -SCREEN_ROT_ORIGIN_Y, -SCREEN_ROT_ORIGIN_Z);
        drawLiveScreen(poseStack, bufferSource, player, stack, detector, powered, mapUpgrade);
        poseStack.popPose();
    }

    private static boolean isHandContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Nested rectangles build the bezel, then 1-pixel light lines on the top and left edges and
     * dark lines on the bottom and right.
     */
    private static void drawLiveScreen(PoseStack pose, MultiBufferSource buffers, Player player, ItemStack stack, boolean detector, boolean powered, boolean mapUpgrade) {
        rect(pose, buffers, 0, 0, PANEL_W, PANEL_H, 0xFF031016);
        rect(pose, buffers, 1, 1, PANEL_W - 2, PANEL_H - 2, 0xFF063140);
        rect(pose, buffers, 3, 3, PANEL_W - 6, PANEL_H - 6, 0xFF02070D);
        rect(pose, buffers, 4, 4, PANEL_W - 8, 1, 0xFF5CF7FF);
        rect(pose, buffers, 4, PANEL_H - 5, PANEL_W - 8, 1, 0xFF187E95);
        rect(pose, buffers, 4, 4, 1, PANEL_H - 8, 0xFF5CF7FF);
        rect(pose, buffers, PANEL_W - 5, 4, 1, PANEL_H - 8, 0xFF187E95);

        drawWaveHeader(pose, buffers, detector && powered);
        drawMapArea(pose, buffers, player, powered, mapUpgrade);
        drawCompactInfo(pose, buffers, player, stack, detector, powered);
        drawUpgradeSlots(pose, buffers, player, stack);

        // The dig bar sits at y 52, inside the bottom strip that also holds the upgrade slots and
        // battery.
        if (powered && RelicHuntClientData.digging) {
            drawProgressBar(pose, buffers, 5, 52, 86, 3, RelicHuntClientData.progress, RelicHuntClientData.maxProgress, 0xFFFFD21F);
        }
    }

    /**
     * Draws a flat baseline, then repeats a 10-pixel pulse shape for x = 5, 15 … 85, which is nine
     * pulses. The colour dims when the header is not powered.
     */
    private static void drawWaveHeader(PoseStack pose, MultiBufferSource buffers, boolean powered) {
        int y = 6;
        rect(pose, buffers, 5, y, 86, 1, 0x661ACBFF);
        int line = powered ? 0xFF62F7FF : 0xFF2E6E7E;
        float x = 5;
        while (x < 89) {
            rect(pose, buffers, x, y, 3, 1, line);
            rect(pose, buffers, x + 3, y - 2, 1, 3, line);
            rect(pose, buffers, x + 4, y + 1, 1, 4, line);
            rect(pose, buffers, x + 5, y - 4, 1, 8, line);
            rect(pose, buffers, x + 6, y + 1, 1, 3, line);
            rect(pose, buffers, x + 7, y, 3, 1, line);
            x += 10;
        }
    }

    private static void drawMapArea(PoseStack pose, MultiBufferSource buffers, Player player, boolean powered, boolean mapUpgrade) {
        // Without power the map gets a dark red frame and "NO PWR" at scale 2, and no target or
        // player marker.
        if (!powered) {
            rect(pose, buffers, MAP_X - 2, MAP_Y - 2, MAP_W + 4, MAP_H + 4, 0xFF160404);
            rect(pose, buffers, MAP_X, MAP_Y, MAP_W, MAP_H, 0xFF070000);
            drawTinyText(pose, buffers, "NO PWR", MAP_X + 8, MAP_Y + 15, 2, 0xFFFF4040);
            return;
        }

        rect(pose, buffers, MAP_X - 2, MAP_Y - 2, MAP_W + 4, MAP_H + 4, 0xFF0CAED0);
        rect(pose, buffers, MAP_X - 1, MAP_Y - 1, MAP_W + 2, MAP_H + 2, 0xFF063140);
        rect(pose, buffers, MAP_X, MAP_Y, MAP_W, MAP_H, 0xFF010810);

        // Falls back to the plain grid when the map upgrade applies but the cache reports it is
        // not valid.
        if (mapUpgrade && RelicMiniMapCache.isValid()) {
            drawTerrainPreview(pose, buffers);
        } else {
            drawScannerGrid(pose, buffers);
        }

        drawTargetAndPlayer(pose, buffers, player, mapUpgrade);
    }

    private static void drawTerrainPreview(PoseStack pose, MultiBufferSource buffers) {
        float cw = MAP_W / (float) GRID_COLS;
        float ch = MAP_H / (float) GRID_ROWS;
        // Samples the 160x96 minimap cache down to the grid size
        for (int gz = 0; gz < GRID_ROWS; gz++) {
            // Integer division picks the nearest lower source row and column, which is
            // nearest-neighbour sampling. Because gz < GRID_ROWS, srcZ always stays below ROWS.
            int srcZ = (gz * RelicMiniMapCache.ROWS) / GRID_ROWS;
            for (int gx = 0; gx < GRID_COLS; gx++) {
                int srcX = (gx * RelicMiniMapCache.COLS) / GRID_COLS;
                int color = boostForMonitor(RelicMiniMapCache.colorAtIndex(srcX, srcZ));
                // The extra 0.25 makes neighbouring cells overlap slightly, which hides seams
                // between them.
                rect(pose, buffers, MAP_X + gx * cw, MAP_Y + gz * ch, cw + 0.25F, ch + 0.25F, color);
            }
        }
    }

    /**
     * Brightens each channel by a fixed amount, capped at 255, and keeps alpha. For example
     * 0xFF102030 becomes 0xFF20344C.
     */
    private static int boostForMonitor(int color) {
        int a = (color >>> 24) & 255;
        int r = Math.min(255, ((color >>> 16) & 255) + 16);
        int g = Math.min(255, ((color >>> 8) & 255) + 20);
        int b = Math.min(255, (color & 255) + 28);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static void drawScannerGrid(PoseStack pose, MultiBufferSource buffers) {
        // Vertical lines fall at x = 0, 8 … 56 and horizontal lines at y = 0, 8 … 32; lines on
        // multiples of 16 are brighter.
        for (int x = 0; x <= MAP_W; x += 8) {
            rect(pose, buffers, MAP_X + x, MAP_Y, 0.7F, MAP_H, x % 16 == 0 ? 0x6638EFFF : 0x3316A6C8);
        }
        for (int y = 0; y <= MAP_H; y += 8) {
            rect(pose, buffers, MAP_X, MAP_Y + y, MAP_W, 0.7F, y % 16 == 0 ? 0x6638EFFF : 0x3316A6C8);
        }
    }

    private static void drawTargetAndPlayer(PoseStack pose, MultiBufferSource buffers, Player player, boolean mapUpgrade) {
        // The player is always at the map centre, (34, 30) in panel pixels.
        float px = MAP_X + MAP_W / 2.0F;
        float py = MAP_Y + MAP_H / 2.0F;
        int lineColor = mapUpgrade ? 0xFFFFFF45 : 0xFF50F7FF;

        if (RelicHuntClientData.hasTarget) {
            // The +0.5 aims at the block centre. World +X maps right and +Z maps down at 0.3625
            // panel pixels per block. A target 40 blocks east lands at x = 34 + 14.5 = 48.5. At
            // 100 blocks it would reach 70.25, so it is clamped to the edge at 59.
            float dx = (float) ((RelicHuntClientData.targetX + 0.5D) - player.getX());
            float dz = (float) ((RelicHuntClientData.targetZ + 0.5D) - player.getZ());
            float scale = 0.3625F;
            float tx = clamp(px + dx * scale, MAP_X + 3, MAP_X + MAP_W - 4);
            float ty = clamp(py + dz * scale, MAP_Y + 3, MAP_Y + MAP_H - 4);
            drawDottedLine(pose, buffers, px, py, tx, ty, lineColor);
            drawCross(pose, buffers, tx, ty, 0xFFFF3030, 2.2F);
        }

        // The player marker is drawn after the target line so it stays on top at the centre.
        rect(pose, buffers, px - 1, py - 3, 2, 6, 0xFF67FCFF);
        rect(pose, buffers, px - 3, py - 1, 6, 2, 0xFF67FCFF);
        rect(pose, buffers, px - 1, py - 1, 2, 2, 0xFFFFFFFF);
    }

    /**
     * Right-hand column at x = 68. It shows the remaining time, then one of three states: no
     * detector, no power, or live target readout.
     */
    private static void drawCompactInfo(PoseStack pose, MultiBufferSource buffers, Player player, ItemStack stack, boolean detector, boolean powered) {
        int x = 68;
        drawTinyText(pose, buffers, formatTime(RelicHuntClientData.timeLeftTicks), x, 12, 1, 0xFFBFFBFF);

        if (!detector) {
            drawTinyText(pose, buffers, "STBY", x, 22, 1, 0xFF58D7E8);
            drawTinyText(pose, buffers, "SCAN", x, 31, 1, 0xFF58D7E8);
        } else if (!powered) {
            drawTinyText(pose, buffers, "EMPTY", x, 22, 1, 0xFFFF4040);
            drawTinyText(pose, buffers, "BAT", x, 31, 1, 0xFFFF7840);
        } else {
            // Distance is recomputed from the player's current position every frame, and -1 shows
            // as "---".
            int dist = RelicHuntClientData.hasTarget ? liveDistance(player) : -1;
            String distText = dist >= 0 ? Integer.toString(dist) : "---";
            int color = RelicHuntClientData.specialTarget ? 0xFFFF3030 : 0xFF5CF7FF;
            int yColor = RelicHuntClientData.specialTarget ? 0xFFFF3030 : 0xFF95F7FF;
            drawTinyText(pose, buffers, distText, x, 22, 1, color);
            drawTinyText(pose, buffers, RelicHuntClientData.specialTarget ? "SPC" : "BLK", x, 31, 1, color);
            // The Y readout shows 0 when there is no target.
            drawTinyText(pose, buffers, "Y" + (RelicHuntClientData.hasTarget ? RelicHuntClientData.targetY : 0), x, 40, 1, yColor);
            if (RelicHuntClientData.specialTarget) drawTinyText(pose, buffers, "X2", x - 15, 50, 1, 0xFFFF3030);
        }

        drawBattery(pose, buffers, x, 50, 23, 5, RelicHuntClientData.energyRatio());
    }

    /**
     * Draws an outline, a 2-pixel nub on the right and a dark interior. Fill is at most w - 3
     * pixels, which is 20 for w = 23, so ratio 0.5 gives round(10) = 10. The fill is red at 18% or
     * less, yellow at 45% or less, and green above that.
     */
    private static void drawBattery(PoseStack pose, MultiBufferSource buffers, int x, int y, int w, int h, float ratio) {
        rect(pose, buffers, x, y, w, h, 0xFFBFD8DC);
        rect(pose, buffers, x + w, y + 1, 2, h - 2, 0xFFBFD8DC);
        rect(pose, buffers, x + 1, y + 1, w - 2, h - 2, 0xFF081015);
        int fill = Math.max(0, Math.min(w - 3, Math.round((w - 3) * ratio)));
        int color = ratio <= 0.18F ? 0xFFFF3030 : ratio <= 0.45F ? 0xFFFFD21F : 0xFF56FF72;
        if (fill > 0) rect(pose, buffers, x + 2, y + 2, fill, h - 4, color);
    }

    /**
     * Five slot frames are always drawn; a dot marks a filled slot only among the first min(5,
     * slot count) indices.
     */
    private static void drawUpgradeSlots(PoseStack pose, MultiBufferSource buffers, Player player, ItemStack stack) {
        int total = RelicDetectorData.getUpgradeSlotCount(player, stack);
        int visible = Math.min(5, total);
        for (int i = 0; i < 5; i++) {
            int x = 5 + i * 7;
            int y = 50;
            rect(pose, buffers, x, y, 5, 5, 0xFF031016);
            rect(pose, buffers, x, y, 5, 1, 0xFF43F4FF);
            rect(pose, buffers, x, y, 1, 5, 0xFF43F4FF);
            rect(pose, buffers, x + 4, y, 1, 5, 0xFF0D5969);
            rect(pose, buffers, x, y + 4, 5, 1, 0xFF0D5969);
            if (i < visible && !RelicDetectorData.getUpgrade(stack, i).isEmpty()) {
                rect(pose, buffers, x + 2, y + 2, 1, 1, 0xFFFFFF65);
            }
        }
    }

    private static void drawProgressBar(PoseStack pose, MultiBufferSource buffers, int x, int y, int w, int h, int value, int max, int color) {
        rect(pose, buffers, x, y, w, h, 0xFF041018);
        // max(1, max) avoids dividing by zero, and negative values fill nothing. For example 30 of
        // 60 on w = 86 fills 43 pixels.
        int fill = Math.max(0, Math.min(w, Math.round(w * ((float) Math.max(0, value) / Math.max(1, max)))));
        if (fill > 0) rect(pose, buffers, x, y, fill, h, color);
    }

    /**
     * Spacing of about 4 pixels. Lines shorter than 4 draw nothing, and at least 3 steps are used.
     * Endpoints are skipped because i runs from 1 to steps - 1, so a 20-pixel line gives 5 steps
     * and 4 dots.
     */
    private static void drawDottedLine(PoseStack pose, MultiBufferSource buffers, float x1, float y1, float x2, float y2, int color) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < 4.0D) return;
        int steps = Math.max(3, (int) (dist / 4.0D));
        for (int i = 1; i < steps; i++) {
            float x = x1 + dx * i / steps;
            float y = y1 + dy * i / steps;
            rect(pose, buffers, x, y, 1.2F, 1.2F, color);
        }
    }

    private static void drawCross(PoseStack pose, MultiBufferSource buffers, float x, float y, int color, float size) {
        rect(pose, buffers, x - size, y - 0.6F, size * 2.0F + 1.0F, 1.2F, color);
        rect(pose, buffers, x - 0.6F, y - size, 1.2F, size * 2.0F + 1.0F, color);
        rect(pose, buffers, x - 1.0F, y - 1.0F, 2.0F, 2.0F, 0xFFFFFFFF);
    }

    /**
     * Input is upper-cased first. Spaces and characters without a glyph (for example Q or Z)
     * advance 4 * scale. Other glyphs advance their width + 1, so each 3-wide letter in "NO PWR"
     * at scale 2 moves the cursor 8 pixels.
     */
    private static void drawTinyText(PoseStack pose, MultiBufferSource buffers, String text, float x, float y, int scale, int color) {
        if (text == null || text.isEmpty()) return;
        float cursor = x;
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (c == ' ') {
                cursor += 4 * scale;
                continue;
            }
            String[] glyph = glyph(c);
            if (glyph.length == 0) {
                cursor += 4 * scale;
                continue;
            }
            for (int gy = 0; gy < glyph.length; gy++) {
                String row = glyph[gy];
                for (int gx = 0; gx < row.length(); gx++) {
                    if (row.charAt(gx) != ' ') rect(pose, buffers, cursor + gx * scale, y + gy * scale, scale, scale, color);
                }
            }
            cursor += (glyph[0].length() + 1) * scale;
        }
    }

    /**
     * Five rows per glyph, where any non-space cell becomes a scale-sized square. ':' is 1 column
     * wide, and everything else is 3.
     */
    private static String[] glyph(char c) {
        return switch (c) {
            case '0' -> new String[]{"111", "1 1", "1 1", "1 1", "111"};
            case '1' -> new String[]{" 1 ", "11 ", " 1 ", " 1 ", "111"};
            case '2' -> new String[]{"111", "  1", "111", "1  ", "111"};
            case '3' -> new String[]{"111", "  1", "111", "  1", "111"};
            case '4' -> new String[]{"1 1", "1 1", "111", "  1", "  1"};
            case '5' -> new String[]{"111", "1  ", "111", "  1", "111"};
            case '6' -> new String[]{"111", "1  ", "111", "1 1", "111"};
            case '7' -> new String[]{"111", "  1", " 1 ", " 1 ", " 1 "};
            case '8' -> new String[]{"111", "1 1", "111", "1 1", "111"};
            case '9' -> new String[]{"111", "1 1", "111", "  1", "111"};
            case 'A' -> new String[]{"111", "1 1", "111", "1 1", "1 1"};
            case 'B' -> new String[]{"11 ", "1 1", "11 ", "1 1", "11 "};
            case 'C' -> new String[]{"111", "1  ", "1  ", "1  ", "111"};
            case 'D' -> new String[]{"11 ", "1 1", "1 1", "1 1", "11 "};
            case 'E' -> new String[]{"111", "1  ", "111", "1  ", "111"};
            case 'F' -> new String[]{"111", "1  ", "111", "1  ", "1  "};
            case 'G' -> new String[]{"111", "1  ", "1 1", "1 1", "111"};
            case 'H' -> new String[]{"1 1", "1 1", "111", "1 1", "1 1"};
            case 'I' -> new String[]{"111", " 1 ", " 1 ", " 1 ", "111"};
            case 'J' -> new String[]{"111", "  1", "  1", "1 1", "111"};
            case 'K' -> new String[]{"1 1", "1 1", "11 ", "1 1", "1 1"};
            case 'L' -> new String[]{"1  ", "1  ", "1  ", "1  ", "111"};
            case 'M' -> new String[]{"1 1", "111", "111", "1 1", "1 1"};
            case 'N' -> new String[]{"1 1", "111", "111", "111", "1 1"};
            case 'O' -> new String[]{"111", "1 1", "1 1", "1 1", "111"};
            case 'P' -> new String[]{"111", "1 1", "111", "1  ", "1  "};
            case 'R' -> new String[]{"111", "1 1", "111", "11 ", "1 1"};
            case 'S' -> new String[]{"111", "1  ", "111", "  1", "111"};
            case 'T' -> new String[]{"111", " 1 ", " 1 ", " 1 ", " 1 "};
            case 'U' -> new String[]{"1 1", "1 1", "1 1", "1 1", "111"};
            case 'V' -> new String[]{"1 1", "1 1", "1 1", "1 1", " 1 "};
            case 'W' -> new String[]{"1 1", "1 1", "111", "111", "1 1"};
            case 'X' -> new String[]{"1 1", "1 1", " 1 ", "1 1", "1 1"};
            case 'Y' -> new String[]{"1 1", "1 1", " 1 ", " 1 ", " 1 "};
            case '-' -> new String[]{"   ", "   ", "111", "   ", "   "};
            case ':' -> new String[]{" ", "1", " ", "1", " "};
            default -> new String[0];
        };
    }

    /**
     * Panel x maps linearly onto item X and panel y onto item Z, so the panel lies flat in the XZ
     * plane and render's tilt gives it its angle. For example x = 96 maps to 0.32 + 0.36 = 0.68.
     */
    private static void rect(PoseStack poseStack, MultiBufferSource buffers, float x, float y, float w, float h, int color) {
        float x0 = SCREEN_LEFT + x / PANEL_W * SCREEN_W;
        float x1 = SCREEN_LEFT + (x + w) / PANEL_W * SCREEN_W;
        float z0 = SCREEN_TOP + y / PANEL_H * SCREEN_H;
        float z1 = SCREEN_TOP + (y + h) / PANEL_H * SCREEN_H;
        quadXZ(poseStack, buffers, x0, z0, x1, z1, color);
    }

    private static void quadXZ(PoseStack poseStack, MultiBufferSource buffers, float x0, float z0, float x1, float z1, int color) {
        Matrix4f matrix = poseStack.last().pose();
        // The gui render type's buffer is fetched on every call, and every vertex carries only a
        // position and a colour.
        VertexConsumer consumer = buffers.getBuffer(RenderType.gui());
        consumer.addVertex(matrix, x0, SCREEN_Y, z1).setColor(color);
        consumer.addVertex(matrix, x1, SCREEN_Y, z1).setColor(color);
        consumer.addVertex(matrix, x1, SCREEN_Y, z0).setColor(color);
        consumer.addVertex(matrix, x0, SCREEN_Y, z0).setColor(color);
    }

    private static String formatTime(int ticks) {
        // 20 ticks per second, with negative totals shown as 00:00. For example 1250 ticks is 62
        // s, shown as "01:02".
        int total = Math.max(0, ticks / 20);
        int m = total / 60;
        int s = total % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Horizontal distance only, rounded to whole blocks; dx 3 and dz 4 give 5.
     */
    private static int liveDistance(Player player) {
        if (!RelicHuntClientData.hasTarget) return -1;
        double dx = RelicHuntClientData.targetX + 0.5D - player.getX();
        double dz = RelicHuntClientData.targetZ + 0.5D - player.getZ();
        return (int) Math.max(0L, Math.round(Math.sqrt(dx * dx + dz * dz)));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
