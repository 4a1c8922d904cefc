/*
 * Exercises the gear with an active part through the GameTestBase helpers. Each test places
 * blocks, wears or holds an item, presses a skill key or runs a command, and advances the world
 * with tick commands. It then reads block states, entities near the player, effects and persistent
 * or custom data. In every test here a slot_ad item is cast with X, slot_asd with Z and slot_as
 * with C. Delayed results, such as a tree coming down or ground coming back, are only checked
 * after enough ticks have been run.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.block.entity.WorkstationBlockEntity;
import net.mcreator.lostsagaitem.entity.DrSpiderSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Dimensional ore, anvil and helm, Dr Spider, Drill Helm, the Druid gear, Dwarf, NEW_BUBBLE. */
class DimensionalDruidGearTest extends GameTestBase {
	@Test
	void dimensionalOreDropsShards() {
		// The iron pickaxe is equipped only after the ore is placed, so the break command below
		// mines with it.
		place("lost_saga_item:dimensional_ore", 2, 64, 2);
		run("equip mainhand minecraft:iron_pickaxe");
		run("break 2 64 2");
		// Sums the stack counts of the shard drops within 6 blocks rather than counting entities,
		// since one item entity can carry several shards; any count from 3 to 8 passes.
		int shards = near(ItemEntity.class, 6).stream().filter(e -> e.getItem().is(item("dimensional_shard"))).mapToInt(e -> e.getItem().getCount()).sum();
		assertTrue(shards >= 3 && shards <= 8, "shards " + shards);
	}

	/** The anvil's upgrade with a card is GachaForgeScreensTest's anvil test, through the screen's Enchant button. */
	@Test
	void dimensionalAnvilWithoutShardsOrXpRefusesAndSaysWhatIsMissing() {
		place("lost_saga_item:dimensional_anvil", 2, 64, 0);
		level(hold("berserk_armor"), 5, 0);
		// Opening the anvil makes its menu the player's container menu, which the cast below
		// relies on.
		run("use 2 64 0");
		DimensionalAnvilGUIMenu menu = (DimensionalAnvilGUIMenu) player().containerMenu;
		clickInto(0, 0);
		button("Enchant");
		// Slot 2 is the menu's output; it stays empty when the upgrade is refused.
		assertTrue(menu.getSlot(2).getItem().isEmpty());
		// Both shortfalls are reported together in one string, so the text must match exactly.
		assertEquals("Need 65 Dimen   Need 1 XP!", DimensionalAnvilLogic.getErrorText(player()));
	}

	@Test
	void dimensionalAnvilGivesStoredShardsOnlyAsFarAsTheInventoryTakesThem() {
		place("lost_saga_item:dimensional_anvil", 2, 64, 0);
		run("give lost_saga_item:dimensional_shard 64");
		run("use 2 64 0");
		clickInto(0, 1); // all 64 into the anvil's store
		// 35 full dirt stacks fill all but one main inventory slot, and the 30 shards go there,
		// leaving room for exactly 34 more.
		run("give minecraft:dirt " + 35 * 64);
		run("give lost_saga_item:dimensional_shard 30");
		run("hold shift");
		run("click slot 1");
		run("release shift");
		// The shift-click can move only 34 of the 64 stored shards, so the carried stack reaches
		// 30 + 34 = 64 and the store keeps 64 − 34 = 30.
		assertEquals(64, carried("dimensional_shard"));
		assertEquals(30, level().getBlockEntity(new BlockPos(2, 64, 0)).getPersistentData().getInt("StoredShards"));
	}

	@Test
	void dimensionalHelmPullsTheTargetToTheOwner() {
		wear("slot_ad", "dimensional_helm");
		// The zombie starts 12 blocks ahead, so ending under 6 blocks away shows it was pulled at
		// least 6 blocks in 90 ticks.
		LivingEntity zombie = mobAhead("zombie", 12);
		pressSkill('X');
		run("tick 90");
		assertTrue(zombie.distanceTo(player()) < 6, "distance " + zombie.distanceTo(player()));
	}

	@Test
	void drSpiderArmorDropsSpidersIntoTheZone() {
		wear("slot_asd", "dr_spider_armor");
		mobAhead("zombie", 8);
		pressSkill('Z');
		run("tick 1");
		assertTrue(near(DrSpiderSummonEntity.class, 20).size() >= 1);
		// Fewer than 10 summons left shows the skill spent at least one from that counter.
		assertTrue(player().getPersistentData().getInt("DrSpider_SummonsLeft") < 10);
	}

	@Test
	void drillHelmWithAHundredBreaksMinesThreeByThree() {
		ItemStack helm = wear("slot_ad", "drill_helm");
		// Writes straight into the worn stack's custom data, so the helm reads the counter one
		// short of 100.
		CustomData.update(DataComponents.CUSTOM_DATA, helm, tag -> tag.putInt("DrillBlocks", 99)); // 99 blocks mined before
		// Builds a 3×3 netherrack wall at z 3, x −1..1 and y 64..66, centred on the block broken
		// below.
		for (int x = -1; x <= 1; x++)
			for (int y = 64; y <= 66; y++)
				place("minecraft:netherrack", x, y, 3);
		run("equip mainhand minecraft:iron_pickaxe");
		run("break 0 65 3");
		// Nine blocks go but the counter reads 100, so the break adds one to it, not nine.
		assertEquals(100, helm.get(DataComponents.CUSTOM_DATA).copyTag().getInt("DrillBlocks"));
		for (int x = -1; x <= 1; x++)
			for (int y = 64; y <= 66; y++)
				assertTrue(level().getBlockState(new BlockPos(x, y, 3)).isAir(), x + " " + y);
	}

