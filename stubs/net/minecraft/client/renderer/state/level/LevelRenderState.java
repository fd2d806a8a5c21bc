// Stand-in for the host's net.minecraft.client.renderer.state.level.LevelRenderState, written from this project's calls:
// what RenderLevelStageEvent.getLevelRenderState() hands the project's level-stage listeners.
package net.minecraft.client.renderer.state.level;

/** What the world draw extracted for this frame; the project reads the camera from it. */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
