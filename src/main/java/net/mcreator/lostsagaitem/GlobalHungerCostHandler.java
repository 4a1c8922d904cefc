package net.mcreator.lostsagaitem;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public class GlobalHungerCostHandler {

    /**
     * Checks if the player has enough hunger to cast a skill.
     */
    public static boolean hasEnoughHunger(Player player, int cost) {
        // Creative and spectator players always pass and are never charged.
        if (player.isCreative() || player.isSpectator()) return true;
        // Only the food level is compared; saturation does not count toward the cost. A cost of 0
        // always passes.
        return player.getFoodData().getFoodLevel() >= cost;
    }

    /**
     * Consumes the cost from saturation (if any) and from the food level.
     */
    public static void consumeHunger(Player player, int cost) {
        if (player.isCreative() || player.isSpectator()) return;

        FoodData food = player.getFoodData();
        float currentSat = food.getSaturationLevel();
        
        // The full cost comes off saturation and again off the food level; it is not split between
        // them. With saturation 3, food 10 and cost 5, the result is saturation 0 and food 5.
        if (currentSat > 0) {
            food.setSaturation(Math.max(0.0F, currentSat - cost));
        }
        
        int currentFood = food.getFoodLevel();
        // Clamped so the food level never drops below 0.
        food.setFoodLevel(Math.max(0, currentFood - cost));
    }

    /**
     * Validates and consumes hunger in one call, displaying a warning if not enough.
     */
    public static boolean tryConsumeHunger(Player player, int cost) {
        if (hasEnoughHunger(player, cost)) {
            consumeHunger(player, cost);
            return true;
        }

        // Show error warning message on Action Bar
        player.displayClientMessage(Component.literal("§c[!] Not enough energy! You are too hungry to cast this skill."), true);
        
        // Play a warning/villager "no" sound
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
        // A failed check leaves food and saturation untouched.
        return false;
    }
}
