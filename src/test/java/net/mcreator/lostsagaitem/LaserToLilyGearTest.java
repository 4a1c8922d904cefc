/*
 * JUnit tests wear, hold or cast each piece and check the skill gauge, persistent-data timers and
 * effects on the player and on zombies. In these tests the gauge starts at 10. A cast removes its
 * cost: 3 for the goggles and the lich head, 2 for the staff's storm. A refused cast leaves it at
 * 10. The laser tests follow a stance that empties the main hand and must give the item back when
 * it ends, whether by time or by a hotbar change.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Laser Goggles and Ears, Lich Head and Armor, the Lightning Mage hat and staff, Lily Circlet, Librarian Book. */
class LaserToLilyGearTest extends GameTestBase {
	@Test
	void laserGogglesEmptyTheHandsBurnTheBeamLineAndGiveThemBack() {
		wear("slot_ad", "laser_goggles");
		run("equip mainhand minecraft:iron_pickaxe");
		LivingEntity zombie = stillMob("zombie", 8);
		pressSkill('X');
		assertTrue(data().getBoolean("LaserActive"));
		// Entering the stance empties the main hand and takes 3 from the gauge of 10.
		assertTrue(player().getMainHandItem().isEmpty());
		assertEquals(7, gauge(), 0.001);
		run("tick 12");
		assertTrue(zombie.getHealth() <= zombie.getMaxHealth() - 5, "health " + zombie.getHealth()); // two beam hits of 3 at level 1
		assertTrue(zombie.isOnFire() && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		// After 62 ticks in all, the stance has ended, the pickaxe is back and the cooldown reads
		// 400, allowing 4 ticks of drift.
		run("tick 50");
		assertFalse(data().getBoolean("LaserActive"));
		assertTrue(player().getMainHandItem().is(net.minecraft.world.item.Items.IRON_PICKAXE));
		assertEquals(400, data().getInt("LaserCooldown"), 4);
	}

	@Test
	void laserGogglesStanceEndsWhenTheHotbarSlotChanges() {
		wear("slot_ad", "laser_goggles");
		pressSkill('X');
		// Changing the hotbar slot ends the stance on the next tick and starts its cooldown.
		run("slot 3");
		run("tick 1");
		assertFalse(data().getBoolean("LaserActive"));
		assertTrue(data().getInt("LaserCooldown") > 0);
		// Slot 0 is selected again so the change does not stay after the test.
		run("slot 0");
	}

	@Test
	void lichHeadWithNothingToAimAtSaysSoAndCostsNothing() {
		wear("slot_ad", "lich_head");
		run("turn 0 -60"); // looking at the sky
		int mark = messageMark();
		pressSkill('X');
		assertTrue(messagesFrom(mark).contains("§c[!] Invalid target! Aim at ground or mob."));
		// Gauge and cooldown both stay untouched when there is no target.
		assertEquals(10, gauge(), 0.001);
		assertEquals(0, data().getInt("LichHead_CD"));
	}

	@Test
	void lichHeadRaisesExplodingSkeletonsAtTheTarget() {
		wear("slot_ad", "lich_head");
		LivingEntity zombie = stillMob("zombie", 10);
		pressSkill('X');
		// The cast costs 3. Lich_SummonsLeft below 10 shows summoning has begun.
		assertEquals(7, gauge(), 0.001);
		assertTrue(data().getInt("LichHead_CD") > 0);
		assertTrue(data().getInt("Lich_SummonsLeft") < 10);
		run("tick 130"); // each summon blows up within 6 s
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
	}

	@Test
	void lightningMageHatStrikesBackAtAnAttackerAndIgnoresLightning() {
		wear("slot_ad", "lightning_mage_hat");
		int mark = messageMark();
		pressSkill('X');
		assertTrue(messagesFrom(mark).contains("§b§l[LIGHTNING MAGE ACTIVE]"));
		LivingEntity zombie = stillMob("zombie", 2);
		// The zombie is hurt and a lightning bolt appears within 6 blocks, so the hat struck back
		// at the attacker.
		player().hurt(level().damageSources().mobAttack(zombie), 2); // a mob's hit, through the host's damage entry point
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertFalse(near(LightningBolt.class, 6).isEmpty());
		float health = player().getHealth();
		// The hurt cooldown is cleared, so the unchanged health after 5 lightning damage comes
		// from the hat ignoring it, not from the host's hit delay.
		player().invulnerableTime = 0;
		player().hurt(level().damageSources().lightningBolt(), 5);
		assertEquals(health, player().getHealth());
	}

	/**
	 * Lily Circlet with GlobalStunHandler: the first attacker sleeps stunned (no speed, no knockback) until it is hit;
	 * at level 30 the sleep is 1200 ticks (400 at level 1) and the cooldown 300.
	 */
	@Test
	void lilyCircletPutsTheFirstAttackerToSleepUntilItIsHit() {
		// The circlet is worn at level 30 so the 1200-tick sleep and 300-tick cooldown apply.
		wearAt("slot_ad", "lily_circlet", 30, 0);
		pressSkill('X');
		assertEquals(200, data().getInt("LilyCircletBuffTimer"), 3);
		assertEquals(300, data().getInt("LilyCirclet_CD"), 3);
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 2); // a mob's hit, through the host's damage entry point
		assertTrue(GlobalStunHandler.isStunned(zombie));
		assertEquals(1200, zombie.getPersistentData().getInt("LilySleepTimer"));
		// The buff timer drops to 0 once the first attacker sleeps, so no later attacker is put to
		// sleep.
		assertEquals(0, data().getInt("LilyCircletBuffTimer"));
		assertTrue(zombie.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(ResourceLocation.parse("lost_saga_item:global_stun_speed_zero")));
		// A knockback of strength 1 from a still start must leave x velocity at 0.
		zombie.setDeltaMovement(0, 0, 0);
		zombie.knockback(1.0, 1, 0);
		assertEquals(0, zombie.getDeltaMovement().x, 0.0001);
		run("tick 16"); // the cast's lock ends
		run("attack " + zombie.getId()); // any damage wakes it
		assertFalse(GlobalStunHandler.isStunned(zombie));
	}

