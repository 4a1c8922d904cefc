package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Jobs that start from the player's hands and life in the world: digging blocks out (Floria felling, worm bait),
 * the drop key (Tyr Armor's anti-disarm, the cast lock), and leaving and rejoining (cooldowns restored, the phoenix
 * taken away, locks released).
 */
class WorldLifeTest extends GameTestBase {
	@Test
	void theFloriaMedalFellsTheWholeTrunkWhenItsBottomLogIsDugOut() {
		wear("slot_medal", "medal_floria");
		run("give minecraft:oak_log 3");
		for (int y = 63; y <= 65; y++)
			run("use 0 " + y + " 2");
		assertTrue(run("break 0 64 2").startsWith("Broke minecraft:oak_log"));
		for (int y = 64; y <= 66; y++)
			assertTrue(level().getBlockState(new BlockPos(0, y, 2)).isAir(), "y " + y);
	}

	@Test
	void dugOutDirtSometimesDropsWormBait() {
		// (A bait that bounced towards the player may have been picked up.)
		BooleanSupplier bait = () -> near(ItemEntity.class, 8).stream().anyMatch(e -> e.getItem().is(item("worm_bait")))
				|| carried("worm_bait") > 0;
		// A dug-out dirt block drops bait one time in two: the player digs rows of twelve until one has (three at most).
		for (int row = 0; row < 3 && !bait.getAsBoolean(); row++) {
			run("give minecraft:dirt 12");
			for (int x = -6; x < 6; x++)
				run("use " + x + " 63 2");
			for (int x = -6; x < 6; x++)
				run("break " + x + " 64 2");
		}
		assertTrue(bait.getAsBoolean());
	}

	@Test
	void tyrArmorKeepsTheHeldItemWhileTheWearerIsReelingFromAHit() {
		wear("slot_asd", "tyr_armor");
		run("give minecraft:iron_sword");
		player().hurt(level().damageSources().generic(), 1); // no line hurts the player
		assertTrue(run("drop").startsWith("The drop of minecraft:iron_sword was cancelled"));
		assertEquals(1, player().getInventory().countItem(Items.IRON_SWORD));
		run("tick 10");
		assertEquals("Dropped minecraft:iron_sword", run("drop"));
	}

	@Test
	void aCastLockKeepsTheHeldItemFromBeingDropped() {
		run("give minecraft:iron_sword");
		cast("slot_asd", "earth_mage_robe", 'Z');
		assertTrue(run("drop").startsWith("The drop of minecraft:iron_sword was cancelled"));
		assertTrue(near(ItemEntity.class, 8).isEmpty());
	}

	@Test
	void aRelogGivesTheTyrArmorItsCooldownBackFromTheSavedCounter() {
		wear("slot_asd", "tyr_armor");
		pressSkill('Z');
		run("tick 10");
		assertTrue(data().getInt("TyrArmor_CD") > 0);
		run("relog");
		assertTrue(player().getCooldowns().isOnCooldown(item("tyr_armor")));
	}

	@Test
	void loggingOutTakesThePhoenixAway() {
		wear("slot_ad", "phoenix_circlet");
		pressSkill('X');
		run("tick 25");
		assertTrue(player().getVehicle() instanceof PhoenixMobEntity);
		run("relog");
		assertTrue(near(PhoenixMobEntity.class, 60).isEmpty());
	}

	@Test
	void aRelogReleasesACastLock() {
		cast("slot_asd", "earth_mage_robe", 'Z');
		assertTrue(data().contains("LockX"));
		run("relog");
		assertFalse(data().contains("LockX"));
		assertFalse(data().contains("LsCastLockTimer"));
	}
}
