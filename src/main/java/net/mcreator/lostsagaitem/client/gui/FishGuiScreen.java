/*
 * Client screen for a fishing container menu. It draws a 375x151 panel with a 10x5 grid of fishing
 * slots, locked beyond the menu's active count, and a side panel with Sell/Stop and close buttons,
 * two bait choices and five preview slots. Below sit a level label, an XP bar and a button that
 * toggles a scrollable list of level rewards. Every shown value is read from the menu's getters,
 * and clicks send button ids 100, 101 and 102 to the server through handleInventoryButtonClick
 * instead of changing state here. While a roll runs, closing and selling are blocked and a click
 * sound plays every other timer step.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.FishGuiMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class FishGuiScreen extends AbstractContainerScreen<FishGuiMenu> implements LostSagaItemModScreens.ScreenAccessor {
	/**
	 * Shared generator used only to vary the pitch of the roll click sound.
	 */
	private static final Random GACHA_SOUND_RANDOM = new Random();

private static final int MAIN_W = 260;
private static final int SIDE_PANEL_W = 115;
/**
 * TOTAL_W is the 260-wide main area plus the 115-wide side panel, and SIDE_X marks where the side
 * panel and its divider line begin.
 */
private static final int TOTAL_W = 375;
private static final int GUI_H = 151;

private static final int SIDE_X = 260;
/**
 * The close button spans x 356 to 369, leaving 6 px before the right edge at 375.
 */
private static final int CLOSE_BUTTON_X = 356;
private static final int CLOSE_BUTTON_Y = 5;
private static final int CLOSE_BUTTON_W = 13;
private static final int CLOSE_BUTTON_H = 14;
private static final int SELL_BUTTON_X = 292;
private static final int SELL_BUTTON_Y = 16;
private static final int SELL_BUTTON_W = 64;
private static final int SELL_BUTTON_H = 18;
private static final int WORM_BOX_X = 281;
private static final int LUNAR_BOX_X = 317;
private static final int BAIT_BOX_Y = 55;
/**
 * Five 18 px preview slots run from x 267 to 357, inside the side panel.
 */
private static final int PREVIEW_SLOTS_X = 267;
private static final int PREVIEW_SLOTS_Y = 111;
private static final int PREVIEW_SLOT_COUNT = 5;
private static final int XP_BAR_X = 64;
/**
 * The XP bar spans x 64 to 290, and rewardButtonX places the "?" button 8 px past its end.
 */
private static final int XP_BAR_W = 226;

private static final int REWARD_BUTTON_W = 12;
private static final int REWARD_BUTTON_H = 12;
private static final int REWARD_VISIBLE_ROWS = 9;
/**
 * REWARD_LEVELS and REWARD_TYPES are read at the same index in renderRewardPanel, so both must
 * keep the same length (26). Type codes map to text in rewardText and to icons in rewardIcon or
 * drawRewardUnlockIcon.
 */
private static final int[] REWARD_LEVELS = {5, 10, 10, 20, 20, 30, 30, 40, 40, 50, 50, 55, 60, 60, 65, 70, 70, 75, 80, 80, 85, 90, 90, 95, 100, 100};
private static final int[] REWARD_TYPES = {1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3}; // 0=Fishing Slot, 1=Upgrade Slot, 3=MysteryGift

private boolean rewardPanelOpen = false;
/**
 * Index of the first visible reward row, kept within 0..maxRewardScroll.
 */
private int rewardScroll = 0;
/**
 * Timer value at which the last roll sound played, or -1 when no roll is running, so each timer
 * value sounds at most once.
 */
private int lastRollSoundTimer = -1;
public FishGuiScreen(FishGuiMenu container, Inventory inventory, Component text) {
super(container, inventory, text);
this.imageWidth = TOTAL_W;
this.imageHeight = GUI_H;
// Moving both default labels to y 9999 pushes them off screen, and renderLabels is also left
// empty.
this.inventoryLabelY = 9999;
this.titleLabelY = 9999;
}

@Override
public void init() {
super.init();
// Recenters the widened panel, then clamps it to at least 8 px from the top-left. For example, a
// 360 px wide window gives (360-375)/2 = -7, which becomes 8, so the panel overflows on the right
// instead.
this.leftPos = (this.width - this.imageWidth) / 2;
this.topPos = (this.height - this.imageHeight) / 2;

if (this.leftPos < 8) this.leftPos = 8;
if (this.topPos < 8) this.topPos = 8;
}

