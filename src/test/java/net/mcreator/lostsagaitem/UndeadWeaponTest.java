/*
 * Spawns undead mobs, optionally forcing their weapon type in persistent data, and checks what the
 * weapon AI does with them. It checks that the hand item follows the stored type, that an ice
 * staff hurts and slows the player, and that a medic clears the player's skill cooldowns. It also
 * checks that undead ignore each other's blows but turn on any other attacker. Every test goes
 * through the undead helper, which writes the weapon key before any tick runs.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.mcreator.lostsagaitem.entity.UndeadEntity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/**
 * The undead mob's weapon AI (UndeadWeaponSkillHandler), and the rules it rests on: a random weapon
 * put in the hand, a staff's ranged skill, the medic's cooldown reset, no harm between undead, retaliation.
 */
class UndeadWeaponTest extends GameTestBase {
	/**
	 * Maps each value that UndeadWeaponType may hold to the item id expected in the main hand;
	 * with seven keys, containsKey proves the rolled weapon is one of the seven.
	 */
	private static final Map<String, String> WEAPON_ITEMS = Map.of("ICE_MAGE_STAFF", "ice_mage_staff", "FIRE_MAGE_STAFF", "fire_mage_staff",
			"LIGHTNING_MAGE_STAFF", "lightning_mage_staff", "BERSERK_SWORD", "berserk_sword", "MEDIC_WEAPON", "medic_weapon", "REAPER_WEAPON",
			"reaper_weapon", "HOOK_HAND", "hook_hand");

	/**
	 * Spawns the mob dz blocks along z from the origin; a null weapon leaves whatever the spawn
	 * roll stored.
	 */
	private static UndeadEntity undead(double dz, String weapon) {
		UndeadEntity undead = (UndeadEntity) spawn("lost_saga_item:undead", 0, 0, dz);
		if (weapon != null)
			undead.getPersistentData().putString("UndeadWeaponType", weapon); // as if the roll had picked it
		return undead;
	}

	@Test
	void aNewUndeadIsArmedWithOneOfTheSevenWeapons() {
		UndeadEntity undead = undead(20, null);
		String weapon = undead.getPersistentData().getString("UndeadWeaponType");
		assertTrue(WEAPON_ITEMS.containsKey(weapon), weapon);
		assertTrue(undead.getMainHandItem().is(item(WEAPON_ITEMS.get(weapon))));
		// Rewriting the tag and running one tick shows the hand is set from the tag after spawn,
		// not only once at spawn.
		undead.getPersistentData().putString("UndeadWeaponType", "HOOK_HAND");
		run("tick 1");
		assertTrue(undead.getMainHandItem().is(item("hook_hand"))); // the hand follows the weapon
	}

	@Test
	void anIceStaffUndeadShootsThePlayer() {
		undead(10, "ICE_MAGE_STAFF");
		// UndeadIceHits is a counter in the player's data, so any value above zero means at least
		// one icicle reached the player within the 80 ticks.
		assertTrue(within(80, () -> data().getInt("UndeadIceHits") > 0)); // an icicle landed
		assertTrue(player().getHealth() < player().getMaxHealth());
		assertTrue(player().hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN));
	}

	@Test
	void aMedicUndeadWipesTheCooldownsOfPlayersNearIt() {
		// The cast puts Berserk Armor on cooldown first, so the medic placed 4 blocks away has
		// something to clear.
		cast("slot_asd", "berserk_armor", 'Z');
		assertTrue(data().getInt("BerserkArmor_CD") > 0);
		undead(4, "MEDIC_WEAPON");
		assertTrue(within(60, () -> data().getInt("BerserkArmor_CD") == 0));
		// Both the saved counter and the item's visible cooldown must be cleared.
		assertFalse(player().getCooldowns().isOnCooldown(item("berserk_armor")));
	}

	@Test
	void undeadDoNotHurtEachOtherButTurnOnAnyOtherAttacker() {
		UndeadEntity first = undead(20, "BERSERK_SWORD");
		UndeadEntity second = undead(22, "BERSERK_SWORD");
		// A blow from another undead must leave health at its maximum.
		first.hurt(level().damageSources().mobAttack(second), 6);
		assertEquals(first.getMaxHealth(), first.getHealth());
		LivingEntity zombie = stillMob("zombie", 18);
		// Cleared so no hurt cooldown left from the first blow can absorb the zombie's blow.
		first.invulnerableTime = 0;
		first.hurt(level().damageSources().mobAttack(zombie), 2);
		assertTrue(first.getHealth() < first.getMaxHealth());
		assertEquals(zombie.getUUID(), first.getPersistentData().getUUID("UndeadRetaliateTargetUUID"));
		// The retaliation window is 400 ticks, which is 20 seconds at 20 ticks a second.
		assertEquals(400, first.getPersistentData().getInt("UndeadRetaliateTicks"));
		assertEquals(zombie, first.getTarget());
	}
}
