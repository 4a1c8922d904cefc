// Stand-in for the host's PlaceCommand: written from this mod's calls, not the real host.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

// "/place structure <structure> [x y z]": puts a structure into the source's level there (at the source's block when no
// position is given), where the structure searches find it (operators only).
public class PlaceCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("place").requires(source -> source.hasPermission(2))
                .then(Commands.literal("structure").then(Commands.argument("structure", ResourceLocationArgument.id())
                        .executes(ctx -> placeStructure(ctx.getSource(), ResourceLocationArgument.getId(ctx, "structure"),
                                BlockPos.containing(ctx.getSource().getPosition())))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> placeStructure(ctx.getSource(), ResourceLocationArgument.getId(ctx, "structure"),
                                        BlockPosArgument.getBlockPos(ctx, "pos")))))));
    }

    private static int placeStructure(CommandSourceStack source, ResourceLocation id, BlockPos pos) throws CommandSyntaxException {
        Holder<Structure> structure = source.getLevel().registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceKey.create(Registries.STRUCTURE, id))
                .orElseThrow(() -> new CommandSyntaxException("There is no structure with type \"" + id + "\""));
        source.getLevel().placeStructure(structure, pos);
        // Feedback is a literal English message with the dimension appended, where the host sends
        // a translatable message with only the coordinates.
        source.sendSuccess(() -> Component.literal("Generated structure \"" + id + "\" at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + " in " + source.getLevel().dimension().location()), true);
        return 1;
    }
}
