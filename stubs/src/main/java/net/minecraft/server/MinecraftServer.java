// Stand-in for the host's MinecraftServer: written from this mod's calls, not the real host.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The integrated server: three flat levels (overworld, nether, end), one player list, the command dispatcher
 * and the tick loop that posts the host's tick events. Tasks handed to execute()/tell() run at the start of
 * the next tick.
 */
public class MinecraftServer implements CommandSource, Executor {
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements;
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private GameProfile singleplayerProfile;

    public MinecraftServer() {
        Bootstrap.bootStrap();
        // Only the static registries are wrapped here, while the host builds its registry access
        // in layers that add the world's data-pack registries.
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        ReloadableServerResources resources = ReloadableServerResources.load();
        this.advancements = new ServerAdvancementManager(resources);
        this.reloadableRegistries = new ReloadableServerRegistries.Holder();
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
        this.playerList = new PlayerList(this);
    }

    public static MinecraftServer create() {
        return new MinecraftServer();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    // The integrated server belongs to the local player whose world it is.
    public void setSingleplayerProfile(GameProfile profile) {
        this.singleplayerProfile = profile;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && profile.getName().equalsIgnoreCase(singleplayerProfile.getName());
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every operator gets level 4 here, whereas the host returns the level stored in that
        // operator's entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    // ---- the tick loop ----

    public void tickServer() {
        tickServer(() -> true);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickChildren(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    protected void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        playerList.tick();
    }

    @Override
    public void execute(Runnable task) {
        // Tasks are always queued, even from inside a tick, whereas the host's execute runs a task
        // at once when it is called on the server thread.
        pendingTasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    // ---- console ----

    @Override
    public void sendSystemMessage(Component message) {
    }
}
