/*
 * Drives the fishing features through the launcher as a player would: giving items, using the held
 * item and ticking the world, then reading the player's effects, food, messages, fish storage
 * through FishStorageData and fishing level through FishLevelSystem. Each test starts from the
 * clean player that GameTestBase leaves behind. Bait and fish given to the player reach storage
 * only after a tick, which is why most tests tick once before using the rod. Message checks read
 * only what arrived after messageMark, so chat from earlier steps cannot satisfy them.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Fish Bone, Moonlight fishing, fishing level, fish storage and the fishing medals. */
class FishingStorageMedalTest extends GameTestBase {
	@Test
	void fishBoneWithoutTheMedalPoisons() {
		run("give lost_saga_item:fish_bone 2");
		run("use");
		assertTrue(player().hasEffect(MobEffects.POISON));
		// Two bones were given and one was eaten, so the stack drops from 2 to 1 alongside the
		// poison.
		assertEquals(1, player().getMainHandItem().getCount());
	}

	@Test
	void fishBoneWithTheFishingMedalIsSafeFood() {
		wear("slot_medal", "medal_fishing");
		player().getFoodData().setFoodLevel(10);
		run("give lost_saga_item:fish_bone");
		int mark = messageMark();
		run("use");
		// Food starts at 10 and ends at 15, so the purified bone restores 5.
		assertEquals(15, player().getFoodData().getFoodLevel());
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertTrue(messagesFrom(mark).contains("Fishing Medal purified the Fish Bone."));
	}

	@Test
	void moonlightRodWithoutBaitRefusesToCatch() {
		pondAhead();
		hold("moonlight_fishing_rod");
		int mark = messageMark();
		run("use");
		assertTrue(messagesFrom(mark).contains("Need Worm / Lunar bait to start fishing."));
		// A null fishing hook shows that no cast happened, not only that a message was sent.
		assertEquals(null, player().fishing);
	}

	@Test
	void moonlightRodWithAFullFishStorageRefusesToCast() {
		run("give lost_saga_item:worm_bait 3");
		run("give lost_saga_item:gold_fish 64");
		run("tick 1");
		// The tick moved the fish into storage, and this check proves storage has no free slot
		// before the rod is tried.
		assertTrue(FishStorageData.findFreeSlot(player()) < 0);
		hold("moonlight_fishing_rod");
		int mark = messageMark();
		run("use");
		assertTrue(messagesFrom(mark).contains("Fish Storage Full! Sell fish first."));
		assertEquals(null, player().fishing);
	}

