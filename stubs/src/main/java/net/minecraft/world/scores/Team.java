// Stand-in for the host's Team: written from this mod's calls, not the real host.
package net.minecraft.world.scores;

import java.util.Collection;

import javax.annotation.Nullable;

public abstract class Team {
    public boolean isAlliedTo(@Nullable Team other) {
        return other != null && this == other;
    }

    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public abstract Collection<String> getPlayers();

    public enum CollisionRule {
        ALWAYS,
        NEVER
    }
}
