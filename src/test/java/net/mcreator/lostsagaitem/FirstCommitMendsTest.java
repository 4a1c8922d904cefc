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
import net.mcreator.lostsagaitem.client.gui.QuestMenuScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

/** The seven faults of the first commit named in issue 19, each run as the issue runs it. */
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
}
