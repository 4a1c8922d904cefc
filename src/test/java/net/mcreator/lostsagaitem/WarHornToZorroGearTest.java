/*
 * Drives the player through gear skills from War Horn to Zorro with the shared test helpers:
 * casting from a slot with a key, holding or wearing items, running commands and ticks. Each test
 * then checks the visible result, such as effects, counters in the player's data, entities nearby,
 * blocks or HUD text. Several tests watch a timed state end, such as a hand swap, a stun, a
 * summon's lifetime, invisibility or a frozen mob, by ticking past its length.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.illusivesoulworks.caelus.api.CaelusApi;
import net.mcreator.lostsagaitem.entity.WitchCatSummonEntity;
import net.mcreator.lostsagaitem.entity.WizardRobeCloneEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** War Horn, Mutant Glove (and its client HUD), Wing Helm, Phoenix Wing, Witch and Wizard Robe, worm bait, Yukime, Zeus, Zhuge Liang and Zorro. */
class WarHornToZorroGearTest extends GameTestBase {
	@Test
	void warHornStunsEnemiesAndLendsTheHandsItsHornForThreeSeconds() {
		run("equip mainhand minecraft:iron_shovel");
		run("equip offhand minecraft:apple");
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_as", "war_horn", 'C');
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		assertTrue(player().getMainHandItem().is(item("war_horn_skill")));
		assertTrue(player().getOffhandItem().isEmpty());
		// Three seconds are 60 ticks, so 62 ticks is just past the end of the swap.
		run("tick 62");
		assertTrue(player().getMainHandItem().is(Items.IRON_SHOVEL));
		assertTrue(player().getOffhandItem().is(Items.APPLE));
	}

