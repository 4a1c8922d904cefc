/*
 * Animated reveal screen for a five-item starter gift, driven entirely by a client-side tick
 * counter, localTicks, that containerTick advances once per tick. Every visual and lock decision
 * is derived from that counter: slot i rolls random previews until tick (i+1)*24, then shows the
 * menu's stored reward, and the screen finishes at tick 128. renderBg draws the grid, render
 * layers the close button and tooltips on top, and containerTick plays the matching sounds. Mouse,
 * X and ESC closing are refused until the finish tick, with a soft click played instead.
 */
package net.mcreator.lostsagaitem.client.gui;

import java.util.Random;

import net.mcreator.lostsagaitem.StarterGiftHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.StarterGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Gift opening screen for the starter pack.
 *
 * Shows the five stored reward slots, rolling and revealing them one after another.
 * The close button stays locked until the final reveal completes.
 */
public class StarterGuiScreen extends AbstractContainerScreen<StarterGuiMenu> implements LostSagaItemModScreens.ScreenAccessor {
	private static final Random RANDOM = new Random();

	private final Level world;
	private final int x, y, z;
	private final Player entity;
	private boolean menuStateUpdateActive = false;

	private static final int REWARD_COUNT = 5;
	private static final int SLOT_SIZE = 26;
	private static final int SLOT_GAP_X = 13;
	private static final int ROLL_TICKS_PER_SLOT = 24;
	private static final int CLOSE_SIZE = 14;

	private int localTicks = 0;
	/**
	 * Last rolling index seen by containerTick, starting at -1 so the first tick records index 0
	 * without playing the slot-change sound.
	 */
	private int lastActiveIndex = -1;

