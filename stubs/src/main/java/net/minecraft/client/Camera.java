// Stand-in for the host's Camera: written from this mod's calls, not the real host.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Follows the camera entity: its eyes in first person, 4 blocks behind (or in front when mirrored) otherwise. */
public class Camera {
	private Vec3 position = Vec3.ZERO;
	private boolean detached;
	private final Quaternionf rotation = new Quaternionf();

	public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
		this.detached = detached;
		float xRot = entity.getXRot();
		float yRot = entity.getYRot();
		this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
		Vec3 eye = entity.getEyePosition(partialTick);
		this.position = detached ? eye.add(entity.getLookAngle().scale(mirrored ? 4.0D : -4.0D)) : eye;
	}

	public Vec3 getPosition() {
		return position;
	}

	public NearPlane getNearPlane() {
		double fov = 70.0D;
		Object fovValue = Minecraft.getInstance().options.fov().get();
		if (fovValue instanceof Number number)
			fov = number.doubleValue();
		double halfHeight = Math.tan(fov * (Math.PI / 180.0D) / 2.0D) * 0.05D;
		double halfWidth = halfHeight * (854.0D / 480.0D);
		Vector3f forward = new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation);
		Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation);
		Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation);
		return new NearPlane(new Vec3(forward.x(), forward.y(), forward.z()).scale(0.05D),
				new Vec3(left.x(), left.y(), left.z()).scale(halfWidth), new Vec3(up.x(), up.y(), up.z()).scale(halfHeight));
	}

	public static class NearPlane {
		private final Vec3 forward;
		private final Vec3 left;
		private final Vec3 up;

		NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
			this.forward = forward;
			this.left = left;
			this.up = up;
		}

		/** A point on the plane; x and y run from -1 to 1 across its half-width and half-height. */
		public Vec3 getPointOnPlane(float x, float y) {
			return forward.add(up.scale(y)).subtract(left.scale(x));
		}
	}
}