	@Test
	void warHornStunBreaksOnTheThirdHit() {
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_as", "war_horn", 'C');
		for (int hit = 1; hit <= 3; hit++) {
			assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN), "before hit " + hit);
			zombie.invulnerableTime = 0;
			zombie.hurt(level().damageSources().generic(), 1);
		}
		assertFalse(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		// Ticks past the horn's hand swap so it ends before the test does.
		run("tick 62");
	}

	@Test
	void mutantGloveSpendsWebGaugeToWebTheMobInSight() {
		hold("mutant_glove");
		stillMob("zombie", 5);
		// A web costs 3 points, so 30 ticks give at least enough for one use.
		run("tick 30"); // the web gauge fills a point every 10 ticks
		int gauge = data().getInt("MutantGauge");
		run("use");
		// The cobweb goes at the zombie's feet, 5 blocks along z at the ground level of 64.
		BlockPos feet = new BlockPos(0, 64, 5);
		assertTrue(level().getBlockState(feet).is(Blocks.COBWEB));
		assertEquals(gauge - 3, data().getInt("MutantGauge"));
		level().setBlock(feet, Blocks.AIR.defaultBlockState(), 3); // its removal runs on wall-clock time
	}

	@Test
	void mutantGloveHudShowsTheWebGauge() {
		hold("mutant_glove");
		// 41 ticks give about 4 points, so the gauge is neither empty nor full and the bar shows
		// both kinds of cell.
		run("tick 41");
		// The gauge is read from the client player's data because the HUD draws from the client
		// side.
		int gauge = Minecraft.getInstance().player.getPersistentData().getInt("MutantGauge"); // the client's copy
		assertTrue(gauge > 0 && gauge < 10, "gauge " + gauge);
		List<String> drawn = drawn();
		// The bar always has 10 cells: with a gauge of 4 it is four white █ followed by six grey
		// ▒.
		String bar = "§f" + "█".repeat(gauge) + "§7" + "▒".repeat(10 - gauge);
		assertTrue(drawn.contains("§fWEB GAUGE : §8[ " + bar + " §8]"), drawn.toString());
	}

	@Test
	void wingHelmDashesIntoTheMobAndSlamsIt() {
		LivingEntity zombie = mobAhead("zombie", 3);
		cast("slot_ad", "wing_helm", 'X');
		// The zombie starts on the ground at y 64, so a height above 66 means it was lifted more
		// than two blocks.
		assertTrue(within(20, () -> zombie.getY() > 66)); // caught and carried up
		assertTrue(within(120, () -> hurt(zombie))); // three seconds up, then slammed down
		assertTrue(data().getInt("WingHelm_CD") > 0);
	}

	@Test
	void phoenixWingGlidesOnItsChargeUntilItRunsOut() {
		wear("slot_as", "wing_phoenix");
		// 20 ticks on the ground make one point, so 21 ticks give exactly 1.
		run("tick 21"); // a new wing starts empty and charges a point in 20 ticks on the ground
		assertEquals(1, data().getDouble("wing_phoenix_energy"), 0.001);
		// The first press only jumps; the wing opens on a second press while the player is
		// airborne.
		run("hold key.jump");
		run("tick 1");
		run("release key.jump");
		run("tick 1");
		run("key key.jump"); // again, in the air: the wing opens
		run("tick 1");
		assertTrue(player().isFallFlying());
		// One point gives 3 ticks of flight, so gliding must stop within 5 ticks while the player
		// is still in the air.
		assertTrue(within(5, () -> !player().isFallFlying())); // a point lasts 3 ticks of flight
		assertFalse(player().onGround()); // stopped by the empty wing, not by the landing
		assertEquals(0, data().getDouble("wing_phoenix_energy"), 0.001);
		// Taking the wing off must also remove its phoenix_elytra modifier from the fall-flying
		// attribute.
		takeOff("slot_as");
		run("tick 1");
		assertFalse(player().getAttribute(CaelusApi.getInstance().getFallFlyingAttribute()).hasModifier(
				net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_elytra")));
	}

	@Test
	void witchRobeCatChasesAndScratchesTheMob() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_asd", "witch_robe", 'Z');
		assertEquals(1, near(WitchCatSummonEntity.class, 6).size());
		assertTrue(within(100, () -> hurt(zombie)));
		// 220 more ticks outlast the cat's time, after which no cat may remain even 30 blocks out.
		run("tick 220");
		assertTrue(near(WitchCatSummonEntity.class, 30).isEmpty()); // gone once its time is up
	}

	@Test
	void wizardRobeCleansesVanishesAndLeavesADecoyTheMobsChase() {
		// Poison for 200 ticks gives the cleanse something to remove.
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		Mob zombie = (Mob) mobAhead("zombie", 6);
		cast("slot_asd", "wizard_robe", 'Z');
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertTrue(player().isInvisible());
		List<WizardRobeCloneEntity> clones = near(WizardRobeCloneEntity.class, 4);
		assertEquals(1, clones.size());
		// The zombie's target moves from the player to the decoy.
		assertEquals(clones.get(0), zombie.getTarget());
		run("tick 110");
		assertFalse(player().isInvisible());
	}

	@Test
	void wormBaitComesFromDugDirtAndKilledZombies() {
		// Bait drops one time in two from dirt and three times in ten from a zombie: the player digs, then kills,
		// until some has dropped (48 blocks and 60 zombies at most).
		for (int i = 0; i < 48 && baits() == 0; i++) {
			// x runs from -8 to 7 at z 4; with odds of one in two per block, failing all 48 blocks
			// is about 2^-48.
			BlockPos pos = new BlockPos(i % 16 - 8, 64, 4);
			level().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
			player().gameMode.destroyBlock(pos); // the host's block-break entry point
		}
		assertTrue(baits() > 0, "dirt");
		// Dirt drops are removed so the second loop counts only bait that came from zombies.
		near(ItemEntity.class, 30).forEach(ItemEntity::discard);
		for (int i = 0; i < 60 && baits() == 0; i++)
			stillMob("zombie", 3).hurt(level().damageSources().playerAttack(player()), 1000);
		assertTrue(baits() > 0, "zombies");
	}

	private static int baits() {
		// Adds up the stack sizes of worm_bait item entities within 30 blocks, not the number of
		// entities.
		return near(ItemEntity.class, 30).stream().filter(e -> e.getItem().is(item("worm_bait"))).mapToInt(e -> e.getItem().getCount()).sum();
	}

	@Test
	void yukimeCrownFreezesAKilledMobThatThenBurstsOnItsNeighbours() {
		wear("slot_ad", "yukime_crown");
		LivingEntity killed = stillMob("zombie", 3);
		// Placed 1.5 blocks beside the victim so that it is caught in the burst.
		LivingEntity beside = (LivingEntity) spawn("minecraft:zombie", 1.5, 0, 3);
		((Mob) beside).setNoAi(true);
		killed.hurt(level().damageSources().playerAttack(player()), 1000); // the wearer's killing blow
		assertTrue(killed.isAlive());
		// The killing blow leaves the mob alive at 0.1 health, frozen inside an ice entity tagged
		// with its UUID.
		assertEquals(0.1, killed.getHealth(), 0.01);
		assertFalse(tagged("YukimeIce_" + killed.getUUID(), 8).isEmpty());
		// After 26 ticks the ice bursts: the frozen mob dies and its neighbour is hurt and gets
		// slowness with amplifier 2.
		run("tick 26");
		assertFalse(killed.isAlive());
		assertTrue(hurt(beside));
		assertEquals(2, beside.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void zeusCircletCallsThunderOnTheAimedMob() {
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_ad", "zeus_circlet", 'X');
		assertTrue(within(40, () -> !near(LightningBolt.class, 20).isEmpty()));
		assertTrue(data().getInt("ZeusCirclet_CD") > 0);
		// Its bolts fall at random spots within 6 blocks of the mob: the player casts again as the cooldown ends until one strikes it.
		for (int casts = 1; !within(60, () -> hurt(zombie)) && casts < 5; casts++) {
			within(600, () -> data().getInt("ZeusCirclet_CD") == 0);
			pressSkill('X');
		}
		assertTrue(hurt(zombie));
	}

	@Test
	void zeusCircletAimedAtNothingRefuses() {
		player().setXRot(-60); // at the sky
		// Marks the message log so only messages after the cast are checked; the refusal must also
		// leave the cooldown at zero.
		int mark = messageMark();
		cast("slot_ad", "zeus_circlet", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] Invalid target! Must aim at a mob or block."));
		assertEquals(0, data().getInt("ZeusCirclet_CD"));
	}

	@Test
	void zhugeFanLeftClickBlowsAWindThatHitsAndPushes() {
		hold("zhuge_liang_fan");
		LivingEntity zombie = stillMob("zombie", 3);
		run("attack nearest");
		// The left-click cooldown starts at 50, with one tick of slack.
		assertEquals(50, data().getInt("ZhugeLeftCD"), 1);
		assertTrue(within(10, () -> hurt(zombie)));
	}

	@Test
	void zhugeFanRightClickRaisesATornadoAhead() {
		hold("zhuge_liang_fan");
		LivingEntity zombie = stillMob("zombie", 10);
		run("use");
		assertTrue(data().getInt("ZhugeBigCD") > 0);
		run("tick 8");
		// After 8 ticks exactly one entity tagged ZhugeBigTornado is within 14 blocks.
		assertEquals(1, tagged("ZhugeBigTornado", 14).size());
		assertTrue(within(60, () -> hurt(zombie)));
	}

	@Test
	void zhugeLuteLooseWavesOfArrows() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_as", "zhuge_liang_lute", 'C');
		// At least three arrows within 4 ticks shows the first wave was fired.
		assertTrue(within(4, () -> near(AbstractArrow.class, 20).size() >= 3));
		assertTrue(within(40, () -> hurt(zombie)));
		// ZhugeWave goes back to zero once all three waves are out.
		assertTrue(within(20, () -> data().getInt("ZhugeWave") == 0)); // three waves, four ticks apart
	}

	@Test
	void zorroHatAnAirHitDashesThePlayerOnLanding() {
		wear("slot_ad", "zorro_hat");
		stillMob("zombie", 2);
		// Lifted 1.5 blocks above the ground so that the hit lands while the player is airborne.
		player().teleportTo(0.5, 65.5, 0.5);
		run("tick 1");
		run("attack nearest");
		assertTrue(data().getBoolean("ZorroJumpHit"));
		// On landing the player dashes past z 2.5, beyond the zombie at 2, and the air-hit flag is
		// cleared.
		assertTrue(within(20, () -> player().getZ() > 2.5));
		assertFalse(data().getBoolean("ZorroJumpHit"));
	}

	@Test
	void wingHelmThatLosesItsMobHighUpStillLandsUnhurt() {
		LivingEntity zombie = mobAhead("zombie", 3);
		cast("slot_ad", "wing_helm", 'X');
		assertTrue(within(20, () -> zombie.getY() > 66));
		run("tick 15"); // carried well up
		// The carried mob is removed in mid-air; the player must still land and keep full health.
		zombie.discard(); // the carried mob despawns
		assertTrue(within(200, () -> player().onGround()));
		run("tick 2");
		assertEquals(player().getMaxHealth(), player().getHealth(), 0.01);
	}

	@Test
	void warHornKeepsWhatThePlayerPutsInTheOffhandDuringTheCast() {
		cast("slot_as", "war_horn", 'C');
		run("give minecraft:apple");
		run("inventory");
		// During the cast slot 0 is locked holding the horn, so the given apple lands in slot 1,
		// from where it is clicked into the off hand slot.
		assertTrue(player().getInventory().getItem(1).is(Items.APPLE)); // beside the horn in the locked slot 0
		clickInto(1, InventoryMenu.SHIELD_SLOT);
		run("press escape");
		assertTrue(player().getOffhandItem().is(Items.APPLE));
		run("tick 62");
		// When the horn's time ends the apple is kept, neither lost nor copied.
		assertEquals(1, player().getInventory().countItem(Items.APPLE));
	}

	@Test
	void yukimeFrozenMobHitAgainStillBurstsAndMelts() {
		wear("slot_ad", "yukime_crown");
		LivingEntity killed = stillMob("zombie", 2);
		killed.hurt(level().damageSources().playerAttack(player()), 1000); // the wearer's killing blow
		run("tick 11"); // past the hurt cooldown, still frozen
		// Hits the frozen mob again by entity id; it must stay alive until the burst and then
		// leave no ice entity behind.
		run("attack " + killed.getId()); // one more blow
		assertTrue(killed.isAlive());
		run("tick 15");
		assertFalse(killed.isAlive());
		assertTrue(tagged("YukimeIce_" + killed.getUUID(), 8).isEmpty());
	}
}