	@Test
	void librarianBookStoresTheXpAndGivesItBack() {
		ItemStack book = wear("slot_as", "librarian_book");
		// The player is brought to exactly 10 levels. Levels 0 to 9 cost 7, 9, …, 25 XP each, 160
		// in all.
		player().giveExperienceLevels(10 - player().experienceLevel);
		int mark = messageMark();
		pressSkill('C');
		assertEquals(0, player().experienceLevel);
		// The stored 160 sits in the book stack's custom data.
		assertEquals(160, book.get(DataComponents.CUSTOM_DATA).copyTag().getInt("LibrarianStoredXp"));
		// 80 ticks outlast the book's cooldown, so the second press restores the 160 XP, back to
		// level 10.
		run("tick 80");
		pressSkill('C');
		assertEquals(10, player().experienceLevel);
		assertTrue(messagesFrom(mark).contains("§d[Librarian Book] §aRestored §f160 §aXP."));
		// The levels are removed so the XP does not stay after the test.
		player().giveExperienceLevels(-10);
	}

	@Test
	void librarianBookOnCooldownOrWithoutXpDoesNothing() {
		wear("slot_as", "librarian_book");
		player().giveExperienceLevels(-player().experienceLevel);
		int mark = messageMark();
		// With no XP the press only reports. The cooldown it starts still blocks the press 20
		// ticks later.
		pressSkill('C');
		assertTrue(messagesFrom(mark).contains("§d[Librarian Book] §7No XP to save."));
		player().giveExperienceLevels(5);
		run("tick 20");
		double gauge = gauge();
		pressSkill('C'); // the 60-tick book cooldown still runs
		assertEquals(5, player().experienceLevel);
		// Neither the XP nor the gauge changed on the blocked press.
		assertEquals(gauge, gauge(), 0.001);
		player().giveExperienceLevels(-5);
	}

	@Test
	void laserEarsChargeThenLockOnAndDrainANearbyMob() {
		wear("slot_ad", "laser_ears");
		LivingEntity zombie = stillMob("zombie", 5);
		// Over 200 ticks the ears charge, lock on and damage the zombie. The energy has fallen
		// below 50.
		run("tick 200");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(data().getDouble("laser_ears_energy") < 50);
	}

	@Test
	void lichArmorCheatsDeathAndRidesATotem() {
		wear("slot_asd", "lich_armor");
		run("tick 1");
		data().putInt("lich_cd_remaining", 0); // the armor's wait after being put on has run out
		run("tick 1");
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 1000); // a killing blow, through the host's damage entry point
		assertTrue(player().isAlive());
		// A killing blow of 1000 leaves the player alive at 20 health, in lich mode and riding a
		// lich totem.
		assertEquals(20, player().getHealth(), 0.01);
		assertTrue(player().getTags().contains("LichModeActive"));
		assertEquals("lost_saga_item:lich_totem", net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(player().getVehicle().getType()).toString());
	}

	@Test
	void lightningMageStaffLeftClickChainsToThreeTargets() {
		hold("lightning_mage_staff");
		LivingEntity first = stillMob("zombie", 4);
		LivingEntity second = stillMob("zombie", 7);
		LivingEntity third = stillMob("zombie", 10);
		// Attacking only the first zombie must chain to the other two at 7 and 10.
		run("attack " + first.getId());
		for (LivingEntity zombie : new LivingEntity[] {first, second, third})
			assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(data().getInt("LightningMage_LCD") > 0);
	}

	@Test
	void lightningMageStaffRightClickCallsAThunderstorm() {
		hold("lightning_mage_staff");
		LivingEntity zombie = stillMob("zombie", 6);
		run("use");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		// The storm costs 2 from the gauge of 10 and puts the staff on the host's item cooldown.
		assertEquals(8, gauge(), 0.001);
		assertTrue(player().getCooldowns().isOnCooldown(item("lightning_mage_staff")));
	}

	@Test
	void anItemDroppedWhileStunnedStaysInTheInventory() {
		run("give minecraft:bread");
		GlobalStunHandler.applyStun(player(), 40, 0); // what a stun leaves on its victim
		run("drop");
		// The dropped bread stays in the inventory while the stun is on.
		assertEquals(1, player().getInventory().countItem(Items.BREAD));
	}

	@Test
	void laserGogglesKeepWhatWasPickedUpIntoTheEmptiedHandDuringTheStance() {
		wear("slot_ad", "laser_goggles");
		run("equip mainhand minecraft:iron_pickaxe");
		pressSkill('X');
		run("give minecraft:diamond"); // lands in the emptied hand's slot
		run("tick 62");
		assertFalse(data().getBoolean("LaserActive"));
		assertTrue(player().getMainHandItem().is(Items.IRON_PICKAXE));
		// The diamond picked up into the emptied hand is kept elsewhere in the inventory. The
		// pickaxe still goes back to the main hand.
		assertTrue(player().getInventory().items.stream().anyMatch(s -> s.is(Items.DIAMOND)));
	}
}
