/*
 * Exercises the gear with an active part: each test arms one item by holding, wearing or spawning
 * it, triggers it with a use, a skill key or a kill, and reads the result off the world, such as
 * mob positions, health and effects, the player's persistent data and cooldowns, the open menu and
 * nearby entities. The gift tests read what was rolled from persistent-data keys and match it
 * against the inventory or keys, since the roll itself varies.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.DevilWingSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.mcreator.lostsagaitem.world.inventory.GachaGiftMenu;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Daily Gift, Dark Seas Saber, Death Cloak, Despair Dagger, Detective Hat, Devil Wing, DevK Afro, DevK and Mystery gifts. */
class DarkSeasDevilGiftGearTest extends GameTestBase {
	@Test
	void dailyGiftIsSpentForARewardAndTheGachaMenu() {
		hold("daily_gift");
		run("use");
		// The gift is spent on use, leaving none carried.
		assertEquals(0, carried("daily_gift"));
		var data = player().getPersistentData();
		assertEquals(3, data.getInt("LS_GACHA_REWARD_TYPE"));
		var reward = BuiltInRegistries.ITEM.byId(data.getInt("LS_GACHA_REWARD_ITEM_ID"));
		// Sums every main inventory stack of the rolled item, so a reward split over several
		// stacks still matches the recorded count.
		assertEquals(data.getInt("LS_GACHA_REWARD_COUNT"), player().getInventory().items.stream().filter(s -> s.is(reward)).mapToInt(s -> s.getCount()).sum());
		assertTrue(player().containerMenu instanceof GachaGearMenu);
	}

	@Test
	void darkSeasSaberLiftsAndHurtsEnemiesThenThrowsThemOnTheSecondClick() {
		hold("dark_seas_saber");
		LivingEntity zombie = mobAhead("zombie", 3);
		run("use");
		run("tick 41");
		// After 41 ticks the zombie must be above y 66 and already hurt, before the second click.
		assertTrue(zombie.getY() > 66);
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		run("use");
		// The second use releases it: the caught flag clears, it leaves at over one block per tick
		// horizontally and the saber goes on cooldown.
		assertFalse(zombie.getPersistentData().getBoolean("DsCaught"));
		assertTrue(zombie.getDeltaMovement().horizontalDistance() > 1.0);
		assertTrue(player().getCooldowns().isOnCooldown(item("dark_seas_saber")));
	}

	@Test
	void deathCloakAuraMarksEnemiesAround() {
		wear("slot_as", "death_cloak");
		LivingEntity zombie = mobAhead("zombie", 3);
		pressSkill('C');
		run("tick 40"); // the aura pulses every 60 ticks of its 400
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_DEATH_AREA));
		// The cast also starts the cloak's cooldown counter in persistent data.
		assertTrue(player().getPersistentData().getInt("DeathCloak_CD") > 0);
	}

	@Test
	void despairDaggerStacksDespairThatHurtsOverTime() {
		wear("slot_as", "despair_dagger");
		run("tick 90"); // the dagger's energy fills: 10 each 30 ticks up to 30
		LivingEntity cow = mobAhead("cow", 2);
		run("attack " + cow.getId());
		// Amplifier 0 is one stack after a single hit.
		assertEquals(0, cow.getEffect(LostSagaItemModMobEffects.DESPAIR).getAmplifier());
		float afterHit = cow.getHealth();
		// The 21-tick wait leaves room for the despair effect to deal damage after the hit.
		run("tick 21");
		assertTrue(cow.getHealth() < afterHit);
	}

	@Test
	void detectiveHatMakesMobsGlowWithTheirHealthAsName() {
		wear("slot_ad", "detective_hat");
		LivingEntity zombie = mobAhead("zombie", 10);
		run("tick 10");
		assertTrue(zombie.hasEffect(MobEffects.GLOWING));
		// A full-health zombie has 20 health, so that number appears in its new name.
		assertTrue(zombie.getCustomName().getString().contains("20"), zombie.getCustomName().getString());
		run("/tp @s 0.5 64 60.5"); // the wearer walks out of the 32-block box: the name goes back
		run("tick 10");
		assertNull(zombie.getCustomName());
	}

	@Test
	void devilWingReleasesTenBatsWhileThePlayerIsHeld() {
		wear("slot_as", "devil_wing");
		pressSkill('C');
		assertTrue(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		run("tick 12");
		// Exactly ten bats within 30 blocks after twelve ticks.
		assertEquals(10, near(DevilWingSummonEntity.class, 30).size());
	}

	@Test
	void devkAfroSphereKillsTheEnemiesItReaches() {
		wear("slot_ad", "devk_afro");
		LivingEntity zombie = mobAhead("zombie", 8);
		pressSkill('X');
		run("tick 20");
		assertFalse(zombie.isAlive());
		assertTrue(player().isAlive());
	}

	@Test
	void devkGiftGivesTenRewardsAndOpensTheGiftMenu() {
		hold("devk_gift_1");
		run("use");
		var data = player().getPersistentData();
		assertEquals(1, data.getInt("LS_GIFT_TIER"));
		// Each of the ten reward slots, indices 0 to 9, must have a positive count.
		for (int i = 0; i < 10; i++)
			assertTrue(data.getInt("LS_GIFT_REWARD_COUNT_" + i) > 0, "reward " + i);
		assertTrue(player().containerMenu instanceof GachaGiftMenu);
		assertEquals(0, carried("devk_gift_1"));
	}

	@Test
	void killingDeveloperKDropsAGiftBox() {
		LivingEntity devk = (LivingEntity) spawn("lost_saga_item:developer_k", 0, 0, 3);
		devk.hurt(level().damageSources().playerAttack(player()), 100000); // the player's killing blow
		run("tick 1");
		// Any item entity within 6 blocks whose id path starts with devk_gift_ counts, whichever
		// gift tier dropped.
		assertTrue(near(ItemEntity.class, 6).stream().anyMatch(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath().startsWith("devk_gift_")));
	}

	@Test
	void darkSeasSaberLetsItsCaughtMobsGoWhenTheCasterLeavesTheLevel() {
		hold("dark_seas_saber");
		Mob zombie = (Mob) mobAhead("zombie", 3);
		run("use");
		run("tick 5");
		// Five ticks after the use the zombie is caught and frozen with no AI.
		assertTrue(zombie.isNoAi());
		run("/execute in minecraft:the_nether run tp @s 0 64 0");
		run("tick 2");
		// Both values are captured while the caster is still in the Nether, so they show what
		// changed during the absence.
		boolean caught = zombie.getPersistentData().getBoolean("DsCaught"), frozen = zombie.isNoAi();
		run("/execute in minecraft:overworld run tp @s 0 64 0"); // back from the Nether
		assertFalse(caught);
		assertFalse(frozen);
	}
}
