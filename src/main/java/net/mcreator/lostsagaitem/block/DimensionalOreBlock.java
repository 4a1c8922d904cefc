package net.mcreator.lostsagaitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Ore with stone-ore hardness. Its shard drops are added by DimenShardHandler when it is broken.
 */
public class DimensionalOreBlock extends Block {
	public DimensionalOreBlock() {
		super(BlockBehaviour.Properties.of().strength(3f, 3f).requiresCorrectToolForDrops());
	}
}
