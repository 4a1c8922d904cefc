// Stand-in for the host's MultiBufferSource: written from this mod's calls, not the real host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType renderType);

	/** One buffer per render type, filled until the batch ends; ending it hands the mesh over and starts afresh. */
	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
		private final Map<String, Integer> endedVertices = new LinkedHashMap<>();

		/** The vertices of every batch ended since the last clear, summed by render type name. */
		public Map<String, Integer> endedVertices() {
			return endedVertices;
		}

		public void clearEnded() {
			endedVertices.clear();
		}

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return startedBuilders.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
		}

		public void endBatch() {
			for (RenderType type : new ArrayList<>(startedBuilders.keySet()))
				endBatch(type);
		}

		public void endBatch(RenderType renderType) {
			BufferBuilder builder = startedBuilders.remove(renderType);
			if (builder == null)
				return;
			MeshData mesh = builder.build();
			if (mesh != null) {
				endedVertices.merge(renderType.name(), mesh.vertexCount(), Integer::sum);
				BufferUploader.drawWithShader(mesh);
			}
		}
	}
}
