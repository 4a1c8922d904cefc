/*
 * Adds a pair of wings to the humanoid Mephisto mob as an extra render layer. On each frame it
 * moves the pose stack onto the parent model's body part, then offsets, turns and enlarges the
 * wings by fixed constants. Finally it draws the separately baked wing model with a cutout,
 * no-cull render type, and the push and pop pair keeps these transforms from reaching other
 * layers.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.client.model.Modelmepwing_Converted;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class MephistoWingLayer extends RenderLayer<MobMephistoEntity, HumanoidModel<MobMephistoEntity>> {

    /**
     * Built once and reused for every frame and every entity.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("lost_saga_item:textures/entities/mepwing.png");

    // ---- WING OFFSETS & TRANSFORM ----
    private static final double OFFSET_X = 0.0;
    /**
     * Y and Z are in the body part's local units and are applied before SCALE, so they are not
     * multiplied by 1.72.
     */
    private static final double OFFSET_Y = -1.55;
    private static final double OFFSET_Z = 0.62;
    /**
     * Uniform factor on all three axes, applied last, so it enlarges the wing model around the
     * already offset point.
     */
    private static final float  SCALE    = 1.72F;
    private static final float  ROT_X    = 0.0F;
    /**
     * Turns the wings 180 degrees about the vertical axis so they face the other way relative to
     * the body.
     */
    private static final float  ROT_Y    = 180.0F;
    private static final float  ROT_Z    = 0.0F;
    // --------------------------------------------------------------

    private final Modelmepwing_Converted<MobMephistoEntity> wingModel;

    public MephistoWingLayer(RenderLayerParent<MobMephistoEntity, HumanoidModel<MobMephistoEntity>> renderer,
                             EntityRendererProvider.Context context) {
        super(renderer);
        // Baked once here and shared by all wing draws of this layer.
        this.wingModel = new Modelmepwing_Converted<>(context.bakeLayer(Modelmepwing_Converted.LAYER_LOCATION));
    }
    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       MobMephistoEntity entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // Invisible mobs get no wings, so the wings disappear together with the body.
        if (entity == null || entity.isInvisible()) return;

        // Everything up to popPose changes only this copy of the matrix.
        poseStack.pushPose();

        // Follow the chest
        this.getParentModel().body.translateAndRotate(poseStack);

        // Apply wing offset, rotation and scale
        poseStack.translate(OFFSET_X, OFFSET_Y, OFFSET_Z);
        // The rotation comes after the translate, so it pivots around the offset point rather than
        // the body origin.
        poseStack.mulPose(Axis.YP.rotationDegrees(ROT_Y));
        poseStack.scale(SCALE, SCALE, SCALE);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Opaque white ARGB leaves the texture colours and alpha unchanged. NO_OVERLAY skips the
        // hurt tint.
        wingModel.renderToBuffer(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // Restores the matrix so later layers start from the parent's pose.
        poseStack.popPose();
    }
}
