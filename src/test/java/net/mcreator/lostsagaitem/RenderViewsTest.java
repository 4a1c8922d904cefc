/*
 * Drives the client through scripted commands passed to run and checks the decisions the
 * render-side code makes. These are which gear set the wheel screen picks from the mouse position,
 * how many emissive batches a laser beam adds to a frame, and whether the living-entity and
 * name-tag render events come back cancelled for invisible entities. Some tests change shared
 * state (the active slot, the camera type, the player's invisibility) and set it back before
 * returning, so later tests start from the defaults.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import org.junit.jupiter.api.Test;

/** The client-only views: the gear-set wheel, true invisibility and the red laser beam. */
class RenderViewsTest extends GameTestBase {
	/** The wheel opens while its key is held. */
	private static WheelSwapScreen openWheel() {
		// One tick runs with the key held before screen() is read, so the screen returned is the
		// one the held key opened.
		run("hold Open Gear Wheel");
		run("tick 1");
		return screen();
	}

	@Test
	void theWheelPicksTheSetUnderTheMouseAndTheServerSwaps() {
		unlockSecondSet();
		WheelSwapScreen wheel = openWheel();
		// Offsets are taken from the screen's centre, so the same click lands on set 2 whatever
		// the window size.
		int cx = wheel.width / 2, cy = wheel.height / 2;
		run("click " + (cx + 80) + " " + cy); // set 2 sits right of the centre
		// The click closes the wheel at once, but the slot change shows in the player data only
		// after ticks run.
		assertEquals(null, Minecraft.getInstance().screen);
		run("tick 2");
		assertEquals(2, data().getInt("ActiveLostSagaSlot"));
		// Puts the player back on set 1 for the tests that follow.
		data().putInt("ActiveLostSagaSlot", 1);
	}

	@Test
	void theWheelRefusesToSwapWhileStunned() {
		unlockSecondSet();
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0));
		run("tick 1");
		// The mark is taken after the stun has ticked in, so only messages from the swap attempt
		// are checked.
		int mark = messageMark();
		WheelSwapScreen wheel = openWheel();
		int cx = wheel.width / 2, cy = wheel.height / 2;
		run("hover " + (cx + 80) + " " + cy);
		run("release Open Gear Wheel"); // letting go of the key picks the set under the mouse
		run("tick 2");
		assertTrue(messagesFrom(mark).contains("§c< CANNOT SWAP : LOST SAGA STUN >"), messagesFrom(mark).toString());
		// The refused swap leaves the active set on 1.
		assertEquals(1, GlobalKeybindSwapHandler.currentSlot(player()));
	}

	@Test
	void theWheelButtonsHideTheSetNamesUntilLogout() {
		openWheel();
		run("click Hide Set");
		// The flag is static on the screen class, so it outlives the closed screen; only the relog
		// below resets it.
		assertTrue(WheelSwapScreen.hideSetText);
		run("tick 1");
		assertFalse(drawn().stream().anyMatch(t -> t.startsWith("SET 1")));
		run("relog");
		assertFalse(WheelSwapScreen.hideSetText);
	}

	@Test
	void everyEntityUnderTheLaserEffectGetsABeam() {
		run("tick 1");
		// A missing batch name counts as 0, and the difference across one tick isolates the beams
		// added after it: one for the zombie and one for the player, hence the factor of 2.
		int before = Minecraft.getInstance().gameRenderer.getLastLevelBatches().getOrDefault("entity_translucent_emissive", 0);
		stillMob("zombie", 6).addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_LASER, 100, 0));
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_LASER, 100, 0));
		run("tick 1");
		int after = Minecraft.getInstance().gameRenderer.getLastLevelBatches().getOrDefault("entity_translucent_emissive", 0);
		assertEquals(before + 2 * 32, after); // two boxes of four faces each, per beam
	}

	@Test
	void invisibleEntitiesAreNotDrawnAndTheirNamesNever() {
		LivingEntity zombie = stillMob("zombie", 4);
		zombie.setInvisible(true);
		// The entity renderer posts these for every entity it draws; what matters is whether they come back cancelled.
		assertTrue(NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, null, 0, null, null, 0)).isCanceled());
		// The name tag must come back forced to FALSE rather than left at DEFAULT, so it stays
		// hidden whatever the usual visibility rules would decide.
		assertEquals(TriState.FALSE, NeoForge.EVENT_BUS.post(new RenderNameTagEvent(zombie, zombie.getName())).canRender());
		zombie.setInvisible(false);
		// Clearing the flag lets the same event through, which shows that the cancel follows the
		// invisibility flag.
		assertFalse(NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, null, 0, null, null, 0)).isCanceled());
	}

	@Test
	void anInvisibleLocalPlayerSeesItsOwnModelOnlyInFirstPerson() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.player.setInvisible(true);
		minecraft.options.setCameraType(CameraType.FIRST_PERSON);
		assertFalse(NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(minecraft.player, null, 0, null, null, 0)).isCanceled());
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		assertTrue(NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(minecraft.player, null, 0, null, null, 0)).isCanceled());
		// Restores the first-person camera and visibility that the other tests expect.
		minecraft.options.setCameraType(CameraType.FIRST_PERSON);
		minecraft.player.setInvisible(false);
	}
}
