// Stand-in for the host's StreamDecoder: written from this mod's calls, not the real host.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
