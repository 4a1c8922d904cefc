// Stand-in for the host's Mod: written from this mod's calls, not the real host.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    // The mod id, as in META-INF/neoforge.mods.toml.
    String value();
}
