package com.sylenix.correspondence.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Shared base for the body-build model variants on the Postman
 * ({@link PostmanModel} and {@link PostmanModelFemale}). The
 * {@link PostmanRenderer} swaps which one it renders based on
 * {@link PostmanRenderState#bodyBuild}.
 */
public abstract class PostmanHumanoidModel extends HumanoidModel<PostmanRenderState> {

    /**
     * This common supertype lets either body-build model sit in the renderer's model field and in
     * bakedModels.
     */
    protected PostmanHumanoidModel(ModelPart root) {
        super(root);
    }
}
