package net.mcreator.lostsagaitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Wall block shown by the barrier skills through block displays and placed as a visual block.
 */
public class BarrierWallBlock extends Block {
	public BarrierWallBlock() {
		super(BlockBehaviour.Properties.of().strength(1f, 1f));
	}
}
