package com.sylenix.codex.tab.research;

import com.sylenix.research.tree.ResearchNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Research map layout algorithm.
 *
 * <p>The function {@link #compute(Map)} assigns every node a grid position
 * &#40;<b>domain column, rank within its tier</b>&#41; that the
 * Research Screen then translates to canvas pixels. Rules:
 *
 * <ol>
 *   <li><b>X-axis = domain.</b> Columns come from
 *       {@link #CANONICAL_DOMAIN_ORDER} so the player's eye learns an
 *       invariant left-to-right mapping. Without an explicit override a
 *       node never ends up in a different column than its declared domain,
 *       no matter how the prerequisites wire up.</li>
 *   <li><b>Y-axis = tier.</b> {@link ResearchNode#tier()} decides the
 *       node's bucket.</li>
 *   <li><b>Barycenter ordering within cells.</b> When two or more nodes
 *       share a cell, we order them by the mean rank of their
 *       dependencies, reducing edge crossings.</li>
 *   <li><b>Tiebreakers.</b> Topological depth inside the cell comes first;
 *       when depth and barycenter are equal we fall back to lexicographic
 *       order, so the same input always produces the same layout.</li>
 * </ol>
 *
 * <p>Optional overrides: a node may supply explicit {@code map_x}/{@code map_y}
 * on its {@link ResearchNode}; when present they replace the computed
 * column and rank outright.
 */
public final class ResearchMapLayout {

    /** Canonical domain column order &#40;left → right&#41;. Domains not
     *  listed here are appended to the right. */
    public static final List<String> CANONICAL_DOMAIN_ORDER = List.of(
            "civic", "metallurgy", "drivetrain", "chemistry", "thermal", "infra"
    );

    /** Grid columns allocated to each domain; a domain's nodes sit at
     *  {@code domainIndex * COLUMN_PITCH_GRIDS}. */
    public static final int COLUMN_PITCH_GRIDS = 4;

    /** Number of barycenter re-sort passes. */
    private static final int BARYCENTER_PASSES = 3;

    /** Map node id → resolved (columnX, rankWithinTier) after layout. */
    public record Position(int columnX, int rankWithinTier) {}

    private ResearchMapLayout() {}

    /**
     * Resolve every node's on-grid position. Pure: does not touch any game
     * state and does not mutate the input map.
     *
     * <p>Algorithm:
     * <ol>
     *   <li><b>Pass 1</b> — bucket every node by {@code (tier, domainIdx)}.</li>
     *   <li><b>Pass 2</b> — inside each bucket, sort by
     *       {@code (topologicalDepth, id)}.</li>
     *   <li><b>Pass 3</b> — BARYCENTER_PASSES times: using the current rank
     *       of each node's dependencies, compute barycenters and re-sort
     *       every bucket by {@code (topologicalDepth, barycenter, id)}.</li>
     *   <li><b>Pass 4</b> — honour explicit {@code map_x} / {@code map_y}
     *       overrides: if a node carries them, use them verbatim.</li>
     * </ol>
     *
     * @param nodes id → {@link ResearchNode}
     * @return id → {@link Position}. {@code rank} is renumbered per bucket
     *         starting at zero.
     */
    public static Map<Identifier, Position> compute(Map<Identifier, ResearchNode> nodes) {
        // ---- Pre-work: build stable column map from canonical order. ----
        List<String> domainOrder = buildDomainOrder(nodes);
        // Every canonical domain keeps its index even when it has no nodes, so a column never
        // moves because another domain is empty; unknown domains start at index 6.
        Map<String, Integer> domainIndex = new HashMap<>();
        for (int i = 0; i < domainOrder.size(); i++) domainIndex.put(domainOrder.get(i), i);

        // ---- Pass 1 output: tier-primary buckets ----
        Map<Long, List<Identifier>> tierDomain = new HashMap<>();
        for (Map.Entry<Identifier, ResearchNode> e : nodes.entrySet()) {
            ResearchNode node = e.getValue();
            // The mask keeps the domain index out of the tier bits. Tier 2 in metallurgy (index 1)
            // gives (2 << 32) | 1. The lookup always finds the domain because buildDomainOrder saw
            // every node's domain.
            long key = ((long) node.tier() << 32) | (domainIndex.get(node.domain()) & 0x7FFFFFFF);
            tierDomain.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getKey());
        }

        // ---- Pass 2: initial intra-group ordering by topological depth
        //               inside each bucket (deps-before-children rule). ----
        Map<Identifier, Integer> intraGroupDepth = new HashMap<>(); // 0 = root in group
        Map<Identifier, Integer> rank            = new HashMap<>();
        Map<Identifier, Integer> columnXOf       = new HashMap<>();
        for (Map.Entry<Long, List<Identifier>> entry : tierDomain.entrySet()) {
            List<Identifier> group = entry.getValue();
            // Each list was created on its first add, so it is non-empty, and all its members
            // share one domain because the domain is part of the key.
            String domain = nodes.get(group.get(0)).domain();
            // Example: chemistry has index 3, so its nodes land in grid column 12.
            int columnX = domainIndex.get(domain) * COLUMN_PITCH_GRIDS;
            // Topological rank within the group, relative only to edges that
            // land back INSIDE the group (deps across groups are handled by
            // the barycenter passes below).
            Map<Identifier, Integer> depthForGroup = new HashMap<>();
            List<Identifier> ranked = topologicalRank(group, nodes, depthForGroup);
            // Each node is in exactly one bucket, so these per-group depths never overwrite each
            // other.
            intraGroupDepth.putAll(depthForGroup);
            for (int r = 0; r < ranked.size(); r++) {
                rank.put(ranked.get(r), r);
                columnXOf.put(ranked.get(r), columnX);
            }
        }

        // ---- Pass 3: barycenter crossing minimisation. Each pass sorts
        //               every bucket ascending by barycenter of the current
        //               dependency ranks; tie-breaks keep ordering stable. ----
        for (int iter = 0; iter < BARYCENTER_PASSES; iter++) {
            // Barycenters are computed once per pass from the previous pass's ranks; the rank
            // updates below take effect only in the next pass. Ranks are per bucket, so one
            // barycenter can average positions from different buckets.
            Map<Identifier, Double> barycenter = computeBarycenters(nodes, rank);
            for (Map.Entry<Long, List<Identifier>> entry : tierDomain.entrySet()) {
                // Sorting a copy leaves the bucket lists unchanged for the next pass.
                List<Identifier> group = new ArrayList<>(entry.getValue());
                group.sort((a, b) -> {
                    // Depth is the primary key, so barycenters can only reorder nodes of equal
                    // intra-group depth.
                    int dCmp = Integer.compare(intraGroupDepth.get(a), intraGroupDepth.get(b));
                    if (dCmp != 0) return dCmp;
                    Double ba = barycenter.get(a), bb = barycenter.get(b);
                    // A node with a barycenter sorts before one without; two without fall through
                    // to the id order.
                    if (ba != null && bb != null) {
                        int bCmp = Double.compare(ba, bb);
                        if (bCmp != 0) return bCmp;
                    } else if (ba == null && bb != null) return 1;
                    else if (ba != null) return -1;
                    // Comparing id strings keeps the order independent of HashMap iteration order.
                    return a.toString().compareTo(b.toString());
                });
                for (int r = 0; r < group.size(); r++) rank.put(group.get(r), r);
            }
        }

        // ---- Pass 4: explicit author overrides win outright. ----
        Map<Identifier, Position> result = new HashMap<>(nodes.size());
        for (Map.Entry<Identifier, ResearchNode> e : nodes.entrySet()) {
            Identifier id = e.getKey();
            ResearchNode node = e.getValue();
            // Overrides apply after ranking, so the other nodes were ranked as if this node held
            // its computed spot, and no check keeps two nodes from sharing a position.
            int finalX = node.mapX().orElse(columnXOf.get(id));
            int finalRank = node.mapY().orElse(rank.get(id));
            result.put(id, new Position(finalX, finalRank));
        }
        // The returned map is unmodifiable.
        return Map.copyOf(result);
    }

    /** Mean rank of each node's dependencies. Nodes without any ranked
     *  dependency are left out of the map, so the comparator sorts them
     *  after nodes that have a barycenter. */
    private static Map<Identifier, Double> computeBarycenters(
            Map<Identifier, ResearchNode> nodes, Map<Identifier, Integer> rank) {
        Map<Identifier, Double> out = new HashMap<>();
        for (Map.Entry<Identifier, ResearchNode> e : nodes.entrySet()) {
            ResearchNode node = e.getValue();
            // Example: dependencies at ranks 0 and 3 give 1.5. Dependency ids with no rank, such
            // as ids not in nodes, are ignored.
            int sum = 0, count = 0;
            for (Identifier depId : node.dependencies()) {
                Integer parentRank = rank.get(depId);
                if (parentRank != null) { sum += parentRank; count++; }
            }
            if (count > 0) out.put(e.getKey(), (double) sum / (double) count);
        }
        return out;
    }

    /** Build the left-to-right column order. Declared domains missing from
     *  {@link #CANONICAL_DOMAIN_ORDER} are appended in lexicographic order
     *  with a warning — we never crash on an unknown tag. */
    private static List<String> buildDomainOrder(Map<Identifier, ResearchNode> nodes) {
        // HashSet order varies, so unknown domains are sorted before being appended to keep the
        // column order the same across runs.
        Set<String> present = new HashSet<>();
        for (ResearchNode n : nodes.values()) present.add(n.domain());
        List<String> unknown = new ArrayList<>();
        for (String d : present) if (!CANONICAL_DOMAIN_ORDER.contains(d)) unknown.add(d);
        Collections.sort(unknown);
        for (String d : unknown) {
            // The warning is printed on every call to compute, once per unknown domain.
            System.err.println("[ResearchMapLayout] WARN: domain '" + d
                    + "' is not in CANONICAL_DOMAIN_ORDER; appended to the right.");
        }
        List<String> stable = new ArrayList<>(CANONICAL_DOMAIN_ORDER);
        stable.addAll(unknown);
        return stable;
    }

    /** Topological rank (breadth-first depth) restricted to intra-group edges.
     *  Roots (no intra-group deps) get depth 0, their children depth 1, etc. */
    private static List<Identifier> topologicalRank(List<Identifier> group,
                                                     Map<Identifier, ResearchNode> nodes,
                                                     Map<Identifier, Integer> depthOut) {
        Set<Identifier> groupSet = new HashSet<>(group);
        // Writes go straight into the caller's map, which is how compute receives every depth.
        Map<Identifier, Integer> depth = depthOut;
        List<Identifier> frontier = new ArrayList<>();
        for (Identifier id : group) {
            ResearchNode node = nodes.get(id);
            boolean isRoot = true;
            for (Identifier dep : node.dependencies()) {
                if (groupSet.contains(dep)) { isRoot = false; break; }
            }
            // Dependencies outside the group are ignored, so a node whose only prerequisites sit
            // in other buckets is a root here.
            if (isRoot) { depth.put(id, 0); frontier.add(id); }
        }
        // Breadth-first: a node takes the depth of the first frontier parent that reaches it,
        // which is its shortest distance from a root. If B and C depend on A and C also depends on
        // B, C gets depth 1, the same as B.
        while (!frontier.isEmpty()) {
            List<Identifier> next = new ArrayList<>();
            for (Identifier parent : frontier) {
                int d = depth.get(parent);
                for (Identifier child : group) {
                    // Skipping nodes that already have a depth assigns each node once, so the loop
                    // ends after at most as many rounds as the group has nodes.
                    if (depth.containsKey(child)) continue;
                    ResearchNode childNode = nodes.get(child);
                    if (childNode.dependencies().contains(parent)) {
                        depth.put(child, d + 1);
                        next.add(child);
                    }
                }
            }
            frontier = next;
        }
        // Anything still without a depth (stranded by cycles) sorts last.
        for (Identifier id : group) depth.putIfAbsent(id, Integer.MAX_VALUE);
        List<Identifier> ranked = new ArrayList<>(group);
        ranked.sort((a, b) -> {
            int cmp = Integer.compare(depth.get(a), depth.get(b));
            return cmp != 0 ? cmp : a.toString().compareTo(b.toString());
        });
        return ranked;
    }
}
