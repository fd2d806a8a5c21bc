package com.sylenix.platform.client.render.obj;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelDebugName;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Typed {@link StandaloneModelKey}s for every OBJ model in the
 * standalone registry. Each key's debug name is
 * {@code sylenix:<model name>}.
 */
public final class ObjModelKeys {

    private ObjModelKeys() {}

    /**
     * The result becomes sylenix:<path>, for example "millstone_runner" gives
     * "sylenix:millstone_runner". The lambda captures the joined string, so every call returns
     * the same value.
     */
    static ModelDebugName debugName(String path) {
        String full = "sylenix:" + path;
        return () -> full;
    }

    public static final StandaloneModelKey<BlockStateModelPart> MILLSTONE_RUNNER =
            new StandaloneModelKey<>(debugName("millstone_runner"));

    /** Edge runner wheel disc. */
    public static final StandaloneModelKey<BlockStateModelPart> EDGE_RUNNER_WHEEL =
            new StandaloneModelKey<>(debugName("edge_runner_wheel_disc"));

    /** Edge runner shaft. */
    public static final StandaloneModelKey<BlockStateModelPart> EDGE_RUNNER_SHAFT =
            new StandaloneModelKey<>(debugName("edge_runner_shaft"));

    public static final StandaloneModelKey<BlockStateModelPart> SMALL_WATER_WHEEL =
            new StandaloneModelKey<>(debugName("small_water_wheel"));

    public static final StandaloneModelKey<BlockStateModelPart> MEDIUM_WATER_WHEEL =
            new StandaloneModelKey<>(debugName("medium_water_wheel"));

    public static final StandaloneModelKey<BlockStateModelPart> LARGE_WATER_WHEEL =
            new StandaloneModelKey<>(debugName("large_water_wheel"));

    /** Small windmill rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> SMALL_WINDMILL_ROTOR =
            new StandaloneModelKey<>(debugName("small_windmill_rotor"));

    /** Medium windmill rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> MEDIUM_WINDMILL_ROTOR =
            new StandaloneModelKey<>(debugName("medium_windmill_rotor"));

    /** Large windmill rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> LARGE_WINDMILL_ROTOR =
            new StandaloneModelKey<>(debugName("large_windmill_rotor"));

    /** Small windmill damaged rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> SMALL_WINDMILL_DAMAGED_ROTOR =
            new StandaloneModelKey<>(debugName("small_windmill_damaged_rotor"));

    /** Medium windmill damaged rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> MEDIUM_WINDMILL_DAMAGED_ROTOR =
            new StandaloneModelKey<>(debugName("medium_windmill_damaged_rotor"));

    /** Large windmill damaged rotor. */
    public static final StandaloneModelKey<BlockStateModelPart> LARGE_WINDMILL_DAMAGED_ROTOR =
            new StandaloneModelKey<>(debugName("large_windmill_damaged_rotor"));

    /** Steam engine flywheel. */
    public static final StandaloneModelKey<BlockStateModelPart> STEAM_ENGINE_FLYWHEEL =
            new StandaloneModelKey<>(debugName("steam_engine_flywheel"));

    /** Name parts combined into the locomotive model names
     * (frame size, livery and chimney style). */
    private static final String[] FRAME_SLUGS = {"small", "standard", "large"};
    /**
     * Array order fixes index meaning: livery index 2 is always forest_green in the body, wheel,
     * piston-rod and chimney arrays. Reordering or resizing changes which key an index selects.
     */
    private static final String[] LIVERY_SLUGS = {
            "brass_trim_black", "russet_red", "forest_green", "polished_brass"};
    /**
     * The slug arrays must stay declared above the locomotive arrays, whose sizes read their
     * lengths during static initialisation.
     */
    private static final String[] CHIMNEY_SLUGS = {"tall_stovepipe", "squat_wide", "bell_funnel"};

    /** Body registry, indexed [frame_size][livery]. All entries
     * non-null. */
    public static final StandaloneModelKey<BlockStateModelPart>[][] LOCOMOTIVE_BODY =
            new StandaloneModelKey[FRAME_SLUGS.length][LIVERY_SLUGS.length];
    /** Per-livery wheel registry, indexed [livery]. */
    public static final StandaloneModelKey<BlockStateModelPart>[] LOCOMOTIVE_WHEEL =
            new StandaloneModelKey[LIVERY_SLUGS.length];
    /** Per-livery piston-rod registry, indexed [livery]. */
    public static final StandaloneModelKey<BlockStateModelPart>[] LOCOMOTIVE_PISTON_ROD =
            new StandaloneModelKey[LIVERY_SLUGS.length];
    /** Per-livery chimney registry, indexed [chimneyIdx][livery]. */
    public static final StandaloneModelKey<BlockStateModelPart>[][] LOCOMOTIVE_CHIMNEY =
            new StandaloneModelKey[CHIMNEY_SLUGS.length][LIVERY_SLUGS.length];

    static {
        // Body debug names are locomotive_body_<frame>_<livery>. For example, [1][2] gives
        // sylenix:locomotive_body_standard_forest_green. Twelve keys in total (3 × 4).
        for (int f = 0; f < FRAME_SLUGS.length; f++) {
            for (int l = 0; l < LIVERY_SLUGS.length; l++) {
                LOCOMOTIVE_BODY[f][l] = new StandaloneModelKey<>(
                        debugName("locomotive_body_" + FRAME_SLUGS[f] + "_" + LIVERY_SLUGS[l]));
            }
        }
        // One key per livery, four in total.
        for (int l = 0; l < LIVERY_SLUGS.length; l++) {
            LOCOMOTIVE_WHEEL[l] = new StandaloneModelKey<>(
                    debugName("locomotive_wheel_" + LIVERY_SLUGS[l]));
        }
        for (int l = 0; l < LIVERY_SLUGS.length; l++) {
            LOCOMOTIVE_PISTON_ROD[l] = new StandaloneModelKey<>(
                    debugName("locomotive_piston_rod_" + LIVERY_SLUGS[l]));
        }
        // Twelve keys (3 chimney styles × 4 liveries). For example, [0][3] gives
        // sylenix:locomotive_chimney_tall_stovepipe_polished_brass.
        for (int c = 0; c < CHIMNEY_SLUGS.length; c++) {
            for (int l = 0; l < LIVERY_SLUGS.length; l++) {
                LOCOMOTIVE_CHIMNEY[c][l] = new StandaloneModelKey<>(
                        debugName("locomotive_chimney_" + CHIMNEY_SLUGS[c] + "_" + LIVERY_SLUGS[l]));
            }
        }
    }

    /**
     * These accessors return the backing arrays themselves. Callers must not write to them, or the
     * paths built from them stop matching the key debug names fixed above.
     */
    static String[] frameSlugs() { return FRAME_SLUGS; }
    static String[] liverySlugs() { return LIVERY_SLUGS; }
    static String[] chimneySlugs() { return CHIMNEY_SLUGS; }
}
