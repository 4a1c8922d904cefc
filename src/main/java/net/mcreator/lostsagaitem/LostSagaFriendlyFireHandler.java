/*
 * Stops players from being hurt or targeted through things they or another player own, using owner
 * UUIDs stored in entity persistent data. Each server tick, a mob carrying any owner tag drops its
 * player target when shouldBlockPlayerDamage says the owner may not harm that player. Incoming
 * damage to a server player is cancelled under the same rule, after resolveOwner maps the damage
 * source to a player. The decision combines the global LostSagaCommand.isFriendlyFire switch with
 * scoreboard teams, and it is public so other code can ask the same question through
 * isFriendlyTarget.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Ownership guard for owned summons, clones and projectiles.
 *
 * Rules:
 * - Summons cannot target/hurt their own master.
 * - With friendly fire off, all player-to-player damage is blocked.
 * - With friendly fire on, only teammates on a team that disallows friendly fire are protected.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaFriendlyFireHandler {
    @SubscribeEvent
    public static void onOwnedSummonTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Client-side ticks and non-server levels are ignored; the ServerLevel is needed to look
        // players up by UUID.
        if (!(entity instanceof Mob mob) || entity.level().isClientSide()
                || !(entity.level() instanceof ServerLevel level)) return;

        // Fast path: most mobs will not have source/owner tags, so skip without doing any scans.
        if (!hasPossibleOwner(entity)) return;

        // The owner must be online. An owner tag naming a player who is not on the server leaves
        // the mob alone.
        ServerPlayer owner = ownerFromEntity(entity, level);
        if (owner == null) return;

        LivingEntity target = mob.getTarget();
        if (!(target instanceof ServerPlayer victim)) return;
        if (!shouldBlockPlayerDamage(owner, victim)) return;

        // Besides clearing the vanilla target and path, the target UUID keys in persistent data
        // are removed as well. Horizontal motion is zeroed while vertical motion is kept, and
        // hurtMarked flags the velocity change for sending to clients.
        mob.setTarget(null);
        mob.getNavigation().stop();
        entity.getPersistentData().remove("TargetUUID");
        entity.getPersistentData().remove("LockedTargetUUID");
        entity.getPersistentData().remove("LS_TargetUUID");
        entity.getPersistentData().remove("SkillTargetUUID");
        entity.setDeltaMovement(0.0D, entity.getDeltaMovement().y, 0.0D);
        entity.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (victim.level().isClientSide()) return;

        // Sources with no resolvable online owner fall through untouched, so damage from unowned
        // mobs or the environment is never affected here.
        ServerPlayer owner = resolveOwner(event.getSource(), victim.serverLevel());
        if (owner == null || owner == victim) {
            // A player never damages themselves through a source they own.
            if (owner == victim) event.setCanceled(true);
            return;
        }

        if (shouldBlockPlayerDamage(owner, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Example: with friendly fire on and both players on a team whose friendly fire is disabled,
     * the result is true. If either player has no team, or they are on different teams, the result
     * is false. A null on either side always gives false, and the same player on both sides always
     * gives true.
     */
    public static boolean shouldBlockPlayerDamage(Player owner, Player victim) {
        if (owner == null || victim == null) return false;
        if (owner == victim) return true;

        // Friendly fire off: block all player-to-player damage.
        if (!LostSagaCommand.isFriendlyFire) return true;

        // Friendly fire on: only a shared team that disallows friendly fire protects the victim.
        PlayerTeam ownerTeam = owner.getTeam() instanceof PlayerTeam pt ? pt : null;
        PlayerTeam victimTeam = victim.getTeam() instanceof PlayerTeam vt ? vt : null;
        if (ownerTeam != null && ownerTeam == victimTeam && !ownerTeam.isAllowFriendlyFire()) return true;
        return false;
    }

    /**
     * Non-player targets, such as mobs, never count as friendly under this rule.
     */
    public static boolean isFriendlyTarget(Entity target, Player owner) {
        if (!(target instanceof Player victim)) return false;
        return shouldBlockPlayerDamage(owner, victim);
    }

    /**
     * Lookup order: the attacking entity if it is a player, then the direct entity if it is a
     * player, then an owner tag on the attacker, then one on the direct entity. For an arrow fired
     * by a summoned skeleton, the attacker is the skeleton, and its owner tag yields the player.
     */
    private static ServerPlayer resolveOwner(DamageSource source, ServerLevel level) {
        if (source == null || level == null) return null;
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        if (attacker instanceof ServerPlayer player) return player;
        if (direct instanceof ServerPlayer player) return player;

        ServerPlayer owner = ownerFromEntity(attacker, level);
        if (owner != null) return owner;
        return ownerFromEntity(direct, level);
    }

    private static ServerPlayer ownerFromEntity(Entity entity, ServerLevel level) {
        if (entity == null || level == null) return null;
        CompoundTag data = entity.getPersistentData();
        // Keys are tried in this order, and the first one whose UUID belongs to an online player
        // wins. A key naming an offline player is skipped rather than ending the search. This list
        // must match the one in hasPossibleOwner, or the tick path would skip mobs tagged only by
        // a key that is missing there.
        final String[] keys = new String[] {
                "OwnerUUID", "SummonMasterUUID", "Master", "MasterUUID", "Owner", "OwnerId", "BariFanLastOwner",
                "LS_OwnerUUID", "LostSagaOwnerUUID", "ArmorClone_Owner", "CircletClone_Owner", "AlphaHexOwnerUUID",
                "CasterUUID", "SkillOwnerUUID", "SourcePlayerUUID", "SummonerUUID", "MedalOwner", "MedalNecroOwner"
        };
        for (String key : keys) {
            UUID id = readUuid(data, key);
            if (id == null) continue;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player != null) return player;
        }
        return null;
    }

    /**
     * Only checks whether each key is present, without parsing, so an untagged mob costs one
     * lookup per key each tick.
     */
    private static boolean hasPossibleOwner(Entity entity) {
        if (entity == null) return false;
        CompoundTag data = entity.getPersistentData();
        final String[] keys = new String[] {
                "OwnerUUID", "SummonMasterUUID", "Master", "MasterUUID", "Owner", "OwnerId", "BariFanLastOwner",
                "LS_OwnerUUID", "LostSagaOwnerUUID", "ArmorClone_Owner", "CircletClone_Owner", "AlphaHexOwnerUUID",
                "CasterUUID", "SkillOwnerUUID", "SourcePlayerUUID", "SummonerUUID", "MedalOwner", "MedalNecroOwner"
        };
        for (String key : keys) {
            if (data.contains(key)) return true;
        }
        return false;
    }

    /**
     * Accepts two encodings: the int-array form read by getUUID and, if that read throws, a string
     * in standard UUID text form. A blank or malformed string yields null.
     */
    private static UUID readUuid(CompoundTag data, String key) {
        if (data == null || !data.contains(key)) return null;
        try {
            return data.getUUID(key);
        } catch (Throwable ignored) {}
        try {
            String raw = data.getString(key);
            if (raw == null || raw.isBlank()) return null;
            return UUID.fromString(raw);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
