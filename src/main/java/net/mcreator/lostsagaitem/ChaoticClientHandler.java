/*
 * Reverses the local player's movement controls while the CHAOTIC effect is active. On each
 * movement input update, forward and back are swapped, left and right are swapped, and both
 * movement impulses are negated.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class ChaoticClientHandler {

    @SubscribeEvent
    public static void onPlayerInput(net.neoforged.neoforge.client.event.MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player.hasEffect(LostSagaItemModMobEffects.CHAOTIC)) {
            net.minecraft.client.player.Input input = event.getInput();

            // Reads all four flags before any is overwritten; swapping in place would copy a value
            // that was already changed.
            boolean realUp = input.up;
            boolean realDown = input.down;
            boolean realLeft = input.left;
            boolean realRight = input.right;

            input.up = realDown;
            input.down = realUp;
            input.left = realRight;
            input.right = realLeft;

            // Invert the continuous movement vectors as well
            input.forwardImpulse = -input.forwardImpulse;
            input.leftImpulse = -input.leftImpulse;
        }
    }
}
