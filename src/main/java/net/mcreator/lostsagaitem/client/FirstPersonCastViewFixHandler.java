/*
 * Answers one client-side question for rendering code: should the local first-person player's head
 * be hidden? shouldHideLocalHead first checks the client player, identity and camera type. It then
 * hands off to a chain of checks over the player's persistent NBT, the animation API's active map
 * and GlobalCastHandler. Any single positive flag is enough.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.GlobalCastHandler;
import net.mcreator.lostsagaitem.LostSagaItemModPlayerAnimationAPI;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Decides whether the local player's head should be hidden in first person
 * while a Lost Saga animation or cast state is active.
 */
public final class FirstPersonCastViewFixHandler {

    private FirstPersonCastViewFixHandler() {
    }

    /**
     * Returns false for any player other than the client's own, and whenever the camera is in a
     * third-person view, so only the local player's first-person view is affected.
     */
    public static boolean shouldHideLocalHead(Player player) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null) {
            return false;
        }

        if (player == null) {
            return false;
        }

        if (player != minecraft.player) {
            return false;
        }

        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            return false;
        }

        return isLostSagaFirstPersonAnimationOrCast(player);
    }

    /**
     * Integer timers count as active while above zero. Missing keys read as false, 0 or an empty
     * string, so a player with none of this data is reported as not animating or casting.
     */
    private static boolean isLostSagaFirstPersonAnimationOrCast(Player player) {
        if (player == null) {
            return false;
        }

        CompoundTag data = player.getPersistentData();

        // Animation state.
        if (data.getBoolean("FirstPersonAnimation")) {
            return true;
        }

        if (data.getBoolean("ResetPlayerAnimation")) {
            return true;
        }

        if (!data.getString("PlayerCurrentAnimation").isEmpty()) {
            return true;
        }

        if (LostSagaItemModPlayerAnimationAPI.active_animations.containsKey(player)) {
            return true;
        }

        // Generic cast state.
        if (GlobalCastHandler.isCasting(player)) {
            return true;
        }

        // Skill data and timers.
        if (data.getInt("LsActiveSlot") > 0) {
            return true;
        }

        if (data.getInt("LsCastLockTimer") > 0) {
            return true;
        }

        if (data.getInt("LostSagaHardCastLockTicks") > 0) {
            return true;
        }

        if (data.getBoolean("LaserActive")) {
            return true;
        }

        if (data.getInt("IsCastingRedLaser") > 0) {
            return true;
        }

        if (data.getInt("DevilWingMoveLock") > 0) {
            return true;
        }

        if (data.getInt("DevilCastDelay") > 0) {
            return true;
        }

        return false;
    }
}
