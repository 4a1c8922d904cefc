/*
 * Shows a client-side slot-machine style reveal for a reward held in a GachaGearMenu. Opening the
 * screen or clicking Use Again sets localTicks to zero. containerTick then swaps in a random
 * preview item and question-mark text every ROLL_INTERVAL ticks until REVEAL_TICKS, when the real
 * reward is rebuilt from the menu's reward type, item id, count and plus level. renderBg and the
 * button helpers all branch on whether localTicks has reached REVEAL_TICKS, so that one counter
 * decides what is drawn, which buttons show and whether closing is allowed. The reward type picks
 * the preview pool and whether a "+N" level is shown.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.DailyGiftHandler;
import net.mcreator.lostsagaitem.GearChestHandler;
import net.mcreator.lostsagaitem.GearDynamicNameHandler;
import net.mcreator.lostsagaitem.GearMixerLogic;
import net.mcreator.lostsagaitem.MedalChestHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public class GachaGearScreen extends AbstractContainerScreen<GachaGearMenu> implements LostSagaItemModScreens.ScreenAccessor {
    /**
     * Player taken from the menu and used only to play feedback sounds; every use is null-checked.
     */
    private final Player entity;
    private boolean menuStateUpdateActive = false;

    private static final int REVEAL_TICKS = 44;
    private static final int ROLL_INTERVAL = 2;
    private static final int CLOSE_SIZE = 14;
    private static final int USE_AGAIN_W = 86;
    private static final int USE_AGAIN_H = 16;

    private static final Random RANDOM = new Random();

    /**
     * Client ticks since the screen opened or since the last Use Again. Below REVEAL_TICKS the
     * screen is still rolling and closing is refused; 44 ticks is about 2.2 seconds at 20 ticks
     * per second.
     */
    private int localTicks = 0;
    private ItemStack rollingStack = ItemStack.EMPTY;
    private ItemStack rewardStack = ItemStack.EMPTY;
    /**
     * Placeholder until init fills it with random question marks.
     */
    private String rollingText = "???";

    public GachaGearScreen(GachaGearMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.entity = container.entity;
        this.imageWidth = 220;
        this.imageHeight = 160;
    }

    @Override
    public void updateMenuState(int elementType, String name, Object elementState) {
        this.menuStateUpdateActive = true;
        this.menuStateUpdateActive = false;
    }

    @Override
    public void init() {
        super.init();
        // Centres the 220x160 panel, then lifts it 22 pixels; for a 240-high window topPos is (240
        // - 160) / 2 - 22 = 18.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2 - 22;

        // init also runs again when the window is resized, and localTicks may already be past the
        // reveal then, so the reward is built here too. containerTick still rebuilds it at the
        // reveal tick from the menu values current at that moment.
        this.rollingStack = randomPoolStack();
        this.rewardStack = buildRewardStackFromMenu();
        this.rollingText = usesPlusText() ? randomQuestionTextWithPlus() : randomQuestionTextNoPlus();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        this.localTicks++;

        // Rolling phase: with ROLL_INTERVAL 2 the preview changes on ticks 2, 4, ..., 42, which is
        // 21 times. Each change plays a quiet click at a random pitch from 1.30 up to 1.65.
        if (this.localTicks < REVEAL_TICKS) {
            if (this.localTicks % ROLL_INTERVAL == 0) {
                this.rollingStack = randomPoolStack();
                this.rollingText = usesPlusText() ? randomQuestionTextWithPlus() : randomQuestionTextNoPlus();

                if (this.entity != null) {
                    this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.16F, 1.30F + RANDOM.nextFloat() * 0.35F);
                }
            }
        } else if (this.localTicks == REVEAL_TICKS) {
            // Reads the reward from the menu again at the reveal rather than keeping the copy made
            // in init, so values that changed in the menu after the screen opened are shown.
            this.rewardStack = buildRewardStackFromMenu();

            if (this.entity != null) {
                this.entity.playSound(SoundEvents.PLAYER_LEVELUP, 0.70F, 1.10F);
                this.entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.60F, 1.70F);
            }
        }
    }

    private boolean isMedalMode() {
        return this.menu.getRewardType() == 1;
    }

    private boolean isMixerMode() {
        return this.menu.getRewardType() == 2;
    }

    private boolean isDailyGiftMode() {
        return this.menu.getRewardType() == 3;
    }

    /**
     * Medal and daily-gift rolls get plain question marks; every other reward type, mixer
     * included, shows a fake "+N" while rolling.
     */
    private boolean usesPlusText() {
        return !isMedalMode() && !isDailyGiftMode();
    }

    private ItemStack buildRewardStackFromMenu() {
        // An id that maps to null or air yields EMPTY. displayedStack and displayedText treat that
        // as no reward and fall back to the rolling item and "Reward Ready".
        int id = this.menu.getRewardItemId();
        Item item = BuiltInRegistries.ITEM.byId(id);

        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        // A count of zero or below is raised to 1, so the built stack is never empty because of
        // its count.
        ItemStack stack = new ItemStack(item, Math.max(1, this.menu.getRewardCount()));

        // Only gear rewards with a plus above zero get custom data. The same level is written
        // under both GearLevel and PlusLevel, and syncGearName is called after the data is set on
        // the stack.
        if (!isMedalMode() && !isDailyGiftMode() && this.menu.getRewardPlus() > 0) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("GearLevel", this.menu.getRewardPlus());
            tag.putInt("PlusLevel", this.menu.getRewardPlus());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            GearDynamicNameHandler.syncGearName(stack);
        }

        return stack;
    }

    private ItemStack randomPoolStack() {
        // Chooses the preview pool by reward type: 1 gives the medal pool, 3 the daily-gift
        // preview pool, 2 the mixer pool for the menu's mixer pool type, and anything else the
        // gear gacha pool.
        List<Item> pool = isMedalMode()
                ? MedalChestHandler.getMedalPool()
                : isDailyGiftMode()
                ? DailyGiftHandler.getDailyGiftPreviewPool()
                : isMixerMode()
                ? GearMixerLogic.getPoolByMode(this.menu.getMixerPoolType())
                : GearChestHandler.getGachaPool();

        // An empty pool gives an EMPTY preview stack, so no item is drawn in the centre while
        // rolling.
        if (pool.isEmpty()) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(pool.get(RANDOM.nextInt(pool.size())));
    }

    private String randomQuestionTextWithPlus() {
        StringBuilder builder = new StringBuilder();
        // Builds one or two groups of 3 to 6 question marks separated by a space, then a random "
        // +1" to " +10"; for example "???? ?????? +7".
        int groups = 1 + RANDOM.nextInt(2);

        for (int i = 0; i < groups; i++) {
            if (i > 0) builder.append(" ");
            int q = 3 + RANDOM.nextInt(4);
            for (int j = 0; j < q; j++) {
                builder.append('?');
            }
        }

        builder.append(" +").append(1 + RANDOM.nextInt(10));
        return builder.toString();
    }

    private String randomQuestionTextNoPlus() {
        StringBuilder builder = new StringBuilder();
        int groups = 1 + RANDOM.nextInt(2);

        for (int i = 0; i < groups; i++) {
            if (i > 0) builder.append(" ");
            // Works like randomQuestionTextWithPlus, but each group runs 3 to 7 marks and there is
            // no plus suffix; for example "?????".
            int q = 3 + RANDOM.nextInt(5);
            for (int j = 0; j < q; j++) {
                builder.append('?');
            }
        }

        return builder.toString();
    }

    private int closeX() {
        // Places the button in the top-right corner with an 8 pixel margin: leftPos + 220 - 14 - 8
        // = leftPos + 198.
        return this.leftPos + this.imageWidth - CLOSE_SIZE - 8;
    }

    private int closeY() {
        return this.topPos + 8;
    }

    private boolean isMouseOverClose(double mouseX, double mouseY) {
        int x = closeX();
        int y = closeY();
        // Bounds are half-open, so x + CLOSE_SIZE itself misses. The same test decides the hover
        // colour, the tooltip and clicks.
        return mouseX >= x && mouseX < x + CLOSE_SIZE && mouseY >= y && mouseY < y + CLOSE_SIZE;
    }

    private int useAgainX() {
        // Centred horizontally at (220 - 86) / 2 = 67 pixels from leftPos. It sits 122 pixels
        // down, below the reward text at 100.
        return this.leftPos + (this.imageWidth - USE_AGAIN_W) / 2;
    }

    private int useAgainY() {
        return this.topPos + 122;
    }

    private boolean showUseAgainButton() {
        // The button is hidden while rolling and always hidden for daily gifts; otherwise it shows
        // only when the menu reports canUseAgain.
        return this.localTicks >= REVEAL_TICKS && !isDailyGiftMode() && this.menu.canUseAgain();
    }

    private boolean isMouseOverUseAgain(double mouseX, double mouseY) {
        // Returning false while the button is hidden stops clicks and tooltips on its empty area.
        if (!showUseAgainButton()) return false;

        int x = useAgainX();
        int y = useAgainY();
        return mouseX >= x && mouseX < x + USE_AGAIN_W && mouseY >= y && mouseY < y + USE_AGAIN_H;
    }

    private void resetRollAnimation() {
        // Restarts the roll locally. rewardStack is cleared so the old reward cannot be shown; the
        // new one is read from the menu when localTicks next reaches REVEAL_TICKS.
        this.localTicks = 0;
        this.rewardStack = ItemStack.EMPTY;
        this.rollingStack = randomPoolStack();
        this.rollingText = usesPlusText() ? randomQuestionTextWithPlus() : randomQuestionTextNoPlus();
    }

    private ItemStack displayedStack() {
        // After the reveal an empty reward leaves the last rolling item on screen instead of
        // drawing nothing.
        if (this.localTicks >= REVEAL_TICKS && !this.rewardStack.isEmpty()) {
            return this.rewardStack;
        }

        return this.rollingStack;
    }

    private String displayedText() {
        if (this.localTicks < REVEAL_TICKS) {
            return this.rollingText;
        }

        if (!this.rewardStack.isEmpty()) {
            return this.rewardStack.getHoverName().getString();
        }

        return "Reward Ready";
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // super.render draws the background through renderBg. The buttons are drawn on top of it,
        // and tooltips come last so they cover everything.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        renderCloseButton(guiGraphics, mouseX, mouseY);
        renderUseAgainButton(guiGraphics, mouseX, mouseY);
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        // The close and Use Again areas never overlap, so at most one of these tooltips shows.
        // While rolling, the close tooltip tells the player to wait.
        if (isMouseOverClose(mouseX, mouseY)) {
            guiGraphics.renderTooltip(
                    this.font,
                    net.minecraft.network.chat.Component.literal(this.localTicks < REVEAL_TICKS ? "Please wait..." : "Close"),
                    mouseX,
                    mouseY
            );
        } else if (isMouseOverUseAgain(mouseX, mouseY)) {
            guiGraphics.renderTooltip(
                    this.font,
                    net.minecraft.network.chat.Component.literal("Use Again"),
                    mouseX,
                    mouseY
            );
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int screenW = this.minecraft.getWindow().getGuiScaledWidth();
        int screenH = this.minecraft.getWindow().getGuiScaledHeight();

        // Dims the whole scaled window, not just the panel, with a translucent black layer.
        guiGraphics.fill(0, 0, screenW, screenH, 0x33000000);

        ItemStack stack = displayedStack();
        // While rolling, the item pulses between scale 2.8 and 3.2, using partialTicks for smooth
        // motion; once revealed it stays at 3.45.
        float scale = this.localTicks < REVEAL_TICKS ? 3.0F + (float) Math.sin((this.localTicks + partialTicks) * 0.75F) * 0.20F : 3.45F;
        float centerX = this.leftPos + this.imageWidth / 2.0F;
        float centerY = this.topPos + 54.0F;

        if (this.localTicks >= REVEAL_TICKS && !this.rewardStack.isEmpty()) {
            renderSunburstEffect(guiGraphics, centerX, centerY, partialTicks);
        }

        // Items render as 16x16 at the origin, so shifting back by 8 times the scale centres them.
        // At scale 3 the 48 pixel item spans centerX - 24 to centerX + 24.
        float renderX = centerX - 8.0F * scale;
        float renderY = centerY - 8.0F * scale;

        guiGraphics.pose().pushPose();
        // The z offset of 100 keeps the item above the sunburst dots drawn just before it.
        guiGraphics.pose().translate(renderX, renderY, 100.0F);
        guiGraphics.pose().scale(scale, scale, scale);

        guiGraphics.renderItem(stack, 0, 0);

        // Count decorations appear only after the reveal and only for counts above one, so the
        // rolling preview never shows a number.
        if (this.localTicks >= REVEAL_TICKS && stack.getCount() > 1) {
            guiGraphics.renderItemDecorations(this.font, stack, 0, 0);
        }

        guiGraphics.pose().popPose();

        // The "+N" overlay uses the same gear-only, plus-above-zero test as
        // buildRewardStackFromMenu.
        if (this.localTicks >= REVEAL_TICKS && !isMedalMode() && !isDailyGiftMode() && this.menu.getRewardPlus() > 0) {
            renderBluePlusOverlay(guiGraphics, centerX, centerY, this.menu.getRewardPlus());
        }

        // Titles are checked in order: medal, then daily gift, then mixer, with "Rolling Gear..."
        // for any other reward type.
        String title = this.localTicks < REVEAL_TICKS
                ? (isMedalMode() ? "Rolling Medal..." : (isDailyGiftMode() ? "Opening Daily Gift..." : (isMixerMode() ? "Mixing Gear..." : "Rolling Gear...")))
                : "Reward Obtained";

        int titleColor = this.localTicks < REVEAL_TICKS ? 0xFFD7D7D7 : 0xFFFFDD66;
        int titleX = this.leftPos + (this.imageWidth - this.font.width(title)) / 2;
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(title), titleX, this.topPos + 16, titleColor, false);

        String text = displayedText();
        int textColor = this.localTicks < REVEAL_TICKS ? 0xFFF6F16A : 0xFFFFD45A;
        int textX = this.leftPos + (this.imageWidth - this.font.width(text)) / 2;
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(text), textX, this.topPos + 100, textColor, false);

        String sub = this.localTicks < REVEAL_TICKS ? "Please wait..." : "Press X or ESC to close";
        int subX = this.leftPos + (this.imageWidth - this.font.width(sub)) / 2;
        // The "X" in this hint refers to the close button drawn at the top right.
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(sub), subX, this.topPos + 149, 0xFFCCCCCC, false);

        RenderSystem.disableBlend();
    }

    private void renderSunburstEffect(GuiGraphics guiGraphics, float centerX, float centerY, float partialTicks) {
        int rays = 16;
        // Spins at 6 degrees per tick, a full turn every 60 ticks, with 16 rays spaced 22.5
        // degrees apart.
        float rotation = (this.localTicks + partialTicks) * 6.0F;

        for (int i = 0; i < rays; i++) {
            double angle = Math.toRadians(rotation + (360.0 / rays * i));
            int inner = 18;
            // Odd rays reach 48 instead of 44. Stepping by 5 from 18 gives six dots (18 to 43) on
            // even rays and seven (18 to 48) on odd rays.
            int outer = 44 + (i % 2) * 4;

            for (int d = inner; d <= outer; d += 5) {
                int px = (int) (centerX + Math.cos(angle) * d);
                // Using d - 3 on the vertical axis squeezes the burst slightly in height.
                int py = (int) (centerY + Math.sin(angle) * (d - 3));
                guiGraphics.fill(px, py, px + 2, py + 2, 0xCCF1CC4A);
            }
        }
    }

    private void renderBluePlusOverlay(GuiGraphics guiGraphics, float centerX, float centerY, int plus) {
        String plusText = "+" + plus;
        int textW = this.font.width(plusText);

        float scale = 1.55F;
        // Centres the scaled text under the item. textW is multiplied by 1.55 because the pose
        // scale applies after this translation.
        int x = Math.round(centerX - (textW * scale) / 2.0F);
        int y = Math.round(centerY + 17.0F);

        // Pending draws are flushed before depth testing is turned off, so only the text below
        // ignores depth. Its z of 2000 puts it above the item drawn at z 100.
        guiGraphics.flush();
        RenderSystem.disableDepthTest();

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 2000.0F);
        guiGraphics.pose().scale(scale, scale, scale);

        // Eight dark copies, at offsets of two pixels straight and one pixel diagonally, form an
        // outline. The three lighter copies after them at (0,0), (1,0) and (0,1) thicken the face.
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), -2, 0, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 2, 0, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 0, -2, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 0, 2, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), -1, -1, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 1, -1, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), -1, 1, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 1, 1, 0xFF00164A, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 0, 0, 0xFF72EAFF, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 1, 0, 0xFF72EAFF, false);
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(plusText), 0, 1, 0xFF48BFFF, false);

        guiGraphics.pose().popPose();
        // Depth testing is restored so later drawing is not affected.
        RenderSystem.enableDepthTest();
    }

    private void renderUseAgainButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!showUseAgainButton()) return;

        int x = useAgainX();
        int y = useAgainY();
        boolean hovered = isMouseOverUseAgain(mouseX, mouseY);

        // Three nested fills draw a 1 pixel border, a 1 pixel ring and the inner face; each colour
        // is lighter when hovered.
        int border = hovered ? 0xFFFFFFFF : 0xFF404040;
        int fill = hovered ? 0xFF2F7D3E : 0xFF1D5E2C;
        int inner = hovered ? 0xFF3FA34F : 0xFF287337;

        guiGraphics.fill(x, y, x + USE_AGAIN_W, y + USE_AGAIN_H, border);
        guiGraphics.fill(x + 1, y + 1, x + USE_AGAIN_W - 1, y + USE_AGAIN_H - 1, fill);
        guiGraphics.fill(x + 2, y + 2, x + USE_AGAIN_W - 2, y + USE_AGAIN_H - 2, inner);

        String label = "Use Again";
        int tx = x + (USE_AGAIN_W - this.font.width(label)) / 2;
        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal(label), tx, y + 4, 0xFFFFFFFF, false);
    }

    private void renderCloseButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = closeX();
        int y = closeY();
        boolean hovered = isMouseOverClose(mouseX, mouseY);
        // Before the reveal the button is grey and hover colours are ignored. This matches the
        // refusal to close in mouseClicked and keyPressed.
        boolean unlocked = this.localTicks >= REVEAL_TICKS;

        int border = unlocked ? (hovered ? 0xFFFFFFFF : 0xFF404040) : 0xFF303030;
        int fill = unlocked ? (hovered ? 0xFFB33A3A : 0xFF7A2A2A) : 0xFF4A4A4A;

        guiGraphics.fill(x, y, x + CLOSE_SIZE, y + CLOSE_SIZE, border);
        guiGraphics.fill(x + 1, y + 1, x + CLOSE_SIZE - 1, y + CLOSE_SIZE - 1, fill);

        guiGraphics.drawString(this.font, net.minecraft.network.chat.Component.literal("X"), x + (CLOSE_SIZE - this.font.width("X")) / 2, y + 3, 0xFFFFFFFF, false);
    }

    /**
     * Left empty so the default container title and inventory labels are not drawn over the
     * reveal.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Use Again is checked first. isMouseOverUseAgain is false while the button is hidden, so
        // this branch runs only after the reveal.
        if (button == 0 && isMouseOverUseAgain(mouseX, mouseY)) {
            // Button id 99 asks the server menu for another roll
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 99);
            // The reset happens after the request is sent, so the animation replays while the
            // request is handled.
            resetRollAnimation();

            if (this.entity != null) {
                this.entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.45F, 1.45F);
            }

            return true;
        }

        if (button == 0 && isMouseOverClose(mouseX, mouseY)) {
            // Clicks on close during rolling are swallowed with a low click sound instead of
            // closing the screen.
            if (this.localTicks >= REVEAL_TICKS) {
                this.minecraft.player.closeContainer();
            } else if (this.entity != null) {
                this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.80F);
            }

            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key, which is always caught here. The inventory key is caught
        // only while rolling, so it cannot close the screen early; after the reveal it falls
        // through to super.keyPressed.
        if (keyCode == 256 || (this.localTicks < REVEAL_TICKS && this.minecraft.options.keyInventory.matches(keyCode, scanCode))) {
            if (this.localTicks >= REVEAL_TICKS) {
                this.minecraft.player.closeContainer();
            } else if (this.entity != null) {
                this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.80F);
            }

            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