	@Test
	void druidArmorTreeGrowsUnderTheTargetAndLiftsIt() {
		wear("slot_asd", "druid_armor");
		LivingEntity zombie = mobAhead("zombie", 6);
		pressSkill('Z');
		run("tick 14");
		// After 14 ticks the zombie, standing at ground level 6 blocks ahead, must be above y 80.
		assertTrue(zombie.getY() > 80, "y " + zombie.getY());
		// Column 0, z 6 lies under the zombie, so y 70 is inside the trunk.
		assertFalse(level().getBlockState(new BlockPos(0, 70, 6)).isAir(), "the trunk stands");
		run("tick 110"); // the tree is taken down again
		// 14 + 110 = 124 ticks after the cast the trunk block is air again.
		assertTrue(level().getBlockState(new BlockPos(0, 70, 6)).isAir());
	}

	@Test
	void druidCircletSanctuaryMakesAlliesOnItInvulnerable() {
		wear("slot_ad", "druid_circlet");
		pressSkill('X');
		run("tick 5");
		assertTrue(player().getPersistentData().getInt("DruidInvulTimer") > 0);
		LivingEntity zombie = mobAhead("zombie", 8);
		// Five points of mob damage must leave the player at full health while the timer runs.
		player().hurt(level().damageSources().mobAttack(zombie), 5); // a mob's hit, through the host's damage entry point
		assertEquals(player().getMaxHealth(), player().getHealth());
		// Runs the sanctuary past its end; the ground-restore test shows it over by 215 ticks.
		run("tick 260");
	}

	@Test
	void druidCloakFieldHealsProtectsAndHidesAllies() {
		wear("slot_as", "druid_cloak");
		pressSkill('C');
		run("tick 5");
		// Amplifier 1 means level II of Regeneration and of Resistance.
		assertEquals(1, player().getEffect(MobEffects.REGENERATION).getAmplifier());
		assertEquals(1, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(player().isInvisible());
		run("tick 320");
	}

	@Test
	void dwarfAnimationStopsWhenTheEffectEnds() {
		// The effect lasts 20 ticks.
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.DWARF, 20, 0));
		run("tick 10");
		assertEquals("lost_saga_item:lsdwarf", player().getPersistentData().getString("PlayerCurrentAnimation"));
		// 10 + 15 = 25 ticks, past the effect's 20, so the animation key must be gone.
		run("tick 15");
		assertFalse(player().getPersistentData().contains("PlayerCurrentAnimation"));
	}

	@Test
	void aBubbledMobDealsNoDamageAndABubbledPlayerUsesNoItem() {
		LivingEntity zombie = mobAhead("zombie", 2);
		zombie.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_BUBBLE, 100, 0));
		// The bubbled zombie's five-point hit must leave the player at full health.
		player().hurt(level().damageSources().mobAttack(zombie), 5);
		assertEquals(player().getMaxHealth(), player().getHealth());
		hold("daily_gift");
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_BUBBLE, 100, 0));
		run("use");
		// One gift still carried shows the bubbled use did not consume it.
		assertEquals(1, carried("daily_gift"));
	}

	@Test
	void druidArmorTreeLeavesTheFarmlandItsTargetStandsOn() {
		wear("slot_asd", "druid_armor");
		run("give minecraft:dirt");
		// Using dirt against the block at y 63 puts a dirt block at y 64, which the hoe then
		// tills.
		run("use 0 63 6");
		run("equip mainhand minecraft:iron_hoe");
		run("use 0 64 6");
		// 0.9375 is 15/16 of a block, the height of farmland's top face.
		spawn("minecraft:zombie", 0, 0.9375, 6); // standing on the farmland
		pressSkill('Z');
		run("tick 124"); // the tree grows and is taken down again
		// 124 ticks matches the 14 + 110 in which the other tree test sees the trunk grow and go;
		// the block must still be farmland, not dirt or air.
		assertTrue(level().getBlockState(new BlockPos(0, 64, 6)).is(Blocks.FARMLAND));
	}

	@Test
	void druidCircletSanctuaryKeepsItsWestEdgeFromBeingBroken() {
		wear("slot_ad", "druid_circlet");
		pressSkill('X');
		run("tick 40");
		run("break -6 63 0"); // the disc's edge, six blocks west of its centre
		// After 40 ticks the edge block is moss and survives the break command.
		assertTrue(level().getBlockState(new BlockPos(-6, 63, 0)).is(Blocks.MOSS_BLOCK));
	}

	@Test
	void druidCircletSanctuaryGivesBackTheGroundsStateAndContainerContents() {
		BlockPos log = new BlockPos(-2, 63, 2), table = new BlockPos(2, 63, 2);
		level().setBlockAndUpdate(log, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X)); // no line lays a log on its side
		run("equip mainhand minecraft:iron_pickaxe");
		run("break 2 63 2");
		// The ground block is broken first so the evolution table takes its place at 2 63 2.
		place("lost_saga_item:evolution_table", 2, 63, 2);
		run("give lost_saga_item:berserk_armor");
		run("use 2 63 2");
		// Puts the berserk armor into the table's slot 0; escape then closes the table's screen.
		clickInto(0, 0);
		run("press escape");
		wear("slot_ad", "druid_circlet");
		pressSkill('X');
		run("tick 5");
		// Five ticks after the cast, the table's position is covered by moss.
		assertTrue(level().getBlockState(table).is(Blocks.MOSS_BLOCK));
		run("tick 210"); // the sanctuary ends and the ground comes back
		assertEquals(Direction.Axis.X, level().getBlockState(log).getValue(RotatedPillarBlock.AXIS));
		// The block entity is read as a WorkstationBlockEntity, and its slot 0 must again hold the
		// armor put in before the cast.
		assertTrue(((WorkstationBlockEntity) level().getBlockEntity(table)).getItem(0).is(item("berserk_armor")));
	}
}
