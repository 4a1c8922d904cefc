/*
 * Runs at the start of every armor piece render and defers to the first-person head guard. While
 * the guard is active, the model passed in has its head parts registered and hidden before any
 * piece is drawn. The piece is skipped when the guard decides so for this entity and slot.
 */
package net.mcreator.lostsagaitem.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.LostSagaFppHeadRenderGuard;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
public abstract class FirstPersonHeadArmorLayerMixin {

	/**
	 * With require = 0, Mixin does not fail when renderArmorPiece is not found, and this hook
	 * simply stays inactive.
	 */
	@Inject(
			method = "renderArmorPiece",
			at = @At("HEAD"),
			cancellable = true,
			require = 0
	)
	private void lostsaga$cancelAllHeadArmorDuringLostSagaFppAnimation(
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			LivingEntity livingEntity,
			EquipmentSlot slot,
			int packedLight,
			HumanoidModel<?> model,
			CallbackInfo ci
	) {
		if (LostSagaFppHeadRenderGuard.isActive()) {
			LostSagaFppHeadRenderGuard.registerHeadParts(model);
			LostSagaFppHeadRenderGuard.hideHeadAndHat(model);
		}

		// This check is separate from isActive, so whether a piece is skipped depends only on the
		// guard's answer for this entity and slot.
		if (LostSagaFppHeadRenderGuard.shouldCancelHeadArmor(livingEntity, slot)) {
			ci.cancel();
		}
	}
}
