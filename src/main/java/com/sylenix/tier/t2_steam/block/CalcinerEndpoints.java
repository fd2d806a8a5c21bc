/*
 * Defines the six calciner side-config endpoints as constants, each an anonymous
 * SideConfigEndpoint made by the private factory when the class loads, and builds one
 * SideConfigSpec that gives each endpoint a default facing-relative side. That spec is built on
 * the first spec() call, not at class load, so the calciner block-entity type is read from
 * Tier2Steam only then.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;

import net.minecraft.resources.Identifier;

/**
 * Side-Config endpoint palette for the Calciner BE.
 *
 * Six endpoints with their default facing-relative sides:
 * <ul>
 *   <li>ITEM_IN  — UP</li>
 *   <li>ITEM_OUT — DOWN</li>
 *   <li>WATER_IN — UP</li>
 *   <li>STEAM_IN — BACK</li>
 *   <li>GAS_IN   — LEFT_OF_FACING</li>
 *   <li>GAS_OUT  — RIGHT_OF_FACING</li>
 * </ul>
 */
public final class CalcinerEndpoints {
    /**
     * Only static members live here; the private constructor stops instances.
     */
    private CalcinerEndpoints() {}

    /**
     * Indices 0–5 must stay unique because they become each endpoint's ordinal. The name forms
     * both the id sylenix:calciner/<name> and the lang key.
     */
    public static final SideConfigEndpoint ITEM_IN  = endpoint(0, "item_in",  SideConfigEndpoint.Kind.ITEM,  SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint ITEM_OUT = endpoint(1, "item_out", SideConfigEndpoint.Kind.ITEM,  SideConfigEndpoint.Role.OUT);
    /**
     * WATER_IN shares the UP default with ITEM_IN; they differ in kind, FLUID versus ITEM.
     */
    public static final SideConfigEndpoint WATER_IN = endpoint(2, "water_in", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint STEAM_IN = endpoint(3, "steam_in", SideConfigEndpoint.Kind.FLUID, SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint GAS_IN   = endpoint(4, "gas_in",   SideConfigEndpoint.Kind.GAS,   SideConfigEndpoint.Role.IN);
    public static final SideConfigEndpoint GAS_OUT  = endpoint(5, "gas_out",  SideConfigEndpoint.Kind.GAS,   SideConfigEndpoint.Role.OUT);

    /**
     * Null until the first spec() call; after that it holds the one built spec, returned on every
     * later call.
     */
    private static com.sylenix.platform.transfer.sideconfig.SideConfigSpec spec;

    /** Thread-safe lazy singleton. */
    public static synchronized com.sylenix.platform.transfer.sideconfig.SideConfigSpec spec() {
        // The null check runs inside the synchronized method, so two threads racing on the first
        // call cannot both build a spec.
        if (spec == null) {
            spec = com.sylenix.platform.transfer.sideconfig.SideConfigSpec
                    .builder(com.sylenix.tier.t2_steam.Tier2Steam.CALCINER_BE.get())
                    .endpoint(ITEM_IN,  com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.UP)
                    .endpoint(ITEM_OUT, com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.DOWN)
                    .endpoint(WATER_IN, com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.UP)
                    .endpoint(STEAM_IN, com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.BACK)
                    .endpoint(GAS_IN,   com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.LEFT_OF_FACING)
                    .endpoint(GAS_OUT,  com.sylenix.platform.transfer.sideconfig.FacingRelative.Side.RIGHT_OF_FACING)
                    .build();
        }
        return spec;
    }

    /** Forces class initialisation. */
    public static void touch() { /* no-op; class-load triggers it */ }

    /**
     * Each call makes a new endpoint object holding its arguments. For example, endpoint(3,
     * "steam_in", ...) gives the id sylenix:calciner/steam_in, the lang key
     * endpoint.sylenix.calciner.steam_in and ordinal 3.
     */
    private static SideConfigEndpoint endpoint(int index, String name,
            SideConfigEndpoint.Kind kind, SideConfigEndpoint.Role role) {
        Identifier id = Identifier.fromNamespaceAndPath("sylenix",
                "calciner/" + name);
        String langKey = "endpoint.sylenix.calciner." + name;
        return new SideConfigEndpoint() {
            @Override public Identifier id() { return id; }
            @Override public String langKey() { return langKey; }
            @Override public Kind kind() { return kind; }
            @Override public Role role() { return role; }
            @Override public int ordinal() { return index; }
            // Returning the id makes logs show, for example, sylenix:calciner/gas_out.
            @Override public String toString() { return id.toString(); }
        };
    }
}
