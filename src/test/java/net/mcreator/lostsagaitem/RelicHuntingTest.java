package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.mcreator.lostsagaitem.network.RelicOpenDetectorPayload;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.mcreator.lostsagaitem.world.inventory.RelicResultMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * Relic hunting (target, dig, loot, peso, level, the ender blink, the detector upgrades, its stat
 * lock, the relic mode, the relic medals, the detector menu) with the rules and branches they rest on. (The Peso
 * wallet the finds are paid into is PesoFishMoonlightTest's.) The gold detector is used where a dig must pay out: it never rolls a troll.
 */
class RelicHuntingTest extends GameTestBase {
	/** The detector in the offhand and a diamond shovel (60 ticks a dig) in the hand; the first tick picks a target, the client hears of it within 5. */
	private static BlockPos hunt(String detector) {
		run("equip offhand lost_saga_item:" + detector);
		run("equip mainhand minecraft:diamond_shovel");
		run("tick 5");
		assertTrue(RelicHuntingData.hasTarget(player()), "a target");
		return RelicHuntingData.getTarget(player());
	}

	private static void standOn(BlockPos target) {
		player().teleportTo(target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5);
		run("tick 2");
	}

	/** Holds the right button down for that many ticks, then lets it go. */
	private static void holdRight(int ticks) {
		run("hold right");
		run("tick " + ticks);
		run("release right");
	}

	/** The player takes the detector out of the offhand (the launcher has no line that empties a slot). */
	private static void takeDetectorOff() {
		player().setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.EMPTY);
	}

	/** Looks down at the target block from its column and holds the right button on it for a whole dig. */
	private static void digAt(BlockPos target) {
		run("face " + target.getX() + " " + target.getY() + " " + target.getZ());
		run("hold right");
		run("tick 1");
		assertTrue(RelicHuntingData.isDigging(player()));
		run("tick 69");
		run("release right");
	}

	private static void dig(BlockPos target) {
		standOn(target);
		digAt(target);
	}

	@Test
	void aHunterWalksToTheTargetDigsItUpAndIsPaidARankedRelic() {
		BlockPos target = hunt("metal_gold");
		double distance = Math.sqrt(target.getX() * target.getX() + target.getZ() * target.getZ());
		assertTrue(distance >= 11 && distance <= 257, "distance " + distance);
		assertTrue(data().getLong(RelicHuntingData.K_EXPIRE_TICK) - level().getGameTime() > 3500);
		BooleanSupplier there = () -> Math.hypot(player().getX() - target.getX() - 0.5, player().getZ() - target.getZ() - 0.5) < 0.4;
		run("hold key.forward");
		// The host drops a sideways motion under 0.003 a tick, so a walk just off an axis strays: the player steers as they go.
		for (int steps = 0; steps < 150 && !there.getAsBoolean(); steps++) {
			run("face " + target.getX() + " " + (target.getY() + 1) + " " + target.getZ());
			within(10, there);
		}
		assertTrue(there.getAsBoolean());
		run("release key.forward");
		run("tick 5");
		assertEquals(target.above(), player().blockPosition());
		int mark = messageMark();
		digAt(target);
		assertFalse(RelicHuntingData.isDigging(player()));
		assertTrue(player().containerMenu instanceof RelicResultMenu);
		int peso = peso();
		assertTrue(peso > 0);
		assertEquals(peso, PesoWalletClient.clientPeso); // the wallet was synced to the client
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.startsWith("Player dig up ") && m.contains("(Rank ") && m.endsWith(peso + " Peso")), messagesFrom(mark).toString());
		// A high rank's find can cross level 1's 100 XP: the levels passed count too.
		int xp = RelicLevelSystem.getXp(player());
		for (int level = 1; level < RelicLevelSystem.getLevel(player()); level++)
			xp += RelicLevelSystem.xpNeededForLevel(level);
		assertTrue(xp >= 22, "relic XP " + xp);
		assertEquals(1, LostSagaQuestData.get(player()).getInt("Quest_RelicDigCount"));
		int wear = player().getMainHandItem().getDamageValue();
		assertTrue(wear >= 10 && wear <= 12, "shovel wear " + wear);
	}

	@Test
	void aClickOnAnotherBlockDigsNothing() {
		BlockPos target = hunt("metal_gold");
		standOn(target);
		run("face " + (target.getX() + 2) + " " + target.getY() + " " + target.getZ());
		holdRight(2);
		assertFalse(RelicHuntingData.isDigging(player()));
		assertTrue(RelicHuntingData.hasTarget(player()));
	}

	@Test
	void letGoOfTheButtonAndTheDigStops() {
		BlockPos target = hunt("metal_gold");
		standOn(target);
		run("face " + target.getX() + " " + target.getY() + " " + target.getZ());
		holdRight(10);
		run("tick 25"); // no hold reported for more than 20 ticks
		assertFalse(RelicHuntingData.isDigging(player()));
		assertTrue(RelicHuntingData.hasTarget(player()));
		assertFalse(player().containerMenu instanceof RelicResultMenu);
	}

	@Test
	void breakingTheTargetBlockLosesIt() {
		BlockPos target = hunt("metal_gold");
		player().gameMode.destroyBlock(target); // the host's block-break entry point
		assertFalse(RelicHuntingData.hasTarget(player()));
		level().setBlock(target, Blocks.STONE.defaultBlockState(), 3);
	}

	@Test
	void takingTheDetectorOffMidHuntPushesTargetsAwayAndLocksItOut() {
		hunt("metal_detector");
		takeDetectorOff();
		run("tick 1");
		assertFalse(RelicHuntingData.hasTarget(player()));
		assertEquals(10, RelicHuntingData.getDistancePenalty(player()));
		assertTrue(player().getCooldowns().isOnCooldown(item("metal_gold")));
		run("equip offhand lost_saga_item:metal_detector");
		run("tick 1");
		assertTrue(player().getOffhandItem().isEmpty()); // put back into the inventory
		assertEquals(1, player().getInventory().countItem(item("metal_detector")));
	}

	@Test
	void relicLevelsUpFromDigXpAndPaysAMysteryGiftAtSixty() {
		data().putInt(RelicLevelSystem.KEY_LEVEL, 59);
		data().putInt(RelicLevelSystem.KEY_XP, RelicLevelSystem.xpNeededForLevel(59) - 1);
		BlockPos target = hunt("metal_gold");
		int mark = messageMark();
		dig(target);
		assertEquals(60, RelicLevelSystem.getLevel(player()));
		List<String> said = messagesFrom(mark);
		assertTrue(said.contains("Player reached Relic Hunting Level 60!"), said.toString());
		assertTrue(said.contains("Relic Hunting Level Reward: MysteryGift"));
		assertEquals(1, player().getInventory().countItem(item("mystery_gift")));
		assertTrue(data().getString(RelicLevelSystem.KEY_REWARD_FLAGS).contains(";LV60_MYSTERY;"));
	}

	@Test
	void theEnderDetectorBlinksForwardOnASneakAndRightClick() {
		run("equip offhand lost_saga_item:metal_ender");
		// The client learns the detector is powered; a first blink waits for game time 200.
		run("tick " + Math.max(5, 201 - level().getGameTime()));
		run("hold key.sneak");
		run("hold right");
		run("tick 2");
		run("release all");
		assertEquals(10.5, player().getZ(), 0.2);
		assertTrue(player().getCooldowns().isOnCooldown(item("metal_ender")));
	}

	@Test
	void detectorUpgradesGlowAndSaveEnergy() {
		data().putInt(RelicLevelSystem.KEY_LEVEL, 5); // two upgrade slots
		run("equip offhand lost_saga_item:metal_detector");
		PacketDistributor.sendToServer(new RelicOpenDetectorPayload()); // what the detector's GUI key sends
		run("tick 1");
		MetalDetectorMenu menu = (MetalDetectorMenu) player().containerMenu;
		menu.getSlot(0).set(new ItemStack(item("up_glow")));
		menu.getSlot(1).set(new ItemStack(item("up_energy")));
		player().closeContainer();
		run("tick 1");
		BlockPos head = player().blockPosition().above();
		assertTrue(level().getBlockState(head).is(Blocks.LIGHT));
		int before = data().getInt("LSRelic_RuntimeEnergy");
		run("tick 40");
		assertEquals(before - 20, data().getInt("LSRelic_RuntimeEnergy")); // 10 a second instead of 20
		takeDetectorOff();
		run("tick 1");
		assertTrue(level().getBlockState(head).isAir());
	}

	@Test
	void aDetectorInTheOffhandLocksTheStatsAndReleasesThemAfter() {
		wearAt("slot_ad", "rainbow_helm", 30, 0);
		run("tick 1");
		double free = player().getAttributeValue(Attributes.MOVEMENT_SPEED);
		run("equip offhand lost_saga_item:metal_detector");
		run("tick 1");
		assertEquals(0.10, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001);
		assertEquals(4.0, player().getAttributeValue(Attributes.ATTACK_SPEED), 0.0001);
		assertEquals(0.42, player().getAttributeValue(Attributes.JUMP_STRENGTH), 0.0001);
		takeDetectorOff();
		run("tick 1");
		assertEquals(free, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001);
	}

	@Test
	void relicModeBlocksTheModsItemsAndClearsSkillStates() {
		run("equip offhand lost_saga_item:metal_detector");
		hold("reaper_weapon");
		LivingEntity zombie = stillMob("zombie", 5);
		int mark = messageMark();
		run("use");
		assertFalse(data().getBoolean("ReaperSweepReady"));
		assertEquals(5.5, zombie.getZ() - player().getZ() + 0.5, 0.01); // no blink
		assertTrue(messagesFrom(mark).contains("§c[!] Can't use while relic hunting."), messagesFrom(mark).toString());
		data().putBoolean("WarHornActive", true);
		run("tick 1");
		assertFalse(data().getBoolean("WarHornActive"));
		assertTrue(data().getBoolean("LSRelic_ModeActive"));
		hold("berserk_sword");
		LivingEntity near = stillMob("zombie", 2);
		run("attack " + near.getId());
		assertFalse(hurt(near));
		run("equip mainhand minecraft:iron_shovel"); // another mod's (here the game's) items are left alone
		run("attack " + near.getId());
		assertTrue(hurt(near));
	}

	@Test
	void theFirstRelicMedalRegeneratesWhileHunting() {
		wear("slot_medal", "medal_relic_10");
		run("equip offhand lost_saga_item:metal_detector");
		run("tick 1");
		assertEquals(1, player().getEffect(MobEffects.REGENERATION).getAmplifier());
		takeDetectorOff();
		run("tick 1");
		assertFalse(player().hasEffect(MobEffects.REGENERATION));
	}

	@Test
	void aSecondRelicFromADoubleDigShowsOnceTheFirstResultIsClosed() {
		// what a dig that rolled the medal_relic_30 double leaves behind
		RelicHuntingData.setPendingResult(player(), new ItemStack(item("clod_of_soil")), 2, 30);
		player().openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new RelicResultMenu(id, inv, null), net.minecraft.network.chat.Component.literal("Relic Result")));
		run("tick 2");
		assertTrue(RelicHuntingData.hasPendingResult(player())); // waits while the first one is open
		player().closeContainer();
		run("tick 1");
		assertTrue(player().containerMenu instanceof RelicResultMenu);
		assertFalse(RelicHuntingData.hasPendingResult(player()));
		assertEquals(30, RelicHuntingData.getResultPeso(player()));
	}

	@Test
	void theDetectorMenuOpensOnlyForAPlayerWhoCarriesADetector() {
		PacketDistributor.sendToServer(new RelicOpenDetectorPayload());
		run("tick 1");
		assertFalse(player().containerMenu instanceof MetalDetectorMenu);
		run("give lost_saga_item:metal_red");
		PacketDistributor.sendToServer(new RelicOpenDetectorPayload());
		run("tick 1");
		assertTrue(player().containerMenu instanceof MetalDetectorMenu);
	}

	@Test
	void ancientTntCountsDownThenBlastsTheDigger() {
		// what a dig that rolled Ancient TNT schedules
		data().putBoolean("LSRelic_AncientTntActive", true);
		data().putLong("LSRelic_AncientTntExplodeTick", level().getGameTime() + 60);
		data().putInt("LSRelic_AncientTntX", 0);
		data().putInt("LSRelic_AncientTntY", 63);
		data().putInt("LSRelic_AncientTntZ", 0);
		int mark = messageMark();
		run("tick 62");
		List<String> said = messagesFrom(mark);
		assertTrue(said.contains("Ancient TNT... 2") && said.contains("Ancient TNT... 1"), said.toString());
		assertTrue(player().getHealth() < player().getMaxHealth());
		assertFalse(data().getBoolean("LSRelic_AncientTntActive"));
	}
}