@Override
public void updateMenuState(int elementType, String name, Object elementState) {
}

@Override
protected void containerTick() {
	super.containerTick();

	int timer = menu.getSellTimer();
	// A roll counts as running while selling with a nonempty preview centre and a timer strictly
	// between 0 and 30.
	boolean rolling = menu.isSelling() && !menu.getPreviewCenter().isEmpty() && timer > 0 && timer < 30;
	// A sound plays on even timer values only, and the lastRollSoundTimer check skips ticks where
	// the synced timer has not changed. For example, timer 28, 28, 27, 26 plays at the first 28
	// and at 26, with pitch between 1.30 and 1.65.
	if (rolling && timer % 2 == 0 && timer != lastRollSoundTimer) {
		lastRollSoundTimer = timer;
		if (minecraft != null && minecraft.player != null) {
			minecraft.player.playSound(
				SoundEvents.UI_BUTTON_CLICK.value(),
				0.16F,
				1.30F + GACHA_SOUND_RANDOM.nextFloat() * 0.35F
			);
		}
	}

	// Resetting the timer lets the next roll sound again on the same timer values.
	if (!rolling) {
		lastRollSoundTimer = -1;
	}
}

@Override
public boolean isPauseScreen() {
	return false;
}

/**
 * Unlike the rolling test in containerTick, this has no lower bound on the timer, so a timer of 0
 * or less with a nonempty preview centre still blocks closing and selling.
 */
private boolean isGachaLocked() {
	return menu.isSelling() && menu.getSellTimer() < 30 && !menu.getPreviewCenter().isEmpty();
}

@Override
public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
super.render(guiGraphics, mouseX, mouseY, partialTicks);
// The reward panel is drawn after super.render, at z 1500, so it covers the item icons and slots
// the container screen has already drawn.
if (rewardPanelOpen) {
	guiGraphics.pose().pushPose();
	guiGraphics.pose().translate(0.0F, 0.0F, 1500.0F);
	renderRewardPanel(guiGraphics, mouseX, mouseY);
	guiGraphics.pose().popPose();
}
// Bait tooltips go first at z 2500, above the reward panel, and the normal item tooltip follows.
renderCustomTooltips(guiGraphics, mouseX, mouseY);
this.renderTooltip(guiGraphics, mouseX, mouseY);
}

private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	int x0 = this.leftPos;
	int y0 = this.topPos;
	Component tooltip = null;
	// Uses the same 20x20 hit boxes that mouseClicked uses for selecting bait.
	if (inside(mouseX, mouseY, x0 + WORM_BOX_X, y0 + BAIT_BOX_Y, 20, 20)) {
		tooltip = Component.literal("Worm Bait: " + menu.getWormCount());
	} else if (inside(mouseX, mouseY, x0 + LUNAR_BOX_X, y0 + BAIT_BOX_Y, 20, 20)) {
		tooltip = Component.literal("Lunar Bait: " + menu.getLunarCount());
	}
	if (tooltip != null) {
		// The tooltip is lifted 28 px above the cursor but never above y 8.
		int tooltipY = Math.max(8, mouseY - 28);
		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(0.0F, 0.0F, 2500.0F);
		guiGraphics.renderTooltip(this.font, tooltip, mouseX, tooltipY);
		guiGraphics.pose().popPose();
	}
}

/**
 * Two overlapping grey fills with 2 px cut corners form the body, a white highlight runs along the
 * top and left, and a dark shadow runs along the bottom and right. Small step fills round each
 * corner.
 */
private void drawVanillaPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
	int topLeft = 0xFFC6C6C6, bottomRight = 0xFF555555, light = 0xFFFFFFFF;
	guiGraphics.fill(x + 2, y, x + w - 2, y + h, topLeft);
	guiGraphics.fill(x, y + 2, x + w, y + h - 2, topLeft);
	guiGraphics.fill(x + 3, y, x + w - 3, y + 1, light);
	guiGraphics.fill(x, y + 3, x + 1, y + h - 3, light);
	guiGraphics.fill(x + 1, y + 1, x + 3, y + 2, light);
	guiGraphics.fill(x + 1, y + 2, x + 2, y + 3, light);
	guiGraphics.fill(x + w - 1, y + 3, x + w, y + h - 3, bottomRight);
	guiGraphics.fill(x + 3, y + h - 1, x + w - 3, y + h, bottomRight);
	guiGraphics.fill(x + w - 3, y + h - 2, x + w - 1, y + h - 1, bottomRight);
	guiGraphics.fill(x + w - 2, y + h - 3, x + w - 1, y + h - 2, bottomRight);
}

