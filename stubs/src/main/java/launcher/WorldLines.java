// Stand-in for the host's player input (part of the launcher, the program start): written from this mod's calls, not the real host.
package launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

// The world and life lines: dig a block out, drop the held stack, pick a hotbar slot, leave and rejoin, respawn.
final class WorldLines {
    static final String HELP = " | break <x y z> | drop [all] | slot <0-8> | relog | respawn";

    private WorldLines() {
    }

    // Runs a line whose first word is this part's; null when the word is not.
    static String run(Launcher launcher, String word, String[] args, String line) {
        return switch (word) {
            case "break" -> dig(launcher, args);
            case "drop" -> drop(launcher.player(), args);
            case "slot" -> slot(launcher.player(), args);
            case "relog" -> relog(launcher.player());
            case "respawn" -> respawn(launcher.player());
            default -> null;
        };
    }

    // The left click held on the block's top face until it breaks, as the client digs: its own LeftClickBlock, then
    // START, one tick after another until its progress is whole, then STOP. The server decides whether the block breaks.
    private static String dig(Launcher launcher, String[] args) {
        if (args.length < 3)
            return Launcher.incomplete("break " + String.join(" ", args));
        BlockPos pos = new BlockPos(Launcher.parseInt(args[0], -30000000, 30000000), Launcher.parseInt(args[1], -2048, 2048),
                Launcher.parseInt(args[2], -30000000, 30000000));
        Minecraft minecraft = Minecraft.getInstance();
        BlockState state = minecraft.level.getBlockState(pos);
        String at = BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + args[0] + " " + args[1] + " " + args[2];
        if (state.isAir())
            throw new Launcher.LineError("No block at " + args[0] + " " + args[1] + " " + args[2]);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(minecraft.player, pos, Direction.UP)).isCanceled())
            return "The left click on " + at + " was cancelled";
        launcher.player().connection.handlePlayerAction(Action.START_DESTROY_BLOCK, pos, Direction.UP);
        float progress = minecraft.player.getAbilities().instabuild ? 1.0F : state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (progress <= 0.0F) {
            launcher.player().connection.handlePlayerAction(Action.ABORT_DESTROY_BLOCK, pos, Direction.UP);
            return at + " cannot be broken";
        }
        int ticks = 0;
        while (progress < 1.0F && minecraft.level.getBlockState(pos) == state) {
            launcher.tickOnce();
            ticks++;
            progress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        }
        if (ticks > 0)
            launcher.player().connection.handlePlayerAction(Action.STOP_DESTROY_BLOCK, pos, Direction.UP);
        String result = minecraft.level.getBlockState(pos) == state ? "Held a left click on " + at + "; it did not break" : "Broke " + at;
        return result + (ticks > 0 ? " (" + ticks + " tick(s))" : "");
    }

    // The drop key, with Ctrl for the whole stack: the server throws it and posts ItemTossEvent.
    private static String drop(ServerPlayer player, String[] args) {
        boolean all = args.length > 0 && args[0].equals("all");
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty())
            return "Nothing in hand to drop";
        String what = Launcher.describe(all ? held : held.copyWithCount(1));
        Item item = held.getItem();
        int before = player.getInventory().countItem(item);
        int thrown = player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4.0)).size();
        player.connection.handlePlayerAction(all ? Action.DROP_ALL_ITEMS : Action.DROP_ITEM, BlockPos.ZERO, Direction.DOWN);
        if (player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4.0)).size() > thrown)
            return "Dropped " + what;
        return "The drop of " + what + " was cancelled; " + (player.getInventory().countItem(item) < before ? "it is gone" : "it stays in the inventory");
    }

    // A hotbar key: the client picks the slot and tells the server.
    private static String slot(ServerPlayer player, String[] args) {
        if (args.length < 1)
            return Launcher.incomplete("slot");
        int slot = Launcher.parseInt(args[0], 0, 8);
        Minecraft.getInstance().player.getInventory().selected = slot;
        player.connection.handleSetCarriedItem(slot);
        return "Selected hotbar slot " + slot + ": " + Launcher.describe(player.getMainHandItem());
    }

    // The client leaves the world and joins it again: the server logs the player out (PlayerLoggedOutEvent, its data
    // saved), then in again as a new player read from that data (PlayerLoggedInEvent).
    private static String relog(ServerPlayer player) {
        Minecraft.getInstance().setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player.server.getPlayerList().remove(player);
        ServerPlayer joined = player.server.getPlayerList().placeNewPlayer(player.getGameProfile());
        Minecraft.getInstance().joinWorld(joined);
        return "Player left the game\nPlayer joined the game at " + Launcher.blockPos(joined);
    }

    // The death screen's Respawn button: the server replaces the dead player with a new one (the Clone event).
    private static String respawn(ServerPlayer player) {
        if (player.isAlive())
            throw new Launcher.LineError("Player is alive; only a dead player respawns");
        return "Respawned at " + Launcher.blockPos(player.connection.handleRespawn());
    }
}
