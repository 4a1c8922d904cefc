package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Jobs P2-01…P2-52: the passive stats of the E–K gear (each player tick while the gear is worn sets an attribute
 * modifier by gear level, and takes it away once the gear is off). One table per attribute, each row one job, at
 * gear level 11, so a bonus of L and one of L−1 differ.
 */
class PassiveGearStatsEKTest extends GameTestBase {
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
			"knight_armor, 7.348, 3.674, 0.22" })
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
			"knight_helmet, 0.11" })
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
			"knight_cape, 0.11" })
	void accessoryLowersFallDamageByLevel(String id, double cut) {
		double before = player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
		wearAt("slot_as", id, 11, 0);
		run("tick 1");
		assertEquals(before - cut, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.0001, id);
		takeOff("slot_as");
		run("tick 1");
		assertEquals(before, player().getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 0.00001, id);
	}
}
