// Stand-in for the host's MeshData: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) implements AutoCloseable {
	@Override
	public void close() {
	}
}
