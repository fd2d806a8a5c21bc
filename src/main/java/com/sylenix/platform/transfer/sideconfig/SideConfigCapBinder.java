package com.sylenix.platform.transfer.sideconfig;

import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Builds a per-face cap composite via {@link SlottedItemHandler} /
 * {@link SlottedFluidHandler}, restricted to only the endpoints assigned to the requested face.
 *
 * <p>Endpoints assigned to the face that have no slot/tank mapping are silently skipped —
 * callers register only what the tile cares about.
 */
public final class SideConfigCapBinder {
    private SideConfigCapBinder() {}

    /**
     * For each item-kind endpoint assigned to {@code face}, pick the supplied
     * {@link SlottedItemHandler.Slot} view, split by role into inputs and outputs, and return a
     * {@link SlottedItemHandler} over them. Endpoints not present in {@code slotByEndpoint} are
     * skipped (silently). Returns {@code null} when {@code face} is {@code null} or no endpoint
     * yields a slot.
     */
    public static ResourceHandler<ItemResource> itemHandler(SideConfig config, Direction face,
                                                             Runnable onChange,
                                                             EndpointSlotMap<SlottedItemHandler.Slot> slotByEndpoint) {
        // A null face is the unsided query, and side-configured blocks expose no item handler
        // there.
        if (face == null) return null;
        List<SlottedItemHandler.Slot> ins = new ArrayList<>();
        List<SlottedItemHandler.Slot> outs = new ArrayList<>();
        // endpointsAt follows spec order, so slots enter each role list in that order.
        for (var e : config.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.ITEM) continue;
            var slot = slotByEndpoint.get(e);
            if (slot == null) continue;
            // Every role other than IN goes to the output list. The supplier is invoked on each
            // call and never cached here.
            if (e.role() == SideConfigEndpoint.Role.IN) ins.add(slot.get());
            else outs.add(slot.get());
        }
        // Returns null rather than an empty handler, so the face reports no capability at all.
        if (ins.isEmpty() && outs.isEmpty()) return null;
        return SlottedItemHandler.of(ins, outs, onChange);
    }

    /** See {@link #itemHandler}; same shape for fluid endpoints. */
    public static ResourceHandler<FluidResource> fluidHandler(SideConfig config, Direction face,
                                                               Runnable onChange,
                                                               EndpointSlotMap<SlottedFluidHandler.Tank> tankByEndpoint) {
        // Same rules as itemHandler, filtering on FLUID endpoints and tanks.
        if (face == null) return null;
        List<SlottedFluidHandler.Tank> ins = new ArrayList<>();
        List<SlottedFluidHandler.Tank> outs = new ArrayList<>();
        for (var e : config.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.FLUID) continue;
            var tank = tankByEndpoint.get(e);
            if (tank == null) continue;
            if (e.role() == SideConfigEndpoint.Role.IN) ins.add(tank.get());
            else outs.add(tank.get());
        }
        if (ins.isEmpty() && outs.isEmpty()) return null;
        return SlottedFluidHandler.of(ins, outs, onChange);
    }

    /**
     * Gas cap — returns the first non-null container the mod assigned to a gas endpoint at
     * {@code face}, or {@code null} when nothing's there.
     */
    public static <C> C gasContainer(SideConfig config, Direction face,
                                      EndpointGet<C> chemicalByEndpoint) {
        if (face == null) return null;
        // With several gas endpoints on one face, only the first in spec order that has a
        // container is exposed. The others can't be reached from that face.
        for (var e : config.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.GAS) continue;
            var c = chemicalByEndpoint.get(e);
            if (c != null) return c;
        }
        return null;
    }

    /** Endpoint → slot supplier. Allows the caller to decouple slot indices from the binder. */
    @FunctionalInterface
    public interface EndpointSlotMap<T> {
        /**
         * Returning null makes the binder and pusher skip the endpoint.
         */
        Supplier<T> get(SideConfigEndpoint e);
    }

    /** Endpoint → opaque capability container. */
    @FunctionalInterface
    public interface EndpointGet<T> {
        T get(SideConfigEndpoint e);
    }
}
