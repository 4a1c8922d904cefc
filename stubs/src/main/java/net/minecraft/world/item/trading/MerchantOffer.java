// Stand-in for the host's MerchantOffer: written from this mod's calls, not the real host.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private int specialPriceDiff;

    /**
     * Only the first cost is kept, while the game's offer also stores the result, uses, experience
     * and price data.
     */
    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public void resetSpecialPriceDiff() {
        this.specialPriceDiff = 0;
    }
}
