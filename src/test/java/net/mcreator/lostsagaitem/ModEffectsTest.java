/*
 * Tests the mod's mob effects by putting each one directly on the player or a mob with give. Some
 * tests first write the persistent-data keys a gear handler would write, such as Eclipse_Dmg, the
 * Galaxy keys, NewKaitoMaster or MagHelmCombo. The server then ticks, and each test checks
 * attributes, vanilla side effects, persistent-data flags, scoreboard teams, changed blocks, or
 * the client-side UUID sets and leash map used for drawing. The berserk, joker, paladin and size
 * tests check attributes right after addEffect, with no tick, so those changes happen when the
 * effect is added. Removing those effects brings scale back to 1.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.NewKaitoLeashSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * The mob effects in potion/ that act in their own code. Each effect is put on the player or
 * a mob as the gear handlers put it (addEffect with the keys the handler writes), then the server ticks.
 */
class ModEffectsTest extends GameTestBase {
	static void give(LivingEntity entity, Holder<MobEffect> effect, int ticks, int amplifier) {
		// Amplifier 0 is level I, and ticks is the duration at 20 ticks a second.
		entity.addEffect(new MobEffectInstance(effect, ticks, amplifier));
	}

	@Test
	void dwarfShrinksSpeedsUpAndGivesHasteAndHungerWithItsAnimation() {
		give(player(), LostSagaItemModMobEffects.DWARF, 100, 0);
		run("tick 2");
		// Dwarf halves scale. It sets movement speed to the 0.1 base times 1.2, which is 0.12, and
		// lowers entity reach to 2.
		assertEquals(0.5, player().getAttributeValue(Attributes.SCALE), 0.001);
		assertEquals(0.1 * 1.2, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.001);
		assertEquals(10, player().getAttributeValue(Attributes.LUCK), 0.001);
		assertEquals(2, player().getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 0.001);
		// Amplifier 1 is Haste II.
		assertEquals(1, player().getEffect(MobEffects.DIG_SPEED).getAmplifier());
		assertTrue(player().hasEffect(MobEffects.HUNGER));
		assertTrue(data().getBoolean("LostSagaDwarfAnimActive"));
	}

	@Test
	void floriaCrownHealsGlowsAndJoinsThePinkTeam() {
		player().setHealth(10);
		// Food at 10 is below the level vanilla natural regeneration needs, so any heal seen comes
		// from the effect.
		player().getFoodData().setFoodLevel(10);
		give(player(), LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT, 200, 0);
		run("tick 25"); // one heal in any 25 ticks of the player's age (26 may hold two)
		// One heal of 1 takes health from 10 to 11.
		assertEquals(11, player().getHealth(), 0.01);
		assertTrue(player().hasEffect(MobEffects.GLOWING));
		assertEquals("FloriaPink", level().getScoreboard().getPlayersTeam(player().getScoreboardName()).getName());
	}

	@Test
	void stunFreezesAMobAndGivesItsAiBackWhenItEnds() {
		Mob zombie = (Mob) mobAhead("zombie", 4);
		zombie.setTarget(player());
		give(zombie, LostSagaItemModMobEffects.LOST_SAGA_STUN, 10, 0);
		run("tick 1");
		assertTrue(zombie.isNoAi());
		assertEquals(null, zombie.getTarget());
		// The 10-tick stun has ended by now. The AI is back and the key that held the mob's
		// earlier no-AI state is gone.
		run("tick 12");
		assertFalse(zombie.isNoAi());
		assertFalse(zombie.getPersistentData().contains("LostSagaStunHasOldNoAi"));
	}

	@Test
	void aStunnedPlayerStopsMovingAndSprinting() {
		player().setSprinting(true);
		player().setDeltaMovement(0.8, 0, 0.8);
		give(player(), LostSagaItemModMobEffects.LOST_SAGA_STUN, 20, 0);
		run("tick 1");
		assertFalse(player().isSprinting());
		// Both the sprint and the 0.8, 0.8 push are cancelled within one tick.
		assertEquals(0, player().getDeltaMovement().horizontalDistance(), 0.001);
	}

