// Stand-in for the host's Abilities: written from this mod's calls, not the real host.
package net.minecraft.world.entity.player;

/**
 * A player's ability flags and flying and walking speeds; copyFrom overwrites all seven fields
 * from another instance.
 */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }

    public void copyFrom(Abilities other) {
        this.invulnerable = other.invulnerable;
        this.flying = other.flying;
        this.mayfly = other.mayfly;
        this.instabuild = other.instabuild;
        this.mayBuild = other.mayBuild;
        this.flyingSpeed = other.flyingSpeed;
        this.walkingSpeed = other.walkingSpeed;
    }
}
