package com.sylenix.npc.profession.expedition;

import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Merchant expedition resolution: the sale cargo is sold at the selected region's sell
 * prices, reduced by the journey loss, and the worker faces the injury and kit-loss rolls.
 * The pure math ({@link #saleValue}, {@link #applyLoss}) is testable without a server.
 */
public final class MerchantExpedition implements Expedition {

    public static final MerchantExpedition INSTANCE = new MerchantExpedition();

    private MerchantExpedition() {}

    /** Region-authored value of every sellable stack in the cargo (sell price x count).
     *  Items without a sell price in the region contribute nothing. */
    public static int saleValue(Merchant region, Container cargo) {
        // A null region values any cargo at 0.
        if (region == null) return 0;
        int total = 0;
        for (int i = 0; i < cargo.getContainerSize(); i++) {
            ItemStack s = cargo.getItem(i);
            if (!s.isEmpty()) {
                int price = sellPriceOf(region, BuiltInRegistries.ITEM.getKey(s.getItem()));
                // Sell price times count per stack, summed. For example, a price of 3 for 16 items
                // adds 48.
                if (price > 0) total += price * s.getCount();
            }
        }
        return total;
    }

    /** Round-half-up application of a loss fraction to a book value. */
    public static int applyLoss(int base, double lossFraction) {
        // With base 100 and loss 0.125, 87.5 rounds to 88. A loss of 0 returns the base unchanged.
        return (int) Math.round(base * (1.0 - lossFraction));
    }

    /** Resolve a merchant round trip: value the cargo, remove every stack the region
     *  has a sell price for, apply the journey loss and roll the risks. */
    public static ExpeditionResult resolve(Merchant region, Container cargo, RandomSource rng) {
        if (region == null) return ExpeditionResult.NOTHING;
        // The value is taken before the cargo is cleared.
        int base = saleValue(region, cargo);
        for (int i = 0; i < cargo.getContainerSize(); i++) {
            ItemStack s = cargo.getItem(i);
            if (!s.isEmpty() && sellPriceOf(region, BuiltInRegistries.ITEM.getKey(s.getItem())) > 0) {
                // Only sellable stacks are removed. Stacks without a sell price stay in the cargo.
                cargo.setItem(i, ItemStack.EMPTY);
            }
        }
        // Java evaluates arguments left to right, so the random draws come in the order loss,
        // injury, kit loss.
        int payout = applyLoss(base, ExpeditionRisk.lossFraction(rng));
        return new ExpeditionResult(List.of(), payout,
                ExpeditionRisk.rollInjury(rng), ExpeditionRisk.rollKitLoss(rng));
    }

    private static int sellPriceOf(Merchant region, Identifier item) {
        for (Merchant.TradeEntry e : region.entries()) {
            // The first matching entry with a positive sell price wins. Entries for the same item
            // with a price of zero or less are skipped.
            if (e.item().equals(item) && e.sellPrice() > 0) return e.sellPrice();
        }
        return 0;
    }

    @Override
    public ExpeditionResult resolve(ExpeditionPostBlockEntity post,
                                    SylenixWorker worker,
                                    ServerLevel level, RandomSource rng) {
        Merchant region = MerchantRegistry.get(post.selectedRoute()).orElse(null);
        return resolve(region, post.saleCargo(), rng);
    }

    @Override
    public boolean canDepart(ExpeditionPostBlockEntity post) {
        // Needs both a route and some sale cargo.
        return post.selectedRoute() != null && !post.saleCargoEmpty();
    }
}
