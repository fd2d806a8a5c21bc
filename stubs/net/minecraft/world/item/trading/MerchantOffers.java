// Stand-in for the host's net.minecraft.world.item.trading.MerchantOffers, written from this project's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A merchant's list of offers. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }
}
