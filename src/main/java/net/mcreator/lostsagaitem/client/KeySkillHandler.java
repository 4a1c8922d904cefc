/*
 * Registers three skill key mappings and turns their presses into server payloads carrying slot
 * numbers 1, 2 and 3. KeyMappings runs on the mod bus during key-mapping registration and fills
 * the static fields that KeyInput reads on each key event, so registration must happen before any
 * key input arrives. While the player is in relic mode, KeyInput throws the presses away and shows
 * a rate-limited chat warning instead of sending.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.lostsagaitem.RelicModeBlocker;
import net.mcreator.lostsagaitem.network.UseSkillPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class KeySkillHandler {

    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class KeyMappings {
        /**
         * Null until registerKeys runs.
         */
        public static KeyMapping KEY_ARMOR_Z;
        public static KeyMapping KEY_HELM_X;
        public static KeyMapping KEY_ACC_C;

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            KEY_ARMOR_Z = new KeyMapping("Armor Skill (Z)", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "Lost Saga Skills");
            KEY_HELM_X = new KeyMapping("Helmet Skill (X)", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "Lost Saga Skills");
            KEY_ACC_C = new KeyMapping("Accessory Skill (C)", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "Lost Saga Skills");
            event.register(KEY_ARMOR_Z);
            event.register(KEY_HELM_X);
            event.register(KEY_ACC_C);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KeyInput {
        private static long nextRelicSkillChatTick = 0L;

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.getInstance();
            // Key events are ignored while any screen is open or while there is no player.
            if (mc.player == null || mc.screen != null) return;

            if (RelicModeBlocker.isRelicMode(mc.player)) {
                boolean blocked = false;

                while (KeyMappings.KEY_ARMOR_Z.consumeClick()) blocked = true;
                while (KeyMappings.KEY_HELM_X.consumeClick()) blocked = true;
                while (KeyMappings.KEY_ACC_C.consumeClick()) blocked = true;

                if (blocked) {
                    // The warning shows at most once per 20 game ticks. A block at tick 1000 sets
                    // the next allowed message to tick 1020, and blocked presses before then stay
                    // silent.
                    long now = mc.player.level().getGameTime();
                    if (now >= nextRelicSkillChatTick) {
                        mc.player.displayClientMessage(Component.literal("§c[!] Can't cast skill while relic hunting."), false);
                        nextRelicSkillChatTick = now + 20L;
                    }
                }

                return;
            }

            // Each event consumes at most one queued click per mapping. Any further queued clicks
            // wait for later key events.
            if (KeyMappings.KEY_ARMOR_Z.consumeClick()) {
                PacketDistributor.sendToServer(new UseSkillPayload(1));
            }
            if (KeyMappings.KEY_HELM_X.consumeClick()) {
                PacketDistributor.sendToServer(new UseSkillPayload(2));
            }
            if (KeyMappings.KEY_ACC_C.consumeClick()) {
                PacketDistributor.sendToServer(new UseSkillPayload(3));
            }
        }
    }
}
