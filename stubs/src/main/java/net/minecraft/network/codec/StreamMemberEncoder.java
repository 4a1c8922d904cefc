// Stand-in for the host's StreamMemberEncoder: written from this mod's calls, not the real host.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
