/*
 * Plays a client-side reveal animation over a grid of ten reward slots whose contents come from
 * GachaGiftMenu, with everything timed by one tick counter. containerTick advances localTicks and
 * plays click, reveal and finish sounds. renderBg draws each slot as a grey pane, a cycling
 * preview of vanilla items, or the menu's revealed reward, chosen by comparing localTicks against
 * per-slot reveal ticks. render then adds the close button and tooltips on top. Closing by click,
 * X or Escape is refused until the finish tick, after which the container is closed.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.GachaGiftMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class GachaGiftScreen extends AbstractContainerScreen<GachaGiftMenu> implements LostSagaItemModScreens.ScreenAccessor {
	/**
	 * Only used to jitter the pitch of the rolling click sound.
	 */
	private static final Random RANDOM = new Random();
	private static final int MAX_REWARDS = 10;
	private static final int COLS = 5;
	private static final int SLOT_SIZE = 26;
	private static final int SLOT_GAP_X = 10;
	private static final int SLOT_GAP_Y = 14;
	/**
	 * Each slot rolls for 24 ticks, so slot i is revealed at tick (i+1)*24: slot 0 at 24 and slot
	 * 9 at 240.
	 */
	private static final int ROLL_TICKS_PER_SLOT = 24;
	private static final int CLOSE_SIZE = 14;

	private static final ItemStack[] VANILLA_ROLL_ITEMS = new ItemStack[] {
			new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), new ItemStack(Items.GOLD_INGOT),
			new ItemStack(Items.IRON_INGOT), new ItemStack(Items.COPPER_INGOT), new ItemStack(Items.NETHERITE_INGOT),
			new ItemStack(Items.NETHERITE_SCRAP), new ItemStack(Items.ENCHANTED_BOOK), new ItemStack(Items.EXPERIENCE_BOTTLE),
			new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.BLAZE_ROD), new ItemStack(Items.GHAST_TEAR),
			new ItemStack(Items.ECHO_SHARD), new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.LAPIS_LAZULI),
			new ItemStack(Items.REDSTONE), new ItemStack(Items.QUARTZ), new ItemStack(Items.PRISMARINE_SHARD),
			new ItemStack(Items.HEART_OF_THE_SEA), new ItemStack(Items.NAUTILUS_SHELL), new ItemStack(Items.GOLDEN_APPLE),
			new ItemStack(Items.TOTEM_OF_UNDYING), new ItemStack(Items.DRAGON_BREATH), new ItemStack(Items.NAME_TAG),
			new ItemStack(Items.SADDLE)
	};

	private final Level world;
	private final int x, y, z;
	private final Player entity;
	private boolean menuStateUpdateActive = false;

	/**
	 * Counts containerTick calls since this screen was created and drives every timing decision;
	 * it is never reset, so reopening means a new screen starting from zero.
	 */
	private int localTicks = 0;
	/**
	 * Starts at -1 so the first tick records index 0 without playing the reveal sound.
	 */
	private int lastActiveIndex = -1;

	public GachaGiftScreen(GachaGiftMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		this.imageWidth = 230;
		this.imageHeight = 166;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		this.menuStateUpdateActive = true;
		this.menuStateUpdateActive = false;
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		localTicks++;
		int active = this.getActiveRollingIndex();

		if (this.minecraft != null && this.minecraft.player != null) {
			// Clicks on even ticks only while a slot is still rolling, which stops once active
			// reaches 10 at tick 240.
			if (localTicks <= getFinishTick() && localTicks % 2 == 0 && active < MAX_REWARDS) {
				this.minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.38F, 1.0F + RANDOM.nextFloat() * 0.45F);
			}

			// The active index changes exactly when the previous slot is revealed (e.g. 0 to 1 at
			// tick 24), so this sound marks each reveal, including slot 9 at tick 240.
			if (active != lastActiveIndex) {
				if (lastActiveIndex >= 0)
					this.minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.65F, 1.55F);
				lastActiveIndex = active;
			}

			// Equality makes the fanfare play once, at tick 248, since localTicks only grows.
			if (localTicks == getFinishTick()) {
				this.minecraft.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.75F, 1.22F);
			}
		}
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		// super.render calls renderBg, so the close button and tooltips drawn afterwards sit above
		// the grid.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		renderCloseButton(guiGraphics, mouseX, mouseY);
		renderRewardTooltip(guiGraphics, mouseX, mouseY);

		if (isMouseOverClose(mouseX, mouseY)) {
			guiGraphics.renderTooltip(this.font, Component.literal(localTicks < getFinishTick() ? "Please wait..." : "Close"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		int screenW = this.minecraft.getWindow().getGuiScaledWidth();
		int screenH = this.minecraft.getWindow().getGuiScaledHeight();
		// Dims the whole window with translucent black behind the panel.
		guiGraphics.fill(0, 0, screenW, screenH, 0x66000000);

		String title = localTicks < getFinishTick() ? getOpeningTitle() : "Reward Obtained";
		int titleColor = localTicks < getFinishTick() ? 0xFFD7D7D7 : 0xFFFFDD66;
		guiGraphics.drawCenteredString(this.font, Component.literal(title), this.leftPos + this.imageWidth / 2, this.topPos + 14, titleColor);

		// Two rows of five: rows start at topPos+46 and topPos+86 because each row step is 26+14.
		int startX = getGridStartX();
		int startY = this.topPos + 46;

		for (int i = 0; i < MAX_REWARDS; i++) {
			int col = i % COLS;
			int row = i / COLS;
			int sx = startX + col * (SLOT_SIZE + SLOT_GAP_X);
			int sy = startY + row * (SLOT_SIZE + SLOT_GAP_Y);

			drawSlot(guiGraphics, sx, sy);
			ItemStack displayStack = getDisplayStack(i);
			if (!displayStack.isEmpty()) {
				guiGraphics.pose().pushPose();
				// Raises items in depth so they draw over the slot fills; the reward tooltip uses
				// a higher depth to stay above them.
				guiGraphics.pose().translate(0.0F, 0.0F, 250.0F);
				// The offset of 5 centres a 16-pixel item in the 26-pixel slot.
				guiGraphics.renderItem(displayStack, sx + 5, sy + 5);
				// Counts and other decorations appear only on real rewards, not on previews or
				// panes.
				if (isRevealed(i))
					guiGraphics.renderItemDecorations(this.font, displayStack, sx + 5, sy + 5);
				guiGraphics.pose().popPose();
			}

			if (isActiveRollingIndex(i))
				drawActiveBorder(guiGraphics, sx, sy);
			if (isJustRevealed(i))
				drawRevealPop(guiGraphics, sx, sy);
		}

		String sub = localTicks < getFinishTick() ? getBottomText() : "Press X or ESC to close";
		int subColor = localTicks < getFinishTick() ? 0xFFF6F16A : 0xFFCCCCCC;
		guiGraphics.drawCenteredString(this.font, Component.literal(sub), this.leftPos + this.imageWidth / 2, this.topPos + 140, subColor);

		RenderSystem.disableBlend();
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	private String getOpeningTitle() {
		if (this.menu.isMysteryGift())
			return "Opening Mystery Gift...";
		return "Opening Devk Gift " + this.menu.getTier() + "...";
	}

	private int getGridStartX() {
		// 5*36-10 = 170 pixels, so with width 230 the grid starts 30 pixels in from leftPos.
		int totalW = COLS * (SLOT_SIZE + SLOT_GAP_X) - SLOT_GAP_X;
		return this.leftPos + (this.imageWidth - totalW) / 2;
	}

	private int getRevealTick(int index) {
		return (index + 1) * ROLL_TICKS_PER_SLOT;
	}

	private int getFinishTick() {
		// 10*24+8 = 248: eight ticks after the last reveal, when closing unlocks and the texts
		// switch.
		return MAX_REWARDS * ROLL_TICKS_PER_SLOT + 8;
	}

	private boolean isRevealed(int index) {
		return localTicks >= getRevealTick(index);
	}

	private int getActiveRollingIndex() {
		// From tick 240 on, returns 10, one past the last slot, so no slot matches and
		// containerTick's click check fails.
		if (localTicks >= MAX_REWARDS * ROLL_TICKS_PER_SLOT)
			return MAX_REWARDS;
		// Example: tick 50 gives 50/24 = 2, so slot 2 rolls until it is revealed at tick 72.
		return Math.max(0, Math.min(MAX_REWARDS - 1, localTicks / ROLL_TICKS_PER_SLOT));
	}

	private boolean isActiveRollingIndex(int index) {
		// The reveal check keeps a slot from being treated as rolling once its reward is shown.
		return index == getActiveRollingIndex() && !isRevealed(index);
	}

	private boolean isJustRevealed(int index) {
		int delta = localTicks - getRevealTick(index);
		// True for nine ticks from the reveal tick, which is how long the pop frame is drawn.
		return delta >= 0 && delta <= 8;
	}

	private ItemStack getDisplayStack(int index) {
		if (isRevealed(index)) {
			ItemStack reward = this.menu.getRewardStack(index);
			// An empty reward is shown as a barrier so a revealed slot never looks blank.
			return reward.isEmpty() ? new ItemStack(Items.BARRIER) : reward;
		}

		if (!isActiveRollingIndex(index))
			return new ItemStack(Items.GRAY_STAINED_GLASS_PANE);

		return getRollingPreviewStack(index);
	}

	private ItemStack getRollingPreviewStack(int index) {
		// Steps to the next of the 25 items every 2 ticks, offset by index; tick 50, index 2 gives
		// (25+2)%25 = 2, a gold ingot. The copy keeps the shared static stacks out of rendering.
		int anim = Math.abs((localTicks / 2) + index) % VANILLA_ROLL_ITEMS.length;
		return VANILLA_ROLL_ITEMS[anim].copy();
	}

	private String getBottomText() {
		int active = getActiveRollingIndex();
		// Before the first reveal, show one of five fixed strings, rotating every 4 ticks.
		if (active <= 0 || active > MAX_REWARDS) {
			int mode = Math.abs(localTicks / 4) % 5;
			return switch (mode) {
				case 0 -> "????? ??? ??????";
				case 1 -> "??? ????? ?????";
				case 2 -> "?????? ????";
				case 3 -> "????? ???????";
				default -> "???? ???? ??????";
			};
		}

		ItemStack previous = this.menu.getRewardStack(active - 1);
		// For 10 ticks after a reveal, show that reward's name; at tick 50 slot 1 was revealed at
		// 48, so its name shows. During ticks 240 to 247 this shows slot 9.
		if (!previous.isEmpty() && localTicks - getRevealTick(active - 1) < 10)
			return previous.getHoverName().getString();

		int mode = Math.abs(localTicks / 4) % 5;
		return switch (mode) {
			case 0 -> "????? ??? ??????";
			case 1 -> "??? ????? ?????";
			case 2 -> "?????? ????";
			case 3 -> "????? ???????";
			default -> "???? ???? ??????";
		};
	}

	private void drawSlot(GuiGraphics guiGraphics, int x, int y) {
		// Three nested fills give a 1-pixel dark edge, a 1-pixel light bevel and a 22x22 dark
		// interior.
		guiGraphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF3D3D3D);
		guiGraphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFFB8B8B8);
		guiGraphics.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFF202020);
	}

	private void drawActiveBorder(GuiGraphics guiGraphics, int x, int y) {
		// Four 1-pixel strips frame the slot just outside its edge.
		guiGraphics.fill(x - 1, y - 1, x + SLOT_SIZE + 1, y, 0xFFFFDD66);
		guiGraphics.fill(x - 1, y + SLOT_SIZE, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, 0xFFFFDD66);
		guiGraphics.fill(x - 1, y - 1, x, y + SLOT_SIZE + 1, 0xFFFFDD66);
		guiGraphics.fill(x + SLOT_SIZE, y - 1, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, 0xFFFFDD66);
	}

	private void drawRevealPop(GuiGraphics guiGraphics, int x, int y) {
		// Shrinks from 8 to 0 and repeats every 9 ticks; at the tick-24 reveal 24%9 = 6 gives a
		// pulse of 2.
		int pulse = Math.max(0, 8 - Math.abs(localTicks % 9));
		int color = 0xAAFFF3A5;
		// The horizontal strips stretch sideways by pulse and the vertical strips stretch up and
		// down, so the frame flares out and contracts.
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
		// Grey while locked; once unlocked, red, brighter with a white border when hovered.
		int border = unlocked ? (hovered ? 0xFFFFFFFF : 0xFF404040) : 0xFF303030;
		int fill = unlocked ? (hovered ? 0xFFB33A3A : 0xFF7A2A2A) : 0xFF4A4A4A;

		guiGraphics.fill(x, y, x + CLOSE_SIZE, y + CLOSE_SIZE, border);
		guiGraphics.fill(x + 1, y + 1, x + CLOSE_SIZE - 1, y + CLOSE_SIZE - 1, fill);
		guiGraphics.drawString(this.font, Component.literal("X"), x + (CLOSE_SIZE - this.font.width("X")) / 2, y + 3, 0xFFFFFFFF, false);
	}

	private int closeX() {
		// Sits 6 pixels in from the panel's right edge, at leftPos+210 for width 230.
		return this.leftPos + this.imageWidth - CLOSE_SIZE - 6;
	}

	private int closeY() {
		return this.topPos + 10;
	}

	private boolean isMouseOverClose(double mouseX, double mouseY) {
		int x = closeX();
		int y = closeY();
		// Half-open bounds so a pixel on the far edge belongs to the next area.
		return mouseX >= x && mouseX < x + CLOSE_SIZE && mouseY >= y && mouseY < y + CLOSE_SIZE;
	}

	private void renderRewardTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int startX = getGridStartX();
		int startY = this.topPos + 46;
		for (int i = 0; i < MAX_REWARDS; i++) {
			int col = i % COLS;
			int row = i / COLS;
			int sx = startX + col * (SLOT_SIZE + SLOT_GAP_X);
			int sy = startY + row * (SLOT_SIZE + SLOT_GAP_Y);
			// Repeats renderBg's grid layout for hit-testing and only offers tooltips for revealed
			// slots.
			if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE && isRevealed(i)) {
				ItemStack stack = this.menu.getRewardStack(i);
				if (!stack.isEmpty()) {
					guiGraphics.pose().pushPose();
					guiGraphics.pose().translate(0.0F, 0.0F, 1200.0F);
					guiGraphics.renderTooltip(this.font, stack, mouseX, mouseY);
					guiGraphics.pose().popPose();
				}
				// Slots do not overlap, so the first hit ends the search even when its reward is
				// empty.
				return;
			}
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Left button only. The click is consumed either way, so a press before the finish tick
		// just plays a quiet click.
		if (button == 0 && isMouseOverClose(mouseX, mouseY)) {
			if (localTicks >= getFinishTick()) {
				this.minecraft.player.closeContainer();
			} else if (this.entity != null) {
				this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			}
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Swallows the inventory key so it cannot close the screen mid-animation.
		if (this.minecraft != null && this.minecraft.options.keyInventory.matches(key, scanCode))
			return true;
		// These codes are Escape and X, matching the on-screen hint; they get the same gating as
		// the close button.
		if (key == 256 || key == 88) {
			if (localTicks >= getFinishTick()) {
				this.minecraft.player.closeContainer();
			} else if (this.entity != null) {
				this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			}
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	public boolean shouldCloseOnEsc() {
		// Mirrors the finish-tick gate used by the close button and keys.
		return localTicks >= getFinishTick();
	}

	@Override
	public void init() {
		super.init();
	}
}
