/*
 * Registers an operator command "/lsmod dice <roll>" that forces MagicDiceHandler's skill for the
 * calling player with a chosen roll. Brigadier rejects callers below permission level 2 and rolls
 * outside 1..60 before the handler runs.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MagicDiceAdminCommand {
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("lsmod")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("dice")
                                .then(Commands.argument("roll", IntegerArgumentType.integer(1, 60))
                                        .executes(ctx -> {
                                            // Throws a command exception when the source is not a
                                            // player, so the command fails from the console.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int roll = IntegerArgumentType.getInteger(ctx, "roll");
                                            // The handler's return value becomes the command's
                                            // result.
                                            return MagicDiceHandler.executeForcedServerSkill(player, roll);
                                        })
                                )
                        )
        );
    }
}
