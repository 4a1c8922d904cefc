package net.mcreator.lostsagaitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Trampoline block that the Jester Hat places for a while; JesterHatHandler bounces whoever
 * lands on it and removes it again.
 */
public class JesterBlockBlock extends Block {
	public JesterBlockBlock() {
		super(BlockBehaviour.Properties.of().strength(1f, 1f));
	}
}