/**
 * An 18x18 inset slot: dark lines on the top and left edges and white lines on the bottom and
 * right.
 */
private void drawSafeSlot(GuiGraphics guiGraphics, int x, int y) {
	guiGraphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
	guiGraphics.fill(x, y, x + 17, y + 1, 0xFF373737);
	guiGraphics.fill(x, y, x + 1, y + 17, 0xFF373737);
	guiGraphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
	guiGraphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
}

private void drawButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
	int bg, textColor;
	if (!enabled) { bg = 0xFF9C9C9C; textColor = 0xFF5B5B5B; }
	else { bg = hovered ? 0xFFE0E0E0 : 0xFFC0C0C0; textColor = 0xFF404040; }
	guiGraphics.fill(x, y, x + w, y + h, bg);
	guiGraphics.fill(x, y, x + w, y + 1, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
	guiGraphics.fill(x, y, x + 1, y + h, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
	guiGraphics.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
	guiGraphics.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
	int tw = this.font.width(text);
	// Vertical centring assumes 8 px text height, so an 18 px high button puts the text at y+5.
	guiGraphics.drawString(this.font, text, x + (w - tw) / 2, y + (h - 8) / 2, textColor, false);
}

private boolean inside(int mx, int my, int x, int y, int w, int h) {
	// Bounds are half-open, so a box of width 20 at x covers x through x+19.
	return mx >= x && mx < x + w && my >= y && my < y + h;
}

private void drawCounterCentered(GuiGraphics guiGraphics, String text, int centerX, int y) {
	int tw = this.font.width(text);
	// The shadow is drawn 1 px down and right first, then the white text over it.
	guiGraphics.drawString(this.font, text, centerX - tw / 2 + 1, y + 1, 0xFF202020, false);
	guiGraphics.drawString(this.font, text, centerX - tw / 2, y, 0xFFFFFFFF, false);
}

private void drawBaitChoice(GuiGraphics guiGraphics, int x, int y, ItemStack icon, int count, boolean selected) {
	if (selected) {
		// The selected bait gets a 24x24 yellow square extending 3 px past the slot, plus an inner
		// yellow outline. The slot is then drawn over its centre.
		guiGraphics.fill(x - 3, y - 3, x + 21, y + 21, 0xFFFFFF55);
		guiGraphics.fill(x - 2, y - 2, x + 20, y - 1, 0xFFFFFF00);
		guiGraphics.fill(x - 2, y + 19, x + 20, y + 20, 0xFFFFFF00);
		guiGraphics.fill(x - 2, y - 2, x - 1, y + 20, 0xFFFFFF00);
		guiGraphics.fill(x + 19, y - 2, x + 20, y + 20, 0xFFFFFF00);
	}
	drawSafeSlot(guiGraphics, x, y);
	guiGraphics.renderItem(icon, x + 1, y + 1);
	drawCounterCentered(guiGraphics, String.valueOf(count), x + 9, y + 24);
}

private void drawBlueXpBar(GuiGraphics guiGraphics, int x, int y, int w, int xp, int need) {
	int h = 5;
	// A need of 0 or less becomes 1 to avoid dividing by zero, and xp is clamped to 0..need. For
	// example, with w 226 the inner width is 224, and xp 50 of need 200 fills round(224*0.25) = 56
	// px.
	if (need <= 0) need = 1;
	if (xp < 0) xp = 0;
	if (xp > need) xp = need;
	int fill = Math.round((w - 2) * (xp / (float) need));
	if (fill < 0) fill = 0;
	if (fill > w - 2) fill = w - 2;
	guiGraphics.fill(x, y, x + w, y + h, 0xFF101820);
	guiGraphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF26313B);
	if (fill > 0) {
		guiGraphics.fill(x + 1, y + 1, x + 1 + fill, y + h - 2, 0xFF1D8BFF);
		guiGraphics.fill(x + 1, y + 1, x + 1 + fill, y + 2, 0xFF77DFFF);
		guiGraphics.fill(x + 1, y + h - 2, x + 1 + fill, y + h - 1, 0xFF0A55B8);
	}
	// Translucent tick marks are drawn every 12 px, starting 11 px in, over both the filled and
	// empty parts.
	for (int px = x + 11; px < x + w - 2; px += 12) {
		guiGraphics.fill(px, y + 1, px + 1, y + h - 1, 0xAA073E8A);
	}
}
private void drawLockIcon(GuiGraphics guiGraphics, int x, int y) {
	drawLockedButtonIcon(guiGraphics, x, y);
}

