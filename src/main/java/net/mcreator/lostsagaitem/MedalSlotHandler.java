/*
 * Handles right-clicks with the medal slot item on the server to unlock one more Curios
 * "slot_medal" slot, up to six. The handler reads the player's current slot count and refuses with
 * a red message and a villager sound if the count can't be read or is already at the cap.
 * Otherwise it runs a Curios command to add one slot, uses up the item outside creative mode, and
 * reports the new count. Every path past the item check cancels the event, so the item's normal
 * use never runs.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalSlotHandler {

    /**
     * Upper bound on medal slots: at six, further uses fail and the item is kept.
     */
    private static final int MAX_MEDAL_SLOT = 6;
    private static final String SLOT_MEDAL = "slot_medal";

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Only server-side players are handled, so the command and the item change happen once,
        // with authority.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.MEDAL_SLOT.get()) return;

        // Cancelling before choosing an outcome stops vanilla item use on the failure paths as
        // well as on success.
        event.setCanceled(true);

        int medalSlots = getCurrentCuriosSlotAmount(player, SLOT_MEDAL);

        // A negative count is the -1 that getCurrentCuriosSlotAmount returns when the Curios
        // inventory or slot type is missing.
        if (medalSlots < 0) {
            player.displayClientMessage(Component.literal("[!] Medal slot cannot be read. Please check Curios slot config: " + SLOT_MEDAL + ".").withStyle(ChatFormatting.RED), false);
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // For example, a player who already has 6 slots sees "MEDAL: 6/6" and keeps the item.
        if (medalSlots >= MAX_MEDAL_SLOT) {
            player.displayClientMessage(Component.literal("[!] Medal Slot is already maximum. ").withStyle(ChatFormatting.RED).append(Component.literal("MEDAL: " + medalSlots + "/" + MAX_MEDAL_SLOT).withStyle(ChatFormatting.YELLOW)), false);
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Slot is added through the Curios command so it persists like a config-granted slot
        String playerName = player.getGameProfile().getName();
        // The count is not read again after the command, so the message below assumes the command
        // added exactly one slot.
        runCuriosCommand(player, "curios add " + SLOT_MEDAL + " " + playerName + " 1");

        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // Derived from the count taken before the command: 3 existing slots are shown as "MEDAL:
        // 4/6".
        int newMedalSlots = medalSlots + 1;

        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.displayClientMessage(Component.literal("[SUCCESS] Medal slot unlocked! ").withStyle(ChatFormatting.GREEN).append(Component.literal("MEDAL: " + newMedalSlots + "/" + MAX_MEDAL_SLOT).withStyle(ChatFormatting.GOLD)), false);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void runCuriosCommand(ServerPlayer player, String command) {
        // The command source is raised to permission level 4 and has its output suppressed, so it
        // runs even for players without operator rights and the command's own feedback is not
        // shown.
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(4).withSuppressedOutput(), command);
    }

    // Returns -1 when the Curios inventory or the slot type is unavailable
    private static int getCurrentCuriosSlotAmount(ServerPlayer player, String slotId) {
        // A missing inventory and a missing stacks handler both produce an empty Optional, which
        // collapses to -1; otherwise the result is the handler's slot count.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(curiosInventory -> curiosInventory.getStacksHandler(slotId))
                .map(slotInventory -> slotInventory.getSlots())
                .orElse(-1);
    }
}
