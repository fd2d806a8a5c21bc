package com.sylenix.platform.registry;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.gas.IGasContainer;
import com.sylenix.platform.energy.IEnergyContainer;
import com.sylenix.pneumatic.capability.IPneumaticNode;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * Static capability handles: {@link BlockCapability} for block-side networks
 * (IV energy, rotational, fluid, pneumatic, gas) and {@link ItemCapability}
 * for item-side gas containers.
 */
public final class SylenixCapabilities {

    /**
     * Holds constants only. Sided block capabilities are queried with a Direction, which may be
     * null for an unsided lookup. The item capability takes no context. Each id must stay unique.
     * Identifier.parse runs during class initialization, so a malformed id fails as soon as this
     * class first loads.
     */
    private SylenixCapabilities() {}

    /** IV energy container. */
    public static final BlockCapability<IEnergyContainer, Direction> IV_ENERGY =
            BlockCapability.createSided(Identifier.parse("sylenix:iv_energy"), IEnergyContainer.class);

    /** Rotational (kinetic) network node. */
    public static final BlockCapability<IRotationalNode, Direction> ROTATIONAL =
            BlockCapability.createSided(Identifier.parse("sylenix:rotational"), IRotationalNode.class);

    /** Fluid-transport node. */
    public static final BlockCapability<IFluidNode, Direction> FLUID_NODE =
            BlockCapability.createSided(Identifier.parse("sylenix:fluid_node"), IFluidNode.class);

    /** Pneumatic node. */
    public static final BlockCapability<IPneumaticNode, Direction> PNEUMATIC_NODE =
            BlockCapability.createSided(Identifier.parse("sylenix:pneumatic_node"), IPneumaticNode.class);

    /** Block-side gas container. */
    public static final BlockCapability<IGasContainer, Direction> GAS_BLOCK =
            BlockCapability.createSided(Identifier.parse("sylenix:gas_block"), IGasContainer.class);

    /** Item-side gas container. */
    public static final ItemCapability<IGasContainer, Void> GAS_ITEM =
            ItemCapability.createVoid(Identifier.parse("sylenix:gas_item"), IGasContainer.class);
}
