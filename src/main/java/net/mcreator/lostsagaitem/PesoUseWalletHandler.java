/*
 * Right-clicking Peso on the server deposits the whole held stack into the wallet balance stored
 * under the player's persistent data. It then empties the stack, sends the new balance to the
 * client, and cancels the event so the item's own use does not run.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class PesoUseWalletHandler {

    private static final String PESO_TAG = "LostSagaPeso";

    @SubscribeEvent
    public static void onRightClickPeso(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;
        if (!stack.is(LostSagaItemModItems.PESO.get())) return;

        // The whole stack counts, whatever its size. For example, 64 in hand with a balance of 10
        // leaves a balance of 74.
        int amount = stack.getCount();
        if (amount <= 0) return;

        int currentPeso = player.getPersistentData().getInt(PESO_TAG);
        player.getPersistentData().putInt(PESO_TAG, currentPeso + amount);

        stack.shrink(amount);

        // This must run after the balance is written, because the sync reads the balance back from
        // persistent data.
        PesoWalletSystem.syncPeso(player);

        player.displayClientMessage(
                Component.literal(amount + " Peso added to your wallet."),
                true
        );

        player.level().playSound(
                null,
                player.blockPosition(),
                net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                net.minecraft.sounds.SoundSource.PLAYERS,
                0.75F,
                1.35F
        );

        event.setCancellationResult(InteractionResult.SUCCESS);
        // Cancelling with SUCCESS marks the click as handled, so nothing else acts on it.
        event.setCanceled(true);
    }
}
