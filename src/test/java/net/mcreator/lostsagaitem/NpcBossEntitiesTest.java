/*
 * Spawns NPC, boss and summon entities near the player and checks how they behave: trade menus
 * opened by right-click, anger and counterattacks, boss phases driven by the public actionID and
 * cooldown fields, summons linked to an owner through a UUID in their persistent data, and clones
 * that redirect or shrug off damage. Each test spawns entities through GameTestBase helpers,
 * advances the game with run("tick n") or polls a condition with within(limit, check), and then
 * asserts on health, position, effects and persistent-data keys. Several tests write fields or
 * flags directly, such as actionID, MephistoAngry or SlimeEvo, to reach a state without playing up
 * to it.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.client.gui.MaidTradeScreen;
import net.mcreator.lostsagaitem.client.gui.MephistoTradeScreen;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.entity.MobThunderbirdEntity;
import net.mcreator.lostsagaitem.entity.SoulCloneEntity;
import net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity;
import net.mcreator.lostsagaitem.entity.WizardRobeCloneEntity;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.MephistoTradeMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The Mephisto wing, the Maid and Mephisto NPCs, the Thunderbird boss and its Duck, the
 * Sith saber marker, the slime summons, the soul clone, the Thunderbird summon and the Wizard Robe clone.
 */
