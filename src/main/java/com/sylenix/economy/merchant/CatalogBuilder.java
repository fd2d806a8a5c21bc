package com.sylenix.economy.merchant;

import com.sylenix.economy.menu.MerchantShopMenu;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pre-builds a player's buy-catalog rows for a region — joins a
 * {@link Merchant} (what the merchant trades) with that player's
 * {@link PlayerResearchProgress} (what they've actually made) to compute each
 * row's {@code locked} flag.
 * <p>
 * An entry is unlocked only once the research log carries a
 * {@code craft:<item>} or {@code smelt:<item>} fact.
 */
public final class CatalogBuilder {

    private CatalogBuilder() {}

    /**
     * Join {@code region}'s catalog with {@code sp}'s research history into the
     * in-menu rows for the buy-shop. Empty list if the region has no catalog.
     */
    public static List<MerchantShopMenu.Row> build(ServerPlayer sp, Identifier region) {
        List<MerchantShopMenu.Row> rows = new ArrayList<>();
        PlayerResearchProgress rp = SylenixAttachments.get(sp);
        // The day is read once so every row, including the bonus row, uses the same rotation even
        // if the clock crosses a day boundary mid-build.
        long day = DailyOffers.dayIndex(sp.level());
        // An unknown region skips this block and returns the empty list.
        MerchantRegistry.get(region).ifPresent(m -> {
            int count = m.entries().size();
            // This is -1 when the catalog is empty, and the loop below then does not run.
            int featBuy = DailyOffers.featuredBuyIndex(day, region, count);
            for (int i = 0; i < count; i++) {
                Merchant.TradeEntry e = m.entries().get(i);
                String idKey = e.item().toString();
                // Either fact unlocks the row. The key is the full "namespace:path" form of the
                // item id.
                boolean made = rp.hasHistory("craft:" + idKey)
                        || rp.hasHistory("smelt:" + idKey);
                // The featured row wears the deal badge and ships its
                // discounted EFFECTIVE buy price.
                boolean buyDeal = i == featBuy;
                // The discount applies only when buyDeal is true; every other row keeps its base
                // price.
                int buyEff = DailyOffers.effectiveBuyPrice(day, region, i, e.buyPrice(), buyDeal);
                rows.add(new MerchantShopMenu.Row(e.item(), buyEff, !made, buyDeal, false));
            }
            // The daily bonus: one extra row from the region's bonus pool, at its
            // base buy price, locked by the same research rule as the catalog.
            int bonusIdx = DailyOffers.bonusIndex(day, region, m.bonusPool().size());
            // -1 means an empty bonus pool, so no bonus row is added. When present, it is always
            // the last row and never carries the deal badge.
            if (bonusIdx >= 0) {
                Merchant.TradeEntry b = m.bonusPool().get(bonusIdx);
                String idKey = b.item().toString();
                boolean made = rp.hasHistory("craft:" + idKey)
                        || rp.hasHistory("smelt:" + idKey);
                rows.add(new MerchantShopMenu.Row(b.item(), b.buyPrice(), !made, false, true));
            }
        });
        return rows;
    }
}
