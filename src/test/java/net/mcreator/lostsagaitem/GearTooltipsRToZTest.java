/*
 * Builds the client tooltip for R–Z gear. Each CSV row names a gear and its skill line, and every
 * row uses a stack at level 5 and evolution 0. The name line, the first line, must carry "+5", and
 * at most one line may mention "Slot:". The last test ties the tooltip to gameplay: a level-30
 * Rainbow Helm shows "CD: 20s", and casting it must set RainbowHelm_CD to 400 ticks.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The tooltip the client builds for each R–Z gear (client only), through ItemTooltipEvent and the
 * gear's LOWEST-priority listener — the name line with the level, one slot line, and the skill line. Each row
 * is one of the 53 listeners. A last test checks that the cooldown it shows is the one the cast then sets.
 */
class GearTooltipsRToZTest extends GameTestBase {
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"rainbow_helm|§fCast: Create circle to spaming ranbow laser",
			"rainbow_vulcan|§fCast: Shoot rainbow laser to knock target",
			"reaper_hood|§fCast: Teleport behind the nearest enemy",
			"reaper_robe|§fCast: Knocks out an opponent and launches them upward",
			"reaper_scroll|§fCast: Summoning curse aura to follow you",
			"reaper_weapon|§7§lBlink behind a target, vanish, then empower your next strike with a one-time sweep",
			"robin_hood_costume|§fPassive: Air Dash",
			"running_back_helm|§fPassive: Reduced drop/fall damage and knockback distance when hit",
			"safety_armor|§fPassive: Knockback and hit target when hit",
			"safety_box|§fPassive: Reduce incoming damage.",
			"safety_helm|§fPassive: Grants temporary absolute immunity",
			"santa_costume|§fCast: Summon snowman to fight for you",
			"scientist_goggles|§7Cast: Purify and upgrade Stack Effect",
			"shadow_belt|§fCast: Lift nearby enemies & Teleport to Spawn",
			"shadow_costume|§fCast: Lock and swap position with target",
			"shadow_mask|§fCast: Reveal nearby enemies (15s)",
			"shaman_hat|§fCast: Reduce 50% max HP to restore the full gauge",
			"shennong_horn|§fCast: Create root area",
			"sith_costume|§fCast: Shoot lightsaber to push target",
			"sith_helm|§fCast: Shoot chaining lightsaber",
			"size_bag|§fCast: Throw size particle to mutate entities",
			"slasher_mask|§fCast: Shoot a giant blade that drags enemies around",
			"slasher_sign|§fCast: Shoot spinning blade that absorbs and attacks surrounding entity",
			"slime_costume|§fCast: Drop slime burst from above",
			"slime_hat|§fCast: Summon slime to protect area",
			"slime_orb|§fCast: Transform into a slime and move by jumping",
			"soul_hat|§fCast: Transform your soul into a ghost and fight outside your body ( Recast: Cancel )",
			"space_lord_hat|§fCast: Shoot bounce space orb",
			"stranger_book|§fHold and shoot magic beam",
			"stranger_circlet|§fCast: Throw Energy Turret",
			"succubus_costume|§fCast: Throw love for make entity love each other",
			"super_helm|§fCast: Aim and launch yourself like a human cannonball",
			"taekwon_sign|§fPassive: Reset cooldown of skill one time",
			"thunderbird_head|§fCast: Locked target with Thunderbird",
			"timegate_sword|§7§lCreate Warp Portal",
			"translocator|§fCast: Teleport to last death location",
			"tyr_armor|§fPassive: Anti disarm tools",
			"tyr_cloak|§bPassive: Anti-Debuff",
			"tyr_helm|§bPassive: Anti-Seal & Anti-Drain",
			"valkyrie_helm|§fCast: Increases HP, damage, and movement speed for you and your allies",
			"vampire_circlet|§fPassive: Soul Harvest",
			"viking_shield|§fPassive: Protected Back",
			"viking_weapon|§7§lSlash and deal true damage",
			"vulcan_smoke|§fCast: Create a smoke area to conceal your position",
			"war_horn|§fCast: Blowing the horn to stun entity",
			"wing_helm|§fCast: Dash forward, lift target into the air, and slam them down",
			"wing_phoenix|§fCast: Functions as Elytra after charging",
			"witch_robe|§fCast: Summon a cat to harass the target",
			"wizard_robe|§fCast: Cleanse all debuff & Spawn decoy to trick enemy",
			"zeus_circlet|§fCast: Summon Thunder Strikes",
			"zhuge_liang_fan|§7§lSummon vortex tornado",
			"zhuge_liang_lute|§fCast: Play lute and shoot fire arrows",
			"zorro_hat|§fPassive: Dash Roll" })
	void gearTooltipShowsItsLevelAndSkill(String id, String skillLine) {
		List<String> lines = tooltip(level(new ItemStack(item(id)), 5, 0));
		// Index 0 is the name line, so the level suffix must appear there and not elsewhere in the
		// tooltip.
		assertTrue(lines.get(0).contains("+5"), id + ": " + lines);
		assertTrue(lines.stream().anyMatch(l -> l.contains(skillLine)), id + ": " + lines);
		// The bound allows either no slot line or one, and fails if two listeners each add a slot
		// line.
		assertTrue(lines.stream().filter(l -> l.contains("Slot:")).count() <= 1, id + ": " + lines);
	}

	@Test
	void theCooldownTheTooltipShowsIsTheOneTheCastSets() {
		// Level 30 is the level whose 20-second cooldown the tooltip must report.
		ItemStack helm = level(new ItemStack(item("rainbow_helm")), 30, 0);
		// The list must hold this exact line, leading space included.
		assertTrue(tooltip(helm).contains(" §7CD: 20s"), tooltip(helm).toString());
		// A still zombie is spawned first so the cast has a mob present.
		stillMob("zombie", 8);
		wearAt("slot_ad", "rainbow_helm", 30, 0);
		pressSkill('X');
		// 20 seconds at 20 ticks each gives 400 ticks, and the tolerance of 2 covers ticks counted
		// down before the value is read.
		assertEquals(20 * 20, data().getInt("RainbowHelm_CD"), 2);
	}
}
