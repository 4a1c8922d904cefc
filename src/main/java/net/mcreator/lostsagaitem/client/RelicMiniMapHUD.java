/*
 * Draws the relic detector HUD panel over the game GUI, using the client-side hunt state in
 * RelicHuntClientData. onRenderGui returns early when there is no player, the GUI is hidden or the
 * detector flag is off. Otherwise it picks a scale and position, pushes one pose, and draws the
 * panel, one of four map variants, the info text, the battery, the blue bar, the upgrade sockets
 * and the optional dig bar in unscaled panel coordinates. The colour map relies on
 * RelicMiniMapCache being updated earlier in the same call, before its texture is blitted. Every
 * helper that pushes its own pose pops it before returning.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Registered only for the client distribution, so the static handler is never subscribed on a
 * dedicated server.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class RelicMiniMapHUD {
	/**
	 * Vanilla 8x8 map decoration sprites, drawn by drawVanillaMapDecoration for the player arrow
	 * and the target cross.
	 */
	private static final ResourceLocation VANILLA_PLAYER_ICON = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/map/decorations/player.png");
	private static final ResourceLocation VANILLA_RED_X_ICON = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/map/decorations/red_x.png");
	private static final ResourceLocation XP_BAR_BG = ResourceLocation.withDefaultNamespace("textures/gui/sprites/hud/experience_bar_background.png");
	private static final ResourceLocation XP_BAR_PROGRESS = ResourceLocation.withDefaultNamespace("textures/gui/sprites/hud/experience_bar_progress.png");

	/**
	 * Map area size in unscaled panel pixels. With CELL at 1, targetMarker moves the cross one
	 * pixel per block of offset, so the map covers about 160 blocks east-west and 96 north-south
	 * around the player.
	 */
	private static final int MAP_W = 160;
	private static final int MAP_H = 96;
	private static final int CELL = 1;
	/**
	 * Unscaled panel size; onRenderGui multiplies it by the computed scale when placing the HUD.
	 */
	private static final int PANEL_W = 254;
	private static final int PANEL_H = 126;
	private static final int XP_W = 182;
	private static final int XP_H = 5;

	/**
	 * LOWEST priority makes this listener run after other Post listeners, so the panel lands on
	 * top of their drawing.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRenderGui(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;
		if (player == null || mc.options.hideGui)
			return;
		if (!RelicHuntClientData.detector)
			return;
		boolean powered = RelicHuntClientData.powered;
		boolean outOfDimension = player.level().dimension() != Level.OVERWORLD;
		// Only checked when powered and in the Overworld, so the cache is never updated while an
		// alert screen is shown.
		boolean hasMapUpgrade = powered && !outOfDimension && hasMapUpgrade(player);
		if (hasMapUpgrade)
			RelicMiniMapCache.update(mc, player);
		GuiGraphics g = event.getGuiGraphics();
		int texWidth = PANEL_W;
		int texHeight = PANEL_H;
		int guiW = g.guiWidth();
		int guiH = g.guiHeight();
		// Keep the map fully visible on small GUI scales instead of cropping it.
		float widthRatio = guiW <= 540 ? 0.34F : (guiW <= 720 ? 0.42F : 1.0F);
		// Example: guiW 480 picks 0.34, so scaleX = 163.2 / 254 ≈ 0.643; with guiH 270, scaleY =
		// 180 / 126 ≈ 1.43, and the smaller value 0.643 wins.
		float scaleX = (guiW * widthRatio) / texWidth;
		float availableH = guiH - 90.0F;
		float scaleY = availableH / texHeight;
		float scale = Math.min(1.0F, Math.min(scaleX, scaleY));
		// The 0.35 floor means that on very small screens the panel can still be wider than the
		// width budget above.
		scale = Math.max(0.35F, Math.min(1.0F, scale));
		// Continuing the example: 254 × 0.643 = 163.2, half truncates to 81, so renderX = 240 − 81
		// = 159. The height 126 × 0.643 truncates to 80, so renderY = 270 − 80 − 60 = 130; after
		// the shift below it becomes 151, 136.
		int renderX = (guiW / 2) - (int) ((texWidth * scale) / 2.0F);
		int renderY = guiH - (int) (texHeight * scale) - 100 + 40;
		// Shift the whole HUD a bit left/down.
		renderX -= 8;
		renderY += 6;
		// Keep the HUD from going above the top of the GUI on smaller scales.
		if (renderY < 4)
			renderY = 4;
		// Depth testing is off and the pose is pushed to z 1200 so the HUD draws over world and
		// GUI layers. The state is restored after the pop at the end.
		RenderSystem.disableDepthTest();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		g.pose().pushPose();
		g.pose().translate(renderX, renderY, 1200.0F);
		g.pose().scale(scale, scale, 1.0F);
		int mapX = 6;
		int mapY = 6;
		// 6 + 160 + 10 = 176: the info column starts right of the map frame.
		int infoX = mapX + MAP_W + 10;
		// Blue XP/level bar sits at the bottom of the main HUD panel, under the map.
		int barX = 6;
		// 6 + 96 + 8 = 110, which leaves the 5-pixel bar inside the 126-pixel panel height.
		int barY = mapY + MAP_H + 8;
		drawPanel(g, 0, 0, texWidth, texHeight);
		// The branch order sets priority: being outside the Overworld beats having no energy, and
		// both beat the colour map.
		if (outOfDimension) {
			drawOutOfControlMap(g, mc, mapX, mapY);
		} else if (!powered) {
			drawOutOfEnergyMap(g, mc, mapX, mapY);
		} else if (hasMapUpgrade) {
			drawColorMapBackground(g, mapX, mapY);
			drawColorMapTerrain(g, player, mapX, mapY);
			drawMapOverlay(g, player, mapX, mapY, true, scale);
		} else {
			drawNeonBlankMap(g, mapX, mapY);
			drawMapOverlay(g, player, mapX, mapY, false, scale);
		}
		int topRowY = 10;
		drawInfo(g, mc, player, infoX, topRowY, outOfDimension);
		// At x 218 the 24-pixel battery plus its 2-pixel tip ends at 244, inside the 254-pixel
		// panel.
		drawDetectorBattery(g, player, PANEL_W - 36, topRowY);
		// Blue XP bar at the bottom of the HUD, under the map.
		drawBlueXpBar(g, mc, barX, barY);
		// Upgrade icons are centered only within the free space on the right of "B / Y".
		int slotRowWidth = 5 * 12 + 4 * 1;
		// 5 sockets of 12 with 1-pixel gaps give 64. The free width is (248 − 176 − 64) / 2 = 4,
		// so the row starts at 180 and sits at y 86, above the bar.
		int slotRowX = infoX + Math.max(0, ((PANEL_W - 6) - infoX - slotRowWidth) / 2);
		drawUpgradeIcons(g, mc, player, slotRowX, barY - 24);
		// Drawn after the blue bar at the same origin, so the dig progress covers it while
		// digging.
		if (powered && RelicHuntClientData.digging) {
			drawDigBar(g, barX, barY);
		}
		g.pose().popPose();
		// Flushes the batched draws while depth testing is still off, before the render state is
		// restored.
		g.flush();
		RenderSystem.disableBlend();
		RenderSystem.enableDepthTest();
	}

	/**
	 * The client flag short-circuits; otherwise the upgrade is looked up on the off-hand stack.
	 */
	private static boolean hasMapUpgrade(Player player) {
		if (RelicHuntClientData.upMapUpgrade)
			return true;
		if (player == null)
			return false;
		return RelicDetectorData.hasUpgrade(player, player.getOffhandItem(), LostSagaItemModItems.UP_MAP.get());
	}

	/**
	 * Uses the same three-ring frame as the neon map, with a pure black interior instead of the
	 * grid.
	 */
	private static void drawOutOfEnergyMap(GuiGraphics g, Minecraft mc, int x, int y) {
		// Same frame as the neon map on a black screen, with red alert text.
		g.fill(x - 3, y - 3, x + MAP_W + 3, y + MAP_H + 3, 0xFF03151F);
		g.fill(x - 2, y - 2, x + MAP_W + 2, y + MAP_H + 2, 0xFF00D8FF);
		g.fill(x - 1, y - 1, x + MAP_W + 1, y + MAP_H + 1, 0xFF005B7A);
		g.fill(x, y, x + MAP_W, y + MAP_H, 0xFF000000);
		String text = "OUT OF ENERGY";
		drawCenteredMapAlert(g, mc, text, x + MAP_W / 2, y + MAP_H / 2 - 7, 1.55F, 0xFFFF2A2A);
	}

	private static void drawOutOfControlMap(GuiGraphics g, Minecraft mc, int x, int y) {
		// Red-framed warning screen shown outside the Overworld.
		g.fill(x - 3, y - 3, x + MAP_W + 3, y + MAP_H + 3, 0xFF120303);
		g.fill(x - 2, y - 2, x + MAP_W + 2, y + MAP_H + 2, 0xFFFF2A2A);
		g.fill(x - 1, y - 1, x + MAP_W + 1, y + MAP_H + 1, 0xFF661010);
		g.fill(x, y, x + MAP_W, y + MAP_H, 0xFF000000);
		String text = "OUT OF CONTROL";
		// Use a smaller scale here so the text stays inside the map.
		drawCenteredMapAlert(g, mc, text, x + MAP_W / 2, y + MAP_H / 2 - 7, 1.22F, 0xFFFF2A2A);
	}

	/**
	 * The layered fills make a bevel: white top and left edges, dark bottom and right edges, a
	 * grey border ring and a light grey interior.
	 */
	private static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, 0xFFC6C6C6);
		g.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
		g.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
		g.fill(x + w - 2, y + 1, x + w, y + h, 0xFF555555);
		g.fill(x + 1, y + h - 2, x + w, y + h, 0xFF555555);
	}

	private static void drawColorMapBackground(GuiGraphics g, int x, int y) {
		g.fill(x - 2, y - 2, x + MAP_W + 2, y + MAP_H + 2, 0xFF555555);
		g.fill(x - 1, y - 1, x + MAP_W + 1, y + MAP_H + 1, 0xFF2E2E2E);
		g.fill(x, y, x + MAP_W, y + MAP_H, 0xFFE8DFAF);
	}

	private static void drawNeonBlankMap(GuiGraphics g, int x, int y) {
		g.fill(x - 3, y - 3, x + MAP_W + 3, y + MAP_H + 3, 0xFF03151F);
		g.fill(x - 2, y - 2, x + MAP_W + 2, y + MAP_H + 2, 0xFF00D8FF);
		g.fill(x - 1, y - 1, x + MAP_W + 1, y + MAP_H + 1, 0xFF005B7A);
		g.fill(x, y, x + MAP_W, y + MAP_H, 0xFF02070D);
		// Gives lines every 16 pixels, 11 vertical and 7 horizontal, drawn brighter at multiples
		// of 32.
		for (int gx = 0; gx <= MAP_W; gx += 16) {
			int c = gx % 32 == 0 ? 0x5524DFFF : 0x3316A6C8;
			g.fill(x + gx, y, x + gx + 1, y + MAP_H, c);
		}
		for (int gy = 0; gy <= MAP_H; gy += 16) {
			int c = gy % 32 == 0 ? 0x5524DFFF : 0x3316A6C8;
			g.fill(x, y + gy, x + MAP_W, y + gy + 1, c);
		}
		int cx = x + MAP_W / 2;
		int cy = y + MAP_H / 2;
		// The crosshair spans 11 pixels each way, centred on the player's position at the map
		// centre.
		g.fill(cx - 5, cy, cx + 6, cy + 1, 0xFF50F7FF);
		g.fill(cx, cy - 5, cx + 1, cy + 6, 0xFF50F7FF);
	}

	private static void drawColorMapTerrain(GuiGraphics g, Player player, int x, int y) {
		// If the cache is not ready, only the parchment fill from drawColorMapBackground shows
		// under the markers.
		if (!RelicMiniMapCache.isValid())
			return;
		// Reset the shader color so the cached map texture is drawn untinted.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		// The full 160x96 cached texture is blitted 1:1 onto the map area.
		g.blit(RelicMiniMapCache.textureLocation(), x, y, 0.0F, 0.0F, MAP_W, MAP_H, MAP_W, MAP_H);
	}

	private static void drawMapOverlay(GuiGraphics g, Player player, int x, int y, boolean colorMap, float hudScale) {
		int cx = x + MAP_W / 2;
		int cy = y + MAP_H / 2;
		// Enlarges the markers when the HUD is shrunk. At hudScale 0.64 the boost is 1.38, so the
		// player arrow is 8 × 1.35 × 1.38 × 0.64 ≈ 9.5 screen pixels, against 10.8 at full scale.
		float markerBoost = hudScale < 0.75F ? 1.38F : (hudScale < 0.90F ? 1.18F : 1.0F);
		if (RelicHuntClientData.hasTarget) {
			TargetMarker marker = targetMarker(player, cx, cy, x, y);
			drawDottedLine(g, cx, cy, marker.x, marker.y, x, y, x + MAP_W, y + MAP_H, colorMap ? 0xFFFFFF33 : 0xFF41F7FF);
			// The cross is drawn larger when it has been clamped to the map edge.
			drawVanillaMapDecoration(g, VANILLA_RED_X_ICON, marker.x, marker.y, 0F, (marker.outside ? 1.25F : 1.10F) * markerBoost);
		}
		// Player marker uses Minecraft's own map/decorations/player.png, rotated with the player's yaw.
		drawVanillaMapDecoration(g, VANILLA_PLAYER_ICON, cx, cy, player.getYRot() + 180.0F, 1.35F * markerBoost);
	}

	private static void drawInfo(GuiGraphics g, Minecraft mc, Player player, int x, int y, boolean outOfDimension) {
		g.drawString(mc.font, "⌛ " + formatTime(RelicHuntClientData.timeLeftTicks), x, y, 0xFF404040, false);
		// Target text is kept simple: clamped distance in blocks + target Y.
		int infoCenterX = x + (PANEL_W - x - 5) / 2;
		if (!outOfDimension && RelicHuntClientData.powered) {
			int infoColor = RelicHuntClientData.specialTarget ? 0xFFE02020 : 0xFF000000;
			// Text turns red for a special target. The distance is capped for display, so 1500
			// blocks reads "999 B".
			drawCenteredInfoText(g, mc, RelicHuntClientData.hasTarget ? (formatCompactNumber(liveDistance(player)) + " B") : "0 B", infoCenterX, y + 23, 2.18F, infoColor);
			drawCenteredInfoText(g, mc, RelicHuntClientData.hasTarget ? ("Y " + formatCompactNumber(RelicHuntClientData.targetY)) : "Y 0", infoCenterX, y + 50, 1.55F, infoColor);
			if (RelicHuntClientData.specialTarget) {
				drawCenteredInfoText(g, mc, "PESO & EXP DOUBLE", infoCenterX, y + 66, 0.74F, 0xFFE02020);
			}
		} else {
			// Placeholder values, drawn in the default black, when out of dimension or unpowered.
			drawCenteredInfoText(g, mc, "0 B", infoCenterX, y + 23, 2.18F);
			drawCenteredInfoText(g, mc, "Y 0", infoCenterX, y + 50, 1.55F);
		}
	}

	private static void drawCenteredInfoText(GuiGraphics g, Minecraft mc, String text, int centerX, int y, float scale) {
		drawCenteredInfoText(g, mc, text, centerX, y, scale, 0xFF000000);
	}

	private static void drawCenteredInfoText(GuiGraphics g, Minecraft mc, String text, int centerX, int y, float scale, int color) {
		g.pose().pushPose();
		g.pose().translate(centerX, y, 0.0F);
		g.pose().scale(scale, scale, 1.0F);
		// The translate comes before the scale, so shifting left by half the unscaled text width
		// centres the scaled text on centerX.
		g.drawString(mc.font, text, -mc.font.width(text) / 2, 0, color, false);
		g.pose().popPose();
	}

	private static void drawCenteredMapAlert(GuiGraphics g, Minecraft mc, String text, int centerX, int y, float scale, int color) {
		g.pose().pushPose();
		g.pose().translate(centerX, y, 0.0F);
		g.pose().scale(scale, scale, 1.0F);
		g.drawString(mc.font, text, -mc.font.width(text) / 2, 0, color, false);
		g.pose().popPose();
	}

	private static void drawOutlinedString(GuiGraphics g, Minecraft mc, String text, int x, int y, int fillColor, int outlineColor) {
		g.drawString(mc.font, text, x - 1, y, outlineColor, false);
		g.drawString(mc.font, text, x + 1, y, outlineColor, false);
		g.drawString(mc.font, text, x, y - 1, outlineColor, false);
		g.drawString(mc.font, text, x, y + 1, outlineColor, false);
		g.drawString(mc.font, text, x, y, fillColor, false);
	}

	private static void drawUpgradeIcons(GuiGraphics g, Minecraft mc, Player player, int x, int y) {
		// Upgrades are read from the off-hand stack; nothing is drawn if that stack is not a
		// detector.
		ItemStack detector = player == null ? ItemStack.EMPTY : player.getOffhandItem();
		if (!RelicDetectorData.isDetector(detector))
			return;
		// For example, relic level 12 unlocks 3 sockets.
		int active = Math.min(5, unlockedSlotsForClientLevel(RelicHuntClientData.relicLevel));
		int box = 12;
		// A 13-pixel step over 5 boxes spans 64 pixels, matching slotRowWidth in onRenderGui.
		int step = box + 1;
		// All five sockets are drawn; items are shown only in unlocked slots.
		for (int i = 0; i < 5; i++) {
			int sx = x + i * step;
			g.fill(sx, y, sx + box, y + box, 0xAA02070D);
			g.fill(sx, y, sx + box, y + 1, 0xAA28EFFF);
			g.fill(sx, y + box - 1, sx + box, y + box, 0x663A7D8A);
			g.fill(sx, y, sx + 1, y + box, 0xAA28EFFF);
			g.fill(sx + box - 1, y, sx + box, y + box, 0x663A7D8A);
			if (i < active) {
				ItemStack upgrade = RelicDetectorData.getUpgrade(detector, i);
				if (!upgrade.isEmpty()) {
					g.pose().pushPose();
					// z 420 lifts the item above the socket fills, and 0.75 shrinks a 16-pixel
					// item to the 12-pixel box.
					g.pose().translate(sx, y, 420.0F);
					g.pose().scale(0.75F, 0.75F, 1.0F);
					g.renderItem(upgrade, 0, 0);
					g.pose().popPose();
				}
			}
		}
	}

	/**
	 * Level thresholds 3, 5, 10, 20 and 30 unlock 1 to 5 slots; anything below 3 unlocks none.
	 */
	private static int unlockedSlotsForClientLevel(int level) {
		if (level >= 30)
			return 5;
		if (level >= 20)
			return 4;
		if (level >= 10)
			return 3;
		if (level >= 5)
			return 2;
		if (level >= 3)
			return 1;
		return 0;
	}

	private static String formatTime(int ticks) {
		// There are 20 ticks per second, and negative counts show as 00:00. For example, 2450
		// ticks give 122 seconds, shown as "02:02".
		int totalSeconds = Math.max(0, ticks / 20);
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	private static String formatNumber(int value) {
		return Integer.toString(value);
	}

	private static String formatCompactNumber(int value) {
		// Clamps to −999..999 so the large info text fits its column.
		return Integer.toString(Math.max(-999, Math.min(999, value)));
	}

	/**
	 * outside is true when a coordinate had to be clamped into the map's inner margin.
	 */
	private record TargetMarker(int x, int y, boolean outside) {
	}

	private static TargetMarker targetMarker(Player player, int cx, int cy, int mapX, int mapY) {
		// Offsets run from the player to the block centre. East (+x) maps right and south (+z)
		// maps down.
		double dx = (RelicHuntClientData.targetX + 0.5D) - player.getX();
		double dz = (RelicHuntClientData.targetZ + 0.5D) - player.getZ();
		int px = cx + (int) Math.round((dx / 1.0D) * CELL);
		int py = cy + (int) Math.round((dz / 1.0D) * CELL);
		boolean outside = false;
		// The inset keeps the cross sprite inside the frame. Example: a target 70 blocks south
		// gives py = cy + 70 = mapY + 118, which is clamped to mapY + 89 with outside set.
		int minX = mapX + 6;
		int maxX = mapX + MAP_W - 7;
		int minY = mapY + 6;
		int maxY = mapY + MAP_H - 7;
		if (px < minX) {
			px = minX;
			outside = true;
		}
		if (px > maxX) {
			px = maxX;
			outside = true;
		}
		if (py < minY) {
			py = minY;
			outside = true;
		}
		if (py > maxY) {
			py = maxY;
			outside = true;
		}
		return new TargetMarker(px, py, outside);
	}

	private static void drawBlueXpBar(GuiGraphics g, Minecraft mc, int x, int y) {
		// Clamping need to at least 1 avoids a division by zero. The fill covers the 180 inner
		// pixels, so xp 45 of need 90 fills 90 pixels.
		int need = Math.max(1, RelicHuntClientData.relicXpNeed);
		int xp = Math.max(0, Math.min(need, RelicHuntClientData.relicXp));
		int fill = Math.max(0, Math.min(XP_W - 2, Math.round((XP_W - 2) * ((float) xp / need))));
		// Draw a vanilla-like blue experience bar independent from the actual XP.
		g.fill(x, y - 1, x + XP_W, y + XP_H + 1, 0xFF07131D);
		g.fill(x + 1, y, x + XP_W - 1, y + XP_H, 0xFF163046);
		if (fill > 0) {
			g.fill(x + 1, y, x + 1 + fill, y + XP_H, 0xFF10DFFF);
			g.fill(x + 1, y, x + 1 + fill, y + 1, 0xFFB8FFFF);
			g.fill(x + 1, y + XP_H - 1, x + 1 + fill, y + XP_H, 0xFF0088E8);
		}
		// The level label sits 8 pixels right of the 182-pixel bar, padded to two digits.
		g.drawString(mc.font, "Level " + String.format("%02d", RelicHuntClientData.relicLevel), x + XP_W + 8, y - 2, 0xFF111111, false);
	}

	private static void drawDetectorBattery(GuiGraphics g, Player player, int x, int y) {
		int w = 24;
		int h = 10;
		g.fill(x, y, x + w, y + h, 0xFF2A2A2A);
		g.fill(x + w, y + 3, x + w + 2, y + h - 3, 0xFF2A2A2A);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
		// Colour thresholds: at or below 0.18 is red, at or below 0.45 is yellow, otherwise green.
		// The fill is up to 20 pixels, so a ratio of 0.5 gives 10 green pixels.
		float ratio = RelicHuntClientData.energyRatio();
		int fill = Math.max(0, Math.min(w - 4, Math.round((w - 4) * ratio)));
		int color = ratio <= 0.18F ? 0xFFE33B2F : (ratio <= 0.45F ? 0xFFFFC928 : 0xFF4FD45A);
		if (fill > 0) {
			g.fill(x + 2, y + 2, x + 2 + fill, y + h - 2, color);
		}
	}

	private static void drawVanillaMapDecoration(GuiGraphics g, ResourceLocation texture, int cx, int cy, float rotation, float scale) {
		g.pose().pushPose();
		// The half-pixel offset centres the sprite on the pixel. Blitting at −4,−4 centres the 8x8
		// sprite on the origin, so the rotation and scale pivot on the icon's centre.
		g.pose().translate(cx + 0.5F, cy + 0.5F, 380.0F);
		g.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
		g.pose().scale(scale, scale, 1.0F);
		g.blit(texture, -4, -4, 0.0F, 0.0F, 8, 8, 8, 8);
		g.pose().popPose();
	}

	private static void drawDottedLine(GuiGraphics g, int x1, int y1, int x2, int y2, int minX, int minY, int maxX, int maxY, int color) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		// Nothing is drawn when the cross sits within 10 pixels of the player.
		if (len < 10)
			return;
		// Dots sit at interior fractions only, so no dot lands on either icon. For example, a
		// length of 55 gives 5 segments and 4 dots, and dots near the map edge are skipped.
		int dots = Math.max(3, (int) (len / 11.0));
		for (int i = 1; i < dots; i++) {
			int x = x1 + (int) Math.round(dx * i / dots);
			int y = y1 + (int) Math.round(dy * i / dots);
			if (x < minX + 3 || x > maxX - 4 || y < minY + 3 || y > maxY - 4)
				continue;
			g.fill(x, y, x + 2, y + 2, color);
		}
	}

	private static int liveDistance(Player player) {
		if (!RelicHuntClientData.hasTarget)
			return -1;
		double dx = (RelicHuntClientData.targetX + 0.5D) - player.getX();
		double dz = (RelicHuntClientData.targetZ + 0.5D) - player.getZ();
		// Uses horizontal distance only, ignoring height, rounded to whole blocks.
		return (int) Math.max(0L, Math.round(Math.sqrt(dx * dx + dz * dz)));
	}

	private static void drawDigBar(GuiGraphics g, int x, int y) {
		int max = Math.max(1, RelicHuntClientData.maxProgress);
		int progress = Math.max(0, Math.min(max, RelicHuntClientData.progress));
		// Spans the full 182-pixel width, not the bar's inner 180. For example, progress 30 of max
		// 60 fills 91 pixels.
		int fill = Math.max(0, Math.min(XP_W, Math.round(XP_W * ((float) progress / max))));
		if (fill > 0) {
			g.fill(x, y - 1, x + fill, y + XP_H + 1, 0xFFFFD21F);
			g.fill(x, y, x + fill, y + 1, 0xFFFFFF7A);
			g.fill(x, y + XP_H, x + fill, y + XP_H + 1, 0xFF9B6B00);
		}
	}
}
