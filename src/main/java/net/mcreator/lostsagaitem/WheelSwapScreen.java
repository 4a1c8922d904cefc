/*
 * Shows a radial wheel for choosing one of several numbered gear sets, whose items sit in three
 * Curios slot types. init sizes the wheel from the largest of those three handlers, and render
 * works out the hovered sector from the mouse on every frame. render then draws the ring sectors,
 * labels, two toggle buttons and each set's gear icons with cooldown or energy fill. A left click,
 * or releasing the wheel key, passes the last hovered set to executeSwapAction, which writes it to
 * the player's persistent data, tells the server and closes the screen. Movement and jump keys
 * keep working while the wheel is open, and the two static hide flags last until logout clears
 * them.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class WheelSwapScreen extends Screen {
    private final Player player;
    /**
     * Number of wheel sectors, and render divides 360 by it; it stays 4 when the player has no
     * Curios inventory.
     */
    private int totalSlots = 4;
    /**
     * One-based set under the cursor, or -1 outside the hover band; only render writes it, so
     * click and key-release handlers act on the value from the last drawn frame.
     */
    private int hoveredSet = -1;

    // เก็บสถานะซ่อนข้อความ
    public static boolean hideSetText = false;
    /**
     * Both flags are static, so they survive closing and reopening the wheel; mouseClicked toggles
     * them and ClientLogoutEvent resets them.
     */
    public static boolean hideKeyText = false;

    private static final ResourceLocation BAR_NUMBER = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/barnumber.png");

    public WheelSwapScreen(Player player) {
        super(Component.literal("Gear Wheel"));
        this.player = player;
    }

    @Override
    protected void init() {
        super.init();
        // maxFound starts at 4, so the wheel never has fewer than 4 sectors, and the cap keeps it
        // at 10 or fewer; for example handlers with 6, 3 and 3 slots give 6 sectors, and a 12-slot
        // handler gives 10.
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            int maxFound = 4;
            String[] slotTypes = {"slot_asd", "slot_ad", "slot_as"};
            for (String type : slotTypes) {
                Optional<ICurioStacksHandler> stacksOpt = handler.getStacksHandler(type);
                if (stacksOpt.isPresent()) {
                    int slots = stacksOpt.get().getStacks().getSlots();
                    if (slots > maxFound) maxFound = slots;
                }
            }
            this.totalSlots = Math.min(10, maxFound);
        });
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // With 4 sectors each one spans 90 degrees; with 7 sectors, about 51.43.
        double degreesPerSlot = 360.0 / totalSlots;

        double mouseAngle = Math.toDegrees(Math.atan2(mouseY - centerY, mouseX - centerX));
        // Screen y grows downward, so atan2 reads clockwise from the positive x axis; adding 90
        // puts 0 at the top, and adding 360 before the modulo keeps the result in 0 to 360, e.g.
        // straight above gives -90 + 90 = 0 and straight right gives 90.
        double normalizedMouseAngle = (mouseAngle + 90 + 360) % 360;
        double distanceFromCenter = Math.hypot(mouseX - centerX, mouseY - centerY);

        // The hover band reaches 135, past the 115 outer edge of the drawn sectors, so pointing at
        // a label also selects its set.
        if (distanceFromCenter >= 35 && distanceFromCenter <= 135) {
            // Adding half a sector makes each sector centred on its own angle; with 4 sectors, 350
            // degrees gives (395 % 360) / 90 = 0, so set 1, and 100 degrees gives 145 / 90 = 1, so
            // set 2.
            hoveredSet = (int) (((normalizedMouseAngle + degreesPerSlot / 2.0) % 360) / degreesPerSlot) + 1;
        } else {
            hoveredSet = -1;
        }

        CompoundTag nbt = player.getPersistentData();
        int activeSet = nbt.getInt("ActiveLostSagaSlot");
        // A missing key reads as 0, and any value of 0 or less is treated as set 1.
        if (activeSet <= 0) activeSet = 1;

        org.joml.Matrix4f matrix = guiGraphics.pose().last().pose();

        for (int i = 0; i < totalSlots; i++) {
            int setNumber = i + 1;
            // Sector i is centred at i times the sector width clockwise from the top, which
            // matches the hover formula above, so set 1 is always the top sector.
            double centerAngle = -90 + (i * degreesPerSlot);
            double startAngle = centerAngle - (degreesPerSlot / 2.0);
            double endAngle = centerAngle + (degreesPerSlot / 2.0);

            int color = 0x60808080;
            if (setNumber == activeSet) color = 0x70E0E0E0;
            // The hovered colour is assigned last, so it wins over the active-set highlight when
            // both apply.
            if (setNumber == hoveredSet) color = 0x90404040;

            drawPieDonut(matrix, centerX, centerY, 35.0, 115.0, startAngle, endAngle, color);
        }

        for (int i = 0; i < totalSlots; i++) {
            int setNumber = i + 1;
            double centerAngle = -90 + (i * degreesPerSlot);

            double rad = Math.toRadians(centerAngle);
            // Labels sit outside the 115 outer radius, and the -4 lifts the text about half a font
            // line so it centres on the point.
            int textRadius = 135;
            int textX = centerX + (int) (Math.cos(rad) * textRadius);
            int textY = centerY + (int) (Math.sin(rad) * textRadius) - 4;

            int textColor = (setNumber == activeSet) ? 0xFFDD00 : 0xFFFFFF;

            String displayText = "";
            if (!hideSetText) {
                displayText += "SET " + setNumber;
            }
            if (!hideKeyText) {
                // Each sector i shows the key bound to SWAP_KEYS entry i, upper-cased.
                String keyName = GlobalKeybindSwapClientHandler.SWAP_KEYS.get(i).getTranslatedKeyMessage().getString();
                if (!displayText.isEmpty()) displayText += " ";
                displayText += "[" + keyName.toUpperCase() + "]";
            }

            if (!displayText.isEmpty()) {
                guiGraphics.drawCenteredString(this.font, displayText, textX, textY, textColor);
            }
            // Icons are laid out along the same centre angle as the label, using a zero-based set
            // index.
            renderAlignedGearIcons(guiGraphics, setNumber - 1, centerX, centerY, centerAngle);
        }

        // ==========================================
        // --- วาดปุ่มสลับการแสดงผล (ไม่มีระบบ Hover Change) ---
        // ==========================================
        int btnX = 15;
        // These button rectangles, with x from 15 to 100 and height 12, must match the hit test in
        // mouseClicked; change both together.
        int btn1Y = centerY - 15;
        int btn2Y = centerY + 5;
        int btnW = 85;

        // วาดปุ่มที่ 1 (Set)
        guiGraphics.fill(btnX, btn1Y, btnX + btnW, btn1Y + 12, hideSetText ? 0x80800000 : 0x80008000);
        guiGraphics.drawCenteredString(this.font, hideSetText ? "Show Set" : "Hide Set", btnX + btnW / 2, btn1Y + 2, 0xFFFFFF);

        // วาดปุ่มที่ 2 (Key)
        guiGraphics.fill(btnX, btn2Y, btnX + btnW, btn2Y + 12, hideKeyText ? 0x80800000 : 0x80008000);
        guiGraphics.drawCenteredString(this.font, hideKeyText ? "Show Key" : "Hide Key", btnX + btnW / 2, btn2Y + 2, 0xFFFFFF);
    }

    private void drawPieDonut(org.joml.Matrix4f matrix, int x, int y, double r1, double r2, double sa, double ea, int color) {
        // Unpacks ARGB into floats, e.g. 0x90404040 gives alpha 144/255, about 0.565, and each
        // colour channel 64/255, about 0.251.
        float a = (color >> 24 & 255) / 255.0F;
        float r = (color >> 16 & 255) / 255.0F;
        float g = (color >> 8 & 255) / 255.0F;
        float b = (color & 255) / 255.0F;

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        Tesselator tesselator = Tesselator.getInstance();
        // The strip alternates an outer and an inner vertex along the arc, so each new pair adds
        // two triangles to the band.
        BufferBuilder bufferbuilder = tesselator.begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        // The arc is sampled every 2 degrees; when the span is not a multiple of 2, as with 7
        // sectors of about 51.43 degrees, the loop stops short and the pair below closes the
        // sector at its exact end angle.
        for (double i = sa; i <= ea; i += 2.0) {
            double rad = Math.toRadians(i);
            float cos = (float)Math.cos(rad);
            float sin = (float)Math.sin(rad);
            bufferbuilder.addVertex(matrix, x + cos * (float)r2, y + sin * (float)r2, 0).setColor(r, g, b, a);
            bufferbuilder.addVertex(matrix, x + cos * (float)r1, y + sin * (float)r1, 0).setColor(r, g, b, a);
        }

        double ea_rad = Math.toRadians(ea);
        float ea_cos = (float)Math.cos(ea_rad);
        float ea_sin = (float)Math.sin(ea_rad);
        bufferbuilder.addVertex(matrix, x + ea_cos * (float)r2, y + ea_sin * (float)r2, 0).setColor(r, g, b, a);
        bufferbuilder.addVertex(matrix, x + ea_cos * (float)r1, y + ea_sin * (float)r1, 0).setColor(r, g, b, a);

        BufferUploader.drawWithShader(bufferbuilder.buildOrThrow());
        // Culling is off while the strip is drawn so its triangles show whichever way they wind,
        // then it is turned back on for later rendering.
        RenderSystem.enableCull();
    }

    private void renderAlignedGearIcons(GuiGraphics guiGraphics, int index, int centerX, int centerY, double angleDeg) {
        String[] slotTypes = {"slot_asd", "slot_ad", "slot_as"};
        double rad = Math.toRadians(angleDeg);
        // Each slot type i gets its own radius, 75 + (i - 1) * 20, giving 55, 75 and 95, all
        // inside the 35 to 115 ring; the -8 offsets centre a 16-pixel icon.
        int baseRadius = 75;

        CompoundTag nbt = player.getPersistentData();
        int activeSet = nbt.getInt("ActiveLostSagaSlot");
        if (activeSet <= 0) activeSet = 1;
        int activeIndex = activeSet - 1;

        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            for (int i = 0; i < 3; i++) {
                Optional<ICurioStacksHandler> stacksOpt = handler.getStacksHandler(slotTypes[i]);
                // A set index beyond a handler's slot count is skipped, since the wheel can have
                // more sectors than some slot types have slots.
                if (stacksOpt.isPresent() && index < stacksOpt.get().getStacks().getSlots()) {
                    ItemStack stack = stacksOpt.get().getStacks().getStackInSlot(index);
                    if (!stack.isEmpty()) {
                        int distance = baseRadius + (i - 1) * 20;
                        int itemX = centerX + (int) (Math.cos(rad) * distance) - 8;
                        int itemY = centerY + (int) (Math.sin(rad) * distance) - 8;

                        ResourceLocation itemReg = BuiltInRegistries.ITEM.getKey(stack.getItem());
                        Item itemObj = stack.getItem();

                        // Items from this namespace get custom fill icons; any other item is drawn
                        // as a normal item with its decorations.
                        if (itemReg.getNamespace().equals("lost_saga_item")) {
                            boolean isEnergyGear = false;
                            boolean isOnCooldown = false;
                            double fillPercentage = 1.0;
                            int remainingSeconds = 0;

                            String itemPath = itemReg.getPath();

                            // Passive gear fills by energy: a missing energy key counts as 0 and a
                            // missing max as 100, so a gauge of 30 fills 0.3, and the clamp keeps
                            // the fill between 0 and 1.
                            if (GlobalCooldownHUD.isPassiveGear(itemPath, nbt)) {
                                isEnergyGear = true;
                                String energyNBT = itemPath + "_energy";
                                String maxEnergyNBT = itemPath + "_max_energy";
                                double gauge = nbt.contains(energyNBT) ? nbt.getDouble(energyNBT) : 0.0;
                                double maxEnergy = nbt.contains(maxEnergyNBT) ? nbt.getDouble(maxEnergyNBT) : 100.0;
                                fillPercentage = Math.max(0.0, Math.min(1.0, gauge / maxEnergy));
                            }

                            else {
                                isOnCooldown = player.getCooldowns().isOnCooldown(itemObj);

                                if (isOnCooldown) {
                                    float cdPercent = player.getCooldowns().getCooldownPercent(itemObj, 0f);
                                    // The fill grows as the cooldown runs out, e.g. 25% of the
                                    // cooldown left gives 0.75 fill.
                                    fillPercentage = 1.0 - cdPercent;

                                    // ==========================================
                                    // ดึงเวลา Cooldown ที่เหลือจาก NBT ก่อน
                                    // ==========================================
                                    String autoNbtKey = GlobalCooldownHUD.getAutoNBTKey(itemPath);
                                    // Stored ticks are turned into whole seconds rounded up, e.g.
                                    // 45 ticks becomes 3.
                                    int ticksLeft = nbt.getInt(autoNbtKey);

                                    if (ticksLeft > 0) {
                                        remainingSeconds = (int) Math.ceil(ticksLeft / 20.0);
                                    } else {
                                        // ถ้า Cooldown ไม่ได้บันทึกใน NBT ให้คำนวณจากเปอร์เซ็นต์ Cooldown แทน
                                        int maxTicks = GlobalCooldownHUD.maxTicksMap.getOrDefault(itemObj, 0);
                                        // The fallback uses the item's known total, e.g. 200 ticks
                                        // at 25% left gives 50 ticks, so 3 seconds; an unknown
                                        // item keeps 0 seconds and draws no number.
                                        if (maxTicks > 0) {
                                            int tLeft = Math.round(maxTicks * cdPercent);
                                            remainingSeconds = (int) Math.ceil(tLeft / 20.0);
                                        }
                                    }
                                    // ==========================================
                                }
                            }

                            // Both textures come from the item's registry path with an _empty or
                            // _skill suffix.
                            ResourceLocation emptyIcon = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/item/" + itemReg.getPath() + "_empty.png");
                            ResourceLocation skillIcon = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/item/" + itemReg.getPath() + "_skill.png");

                            guiGraphics.pose().pushPose();
                            guiGraphics.pose().translate(itemX, itemY, 100f);
                            // The half scale draws the 32-pixel textures as a 16-pixel icon, and a
                            // z of 100 lifts them above the ring.
                            guiGraphics.pose().scale(0.5f, 0.5f, 1.0f);

                            RenderSystem.enableBlend();
                            RenderSystem.defaultBlendFunc();
                            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                            // A ready cooldown item shows the full skill icon; energy gear and
                            // cooling items show the empty icon with part of the skill icon over
                            // it.
                            if (!isEnergyGear && !isOnCooldown) {
                                guiGraphics.blit(skillIcon, 0, 0, 0, 0, 32, 32, 32, 32);
                            } else {
                                guiGraphics.blit(emptyIcon, 0, 0, 0, 0, 32, 32, 32, 32);
                                // The skill icon is revealed from the bottom up, e.g. a fill of
                                // 0.75 gives 24 rows, starting at row 8 of both screen and
                                // texture.
                                int fillHeight = (int) (32 * fillPercentage);
                                if (fillHeight > 0) {
                                    int yOff = 32 - fillHeight;
                                    guiGraphics.blit(skillIcon, 0, yOff, 0, yOff, 32, fillHeight, 32, 32);
                                }
                            }

                            guiGraphics.pose().popPose();

                            // The countdown appears only for cooldown items that have a positive
                            // number of seconds left.
                            if (!isEnergyGear && isOnCooldown && remainingSeconds > 0) {
                                guiGraphics.pose().pushPose();

                                String secStr = String.valueOf(remainingSeconds);
                                float secWidth = font.width(secStr);

                                // The countdown is moved to the icon centre, half of 16, and to a
                                // z of 200 so it draws above the icon.
                                guiGraphics.pose().translate(itemX + 8f, itemY + 8f, 200f);
                                guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);

                                // ==========================================
                                // ตัวเลขอยู่ตรงกลาง ล้อมด้วยขอบดำ
                                // ==========================================
                                float offsetX = secStr.length() == 1 ? 1f : 0f;
                                // A single digit is nudged one unit right, and -4 centres the text
                                // vertically around the icon centre.
                                float secX = -(secWidth / 2f) + offsetX;
                                float secY = -4f;

                                // วาดเงาสีดำล้อมรอบ (Outline)
                                guiGraphics.drawString(font, secStr, secX - 1f, secY, 0x000000, false);
                                // Four black copies offset by one unit in each direction form the
                                // outline, and the white copy drawn last sits on top.
                                guiGraphics.drawString(font, secStr, secX + 1f, secY, 0x000000, false);
                                guiGraphics.drawString(font, secStr, secX, secY - 1f, 0x000000, false);
                                guiGraphics.drawString(font, secStr, secX, secY + 1f, 0x000000, false);

                                // วาดเลขสีขาวทับบนสุด ตรงกลางพอดี
                                guiGraphics.drawString(font, secStr, secX, secY, 0xFFFFFF, false);

                                guiGraphics.pose().popPose();
                            }

                        } else {
                            guiGraphics.renderItem(stack, itemX, itemY);
                            guiGraphics.renderItemDecorations(this.font, stack, itemX, itemY);
                        }
                    }
                }
            }
        });
    }

    private void executeSwapAction() {
        // A non-null reason blocks the swap: a red action-bar message and a refusal sound are
        // shown, and the screen closes with the set unchanged.
        String blockReason = GlobalKeybindSwapHandler.getSwapBlockReason(player);
        if (blockReason != null) {
            player.displayClientMessage(Component.literal("§c< CANNOT SWAP : " + blockReason.toUpperCase() + " >"), true);
            player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            this.minecraft.setScreen(null);
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        int activeSet = nbt.getInt("ActiveLostSagaSlot");
        if (activeSet <= 0) activeSet = 1;

        // Both callers reach here only when hoveredSet is not -1; choosing the set that is already
        // active sends nothing and just closes the screen.
        if (hoveredSet != activeSet) {
            nbt.putInt("ActiveLostSagaSlot", hoveredSet);
            nbt.putInt("ActiveLostSagaSlotSaved", hoveredSet);
            // The local persistent data is updated first and the server is then told through the
            // payload.
            PacketDistributor.sendToServer(new GlobalKeybindSwapHandler.SwapSetPayload(hoveredSet));
            player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1.0F, 1.0F);
        }
        this.minecraft.setScreen(null);
    }

    // ==========================================
    // ดัก Mouserclick สำหรับการคลิก "วงกลม" และ "ปุ่ม"
    // ==========================================
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here: the toggle buttons are checked first, then a
        // hovered sector swaps sets, and any other left click closes the wheel.
        if (button == 0) {
            // 1. เช็คคลิกที่ "ปุ่มตั้งค่า"
            int btnX = 15;
            int btn1Y = this.height / 2 - 15;
            int btn2Y = this.height / 2 + 5;
            int btnW = 85;
            int btnH = 12;

            // The bounds match the rectangles drawn in render, and toggling returns without
            // closing the screen.
            if (mouseX >= btnX && mouseX <= btnX + btnW) {
                if (mouseY >= btn1Y && mouseY <= btn1Y + btnH) {
                    hideSetText = !hideSetText;
                    player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1.0F, 1.0F);
                    return true; // กดแล้ว ไม่ปิดหน้าจอ
                }
                if (mouseY >= btn2Y && mouseY <= btn2Y + btnH) {
                    hideKeyText = !hideKeyText;
                    player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1.0F, 1.0F);
                    return true; // กดแล้ว ไม่ปิดหน้าจอ
                }
            }

            // 2. ถ้าคลิกที่ "วงกลมสกิล"
            if (hoveredSet != -1) {
                executeSwapAction();
                return true;
            }

            // 3. ถ้าคลิกพื้นที่ว่างนอกวงกลม
            this.minecraft.setScreen(null);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.getKey(keyCode, scanCode);

        // Movement and jump presses are passed on to their key mappings so the player can keep
        // moving while the wheel is open; keyReleased clears them again.
        if (this.minecraft.options.keyUp.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, true);
        if (this.minecraft.options.keyDown.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, true);
        if (this.minecraft.options.keyLeft.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, true);
        if (this.minecraft.options.keyRight.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, true);
        if (this.minecraft.options.keyJump.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, true);

        // Key code 256 is the GLFW Escape key, so Escape or the inventory key closes the wheel
        // without swapping.
        if (this.minecraft.options.keyInventory.isActiveAndMatches(key) || keyCode == 256) {
            this.minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.getKey(keyCode, scanCode);

        // Releasing the wheel key confirms the hovered set, so holding the key, pointing and
        // releasing picks a set; releasing with nothing hovered just closes.
        if (GlobalKeybindSwapClientHandler.OPEN_WHEEL_KEY.isActiveAndMatches(key)) {
            if (hoveredSet != -1) executeSwapAction();
            else this.minecraft.setScreen(null);
            return true;
        }

        // These releases undo the presses forwarded in keyPressed, so a movement key does not stay
        // held after it is let go.
        if (this.minecraft.options.keyUp.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, false);
        if (this.minecraft.options.keyDown.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, false);
        if (this.minecraft.options.keyLeft.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, false);
        if (this.minecraft.options.keyRight.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, false);
        if (this.minecraft.options.keyJump.isActiveAndMatches(key)) net.minecraft.client.KeyMapping.set(key, false);

        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    // ให้ Minecraft ยังคงทำงานอยู่เบื้องหลัง (ห้ามกดหยุดอนิเมชั่น)
    @Override
    public boolean isPauseScreen() { return false; }

    // ==========================================
    // รีเซ็ตสถานะซ่อนข้อความ คืนค่ากลับเป็นแสดงทั้งหมดเมื่อ Logout
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ClientLogoutEvent {
        /**
         * The enclosing annotation registers this handler on the client only, so each new session
         * starts with both labels shown.
         */
        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            hideSetText = false;
            hideKeyText = false;
        }
    }
}
