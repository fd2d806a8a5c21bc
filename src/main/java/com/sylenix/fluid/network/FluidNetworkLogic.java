/*
 * Computes one tick of a fluid network from node snapshots and the stored amount, and returns the
 * new network state plus per-port extract and insert amounts without reading the world. run
 * tallies roles in one pass and derives capacity, pressure, temperature, lift and a status. Only
 * when the status is OK does it call allocate, which splits stored fluid and producer supply over
 * consumers and buffers through distributeInserts and distributeExtracts. Those helpers add into
 * one shared map of MutableFlow entries keyed by position and side, so repeated calls on the same
 * ports accumulate and stay capped by each node's demand or supply. The net of extracts minus
 * inserts then moves the stored amount, clamped to the pipe capacity.
 */
package com.sylenix.fluid.network;

import com.sylenix.fluid.FluidProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

// Pure: nodes in, allocations out; no level access.
public final class FluidNetworkLogic {

    private FluidNetworkLogic() {}

    // Fluid capacity of one pipe segment, in mB.
    public static final int PIPE_SEGMENT_VOLUME_MB = 50;

    // Cap on the pressure-tenths added by pump boost.
    public static final int MAX_PUMP_BOOST_STACK_TENTHS = 25;

    /**
     * Snapshot of one node: supplyAvailable and demandFree cap what this tick may extract from or
     * insert into the port, y is the height used for lift, and a null producedFluid means the node
     * casts no fluid vote and passes every fluid filter.
     */
    public record NodeView(
        BlockPos pos,
        Direction side,
        FluidNodeRole role,
        boolean isInsulated,
        int supplyAvailable,
        int demandFree,
        Identifier producedFluid,
        int targetPressure,
        int targetTemp,
        int y) {}

    /**
     * One non-pipe port's result: amount moved from the port into the network (extractMb) and from
     * the network into the port (insertMb).
     */
    public record PortFlow(BlockPos pos, Direction side, int extractMb, int insertMb) {}

    public record Inputs(
        List<NodeView> nodes,
        int storedMB,
        int pumpBoostTenths,
        long gameTime,
        Identifier currentFluid) {}

    public record Outputs(FluidNetworkState newState, List<PortFlow> flows) {}

