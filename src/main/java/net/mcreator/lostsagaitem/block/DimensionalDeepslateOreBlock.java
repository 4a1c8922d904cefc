package net.mcreator.lostsagaitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Deepslate variant of the dimensional ore, harder like other deepslate ores. Its shard drops
 * are added by DimenShardHandler when it is broken.
 */
public class DimensionalDeepslateOreBlock extends Block {
	public DimensionalDeepslateOreBlock() {
		super(BlockBehaviour.Properties.of().strength(4.5f, 3f).requiresCorrectToolForDrops());
	}
}
