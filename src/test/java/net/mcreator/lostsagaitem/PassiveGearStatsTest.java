package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The passive stats of the E–K and R–Z gear (each player tick while the gear is worn sets an attribute
 * modifier by gear level, and takes it away once the gear is off). One table per attribute, each row one job, at
 * gear level 11, so a bonus of L and one of L−1 differ.
 */
class PassiveGearStatsTest extends GameTestBase {
	/** Armor, toughness and knockback resistance of the armor slot. */
	@ParameterizedTest
	@CsvSource({
			"earth_mage_robe, 3.34, 1.67, 0.10",
			"engineer_armor, 3.34, 1.67, 0.10",
			"exile_armor, 3.674, 1.837, 0.11",
			"fenrir_costume, 3.674, 1.837, 0.11",
			"fresut_costume, 3.674, 1.837, 0.11",
			"furious_armor, 3.674, 1.837, 0.11",
			"gangxi_robe, 3.674, 1.837, 0.11",
			"glacier_armor, 3.674, 1.837, 0.11",
			"guardian_armor, 3.34, 1.67, 0.10",
			"hades_armor, 3.674, 1.837, 0.11",
			"hook_costume, 3.674, 1.837, 0.11",
			"iceman_armor, 3.34, 1.67, 0.10",
			"joker_costume, 3.34, 1.67, 0.10",
			"kaito_costume, 3.674, 1.837, 0.11",
			"knight_armor, 7.348, 3.674, 0.22",
			"reaper_robe, 3.674, 1.837, 0.11",
			"robin_hood_costume, 7.348, 3.674, 0.22",
			"safety_armor, 7.348, 3.674, 0.22",
			"santa_costume, 3.34, 1.67, 0.10",
			"shadow_costume, 3.674, 1.837, 0.11",
			"sith_costume, 3.674, 1.837, 0.11",
			"slime_costume, 3.674, 1.837, 0.11",
			"succubus_costume, 3.34, 1.67, 0.10",
			"tyr_armor, 3.34, 1.67, 0.10",
			"witch_robe, 3.34, 1.67, 0.10",
			"wizard_robe, 3.674, 1.837, 0.11" })
	void armorGearAddsDefenceByLevel(String id, double armor, double toughness, double knockback) {
		wearAt("slot_asd", id, 11, 0);
		run("tick 1");
		assertEquals(armor, player().getAttributeValue(Attributes.ARMOR), 0.01, id);
		assertEquals(toughness, player().getAttributeValue(Attributes.ARMOR_TOUGHNESS), 0.01, id);
		assertEquals(knockback, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.001, id);
		takeOff("slot_asd");
		run("tick 1");
		assertEquals(0, player().getAttributeValue(Attributes.ARMOR), 0.0001, id);
	}

	/** Movement speed, a share of the base, of the helmets. */
	@ParameterizedTest
	@CsvSource({
			"earth_mage_hat, 0.11",
			"eclipse_hat, 0.11",
			"elaim_ears, 0.2069",
			"elf_headdress, 0.22",
			"exile_helm, 0.1034",
			"fire_mage_hat, 0.11",
			"floria_crown, 0.11",
			"fresut_hat, 0.11",
			"galaxy_hat, 0.1034",
			"gangxi_hat, 0.11",
			"gardener_hat, 0.11",
			"guardian_helm, 0.11",
			"gumiho_ears, 0.11",
			"hades_crown, 0.22",
			"hook_hat, 0.10",
			"ice_mage_hat, 0.11",
			"ice_man_circlet, 0.1034",
			"jester_hat, 0.11",
			"jinrah_mask, 0.11",
			"kaito_hat, 0.11",
			"knight_helmet, 0.11",
			"rainbow_helm, 0.11",
			"reaper_hood, 0.11",
			"running_back_helm, 0.22",
			"safety_helm, 0.22",
			"shadow_mask, 0.1034",
			"shaman_hat, 0.1034",
			"shennong_horn, 0.11",
			"sith_helm, 0.11",
			"slasher_mask, 0.1034",
			"slime_hat, 0.11",
			"soul_hat, 0.11",
			"space_lord_hat, 0.11",
			"stranger_circlet, 0.1034",
			"super_helm, 0.11",
			"thunderbird_head, 0.11",
			"translocator, 0.1034",
			"tyr_helm, 0.11",
			"valkyrie_helm, 0.11",
			"vampire_circlet, 0.22",
			"wing_helm, 0.1034",
			"zeus_circlet, 0.11",
			"zorro_hat, 0.22" })
	void helmetAddsMovementSpeedByLevel(String id, double share) {
		double base = player().getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue();
		wearAt("slot_ad", id, 11, 0);
		run("tick 1");
		assertEquals(base * (1 + share), player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.00005, id);
		takeOff("slot_ad");
		run("tick 1");
		assertEquals(base, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.00001, id);
	}

	/** Fall damage multiplier ("Dexterity") lowered by the accessories. */
	@ParameterizedTest
	@CsvSource({
			"exile_cloak, 0.11",
			"fire_cape, 0.11",
			"flamethrower, 0.11",
			"fresut_cape, 0.11",
			"fujin_cloak, 0.1034",
			"galaxy_cloak, 0.1034",
			"guardian_cape, 0.11",
			"gumiho_tails, 0.11",
			"hercules_bow, 0.11",
			"hong_gil_dong_chi, 0.11",
			"hook_parrot, 0.11",
			"ice_cape, 0.11",
			"indian_stinger, 0.11",
			"kaito_cloak, 0.11",
			"karna_bow, 0.11",
			"knight_cape, 0.11",
			"rainbow_vulcan, 0.11",
			"reaper_scroll, 0.11",
			"safety_box, 0.22",
			"shadow_belt, 0.1034",
			"size_bag, 0.11",
			"slasher_sign, 0.1034",
			"slime_orb, 0.11",
			"taekwon_sign, 0.11",
			"tyr_cloak, 0.11",
			"viking_shield, 0.22",
			"vulcan_smoke, 0.11",
			"war_horn, 0.1034",
			"wing_phoenix, 0.22",
			"zhuge_liang_lute, 0.11" })
	void accessoryLowersFallDamageByLevel(String id, double cut) {
		double before = player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
		wearAt("slot_as", id, 11, 0);
		run("tick 1");
		assertEquals(before - cut, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.0001, id);
		takeOff("slot_as");
		run("tick 1");
		assertEquals(before, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.00001, id);
	}

	/** The Running Back helm also adds a fixed knockback resistance and a fixed fall damage cut. */
	@Test
	void runningBackHelmAlsoStandsFirmAndFallsSoft() {
		wearAt("slot_ad", "running_back_helm", 11, 0);
		run("tick 1");
		assertEquals(0.5, player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.001);
		assertEquals(0.1, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.001);
	}

	/** A capped passive stops at its cap (the Shadow Costume's armor at 10), and a level-capped one at level 30. */
	@Test
	void cappedPassivesStopGrowing() {
		wearAt("slot_asd", "shadow_costume", 60, 0);
		run("tick 1");
		assertEquals(10, player().getAttributeValue(Attributes.ARMOR), 0.001);
		double before = player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
		wearAt("slot_as", "rainbow_vulcan", 60, 0);
		run("tick 1");
		assertEquals(before - 0.30, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.0001);
	}
}
