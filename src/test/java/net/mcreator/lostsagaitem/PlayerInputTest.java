package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The player's held keys and mouse buttons and the moves they make: walking, sneaking and
 * jumping as the client moves its player, the footing a position lock leaves, and the Kaito morph's
 * space and left click read from the keyboard and mouse; the swap-hands key, and the held right button.
 */
class PlayerInputTest extends GameTestBase {
	@Test
	void heldMovementKeysWalkSneakAndJumpAtTheHostsPace() {
		run("hold key.forward");
		run("tick 20");
		run("release key.forward");
		assertEquals(4.05, player().getZ() - 0.5, 0.1); // about 4.3 blocks a second once under way
		run("tick 10");
		double z = player().getZ();
		run("hold key.sneak");
		run("hold key.forward");
		run("tick 20");
		run("release all");
		assertEquals(1.3, player().getZ() - z, 0.2);
		run("tick 10");
		run("hold key.jump");
		assertTrue(within(10, () -> player().getY() > 65.1));
		run("release key.jump");
		assertTrue(within(20, () -> player().onGround()));
	}

	@Test
	void aKeyPressedAsAPositionLockEndsIsTakenFromTheFloor() {
		wear("slot_as", "flamethrower"); // refused in the air
		cast("slot_ad", "guardian_helm", 'X');
		assertTrue(within(60, () -> data().getInt("LsCastLockTimer") == 0));
		long lastCast = data().getLong("LsLastSkillCastTime");
		int mark = messageMark();
		pressSkill('C');
		assertFalse(messagesFrom(mark).contains("Cannot cast in air"), messagesFrom(mark).toString());
		assertTrue(data().getLong("LsLastSkillCastTime") > lastCast); // the skill router took the press
	}

	@Test
	void aKaitoMorphJumpsOnSpaceAndAttacksOnALeftClick() {
		hold("kaito_wand");
		stillMob("zombie", 3);
		LivingEntity prey = (LivingEntity) spawn("minecraft:zombie", 1.5, 0, 0);
		prey.setYRot(90);
		run("use");
		Entity mount = player().getVehicle();
		run("tick 2");
		run("hold key.jump"); // space
		run("tick 2");
		run("release key.jump");
		assertTrue(mount.getPersistentData().getInt("KaitoMorphFakeJumpTicks") > 0 || mount.getY() > 64.2, "y " + mount.getY());
		run("tick 30");
		run("hold left");
		run("tick 2");
		run("release left");
		assertTrue(within(20, () -> hurt(prey)));
	}

	@Test
	void theSwapHandsKeyIsRefusedWhileStunnedAndSwapsAfter() {
		run("equip mainhand minecraft:iron_shovel");
		run("equip offhand minecraft:apple");
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 10, 0));
		run("key key.swapOffhand");
		run("tick 1");
		assertTrue(player().getMainHandItem().is(Items.IRON_SHOVEL));
		run("tick 20"); // the stun wears off
		run("key key.swapOffhand");
		run("tick 1");
		assertTrue(player().getMainHandItem().is(Items.APPLE));
		assertTrue(player().getOffhandItem().is(Items.IRON_SHOVEL));
	}

	@Test
	void aHeldRightButtonUsesTheItemAgainEveryFourTicks() {
		run("give lost_saga_item:medal_slot 4");
		run("hold right");
		run("tick 9");
		run("release right");
		assertEquals(1, carried("medal_slot")); // used on the press, then 4 and 8 ticks on
	}
}
