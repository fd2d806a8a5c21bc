package com.sylenix.tier.t2_steam.client.render;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/** Standalone model keys for the four pipe-arrow overlay models. */
public final class PipeArrowModels {
    private PipeArrowModels() {}

    /**
     * Callers look models up by these exact key instances, so each one must be the same object
     * that register() binds.
     */
    public static final StandaloneModelKey<BlockStateModelPart> INPUT         = new StandaloneModelKey<>(debugName("pipe_arrow_overlay_input"));
    public static final StandaloneModelKey<BlockStateModelPart> OUTPUT        = new StandaloneModelKey<>(debugName("pipe_arrow_overlay_output"));
    public static final StandaloneModelKey<BlockStateModelPart> BIDIRECTIONAL = new StandaloneModelKey<>(debugName("pipe_arrow_overlay_bidirectional"));
    public static final StandaloneModelKey<BlockStateModelPart> DISCONNECTED  = new StandaloneModelKey<>(debugName("pipe_arrow_overlay_disconnected"));

    /**
     * Builds a name used only as a debug label, e.g. "pipe_arrow_overlay_input" becomes
     * "sylenix:pipe_arrow_overlay_input".
     */
    private static ModelDebugName debugName(String path) {
        final String full = "sylenix:" + path;
        return () -> full;
    }

    /**
     * Binds each key to the model of the same name under sylenix:block/. A key not bound here
     * has no model behind it at lookup.
     */
    public static void register(ModelEvent.RegisterStandalone event) {
        event.register(INPUT,
            SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath("sylenix", "block/pipe_arrow_overlay_input")));
        event.register(OUTPUT,
            SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath("sylenix", "block/pipe_arrow_overlay_output")));
        event.register(BIDIRECTIONAL,
            SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath("sylenix", "block/pipe_arrow_overlay_bidirectional")));
        event.register(DISCONNECTED,
            SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath("sylenix", "block/pipe_arrow_overlay_disconnected")));
    }
}
