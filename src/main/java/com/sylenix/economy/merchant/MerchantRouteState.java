package com.sylenix.economy.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The player's standing with the trade route — which regions they have met,
 * and whether the intro is complete. Per-player, copy-on-death, persisted.
 *
 * @see EconomyAttachments#MERCHANT_ROUTE
 */
public final class MerchantRouteState {

    /**
     * LinkedHashSet keeps first-met order, which the codec writes out as a list. Duplicates in
     * saved data collapse on load.
     */
    private final Set<Identifier> metRegions = new LinkedHashSet<>();
    /** True once the intro is complete. */
    private boolean introComplete;

    public MerchantRouteState() {}

    /**
     * This constructor is used only by the codec.
     */
    private MerchantRouteState(List<Identifier> met, boolean intro) {
        metRegions.addAll(met);
        this.introComplete = intro;
    }

    /**
     * Both fields are optional, so a missing or empty tag decodes to a fresh state: nothing met,
     * intro not complete.
     */
    public static final MapCodec<MerchantRouteState> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.listOf().optionalFieldOf("met_regions", List.of())
                    .forGetter(s -> List.copyOf(s.metRegions)),
            Codec.BOOL.optionalFieldOf("intro_complete", false)
                    .forGetter(MerchantRouteState::introComplete)
    ).apply(i, MerchantRouteState::new));

    /** Record a newly met region. True if it was new. */
    public boolean meet(Identifier region) {
        // Meeting an already-met region returns false and changes nothing.
        return metRegions.add(region);
    }

    public boolean hasMet(Identifier region) {
        return metRegions.contains(region);
    }

    /** An immutable snapshot of the met set. */
    public Set<Identifier> metRegions() {
        // Set.copyOf gives an unmodifiable copy, so callers cannot alter the state, but it does
        // not keep the met order.
        return Set.copyOf(metRegions);
    }

    public boolean introComplete() {
        return introComplete;
    }

    public void setIntroComplete(boolean v) {
        this.introComplete = v;
    }

    /**
     * Trading is open with {@code region} only once the intro is complete and
     * the region has been met.
     */
    public boolean canTrade(Identifier region) {
        // Both conditions are needed; a met region stays closed until the intro flag is set.
        return introComplete && metRegions.contains(region);
    }
}
