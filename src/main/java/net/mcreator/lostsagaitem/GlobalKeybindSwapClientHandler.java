/*
 * Handles gear set swapping keys on the client. registerKeys creates the wheel key and ten set
 * keys on the mod bus. The nested ClientForgeEvents reads them every client tick and returns early
 * until OPEN_WHEEL_KEY has been assigned. In relic mode all these inputs are swallowed and a
 * throttled chat warning is shown. Otherwise the wheel key toggles WheelSwapScreen, and each set
 * key press sends a SwapSetPayload to the server. handleSync writes a clamped slot into the
 * player's persistent data.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class GlobalKeybindSwapClientHandler {
    public static KeyMapping OPEN_WHEEL_KEY;
    public static final List<KeyMapping> SWAP_KEYS = new ArrayList<KeyMapping>();

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Default key code 70 is the GLFW code for F. The shared category string groups all eleven
        // mappings together in the controls menu.
        OPEN_WHEEL_KEY = new KeyMapping("Open Gear Wheel", InputConstants.Type.KEYSYM, 70, "Lost Saga Sets");
        event.register(OPEN_WHEEL_KEY);
        for (int i = 1; i <= 10; ++i) {
            // GLFW digit codes follow ASCII: sets 1–9 map to 49–57 (keys 1–9), and set 10 maps to
            // 48 (key 0).
            int glfwKey = i <= 9 ? 48 + i : 48;
            KeyMapping key = new KeyMapping("Swap to Set " + (i < 10 ? "0" : "") + i, InputConstants.Type.KEYSYM, glfwKey, "Lost Saga Sets");
            // List position i-1 holds set i; onClientTick turns the index back into a set number
            // with i + 1.
            SWAP_KEYS.add(key);
            event.register(key);
        }
    }

    public static void handleSync(int slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            int safe = GlobalKeybindSwapHandler.clampSet(slot);
            // Both keys get the same clamped value. onClientTick reads ActiveLostSagaSlot to skip
            // a swap to the set that is already active.
            mc.player.getPersistentData().putInt("ActiveLostSagaSlot", safe);
            mc.player.getPersistentData().putInt("ActiveLostSagaSlotSaved", safe);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
    public static class ClientForgeEvents {
        private static boolean wasWheelKeyHeld = false;
        // Game time before which another relic-mode warning is suppressed, which spaces warnings
        // at least 20 ticks apart.
        private static long nextRelicSwapChatTick = 0L;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || OPEN_WHEEL_KEY == null) {
                return;
            }

            if (RelicModeBlocker.isRelicMode(mc.player)) {
                boolean blockedSwapInput = false;

                // Draining every queued click keeps presses made during relic mode from firing
                // once it ends.
                while (OPEN_WHEEL_KEY.consumeClick()) {
                    blockedSwapInput = true;
                }

                for (KeyMapping key : SWAP_KEYS) {
                    while (key.consumeClick()) {
                        blockedSwapInput = true;
                    }
                }

                if (OPEN_WHEEL_KEY.isDown()) {
                    blockedSwapInput = true;
                }

                // Relic mode also closes a wheel screen that is already open.
                if (mc.screen instanceof WheelSwapScreen) {
                    mc.setScreen(null);
                }

                if (blockedSwapInput) {
                    long now = mc.player.level().getGameTime();
                    if (now >= nextRelicSwapChatTick) {
                        mc.player.displayClientMessage(Component.literal("§c[!] Can't swap set while relic hunting."), false);
                        nextRelicSwapChatTick = now + 20L;
                    }
                }
                return;
            }

            boolean isWheelKeyDown = OPEN_WHEEL_KEY.isDown();
            // Queued clicks are thrown away because the wheel toggles on the held-state edge.
            // wasWheelKeyHeld makes one press open or close the screen once, not on every tick the
            // key is held.
            while (OPEN_WHEEL_KEY.consumeClick()) {
            }

            if (isWheelKeyDown && !wasWheelKeyHeld) {
                if (mc.screen == null) {
                    mc.setScreen(new WheelSwapScreen(mc.player));
                } else if (mc.screen instanceof WheelSwapScreen) {
                    mc.setScreen(null);
                }
            }
            wasWheelKeyHeld = isWheelKeyDown;

            // Set keys are not read while any screen is open, including the wheel.
            if (mc.screen != null) {
                return;
            }

            for (int i = 0; i < SWAP_KEYS.size(); ++i) {
                if (!SWAP_KEYS.get(i).consumeClick()) {
                    continue;
                }

                int targetSet = i + 1;
                CompoundTag nbt = mc.player.getPersistentData();
                int activeSlot = nbt.getInt("ActiveLostSagaSlot");
                // A missing key reads as 0, which is treated as set 1.
                if (activeSlot <= 0) {
                    activeSlot = 1;
                }
                if (targetSet == activeSlot) {
                    continue;
                }

                int unlocked = GlobalKeybindSwapHandler.getUnlockedSetCount(mc.player);
                // For example, with 3 sets unlocked, pressing the key for set 5 shows SET 5 LOCKED
                // : UNLOCKED 3/10 on the action bar and sends nothing.
                if (targetSet > unlocked) {
                    mc.player.displayClientMessage(Component.literal("§c< SET " + targetSet + " LOCKED : UNLOCKED " + unlocked + "/10 >"), true);
                    continue;
                }

                // The empty array adds no extra payloads, so the server receives only the target
                // set number.
                PacketDistributor.sendToServer(new GlobalKeybindSwapHandler.SwapSetPayload(targetSet), new CustomPacketPayload[0]);
            }
        }
    }
}
