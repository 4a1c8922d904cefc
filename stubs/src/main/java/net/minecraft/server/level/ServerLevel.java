// Stand-in for the host's ServerLevel: written from this mod's calls, not the real host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<Pair<BlockPos, Holder<Structure>>> structures = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        setServer(server);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * This is always true in this stub, unlike the game's level, which answers false for a chunk
     * that is not loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    // Every entity of a level stays loaded here, wherever it stands.
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /**
     * This only advances time and ticks entities, then purges removed ones; the game's tick also
     * runs weather, chunk ticking, block ticks and more.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        advanceTime();
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity.isRemoved() || entity.level() != this) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        purgeRemovedEntities();
    }

    @Override
    protected void purgeRemovedEntities() {
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity.isRemoved() || entity.level() != this) {
                removeEntityFromState(entity);
                for (ServerPlayer player : players()) {
                    if (player != entity) entity.stopSeenByPlayer(player);
                }
            }
        }
    }

    @Override
    protected void addEntityToState(Entity entity) {
        super.addEntityToState(entity);
        for (ServerPlayer player : players()) {
            if (player != entity) entity.startSeenByPlayer(player);
        }
    }

    /** A player who logs in, respawns or changes dimension joins the level: EntityJoinLevelEvent is posted as for any entity. */
    public void addNewPlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        addEntityToState(player);
        for (Entity entity : entities()) {
            if (entity != player) entity.startSeenByPlayer(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        for (Entity entity : entities()) {
            if (entity != player) entity.stopSeenByPlayer(player);
        }
        player.remove(reason);
        removeEntityFromState(player);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) out.add(player);
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (predicate.test(player)) out.add(player);
        }
        return out;
    }

    public Iterable<Entity> getAllEntities() {
        return entities();
    }

    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, x, y, z, count, xDist, yDist, zDist, speed)) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        if (player.level() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        if (player.distanceToSqr(x, y, z) >= range * range) return false;
        // Where the game sends a particle packet to the player's client, this stub calls the local
        // client's handler directly, and only when the player is that client's own.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            mc.player.connection.handleParticleEvent(particle, x, y, z, (float) xDist, (float) yDist, (float) zDist, (float) speed, count);
        }
        return true;
    }

    /**
     * This does nothing here; the game sends the crack stage to nearby players.
     */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** The nearest placed structure of the tag within searchRadius chunks, as the generator finds it; null when there is none. */
    public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        HolderSet<Structure> tagged = HolderSet.direct(registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE).holders()
                .filter(holder -> holder.value().is(structureTag)).toList());
        Pair<BlockPos, Holder<Structure>> found = chunkSource.getGenerator().findNearestMapStructure(this, tagged, pos, searchRadius, skipKnownStructures);
        return found == null ? null : found.getFirst();
    }

    /** Records a structure placed at pos (/place structure): the flat level builds none of its pieces. */
    public void placeStructure(Holder<Structure> structure, BlockPos pos) {
        structures.add(Pair.of(pos.immutable(), structure));
    }

    public List<Pair<BlockPos, Holder<Structure>>> placedStructures() {
        return structures;
    }

    public BlockPos getSharedSpawnPos() {
        return super.getSharedSpawnPos();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
