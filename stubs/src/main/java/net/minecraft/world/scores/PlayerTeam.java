// Stand-in for the host's PlayerTeam: written from this mod's calls, not the real host.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** A named team of scoreboard names, with a colour and its rules. */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public Collection<String> getPlayers() {
        return players;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    @Override
    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    public void setCollisionRule(CollisionRule rule) {
        this.collisionRule = rule;
    }
}
