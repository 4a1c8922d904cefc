/*
 * Draws a detector container screen from the menu's getters each frame. The painted panel holds a
 * scaled item preview, an energy battery, a fill slot frame, five upgrade slot frames and the
 * player inventory grid. A "?" button toggles a scrollable rewards panel built from two parallel
 * arrays, where a row counts as unlocked once the menu's relic level reaches it. The
 * rewardPanelOpen flag is shared by the render, click, scroll and key handlers. While it is true,
 * the panel is drawn above the slots, tooltips are skipped, and every click and scroll is consumed
 * so the container underneath cannot be used.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MetalDetectorScreen extends AbstractContainerScreen<MetalDetectorMenu> {
	/**
	 * Vanilla 18x18 slot sprite that drawSlot places one pixel up and left of each 16x16 item
	 * position, so the frame surrounds the item.
	 */
	private static final ResourceLocation SLOT_SPRITE = ResourceLocation.parse("minecraft:container/slot");
	private static final ResourceLocation ENERGY_REDSTONE = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/energyredstone.png");
	private static final int MAIN_W = 176;
	private static final int MAIN_H = 228;

	private static final int XP_BAR_X = 60;
	private static final int XP_BAR_W = 88;

	private boolean rewardPanelOpen = false;
	/**
	 * Index of the first visible reward row, kept within 0..maxRewardScroll() by the scroll
	 * handler and again by renderRewardPanel.
	 */
	private int rewardScroll = 0;
	/**
	 * Nine rows at 15 px each fill the list area; with 19 entries this leaves 10 scroll steps.
	 */
	private static final int REWARD_VISIBLE_ROWS = 9;

	/**
	 * Parallel to REWARD_TYPES: entry i pairs a level threshold with a reward type. Both arrays
	 * hold 19 entries and must stay the same length, because renderRewardPanel bounds-checks its
	 * index only against REWARD_LEVELS.
	 */
	private static final int[] REWARD_LEVELS = new int[] {3, 5, 10, 15, 20, 25, 30, 35, 45, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100};
	private static final int[] REWARD_TYPES = new int[] {0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	// 0 = Slot, 1 = Energy +50%, 2 = MysteryGift

	public MetalDetectorScreen(MetalDetectorMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		this.imageWidth = MAIN_W;
		this.imageHeight = MAIN_H;
		this.titleLabelY = 6;
		// Puts the inventory label just above the first inventory frame row, which starts at y
		// 146.
		this.inventoryLabelY = 134;
	}

	@Override
	public void init() {
		super.init();
		// Recomputed after super.init() so the 176x228 image is centred. For example, a width of
		// 480 gives leftPos (480-176)/2 = 152.
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(g, mouseX, mouseY, partialTicks);
		// super.render runs renderBg and then draws the slots and their items, so anything drawn
		// after this call sits on top of them.
		super.render(g, mouseX, mouseY, partialTicks);

		// 奖励面板和它的内容必须画在 Slot 前面，否则它会被压在底层物品槽后面。
		if (this.rewardPanelOpen) {
			g.pose().pushPose();
			// The large z offset, together with the depth test being switched off inside
			// renderRewardPanel, lets the panel cover the slot items drawn by super.render.
			g.pose().translate(0.0F, 0.0F, 1500.0F);
			this.renderRewardPanel(g, mouseX, mouseY);
			g.pose().popPose();
		} else {
			// Tooltips are shown only while the panel is closed, so hovering a hidden slot behind
			// the panel never pops up its item tooltip.
			this.renderTooltip(g, mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		int x = this.leftPos;
		int y = this.topPos;
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		drawVanillaPanel(g, x, y, MAIN_W, MAIN_H);
		// Detector Preview 区域使用透明预览框，只保留边框和浅色衬底。
		drawTransparentPreview(g, x + 8, y + 19, 84, 86);
		// Roughly the centre of the 84x86 preview box that starts at (8, 19): 8 + 84/2 = 50.
		drawDetectorPreview(g, x + 50, y + 61, partialTicks);
		drawBattery(g, x + 122, y + 25, 40, 66);
		drawRedstoneHint(g, x + 134, y + 116);
		drawUpgradeSlotFrames(g, x, y);
		drawInventorySlotFrames(g, x, y);

		g.drawString(this.font, this.detectorTitle(), x + 8, y + 7, 0xFF404040, false);
		g.drawString(this.font, "Energy", x + 122, y + 7, 0xFF404040, false);
		String fillLabel = "Fill";
		// Centres "Fill" over the 18 px wide fill slot that starts at x + 134.
		g.drawString(this.font, fillLabel, x + 134 + (18 - this.font.width(fillLabel)) / 2, y + 106, 0xFF404040, false);
		g.drawString(this.font, "Upgrades", x + 8, y + 106, 0xFF404040, false);

		// ? 按钮。
		boolean rewardHover = this.inside(mouseX, mouseY, this.rewardButtonX(), this.rewardButtonY(), this.rewardButtonW(), this.rewardButtonH());
		// rewardButtonX/Y already include leftPos/topPos, so hover is tested directly against
		// screen mouse coordinates.
		this.drawButton(g, this.rewardButtonX(), this.rewardButtonY(), this.rewardButtonW(), this.rewardButtonH(), "?", rewardHover, true);
		RenderSystem.disableBlend();
	}

	private void drawVanillaPanel(GuiGraphics g, int x, int y, int w, int h) {
		// 这里用 fill 近似原版容器面板的边框和底色。
		g.fill(x, y, x + w, y + h, 0xFFC6C6C6);
		g.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
		g.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
		g.fill(x + w - 2, y + 1, x + w, y + h, 0xFF555555);
		g.fill(x + 1, y + h - 2, x + w, y + h, 0xFF555555);
	}

	private void drawTransparentPreview(GuiGraphics g, int x, int y, int w, int h) {
		// Translucent border and a faint backing behind the preview model.
		g.fill(x, y, x + w, y + 1, 0xAAFFFFFF);
		g.fill(x, y, x + 1, y + h, 0xAAFFFFFF);
		g.fill(x + w - 1, y, x + w, y + h, 0xAA555555);
		g.fill(x, y + h - 1, x + w, y + h, 0xAA555555);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0x12000000);
	}

	private void drawDetectorPreview(GuiGraphics g, int centerX, int centerY, float partialTicks) {
		ItemStack stack = this.menu.getDetectorPreviewStack();
		if (stack.isEmpty()) return;
		// 以预览框中心为原点放大绘制检测器模型。
		g.pose().pushPose();
		// The z of 300 lifts the model above the backing fill. Drawing at -8,-8 centres the 16 px
		// item on the origin, so after scaling by 4.55 it spans about 73 px around the box centre.
		g.pose().translate(centerX, centerY, 300.0F);
		float scale = 4.55F;
		g.pose().scale(scale, scale, 1.0F);
		g.renderItem(stack, -8, -8);
		g.pose().popPose();
	}

	private String detectorTitle() {
		ItemStack stack = this.menu.getDetectorPreviewStack();
		// Any stack that RelicDetectorData.isDetector rejects, and any detector not matched below,
		// falls back to the default title.
		if (!RelicDetectorData.isDetector(stack)) return "Metal Detector";
		if (stack.getItem() == LostSagaItemModItems.METAL_ENDER.get()) return "Ender Detector";
		if (stack.getItem() == LostSagaItemModItems.METAL_DIAMOND.get()) return "Shiny Detector";
		if (stack.getItem() == LostSagaItemModItems.METAL_RED.get()) return "Power Detector";
		if (stack.getItem() == LostSagaItemModItems.METAL_GOLD.get()) return "Elite Detector";
		return "Metal Detector";
	}

	private void drawBattery(GuiGraphics g, int x, int y, int w, int h) {
		boolean unlimited = RelicDetectorData.isPowerDetector(this.menu.getDetectorPreviewStack());
		int energy = this.menu.getEnergyTicks();
		// Clamped to at least 1 so the ratio below never divides by zero when the menu reports a
		// maximum of 0.
		int max = Math.max(1, this.menu.getMaxEnergyTicks());
		// A power detector always shows a full bar. Otherwise the ratio is clamped to 0..1, so
		// energy above the maximum never overflows the bar.
		float ratio = unlimited ? 1.0F : Math.max(0.0F, Math.min(1.0F, (float) energy / max));
		g.fill(x, y, x + w, y + h, 0xFF202020);
		g.fill(x + 12, y - 5, x + w - 12, y, 0xFF202020);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xFF3B3B3B);
		// The fill grows upward inside the inner h-8 pixels. With h = 66 that is 58 px, so a ratio
		// of 0.5 fills 29 px.
		int fillH = Math.round((h - 8) * ratio);
		// Red at 18% or below, yellow at 45% or below, green above that.
		int color = ratio <= 0.18F ? 0xFFE33B2F : ratio <= 0.45F ? 0xFFFFC928 : 0xFF41E15D;
		if (fillH > 0) g.fill(x + 5, y + h - 5 - fillH, x + w - 5, y + h - 5, color);

		// Both values are shown as percentages of 20000 ticks. For example, energy 10000 gives 50%
		// and a max of 30000 gives 150%. The max percentage never drops below 1.
		int currentPct = Math.max(0, Math.round(energy / 20000.0F * 100.0F));
		int maxPct = Math.max(1, Math.round(max / 20000.0F * 100.0F));
		String text = unlimited ? "Unlimited" : currentPct + "% / " + maxPct + "%";
		g.drawString(this.font, text, x + (w - this.font.width(text)) / 2, y + h + 4, 0xFF303030, false);
	}

	private void drawRelicLevelBar(GuiGraphics g, int x0, int y0) {
		int level = this.menu.getRelicLevel();
		int xp = this.menu.getRelicXp();
		int need = Math.max(1, this.menu.getRelicXpNeed());
		int xpX = x0 + XP_BAR_X;
		int xpY = y0 + 96;
		String lvText = "Level " + String.format("%02d", level);
		g.drawString(this.font, lvText, x0 + 8, xpY - 2, 0xFF1D8BFF, false);
		this.drawBlueXpBar(g, xpX, xpY, XP_BAR_W, xp, need);
	}

	private void drawBlueXpBar(GuiGraphics g, int x, int y, int w, int xp, int need) {
		int h = 5;
		xp = Math.max(0, Math.min(need, xp));
		int fill = Math.max(0, Math.min(w - 2, Math.round((w - 2) * ((float) xp / need))));
		g.fill(x, y, x + w, y + h, 0xFF101820);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF26313B);
		if (fill > 0) {
			g.fill(x + 1, y + 1, x + 1 + fill, y + h - 2, 0xFF1D8BFF);
			g.fill(x + 1, y + 1, x + 1 + fill, y + 2, 0xFF77DFFF);
			g.fill(x + 1, y + h - 2, x + 1 + fill, y + h - 1, 0xFF0A55B8);
		}
	}

	private void drawUpgradeSlotFrames(GuiGraphics g, int x0, int y0) {
		int active = this.menu.getActiveUpgradeSlots();
		// Frames with index >= active get the dark locked overlay. For example, active = 2 leaves
		// frames 0 and 1 plain and greys out 2 to 4.
		for (int i = 0; i < 5; i++) {
			int x = x0 + 10 + i * 18;
			int y = y0 + 116;
			this.drawSlot(g, x - 1, y - 1, i < active);
		}
	}

	private void drawInventorySlotFrames(GuiGraphics g, int x0, int y0) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Three rows start at y 146, 18 px apart. The hotbar row below sits at 204,
				// leaving a 4 px gap after the third row ends at 200.
				this.drawSlot(g, x0 + 8 + col * 18 - 1, y0 + 146 + row * 18 - 1, true);
			}
		}
		for (int col = 0; col < 9; col++) {
			this.drawSlot(g, x0 + 8 + col * 18 - 1, y0 + 204 - 1, true);
		}
	}

	private void drawRedstoneHint(GuiGraphics g, int x, int y) {
		boolean unlimited = RelicDetectorData.isPowerDetector(this.menu.getDetectorPreviewStack());
		// A power detector needs no refuelling, so its frame is greyed and an infinity sign
		// replaces the redstone icon.
		drawSlot(g, x - 1, y - 1, !unlimited);
		if (!unlimited) {
			g.blit(ENERGY_REDSTONE, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
		} else {
			String text = "∞";
			g.drawString(this.font, text, x + 5, y + 5, 0xFF404040, false);
		}
	}

	private void renderFillSlotFrontIcon(GuiGraphics g) {
	}


	private void drawSlot(GuiGraphics g, int x, int y, boolean active) {
		g.blitSprite(SLOT_SPRITE, x, y, 18, 18);
		// Inactive slots get a dark inset over the sprite with a lighter top-left edge, so they
		// read as locked.
		if (!active) {
			g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF202020);
			g.fill(x + 2, y + 2, x + 16, y + 16, 0xFF303030);
			g.fill(x + 2, y + 2, x + 16, y + 3, 0xFF5B5B5B);
			g.fill(x + 2, y + 2, x + 3, y + 16, 0xFF5B5B5B);
		}
	}

	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
		// Disabled takes priority over hovered when picking the background colour.
		int bg = !enabled ? 0xFF9C9C9C : hovered ? 0xFFE0E0E0 : 0xFFC0C0C0;
		int textColor = enabled ? 0xFF404040 : 0xFF5B5B5B;
		g.fill(x, y, x + w, y + h, bg);
		g.fill(x, y, x + w, y + 1, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
		g.fill(x, y, x + 1, y + h, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
		g.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
		g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
		int tw = this.font.width(text);
		// Vertical centring assumes an 8 px glyph height. For example, h = 16 places the text 4 px
		// down.
		g.drawString(this.font, text, x + (w - tw) / 2, y + (h - 8) / 2, textColor, false);
	}

	private boolean inside(int mx, int my, int x, int y, int w, int h) {
		// Half-open bounds: the last column hit is x + w - 1, so adjacent areas never both match.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private int rewardButtonX() {
		// Sits 3 px right of the 18 px fill slot at 134, at x 155. At 12 px wide it ends at 167,
		// inside the 176 px panel.
		return this.leftPos + 134 + 18 + 3;
	}

	private int rewardButtonY() {
		return this.topPos + 116 + 2;
	}

	private int rewardButtonW() {
		return 12;
	}

	private int rewardButtonH() {
		return 12;
	}

	private int rewardPanelX() {
		// With width 212, the panel overhangs the 176 px main image by 18 px on both the left and
		// the right.
		return this.leftPos - 18;
	}

	private int rewardPanelY() {
		return this.topPos + 16;
	}

	private int rewardPanelW() {
		return 212;
	}

	private int rewardPanelH() {
		return 170;
	}

	private int maxRewardScroll() {
		// 19 levels minus 9 visible rows gives 10. The result is 0 when every row fits.
		return Math.max(0, REWARD_LEVELS.length - REWARD_VISIBLE_ROWS);
	}

	private String rewardText(int type, int level) {
		if (type == 0) return "Slot +" + this.slotRewardValue(level);
		if (type == 1) return "Energy +50%";
		if (type == 2) return "MysteryGift";
		return "Reward";
	}

	private int slotRewardValue(int level) {
		// The threshold is checked from the highest down. For example, level 15 gives 3 and level
		// 3 gives 1, so the table's slot rewards at 3, 5, 10, 20 and 30 read +1 to +5.
		if (level >= 30) return 5;
		if (level >= 20) return 4;
		if (level >= 10) return 3;
		if (level >= 5) return 2;
		return 1;
	}

	private net.minecraft.world.item.ItemStack rewardIcon(int type) {
		// Only type 2 uses an item icon. Types 0 and 1 are painted by the fill-based icon methods,
		// and any other type gets an empty stack.
		if (type == 2) return new net.minecraft.world.item.ItemStack(LostSagaItemModItems.MYSTERY_GIFT.get());
		return net.minecraft.world.item.ItemStack.EMPTY;
	}

	private void drawRewardUnlockIcon(GuiGraphics g, int x, int y, boolean unlocked) {
		// 用 fill 逐块绘制的开锁图标，颜色随解锁状态切换。
		int light = unlocked ? 0xFFE6E6E6 : 0xFF8A8A8A;
		int mid = unlocked ? 0xFFBDBDBD : 0xFF696969;
		int dark = unlocked ? 0xFF4A4A4A : 0xFF3F3F3F;
		int black = 0xFF222222;
		g.fill(x + 7, y + 1, x + 13, y + 3, light);
		g.fill(x + 12, y + 2, x + 14, y + 5, light);
		g.fill(x + 13, y + 5, x + 15, y + 8, light);
		g.fill(x + 5, y + 4, x + 7, y + 8, light);
		g.fill(x + 7, y + 3, x + 12, y + 4, dark);
		g.fill(x + 12, y + 5, x + 13, y + 8, dark);
		g.fill(x + 3, y + 8, x + 13, y + 15, dark);
		g.fill(x + 4, y + 9, x + 12, y + 14, mid);
		g.fill(x + 4, y + 9, x + 12, y + 10, light);
		g.fill(x + 8, y + 10, x + 10, y + 12, black);
		g.fill(x + 9, y + 12, x + 10, y + 15, black);
	}

	private void drawRewardBatteryIcon(GuiGraphics g, int x, int y, boolean unlocked) {
		// 用 fill 逐块绘制的电池图标，解锁后内部为绿色，未解锁为灰色。
		int shell = unlocked ? 0xFF151515 : 0xFF353535;
		int inner = unlocked ? 0xFF2DEB5A : 0xFF777777;
		int shine = unlocked ? 0xFF90FFA6 : 0xFF9A9A9A;
		g.fill(x + 1, y + 4, x + 13, y + 14, shell);
		g.fill(x + 13, y + 7, x + 15, y + 11, shell);
		g.fill(x + 3, y + 6, x + 11, y + 12, inner);
		g.fill(x + 3, y + 6, x + 11, y + 7, shine);
		g.fill(x + 2, y + 5, x + 3, y + 13, 0xFF000000);
		g.fill(x + 11, y + 5, x + 12, y + 13, 0xFF000000);
	}

	private void renderRewardPanel(GuiGraphics g, int mouseX, int mouseY) {
		int px = this.rewardPanelX();
		int py = this.rewardPanelY();
		int pw = this.rewardPanelW();
		int ph = this.rewardPanelH();
		// Pending batched draws are flushed while depth testing is still on, so only the panel
		// drawn after this is rendered without it.
		g.flush();
		RenderSystem.disableDepthTest();
		// 奖励面板使用与背包相同的原版 GUI 风格。
		g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFC6C6C6);
		this.drawVanillaPanel(g, px, py, pw, ph);

		// 关闭按钮为原版按钮风格的 Back 文本按钮。
		boolean backHover = this.inside(mouseX, mouseY, px + 8, py + 8, 38, 16);
		this.drawButton(g, px + 8, py + 8, 38, 16, "Back", backHover, true);
		
		String title = "Relic Hunting Rewards";
		g.drawString(this.font, title, px + 55, py + 13, 0xFF404040, false);

		// Clamps and stores the scroll value before use, so a stale value can never index past the
		// arrays.
		int start = Math.max(0, Math.min(this.rewardScroll, this.maxRewardScroll()));
		this.rewardScroll = start;
		int listX = px + 12;
		int listY = py + 32;
		int rowH = 15;
		int playerLevel = this.menu.getRelicLevel();

		for (int row = 0; row < REWARD_VISIBLE_ROWS; row++) {
			int idx = start + row;
			// Stops early if fewer than nine entries remain after start.
			if (idx < 0 || idx >= REWARD_LEVELS.length) break;
			int level = REWARD_LEVELS[idx];
			int type = REWARD_TYPES[idx];
			// Unlocked rows get a light tint and white text, locked rows a dark tint and grey
			// text.
			boolean unlocked = playerLevel >= level;
			int ry = listY + row * rowH;
			g.fill(listX, ry - 1, px + pw - 12, ry + rowH - 1, unlocked ? 0x33FFFFFF : 0x33000000);
			if (type == 0) {
				drawRewardUnlockIcon(g, listX + 3, ry - 1, unlocked);
			} else if (type == 1) {
				drawRewardBatteryIcon(g, listX + 3, ry - 1, unlocked);
			} else {
				g.renderItem(this.rewardIcon(type), listX + 3, ry - 1);
			}
			String lv = "Level " + level;
			g.drawString(this.font, lv, listX + 30, ry + 2, unlocked ? 0xFFFFFFFF : 0xFF555555, false);
			String reward = this.rewardText(type, level);
			int rewardX = listX + 94;
			// Reward text is cut to the space left before the scrollbar at px + pw - 9, so long
			// text never draws over it.
			int maxRewardW = px + pw - 18 - rewardX;
			if (this.font.width(reward) > maxRewardW) {
				reward = this.font.plainSubstrByWidth(reward, maxRewardW);
			}
			g.drawString(this.font, reward, rewardX, ry + 2, unlocked ? 0xFFFFFFFF : 0xFF777777, false);
		}

		if (this.maxRewardScroll() > 0) {
			int barX = px + pw - 9;
			int barY = listY;
			int barH = REWARD_VISIBLE_ROWS * rowH - 2;
			g.fill(barX, barY, barX + 4, barY + barH, 0xFF777777);
			// Knob height follows the visible share of rows, with a floor of 12 px. For example,
			// barH = 9*15-2 = 133 gives 133*9/19 = 63 px.
			int knobH = Math.max(12, (int) (barH * (REWARD_VISIBLE_ROWS / (float) REWARD_LEVELS.length)));
			// The knob moves across the remaining track in proportion to the scroll value. For
			// example, scroll 5 of 10 puts it (133-63)*0.5 = 35 px down.
			int knobY = barY + Math.round((barH - knobH) * ((float) this.rewardScroll / this.maxRewardScroll()));
			g.fill(barX, knobY, barX + 4, knobY + knobH, 0xFFFFFFFF);
		}
		// Restores the depth test that was turned off at the start of this method.
		RenderSystem.enableDepthTest();
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button == 0) {
			if (this.inside((int) mouseX, (int) mouseY, this.rewardButtonX(), this.rewardButtonY(), this.rewardButtonW(), this.rewardButtonH())) {
				// Checked before the panel branch, so clicking this area toggles the panel even
				// while the open panel covers the button.
				this.rewardPanelOpen = !this.rewardPanelOpen;
				return true;
			}
			if (this.rewardPanelOpen) {
				int px = this.rewardPanelX();
				int py = this.rewardPanelY();
				// Back 按钮命中区域。
				if (this.inside((int) mouseX, (int) mouseY, px + 8, py + 8, 38, 16)) {
					this.rewardPanelOpen = false;
				}
				// Left clicks anywhere else are consumed while the panel is open.
				return true;
			}
		}
		// Other mouse buttons are also swallowed while the panel is open, keeping slot interaction
		// blocked.
		if (this.rewardPanelOpen) return true;
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (this.rewardPanelOpen) {
			// Each scroll event moves one row no matter its magnitude. Negative scrollY moves down
			// the list.
			if (scrollY < 0) this.rewardScroll++;
			if (scrollY > 0) this.rewardScroll--;
			this.rewardScroll = Math.max(0, Math.min(this.maxRewardScroll(), this.rewardScroll));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// This key toggles the panel in both states and is never passed to super.
		if (key == 258) {
			this.rewardPanelOpen = !this.rewardPanelOpen;
			return true;
		}
		// This key only closes an open panel. When the panel is closed it falls through to
		// super.keyPressed.
		if (key == 256 && this.rewardPanelOpen) {
			this.rewardPanelOpen = false;
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		// Overridden so only the inventory label is drawn here; renderBg already draws the
		// detector title from detectorTitle().
		g.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, 0xFF404040, false);
	}
}
