/*
 * Defines a block with amethyst block sounds for break, step, place and hit and the amethyst
 * cluster fall sound, hardness 3, blast resistance 6 and a constant light level of 3; it drops
 * items only when mined with the correct tool.
 */
package net.mcreator.lostsagaitem.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.util.DeferredSoundType;

public class DimensionalBlockBlock extends Block {
	public DimensionalBlockBlock() {
		// DeferredSoundType takes suppliers, so each sound event is looked up in the registry when
		// the sound is needed rather than here.
		super(BlockBehaviour.Properties.of().sound(new DeferredSoundType(1f, 1f, () -> BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.amethyst_block.break")),
				() -> BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.amethyst_block.step")),
				() -> BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.amethyst_block.place")),
				() -> BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.amethyst_block.hit")),
				() -> BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.amethyst_cluster.fall")))).strength(3f, 6f).lightLevel(s -> 3).requiresCorrectToolForDrops());
	}
}
