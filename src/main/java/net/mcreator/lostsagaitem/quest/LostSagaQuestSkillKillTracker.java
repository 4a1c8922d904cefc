/*
 * Credits a player with a skill kill when a creature dies soon after that player hurt it while the
 * player's skill window was open. Each server tick counts the window down from 120 ticks and
 * refreshes it while the cast-lock, active-slot or last-cast values in persistent data show recent
 * skill use. Damage dealt during an open window, or reported through markSkillDamage, stamps the
 * target with the player's UUID and the game time. A later death within 160 ticks of that stamp is
 * passed to LostSagaQuestHooks.onSkillKill for the stamped player.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaQuestSkillKillTracker {

    private static final String PLAYER_WINDOW =
            "LsQuestSkillKillWindow";

    private static final String TARGET_OWNER =
            "LsQuestSkillKillOwner";

    private static final String TARGET_TIME =
            "LsQuestSkillDamageGameTime";

    private static final int SKILL_WINDOW_TICKS = 120;

    private static final int DAMAGE_MARK_VALID_TICKS = 160;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        int window = data.getInt(PLAYER_WINDOW);

        // The countdown stops at 0 and never goes negative; the refresh below then sets it back to
        // the full 120.
        if (window > 0) {
            data.putInt(PLAYER_WINDOW, window - 1);
        }

        int castLock = data.getInt("LsCastLockTimer");
        int activeSlot = data.getInt("LsActiveSlot");
        long lastSkillCast = data.getLong("LsLastSkillCastTime");
        long now = player.level().getGameTime();

        // Keep the skill window open while a skill is active or was cast within the last second.
        if (castLock > 0 || activeSlot > 0 || (lastSkillCast > 0L && now - lastSkillCast <= 20L)) {
            markRecentSkillCast(player);
        }
    }

    @SubscribeEvent
    public static void onSkillDamageMark(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity target)) {
            return;
        }

        if (target.level().isClientSide()) {
            return;
        }

        Entity attacker = event.getSource().getEntity();

        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }

        // With the window open, any damage this player causes marks the target, not only damage
        // from a skill.
        if (player.getPersistentData().getInt(PLAYER_WINDOW) <= 0) {
            return;
        }

        CompoundTag targetData = target.getPersistentData();

        // A later player hit overwrites the owner, so the kill goes to the most recent marking
        // player.
        targetData.putUUID(TARGET_OWNER, player.getUUID());
        targetData.putLong(TARGET_TIME, target.level().getGameTime());
    }

    @SubscribeEvent
    public static void onSkillKill(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof LivingEntity dead)) {
            return;
        }

        if (!(dead.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        CompoundTag data = dead.getPersistentData();

        if (!data.hasUUID(TARGET_OWNER)) {
            return;
        }

        long markedAt = data.getLong(TARGET_TIME);
        long now = dead.level().getGameTime();

        // Example: marked at 1000, a death at 1160 still counts, but a death at 1161 is ignored.
        if (now - markedAt > DAMAGE_MARK_VALID_TICKS) {
            return;
        }

        UUID ownerId = data.getUUID(TARGET_OWNER);

        ServerPlayer owner = serverLevel
                .getServer()
                .getPlayerList()
                .getPlayer(ownerId);

        // Players who are not online get no credit, because the lookup only finds online players.
        if (owner == null) {
            return;
        }

        LostSagaQuestHooks.onSkillKill(owner, dead);
    }

    public static void markRecentSkillCast(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        player.getPersistentData().putInt(
                PLAYER_WINDOW,
                SKILL_WINDOW_TICKS
        );
    }

    public static void markSkillDamage(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || player.level().isClientSide()) {
            return;
        }

        // Opening the window first means ordinary hits that follow during the next 120 ticks also
        // mark their targets.
        markRecentSkillCast(player);

        CompoundTag targetData = target.getPersistentData();

        targetData.putUUID(TARGET_OWNER, player.getUUID());
        targetData.putLong(TARGET_TIME, target.level().getGameTime());
    }
}
