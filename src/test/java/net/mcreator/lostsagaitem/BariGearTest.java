/*
 * Exercises one fan through several inputs, plus three worn pieces, and reads the fan's stage from
 * its item stack's custom data. Cases trigger through skill keys, use and attack commands, the
 * /lsbari command that sets the stage directly, and kills credited to the holder. The storm cases
 * change floor blocks and cross into another dimension. They run the storm to its end before
 * moving on so later cases find the floor as before.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.BariAreaEntityEntity;
import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.entity.BariFlyEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Bari Costume, Bari Fan (left, right, ultimate, stages, /lsbari), Bari Hat, Bari Trinket. */
class BariGearTest extends GameTestBase {
	/**
	 * Reads BariStack from the fan's custom data; it expects the component to be present, so the
	 * fan must already have been given a stage.
	 */
	private static int stage(ItemStack fan) {
		return fan.get(DataComponents.CUSTOM_DATA).copyTag().getInt("BariStack");
	}

	@Test
	void bariCostumeRaisesAnAreaAtThePlayerAfterItsWindUp() {
		wear("slot_asd", "bari_costume");
		pressSkill('Z');
		// No area may exist right after the press; one appears only after the 18-tick wind-up.
		assertTrue(near(BariAreaEntityEntity.class, 3).isEmpty());
		run("tick 18");
		assertEquals(1, near(BariAreaEntityEntity.class, 3).size());
		assertTrue(player().getPersistentData().getInt("BariCostume_CD") > 0);
	}

	@Test
	void bariFanLeftClickShootsAButterflyInsteadOfAMeleeHit() {
		hold("bari_fan");
		LivingEntity zombie = mobAhead("zombie", 2);
		run("attack " + zombie.getId());
		// Full health shows the melee damage itself is cancelled, while at least one butterfly
		// projectile spawns within 5 blocks.
		assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "the fan's melee hit is cancelled");
		assertTrue(near(BariFlyEntity.class, 5).size() >= 1);
		assertTrue(player().getCooldowns().isOnCooldown(item("bari_fan")));
	}

	@Test
	void bariFanRightClickThrowsAtMostThreeMarks() {
		hold("bari_fan");
		// Four throws 21 ticks apart, yet only three tagged marks may be found within 20 blocks,
		// so the fourth must not add one; the gauge ends at 7.
		for (int i = 0; i < 4; i++) {
			run("use");
			run("tick 21");
		}
		long marks = near(Display.ItemDisplay.class, 20).stream().filter(d -> d.getTags().contains("BariMark")).count();
		assertEquals(3, marks);
		assertEquals(7, gauge(), 0.01);
	}

	@Test
	void bariFanStageTwoSneakUseStartsTheMossStorm() {
		ItemStack fan = hold("bari_fan");
		// The command sets stage 2 directly instead of counting kills.
		run("/lsbari stack 2");
		assertEquals(2, stage(fan));
		// The use comes one tick after the sneak key while sneak is held, which at stage 2 must
		// start the moss storm rather than a plain throw.
		run("key key.sneak");
		run("tick 1");
		run("use");
		assertTrue(player().getPersistentData().getInt("BariStormTimer") > 0);
		// The floor block at 3, 63, 0 under the storm turns to moss, and the gauge reads 5 after
		// the cast.
		assertEquals(Blocks.MOSS_BLOCK, level().getBlockState(new BlockPos(3, 63, 0)).getBlock());
		assertEquals(5, gauge(), 0.01);
		run("tick 120"); // the storm ends and gives its floor back, which stays unbreakable until then
	}

	@Test
	void bariFanStormGivesItsFloorBackToItsOwnLevelWhenTheCasterLeavesIt() {
		// Breaking this block first makes the restore visible: the cast level must get air back,
		// not stone.
		run("break 3 63 0"); // a hole in the floor the storm will cover
		hold("bari_fan");
		run("/lsbari stack 2");
		run("key key.sneak");
		run("tick 1");
		run("use");
		ServerLevel cast = level();
		// The caster leaves for the Nether mid-storm, and the 120 ticks let the storm end while
		// they are away.
		run("/execute in minecraft:the_nether run tp @s 0 64 0");
		run("tick 120");
		// Both floors are read before going back so each level shows its own state: the hole in
		// the cast level back to air, and the Nether block at the same coordinates still stone.
		Block castFloor = cast.getBlockState(new BlockPos(3, 63, 0)).getBlock(), netherFloor = level().getBlockState(new BlockPos(3, 63, 0)).getBlock();
		run("/execute in minecraft:overworld run tp @s 0 64 0"); // back from the Nether
		assertEquals(Blocks.AIR, castFloor);
		assertEquals(Blocks.STONE, netherFloor);
	}

	@Test
	void bariFanCountsFiftyKillsToReachStageOne() {
		ItemStack fan = hold("bari_fan");
		for (int i = 0; i < 50; i++) {
			LivingEntity zombie = mobAhead("zombie", 2);
			// A thousand damage kills at once, and the player-attack source credits the kill to
			// the holder; fifty such kills must reach stage 1.
			zombie.hurt(level().damageSources().playerAttack(player()), 1000); // a kill credited to the fan's holder
		}
		assertEquals(1, stage(fan));
	}

	@Test
	void lsbariStackNeedsAFanInHand() {
		String answer = run("/lsbari stack 1");
		// The refusal must match its exact text; with the fan then in hand, the same command
		// succeeds and sets stage 1.
		assertTrue(answer.contains("§cPegang Bari Fan di main hand atau offhand dulu."), answer);
		ItemStack fan = hold("bari_fan");
		answer = run("/lsbari stack 1");
		assertTrue(answer.contains("§aBari Fan stack diset ke §f1§a/§f2"), answer);
		assertEquals(1, stage(fan));
	}

	@Test
	void bariHatCardsTurnIntoThreeHomingBari() {
		wear("slot_ad", "bari_hat");
		pressSkill('X');
		run("tick 40");
		assertEquals(3, near(BariEntityEntity.class, 20).size());
	}

	@Test
	void bariTrinketCardsDragTheTargetBackAndHitIt() {
		wear("slot_as", "bari_trinket");
		LivingEntity zombie = mobAhead("zombie", 6);
		pressSkill('C');
		boolean dragged = false;
		// Polls each tick, for at most 30, until the drag tag appears, instead of waiting a fixed
		// time.
		for (int i = 0; i < 30 && !dragged; i++) {
			run("tick 1");
			dragged = zombie.getPersistentData().contains("BariDraggedBy");
		}
		assertTrue(dragged);
		// Sixty more ticks let the hit and the slowness land after the drag.
		run("tick 60");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}
}
