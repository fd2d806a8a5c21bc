/*
 * Maps a block position's biome to a trade region id. MerchantRoutes.onMeetFactor calls the
 * position overload, which reads the biome there and passes it to the holder overload.
 */
package com.sylenix.economy.merchant;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

/** Biome -> TradeRegion classification, built from biome tags. Biomes outside every region
 *  yield no region.
 */
public final class TradeRegions {
    private TradeRegions() {}

    public static Optional<Identifier> regionFor(LevelReader level, BlockPos pos) {
        return regionFor(level.getBiome(pos));
    }

    public static Optional<Identifier> regionFor(Holder<Biome> biome) {
        // Regions are tested in enum declaration order and the first tag match wins, so a biome
        // tagged both tropical and coast yields sylenix:tropical.
        for (TradeRegion r : TradeRegion.values()) {
            if (biome.is(r.tag)) {
                return Optional.of(r.regionId);
            }
        }
        return Optional.empty();
    }
}
