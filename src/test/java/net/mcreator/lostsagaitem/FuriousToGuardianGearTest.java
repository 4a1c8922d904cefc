/*
 * Checks the skills of the Furious, Galaxy, Gangxi, Gardener, Glacier and Guardian gear by wearing
 * each piece in the first gear set and pressing its skill key with a full gauge. After ticking the
 * world, each test reads the mobs' health and effects and the cooldown, charge and state keys the
 * skills keep in the player's persistent data. Targets are spawned straight ahead of the player,
 * who faces +Z, and most stand still with no AI, so a hit depends on the skill reaching them. Two
 * Guardian tests call hurt on the player directly to feed hits from a chosen side into the armor
 * and cape shields.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.GangxiHatSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Furious, Galaxy, Gangxi, Gardener, Glacier and Guardian gear. */
class FuriousToGuardianGearTest extends GameTestBase {
	@Test
	void furiousArmorBlinksThroughTheMobsAndHitsThem() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_asd", "furious_armor", 'Z');
		// A positive cooldown right after the press shows that the cast went through, and the
		// slowness lands on the caster.
		assertTrue(data().getInt("Furious_CD") > 0);
		assertTrue(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		run("tick 60");
		// hurt counts a mob below full health or dead, so a zombie killed outright also passes.
		assertTrue(hurt(zombie));
	}

