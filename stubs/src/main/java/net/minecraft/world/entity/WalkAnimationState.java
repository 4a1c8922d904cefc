// Stand-in for the host's WalkAnimationState: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float movement, float factor) {
        this.speedOld = speed;
        this.speed += (movement - speed) * factor;
        this.position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
