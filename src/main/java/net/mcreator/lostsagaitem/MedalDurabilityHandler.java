/*
 * While the player holds medal_csd, this handler repairs equipment on a countdown stored in the
 * player's persistent data. Each time the countdown reaches zero, every damaged, damageable stack
 * in the main inventory, armor and offhand loses 1 damage, and the timer is reset to 100. The tick
 * that finds 0 repairs and sets 100, then 100 ticks count it down, so repairs happen every 101
 * ticks.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalDurabilityHandler {
    private static final String CSD_TIMER = "MedalCsdRepairTimer";
    private static final int REPAIR_INTERVAL_TICKS = 100;
    private static final int REPAIR_AMOUNT = 1;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        if (!MedalUtil.hasId(player, "medal_csd")) {
            // Resetting to 0 without the medal means re-equipping it repairs on the very next
            // tick.
            player.getPersistentData().putInt(CSD_TIMER, 0);
            return;
        }

        // getInt yields 0 for a missing key, so a player who has never had the timer is repaired
        // at once.
        int timer = player.getPersistentData().getInt(CSD_TIMER);
        if (timer > 0) {
            player.getPersistentData().putInt(CSD_TIMER, timer - 1);
            return;
        }

        player.getPersistentData().putInt(CSD_TIMER, REPAIR_INTERVAL_TICKS);
        repairInventory(player);
    }

    private static void repairInventory(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) repair(stack);
        for (ItemStack stack : player.getInventory().armor) repair(stack);
        for (ItemStack stack : player.getInventory().offhand) repair(stack);
    }

    private static void repair(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if (!stack.isDamageableItem()) return;
        if (!stack.isDamaged()) return;
        // The Math.max guard keeps the damage value from going below zero.
        stack.setDamageValue(Math.max(0, stack.getDamageValue() - REPAIR_AMOUNT));
    }
}
