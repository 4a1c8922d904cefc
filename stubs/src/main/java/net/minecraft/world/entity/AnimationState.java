// Stand-in for the host's AnimationState: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public class AnimationState {
    private static final int STOPPED = Integer.MIN_VALUE;

    private int startTick = STOPPED;
    private long accumulatedTime;
    private float lastTime;

    public void start(int tickCount) {
        this.startTick = tickCount;
        this.accumulatedTime = 0L;
        this.lastTime = tickCount;
    }

    public void startIfStopped(int tickCount) {
        if (!isStarted()) {
            start(tickCount);
        }
    }

    public void animateWhen(boolean condition, int tickCount) {
        if (condition) {
            startIfStopped(tickCount);
        } else {
            stop();
        }
    }

    public void stop() {
        this.startTick = STOPPED;
    }

    public boolean isStarted() {
        return startTick != STOPPED;
    }

    public void updateTime(float ageInTicks, float speed) {
        if (isStarted()) {
            accumulatedTime += (long) ((ageInTicks - lastTime) * 50.0F * speed);
        }
        lastTime = ageInTicks;
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }
}