    public static Outputs run(Inputs in) {
        int pipeCount           = 0;
        int uninsulatedSegments = 0;
        int insulatedSegments   = 0;
        int producerCount = 0;
        int consumerCount = 0;
        int targetPressure = 0;
        int targetTemp     = 0;
        // Starting from the current fluid lets a network with no fluid-producing nodes keep what
        // it had.
        Identifier adoptedFluid = in.currentFluid();
        // The MAX_VALUE and MIN_VALUE sentinels mean no producer or consumer was seen, and the
        // deltaY calculation tests for them.
        int minProducerY = Integer.MAX_VALUE;
        int maxConsumerY = Integer.MIN_VALUE;
        boolean fluidMismatchSeen = false;

        // Pass 1: tally roles and adopt the fluid. Buffers count as both producer and consumer.
        int storedMB = in.storedMB();
        List<NodeView> pureProducers = new ArrayList<>();
        List<NodeView> pureConsumers = new ArrayList<>();
        List<NodeView> buffers = new ArrayList<>();
        for (NodeView n : in.nodes()) {
            switch (n.role()) {
                case PIPE -> {
                    pipeCount++;
                    if (n.isInsulated()) insulatedSegments++;
                    else uninsulatedSegments++;
                }
                case PRODUCER -> {
                    producerCount++;
                    pureProducers.add(n);
                    if (n.y() < minProducerY) minProducerY = n.y();
                    // storedMB here is the unclamped input. On an empty network each producer with
                    // a fluid replaces the vote, so the last one wins and, with storedMB 0, no
                    // mismatch is flagged.
                    adoptedFluid = voteFluid(n, adoptedFluid, storedMB);
                    // An empty network can't mismatch.
                    if (n.producedFluid() != null && adoptedFluid != null
                            && !adoptedFluid.equals(n.producedFluid())
                            && storedMB != 0) {
                        fluidMismatchSeen = true;
                    }
                    // Pressure and temperature are taken together from the single highest-pressure
                    // node that has a fluid, whatever that fluid is; on a tie the earlier node is
                    // kept.
                    if (n.producedFluid() != null && n.targetPressure() > targetPressure) {
                        targetPressure = n.targetPressure();
                        targetTemp     = n.targetTemp();
                    }
                }
                case CONSUMER -> {
                    consumerCount++;
                    pureConsumers.add(n);
                    if (n.y() > maxConsumerY) maxConsumerY = n.y();
                }
                case BUFFER -> {
                    producerCount++;
                    consumerCount++;
                    buffers.add(n);
                    if (n.y() < minProducerY) minProducerY = n.y();
                    if (n.y() > maxConsumerY) maxConsumerY = n.y();
                    adoptedFluid = voteFluid(n, adoptedFluid, storedMB);
                    if (n.producedFluid() != null && adoptedFluid != null
                            && !adoptedFluid.equals(n.producedFluid())
                            && storedMB != 0) {
                        fluidMismatchSeen = true;
                    }
                    if (n.producedFluid() != null && n.targetPressure() > targetPressure) {
                        targetPressure = n.targetPressure();
                        targetTemp     = n.targetTemp();
                    }
                }
            }
        }

        // For example, 12 pipes give 600 mB; a network with no pipes has capacity 0, so all stored
        // fluid is clamped away.
        int capacityMB = pipeCount * PIPE_SEGMENT_VOLUME_MB;

        // Clamp stored fluid if the capacity shrank.
        if (storedMB > capacityMB) storedMB = capacityMB;

        int pressure    = FluidPhysics.equilibratedPressure(targetPressure, uninsulatedSegments, insulatedSegments);
        int temperature = FluidPhysics.equilibratedTemperature(targetTemp,  uninsulatedSegments, insulatedSegments);

        // The boost is added after FluidPhysics clamps pressure to 100, so pressure can reach 125
        // tenths.
        int pumpBoost = Math.min(in.pumpBoostTenths(), MAX_PUMP_BOOST_STACK_TENTHS);
        pressure += pumpBoost;

        // A network made only of insulated segments never ruptures, whatever its pressure and
        // temperature.
        boolean rupturing = uninsulatedSegments > 0 && FluidPhysics.wouldRupture(pressure, temperature);

        // Height from the lowest producer to the highest consumer (buffers count as both).
        int deltaY = (minProducerY == Integer.MAX_VALUE || maxConsumerY == Integer.MIN_VALUE)
                ? 0 : Math.max(0, maxConsumerY - minProducerY);
        // With no fluid, density falls back to 1.0, so lift is still checked as for a liquid; a
        // density of zero or below marks a gas, which needs no lift.
        boolean haveFluid = adoptedFluid != null && !FluidNetworkState.EMPTY_FLUID.equals(adoptedFluid);
        float  density  = haveFluid ? FluidProperties.densityFor(adoptedFluid) : 1.0f;
        boolean isGas   = density <= 0.0f;
        int requiredLift = isGas ? 0 : deltaY;
        // For example, a producer at y 10 and a consumer at y 40 give deltaY 30; at 30 tenths and
        // density 1.0 maxLift is 20, so the status becomes INSUFFICIENT_LIFT.
        int maxLift      = FluidPhysics.maxLiftMeters(pressure, density);

        // The first matching case wins, so a rupture hides a mismatch, and the lift check comes
        // before the emptiness checks.
        NetworkStatus status;
        if      (rupturing)      status = NetworkStatus.RUPTURED;
        else if (fluidMismatchSeen) status = NetworkStatus.FLUID_MISMATCH;
        else if (!isGas && requiredLift > maxLift) status = NetworkStatus.INSUFFICIENT_LIFT;
        else if (!haveFluid)     status = NetworkStatus.EMPTY;
        else if (storedMB == 0 && producerCount == 0) status = NetworkStatus.EMPTY;
        else                     status = NetworkStatus.OK;

        // Every non-pipe node needs an entry before allocation, because the distribute helpers
        // fetch ports with get and use the result directly. LinkedHashMap keeps node order, which
        // decides who gets rounding leftovers and the order of the returned flows. Nodes with the
        // same position and side end up sharing one entry.
        Map<PortKey, MutableFlow> flowMap = new LinkedHashMap<>();
        for (NodeView n : in.nodes()) {
            if (n.role() != FluidNodeRole.PIPE) {
                flowMap.put(new PortKey(n.pos(), n.side()), new MutableFlow());
            }
        }

        // When the status is not OK, nothing moves and the stored amount stays at its clamped
        // value.
        if (status == NetworkStatus.OK) {
            allocate(adoptedFluid, capacityMB, storedMB, pureProducers, pureConsumers, buffers, flowMap);

            int totalExtract = 0, totalInsert = 0;
            for (MutableFlow f : flowMap.values()) {
                totalExtract += f.extract;
                totalInsert  += f.insert;
            }
            // For example, stored 100, extracts 200 and inserts 140 leave 160; fluid pulled beyond
            // demand stays in the pipes.
            storedMB += (totalExtract - totalInsert);
            if (storedMB < 0) storedMB = 0;
            if (storedMB > capacityMB) storedMB = capacityMB;
        }

        List<PortFlow> flows = new ArrayList<>(flowMap.size());
        for (var e : flowMap.entrySet()) {
            MutableFlow f = e.getValue();
            // Ports with no movement are left out of the returned flows.
            if (f.extract == 0 && f.insert == 0) continue;
            flows.add(new PortFlow(e.getKey().pos(), e.getKey().side(), f.extract, f.insert));
        }

        FluidNetworkState newState = new FluidNetworkState(
            adoptedFluid,
            pressure,
            temperature,
            storedMB,
            capacityMB,
            producerCount,
            consumerCount,
            rupturing,
            deltaY,
            requiredLift,
            maxLift,
            status);
        return new Outputs(newState, flows);
    }

