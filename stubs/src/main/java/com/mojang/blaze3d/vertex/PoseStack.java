// Stand-in for the host's PoseStack: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A real matrix stack: each entry holds a pose matrix and its normal matrix. */
public class PoseStack {
	private final Deque<Pose> poseStack = new ArrayDeque<>();

	public PoseStack() {
		poseStack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void translate(float x, float y, float z) {
		poseStack.getLast().pose.translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		Pose pose = poseStack.getLast();
		pose.pose.scale(x, y, z);
		if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
			if (x < 0.0F || y < 0.0F || z < 0.0F)
				pose.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
		} else {
			pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
		}
	}

	public void mulPose(Quaternionf quaternion) {
		Pose pose = poseStack.getLast();
		pose.pose.rotate(quaternion);
		pose.normal.rotate(quaternion);
	}

	public void pushPose() {
		Pose last = poseStack.getLast();
		poseStack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
	}

	public void popPose() {
		// Popping the only entry throws here, while Minecraft's own PoseStack removes it with no
		// check, so the error shows up only when the empty stack is next used.
		if (poseStack.size() == 1)
			throw new IllegalStateException("Pose stack underflow");
		poseStack.removeLast();
	}

	public Pose last() {
		return poseStack.getLast();
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}
	}
}
