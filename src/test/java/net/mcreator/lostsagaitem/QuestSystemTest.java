/*
 * Drives the quest and daily-quest systems through key presses, kills, gives and the two claim
 * commands, then reads the counters, claim flags, rewards and chat lines they leave behind.
 * Progress is read straight from the player's quest tag through quests() and from the daily
 * rotation's root through daily(). dailyRow plants a chosen quest into a row, so a test does not
 * rest on the random roll. Much of the progress appears only after the game has ticked, so each
 * test runs ticks before it checks.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestData;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestDefinitions;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The quest system (progress store and clear broadcast, progress from kills, the inventory
 * scan, item gains, skill kills, the daily rotation and its progress, and the two claim commands the quest book
 * sends), with the rules the claims rest on.
 */
class QuestSystemTest extends GameTestBase {
	static CompoundTag quests() {
		return LostSagaQuestData.get(player());
	}

	static CompoundTag daily() {
		return LostSagaDailyQuestData.root(player());
	}

	/** Puts a daily quest (by its counter key) into a row with a target, as a rolled row holds it. */
	static void dailyRow(int row, String key, int target) {
		// ensure comes first so the rotation exists before this row's keys are overwritten. The
		// search stops at the first definition whose key matches and stores its position in the
		// list, so a key found at position 4 gives QnQuestIndex 4; a key not in the list runs past
		// the end and throws. Progress is zeroed so the planted row starts fresh.
		LostSagaDailyQuestData.ensure(player());
		int index = 0;
		while (!LostSagaDailyQuestDefinitions.all().get(index).key().equals(key))
			index++;
		daily().putInt("Q" + row + "QuestIndex", index);
		daily().putInt("Q" + row + "Target", target);
		daily().putInt("Q" + row + "Progress", 0);
	}

	static void killByPlayer(LivingEntity victim) {
		// The kill goes through the player's own attack, so the death is credited to the player,
		// unlike the generic damage further down.
		victim.setHealth(0.1f); // any hit kills it
		run("attack " + victim.getId());
	}

	@Test
	void swappingTheGearSetCountsTheQuestAndTheServerHearsOfTheClearOnce() {
		unlockSecondSet();
		int mark = messageMark();
		run("key Swap to Set 02");
		run("tick 2");
		// The first swap both counts and broadcasts the clear; the second swap below raises the
		// counter to 2 while the broadcast count stays at 1, so the clear is announced only once.
		assertEquals(1, quests().getInt("Quest_SwapSet"), messagesFrom(mark).toString());
		assertEquals(1, messagesFrom(mark).stream().filter(m -> m.equals("[Quest] Player Clear Swap Set !")).count(), messagesFrom(mark).toString());
		run("tick 20");
		run("key Swap to Set 01");
		run("tick 2");
		assertEquals(2, quests().getInt("Quest_SwapSet"));
		assertEquals(1, messagesFrom(mark).stream().filter(m -> m.equals("[Quest] Player Clear Swap Set !")).count());
	}

	@Test
	void killingAThunderbirdDuckCountsForTheQuest() {
		killByPlayer((LivingEntity) spawn("lost_saga_item:thunderbird_summon_boss", 0, 0, 3));
		assertEquals(1, quests().getInt("Quest_KillThunderbirdSummon"));
	}

	@Test
	void aKillThatIsNotThePlayersCountsForNothing() {
		LivingEntity duck = (LivingEntity) spawn("lost_saga_item:thunderbird_summon_boss", 0, 0, 3);
		// Generic damage has no player behind it, so the death must leave the kill counter at 0.
		duck.hurt(level().damageSources().generic(), 1000);
		assertFalse(duck.isAlive());
		assertEquals(0, quests().getInt("Quest_KillThunderbirdSummon"));
	}

