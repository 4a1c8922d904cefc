// Stand-in for the host's Vec3Argument: written from this mod's calls, not the real host.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** A position typed as three numbers "x y z"; a whole x or z is the middle of its block, as the host takes it. */
public class Vec3Argument implements ArgumentType<Vec3> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Vec3.class);
    }

    @Override
    public Vec3 parse(StringReader reader) throws CommandSyntaxException {
        double x = readCentered(reader);
        nextCoordinate(reader);
        double y = reader.readDouble();
        nextCoordinate(reader);
        return new Vec3(x, y, readCentered(reader));
    }

    private static double readCentered(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        return reader.getString().substring(start, reader.getCursor()).contains(".") ? value : value + 0.5;
    }

    static void nextCoordinate(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        }
        reader.skip();
    }
}
