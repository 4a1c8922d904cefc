// Stand-in for the host's EntitySelector: written from this mod's calls, not the real host.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A parsed target: a player name, or a selector @p (nearest player), @a (all players),
 * @r (a random player), @s (the source itself).
 */
public class EntitySelector {
    private final char type;
    private final String playerName;
    private final int maxResults;

    public EntitySelector(char type, String playerName, int maxResults) {
        this.type = type;
        this.playerName = playerName;
        this.maxResults = maxResults;
    }

    public boolean usesSelector() {
        return playerName == null;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw new CommandSyntaxException("Selector not allowed");
        }
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        List<ServerPlayer> found = new ArrayList<>();
        if (playerName != null) {
            for (ServerPlayer player : all) {
                // A name here also matches a player whose UUID text equals it, ignoring case, and
                // any number of such players are collected; in the game a name is looked up by
                // name alone and gives at most one player, and a UUID target is a separate case.
                if (player.getGameProfile().getName().equalsIgnoreCase(playerName) || player.getUUID().toString().equalsIgnoreCase(playerName)) {
                    found.add(player);
                }
            }
        } else if (type == 's') {
            if (source.getEntity() instanceof ServerPlayer self) {
                found.add(self);
            }
        } else if (type == 'a') {
            found.addAll(all);
        } else if (type == 'p') {
            all.stream()
                    .filter(player -> player.level() == source.getLevel())
                    .min(Comparator.comparingDouble(player -> player.position().distanceToSqr(source.getPosition())))
                    .ifPresent(found::add);
        } else if (type == 'r' && !all.isEmpty()) {
            found.add(all.get(source.getLevel().getRandom().nextInt(all.size())));
        }
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw new CommandSyntaxException("No player was found");
        }
        return players.get(0);
    }
}
