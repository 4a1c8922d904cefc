// Stand-in for the host's BakedModel: written from this mod's calls, not the real host.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;

/** An item's baked model; no item model files are loaded, so its display transforms leave the pose as it is. */
public class BakedModel {
	public BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack, boolean applyLeftHandTransform) {
		return this;
	}
}