	/** A catch goes into storage, spends bait and gives fishing XP; at the end of level 49 it reaches level 50 and its reward. */
	@Test
	void moonlightRodCatchesIntoStorageSpendsBaitAndLevelsUpToItsReward() {
		data().putInt(FishLevelSystem.KEY_LEVEL, 49);
		// The XP is one short of what level 49 needs, so whatever XP a single catch grants carries
		// the player into level 50.
		data().putInt(FishLevelSystem.KEY_XP, FishLevelSystem.xpNeededForLevel(49) - 1);
		run("give lost_saga_item:worm_bait 3");
		run("tick 1"); // the bait moves into fish storage
		pondAhead();
		hold("moonlight_fishing_rod");
		run("use");
		int mark = messageMark();
		// The 800 ticks leave room for a bite and a catch, and the mark taken just before makes
		// the asserts see only this catch's messages.
		run("tick 800");
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.startsWith("Player caught a ")), messagesFrom(mark).toString());
		assertTrue(FishStorageData.getWorm(player()) < 3);
		assertEquals(50, FishLevelSystem.getLevel(player()));
		assertTrue(messagesFrom(mark).contains("Player reached Fishing Level 50!"), messagesFrom(mark).toString());
		assertEquals(1, player().getInventory().countItem(item("mystery_gift")));
		// The flag string must match exactly, semicolons included, so only this one reward is
		// recorded.
		assertEquals(";LV50_MYSTERY;", data().getString(FishLevelSystem.KEY_REWARD_FLAGS));
	}

	@Test
	void baitAndFishInTheInventoryMoveIntoFishStorage() {
		run("give lost_saga_item:worm_bait 7");
		run("give lost_saga_item:lunar_bait 2");
		run("give lost_saga_item:gold_fish 2");
		run("tick 1");
		assertEquals(7, FishStorageData.getWorm(player()));
		assertEquals(2, FishStorageData.getLunar(player()));
		// None of the fish stay in the inventory, and the storage read below finds them at fish
		// slot index 1.
		assertEquals(0, player().getInventory().countItem(item("gold_fish")));
		assertTrue(FishStorageData.getFishStack(player(), 1).is(item("gold_fish")));
	}

	@Test
	void sellButtonSellsStoredFishForPesoWithARank() {
		run("give lost_saga_item:gold_fish");
		run("tick 1");
		run("/openfishgui");
		int mark = messageMark();
		run("tick 1"); // the client opens the storage screen
		button("Sell");
		run("tick 2");
		// resetPlayer cleared the persistent data that holds LostSagaPeso, so the wallet now
		// equals this one sale.
		int peso = peso();
		// a gold fish is worth 40, times the rolled rank: F 0.5, D 0.75, C 1, B 1.5, A 2, S 3, SS 5, SSS 10
		assertTrue(java.util.List.of(20, 30, 40, 60, 80, 120, 200, 400).contains(peso), "peso " + peso);
		// The sale message must carry a rank and the same amount the wallet now holds.
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.matches("Player sold .* \\(Rank [A-FS]+\\) for " + peso + " Peso")), messagesFrom(mark).toString());
		// -1 means no fish slot is left, so the one stored gold fish was sold.
		assertEquals(-1, FishStorageData.findFirstFishSlot(player()));
	}

	@Test
	void fishStorageAndFishingLevelSurviveDeath() {
		run("give lost_saga_item:worm_bait 5");
		run("give lost_saga_item:gold_fish");
		data().putInt(FishLevelSystem.KEY_LEVEL, 12);
		run("tick 1");
		ServerPlayer dead = player();
		dead.hurt(level().damageSources().generic(), 1000); // no line kills the player
		run("respawn");
		ServerPlayer respawned = player();
		// A different player object proves a real respawn, so the checks below read data carried
		// over to the new player.
		assertNotSame(dead, respawned);
		assertEquals(5, FishStorageData.getWorm(respawned));
		assertEquals(12, FishLevelSystem.getLevel(respawned));
		assertTrue(FishStorageData.findFirstFishSlot(respawned) >= 0);
	}

	@Test
	void fishingMedal10KeepsALightAtTheHeadAndTakesItAwayWhenRemoved() {
		wear("slot_medal", "medal_fish_10");
		run("tick 5");
		// After the reset the player stands at 0.5, 64, 0.5, so this is the block at 0, 65, 0. The
		// reset turns every block above y 63 back to air, so only the medal can have put light
		// there.
		BlockPos head = player().blockPosition().above();
		assertTrue(level().getBlockState(head).is(Blocks.LIGHT));
		takeOff("slot_medal");
		run("tick 5");
		// Air again five ticks after removal shows that the medal clears its own light block.
		assertTrue(level().getBlockState(head).isAir());
	}

	@Test
	void fishingMedal50BuffsWhileAutoFishingInTheMoonlightGui() {
		wear("slot_medal", "medal_fish_50");
		run("give lost_saga_item:worm_bait 3");
		run("tick 1"); // the bait moves into fish storage
		pondAhead();
		hold("moonlight_fishing_rod");
		run("use");
		run("tick 20"); // the buffs are renewed once a second
		assertTrue(player().hasEffect(MobEffects.DAMAGE_RESISTANCE));
		assertTrue(player().hasEffect(MobEffects.NIGHT_VISION));
		run("press escape");
		run("tick 2");
		// Escape leaves the Moonlight screen, and two ticks later the resistance is gone, so the
		// buff lasts only while that screen is open.
		assertFalse(player().hasEffect(MobEffects.DAMAGE_RESISTANCE));
	}
}
