/*
 * Draws the fly mob, picking one of three textures from the entity's texture variant and rendering
 * it translucent. Its model subclass runs in two steps each frame: a keyframe animator resets the
 * pose and plays the fly clip driven by the entity's animationState0, then the base model's own
 * setupAnim runs on top. Animator and base model share one part tree, so the clip's rotations are
 * what gets drawn.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modellsfly;
import net.mcreator.lostsagaitem.client.model.animations.lsflyAnimation;
import net.mcreator.lostsagaitem.entity.BariFlyEntity;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class BariFlyRenderer extends MobRenderer<BariFlyEntity, Modellsfly<BariFlyEntity>> {

    private static final ResourceLocation TEXTURE_GREEN =
            ResourceLocation.parse("lost_saga_item:textures/entities/lsflygreen.png");
    private static final ResourceLocation TEXTURE_BLUE =
            ResourceLocation.parse("lost_saga_item:textures/entities/lsflyblue.png");
    private static final ResourceLocation TEXTURE_RED =
            ResourceLocation.parse("lost_saga_item:textures/entities/lsflyred.png");

    public BariFlyRenderer(EntityRendererProvider.Context context) {
        // A shadow radius of 0.0 means the fly casts no shadow.
        super(context, new AnimatedModel(context.bakeLayer(Modellsfly.LAYER_LOCATION)), 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(BariFlyEntity entity) {
        // Variant 1 gives blue, 2 gives red, and any other value, such as 0 or an out-of-range
        // number, falls back to green.
        int variant = entity.getTextureVariant();
        if (variant == 1) return TEXTURE_BLUE;
        if (variant == 2) return TEXTURE_RED;
        return TEXTURE_GREEN;
    }

    @Override
    protected RenderType getRenderType(BariFlyEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.entityTranslucent(getTextureLocation(entity));
    }

    private static final class AnimatedModel extends Modellsfly<BariFlyEntity> {

        /**
         * Holds the same root part passed to the base model so the animator moves the parts that
         * are actually rendered. The animator's root() reads this field when it is called, not
         * when the animator is built, so it sees the value set in the constructor.
         */
        private final ModelPart root;

        // Plays the fly animation on top of the base model.
        private final HierarchicalModel<BariFlyEntity> animator = new HierarchicalModel<BariFlyEntity>() {
            @Override
            public ModelPart root() {
                return root;
            }

            @Override
            public void setupAnim(BariFlyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                // Every part returns to its default pose before the clip is applied, so rotations
                // from earlier frames don't build up.
                this.root().getAllParts().forEach(ModelPart::resetPose);
                // Plays the fly clip at speed 1 following the progress held in the entity's
                // animation state.
                this.animate(entity.animationState0, lsflyAnimation.lsfly, ageInTicks, 1f);
            }
        };

        public AnimatedModel(ModelPart root) {
            super(root);
            this.root = root;
        }

        @Override
        public void setupAnim(BariFlyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // The animator must run first, since its resetPose would wipe anything set before it.
            animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Whatever the base model sets here is applied after the reset and the clip, so it is
            // not lost to them.
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
