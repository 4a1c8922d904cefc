/*
 * Handles a client's request to claim a quest reward on the server. On the main thread it resolves
 * the quest id, then checks in order that any prerequisite quest is claimed, that this quest is
 * not yet claimed and that it is done, and marks it claimed before handing out item and experience
 * rewards and a chat message. Item rewards pass through giveStackSplit, which splits each one into
 * stacks no larger than the item's maximum and drops what the inventory cannot hold.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDef;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDefinitions;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuestClaimHandler {
	public static void handleData(final QuestClaimPayload data, final IPayloadContext context) {
		context.enqueueWork(() -> {
			Player p = context.player();
			// Only a server-side player is handled; otherwise the request is ignored.
			if (!(p instanceof ServerPlayer player)) return;
			
			LostSagaQuestDef quest = LostSagaQuestDefinitions.byId(data.questId()).orElse(null);
			// An unknown quest id ends the claim without any message.
			if (quest == null) return;
			
			if (quest.hasPrerequisite()) {
				String prereq = quest.requiredClaimQuestId();
				if (!LostSagaQuestData.isClaimed(player, prereq)) return;
			}
			if (LostSagaQuestData.isClaimed(player, quest.id())) return;
			if (!LostSagaQuestData.isDone(player, quest)) return;
			
			// Marking the quest claimed before giving rewards makes any later claim packet for it
			// stop at the isClaimed check.
			LostSagaQuestData.setClaimed(player, quest.id());
			
			for (ItemStack stack : quest.rewardStacks()) {
				// Each reward is copied, so the stacks returned by rewardStacks are not altered by
				// insertion.
				giveStackSplit(player, stack.copy());
			}
			if (quest.xpLevels() > 0) {
				player.giveExperienceLevels(quest.xpLevels());
			}
			
			player.sendSystemMessage(Component.literal("§aQuest reward claimed: §e" + quest.title()));
			// An open quest menu is refreshed so it shows the new claimed state.
			if (player.containerMenu instanceof QuestMenuMenu) {
				player.containerMenu.broadcastChanges();
			}
		});
	}
	
	private static void giveStackSplit(ServerPlayer player, ItemStack stack) {
		if (stack == null || stack.isEmpty()) return;
		int remaining = stack.getCount();
		// Max stack size is floored at 1 so the loop always makes progress; 100 items with a max
		// of 64 are given as 64 and then 36.
		int max = Math.max(1, stack.getMaxStackSize());
		while (remaining > 0) {
			int give = Math.min(max, remaining);
			ItemStack part = stack.copy();
			part.setCount(give);
			boolean added = player.getInventory().add(part);
			// Inventory.add shrinks the stack it is given as items fit, so a refused stack or any
			// leftover is dropped at the player.
			if (!added || !part.isEmpty()) {
				player.drop(part, false);
			}
			remaining -= give;
		}
	}
}