private void drawLockedButtonIcon(GuiGraphics guiGraphics, int x, int y) {
	// Locked fishing slot drawn inside a normal gray button.
	int bx = x + 1;
	// The icon is offset 1 px so that its 16x16 base sits inside the 18 px slot border.
	int by = y + 1;

	// Button base.
	guiGraphics.fill(bx, by, bx + 16, by + 16, 0xFFBDBDBD);
	guiGraphics.fill(bx, by, bx + 16, by + 1, 0xFFEFEFEF);
	guiGraphics.fill(bx, by, bx + 1, by + 16, 0xFFEFEFEF);
	guiGraphics.fill(bx + 15, by, bx + 16, by + 16, 0xFF4F4F4F);
	guiGraphics.fill(bx, by + 15, bx + 16, by + 16, 0xFF4F4F4F);

	// Dark body.
	guiGraphics.fill(bx + 2, by + 2, bx + 14, by + 14, 0xFF9F9F9F);

	// Shackle/bar.
	guiGraphics.fill(bx + 5, by + 3, bx + 11, by + 4, 0xFFE8E8E8);
	guiGraphics.fill(bx + 4, by + 4, bx + 6, by + 9, 0xFFE8E8E8);
	guiGraphics.fill(bx + 10, by + 4, bx + 12, by + 9, 0xFF3D3D3D);
	guiGraphics.fill(bx + 6, by + 4, bx + 10, by + 5, 0xFF3D3D3D);

	// Lock body/highlight.
	guiGraphics.fill(bx + 4, by + 8, bx + 13, by + 14, 0xFF5E5E5E);
	guiGraphics.fill(bx + 5, by + 9, bx + 12, by + 13, 0xFFD7D7D7);
	guiGraphics.fill(bx + 8, by + 10, bx + 10, by + 12, 0xFF202020);
	guiGraphics.fill(bx + 9, by + 12, bx + 10, by + 14, 0xFF202020);
}

private void drawRewardUnlockIcon(GuiGraphics guiGraphics, int x, int y, boolean unlocked) {
	// Padlock-style icon used for fishing-slot rows in the reward list, where the unlocked flag
	// picks the lighter palette.
	int light = unlocked ? 0xFFE6E6E6 : 0xFF8A8A8A;
	int mid = unlocked ? 0xFFBDBDBD : 0xFF696969;
	int dark = unlocked ? 0xFF4A4A4A : 0xFF3F3F3F;
	int black = 0xFF222222;

	guiGraphics.fill(x + 7, y + 1, x + 13, y + 3, light);
	guiGraphics.fill(x + 12, y + 2, x + 14, y + 5, light);
	guiGraphics.fill(x + 13, y + 5, x + 15, y + 8, light);
	guiGraphics.fill(x + 5, y + 4, x + 7, y + 8, light);
	guiGraphics.fill(x + 7, y + 3, x + 12, y + 4, dark);
	guiGraphics.fill(x + 12, y + 5, x + 13, y + 8, dark);
	guiGraphics.fill(x + 3, y + 8, x + 13, y + 15, dark);
	guiGraphics.fill(x + 4, y + 9, x + 12, y + 14, mid);
	guiGraphics.fill(x + 4, y + 9, x + 12, y + 10, light);
	guiGraphics.fill(x + 8, y + 10, x + 10, y + 12, black);
	guiGraphics.fill(x + 9, y + 12, x + 10, y + 15, black);
}
private int rewardButtonX() {
	// Resolves to leftPos + 298, to the right of the XP bar, and rewardButtonY puts the button at
	// topPos + 136.
	return this.leftPos + XP_BAR_X + XP_BAR_W + 8;
}

private int rewardButtonY() {
	return this.topPos + this.imageHeight - 15;
}

private int rewardPanelX() {
	// The panel occupies x 16 to 244 and y 16 to 144 relative to the screen, over the main area
	// only.
	return this.leftPos + 16;
}

private int rewardPanelY() {
	return this.topPos + 16;
}

