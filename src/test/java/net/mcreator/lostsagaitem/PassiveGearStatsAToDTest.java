package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The passive stat jobs of the A–D gear (a player tick while the gear is worn sets an attribute
 * modifier by gear level): one table per attribute, each row one job, at level 30.
 */
class PassiveGearStatsAToDTest extends GameTestBase {
	/** Armor, toughness and knockback resistance. */
	@ParameterizedTest
	@CsvSource({
			"alter_ego_armor, 10.02, 5.01, 0.30",
			"arcanist_robe, 20.04, 10.02, 0.60",
			"assassin_armor, 10.02, 5.01, 0.30",
			"avenger_armor, 10.02, 5.01, 0.30",
			"bari_costume, 9.686, 4.843, 0.29",
			"barrier_armor, 10.02, 5.01, 0.30",
			"berserk_armor, 9.686, 4.843, 0.29",
			"billiard_costume, 9.686, 4.843, 0.29",
			"blaze_armor, 10.02, 5.01, 0.30",
			"botanist_armor, 10.02, 5.01, 0.30",
			"bubble_costume, 9.686, 4.843, 0.29",
			"bugs_armor, 9.686, 4.843, 0.29",
			"chi_master_robe, 10.02, 5.01, 0.30",
			"dr_spider_armor, 10.02, 5.01, 0.30",
			"druid_armor, 9.686, 4.843, 0.29" })
	void armorGearAddsDefenceByLevel(String id, double armor, double toughness, double knockback) {
		double armor0 = attr(Attributes.ARMOR), tough0 = attr(Attributes.ARMOR_TOUGHNESS), kb0 = attr(Attributes.KNOCKBACK_RESISTANCE);
		wearAt("slot_asd", id, 30, 0);
		run("tick 1");
		assertEquals(armor, attr(Attributes.ARMOR) - armor0, 0.01, id);
		assertEquals(toughness, attr(Attributes.ARMOR_TOUGHNESS) - tough0, 0.01, id);
		assertEquals(knockback, attr(Attributes.KNOCKBACK_RESISTANCE) - kb0, 0.001, id);
	}

	/** Movement speed, a share of the base per level. */
	@ParameterizedTest
	@CsvSource({
			"slot_ad, alter_ego_circlet, 0.30",
			"slot_ad, ancient_helm, 0.30",
			"slot_ad, arcanist_circlet, 0.30",
			"slot_ad, arthur_crown, 0.60",
			"slot_ad, bari_hat, 0.30",
			"slot_ad, barrier_hat, 0.30",
			"slot_ad, blaze_horn, 0.60",
			"slot_ad, breaker_hat, 0.30",
			"slot_ad, bubble_circlet, 0.30",
			"slot_ad, detective_hat, 0.60",
			"slot_ad, devk_afro, 0.30",
			"slot_ad, dimensional_helm, 0.30",
			"slot_ad, druid_circlet, 0.30" })
	void speedGearAddsMovementSpeedByLevel(String slot, String id, double share) {
		double base = player().getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue();
		wearAt(slot, id, 30, 0);
		run("tick 1");
		assertEquals(base * (1 + share), attr(Attributes.MOVEMENT_SPEED), 0.0001, id);
	}

	/** Fall damage multiplier lowered per level. */
	@ParameterizedTest
	@CsvSource({
			"alter_ego_cloak, 0.60",
			"angelic_wing, 0.60",
			"arthur_cloak, 0.30",
			"bari_trinket, 0.30",
			"blaze_cape, 0.30",
			"chaotic_doll, 0.30",
			"death_cloak, 0.30",
			"despair_dagger, 0.60",
			"devil_wing, 0.30",
			"druid_cloak, 0.30" })
	void accessoryGearLowersFallDamageByLevel(String id, double cut) {
		double before = attr(Attributes.FALL_DAMAGE_MULTIPLIER);
		wearAt("slot_as", id, 30, 0);
		run("tick 1");
		assertEquals(before - cut, attr(Attributes.FALL_DAMAGE_MULTIPLIER), 0.0001, id);
	}

	/** The rule the passives share: taking the gear off takes its modifier away. */
	@Test
	void takingTheGearOffRemovesItsStats() {
		double armor0 = attr(Attributes.ARMOR);
		wearAt("slot_asd", "blaze_armor", 30, 0);
		run("tick 1");
		takeOff("slot_asd");
		run("tick 1");
		assertEquals(armor0, attr(Attributes.ARMOR), 0.0001);
	}
}
