/*
 * Tests the mod's registrations: creative tabs, player attributes, the evolution table's item
 * handler, and the client setup for every entity and particle type. modEntries walks a built-in
 * registry and keeps only the entries in the lost_saga_item namespace. The entity and particle
 * tests loop over those entries and count them against fixed totals, so adding or removing a type
 * fails the test until the count changes. tab fills a creative tab's contents the way the creative
 * screen does before its items are read.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModAttributes;
import net.mcreator.lostsagaitem.init.LostSagaItemModTabs;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/**
 * The init/ registries (creative tabs, player attributes, hopper access) and the client setup
 * behind every entity and particle: each registered entity type builds its entity and has a renderer the client
 * can draw it with, and each registered particle type has a provider that makes its particle. (StartTest checks
 * the boot counts.)
 */
class ModRegistriesTest extends GameTestBase {
	static List<ItemStack> tab(CreativeModeTab tab) {
		// The true flag fills the tab as for a player with operator permissions. The registry
		// access lets registry-dependent entries resolve.
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, level().registryAccess())); // as the creative screen fills it
		// The copy is an unmodifiable snapshot of the displayed stacks at this moment.
		return List.copyOf(tab.getDisplayItems());
	}

	/** The entries of a registry under the mod's namespace. */
	static <T> List<T> modEntries(net.minecraft.core.Registry<T> registry) {
		List<T> found = new java.util.ArrayList<>();
		registry.forEach(entry -> {
			// The namespace comes from each entry's registry key, so vanilla entries are skipped.
			if (registry.getKey(entry).getNamespace().equals("lost_saga_item"))
				found.add(entry);
		});
		return found;
	}

	@Test
	void everyModEntityTypeBuildsItsEntityAndHasARenderer() {
		Minecraft minecraft = Minecraft.getInstance();
		int types = 0;
		for (EntityType<?> type : modEntries(BuiltInRegistries.ENTITY_TYPE)) {
			// create can return null for a type that cannot build its entity, which the assertion
			// reports by type.
			Entity entity = type.create(level());
			assertNotNull(entity, type.toString());
			assertSame(type, entity.getType());
			assertNotNull(minecraft.getEntityRenderDispatcher().getRenderer(entity), "no renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
			types++;
		}
		// 54 is the exact number of mod entity types expected.
		assertEquals(54, types);
	}

	@Test
	void everyModParticleTypeHasAProviderThatMakesIt() {
		Minecraft minecraft = Minecraft.getInstance();
		int types = 0;
		for (var type : modEntries(BuiltInRegistries.PARTICLE_TYPE))
			if (type instanceof ParticleOptions options) {
				// The particle is made at (0, 65, 0) with zero velocity. A null result means no
				// provider is registered.
				assertNotNull(minecraft.particleEngine.createParticle(options, 0, 65, 0, 0, 0, 0), "no provider for " + BuiltInRegistries.PARTICLE_TYPE.getKey(type));
				types++;
			}
		assertEquals(26, types);
	}

	@Test
	void theThreeCreativeTabsShowTheirIconsAndItems() {
		List<ItemStack> gear = tab(LostSagaItemModTabs.LOST_SAGA_GEAR_TAB.get());
		assertTrue(LostSagaItemModTabs.LOST_SAGA_GEAR_TAB.get().getIconItem().is(item("knight_helmet")));
		assertTrue(gear.stream().anyMatch(s -> s.is(item("berserk_armor"))));
		List<ItemStack> items = tab(LostSagaItemModTabs.LOST_SAGA_ITEM.get());
		assertTrue(LostSagaItemModTabs.LOST_SAGA_ITEM.get().getIconItem().is(item("dimensional_shard")));
		assertTrue(items.stream().anyMatch(s -> s.is(item("gear_chest"))));
		List<ItemStack> medals = tab(LostSagaItemModTabs.LOST_SAGA_MEDAL.get());
		assertTrue(LostSagaItemModTabs.LOST_SAGA_MEDAL.get().getIconItem().is(item("medal_gauge_1")));
		// Every stack in the medal tab must be an item whose path starts with medal_.
		assertTrue(medals.stream().allMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().startsWith("medal_")), medals.toString());
		assertTrue(tab(BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.TOOLS_AND_UTILITIES)).stream().anyMatch(s -> s.is(item("moonlight_fishing_rod"))));
	}

	@Test
	void thePlayerHasTheModsAttributesStartingAtZeroWithinTheirRange() {
		for (var holder : List.of(LostSagaItemModAttributes.ATTACK_SKILL, LostSagaItemModAttributes.ARMOR_CD, LostSagaItemModAttributes.HELM_CD,
				LostSagaItemModAttributes.ACC_CD, LostSagaItemModAttributes.GAUGE, LostSagaItemModAttributes.DEFENSE))
			assertEquals(0, player().getAttributeValue(holder), 0.0001, holder.getId().toString());
		player().getAttribute(LostSagaItemModAttributes.GAUGE).setBaseValue(9);
		// A base of 9 reads back as 5, so the gauge attribute is capped at 5.
		assertEquals(5, player().getAttributeValue(LostSagaItemModAttributes.GAUGE), 0.0001);
		// The base is reset because later tests use the same player.
		player().getAttribute(LostSagaItemModAttributes.GAUGE).setBaseValue(0);
	}

	@Test
	void aHopperCanPutGearIntoTheEvolutionTable() {
		place("lost_saga_item:evolution_table", 0, 64, 3);
		// The handler is taken from the top face, the side a hopper above would push into.
		IItemHandler handler = level().getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(0, 64, 3), Direction.UP);
		assertNotNull(handler);
		ItemStack left = new ItemStack(item("soul_stone"), 5);
		for (int i = 0; i < handler.getSlots() && !left.isEmpty(); i++)
			left = handler.insertItem(i, left, false); // as a hopper above it pushes
		assertTrue(left.isEmpty());
		int held = 0;
		for (int i = 0; i < handler.getSlots(); i++)
			held += handler.getStackInSlot(i).getCount();
		// The slots together hold exactly the 5 stones, so none were lost or duplicated.
		assertEquals(5, held);
	}
}