    /**
     * Priority order: stored fluid to consumers, then to buffers; producer supply to consumers,
     * then buffers, then free pipe space; buffers only cover consumer demand still unmet. For
     * example, with capacity 500, stored 100, consumer demand 60, buffer demand 80 and supply 200:
     * the drain gives 60 and 40, the pull is min(200, 0 + 40 + 500) = 200, 40 more goes to buffers
     * and 160 stays in the pipes.
     */
    private static void allocate(
            Identifier adoptedFluid,
            int capacityMB,
            int storedMB,
            List<NodeView> pureProducers,
            List<NodeView> pureConsumers,
            List<NodeView> buffers,
            Map<PortKey, MutableFlow> flows) {

        // Producers and buffers with a different fluid supply nothing, while consumers take fluid
        // regardless of their own fluid.
        List<NodeView> activeProducers       = filterByFluid(pureProducers, adoptedFluid);
        List<NodeView> activeBufferProducers = filterByFluid(buffers,       adoptedFluid);

        int totalConsumerDemand = sumDemand(pureConsumers);
        int totalBufferDemand   = sumDemand(buffers);
        int pureProducerSupply  = sumSupply(activeProducers);
        int bufferSupply        = sumSupply(activeBufferProducers);
        // Drain storedMB into consumers first, then buffers — both in one tick.
        int drainToConsumer = Math.min(storedMB, totalConsumerDemand);
        storedMB -= drainToConsumer;
        totalConsumerDemand -= drainToConsumer;

        int drainToBufferDemand = Math.min(storedMB, totalBufferDemand);
        storedMB -= drainToBufferDemand;
        totalBufferDemand -= drainToBufferDemand;

        distributeInserts(pureConsumers, drainToConsumer,    flows);
        distributeInserts(buffers,       drainToBufferDemand, flows);
        // Producer draw is bounded by the remaining consumer and buffer demand plus free pipe space.
        int producerPullTotal = Math.min(pureProducerSupply,
            totalConsumerDemand + totalBufferDemand + (capacityMB - storedMB));
        // Free space is measured after the stored drain, so fluid drained out this tick can be
        // refilled by producers in the same call.
        distributeExtracts(activeProducers, producerPullTotal, flows);
        // Producer fluid reaches consumers before buffers.
        int toConsumer = Math.min(producerPullTotal, totalConsumerDemand);
        producerPullTotal -= toConsumer;
        totalConsumerDemand -= toConsumer;

        int toBufferDemand = Math.min(producerPullTotal, totalBufferDemand);
        producerPullTotal -= toBufferDemand;
        distributeInserts(pureConsumers, toConsumer,    flows);
        distributeInserts(buffers,       toBufferDemand, flows);

        // Any consumer demand still unmet pulls from buffers by their supply.
        if (totalConsumerDemand > 0 && bufferSupply > 0) {
            // Buffers never feed other buffers or the pipes. The full bufferSupply is available
            // here because nothing has yet been extracted from buffers.
            int bufferPull = Math.min(bufferSupply, totalConsumerDemand);
            distributeExtracts(activeBufferProducers, bufferPull, flows);
            distributeInserts (pureConsumers,         bufferPull, flows);
        }
    }

    /**
     * For example, with storedMB 50 and current water, a lava producer leaves water adopted and
     * run flags the mismatch; with storedMB 0 the lava producer is adopted.
     */
    private static Identifier voteFluid(NodeView n, Identifier current, int storedMB) {
        if (n.producedFluid() == null) return current;
        // On an empty network the node's fluid is adopted; otherwise only a matching fluid is.
        boolean networkEmpty = (storedMB == 0) || current == null
            || FluidNetworkState.EMPTY_FLUID.equals(current);
        if (networkEmpty || n.producedFluid().equals(current)) {
            return n.producedFluid();
        }
        return current;
    }

