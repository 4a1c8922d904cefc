// Stand-in for the host's NeoForge: written from this mod's calls, not the real host.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    // The game bus. It refuses listeners for mod-bus events, and it stays shut (posts reach no
    // listener) until the loader has finished loading the mods and starts it.
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType))
                    throw new IllegalArgumentException("This bus only accepts game events: " + eventType.getName()
                            + " is a mod-bus event (IModBusEvent); listen to it on the mod bus (bus = EventBusSubscriber.Bus.MOD)");
            })
            .startShutdown()
            .build();
}
