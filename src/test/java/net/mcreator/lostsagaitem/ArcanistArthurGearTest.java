/*
 * Covers gear whose skill has a follow-up: a circlet and a held warp that mark a point and return
 * there, a cloak that pins the wearer and answers through the /lsarthur command, a crown that
 * scales damage, a vanishing armor and a marking armor. Each case equips through the base class
 * and presses a skill key or uses the held item. It then reads persistent data keys, cooldowns,
 * chat from a mark onward, positions and health lost. Several cases chain two steps, so the state
 * the first leaves, such as an active portal or an open target menu, is what the second relies on.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.ArcanistPortalEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Arcanist Circlet and Warp, Arthur Cloak and Crown, Assassin and Avenger Armor. */
class ArcanistArthurGearTest extends GameTestBase {
	@Test
	void arcanistCircletMarksAPointAndTheSecondCastReturnsThere() {
		wear("slot_ad", "arcanist_circlet");
		pressSkill('X');
		assertTrue(player().getPersistentData().getBoolean("ArcanistPortalActive"));
		assertEquals(1, near(ArcanistPortalEntity.class, 3).size());
		// Forty ticks pass between casts, and the teleport away makes the return measurable: the
		// player must come back to the marked x and z of 0.5.
		run("tick 40");
		player().teleportTo(12.5, 64, 12.5);
		pressSkill('X');
		assertEquals(0.5, player().getX(), 0.01);
		assertEquals(0.5, player().getZ(), 0.01);
		// The circlet's cooldown key must read 600 within 3 after the return cast.
		assertEquals(600, player().getPersistentData().getInt("ArcanistCirclet_CD"), 3);
	}

	@Test
	void arcanistWarpMarksOnFirstUseAndWarpsBackOnSecond() {
		wear("slot_ad", "arcanist_circlet");
		ItemStack warp = hold("arcanist_warp");
		run("use");
		// The first use writes PortalActive into the custom data of the very stack that hold
		// returned, so that stack is read directly.
		assertTrue(warp.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("PortalActive"));
		player().teleportTo(9.5, 64, 9.5);
		run("use");
		assertEquals(0.5, player().getX(), 0.01);
		// After the return no portal entity may remain within 20 blocks, so the second use both
		// moves the player and removes the mark.
		assertTrue(near(ArcanistPortalEntity.class, 20).isEmpty());
		assertTrue(player().getCooldowns().isOnCooldown(item("arcanist_warp")));
	}

	@Test
	void arcanistWarpNeedsTheCirclet() {
		hold("arcanist_warp");
		int mark = messageMark();
		run("use");
		assertTrue(messagesFrom(mark).contains("§cYou must wear the Arcanist Circlet first!"));
	}

