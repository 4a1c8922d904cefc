package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/**
 * The skill key routing of SkillRouter and the skill icon, with the router's rules that
 * SkillCastRulesTest does not cover: what a landed cast brings (a refused one brings nothing there), the
 * relic-mode refusal, the librarian book's hold on C, and the parasite's random slot.
 */
class SkillRouteTest extends GameTestBase {
	private static List<Entity> icons() {
		return tagged("ls_skill_icon", 12);
	}

	@Test
	void aLandedCastShowsTheIconCountsForTheQuestAndLocksTheCaster() {
		cast("slot_asd", "berserk_armor", 'Z');
		assertTrue(raging());
		assertEquals(1, icons().size());
		assertEquals(1, LostSagaQuestData.get(player()).getInt("Quest_UseArmorSkill"));
		assertTrue(LostSagaCastLockHandler.isLocked(player()));
	}

	@Test
	void theIconShowsTheGearGlyphFollowsTheCasterAndFadesAway() {
		cast("slot_asd", "berserk_armor", 'Z');
		Display.TextDisplay icon = (Display.TextDisplay) icons().get(0);
		assertEquals("berserk_armor", icon.getPersistentData().getString("SkillIconPath"));
		assertTrue(icon.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getString("text").contains("\"font\":\"lost_saga_item:berserk_armor\""));
		run("hold key.forward"); // walks off once the cast lock lets go
		assertTrue(within(15, () -> icon.getZ() > 0.55));
		run("release key.forward");
		assertEquals(64 + 3.15, icon.getY(), 0.01);
		assertTrue(within(5, icon::isRemoved));
	}

	@Test
	void aNewIconReplacesTheCastersOldOne() {
		cast("slot_asd", "berserk_armor", 'Z');
		Entity first = icons().get(0);
		SkillIconManager.spawnIcon(player(), item("gumiho_tails")); // what the next landed cast calls
		assertTrue(first.isRemoved());
		List<Entity> now = icons();
		assertEquals(1, now.size());
		assertEquals("gumiho_tail", now.get(0).getPersistentData().getString("SkillIconPath")); // through the alias table
	}

	@Test
	void aDetectorInTheOffhandRefusesEveryKeyWithAMessage() {
		wear("slot_asd", "berserk_armor");
		run("equip offhand lost_saga_item:metal_detector"); // no tick: the client's copy has no detector yet, so the server refuses
		int mark = messageMark();
		pressSkill('Z');
		assertFalse(raging());
		assertTrue(messagesFrom(mark).contains("§c[!] Can't cast skill while relic hunting."), messagesFrom(mark).toString());
	}

	@Test
	void theLibrarianBookTakesTheCKeyEvenWhileStunned() {
		wear("slot_as", "librarian_book");
		player().giveExperiencePoints(30);
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0));
		pressSkill('C');
		assertEquals(0, player().totalExperience);
		assertTrue(player().getCooldowns().isOnCooldown(item("librarian_book")));
	}

	@Test
	void aParasiteWithThreeMarksSendsAPressToARandomSlot() {
		wear("slot_asd", "berserk_armor");
		data().putInt("ParasiteTimerServer", 100000); // marks another player's Parasite Armor leaves (no line has a second player)
		data().putInt("ParasiteMarkServer", 3);
		boolean cast = false;
		for (int press = 0; press < 30 && !cast; press++) { // C only; one press in three lands on Z
			pressSkill('C');
			cast = raging();
			run("tick 40");
		}
		assertTrue(cast);
		data().putInt("ParasiteTimerServer", 0);
	}
}
