// Stand-in for the host's AnimationChannel: written from this mod's calls, not the real host.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/** The keyframes of one property (position, rotation or scale) of a bone. */
public record AnimationChannel(Target target, Keyframe... keyframes) {
	public interface Target {
		void apply(ModelPart part, Vector3f value);
	}

	public interface Interpolation {
		Vector3f apply(Vector3f destination, float alpha, Keyframe[] keyframes, int currentFrame, int targetFrame, float scale);
	}

	public static class Targets {
		public static final Target POSITION = ModelPart::offsetPos;
		public static final Target ROTATION = ModelPart::offsetRotation;
		public static final Target SCALE = ModelPart::offsetScale;
	}

	public static class Interpolations {
		public static final Interpolation LINEAR = (destination, alpha, keyframes, current, target, scale) -> {
			Vector3f from = keyframes[current].target();
			Vector3f to = keyframes[target].target();
			return from.lerp(to, alpha, destination).mul(scale);
		};
	}
}