	@Test
	void arthurCloakPinsThePlayerAndOffersAClickableMenu() {
		wear("slot_as", "arthur_cloak");
		int mark = messageMark();
		pressSkill('C');
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.startsWith("§e§lTeleport to §e§l[Spawnpoint]")), messagesFrom(mark).toString());
		// The absolute stun must be set to about 400 ticks, within 5.
		assertEquals(400, player().getPersistentData().getInt("LsAbsoluteStun"), 5);
		// Ten minus the gauge must equal 5, so the cast leaves a gauge of 5.
		assertEquals(5, 10 - gauge(), 0.01);
	}

	@Test
	void lsarthurSpawnpointTeleportsAboveSpawnAndStartsTheCooldown() {
		wear("slot_as", "arthur_cloak");
		player().teleportTo(20.5, 64, 20.5);
		pressSkill('C');
		run("/lsarthur spawnpoint");
		BlockPos spawn = level().getSharedSpawnPos();
		assertEquals(spawn.getX() + 0.5, player().getX(), 0.01);
		// X must match the spawn block's centre within 0.01, while height is checked against spawn
		// Y plus 2 with a looser 0.9.
		assertEquals(spawn.getY() + 2.0, player().getY(), 0.9);
		assertTrue(player().getPersistentData().getInt("ArthurCloak_CD") > 0);
		// A successful teleport both starts the cooldown and clears the menu timer to 0.
		assertEquals(0, player().getPersistentData().getInt("ArthurCloak_Timer"));
	}

	@Test
	void lsarthurRefusesWithoutAnActiveMenuAndAWrongTarget() {
		int mark = messageMark();
		run("/lsarthur spawnpoint");
		// With no cloak cast yet, the command refuses because no target menu is active.
		assertTrue(messagesFrom(mark).contains("§cArthur Cloak target menu is no longer active."));
		wear("slot_as", "arthur_cloak");
		pressSkill('C');
		mark = messageMark();
		run("/lsarthur player not-a-uuid");
		assertTrue(messagesFrom(mark).contains("§cInvalid Arthur target."), messagesFrom(mark).toString());
		// A bad target string is refused, and the cooldown set by the cast stays above 0.
		assertTrue(player().getPersistentData().getInt("ArthurCloak_CD") > 0);
	}

	@Test
	void arthurCrownAddsOnePercentDamagePerLevel() {
		LivingEntity plain = mobAhead("cow", 2);
		// Each hit comes after 20 ticks so both fists swing from the same recharged state and
		// their losses compare.
		run("tick 20");
		run("attack " + plain.getId());
		float plainLoss = plain.getMaxHealth() - plain.getHealth();
		plain.discard();
		wearAt("slot_ad", "arthur_crown", 30, 0);
		LivingEntity crowned = mobAhead("cow", 2);
		run("tick 20");
		run("attack " + crowned.getId());
		// Worked numbers: level 30 at one percent a level gives a factor of 1.3, so the crowned
		// cow must lose 1.3 times what the plain cow lost.
		assertEquals(plainLoss * 1.3f, crowned.getMaxHealth() - crowned.getHealth(), 0.01);
	}

	@Test
	void assassinArmorVanishesAndAnAttackEndsItWithTheCooldown() {
		wear("slot_asd", "assassin_armor");
		pressSkill('Z');
		assertTrue(player().isInvisible());
		LivingEntity zombie = mobAhead("zombie", 2);
		// Attacking ends the vanish and must set a 600-tick cooldown, read within 3.
		run("tick 40"); // past the cast lock, which refuses attacks
		run("attack " + zombie.getId());
		assertFalse(player().isInvisible());
		assertEquals(600, player().getPersistentData().getInt("AssassinArmor_CD"), 3);
	}

	@Test
	void avengerArmorMarksTheTargetAndDoublesTheCastersHitsOnIt() {
		wear("slot_asd", "avenger_armor");
		LivingEntity marked = mobAhead("cow", 3);
		LivingEntity other = (LivingEntity) spawn("minecraft:cow", 3, 0, 0);
		pressSkill('Z');
		// The caster holds the effect at amplifier 0 and the cow ahead at 1, while the second cow
		// 3 blocks to the side must stay unmarked.
		assertEquals(0, player().getEffect(LostSagaItemModMobEffects.NEW_AVENGER).getAmplifier());
		assertEquals(1, marked.getEffect(LostSagaItemModMobEffects.NEW_AVENGER).getAmplifier());
		assertFalse(other.hasEffect(LostSagaItemModMobEffects.NEW_AVENGER));
		run("tick 20");
		run("attack " + marked.getId());
		run("tick 10"); // the fist's swing recharges
		run("attack " + other.getId());
		// Checking that the unmarked cow was hurt stops the ratio below from passing as zero
		// equals zero.
		assertTrue(hurt(other));
		// The marked cow must lose exactly twice what the unmarked one lost from the same fist.
		assertEquals(2 * (other.getMaxHealth() - other.getHealth()), marked.getMaxHealth() - marked.getHealth(), 0.01);
	}

	@Test
	void avengerArmorWithNoTargetInSightRefuses() {
		wear("slot_asd", "avenger_armor");
		int mark = messageMark();
		pressSkill('Z');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in sight!"));
		// A refused cast must leave no effect on the player either.
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.NEW_AVENGER));
	}
}
