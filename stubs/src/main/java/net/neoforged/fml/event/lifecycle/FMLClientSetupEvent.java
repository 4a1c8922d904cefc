// Stand-in for the host's FMLClientSetupEvent: written from this mod's calls, not the real host.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
