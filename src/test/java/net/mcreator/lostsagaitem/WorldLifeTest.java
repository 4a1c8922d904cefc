package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Jobs that start from the player's hands and life in the world: digging blocks out (Floria felling, worm bait), tilling
 * with a hoe (worm bait), a vanilla sword's hit, the drop key (Tyr Armor's anti-disarm, the cast lock), and leaving and
 * rejoining (cooldowns restored, the phoenix taken away, locks released).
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

	/** Worm bait lies near the player or was picked up (a bait that bounced towards the player). */
	private static final BooleanSupplier BAIT = () -> near(ItemEntity.class, 8).stream().anyMatch(e -> e.getItem().is(item("worm_bait")))
			|| carried("worm_bait") > 0;

	@Test
	void dugOutDirtSometimesDropsWormBait() {
		// A dug-out dirt block drops bait one time in two: the player digs rows of twelve until one has (three at most).
		for (int row = 0; row < 3 && !BAIT.getAsBoolean(); row++) {
			run("give minecraft:dirt 12");
			for (int x = -6; x < 6; x++)
				run("use " + x + " 63 2");
			for (int x = -6; x < 6; x++)
				run("break " + x + " 64 2");
		}
		assertTrue(BAIT.getAsBoolean());
	}

	@Test
	void aHoeTillsDirtToFarmlandAndSometimesTurnsUpWormBait() {
		run("give minecraft:dirt 12");
		for (int x = -6; x < 6; x++)
			run("use " + x + " 63 2");
		run("equip mainhand minecraft:iron_hoe");
		// Tilling turns up bait six times in ten: the player tills along the row until some has come.
		for (int x = -6; x < 6 && !BAIT.getAsBoolean(); x++) {
			run("use " + x + " 64 2");
			assertTrue(level().getBlockState(new BlockPos(x, 64, 2)).is(Blocks.FARMLAND));
		}
		assertTrue(BAIT.getAsBoolean());
	}

	@Test
	void anIronSwordHitsForSixAndSwingsAtItsOwnSpeed() {
		run("equip mainhand minecraft:iron_sword");
		LivingEntity cow = stillMob("cow", 2);
		run("tick 13"); // at attack speed 1.6 the swing comes back full in 12.5 ticks
		run("attack nearest");
		assertEquals(cow.getMaxHealth() - 6, cow.getHealth(), 0.01);
		assertEquals(1.6, attr(Attributes.ATTACK_SPEED), 0.001);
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
	void theReturnFromTheEndKeepsTheFishStoragePesoAndDeathLocation() {
		run("give lost_saga_item:worm_bait 5");
		data().putInt("LostSagaPeso", 70); // a balance, as a sale leaves it
		data().putBoolean("HasDeathLoc", true); // what a death records
		data().putDouble("T_DeathX", 20.5);
		run("tick 1");
		ServerPlayer left = player();
		ServerPlayer back = left.server.getPlayerList().respawn(left, true); // the End's exit portal, which no line reaches
		assertNotSame(left, back);
		assertEquals(5, FishStorageData.getWorm(back));
		assertEquals(70, back.getPersistentData().getInt("LostSagaPeso"));
		assertEquals(20.5, back.getPersistentData().getDouble("T_DeathX"));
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
