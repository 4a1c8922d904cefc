// Stand-in for the host's KeyframeAnimations: written from this mod's calls, not the real host.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public class KeyframeAnimations {
	/** Adds each channel's value at the given time (milliseconds since the animation started) to its bone's pose. */
	public static void animate(HierarchicalModel<?> model, AnimationDefinition definition, long accumulatedTime, float scale, Vector3f cache) {
		float elapsed = accumulatedTime / 1000.0F;
		if (definition.looping() && definition.lengthInSeconds() > 0.0F)
			elapsed %= definition.lengthInSeconds();
		for (Map.Entry<String, List<AnimationChannel>> entry : definition.boneAnimations().entrySet()) {
			ModelPart part = model.getAnyDescendantWithName(entry.getKey()).orElse(null);
			if (part == null)
				continue;
			for (AnimationChannel channel : entry.getValue()) {
				Keyframe[] keyframes = channel.keyframes();
				if (keyframes.length == 0)
					continue;
				int current = 0;
				while (current + 1 < keyframes.length && keyframes[current + 1].timestamp() <= elapsed)
					current++;
				int target = Math.min(keyframes.length - 1, current + 1);
				float span = keyframes[target].timestamp() - keyframes[current].timestamp();
				float alpha = span > 0.0F ? Math.min(1.0F, Math.max(0.0F, (elapsed - keyframes[current].timestamp()) / span)) : 0.0F;
				keyframes[target].interpolation().apply(cache, alpha, keyframes, current, target, scale);
				channel.target().apply(part, cache);
			}
		}
	}

	/** A position offset in model pixels; model space points y down, so y is flipped. */
	public static Vector3f posVec(float x, float y, float z) {
		return new Vector3f(x, -y, z);
	}

	/** A rotation given in degrees, as radians. */
	public static Vector3f degreeVec(float x, float y, float z) {
		return new Vector3f(x * ((float) Math.PI / 180F), y * ((float) Math.PI / 180F), z * ((float) Math.PI / 180F));
	}

	/** A scale given as factors, as the offset from the unit scale. */
	public static Vector3f scaleVec(double x, double y, double z) {
		return new Vector3f((float) (x - 1.0D), (float) (y - 1.0D), (float) (z - 1.0D));
	}
}