	@Test
	void avengerAuraMakesItsParticlesAboveTheHead() {
		run("tick 20"); // the particles an earlier test left have lived out their 20 ticks, so none dies in the count
		int before = Minecraft.getInstance().particleEngine.countParticles();
		give(player(), LostSagaItemModMobEffects.NEW_AVENGER, 100, 0);
		run("tick 4");
		assertTrue(Minecraft.getInstance().particleEngine.countParticles() > before);
	}

	@Test
	void berserkMakesTheHolderGiantSlowAndUnmovable() {
		give(player(), LostSagaItemModMobEffects.NEW_BERSERK, 100, 0);
		assertEquals(2, player().getAttributeValue(Attributes.SCALE), 0.001);
		// 0.1 base speed times 0.65 gives 0.065, and knockback resistance 1 means the holder
		// cannot be pushed.
		assertEquals(0.1 * 0.65, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.001);
		assertEquals(1, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.001);
		player().removeEffect(LostSagaItemModMobEffects.NEW_BERSERK);
		assertEquals(1, player().getAttributeValue(Attributes.SCALE), 0.001);
	}

	@Test
	void bubbleFloatsAMobUpAndPopsItOnTheLastTick() {
		LivingEntity cow = mobAhead("cow", 4);
		// The cow is left two ticks before the bubble is applied.
		run("tick 2");
		give(cow, LostSagaItemModMobEffects.NEW_BUBBLE, 10, 0);
		run("tick 5");
		// The cow stands on the floor at y 64, so a y above 64.3 shows it is floating.
		assertTrue(cow.getY() > 64.3, "floating: y " + cow.getY());
		run("tick 6");
		assertFalse(cow.hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE));
		// When the 10-tick bubble ends it pops for 2 damage.
		assertEquals(cow.getMaxHealth() - 2, cow.getHealth(), 0.01);
	}

	@Test
	void eclipseOrbitsRootTheGoldSideAndHurtTheBlackSide() {
		// The orbit damage comes from the player's data key Eclipse_Dmg.
		data().putFloat("Eclipse_Dmg", 3);
		Mob zombie = stillMob("zombie", 4);
		give(player(), LostSagaItemModMobEffects.NEW_ECLIPSE, 200, 0);
		assertTrue(within(60, () -> zombie.getHealth() < zombie.getMaxHealth()));
		// The damage is credited to the player as the attacker.
		assertSame(player(), zombie.getLastHurtByMob());
		assertTrue(within(60, () -> zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)));
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void exileStartsTheExileStateAndTellsTheClientToRetexture() {
		Mob zombie = stillMob("zombie", 4);
		give(zombie, LostSagaItemModMobEffects.NEW_EXILE, 40, 0);
		run("tick 2");
		assertTrue(zombie.getPersistentData().getBoolean("NewExileActive"));
		assertTrue(ExileTextureOverride.EXILED_UUIDS.contains(zombie.getUUID()));
		run("tick 45");
		assertFalse(ExileTextureOverride.EXILED_UUIDS.contains(zombie.getUUID()));
	}

	@Test
	void galaxyOrbExplodesOnTheHolderAndItsNeighbourAndChainsToTheNeighbour() {
		Mob holder = stillMob("zombie", 4);
		Mob neighbour = stillMob("zombie", 5);
		// The holder gets the keys a Galaxy hit would write: a 30-tick timer matching the effect's
		// duration, the owner, the damage and one repeat left.
		holder.getPersistentData().putInt("GalaxyMaxTimer", 30);
		holder.getPersistentData().putUUID("GalaxyOwner", player().getUUID());
		holder.getPersistentData().putFloat("GalaxyDamage", 5);
		holder.getPersistentData().putInt("GalaxyRepeatsLeft", 1);
		give(holder, LostSagaItemModMobEffects.NEW_GALAXY, 30, 0);
		// 35 ticks covers the 30-tick timer, after which the explosion hurts the neighbour.
		assertTrue(within(35, () -> neighbour.getHealth() < neighbour.getMaxHealth()));
		assertSame(player(), neighbour.getLastHurtByMob());
		assertTrue(holder.getHealth() < holder.getMaxHealth());
		assertFalse(holder.hasEffect(LostSagaItemModMobEffects.NEW_GALAXY));
		assertTrue(neighbour.hasEffect(LostSagaItemModMobEffects.NEW_GALAXY));
		// The chain passes the effect on and lowers the repeat count from 1 to 0.
		assertEquals(0, neighbour.getPersistentData().getInt("GalaxyRepeatsLeft"));
		assertEquals(player().getMaxHealth(), player().getHealth()); // the owner is spared
	}

	@Test
	void iceCapeFreezesStillWaterUnderThePlayerAndShedsTheIcemanFreeze() {
		BlockPos below = new BlockPos(1, 63, 0);
		BlockState floor = level().getBlockState(below);
		// Water is put in the floor block at (1, 63, 0) for the test, and the finally block puts
		// the original back so later tests keep their floor.
		level().setBlock(below, Blocks.WATER.defaultBlockState(), 3);
		try {
			give(player(), LostSagaItemModMobEffects.NEW_ICEMAN, 100, 0);
			give(player(), LostSagaItemModMobEffects.NEW_ICE_CAPE, 100, 0);
			run("tick 1");
			assertTrue(level().getBlockState(below).is(Blocks.ICE));
			assertFalse(player().hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
			// The ice cape also removes the iceman effect and its freeze ticks.
			assertEquals(0, player().getTicksFrozen());
		} finally {
			level().setBlock(below, floor, 3);
		}
	}

	@Test
	void icemanFreezesTheMobAndTellsTheClientToRetexture() {
		Mob zombie = stillMob("zombie", 4);
		give(zombie, LostSagaItemModMobEffects.NEW_ICEMAN, 40, 0);
		run("tick 2");
		assertTrue(zombie.getPersistentData().getBoolean("NewIcemanFrozen"));
		assertTrue(NewIcemanTextureOverride.NEW_ICEFIED_UUIDS.contains(zombie.getUUID()));
	}

	@Test
	void jokerMakesTheHolderSmallAndFast() {
		give(player(), LostSagaItemModMobEffects.NEW_JOKER, 100, 0);
		assertEquals(0.5, player().getAttributeValue(Attributes.SCALE), 0.001);
		// 0.15 is the 0.1 base speed times 1.5.
		assertEquals(0.15, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.001);
	}

	@Test
	void kaitoCharmsTheMobToItsMasterAndTheClientDrawsTheLeash() {
		Mob zombie = stillMob("zombie", 4);
		// The master is written before the effect is added, as the charm reads it.
		zombie.getPersistentData().putUUID("NewKaitoMaster", player().getUUID());
		give(zombie, LostSagaItemModMobEffects.NEW_KAITO, 40, 0);
		run("tick 2");
		assertTrue(zombie.getPersistentData().getBoolean("NewKaitoCharmed"));
		assertEquals(player().getUUID(), NewKaitoLeashSyncPayload.CLIENT_LEASH_MAP.get(zombie.getUUID()));
	}

	@Test
	void magnetKeepsTheHolderFallingSlowlyAndResetsTheComboOnTheGround() {
		data().putInt("MagHelmCombo", 4);
		give(player(), LostSagaItemModMobEffects.NEW_MAGNET, 100, 1);
		run("tick 2");
		// Amplifier 1 on magnet gives slow falling at the same amplifier.
		assertEquals(1, player().getEffect(MobEffects.SLOW_FALLING).getAmplifier());
		// The player is on the ground, so the combo count resets to 0.
		assertEquals(0, data().getInt("MagHelmCombo"));
	}

	@Test
	void paladinGrowsTheHolder() {
		give(player(), LostSagaItemModMobEffects.NEW_PALADIN, 100, 0);
		assertEquals(1.8, player().getAttributeValue(Attributes.SCALE), 0.001);
	}

	@Test
	void pharaohMummifiesTheMobAndTellsTheClientToRetexture() {
		Mob zombie = stillMob("zombie", 4);
		give(zombie, LostSagaItemModMobEffects.NEW_PHARAOH, 40, 0);
		run("tick 2");
		assertTrue(zombie.getPersistentData().getBoolean("NewPharaohMummified"));
		assertTrue(MummyTextureOverride.MUMMIFIED_UUIDS.contains(zombie.getUUID()));
	}

	@Test
	void rootHoldsTheMobAtItsAnchor() {
		LivingEntity cow = mobAhead("cow", 4);
		run("tick 2");
		give(cow, LostSagaItemModMobEffects.NEW_ROOT, 60, 0);
		run("tick 1");
		assertTrue(cow.getPersistentData().getBoolean("NewRootRooted"));
		double x = cow.getX(), z = cow.getZ();
		// The cow is pushed, yet 20 ticks later it is still within 0.05 of where it was rooted.
		cow.setDeltaMovement(1, 0, 1);
		run("tick 20");
		assertEquals(x, cow.getX(), 0.05);
		assertEquals(z, cow.getZ(), 0.05);
	}

	@Test
	void scientistStacksAddTheirStatsTierByTierAndGoWithTheGoggles() {
		wear("slot_ad", "scientist_goggles"); // the effect lives only while they are worn
		// Amplifier 2 is the third tier.
		give(player(), LostSagaItemModMobEffects.NEW_SCIENTIST, 100, 2); // 3 stacks
		run("tick 1");
		assertEquals(0.11, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.001);
		// At three stacks max health is 40, with attack skill and defence at 10 each.
		assertEquals(40, player().getMaxHealth(), 0.01);
		assertEquals(10, player().getAttributeValue(LostSagaAttributeAccess.attackSkillHolder()), 0.001);
		assertEquals(10, player().getAttributeValue(LostSagaAttributeAccess.defenseHolder()), 0.001);
		assertEquals(0, player().getAttributeValue(LostSagaAttributeAccess.helmCdHolder()), 0.001);
		player().setHealth(40);
		takeOff("slot_ad");
		run("tick 1");
		assertEquals(20, player().getMaxHealth(), 0.01);
		// Without the goggles max health falls back to 20, and the 40 health set above drops to 20
		// with it.
		assertEquals(20, player().getHealth(), 0.01);
		assertEquals(0, player().getAttributeValue(LostSagaAttributeAccess.attackSkillHolder()), 0.001);
	}

	@Test
	void sizeBagRollsTheHolderGiantAndSlow() {
		// At amplifier 4 the size effect gives scale 2 and Slowness II (amplifier 1).
		give(player(), LostSagaItemModMobEffects.NEW_SIZE, 100, 4);
		assertEquals(2, player().getAttributeValue(Attributes.SCALE), 0.001);
		assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		player().removeEffect(LostSagaItemModMobEffects.NEW_SIZE);
		assertEquals(1, player().getAttributeValue(Attributes.SCALE), 0.001);
	}

	@Test
	void parasiteScreenMakesAMobWanderButLeavesPlayersAlone() {
		Mob zombie = stillMob("zombie", 4);
		// AI is switched on so the effect works on a mob that can move by itself.
		zombie.setNoAi(false);
		give(zombie, LostSagaItemModMobEffects.PARASITE_SCREEN, 100, 0);
		give(player(), LostSagaItemModMobEffects.PARASITE_SCREEN, 100, 0);
		run("tick 1");
		// The mob moves at 0.25 a tick, while the player's motion stays at zero.
		assertEquals(0.25, zombie.getDeltaMovement().horizontalDistance(), 0.03); // less the ground's friction
		assertEquals(0, player().getDeltaMovement().horizontalDistance(), 0.001);
	}
}
