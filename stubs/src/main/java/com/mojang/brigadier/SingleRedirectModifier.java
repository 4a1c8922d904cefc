// Stand-in for the host's SingleRedirectModifier: written from this mod's calls, not the real host.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The source a redirect goes on with (execute in: the same source in another level). */
@FunctionalInterface
public interface SingleRedirectModifier<S> {
    S apply(CommandContext<S> context) throws CommandSyntaxException;
}