    private static List<NodeView> filterByFluid(List<NodeView> in, Identifier adopted) {
        // When no fluid is adopted, the input list itself is returned and every node is active.
        if (adopted == null || FluidNetworkState.EMPTY_FLUID.equals(adopted)) return in;
        List<NodeView> out = new ArrayList<>(in.size());
        for (NodeView n : in) {
            // Nodes without a produced fluid pass for any adopted fluid.
            if (n.producedFluid() == null || adopted.equals(n.producedFluid())) out.add(n);
        }
        return out;
    }

    private static int sumDemand(List<NodeView> ns) {
        int s = 0; for (NodeView n : ns) s += n.demandFree(); return s;
    }
    private static int sumSupply(List<NodeView> ns) {
        int s = 0; for (NodeView n : ns) s += n.supplyAvailable(); return s;
    }

    /**
     * Splits total over the consumers in proportion to their unfilled demand. For example, 10 over
     * three ports each needing 7 gives 3 each in the first pass, and the leftover 1 goes to the
     * first port, giving 4, 3 and 3.
     */
    private static void distributeInserts(
            List<NodeView> consumers, int total, Map<PortKey, MutableFlow> out) {
        if (total <= 0 || consumers.isEmpty()) return;
        // Proportional by remaining demand; rounding leftovers are handed out in order afterwards.
        int totalRemaining = 0;
        for (NodeView n : consumers) {
            MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
            // The amount already inserted this tick is subtracted, so a second call on the same
            // list only tops ports up to demandFree.
            totalRemaining += Math.max(0, n.demandFree() - mf.insert);
        }
        if (totalRemaining <= 0) return;
        int remaining = total;
        for (NodeView n : consumers) {
            if (remaining <= 0) break;
            MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
            int portRemaining = Math.max(0, n.demandFree() - mf.insert);
            if (portRemaining <= 0) continue;
            // The long cast keeps total times portRemaining from overflowing int before the
            // division.
            int share = (int) ((long) total * portRemaining / totalRemaining);
            share = Math.min(share, portRemaining);
            share = Math.min(share, remaining);
            if (share > 0) { mf.insert += share; remaining -= share; }
        }
        // Leftovers go in list order; any amount above the combined remaining demand is not
        // placed.
        if (remaining > 0) {
            for (NodeView n : consumers) {
                if (remaining <= 0) break;
                MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
                int portRemaining = Math.max(0, n.demandFree() - mf.insert);
                int more = Math.min(remaining, portRemaining);
                if (more > 0) { mf.insert += more; remaining -= more; }
            }
        }
    }

    /**
     * Mirrors distributeInserts, using supplyAvailable and extract in place of demandFree and
     * insert.
     */
    private static void distributeExtracts(
            List<NodeView> producers, int total, Map<PortKey, MutableFlow> out) {
        if (total <= 0 || producers.isEmpty()) return;
        // Same shape as distributeInserts, proportional by remaining supply.
        int totalRemaining = 0;
        for (NodeView n : producers) {
            MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
            totalRemaining += Math.max(0, n.supplyAvailable() - mf.extract);
        }
        if (totalRemaining <= 0) return;
        int remaining = total;
        for (NodeView n : producers) {
            if (remaining <= 0) break;
            MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
            int portRemaining = Math.max(0, n.supplyAvailable() - mf.extract);
            if (portRemaining <= 0) continue;
            int share = (int) ((long) total * portRemaining / totalRemaining);
            share = Math.min(share, portRemaining);
            share = Math.min(share, remaining);
            if (share > 0) { mf.extract += share; remaining -= share; }
        }
        if (remaining > 0) {
            for (NodeView n : producers) {
                if (remaining <= 0) break;
                MutableFlow mf = out.get(new PortKey(n.pos(), n.side()));
                int portRemaining = Math.max(0, n.supplyAvailable() - mf.extract);
                int more = Math.min(remaining, portRemaining);
                if (more > 0) { mf.extract += more; remaining -= more; }
            }
        }
    }

    /**
     * Record equality on pos and side gives each port its map identity; pos must be non-null,
     * while side is not checked.
     */
    private record PortKey(BlockPos pos, Direction side) {
        PortKey {
            Objects.requireNonNull(pos, "pos");
        }
    }
    /**
     * Running per-port totals that are shared across all distribute calls within one run.
     */
    private static final class MutableFlow {
        int extract;
        int insert;
    }
}
