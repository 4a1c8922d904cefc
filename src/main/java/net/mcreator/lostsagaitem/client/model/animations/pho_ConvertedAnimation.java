/*
 * Holds one looping clip built once as a static constant, in which two model parts swing about z
 * by equal and opposite amounts and return to rest every half second.
 */
package net.mcreator.lostsagaitem.client.model.animations;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Phoenix wing beat, played by PhoenixMobRenderer on Modelpho_Converted: bone2 is the left wing
 * and bone3 the right one, so they tilt in opposite directions about z.
 */
public class pho_ConvertedAnimation {
	/**
	 * Linear keys put bone2 at -15 degrees and bone3 at +15 a quarter of the way in (0.125 s), and
	 * both at 30 degrees from rest at 0.25 s. The first and last keys match, so the loop restarts
	 * without a jump.
	 */
	public static final AnimationDefinition phoenixfast = AnimationDefinition.Builder.withLength(0.5F).looping()
			.addAnimation("bone2", new AnimationChannel(AnimationChannel.Targets.ROTATION,
					new Keyframe(0.0F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(0.25F, KeyframeAnimations.degreeVec(0.0F, 0.0F, -30.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(0.5F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR)))
			.addAnimation("bone3", new AnimationChannel(AnimationChannel.Targets.ROTATION,
					new Keyframe(0.0F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(0.25F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 30.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(0.5F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR)))
			.build();
}
