// Stand-in for the host's BlockPosArgument: written from this mod's calls, not the real host.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** A block position typed as three whole numbers "x y z". */
public class BlockPosArgument implements ArgumentType<BlockPos> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockPos.class);
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        int x = reader.readInt();
        Vec3Argument.nextCoordinate(reader);
        int y = reader.readInt();
        Vec3Argument.nextCoordinate(reader);
        return new BlockPos(x, y, reader.readInt());
    }
}
