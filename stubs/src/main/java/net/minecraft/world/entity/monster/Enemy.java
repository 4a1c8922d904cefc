// Stand-in for the host's Enemy: written from this mod's calls, not the real host.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