private int rewardPanelW() {
	return 228;
}

private int rewardPanelH() {
	return 128;
}

private int maxRewardScroll() {
	// With 26 rewards and 9 visible rows this is 17.
	return Math.max(0, REWARD_LEVELS.length - REWARD_VISIBLE_ROWS);
}

private String rewardText(int type, int level) {
	if (type == 0) return "Fishing Slot +1";
	if (type == 1) return "Upgrade Slot +1";
	if (type == 3) return "MysteryGift";
	return "Reward";
}

private ItemStack rewardIcon(int type) {
	// Type 0 gets an empty stack because renderRewardPanel draws drawRewardUnlockIcon for it
	// instead.
	if (type == 1) return new ItemStack(LostSagaItemModItems.UP_LURE.get());
	if (type == 3) return new ItemStack(net.mcreator.lostsagaitem.init.LostSagaItemModItems.MYSTERY_GIFT.get());
	return ItemStack.EMPTY;
}

private void renderRewardPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	int px = rewardPanelX(), py = rewardPanelY(), pw = rewardPanelW(), ph = rewardPanelH();
	// Flushes pending batched drawing so that turning off the depth test applies only to the
	// panel's own fills, text and items.
	guiGraphics.flush();
	com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
	// A 2 px grey border behind the bevelled panel fills the cut corners so the screen below does
	// not show through.
	guiGraphics.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFC6C6C6);
	drawVanillaPanel(guiGraphics, px, py, pw, ph);
	String title = "Fishing Level Rewards";
	boolean backHover = inside(mouseX, mouseY, px + 8, py + 8, 38, 16);
	drawButton(guiGraphics, px + 8, py + 8, 38, 16, "Back", backHover, true);
	guiGraphics.drawString(this.font, title, px + (pw - this.font.width(title)) / 2, py + 13, 0xFF404040, false);
	// Clamps the scroll and writes it back, so a stale value cannot index past the arrays.
	int start = Math.max(0, Math.min(rewardScroll, maxRewardScroll()));
	rewardScroll = start;
	// Nine 10 px rows span py+32 to py+122, within the 128 px panel height.
	int listX = px + 12, listY = py + 32, rowH = 10;
	int playerLevel = menu.getFishLevel();
	for (int row = 0; row < REWARD_VISIBLE_ROWS; row++) {
		int idx = start + row;
		if (idx < 0 || idx >= REWARD_LEVELS.length) break;
		int level = REWARD_LEVELS[idx];
		int type = REWARD_TYPES[idx];
		// A reward counts as unlocked once the menu's fish level is at least its required level.
		boolean unlocked = playerLevel >= level;
		int ry = listY + row * rowH;
		if (type == 0) {
			// Icons start 4 px above the text row so the 16 px icon roughly centres on the 8 px
			// line.
			drawRewardUnlockIcon(guiGraphics, listX + 3, ry - 4, unlocked);
		} else {
			guiGraphics.renderItem(rewardIcon(type), listX + 3, ry - 4);
		}
		String lv = "Level " + level;
	guiGraphics.drawString(this.font, lv, listX + 28, ry, unlocked ? 0xFFFFFFFF : 0xFF555555, false);
	Component rewardName = Component.literal(rewardText(type, level));
	if (type == 1 || type == 3) {
		rewardName = rewardName.copy().withStyle(ChatFormatting.BOLD);
	}
	int rewardX = listX + 82;
	// Text starts at px+94, which leaves 228-18-94 = 116 px before the scrollbar, and longer text
	// is cut to that width.
	int maxRewardW = px + pw - 18 - rewardX;
	String rewardString = rewardName.getString();
	if (this.font.width(rewardString) > maxRewardW) {
		rewardString = this.font.plainSubstrByWidth(rewardString, maxRewardW);
	}
	// Truncation produced a plain string, so the bold style is copied back from the original
	// component.
	guiGraphics.drawString(this.font, Component.literal(rewardString).withStyle(rewardName.getStyle()), rewardX, ry, unlocked ? 0xFFFFFFFF : 0xFF777777, false);
	}
	if (maxRewardScroll() > 0) {
		int barX = px + pw - 9;
		int barY = listY;
		// Here barH is 88 and knobH is max(12, (int)(88*9/26)) = 30. The knob moves
		// round(58*scroll/17) px, so it reaches the bottom at scroll 17.
		int barH = REWARD_VISIBLE_ROWS * rowH - 2;
		guiGraphics.fill(barX, barY, barX + 4, barY + barH, 0xFF777777);
		int knobH = Math.max(12, (int)(barH * (REWARD_VISIBLE_ROWS / (float)REWARD_LEVELS.length)));
		int knobY = barY + Math.round((barH - knobH) * (rewardScroll / (float)maxRewardScroll()));
		guiGraphics.fill(barX, knobY, barX + 4, knobY + knobH, 0xFFFFFFFF);
	}
	com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
}

