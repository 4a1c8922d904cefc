// Stand-in for the host's CommandDispatcher: written from this mod's calls, not the real host.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getNodes().isEmpty()) {
                throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
            }
            throw CommandSyntaxException.at(reader, "Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        // Past a redirect the command goes on in the child context, run by the source the redirect's modifier gives.
        while (context.getChild() != null) {
            SingleRedirectModifier<S> modifier = context.getRedirectModifier();
            context = context.getChild().copyFor(modifier == null ? context.getSource() : modifier.apply(context));
        }
        if (context.getCommand() == null) {
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
        }
        // Returns the command's value directly; the real dispatcher also reports each run, success
        // or failure, to a result consumer, which this stub has none of.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source, root));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // A RuntimeException thrown by a node's parse escapes from here, while real
                // Brigadier turns it into a CommandSyntaxException recorded for that node.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    ParseResults<S> redirected = parseNodes(child.getRedirect(), reader, new CommandContextBuilder<>(source, child.getRedirect()));
                    context.withChild(redirected.getContext());
                    potentials.add(new ParseResults<>(context, redirected.getReader(), redirected.getExceptions()));
                } else {
                    potentials.add(parseNodes(child, reader, context));
                }
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        StringReader reader = new StringReader(originalReader);
        reader.setCursor(cursor);
        return new ParseResults<>(contextSoFar, reader, errors);
    }
}
