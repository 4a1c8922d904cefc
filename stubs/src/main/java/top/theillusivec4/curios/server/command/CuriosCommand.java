// Stand-in for the host's CuriosCommand: written from this mod's calls, not the real host.
package top.theillusivec4.curios.server.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

// "/curios add|remove <slot> <player> <amount>": changes how many slots of a type a player has (operators only).
public class CuriosCommand {
    public static void register(RegisterCommandsEvent event) {
        // This stub registers only the add and remove subcommands, while the Curios mod's own
        // /curios command also offers others, such as clear and reset.
        event.getDispatcher().register(Commands.literal("curios").requires(source -> source.hasPermission(2))
                .then(Commands.literal("add").then(Commands.argument("slot", StringArgumentType.word())
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64)).executes(ctx -> change(ctx, true))))))
                .then(Commands.literal("remove").then(Commands.argument("slot", StringArgumentType.word())
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64)).executes(ctx -> change(ctx, false)))))));
    }

    private static int change(CommandContext<CommandSourceStack> ctx, boolean add) throws CommandSyntaxException {
        String slot = StringArgumentType.getString(ctx, "slot");
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        ICurioStacksHandler handler = CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.getStacksHandler(slot)).orElse(null);
        if (handler == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown slot type " + slot));
            return 0;
        }
        if (add)
            handler.grow(amount);
        else
            handler.shrink(amount);
        ctx.getSource().sendSuccess(() -> Component.literal((add ? "Added " : "Removed ") + amount + " " + slot + " slot(s) "
                + (add ? "to " : "from ") + player.getGameProfile().getName()), true);
        return handler.getSlots();
    }
}
