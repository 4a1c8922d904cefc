// Stand-in for the host's FoodData: written from this mod's calls, not the real host.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/** A player's hunger: food, saturation and exhaustion, natural regeneration and starving. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int foodLevel, float saturationModifier) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel + this.foodLevel));
        this.saturationLevel = Math.max(0.0F, Math.min(this.foodLevel, saturationLevel + foodLevel * saturationModifier * 2.0F));
    }

    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                // The host skips this drop on peaceful.
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean hurt = player.getHealth() > 0.0F && player.getHealth() < player.getMaxHealth();
        // The host gates both healing branches on the naturalRegeneration game rule; this stub
        // does not.
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            tickTimer++;
            if (tickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0F);
                player.heal(amount / 6.0F);
                addExhaustion(amount);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            tickTimer++;
            if (tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            tickTimer++;
            if (tickTimer >= 80) {
                // The host also starves below this: to 1 health on normal, to death on hard.
                if (player.getHealth() > 10.0F) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public void copyFrom(FoodData other) {
        this.foodLevel = other.foodLevel;
        this.saturationLevel = other.saturationLevel;
        this.exhaustionLevel = other.exhaustionLevel;
        this.tickTimer = other.tickTimer;
    }
}
