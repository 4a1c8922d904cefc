// Stand-in for the host's EntityDataAccessor: written from this mod's calls, not the real host.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
