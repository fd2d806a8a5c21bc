package com.sylenix.npc.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Shared base class for worker models: a vanilla {@link HumanoidModel}
 * bound to {@link WorkerRenderState}.
 */
public abstract class WorkerHumanoidModel extends HumanoidModel<WorkerRenderState> {

    /**
     * The DEFAULT and SLIM models share this type, so the renderer can swap between them.
     */
    protected WorkerHumanoidModel(ModelPart root) {
        super(root);
    }
}
