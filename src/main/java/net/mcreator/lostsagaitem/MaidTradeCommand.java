/*
 * Registers the operator-only /maidtrade command tree on the game event bus. add, delete and
 * itemlist edit and show per-bar item entries, while compass add, delete and list manage structure
 * compass entries; all of these go through MaidTradeRuntimePool. Their success messages point to
 * reset, which removes the MaidTrades and MaidTradeResetTime keys from the persistent data of each
 * Maid in the Overworld. Each branch returns 1 or a count on success and 0 on failure as its
 * command result.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class MaidTradeCommand {
	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// The permission level 2 check sits on the root, so it gates every subcommand below it.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("maidtrade").requires(source -> source.hasPermission(2));

		// Arguments run item, minAmount, maxAmount, minPrice, maxPrice, bar. Brigadier rejects
		// amounts below 1 and prices below 0 before execution, and the ordering of min against max
		// is left to addItem.
		root.then(Commands.literal("add").then(Commands.argument("item", StringArgumentType.word()).then(Commands.argument("minAmount", IntegerArgumentType.integer(1)).then(Commands.argument("maxAmount", IntegerArgumentType.integer(1)).then(Commands.argument("minPrice", IntegerArgumentType.integer(0))
				.then(Commands.argument("maxPrice", IntegerArgumentType.integer(0)).then(Commands.argument("bar", StringArgumentType.word()).executes(ctx -> {
					String item = StringArgumentType.getString(ctx, "item");
					int minAmount = IntegerArgumentType.getInteger(ctx, "minAmount");
					int maxAmount = IntegerArgumentType.getInteger(ctx, "maxAmount");
					int minPrice = IntegerArgumentType.getInteger(ctx, "minPrice");
					int maxPrice = IntegerArgumentType.getInteger(ctx, "maxPrice");
					String bar = StringArgumentType.getString(ctx, "bar");

					boolean ok = MaidTradeRuntimePool.addItem(bar, item, minAmount, maxAmount, minPrice, maxPrice);
					if (ok) {
						ctx.getSource().sendSuccess(() -> Component.literal("Success: " + item + " added to " + bar + " amount " + minAmount + "-" + maxAmount + " price " + minPrice + "-" + maxPrice), false);
						ctx.getSource().sendSuccess(() -> Component.literal("Use /maidtrade reset to reroll active Maid trades."), false);
					} else {
						// The message names bar1, bar3 and bar4; compass entries are read from
						// bar2 further down.
						ctx.getSource().sendFailure(Component.literal("Failed: invalid item or invalid bar. Use bar1, bar3, or bar4."));
					}
					return ok ? 1 : 0;
				}))))))));

		root.then(Commands.literal("delete").then(Commands.argument("item", StringArgumentType.word()).then(Commands.argument("bar", StringArgumentType.word()).executes(ctx -> {
			String item = StringArgumentType.getString(ctx, "item");
			String bar = StringArgumentType.getString(ctx, "bar");
			boolean ok = MaidTradeRuntimePool.deleteItem(bar, item);
			if (ok) {
				ctx.getSource().sendSuccess(() -> Component.literal("Deleted custom entry: " + item + " from " + bar), false);
				ctx.getSource().sendSuccess(() -> Component.literal("Use /maidtrade reset to reroll active Maid trades."), false);
			} else {
				ctx.getSource().sendFailure(Component.literal("No custom entry found for " + item + " in " + bar));
			}
			return ok ? 1 : 0;
		}))));

		// The bar is not checked here; whatever list returns for it is printed, numbered from 1.
		root.then(Commands.literal("itemlist").then(Commands.argument("bar", StringArgumentType.word()).executes(ctx -> {
			String bar = StringArgumentType.getString(ctx, "bar");
			ctx.getSource().sendSuccess(() -> Component.literal("MaidTrade pool " + bar + ":"), false);
			int index = 1;
			for (String line : MaidTradeRuntimePool.list(bar)) {
				// A fresh local copy is taken because the message lambda needs an effectively
				// final value.
				int number = index;
				ctx.getSource().sendSuccess(() -> Component.literal(number + ". " + line), false);
				index++;
			}
			return 1;
		})));

		// compass add takes name, structure, minPrice and maxPrice. The delete and list branches
		// below are chained onto the compass literal, so they sit beside add rather than under it.
		root.then(Commands.literal("compass").then(Commands.literal("add").then(Commands.argument("name", StringArgumentType.word()).then(Commands.argument("structure", StringArgumentType.word())
				.then(Commands.argument("minPrice", IntegerArgumentType.integer(0)).then(Commands.argument("maxPrice", IntegerArgumentType.integer(0)).executes(ctx -> {
					String name = StringArgumentType.getString(ctx, "name");
					String structure = StringArgumentType.getString(ctx, "structure");
					int minPrice = IntegerArgumentType.getInteger(ctx, "minPrice");
					int maxPrice = IntegerArgumentType.getInteger(ctx, "maxPrice");
					boolean ok = MaidTradeRuntimePool.addCompass(name, structure, minPrice, maxPrice);
					if (ok) {
						ctx.getSource().sendSuccess(() -> Component.literal("Success: compass " + name + " -> " + structure + " added. Overworld only."), false);
						ctx.getSource().sendSuccess(() -> Component.literal("Use /maidtrade reset to reroll active Maid trades."), false);
					} else {
						ctx.getSource().sendFailure(Component.literal("Failed: invalid structure id."));
					}
					return ok ? 1 : 0;
				})))))).then(Commands.literal("delete").then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
					String name = StringArgumentType.getString(ctx, "name");
					boolean ok = MaidTradeRuntimePool.deleteCompass(name);
					if (ok) {
						ctx.getSource().sendSuccess(() -> Component.literal("Deleted custom compass: " + name), false);
					} else {
						ctx.getSource().sendFailure(Component.literal("No custom compass found: " + name));
					}
					return ok ? 1 : 0;
				}))).then(Commands.literal("list").executes(ctx -> {
					int index = 1;
					// Compass entries are listed from the bar2 pool, the same store the item list
					// uses under that name.
					for (String line : MaidTradeRuntimePool.list("bar2")) {
						int number = index;
						ctx.getSource().sendSuccess(() -> Component.literal(number + ". " + line), false);
						index++;
					}
					return 1;
				})));

		root.then(Commands.literal("reset").executes(ctx -> {
			// Only the Overworld is scanned, so Maids in other dimensions keep their stored
			// trades.
			ServerLevel overworld = ctx.getSource().getServer().getLevel(Level.OVERWORLD);
			if (overworld == null) {
				ctx.getSource().sendFailure(Component.literal("Overworld not loaded."));
				return 0;
			}

			int count = 0;
			for (Entity entity : overworld.getAllEntities()) {
				if (entity instanceof MobMaidEntity maid) {
					// Both keys are removed together so the trade list and its reset timer are
					// cleared as a pair.
					maid.getPersistentData().remove("MaidTrades");
					maid.getPersistentData().remove("MaidTradeResetTime");
					count++;
				}
			}

			// Copied into a final local so the success-message lambda can capture it.
			int affected = count;
			ctx.getSource().sendSuccess(() -> Component.literal("Reset Maid trades in Overworld. Affected Maid: " + affected), false);
			// The command result equals the number of Maids cleared, 0 when none are loaded.
			return count;
		}));

		// The tree is registered only after every branch is attached to root.
		event.getDispatcher().register(root);
	}
}
