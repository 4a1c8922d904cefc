// Stand-in for the host's ExecuteCommand: written from this mod's calls, not the real host.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;

// "/execute in <dimension> run <command>": runs the command as its source would, in that level (operators only).
public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(Commands.literal("execute").requires(source -> source.hasPermission(2)));
        execute.addChild(Commands.literal("run").redirect(dispatcher.getRoot()).build());
        execute.addChild(Commands.literal("in").then(Commands.argument("dimension", DimensionArgument.dimension())
                .redirect(execute, ctx -> ctx.getSource().withLevel(DimensionArgument.getDimension(ctx, "dimension")))).build());
    }
}
