/*
 * Runs each summon or projectile entity through game ticks and checks what it does to nearby mobs
 * and to the player who owns it. Every test builds its scene through the shared base. owned()
 * takes an entity name, a number and the persistent key that records the owner, and null leaves
 * the entity unowned. stillMob() and mobAhead() place targets, and run("tick n") advances the
 * world. Extra persistent keys such as a lifetime, damage or evolution level are written right
 * after spawning, so the first tick already reads them. within(n, check) bounds a wait to n ticks
 * where the exact tick of a hit depends on movement.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.AlterEgoCloneEntity;
import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/**
 * The summons and projectiles in entity/ (Alpha Hex, the Alter Ego clone and summon, the
 * Ancient golem, the Bari area and ring, the Devil Wing bat, the Dr Spider bomb, the Fresut bullet, the Gangxi
 * zombie, the Lich dragon, skeleton bomb, guard and undead minion). Each is spawned as its handler spawns it (the
 * launcher's spawn line, then the persistent keys the handler writes) and run with ticks.
 */
class SummonEntitiesTest extends GameTestBase {
	@Test
	void alphaHexPinsItsTargetAndLetsItGoWhenItsLifeEnds() {
		Mob zombie = (Mob) mobAhead("zombie", 3);
		Entity hex = owned("alpha_hex", 0, null);
		hex.getPersistentData().putUUID("HexTarget", zombie.getUUID());
		// HexLife is set to 5 before the first tick. The 1 + 6 = 7 ticks stepped in all run past
		// it, so by the second check the hex is gone.
		hex.getPersistentData().putInt("HexLife", 5);
		run("tick 1");
		assertTrue(zombie.isNoAi());
		assertTrue(zombie.isNoGravity());
		// The hex holds its target at its own position, so after one tick the zombie's z matches
		// the hex's to 0.01.
		assertEquals(zombie.getZ(), hex.getZ(), 0.01);
		run("tick 6");
		assertTrue(hex.isRemoved());
		// Letting go must undo both flags, or the zombie would stay frozen in the air after the
		// hex is removed.
		assertFalse(zombie.isNoAi());
		assertFalse(zombie.isNoGravity());
	}

	@Test
	void alterEgoCloneTakesTheOwnersVictimAndVanishesAfterFiveSeconds() {
		AlterEgoCloneEntity clone = (AlterEgoCloneEntity) owned("alter_ego_clone", 1, null);
		// The clone is linked to the player by UUID and name, and the player's attack on the cow
		// is what it copies on the next tick.
		clone.setCloneOwner(player().getUUID(), "Player");
		LivingEntity cow = mobAhead("cow", 2);
		run("attack " + cow.getId());
		run("tick 1");
		assertSame(cow, clone.getTarget());
		// 1 + 100 = 101 ticks, just past five seconds (100 ticks at 20 per second).
		run("tick 100");
		assertTrue(clone.isRemoved());
	}

	@Test
	void alterEgoSummonFightsAnEnemyAndVanishesAfterFiveSeconds() {
		AlterEgoSummonEntity summon = (AlterEgoSummonEntity) owned("alter_ego_summon", 4, null);
		Mob zombie = stillMob("zombie", 6);
		// The cow is one step nearer than the zombie. The summon must still pick the hostile
		// zombie, not just the nearest living thing.
		mobAhead("cow", 5);
		run("tick 40");
		assertSame(zombie, summon.getTarget());
		// 40 + 60 = 100 ticks, the five seconds after which the summon is gone.
		run("tick 60");
		assertTrue(summon.isRemoved());
	}

	@Test
	void ancientGolemSlamsOrRushesAnEnemyAsItsOwnersAttack() {
		Entity golem = owned("ancient_summon", 0, "OwnerUUID");
		// The golem is moved between the player and the zombie at distance 6 so the enemy is
		// within its reach.
		golem.teleportTo(0.5, 64, 3.5);
		Mob zombie = stillMob("zombie", 6);
		assertTrue(within(120, () -> zombie.getHealth() < zombie.getMaxHealth()));
		// The hit is credited to the owner, so the zombie's last attacker is the player rather
		// than the golem.
		assertSame(player(), zombie.getLastHurtByMob());
	}

	@Test
	void ancientGolemWithoutAnOwnerDealsNoDamage() {
		owned("ancient_summon", 3, null);
		Mob zombie = stillMob("zombie", 6);
		// An owned golem hits within this same 120-tick window, so a golem with no owner key has
		// had as long and must leave full health.
		run("tick 120");
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
	}

