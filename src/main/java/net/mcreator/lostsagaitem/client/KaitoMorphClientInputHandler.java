/*
 * Sends raw space and left-mouse input to the server as one-byte payloads while the player is in a
 * world with no screen open. It also forces a third-person camera while the player rides a vehicle
 * marked as a morph clone. Each client tick first updates the camera, then samples the keys and
 * compares them with the previous tick's static flags to find presses and releases. The saved
 * camera mode and the forced flag persist across ticks, so the original view is restored once.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.KaitoMorphInputPayload;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class KaitoMorphClientInputHandler {

    /**
     * Key state from the previous tick. It turns the raw per-tick readings into press and release
     * edges.
     */
    private static boolean wasSpaceDown = false;
    private static boolean wasAttackDown = false;

    /**
     * View mode saved when the camera was forced. forcedThirdPerson marks that a restore is still
     * pending.
     */
    private static CameraType oldCameraType = null;
    private static boolean forcedThirdPerson = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Without a player or level, both edge state and any forced camera are cleared, so the
        // next world starts from a neutral state.
        if (mc.player == null || mc.level == null) {
            resetInputState();
            resetCamera(mc);
            return;
        }

        // Runs before the screen check so the camera follows mounting even while a menu is open.
        handleMorphCamera(mc);

        // Nếu đang mở chat/inventory thì không gửi input giả
        if (mc.screen != null) {
            // Clearing edge state here means a mouse button still held when the screen closes
            // counts as a new press on the next tick.
            resetInputState();
            return;
        }

        long window = mc.getWindow().getWindow();

        // Reads physical keys through GLFW rather than key bindings, so rebinding controls does
        // not change these inputs.
        boolean spaceDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
        boolean attackDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // SPACE HOLD HIGH
        if (spaceDown) {
            // Sent on every tick while the key is held, not only on the first press.
            PacketDistributor.sendToServer(new KaitoMorphInputPayload((byte) 1));
        }

        // SPACE RELEASE
        if (!spaceDown && wasSpaceDown) {
            PacketDistributor.sendToServer(new KaitoMorphInputPayload((byte) 3));
        }

        // LEFT CLICK ATTACK
        if (attackDown && !wasAttackDown) {
            PacketDistributor.sendToServer(new KaitoMorphInputPayload((byte) 2));
        }

        wasSpaceDown = spaceDown;
        wasAttackDown = attackDown;
    }

    /**
     * True only while riding some vehicle and at least one holds: the vehicle has the tag, its
     * persistent-data flag is set, or the player has the MASTER_INVIS effect. The effect alone is
     * not enough when the player is not riding.
     */
    private static boolean isKaitoMorphMounted(Minecraft mc) {
        if (mc.player == null) return false;

        Entity vehicle = mc.player.getVehicle();
        if (vehicle == null) return false;

        return vehicle.getTags().contains("KaitoMorphClone")
                || vehicle.getPersistentData().getBoolean("KaitoMorphClone")
                || mc.player.hasEffect(LostSagaItemModMobEffects.MASTER_INVIS);
    }

    /**
     * Saves the current view and switches to third person only on the tick mounting begins. After
     * that, forcedThirdPerson blocks a second save that would overwrite the original view.
     */
    private static void handleMorphCamera(Minecraft mc) {
        boolean isMorphMounted = isKaitoMorphMounted(mc);

        if (isMorphMounted && !forcedThirdPerson) {
            oldCameraType = mc.options.getCameraType();

            // Góc nhìn mặc định: third-person back
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);

            forcedThirdPerson = true;
            return;
        }

        if (!isMorphMounted && forcedThirdPerson) {
            resetCamera(mc);
        }
    }

    /**
     * Does nothing unless a camera change is pending. It restores the saved mode, or first person
     * when none was saved, then clears both fields.
     */
    private static void resetCamera(Minecraft mc) {
        if (!forcedThirdPerson) {
            return;
        }

        if (oldCameraType != null) {
            mc.options.setCameraType(oldCameraType);
        } else {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }

        oldCameraType = null;
        forcedThirdPerson = false;
    }

    private static void resetInputState() {
        wasSpaceDown = false;
        wasAttackDown = false;
    }
}