	@Test
	void galaxyCloakDropsAMeteorThenStartsItsCooldownWhenTheModeEnds() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_as", "galaxy_cloak", 'C');
		// Right after the cast, the cloak holds two charges.
		assertEquals(2, data().getInt("GalaxyCloak_Charges"));
		run("tick 20");
		assertTrue(hurt(zombie));
		assertTrue(zombie.isOnFire());
		// The cooldown is still 0 while the mode runs; 200 ticks later the mode has ended and the
		// cooldown is counting.
		assertEquals(0, data().getInt("GalaxyCloak_CD"));
		run("tick 200");
		assertTrue(data().getInt("GalaxyCloak_CD") > 0);
	}

	@Test
	void galaxyHatInflictsGalaxyOnTheTargetInSight() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_ad", "galaxy_hat", 'X');
		run("tick 20");
		// The zombie 6 blocks straight ahead is the target in sight that receives the Galaxy
		// effect.
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_GALAXY));
		assertTrue(data().getInt("GalaxyHat_CD") > 0);
	}

	@Test
	void galaxyHatWithNoTargetSaysSo() {
		int mark = messageMark();
		cast("slot_ad", "galaxy_hat", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in sight!"));
		// A cast that finds no target leaves the cooldown at 0, so the player can try again at
		// once.
		assertEquals(0, data().getInt("GalaxyHat_CD"));
	}

	@Test
	void gangxiHatMarkRaisesTheDeadMobAsTheCastersSummon() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_ad", "gangxi_hat", 'X');
		run("tick 20");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_GANGXI));
		zombie.hurt(level().damageSources().playerAttack(player()), 100); // the caster finishes it off
		run("tick 1");
		// Exactly one summon within 10 blocks, at full health, shows that the marked zombie was
		// raised once.
		var summons = near(GangxiHatSummonEntity.class, 10);
		assertEquals(1, summons.size());
		assertEquals(summons.get(0).getMaxHealth(), summons.get(0).getHealth());
	}

	@Test
	void gangxiRobeSpinHitsAroundAndARecastEndsIt() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_asd", "gangxi_robe", 'Z');
		assertTrue(data().getBoolean("GangxiRobeActive"));
		run("tick 20");
		assertTrue(hurt(zombie));
		// A second press of Z ends the spin and leaves the cooldown running.
		pressSkill('Z');
		assertFalse(data().getBoolean("GangxiRobeActive"));
		assertTrue(data().getInt("GangxiRobe_CD") > 0);
	}

	@Test
	void gardenerHatMakesTheAimedAllyInvincible() {
		LivingEntity villager = (LivingEntity) spawn("minecraft:villager", 0, 0, 5);
		int mark = messageMark();
		cast("slot_ad", "gardener_hat", 'X');
		// The lock message names the villager 5 blocks ahead, the entity in the player's aim.
		assertTrue(messagesFrom(mark).contains("§a[!] Buff locked to " + villager.getName().getString()));
		run("tick 12");
		// Amplifier 4 is Resistance V, the level at which vanilla resistance blocks all damage.
		assertEquals(4, villager.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(villager.hasEffect(MobEffects.REGENERATION));
		assertTrue(villager.hasEffect(MobEffects.GLOWING));
	}

	@Test
	void glacierArmorOrbsSeekAndHitTheMob() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_asd", "glacier_armor", 'Z');
		assertTrue(data().getInt("GlacierArmor_CD") > 0);
		run("tick 80");
		assertTrue(hurt(zombie));
	}

	@Test
	void guardianArmorShieldBanksFrontHitsAndTheThrowDealsThem() {
		run("equip mainhand minecraft:bread");
		LivingEntity front = stillMob("zombie", 3);
		LivingEntity back = stillMob("zombie", -3);
		cast("slot_asd", "guardian_armor", 'Z');
		assertTrue(data().getBoolean("GuardianActive"));
		player().hurt(level().damageSources().mobAttack(front), 6); // the host's damage entry point: hit from the front
		assertEquals(player().getMaxHealth(), player().getHealth());
		// Health stays full and the whole 6 is banked in GuardianAbsorbed, so a front hit is
		// stored, not taken.
		assertEquals(6, data().getFloat("GuardianAbsorbed"), 0.01);
		// Clearing the invulnerability frames left by the first hit lets the second hit count at
		// all.
		player().invulnerableTime = 0;
		player().hurt(level().damageSources().mobAttack(back), 2); // and from behind
		// A hit from behind gets through the shield and lowers health.
		assertTrue(player().getHealth() < player().getMaxHealth());
		run("tick 20");
		pressSkill('Z');
		run("tick 20");
		assertTrue(front.getMaxHealth() - front.getHealth() > 12 || !front.isAlive()); // 10 + 6 banked, less the zombie's armor
		// The throw hands back the bread that was in the main hand before the cast.
		assertTrue(player().getMainHandItem().is(Items.BREAD));
	}

	@Test
	void guardianCapeShieldStopsAnArrowAndSpendsItsEnergy() {
		wear("slot_as", "guardian_cape");
		run("tick 200"); // the cape's energy gains one shield's share (50) each 10 seconds
		LivingEntity skeleton = stillMob("skeleton", 6);
		// The arrow is the direct source of the damage and the skeleton its shooter.
		Arrow arrow = (Arrow) spawn("minecraft:arrow", 0, 1, 1);
		player().hurt(level().damageSources().arrow(arrow, skeleton), 4); // the host's damage entry point: the arrow lands
		assertEquals(player().getMaxHealth(), player().getHealth());
		// The 50 energy built over 200 ticks is spent whole on one blocked arrow, leaving 0.
		assertEquals(0, data().getDouble("guardian_cape_energy"), 0.01);
	}

	@Test
	void guardianHelmCostsHungerLiftsThenBlowsAwayTheMobs() {
		LivingEntity zombie = stillMob("zombie", 2);
		wear("slot_ad", "guardian_helm");
		pressSkill('X');
		// The reset sets food to 20, so 17 means the cast costs 3 hunger.
		assertEquals(17, player().getFoodData().getFoodLevel());
		run("tick 45");
		assertTrue(hurt(zombie));
		assertTrue(data().getInt("GuardianHelm_CD") > 0);
	}

	@Test
	void guardianHelmRefusesAHungryCaster() {
		// Food 2 is under the 3 the helm spends on a cast.
		player().getFoodData().setFoodLevel(2);
		wear("slot_ad", "guardian_helm");
		int mark = messageMark();
		pressSkill('X');
		assertTrue(messagesFrom(mark).contains("§c[!] Not enough energy! You are too hungry to cast this skill."));
		// A refused cast starts no cooldown.
		assertEquals(0, data().getInt("GuardianHelm_CD"));
	}

	@Test
	void guardianArmorKeepsAnItemPickedUpIntoTheEmptiedHand() {
		run("equip mainhand minecraft:bread");
		cast("slot_asd", "guardian_armor", 'Z');
		run("give minecraft:apple"); // lands in the emptied hand slot
		run("tick 20");
		pressSkill('Z');
		assertTrue(player().getMainHandItem().is(Items.BREAD));
		// The apple is kept when the bread comes back: the bread takes the hand, and the apple is
		// still counted once in the inventory.
		assertEquals(1, player().getInventory().countItem(Items.APPLE));
	}
}
