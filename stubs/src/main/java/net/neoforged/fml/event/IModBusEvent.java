// Stand-in for the host's IModBusEvent: written from this mod's calls, not the real host.
package net.neoforged.fml.event;

// Marks the events that are posted on a mod's own bus, never on the game bus.
public interface IModBusEvent {
}
