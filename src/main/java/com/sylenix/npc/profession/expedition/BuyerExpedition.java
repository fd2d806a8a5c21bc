package com.sylenix.npc.profession.expedition;

import com.sylenix.economy.Coins;
import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The buyer's trip. A buyer spends the coins held in the post's cargo on the ordered item
 * at a {@link Merchant} region's buy price and returns with the bought goods, minus the
 * fraction lost to {@link ExpeditionRisk}.
 */
public final class BuyerExpedition implements Expedition {
    /**
     * Stateless, so a single shared instance serves every post.
     */
    public static final BuyerExpedition INSTANCE = new BuyerExpedition();

    private BuyerExpedition() {}

    /**
     * Converts as much of the {@code coin} held in {@code heldFunds} (drawn down) as buys whole
     * units of {@code item} at the region's price, returning the delivered stack after the
     * {@link ExpeditionRisk} loss. A missing region, an unpriced item, a non-positive price,
     * or too few funds all buy nothing.
     */
    public static ExpeditionResult buy(Merchant region, Container heldFunds, Identifier item,
                                       Item coin, RandomSource rng) {
        if (region == null || item == null) return ExpeditionResult.NOTHING;
        int unit = buyPriceOf(region, item);
        if (unit <= 0) return ExpeditionResult.NOTHING;

        int coins = Coins.count(heldFunds, coin);
        // Integer division buys only whole units. For example, 25 coins at a price of 7 buy 3
        // units for 21, and 4 coins stay in the cargo.
        int qty = coins / unit;
        if (qty <= 0) return ExpeditionResult.NOTHING;
        // Paid before the loss roll, so coins spent on goods lost on the way back are not
        // refunded.
        Coins.debit(heldFunds, coin, qty * unit);

        // The whole purchase is at risk on the way back; the trip delivers it minus the
        // lost fraction.
        double loss = ExpeditionRisk.lossFraction(rng);
        // Rounded to the nearest unit. For example, 3 units with a 0.25 loss give 2.25, so 2 are
        // delivered. A large loss can round down to zero.
        int delivered = (int) Math.round(qty * (1.0 - loss));
        // The loss, injury and kit rolls draw from rng in this order, so reordering them changes
        // outcomes for the same random sequence.
        boolean injured = ExpeditionRisk.rollInjury(rng);
        boolean kitLost = ExpeditionRisk.rollKitLoss(rng);

        Item bought = BuiltInRegistries.ITEM.getValue(item);
        List<ItemStack> rewards = (delivered > 0 && bought != Items.AIR)
                ? List.of(new ItemStack(bought, delivered))
                : List.of();
        return new ExpeditionResult(rewards, 0, injured, kitLost);
    }

    @Override
    public ExpeditionResult resolve(ExpeditionPostBlockEntity post, SylenixWorker worker,
                                    ServerLevel level, RandomSource rng) {
        Merchant region = post.selectedRoute() == null
                ? null
                : MerchantRegistry.get(post.selectedRoute()).orElse(null);
        return buy(region, post.saleCargo(), post.orderItem(), Coins.sovereign(), rng);
    }

    @Override
    public boolean canDepart(ExpeditionPostBlockEntity post) {
        if (post.selectedRoute() == null || post.orderItem() == null) return false;
        Merchant region = MerchantRegistry.get(post.selectedRoute()).orElse(null);
        if (region == null) return false;
        int unit = buyPriceOf(region, post.orderItem());
        // Departing needs enough coins for at least one unit, the same threshold at which buy
        // stops returning nothing.
        return unit > 0 && Coins.count(post.saleCargo(), Coins.sovereign()) >= unit;
    }

    /** The region's buy price for an item, or 0 if it isn't traded there. */
    private static int buyPriceOf(Merchant region, Identifier item) {
        for (Merchant.TradeEntry e : region.entries()) {
            // The first entry for the item with a positive price wins. Entries priced at zero or
            // less are skipped, so a later entry can supply the price.
            if (e.item().equals(item) && e.buyPrice() > 0) return e.buyPrice();
        }
        return 0;
    }
}