	@Test
	void ancientGolemPoofsWhenItsLifeRunsOut() {
		Entity golem = owned("ancient_summon", 3, "OwnerUUID");
		// A life of 10 is set before any tick, and 12 ticks cover it with two to spare.
		golem.getPersistentData().putInt("Life", 10);
		run("tick 12");
		assertTrue(golem.isRemoved());
	}

	@Test
	void bariAreaLiftsGroundedEnemiesButNotItsOwnerAndReleasesButterflies() {
		owned("bari_area_entity", 0, "OwnerUUID");
		LivingEntity cow = mobAhead("cow", 8);
		run("tick 4");
		// The cow on the ground is lifted while the owner standing in the area is not.
		assertEquals(5, cow.getEffect(MobEffects.LEVITATION).getAmplifier());
		assertFalse(player().hasEffect(MobEffects.LEVITATION));
		// The butterflies are item display entities tagged bari_butterfly_up, searched in the
		// player's box grown by 25 blocks.
		assertFalse(level().getEntitiesOfClass(Display.ItemDisplay.class, player().getBoundingBox().inflate(25), d -> d.getTags().contains("bari_butterfly_up")).isEmpty());
	}

	@Test
	void bariAreaEndsAfterTwentySeconds() {
		Entity area = owned("bari_area_entity", 0, "OwnerUUID");
		// 402 ticks is twenty seconds (400 ticks) with two to spare.
		run("tick 402");
		assertTrue(area.isRemoved());
	}

	@Test
	void bariRingPullsEnemiesToItsOwnerAndHurtsThemThenEnds() {
		Entity ring = owned("bari_entity", 4, "OwnerUUID");
		// An armor stand never moves by itself, so any change in its z comes from the ring.
		LivingEntity stand = (LivingEntity) spawn("minecraft:armor_stand", 0, 0, 6);
		run("tick 25"); // it grows to radius 10 and holds
		double z = stand.getZ();
		float health = stand.getHealth();
		// Over the next 15 ticks the stand, 6 ahead of the owner, must come more than 2 blocks
		// nearer and lose health.
		run("tick 15");
		assertTrue(stand.getZ() < z - 2, "pulled toward the owner: z " + z + " -> " + stand.getZ());
		assertTrue(stand.getHealth() < health);
		// 25 + 15 + 50 = 90 ticks in all before the ring is expected gone.
		run("tick 50");
		assertTrue(ring.isRemoved());
	}

	@Test
	void bariRingWithoutAnOwnerDoesNothing() {
		Entity ring = owned("bari_entity", 4, null);
		Mob zombie = stillMob("zombie", 6);
		// 90 ticks is the same total after which an owned ring has ended, so an unowned ring stays
		// and leaves the zombie untouched.
		run("tick 90");
		assertFalse(ring.isRemoved());
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
	}

