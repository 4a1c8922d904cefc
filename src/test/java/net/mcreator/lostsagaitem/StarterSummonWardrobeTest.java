package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.world.inventory.LostSagaWardrobeMenu;
import net.mcreator.lostsagaitem.world.inventory.StarterGuiMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The starter gift and its opening, the summon clean-up command and the wardrobe. Removing tamed
 * summons at logout has no test: it acts on lost_saga_item entities that are TamableAnimal, and none of
 * the mod's entity classes is one (48 extend Monster, the rest are projectiles), so nothing can match.
 */
class StarterSummonWardrobeTest extends GameTestBase {
	@Test
	void firstLoginGivesTheStarterGiftOnceAndDeathDoesNotGiveItAgain() {
		assertTrue(run("relog").contains("§aYou received a Starterpack Gift!"));
		assertEquals(1, player().getInventory().countItem(item("starterpack_gift")));
		run("relog");
		assertEquals(1, player().getInventory().countItem(item("starterpack_gift")));
		player().hurt(level().damageSources().generic(), 1000); // no line kills the player
		run("respawn");
		run("relog");
		assertEquals(0, player().getInventory().countItem(item("starterpack_gift")));
	}

	@Test
	void openingTheGiftGivesFourGearAndAMedalAndShowsThem() {
		hold("starterpack_gift");
		run("use");
		assertTrue(player().getMainHandItem().isEmpty() || !player().getMainHandItem().is(item("starterpack_gift")));
		List<ItemStack> gear = player().getInventory().items.stream()
				.filter(s -> s.has(DataComponents.CUSTOM_DATA) && s.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("StarterpackReward")).toList();
		assertEquals(4, gear.size());
		for (ItemStack stack : gear) {
			int plus = stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
			assertTrue(plus >= 1 && plus <= 10, "plus " + plus);
		}
		assertEquals(5, player().getInventory().items.stream().filter(s -> !s.isEmpty()).count());
		CompoundTag data = data();
		for (int i = 0; i < 5; i++) // the result screen reads the rewards back by their registry number
			assertEquals(1, player().getInventory().countItem(BuiltInRegistries.ITEM.byId(data.getInt("LS_STARTER_REWARD_ITEM_" + i))), "slot " + i);
		assertTrue(player().containerMenu instanceof StarterGuiMenu);
	}

	@Test
	void clearSummonRemovesOnlyTheModsLivingEntities() {
		Entity snowman = spawn("lost_saga_item:santa_snowman", 0, 0, 4);
		Entity zombie = spawn("minecraft:zombie", 2, 0, 4);
		int mark = messageMark();
		run("/clearsummon");
		assertTrue(snowman.isRemoved());
		assertFalse(zombie.isRemoved());
		assertTrue(messagesFrom(mark).contains("§a[Lost Saga] Clear §e1 §aSummon Bug!"), messagesFrom(mark).toString());
	}

	@Test
	void theWardrobeKeyOpensTheFirstPageAndTheCommandsEachTheirPage() {
		run("key Open Lost Saga Set");
		run("tick 2");
		assertTrue(player().containerMenu instanceof LostSagaWardrobeMenu);
		assertEquals(0, ((LostSagaWardrobeMenu) player().containerMenu).y);
		run("press escape");
		run("/openwardrobe_ls_1");
		assertEquals(1, ((LostSagaWardrobeMenu) player().containerMenu).y);
	}
}
