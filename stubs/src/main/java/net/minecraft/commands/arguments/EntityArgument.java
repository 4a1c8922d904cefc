// Stand-in for the host's EntityArgument: written from this mod's calls, not the real host.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

/** A player target: a name, a UUID, or a selector (@p, @a, @r, @s). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Selector options in square brackets, such as @a[limit=2], are not read here. The host
        // parses them and can narrow or count the targets.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw CommandSyntaxException.at(reader, "Missing selector type");
            }
            char type = reader.read();
            if (type == 'e') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
            }
            if ("pars".indexOf(type) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + type + "'");
            }
            if (single && type == 'a') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Only one player is allowed, but the provided selector allows more than one");
            }
            return new EntitySelector(type, null, type == 'a' ? Integer.MAX_VALUE : 1);
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return new EntitySelector('n', name, 1);
    }
}
