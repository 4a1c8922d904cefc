package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.ReaperCrucifyPoseOverride;
import net.mcreator.lostsagaitem.client.renderer.item.MepwingItemRenderer;
import net.mcreator.lostsagaitem.client.screens.MagicDiceOverlayOverlay;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The client's key, camera, HUD and render jobs, read back from what the
 * client computes (the camera type, the text a frame drew, a render event's outcome, the renderer an item gets).
 * The wallet buttons are PesoFishMoonlightTest's, the relic dig hold and the ender blink RelicHuntingTest's.
 * No test for the mixin jobs, which nothing applies here.
 */
class ClientJobsTest extends GameTestBase {
	static final Minecraft MC = Minecraft.getInstance();

	@AfterEach
	void putTheClientBack() {
		player().stopRiding();
		player().removeTag("PhoenixModeActive");
		run("tick 2");
		MC.options.setCameraType(CameraType.FIRST_PERSON);
	}

	static List<String> frame() {
		run("tick 1");
		return drawn();
	}

	@Test
	void skillKeysAreSwallowedWithAWarningWhileRelicHunting() {
		wear("slot_asd", "berserk_armor");
		run("equip offhand lost_saga_item:metal_detector");
		run("tick 1"); // relic mode starts
		int mark = messageMark();
		pressSkill('Z');
		assertFalse(raging());
		assertTrue(messagesFrom(mark).contains("§c[!] Can't cast skill while relic hunting."), messagesFrom(mark).toString());
	}

	@Test
	void fishingMedalReadsTheHeldCompassOnTheHud() {
		wear("slot_medal", "medal_fish_30");
		run("equip mainhand minecraft:compass");
		List<String> drawn = frame();
		assertTrue(drawn.contains("Compass Reader"), drawn.toString());
		assertTrue(drawn.stream().anyMatch(t -> t.endsWith(" Meter")), drawn.toString());
	}

	@Test
	void withoutTheFishingMedalTheCompassIsNotRead() {
		run("equip mainhand minecraft:compass");
		assertFalse(frame().contains("Compass Reader"));
	}

	@Test
	void gearIconsShowTheirGearLevel() {
		run("give lost_saga_item:eclipse_hat");
		level(player().getInventory().getItem(0), 7, 0);
		run("inventory");
		assertTrue(frame().contains("+7"), drawn().toString());
	}

	@Test
	void ridingAKaitoMorphCloneForcesTheThirdPersonCameraAndLeavingGivesItBack() {
		hold("kaito_wand");
		stillMob("zombie", 3);
		run("use"); // the wand morphs the player into a clone of the mob it points at
		run("tick 2");
		assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
		run("use"); // and a second right click ends the morph
		run("tick 2");
		assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
	}

	@Test
	void phoenixModeTurnsTheCameraAndHidesTheHudUntilItEnds() {
		assertTrue(frame().contains("§lSET 1")); // the gear-set HUD shows
		wear("slot_asd", "phoenix_armor");
		run("tick 1");
		data().putInt("phoenix_cd_remaining", 0); // the armor's wait after being put on has run out
		run("tick 1");
		player().hurt(level().damageSources().generic(), 1000); // the armor's rebirth instead of death
		assertTrue(player().getTags().contains("PhoenixModeActive"));
		List<String> drawn = frame();
		assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
		assertFalse(drawn.contains("§lSET 1"), drawn.toString());
		run("tick 230"); // the flight ends
		assertFalse(player().getTags().contains("PhoenixModeActive"));
		assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
	}

	@Test
	void ridingThePriestCrossTurnsTheCameraAndTheDroneFlagHidesTheHud() {
		cast("slot_ad", "priest_hat", 'X'); // the hat mounts the player on its cross as a drone
		assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
		assertFalse(frame().contains("§lSET 1"));
		run("tick 40"); // the cast lock after the press ends
		run("attack"); // a swing ends the flight
		run("tick 35");
		assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
	}

	@Test
	void aCrucifiedMobIsDrawnInTheTPoseInsteadOfItsOwnRender() {
		Mob mephisto = (Mob) spawn("lost_saga_item:mob_mephisto", 0, 0, 5); // a humanoid the client can draw
		mephisto.setNoAi(true);
		cast("slot_asd", "reaper_robe", 'Z'); // its chain crucifies the first mob hit for 60 ticks
		run("tick 15");
		assertTrue(ReaperCrucifyPoseOverride.CRUCIFIED_UUIDS.contains(mephisto.getUUID()));
		assertTrue(renderCancelled(mephisto, MC.renderBuffers().bufferSource()));
		run("tick 60");
		assertFalse(renderCancelled(mephisto, MC.renderBuffers().bufferSource()));
	}

	@Test
	void relicMinimapShowsTheHuntWhileADetectorIsHeld() {
		run("equip offhand lost_saga_item:metal_detector");
		run("tick 6"); // the hunt is synced to the client every 5 ticks
		List<String> drawn = frame();
		assertTrue(drawn.stream().anyMatch(t -> t.startsWith("⌛ ")), drawn.toString());
		assertTrue(drawn.stream().anyMatch(t -> t.startsWith("Level ")), drawn.toString());
	}

	@Test
	void magicDiceTextShowsOnTheHudUntilItsTimeIsUp() throws InterruptedException {
		MagicDiceOverlayOverlay.showDiceText("Lucky roll", "Speed up", true, 2); // nothing in the mod calls it yet
		List<String> drawn = frame();
		assertTrue(drawn.contains("LUCKY ROLL") && drawn.contains("Speed up"), drawn.toString());
		Thread.sleep(150); // the timeout is wall-clock time
		assertFalse(frame().contains("LUCKY ROLL"));
	}

	@Test
	void theMephistoWingItemIsDrawnByItsOwnRenderer() {
		ItemStack wing = new ItemStack(item("mepwing"));
		var renderer = IClientItemExtensions.of(wing.getItem()).getCustomRenderer();
		assertTrue(renderer instanceof MepwingItemRenderer, String.valueOf(renderer));
		assertSame(renderer, IClientItemExtensions.of(wing.getItem()).getCustomRenderer());
		renderer.renderByItem(wing, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new PoseStack(), MC.renderBuffers().bufferSource(), 15728880, 0);
	}
}
