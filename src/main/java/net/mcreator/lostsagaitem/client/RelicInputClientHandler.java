/*
 * Runs after every client tick and turns right-mouse and jump input into server packets while a
 * relic detector is in the offhand and the synced state says it is powered. Holding right-click
 * sends a hold packet when the hold starts and again every third tick, then a single release
 * packet when it stops. With an ender detector and sneak held, a new right-click sends a jump
 * packet instead. Flags kept from the previous tick make each jump and blink fire once per press,
 * and reset clears them along with RelicHuntClientData when the player or level is missing.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.network.RelicHuntInputPayload;
import net.mcreator.lostsagaitem.network.RelicJumpPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
public class RelicInputClientHandler {
    // True if the previous tick ended in a plain hold (not a blink); it lets the first held tick
    // send at once and makes a release send exactly one false packet.
    private static boolean wasHolding = false;
    // Ticks remaining before the next repeated hold packet.
    private static int holdSendCooldown = 0;
    private static boolean lastJump = false;
    private static boolean lastEnderRight = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.level != null) {
            boolean detectorInOffhand = RelicDetectorData.isDetector(mc.player.getOffhandItem());
            boolean validGear = detectorInOffhand && RelicHuntClientData.powered;
            boolean holding = false;
            if (validGear && mc.screen == null) {
                long window = mc.getWindow().getWindow();
                // GLFW button 1 is the right mouse button and 1 means pressed; it is only polled
                // with no screen open, so clicks inside menus are ignored.
                holding = GLFW.glfwGetMouseButton(window, 1) == 1;
            }

            // A blink needs an ender detector, power, no open screen and sneak held; while it is
            // active, hold packets are suppressed.
            boolean enderBlink = detectorInOffhand && RelicDetectorData.isEnderDetector(mc.player.getOffhandItem()) && RelicHuntClientData.powered && mc.screen == null && mc.options.keyShift.isDown();
            boolean hitBlock = mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK;
            // Fires only on the tick the sneak right-click begins, because lastEnderRight is true
            // on the later held ticks; it also needs the crosshair off any block.
            if (enderBlink && holding && !lastEnderRight && !hitBlock) {
                PacketDistributor.sendToServer(new RelicJumpPayload(), new CustomPacketPayload[0]);
            }

            // While holding, resend the input state every few ticks.
            if (holding && !enderBlink) {
                // Trace: the start tick sends and sets 2, the next two ticks count 2→1→0, and the
                // fourth sends again, so packets go out on ticks 0, 3, 6 and so on.
                if (!wasHolding || holdSendCooldown <= 0) {
                    PacketDistributor.sendToServer(new RelicHuntInputPayload(true), new CustomPacketPayload[0]);
                    holdSendCooldown = 2;
                } else {
                    --holdSendCooldown;
                }
            } else {
                // Zeroing the cooldown makes the next hold send immediately.
                holdSendCooldown = 0;
                if (wasHolding) {
                    PacketDistributor.sendToServer(new RelicHuntInputPayload(false), new CustomPacketPayload[0]);
                }
            }

            boolean jump = mc.options.keyJump.isDown();
            // Air jump: fires once per jump-key press, only while airborne and out of water and
            // lava, and never during a blink gesture.
            if (detectorInOffhand && !enderBlink && jump && !lastJump && !mc.player.onGround() && !mc.player.isInWater() && !mc.player.isInLava() && RelicHuntClientData.powered) {
                PacketDistributor.sendToServer(new RelicJumpPayload(), new CustomPacketPayload[0]);
            }

            // Saved after all checks so the next tick can tell a new press from a held key; a
            // blink hold is never counted as a hunt hold.
            lastJump = jump;
            lastEnderRight = holding && enderBlink;
            wasHolding = holding && !enderBlink;
        } else {
            reset();
        }
    }

    private static boolean isShovel(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof ShovelItem;
    }

    private static void reset() {
        // Sends the final false input before wasHolding is cleared, so a hold in progress still
        // gets its release.
        if (wasHolding) {
            PacketDistributor.sendToServer(new RelicHuntInputPayload(false), new CustomPacketPayload[0]);
        }

        wasHolding = false;
        holdSendCooldown = 0;
        lastJump = false;
        lastEnderRight = false;
        RelicHuntClientData.reset();
    }
}
