// Stand-in for the host's EventBusSubscriber: written from this mod's calls, not the real host.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

// The loader registers the static @SubscribeEvent methods of a class carrying this on the bus it
// names. A bare annotation means the game bus (NeoForge.EVENT_BUS).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        // NeoForge.EVENT_BUS: the game's events.
        GAME,
        // The mod's own bus: registration and lifecycle events (IModBusEvent).
        MOD
    }
}
