// Stand-in for the host's ArgumentBuilder: written from this mod's calls, not the real host.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;
    private SingleRedirectModifier<S> modifier;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        // The real builder throws IllegalStateException here once a redirect is set; this stub
        // adds the child anyway.
        arguments.addChild(argument.build());
        return getThis();
    }

    public Collection<CommandNode<S>> getArguments() {
        return arguments.getChildren();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Parsing goes on at the target node (a command's root: execute run), with the source the modifier gives. */
    public T redirect(CommandNode<S> target) {
        return redirect(target, null);
    }

    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        // The real builder refuses to redirect a node that already has children.
        this.target = target;
        this.modifier = modifier;
        return getThis();
    }

    public CommandNode<S> getRedirect() {
        return target;
    }

    public SingleRedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    public abstract CommandNode<S> build();
}
