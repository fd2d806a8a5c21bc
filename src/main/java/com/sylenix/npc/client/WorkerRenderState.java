package com.sylenix.npc.client;

import com.sylenix.npc.entity.BodyBuild;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

/**
 * Render-time state for one worker. Every field has a default, so a state never filled from a
 * worker still renders.
 */
public final class WorkerRenderState extends HumanoidRenderState {
    /**
     * Starts as CONTENT until the renderer sets the real mood.
     */
    public WorkerMood mood = WorkerMood.CONTENT;
    /** Body build of the worker being rendered. */
    public BodyBuild bodyBuild = BodyBuild.DEFAULT;
    /**
     * Texture id for the worker. Defaults to {@code default_male.png} so a state that never
     * sees a real worker still picks a valid texture.
     */
    public Identifier textureId = Identifier.fromNamespaceAndPath("sylenix", "textures/entity/worker/default_male.png");
    /**
     * The worker's role byte. Defaults to 0.
     */
    public byte role = 0;
}
