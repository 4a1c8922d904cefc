// Stand-in for the host's FishingHookRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws the bobber's line: a sagging strip from the owner's hand to the hook. */
public class FishingHookRenderer extends EntityRenderer<FishingHook> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("minecraft:textures/entity/fishing_hook.png");

	public FishingHookRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void render(FishingHook hook, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		Player owner = hook.getPlayerOwner();
		if (owner == null)
			return;
		Vec3 hand = getPlayerHandPos(owner, owner.yBodyRot * ((float) Math.PI / 180F), partialTick);
		Vec3 hookPos = hook.getPosition(partialTick).add(0.0D, 0.25D, 0.0D);
		float dx = (float) (hand.x - hookPos.x);
		float dy = (float) (hand.y - hookPos.y);
		float dz = (float) (hand.z - hookPos.z);
		VertexConsumer line = buffer.getBuffer(RenderType.lineStrip());
		Matrix4f pose = poseStack.last().pose();
		for (int i = 0; i <= 16; i++) {
			float t = i / 16.0F;
			line.addVertex(pose, dx * t, dy * (t * t + t) * 0.5F + 0.25F, dz * t).setColor(0, 0, 0, 255).setNormal(0.0F, 1.0F, 0.0F);
		}
		super.render(hook, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	/** The tip of the rod in the player's hand, beside and in front of the body. */
	private Vec3 getPlayerHandPos(Player player, float bodyYawRadians, float partialTick) {
		float sin = Mth.sin(bodyYawRadians);
		float cos = Mth.cos(bodyYawRadians);
		return player.getEyePosition(partialTick).add(-cos * 0.35D - sin * 0.8D, -0.45D, -sin * 0.35D + cos * 0.8D);
	}

	@Override
	public ResourceLocation getTextureLocation(FishingHook hook) {
		return TEXTURE;
	}
}
