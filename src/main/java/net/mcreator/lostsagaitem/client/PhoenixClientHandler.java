/*
 * While the local player carries the tag "PhoenixModeActive", the client keeps the camera in
 * third-person back view and cancels the whole HUD. A flag in the player's persistent data records
 * that this code changed the camera, so when the tag goes away the camera is set back to first
 * person once and the flag is removed. Any camera other than third-person back, front view
 * included, gets switched and flagged, so leaving the mode always returns to first person.
 */
package net.mcreator.lostsagaitem.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class PhoenixClientHandler {

    @SubscribeEvent
    public static void onClientTick(PlayerTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Player tick events fire for every player the client ticks; only the local player's
        // camera is handled.
        if (event.getEntity() != mc.player || mc.level == null) return;

        // --- LOGIKA KAMERA ---
        if (mc.player.getTags().contains("PhoenixModeActive")) {
            if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                mc.player.getPersistentData().putBoolean("PhoenixWasFirstPerson", true);
            }
        } else {
            if (mc.player.getPersistentData().getBoolean("PhoenixWasFirstPerson")) {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                mc.player.getPersistentData().remove("PhoenixWasFirstPerson");
            }
        }
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player != null && mc.player.getTags().contains("PhoenixModeActive")) {
            // Cancelling the Pre event skips the entire GUI overlay for this frame.
            event.setCanceled(true);
        }
    }
}
