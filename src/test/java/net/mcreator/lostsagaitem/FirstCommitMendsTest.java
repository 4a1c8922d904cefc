package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.mcreator.lostsagaitem.client.RelicDetectorItemScreenRenderer;
import net.mcreator.lostsagaitem.client.gui.EvoListScreen;
import net.mcreator.lostsagaitem.client.gui.EvolutionTableGUIScreen;
import net.mcreator.lostsagaitem.client.gui.QuestMenuScreen;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

/** Faults of the first commit's code, each run as a player meets it. */
class FirstCommitMendsTest extends GameTestBase {

	// 1. The quest book's way back to the inventory closes the quest menu, so the inventory's clicks reach the server.
	@Test
	void questScreenBackToTheInventoryLeavesItsSlotsClickable() {
		for (String back : new String[] {"key", "button"}) {
			run("give lost_saga_item:gear_chest");
			run("/openquest_ls_0");
			QuestMenuScreen quest = screen();
			if (back.equals("key"))
				run("key key.inventory");
			else
				click(quest, 18, 18); // the "<" button
			InventoryScreen inventory = screen();
			assertEquals(player().inventoryMenu, player().containerMenu, back);
			click(inventory, 9, 143); // hotbar slot 0
			assertTrue(player().containerMenu.getCarried().is(item("gear_chest")), back);
			resetPlayer();
		}
	}

