/*
 * Hooks the client's held-item rendering so that, once each item has been drawn,
 * RelicDetectorItemScreenRenderer gets the same entity, stack, display context, hand side, pose
 * stack, buffers and packed light to add the relic detector's screen panel. The mixin keeps no
 * state and makes no choice of its own; what to draw, and for whom, is decided entirely by that
 * renderer.
 */
package net.mcreator.lostsagaitem.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.RelicDetectorItemScreenRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applied to ItemInHandRenderer; require = 0 lets the game keep loading when the renderItem
 * signature is not matched, and in that case no panel appears.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class RelicDetectorItemInHandRendererMixin {
    /**
     * Every held item, in first and third person, is drawn through here; the panel renderer keeps
     * only the local player's detector in a hand view.
     */
    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"),
            require = 0
    )
    private void lostSagaItem$renderRelicDetectorScreen(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // Runs after the vanilla item drawing, passing every argument through unchanged, so the
        // panel uses the item's pose stack and light.
        RelicDetectorItemScreenRenderer.render(entity, stack, context, leftHand, poseStack, bufferSource, packedLight);
    }
}
