/*
 * Supplies the evolution table's block entity: a two-slot workstation whose storage, saving and
 * side access come from WorkstationBlockEntity. It adds only its type, its name and its menu.
 */
package net.mcreator.lostsagaitem.block.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModBlockEntities;
import net.mcreator.lostsagaitem.world.inventory.EvolutionTableGUIMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the evolution table's two slots: the gear (0) and the evolution material (1).
 */
public class EvolutionTableBlockEntity extends WorkstationBlockEntity {
	public EvolutionTableBlockEntity(BlockPos position, BlockState state) {
		// The 2 fixes the slot count for good. loadAdditional rebuilds the list at this size, so
		// saved slots beyond it are not read back.
		super(LostSagaItemModBlockEntities.EVOLUTION_TABLE.get(), position, state, 2);
	}

	@Override
	protected Component getDefaultName() {
		return Component.literal("Evolution Table");
	}

	@Override
	protected AbstractContainerMenu newMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
		// The buffer holds the block position that createMenu wrote, which the menu reads first.
		return new EvolutionTableGUIMenu(id, inventory, buf);
	}
}
