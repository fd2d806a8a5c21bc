package com.sylenix.codex.tab.research;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Edge Router — Manhattan-Style Gutter Routing.
 *
 * <p>Paints dependency edges as vertical shafts and horizontal shelves in the
 * inter-tier gutters, NOT as diagonal lines.
 *
 * <h3>Routing rules</h3>
 * <ol>
 *   <li><b>Same-tier edges:</b> a single straight segment from parent
 *       center to child center.</li>
 *   <li><b>Multi-tier edges:</b> route through every intermediate gutter,
 *       one vertical drop plus one horizontal shelf per gutter.</li>
 *   <li><b>Parallel-stroke separation:</b> multiple edges in the same
 *       gutter are offset by 4 px per lane so they never overlap.</li>
 *   <li><b>Card avoidance:</b> if the final drop toward the child would
 *       cross a node card, the drop column is pushed sideways until it
 *       clears the card's edge by 4 px.</li>
 * </ol>
 *
 * <h3>Input / Output</h3>
 * Pure data transform — the router does not paint anything. It produces a
 * list of {@link Polyline} segments for the caller to draw.
 */
public final class OrthogonalEdgeRouter {

    private OrthogonalEdgeRouter() {}

    /**
     * One edge as the caller sees it. Node centers share the coordinate
     * space of {@link TierGeometry} and {@link Obstacle}.
     */
    public record EdgeInput(
            int parentCenterX, int parentCenterY, int parentTier,
            int childCenterX,  int childCenterY,  int childTier,
            // Unique key for this edge. Used to look up the edge's lane
            // offset in each gutter it passes through.
            long edgeKey
    ) {}

    /** A set of axis-aligned line segments to paint. */
    public record Polyline(List<int[]> segments) {
        // each segment is [x1, y1, x2, y2]
    }

    /**
     * A node card's bounding box (center + half side length). The
     * router uses this to deflect vertical edge segments that would
     * otherwise bisect a card. Pass an empty list to disable deflection.
     */
    public record Obstacle(int centerX, int centerY, int halfSize) {}

    /** Callback the consumer implements so the router doesn't have to know
     *  about the screen's row-Y layout. */
    public interface TierGeometry {
        /** Y coordinate of {@code tier}'s band top line. */
        int tierBandTop(int tier);
    }

    /**
     * Route every edge into axis-aligned segments under the given
     * {@link TierGeometry}. Returns a list the same length as {@code edges},
     * index-aligned.
     *
     * <p>Passes an empty obstacle list — callers who need card-avoidance
     * should use {@link #route(List, TierGeometry, List)} instead.
     */
    public static List<Polyline> route(List<EdgeInput> edges, TierGeometry geom) {
        // With no obstacles the deflection is always 0, so every multi-tier edge's last shelf ends
        // on the child's own column.
        return route(edges, geom, List.of());
    }

    /**
     * Route every edge into axis-aligned segments, deflecting the final
     * drop that would cross an {@link Obstacle} (a node card). Multiple
     * edges in the same gutter are offset so they don't overlap.
     */
    public static List<Polyline> route(List<EdgeInput> edges,
                                        TierGeometry geom,
                                        List<Obstacle> obstacles) {
        // Gutter key = (fromTier << 32) | toTier. Every pair of adjacent tiers
        // owns exactly one gutter index (0→1 is tier 0's gutter, 1→2 is
        // tier 1's gutter, etc.).
        Map<Long, List<EdgeInput>> byGutter = new HashMap<>();
        // An edge is registered in every gutter it crosses, whichever way it points, so a child
        // placed above its parent uses the same gutters as the reverse edge.
        for (EdgeInput e : edges) {
            int low  = Math.min(e.parentTier, e.childTier);
            int high = Math.max(e.parentTier, e.childTier);
            // Same-tier edges register no gutter at all.
            for (int t = low; t < high; t++) {
                // This key must be built exactly as routeOne builds it, or the lane lookup falls
                // back to offset 0. Tiers 1 and 2 give (1 << 32) | 2.
                long key = ((long) t << 32) | (t + 1);
                byGutter.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
            }
        }
        // Each gutter's edges get assigned a lane offset; we sort by
        // parent X so the lane assignment follows the parents' order.
        Map<Long, Map<Long, Integer>> gutterChannels = new HashMap<>();
        for (Map.Entry<Long, List<EdgeInput>> entry : byGutter.entrySet()) {
            List<EdgeInput> sorted = new ArrayList<>(entry.getValue());
            // List.sort is stable, so edges with equal parent X keep their input order and the
            // lane assignment is reproducible.
            sorted.sort((a, b) -> Integer.compare(a.parentCenterX, b.parentCenterX));
            Map<Long, Integer> ch = new TreeMap<>();
            for (int i = 0; i < sorted.size(); i++) {
                // Alternate lanes around zero so N edges stack as
                // [+4, -4, +8, -8, ...] rather than marching in one direction.
                int offset = ((i % 2 == 0) ? 1 : -1) * (4 * ((i + 2) / 2));
                // A repeated edgeKey in the same gutter overwrites the earlier entry, so both
                // edges read the later offset and share one lane.
                ch.put(sorted.get(i).edgeKey, offset);
            }
            gutterChannels.put(entry.getKey(), ch);
        }

        // Routing runs in input order, so result index i always belongs to edges.get(i).
        List<Polyline> result = new ArrayList<>(edges.size());
        for (EdgeInput e : edges) result.add(routeOne(e, geom, gutterChannels, obstacles));
        return result;
    }

