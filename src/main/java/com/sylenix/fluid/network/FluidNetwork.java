package com.sylenix.fluid.network;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Runtime representation of one fluid network: the set of member positions + sides plus its
 * current {@link FluidNetworkState}. The bridge that turns these immutable values + a live
 * {@link net.minecraft.server.level.ServerLevel} into actual handler reads/writes is
 * {@link #tick(ServerLevel)}.
 *
 * <p>Lifecycle (per network per tick):
 * <ol>
 *   <li>Resolve {@link net.neoforged.neoforge.capabilities.Capabilities.Fluid#BLOCK} at each
 *       member and run a simulated supply / demand probe in the adopted fluid.</li>
 *   <li>Sum {@link BrassReciprocatingPumpBlockEntity#boostTenths()} across the members of
 *       this network, capped at {@link #MAX_PUMP_BOOST_STACK_TENTHS}.</li>
 *   <li>Build {@link FluidNetworkLogic.Inputs} and call {@link FluidNetworkLogic#run}.</li>
 *   <li>For each {@link FluidNetworkLogic.PortFlow} in the result, open a
 *       {@link net.neoforged.neoforge.transfer.transaction.Transaction} + extract/insert
 *       with the exact mB count; commit.</li>
 *   <li>Store the new state.</li>
 * </ol>
 */
public final class FluidNetwork {

    public static final int PIPE_SEGMENT_VOLUME_MB = 50;

    /** Upper bound on the summed pump boost, in tenths. */
    public static final int MAX_PUMP_BOOST_STACK_TENTHS = 25;

    private final Map<BlockPos, Direction> positions;       // immutable set + face pairs
    /**
     * Volatile so that a state written by tick or setState is seen by readers on other threads
     * without extra locking.
     */
    private volatile FluidNetworkState state;

    public FluidNetwork(Map<BlockPos, Direction> positions, FluidNetworkState state) {
        // This is a read-only view over the caller's map, so the caller must not mutate that map
        // after handing it over.
        this.positions = Collections.unmodifiableMap(positions);
        this.state = state;
    }

    public Map<BlockPos, Direction> positions() { return positions; }
    public FluidNetworkState state()             { return state; }
    public void setState(FluidNetworkState s)    { this.state = s; }

    public boolean contains(BlockPos p) { return positions.containsKey(p); }

    /**
     * Per-tick simulation + transfer execution. Reads the live
     * {@link Capabilities.Fluid#BLOCK} handlers on every member to rebuild the input snapshot,
     * runs {@link FluidNetworkLogic#run}, executes the resulting per-port flows under
     * transactions, then updates {@link #state}.
     */
    public void tick(ServerLevel level) {
        // Adopt the current state's fluid for this tick's sim resources.
        Identifier adoptedFluid = state.fluidId();
        // An empty or unregistered fluid id gives an empty resource here, so the probes fall back
        // to each producer's own fluid.
        FluidResource adoptedResource = resourceFor(adoptedFluid);

        List<FluidNetworkLogic.NodeView> nodes = new ArrayList<>(positions.size());
        int pumpBoost = 0;
        for (Map.Entry<BlockPos, Direction> e : positions.entrySet()) {
            BlockPos pos = e.getKey();
            Direction side = e.getValue();
            BlockState bs = level.getBlockState(pos);
            // Each member is queried on the face it was discovered through, not unrestricted.
            IFluidNode node = SylenixCapabilities.FLUID_NODE.getCapability(level, pos, bs, null, side);
            // A member that no longer answers is left out of this tick's snapshot but stays in the
            // position set.
            if (node == null) continue;
            FluidNodeRole role = node.role();

            // Pipe segments bring capacity only — no resource iface, no pressure.
            if (role == FluidNodeRole.PIPE) {
                // Pipes report zero supply and demand and no producer fluid; only their role,
                // insulation and height reach the solver.
                nodes.add(new FluidNetworkLogic.NodeView(
                        pos, side, role, node.isInsulated(bs),
                        0, 0, null, 0, 0,
                        pos.getY()
                ));
                // Pump boost is tallied for pipe members as well as for port members.
                pumpBoost = accumulatePumpBoost(level, pos, pumpBoost);
                continue;
            }

            // Producer description (pressure + temp).
            Optional<IFluidNode.ProduceTarget> maybeTarget = node.produceTarget();
            Identifier prodFluid = null;
            int prodPressure = 0, prodTemp = 0;
            int supplyRateCap = 0;
            if (maybeTarget.isPresent()) {
                IFluidNode.ProduceTarget pt = maybeTarget.get();
                prodFluid = pt.fluidId();
                prodPressure = pt.pressure();
                prodTemp = pt.temperatureK();
                supplyRateCap = pt.mBPerNetworkTick();
            }

            // Live supply / demand probe via the resource handler.
            int supplyAvailable = 0;
            int demandFree = 0;
            ResourceHandler<FluidResource> handler = level.getCapability(
                    Capabilities.Fluid.BLOCK, pos, bs, null, side);
            if (handler != null) {
                // Sim resource: adopted fluid if known, else producer's fluid (for fresh networks).
                FluidResource simRes = pickSimResource(adoptedResource, prodFluid);
                // A buffer is probed both ways, so it can report supply and demand in the same
                // tick.
                if ((role == FluidNodeRole.PRODUCER || role == FluidNodeRole.BUFFER) && supplyRateCap > 0 && !simRes.isEmpty()) {
                    // Simulated extraction, bounded by the producer's per-network-tick rate cap.
                    int amountProxy = 0;
                    // The root transaction closes without commit, so the probe moves nothing; it
                    // only measures how much could be extracted, up to the rate cap.
                    try (Transaction sim = Transaction.openRoot()) {
                        amountProxy = handler.extract(simRes, supplyRateCap, sim);
                    }
                    supplyAvailable = amountProxy;
                }
                if (role == FluidNodeRole.CONSUMER || role == FluidNodeRole.BUFFER) {
                    int demandRateCap = node.maxFlowRateMbPerTick();
                    // A zero rate cap or an empty resource leaves demand at 0 and skips the probe.
                    if (demandRateCap > 0 && !simRes.isEmpty()) {
                        try (Transaction sim = Transaction.openRoot()) {
                            demandFree = handler.insert(simRes, demandRateCap, sim);
                        }
                    }
                }
            }

            nodes.add(new FluidNetworkLogic.NodeView(
                    pos, side, role, /*insulated*/ false,
                    supplyAvailable, demandFree,
                    prodFluid, prodPressure, prodTemp,
                    pos.getY()
            ));
            pumpBoost = accumulatePumpBoost(level, pos, pumpBoost);
        }

        // Stored volume is carried over from the previous state, not re-measured from member
        // handlers.
        FluidNetworkLogic.Inputs inputs = new FluidNetworkLogic.Inputs(
                nodes, state.storedMB(), pumpBoost, level.getGameTime(), adoptedFluid);
        FluidNetworkLogic.Outputs out = FluidNetworkLogic.run(inputs);

        // Flows are applied before the state is swapped, but they already use the new state's
        // fluid.
        applyFlows(level, out);
        state = out.newState();
    }

    /**
     * Execute the per-port extract/insert amounts from {@link FluidNetworkLogic.Outputs#flows()}
     * under per-port transactions, using the resource of the new state's fluid. Transactions
     * commit individually so partial commits across ports still land, and a rollback on any
     * single port doesn't kill the others' transfers.
     */
    private static void applyFlows(ServerLevel level, FluidNetworkLogic.Outputs out) {
        // The executing fluid comes from the solver's new state, so a network that just adopted a
        // producer's fluid moves that fluid in the same tick.
        Identifier finalAdopted = out.newState().fluidId();
        FluidResource finalResource = resourceFor(finalAdopted);
        // With no fluid adopted, every port flow is dropped for this tick.
        if (finalResource.isEmpty()) return;     // fully empty state — nothing to transfer
        for (FluidNetworkLogic.PortFlow fp : out.flows()) {
            BlockState bs = level.getBlockState(fp.pos());
            ResourceHandler<FluidResource> handler = level.getCapability(
                    Capabilities.Fluid.BLOCK, fp.pos(), bs, null, fp.side());
            if (handler == null) continue;
            if (fp.extractMb() > 0) {
                try (Transaction tx = Transaction.openRoot()) {
                    int actual = handler.extract(finalResource, fp.extractMb(), tx);
                    // A zero result closes the transaction uncommitted, so nothing is recorded as
                    // throughput and any partial handler change rolls back.
                    if (actual > 0) {      // commit only on real progress
                        reportManifoldThroughput(level, fp.pos(), actual);
                        tx.commit();
                    }
                }
            }
            // Extract and insert run in separate transactions, so a port may do one without the
            // other.
            if (fp.insertMb() > 0) {
                try (Transaction tx = Transaction.openRoot()) {
                    int actual = handler.insert(finalResource, fp.insertMb(), tx);
                    if (actual > 0) {
                        reportManifoldThroughput(level, fp.pos(), actual);
                        tx.commit();
                    }
                }
            }
        }
    }

    private static int accumulatePumpBoost(ServerLevel level, BlockPos pos, int current) {
        // Once the cap is reached, the block entity lookup is skipped. Example: three pumps each
        // giving 10 tenths sum to 10, 20, then 25.
        if (current >= MAX_PUMP_BOOST_STACK_TENTHS) return MAX_PUMP_BOOST_STACK_TENTHS;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof BrassReciprocatingPumpBlockEntity pump) {
            return Math.min(current + pump.boostTenths(), MAX_PUMP_BOOST_STACK_TENTHS);
        }
        return current;
    }

    private static void reportManifoldThroughput(ServerLevel level, BlockPos pos, int mb) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof AbstractMultiblockManifoldBlockEntity<?> m) m.recordThroughput(mb);
    }

    private static FluidResource pickSimResource(FluidResource adopted, Identifier prodFluid) {
        // Adopted fluid takes priority; the producer's fluid is used only while the network is
        // still empty.
        if (!adopted.isEmpty()) return adopted;
        if (prodFluid == null) return FluidResource.EMPTY;
        return resourceFor(prodFluid);
    }

    private static FluidResource resourceFor(Identifier id) {
        // Null and the empty-fluid id both map to the empty resource, so callers never look up the
        // registry for them.
        if (id == null || FluidNetworkState.EMPTY_FLUID.equals(id)) return FluidResource.EMPTY;
        Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
        // Covers ids that resolve to no fluid or to the empty fluid.
        if (fluid == null || fluid == Fluids.EMPTY) return FluidResource.EMPTY;
        return FluidResource.of(fluid);
    }
}
