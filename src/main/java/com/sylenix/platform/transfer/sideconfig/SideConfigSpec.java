package com.sylenix.platform.transfer.sideconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Describes which endpoints a tile exposes and the default facing of each.
 * Immutable once built.
 */
public final class SideConfigSpec {

    private final BlockEntityType<?> beType;
    private final List<SideConfigEndpoint> endpoints;
    private final Map<SideConfigEndpoint, FacingRelative> defaults;

    private SideConfigSpec(BlockEntityType<?> beType, List<SideConfigEndpoint> endpoints,
                           Map<SideConfigEndpoint, FacingRelative> defaults) {
        this.beType = beType;
        this.endpoints = Collections.unmodifiableList(endpoints);
        this.defaults = Collections.unmodifiableMap(defaults);
    }

    public BlockEntityType<?> beType() {
        return beType;
    }

    public List<SideConfigEndpoint> endpoints() {
        return endpoints;
    }

    /** The endpoint at the given ordinal, or null if out of range. */
    public SideConfigEndpoint byOrdinal(int ordinal) {
        // Ordinals are registration indices, so they stay stable only while registration order
        // stays the same.
        return ordinal >= 0 && ordinal < endpoints.size() ? endpoints.get(ordinal) : null;
    }

    /** Resolve every endpoint's default facing for {@code facing}; an endpoint with no valid default is omitted. */
    public Map<SideConfigEndpoint, Direction> resolveDefaults(Direction facing) {
        // Keyed by identity, so callers must look up with the same endpoint instances that
        // endpoints() lists; an equal but distinct endpoint misses. Iteration order is not
        // registration order.
        Map<SideConfigEndpoint, Direction> out = new IdentityHashMap<>();
        for (SideConfigEndpoint e : endpoints) {
            FacingRelative def = defaults.get(e);
            Direction d = def == null ? null : def.resolve(facing);
            if (d != null) {
                out.put(e, d);
            }
        }
        return out;
    }

    public static Builder builder(BlockEntityType<?> beType) {
        return new Builder(beType);
    }

    /** Builder preserving endpoint registration order. */
    public static final class Builder {

        private final BlockEntityType<?> beType;
        private final List<SideConfigEndpoint> endpoints = new ArrayList<>();
        private final Map<SideConfigEndpoint, FacingRelative> defaults = new HashMap<>();

        private Builder(BlockEntityType<?> beType) {
            // Fails at builder creation rather than at build() if the type is null.
            this.beType = Objects.requireNonNull(beType);
        }

        /** Register an endpoint with a facing-relative default. */
        public Builder endpoint(SideConfigEndpoint e, FacingRelative def) {
            Objects.requireNonNull(e);
            Objects.requireNonNull(def);
            // Registering one endpoint twice lists it at two ordinals, while defaults keeps only
            // the later facing for both.
            endpoints.add(e);
            defaults.put(e, def);
            return this;
        }

        /** Register an endpoint with a fixed absolute default side. */
        public Builder endpoint(SideConfigEndpoint e, Direction absolute) {
            return endpoint(e, new FacingRelative.Absolute(absolute));
        }

        public SideConfigSpec build() {
            return new SideConfigSpec(beType, endpoints, defaults);
        }
    }
}
