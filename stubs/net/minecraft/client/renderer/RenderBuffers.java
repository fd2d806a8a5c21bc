// Stand-in for the host's net.minecraft.client.renderer.RenderBuffers, written from this project's calls.
package net.minecraft.client.renderer;

/** The client's buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
