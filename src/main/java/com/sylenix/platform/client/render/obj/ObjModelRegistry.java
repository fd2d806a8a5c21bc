package com.sylenix.platform.client.render.obj;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Collects every standalone OBJ model into the
 * {@link net.neoforged.neoforge.client.event.ModelEvent.RegisterStandalone}
 * registry.
 *
 * <p>The wrapper format is the trivial
 * {@link SimpleUnbakedStandaloneModel#simpleModelWrapper}: one entry
 * per OBJ.
 */
public final class ObjModelRegistry {

    private ObjModelRegistry() {}

    public static void register(ModelEvent.RegisterStandalone event) {
        // Each model path is "block/" plus the key's debug-name path, so the identifier is
        // sylenix:block/<name>. The key's debug name leaves out "block/".
        registerObj(event, ObjModelKeys.MILLSTONE_RUNNER,
                "block/millstone_runner");
        registerObj(event, ObjModelKeys.EDGE_RUNNER_WHEEL,
                "block/edge_runner_wheel_disc");
        registerObj(event, ObjModelKeys.EDGE_RUNNER_SHAFT,
                "block/edge_runner_shaft");
        registerObj(event, ObjModelKeys.SMALL_WATER_WHEEL,
                "block/small_water_wheel");
        registerObj(event, ObjModelKeys.MEDIUM_WATER_WHEEL,
                "block/medium_water_wheel");
        registerObj(event, ObjModelKeys.LARGE_WATER_WHEEL,
                "block/large_water_wheel");
        registerObj(event, ObjModelKeys.SMALL_WINDMILL_ROTOR,
                "block/small_windmill_rotor");
        registerObj(event, ObjModelKeys.MEDIUM_WINDMILL_ROTOR,
                "block/medium_windmill_rotor");
        registerObj(event, ObjModelKeys.LARGE_WINDMILL_ROTOR,
                "block/large_windmill_rotor");
        registerObj(event, ObjModelKeys.SMALL_WINDMILL_DAMAGED_ROTOR,
                "block/small_windmill_damaged_rotor");
        registerObj(event, ObjModelKeys.MEDIUM_WINDMILL_DAMAGED_ROTOR,
                "block/medium_windmill_damaged_rotor");
        registerObj(event, ObjModelKeys.LARGE_WINDMILL_DAMAGED_ROTOR,
                "block/large_windmill_damaged_rotor");
        registerObj(event, ObjModelKeys.STEAM_ENGINE_FLYWHEEL,
                "block/steam_engine_flywheel");
        // Locomotive: 3 frame sizes × 4 liveries (body) + 4 wheel + 4
        // piston_rod + 3 chimneys × 4 liveries = 12 + 4 + 4 + 12 = 32
        // models. Iteration bounds derive from the slug arrays.
        String[] frames = ObjModelKeys.frameSlugs();
        String[] liveries = ObjModelKeys.liverySlugs();
        String[] chimneys = ObjModelKeys.chimneySlugs();
        // These bounds come from the same slug arrays that sized the key arrays, so every index
        // stays in range and each locomotive key is registered exactly once.
        for (int f = 0; f < frames.length; f++) {
            for (int l = 0; l < liveries.length; l++) {
                // For example, f=0 and l=1 registers
                // sylenix:block/locomotive_body_small_russet_red.
                registerObj(event, ObjModelKeys.LOCOMOTIVE_BODY[f][l],
                        "block/locomotive_body_" + frames[f] + "_" + liveries[l]);
            }
        }
        // Wheel and piston rod share one loop because both are indexed by livery alone.
        for (int l = 0; l < liveries.length; l++) {
            registerObj(event, ObjModelKeys.LOCOMOTIVE_WHEEL[l],
                    "block/locomotive_wheel_" + liveries[l]);
            registerObj(event, ObjModelKeys.LOCOMOTIVE_PISTON_ROD[l],
                    "block/locomotive_piston_rod_" + liveries[l]);
        }
        for (int c = 0; c < chimneys.length; c++) {
            for (int l = 0; l < liveries.length; l++) {
                // c is the outer index here, matching the [chimneyIdx][livery] layout of
                // LOCOMOTIVE_CHIMNEY.
                registerObj(event, ObjModelKeys.LOCOMOTIVE_CHIMNEY[c][l],
                        "block/locomotive_chimney_" + chimneys[c] + "_" + liveries[l]);
            }
        }
    }

    private static void registerObj(ModelEvent.RegisterStandalone event,
                                    StandaloneModelKey<BlockStateModelPart> key,
                                    String path) {
        // Each OBJ is wrapped as a simple standalone model under the sylenix namespace, with
        // one entry per key.
        event.register(key,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(
                        Identifier.fromNamespaceAndPath("sylenix", path)));
    }
}
