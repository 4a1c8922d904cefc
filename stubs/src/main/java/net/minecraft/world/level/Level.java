// Stand-in for the host's Level: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int FLOOR_TOP = 63;

    public final boolean isClientSide;
    public final RandomSource random;
    private final State state;

    /** The state one dimension keeps: the client's view of a level reads the same object. */
    private static final class State {
        final ResourceKey<Level> dimension;
        final RegistryAccess registryAccess;
        final List<Entity> entities = new ArrayList<>();
        final Map<Integer, Entity> byId = new HashMap<>();
        final Map<UUID, Entity> byUuid = new HashMap<>();
        final Map<Long, BlockState> blocks = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<MapId, MapItemSavedData> maps = new HashMap<>();
        final WorldBorder worldBorder = new WorldBorder();
        final RandomSource random = RandomSource.create();
        final RecipeManager recipeManager = new RecipeManager();
        DamageSources damageSources;
        MinecraftServer server;
        long gameTime;
        long dayTime;
        BlockPos spawnPos = new BlockPos(0, FLOOR_TOP + 1, 0);

        State(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
            this.dimension = dimension;
            this.registryAccess = registryAccess;
        }
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.state = new State(dimension, registryAccess);
        this.isClientSide = isClientSide;
        this.random = state.random;
    }

    /**
     * Levels built this way share one State, so a block or entity set on the client side is seen
     * at once on the server side. In the game each side keeps its own copy, and the server sends
     * changes to clients over the network.
     */
    protected Level(Level shared, boolean isClientSide) {
        this.state = shared.state;
        this.isClientSide = isClientSide;
        this.random = state.random;
    }

    protected void setServer(MinecraftServer server) {
        state.server = server;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return state.dimension;
    }

    public RegistryAccess registryAccess() {
        return state.registryAccess;
    }

    @Override
    public MinecraftServer getServer() {
        return state.server;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        if (state.damageSources == null) state.damageSources = new DamageSources();
        return state.damageSources;
    }

    public Scoreboard getScoreboard() {
        return state.server != null ? state.server.getScoreboard() : null;
    }

    public RecipeManager getRecipeManager() {
        return state.recipeManager;
    }

    public WorldBorder getWorldBorder() {
        return state.worldBorder;
    }

    /**
     * Returns a fresh DifficultyInstance for any position, while the game works it out from the
     * world difficulty, the time of day and how long the chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ---- time ----

    @Override
    public long getGameTime() {
        return state.gameTime;
    }

    @Override
    public long getDayTime() {
        return state.dayTime;
    }

    public void setDayTime(long time) {
        state.dayTime = time;
    }

    /**
     * Day time moves on every tick here, while the game's server holds it still when the
     * doDaylightCycle game rule is off.
     */
    protected void advanceTime() {
        state.gameTime++;
        state.dayTime++;
    }

    // ---- entities ----

    protected List<Entity> entityList() {
        return state.entities;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        if (state.byUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        addEntityToState(entity);
        return true;
    }

    protected void addEntityToState(Entity entity) {
        state.entities.add(entity);
        state.byId.put(entity.getId(), entity);
        state.byUuid.put(entity.getUUID(), entity);
    }

    protected void removeEntityFromState(Entity entity) {
        state.entities.remove(entity);
        state.byId.remove(entity.getId(), entity);
        state.byUuid.remove(entity.getUUID(), entity);
    }

    protected void purgeRemovedEntities() {
        for (Entity entity : new ArrayList<>(state.entities)) {
            if (entity.isRemoved()) removeEntityFromState(entity);
        }
    }

    public Entity getEntity(int id) {
        Entity entity = state.byId.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntityByUuid(UUID uuid) {
        Entity entity = uuid == null ? null : state.byUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> entities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : state.entities) {
            if (!entity.isRemoved()) out.add(entity);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : state.entities) {
            if (entity instanceof Player player && !player.isRemoved()) out.add(player);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance, creativePlayers ? (Predicate<Entity>) e -> !e.isSpectator() : e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative()));
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    public <T extends LivingEntity> T getNearestEntity(Class<? extends T> entityClass, TargetingConditions conditions, LivingEntity source, double x, double y, double z, AABB area) {
        T nearest = null;
        double best = -1.0;
        for (T candidate : getEntitiesOfClass(entityClass, area, e -> true)) {
            if (!conditions.test(source, candidate)) continue;
            double d = candidate.distanceToSqr(x, y, z);
            if (best == -1.0 || d < best) {
                best = d;
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : new ArrayList<>(state.entities)) {
            if (!entityClass.isInstance(entity) || entity.isRemoved()) continue;
            T typed = entityClass.cast(entity);
            if (entity.getBoundingBox().intersects(area) && filter.test(typed)) out.add(typed);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area) {
        return getEntitiesOfClass(entityClass, area, e -> !e.isSpectator());
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : new ArrayList<>(state.entities)) {
            if (entity == except || entity.isRemoved()) continue;
            if (entity.getBoundingBox().intersects(area) && filter.test(entity)) out.add(entity);
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, e -> !e.isSpectator());
    }

    // ---- blocks ----

    private static long key(BlockPos pos) {
        return pos.asLong();
    }

    /**
     * With no chunks, a position never set reads as a flat world. For example, y -64 is bedrock, y
     * 0 or 63 is stone, y 64 is air, and y -65 or 320 is void air.
     */
    protected BlockState floorState(BlockPos pos) {
        int y = pos.getY();
        if (y < getMinBuildHeight() || y >= getMaxBuildHeight()) return Blocks.VOID_AIR.defaultBlockState();
        if (y == getMinBuildHeight()) return Blocks.BEDROCK.defaultBlockState();
        return y <= FLOOR_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState set = state.blocks.get(key(pos));
        return set != null ? set : floorState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return state.blockEntities.get(key(pos));
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        state.blockEntities.put(key(blockEntity.getBlockPos()), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = state.blockEntities.remove(key(pos));
        if (removed != null) removed.setRemoved();
    }

    /**
     * The flags are ignored, so no neighbour updates, shape updates, lighting or client sync
     * happen, while the game's setBlock acts on each flag bit. Only onRemove and onPlace run,
     * after the block entity is swapped.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState newState, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old == newState || old.equals(newState)) return false;
        BlockPos at = pos.immutable();
        state.blocks.put(key(at), newState);
        if (old.getBlock() != newState.getBlock() || !(newState.getBlock() instanceof EntityBlock)) {
            removeBlockEntity(at);
        }
        if (newState.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(at) == null) {
            BlockEntity created = entityBlock.newBlockEntity(at, newState);
            if (created != null) setBlockEntity(created);
        } else if (getBlockEntity(at) != null) {
            getBlockEntity(at).setBlockState(newState);
        }
        old.onRemove(this, at, newState, false);
        newState.onPlace(this, at, old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState newState) {
        return setBlock(pos, newState, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (isMoving ? 64 : 0));
    }

    /**
     * Drops one item of the block itself, with no loot table, tool or break effects, and ignores
     * the entity and recursionLeft. The game drops through the block's loot table and plays the
     * break event.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) return false;
        if (dropBlock && !isClientSide && old.getBlock().asItem() != Items.AIR) {
            ItemEntity drop = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(old.getBlock().asItem()));
            drop.setDefaultPickUpDelay();
            addFreshEntity(drop);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override
    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * The same -64 to 320 range and sea level 63 hold for every dimension here, while the game
     * reads them from the dimension, for instance 0 to 256 and sea level 32 in the Nether.
     */
    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    @Override
    public int getSeaLevel() {
        return FLOOR_TOP;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = FLOOR_TOP + 1;
        for (Map.Entry<Long, BlockState> entry : state.blocks.entrySet()) {
            BlockPos at = BlockPos.of(entry.getKey());
            if (at.getX() == x && at.getZ() == z) top = Math.max(top, at.getY() + 1);
        }
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            pos.set(x, y, z);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinBuildHeight();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    public BlockPos getSharedSpawnPos() {
        return state.spawnPos;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public MapItemSavedData getMapData(MapId id) {
        return id == null ? null : state.maps.get(id);
    }

    // ---- collision and ray casts ----

    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        // Each colliding block counts as a full cube and the world border adds no shape, while the
        // game uses each block's own collision shape for the given entity.
        List<VoxelShape> shapes = new ArrayList<>();
        int minX = (int) Math.floor(area.minX - 1.0E-7), maxX = (int) Math.floor(area.maxX + 1.0E-7);
        int minY = (int) Math.floor(area.minY - 1.0E-7), maxY = (int) Math.floor(area.maxY + 1.0E-7);
        int minZ = (int) Math.floor(area.minZ - 1.0E-7), maxZ = (int) Math.floor(area.maxZ + 1.0E-7);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.set(x, y, z);
                    BlockState at = getBlockState(pos);
                    if (!at.hasCollision()) continue;
                    AABB cube = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (cube.intersects(area)) shapes.add(Shapes.create(cube));
                }
            }
        }
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB area) {
        return !getBlockCollisions(entity, area).iterator().hasNext();
    }

    /**
     * Walks the cells along the segment and tests each stopping block or fluid as a full cube,
     * while the game tests the block's shape for the chosen context.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? (x + 1 - from.x) : (from.x - x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? (y + 1 - from.y) : (from.y - y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? (z + 1 - from.z) : (from.z - z));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int guard = 0; guard < 4096; guard++) {
            pos.set(x, y, z);
            BlockState at = getBlockState(pos);
            if (context.blockStops(at) || context.fluidStops(at.getFluidState())) {
                BlockHitResult hit = hitCube(from, to, pos.immutable());
                if (hit != null) return hit;
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Direction facing = nearest(dx, dy, dz);
        return BlockHitResult.miss(to, facing.getOpposite(), BlockPos.containing(to));
    }

    private static BlockHitResult hitCube(Vec3 from, Vec3 to, BlockPos pos) {
        double[] min = {pos.getX(), pos.getY(), pos.getZ()};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tEnter = 0.0, tExit = 1.0;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (start[i] < min[i] || start[i] > min[i] + 1) return null;
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i];
            double t2 = (min[i] + 1 - start[i]) / delta[i];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tEnter) {
                tEnter = near;
                axis = i;
            }
            tExit = Math.min(tExit, far);
            if (tEnter > tExit) return null;
        }
        Vec3 location = new Vec3(start[0] + delta[0] * tEnter, start[1] + delta[1] * tEnter, start[2] + delta[2] * tEnter);
        if (axis == -1) {
            Direction inside = nearest(-delta[0], -delta[1], -delta[2]);
            return new BlockHitResult(from, inside, pos, true);
        }
        Direction face = switch (axis) {
            case 0 -> delta[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> delta[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> delta[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(location, face, pos, false);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- sounds, particles, explosions ----

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Sounds and particles do nothing here, while in the game the server sends them to nearby
     * players and the client plays or shows them.
     */
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    // A null damage source is the explosion's own; a null calculator hurts every entity reached.
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        // BLOCK, MOB and TNT always destroy here. The game checks game rules first, keeping blocks
        // for MOB when mobGriefing is off and choosing whether drops decay from the explosion drop
        // decay rules.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT, MOB -> Explosion.BlockInteraction.DESTROY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    @Override
    public void close() {
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }
}
