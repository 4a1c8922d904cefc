// Stand-in for the host's ServerPlayer: written from this mod's calls, not the real host.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Unlike the game's player, nothing is sent to a client: ability changes send no packet, and
 * opening a menu shows the screen in this process.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    // ---- ticking: tick() runs in the level's entity loop, doTick() from the connection, as the host splits them ----

    @Override
    public void tick() {
        gameMode.tick();
        containerMenu.broadcastChanges();
    }

    public void doTick() {
        super.tick();
        if (containerMenu != inventoryMenu) inventoryMenu.broadcastChanges();
    }

    // ---- game mode ----

    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) return false;
        if (gameType == GameType.SPECTATOR) stopRiding();
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /**
     * This is empty here; the game sends the player's abilities to its client.
     */
    public void onUpdateAbilities() {
    }

    // ---- movement between places ----

    /** A teleport put the player at a place (the host's position packet): its client drops its own motion there. */
    public boolean teleported;

    @Override
    public void teleportTo(double x, double y, double z) {
        teleported = true;
        if (connection != null) connection.teleport(x, y, z, getYRot(), getXRot());
        else super.teleportTo(x, y, z);
    }

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        if (newLevel == level()) {
            teleported = true;
            if (connection != null) connection.teleport(x, y, z, yRot, xRot);
            else moveTo(x, y, z, yRot, xRot);
        } else {
            changeDimension(new DimensionTransition(newLevel, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
        }
    }

    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel destination = transition.newLevel();
        ServerLevel origin = serverLevel();
        Vec3 pos = transition.pos();
        if (destination == origin) {
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            transition.postDimensionTransition().onTransition(this);
            return this;
        }
        stopRiding();
        if (containerMenu != inventoryMenu) closeContainer();
        origin.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        revive();
        setLevel(destination);
        moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        destination.addNewPlayer(this);
        transition.postDimensionTransition().onTransition(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, origin.dimension(), destination.dimension()));
        return this;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    /**
     * The sendMessage argument is ignored here; in the game, when it is true and the point
     * changed, the player is told their spawn point was set.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            this.respawnDimension = Level.OVERWORLD;
            this.respawnPosition = null;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnDimension = dimension;
        this.respawnPosition = pos.immutable();
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /** Copies what a respawned player keeps from the one who died (everything when keepEverything), then posts PlayerEvent.Clone. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
        onUpdateAbilities();
        // Here only keepEverything copies inventory and experience; the game also copies them when
        // the keepInventory game rule is on.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            this.experienceLevel = that.experienceLevel;
            this.totalExperience = that.totalExperience;
            this.experienceProgress = that.experienceProgress;
        }
        setRespawnPosition(that.respawnDimension, that.respawnPosition, that.respawnAngle, that.respawnForced, false);
        if (that.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    // ---- items ----

    /**
     * The drop key: one item of the selected stack, or all of it, leaves the inventory and is thrown. A toss that
     * ItemTossEvent cancels never enters the world, and what left the inventory is gone unless a listener puts it back.
     */
    public boolean drop(boolean dropStack) {
        ItemStack removed = getInventory().removeFromSelected(dropStack);
        return !removed.isEmpty() && drop(removed, true) != null;
    }

    // ---- menus ----

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(extraData);
        this.containerMenu = menu;
        menu.broadcastFullState();
        // Where the game sends an open-screen packet carrying the extra data, this stub opens the
        // screen in this process, and the extra data written above goes nowhere.
        MenuScreens.openScreen(menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        if (containerMenu != inventoryMenu) inventoryMenu.broadcastChanges();
        this.containerMenu = inventoryMenu;
    }

    // ---- connection ----

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        this.disconnected = true;
        if (containerMenu != inventoryMenu) closeContainer();
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + getGameProfile().getName() + "'/" + getId() + ", l='" + level().dimension().location() + "', x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
