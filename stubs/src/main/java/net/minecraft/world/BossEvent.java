// Stand-in for the host's BossEvent: written from this mod's calls, not the real host.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress;

    /**
     * Color and overlay are dropped here, while the host's boss event stores both.
     */
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.progress = 1.0F;
    }

    public UUID getId() {
        return id;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        RED, YELLOW
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