	public StarterGuiScreen(StarterGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		this.imageWidth = 230;
		this.imageHeight = 166;
		// Hide vanilla container labels because this GUI is fully custom.
		this.inventoryLabelY = 10000;
		this.titleLabelY = 10000;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		menuStateUpdateActive = true;
		menuStateUpdateActive = false;
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// The counter is incremented before any check, so the first tick sees 1, and slot 0 is
		// revealed when the counter reaches 24.
		localTicks++;
		int active = getActiveRollingIndex();
		if (minecraft != null && minecraft.player != null) {
			// Light ticking sound while a slot is still rolling.
			if (localTicks <= getFinishTick() && localTicks % 2 == 0 && active < REWARD_COUNT) {
				minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.38F, 1.0F + RANDOM.nextFloat() * 0.45F);
			}
			// The orb sound marks each move to the next slot, at ticks 24, 48, 72, 96 and 120. The
			// first change, from -1 to 0, is silent.
			if (active != lastActiveIndex) {
				if (lastActiveIndex >= 0) {
					minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.65F, 1.55F);
				}
				lastActiveIndex = active;
			}
			// Uses equality so the level-up sound plays once, on tick 128.
			if (localTicks == getFinishTick()) {
				minecraft.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.75F, 1.22F);
			}
		}
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		// super.render draws renderBg and the container contents. The close button and tooltips
		// are drawn afterwards so they sit on top.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		renderCloseButton(guiGraphics, mouseX, mouseY);
		renderRewardTooltip(guiGraphics, mouseX, mouseY);
		if (isMouseOverClose(mouseX, mouseY)) {
			guiGraphics.renderTooltip(font, Component.literal(localTicks < getFinishTick() ? "Please wait..." : "Close"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int screenW = this.minecraft.getWindow().getGuiScaledWidth();
		int screenH = this.minecraft.getWindow().getGuiScaledHeight();
		// Translucent black wash over the whole scaled window, not just the panel, so the world
		// behind is dimmed.
		guiGraphics.fill(0, 0, screenW, screenH, 0x66000000);

		String title = localTicks < getFinishTick() ? "Opening Starterpack Gift..." : "Reward Obtained";
		int titleColor = localTicks < getFinishTick() ? 0xFFD7D7D7 : 0xFFFFDD66;
		guiGraphics.drawCenteredString(font, Component.literal(title), leftPos + imageWidth / 2, topPos + 16, titleColor);

		int startX = getGridStartX();
		int startY = topPos + 58;
		for (int i = 0; i < REWARD_COUNT; i++) {
			int sx = startX + i * (SLOT_SIZE + SLOT_GAP_X);
			int sy = startY;
			drawSlot(guiGraphics, sx, sy);

			ItemStack displayStack = getDisplayStack(i);
			if (!displayStack.isEmpty()) {
				guiGraphics.pose().pushPose();
				// Raising z to 250 keeps the item icons above the slot fills drawn in the same
				// pass. pushPose and popPose confine the shift to this item.
				guiGraphics.pose().translate(0f, 0f, 250f);
				guiGraphics.renderItem(displayStack, sx + 5, sy + 5);
				// Stack counts and durability bars appear only on real rewards, not on the rolling
				// previews or placeholder panes.
				if (isRevealed(i)) {
					guiGraphics.renderItemDecorations(font, displayStack, sx + 5, sy + 5);
				}
				guiGraphics.pose().popPose();
			}

			if (isActiveRollingIndex(i)) {
				drawActiveBorder(guiGraphics, sx, sy);
			}
			if (isJustRevealed(i)) {
				drawRevealPop(guiGraphics, sx, sy);
			}

			String label = getShortSlotLabel(i);
			guiGraphics.drawCenteredString(font, Component.literal(label), sx + SLOT_SIZE / 2, sy + SLOT_SIZE + 8, 0xFFD8D8D8);
		}

		String sub = localTicks < getFinishTick() ? getBottomText() : "Press X or ESC to close";
		int subColor = localTicks < getFinishTick() ? 0xFFF6F16A : 0xFFCCCCCC;
		guiGraphics.drawCenteredString(font, Component.literal(sub), leftPos + imageWidth / 2, topPos + 128, subColor);
	}

	private int getGridStartX() {
		// With 5 slots of 26 px and 4 gaps of 13 px, the row is 182 px wide. That leaves (230 -
		// 182) / 2 = 24 px of margin, so the grid starts at leftPos + 24.
		int totalW = REWARD_COUNT * SLOT_SIZE + (REWARD_COUNT - 1) * SLOT_GAP_X;
		return leftPos + (imageWidth - totalW) / 2;
	}

	private String getShortSlotLabel(int index) {
		return switch (index) {
			case 0 -> "Weapon";
			case 1 -> "Armor";
			case 2 -> "Helm";
			case 3 -> "Acc";
			case 4 -> "Medal";
			default -> "Reward";
		};
	}

	private int getRevealTick(int index) {
		// Slot i is revealed at the end of its own 24-tick window: index 0 at 24, and index 4 at
		// 120.
		return (index + 1) * ROLL_TICKS_PER_SLOT;
	}

	private int getFinishTick() {
		// The last reveal at 120 plus 8 extra ticks, so the final reveal pop has time to show
		// before closing unlocks at 128.
		return REWARD_COUNT * ROLL_TICKS_PER_SLOT + 8;
	}

	private boolean isRevealed(int index) {
		return localTicks >= getRevealTick(index);
	}

	private int getActiveRollingIndex() {
		// Once every slot is revealed this returns REWARD_COUNT (5), an index past the grid, so no
		// slot matches as active.
		if (localTicks >= REWARD_COUNT * ROLL_TICKS_PER_SLOT) {
			return REWARD_COUNT;
		}
		// Example: at tick 50, 50 / 24 = 2, so the helm slot is rolling. The clamp keeps the index
		// within 0..4 before tick 120.
		return Math.max(0, Math.min(REWARD_COUNT - 1, localTicks / ROLL_TICKS_PER_SLOT));
	}

	private boolean isActiveRollingIndex(int index) {
		// The revealed check excludes a slot at the exact tick its index becomes active. At tick
		// 48, index 2 is active but index 1 was revealed at 48, so only index 2 gets the border.
		return index == getActiveRollingIndex() && !isRevealed(index);
	}

	private boolean isJustRevealed(int index) {
		int delta = localTicks - getRevealTick(index);
		// True for the 9 ticks from the reveal tick through reveal tick + 8, for example ticks 24
		// to 32 for slot 0.
		return delta >= 0 && delta <= 8;
	}

	private ItemStack getDisplayStack(int index) {
		if (isRevealed(index)) {
			ItemStack reward = this.menu.getRewardStack(index);
			// A revealed slot with no stored reward shows a barrier item, so the empty result is
			// still visible.
			return reward.isEmpty() ? new ItemStack(Items.BARRIER) : reward;
		}
		if (!isActiveRollingIndex(index)) {
			return new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
		}
		// Dividing the ticks by 2 changes the preview every other tick. Adding index * 53 gives
		// each slot its own offset into the preview sequence. An empty preview falls back to the
		// gray pane.
		ItemStack preview = StarterGiftHandler.getClientRollingPreview(index, localTicks / 2 + index * 53);
		return preview.isEmpty() ? new ItemStack(Items.GRAY_STAINED_GLASS_PANE) : preview;
	}

	private String getBottomText() {
		int active = getActiveRollingIndex();
		// For 10 ticks after a slot is revealed, the bottom line shows that reward's name. At tick
		// 30, active is 1, slot 0 was revealed at 24, and 30 - 24 = 6 < 10.
		if (active > 0 && active <= REWARD_COUNT) {
			ItemStack previous = this.menu.getRewardStack(active - 1);
			if (!previous.isEmpty() && localTicks - getRevealTick(active - 1) < 10) {
				return previous.getHoverName().getString();
			}
		}
		// Otherwise the line cycles through five rolling captions, one every 5 ticks, regardless
		// of which slot is rolling.
		int mode = Math.abs(localTicks / 5) % 5;
		return switch (mode) {
			case 0 -> "Rolling weapon...";
			case 1 -> "Rolling armor...";
			case 2 -> "Rolling helmet...";
			case 3 -> "Rolling accessory...";
			default -> "Rolling starter medal...";
		};
	}

	private void drawSlot(GuiGraphics guiGraphics, int x, int y) {
		// Three nested fills give a dark outer edge, a light 1 px bevel and a dark 24 px interior,
		// into which the 16 px item is drawn at an offset of 5.
		guiGraphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF3D3D3D);
		guiGraphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFFB8B8B8);
		guiGraphics.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFF202020);
	}

	private void drawActiveBorder(GuiGraphics guiGraphics, int x, int y) {
		int color = 0xFFFFDD66;
		// Four 1 px strips just outside the 26 px slot: top, bottom, left, right.
		guiGraphics.fill(x - 1, y - 1, x + SLOT_SIZE + 1, y, color);
		guiGraphics.fill(x - 1, y + SLOT_SIZE, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, color);
		guiGraphics.fill(x - 1, y - 1, x, y + SLOT_SIZE + 1, color);
		guiGraphics.fill(x + SLOT_SIZE, y - 1, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, color);
	}

	private void drawRevealPop(GuiGraphics guiGraphics, int x, int y) {
		// localTicks % 9 runs 0..8, so the extra strip length runs from 8 down to 0. At tick 24,
		// 24 % 9 = 6 gives pulse 2, widening each strip by 2 px per side.
		int pulse = Math.max(0, 8 - Math.abs(localTicks % 9));
		int color = 0xAAFFF3A5;
		guiGraphics.fill(x - 2 - pulse, y - 2, x + SLOT_SIZE + 2 + pulse, y - 1, color);
		guiGraphics.fill(x - 2 - pulse, y + SLOT_SIZE + 1, x + SLOT_SIZE + 2 + pulse, y + SLOT_SIZE + 2, color);
		guiGraphics.fill(x - 2, y - 2 - pulse, x - 1, y + SLOT_SIZE + 2 + pulse, color);
		guiGraphics.fill(x + SLOT_SIZE + 1, y - 2 - pulse, x + SLOT_SIZE + 2, y + SLOT_SIZE + 2 + pulse, color);
	}

	private void renderCloseButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int x = closeX();
		int y = closeY();
		boolean hovered = isMouseOverClose(mouseX, mouseY);
		boolean unlocked = localTicks >= getFinishTick();
		// While locked, hovering has no effect and the button stays gray. After unlocking it turns
		// red, with a white border and brighter fill on hover.
		int border = unlocked ? (hovered ? 0xFFFFFFFF : 0xFF404040) : 0xFF303030;
		int fill = unlocked ? (hovered ? 0xFFB33A3A : 0xFF7A2A2A) : 0xFF4A4A4A;
		guiGraphics.fill(x, y, x + CLOSE_SIZE, y + CLOSE_SIZE, border);
		guiGraphics.fill(x + 1, y + 1, x + CLOSE_SIZE - 1, y + CLOSE_SIZE - 1, fill);
		guiGraphics.drawString(font, Component.literal("X"), x + (CLOSE_SIZE - font.width("X")) / 2, y + 3, 0xFFFFFFFF, false);
	}

	private int closeX() {
		// The 14 px button sits 6 px inside the panel's right edge, at leftPos + 210 for the 230
		// px panel.
		return leftPos + imageWidth - CLOSE_SIZE - 6;
	}

	private int closeY() {
		return topPos + 10;
	}

	private boolean isMouseOverClose(double mouseX, double mouseY) {
		int x = closeX();
		int y = closeY();
		// Half-open bounds: a pixel at x + CLOSE_SIZE is outside the button.
		return mouseX >= x && mouseX < x + CLOSE_SIZE && mouseY >= y && mouseY < y + CLOSE_SIZE;
	}

	private void renderRewardTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int startX = getGridStartX();
		int startY = topPos + 58;
		for (int i = 0; i < REWARD_COUNT; i++) {
			int sx = startX + i * (SLOT_SIZE + SLOT_GAP_X);
			int sy = startY;
			// Only revealed slots answer hover. The loop returns at the first slot under the
			// cursor, so at most one tooltip is drawn.
			if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE && isRevealed(i)) {
				ItemStack stack = this.menu.getRewardStack(i);
				if (!stack.isEmpty()) {
					guiGraphics.pose().pushPose();
					// z 1200 lifts the tooltip above the item icons, which were drawn at z 250.
					guiGraphics.pose().translate(0.0F, 0.0F, 1200.0F);
					guiGraphics.renderTooltip(font, stack, mouseX, mouseY);
					guiGraphics.pose().popPose();
				}
				return;
			}
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// A left click on the button is consumed in both states, so it never reaches the
		// container's slot handling.
		if (button == 0 && isMouseOverClose(mouseX, mouseY)) {
			// Do not close mid-animation. The player must wait for reveal completion.
			if (localTicks >= getFinishTick()) {
				this.minecraft.player.closeContainer();
			} else {
				if (entity != null) {
					entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
				}
			}
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// The inventory key is swallowed so it cannot close the screen mid-animation through the
		// default container handling.
		if (minecraft != null && minecraft.options.keyInventory.matches(key, scanCode)) {
			return true;
		}
		// 256 = ESC, 88 = X (GLFW key codes). Closing only works once the reveal has finished.
		if (key == 256 || key == 88) {
			if (localTicks >= getFinishTick()) {
				this.minecraft.player.closeContainer();
			} else if (entity != null) {
				entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			}
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		// Also keeps the base screen's ESC handling locked until the finish tick.
		return localTicks >= getFinishTick();
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Intentionally empty: this is a full custom reward UI.
	}

	@Override
	public void init() {
		super.init();
	}
}
