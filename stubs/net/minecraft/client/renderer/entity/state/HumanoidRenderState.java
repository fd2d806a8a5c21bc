// Stand-in for the host's net.minecraft.client.renderer.entity.state.HumanoidRenderState, written from this project's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;

/** Render state of a biped: main arm, arm poses, crouching and swing. */
public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public boolean isCrouching;
    public float attackTime;
    public float swimAmount;
}
