// Stand-in for the host's Scoreboard: written from this mod's calls, not the real host.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The teams of the server and which scoreboard name (player name or entity UUID) is in which. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    /**
     * An existing name gives back that team here, unlike the game's Scoreboard, which throws
     * IllegalArgumentException for a duplicate team name.
     */
    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = teamsByName.get(name);
        if (team != null) {
            return team;
        }
        team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) {
            removePlayerFromTeam(player);
        }
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = getPlayersTeam(player);
        if (team != null) {
            removePlayerFromTeam(player, team);
            return true;
        }
        return false;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

}
