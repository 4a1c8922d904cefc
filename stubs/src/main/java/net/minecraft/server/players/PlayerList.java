// Stand-in for the host's PlayerList: written from this mod's calls, not the real host.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps players, their saved data and operators only in memory, so all are lost with this object,
 * while the host's list stores player data and operators on disk.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Logs a player in: a new ServerPlayer joins the level, with the data saved when it last logged out (else at the
     * overworld spawn), then PlayerLoggedInEvent is posted.
     */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        new ServerGamePacketListenerImpl(server, player);
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        CompoundTag saved = savedPlayerData.get(profile.getId());
        if (saved != null) player.load(saved);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs a player out: PlayerLoggedOutEvent, its data is saved, then the player leaves the level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayerData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        player.disconnect();
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    /** A new ServerPlayer replaces the old one at its respawn point (or the world spawn); Clone and PlayerRespawnEvent are posted. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.getLevel(old.getRespawnDimension());
        // The stored point is used as is, with no check that a bed or anchor still stands there,
        // unlike the host, which checks the spawn block and falls back to the world spawn when it
        // is gone.
        BlockPos respawn = old.getRespawnPosition();
        if (level == null || respawn == null) {
            level = server.overworld();
            respawn = level.getSharedSpawnPos();
        }
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        player.connection.player = player;
        player.setId(old.getId());
        player.restoreFrom(old, keepEverything);
        player.moveTo(respawn.getX() + 0.5, respawn.getY(), respawn.getZ() + 0.5, old.getRespawnAngle(), 0.0F);
        level.addNewPlayer(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    /**
     * Ticks each connection here, whereas in the host the network layer ticks connections and the
     * player list does not.
     */
    public void tick() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player.connection != null && !player.hasDisconnected()) player.connection.tick();
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            if (overlay) player.displayClientMessage(message, true);
            else player.sendSystemMessage(message);
        }
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
