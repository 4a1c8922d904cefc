/*
 * Checks the gear systems through the GameTestBase helpers: run() sends test commands, data()
 * reads the player's persistent data, and messageMark()/messagesFrom() capture chat. Each test
 * builds its own scene by placing a block, giving items or unlocking sets. It then asserts on the
 * inventory, the open container menu, persistent-data keys or chat messages. Chat is read only
 * from a mark taken just before the action under test, so messages from the setup cannot satisfy
 * an assertion.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.entity.SantaSnowmanEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.mcreator.lostsagaitem.world.inventory.GearMixerGuiMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.Test;

/**
 * Hidden spawn eggs (and an egg used), gear chests, gear names, the mixer, gear
 * slots, set swapping, the guide book and chest loot. The forbidden spawn egg firewall has no test: none
 * of the five egg ids it blocks is registered (LostSagaItemModItems has no mob_maid, mob_mephisto,
 * thunderbird_summon_boss, developer_k or undead spawn egg), so no such stack can be given, dropped or used.
 */
class GearSystemsLootTest extends GameTestBase {
	@Test
	void modSpawnEggsAreLeftOutOfTheCreativeSpawnEggTab() {
		CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.SPAWN_EGGS);
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, level().registryAccess())); // the creative screen fills its tabs
		// A stack fails the test only if its namespace is lost_saga_item and its path ends in
		// spawn_egg, so vanilla eggs in the tab are ignored.
		assertFalse(tab.getDisplayItems().stream().anyMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString().startsWith("lost_saga_item:")
				&& BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().endsWith("spawn_egg")));
	}

	@Test
	void aModSpawnEggUsedOnTheFloorSpawnsItsMobOnTopAndIsUsedUp() {
		run("give lost_saga_item:santa_snowman_spawn_egg");
		// The egg is used on the block at y 63, and the mob is expected one block higher, standing
		// on its top face at y 64.
		run("use 0 63 2");
		List<SantaSnowmanEntity> spawned = near(SantaSnowmanEntity.class, 4);
		assertEquals(1, spawned.size());
		assertEquals(new BlockPos(0, 64, 2), spawned.get(0).blockPosition());
		// A count of zero shows the single egg given was consumed by the one use.
		assertEquals(0, carried("santa_snowman_spawn_egg"));
	}

	@Test
	void gearChestGivesAGearAtItsLevelAndOpensTheGachaScreen() {
		// Two chests are given so that the held count of 1 afterwards proves that exactly one was
		// used up.
		run("give lost_saga_item:gear_chest_15 2");
		run("use");
		assertEquals(1, player().getMainHandItem().getCount());
		// The reward is located by its GearChestReward custom-data flag rather than by item type,
		// because the test does not fix which gear comes out.
		ItemStack reward = player().getInventory().items.stream().filter(s -> s.has(DataComponents.CUSTOM_DATA)
				&& s.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("GearChestReward")).findFirst().orElseThrow();
		assertEquals(15, reward.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"));
		assertTrue(player().containerMenu instanceof GachaGearMenu);
		// The gacha screen learns the reward through the persistent key LS_GACHA_REWARD_ITEM_ID,
		// which holds a numeric registry id; comparing it with getId ties the screen to the stack
		// actually given.
		assertEquals(BuiltInRegistries.ITEM.getId(reward.getItem()), data().getInt("LS_GACHA_REWARD_ITEM_ID"));
	}

	@Test
	void gearNameShowsItsLevelAndEvolution() {
		run("give lost_saga_item:eclipse_hat");
		// Level 7 and evolution 2 are what produce the " +7 Evolution II" suffix expected below.
		level(player().getInventory().getItem(0), 7, 2);
		// The custom name is read only after 20 ticks, so the renaming is expected to happen
		// during ticking rather than at give time.
		run("tick 20");
		// The base name comes from a fresh stack with no custom name, so the expected text follows
		// the item's own name.
		String base = new ItemStack(item("eclipse_hat")).getHoverName().getString();
		assertEquals(base + " +7 Evolution II", player().getInventory().getItem(0).get(DataComponents.CUSTOM_NAME).getString());
	}

	@Test
	void gearMixerTurnsThreeGearIntoOneNewGear() {
		place("lost_saga_item:gear_mixer_block", 0, 64, 2);
		for (int i = 0; i < 3; i++)
			run("give lost_saga_item:eclipse_hat");
		run("use 0 64 2");
		assertTrue(player().containerMenu instanceof GearMixerGuiMenu);
		// Shift is held so that each click moves the clicked stack into the mixer instead of
		// picking it up.
		run("hold shift");
		for (int slot = 30; slot < 33; slot++) // the hotbar, shift-clicked into the mixer
			run("click slot " + slot);
		run("release shift");
		// A successful MIX leaves a stack flagged GearMixerReward and switches to the same gacha
		// screen a gear chest opens.
		button("MIX");
		assertTrue(player().containerMenu instanceof GachaGearMenu);
		assertTrue(player().getInventory().items.stream().anyMatch(s -> s.has(DataComponents.CUSTOM_DATA)
				&& s.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("GearMixerReward")));
	}

	@Test
	void gearMixerRefusesFewerThanThreeGear() {
		place("lost_saga_item:gear_mixer_block", 0, 64, 2);
		run("use 0 64 2");
		// The mark is taken after the screen opens, so only messages caused by MIX are checked,
		// and endsWith tolerates any prefix on the line.
		int mark = messageMark();
		button("MIX");
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.endsWith("Butuh 3 gear untuk MIX!")), messagesFrom(mark).toString());
	}

	@Test
	void gearSlotUnlocksTheNextSetAndStopsAtTen() {
		// Ten items are given so the stack never runs out across ten uses.
		run("give lost_saga_item:gear_slot 10");
		int mark = messageMark();
		run("use");
		// The first use raises the unlocked set count from 1 to 2.
		assertTrue(messagesFrom(mark).contains("Unlock new set 2/10"));
		assertEquals(2, GlobalKeybindSwapHandler.getUnlockedSetCount(player()));
		// Eight more uses reach 10/10, so the next use must be refused: of the 10 items given, 9
		// are used and 1 remains in hand.
		for (int i = 0; i < 8; i++)
			run("use");
		mark = messageMark();
		run("use");
		assertTrue(messagesFrom(mark).contains("[!] Gear Slot Maximum. ARMOR: 10/10, ACC: 10/10, HELM: 10/10"), messagesFrom(mark).toString());
		assertEquals(1, player().getMainHandItem().getCount());
	}

	@Test
	void swapKeyMovesToTheSecondGearSetAndItsGear() {
		unlockSecondSet();
		// The helm goes into the second slot_ad slot, which findActive is expected to report only
		// once set 2 is active.
		run("equip curios:slot_ad:1 lost_saga_item:exile_helm");
		int mark = messageMark();
		run("key Swap to Set 02");
		run("tick 2");
		// ActiveLostSagaSlot counts from 1, so set 2 is stored as 2.
		assertEquals(2, data().getInt("ActiveLostSagaSlot"));
		assertTrue(messagesFrom(mark).contains("§a< GEAR SET SWAPPED: 2 >"));
		assertTrue(LostSagaCuriosFilter.findActive(player(), item("exile_helm")).isPresent());
	}

	@Test
	void swapKeyToALockedSetOrWhileStunnedIsRefused() {
		unlockSecondSet();
		int mark = messageMark();
		run("key Swap to Set 03");
		run("tick 2");
		// Only two sets are unlocked, so asking for set 3 is refused with the unlocked count
		// shown.
		assertTrue(messagesFrom(mark).contains("§c< SET 3 LOCKED : UNLOCKED 2/10 >"));
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100));
		run("key Swap to Set 02");
		run("tick 2");
		assertTrue(messagesFrom(mark).contains("§c< CANNOT SWAP : LOST SAGA STUN >"));
		// The current slot is still 1, so neither the locked request nor the stunned request
		// changed the active set.
		assertEquals(1, GlobalKeybindSwapHandler.currentSlot(player()));
	}

	@Test
	void firstLoginGivesTheGuideBookOnce() {
		// The first relog counts as the first login and returns the chat it caused.
		assertTrue(run("relog").contains("§aYou received a Lost Saga Guide Book!"));
		assertEquals(1, player().getInventory().countItem(item("guide_book_item")));
		// A second login must not give another book, so the count stays at 1.
		run("relog");
		assertEquals(1, player().getInventory().countItem(item("guide_book_item")));
	}

	@Test
	void chestLootTablesGetTheModPoolsAndMobLootDoesNot() {
		LootTable dungeon = level().getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("minecraft:chests/simple_dungeon")));
		LootTable zombie = level().getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("minecraft:entities/zombie")));
		assertTrue(dungeon.getPools().stream().map(LootPool::getName).anyMatch("lost_saga_gear_chest_box_nerfed"::equals));
		// The null check is needed because a loot pool may have no name.
		assertFalse(zombie.getPools().stream().map(LootPool::getName).anyMatch(n -> n != null && n.startsWith("lost_saga_")));
	}
}
