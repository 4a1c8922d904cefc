package net.mcreator.lostsagaitem.client.model.animations;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Developer K clips that DeveloperKRenderer finds by field name. Each one-shot clip lasts as long
 * as DeveloperKBossSkillHandler.getAnimTicks gives for its name (20 ticks per second, 12 ticks
 * for names it does not list). The parts are those of Modeldevkmob.
 */
public class devkAnimationidle {
	// Slow nod while standing.
	public static final AnimationDefinition devidle = AnimationDefinition.Builder.withLength(2.0F).looping()
			.addAnimation("head", new AnimationChannel(AnimationChannel.Targets.ROTATION,
					new Keyframe(0.0F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(1.0F, KeyframeAnimations.degreeVec(5.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR),
					new Keyframe(2.0F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR)))
			.build();
}