	@Test
	void carryingTheTablesAndLevelledGearCompletesTheCollectionQuests() {
		run("give lost_saga_item:dimensional_anvil");
		run("give lost_saga_item:eclipse_hat");
		// Slot 1 holds the hat given just before; at level 15 it meets the level-15 collection
		// quest but not the level-25 one. The 40 ticks give the inventory scan time to run.
		level(player().getInventory().getItem(1), 15, 0);
		run("tick 40");
		assertEquals(1, quests().getInt("Quest_CraftDimensionalAnvil"));
		assertEquals(1, quests().getInt("Quest_CollectGear15"));
		assertEquals(0, quests().getInt("Quest_CollectGear25"));
		assertEquals("lost_saga_item:eclipse_hat", quests().getList("Set_CollectHelm", Tag.TAG_STRING).getString(0));
	}

	@Test
	void gainingPesoAndShardsCountsOnlyTheIncrease() {
		run("tick 20"); // the watcher takes its baseline
		run("give lost_saga_item:peso 50");
		run("give lost_saga_item:dimensional_shard 7");
		run("tick 20");
		assertEquals(50, quests().getInt("Quest_GetPeso"));
		assertEquals(7, quests().getInt("Quest_DimensionalShard"));
		// Emptying the inventory lowers the carried count; the later gain of 5 must add to the
		// earlier 50, giving 55, so a drop neither subtracts nor spoils the next increase.
		player().getInventory().clearContent();
		run("tick 20");
		run("give lost_saga_item:peso 5");
		run("tick 20");
		assertEquals(55, quests().getInt("Quest_GetPeso"));
	}

	@Test
	void aKillSoonAfterASkillCastCountsAsASkillKill() {
		dailyRow(0, "Daily_KillWithSkill", 5);
		wear("slot_asd", "berserk_armor");
		pressSkill('Z');
		run("tick 20"); // the cast lock, which holds back the fist, ends
		LivingEntity zombie = mobAhead("zombie", 2);
		zombie.setHealth(0.1f); // any hit kills it
		run("attack " + zombie.getId());
		assertFalse(zombie.isAlive());
		// One kill soon after the cast raises both the lasting counter and row 0, which was
		// planted with a target of 5.
		assertEquals(1, quests().getInt("Quest_KillWithSkill"));
		assertEquals(1, daily().getInt("Q0Progress"));
	}

	@Test
	void aKillWithoutARecentSkillIsNoSkillKill() {
		LivingEntity zombie = mobAhead("zombie", 2);
		zombie.setHealth(0.1f); // any hit kills it
		run("attack " + zombie.getId());
		assertFalse(zombie.isAlive());
		assertEquals(0, quests().getInt("Quest_KillWithSkill"));
	}

	@Test
	void theDailyRotationRollsThreeDifferentQuestsForADay() {
		run("tick 1");
		Set<Integer> rolled = new HashSet<>();
		for (int row = 0; row < 3; row++) {
			// A set keeps only distinct values, so a size of 3 shows the three rows rolled three
			// different quests; the reset is checked as 24 hours ahead within 5 seconds.
			rolled.add(daily().getInt("Q" + row + "QuestIndex"));
			assertTrue(daily().getInt("Q" + row + "Target") >= 1);
		}
		assertEquals(3, rolled.size());
		assertEquals(24 * 3600, LostSagaDailyQuestData.secondsUntilReset(player()), 5);
	}

	@Test
	void aDailyRotationPastItsResetTimeRollsAgainWithProgressCleared() {
		dailyRow(0, "Daily_KillZombie", 10);
		daily().putInt("Q0Progress", 4);
		daily().putBoolean("TopClaimed", true);
		// A deadline one millisecond in the past makes the next tick roll again, clearing row
		// progress and the top claim flag and setting a deadline more than 23 hours ahead.
		daily().putLong("ResetAt", System.currentTimeMillis() - 1);
		run("tick 1");
		assertEquals(0, daily().getInt("Q0Progress"));
		assertFalse(daily().getBoolean("TopClaimed"));
		assertTrue(LostSagaDailyQuestData.secondsUntilReset(player()) > 23 * 3600);
	}

	@Test
	void killingAZombieAdvancesTheDailyQuestAndAnnouncesItsClear() {
		// A target of 1 lets a single kill clear the row; the chat line uses the quest's own name,
		// not this target.
		dailyRow(0, "Daily_KillZombie", 1);
		int mark = messageMark();
		killByPlayer(mobAhead("zombie", 3));
		assertEquals(1, daily().getInt("Q0Progress"));
		assertTrue(messagesFrom(mark).contains("[Daily Quest] Player Clear Kill 10 Zombie!"), messagesFrom(mark).toString());
	}