@Override
protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
int x0 = this.leftPos;
int y0 = this.topPos;

// Resets the tint and enables blending so that alpha fills, such as the 0xAA lock overlay and the
// XP ticks, draw translucent.
RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
RenderSystem.enableBlend();
RenderSystem.defaultBlendFunc();

drawVanillaPanel(guiGraphics, x0, y0, TOTAL_W, this.imageHeight);
// A dark line followed by a light line at SIDE_X forms a groove between the main area and the side
// panel.
guiGraphics.fill(x0 + SIDE_X - 1, y0 + 6, x0 + SIDE_X, y0 + this.imageHeight - 7, 0xFF8A8A8A);
guiGraphics.fill(x0 + SIDE_X, y0 + 6, x0 + SIDE_X + 1, y0 + this.imageHeight - 7, 0xFFE7E7E7);

// Top: vanilla-style Sell button and vanilla-style close X.
boolean locked = isGachaLocked(); boolean closeHover = inside(mouseX, mouseY, x0 + CLOSE_BUTTON_X, y0 + CLOSE_BUTTON_Y, CLOSE_BUTTON_W, CLOSE_BUTTON_H); drawButton(guiGraphics, x0 + CLOSE_BUTTON_X, y0 + CLOSE_BUTTON_Y, CLOSE_BUTTON_W, CLOSE_BUTTON_H, "X", closeHover, !locked);
// The label shows "Stop" while selling, and both top buttons draw disabled while a roll blocks
// them.
boolean sellHover = inside(mouseX, mouseY, x0 + SELL_BUTTON_X, y0 + SELL_BUTTON_Y, SELL_BUTTON_W, SELL_BUTTON_H); drawButton(guiGraphics, x0 + SELL_BUTTON_X, y0 + SELL_BUTTON_Y, SELL_BUTTON_W, SELL_BUTTON_H, menu.isSelling() ? "Stop" : "Sell", sellHover, !locked);

// Right menu: draw Worm and Lunar bait choices.
drawBaitChoice(guiGraphics, x0 + WORM_BOX_X, y0 + BAIT_BOX_Y, new ItemStack(LostSagaItemModItems.WORM_BAIT.get()), menu.getWormCount(), menu.getSelectedBait() == 2);
// A selected bait value of 2 highlights worm and 1 highlights lunar. mouseClicked sends 101 for
// worm and 100 for lunar.
drawBaitChoice(guiGraphics, x0 + LUNAR_BOX_X, y0 + BAIT_BOX_Y, new ItemStack(LostSagaItemModItems.LUNAR_BAIT.get()), menu.getLunarCount(), menu.getSelectedBait() == 1);

// 1x5 preview/gacha slots under the bait choices.
for (int i = 0; i < PREVIEW_SLOT_COUNT; i++) {
drawSafeSlot(guiGraphics, x0 + PREVIEW_SLOTS_X + i * 18, y0 + PREVIEW_SLOTS_Y);
}

// 10x5 fishing slots. Slots beyond the active count are locked.
int activeSlots = menu.getActiveFishSlots();
// Index i maps to row i/10 and column i%10. For example, i=23 lands at row 2, column 3, which is
// (x0+60, y0+45).
for (int i = 0; i < 50; i++) {
int row = i / 10;
int col = i % 10;
int sx = x0 + 6 + col * 18;
int sy = y0 + 9 + row * 18;
drawSafeSlot(guiGraphics, sx, sy);
if (i >= activeSlots) {
	// A locked slot gets a translucent dark overlay and then the gray lock button.
	guiGraphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xAA303030);
	drawLockIcon(guiGraphics, sx, sy);
}
}

