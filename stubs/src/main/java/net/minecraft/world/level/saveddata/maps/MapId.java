// Stand-in for the host's MapId: written from this mod's calls, not the real host.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
}
