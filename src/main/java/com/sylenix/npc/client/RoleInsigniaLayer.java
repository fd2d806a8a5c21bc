/*
 * Draws a role marker over a worker. The render state's role byte is turned back into a
 * WorkerRole: supervisors get a hard hat attached to the head, and managers and treasurers get a
 * clipboard or apron attached to the body. The three insignia models are baked once in the
 * constructor and reused every frame. Both helpers push the pose, apply the parent model's root
 * and part transforms, draw the cutout model and then pop, so the marker follows the current
 * parent model's animation without changing the pose seen by later layers.
 */
package com.sylenix.npc.client;

import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.client.role.ManagerClipboardModel;
import com.sylenix.npc.client.role.SupervisorHardHatModel;
import com.sylenix.npc.client.role.TreasurerApronModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

/**
 * Renders the right hat/clipboard/apron insignia model on top of workers with
 * the matching {@link WorkerRole}. Insignia models re-use the parent's pose
 * so they move with the body. Other roles and unknown ordinals render nothing.
 */
public final class RoleInsigniaLayer
        extends RenderLayer<WorkerRenderState, WorkerHumanoidModel> {

    private static final Identifier HARD_HAT_TEX =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/worker/role/hard_hat.png");
    private static final Identifier CLIPBOARD_TEX =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/worker/role/clipboard.png");
    private static final Identifier APRON_TEX =
            Identifier.fromNamespaceAndPath("sylenix", "textures/entity/worker/role/apron.png");

    private final SupervisorHardHatModel hardHat;
    private final ManagerClipboardModel clipboard;
    private final TreasurerApronModel apron;

    public RoleInsigniaLayer(
            RenderLayerParent<WorkerRenderState, WorkerHumanoidModel> parent,
            EntityRendererProvider.Context ctx) {
        super(parent);
        this.hardHat = new SupervisorHardHatModel(ctx.bakeLayer(SupervisorHardHatModel.LAYER));
        this.clipboard = new ManagerClipboardModel(ctx.bakeLayer(ManagerClipboardModel.LAYER));
        this.apron = new TreasurerApronModel(ctx.bakeLayer(TreasurerApronModel.LAYER));
    }

    @Override
    public void submit(
            PoseStack pose, SubmitNodeCollector col, int light,
            WorkerRenderState state, float yRot, float xRot) {
        // Dispatch on the raw byte ordinal. Out-of-range ordinals silently
        // render nothing instead of throwing on every frame.
        WorkerRole[] roles = WorkerRole.values();
        // The renderer stores the ordinal as a signed byte, so masking with 0xFF reads it back as
        // unsigned. For example, byte -1 becomes 255, which fails the bounds check and draws
        // nothing.
        int ord = state.role & 0xFF;
        if (ord < 0 || ord >= roles.length) return;
        WorkerRole role = roles[ord];
        // Roles other than these three match no case and draw nothing.
        switch (role) {
            case SUPERVISOR -> renderHead(pose, col, light, state, hardHat, HARD_HAT_TEX);
            case MANAGER    -> renderBody(pose, col, light, state, clipboard, CLIPBOARD_TEX);
            case TREASURER  -> renderBody(pose, col, light, state, apron, APRON_TEX);
        }
    }

    private void renderHead(
            PoseStack pose, SubmitNodeCollector col, int light, WorkerRenderState state,
            EntityModel<WorkerRenderState> insignia, Identifier tex) {
        WorkerHumanoidModel host = getParentModel();
        pose.pushPose();
        // The root transform comes first and then the head transform, so the hat picks up both the
        // model's placement and the head yaw and pitch set in setupAnim.
        host.root().translateAndRotate(pose);
        host.translateToHead(pose);
        renderColoredCutoutModel(insignia, tex, pose, col, light, state, 0xFFFFFFFF, 0);
        pose.popPose();
    }

    private void renderBody(
            PoseStack pose, SubmitNodeCollector col, int light, WorkerRenderState state,
            EntityModel<WorkerRenderState> insignia, Identifier tex) {
        WorkerHumanoidModel host = getParentModel();
        pose.pushPose();
        host.root().translateAndRotate(pose);
        host.body.translateAndRotate(pose);
        // The colour 0xFFFFFFFF is opaque white, so the texture is drawn untinted.
        renderColoredCutoutModel(insignia, tex, pose, col, light, state, 0xFFFFFFFF, 0);
        pose.popPose();
    }
}
