// Stand-in for the host's net.minecraft.client.renderer.state.level.CameraRenderState, written from this project's calls.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** The camera of this frame: position, block position and orientation. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public Quaternionf orientation = new Quaternionf();
    public boolean initialized;
}
