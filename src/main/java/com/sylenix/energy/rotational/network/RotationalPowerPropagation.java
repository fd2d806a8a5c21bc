package com.sylenix.energy.rotational.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Resolves which networks are unpowered.
 *
 * Networks with a real producer are powered; power spreads across seams
 * in either direction. Everything else is unpowered.
 */
public final class RotationalPowerPropagation {

    private RotationalPowerPropagation() {}

    /**
     * Find the unpowered networks.
     *
     * @param allNetworks all live networks (nodes of the graph)
     * @param hasRealProducer whether a network has at least one real producer
     * @param seamGroups seam groups (each a set of the networks it joins)
     * @return the unpowered networks — those not reached from any real
     *         producer, even transitively over seams
     */
    public static <N> Set<N> findUnpowered(
            Collection<N> allNetworks,
            Predicate<N> hasRealProducer,
            Collection<? extends Set<N>> seamGroups) {
        Set<N> powered = new HashSet<>();
        for (N net : allNetworks) {
            // Networks with their own real producer are the seeds of the spread. Networks without
            // one are powered only through seams.
            if (hasRealProducer.test(net)) powered.add(net);
        }

        // Flatten each seam into undirected network-pairs. Only 2-network
        // seams are used; groups of other sizes are ignored.
        record Pair<N>(N a, N b) {}
        List<Pair<N>> pairs = new ArrayList<>();
        for (Set<N> group : seamGroups) {
            // Seams joining one network, or three or more, contribute no edge at all.
            if (group.size() == 2) {
                Iterator<N> it = group.iterator();
                // Two next() calls are valid because the size is exactly 2.
                pairs.add(new Pair<>(it.next(), it.next()));
            }
        }

        // Propagate power across seams (either direction) until nothing
        // changes. Terminates — each repeated pass promotes at least one
        // network and the set is finite.
        boolean changed = true;
        // This is a fixed-point loop. Every pass that changes something adds at least one network,
        // so there are at most one more pass than there are networks. Pair order affects only how
        // many passes run, not the result.
        while (changed) {
            changed = false;
            for (Pair<N> pair : pairs) {
                boolean aPowered = powered.contains(pair.a());
                boolean bPowered = powered.contains(pair.b());
                if (aPowered && !bPowered) {
                    powered.add(pair.b());
                    changed = true;
                } else if (bPowered && !aPowered) {
                    powered.add(pair.a());
                    changed = true;
                }
            }
        }

        // Returns a new set. Only members of allNetworks can appear in it, even if seams name
        // other networks.
        Set<N> unpowered = new HashSet<>();
        for (N net : allNetworks) {
            if (!powered.contains(net)) unpowered.add(net);
        }
        return unpowered;
    }
}
