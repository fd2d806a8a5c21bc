// Stand-in for the host's net.minecraft.client.renderer.entity.state.LivingEntityRenderState, written from this project's calls.
package net.minecraft.client.renderer.entity.state;

/** Render state of a living entity: body and look angles, walk animation, size. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public float ageScale = 1.0F;
    public float deathTime;
    public boolean isBaby;
    public boolean isUpsideDown;
    public boolean hasRedOverlay;
}
