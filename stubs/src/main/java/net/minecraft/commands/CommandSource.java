// Stand-in for the host's CommandSource: written from this mod's calls, not the real host.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes. */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }
}
