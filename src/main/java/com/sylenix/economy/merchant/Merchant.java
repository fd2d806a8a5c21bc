package com.sylenix.economy.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Data type for the regional merchant catalogs at
 * {@code data/<ns>/merchant/<region>.json}.
 * <p>
 * Each region's merchant is a {@link TradeEntry}-list fed by data packs and
 * loaded by {@link MerchantRegistry}; {@code withId} stamps the resource key.
 *
 * @see MerchantRegistry
 */
public record Merchant(Identifier id, String region, List<TradeEntry> entries,
        List<TradeEntry> bonusPool, int tripDays, List<ExploreEntry> exploreTable) {

    /**
     * The JSON codec — note: does NOT read {@code id}. The {@link MerchantRegistry}
     * stamps it in via {@link #withId} from the file's resource key.
     * <p>
     * {@code bonus_pool}, {@code trip_days} and {@code explore_table} are optional
     * (defaults: empty pool, 2 days, empty table).
     */
    public static final Codec<Merchant> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("region").forGetter(Merchant::region),
            TradeEntry.CODEC.listOf().fieldOf("entries").forGetter(Merchant::entries),
            TradeEntry.CODEC.listOf().optionalFieldOf("bonus_pool", List.of())
                    .forGetter(Merchant::bonusPool),
            Codec.INT.optionalFieldOf("trip_days", 2)
                    .forGetter(Merchant::tripDays),
            ExploreEntry.CODEC.listOf().optionalFieldOf("explore_table", List.of())
                    .forGetter(Merchant::exploreTable)
    ).apply(i, (r, e, b, t, x) -> new Merchant(null, r, e, b, t, x)));

    /** Stamp the resource key into {@code id}. Returns a new record. */
    public Merchant withId(Identifier newId) {
        // The codec always leaves id null, so any Merchant decoded from CODEC has a null id until
        // this is called.
        return new Merchant(newId, region, entries, bonusPool, tripDays, exploreTable);
    }

    /**
     * One trade in a merchant's catalog.
     *
     * @param item       catalog item
     * @param buyPrice   coin the player pays to BUY this item
     * @param sellPrice  coin the player is paid to SELL this item
     * @param unlockGate optional gate id read from {@code unlock_gate}
     * @param sellCap    the {@code sell_cap} data field; -1 (the default) means uncapped
     */
    public record TradeEntry(Identifier item, int buyPrice, int sellPrice,
                              Optional<Identifier> unlockGate, int sellCap) {
        /**
         * item, buy_price and sell_price are required; an entry missing one fails to decode.
         * Prices are not range-checked here.
         */
        public static final Codec<TradeEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(TradeEntry::item),
                Codec.INT.fieldOf("buy_price").forGetter(TradeEntry::buyPrice),
                Codec.INT.fieldOf("sell_price").forGetter(TradeEntry::sellPrice),
                Identifier.CODEC.optionalFieldOf("unlock_gate").forGetter(TradeEntry::unlockGate),
                Codec.INT.optionalFieldOf("sell_cap", -1).forGetter(TradeEntry::sellCap)
        ).apply(i, TradeEntry::new));

        /** True when this good carries a cap (n &gt;= 0). */
        public boolean capped() {
            // Any negative value counts as uncapped. A cap of 0 is still capped.
            return sellCap >= 0;
        }
    }

    /**
     * One line of the exploration table.
     *
     * @param item     catalog item
     * @param weight   draw weight
     * @param minCount lower bound of the rolled stack
     * @param maxCount upper bound of the rolled stack
     */
    public record ExploreEntry(Identifier item, int weight, int minCount, int maxCount) {
        /**
         * All four fields are required. minCount is not checked against maxCount here.
         */
        public static final Codec<ExploreEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(ExploreEntry::item),
                Codec.INT.fieldOf("weight").forGetter(ExploreEntry::weight),
                Codec.INT.fieldOf("min_count").forGetter(ExploreEntry::minCount),
                Codec.INT.fieldOf("max_count").forGetter(ExploreEntry::maxCount)
        ).apply(i, ExploreEntry::new));
    }

}
