/*
 * For one player render, hides the model's head, hat, body, jacket, legs and pants when the
 * cast-view handler asks to hide the local head, then puts them back. The HEAD hook saves each
 * part's prior visibility into instance fields and clears it. The TAIL hook writes those values
 * back only if the HEAD hook changed them. Arms and sleeves are not touched, so they are still
 * drawn. The saved state lives on the renderer instance, so each HEAD call must be followed by its
 * TAIL before the next render begins.
 */
package net.mcreator.lostsagaitem.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.FirstPersonCastViewFixHandler;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class FirstPersonPlayerRendererHeadHideMixin {
	/**
	 * True only between a HEAD call that hid the parts and its TAIL call; it tells the TAIL hook
	 * whether the saved fields hold real values.
	 */
	@Unique
	private boolean lostsaga$changedVisibility = false;

	/**
	 * The true defaults matter only before the first save, because the restore reads these fields
	 * only when the flag is set.
	 */
	@Unique
	private boolean lostsaga$oldHeadVisible = true;

	@Unique
	private boolean lostsaga$oldHatVisible = true;

	@Unique
	private boolean lostsaga$oldBodyVisible = true;

	@Unique
	private boolean lostsaga$oldJacketVisible = true;

	@Unique
	private boolean lostsaga$oldLeftLegVisible = true;

	@Unique
	private boolean lostsaga$oldRightLegVisible = true;

	@Unique
	private boolean lostsaga$oldLeftPantsVisible = true;

	@Unique
	private boolean lostsaga$oldRightPantsVisible = true;

	@Inject(
			method = "render(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At("HEAD")
	)
	private void lostsaga$hideBlockingPartsBeforeRender(
			AbstractClientPlayer player,
			float entityYaw,
			float partialTicks,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			CallbackInfo ci
	) {
		// Cleared first so that a render which hides nothing never restores values saved by an
		// earlier call.
		lostsaga$changedVisibility = false;
		if (!FirstPersonCastViewFixHandler.shouldHideLocalHead(player)) {
			return;
		}

		PlayerRenderer renderer = (PlayerRenderer) (Object) this;
		PlayerModel<AbstractClientPlayer> model = renderer.getModel();
		// Every old value is read before any part is hidden, so a part that other code had already
		// hidden comes back hidden rather than forced visible.
		lostsaga$oldHeadVisible = model.head.visible;
		lostsaga$oldHatVisible = model.hat.visible;
		lostsaga$oldBodyVisible = model.body.visible;
		lostsaga$oldJacketVisible = model.jacket.visible;
		lostsaga$oldLeftLegVisible = model.leftLeg.visible;
		lostsaga$oldRightLegVisible = model.rightLeg.visible;
		lostsaga$oldLeftPantsVisible = model.leftPants.visible;
		lostsaga$oldRightPantsVisible = model.rightPants.visible;
		lostsaga$changedVisibility = true;
		model.head.visible = false;
		model.hat.visible = false;
		model.body.visible = false;
		model.jacket.visible = false;
		model.leftLeg.visible = false;
		model.rightLeg.visible = false;
		model.leftPants.visible = false;
		model.rightPants.visible = false;
	}

	@Inject(
			method = "render(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At("TAIL")
	)
	private void lostsaga$restoreBlockingPartsAfterRender(
			AbstractClientPlayer player,
			float entityYaw,
			float partialTicks,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			CallbackInfo ci
	) {
		if (!lostsaga$changedVisibility) {
			return;
		}

		PlayerRenderer renderer = (PlayerRenderer) (Object) this;
		PlayerModel<AbstractClientPlayer> model = renderer.getModel();
		model.head.visible = lostsaga$oldHeadVisible;
		model.hat.visible = lostsaga$oldHatVisible;
		model.body.visible = lostsaga$oldBodyVisible;
		model.jacket.visible = lostsaga$oldJacketVisible;
		model.leftLeg.visible = lostsaga$oldLeftLegVisible;
		model.rightLeg.visible = lostsaga$oldRightLegVisible;
		model.leftPants.visible = lostsaga$oldLeftPantsVisible;
		model.rightPants.visible = lostsaga$oldRightPantsVisible;
		// Reset so that a later TAIL call without a matching hide does nothing.
		lostsaga$changedVisibility = false;
	}
}