// Bottom XP bar.
int xpX = x0 + XP_BAR_X;
int xpY = y0 + this.imageHeight - 13;
// The level is padded to two digits, so level 7 reads "Level 07", drawn 2 px above the bar at
// topPos + 138.
String lvText = "Level " + String.format("%02d", menu.getFishLevel());
guiGraphics.drawString(this.font, lvText, x0 + 8, xpY - 2, 0xFF55FFFF, true);
drawBlueXpBar(guiGraphics, xpX, xpY, XP_BAR_W, menu.getFishXp(), menu.getFishXpNeed());

	boolean rewardHover = inside(mouseX, mouseY, rewardButtonX(), rewardButtonY(), REWARD_BUTTON_W, REWARD_BUTTON_H);
	drawButton(guiGraphics, rewardButtonX(), rewardButtonY(), REWARD_BUTTON_W, REWARD_BUTTON_H, "?", rewardHover, true);

RenderSystem.disableBlend();
}

@Override
public boolean mouseClicked(double mouseX, double mouseY, int button) {
	// Left clicks are tested in order: the reward toggle, then the open panel, then bait, close
	// and sell. Anything else falls through to the container's normal slot handling.
	if (button == 0) {
		if (inside((int) mouseX, (int) mouseY, rewardButtonX(), rewardButtonY(), REWARD_BUTTON_W, REWARD_BUTTON_H)) {
			this.rewardPanelOpen = !this.rewardPanelOpen;
			return true;
		}
		if (rewardPanelOpen) {
			int px = rewardPanelX(), py = rewardPanelY(), pw = rewardPanelW(), ph = rewardPanelH();
			if (inside((int) mouseX, (int) mouseY, px + 8, py + 8, 38, 16)) { rewardPanelOpen = false; return true; }
			// Any click inside the open panel is consumed, so slots underneath it cannot be
			// clicked.
			if (inside((int) mouseX, (int) mouseY, px, py, pw, ph)) return true;
		}
		// Right-side bait choice. Click once to select. Hover shows the count.
		if (inside((int) mouseX, (int) mouseY, this.leftPos + WORM_BOX_X, this.topPos + BAIT_BOX_Y, 20, 20)) {
			// The click sends a button id to the server, and the highlight changes only when the
			// menu reports a new selected bait.
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 101);
			return true;
		}
		if (inside((int) mouseX, (int) mouseY, this.leftPos + LUNAR_BOX_X, this.topPos + BAIT_BOX_Y, 20, 20)) {
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
			return true;
		}
		boolean locked = isGachaLocked();
		if (inside((int) mouseX, (int) mouseY, this.leftPos + CLOSE_BUTTON_X, this.topPos + CLOSE_BUTTON_Y, CLOSE_BUTTON_W, CLOSE_BUTTON_H)) {
			// While locked, the click is still consumed but the container stays open.
			if (!locked) this.minecraft.player.closeContainer();
			return true;
		}
		if (inside((int) mouseX, (int) mouseY, this.leftPos + SELL_BUTTON_X, this.topPos + SELL_BUTTON_Y, SELL_BUTTON_W, SELL_BUTTON_H)) {
			if (!locked) this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 102);
			return true;
		}
	}
	return super.mouseClicked(mouseX, mouseY, button);
}

@Override
public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
	if (rewardPanelOpen) {
		int px = rewardPanelX(), py = rewardPanelY(), pw = rewardPanelW(), ph = rewardPanelH();
		if (inside((int) mouseX, (int) mouseY, px, py, pw, ph)) {
			// Each scroll event moves exactly one row in its direction, whatever its magnitude.
			if (scrollY < 0) rewardScroll++;
			if (scrollY > 0) rewardScroll--;
			rewardScroll = Math.max(0, Math.min(maxRewardScroll(), rewardScroll));
			return true;
		}
	}
	return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
}

@Override
public boolean keyPressed(int key, int scanCode, int modifiers) {
	// Key 256 is GLFW's Escape. It closes the reward panel first, otherwise closes the container
	// unless locked, and is always consumed so the default handler cannot close the screen during
	// a roll.
	if (key == 256) {
		if (rewardPanelOpen) { rewardPanelOpen = false; return true; }
		if (!isGachaLocked()) {
			this.minecraft.player.closeContainer();
		}
		return true;
	}
	// During a roll, the inventory key is also swallowed so the default handler cannot close the
	// screen.
	if (isGachaLocked() && this.minecraft.options.keyInventory.matches(key, scanCode)) {
		return true;
	}
	return super.keyPressed(key, scanCode, modifiers);
}

@Override
protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
}
}
