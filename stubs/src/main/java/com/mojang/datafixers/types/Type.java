// Stand-in for the host's Type: written from this mod's calls, not the real host.
package com.mojang.datafixers.types;

/** A data-fixer type; the mod only ever passes null where one is asked for. */
public abstract class Type<A> {
}
