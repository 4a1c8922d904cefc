/*
 * Draws the phoenix mob at double size with a keyframe-animated model. The renderer builds an
 * AnimatedModel subclass. On each frame it resets all parts, plays the phoenixfast animation from
 * the entity's animationState0 through an inner HierarchicalModel that shares the same root, and
 * then runs the base model's own setupAnim.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.Modelpho_Converted;
import net.mcreator.lostsagaitem.client.model.animations.pho_ConvertedAnimation;
import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class PhoenixMobRenderer extends MobRenderer<PhoenixMobEntity, Modelpho_Converted<PhoenixMobEntity>> {

    public PhoenixMobRenderer(EntityRendererProvider.Context context) {
        // An AnimatedModel is passed instead of a plain Modelpho_Converted, so the keyframe
        // animation runs every frame.
        super(context, new PhoenixMobRenderer.AnimatedModel(context.bakeLayer(Modelpho_Converted.LAYER_LOCATION)), 0.5f);
    }

    @Override
    protected void scale(PhoenixMobEntity entity, PoseStack poseStack, float partialTickTime) {
        // Doubles the model on each axis, with no age-scale factor.
        poseStack.scale(2, 2, 2);
    }

    @Override
    public ResourceLocation getTextureLocation(PhoenixMobEntity entity) {
        return ResourceLocation.parse("lost_saga_item:textures/entities/phoxz.png");
    }

    // Model whose parts are driven by the phoenix animation before the base pose is applied
    private static final class AnimatedModel extends Modelpho_Converted<PhoenixMobEntity> {
        /**
         * Kept so the inner animator can return the same part tree that the base model draws.
         */
        private final ModelPart root;
        /**
         * Wrapping the root in an anonymous HierarchicalModel gives access to its animate helper
         * without changing the base class.
         */
        private final HierarchicalModel animator = new HierarchicalModel<PhoenixMobEntity>() {
            @Override
            public ModelPart root() {
                // The root is read lazily, so it is already set by the time setupAnim is called,
                // even though this field initialiser runs before the constructor body.
                return AnimatedModel.this.root;
            }

            @Override
            public void setupAnim(PhoenixMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                // Resetting every part first keeps keyframe offsets from piling up over successive
                // frames.
                this.root().getAllParts().forEach(ModelPart::resetPose);
                // Plays phoenixfast at speed 1, driven by ageInTicks. The state of animationState0
                // decides whether it advances.
                this.animate(entity.animationState0, pho_ConvertedAnimation.phoenixfast, ageInTicks, 1f);
            }
        };

        public AnimatedModel(ModelPart root) {
            super(root);
            // Must point to the same ModelPart given to super, otherwise the animation would move
            // parts that are never drawn.
            this.root = root;
        }

        @Override
        public void setupAnim(PhoenixMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // Order matters here: the animation runs first. Any part value that
            // Modelpho_Converted.setupAnim then assigns is written last and overrides the animated
            // value.
            this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
