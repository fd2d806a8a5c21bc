package com.sylenix.correspondence.client;

import com.sylenix.npc.entity.BodyBuild;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

/**
 * Postman render state. {@link #bodyBuild} selects the model variant and
 * {@link #textureId} the skin; both are filled in by
 * {@link PostmanRenderer} during {@code extractRenderState}.
 */
public final class PostmanRenderState extends HumanoidRenderState {

    /** Body-build selector. DEFAULT for all non-variant Postmen. */
    public BodyBuild bodyBuild = BodyBuild.DEFAULT;

    /**
     * The skin texture this Postman renders with — the variant's own texture
     * when its {@code variantId} resolves in the registry, else
     * {@code textures/entity/postman/m_01.png}.
     */
    public Identifier textureId =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/postman/m_01.png");
}
