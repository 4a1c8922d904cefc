// Stand-in for the host's VertexConsumer: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int red, int green, int blue, int alpha);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setUv1(int u, int v);

	VertexConsumer setUv2(int u, int v);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
		Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
		return addVertex(p.x(), p.y(), p.z());
	}

	default VertexConsumer setColor(float red, float green, float blue, float alpha) {
		return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
	}

	default VertexConsumer setColor(int argb) {
		return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
	}

	default VertexConsumer setOverlay(int overlay) {
		return setUv1(overlay & 65535, overlay >> 16 & 65535);
	}

	default VertexConsumer setLight(int light) {
		return setUv2(light & 65535, light >> 16 & 65535);
	}

	/** Appends one full vertex (used by ModelPart when it renders its cubes). */
	default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
		addVertex(x, y, z);
		setColor(color);
		setUv(u, v);
		setOverlay(overlay);
		setLight(light);
		setNormal(nx, ny, nz);
	}
}
