/*
 * Draws a client-side quest screen with two tabs: a searchable, scrollable list of progress quests
 * and a fixed panel holding a top daily gift row and three daily task rows. Each frame, renderBg
 * rebuilds the filtered and sorted quest list from the menu's state, draws the rows, and records
 * in hover fields which frame or reward slot is under the mouse. render reads those fields
 * afterwards to pick a tooltip, so renderBg has to run first. The mouse handlers recompute the
 * same row geometry to turn clicks into claim commands sent to the server. scrollAmount is shared
 * by drawing, wheel and drag handling, and is clamped against the list height.
 */
package net.mcreator.lostsagaitem.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestDef;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestDefinitions;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDef;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDefinitions;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class QuestMenuScreen extends AbstractContainerScreen<QuestMenuMenu> {

    /**
     * A region of this texture, 18 by 18 from offset 7,7, is drawn as the backing square behind
     * every reward item, in both tabs.
     */
    private static final ResourceLocation INVENTORY_TEX =
            ResourceLocation.parse("minecraft:textures/gui/container/inventory.png");

    private static final ResourceLocation CREATIVE_SCROLL_SPRITE =
            ResourceLocation.parse("minecraft:container/creative_inventory/scroller");

    /**
     * Vertical step between quest rows: a 26-pixel frame plus a 4-pixel gap. renderBg,
     * mouseClicked and getMaxScroll all rely on this one value, so the drawn rows and the
     * clickable rows stay aligned.
     */
    private static final int ROW_HEIGHT = 30;

    /**
     * Offsets from topPos that bound the quest list, giving a visible height of 155 pixels for
     * scissoring, hit tests and scroll maths.
     */
    private static final int LIST_TOP_OFFSET = 35;
    private static final int LIST_BOTTOM_OFFSET = 190;

    /**
     * Size of the scroll knob, used both when drawing it and when turning a knob position into a
     * scroll ratio.
     */
    private static final int SCROLLBAR_W = 12;
    private static final int SCROLLBAR_H = 15;

    private EditBox searchBox;

    /**
     * Pixel offset of the quest list. It is a float so wheel steps of 14 and drag ratios keep
     * their fractions, and it is cast to int only when rows are placed.
     */
    private float scrollAmount = 0;
    /**
     * Set when a click lands on the scroll track and cleared on release. While it is true,
     * mouseDragged moves the list.
     */
    private boolean draggingScrollbar = false;

    /**
     * Hover state is cleared and refilled by renderBg on every frame and read later in the same
     * frame by render. hoveredRewardIndex indexes displayRewardStacks, and hoveredFrame marks the
     * icon frame rather than a reward slot.
     */
    private LostSagaQuestDef hoveredQuest = null;
    private int hoveredRewardIndex = -1;
    private boolean hoveredFrame = false;
    private boolean dailyMode = false;
    /**
     * -2 means no daily slot is hovered, -1 means the top gift, and 0 to 2 are the daily task
     * rows. hoveredDailyReward is the flag render actually checks.
     */
    private int hoveredDailyRow = -2;
    private boolean hoveredDailyReward = false;

    private net.minecraft.client.gui.components.Button progressButton;
    private net.minecraft.client.gui.components.Button dailyButton;

    /**
     * Sets the panel to 332 by 202 and pushes the vanilla title and inventory labels to y 1000,
     * far below the panel, so they never show.
     */
    public QuestMenuScreen(QuestMenuMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        this.imageWidth = 332;
        this.imageHeight = 202;

        this.inventoryLabelY = 1000;
        this.titleLabelY = 1000;
    }

    @Override
    protected void init() {
        // super.init centres the panel and sets leftPos and topPos, which every widget position
        // below depends on.
        super.init();

        net.minecraft.client.gui.components.Button backButton = net.minecraft.client.gui.components.Button.builder(
                Component.literal("<"),
                b -> {
                    // Closes the open container before opening the player's inventory screen.
                    if (this.minecraft != null && this.minecraft.player != null) {
                        this.minecraft.player.closeContainer();
                        this.minecraft.setScreen(new InventoryScreen(this.minecraft.player));
                    }
                }
        ).bounds(this.leftPos + 8, this.topPos + 8, 20, 20).build();

        this.addRenderableWidget(backButton);

        // The label stays empty because renderTabSelectionOverlay paints the tab text over the
        // button. Its bounds must match the coordinates used there.
        progressButton = net.minecraft.client.gui.components.Button.builder(
                Component.literal(""),
                b -> {
                    this.dailyMode = false;
                    // Switching tabs resets the scroll so the list starts at the top.
                    this.scrollAmount = 0;
                    if (this.searchBox != null) this.searchBox.visible = true;
                }
        ).bounds(this.leftPos + 34, this.topPos + 8, 91, 18).build();
        this.addRenderableWidget(progressButton);

        dailyButton = net.minecraft.client.gui.components.Button.builder(
                Component.literal(""),
                b -> {
                    this.dailyMode = true;
                    this.scrollAmount = 0;
                    if (this.searchBox != null) {
                        // Focus is dropped before hiding the box. keyPressed and charTyped send
                        // input to a focused box, so a hidden but focused box would otherwise keep
                        // taking typing.
                        this.searchBox.setFocused(false);
                        this.searchBox.visible = false;
                    }
                }
        ).bounds(this.leftPos + 129, this.topPos + 8, 78, 18).build();
        this.addRenderableWidget(dailyButton);

        // Placed 112 pixels in from the right edge. sortedFilteredQuests reads its value on every
        // frame, so typing refilters the list at once.
        this.searchBox = new EditBox(
                this.font,
                this.leftPos + this.imageWidth - 112,
                this.topPos + 10,
                102,
                16,
                Component.literal("Search Quest...")
        );

        this.searchBox.setHint(Component.literal("§8Search Quest..."));
        this.searchBox.setBordered(true);
        // Matches the current tab, because dailyMode keeps its value when init runs again, for
        // example after a resize.
        this.searchBox.visible = !this.dailyMode;

        this.addRenderableWidget(this.searchBox);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then super.render (which calls renderBg and draws the
        // widgets), then the tab overlay over the buttons, and tooltips last so they sit on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTabSelectionOverlay(guiGraphics);

        // In daily mode only reward slots have tooltips. Row -1 shows the daily gift item, and the
        // return keeps quest tooltips out.
        if (dailyMode && hoveredDailyReward) {
            ItemStack rewardStack = hoveredDailyRow == -1
                    ? new ItemStack(net.mcreator.lostsagaitem.init.LostSagaItemModItems.DAILY_GIFT.get(), 1)
                    : dailyRewardStack(hoveredDailyRow);
            if (!rewardStack.isEmpty()) guiGraphics.renderTooltip(this.font, rewardStack, mouseX, mouseY);
            return;
        }

        if (hoveredQuest != null) {
            // The frame tooltip shows the description, the quest's place in its chain, progress
            // capped at the target, and XP levels only when there are any.
            if (hoveredFrame) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.literal("§7" + hoveredQuest.description()));
                lines.add(Component.literal("§8" + questPartText(hoveredQuest)));
                lines.add(Component.literal("§8Progress: " + Math.min(this.menu.getQuestProgress(hoveredQuest), hoveredQuest.target()) + "/" + hoveredQuest.target()));
                if (hoveredQuest.xpLevels() > 0) {
                    lines.add(Component.literal("§8Bonus XP Level: +" + hoveredQuest.xpLevels()));
                }
                guiGraphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
                return;
            }

            List<ItemStack> displayRewards = displayRewardStacks(hoveredQuest);
            // The bounds check means an index outside the display list shows no tooltip.
            if (hoveredRewardIndex >= 0 && hoveredRewardIndex < displayRewards.size()) {
                // The XP slot shows a text line with the level count instead of the experience
                // bottle's item tooltip.
                if (isXpRewardIndex(hoveredQuest, hoveredRewardIndex)) {
                    guiGraphics.renderComponentTooltip(this.font, List.of(Component.literal("§aXP Level +" + hoveredQuest.xpLevels())), mouseX, mouseY);
                } else {
                    guiGraphics.renderTooltip(this.font, displayRewards.get(hoveredRewardIndex), mouseX, mouseY);
                }
            }
        }
    }

    private void renderTabSelectionOverlay(GuiGraphics guiGraphics) {
        drawTabOverlay(guiGraphics, this.leftPos + 34, this.topPos + 8, 91, 18, !dailyMode, "Progress Quest");
        drawTabOverlay(guiGraphics, this.leftPos + 129, this.topPos + 8, 78, 18, dailyMode, "Daily Quest");
    }

    /**
     * Paints a bevelled box over a tab button, light on the top and left edges and dark on the
     * right and bottom. The text is centred horizontally and sits 5 pixels down. The active tab
     * gets a different fill and text colour.
     */
    private void drawTabOverlay(GuiGraphics guiGraphics, int x, int y, int w, int h, boolean active, String text) {
        int fill = active ? 0xAA6D6D6D : 0x66585858;
        guiGraphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        guiGraphics.fill(x, y, x + w, y + 1, 0xFFE0E0E0);
        guiGraphics.fill(x, y, x + 1, y + h, 0xFFE0E0E0);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, 0xFF404040);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, 0xFF404040);
        guiGraphics.drawString(this.font, text, x + (w - this.font.width(text)) / 2, y + 5, active ? 0xFFF4CDE4 : 0xFFE8E8E8, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The panel is drawn as a flat fill with a 2-pixel light and dark border rather than from
        // a texture.
        guiGraphics.fill(
                this.leftPos,
                this.topPos,
                this.leftPos + this.imageWidth,
                this.topPos + this.imageHeight,
                0xFFC6C6C6
        );

        guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + 2, 0xFFFFFFFF);
        guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + 2, this.topPos + this.imageHeight, 0xFFFFFFFF);
        guiGraphics.fill(this.leftPos + this.imageWidth - 2, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF404040);
        guiGraphics.fill(this.leftPos, this.topPos + this.imageHeight - 2, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF404040);

        // Clearing hoveredQuest here stops a quest tooltip left over from the last list frame.
        // Daily mode skips the list and scrollbar entirely.
        if (dailyMode) {
            hoveredQuest = null;
            drawDailyRows(guiGraphics, mouseX, mouseY);
            return;
        }

        int listTop = this.topPos + LIST_TOP_OFFSET;
        int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

        hoveredQuest = null;
        hoveredRewardIndex = -1;
        hoveredFrame = false;

        List<LostSagaQuestDef> list = sortedFilteredQuests();

        // Clamped on every frame because the list can shrink when the filter changes or the menu
        // state changes. For example, a scroll of 90 with only 5 quests (max scroll 3) drops to 3.
        int maxScroll = getMaxScroll(list);
        scrollAmount = Mth.clamp(scrollAmount, 0, maxScroll);

        int scrollTrackX = getScrollTrackX();

        // A thin 4-pixel track is drawn inside the scrollbar column for the whole list height.
        guiGraphics.fill(
                scrollTrackX + 4,
                listTop,
                scrollTrackX + 8,
                listBottom,
                0xFF2A2A2A
        );

        // The knob appears only when the list overflows. Otherwise a grey block at the top of the
        // track marks it as idle.
        if (maxScroll > 0) {
            int knobY = getKnobY(list);

            guiGraphics.blitSprite(
                    CREATIVE_SCROLL_SPRITE,
                    scrollTrackX,
                    knobY,
                    SCROLLBAR_W,
                    SCROLLBAR_H
            );
        } else {
            guiGraphics.fill(
                    scrollTrackX + 1,
                    listTop,
                    scrollTrackX + SCROLLBAR_W - 1,
                    listTop + SCROLLBAR_H,
                    0xFF777777
            );
        }

        // The scissor clips rows to the list area, so rows scrolled part way out are cut off. Its
        // right edge stops short of the scrollbar column.
        guiGraphics.enableScissor(
                this.leftPos + 8,
                listTop,
                this.leftPos + this.imageWidth - 24,
                listBottom
        );

        // The first row starts 2 pixels below the list top and moves up by the scroll amount.
        int currentY = listTop + 2 - (int) scrollAmount;

        for (LostSagaQuestDef quest : list) {
            drawQuestRow(
                    guiGraphics,
                    quest,
                    this.leftPos + 12,
                    currentY,
                    mouseX,
                    mouseY,
                    listTop,
                    listBottom
            );
            currentY += ROW_HEIGHT;
        }

        // Must pair with enableScissor, or everything drawn later in the frame would stay clipped.
        guiGraphics.disableScissor();
    }

    /**
     * Keeps the quests the menu reports as visible whose title or description contains the trimmed
     * search text, ignoring case. An empty or whitespace-only search keeps every visible quest.
     * Called on every frame and on every click, scroll and drag.
     */
    private List<LostSagaQuestDef> sortedFilteredQuests() {
        String filter = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();

        List<LostSagaQuestDef> list = new ArrayList<>();

        for (LostSagaQuestDef quest : LostSagaQuestDefinitions.all()) {
            if (!this.menu.isQuestVisible(quest)) continue;

            if (!filter.isEmpty()
                    && !quest.title().toLowerCase().contains(filter)
                    && !quest.description().toLowerCase().contains(filter))
                continue;

            list.add(quest);
        }

        // Done but unclaimed quests come first (0), then unfinished ones (1), then claimed ones
        // (2). Ties keep definition order, so two unfinished quests defined at positions 4 and 1
        // show as 1, then 4.
        list.sort(
                Comparator.<LostSagaQuestDef>comparingInt(this::questSortStatus)
                        .thenComparingInt(this::definitionIndex)
        );

        return list;
    }

    /**
     * Uses the menu's done flag, while drawQuestRow colours rows by progress against the target.
     */
    private int questSortStatus(LostSagaQuestDef quest) {
        if (this.menu.isQuestClaimed(quest)) return 2;
        if (this.menu.isQuestDone(quest)) return 0;
        return 1;
    }

    /**
     * Finds the quest's position by a linear id search. A quest with no match gets
     * Integer.MAX_VALUE and sorts last within its status group.
     */
    private int definitionIndex(LostSagaQuestDef quest) {
        List<LostSagaQuestDef> all = LostSagaQuestDefinitions.all();

        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id().equals(quest.id())) return i;
        }

        return Integer.MAX_VALUE;
    }

    private void drawQuestRow(GuiGraphics guiGraphics, LostSagaQuestDef quest, int x, int y, int mouseX, int mouseY, int listTop, int listBottom) {
        // Skips rows wholly above or below the list. 26 is the frame height.
        if (y > listBottom || y + 26 < listTop) return;

        int progress = this.menu.getQuestProgress(quest);
        boolean complete = progress >= quest.target();
        boolean claimed = this.menu.isQuestClaimed(quest);

        // The frame sprite switches to its completed form once the quest is complete or claimed.
        guiGraphics.blitSprite(quest.frame().sprite(complete || claimed), x, y, 26, 26);
        guiGraphics.renderItem(quest.iconStack(), x + 5, y + 5);

        // The hover test also requires the mouse to be inside the list, so parts of a row hidden
        // by the scissor never register.
        if (mouseX >= x && mouseX <= x + 26 && mouseY >= y && mouseY <= y + 26 && mouseY >= listTop && mouseY <= listBottom) {
            hoveredQuest = quest;
            hoveredFrame = true;
        }

        List<ItemStack> rewards = displayRewardStacks(quest);
        // At most three rewards are drawn, right-aligned on 19-pixel steps. With leftPos 0 and
        // three rewards, rightAnchor is 256 and the slots sit at 218, 237 and 256.
        int shown = Math.min(3, rewards.size());
        int rightAnchor = this.leftPos + this.imageWidth - 76;
        int rewardY = y + 5;
        int rewardStartX = rightAnchor - (shown - 1) * 19;
        int titleColor = claimed ? 0x777777 : complete ? 0x149514 : 0x333333;

        // The title may use the space from x+34 to the first reward, less 8, but never less than
        // 40. A longer title is cut to that width minus the width of the ellipsis, at least 8
        // pixels, and the ellipsis is added.
        int titleMaxWidth = Math.max(40, rewardStartX - (x + 34) - 8);
        String title = quest.title();
        if (this.font.width(title) > titleMaxWidth) {
            title = this.font.plainSubstrByWidth(title, Math.max(8, titleMaxWidth - this.font.width("..."))) + "...";
        }

        guiGraphics.drawString(this.font, title, x + 34, y + 4, titleColor, false);
        guiGraphics.drawString(this.font, "§8" + Math.min(progress, quest.target()) + "/" + quest.target(), x + 34, y + 16, 0x000000, false);

        for (int i = 0; i < shown; i++) {
            int rewardX = rewardStartX + i * 19;
            ItemStack reward = rewards.get(i);

            guiGraphics.blit(INVENTORY_TEX, rewardX - 1, rewardY - 1, 7, 7, 18, 18);

            // Claimed slots get a dark overlay and complete ones a green tint. Both are drawn
            // before the item so the item stays visible.
            if (claimed) {
                guiGraphics.fill(rewardX, rewardY, rewardX + 16, rewardY + 16, 0xAA000000);
            } else if (complete) {
                guiGraphics.fill(rewardX, rewardY, rewardX + 16, rewardY + 16, 0x5000FF00);
            }

            guiGraphics.renderItem(reward, rewardX, rewardY);

            // Decorations follow a precedence: the XP slot shows +levels, otherwise the gear
            // decorator may draw a level, and only if it does not is a count above 1 shown.
            if (isXpRewardIndex(quest, i)) {
                guiGraphics.renderItemDecorations(this.font, reward, rewardX, rewardY, "+" + quest.xpLevels());
            } else if (net.mcreator.lostsagaitem.client.GearUpgradeDecorator.renderGearLevelTextIfNeeded(guiGraphics, this.font, reward, rewardX, rewardY)) {
                // The decorator already drew the gear level text, so no count is drawn.
            } else if (reward.getCount() > 1) {
                guiGraphics.renderItemDecorations(this.font, reward, rewardX, rewardY, String.valueOf(reward.getCount()));
            }

            // A reward hover replaces a frame hover on the same row, so hoveredFrame is turned
            // off.
            if (mouseX >= rewardX && mouseX <= rewardX + 16 && mouseY >= rewardY && mouseY <= rewardY + 16 && mouseY >= listTop && mouseY <= listBottom) {
                hoveredQuest = quest;
                hoveredRewardIndex = i;
                hoveredFrame = false;
            }
        }
    }

    /**
     * Daily mode has a fixed layout: the gift row at listTop and three task rows 34 pixels apart
     * below it, with no scrolling. mouseClicked repeats these coordinates to find claim clicks.
     */
    private void drawDailyRows(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        hoveredDailyRow = -2;
        hoveredDailyReward = false;

        int listTop = this.topPos + 38;
        int x = this.leftPos + 12;
        int rewardX = this.leftPos + this.imageWidth - 74;

        // Shows the menu's reset countdown beside the tabs.
        guiGraphics.drawString(this.font, "Reset: " + formatDailyCountdown(this.menu.getDailyResetSeconds()), this.leftPos + 214, this.topPos + 14, 0xFFD03030, false);

        int y = listTop;
        // The completed count is capped at 3, and the gift row counts as complete once all three
        // are done.
        int completed = Math.min(3, this.menu.getDailyCompletedCount());
        boolean topComplete = completed >= 3;
        boolean topClaimed = this.menu.isDailyTopClaimed();
        drawDailyFrame(guiGraphics, x, y, topComplete || topClaimed, true);
        guiGraphics.renderItem(new ItemStack(Items.WRITABLE_BOOK), x + 5, y + 5);
        drawUnderlinedString(guiGraphics, topClaimed ? "Daily Gift Claimed" : "Clear Daily Reward", x + 34, y + 4, topClaimed ? 0x777777 : (topComplete ? 0x149514 : 0x333333));
        drawUnderlinedString(guiGraphics, completed + "/3", x + 34, y + 15, 0xFF2C210E);
        drawRewardSlot(guiGraphics, rewardX, y + 5, new ItemStack(net.mcreator.lostsagaitem.init.LostSagaItemModItems.DAILY_GIFT.get(), 1), topComplete, topClaimed, "");
        if (mouseX >= rewardX && mouseX <= rewardX + 16 && mouseY >= y + 5 && mouseY <= y + 21) {
            hoveredDailyRow = -1;
            hoveredDailyReward = true;
        }

        for (int i = 0; i < 3; i++) {
            y = listTop + 34 + i * 34;
            // Rows whose definition lookup gives null are not drawn, but mouseClicked still tests
            // their slot area.
            LostSagaDailyQuestDef def = LostSagaDailyQuestDefinitions.dailyByIndex(this.menu.getDailyQuestIndex(i));
            if (def == null) continue;
            // Progress is capped at the target, so the display never shows more than
            // target/target.
            int progress = Math.min(this.menu.getDailyProgress(i), this.menu.getDailyTarget(i));
            int target = this.menu.getDailyTarget(i);
            boolean complete = progress >= target;
            boolean claimed = this.menu.isDailyClaimed(i);
            drawDailyFrame(guiGraphics, x, y, complete || claimed, false);
            guiGraphics.renderItem(def.iconStack(), x + 5, y + 5);
            int titleColor = claimed ? 0x777777 : (complete ? 0x149514 : 0x333333);
            String title = def.title();
            // Reserves 12 pixels before the reward slot, against 8 in quest rows.
            int titleMaxWidth = Math.max(40, rewardX - (x + 34) - 12);
            if (this.font.width(title) > titleMaxWidth) title = this.font.plainSubstrByWidth(title, Math.max(8, titleMaxWidth - this.font.width("..."))) + "...";
            guiGraphics.drawString(this.font, title, x + 34, y + 4, titleColor, false);
            guiGraphics.drawString(this.font, "§8" + progress + "/" + target, x + 34, y + 16, 0x000000, false);

            ItemStack reward = dailyRewardStack(i);
            // The count is drawn only when it is above 1, since drawRewardSlot skips decorations
            // for an empty string.
            drawRewardSlot(guiGraphics, rewardX, y + 5, reward, complete, claimed, reward.getCount() > 1 ? String.valueOf(reward.getCount()) : "");
            if (mouseX >= rewardX && mouseX <= rewardX + 16 && mouseY >= y + 5 && mouseY <= y + 21) {
                hoveredDailyRow = i;
                hoveredDailyReward = true;
            }
        }
    }

    /**
     * The gift row uses the challenge frame and the task rows use the task frame. Each switches
     * sprite when complete.
     */
    private void drawDailyFrame(GuiGraphics guiGraphics, int x, int y, boolean complete, boolean challenge) {
        guiGraphics.blitSprite((challenge ? net.mcreator.lostsagaitem.quest.LostSagaQuestFrame.CHALLENGE : net.mcreator.lostsagaitem.quest.LostSagaQuestFrame.TASK).sprite(complete), x, y, 26, 26);
    }

    private void drawUnderlinedString(GuiGraphics guiGraphics, String text, int x, int y, int color) {
        guiGraphics.drawString(this.font, Component.literal(text).withStyle(net.minecraft.ChatFormatting.UNDERLINE), x, y, color, false);
    }

    /**
     * Draws the same slot style as quest rows: backing square, then claimed or complete overlay,
     * then the item. A null or empty count text skips decorations.
     */
    private void drawRewardSlot(GuiGraphics guiGraphics, int x, int y, ItemStack stack, boolean complete, boolean claimed, String overrideCount) {
        guiGraphics.blit(INVENTORY_TEX, x - 1, y - 1, 7, 7, 18, 18);
        if (claimed) {
            guiGraphics.fill(x, y, x + 16, y + 16, 0xAA000000);
        } else if (complete) {
            guiGraphics.fill(x, y, x + 16, y + 16, 0x5000FF00);
        }
        guiGraphics.renderItem(stack, x, y);
        if (overrideCount != null && !overrideCount.isEmpty()) {
            guiGraphics.renderItemDecorations(this.font, stack, x, y, overrideCount);
        }
    }

    /**
     * Builds the row's reward from the reward index and count the menu holds for that row.
     */
    private ItemStack dailyRewardStack(int row) {
        return LostSagaDailyQuestDefinitions.createTaskReward(this.menu.getDailyRewardIndex(row), this.menu.getDailyRewardCount(row));
    }

    /**
     * Negative input is clamped to zero. For example, 3725 seconds gives 01:02:05. Hours above 99
     * print with more digits.
     */
    private String formatDailyCountdown(int seconds) {
        seconds = Math.max(0, seconds);
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Copies the quest's rewards into a new list and adds an experience bottle at the end when the
     * quest grants XP levels, so the XP shows as one more slot.
     */
    private List<ItemStack> displayRewardStacks(LostSagaQuestDef quest) {
        List<ItemStack> rewards = new ArrayList<>(quest.rewardStacks());
        if (quest.xpLevels() > 0) {
            rewards.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 1));
        }
        return rewards;
    }

    private boolean isXpRewardIndex(LostSagaQuestDef quest, int index) {
        // The bottle always sits right after the item rewards. With two item rewards it is index
        // 2. With three or more item rewards it falls past the three shown slots.
        return quest.xpLevels() > 0 && index == quest.rewardStacks().size();
    }

    /**
     * Returns the quest's 1-based position in its chain, or 1 if it is not found. For example, the
     * third of four gives Quest Part 3/4.
     */
    private String questPartText(LostSagaQuestDef quest) {
        List<LostSagaQuestDef> chain = questChain(quest);
        int part = 1;
        for (int i = 0; i < chain.size(); i++) {
            if (chain.get(i).id().equals(quest.id())) {
                part = i + 1;
                break;
            }
        }
        return "Quest Part " + part + "/" + chain.size();
    }

    /**
     * Walks back through required quest ids to the root, then forward, each step taking the first
     * quest in definition order whose prerequisite is the current one. Each walk stops after 128
     * steps, and the backward walk also stops at a missing parent.
     */
    private List<LostSagaQuestDef> questChain(LostSagaQuestDef quest) {
        List<LostSagaQuestDef> all = LostSagaQuestDefinitions.all();
        LostSagaQuestDef root = quest;
        int guard = 0;
        while (root.hasPrerequisite() && guard++ < 128) {
            LostSagaQuestDef parent = LostSagaQuestDefinitions.byId(root.requiredClaimQuestId()).orElse(null);
            if (parent == null) break;
            root = parent;
        }
        List<LostSagaQuestDef> chain = new ArrayList<>();
        LostSagaQuestDef current = root;
        guard = 0;
        while (current != null && guard++ < 128) {
            chain.add(current);
            LostSagaQuestDef next = null;
            for (LostSagaQuestDef candidate : all) {
                if (candidate.hasPrerequisite() && current.id().equals(candidate.requiredClaimQuestId())) {
                    next = candidate;
                    break;
                }
            }
            current = next;
        }
        if (chain.isEmpty()) chain.add(quest);
        return chain;
    }

    /**
     * The scrollbar column starts 28 pixels in from the right edge of the panel.
     */
    private int getScrollTrackX() {
        return this.leftPos + this.imageWidth - 28;
    }

    /**
     * Total row height minus the visible height less 8. The visible area is 155, so 6 quests give
     * 180 - 147 = 33, and 4 quests give 0.
     */
    private int getMaxScroll(List<LostSagaQuestDef> list) {
        int listTop = this.topPos + LIST_TOP_OFFSET;
        int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

        int totalHeight = list.size() * ROW_HEIGHT;
        return Math.max(0, totalHeight - (listBottom - listTop - 8));
    }

    /**
     * Maps the scroll ratio onto the 140 pixels the knob can travel. At full scroll the knob top
     * sits at listTop + 140.
     */
    private int getKnobY(List<LostSagaQuestDef> list) {
        int listTop = this.topPos + LIST_TOP_OFFSET;
        int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

        int visibleHeight = listBottom - listTop;
        int maxScroll = getMaxScroll(list);

        float scrollRatio = maxScroll <= 0 ? 0 : scrollAmount / maxScroll;

        return listTop + (int) (scrollRatio * (visibleHeight - SCROLLBAR_H));
    }

    /**
     * Centres the knob on the mouse. A mouse at listTop + 77.5 gives (77.5 - 7.5) / 140 = 0.5, so
     * half of maxScroll, and the clamp stops overshoot at the ends.
     */
    private void scrollToMouse(double mouseY) {
        List<LostSagaQuestDef> list = sortedFilteredQuests();

        int listTop = this.topPos + LIST_TOP_OFFSET;
        int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

        int visibleHeight = listBottom - listTop;
        int maxScroll = getMaxScroll(list);

        if (maxScroll <= 0) {
            scrollAmount = 0;
            return;
        }

        float ratio = (float) ((mouseY - listTop - SCROLLBAR_H / 2.0) / (visibleHeight - SCROLLBAR_H));

        scrollAmount = Mth.clamp(ratio, 0, 1) * maxScroll;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The search box gets the first chance at the click, and setFocused sends keyboard input
        // to it.
        if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
            setFocused(searchBox);
            return true;
        }

        // Claim clicks in daily mode: argument 0 is the gift row and 1 to 3 are the task rows,
        // using the geometry of drawDailyRows. Other clicks go to super, never to the quest list.
        if (button == 0 && dailyMode && this.minecraft != null && this.minecraft.player != null) {
            int listTop = this.topPos + 38;
            int rewardX = this.leftPos + this.imageWidth - 74;
            int topY = listTop;
            if (mouseX >= rewardX && mouseX <= rewardX + 16 && mouseY >= topY + 5 && mouseY <= topY + 21) {
                this.minecraft.player.connection.sendCommand("claimdaily_ls 0");
                return true;
            }
            for (int i = 0; i < 3; i++) {
                int y = listTop + 34 + i * 34;
                if (mouseX >= rewardX && mouseX <= rewardX + 16 && mouseY >= y + 5 && mouseY <= y + 21) {
                    this.minecraft.player.connection.sendCommand("claimdaily_ls " + (i + 1));
                    return true;
                }
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (button == 0) {
            int listTop = this.topPos + LIST_TOP_OFFSET;
            int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

            int scrollX = getScrollTrackX();

            // The hit zone is 2 pixels wider than the knob on each side and only works when the
            // list can scroll.
            if (mouseX >= scrollX - 2
                    && mouseX <= scrollX + SCROLLBAR_W + 2
                    && mouseY >= listTop
                    && mouseY <= listBottom
                    && getMaxScroll(sortedFilteredQuests()) > 0) {

                draggingScrollbar = true;
                scrollToMouse(mouseY);
                return true;
            }
        }

        if (button == 0 && this.minecraft != null && this.minecraft.player != null) {
            int listTop = this.topPos + LIST_TOP_OFFSET;
            int listBottom = this.topPos + LIST_BOTTOM_OFFSET;

            // Clicks above or below the list area go straight to super.
            if (mouseY < listTop || mouseY > listBottom) {
                return super.mouseClicked(mouseX, mouseY, button);
            }

            List<LostSagaQuestDef> list = sortedFilteredQuests();

            // Repeats the row and slot layout of renderBg and drawQuestRow. Any change to one must
            // be made in both.
            int currentY = listTop + 2 - (int) scrollAmount;

            for (LostSagaQuestDef quest : list) {
                List<ItemStack> rewards = displayRewardStacks(quest);
                int shown = Math.min(3, rewards.size());
                int rightAnchor = this.leftPos + this.imageWidth - 76;
                int rewardStartX = rightAnchor - (shown - 1) * 19;

                for (int i = 0; i < shown; i++) {
                    int rewardX = rewardStartX + i * 19;
                    int rewardY = currentY + 5;

                    if (mouseX >= rewardX
                            && mouseX <= rewardX + 16
                            && mouseY >= rewardY
                            && mouseY <= rewardY + 16) {

                        // A click on any shown slot is consumed, but the claim command naming the
                        // quest id is sent only when the menu reports the quest done and
                        // unclaimed.
                        if (this.menu.isQuestDone(quest) && !this.menu.isQuestClaimed(quest)) {
                            this.minecraft.player.connection.sendCommand("claimquest_ls " + quest.id());
                        }

                        return true;
                    }
                }

                currentY += ROW_HEIGHT;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, only the mouse y matters, so the drag keeps working when the pointer
        // leaves the track.
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the button ends the drag and consumes that release.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Daily mode swallows the wheel. Elsewhere each notch moves 14 pixels, and a positive
        // scrollY lowers the offset, moving the list up to earlier rows.
        if (dailyMode) return true;
        List<LostSagaQuestDef> list = sortedFilteredQuests();

        int maxScroll = getMaxScroll(list);
        scrollAmount = Mth.clamp(scrollAmount - (float) scrollY * 14.0F, 0, maxScroll);

        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW escape key, which closes the screen.
        if (keyCode == 256) {
            this.onClose();
            return true;
        }

        // The inventory key returns to the inventory screen the same way the back button does.
        if (this.minecraft != null
                && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {

            // While the box is focused, the inventory key does not switch screens.
            // Its character still reaches charTyped.
            if (searchBox != null
                    && searchBox.isFocused()) {
                return true;
            }

            if (this.minecraft.player != null) {
                this.minecraft.player.closeContainer();
                this.minecraft.setScreen(new InventoryScreen(this.minecraft.player));
                return true;
            }
        }

        if (searchBox != null && searchBox.isFocused()) {
            // canConsumeInput keeps other key bindings from reaching super while the box is being
            // typed in.
            if (searchBox.keyPressed(keyCode, scanCode, modifiers) || searchBox.canConsumeInput()) {
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go only to the focused search box.
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }

        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Left empty so no vanilla labels are drawn. The tabs and rows draw their own text.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }
}
