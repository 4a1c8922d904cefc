// Stand-in for the host's BufferBuilder: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

/** Counts the vertices written to it; nothing is uploaded anywhere. */
public class BufferBuilder implements VertexConsumer {
	private final VertexFormat.Mode mode;
	private final VertexFormat format;
	private int vertices;
	private boolean building = true;

	public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
		this.mode = mode;
		this.format = format;
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		if (!building)
			throw new IllegalStateException("Not building!");
		vertices++;
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		return this;
	}

	/** The finished mesh, or null when no vertex was written. */
	public MeshData build() {
		if (!building)
			throw new IllegalStateException("Not building!");
		building = false;
		return vertices == 0 ? null : new MeshData(mode, format, vertices);
	}

	public MeshData buildOrThrow() {
		MeshData mesh = build();
		if (mesh == null)
			throw new IllegalStateException("BufferBuilder was empty");
		return mesh;
	}
}
