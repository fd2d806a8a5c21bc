/*
 * Declares the chemistry bench's eight side-config endpoints (two item inputs, two fluid inputs,
 * item, byproduct and fluid outputs, and a gas input) and lazily builds the SideConfigSpec that
 * binds them to the chemistry bench block entity type. Default faces are the top for inputs, the
 * bottom for outputs, and the side left of facing for gas. The endpoints come from one factory
 * that derives ids and lang keys from a short name, and the spec is cached behind a synchronized
 * getter.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.sideconfig.FacingRelative;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Chemistry Bench side-config spec. Eight endpoints:
 *
 * <ul>
 *   <li>{@code item_in_1}     — first item input.</li>
 *   <li>{@code item_in_2}     — second item input.</li>
 *   <li>{@code fluid_in_1}    — first fluid input.</li>
 *   <li>{@code fluid_in_2}    — second fluid input.</li>
 *   <li>{@code item_out}      — primary product output.</li>
 *   <li>{@code byproduct_out} — byproduct output.</li>
 *   <li>{@code fluid_out}     — fluid output.</li>
 *   <li>{@code gas}           — gas input.</li>
 * </ul>
 */
public final class ChemistryBenchEndpoints {

    /**
     * Holds only constants and static methods, so it cannot be instantiated.
     */
    private ChemistryBenchEndpoints() {}

    /**
     * Ordinals 0–7 follow declaration order, with GAS last at 7.
     */
    public static final SideConfigEndpoint ITEM_IN_1 =
            endpoint(0, "item_in_1", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.IN);
    /**
     * Second item input, ordinal 1, also defaulting to the top face.
     */
    public static final SideConfigEndpoint ITEM_IN_2 =
            endpoint(1, "item_in_2", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.IN);
    /**
     * Fluid inputs take ordinals 2 and 3.
     */
    public static final SideConfigEndpoint FLUID_IN_1 =
            endpoint(2, "fluid_in_1", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint FLUID_IN_2 =
            endpoint(3, "fluid_in_2", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    /**
     * Item output and byproduct output are both item-kind OUT endpoints, at ordinals 4 and 5.
     */
    public static final SideConfigEndpoint ITEM_OUT =
            endpoint(4, "item_out", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.OUT);
    public static final SideConfigEndpoint BYPRODUCT_OUT =
            endpoint(5, "byproduct_out", SideConfigEndpoint.Kind.ITEM, SideConfigEndpoint.Role.OUT);
    /**
     * The only fluid output, ordinal 6.
     */
    public static final SideConfigEndpoint FLUID_OUT =
            endpoint(6, "fluid_out", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.OUT);
    /**
     * The only GAS-kind endpoint; its role is IN.
     */
    public static final SideConfigEndpoint GAS =
            endpoint(7, "gas", SideConfigEndpoint.Kind.GAS, SideConfigEndpoint.Role.IN);

    /**
     * Null until the first spec() call, then reused for every later call.
     */
    private static SideConfigSpec spec;

    /**
     * Synchronized so racing first calls build a single spec; it reads CHEMISTRY_BENCH_BE only
     * when first requested.
     */
    public static synchronized SideConfigSpec spec() {
        if (spec == null) {
            // Four inputs share the top face, three outputs share the bottom, and gas sits left of
            // the block's facing.
            spec = SideConfigSpec.builder((BlockEntityType) Tier2Steam.CHEMISTRY_BENCH_BE.get())
                    .endpoint(ITEM_IN_1,    FacingRelative.Side.UP)
                    .endpoint(ITEM_IN_2,    FacingRelative.Side.UP)
                    .endpoint(FLUID_IN_1,   FacingRelative.Side.UP)
                    .endpoint(FLUID_IN_2,   FacingRelative.Side.UP)
                    .endpoint(ITEM_OUT,     FacingRelative.Side.DOWN)
                    .endpoint(BYPRODUCT_OUT, FacingRelative.Side.DOWN)
                    .endpoint(FLUID_OUT,    FacingRelative.Side.DOWN)
                    .endpoint(GAS,          FacingRelative.Side.LEFT_OF_FACING)
                    .build();
        }
        // Every later call returns the same cached instance.
        return spec;
    }

    /**
     * Calling it loads the class, which creates all eight endpoint constants without building the
     * spec.
     */
    public static void touch() { /* no-op */ }

    /**
     * Each endpoint's values are fixed at creation and never change.
     */
    private static SideConfigEndpoint endpoint(int ord, String name,
                                               SideConfigEndpoint.Kind k,
                                               SideConfigEndpoint.Role r) {
        // For example, "byproduct_out" gives sylenix:chemistry_bench/byproduct_out and the key
        // endpoint.sylenix.chemistry_bench.byproduct_out.
        Identifier id = Identifier.fromNamespaceAndPath("sylenix", "chemistry_bench/" + name);
        // Lang key mirrors the id path, with dots in place of the slash.
        String langKey = "endpoint.sylenix.chemistry_bench." + name;
        // toString yields the full id, e.g. sylenix:chemistry_bench/gas.
        return new SideConfigEndpoint() {
            @Override public Identifier id() { return id; }
            @Override public String langKey() { return langKey; }
            @Override public Kind kind() { return k; }
            @Override public Role role() { return r; }
            @Override public int ordinal() { return ord; }
            @Override public String toString() { return id.toString(); }
        };
    }
}
