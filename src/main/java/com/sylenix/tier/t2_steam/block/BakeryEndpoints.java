package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.sideconfig.FacingRelative;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.resources.Identifier;

/**
 * Canonical {@link SideConfigEndpoint} set for the Bakery.
 *
 * <p>Six endpoints: three item-input slots (flour, yeast, dough),
 * one item-output slot (bread), two fluid inputs (water, steam).
 *
 * <p>Default side mapping:
 * <ul>
 *   <li>{@code UP} — flour, yeast, dough (ITEM_IN), water
 *       (FLUID_IN).
 *   <li>{@code DOWN} — bread (ITEM_OUT).
 *   <li>{@code BACK} — steam (FLUID_IN).
 * </ul>
 */
public final class BakeryEndpoints {

    private BakeryEndpoints() {}

    /**
     * The first argument becomes ordinal(). Each constant takes its own index, 0 to 5, in
     * declaration order.
     */
    public static final SideConfigEndpoint FLOUR_IN = endpoint(0, "flour_in", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint YEAST_IN = endpoint(1, "yeast_in", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint DOUGH_IN = endpoint(2, "dough_in", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint BREAD_OUT = endpoint(3, "bread_out", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.OUT);
    public static final SideConfigEndpoint WATER_IN = endpoint(4, "water_in", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint STEAM_IN = endpoint(5, "steam_in", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);

    /**
     * Built on first use rather than in a static initialiser, so BAKERY_BE is only fetched when
     * spec() is first called.
     */
    private static SideConfigSpec spec;

    /**
     * Synchronized so concurrent first calls build and share a single spec.
     */
    public static synchronized SideConfigSpec spec() {
        if (spec == null) {
            // Three item inputs and water all share UP. Only bread and steam get their own sides.
            spec = SideConfigSpec.builder(Tier2Steam.BAKERY_BE.get())
                    .endpoint(FLOUR_IN, FacingRelative.Side.UP)
                    .endpoint(YEAST_IN, FacingRelative.Side.UP)
                    .endpoint(DOUGH_IN, FacingRelative.Side.UP)
                    .endpoint(BREAD_OUT, FacingRelative.Side.DOWN)
                    .endpoint(WATER_IN, FacingRelative.Side.UP)
                    .endpoint(STEAM_IN, FacingRelative.Side.BACK)
                    .build();
        }
        return spec;
    }

    /** Forces static initialisation of the endpoint constants. */
    public static void touch() {}

    private static SideConfigEndpoint endpoint(int index, String name,
                                                SideConfigEndpoint.Kind kind,
                                                SideConfigEndpoint.Role role) {
        // For "flour_in" this gives id sylenix:bakery/flour_in and lang key
        // endpoint.sylenix.bakery.flour_in.
        Identifier id = Identifier.fromNamespaceAndPath("sylenix", "bakery/" + name);
        String langKey = "endpoint.sylenix.bakery." + name;
        // The anonymous class does not override equals, so endpoints compare by identity. Reuse
        // these constants rather than calling endpoint() again.
        return new SideConfigEndpoint() {
            @Override public Identifier id() { return id; }
            @Override public String langKey() { return langKey; }
            @Override public Kind kind() { return kind; }
            @Override public Role role() { return role; }
            @Override public int ordinal() { return index; }
            @Override public String toString() { return id.toString(); }
        };
    }
}
