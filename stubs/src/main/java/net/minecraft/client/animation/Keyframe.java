// Stand-in for the host's Keyframe: written from this mod's calls, not the real host.
package net.minecraft.client.animation;

import org.joml.Vector3f;

/** The value a channel reaches at a time (in seconds), and how it is approached from the keyframe before. */
public record Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {
}
