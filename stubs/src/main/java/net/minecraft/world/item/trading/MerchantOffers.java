// Stand-in for the host's MerchantOffers: written from this mod's calls, not the real host.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }
}
