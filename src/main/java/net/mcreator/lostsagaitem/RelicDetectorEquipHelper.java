/*
 * Handles using a detector from the main hand by moving it to the off hand and putting the
 * off-hand item in the main hand. The off hand, non-detectors and detectors on an item cooldown or
 * re-equip lock are rejected; the client stops after the checks, so only the server swaps.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Helper de equip/swap do Relic Detector.
 * Quando o player usa um detector na mão principal, o detector vai para a mão secundária
 * e o item da mão secundária vai para a mão principal.
 */
public final class RelicDetectorEquipHelper {
    private RelicDetectorEquipHelper() {
    }

    public static InteractionResultHolder<ItemStack> useDetector(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Passing lets other handlers act on off-hand use or on items that are not detectors.
        if (hand != InteractionHand.MAIN_HAND || !RelicDetectorData.isDetector(held)) {
            return InteractionResultHolder.pass(held);
        }

        if (player.getCooldowns().isOnCooldown(held.getItem())) {
            if (!level.isClientSide()) send(player, "§c[!] Detector cooldown is still active.");
            return InteractionResultHolder.fail(held);
        }
        // The re-equip lock compares against game time and is checked only on the server.
        if (!level.isClientSide() && RelicHuntingData.isDetectorReequipLocked(player, level.getGameTime())) {
            send(player, "§c[!] Detector cooldown is still active.");
            return InteractionResultHolder.fail(held);
        }

        // The client reports success without changing the inventory; the server performs the swap.
        if (level.isClientSide()) return InteractionResultHolder.success(held);

        ItemStack detector = held.copy();
        ItemStack offhand = player.getOffhandItem().copy();
        // Only one detector goes to the off hand.
        detector.setCount(1);

        player.setItemInHand(InteractionHand.OFF_HAND, detector);
        player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
        // Sends the changed hand slots to the client at once.
        if (player instanceof ServerPlayer sp) sp.inventoryMenu.broadcastChanges();
        return InteractionResultHolder.success(player.getItemInHand(InteractionHand.MAIN_HAND));
    }

    /**
     * Does nothing for non-server players, so messages are sent only from the server side.
     */
    private static void send(Player player, String text) {
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.literal(text), false);
        }
    }
}
