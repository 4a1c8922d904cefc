/*
 * Builds the client tooltip for A–D gear and checks its text. Each CSV row pairs a gear id with a
 * skill line, split on '|' because the lines contain commas. Every row uses a stack set to level 5
 * and evolution 0. The remaining tests cover the Arcanist Warp's marked point, the name line with
 * the level and gauge cost, and the evolution stats that appear only while shift is held. Lines
 * keep their § formatting codes, so the expected strings include them.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The tooltips of the A–D gear (client only): the lines the client builds for a stack, through
 * ItemTooltipEvent and each item's tooltip listener. Each row is one job: its own skill line.
 */
class GearTooltipsAToDTest extends GameTestBase {
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"alpha_spear|§7Shoot hex beam and stun on hit",
			"alter_ego_armor|§fCast: Summon 2 clones of you with same attribute. Recast to swap position with a clone and blow it",
			"alter_ego_circlet|§fCast: Summon Exploded clones to protect you",
			"alter_ego_cloak|§fPassive: When attacked, summon a clone to blow up",
			"ancient_helm|§fCast: Summon an ancient golem to slam and push target",
			"angelic_wing|§fPassive: Free Flight",
			"arcanist_circlet|§fCast: Create a warp point, then cast again to return",
			"arcanist_robe|§fPassive: Free Swap",
			"arthur_cloak|§fCast: open clickable teleport menu",
			"arthur_crown|§fPassive: Stats Buff",
			"assassin_armor|§fCast: Vanish into true invisibility",
			"avenger_armor|§fCast: Marks target, doubling your damage",
			"bari_costume|§fCast: Create area for sending entity to the sky",
			"bari_fan|Bari Fan Stack",
			"bari_hat|§fCast: Launch 3 Bari cards and summon homing entity",
			"bari_trinket|§fCast: Shoot talisman cards that drag targets back to the caster",
			"barrier_armor|§fCast: Summons a barrier preventing the target from escaping",
			"barrier_hat|§fCast: Create an invisible wall in front of you",
			"berserk_armor|§fCast: Grants rage mode",
			"berserk_sword|§7§lEarth Smash",
			"billiard_costume|§fCast: Shoot 8 billiard balls",
			"blaze_armor|§fCast: Throw an exploding fireball",
			"blaze_cape|§fCast: Shoot blaze charge",
			"blaze_horn|§fPassive: On Hit, Inflict Ignites & burn target",
			"botanist_armor|§fCast: Shoot Root to target",
			"breaker_hat|§fCast: Jump and landing to trigger a massive explosion",
			"bubble_costume|§fCast: Shoot bubble to trap target",
			"bubble_circlet|§fCast: Control target with bubble",
			"bugs_armor|§fCast: Summons a swarm of bugs to lock target",
			"bunny_ears|§fPassive: Triple Jump",
			"chaotic_doll|§fCast: Inflict chaos upon nearby enemies",
			"chi_master_robe|§fCast: Fly and Charging energy ball throw to target",
			"dark_seas_saber|Hold and telekenesis target",
			"death_cloak|§fCast: Reduces movement speed and weakness",
			"despair_dagger|§fPassive: On Hit, Inflict despair effect up to 3 stacks",
			"detective_hat|§fPassive: Enable Wall Hack",
			"devil_wing|§fCast: Release a swarm of blood-seeking bats",
			"devk_afro|§fCast: Release expanding white sphere",
			"dimensional_helm|§fCast: Create circle area to teleport target into player",
			"dr_spider_armor|§fCast: Summon a swarm of spiders in an area",
			"drill_helm|Empower your Pickaxe by mining!",
			"druid_armor|§fCast: Summon giant tree to lift enemies",
			"druid_circlet|§fCast: Creates a Flower of Life that protects allies",
			"druid_cloak|§fCast: Summon healing area" })
	void gearTooltipShowsItsSkill(String id, String skillLine) {
		// Fixing level 5 and evolution 0 keeps every row independent of stack defaults, and
		// contains lets the skill text sit anywhere within a line.
		List<String> lines = tooltip(level(new ItemStack(item(id)), 5, 0));
		// On failure, the message shows the id with all of its built lines.
		assertTrue(lines.stream().anyMatch(l -> l.contains(skillLine)), id + ": " + lines);
	}

	/** The Arcanist Warp shows its marked point. */
	@Test
	void arcanistWarpTooltipShowsTheMarkedPoint() {
		wear("slot_ad", "arcanist_circlet"); // the warp works only with it
		hold("arcanist_warp");
		run("use"); // marks where the player stands
		ItemStack warp = player().getMainHandItem();
		// The player stands at 0 64 0 in the overworld, so the marked point repeats those
		// coordinates and the dimension path.
		assertTrue(tooltip(warp).contains("§dPortal Mata: §f[ X: 0 | Y: 64 | Z: 0 ] §7(overworld)"), tooltip(warp).toString());
	}

	/** The rules the tooltips share: the name line shows the gear level, and the stats follow level and the viewer's gauge cost. */
	@Test
	void tooltipNameLineShowsTheGearLevelAndTheGaugeCost() {
		List<String> lines = tooltip(level(new ItemStack(item("alpha_spear")), 7, 0));
		// The name line is checked with endsWith so any leading formatting is allowed, while the
		// level must appear as the "+7" suffix.
		assertTrue(lines.get(0).endsWith("§eAlpha Spear +7"), lines.get(0));
		// Alpha Spear's cost appears as its own line, 2 for this player.
		assertTrue(lines.contains("§e§lGauge Cost: 2"), lines.toString());
	}

	@Test
	void evolutionGearHintsAtShiftAndShowsItsEvolutionStatsWhileShiftIsHeld() {
		// Evolution 1 is what makes the "Evo I" line the one expected once shift is held.
		ItemStack armor = level(new ItemStack(item("avenger_armor")), 5, 1);
		List<String> lines = tooltip(armor);
		assertTrue(lines.contains("§8[Hold Shift for Evolution Stats]"), lines.toString());
		run("hold shift");
		// The same stack is rendered again after shift goes down, so only the key state differs
		// between the two tooltips.
		lines = tooltip(armor);
		assertTrue(lines.contains("§7Evo I : Max 3 Target"), lines.toString());
	}
}
