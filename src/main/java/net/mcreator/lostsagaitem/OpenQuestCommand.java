/*
 * Registers the quest chat commands: one opens the quest menu, one claims a quest by id and one
 * claims a daily quest row. claimQuest checks a quest's prerequisite, claimed state and completion
 * through LostSagaQuestData, then marks it claimed and pays out item rewards and XP levels.
 * giveStackSplit hands out each item reward in stack-sized pieces. After a claim, an open
 * QuestMenuMenu broadcasts changes so it shows the new state.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDef;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDefinitions;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class OpenQuestCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // None of these commands has a permission requirement, so any player may run them;
        // getPlayerOrException makes them fail for sources without a player.
        dispatcher.register(
                Commands.literal("openquest_ls_0")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            player.openMenu(new MenuProvider() {
                                @Override
                                public Component getDisplayName() {
                                    return Component.literal("Quest Menu");
                                }

                                @Override
                                public AbstractContainerMenu createMenu(int id, Inventory inv, Player playerIn) {
                                    // The menu is built with null as its extra data.
                                    return new QuestMenuMenu(id, inv, null);
                                }
                            });

                            return 1;
                        })
        );

        dispatcher.register(
                Commands.literal("claimquest_ls")
                        .then(Commands.argument("quest_id", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String questId = StringArgumentType.getString(context, "quest_id");
                            claimQuest(player, questId);
                            return 1;
                        }))
        );

        dispatcher.register(
                Commands.literal("claimdaily_ls")
                        .then(Commands.argument("row", IntegerArgumentType.integer(0, 3))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            int row = IntegerArgumentType.getInteger(context, "row");
                            if (row == 0) {
                                LostSagaDailyQuestData.claimTop(player);
                            } else {
                                LostSagaDailyQuestData.claimTask(player, row - 1);
                            }
                            // Refreshes only an open quest menu, so other open containers are left
                            // alone.
                            if (player.containerMenu instanceof QuestMenuMenu) {
                                player.containerMenu.broadcastChanges();
                            }
                            return 1;
                        }))
        );
    }

    private static void claimQuest(ServerPlayer player, String questId) {
        LostSagaQuestDef quest = LostSagaQuestDefinitions.byId(questId).orElse(null);
        if (quest == null) {
            player.sendSystemMessage(Component.literal("§cQuest not found."));
            return;
        }

        // A prerequisite blocks the claim only when it is neither claimed nor done: a finished but
        // unclaimed one is enough, while an id that does not resolve always blocks.
        if (quest.hasPrerequisite() && !LostSagaQuestData.isClaimed(player, quest.requiredClaimQuestId())) {
            LostSagaQuestDef required = LostSagaQuestDefinitions.byId(quest.requiredClaimQuestId()).orElse(null);
            if (required == null || !LostSagaQuestData.isDone(player, required)) {
                player.sendSystemMessage(Component.literal("§cPrevious quest is not clear yet."));
                return;
            }
        }

        // Checked before completion, so a claimed quest reports "already claimed" even when it
        // would also read as incomplete.
        if (LostSagaQuestData.isClaimed(player, quest.id())) {
            player.sendSystemMessage(Component.literal("§cQuest already claimed."));
            return;
        }

        if (!LostSagaQuestData.isDone(player, quest)) {
            player.sendSystemMessage(Component.literal("§cQuest not complete yet."));
            return;
        }

        // The quest is marked claimed before rewards go out, so items that don't fit and are
        // dropped still count as paid.
        LostSagaQuestData.setClaimed(player, quest.id());
        for (ItemStack reward : quest.rewardStacks()) {
            // Each reward is copied so the quest definition's own stacks keep their counts.
            giveStackSplit(player, reward.copy());
        }
        if (quest.xpLevels() > 0) {
            player.giveExperienceLevels(quest.xpLevels());
        }

        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.25f);
        player.sendSystemMessage(Component.literal("§7Quest reward claimed: " + quest.title()));

        if (player.containerMenu instanceof QuestMenuMenu) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Splits one reward into stacks no larger than its max size: 100 items with a max of 64 go out
     * as 64 then 36. Inventory.add shrinks the part by what fit, so whatever is left is dropped at
     * the player; max is at least 1 so the loop always moves on.
     */
    private static void giveStackSplit(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        int remaining = stack.getCount();
        int max = Math.max(1, stack.getMaxStackSize());
        while (remaining > 0) {
            int give = Math.min(max, remaining);
            ItemStack part = stack.copy();
            part.setCount(give);
            boolean added = player.getInventory().add(part);
            if (!added || !part.isEmpty()) {
                player.drop(part, false);
            }
            remaining -= give;
        }
    }
}