class NpcBossEntitiesTest extends GameTestBase {
	@Test
	void mephistoWingRidesItsOwnerBehindAndAbove() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 5);
		// With its AI off, Mephisto stays put, so the wing's offset above him can be measured
		// exactly.
		mephisto.setNoAi(true);
		Entity wing = spawn("lost_saga_item:mephisto_wing", 0, 0, 3);
		// The wing finds its owner only through this UUID key; without the key it removes itself,
		// as the next test shows.
		wing.getPersistentData().putUUID("MephistoWingOwner", mephisto.getUUID());
		run("tick 2");
		assertSame(mephisto, wing.getVehicle());
		// The wing sits 1.12 above its mount.
		assertEquals(mephisto.getY() + 1.12, wing.getY(), 0.01);
		// Once the owner is discarded, the wing is gone within one tick.
		mephisto.discard();
		run("tick 1");
		assertTrue(wing.isRemoved());
	}

	@Test
	void aMephistoWingWithoutAnOwnerRemovesItself() {
		Entity wing = spawn("lost_saga_item:mephisto_wing", 0, 0, 3);
		run("tick 1");
		assertTrue(wing.isRemoved());
	}

	@Test
	void maidOpensHerTradeMenuAndStandsStillWhileItIsOpen() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 3);
		// rightClick returns a text ending in the interaction result, checked here as SUCCESS.
		assertTrue(rightClick(maid).endsWith(": SUCCESS"));
		assertTrue(player().containerMenu instanceof MaidTradeMenu);
		assertTrue(Minecraft.getInstance().screen instanceof MaidTradeScreen);
		// List tag type 10 is a compound, one per trade, and 8 of them are generated.
		assertEquals(8, maid.getPersistentData().getList("MaidTrades", 10).size());
		// The position is recorded so that 60 ticks later it can be shown unchanged while the menu
		// is open.
		double x = maid.getX(), z = maid.getZ();
		run("tick 60");
		assertEquals(x, maid.getX(), 0.01);
		assertEquals(z, maid.getZ(), 0.01);
		assertTrue(maid.getMainHandItem().is(item("maid_broom")));
	}

	@Test
	void maidHurtByThePlayerLandsExactlyOneBroomHit() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 2);
		player().getFoodData().setFoodLevel(10); // no natural regeneration
		run("attack " + maid.getId());
		run("tick 10");
		float afterHit = player().getHealth();
		// One broom hit costs exactly 3 health.
		assertEquals(player().getMaxHealth() - 3, afterHit, 0.01);
		// Player and maid are set 1.5 blocks apart, in reach, for 40 more ticks.
		player().teleportTo(0.5, 64, 0.5);
		maid.teleportTo(0.5, 64, 2);
		run("tick 40");
		// Health unchanged over those ticks shows she strikes back once, not again and again.
		assertEquals(afterHit, player().getHealth(), 0.01);
	}

	@Test
	void aMaidThatIsAKaitoCloneRefusesToTrade() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 3);
		// The KaitoMorphClone flag alone turns a real maid into one that refuses to trade.
		maid.getPersistentData().putBoolean("KaitoMorphClone", true);
		assertTrue(rightClick(maid).endsWith(": FAIL"));
		assertFalse(player().containerMenu instanceof MaidTradeMenu);
	}

	@Test
	void mephistoTradesUntilTheThirdHitMakesHimAngryForGood() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 2);
		// One tick is enough for Mephisto to take up his sword.
		run("tick 1");
		assertTrue(mephisto.getMainHandItem().is(item("mephisto_sword")));
		rightClick(mephisto);
		assertTrue(player().containerMenu instanceof MephistoTradeMenu);
		assertTrue(Minecraft.getInstance().screen instanceof MephistoTradeScreen);
		// The menu is closed so that the attack that follows goes through.
		player().closeContainer();
		run("attack " + mephisto.getId());
		// The first hit opens an 80-tick counter window and sets the player as his target.
		assertEquals(80, mephisto.getPersistentData().getInt("MephistoCounterTicks"));
		assertSame(player(), mephisto.getTarget());
		// Two more hits, 11 ticks apart, make three in all.
		for (int i = 0; i < 2; i++) {
			run("tick 11");
			mephisto.invulnerableTime = 0; // his own skills (the clone costs him health) may have just hurt him
			run("attack " + mephisto.getId());
		}
		assertTrue(mephisto.getPersistentData().getBoolean("MephistoAngry"));
		// Once angry he refuses trade, returning FAIL, and no menu opens.
		assertTrue(rightClick(mephisto).endsWith(": FAIL"));
		assertFalse(player().containerMenu instanceof MephistoTradeMenu);
	}

	@Test
	void anAngryMephistoTeleportsToAFarTarget() {
		// He starts 20 blocks away, with anger and target set directly rather than earned.
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 20);
		mephisto.getPersistentData().putBoolean("MephistoAngry", true);
		mephisto.setTarget(player());
		run("tick 5");
		// Closing to under 9 blocks within 5 ticks is too fast to walk, so he has teleported.
		assertTrue(mephisto.distanceTo(player()) < 9, "distance " + mephisto.distanceTo(player()));
	}

	@Test
	void thunderbirdComesDownFromTheSummonItemUnhurtAndSendsDucks() {
		run("give lost_saga_item:summon_thunderbird_boss");
		run("use");
		// get(0) fails the test if no boss appeared within 12 blocks.
		MobThunderbirdEntity boss = near(MobThunderbirdEntity.class, 12).get(0);
		assertEquals(200, boss.getMaxHealth());
		// The boss starts above y 70 and must land within 120 ticks, then send a Duck within 120
		// more.
		assertTrue(boss.getY() > 70);
		assertFalse(boss.hurt(level().damageSources().playerAttack(player()), 10)); // no harm during the descent
		assertTrue(within(120, boss::onGround));
		assertTrue(within(120, () -> !near(ThunderbirdSummonBossEntity.class, 20).isEmpty()));
	}

	@Test
	void thunderbirdDropsItsBossLootWhenKilledAndItsShardsArePickedUpInStacksOfAtMost64() {
		MobThunderbirdEntity boss = (MobThunderbirdEntity) spawn("lost_saga_item:mob_thunderbird", 0, 0, 4);
		boss.actionID = 0; // landed
		// Damage of 10000 kills the boss outright once actionID marks it as landed.
		boss.hurt(level().damageSources().playerAttack(player()), 10000);
		assertFalse(boss.isAlive());
		List<ItemStack> drops = near(ItemEntity.class, 8).stream().map(ItemEntity::getItem).toList();
		assertTrue(drops.stream().anyMatch(s -> s.is(item("gear_chest")) && s.getCount() == 3), drops.toString());
		assertTrue(drops.stream().anyMatch(s -> s.is(item("gear_slot"))));
		assertTrue(drops.stream().anyMatch(s -> s.is(item("medal_chest")) && s.getCount() == 3));
		assertTrue(drops.stream().anyMatch(s -> s.is(item("dimensional_shard")) && s.getCount() >= 100 && s.getCount() <= 500));
		assertTrue(drops.stream().anyMatch(s -> s.is(item("soul_stone"))));
		// The six checked drops plus one optional stack give 6 or 7 stacks.
		assertTrue(drops.size() >= 6 && drops.size() <= 7, drops.toString());
		int shards = drops.stream().filter(s -> s.is(item("dimensional_shard"))).findFirst().orElseThrow().getCount();
		run("hold key.forward"); // over to the loot
		// All the shards must reach the inventory within 80 ticks of walking.
		assertTrue(within(80, () -> carried("dimensional_shard") == shards));
		run("release key.forward");
		List<ItemStack> slots = player().getInventory().items.stream().filter(s -> s.is(item("dimensional_shard"))).toList();
		// (shards + 63) / 64 rounds up: 130 shards give 193 / 64 = 3 slots, holding 64, 64 and 2.
		assertEquals((shards + 63) / 64, slots.size());
		assertTrue(slots.stream().allMatch(s -> s.getCount() <= 64), slots.toString());
	}

	@Test
	void thunderbirdBelowATenthOfItsHealthRetreatsAndBlindsThePlayers() {
		MobThunderbirdEntity boss = (MobThunderbirdEntity) spawn("lost_saga_item:mob_thunderbird", 0, 0, 4);
		boss.actionID = 0;
		// Health 15 out of a max of 200 is 7.5%, under the tenth of 20.
		boss.setHealth(15);
		run("tick 1");
		// A single tick is enough for the boss to switch to actionID 7, the retreat.
		assertEquals(7, boss.actionID);
		assertTrue(boss.isInvisible() || boss.hasEffect(MobEffects.INVISIBILITY));
		assertTrue(player().hasEffect(MobEffects.BLINDNESS));
	}

	@Test
	void thunderbirdGoesBackToIdleAfterItsGroundDuckTurn() {
		MobThunderbirdEntity boss = (MobThunderbirdEntity) spawn("lost_saga_item:mob_thunderbird", 0, 0, 4);
		boss.actionID = 0;
		// Health 100 keeps the boss above the retreat threshold.
		boss.setHealth(100);
		// With both skills held at 1000, the ground Duck turn, actionID 9, must come within 400
		// ticks.
		boss.zeusCD = boss.duckRainCD = 1000; // both on cooldown
		boss.setTarget(player());
		assertTrue(within(400, () -> boss.actionID == 9));
		// It then returns to actionID 0 within 25 ticks.
		assertTrue(within(25, () -> boss.actionID == 0));
	}

	@Test
	void sithSaberMarkerKeepsItselfInvisibleAndUnhurt() {
		LivingEntity saber = (LivingEntity) spawn("lost_saga_item:sith_saber", 0, 0, 2);
		// Both flags are cleared by hand; one tick later the saber has set them again.
		saber.setInvisible(false);
		saber.setInvulnerable(false);
		run("tick 1");
		assertTrue(saber.isInvisible());
		assertTrue(saber.isInvulnerable());
		assertTrue(saber.isNoGravity());
		// hurt returns false and the health stays full, so the hit is refused entirely.
		assertFalse(saber.hurt(level().damageSources().playerAttack(player()), 5));
		assertEquals(saber.getMaxHealth(), saber.getHealth(), 0.01);
	}

	@Test
	void giantSlimeMarksWhatItHitsWithoutDamageThenLaunchesIt() {
		// owned links the summon to the player under the SummonMasterUUID key.
		owned("slime_entity_summon", 2, "SummonMasterUUID");
		Mob cow = stillMob("cow", 4);
		assertTrue(within(60, () -> cow.getPersistentData().getInt("SlimePinkMark") > 0));
		// The mark does no damage, and slowness amplifier 2 is Slowness III.
		assertEquals(cow.getMaxHealth(), cow.getHealth());
		assertEquals(2, cow.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		// Once the mark runs out, the cow is thrown up at exactly 3.5.
		assertTrue(within(110, () -> cow.getPersistentData().getInt("SlimePinkMark") == 0));
		assertEquals(3.5, cow.getDeltaMovement().y, 0.01); // launched (a mob without AI keeps the motion it was given)
	}

	@Test
	void giantSlimeNeverTakesItsOwnerAsTarget() {
		LivingEntity slime = (LivingEntity) owned("slime_entity_summon", 2, "SummonMasterUUID");
		// The player hits its own slime on purpose, to see that the slime doesn't turn on it.
		run("attack " + slime.getId());
		run("tick 40");
		assertEquals(slime.getMaxHealth(), slime.getHealth());
		// The player gets no mark and loses no health, so the slime never targets its owner.
		assertEquals(0, data().getInt("SlimePinkMark"));
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void giantSlimeWhoseOwnerIsAwayStillMarksAWildWolf() {
		// A random UUID names an owner who isn't online, yet the slime still marks the wolf.
		owned("slime_entity_summon", 2, null).getPersistentData().putUUID("SummonMasterUUID", UUID.randomUUID()); // its owner is offline
		Mob wolf = stillMob("wolf", 4);
		assertTrue(within(60, () -> wolf.getPersistentData().getInt("SlimePinkMark") > 0));
	}

	@Test
	void smallSlimeKnocksTheOwnersVictimFarWithoutDamageAndSlowsItAtEvolutionTwo() {
		// The slime also shoves the mobs beside it every 4 ticks, which takes the place of a hit's knockback on the same tick:
		// the player then sets a new slime on a new cow.
		for (int tries = 1; ; tries++) {
			// Each try gives the owner a fresh evolution-2 slime and a fresh cow.
			Entity slime = owned("slime_summon", 2, "SummonMasterUUID");
			slime.getPersistentData().putInt("SlimeEvo", 2);
			Mob cow = stillMob("cow", 3);
			run("attack " + cow.getId());
			float health = cow.getHealth();
			assertTrue(within(60, () -> cow.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)));
			assertEquals(2, cow.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
			assertEquals(health, cow.getHealth(), 0.01);
			// A knock above 7 ends the loop early; on the third try the assertion runs whatever
			// happened.
			if (cow.getDeltaMovement().horizontalDistance() > 7 || tries == 3) {
				assertTrue(cow.getDeltaMovement().horizontalDistance() > 7, "knocked away: " + cow.getDeltaMovement()); // 7.5 below evolution 1
				return;
			}
			// Both are discarded so the next try starts without them.
			slime.discard();
			cow.discard();
		}
	}

	@Test
	void smallSlimeLeavesWhenItsOwnerIsGone() {
		Entity slime = owned("slime_summon", 2, "SummonMasterUUID");
		// With its owner's UUID pointing at no one present, the slime is gone within 21 ticks.
		slime.getPersistentData().putUUID("SummonMasterUUID", UUID.randomUUID());
		run("tick 21");
		assertTrue(slime.isRemoved());
	}

	@Test
	void soulCloneTakesNoDamageAndFadesAfterAMinute() {
		SoulCloneEntity clone = (SoulCloneEntity) spawn("lost_saga_item:soul_clone", 0, 0, 2);
		// The attack leaves the clone at full health.
		run("attack " + clone.getId());
		assertEquals(clone.getMaxHealth(), clone.getHealth(), 0.01);
		// Still present at 1198 ticks and gone by 1200: a life of 1200 ticks, 60 seconds.
		run("tick 1198");
		assertFalse(clone.isRemoved());
		run("tick 2");
		assertTrue(clone.isRemoved());
	}

	@Test
	void duckBitesOnceThenBlowsUpOnThePlayer() {
		ThunderbirdSummonBossEntity duck = (ThunderbirdSummonBossEntity) spawn("lost_saga_item:thunderbird_summon_boss", 0, 0, 2);
		// Food level 10 stops natural healing, so any loss of health shows up.
		player().getFoodData().setFoodLevel(10);
		assertTrue(within(200, () -> duck.hasBitten)); // it finds its target at a random tick
		// The bite takes no health.
		assertEquals(player().getMaxHealth(), player().getHealth());
		duck.setNoAi(true); // it stays beside the player for the fuse
		// The blast comes within 45 ticks and costs at least 2 health.
		assertTrue(within(45, duck::isRemoved));
		assertTrue(player().getHealth() <= player().getMaxHealth() - 2, "health " + player().getHealth());
	}

	@Test
	void thunderbirdSummonRunsAtTheNearestEnemyAndBlowsUpForMagicDamage() {
		Entity summon = owned("thunderbird_summon", 2, "SummonMasterUUID");
		// TB_Dmg sets the blast damage, so the zombie 8 blocks away loses exactly 5.
		summon.getPersistentData().putFloat("TB_Dmg", 5);
		Mob zombie = stillMob("zombie", 8);
		assertTrue(within(60, summon::isRemoved));
		assertEquals(zombie.getMaxHealth() - 5, zombie.getHealth(), 0.01);
		// The owner takes nothing from its own summon's blast.
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void thunderbirdSummonVanishesSilentlyWhenItsTimerEnds() {
		Entity summon = owned("thunderbird_summon", 2, "SummonMasterUUID");
		// TB_LifeTimer at 10 means removal after 10 ticks with no blast, since the player's health
		// stays full.
		summon.getPersistentData().putInt("TB_LifeTimer", 10);
		run("tick 10");
		assertTrue(summon.isRemoved());
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void wizardCloneTurnsHitsIntoHealingForItsOwnerAndExplodesAtEvolutionThree() {
		WizardRobeCloneEntity clone = (WizardRobeCloneEntity) spawn("lost_saga_item:wizard_robe_clone", 0, 0, 2);
		clone.setCloneOwner(player().getUUID()); // as WizardRobeHandler does
		// Evolution 3 turns on the closing explosion, and WizBoomDmg sets it at 6.
		clone.getPersistentData().putInt("WizEvo", 3);
		clone.getPersistentData().putFloat("WizBoomDmg", 6);
		// Health is lowered to 10 so that the healing can be seen.
		player().setHealth(10);
		player().getFoodData().setFoodLevel(10);
		Mob zombie = stillMob("zombie", 3);
		// A mob's hit on the clone (the launcher can only hit as the player).
		clone.hurt(level().damageSources().mobAttack(zombie), 4);
		// The zombie's 4 damage goes into the owner's health, 10 to 14, while the clone stays
		// full.
		assertEquals(14, player().getHealth(), 0.01);
		assertEquals(clone.getMaxHealth(), clone.getHealth(), 0.01);
		// The attacker is pinned with slowness amplifier 255.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		// Within 200 ticks the clone blows up, taking 6 off the zombie, less its armor.
		run("tick 200");
		assertTrue(clone.isRemoved());
		assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth(), 0.2); // less the zombie's armor
		// The blast is credited to the owner as the attacker.
		assertSame(player(), zombie.getLastHurtByMob());
		// The owner's health stays at 14, so the blast spares its owner.
		assertEquals(14, player().getHealth(), 0.01);
	}
}
