/*
 * Declares the mod's ten blocks in a block-specific DeferredRegister under the lost_saga_item
 * namespace. Each entry pairs a registry path with a constructor reference that runs when the
 * block registry fires. The DeferredBlock holders are read elsewhere, such as by the block entity
 * registrations.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.block.BarrierWallBlock;
import net.mcreator.lostsagaitem.block.DimensionalAnvilBlock;
import net.mcreator.lostsagaitem.block.DimensionalBlockBlock;
import net.mcreator.lostsagaitem.block.DimensionalDeepslateOreBlock;
import net.mcreator.lostsagaitem.block.DimensionalOreBlock;
import net.mcreator.lostsagaitem.block.EvolutionTableBlock;
import net.mcreator.lostsagaitem.block.GearMixerBlockBlock;
import net.mcreator.lostsagaitem.block.JesterBlockBlock;
import net.mcreator.lostsagaitem.block.SoulStoneDeepslateOreBlock;
import net.mcreator.lostsagaitem.block.SoulStoneOreBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LostSagaItemModBlocks {
	/**
	 * This register must be attached to the mod event bus for any holder below to resolve, and
	 * calling get() on a holder before block registration throws.
	 */
	public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("lost_saga_item");
	/**
	 * The path becomes the id lost_saga_item:dimensional_anvil, so renaming it changes the id that
	 * saved worlds refer to. DIMENSIONAL_ANVIL, EVOLUTION_TABLE and GEAR_MIXER_BLOCK also back
	 * block entity types, so those three paths need extra care.
	 */
	public static final DeferredBlock<Block> DIMENSIONAL_ANVIL = REGISTRY.register("dimensional_anvil", DimensionalAnvilBlock::new);
	public static final DeferredBlock<Block> DIMENSIONAL_ORE = REGISTRY.register("dimensional_ore", DimensionalOreBlock::new);
	public static final DeferredBlock<Block> DIMENSIONAL_DEEPSLATE_ORE = REGISTRY.register("dimensional_deepslate_ore", DimensionalDeepslateOreBlock::new);
	public static final DeferredBlock<Block> EVOLUTION_TABLE = REGISTRY.register("evolution_table", EvolutionTableBlock::new);
	public static final DeferredBlock<Block> JESTER_BLOCK = REGISTRY.register("jester_block", JesterBlockBlock::new);
	public static final DeferredBlock<Block> BARRIER_WALL = REGISTRY.register("barrier_wall", BarrierWallBlock::new);
	public static final DeferredBlock<Block> GEAR_MIXER_BLOCK = REGISTRY.register("gear_mixer_block", GearMixerBlockBlock::new);
	public static final DeferredBlock<Block> DIMENSIONAL_BLOCK = REGISTRY.register("dimensional_block", DimensionalBlockBlock::new);
	public static final DeferredBlock<Block> SOUL_STONE_ORE = REGISTRY.register("soul_stone_ore", SoulStoneOreBlock::new);
	public static final DeferredBlock<Block> SOUL_STONE_DEEPSLATE_ORE = REGISTRY.register("soul_stone_deepslate_ore", SoulStoneDeepslateOreBlock::new);
}
