// Stand-in for the host's TeleportCommand: written from this mod's calls, not the real host.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

// "/tp <targets> <x y z>": puts the target players there, in the source's level (operators only; targets are players here).
public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players()).then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(ctx -> teleport(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), Vec3Argument.getVec3(ctx, "location"))))));
    }

    private static int teleport(CommandSourceStack source, Collection<ServerPlayer> targets, Vec3 pos) {
        for (ServerPlayer target : targets) {
            target.teleportTo(source.getLevel(), pos.x, pos.y, pos.z, target.getYRot(), target.getXRot());
            source.sendSuccess(() -> Component.literal("Teleported " + target.getGameProfile().getName() + " to " + pos.x + ", " + pos.y + ", " + pos.z
                    + " in " + source.getLevel().dimension().location()), true);
        }
        return targets.size();
    }
}
