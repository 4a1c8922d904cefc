/*
 * Drives the Fire, Flamethrower, Floria, Fresut and Fujin gear through the GameTestBase helpers.
 * Armor skills are cast with cast(slot, item, key), and in every test here a slot_ad item is cast
 * with X, slot_asd with Z and slot_as with C. Weapons are held and used with attack, use or
 * hold-right commands. Ticks are then run until projectiles, summons or delayed effects land. The
 * tests check mobs hurt, effects, the persistent cooldown and state keys, and client-side view
 * values.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Fire, Flamethrower, Floria, Fresut and Fujin gear. */
class FireToFujinGearTest extends GameTestBase {
	@Test
	void fireCapeBuffsTheCaster() {
		cast("slot_as", "fire_cape", 'C');
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_FIRE_CAPE));
		assertTrue(data().getInt("FireCape_CD") > 0);
	}

	@Test
	void fireCapeTurnsPouredLavaUnderTheWearerToMagmaThatMeltsBackOnceHeCrouches() {
		// The player walks some ten blocks ahead, digs a hole in the floor in front of him and pours lava into it.
		run("hold key.forward");
		// Holding forward for 45 ticks walks the player ahead before anything is dug.
		run("tick 45");
		run("release key.forward");
		run("tick 5");
		// The pool is the floor block one below the player's feet and one block toward +z.
		BlockPos pool = player().blockPosition().offset(0, -1, 1);
		run("break " + pool.getX() + " 63 " + pool.getZ());
		run("equip mainhand minecraft:lava_bucket");
		run("face " + pool.getX() + " 63 " + pool.getZ());
		run("use");
		assertTrue(level().getBlockState(pool).is(Blocks.LAVA));
		// The lava bucket emptying into a plain bucket shows the lava was poured.
		assertTrue(player().getMainHandItem().is(Items.BUCKET));
		cast("slot_as", "fire_cape", 'C');
		// The cast turns the lava under the wearer into magma at once.
		assertTrue(level().getBlockState(pool).is(Blocks.MAGMA_BLOCK));
		// Crouching (once the cast lock has let go) stops the lava walk; the magma melts two seconds after it was last walked over.
		run("tick 10");
		run("hold key.sneak");
		run("tick 45");
		// 45 ticks of crouching is more than the two seconds (40 ticks) after which the magma
		// melts back to lava.
		assertTrue(level().getBlockState(pool).is(Blocks.LAVA));
	}

	@Test
	void fireMageStaffLeftClickShootsAMarkingFireball() {
		hold("fire_mage_staff");
		LivingEntity zombie = stillMob("zombie", 4);
		run("attack nearest");
		run("tick 10");
		assertTrue(hurt(zombie));
		// One fireball puts one stack on the mob.
		assertEquals(1, zombie.getPersistentData().getInt("FireMage_Stacks"));
		assertTrue(data().getInt("FireMage_LCD") > 0);
	}

	@Test
	void fireMageStaffRightClickDropsAMeteorThatBurns() {
		hold("fire_mage_staff");
		LivingEntity zombie = stillMob("zombie", 6);
		run("use");
		// The right-click puts the staff item itself on cooldown.
		assertTrue(player().getCooldowns().isOnCooldown(item("fire_mage_staff")));
		run("tick 30");
		assertTrue(hurt(zombie));
		assertTrue(zombie.isOnFire());
	}

	@Test
	void fireMageHatTrailsBurnTheMobInFront() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_ad", "fire_mage_hat", 'X');
		run("tick 30");
		assertTrue(hurt(zombie));
		assertTrue(data().getInt("FireMageHat_CD") > 0);
	}

	@Test
	void flamethrowerBurnsTheMobInFrontAndBlocksAttacksWhileFlaming() {
		LivingEntity zombie = stillMob("zombie", 3);
		cast("slot_as", "flamethrower", 'C');
		assertTrue(data().getBoolean("FlamethrowerActive"));
		run("tick 10");
		assertTrue(hurt(zombie));
		assertTrue(zombie.isOnFire());
		// The burned zombie now targets the caster.
		assertEquals(player(), ((Mob) zombie).getTarget());
		float health = zombie.getHealth();
		// Clears the zombie's hurt cooldown so an unchanged health comes from the block on
		// attacks, not from invulnerability frames.
		zombie.invulnerableTime = 0;
		run("attack nearest");
		assertEquals(health, zombie.getHealth());
		run("tick 100");
		// 110 ticks after the cast the flame is over and its cooldown has begun.
		assertFalse(data().getBoolean("FlamethrowerActive"));
		assertTrue(data().getInt("Flamethrower_CD") > 0);
	}

	@Test
	void floriaCrownBuffCharmsTheMobThatHitsTheWearer() {
		cast("slot_ad", "floria_crown", 'X');
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT));
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 2); // the host's damage entry point: the zombie hits the wearer
		// The charm timer reads 100, within 1, right after the hit.
		assertEquals(100, zombie.getPersistentData().getInt("PetalsLoveTimer"), 1);
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SPEED));
	}

	@Test
	void floriaStaffLeftClickInTheAirHitsTheMobInFront() {
		hold("floria_staff");
		// At 10 blocks the zombie is out of melee reach.
		LivingEntity zombie = stillMob("zombie", 10); // out of a melee hit's reach
		run("tick 1"); // the client sees the staff in hand
		// The attack command's result must report a swing at nothing, so the hit below comes from
		// the staff's own shot.
		assertEquals("Swung at nothing", run("attack"));
		run("tick 1");
		assertTrue(hurt(zombie));
		// One tick after the swing the left-click cooldown reads about 14.
		assertEquals(14, data().getInt("FloriaStaff_LCD"), 1);
	}

	@Test
	void fresutCapeAimsFiresItsThreeShotsThenGivesTheHandBack() {
		run("equip mainhand minecraft:bread");
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_as", "fresut_cape", 'C');
		// While aiming, the gun replaces the bread in the main hand.
		assertFalse(player().getMainHandItem().is(Items.BREAD));
		run("tick 3");
		assertTrue(zombie.hasEffect(MobEffects.GLOWING));
		for (int shot = 0; shot < 3; shot++) {
			run("tick 20"); // a skill key counts once per 20 ticks
			pressSkill('C');
		}
		// The last tick run lets the third shot reach the zombie.
		run("tick 20");
		assertTrue(hurt(zombie));
		// Once the shots are spent, the bread is back in the main hand.
		assertTrue(player().getMainHandItem().is(Items.BREAD));
		assertTrue(data().getInt("Fresut_CD") > 0);
	}

	@Test
	void fresutCostumeGunsShootTheMobsAround() {
		// the ten guns stand 36 degrees apart from the player's right: two of them aim left and right
		LivingEntity left = (LivingEntity) spawn("minecraft:zombie", 3, 0, 0);
		// Zombies at x +3 and x −3 stand on either side of the player, where two of the guns aim.
		LivingEntity right = (LivingEntity) spawn("minecraft:zombie", -3, 0, 0);
		cast("slot_asd", "fresut_costume", 'Z');
		assertTrue(data().getInt("FresutCostume_CD") > 0);
		run("tick 30");
		assertTrue(hurt(left) && hurt(right));
	}

	@Test
	void fresutHatAimsThenFiresAHomingBullet() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_ad", "fresut_hat", 'X');
		// The X cast starts an aim timer first.
		assertTrue(data().getInt("FresutHatAimTimer") > 0);
		run("tick 20");
		// After 20 ticks a second X press fires the bullet.
		pressSkill('X');
		run("tick 30");
		assertTrue(hurt(zombie));
		assertTrue(data().getInt("FresutHat_CD") > 0);
	}

	@Test
	void fresutMusketLeftClickFiresAStraightBullet() {
		hold("fresut_wp");
		LivingEntity zombie = stillMob("zombie", 4);
		run("attack nearest");
		run("tick 20");
		assertTrue(hurt(zombie));
	}

	@Test
	void fresutMusketAimsWhileHeldAndFiresAPiercingShotOnRelease() {
		hold("fresut_wp");
		LivingEntity zombie = stillMob("zombie", 6);
		// The tick after holding the musket lets it register in hand before the right button is
		// held.
		run("tick 1"); // the musket is held a moment before aiming
		run("hold right");
		run("tick 5");
		// Holding right for 5 ticks marks the zombie with Glowing.
		assertTrue(zombie.hasEffect(MobEffects.GLOWING));
		run("release right");
		run("tick 20");
		assertTrue(hurt(zombie));
		// Releasing right fires the shot and starts the right-click cooldown.
		assertTrue(data().getInt("FresutWeaponRCooldown") > 0);
	}

	@Test
	void fresutMusketZoomsTheClientViewWhileAimingAndKicksItOnAClick() {
		hold("fresut_wp");
		run("hold right");
		run("tick 2");
		// Reads the client-side player, whose field of view and pitch the musket changes.
		var client = Minecraft.getInstance().player;
		// After two ticks of aiming, the field-of-view modifier reads 0.85.
		assertEquals(0.85f, client.getFieldOfViewModifier(), 0.001f);
		float pitch = client.getXRot();
		run("attack");
		// The click lowers the pitch by 4 degrees, which in Minecraft turns the view upward.
		assertEquals(pitch - 4, client.getXRot(), 0.001f);
	}

	@Test
	void fujinCloakTornadoesLaunchTheMobs() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_as", "fujin_cloak", 'C');
		assertTrue(data().getInt("Fujin_CD") > 0);
		run("tick 80");
		// 80 ticks gives the tornadoes time to reach the zombie 5 blocks away.
		assertTrue(hurt(zombie));
	}

	@Test
	void fresutCapeAimLetsAnItemFromAnotherSlotBeDropped() {
		cast("slot_as", "fresut_cape", 'C');
		run("give minecraft:diamond 5");
		run("slot 1");
		run("drop all");
		// The five diamonds drop as one item entity within 5 blocks.
		assertEquals(1, near(ItemEntity.class, 5).size());
	}

	@Test
	void fresutHatAimGivesBackAnItemSwappedIntoTheGunSlot() {
		cast("slot_ad", "fresut_hat", 'X');
		run("give minecraft:diamond 5");
		run("inventory");
		run("tick 1");
		// Slots 36 to 44 of the player's inventory menu are the hotbar, so 36 is hotbar slot 0 and
		// 37 is slot 1.
		run("click slot 37"); // the diamonds in hotbar slot 1
		run("click slot 36"); // put down on the gun in the locked hotbar slot 0
		run("tick 3");
		run("press escape");
		run("tick 200"); // the aim runs out
		// After the aim runs out, all five diamonds are somewhere in the inventory again.
		assertEquals(5, player().getInventory().countItem(Items.DIAMOND));
	}
}
