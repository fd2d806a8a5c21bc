package com.sylenix.economy.merchant;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** The merchant trade regions, each backed by a biome tag. */
public enum TradeRegion {
    /**
     * Declaration order matters, because TradeRegions returns the first listed region whose tag
     * matches.
     */
    TEMPERATE("temperate"), BOREAL("boreal"), ARID("arid"),
    TROPICAL("tropical"), PLAINS("plains"), COAST("coast");

    public final Identifier regionId;
    public final TagKey<Biome> tag;

    TradeRegion(String name) {
        this.regionId = Identifier.fromNamespaceAndPath("sylenix", name);
        // Example: COAST uses tag sylenix:trade_region/coast and region id sylenix:coast.
        this.tag = TagKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("sylenix", "trade_region/" + name));
    }
}
