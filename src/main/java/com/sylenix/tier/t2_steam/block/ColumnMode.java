package com.sylenix.tier.t2_steam.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Selectable distillation modes for the Distillation Column.
 *
 * <p>Each mode binds a feedstock fluid + a recipe id.</p>
 *
 * <p>Lang keys:</p>
 * <ul>
 *   <li>{@code "sylenix.distillation.mode.coal_tar"}</li>
 *   <li>{@code "sylenix.distillation.mode.crude_oil"}</li>
 *   <li>{@code "sylenix.distillation.mode.ethanol"}</li>
 * </ul>
 */
public enum ColumnMode {
    /** Feedstock {@code sylenix:coal_tar}; recipe {@code sylenix:coal_tar}. */
    COAL_TAR("coal_tar", "sylenix:coal_tar"),
    /** Feedstock {@code sylenix:crude_oil}; recipe {@code sylenix:crude_oil}. */
    CRUDE_OIL("crude_oil", "sylenix:crude_oil"),
    /** Feedstock {@code sylenix:mash}; recipe {@code sylenix:ethanol}. */
    ETHANOL("ethanol", "sylenix:mash");

    /** Fallback mode for unknown ordinals and names. */
    public static final ColumnMode DEFAULT = COAL_TAR;

    /**
     * Also forms the recipe id and the lang key, so changing it changes both.
     */
    private final String serializedName;
    private final Identifier feedstockFluidId;

    ColumnMode(String serializedName, String feedstockFluidId) {
        this.serializedName = serializedName;
        this.feedstockFluidId = Identifier.parse(feedstockFluidId);
    }

    public String serializedName() {
        return serializedName;
    }

    public Identifier feedstockFluidId() {
        return feedstockFluidId;
    }

    /** Recipe id — {@code sylenix:<serializedName>}. */
    public Identifier recipeId() {
        // Built from serializedName on every call, not from the feedstock. ETHANOL therefore gives
        // sylenix:ethanol while its feedstock is sylenix:mash.
        return Identifier.parse("sylenix:" + serializedName);
    }

    /** Resolves the feedstock {@link Fluid} via the vanilla registry. Returns {@link Fluids#EMPTY} when missing. */
    public Fluid feedstockFluid() {
        // An id with no registered fluid yields Fluids.EMPTY rather than null.
        Fluid f = BuiltInRegistries.FLUID.getValue(feedstockFluidId);
        return f == null ? Fluids.EMPTY : f;
    }

    /**
     * Translatable human-readable name of the mode.
     */
    public Component displayName() {
        return Component.translatable("sylenix.distillation.mode." + serializedName);
    }

    /**
     * Convert a stored ordinal to a mode. Out-of-range values fall back to
     * {@link #DEFAULT}.
     */
    public static ColumnMode byOrdinal(int ordinal) {
        // Stored ordinals depend on declaration order, so reordering or inserting constants
        // changes what saved values mean.
        ColumnMode[] all = values();
        return ordinal < 0 || ordinal >= all.length ? DEFAULT : all[ordinal];
    }

    /** Convert a serialized name to a mode. Unknown names fall back to {@link #DEFAULT}. */
    public static ColumnMode byName(String name) {
        // Matching is exact and case-sensitive. A null name matches nothing and returns DEFAULT.
        for (ColumnMode m : values()) {
            if (m.serializedName.equals(name)) return m;
        }
        return DEFAULT;
    }
}
