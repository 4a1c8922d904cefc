/*
 * Switches the camera to third-person back view while the local player rides a PriestCrossEntity
 * and restores first person after dismounting. Only a first-person camera is switched and flagged
 * in persistent data under "LsWasFirstPerson", so a player already in a third-person view keeps it
 * and nothing is restored. Separately, the HUD is hidden whenever the player's persistent data has
 * "IsPriestDroneActive" set, whether or not the player is riding.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.entity.PriestCrossEntity;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class PriestClientHandler {

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Ignores ticks of other players so only the local camera is changed.
        if (event.getEntity() != mc.player) return;

        // Menggunakan PriestCrossEntity
        if (mc.player.getVehicle() instanceof PriestCrossEntity) {
            if (mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                mc.player.getPersistentData().putBoolean("LsWasFirstPerson", true);
            }
        } else {
            // The flag is removed right after restoring, so the switch back happens once per ride
            // rather than every tick.
            if (mc.player.getPersistentData().getBoolean("LsWasFirstPerson")) {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                mc.player.getPersistentData().remove("LsWasFirstPerson");
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player != null && mc.player.getPersistentData().getBoolean("IsPriestDroneActive")) {
            event.setCanceled(true);
        }
    }
}
