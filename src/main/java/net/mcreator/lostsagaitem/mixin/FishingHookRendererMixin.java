/*
 * Replaces the vanilla fishing line with a sagging black line whenever the hook's owner holds, in
 * either hand, an item whose id has the lost_saga_item namespace and one of four moon rod paths.
 * At the start of the hook render the hook is stored in a thread-local. While it is stored, the
 * hand-position query returns the hook's own position. At the end of the render the custom line is
 * drawn from a computed rod tip to the hook, and the thread-local is cleared. In first person the
 * rod tip comes from the camera near plane; otherwise it comes from offsets based on body yaw.
 */
package net.mcreator.lostsagaitem.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHookRenderer.class)
public abstract class FishingHookRendererMixin {
    /**
     * Holds the hook now being rendered on this thread, set only when its owner holds a moon rod;
     * its presence is what makes the hand-position hook return the hook position.
     */
    private static final ThreadLocal<FishingHook> CURRENT_ROD_MOON_HOOK = new ThreadLocal<>();

    // First-person rod tip on the camera near plane; mirrored for the left hand.
    private static final float FP_RIGHT_HAND_TIP_X = 1.56F;
    private static final float FP_RIGHT_HAND_TIP_Y = 0.90F;

    // Third-person offsets are derived from the player's body yaw.
    private static final double TP_SIDE = 0.62D;
    /**
     * The three offsets apply in blocks: TP_SIDE sideways times the rod side, TP_FORWARD along the
     * body's facing, and TP_UP_FROM_EYE above the eye.
     */
    private static final double TP_FORWARD = 0.96D;
    private static final double TP_UP_FROM_EYE = 0.72D;

    /**
     * 18 segments give 19 vertices, at t = 0, 1/18, 2/18 and so on up to 1.
     */
    private static final int STRING_SEGMENTS = 18;

