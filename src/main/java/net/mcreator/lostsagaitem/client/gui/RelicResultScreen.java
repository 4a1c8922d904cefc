/*
 * Shows a client-side relic hunting result panel that first cycles random preview items and ranks
 * for a fixed roll period, then reveals the reward, rank and peso held by the menu, and finally
 * closes itself after a countdown. containerTick advances a local tick counter and, on every
 * second tick of the roll, picks new random preview and rank indices. renderBg reads those indices
 * while rolling and the menu's final values afterwards. keyPressed, mouseClicked and
 * shouldCloseOnEsc all compare the same counter with ROLL_TICKS, so the screen cannot be closed by
 * the player until the roll ends.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.mcreator.lostsagaitem.RelicHuntingLoot;
import net.mcreator.lostsagaitem.world.inventory.RelicResultMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class RelicResultScreen extends AbstractContainerScreen<RelicResultMenu> {
    private static final Random RANDOM = new Random();

    private static final int MAIN_W = 190;
    private static final int MAIN_H = 122;

    /**
     * The countdown text divides ticks by 20 to get seconds, so the 50 roll ticks read as 2.5
     * seconds.
     */
    private static final int ROLL_TICKS = 50;
    // 最终结果出现后约 10 秒自动关闭。
    private static final int CLOSE_AFTER_ROLL_TICKS = 200;
    /**
     * Counted from when the screen opens, so this is 50 + 200 = 250 ticks in total.
     */
    private static final int CLOSE_TICKS = ROLL_TICKS + CLOSE_AFTER_ROLL_TICKS;

    /**
     * Number of containerTick calls since this screen was created; every phase decision reads it.
     */
    private int localTick = 0;
    /**
     * Index into the current preview array; getRollingStack clamps it in case the array is shorter
     * than when it was picked.
     */
    private int rollIndex = 0;
    /**
     * Stays -1 when the rolled preview item has no rank, which makes renderBg hide the rank text.
     */
    private int rollRankIndex = 0;
    /**
     * Tick on which the last roll click sound played, so one tick plays at most one click.
     */
    private int lastSoundTick = -1;

    public RelicResultScreen(RelicResultMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.imageWidth = MAIN_W;
        this.imageHeight = MAIN_H;
        // Both label positions are pushed far outside the panel, and renderLabels is also empty,
        // so no default labels appear.
        this.inventoryLabelY = 9999;
        this.titleLabelY = 9999;
    }

    @Override
    public void init() {
        super.init();
        // Recentres with this screen's own size, e.g. a 320-wide window gives (320 - 190) / 2 =
        // 65.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        localTick++;

        // Rerolls on even ticks 2 through 48, which is 24 times; tick 50 is excluded because it is
        // the reveal tick.
        if (localTick < ROLL_TICKS && localTick % 2 == 0) {
            ItemStack[] rollItems = getRollingPreviewStacks();
            // An empty preview array gives index 0, and the preview then falls back to
            // ItemStack.EMPTY below.
            rollIndex = rollItems.length <= 0 ? 0 : RANDOM.nextInt(rollItems.length);

            // 物品和等级独立动态：同一轮里两者各自抽一次。
            ItemStack preview = rollItems.length <= 0 ? ItemStack.EMPTY : rollItems[rollIndex];
            // The rank is drawn uniformly from all RANKS, independently of the item, and only for
            // items that take a rank.
            rollRankIndex = RelicHuntingLoot.hasRank(preview) ? RANDOM.nextInt(RelicHuntingLoot.RANKS.length) : -1;

            if (minecraft != null && minecraft.player != null && lastSoundTick != localTick) {
                lastSoundTick = localTick;
                minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.16F,
                        1.25F + RANDOM.nextFloat() * 0.35F);
            }
        }

        // The counter only grows, so this equality fires on a single tick, marking the reveal.
        if (localTick == ROLL_TICKS && minecraft != null && minecraft.player != null) {
            ItemStack reward = menu.getRewardStack();
            // Ancient TNT or a clod of soil counts as a poor result and gets the low-pitched
            // refusal sound; anything else gets the approving one.
            if (RelicHuntingLoot.isAncientTnt(reward) || RelicHuntingLoot.isClodOfSoil(reward)) {
                minecraft.player.playSound(SoundEvents.VILLAGER_NO, 0.85F, 0.75F);
            } else {
                minecraft.player.playSound(SoundEvents.VILLAGER_YES, 0.85F, 1.20F);
            }
        }

        // Uses >= so the close call is repeated on every tick after the deadline until the screen
        // is gone.
        if (localTick >= CLOSE_TICKS && minecraft != null && minecraft.player != null) {
            minecraft.player.closeContainer();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // super.render calls renderBg, so the panel is drawn over the background and the tooltip
        // goes last.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 不绘制默认 Inventory 文字。
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        drawVanillaPanel(guiGraphics, x0, y0, MAIN_W, MAIN_H);

        drawCenteredPlainText(guiGraphics, "Relic Hunting", x0 + MAIN_W / 2, y0 + 8, 0xFF404040);
        // The close button is drawn greyed out until the roll is over.
        drawCloseX(guiGraphics, x0 + MAIN_W - 18, y0 + 7, mouseX, mouseY, localTick >= ROLL_TICKS);

        boolean rolling = localTick < ROLL_TICKS;
        ItemStack stack = rolling ? getRollingStack() : menu.getRewardStack();
        int rankIndex = rolling ? rollRankIndex : menu.getRankIndex();
        // Needs both a rankable stack and a non-negative index, so a final result in material mode
        // (menu rank below 0) never shows a rank.
        boolean hasRank = RelicHuntingLoot.hasRank(stack) && rankIndex >= 0;
        RelicHuntingLoot.RankData rank = RelicHuntingLoot.rankByIndex(rankIndex);
        int centerX = x0 + MAIN_W / 2;
        int iconY = y0 + 44;

        // Scales the icon by 1 ± 0.18 while rolling, so the size moves between 2.25 × 0.82 ≈ 1.85
        // and 2.25 × 1.18 ≈ 2.66.
        float pulse = rolling ? 1.0F + ((float) Math.sin((localTick + partialTicks) * 0.55F) * 0.18F) : 1.0F;
        drawPreviewItem(guiGraphics, stack, centerX, iconY, 2.25F * pulse);

        // 等级字写在物品下面一点，避免遮住物品。
        if (hasRank) {
            renderRankLightBlue(guiGraphics, rank.name(), centerX, iconY + 22, 1.15F);
        }

        // An empty or null stack is shown as "Unknown Reward"; stacks with more than one item get
        // an "xN" count appended.
        String itemName = stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "Unknown Reward";
        if (stack != null && !stack.isEmpty() && stack.getCount() > 1) {
            itemName += " x" + stack.getCount();
        }

        // While rolling, the peso shown is a preview computed from the rolled item and rank; after
        // the reveal it is the menu's value.
        int peso = rolling ? RelicHuntingLoot.previewPeso(stack, rankIndex) : menu.getPeso();
        String suffix = hasRank ? " " + rank.name() : "";
        drawCenteredPlainText(guiGraphics, itemName + suffix, centerX, y0 + 80, 0xFF000000);

        // The peso line is drawn only for positive amounts.
        if (peso > 0) {
            drawCenteredShadowText(guiGraphics, "PESO Get " + peso, centerX, y0 + 92, 0xFFFFA000);
        }

        int remain = Math.max(0, CLOSE_TICKS - localTick);
        // Rounds the remaining time up to whole seconds: 200 ticks left shows "10s", 19 ticks left
        // shows "1s", and 0 shows "0s".
        String closeText = rolling ? "Rolling..." : "Auto close " + ((remain + 19) / 20) + "s";
        drawCenteredScaledPlainText(guiGraphics, closeText, centerX, y0 + 108, 0xFF555555, 0.75F);

        RenderSystem.disableBlend();
    }

    private ItemStack getRollingStack() {
        ItemStack[] rollItems = getRollingPreviewStacks();
        if (rollItems.length <= 0) {
            return ItemStack.EMPTY;
        }
        // Clamps the stored index into range so a stale index cannot overrun a shorter array.
        return rollItems[Math.max(0, Math.min(rollIndex, rollItems.length - 1))];
    }

    private ItemStack[] getRollingPreviewStacks() {
        return isMaterialMode() ? RelicHuntingLoot.previewMaterialStacks() : RelicHuntingLoot.previewRelicStacks();
    }

    private boolean isMaterialMode() {
        // A negative rank index from the menu selects the material preview pool instead of the
        // relic pool.
        return menu.getRankIndex() < 0;
    }

    /**
     * Two overlapping fills form the body with cut corners; a white edge runs along the top and
     * left and a dark edge along the right and bottom.
     */
    private void drawVanillaPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        int border = 0xFFC6C6C6;
        int top = 0xFFFFFFFF;
        int shadow = 0xFF555555;

        guiGraphics.fill(x + 2, y, x + w - 2, y + h, border);
        guiGraphics.fill(x, y + 2, x + w, y + h - 2, border);
        guiGraphics.fill(x + 3, y, x + w - 3, y + 1, top);
        guiGraphics.fill(x, y + 3, x + 1, y + h - 3, top);
        guiGraphics.fill(x + 1, y + 1, x + 3, y + 2, top);
        guiGraphics.fill(x + 1, y + 2, x + 2, y + 3, top);
        guiGraphics.fill(x + w - 1, y + 3, x + w, y + h - 3, shadow);
        guiGraphics.fill(x + 3, y + h - 1, x + w - 3, y + h, shadow);
        guiGraphics.fill(x + w - 3, y + h - 2, x + w - 1, y + h - 1, shadow);
        guiGraphics.fill(x + w - 2, y + h - 3, x + w - 1, y + h - 2, shadow);
    }

    private void drawCloseX(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, boolean enabled) {
        // The 12 by 12 hit area must match isInsideCloseX and the position passed from renderBg.
        boolean hover = enabled && mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12;
        int color = !enabled ? 0xFF777777 : (hover ? 0xFFE06060 : 0xFFB04040);
        guiGraphics.fill(x, y, x + 12, y + 12, color);
        guiGraphics.drawString(this.font, "X", x + 3, y + 2, enabled ? 0xFFFFFFFF : 0xFFBBBBBB, false);
    }

    private boolean isInsideCloseX(double mouseX, double mouseY) {
        // Same offsets as the drawCloseX call in renderBg; change both together.
        int x = leftPos + MAIN_W - 18;
        int y = topPos + 7;
        return mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12;
    }

    private void drawPreviewItem(GuiGraphics guiGraphics, ItemStack stack, int centerX, int centerY, float scale) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        guiGraphics.pose().pushPose();
        // The depth of 260 lifts the item above the panel fills, and the -8 offsets centre the
        // 16-pixel item on the point.
        guiGraphics.pose().translate(centerX, centerY, 260.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.renderItem(stack, -8, -8);
        guiGraphics.renderItemDecorations(this.font, stack, -8, -8);
        guiGraphics.pose().popPose();
    }

    private void renderRankLightBlue(GuiGraphics guiGraphics, String rank, float centerX, float y, float scale) {
        if (rank == null || rank.isEmpty()) {
            return;
        }

        // With the caller's scale of 1.15, the text is drawn at about 1.13 times normal size.
        float textScale = 0.98F * scale;
        int textW = this.font.width(rank);
        int x = Math.round(centerX - (textW * textScale) / 2.0F);

        // Flushes queued draws first so they keep depth testing; the rank text is then drawn at
        // depth 2000 without depth testing so it sits over the item.
        guiGraphics.flush();
        RenderSystem.disableDepthTest();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 2000.0F);
        guiGraphics.pose().scale(textScale, textScale, textScale);
        // Four black copies offset by one unit each way form an outline around the light blue text
        // drawn last.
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

    private void drawCenteredScaledPlainText(GuiGraphics guiGraphics, String text, int centerX, int y, int color,
                                             float scale) {
        if (text == null || text.isEmpty()) {
            return;
        }

        // Keeps the scale at 0.10 or more.
        float safeScale = Math.max(0.10F, scale);
        int tw = this.font.width(text);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(centerX - (tw * safeScale) / 2.0F, y, 0.0F);
        guiGraphics.pose().scale(safeScale, safeScale, safeScale);
        guiGraphics.drawString(this.font, Component.literal(text), 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    private void drawCenteredShadowText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int tw = this.font.width(text);
        int x = centerX - tw / 2;
        // A hand-drawn shadow: a black copy one pixel down and to the right, under the coloured
        // text.
        guiGraphics.drawString(this.font, Component.literal(text), x + 1, y + 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, Component.literal(text), x, y, color, false);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        boolean rolling = localTick < ROLL_TICKS;
        // 256 and 32 are the GLFW key codes for Escape and Space; the inventory key binding also
        // counts.
        boolean closeKey = key == 256
                || key == 32
                || (minecraft != null && minecraft.options.keyInventory.matches(key, scanCode));

        // During the roll these keys are used up with a low click, so they never reach
        // super.keyPressed and close the screen early.
        if (closeKey) {
            if (rolling) {
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.80F);
                }
            } else if (minecraft != null && minecraft.player != null) {
                minecraft.player.closeContainer();
            }
            return true;
        }

        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button on the close box is handled here; a click during the roll just
        // plays the low click.
        if (button == 0 && isInsideCloseX(mouseX, mouseY)) {
            if (localTick >= ROLL_TICKS && minecraft != null && minecraft.player != null) {
                minecraft.player.closeContainer();
            } else if (minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.80F);
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // 抽奖结束后才允许 Esc 关闭。
        return localTick >= ROLL_TICKS;
    }
}
