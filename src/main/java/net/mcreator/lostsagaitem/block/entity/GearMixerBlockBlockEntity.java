/*
 * Supplies the gear mixer's block entity: a three-slot workstation whose storage, saving and side
 * access come from WorkstationBlockEntity. It adds only its type, its name and its menu.
 */
package net.mcreator.lostsagaitem.block.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModBlockEntities;
import net.mcreator.lostsagaitem.world.inventory.GearMixerGuiMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the gear mixer's three gear input slots (0-2).
 */
public class GearMixerBlockBlockEntity extends WorkstationBlockEntity {
	public GearMixerBlockBlockEntity(BlockPos position, BlockState state) {
		// Three slots match the mixer's three gear inputs. canPlaceItem is not overridden, so the
		// default lets items into any of them, by hand or from any side.
		super(LostSagaItemModBlockEntities.GEAR_MIXER_BLOCK.get(), position, state, 3);
	}

	@Override
	protected Component getDefaultName() {
		return Component.literal("Gear Mixer");
	}

	@Override
	protected AbstractContainerMenu newMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
		// The menu reads the block position back from this buffer and binds to this block's slots.
		return new GearMixerGuiMenu(id, inventory, buf);
	}
}