	@Test
	void devilWingBatHomesOntoAnEnemyHitsOnceSlowsItAndHealsItsOwner() {
		player().setHealth(10);
		player().getFoodData().setFoodLevel(10); // no natural regeneration
		Entity bat = owned("devil_wing_summon", 1, "SummonMasterUUID");
		// SummonDamage is the damage of the bat's one hit. The expected loss of 5 follows from
		// this key.
		bat.getPersistentData().putFloat("SummonDamage", 5);
		Mob zombie = stillMob("zombie", 5);
		assertTrue(within(40, bat::isRemoved));
		assertEquals(zombie.getMaxHealth() - 5, zombie.getHealth(), 0.2); // less the zombie's armor
		assertEquals(1, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertSame(player(), zombie.getLastHurtByMob());
		// Health set to 10 ends at 11, so hitting the enemy heals the owner by 1 point.
		assertEquals(11, player().getHealth(), 0.01);
	}

	@Test
	void devilWingBatWithNothingToHitFadesAfterTwoSecondsAndSparesItsOwner() {
		Entity bat = owned("devil_wing_summon", 1, "SummonMasterUUID");
		// 42 ticks is two seconds plus two. With nothing to hit, the bat fades without ever
		// turning on its owner.
		run("tick 42");
		assertTrue(bat.isRemoved());
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void drSpiderBombExplodesOnItsTargetAndPoisonsItAtEvolutionOne() {
		Entity spider = owned("dr_spider_summon", 3, "SummonMasterUUID");
		spider.getPersistentData().putFloat("SpiderBombDmg", 6);
		// At evolution 1 the blast adds poison at amplifier 2 on top of the 6 from SpiderBombDmg.
		spider.getPersistentData().putInt("SpiderEvo", 1);
		Mob zombie = stillMob("zombie", 5);
		assertTrue(within(100, spider::isRemoved));
		assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth(), 0.2); // less the zombie's armor
		assertEquals(2, zombie.getEffect(MobEffects.POISON).getAmplifier());
	}

	@Test
	void drSpiderBombNeverTurnsOnItsOwnerAndGoesOffAfterTenSeconds() {
		Mob spider = (Mob) owned("dr_spider_summon", 2, "SummonMasterUUID");
		run("tick 40");
		assertEquals(null, spider.getTarget());
		assertEquals(player().getMaxHealth(), player().getHealth());
		// 40 + 170 = 210 ticks, past the ten seconds (200 ticks) after which the bomb goes off on
		// its own.
		run("tick 170");
		assertTrue(spider.isRemoved());
	}

	@Test
	void fresutBulletFliesToItsTargetAndHitsForTheOwner() {
		Mob zombie = stillMob("zombie", 8);
		Entity bullet = owned("fresut_bullet", 1, "OwnerUUID");
		// The zombie is spawned first so its UUID can be written as TargetUUID before the bullet's
		// first tick.
		bullet.getPersistentData().putUUID("TargetUUID", zombie.getUUID());
		assertTrue(within(20, bullet::isRemoved));
		// With no damage key set, one hit takes 4 from the zombie.
		assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth(), 0.2); // less the zombie's armor
		assertSame(player(), zombie.getLastHurtByMob());
	}

	@Test
	void aCrazyFresutBulletBouncesOffAndComesBackUntilItsLifeEnds() {
		Mob cow = stillMob("cow", 4);
		// A cow raised to 200 health survives many hits, so the bullet can keep bouncing back.
		cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(200);
		cow.setHealth(200);
		Entity bullet = owned("fresut_bullet", 1, "OwnerUUID");
		bullet.getPersistentData().putUUID("TargetUUID", cow.getUUID());
		bullet.getPersistentData().putBoolean("IsCrazy", true);
		bullet.getPersistentData().putInt("CrazyLife", 60);
		assertTrue(within(10, () -> cow.getHealth() < 200));
		run("tick 1");
		// One tick after the first hit the bullet still exists: a crazy bullet bounces off rather
		// than being removed.
		assertFalse(bullet.isRemoved());
		// At or below 192 means at least 8 damage, more than one 4-point hit, so the bullet came
		// back for another.
		assertTrue(within(60, () -> cow.getHealth() <= 192));
		assertTrue(within(60, bullet::isRemoved));
	}

	@Test
	void gangxiZombieTakesTheOwnersVictimAndComesBackWhenFarAway() {
		Entity gangxi = owned("gangxi_hat_summon", 3, "SummonMasterUUID");
		// A lifespan of 400 keeps it alive for the whole test.
		gangxi.getPersistentData().putInt("GangxiLifespan", 400);
		LivingEntity cow = mobAhead("cow", 2);
		run("attack " + cow.getId());
		run("tick 1");
		assertSame(cow, ((Mob) gangxi).getTarget());
		// Teleported about 50 blocks from the player, it must be back within 5 blocks after one
		// tick.
		gangxi.teleportTo(0.5, 64, 50);
		run("tick 1");
		assertTrue(gangxi.distanceTo(player()) < 5);
	}

	@Test
	void gangxiZombieIgnoresAPlayersHitAndEndsInSmokeWhenItsLifespanRunsOut() {
		LivingEntity gangxi = (LivingEntity) owned("gangxi_hat_summon", 2, "SummonMasterUUID");
		gangxi.getPersistentData().putInt("GangxiLifespan", 10);
		run("attack " + gangxi.getId());
		// The owner's own hit leaves it at full health.
		assertEquals(gangxi.getMaxHealth(), gangxi.getHealth());
		// A lifespan of 10 runs out inside 12 ticks.
		run("tick 12");
		assertTrue(gangxi.isRemoved());
	}

