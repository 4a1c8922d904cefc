/*
 * Mirrors a player's quest state from server to client for a screen. Each quest adds a progress
 * slot and a claimed slot, followed by a fixed block of 22 daily-quest slots. On the server every
 * DataSlot reads live values from LostSagaQuestData or LostSagaDailyQuestData. On the client, set
 * fills and get returns the shared syncedData array, which the public getters decode by the same
 * offsets. The layout needs LostSagaQuestDefinitions.all() to have the same size and order on both
 * sides for the menu's lifetime.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDef;
import net.mcreator.lostsagaitem.quest.LostSagaQuestDefinitions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class QuestMenuMenu extends AbstractContainerMenu {
	private final Player player;
	/**
	 * Indexed in the order the data slots are added, so the getters below can read any value by a
	 * fixed offset.
	 */
	private final int[] syncedData;

	public QuestMenuMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.QUEST_MENU.get(), id);
		this.player = inv.player;
		// Two ints per quest (progress, then claimed flag), then 22 daily ints. For example, 4
		// quests give 8 + 22 = 30 entries.
		int dataSize = LostSagaQuestDefinitions.all().size() * 2 + 22;
		this.syncedData = new int[dataSize];

		for (int i = 0; i < LostSagaQuestDefinitions.all().size(); i++) {
			final int questIndex = i;
			// Quest i owns entries 2i and 2i+1; quest 3, for example, uses entries 6 and 7.
			final int progressDataIndex = questIndex * 2;
			final int claimedDataIndex = questIndex * 2 + 1;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					// Client reads return what the last sync stored, while server reads query the
					// player's saved quest data each time the menu checks for changes.
					if (QuestMenuMenu.this.player.level().isClientSide()) {
						return QuestMenuMenu.this.syncedData[progressDataIndex];
					}
					LostSagaQuestDef quest = LostSagaQuestDefinitions.all().get(questIndex);
					return LostSagaQuestData.getProgress(QuestMenuMenu.this.player, quest);
				}

				@Override
				public void set(int value) {
					QuestMenuMenu.this.syncedData[progressDataIndex] = value;
				}
			});
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					if (QuestMenuMenu.this.player.level().isClientSide()) {
						return QuestMenuMenu.this.syncedData[claimedDataIndex];
					}
					LostSagaQuestDef quest = LostSagaQuestDefinitions.all().get(questIndex);
					return LostSagaQuestData.isClaimed(QuestMenuMenu.this.player, quest.id()) ? 1 : 0;
				}

				@Override
				public void set(int value) {
					QuestMenuMenu.this.syncedData[claimedDataIndex] = value;
				}
			});
		}

		// Daily block: 0 is the low 15 bits of seconds until reset, 1 is the top-claimed flag, 2 is
		// the completed count, 3..20 are three rows of six fields, and 21 is the high bits of
		// seconds until reset.
		int dailyBase = LostSagaQuestDefinitions.all().size() * 2;
		for (int i = 0; i < 22; i++) {
			final int dailyIndex = i;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					if (QuestMenuMenu.this.player.level().isClientSide()) {
						return QuestMenuMenu.this.syncedData[dailyBase + dailyIndex];
					}
					// Runs on every server read of a daily slot, before its value is taken.
					LostSagaDailyQuestData.ensure(QuestMenuMenu.this.player);
					if (dailyIndex == 0) {
						// Seconds are split because slot values travel as 16-bit numbers: 86400
						// gives 86400 & 0x7FFF = 20864 here and 86400 >> 15 = 2 in entry 21.
						return LostSagaDailyQuestData.secondsUntilReset(QuestMenuMenu.this.player) & 0x7FFF;
					}
					if (dailyIndex == 21) {
						return LostSagaDailyQuestData.secondsUntilReset(QuestMenuMenu.this.player) >> 15;
					}
					if (dailyIndex == 1) {
						return LostSagaDailyQuestData.isTopClaimed(QuestMenuMenu.this.player) ? 1 : 0;
					}
					if (dailyIndex == 2) {
						return LostSagaDailyQuestData.completedCount(QuestMenuMenu.this.player);
					}
					// Entries 3..20 map to row = (i-3)/6 and field = (i-3)%6, so entry 10 gives
					// row 1, field 1, the progress of the second daily row.
					int rowData = dailyIndex - 3;
					int row = rowData / 6;
					int field = rowData % 6;
					return switch (field) {
						case 0 -> LostSagaDailyQuestData.getQuestIndex(QuestMenuMenu.this.player, row);
						case 1 -> LostSagaDailyQuestData.getProgress(QuestMenuMenu.this.player, row);
						case 2 -> LostSagaDailyQuestData.getTarget(QuestMenuMenu.this.player, row);
						case 3 -> LostSagaDailyQuestData.getRewardIndex(QuestMenuMenu.this.player, row);
						case 4 -> LostSagaDailyQuestData.getRewardCount(QuestMenuMenu.this.player, row);
						case 5 -> LostSagaDailyQuestData.isClaimed(QuestMenuMenu.this.player, row) ? 1 : 0;
						default -> 0;
					};
				}

				@Override
				public void set(int value) {
					QuestMenuMenu.this.syncedData[dailyBase + dailyIndex] = value;
				}
			});
		}
	}

	/**
	 * Returns 0 for a quest missing from the definitions list, because getQuestIndex then yields
	 * -1.
	 */
	public int getQuestProgress(LostSagaQuestDef quest) {
		int index = getQuestIndex(quest.id());
		if (index < 0) {
			return 0;
		}
		return this.syncedData[index * 2];
	}

	public boolean isQuestClaimed(LostSagaQuestDef quest) {
		int index = getQuestIndex(quest.id());
		if (index < 0) {
			return false;
		}
		return this.syncedData[index * 2 + 1] == 1;
	}

	public boolean isQuestDone(LostSagaQuestDef quest) {
		return getQuestProgress(quest) >= quest.target();
	}

	/**
	 * A claimed quest, or one without a prerequisite, is shown; otherwise the prerequisite must be
	 * claimed or have reached its target, and an unknown prerequisite id hides the quest.
	 */
	public boolean isQuestVisible(LostSagaQuestDef quest) {
		if (isQuestClaimed(quest)) {
			return true;
		}
		if (!quest.hasPrerequisite()) {
			return true;
		}
		LostSagaQuestDef required = LostSagaQuestDefinitions.byId(quest.requiredClaimQuestId()).orElse(null);
		return required != null && (isQuestClaimed(required) || isQuestDone(required));
	}

	/**
	 * Linear scan over the definitions; the position found is the quest's slot-pair index.
	 */
	private int getQuestIndex(String questId) {
		List<LostSagaQuestDef> quests = LostSagaQuestDefinitions.all();
		for (int i = 0; i < quests.size(); i++) {
			if (quests.get(i).id().equals(questId)) {
				return i;
			}
		}
		return -1;
	}

	private int dailyBase() {
		return LostSagaQuestDefinitions.all().size() * 2;
	}

	public int getDailyResetSeconds() {
		// Rebuilds the value split across entries 0 and 21, for example (2 << 15) | 20864 = 86400.
		return (this.syncedData[dailyBase() + 21] << 15) | (this.syncedData[dailyBase()] & 0x7FFF);
	}

	public boolean isDailyTopClaimed() {
		return this.syncedData[dailyBase() + 1] == 1;
	}

	public int getDailyCompletedCount() {
		return this.syncedData[dailyBase() + 2];
	}

	private int dailyRowBase(int row) {
		// Row r starts at dailyBase + 3 + 6r, so row 2 begins 15 entries after dailyBase.
		return dailyBase() + 3 + row * 6;
	}

	public int getDailyQuestIndex(int row) {
		return this.syncedData[dailyRowBase(row)];
	}

	public int getDailyProgress(int row) {
		return this.syncedData[dailyRowBase(row) + 1];
	}

	public int getDailyTarget(int row) {
		// Clamped to at least 1 so a row whose target is still 0, such as before the first sync,
		// does not count as done in isDailyDone.
		return Math.max(1, this.syncedData[dailyRowBase(row) + 2]);
	}

	public int getDailyRewardIndex(int row) {
		return this.syncedData[dailyRowBase(row) + 3];
	}

	public int getDailyRewardCount(int row) {
		return Math.max(1, this.syncedData[dailyRowBase(row) + 4]);
	}

	public boolean isDailyClaimed(int row) {
		return this.syncedData[dailyRowBase(row) + 5] == 1;
	}

	public boolean isDailyDone(int row) {
		return getDailyProgress(row) >= getDailyTarget(row);
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}
}
