// Stand-in for the host's PositionSource: written from this mod's calls, not the real host.
package net.minecraft.world.level.gameevent;

public interface PositionSource {
}