	// 2. The Wing Helm's dash is not undone by a cast lock: it covers the blocks to a mob 4 ahead and carries it up.
	@Test
	void wingHelmDashReachesAMobFourBlocksAhead() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_ad", "wing_helm", 'X');
		run("tick 10");
		assertTrue(player().getZ() > 2, "player at z " + player().getZ());
		assertEquals(1, data().getInt("SmackState"));
		assertTrue(zombie.getY() > player().getY());
	}

	// 3. A second Z during the Billiard stance cancels it, although the stance holds the hard cast lock.
	@Test
	void billiardSecondZCancelsTheStance() {
		cast("slot_asd", "billiard_costume", 'Z');
		assertTrue(data().getBoolean("BilliardActive"));
		run("tick 30");
		pressSkill('Z');
		assertFalse(data().getBoolean("BilliardActive"));
		assertFalse(player().getMainHandItem().is(item("billiard_stick")));
		assertTrue(data().getInt("BilliardCD") > 0);
	}

	// 4. The Bubble Circlet's caster is not bubble-locked by its own stance: X, an attack and a swing each detonate it.
	@Test
	void bubbleCircletDetonatesOnSecondXAttackOrSwing() {
		for (String trigger : new String[] {"X", "attack", "swing"}) {
			LivingEntity zombie = stillMob("zombie", trigger.equals("swing") ? 8 : 5);
			cast("slot_ad", "bubble_circlet", 'X');
			assertTrue(data().contains("BubbleTargets"), trigger);
			run("tick 30");
			switch (trigger) {
				case "X" -> pressSkill('X');
				case "attack" -> run("attack " + zombie.getId());
				default -> run("attack"); // nothing in reach: the arm swings at the air
			}
			run("tick 3");
			assertFalse(data().contains("BubbleTargets"), trigger);
			assertTrue(hurt(zombie), trigger);
			resetPlayer();
		}
	}

	// 5. A root's Slowness 255 and the hard cast lock together hold the caster still, not at the maximum speed.
	@Test
	void rootAndCastLockTogetherGiveNoSpeed() {
		stillMob("zombie", 4);
		cast("slot_ad", "earth_mage_hat", 'X');
		assertEquals(255, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(LostSagaCastLockHandler.isLocked(player()));
		assertEquals(0, attr(Attributes.MOVEMENT_SPEED), 1e-9);
	}

	// 6. The Kaito Wand's second right-click ends the morph within the cooldown; the rest of the 30 s then lands on it.
	@Test
	void kaitoWandSecondUseEndsTheMorphAtOnceAndKeepsTheCooldown() {
		hold("kaito_wand");
		stillMob("zombie", 4);
		run("use");
		assertTrue(player().isPassenger());
		run("tick 20");
		run("use");
		assertFalse(player().isPassenger());
		assertFalse(player().isInvisible());
		int left = player().getCooldowns().ticksLeft(item("kaito_wand"));
		assertTrue(left > 560 && left < 600, "cooldown left " + left);
		run("use");
		assertFalse(player().isPassenger());
	}

	// 7. The detector panel's renderer is joined to the host's held-item render by a client mixin of the config.
	@Test
	void detectorPanelIsJoinedToTheHeldItemRenderByTheMixinConfig() throws Exception {
		JsonObject config;
		try (var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("lost_saga_item.mixins.json"), StandardCharsets.UTF_8)) {
			config = JsonParser.parseReader(in).getAsJsonObject();
		}
		List<Method> handlers = new ArrayList<>();
		for (JsonElement name : config.getAsJsonArray("client"))
			for (Method m : Class.forName(config.get("package").getAsString() + "." + name.getAsString()).getDeclaredMethods())
				if (m.isAnnotationPresent(Inject.class) && m.getAnnotation(Inject.class).method()[0].startsWith("renderItem("))
					handlers.add(m);
		assertEquals(1, handlers.size());
		Class<?>[] panel = RelicDetectorItemScreenRenderer.class.getMethod("render", LivingEntity.class, net.minecraft.world.item.ItemStack.class,
				net.minecraft.world.item.ItemDisplayContext.class, boolean.class, com.mojang.blaze3d.vertex.PoseStack.class,
				net.minecraft.client.renderer.MultiBufferSource.class, int.class).getParameterTypes();
		Method target = ItemInHandRenderer.class.getMethod("renderItem", panel);
		assertEquals("renderItem" + MethodType.methodType(target.getReturnType(), panel).toMethodDescriptorString(),
				handlers.get(0).getAnnotation(Inject.class).method()[0]);
		assertTrue(Arrays.equals(panel, Arrays.copyOf(handlers.get(0).getParameterTypes(), panel.length)));
	}

	// 8. The Bunny Ears' ground jump spends no mid-air jump: two mid-air jumps follow it, three in all.
	@Test
	void bunnyEarsGroundJumpIsFollowedByTwoMidAirJumps() {
		wear("slot_ad", "bunny_ears");
		run("tick 2");
		List<Boolean> midAir = new ArrayList<>();
		for (int press = 0; press < 4; press++) {
			run("key key.jump");
			run("tick 1");
			midAir.add(Math.abs(Minecraft.getInstance().player.getDeltaMovement().y - 0.55) < 1e-6); // the ears' rise
			run("tick 4");
		}
		assertEquals(List.of(false, true, true, false), midAir);
		within(60, () -> Minecraft.getInstance().player.onGround()); // lands, so the next wearer finds the ears' jumps refilled
	}

	// 9. A 400-tick Lily sleep holds the mob for all 400 ticks; then it is let go with no speed modifier, stun data or NoAI left.
	@Test
	void lilySleepHoldsAMobItsWholeLengthAndThenLetsItGo() {
		cast("slot_ad", "lily_circlet", 'X');
		Mob zombie = (Mob) mobAhead("zombie", 2);
		zombie.doHurtTarget(player()); // its hit (the stand-in's zombies swing at no one by themselves)
		run("tick 399");
		assertTrue(GlobalStunHandler.isStunned(zombie));
		run("tick 2");
		assertFalse(GlobalStunHandler.isStunned(zombie));
		assertFalse(zombie.isNoAi());
		assertFalse(zombie.getPersistentData().contains("LsStunInitialized"));
		assertEquals(zombie.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), zombie.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
		double z = zombie.getZ();
		run("attack " + zombie.getId());
		run("tick 3");
		assertTrue(zombie.getZ() > z + 0.1, "knocked back from z " + z + " to " + zombie.getZ());
	}

	// 10. Closing the evolution list closes the table's menu too, so the inventory's clicks reach the server.
	@Test
	void evolutionListEscapeLeavesTheInventorysSlotsClickable() {
		GachaForgeScreensTest.placeAndOpen("evolution_table", "gear_chest");
		EvolutionTableGUIScreen table = screen();
		click(table, 176 - 14 - 6 + 4, 5 + 4); // "?"
		assertTrue(screen() instanceof EvoListScreen);
		run("press escape");
		run("inventory");
		InventoryScreen inventory = screen();
		assertEquals(player().inventoryMenu, player().containerMenu);
		click(inventory, 9, 143); // hotbar slot 0
		assertTrue(player().containerMenu.getCarried().is(item("gear_chest")));
	}

	// 11. In relic mode a sneak held from ticks before the right-click still gives the Ender detector's blink.
	@Test
	void enderDetectorBlinksWithASneakHeldBeforeTheClick() {
		run("equip offhand lost_saga_item:metal_ender");
		// The client learns the detector is powered; a first blink waits for game time 200.
		run("tick " + Math.max(5, 201 - level().getGameTime()));
		run("hold key.sneak");
		run("tick 3");
		run("hold right");
		run("tick 2");
		run("release all");
		assertEquals(10.5, player().getZ(), 0.2);
	}

	// 12. A Santa snowman from its egg (no master) hits a hostile mob with its snowballs, and the tick goes on.
	@Test
	void santaSnowmanWithNoMasterHitsAMob() {
		run("give lost_saga_item:santa_snowman_spawn_egg");
		run("use 0 63 3");
		LivingEntity zombie = stillMob("zombie", 9);
		assertTrue(within(400, () -> hurt(zombie))); // its snowballs spread, so a throw may miss
	}

	// 13. A woodland mansion placed far from the other tests' structures gets its guard maid.
	@Test
	void aMaidSpawnsBesideAPlacedWoodlandMansion() {
		run("/place structure minecraft:mansion 3000 64 3000");
		run("/tp @s 3000 64 2990");
		assertTrue(within(100, () -> !near(MobMaidEntity.class, 40).isEmpty())); // the player's check runs every 100 ticks
		MobMaidEntity maid = near(MobMaidEntity.class, 40).get(0);
		assertTrue(maid.getPersistentData().getString("MaidHomeKey").contains("minecraft:woodland_mansion"));
	}
}
