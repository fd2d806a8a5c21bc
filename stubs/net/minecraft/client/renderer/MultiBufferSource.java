// Stand-in for the host's net.minecraft.client.renderer.MultiBufferSource, written from this project's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Hands out a vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The host's buffers: consumers drop what they get; endBatch does nothing. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROP = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return DROP;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
