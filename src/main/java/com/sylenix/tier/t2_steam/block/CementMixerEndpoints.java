/*
 * Declares the cement mixer's three side-config endpoints (item in, water in, item out) and
 * builds, on first request, the SideConfigSpec that binds them to the cement mixer block entity
 * type with default faces. Each endpoint is an anonymous SideConfigEndpoint created by one factory
 * that derives its id and lang key from a short name. The spec is cached in a static field behind
 * a synchronized getter.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.sideconfig.FacingRelative;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigSpec;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Cement Mixer side-config spec. Three endpoints:
 *
 * <ul>
 *   <li>{@code item_in}  — item input, default face UP.</li>
 *   <li>{@code water_in} — fluid input, default face UP.</li>
 *   <li>{@code item_out} — item output, default face DOWN.</li>
 * </ul>
 */
public final class CementMixerEndpoints {

    /**
     * Holds only constants and static methods, so it cannot be instantiated.
     */
    private CementMixerEndpoints() {}

    /**
     * Ordinals 0–2 follow declaration order and are returned by each endpoint's ordinal().
     */
    public static final SideConfigEndpoint ITEM_IN  = endpoint(0, "item_in",  SideConfigEndpoint.Kind.ITEM,  SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint WATER_IN = endpoint(1, "water_in", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint ITEM_OUT = endpoint(2, "item_out", SideConfigEndpoint.Kind.ITEM,  SideConfigEndpoint.Role.OUT);

    /**
     * Null until the first spec() call, then reused for every later call.
     */
    private static SideConfigSpec spec;

    /**
     * Synchronized so concurrent first calls build the spec only once. It is built on demand, not
     * at class load, so the endpoint constants exist without reading CEMENT_MIXER_BE.
     */
    public static synchronized SideConfigSpec spec() {
        if (spec == null) {
            // Both inputs default to the top face and the output to the bottom, relative to the
            // block's facing.
            spec = SideConfigSpec.builder((BlockEntityType) Tier2Steam.CEMENT_MIXER_BE.get())
                    .endpoint(ITEM_IN,  FacingRelative.Side.UP)
                    .endpoint(WATER_IN, FacingRelative.Side.UP)
                    .endpoint(ITEM_OUT, FacingRelative.Side.DOWN)
                    .build();
        }
        // Later calls return the same cached instance.
        return spec;
    }

    /** Force-trigger {@code <clinit>}. */
    public static void touch() { /* no-op */ }

    /**
     * Each endpoint's values are fixed when it is created and returned unchanged by its accessors.
     */
    private static SideConfigEndpoint endpoint(int ord, String name,
                                               SideConfigEndpoint.Kind k,
                                               SideConfigEndpoint.Role r) {
        // For example, "item_in" gives the id sylenix:cement_mixer/item_in and the key
        // endpoint.sylenix.cement_mixer.item_in.
        Identifier id = Identifier.fromNamespaceAndPath("sylenix", "cement_mixer/" + name);
        // Lang key mirrors the id path with dots.
        String langKey = "endpoint.sylenix.cement_mixer." + name;
        // toString yields the full id, e.g. sylenix:cement_mixer/item_out.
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
