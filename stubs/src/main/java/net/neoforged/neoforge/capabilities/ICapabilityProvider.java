// Stand-in for the host's ICapabilityProvider: written from this mod's calls, not the real host.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
