package com.sylenix.platform.transfer.sideconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-block side-config state. Holds a map from {@link SideConfigEndpoint} to an assigned
 * {@link Direction} (absent = disabled). Provides the resolution API the
 * {@code getCapability(direction, ...)} callbacks need, persistence helpers
 * ({@link #save(ValueOutput)} / {@link #load(ValueInput, Direction)}), and runs the change
 * listener on every mutation ({@link #set(SideConfigEndpoint, Direction)},
 * {@link #clearFace(Direction)}, {@link #resetToDefaults(Direction)}).
 *
 * <p>NBT layout: one int per {@link SideConfigEndpoint} keyed by
 * {@code "side_config.<endpointId.path>"}, valued {@code -1} (disabled) or the face ordinal.
 * Default sides are recomputed from the spec + block facing on every load.
 */
public final class SideConfig {

    /**
     * Written for an endpoint that is explicitly disabled, so load can tell it apart from an entry
     * that was never written.
     */
    private static final int DISABLED = -1;
    /** Sentinel returned when no NBT entry exists for the endpoint key — apply defaults. */
    private static final int MISSING = Integer.MIN_VALUE;

    private final SideConfigSpec spec;
    /**
     * Endpoints are compared by reference, which holds for enum constants. An endpoint absent from
     * the map is disabled.
     */
    private final Map<SideConfigEndpoint, Direction> mapping = new IdentityHashMap<>();
    private Runnable onChange = () -> {};

    public SideConfig(SideConfigSpec spec) {
        this.spec = Objects.requireNonNull(spec);
    }

    /** Set the change listener. Typically wires {@code machine::setChanged} so the tile dirties on every config tweak. */
    public void setOnChange(Runnable r) { this.onChange = Objects.requireNonNull(r); }

    public SideConfigSpec spec() { return spec; }

    /** Direction assigned to {@code e}, or {@code null} if disabled (or unknown endpoint). */
    public Direction directionFor(SideConfigEndpoint e) { return mapping.get(e); }

    /** All endpoints assigned to {@code face}. */
    public List<SideConfigEndpoint> endpointsAt(Direction face) {
        List<SideConfigEndpoint> out = new ArrayList<>();
        for (var e : spec.endpoints()) {
            if (mapping.get(e) == face) out.add(e);
        }
        return out;
    }

    /** Assign {@code e} to {@code face}; pass {@code null} to disable. Marks dirty. */
    public void set(SideConfigEndpoint e, Direction face) {
        var prev = mapping.get(e);
        // Assigning the current face again skips the listener, so repeated clicks don't dirty the
        // block.
        if (prev == face) return;
        if (face == null) mapping.remove(e); else mapping.put(e, face);
        onChange.run();
    }

    /** Clear every assignment on {@code face}. */
    public void clearFace(Direction face) {
        boolean changed = false;
        for (var e : spec.endpoints()) {
            if (mapping.get(e) == face) { mapping.remove(e); changed = true; }
        }
        if (changed) onChange.run();
    }

    /** Reset every endpoint to its spec default for the supplied {@code facing}. */
    public void resetToDefaults(Direction facing) {
        mapping.clear();
        mapping.putAll(spec.resolveDefaults(facing));
        // Fires even when the defaults equal the current mapping.
        onChange.run();
    }

    public void save(ValueOutput out) {
        for (var e : spec.endpoints()) {
            var d = mapping.get(e);
            // Every endpoint is written, disabled ones as -1, so a disabled endpoint never reads
            // back as missing and picks up its default. Faces are stored as Direction ordinals,
            // e.g. NORTH is 2.
            out.putInt(nbtKey(e), d == null ? DISABLED : d.ordinal());
        }
    }

    public void load(ValueInput in, Direction facing) {
        mapping.clear();
        Map<SideConfigEndpoint, Direction> defaults = spec.resolveDefaults(facing);
        // Pass 1: read every NBT entry. Anything missing → use default; -1 → disabled;
        // 0..5 → assign.
        Map<SideConfigEndpoint, Integer> raw = new HashMap<>();
        // True only if some entry holds -1 or a face ordinal 0..5. Entries that are missing or out
        // of range don't count.
        boolean anyMapped = false;
        for (var e : spec.endpoints()) {
            int v = in.getIntOr(nbtKey(e), MISSING);
            raw.put(e, v);
            if (v >= DISABLED && v < Direction.values().length) anyMapped = true;
        }
        // Not taken when every stored entry is -1, so a block with all endpoints disabled reloads
        // with them disabled.
        if (!anyMapped) {
            // No endpoint has a stored value: apply all defaults verbatim.
            mapping.putAll(defaults);
            return;
        }
        for (var e : spec.endpoints()) {
            int v = raw.get(e);
            if (v == MISSING) {
                // Per-endpoint backfill: absent NBT entry inherits its default even when
                // sibling endpoints in the block already have persisted values.
                var d = defaults.get(e);
                if (d != null) mapping.put(e, d);
                continue;
            }
            if (v == DISABLED) continue;
            // Any other out-of-range value leaves the endpoint disabled.
            if (v < 0 || v >= Direction.values().length) continue;
            mapping.put(e, Direction.values()[v]);
        }
    }

    /**
     * Endpoints whose ids share a path map to the same key, so paths have to be unique within a
     * spec.
     */
    private static String nbtKey(SideConfigEndpoint e) { return "side_config." + e.id().getPath(); }
}
