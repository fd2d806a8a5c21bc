package com.sylenix.platform.transfer.sideconfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * Stateless scan over a {@link SideConfig}: for each face, detect whether the assigned
 * endpoints simultaneously want IN and OUT of the same kind. When detected, callers can paint
 * the face red and surface a warning.
 *
 * <p>Only ITEM and FLUID kinds are checked; GAS endpoints are ignored.
 */
public final class SideConfigConflictDetector {

    private SideConfigConflictDetector() {}

    /**
     * @return map from {@link Direction} to the kind of conflict; faces with no conflict are
     *         omitted. An item conflict takes precedence over a fluid conflict on the same face.
     */
    public static Map<Direction, ConflictKind> detect(SideConfig config) {
        // Indexed by Role ordinal, so the [0]=IN, [1]=OUT layout holds only while Role declares IN
        // before OUT.
        Map<Direction, boolean[]> itemRoles = new EnumMap<>(Direction.class);   // [0]=IN, [1]=OUT
        Map<Direction, boolean[]> fluidRoles = new EnumMap<>(Direction.class);

        for (var e : config.spec().endpoints()) {
            var face = config.directionFor(e);
            if (face == null) continue;
            // The switch is exhaustive over Kind, so adding a Kind constant forces a case here.
            Map<Direction, boolean[]> bucket = switch (e.kind()) {
                case ITEM -> itemRoles;
                case FLUID -> fluidRoles;
                case GAS -> null; // GAS never produces a conflict
            };
            if (bucket == null) continue;
            boolean[] roles = bucket.computeIfAbsent(face, k -> new boolean[2]);
            roles[e.role().ordinal()] = true;
        }

        Map<Direction, ConflictKind> out = new EnumMap<>(Direction.class);
        // Items are recorded first so the fluid merge below can keep them.
        for (var entry : itemRoles.entrySet()) {
            var f = entry.getValue();
            if (f[SideConfigEndpoint.Role.IN.ordinal()] && f[SideConfigEndpoint.Role.OUT.ordinal()]) {
                out.put(entry.getKey(), ConflictKind.ITEM_IN_OUT);
            }
        }
        for (var entry : fluidRoles.entrySet()) {
            var f = entry.getValue();
            if (f[SideConfigEndpoint.Role.IN.ordinal()] && f[SideConfigEndpoint.Role.OUT.ordinal()]) {
                // The merge keeps an existing ITEM_IN_OUT. A face with both item and fluid IN+OUT
                // reports only ITEM_IN_OUT.
                out.merge(entry.getKey(), ConflictKind.FLUID_IN_OUT, (a, b) -> a);
            }
        }
        return out;
    }

    public enum ConflictKind {
        ITEM_IN_OUT,
        FLUID_IN_OUT
    }
}
