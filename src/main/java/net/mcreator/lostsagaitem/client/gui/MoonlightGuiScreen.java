/*
 * Client screen for the moonlight fish storage menu. It draws a scaled main panel with a 50-slot
 * fish grid, two bait choices, five upgrade slots and a level bar, plus four layers on top: the
 * sell roll, the AFK arithmetic check, the reward list and the upgrade container. Every frame and
 * every click recomputes one scale and anchor. The main panel is drawn in unscaled local
 * coordinates under a pose transform, and mouse positions are mapped back with
 * localMouseX/localMouseY; the layers on top use plain screen coordinates. Actions reach the
 * server as container button ids through handleInventoryButtonClick. Selling first passes the AFK
 * check: beginSellVerification requests a question, the public receive methods take the question
 * and the result, and only status 1 opens the sell overlay.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.mcreator.lostsagaitem.FishStorageAutoCollectHandler;
import net.mcreator.lostsagaitem.FishStorageData;
import net.mcreator.lostsagaitem.MoonlightSellVerificationNetwork;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class MoonlightGuiScreen extends AbstractContainerScreen<MoonlightGuiMenu> {
    /**
     * Shared by every instance and used only to vary the pitch of the roll click sound.
     */
    private static final Random ROLL_RANDOM = new Random();

    /**
     * Static cache from item id to its resolved flat texture, shared by every instance of the
     * screen. An Optional.empty value records a lookup that found nothing, so the resource manager
     * and model JSON are not queried again for that item.
     */
    private static final Map<ResourceLocation, Optional<ResourceLocation>> ICON_TEXTURE_CACHE = new HashMap<>();

    /**
     * Fish grid origin in local panel coordinates. The grid has 10 columns and 5 rows of 25-pixel
     * boxes, so MAP_W = 10 × 25 = 250 and MAP_H = 5 × 25 = 125.
     */
    private static final int MAP_X = 6;
    private static final int MAP_Y = 8;
    private static final int VIS_SLOT = 25;
    private static final int GRID_SLOT_BOX = 25;
    private static final int MAP_W = 250;
    private static final int MAP_H = 125;

    /**
     * Unscaled size of the main panel. Every main-panel position below is relative to its top-left
     * corner and is multiplied by guiScale when drawn.
     */
    private static final int MAIN_W = 375;
    private static final int MAIN_H = 161;
    private static final int SIDE_X = 268;
    private static final int SIDE_W = 99;
    private static final int SELL_W = 78;
    private static final int BUTTON_H = 19;
    /**
     * The Sell and Fishing buttons share the same x and width (SELL_W) and are stacked at y 19 and
     * y 43.
     */
    private static final int SELL_X = 278;
    private static final int FISHING_X = 278;
    private static final int FISHING_Y = 19;
    private static final int SELL_Y = 43;
    private static final int CLOSE_W = 15;
    private static final int CLOSE_H = 15;
    /**
     * The close button spans x 358 to 373, just inside the 375-wide panel.
     */
    private static final int CLOSE_X = 358;
    private static final int CLOSE_Y = 2;

    /**
     * Left edges of the two 22-pixel bait boxes. The click and tooltip areas start 3 pixels
     * further up and left and are 30 by 38 pixels. This covers the yellow selection frame and the
     * count text drawn under each box.
     */
    private static final int WORM_X = 289;
    private static final int LUNAR_X = 325;
    private static final int BAIT_Y = 75;
    private static final int BAIT_CLICK_W = 30;
    private static final int BAIT_CLICK_H = 38;

    /**
     * The side upgrade slots are 19-pixel boxes placed 20 pixels apart. Five of them starting at
     * SIDE_X 268 end at 268 + 4 × 20 + 19 = 367, which is SIDE_X + SIDE_W.
     */
    private static final int UPGRADE_Y = 116;
    private static final int UPGRADE_BOX = 19;
    private static final int UPGRADE_STEP = 20;

    /**
     * Opaque dark gray painted over grid slots at or beyond the active count and over locked
     * upgrade slots.
     */
    private static final int LOCKED_SLOT_COLOR = 0xFF454545;

    /**
     * XP bar geometry. The inner fill can be at most XP_BAR_W - 2 = 255 pixels wide.
     */
    private static final int XP_BAR_X = 66;
    private static final int XP_BAR_Y = 145;
    private static final int XP_BAR_W = 257;
    private static final int XP_BAR_H = 5;

    private static final int REWARD_BUTTON_X = 332;
    private static final int REWARD_BUTTON_Y = 140;
    private static final int REWARD_BUTTON_W = 12;
    private static final int REWARD_BUTTON_H = 12;

    private static final int UPGRADE_BUTTON_X = 348;
    private static final int UPGRADE_BUTTON_Y = 140;
    private static final int UPGRADE_BUTTON_W = 12;
    private static final int UPGRADE_BUTTON_H = 12;

    /**
     * Size of the upgrade layer. It is large enough for five upgrade slots at y 20, three
     * inventory rows from y 84 and the hotbar at y 142, at 18 pixels per slot.
     */
    private static final int UPGRADE_OVERLAY_W = 176;
    private static final int UPGRADE_OVERLAY_H = 166;
    private static final int UPGRADE_OVERLAY_CLOSE_W = 15;
    private static final int UPGRADE_OVERLAY_CLOSE_H = 15;

    private static final int SELL_OVERLAY_W = 260;
    private static final int SELL_OVERLAY_H = 132;

    /**
     * The verification layer and its answer box are centred on the whole screen, not on the scaled
     * panel.
     */
    private static final int VERIFY_OVERLAY_W = 250;
    private static final int VERIFY_OVERLAY_H = 116;
    private static final int VERIFY_INPUT_W = 142;
    private static final int VERIFY_INPUT_H = 20;

    /**
     * Sell timer values below 30 count as the rolling phase. During it, controls lock, the centre
     * icon pulses, and the rank and peso shown are computed live from the roll index.
     */
    private static final int ROLL_LOCK_TICKS = 30;
    /**
     * With 26 reward entries and 8 visible rows, the list scrolls through 26 - 8 = 18 positions.
     */
    private static final int REWARD_VISIBLE_ROWS = 8;

    /**
     * Parallel arrays read by the same index. REWARD_LEVELS holds the fishing level that unlocks
     * an entry, and REWARD_TYPES holds the kind that rewardText names (0 fishing slot, 1 upgrade
     * slot, 3 mystery gift). Both have 26 entries. renderRewardPanel bounds-checks only
     * REWARD_LEVELS, so the two arrays must keep the same length.
     */
    private static final int[] REWARD_LEVELS = new int[] {5, 10, 10, 20, 20, 30, 30, 40, 40, 50, 50, 55, 60, 60, 65, 70, 70, 75, 80, 80, 85, 90, 90, 95, 100, 100};
    private static final int[] REWARD_TYPES = new int[] {1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3, 3, 0, 3};

    /**
     * Flags for the layers on top. render draws each open layer at its own depth, and the input
     * handlers check the flags in a fixed order so the topmost open layer takes clicks and keys.
     */
    private boolean sellOverlayOpen = false;
    /**
     * AFK check state. Open means the check is shown. Waiting means a question was requested and
     * has not arrived. Submitting means an answer was sent and its result has not arrived. Failed
     * means a wrong answer is displayed and input stays locked until the check is closed.
     */
    private boolean sellVerificationOpen = false;
    private boolean sellVerificationWaiting = false;
    private boolean sellVerificationFailed = false;
    private boolean sellVerificationSubmitting = false;
    /**
     * Id of the current question. It is 0 while none has been received, and submitSellVerification
     * refuses to send with an id of 0 or less.
     */
    private int sellVerificationChallengeId = 0;
    private int sellVerificationLeft = 0;
    private int sellVerificationRight = 0;
    private boolean sellVerificationAddition = true;
    private EditBox sellVerificationInput;
    private boolean rewardPanelOpen = false;
    private boolean upgradeOverlayOpen = false;
    /**
     * True only during super.render inside renderUpgradeContainerOverlay. While set, renderBg
     * draws the upgrade layer background instead of the main panel.
     */
    private boolean renderingUpgradeOverlayPass = false;
    /**
     * Index of the first visible reward row. mouseScrolled keeps it within 0..maxRewardScroll, and
     * renderRewardPanel clamps it again.
     */
    private int rewardScroll = 0;
    /**
     * Sell timer value at which the roll click last played, or -1 outside a roll. It stops the
     * same timer value from playing twice when that value stays unchanged across several client
     * ticks.
     */
    private int lastRollSoundTimer = -1;
    /**
     * Selling flag from the previous tick, used to detect the tick on which selling begins.
     */
    private boolean lastTickSelling = false;
    /**
     * Scale and screen position of the main panel. updateScaledLayout recomputes them before every
     * render and every click, so a window resize takes effect at once.
     */
    private float guiScale = 1.0F;
    private int renderLeft = 0;
    private int renderTop = 0;

    public MoonlightGuiScreen(MoonlightGuiMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        // The container size is the unscaled panel size. The vanilla title and inventory labels
        // are moved far below the screen so they never show, and renderLabels is empty as well.
        this.imageWidth = MAIN_W;
        this.imageHeight = MAIN_H;
        this.inventoryLabelY = 9999;
        this.titleLabelY = 9999;
    }

    @Override
    public void init() {
        super.init();
        this.updateScaledLayout();
        // Places the answer box where renderSellVerificationOverlay later moves it. (width - 142)
        // / 2 equals the layer's left, (width - 250) / 2, plus its 54-pixel inset, up to integer
        // rounding. For width 960 both give 409.
        int inputX = (this.width - VERIFY_INPUT_W) / 2;
        int inputY = (this.height - VERIFY_OVERLAY_H) / 2 + 58;
        this.sellVerificationInput = new EditBox(this.font, inputX + 4, inputY + 2, VERIFY_INPUT_W - 8, 16, Component.literal("Answer"));
        // The box holds at most three characters and the filter admits only digits. An answer is
        // therefore empty or a number from 0 to 999.
        this.sellVerificationInput.setMaxLength(3);
        this.sellVerificationInput.setFilter(value -> value.isEmpty() || value.matches("[0-9]{0,3}"));
        this.sellVerificationInput.setBordered(false);
        this.sellVerificationInput.setTextColor(0);
        this.sellVerificationInput.setTextColorUneditable(0);
        // Hidden and inactive until beginSellVerification opens the check. The widget is
        // registered with the screen, but render calls super.render only in the upgrade layer
        // pass, so renderSellVerificationOverlay draws the typed value itself.
        this.sellVerificationInput.visible = false;
        this.sellVerificationInput.active = false;
        this.addRenderableWidget(this.sellVerificationInput);
    }

    // Scales the main panel to fit the screen and anchors it near the bottom centre.
    private void updateScaledLayout() {
        // width and height are the GUI-scaled screen size. The panel may take up to 36% of the
        // width and must leave 90 pixels of height free. For 960×540, scaleX = 960 × 0.36 / 375 ≈
        // 0.92 and scaleY = 450 / 161 ≈ 2.80, so the scale becomes the 0.90 cap.
        int guiW = this.width;
        int guiH = this.height;
        float scaleX = guiW * 0.36F / MAIN_W;
        float scaleY = (guiH - 90.0F) / MAIN_H;
        float scale = Math.min(0.90F, Math.min(scaleX, scaleY));
        // The 0.48 floor overrides the fit. At 427×240, scaleX ≈ 0.41 is raised to 0.48, so on
        // very small windows the panel exceeds its 36% width share.
        scale = Math.max(0.48F, Math.min(0.90F, scale));
        this.guiScale = scale;
        // Centres the scaled width, shifts it 4 pixels left, and puts the bottom edge 54 pixels
        // above the screen bottom. At scale 0.90 on 960×540: left = 480 - round(168.75) - 4 = 307
        // and top = 540 - round(144.9) - 54 = 341.
        this.renderLeft = guiW / 2 - Math.round(MAIN_W * scale / 2.0F) - 4;
        this.renderTop = guiH - Math.round(MAIN_H * scale) - 54;
        // On short windows the computed top can be negative, so it is clamped to 4 to keep the
        // panel's top edge on screen.
        if (this.renderTop < 4) {
            this.renderTop = 4;
        }
        // leftPos and topPos mirror the scaled anchor, so base-class code that reads them sees the
        // panel's screen position.
        this.leftPos = this.renderLeft;
        this.topPos = this.renderTop;
    }

    private int localMouseX(double mouseX) {
        // Turns a screen position into unscaled panel coordinates by removing the anchor and
        // dividing by the scale; the 0.01 floor avoids dividing by zero. With left 307 and scale
        // 0.90, screen x 400 maps to round(93 / 0.9) = 103.
        return Math.round(((float)mouseX - this.renderLeft) / Math.max(0.01F, this.guiScale));
    }

    private int localMouseY(double mouseY) {
        return Math.round(((float)mouseY - this.renderTop) / Math.max(0.01F, this.guiScale));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the screen is open.
        return false;
    }

    /**
     * Left empty, so the base screen draws no darkened backdrop and the world stays visible around
     * the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // While the check is ready for typing, focus is reasserted every tick so keystrokes keep
        // reaching the answer box even if another element took focus.
        if (this.sellVerificationInput != null && this.sellVerificationOpen && !this.sellVerificationFailed && !this.sellVerificationWaiting && !this.sellVerificationSubmitting) {
            this.sellVerificationInput.setFocused(true);
            this.setFocused(this.sellVerificationInput);
        }
        // If the server starts reporting selling while no check is open, the sell overlay is
        // reopened, for example when the screen is opened mid-sell.
        boolean selling = this.menu.isSelling();
        if (selling && !this.lastTickSelling && !this.sellVerificationOpen) {
            this.sellOverlayOpen = true;
        }
        this.lastTickSelling = selling;
        // Rolling needs a timer strictly between 0 and ROLL_LOCK_TICKS, so the values 1 to 29. A
        // click plays only on even values, which gives up to 14 clicks per roll (2, 4, … 28).
        int timer = this.menu.getSellTimer();
        boolean rolling = this.menu.isSelling() && !this.menu.getPreviewCenter().isEmpty() && timer > 0 && timer < ROLL_LOCK_TICKS;
        if (rolling && timer % 2 == 0 && timer != this.lastRollSoundTimer) {
            this.lastRollSoundTimer = timer;
            if (this.minecraft != null && this.minecraft.player != null) {
                // Quiet click at volume 0.15, with pitch randomised between 1.25 and 1.6.
                this.minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 1.25F + ROLL_RANDOM.nextFloat() * 0.35F);
            }
        }
        // Resetting to -1 lets the next roll play its first click even if it passes through a
        // timer value the previous roll already used.
        if (!rolling) {
            this.lastRollSoundTimer = -1;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The layout is refreshed first because the window may have been resized since the last
        // frame. While the upgrade layer is open it replaces the whole frame, and the main panel
        // is not drawn.
        this.updateScaledLayout();
        if (this.upgradeOverlayOpen) {
            this.renderUpgradeContainerOverlay(guiGraphics, mouseX, mouseY, partialTicks);
            return;
        }
        // Mouse position in panel coordinates, for the hover tests inside renderBg, which runs
        // under the scale transform.
        int localX = this.localMouseX(mouseX);
        int localY = this.localMouseY(mouseY);
        // Depth testing is off and z is raised to 1200, so the panel paints over anything drawn
        // earlier in the frame whatever its depth.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float)this.renderLeft, (float)this.renderTop, 1200.0F);
        guiGraphics.pose().scale(this.guiScale, this.guiScale, 1.0F);
        // leftPos and topPos are zeroed while drawing, so every panel position is relative to the
        // translated origin. Afterwards they are restored to the screen anchor.
        int oldLeft = this.leftPos;
        int oldTop = this.topPos;
        this.leftPos = 0;
        this.topPos = 0;
        this.renderBg(guiGraphics, partialTicks, localX, localY);
        this.drawFishGridItems(guiGraphics, localX, localY);
        this.leftPos = oldLeft;
        this.topPos = oldTop;
        guiGraphics.pose().popPose();
        // Flushing before the depth test is re-enabled makes the batched panel draws use the state
        // they were queued under.
        guiGraphics.flush();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        // Layers are stacked at z 1500 (sell), 1700 (rewards) and 1900 (verification), so a later
        // one covers an earlier one. Tooltips use z 3200.
        if (this.sellOverlayOpen) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0.0F, 0.0F, 1500.0F);
            this.renderSellOverlay(guiGraphics, mouseX, mouseY, partialTicks);
            guiGraphics.pose().popPose();
        }
        if (this.rewardPanelOpen) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0.0F, 0.0F, 1700.0F);
            this.renderRewardPanel(guiGraphics, mouseX, mouseY);
            guiGraphics.pose().popPose();
        }
        if (this.upgradeOverlayOpen) {
            this.renderUpgradeContainerOverlay(guiGraphics, mouseX, mouseY, partialTicks);
        }
        // While the verification check is open no tooltips are drawn; otherwise tooltips come last
        // so they sit on top.
        if (this.sellVerificationOpen) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0.0F, 0.0F, 1900.0F);
            this.renderSellVerificationOverlay(guiGraphics, mouseX, mouseY, partialTicks);
            guiGraphics.pose().popPose();
        } else {
            this.renderCustomTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // During the upgrade overlay pass, super.render() calls back here for the overlay background.
        if (this.renderingUpgradeOverlayPass) {
            this.renderUpgradeOverlayBackground(guiGraphics, mouseX, mouseY);
            return;
        }
        // render calls this with leftPos and topPos set to 0, so x and y are 0 and everything is
        // drawn in unscaled panel coordinates.
        int x = this.leftPos;
        int y = this.topPos;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        this.drawRelicPanel(guiGraphics, x, y, MAIN_W, MAIN_H);
        this.drawMoonlightGrid(guiGraphics);
        this.drawRightPanel(guiGraphics, mouseX, mouseY);
        this.drawBottomLevel(guiGraphics, mouseX, mouseY);
        RenderSystem.disableBlend();
    }

    private void drawMoonlightGrid(GuiGraphics guiGraphics) {
        int x = this.leftPos + MAP_X;
        int y = this.topPos + MAP_Y;
        // Two nested fills frame the grid 2 pixels outside its area. Their outer bounds, 4..258 by
        // 6..135, are the same box that drawFishGridItems clips to.
        guiGraphics.fill(x - 2, y - 2, x + MAP_W + 2, y + MAP_H + 2, 0xFF8B8B8B);
        guiGraphics.fill(x - 1, y - 1, x + MAP_W + 1, y + MAP_H + 1, 0xFFC6C6C6);
        int active = this.menu.getActiveSlots();
        // Slot i sits at row i / 10 and column i % 10. Slot 23, for example, is row 2, column 3,
        // at (6 + 75, 8 + 50) = (81, 58). Slots at or above the active count get the locked
        // overlay.
        for (int i = 0; i < 50; i++) {
            int row = i / 10;
            int col = i % 10;
            int sx = x + col * GRID_SLOT_BOX;
            int sy = y + row * GRID_SLOT_BOX;
            this.drawGridSlot(guiGraphics, sx, sy, GRID_SLOT_BOX);
            if (i >= active) {
                guiGraphics.fill(sx + 2, sy + 2, sx + GRID_SLOT_BOX - 1, sy + GRID_SLOT_BOX - 1, LOCKED_SLOT_COLOR);
            }
        }
    }

    /**
     * Runs inside the scaled transform, so item positions are local panel coordinates. The clip
     * rectangle is built from renderLeft/renderTop and guiScale instead. At scale 0.90 with left
     * 307, local x 4..258 gives a clip from 307 + round(3.6) = 311 to 307 + round(232.2) = 539.
     */
    private void drawFishGridItems(GuiGraphics guiGraphics, int localMouseX, int localMouseY) {
        int active = this.menu.getActiveSlots();
        int sx1 = this.renderLeft + Math.round(4.0F * this.guiScale);
        int sy1 = this.renderTop + Math.round(6.0F * this.guiScale);
        int sx2 = this.renderLeft + Math.round(258.0F * this.guiScale);
        int sy2 = this.renderTop + Math.round(135.0F * this.guiScale);
        // Queued draws are flushed before the scissor is enabled and again before it is disabled.
        // Otherwise earlier panel fills, or the icons themselves, would be clipped by the wrong
        // rectangle.
        guiGraphics.flush();
        guiGraphics.enableScissor(sx1, sy1, sx2, sy2);
        // Item icons are drawn with depth testing on; it is switched back off afterwards to match
        // the state of the surrounding panel pass.
        RenderSystem.enableDepthTest();
        for (int i = 0; i < 50; i++) {
            if (i < active) {
                ItemStack stack = this.menu.getFishSlot(i);
                if (stack != null && !stack.isEmpty()) {
                    int row = i / 10;
                    int col = i % 10;
                    // The +1 offset puts the 23-pixel icon inside the 25-pixel box, clear of its
                    // border.
                    int sx = MAP_X + col * GRID_SLOT_BOX + 1;
                    int sy = MAP_Y + row * GRID_SLOT_BOX + 1;
                    this.drawLargeStackIcon(guiGraphics, stack, sx, sy, true);
                }
            }
        }
        guiGraphics.flush();
        guiGraphics.disableScissor();
        RenderSystem.disableDepthTest();
    }

    private void drawRightPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The hover tests use the panel-coordinate mouse that render passes in. Close, Sell and
        // Fishing show as disabled while the roll is locked, and Sell also needs fish to sell.
        boolean closeHover = this.inside(mouseX, mouseY, x + CLOSE_X, y + CLOSE_Y, CLOSE_W, CLOSE_H);
        this.drawCloseButton(guiGraphics, x + CLOSE_X, y + CLOSE_Y, CLOSE_W, closeHover, !this.isGachaLocked());

        boolean sellEnabled = !this.isGachaLocked() && this.menu.hasFishToSell();
        boolean sellHover = this.inside(mouseX, mouseY, x + SELL_X, y + SELL_Y, SELL_W, BUTTON_H);
        this.drawButton(guiGraphics, x + SELL_X, y + SELL_Y, SELL_W, BUTTON_H, "Sell", sellHover, sellEnabled);

        boolean fishingHover = this.inside(mouseX, mouseY, x + FISHING_X, y + FISHING_Y, SELL_W, BUTTON_H);
        this.drawButton(guiGraphics, x + FISHING_X, y + FISHING_Y, SELL_W, BUTTON_H, "Fishing", fishingHover, !this.isGachaLocked());

        // A selected bait value of 2 highlights the worm box and 1 highlights the lunar box; any
        // other value highlights neither.
        boolean wormSelected = this.menu.getSelectedBait() == 2;
        boolean lunarSelected = this.menu.getSelectedBait() == 1;
        this.drawBaitChoice(guiGraphics, x + WORM_X, y + BAIT_Y, new ItemStack(LostSagaItemModItems.WORM_BAIT.get()), this.menu.getWormCount(), wormSelected);
        this.drawBaitChoice(guiGraphics, x + LUNAR_X, y + BAIT_Y, new ItemStack(LostSagaItemModItems.LUNAR_BAIT.get()), this.menu.getLunarCount(), lunarSelected);

        int upgradeTotalW = SIDE_W;
        // upgradeTotalW equals SIDE_W, so the centring offset is 0 and the row starts exactly at
        // SIDE_X.
        int upgradeStartX = x + SIDE_X + Math.max(0, (SIDE_W - upgradeTotalW) / 2);
        for (int i = 0; i < 5; i++) {
            int sx = upgradeStartX + i * UPGRADE_STEP;
            int sy = y + UPGRADE_Y;
            // An unlocked slot shows the menu's upgrade stack at normal 16-pixel size inside the
            // 19-pixel box; a locked slot shows the gray locked fill.
            if (this.menu.isUpgradeSlotUnlocked(i)) {
                this.drawMiniEmptySlot(guiGraphics, sx, sy, UPGRADE_BOX);
                ItemStack upgrade = this.menu.getUpgradeStack(i);
                if (upgrade != null && !upgrade.isEmpty()) {
                    this.drawClassicStackIcon(guiGraphics, upgrade, sx + 2, sy + 2, false);
                }
            } else {
                this.drawLockedUpgradeSlot(guiGraphics, sx, sy, UPGRADE_BOX);
            }
        }
    }

    private void drawBottomLevel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The level is zero-padded to two digits, so 7 shows as "Level 07" and 100 as "Level 100".
        this.drawOutlinedText(guiGraphics, "Level " + String.format("%02d", this.menu.getFishLevel()), x + 8, y + XP_BAR_Y - 2, 0xFF55FFFF);
        this.drawBlueXpBar(guiGraphics, x + XP_BAR_X, y + XP_BAR_Y, XP_BAR_W, this.menu.getFishXp(), this.menu.getFishXpNeed());

        boolean rewardHover = this.inside(mouseX, mouseY, x + REWARD_BUTTON_X, y + REWARD_BUTTON_Y, REWARD_BUTTON_W, REWARD_BUTTON_H);
        this.drawQuestionButton(guiGraphics, x + REWARD_BUTTON_X, y + REWARD_BUTTON_Y, REWARD_BUTTON_W, rewardHover);

        boolean upgradeHover = this.inside(mouseX, mouseY, x + UPGRADE_BUTTON_X, y + UPGRADE_BUTTON_Y, UPGRADE_BUTTON_W, UPGRADE_BUTTON_H);
        this.drawUpArrowButton(guiGraphics, x + UPGRADE_BUTTON_X, y + UPGRADE_BUTTON_Y, UPGRADE_BUTTON_W, upgradeHover);
    }

    /**
     * Switches the container geometry to the centred layer, so the base container render draws the
     * menu's slots, items and hover highlight inside it, then puts the main-panel values back. The
     * background is drawn here at z 1800. super.render then calls renderBg, which the pass flag
     * sends to the same background routine.
     */
    private void renderUpgradeContainerOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        int oldLeft = this.leftPos;
        int oldTop = this.topPos;
        int oldWidth = this.imageWidth;
        int oldHeight = this.imageHeight;

        this.leftPos = this.upgradeOverlayX();
        this.topPos = this.upgradeOverlayY();
        this.imageWidth = UPGRADE_OVERLAY_W;
        this.imageHeight = UPGRADE_OVERLAY_H;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 1800.0F);
        this.renderUpgradeOverlayBackground(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();

        // The flag must be cleared after super.render. Otherwise the next main-panel frame would
        // draw the upgrade background in place of the panel.
        this.renderingUpgradeOverlayPass = true;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 1900.0F);
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        guiGraphics.pose().popPose();
        this.renderingUpgradeOverlayPass = false;

        this.leftPos = oldLeft;
        this.topPos = oldTop;
        this.imageWidth = oldWidth;
        this.imageHeight = oldHeight;
    }

    /**
     * Reads leftPos and topPos, which both call paths have set to the layer's centred position
     * before calling this.
     */
    private void renderUpgradeOverlayBackground(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        this.drawRelicPanel(guiGraphics, x, y, UPGRADE_OVERLAY_W, UPGRADE_OVERLAY_H);
        guiGraphics.drawString(this.font, "Upgrade", x + 8, y + 7, 0xFF404040, false);

        // The close box sits 4 pixels in from the top-right corner, at x + 176 - 15 - 4 = x + 157.
        // mouseClicked tests the same rectangle.
        int closeX = x + UPGRADE_OVERLAY_W - UPGRADE_OVERLAY_CLOSE_W - 4;
        int closeY = y + 4;
        boolean closeHover = this.inside(mouseX, mouseY, closeX, closeY, UPGRADE_OVERLAY_CLOSE_W, UPGRADE_OVERLAY_CLOSE_H);
        this.drawCloseButton(guiGraphics, closeX, closeY, UPGRADE_OVERLAY_CLOSE_W, closeHover, true);

        for (int i = 0; i < 5; i++) {
            // Frames start one pixel up and left, so each 18-pixel box surrounds a 16-pixel item
            // at (43 + i × 18, 20). The five frames cover x + 42 to x + 132.
            int sx = x + 43 + i * 18 - 1;
            int sy = y + 20 - 1;
            if (this.menu.isUpgradeSlotUnlocked(i)) {
                this.drawMiniEmptySlot(guiGraphics, sx, sy, 18);
            } else {
                this.drawLockedUpgradeSlot(guiGraphics, sx, sy, 18);
            }
        }

        // Three inventory rows start at y 84 and the hotbar sits at y 142, at 18 pixels per slot
        // and with the same one-pixel frame offset.
        guiGraphics.drawString(this.font, "Inventory", x + 8, y + 84 - 12, 0xFF404040, false);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.drawMiniEmptySlot(guiGraphics, x + 8 + col * 18 - 1, y + 84 + row * 18 - 1, 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            this.drawMiniEmptySlot(guiGraphics, x + 8 + col * 18 - 1, y + 142 - 1, 18);
        }
        RenderSystem.disableBlend();
    }

    private void renderSellOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The sell layer is unscaled and centred on the screen; overlayY keeps its top at least 4
        // pixels from the screen edge.
        int x = this.overlayX();
        int y = this.overlayY();
        boolean locked = this.isGachaLocked();

        // Queued draws are flushed and depth testing is disabled, so the layer paints over the
        // main panel and its item icons whatever their depth.
        guiGraphics.flush();
        RenderSystem.disableDepthTest();

        this.drawRelicPanel(guiGraphics, x, y, SELL_OVERLAY_W, SELL_OVERLAY_H);
        this.drawCenteredPlainText(guiGraphics, "Moonlight Sell", x + SELL_OVERLAY_W / 2, y + 8, 0xFF404040);

        boolean backHover = this.inside(mouseX, mouseY, x + 8, y + 8, 38, 16);
        this.drawButton(guiGraphics, x + 8, y + 8, 38, 16, "Back", backHover, !locked);

        boolean sellHover = this.inside(mouseX, mouseY, x + SELL_OVERLAY_W - 55, y + 8, 45, 16);
        // The right button reads Stop while selling and Sell otherwise. It is disabled during the
        // roll and when there is nothing to sell.
        this.drawButton(guiGraphics, x + SELL_OVERLAY_W - 55, y + 8, 45, 16, this.menu.isSelling() ? "Stop" : "Sell", sellHover, !locked && this.menu.hasFishToSell());

        ItemStack left = this.menu.getPreviewLeft();
        ItemStack center = this.menu.getPreviewCenter();
        ItemStack right = this.menu.getPreviewRight();
        // The left, centre and right previews are centred at x + 64, x + 130 and x + 196; the
        // centre one is drawn larger.
        int leftCX = x + 64;
        int centerCX = x + SELL_OVERLAY_W / 2;
        int rightCX = x + SELL_OVERLAY_W - 64;
        int iconY = y + 52;

        this.drawPreviewItem(guiGraphics, left, leftCX, iconY + 2, 1.25F);
        float pulse = 1.0F;
        // During the roll the centre scale swings by ±20%: pulse = 1 + 0.2 sin((timer +
        // partialTicks) × 0.42). At timer 10 that is about 0.83, so the icon scale is 2.05 × 0.83
        // ≈ 1.69, roughly 27 pixels.
        if (this.menu.isSelling() && this.menu.getSellTimer() < ROLL_LOCK_TICKS) {
            pulse = 1.0F + (float)Math.sin((this.menu.getSellTimer() + partialTicks) * 0.42F) * 0.20F;
        }
        this.drawPreviewItem(guiGraphics, center, centerCX, iconY, 2.05F * pulse);
        this.drawPreviewItem(guiGraphics, right, rightCX, iconY + 2, 1.25F);

        if (!left.isEmpty()) {
            // The left preview is labelled with the rank of the last completed sale.
            this.renderRankLightBlue(guiGraphics, this.rankByIndex(this.menu.getLastRankIndex()).name, leftCX, iconY + 15, 0.85F);
        }
        if (!center.isEmpty()) {
            // While rolling, the rank follows the roll index, so the label changes as the roll
            // advances. Once rolling ends it shows the animation's final rank index.
            int rankIndex = this.menu.isSelling() && this.menu.getSellTimer() < ROLL_LOCK_TICKS ? this.menu.getRollIndex() : this.menu.getAnimationRankIndex();
            FishStorageAutoCollectHandler.RankData rank = this.rankByIndex(rankIndex);
            this.renderRankLightBlue(guiGraphics, rank.name, centerCX, iconY + 22, 1.10F);
            boolean doubled = this.menu.isAnimationDouble();
            // Below timer 30 the peso is computed here: the fish base value times the rank
            // multiplier, at least 1, doubled if flagged. Base 40 with multiplier 1.5 gives 60, or
            // 120 doubled, and base 0 still shows 1. From 30 on, getAnimationPeso is used. This
            // test checks only the timer, not isSelling.
            int peso = this.menu.getSellTimer() < ROLL_LOCK_TICKS ? Math.max(1, Math.round(FishStorageData.getFishBasePeso(center) * rank.multiplier)) * (doubled ? 2 : 1) : this.menu.getAnimationPeso();
            this.drawCenteredPlainText(guiGraphics, this.trim(center.getHoverName().getString() + " " + rank.name, SELL_OVERLAY_W - 28), centerCX, y + 84, 0xFF000000);
            this.drawCenteredOutlinedText(guiGraphics, "PESO Get " + peso + (doubled ? " [Double]" : ""), centerCX, y + 96, 0xFFFFFF00);
        } else if (!left.isEmpty()) {
            FishStorageAutoCollectHandler.RankData rank = this.rankByIndex(this.menu.getLastRankIndex());
            this.drawCenteredPlainText(guiGraphics, this.trim(left.getHoverName().getString() + " " + rank.name, SELL_OVERLAY_W - 28), centerCX, y + 84, 0xFF000000);
            this.drawCenteredOutlinedText(guiGraphics, "PESO Get " + this.menu.getLastPeso() + (this.menu.isLastDouble() ? " [Double]" : ""), centerCX, y + 96, 0xFFFFFF00);
        } else {
            this.drawCenteredPlainText(guiGraphics, "No fish item to sell", centerCX, y + 84, 0xFF555555);
        }
        RenderSystem.enableDepthTest();
    }

    private void renderSellVerificationOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Centred on the whole screen. A translucent black fill over the full screen darkens
        // everything behind it.
        int x = (this.width - VERIFY_OVERLAY_W) / 2;
        int y = (this.height - VERIFY_OVERLAY_H) / 2;
        guiGraphics.flush();
        RenderSystem.disableDepthTest();
        guiGraphics.fill(0, 0, this.width, this.height, 0xA0000000);
        this.drawRelicPanel(guiGraphics, x, y, VERIFY_OVERLAY_W, VERIFY_OVERLAY_H);
        this.drawCenteredPlainText(guiGraphics, "AFK Verification", x + VERIFY_OVERLAY_W / 2, y + 10, 0xFF303030);

        // The X is the only clickable control here. mouseClicked tests the same 15-pixel square at
        // x + 231, y + 4.
        int closeX = x + VERIFY_OVERLAY_W - 19;
        int closeY = y + 4;
        boolean closeHover = this.inside(mouseX, mouseY, closeX, closeY, 15, 15);
        this.drawButton(guiGraphics, closeX, closeY, 15, 15, "X", closeHover, true);

        // While waiting, a placeholder line is shown. Otherwise the question, such as "12 - 5 =",
        // is drawn at 1.55× scale.
        if (this.sellVerificationWaiting) {
            this.drawCenteredPlainText(guiGraphics, "Generating question...", x + VERIFY_OVERLAY_W / 2, y + 43, 0xFF404040);
        } else {
            String operator = this.sellVerificationAddition ? "+" : "-";
            this.drawCenteredScaledPlainText(guiGraphics, this.sellVerificationLeft + " " + operator + " " + this.sellVerificationRight + " =", x + VERIFY_OVERLAY_W / 2, y + 34, 0xFF101010, 1.55F);
        }

        // Answer box at x + 54, y + 58, 142 by 20, with a 2-pixel gray border. The widget is moved
        // 4 pixels in and 2 down so it sits inside the box.
        int inputX = x + 54;
        int inputY = y + 58;
        guiGraphics.fill(inputX - 2, inputY - 2, inputX + VERIFY_INPUT_W + 2, inputY + VERIFY_INPUT_H + 2, 0xFF666666);
        guiGraphics.fill(inputX, inputY, inputX + VERIFY_INPUT_W, inputY + VERIFY_INPUT_H, 0xFFFFFFFF);
        if (this.sellVerificationInput != null) {
            this.sellVerificationInput.setX(inputX + 4);
            this.sellVerificationInput.setY(inputY + 2);
            this.sellVerificationInput.visible = true;
            // The widget accepts input only when a question has arrived, no answer is pending and
            // no failure is shown.
            this.sellVerificationInput.active = !this.sellVerificationWaiting && !this.sellVerificationFailed && !this.sellVerificationSubmitting;
            // The edit box text is transparent; the typed value is drawn centred here instead.
            String typedValue = this.sellVerificationInput.getValue();
            if (typedValue != null && !typedValue.isEmpty()) {
                // After a wrong answer the value holds the correct answer set by
                // receiveSellVerificationResult, and it is drawn in red.
                this.drawCenteredPlainText(guiGraphics, typedValue, inputX + VERIFY_INPUT_W / 2, inputY + 6, this.sellVerificationFailed ? 0xFFC03030 : 0xFF101010);
            }
        }

        // After a failure the hint is dropped and the red correct answer stays. Closing the check
        // is then the only way on.
        if (!this.sellVerificationFailed) {
            this.drawCenteredPlainText(guiGraphics, "Type the answer and press Enter", x + VERIFY_OVERLAY_W / 2, y + 89, 0xFF555555);
        }
        RenderSystem.enableDepthTest();
    }

    private void renderRewardPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The panel is 228 by 176 and centred on the screen. mouseClicked repeats these numbers,
        // so both places must change together.
        int pw = 228;
        int ph = 176;
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;

        guiGraphics.flush();
        RenderSystem.disableDepthTest();

        guiGraphics.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFC6C6C6);
        this.drawRelicPanel(guiGraphics, px, py, pw, ph);

        boolean backHover = this.inside(mouseX, mouseY, px + 8, py + 8, 38, 16);
        this.drawButton(guiGraphics, px + 8, py + 8, 38, 16, "Back", backHover, true);
        String title = "Fishing Level Rewards";
        guiGraphics.drawString(this.font, title, px + (pw - this.font.width(title)) / 2, py + 13, 0xFF404040, false);

        // The scroll is clamped again here and written back, so the list never starts past its
        // last full page.
        int start = Math.max(0, Math.min(this.rewardScroll, this.maxRewardScroll()));
        this.rewardScroll = start;

        int listX = px + 12;
        int listY = py + 32;
        int rowH = 15;
        int playerLevel = this.menu.getFishLevel();
        // Rows start 32 pixels below the panel top and are 15 pixels apart. The loop stops early
        // once the index passes the end of the list.
        for (int row = 0; row < REWARD_VISIBLE_ROWS; row++) {
            int idx = start + row;
            if (idx < 0 || idx >= REWARD_LEVELS.length) {
                break;
            }
            int level = REWARD_LEVELS[idx];
            int type = REWARD_TYPES[idx];
            // An entry counts as unlocked once the player's level reaches its level; unlocked rows
            // get a light tint and white text.
            boolean unlocked = playerLevel >= level;
            int ry = listY + row * rowH;
            guiGraphics.fill(listX, ry - 1, px + pw - 12, ry + rowH - 1, unlocked ? 0x33FFFFFF : 0x33000000);
            String lv = "Level " + level;
            guiGraphics.drawString(this.font, lv, listX + 4, ry + 2, unlocked ? 0xFFFFFFFF : 0xFF555555, false);
            String reward = this.rewardText(type, level);
            // Reward text starts 68 pixels into the row and is cut to the width left before px +
            // pw - 18, the scrollbar area.
            int rewardX = listX + 68;
            int maxW = px + pw - 18 - rewardX;
            if (this.font.width(reward) > maxW) {
                reward = this.font.plainSubstrByWidth(reward, maxW);
            }
            guiGraphics.drawString(this.font, reward, rewardX, ry + 2, unlocked ? 0xFFFFFFFF : 0xFF777777, false);
        }

        // For example, barH = 8 × 15 - 2 = 118 and knobH = max(12, (int)(118 × 8 / 26)) = 36. At
        // scroll 9 of 18 the knob top is at barY + round(82 × 0.5) = barY + 41.
        if (this.maxRewardScroll() > 0) {
            int barX = px + pw - 9;
            int barY = listY;
            int barH = REWARD_VISIBLE_ROWS * rowH - 2;
            guiGraphics.fill(barX, barY, barX + 4, barY + barH, 0xFF777777);
            int knobH = Math.max(12, (int)(barH * ((float)REWARD_VISIBLE_ROWS / REWARD_LEVELS.length)));
            int knobY = barY + Math.round((barH - knobH) * ((float)this.rewardScroll / this.maxRewardScroll()));
            guiGraphics.fill(barX, knobY, barX + 4, knobY + knobH, 0xFFFFFFFF);
        }
        RenderSystem.enableDepthTest();
    }

    private void renderCustomTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No tooltips while any of the three layers is open. render also skips this call while the
        // verification check is open.
        if (this.sellOverlayOpen || this.rewardPanelOpen || this.upgradeOverlayOpen) {
            return;
        }
        int lx = this.localMouseX(mouseX);
        int ly = this.localMouseY(mouseY);
        // The bait areas are tested before the grid. Their tooltips show the full count, unlike
        // the label under the box, which is capped at 999.
        if (this.inside(lx, ly, WORM_X - 3, BAIT_Y - 3, BAIT_CLICK_W, BAIT_CLICK_H)) {
            this.renderHighTooltip(guiGraphics, Component.literal("Worm Bait x" + this.menu.getWormCount()), mouseX, mouseY);
            return;
        }
        if (this.inside(lx, ly, LUNAR_X - 3, BAIT_Y - 3, BAIT_CLICK_W, BAIT_CLICK_H)) {
            this.renderHighTooltip(guiGraphics, Component.literal("Lunar Bait x" + this.menu.getLunarCount()), mouseX, mouseY);
            return;
        }

        // For example, local point (81, 58) gives gx 75 and gy 50, which is column 3, row 2, slot
        // 23. Points over slots beyond the active count, or over empty stacks, show nothing.
        int gx = lx - MAP_X;
        int gy = ly - MAP_Y;
        if (gx >= 0 && gy >= 0 && gx < MAP_W && gy < MAP_H) {
            int col = gx / GRID_SLOT_BOX;
            int row = gy / GRID_SLOT_BOX;
            int slot = row * 10 + col;
            if (slot >= 0 && slot < this.menu.getActiveSlots()) {
                ItemStack stack = this.menu.getFishSlot(slot);
                if (stack != null && !stack.isEmpty()) {
                    this.renderHighTooltip(guiGraphics, stack, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Pushed to z 3200 so the tooltip sits above every layer.
     */
    private void renderHighTooltip(GuiGraphics guiGraphics, Component text, int mouseX, int mouseY) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 3200.0F);
        guiGraphics.renderTooltip(this.font, text, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }

    private void renderHighTooltip(GuiGraphics guiGraphics, ItemStack stack, int mouseX, int mouseY) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 3200.0F);
        guiGraphics.renderTooltip(this.font, stack, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }

    private int upgradeOverlayX() {
        return (this.width - UPGRADE_OVERLAY_W) / 2;
    }

    private int upgradeOverlayY() {
        // The top is kept at least 4 pixels from the screen edge on short windows. The horizontal
        // centring in upgradeOverlayX has no such floor.
        return Math.max(4, (this.height - UPGRADE_OVERLAY_H) / 2);
    }

    private int overlayX() {
        return (this.width - SELL_OVERLAY_W) / 2;
    }

    private int overlayY() {
        return Math.max(4, (this.height - SELL_OVERLAY_H) / 2);
    }

    // True while the sell roll animation is running; most controls are disabled meanwhile.
    private boolean isGachaLocked() {
        // Unlike the rolling test in containerTick, a timer of 0 also counts as locked here.
        return this.menu.isSelling() && this.menu.getSellTimer() < ROLL_LOCK_TICKS && !this.menu.getPreviewCenter().isEmpty();
    }

    /**
     * The index is clamped to the table, so -3 gives the first rank and an index past the end
     * gives the last. A null or empty table falls back to D.
     */
    private FishStorageAutoCollectHandler.RankData rankByIndex(int index) {
        FishStorageAutoCollectHandler.RankData[] values = FishStorageAutoCollectHandler.RankData.VALUES;
        if (values == null || values.length == 0) {
            return FishStorageAutoCollectHandler.RankData.D;
        }
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }

    /**
     * Bevelled panel: light fill, white top and left edges, a gray inner border and a light
     * centre. The dark bottom and right edges are drawn last so they overlap the corners.
     */
    private void drawRelicPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.fill(x, y, x + w, y + h, 0xFFC6C6C6);
        guiGraphics.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
        guiGraphics.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
        guiGraphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
        guiGraphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
        guiGraphics.fill(x + w - 2, y + 1, x + w, y + h, 0xFF555555);
        guiGraphics.fill(x + 1, y + h - 2, x + w, y + h, 0xFF555555);
    }

    private void drawButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
        this.drawButton(guiGraphics, x, y, w, h, text, hovered, enabled, 0xFFFFFFFF);
    }

    /**
     * With the default colour 0xFFFFFFFF the background is gray, lighter on hover and darker when
     * disabled. With any other colour, an enabled button uses that colour and turns pale yellow on
     * hover. Text is centred assuming 8-pixel glyph height.
     */
    private void drawButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, boolean hovered, boolean enabled, int enabledColor) {
        int bg = !enabled ? 0xFF9C9C9C : (hovered ? 0xFFE0E0E0 : 0xFFC0C0C0);
        if (enabled && enabledColor != 0xFFFFFFFF) {
            bg = hovered ? 0xFFFFE88A : enabledColor;
        }
        int textColor = enabled ? 0xFF404040 : 0xFF5B5B5B;
        guiGraphics.fill(x, y, x + w, y + h, bg);
        guiGraphics.fill(x, y, x + w, y + 1, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
        guiGraphics.fill(x, y, x + 1, y + h, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
        int tw = this.font.width(text);
        guiGraphics.drawString(this.font, text, x + (w - tw) / 2, y + (h - 8) / 2, textColor, false);
    }

    private void drawCounterCentered(GuiGraphics guiGraphics, String text, int centerX, int y) {
        int tw = this.font.width(text);
        guiGraphics.drawString(this.font, text, centerX - tw / 2, y, 0xFF000000, false);
    }

    private void drawSafeSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        guiGraphics.fill(x, y, x + 17, y + 1, 0xFF373737);
        guiGraphics.fill(x, y, x + 1, y + 17, 0xFF373737);
        guiGraphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        guiGraphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }

    /**
     * Inset slot: dark top and left edges, white bottom and right edges, gray inside.
     */
    private void drawGridSlot(GuiGraphics guiGraphics, int x, int y, int size) {
        guiGraphics.fill(x, y, x + size, y + size, 0xFF8B8B8B);
        guiGraphics.fill(x, y, x + size - 1, y + 1, 0xFF373737);
        guiGraphics.fill(x, y, x + 1, y + size - 1, 0xFF373737);
        guiGraphics.fill(x + 1, y + size - 1, x + size, y + size, 0xFFFFFFFF);
        guiGraphics.fill(x + size - 1, y + 1, x + size, y + size, 0xFFFFFFFF);
    }

    private void drawMiniEmptySlot(GuiGraphics guiGraphics, int x, int y, int size) {
        guiGraphics.fill(x, y, x + size, y + size, 0xFF8B8B8B);
        guiGraphics.fill(x, y, x + size - 1, y + 1, 0xFF373737);
        guiGraphics.fill(x, y, x + 1, y + size - 1, 0xFF373737);
        guiGraphics.fill(x + 1, y + size - 1, x + size, y + size, 0xFFFFFFFF);
        guiGraphics.fill(x + size - 1, y + 1, x + size, y + size, 0xFFFFFFFF);
    }

    /**
     * The locked fill covers from 2 to size - 1 on each axis, leaving the slot's bevel visible.
     */
    private void drawLockedUpgradeSlot(GuiGraphics guiGraphics, int x, int y, int size) {
        this.drawMiniEmptySlot(guiGraphics, x, y, size);
        guiGraphics.fill(x + 2, y + 2, x + size - 1, y + size - 1, LOCKED_SLOT_COLOR);
    }

    /**
     * A selected choice gets a 3-pixel pale yellow halo and a bright yellow one-pixel frame. The
     * icon is scaled by 1.125 to 18 pixels, offset 2 inside the 22-pixel box. The count is centred
     * 27 pixels below the box top and shown as at most 999.
     */
    private void drawBaitChoice(GuiGraphics guiGraphics, int x, int y, ItemStack icon, int count, boolean selected) {
        int baitBox = 22;
        if (selected) {
            guiGraphics.fill(x - 3, y - 3, x + baitBox + 3, y + baitBox + 3, 0xFFFFFF55);
            guiGraphics.fill(x - 2, y - 2, x + baitBox + 2, y - 1, 0xFFFFFF00);
            guiGraphics.fill(x - 2, y + baitBox + 1, x + baitBox + 2, y + baitBox + 2, 0xFFFFFF00);
            guiGraphics.fill(x - 2, y - 2, x - 1, y + baitBox + 2, 0xFFFFFF00);
            guiGraphics.fill(x + baitBox + 1, y - 2, x + baitBox + 2, y + baitBox + 2, 0xFFFFFF00);
        }
        this.drawMiniEmptySlot(guiGraphics, x, y, baitBox);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float)(x + 2), (float)(y + 2), 0.0F);
        guiGraphics.pose().scale(1.125F, 1.125F, 1.0F);
        guiGraphics.renderItem(icon, 0, 0);
        guiGraphics.pose().popPose();
        this.drawCounterCentered(guiGraphics, String.valueOf(Math.min(999, count)), x + baitBox / 2, y + baitBox + 5);
    }

    private void drawBlueXpBar(GuiGraphics guiGraphics, int x, int y, int w, int xp, int need) {
        // need has a floor of 1 to avoid dividing by zero, and xp is clamped to 0..need so the
        // fill never overflows. For xp 30 of need 120, the fill is round(255 × 0.25) = 64 pixels.
        need = Math.max(1, need);
        xp = Math.max(0, Math.min(need, xp));
        int fill = Math.max(0, Math.min(w - 2, Math.round(((w - 2) * (xp / (float)need)))));
        guiGraphics.fill(x, y - 1, x + w, y + XP_BAR_H + 1, 0xFF07131D);
        guiGraphics.fill(x + 1, y, x + w - 1, y + XP_BAR_H, 0xFF163046);
        // At zero progress nothing is filled. Otherwise the fill gets a lighter top line and a
        // darker bottom line.
        if (fill > 0) {
            guiGraphics.fill(x + 1, y, x + 1 + fill, y + XP_BAR_H, 0xFF10DFFF);
            guiGraphics.fill(x + 1, y, x + 1 + fill, y + 1, 0xFFB8FFFF);
            guiGraphics.fill(x + 1, y + XP_BAR_H - 1, x + 1 + fill, y + XP_BAR_H, 0xFF0088E8);
        }
    }

    /**
     * An empty stack draws an X placeholder at the centre. Otherwise the icon size is at least 16
     * pixels. Fish loot renders the item model scaled to that size, and other items use the flat
     * texture stretched to it.
     */
    private void drawPreviewItem(GuiGraphics guiGraphics, ItemStack stack, int centerX, int centerY, float scale) {
        if (stack == null || stack.isEmpty()) {
            this.drawPlaceholder(guiGraphics, centerX, centerY, scale);
            return;
        }
        int size = Math.max(16, Math.round(16.0F * scale));
        int x = centerX - size / 2;
        int y = centerY - size / 2;
        if (FishStorageData.isFishLoot(stack)) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate((float)x, (float)y, 0.0F);
            float iconScale = size / 16.0F;
            guiGraphics.pose().scale(iconScale, iconScale, 1.0F);
            guiGraphics.renderItem(stack, 0, 0);
            guiGraphics.pose().popPose();
        } else {
            this.drawFlatStackIcon(guiGraphics, stack, x, y, size, false);
        }
    }

    private void drawLargeStackIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y, boolean drawCount) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Fish loot and bait render the item model scaled by 23 / 16 = 1.4375, and their count
        // decorations scale with it. Every other item uses its flat texture at 23 pixels with its
        // own count text.
        int largeSize = 23;
        if (!FishStorageData.isFishLoot(stack) && !this.isBaitStack(stack)) {
            this.drawFlatStackIcon(guiGraphics, stack, x, y, largeSize, drawCount);
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float)x, (float)y, 0.0F);
        guiGraphics.pose().scale(23.0F / 16.0F, 23.0F / 16.0F, 1.0F);
        guiGraphics.renderItem(stack, 0, 0);
        if (drawCount) {
            guiGraphics.renderItemDecorations(this.font, stack, 0, 0);
        }
        guiGraphics.pose().popPose();
    }

    private void drawClassicStackIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y, boolean drawCount) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Same split as drawLargeStackIcon, at the normal 16-pixel size.
        if (!FishStorageData.isFishLoot(stack) && !this.isBaitStack(stack)) {
            this.drawFlatStackIcon(guiGraphics, stack, x, y, 16, drawCount);
            return;
        }
        guiGraphics.renderItem(stack, x, y);
        if (drawCount) {
            guiGraphics.renderItemDecorations(this.font, stack, x, y);
        }
    }

    private void drawClassicStackIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y, boolean drawCount, int ignored) {
        this.drawClassicStackIcon(guiGraphics, stack, x, y, drawCount);
    }

    private boolean isBaitStack(ItemStack stack) {
        // True only for worm bait or lunar bait.
        return stack != null && !stack.isEmpty() && (stack.is(LostSagaItemModItems.WORM_BAIT.get()) || stack.is(LostSagaItemModItems.LUNAR_BAIT.get()));
    }

    /**
     * Blits the whole texture stretched to size × size, since the texture width and height are
     * passed as size. When no texture is found, a drawn placeholder is used instead.
     */
    private void drawFlatStackIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y, int size, boolean drawCount) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Optional<ResourceLocation> iconTexture = this.textureForStack(stack);
        if (iconTexture.isPresent()) {
            ResourceLocation tex = iconTexture.get();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            guiGraphics.blit(tex, x, y, 0.0F, 0.0F, size, size, size, size);
        } else {
            this.drawMissingFlatIcon(guiGraphics, x, y, size);
        }
        // The count is drawn only above 1, right-aligned at the bottom with a one-pixel black
        // shadow; counts above 999 show "999".
        if (drawCount && stack.getCount() > 1) {
            String count = stack.getCount() > 999 ? "999" : String.valueOf(stack.getCount());
            int tx = x + size - this.font.width(count);
            int ty = y + size - 8;
            guiGraphics.drawString(this.font, count, tx + 1, ty + 1, 0xFF000000, false);
            guiGraphics.drawString(this.font, count, tx, ty, 0xFFFFFFFF, false);
        }
    }

    private Optional<ResourceLocation> textureForStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        // An id with path "air" returns empty and is not cached.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || "air".equals(id.getPath())) {
            return Optional.empty();
        }
        // get returns null only for ids never looked up. An id already cached as not found returns
        // Optional.empty here without a new lookup.
        Optional<ResourceLocation> cached = ICON_TEXTURE_CACHE.get(id);
        if (cached != null) {
            return cached;
        }
        Optional<ResourceLocation> resolved = this.resolveItemTexture(id);
        ICON_TEXTURE_CACHE.put(id, resolved);
        return resolved;
    }

    // Tries the item's direct texture first, then falls back to the textures listed in its item model.
    private Optional<ResourceLocation> resolveItemTexture(ResourceLocation itemId) {
        // For an item ns:foo, the first try is ns:textures/item/foo.png.
        ResourceLocation direct = ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "textures/item/" + itemId.getPath() + ".png");
        if (this.resourceExists(direct)) {
            return Optional.of(direct);
        }

        // Next it reads ns:models/item/foo.json and tries "layer0", then "0", then every key in
        // the object's order. The first key whose texture file exists wins.
        ResourceLocation modelLocation = ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "models/item/" + itemId.getPath() + ".json");
        Optional<Resource> model = this.getResource(modelLocation);
        if (model.isPresent()) {
            try (InputStreamReader reader = new InputStreamReader(model.get().open(), StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    JsonObject object = parsed.getAsJsonObject();
                    if (object.has("textures") && object.get("textures").isJsonObject()) {
                        JsonObject textures = object.getAsJsonObject("textures");
                        ResourceLocation layer = this.firstExistingTextureFromModel(itemId, textures, "layer0");
                        if (layer != null) {
                            return Optional.of(layer);
                        }
                        layer = this.firstExistingTextureFromModel(itemId, textures, "0");
                        if (layer != null) {
                            return Optional.of(layer);
                        }
                        for (String key : textures.keySet()) {
                            layer = this.firstExistingTextureFromModel(itemId, textures, key);
                            if (layer != null) {
                                return Optional.of(layer);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Reached when nothing was found or reading the model threw. textureForStack caches this
        // empty result.
        return Optional.empty();
    }

    /**
     * Returns null for a missing key, a blank value, or a value starting with "#", which names
     * another texture key rather than a file. A non-string value makes getAsString throw, and that
     * also yields null.
     */
    private ResourceLocation firstExistingTextureFromModel(ResourceLocation itemId, JsonObject textures, String key) {
        if (textures == null || key == null || !textures.has(key)) {
            return null;
        }

        try {
            String raw = textures.get(key).getAsString();
            if (raw == null || raw.isBlank() || raw.startsWith("#")) {
                return null;
            }

            ResourceLocation textureId = this.textureResourceFromModelValue(itemId, raw.trim());
            return this.resourceExists(textureId) ? textureId : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private ResourceLocation textureResourceFromModelValue(ResourceLocation itemId, String raw) {
        String namespace = itemId.getNamespace();
        String path = raw;
        int colon = raw.indexOf(':');
        // Only the first colon splits the value. "ns:item/bar" becomes ns:textures/item/bar.png,
        // and "item/bar" uses the item's own namespace.
        if (colon >= 0) {
            namespace = raw.substring(0, colon);
            path = raw.substring(colon + 1);
        }
        return ResourceLocation.fromNamespaceAndPath(namespace, "textures/" + path + ".png");
    }

    private boolean resourceExists(ResourceLocation location) {
        return this.getResource(location).isPresent();
    }

    /**
     * Any exception from the lookup is reported as an absent resource, so resolving an icon can
     * fail without interrupting the frame.
     */
    private Optional<Resource> getResource(ResourceLocation location) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getResourceManager() == null) {
                return Optional.empty();
            }
            return mc.getResourceManager().getResource(location);
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Gray square with a light bar at the top, a dark bar at the bottom, and a dark X running from
     * offset 3 to size - 4 on both diagonals.
     */
    private void drawMissingFlatIcon(GuiGraphics guiGraphics, int x, int y, int size) {
        guiGraphics.fill(x, y, x + size, y + size, 0xFF5B5B5B);
        guiGraphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF9A9A9A);
        guiGraphics.fill(x + 3, y + 3, x + size - 3, y + 5, 0xFFDCDCDC);
        guiGraphics.fill(x + 3, y + size - 5, x + size - 3, y + size - 3, 0xFF404040);
        for (int i = 3; i < size - 3; i++) {
            guiGraphics.fill(x + i, y + i, x + i + 1, y + i + 1, 0xFF202020);
            guiGraphics.fill(x + i, y + size - i - 1, x + i + 1, y + size - i, 0xFF202020);
        }
    }

    private void drawPlaceholder(GuiGraphics guiGraphics, int centerX, int centerY, float scale) {
        // Two diagonals of 2-pixel dots run from -size to +size around the centre. At scale 1.25,
        // size = max(6, round(8.75)) = 9, so the cross is 20 pixels across.
        int size = Math.max(6, Math.round(7.0F * scale));
        for (int i = -size; i <= size; i++) {
            guiGraphics.fill(centerX + i, centerY + i, centerX + i + 2, centerY + i + 2, 0xFFBFC0C0);
            guiGraphics.fill(centerX + i, centerY - i, centerX + i + 2, centerY - i + 2, 0xFFBFC0C0);
        }
    }

    private void renderRankLightBlue(GuiGraphics guiGraphics, String rank, float centerX, float y, float scale) {
        if (rank == null || rank.isEmpty()) {
            return;
        }
        // The outline comes from four black copies offset one pixel in each direction, with the
        // light blue text on top. At scale 1.10 the text scale is 1.078, and text 20 pixels wide
        // starts round(10.78) = 11 pixels left of the centre.
        float textScale = 0.98F * scale;
        int textW = this.font.width(rank);
        int x = Math.round(centerX - textW * textScale / 2.0F);
        // Flushing, disabling depth and raising z to 2000 put the rank label over the preview
        // items drawn just before it.
        guiGraphics.flush();
        RenderSystem.disableDepthTest();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float)x, y, 2000.0F);
        guiGraphics.pose().scale(textScale, textScale, textScale);
        guiGraphics.drawString(this.font, Component.literal(rank), -1, 0, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(rank), 1, 0, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(rank), 0, -1, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(rank), 0, 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(rank), 0, 0, 0xFF79E8FF, false);
        guiGraphics.pose().popPose();
        RenderSystem.enableDepthTest();
    }

    private void drawCenteredPlainText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int tw = this.font.width(text);
        guiGraphics.drawString(this.font, Component.literal(text), centerX - tw / 2, y, color, false);
    }

    /**
     * The scale has a floor of 0.5, and centring uses the scaled width. Text 40 pixels wide at
     * 1.55 becomes 62 pixels and starts 31 left of the centre.
     */
    private void drawCenteredScaledPlainText(GuiGraphics guiGraphics, String text, int centerX, int y, int color, float scale) {
        if (text == null || text.isEmpty()) {
            return;
        }
        float s = Math.max(0.5F, scale);
        int tw = this.font.width(text);
        float scaledW = tw * s;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(centerX - scaledW / 2.0F, (float)y, 0.0F);
        guiGraphics.pose().scale(s, s, 1.0F);
        guiGraphics.drawString(this.font, Component.literal(text), 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    private void drawCenteredShadowText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int tw = this.font.width(text);
        int x = centerX - tw / 2;
        guiGraphics.drawString(this.font, Component.literal(text), x + 1, y + 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(text), x, y, color, false);
    }

    /**
     * Same four-offset black outline as renderRankLightBlue, at normal scale and centred on
     * centerX.
     */
    private void drawCenteredOutlinedText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int tw = this.font.width(text);
        int x = centerX - tw / 2;
        Component literal = Component.literal(text);
        guiGraphics.drawString(this.font, literal, x - 1, y, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x + 1, y, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y - 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y + 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y, color, false);
    }

    private void drawOutlinedText(GuiGraphics guiGraphics, String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Component literal = Component.literal(text);
        guiGraphics.drawString(this.font, literal, x - 1, y, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x + 1, y, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y - 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y + 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, literal, x, y, color, false);
    }

    private void drawSquareIconButtonBase(GuiGraphics guiGraphics, int x, int y, int size, boolean hovered, boolean enabled) {
        // The shared bevelled square behind the close, question and arrow buttons. Disabled shades
        // apply only to the close button, which is the only caller that passes false.
        int bg = !enabled ? 0xFF9C9C9C : (hovered ? 0xFFE0E0E0 : 0xFFC0C0C0);
        guiGraphics.fill(x, y, x + size, y + size, bg);
        guiGraphics.fill(x, y, x + size, y + 1, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
        guiGraphics.fill(x, y, x + 1, y + size, enabled ? 0xFFFFFFFF : 0xFFC8C8C8);
        guiGraphics.fill(x + size - 1, y, x + size, y + size, 0xFF555555);
        guiGraphics.fill(x, y + size - 1, x + size, y + size, 0xFF555555);
    }

    private void drawCloseButton(GuiGraphics guiGraphics, int x, int y, int size, boolean hovered, boolean enabled) {
        this.drawSquareIconButtonBase(guiGraphics, x, y, size, hovered, enabled);
        int color = enabled ? 0xFF3A3A3A : 0xFF686868;
        // pad = max(4, size / 3). For size 15, pad is 5 and each diagonal has 15 - 10 = 5 pixels,
        // running from (5, 5) to (9, 9) and mirrored.
        int pad = Math.max(4, size / 3);
        for (int i = 0; i < Math.max(1, size - pad * 2); i++) {
            guiGraphics.fill(x + pad + i, y + pad + i, x + pad + i + 1, y + pad + i + 1, color);
            guiGraphics.fill(x + size - pad - i - 1, y + pad + i, x + size - pad - i, y + pad + i + 1, color);
        }
    }

    private void drawQuestionButton(GuiGraphics guiGraphics, int x, int y, int size, boolean hovered) {
        this.drawSquareIconButtonBase(guiGraphics, x, y, size, hovered, true);
        String text = "?";
        int tw = this.font.width(text);
        // For size 12 the glyph is placed max(1, (12 - 8) / 2) = 2 pixels from the top.
        guiGraphics.drawString(this.font, text, x + (size - tw) / 2, y + Math.max(1, (size - 8) / 2), 0xFF303030, false);
    }

    private void drawUpArrowButton(GuiGraphics guiGraphics, int x, int y, int size, boolean hovered) {
        this.drawSquareIconButtonBase(guiGraphics, x, y, size, hovered, true);
        String text = "▲";
        int tw = this.font.width(text);
        guiGraphics.drawString(this.font, text, x + (size - tw) / 2, y + Math.max(1, (size - 8) / 2), 0xFF303030, false);
    }

    private String rewardText(int type, int level) {
        // Type 2, or any value other than 0, 1 and 3, shows the generic "Reward".
        if (type == 0) {
            return "Fishing Slot +1";
        }
        if (type == 1) {
            return "Upgrade Slot +1";
        }
        if (type == 3) {
            return "MysteryGift";
        }
        return "Reward";
    }

    private int maxRewardScroll() {
        // 26 - 8 = 18 with the current tables; 0 when every entry fits on one page.
        return Math.max(0, REWARD_LEVELS.length - REWARD_VISIBLE_ROWS);
    }

    private String trim(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        // Text that fits is returned unchanged. Otherwise the prefix is limited to maxWidth minus
        // the width of "...", so the result with the ellipsis still fits. null becomes an empty
        // string.
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
    }

    private boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not. A
        // 15-wide button at x 358 covers 358 to 372.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Refreshing the layout makes hit tests use the same scale and anchor as the last draw.
        // mx/my are panel coordinates for the main panel; smx/smy are screen coordinates for the
        // centred layers.
        this.updateScaledLayout();
        int mx = this.localMouseX(mouseX);
        int my = this.localMouseY(mouseY);
        int smx = (int)mouseX;
        int smy = (int)mouseY;

        // While the upgrade layer is open it takes every button. A left click on its close box
        // closes it; every other click goes to the base container logic with the layer's geometry,
        // which handles the slots.
        if (this.upgradeOverlayOpen) {
            int ox = this.upgradeOverlayX();
            int oy = this.upgradeOverlayY();
            if (button == 0) {
                if (this.inside(smx, smy, ox + UPGRADE_OVERLAY_W - UPGRADE_OVERLAY_CLOSE_W - 4, oy + 4, UPGRADE_OVERLAY_CLOSE_W, UPGRADE_OVERLAY_CLOSE_H)) {
                    this.upgradeOverlayOpen = false;
                    return true;
                }
            }
            return this.handleUpgradeOverlayMouseClicked(mouseX, mouseY, button);
        }

        if (button == 0) {
            // The verification check swallows every left click. Only the X closes it, and it also
            // cancels on the server; any other click refocuses the answer box.
            if (this.sellVerificationOpen) {
                int vx = (this.width - VERIFY_OVERLAY_W) / 2;
                int vy = (this.height - VERIFY_OVERLAY_H) / 2;
                int closeX = vx + VERIFY_OVERLAY_W - 19;
                int closeY = vy + 4;
                if (this.inside(smx, smy, closeX, closeY, 15, 15)) {
                    this.closeSellVerification(true);
                    return true;
                }
                if (this.sellVerificationInput != null) {
                    this.sellVerificationInput.setFocused(true);
                    this.setFocused(this.sellVerificationInput);
                }
                return true;
            }

            // The reward list swallows every left click; only Back closes it.
            if (this.rewardPanelOpen) {
                int pw = 228;
                int ph = 176;
                int px = (this.width - pw) / 2;
                int py = (this.height - ph) / 2;
                if (this.inside(smx, smy, px + 8, py + 8, 38, 16)) {
                    this.rewardPanelOpen = false;
                    return true;
                }
                if (this.inside(smx, smy, px, py, pw, ph)) {
                    return true;
                }
                return true;
            }

            // Back sends a stop request (button 204) and closes the layer. Stop does the same
            // while selling, and Sell starts the verification check instead of selling directly.
            // All three are ignored during the roll, and every other click inside or outside is
            // swallowed.
            if (this.sellOverlayOpen) {
                int ox = this.overlayX();
                int oy = this.overlayY();
                boolean locked = this.isGachaLocked();
                if (this.inside(smx, smy, ox + 8, oy + 8, 38, 16)) {
                    if (!locked) {
                        this.requestSellStopOnly();
                        this.sellOverlayOpen = false;
                    }
                    return true;
                }
                if (this.inside(smx, smy, ox + SELL_OVERLAY_W - 55, oy + 8, 45, 16)) {
                    if (!locked) {
                        if (this.menu.isSelling()) {
                            this.requestSellStopOnly();
                            this.sellOverlayOpen = false;
                        } else if (this.menu.hasFishToSell()) {
                            this.sellOverlayOpen = false;
                            this.beginSellVerification();
                        }
                    }
                    return true;
                }
                return true;
            }

            // From here on, hit tests use panel coordinates. The reward and upgrade buttons open
            // their layers even while the roll is locked.
            if (this.inside(mx, my, REWARD_BUTTON_X, REWARD_BUTTON_Y, REWARD_BUTTON_W, REWARD_BUTTON_H)) {
                this.rewardPanelOpen = true;
                return true;
            }
            if (this.inside(mx, my, UPGRADE_BUTTON_X, UPGRADE_BUTTON_Y, UPGRADE_BUTTON_W, UPGRADE_BUTTON_H)) {
                this.upgradeOverlayOpen = true;
                return true;
            }
            // Selling from the main panel also goes through the verification check first.
            if (this.inside(mx, my, SELL_X, SELL_Y, SELL_W, BUTTON_H)) {
                if (!this.isGachaLocked() && this.menu.hasFishToSell()) {
                    this.beginSellVerification();
                }
                return true;
            }
            if (this.inside(mx, my, FISHING_X, FISHING_Y, SELL_W, BUTTON_H)) {
                if (!this.isGachaLocked() && this.minecraft != null && this.minecraft.gameMode != null) {
                    // Sends button id 205 for the Fishing control, unless the roll is locked.
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 205);
                }
                return true;
            }
            if (this.inside(mx, my, WORM_X - 3, BAIT_Y - 3, BAIT_CLICK_W, BAIT_CLICK_H)) {
                if (this.minecraft != null && this.minecraft.gameMode != null) {
                    // The bait boxes send 202 for worm and 203 for lunar, even while the roll is
                    // locked.
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 202);
                }
                return true;
            }
            if (this.inside(mx, my, LUNAR_X - 3, BAIT_Y - 3, BAIT_CLICK_W, BAIT_CLICK_H)) {
                if (this.minecraft != null && this.minecraft.gameMode != null) {
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 203);
                }
                return true;
            }
            if (this.inside(mx, my, CLOSE_X, CLOSE_Y, CLOSE_W, CLOSE_H)) {
                if (!this.isGachaLocked() && this.minecraft != null && this.minecraft.player != null) {
                    // Closes the container unless the roll is locked.
                    this.minecraft.player.closeContainer();
                }
                return true;
            }

        }
        // Every click is consumed, including right clicks and clicks on empty space, so the base
        // container never handles a click on the main panel.
        return true;
    }

    private boolean handleUpgradeOverlayMouseClicked(double mouseX, double mouseY, int button) {
        // Uses the same geometry switch as renderUpgradeContainerOverlay, so the base slot hit
        // tests match where the slots were drawn. The base result is ignored and the click is
        // always reported as handled.
        int oldLeft = this.leftPos;
        int oldTop = this.topPos;
        int oldWidth = this.imageWidth;
        int oldHeight = this.imageHeight;

        this.leftPos = this.upgradeOverlayX();
        this.topPos = this.upgradeOverlayY();
        this.imageWidth = UPGRADE_OVERLAY_W;
        this.imageHeight = UPGRADE_OVERLAY_H;

        super.mouseClicked(mouseX, mouseY, button);

        this.leftPos = oldLeft;
        this.topPos = oldTop;
        this.imageWidth = oldWidth;
        this.imageHeight = oldHeight;
        return true;
    }

    private boolean handleUpgradeOverlayMouseReleased(double mouseX, double mouseY, int button) {
        // Same switch for button release, so drags and clicks completed on the layer's slots
        // resolve at the layer's positions.
        int oldLeft = this.leftPos;
        int oldTop = this.topPos;
        int oldWidth = this.imageWidth;
        int oldHeight = this.imageHeight;

        this.leftPos = this.upgradeOverlayX();
        this.topPos = this.upgradeOverlayY();
        this.imageWidth = UPGRADE_OVERLAY_W;
        this.imageHeight = UPGRADE_OVERLAY_H;

        super.mouseReleased(mouseX, mouseY, button);

        this.leftPos = oldLeft;
        this.topPos = oldTop;
        this.imageWidth = oldWidth;
        this.imageHeight = oldHeight;
        return true;
    }

    private boolean handleUpgradeOverlayMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Same switch for dragging, so spreading a stack across slots tracks the layer's
        // positions.
        int oldLeft = this.leftPos;
        int oldTop = this.topPos;
        int oldWidth = this.imageWidth;
        int oldHeight = this.imageHeight;

        this.leftPos = this.upgradeOverlayX();
        this.topPos = this.upgradeOverlayY();
        this.imageWidth = UPGRADE_OVERLAY_W;
        this.imageHeight = UPGRADE_OVERLAY_H;

        super.mouseDragged(mouseX, mouseY, button, dragX, dragY);

        this.leftPos = oldLeft;
        this.topPos = oldTop;
        this.imageWidth = oldWidth;
        this.imageHeight = oldHeight;
        return true;
    }

    // Opens the AFK check and asks the server for a question; selling starts only after a correct answer.
    private void beginSellVerification() {
        // Does nothing if the check is already open, a sale is running, or there are no fish to
        // sell.
        if (this.sellVerificationOpen || this.menu.isSelling() || !this.menu.hasFishToSell()) {
            return;
        }
        // Clears the question state and closes the other layers so the check is the only one
        // active. The box is shown but inactive until a question arrives, and keyPressed and
        // charTyped forward nothing while waiting is set.
        this.sellVerificationOpen = true;
        this.sellVerificationWaiting = true;
        this.sellVerificationFailed = false;
        this.sellVerificationSubmitting = false;
        this.sellVerificationChallengeId = 0;
        this.sellVerificationLeft = 0;
        this.sellVerificationRight = 0;
        this.sellVerificationAddition = true;
        this.sellOverlayOpen = false;
        this.rewardPanelOpen = false;
        this.upgradeOverlayOpen = false;
        if (this.sellVerificationInput != null) {
            this.sellVerificationInput.setValue("");
            this.sellVerificationInput.setEditable(true);
            this.sellVerificationInput.setTextColor(0);
            this.sellVerificationInput.visible = true;
            this.sellVerificationInput.active = false;
            this.sellVerificationInput.setFocused(true);
            this.setFocused(this.sellVerificationInput);
        }
        // The request carries the container id. The question is taken in by
        // receiveSellVerificationChallenge, which stores its challenge id.
        MoonlightSellVerificationNetwork.requestChallenge(this.menu.containerId);
    }

    /**
     * notifyServer is true when the player cancels with X or Escape, and the current id is sent, 0
     * if no question has arrived. It is false when the server's result ends the check. The box is
     * left blank and editable for the next check.
     */
    private void closeSellVerification(boolean notifyServer) {
        if (notifyServer) {
            MoonlightSellVerificationNetwork.cancelChallengeClient(this.sellVerificationChallengeId);
        }
        this.sellVerificationOpen = false;
        this.sellVerificationWaiting = false;
        this.sellVerificationFailed = false;
        this.sellVerificationSubmitting = false;
        this.sellVerificationChallengeId = 0;
        if (this.sellVerificationInput != null) {
            this.sellVerificationInput.visible = false;
            this.sellVerificationInput.active = false;
            this.sellVerificationInput.setFocused(false);
            this.sellVerificationInput.setValue("");
            this.sellVerificationInput.setEditable(true);
            this.sellVerificationInput.setTextColor(0);
        }
    }

    private void submitSellVerification() {
        // Sends only when a question is shown, no answer is pending, no failure is displayed and
        // the id is positive.
        if (!this.sellVerificationOpen || this.sellVerificationWaiting || this.sellVerificationFailed || this.sellVerificationSubmitting || this.sellVerificationChallengeId <= 0 || this.sellVerificationInput == null) {
            return;
        }
        String value = this.sellVerificationInput.getValue().trim();
        // An empty box is ignored, so Enter on a blank answer does nothing.
        if (value.isEmpty()) {
            return;
        }
        try {
            int answer = Integer.parseInt(value);
            // Submitting and the inactive box block more input and another Enter until the result
            // arrives.
            this.sellVerificationSubmitting = true;
            this.sellVerificationInput.active = false;
            MoonlightSellVerificationNetwork.submitAnswer(this.sellVerificationChallengeId, answer);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Ignored when the check is no longer open, for example after the player cancelled before the
     * question arrived. Otherwise it stores the question, clears the flags, and clears, activates
     * and focuses the box.
     */
    public void receiveSellVerificationChallenge(int challengeId, int left, int right, boolean addition) {
        if (!this.sellVerificationOpen) {
            return;
        }
        this.sellVerificationChallengeId = challengeId;
        this.sellVerificationLeft = left;
        this.sellVerificationRight = right;
        this.sellVerificationAddition = addition;
        this.sellVerificationWaiting = false;
        this.sellVerificationFailed = false;
        this.sellVerificationSubmitting = false;
        if (this.sellVerificationInput != null) {
            this.sellVerificationInput.setValue("");
            this.sellVerificationInput.setEditable(true);
            this.sellVerificationInput.setTextColor(0);
            this.sellVerificationInput.active = true;
            this.sellVerificationInput.visible = true;
            this.sellVerificationInput.setFocused(true);
            this.setFocused(this.sellVerificationInput);
        }
    }

    // status: -1 cancelled by the server, 1 correct answer, anything else wrong answer.
    public void receiveSellVerificationResult(int challengeId, int status, int correctAnswer) {
        // A result is ignored once the check is closed. Status -1 closes the check whatever its
        // id, but other statuses must match the current id or they are ignored.
        if (!this.sellVerificationOpen) {
            return;
        }
        if (status == -1) {
            this.closeSellVerification(false);
            return;
        }
        if (this.sellVerificationChallengeId != challengeId) {
            return;
        }
        // A correct answer closes the check and opens the sell overlay.
        if (status == 1) {
            this.closeSellVerification(false);
            this.sellOverlayOpen = true;
            return;
        }
        // A wrong answer sets the failed state and locks the box. The box shows the correct
        // answer, which the verification layer draws in red until the player closes it.
        this.sellVerificationWaiting = false;
        this.sellVerificationSubmitting = false;
        this.sellVerificationFailed = true;
        if (this.sellVerificationInput != null) {
            this.sellVerificationInput.setEditable(false);
            this.sellVerificationInput.active = false;
            this.sellVerificationInput.setTextColor(0);
            this.sellVerificationInput.setValue(String.valueOf(correctAnswer));
            this.sellVerificationInput.setFocused(false);
        }
    }

    private void requestSellToggle() {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 200);
        }
    }

    private void requestSellStopOnly() {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            // Sends button id 204, the request used by Back, Stop and Escape on the sell overlay.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 204);
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releases and drags are swallowed during the check. While the upgrade layer is open they
        // go through its geometry switch.
        if (this.sellVerificationOpen) {
            return true;
        }
        if (this.upgradeOverlayOpen) {
            return this.handleUpgradeOverlayMouseReleased(mouseX, mouseY, button);
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.sellVerificationOpen) {
            return true;
        }
        if (this.upgradeOverlayOpen) {
            return this.handleUpgradeOverlayMouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.sellVerificationOpen) {
            return true;
        }

        // One row moves per scroll event whatever its size. Scrolling down (negative scrollY)
        // advances the list, and the result is clamped to 0..18.
        if (this.rewardPanelOpen) {
            if (scrollY < 0.0) {
                this.rewardScroll++;
            }
            if (scrollY > 0.0) {
                this.rewardScroll--;
            }
            this.rewardScroll = Math.max(0, Math.min(this.maxRewardScroll(), this.rewardScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // During the check every key is consumed. Escape cancels and notifies the server, Enter or
        // keypad Enter submits, and other keys, such as Backspace, reach the box only when it is
        // ready.
        if (this.sellVerificationOpen) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                this.closeSellVerification(true);
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                this.submitSellVerification();
                return true;
            }
            if (this.sellVerificationInput != null
                    && !this.sellVerificationWaiting
                    && !this.sellVerificationFailed
                    && !this.sellVerificationSubmitting) {
                this.sellVerificationInput.setFocused(true);
                this.setFocused(this.sellVerificationInput);
                this.sellVerificationInput.keyPressed(key, scanCode, modifiers);
            }
            return true;
        }
        // The inventory key is consumed, so it does not close the screen as it otherwise would for
        // a container screen.
        if (this.minecraft != null && this.minecraft.options != null && this.minecraft.options.keyInventory.matches(key, scanCode)) {
            return true;
        }
        // Escape closes the topmost layer first: upgrade, then rewards, then the sell overlay,
        // which also sends a stop request but not during the roll. Only after that does it close
        // the container, and never while the roll is locked. Escape is always consumed.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (this.upgradeOverlayOpen) {
                this.upgradeOverlayOpen = false;
                return true;
            }
            if (this.rewardPanelOpen) {
                this.rewardPanelOpen = false;
                return true;
            }
            if (this.sellOverlayOpen) {
                if (!this.isGachaLocked()) {
                    this.requestSellStopOnly();
                    this.sellOverlayOpen = false;
                }
                return true;
            }
            if (!this.isGachaLocked() && this.minecraft != null && this.minecraft.player != null) {
                this.minecraft.player.closeContainer();
            }
            return true;
        }
        // During the roll with the sell overlay open, every other key is swallowed too.
        if (this.sellOverlayOpen && this.isGachaLocked()) {
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // False during the check, the roll, the sell overlay or the upgrade layer. The reward list
        // is not listed, but keyPressed handles Escape for it first.
        return !this.sellVerificationOpen && !this.isGachaLocked() && !this.sellOverlayOpen && !this.upgradeOverlayOpen;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // During the check, typed characters reach the answer box only when it is ready, and its
        // filter drops any that are not digits.
        if (this.sellVerificationOpen) {
            if (this.sellVerificationInput != null
                    && !this.sellVerificationWaiting
                    && !this.sellVerificationFailed
                    && !this.sellVerificationSubmitting) {
                this.sellVerificationInput.setFocused(true);
                this.setFocused(this.sellVerificationInput);
                this.sellVerificationInput.charTyped(codePoint, modifiers);
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
