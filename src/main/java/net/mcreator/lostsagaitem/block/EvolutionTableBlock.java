package net.mcreator.lostsagaitem.block;

import net.mcreator.lostsagaitem.block.entity.EvolutionTableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Workstation for gear evolution. Right-clicking opens the Evolution Table GUI on the block
 * entity's slots.
 */
public class EvolutionTableBlock extends Block implements EntityBlock {
	public EvolutionTableBlock() {
		super(BlockBehaviour.Properties.of().strength(5f, 1200f).requiresCorrectToolForDrops());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new EvolutionTableBlockEntity(pos, state);
	}

	/**
	 * The server opens the menu, and the block position goes to the client with it, where the menu
	 * reads it back.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof EvolutionTableBlockEntity blockEntity)
			serverPlayer.openMenu(blockEntity, buf -> buf.writeBlockPos(pos));
		return InteractionResult.sidedSuccess(level.isClientSide());
	}
}
