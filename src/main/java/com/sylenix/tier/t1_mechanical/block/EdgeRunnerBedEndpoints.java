package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.transfer.sideconfig.FacingRelative;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.resources.Identifier;

/**
 * Side-config endpoints for the Edge Runner bed. Two configurable item
 * endpoints; both default to the face-relative front.
 *
 * <p>{@link #touch()} forces class init so the static endpoints exist
 * early.
 */
public final class EdgeRunnerBedEndpoints {

    private EdgeRunnerBedEndpoints() {}

    /**
     * The ordinal comes from the argument, not from field order. ITEM_IN is 0 and ITEM_OUT is 1,
     * and reordering these fields leaves that unchanged.
     */
    public static final SideConfigEndpoint ITEM_IN =
        endpoint(0, "item_in", SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint ITEM_OUT =
        endpoint(1, "item_out", SideConfigEndpoint.Role.OUT);

    private static SideConfigSpec spec;

    /**
     * Built on first call, so EDGE_RUNNER_BED_BE.get() is not resolved during class init, which
     * touch() may trigger early. Synchronized so only one caller builds it, and every caller gets
     * the same instance.
     */
    public static synchronized SideConfigSpec spec() {
        if (spec == null) {
            spec = SideConfigSpec
                .builder(Tier1Mechanical.EDGE_RUNNER_BED_BE.get())
                .endpoint(ITEM_IN,  FacingRelative.Side.FRONT)
                .endpoint(ITEM_OUT, FacingRelative.Side.FRONT)
                .build();
        }
        return spec;
    }

    /**
     * Calling this runs the static initializers, which creates ITEM_IN and ITEM_OUT. It does not
     * build the spec.
     */
    public static void touch() {}

    private static SideConfigEndpoint endpoint(
        int ordinal, String name, SideConfigEndpoint.Role role
    ) {
        // For example, "item_out" gives the id sylenix:edge_runner_bed/item_out and the lang
        // key endpoint.sylenix.edge_runner_bed.item_out.
        var id = Identifier.fromNamespaceAndPath(
            "sylenix", "edge_runner_bed/" + name);
        var langKey = "endpoint.sylenix.edge_runner_bed." + name;
        return new SideConfigEndpoint() {
            @Override public Identifier id() { return id; }
            @Override public String langKey() { return langKey; }
            @Override public Kind kind() { return Kind.ITEM; }
            @Override public Role role() { return role; }
            @Override public int ordinal() { return ordinal; }
            @Override public String toString() { return id.toString(); }
        };
    }
}
