package com.sylenix.platform.transfer.sideconfig;

import net.minecraft.core.Direction;

/**
 * Button-id codec for a side-config tab.
 *
 * <p>Layout for {@code faces} = 6:
 * <pre>
 *   BUTTON_RESET = 99
 *   BUTTON_BASE  = 100 .. (100 + 6*16 - 1)  = 100..195   (per-face × per-endpoint assign)
 *   BUTTON_ENDPOINT_DISABLE_BASE = 300..319               (per-endpoint disable)
 * </pre>
 * Per-face encoding is {@code BUTTON_BASE + face.ordinal() * FACE_STRIDE + endpointOrdinal};
 * a row-disable button per face uses {@link #ENDPOINT_DISABLED} as the endpointOrdinal slot.
 */
public final class SideConfigMenu {

    public static final int BUTTON_RESET = 99;
    public static final int BUTTON_BASE = 100;
    public static final int BUTTON_END = 300;
    /**
     * Each face gets 16 ids: endpoint ordinals 0..14 plus the row-wipe sentinel 15. Six faces
     * occupy ids 100..195.
     */
    public static final int FACE_STRIDE = 16;

    /** Sentinel endpoint-ordinal value used by per-row wipe buttons. Must not collide with a real
     * endpoint: slot 15 is reserved here, and any real endpoint enum must keep
     * its ordinal {@code < FACE_STRIDE - 1}. */
    public static final int ENDPOINT_DISABLED = 15;

    /** Per-endpoint master-disable button range. Ids
     * {@code BUTTON_ENDPOINT_DISABLE_BASE + endpoint.ordinal()} hit a single endpoint
     * regardless of which face it was on. */
    public static final int BUTTON_ENDPOINT_DISABLE_BASE = 300;
    /**
     * Covers endpoint ordinals 0..19. It starts where the per-face range ends (BUTTON_END is
     * exclusive), so the two ranges never overlap.
     */
    public static final int BUTTON_ENDPOINT_DISABLE_END = 320; // exclusive

    private SideConfigMenu() {}

    public static int encode(Direction face, int endpointOrdinal) {
        // Example: encode(SOUTH, 2) = 100 + 3*16 + 2 = 150, and decoding 150 gives back SOUTH and
        // 2. An ordinal of 16 or more would spill into the next face.
        return BUTTON_BASE + face.ordinal() * FACE_STRIDE + endpointOrdinal;
    }

    public static int encodeDisabled(Direction face) {
        return encode(face, ENDPOINT_DISABLED);
    }

    public static boolean isResetButton(int buttonId) {
        return buttonId == BUTTON_RESET;
    }

    public static int encodeEndpointDisable(int endpointOrdinal) {
        return BUTTON_ENDPOINT_DISABLE_BASE + endpointOrdinal;
    }

    public static boolean isEndpointDisableButton(int buttonId) {
        return buttonId >= BUTTON_ENDPOINT_DISABLE_BASE && buttonId < BUTTON_ENDPOINT_DISABLE_END;
    }

    public static boolean isSideConfigButton(int buttonId) {
        return buttonId == BUTTON_RESET
                || (buttonId >= BUTTON_BASE && buttonId < BUTTON_END)
                || isEndpointDisableButton(buttonId);
    }

    /** Face decoded from a {@link #encode(Direction, int)}-shaped id, or {@code null} if not in range. */
    public static Direction faceOf(int buttonId) {
        if (buttonId < BUTTON_BASE || buttonId >= BUTTON_END) return null;
        int faceOrd = (buttonId - BUTTON_BASE) / FACE_STRIDE;
        // Ids 196..299 pass the range check but lie past the sixth face, so they decode to null.
        return faceOrd < 0 || faceOrd >= 6 ? null : Direction.values()[faceOrd];
    }

    public static int endpointOrdinalOf(int buttonId) {
        // Only meaningful for ids that faceOf accepts; nothing is range-checked here.
        return (buttonId - BUTTON_BASE) % FACE_STRIDE;
    }

    /**
     * Apply a button click to {@code config}. Returns {@code true} if the button was handled.
     * {@code facing} is only used when {@link #BUTTON_RESET} triggers
     * {@link SideConfig#resetToDefaults(Direction)}.
     */
    public static boolean handle(SideConfig config, int buttonId, Direction facing) {
        if (isResetButton(buttonId)) {
            config.resetToDefaults(facing);
            return true;
        }
        if (isEndpointDisableButton(buttonId)) {
            int ord = buttonId - BUTTON_ENDPOINT_DISABLE_BASE;
            var endpoint = config.spec().byOrdinal(ord);
            // An ordinal with no endpoint in the spec is reported as unhandled.
            if (endpoint == null) return false;
            // Disabled: the endpoint stays in the spec but resolves to no face.
            config.set(endpoint, null);
            return true;
        }
        if (buttonId >= BUTTON_BASE && buttonId < BUTTON_END) {
            var face = faceOf(buttonId);
            if (face == null) return false;
            int endpointOrd = endpointOrdinalOf(buttonId);
            // The row-wipe sentinel is checked before the endpoint lookup, so ordinal 15 is never
            // resolved as a real endpoint.
            if (endpointOrd == ENDPOINT_DISABLED) {
                config.clearFace(face);
                return true;
            }
            var endpoint = config.spec().byOrdinal(endpointOrd);
            if (endpoint == null) return false;
            config.set(endpoint, face);
            return true;
        }
        return false;
    }
}
