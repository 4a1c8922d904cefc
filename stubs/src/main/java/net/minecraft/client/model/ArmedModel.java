// Stand-in for the host's ArmedModel: written from this mod's calls, not the real host.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** A model that can move the pose to one of its hands, for drawing what the hand holds. */
public interface ArmedModel {
	void translateToHand(HumanoidArm side, PoseStack poseStack);
}
