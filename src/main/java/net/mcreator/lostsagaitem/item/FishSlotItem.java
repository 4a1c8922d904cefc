package net.mcreator.lostsagaitem.item;

import net.mcreator.lostsagaitem.FishStorageData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Plain item with default properties, so it stacks to 64. Using it opens one Fishing Storage slot
 * per item, spending the whole stack up to the 50-slot cap.
 */
public class FishSlotItem extends Item {
	public FishSlotItem() {
		super(new Item.Properties());
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (world.isClientSide())
			return InteractionResultHolder.success(stack);
		int granted = FishStorageData.addItemUnlockedSlots(player, stack.getCount());
		if (granted <= 0)
			return InteractionResultHolder.fail(stack);
		stack.shrink(granted);
		return InteractionResultHolder.success(stack);
	}
}
