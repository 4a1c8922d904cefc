/*
 * Consumes a Gear Slot item on right-click to grant the player one more Curios slot in each of
 * three slot types. The click handler reads the current sizes through getCurrentCuriosSlotAmount.
 * It refuses when any read fails or any type has reached MAX_SLOT_PER_TYPE, and otherwise issues
 * one server command per type through runCuriosCommand. Afterwards it shrinks the stack outside
 * creative, reports the new count and tells LostSagaQuestHooks whether all three types are now
 * full.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * GearSlotHandler — item Gear Slot menambah 1 slot Curios ARMOR/ACC/HELM.
 *
 * - Max unlock tiap Gear Slot = 10.
 * - Jika salah satu slot ARMOR/ACC/HELM sudah 10/10, klik tidak unlock lagi.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class GearSlotHandler {

    /**
     * Cap checked per type; because all three types rise together, the first type to reach it
     * stops further unlocks for every type.
     */
    private static final int MAX_SLOT_PER_TYPE = 10;

    /**
     * Curios slot identifiers; each is used both to look up the slot handler and as the slot
     * argument of the curios add command, so they must match registered Curios slot ids.
     */
    private static final String SLOT_ARMOR = "slot_asd";
    private static final String SLOT_ACC = "slot_as";
    private static final String SLOT_HELM = "slot_ad";

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.GEAR_SLOT.get()) return;

        // Cancelled before any check, so even a refused click does not fall through to normal item
        // use; the cancellation result set below is what the interaction reports.
        event.setCanceled(true);

        int armorSlots = getCurrentCuriosSlotAmount(player, SLOT_ARMOR);
        int accSlots = getCurrentCuriosSlotAmount(player, SLOT_ACC);
        int helmSlots = getCurrentCuriosSlotAmount(player, SLOT_HELM);

        // A -1 from the lookup means that slot type could not be read, so nothing is added and the
        // item is kept.
        if (armorSlots < 0 || accSlots < 0 || helmSlots < 0) {
            player.displayClientMessage(
                    Component.literal("[!] Curios slot not read. Cek file entities/player.json dan slots JSON.")
                            .withStyle(ChatFormatting.RED),
                    false
            );
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Refused when any single type is already at the cap, even if the others are lower: armor
        // 10, acc 7, helm 7 still blocks.
        if (armorSlots >= MAX_SLOT_PER_TYPE
                || accSlots >= MAX_SLOT_PER_TYPE
                || helmSlots >= MAX_SLOT_PER_TYPE) {
            player.displayClientMessage(
                    Component.literal("[!] Gear Slot Maximum. ")
                            .withStyle(ChatFormatting.RED)
                            .append(Component.literal("ARMOR: " + armorSlots + "/10, ").withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal("ACC: " + accSlots + "/10, ").withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal("HELM: " + helmSlots + "/10").withStyle(ChatFormatting.YELLOW)),
                    false
            );
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // runCuriosCommand calls getServer() again without a check, so this guard keeps it from
        // running without a server.
        MinecraftServer nativeServer = player.getServer();
        if (nativeServer == null) {
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // The profile name is the target argument of each command.
        String playerName = player.getGameProfile().getName();

        // Tambah +1 slot untuk tiap tipe.
        runCuriosCommand(player, "curios add " + SLOT_ARMOR + " " + playerName + " 1");
        runCuriosCommand(player, "curios add " + SLOT_ACC + " " + playerName + " 1");
        runCuriosCommand(player, "curios add " + SLOT_HELM + " " + playerName + " 1");

        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // New counts come from the earlier reads plus one, not from reading Curios again; for
        // example 9 becomes 10 and the message shows 10/10. Only the armor count appears in that
        // message.
        int newArmorSlots = armorSlots + 1;
        int newAccSlots = accSlots + 1;
        int newHelmSlots = helmSlots + 1;

        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.displayClientMessage(
                Component.literal("Unlock new set " + newArmorSlots + "/" + MAX_SLOT_PER_TYPE)
                        .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                false
        );

        // True only when all three types reach the cap; with 10, 10, 9 it stays false.
        boolean allSlotsUnlocked = newArmorSlots >= MAX_SLOT_PER_TYPE
                && newAccSlots >= MAX_SLOT_PER_TYPE
                && newHelmSlots >= MAX_SLOT_PER_TYPE;

        LostSagaQuestHooks.onSlotUnlocked(player, allSlotsUnlocked);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Runs the command as this player but with permission level 4 and output suppressed, so the
     * player needs no operator rights and sees no command feedback.
     */
    private static void runCuriosCommand(ServerPlayer player, String command) {
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack()
                        .withPermission(4)
                        .withSuppressedOutput(),
                command
        );
    }

    /**
     * Returns the slot count of the stacks handler for slotId, or -1 when the player has no Curios
     * inventory or that id has no handler.
     */
    private static int getCurrentCuriosSlotAmount(ServerPlayer player, String slotId) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(curiosInventory -> curiosInventory.getStacksHandler(slotId))
                .map(slotInventory -> slotInventory.getSlots())
                .orElse(-1);
    }
}
