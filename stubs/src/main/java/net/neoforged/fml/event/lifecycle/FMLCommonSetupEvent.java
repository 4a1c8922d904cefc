// Stand-in for the host's FMLCommonSetupEvent: written from this mod's calls, not the real host.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
