package net.mcreator.lostsagaitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Deepslate variant of the soul stone ore, harder like other deepslate ores; mining it counts for
 * the daily quest.
 */
public class SoulStoneDeepslateOreBlock extends Block {
	public SoulStoneDeepslateOreBlock() {
		super(BlockBehaviour.Properties.of().strength(4.5f, 3f).requiresCorrectToolForDrops());
	}
}
