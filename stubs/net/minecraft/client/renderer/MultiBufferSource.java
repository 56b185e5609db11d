// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): hands out a buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    /** A buffer source writing every render type into one builder; ending the batch draws nothing. */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return builder;
        }

        public void m_109911_() {
        }
    }
}
