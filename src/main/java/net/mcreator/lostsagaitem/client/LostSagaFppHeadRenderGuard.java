/*
 * Decides whether the local player's head should be hidden in first-person view, and keeps a
 * per-thread record of which model parts count as head parts. A render pass calls begin with a
 * model to mark its head and hat. While active, shouldCancel tests single parts against that set,
 * and end clears it. The state lives in ThreadLocal fields, so begin, shouldCancel and end must
 * run on the same thread to see each other's changes.
 */
package net.mcreator.lostsagaitem.client;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.mcreator.lostsagaitem.LostSagaItemModPlayerAnimationAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class LostSagaFppHeadRenderGuard {
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);
    /**
     * Identity-based set: parts match by reference, so only the exact ModelPart instances
     * registered count.
     */
    private static final ThreadLocal<Set<ModelPart>> HEAD_PARTS =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    private LostSagaFppHeadRenderGuard() {
    }

    /**
     * True only for the local player in a first-person camera with no screen open other than chat.
     * In addition, a persistent-data animation or cast marker must be set, or the player must have
     * an entry in active_animations. For example, an LsCastLockTimer of 5 is enough on its own.
     */
    public static boolean shouldHideLocalHead(LivingEntity entity) {
        Minecraft mc = Minecraft.getInstance();

        if (!(entity instanceof Player player) || mc.player == null || player != mc.player) {
            return false;
        }

        if (!mc.options.getCameraType().isFirstPerson()) {
            return false;
        }

        if (mc.screen != null && !(mc.screen instanceof ChatScreen)) {
            return false;
        }

        return player.getPersistentData().getBoolean("FirstPersonAnimation")
                || !player.getPersistentData().getString("PlayerCurrentAnimation").isEmpty()
                || player.getPersistentData().getInt("LsCastLockTimer") > 0
                || player.getPersistentData().getInt("LostSagaHardCastLockTicks") > 0
                || LostSagaItemModPlayerAnimationAPI.active_animations.get(player) != null;
    }

    /**
     * Clears parts left from an earlier pass before registering this model's head and hat.
     */
    public static void begin(HumanoidModel<?> model) {
        ACTIVE.set(true);
        HEAD_PARTS.get().clear();
        registerHeadParts(model);
    }

    public static void end() {
        ACTIVE.set(false);
        HEAD_PARTS.get().clear();
    }

    public static boolean isActive() {
        // Comparing with Boolean.TRUE makes a null value read as inactive.
        return Boolean.TRUE.equals(ACTIVE.get());
    }

    public static void registerHeadParts(HumanoidModel<?> model) {
        if (model == null) return;

        registerHeadPart(model.head);
        registerHeadPart(model.hat);
    }

    public static void registerHeadPart(ModelPart part) {
        if (part != null) {
            HEAD_PARTS.get().add(part);
        }
    }

    public static boolean shouldCancel(ModelPart part) {
        return isActive() && part != null && HEAD_PARTS.get().contains(part);
    }

    /**
     * Only the HEAD slot can be cancelled. All other slots render as usual.
     */
    public static boolean shouldCancelHeadArmor(LivingEntity entity, EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD && shouldHideLocalHead(entity);
    }

    public static boolean shouldCancelCustomHeadLayer(LivingEntity entity) {
        return shouldHideLocalHead(entity);
    }

    /**
     * Also registers the parts so that shouldCancel matches them while active. Visibility is not
     * set back to true here.
     */
    public static void hideHeadAndHat(HumanoidModel<?> model) {
        if (model == null) return;

        registerHeadParts(model);
        model.head.visible = false;
        model.hat.visible = false;
    }
}
