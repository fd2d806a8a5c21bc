package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.transfer.sideconfig.FacingRelative;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Process slots for the trip-hammer anvil block entity: a single item input
 * and a single item output, both defaulting to the front side.
 */
public final class TripHammerAnvilEndpoints {

    /**
     * This is a static holder only, with no instances.
     */
    private TripHammerAnvilEndpoints() {}

    /**
     * The ordinals 0 and 1 index the endpoints, and each name forms both the id and the lang key.
     */
    public static final SideConfigEndpoint ITEM_IN  = endpoint(0, "item_in",  SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint ITEM_OUT = endpoint(1, "item_out", SideConfigEndpoint.Role.OUT);

    private static SideConfigSpec spec;

    /**
     * Built lazily because it needs the registered block entity type. synchronized ensures
     * concurrent first calls build the spec only once.
     */
    public static synchronized SideConfigSpec spec() {
        if (spec == null) {
            spec = SideConfigSpec.builder(Tier1Mechanical.TRIP_HAMMER_ANVIL_BE.get())
                    .endpoint(ITEM_IN,  FacingRelative.Side.FRONT)
                    .endpoint(ITEM_OUT, FacingRelative.Side.FRONT)
                    .build();
        }
        return spec;
    }

    /** Force-initialise all static fields before any block entity attempts to use them. */
    public static void touch() {}

    /**
     * For example, "item_in" becomes sylenix:trip_hammer_anvil/item_in with the lang key
     * endpoint.sylenix.trip_hammer_anvil.item_in.
     */
    private static SideConfigEndpoint endpoint(int ord, String name, SideConfigEndpoint.Role r) {
        Identifier id = Identifier.fromNamespaceAndPath("sylenix", "trip_hammer_anvil/" + name);
        String langKey = "endpoint.sylenix.trip_hammer_anvil." + name;
        return new SideConfigEndpoint() {
            @Override public Identifier id() { return id; }
            @Override public String langKey() { return langKey; }
            @Override public Kind kind() { return Kind.ITEM; }
            @Override public Role role() { return r; }
            @Override public int ordinal() { return ord; }
            @Override public String toString() { return id.toString(); }
        };
    }
}
