package com.sylenix.fluid;

import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * The source and flowing forms of steam. Both are built from the same
 * {@link BaseFlowingFluid.Properties} in {@link SylenixFluids}; the source holds level 8 and the
 * flowing form takes its amount from its level.
 */
public final class SteamFluid {

    private SteamFluid() {}

    public static class Source extends BaseFlowingFluid.Source {
        public Source(BaseFlowingFluid.Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid.Flowing {
        public Flowing(BaseFlowingFluid.Properties properties) {
            super(properties);
        }
    }
}
