// Stand-in for the host's CommandContext: written from this mod's calls, not the real host.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final CommandContext<S> child;
    private final SingleRedirectModifier<S> modifier;

    /**
     * input, rootNode and nodes are dropped; the real context keeps them.
     */
    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, CommandNode<S> rootNode, List<ParsedCommandNode<S>> nodes,
            CommandContext<S> child, SingleRedirectModifier<S> modifier) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
        this.modifier = modifier;
    }

    /** The same parsed command run by another source (the one a redirect's modifier gave). */
    public CommandContext<S> copyFor(S source) {
        return new CommandContext<>(source, null, arguments, command, null, List.of(), child, modifier);
    }

    public CommandContext<S> getChild() {
        return child;
    }

    public SingleRedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Primitive classes are not mapped to wrappers, so int.class fails here where the real
        // class accepts it.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return clazz.cast(value);
    }
}
