// Stand-in for the host's StreamEncoder: written from this mod's calls, not the real host.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