	@Test
	void claimingADoneQuestGivesItsRewardOnce() {
		unlockSecondSet();
		run("key Swap to Set 02");
		run("tick 2");
		int mark = messageMark();
		run("/claimquest_ls swap_set_1");
		assertTrue(LostSagaQuestData.isClaimed(player(), "swap_set_1"));
		assertEquals(1, player().getInventory().countItem(item("gear_chest")));
		assertTrue(messagesFrom(mark).contains("§7Quest reward claimed: Swap Set"));
		// The second claim is refused and the chest count stays at 1, so the reward is paid only
		// once.
		run("/claimquest_ls swap_set_1");
		assertTrue(messagesFrom(mark).contains("§cQuest already claimed."));
		assertEquals(1, player().getInventory().countItem(item("gear_chest")));
	}

	@Test
	void aQuestWhosePreviousQuestIsNotClearCannotBeClaimed() {
		int mark = messageMark(); // swap_set_1, before it, is neither done nor claimed
		run("/claimquest_ls swap_set_50");
		assertTrue(messagesFrom(mark).contains("§cPrevious quest is not clear yet."));
		assertFalse(LostSagaQuestData.isClaimed(player(), "swap_set_50"));
	}

	@Test
	void anUnfinishedOrUnknownQuestCannotBeClaimed() {
		int mark = messageMark();
		run("/claimquest_ls swap_set_1");
		run("/claimquest_ls no_such_quest");
		// The replies come in order: the known but unfinished quest first, then the unknown name.
		assertEquals(List.of("§cQuest not complete yet.", "§cQuest not found."), messagesFrom(mark));
		assertEquals(0, player().getInventory().countItem(item("gear_chest")));
	}

	@Test
	void claimingADoneDailyRowGivesItsRewardAndTheGiftWaitsForAllThree() {
		dailyRow(0, "Daily_KillZombie", 1);
		daily().putInt("Q0Progress", 1);
		daily().putInt("Q1Progress", daily().getInt("Q1Target")); // two of the three are done
		int mark = messageMark();
		// The argument 1 claims row Q0 and 0 asks for the gift, as the Q0Claimed check and the
		// gift reply show; row Q2 is left unfinished, so the gift is refused.
		run("/claimdaily_ls 1");
		assertTrue(daily().getBoolean("Q0Claimed"));
		assertTrue(messagesFrom(mark).contains("§aDaily reward claimed."));
		assertFalse(player().getInventory().items.stream().allMatch(ItemStack::isEmpty));
		run("/claimdaily_ls 0");
		assertTrue(messagesFrom(mark).contains("§cClear all 3 daily quests first."));
		assertEquals(0, player().getInventory().countItem(item("daily_gift")));
	}

	@Test
	void theDailyGiftComesWhenAllThreeRowsAreDone() {
		// ensure rolls the three rows, then each row's progress is set to its own target so all
		// three count as done.
		LostSagaDailyQuestData.ensure(player());
		for (int row = 0; row < 3; row++)
			daily().putInt("Q" + row + "Progress", daily().getInt("Q" + row + "Target"));
		int mark = messageMark();
		run("/claimdaily_ls 0");
		assertEquals(1, player().getInventory().countItem(item("daily_gift")));
		assertTrue(messagesFrom(mark).contains("§bDaily Gift claimed."));
		run("/claimdaily_ls 0");
		assertTrue(messagesFrom(mark).contains("§cDaily gift already claimed."));
		assertEquals(1, player().getInventory().countItem(item("daily_gift")));
	}

	@Test
	void anUnfinishedDailyRowCannotBeClaimed() {
		dailyRow(1, "Daily_KillZombie", 10);
		int mark = messageMark();
		// Argument 2 names row Q1, the row planted here with a target of 10 and no progress.
		run("/claimdaily_ls 2");
		assertTrue(messagesFrom(mark).contains("§cDaily quest not complete yet."));
		assertFalse(daily().getBoolean("Q1Claimed"));
	}
}