    private static Polyline routeOne(EdgeInput e,
                                      TierGeometry geom,
                                      Map<Long, Map<Long, Integer>> gutterChannels,
                                      List<Obstacle> obstacles) {
        List<int[]> segs = new ArrayList<>();

        if (e.parentTier == e.childTier) {
            // Same-row edges — one straight segment.
            segs.add(new int[]{e.parentCenterX, e.parentCenterY,
                               e.childCenterX,  e.childCenterY});
            return new Polyline(segs);
        }

        // Walk down (or up) from parent tier to child tier, one gutter per step.
        int dir = (e.parentTier < e.childTier) ? 1 : -1;
        int curX = e.parentCenterX;
        int curY = e.parentCenterY;

        for (int curTier = e.parentTier; curTier != e.childTier; ) {
            int nextTier = curTier + dir;
            // The gutter between two adjacent tiers is located via the band
            // top of the lower-indexed tier's neighbour: the next tier when
            // moving down, the current tier when moving up. The gutter key
            // is always keyed by the lower tier of the pair.
            int gutterMidY = (dir > 0) ? geom.tierBandTop(nextTier)
                                        : geom.tierBandTop(curTier);
            // Keyed by the lower tier of the pair in both directions, matching the registration
            // loop in route; moving up from tier 3 to tier 2 reads gutter (2 << 32) | 3.
            long gutterKey = (dir > 0)
                    ? (((long) curTier << 32) | (curTier + 1))
                    : (((long) nextTier << 32) | (nextTier + 1));
            // An edge the registration loop never saw falls back to lane 0, the band top itself.
            int channel = gutterChannels.getOrDefault(gutterKey, Map.of())
                                        .getOrDefault(e.edgeKey, 0);
            // Example: band top 120 and the third lane (+8) put this shelf at y = 128.
            int gutterY = gutterMidY + channel;

            // Obstacle avoidance is only applied on the LAST hop, where the
            // shelf turns toward the child and the final drop follows.
            boolean lastHop = (curTier + dir == e.childTier);
            // Only the last hop moves sideways. On earlier hops targetX equals curX, so their
            // shelf is a zero-length segment and the path keeps the parent's column through every
            // intermediate gutter.
            int targetX;
            if (lastHop) {
                // Final drop toward the child. Shift the drop column sideways
                // if a card sits inside the vertical span.
                int deflect = obstacleDeflectionX(e, gutterY, obstacles, curX);
                // The deflection is measured from the child's column, not from the obstacle's
                // center.
                targetX = e.childCenterX + deflect;
            } else {
                // Mid-hop gutter. Keep the shelf at curX.
                targetX = curX;
            }

            // Emit vertical segment curX, curY → curX, gutterY.
            segs.add(new int[]{curX, curY, curX, gutterY});
            // Emit horizontal shelf curX, gutterY → targetX, gutterY.
            segs.add(new int[]{curX, gutterY, targetX, gutterY});

            // The next hop's vertical starts at this lane's y, not at the band top.
            curY = gutterY;
            curX = targetX;
            curTier = nextTier;
        }

        // Final stub into the child. When the last shelf landed on the
        // child's center column, a single vertical segment finishes the edge.
        if (curX == e.childCenterX) {
            // Taken whenever there was no deflection, since the last shelf then ends exactly on
            // childCenterX.
            segs.add(new int[]{curX, curY, e.childCenterX, e.childCenterY});
        } else {
            // The drop column was deflected off-center: emit the L-shape,
            // vertical then horizontal into the child center.
            segs.add(new int[]{curX, curY, curX, e.childCenterY});
            // This last horizontal runs at the child's center height, from the deflected column
            // back to the child.
            segs.add(new int[]{curX, e.childCenterY, e.childCenterX, e.childCenterY});
        }
        return new Polyline(segs);
    }

    /** Return a signed offset to push the final drop column clear of every
     *  obstacle sitting between {@code gutterY} and the child's Y.
     *  Returns 0 when no obstacle is in the way. */
    private static int obstacleDeflectionX(EdgeInput e, int gutterY,
                                            List<Obstacle> obstacles, int approachX) {
        // Ordering the bounds lets the span test work for downward and upward edges alike.
        int yMin = Math.min(gutterY, e.childCenterY);
        int yMax = Math.max(gutterY, e.childCenterY);
        // Deflect on the side the shaft is approaching from.
        int sign = (approachX >= e.childCenterX) ? 1 : -1;
        int worstShift = 0;
        for (Obstacle obs : obstacles) {
            // Skip the parent and the child (that's our target).
            if (obs.centerX == e.parentCenterX && obs.centerY == e.parentCenterY) continue;
            if (obs.centerX == e.childCenterX  && obs.centerY == e.childCenterY)  continue;
            // Only think about obstacles horizontally within the vertical shaft.
            if (Math.abs(obs.centerX - e.childCenterX) >= obs.halfSize) continue;
            // Only back off if the obstacle sits strictly BETWEEN gutterY and child.
            if (obs.centerY <= yMin || obs.centerY >= yMax) continue;
            // The card needing the widest clearance on that side sets the shift; the others in the
            // span do not add to it.
            int shift = sign * (obs.centerX - e.childCenterX) + obs.halfSize + 4;
            if (shift > worstShift) worstShift = shift;
        }
        // An obstacle with halfSize 0 or less never reaches this point, because the horizontal
        // test above rejects it, so 0 here means nothing blocks.
        if (worstShift == 0) return 0;
        // Example: a blocking card with halfSize 10 centred on the child column and a shelf
        // arriving from the left gives -14; a shelf arriving from the right or from directly above
        // (approachX equal) gives +14.
        return sign * worstShift;
    }

}
