package com.sylenix.npc.client;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Empty {@link HumanoidRenderState} for the {@link FactorModel}-based renderer.
 *
 * <p>Unlike {@link WorkerRenderState} it carries no per-entity SyleNix
 * state (variant, mood, role).
 */
public final class FactorRenderState extends HumanoidRenderState {
}
