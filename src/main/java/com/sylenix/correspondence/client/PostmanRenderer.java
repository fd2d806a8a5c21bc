package com.sylenix.correspondence.client;

import com.sylenix.correspondence.CorrespondenceFacade;
import com.sylenix.correspondence.entity.PostmanEntity;
import com.sylenix.npc.entity.BodyBuild;
import com.sylenix.npc.entity.WorkerVariant;
import com.sylenix.npc.registry.WorkerVariantRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Renderer for {@link PostmanEntity}. Both body-build model variants are
 * baked up front and held in {@link #bakedModels}; each frame the model
 * matching {@link PostmanRenderState#bodyBuild} is swapped in before
 * delegating to super. The variant's body build and texture are resolved
 * through {@link WorkerVariantRegistry}, with a fallback texture when the
 * variant is unknown.
 */
public final class PostmanRenderer
        extends MobRenderer<PostmanEntity, PostmanRenderState, PostmanHumanoidModel> {

    /** Fallback skin, used when the Postman's variant does not resolve. */
    private static final Identifier FALLBACK_TEXTURE =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/postman/m_01.png");

    /** Pre-baked model per body build. */
    private final Map<BodyBuild, PostmanHumanoidModel> bakedModels = new EnumMap<>(BodyBuild.class);

    public PostmanRenderer(EntityRendererProvider.Context ctx) {
        // The model passed to super is the DEFAULT variant, and 0.5f is the shadow radius.
        super(ctx, new PostmanModel(ctx.bakeLayer(PostmanModel.LAYER)), 0.5f);
        // The model passed to super() serves as the DEFAULT variant.
        bakedModels.put(BodyBuild.DEFAULT, this.model);
        // Only DEFAULT and SLIM get baked models, and SLIM uses the female model.
        bakedModels.put(BodyBuild.SLIM, new PostmanModelFemale(ctx.bakeLayer(PostmanModelFemale.LAYER)));
    }

    /**
     * Swaps in the model matching the state's body build before rendering.
     */
    @Override
    public void submit(PostmanRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState camera) {
        // this.model is shared by every postman this renderer draws, so the swap must happen
        // before each super.submit.
        PostmanHumanoidModel swap = bakedModels.get(state.bodyBuild);
        // A build with no baked model leaves this.model as whichever model the previous submit
        // set, which is not necessarily DEFAULT.
        if (swap != null) this.model = swap;
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    @Override
    public Identifier getTextureLocation(PostmanRenderState state) {
        // The texture comes from extractRenderState, so it matches the body build chosen for the
        // same frame.
        return state.textureId;
    }

    @Override
    public PostmanRenderState createRenderState() {
        return new PostmanRenderState();
    }

    @Override
    public void extractRenderState(PostmanEntity postman, PostmanRenderState state, float partialTick) {
        super.extractRenderState(postman, state, partialTick);
        // Copied from the entity so the model can use the riding pose while the postman is
        // mounted.
        state.isPassenger = postman.isPassenger();
        // Fixed arm defaults: right-handed, no arm poses.
        state.mainArm = HumanoidArm.RIGHT;
        state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        state.leftArmPose = HumanoidModel.ArmPose.EMPTY;

        // An unresolved variant falls back to the default build and texture.
        Optional<WorkerVariant> variantOpt = WorkerVariantRegistry.get(postman.variantId());
        // The variant is looked up from the registry every time render state is extracted.
        if (variantOpt.isPresent()) {
            WorkerVariant variant = variantOpt.get();
            state.bodyBuild = variant.bodyBuild();
            state.textureId = variant.texture();
        } else {
            state.bodyBuild = BodyBuild.DEFAULT;
            state.textureId = FALLBACK_TEXTURE;
        }

        // The off hand is reset to empty whenever the postman's mail check fails. The letter
        // therefore disappears once the postman is drained or has no deliveries and no returns
        // left.
        ItemStack offHandVisual = ItemStack.EMPTY;
        // The check needs a manifest, a postman that is not drained, and at least one delivery or
        // one return.
        if (postman.manifest() != null && !postman.drained()
                && (!postman.manifest().deliveries().isEmpty() || !postman.manifest().returns().isEmpty())) {
            offHandVisual = new ItemStack(CorrespondenceFacade.SEALED_LETTER.get());
        }
        // Show a sealed letter in the off hand while the postman still carries mail.
        postman.setItemSlot(EquipmentSlot.OFFHAND, offHandVisual);
    }
}