	@Test
	void lichDragonBeamsTheNearestMobAndPoisonsIt() {
		Entity dragon = owned("lich_dragon", 2, "SummonMasterUUID");
		Mob zombie = stillMob("zombie", 6);
		run("tick 40");
		// By tick 40 the zombie may already be dead, so lost health or death both count as a beam
		// hit.
		assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
		assertEquals(1, zombie.getEffect(MobEffects.POISON).getAmplifier());
		assertSame(zombie, ((Mob) dragon).getTarget());
	}

	@Test
	void lichDragonPushesAMobAtItsSideAway() {
		Entity dragon = owned("lich_dragon", 2, "SummonMasterUUID");
		Entity cow = spawn("minecraft:cow", 2, 0, 2);
		double start = cow.getX();
		// The cow stands 2 to the side and 2 ahead. It must end further along +x than both its
		// start and the dragon.
		run("tick 27"); // past its 26-tick portal
		assertTrue(cow.getX() > start && cow.getX() > dragon.getX(), "x " + cow.getX());
	}

	@Test
	void lichDragonDiesAtTwentySecondsAndItsBlastSparesTheOwner() {
		LivingEntity dragon = (LivingEntity) owned("lich_dragon", 1, "SummonMasterUUID");
		// 402 ticks covers the twenty seconds. DidExplode marks the death blast, and the owner's
		// full health shows that the blast left them unhurt.
		run("tick 402");
		assertFalse(dragon.isAlive());
		assertTrue(dragon.getPersistentData().getBoolean("DidExplode"));
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void lichSkeletonBombExplodesOnceNearItsTargetWithItsEvolutionEffects() {
		Entity bomb = owned("lich_skeleton_summon", 4, "SummonMasterUUID");
		bomb.getPersistentData().putFloat("LichBombDmg", 5);
		// At LichEvo 2 the blast adds slowness at amplifier 1 and poison at amplifier 2 to the 5
		// damage from LichBombDmg.
		bomb.getPersistentData().putInt("LichEvo", 2);
		Mob zombie = stillMob("zombie", 6);
		assertTrue(within(60, bomb::isRemoved));
		assertEquals(zombie.getMaxHealth() - 5, zombie.getHealth(), 0.2); // less the zombie's armor
		assertEquals(1, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertEquals(2, zombie.getEffect(MobEffects.POISON).getAmplifier());
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void lichSkeletonBombWithNoTargetGoesOffAtSixSeconds() {
		Entity bomb = owned("lich_skeleton_summon", 3, "SummonMasterUUID");
		// Still present after 118 ticks and gone after 122, so with no target the bomb goes off
		// around six seconds (120 ticks).
		run("tick 118");
		assertFalse(bomb.isRemoved());
		run("tick 4");
		assertTrue(bomb.isRemoved());
	}

	@Test
	void lichGuardTakesItsMastersVictimAndShrugsOffPlayers() {
		LivingEntity guard = (LivingEntity) owned("lich_summon", 2, "SummonMasterUUID");
		LivingEntity cow = mobAhead("cow", 3);
		run("attack " + cow.getId());
		run("tick 1");
		assertSame(cow, ((Mob) guard).getTarget());
		// The player's hit on the guard must leave it at full health.
		run("attack " + guard.getId());
		assertEquals(guard.getMaxHealth(), guard.getHealth());
	}

	@Test
	void lichGuardFadesWhenItsMasterIsFarAway() {
		Entity guard = owned("lich_summon", 2, "SummonMasterUUID");
		// Moved about 200 blocks from its master, the guard is removed on the very next tick.
		guard.teleportTo(0.5, 64, 200);
		run("tick 1");
		assertTrue(guard.isRemoved());
	}

	@Test
	void lichMinionStrikesAnEnemyNearItAndEndsWithItsLife() {
		Entity minion = owned("lich_undead_summon", 3, "SummonMasterUUID");
		// With a life of 40, the zombie at distance 4 is struck within 30 ticks, and the minion is
		// gone after 42.
		minion.getPersistentData().putInt("LichMinionLife", 40);
		Mob zombie = stillMob("zombie", 4);
		run("tick 30");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
		run("tick 12");
		assertTrue(minion.isRemoved());
	}

	@Test
	void lichMinionVanishesWithoutItsOwner() {
		Entity minion = owned("lich_undead_summon", 3, null);
		// A random UUID names an owner who is not in the world, so on the first tick the minion
		// finds no owner and goes.
		minion.getPersistentData().putUUID("SummonMasterUUID", java.util.UUID.randomUUID());
		run("tick 1");
		assertTrue(minion.isRemoved());
	}
}
