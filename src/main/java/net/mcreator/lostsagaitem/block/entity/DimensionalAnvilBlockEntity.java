package net.mcreator.lostsagaitem.block.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModBlockEntities;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the anvil's three slots: gear (0), shard or card (1) and the result (2). Loose shards are
 * not kept here but counted under "StoredShards" in the persistent data, which DimensionalAnvilLogic
 * and the menu read and write.
 */
public class DimensionalAnvilBlockEntity extends WorkstationBlockEntity {
	public DimensionalAnvilBlockEntity(BlockPos position, BlockState state) {
		super(LostSagaItemModBlockEntities.DIMENSIONAL_ANVIL.get(), position, state, 3);
	}

	@Override
	protected Component getDefaultName() {
		return Component.literal("Dimensional Anvil");
	}

	@Override
	protected AbstractContainerMenu newMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
		return new DimensionalAnvilGUIMenu(id, inventory, buf);
	}

	/**
	 * The result slot (2) is filled only by the anvil itself, so nothing is put into it from
	 * outside.
	 */
	@Override
	public boolean canPlaceItem(int index, ItemStack stack) {
		return index != 2;
	}
}