    @Inject(
            method = "render(Lnet/minecraft/world/entity/projectile/FishingHook;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"),
            require = 0
    )
    private void lostSagaItem$beginRodMoonHookRender(FishingHook hook, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // A hook with no player owner is never stored, so it renders as vanilla.
        Player owner = hook.getPlayerOwner();
        if (owner != null && isRodMoonInEitherHand(owner)) {
            CURRENT_ROD_MOON_HOOK.set(hook);
        }
    }

    @Inject(
            method = "render(Lnet/minecraft/world/entity/projectile/FishingHook;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"),
            require = 0
    )
    private void lostSagaItem$endRodMoonHookRender(FishingHook hook, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        try {
            Player owner = hook.getPlayerOwner();
            // The held items are checked again here, so the custom line is drawn only if a moon
            // rod is still held when the render ends.
            if (owner != null && isRodMoonInEitherHand(owner)) {
                renderRodMoonString(hook, owner, partialTick, poseStack, bufferSource);
            }
        } finally {
            // Removed in finally so that an exception while drawing cannot leave a stale hook that
            // would change a later hand-position query.
            CURRENT_ROD_MOON_HOOK.remove();
        }
    }

    @Inject(
            method = "getPlayerHandPos(Lnet/minecraft/world/entity/player/Player;FF)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void lostSagaItem$hideVanillaRodMoonString(Player player, float bodyYawRadians, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        if (!isRodMoonInEitherHand(player)) {
            return;
        }

        // Comparing the owner keeps the stored hook from affecting a hand-position query for a
        // different player.
        FishingHook hook = CURRENT_ROD_MOON_HOOK.get();
        if (hook != null && hook.getPlayerOwner() == player) {
            // Return the hook itself so the built-in renderer's dx/dy/dz becomes zero and draws no string.
            cir.setReturnValue(hook.getPosition(partialTick));
            return;
        }

        // Outside the hook render, point the hand position at the rod tip.
        if (isFirstPersonOwner(player)) {
            cir.setReturnValue(getFirstPersonRodMoonTip(player, partialTick));
        } else {
            cir.setReturnValue(getThirdPersonRodMoonTip(player, bodyYawRadians, partialTick));
        }
    }

    /**
     * Draws relative to the hook: the line runs from the rod tip, taken as an offset from the
     * hook, to a point 0.12 above the hook's origin.
     */
    private static void renderRodMoonString(FishingHook hook, Player owner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 hookPos = hook.getPosition(partialTick);
        Vec3 rodTip = isFirstPersonOwner(owner)
                ? getFirstPersonRodMoonTip(owner, partialTick)
                : getThirdPersonRodMoonTip(owner, owner.yBodyRot * ((float) Math.PI / 180.0F), partialTick);

        Vec3 from = rodTip.subtract(hookPos);
        Vec3 to = new Vec3(0.0D, 0.12D, 0.0D);

        // A tip within 0.01 blocks of the hook (squared length under 0.0001) is treated as no
        // line, and nothing is drawn.
        if (from.lengthSqr() < 0.0001D) {
            return;
        }

        // A line strip joins each vertex to the next, so the 19 vertices form 18 connected
        // segments, colored opaque black.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lineStrip());
        Matrix4f matrix = poseStack.last().pose();

        for (int i = 0; i <= STRING_SEGMENTS; i++) {
            float t = i / (float) STRING_SEGMENTS;
            float inv = 1.0F - t;

            double x = from.x * inv + to.x * t;
            // The sag is sin(t*pi)*0.055. It is zero at both ends and deepest at the middle
            // vertex, i = 9 with t = 0.5, where it lowers the line by 0.055.
            double y = from.y * inv + to.y * t - Math.sin(t * Math.PI) * 0.055D;
            double z = from.z * inv + to.z * t;

            buffer.addVertex(matrix, (float) x, (float) y, (float) z)
                    .setColor(0, 0, 0, 255)
                    .setNormal(0.0F, 1.0F, 0.0F);
        }
    }

    /**
     * Takes a fixed point on the camera's near plane, scales it out, and adds it to the eye
     * position, so the tip holds one screen position whatever the view direction.
     */
    private static Vec3 getFirstPersonRodMoonTip(Player player, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.getMainCamera();

        int side = getRodSide(player);
        // Falls back to 70 when the option value is not a Number; any value below 1 is raised to
        // 1, so the division below never divides by zero or flips sign.
        double fov = 70.0D;
        Object fovValue = minecraft.options.fov().get();
        if (fovValue instanceof Number number) {
            fov = Math.max(1.0D, number.doubleValue());
        }

        // Scale the near-plane point out into world space, compensating for the field of view.
        double depthScale = 960.0D / fov;

        // At fov 70, depthScale is 960/70, about 13.7; at fov 110 it is about 8.7, so the point
        // comes closer as the field of view widens.
        Vec3 rodTipPlane = camera.getNearPlane()
                .getPointOnPlane(side * FP_RIGHT_HAND_TIP_X, FP_RIGHT_HAND_TIP_Y)
                .scale(depthScale);

        return player.getEyePosition(partialTick).add(rodTipPlane);
    }

    /**
     * Example: yaw 0, rod on side 1, not crouching, gives sin 0 and cos 1, so the tip is the eye
     * plus (-0.62, 0.72, 0.96); crouching lowers it by a further 0.1875.
     */
    private static Vec3 getThirdPersonRodMoonTip(Player player, float bodyYawRadians, float partialTick) {
        int side = getRodSide(player);
        double sin = Mth.sin(bodyYawRadians);
        double cos = Mth.cos(bodyYawRadians);

        double sideOffset = TP_SIDE * side;
        double upOffset = TP_UP_FROM_EYE + (player.isCrouching() ? -0.1875D : 0.0D);

        Vec3 eye = player.getEyePosition(partialTick);
        return eye.add(
                -cos * sideOffset - sin * TP_FORWARD,
                upOffset,
                -sin * sideOffset + cos * TP_FORWARD
        );
    }

    /**
     * Only the local player with a first-person camera uses the near-plane tip; all other cases
     * use the body-yaw tip.
     */
    private static boolean isFirstPersonOwner(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player == player && minecraft.options.getCameraType().isFirstPerson();
    }

    /**
     * Returns 1 or -1, starting from the main arm's side (right gives 1). Only a rod held in the
     * off hand alone flips it, so a right-handed player with the rod only in the off hand gets -1,
     * and a rod in both hands keeps the main arm's side.
     */
    private static int getRodSide(Player player) {
        boolean mainHand = isRodMoon(player.getMainHandItem());
        boolean offHand = isRodMoon(player.getOffhandItem());
        int side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;

        if (offHand && !mainHand) {
            side = -side;
        }

        return side;
    }

    private static boolean isRodMoonInEitherHand(Player player) {
        return isRodMoon(player.getMainHandItem()) || isRodMoon(player.getOffhandItem());
    }

    /**
     * Matches by registry id, not by class. Null or empty stacks give false, and so does any item
     * outside the lost_saga_item namespace or with a path other than the four listed.
     */
    private static boolean isRodMoon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null || !"lost_saga_item".equals(key.getNamespace())) {
            return false;
        }

        String path = key.getPath();
        return "rod_moon".equals(path)
                || "moonlight_fishing_rod".equals(path)
                || "moonrod".equals(path)
                || "moon_rod".equals(path);
    }
}
