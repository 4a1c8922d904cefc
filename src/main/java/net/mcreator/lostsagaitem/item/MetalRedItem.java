package net.mcreator.lostsagaitem.item;

import java.util.List;

import net.mcreator.lostsagaitem.RelicDetectorEquipHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Relic detector. One per stack, since each stack keeps its own energy and upgrades; the tooltip
 * lines come from RelicDetectorTooltipHelper.
 */
public class MetalRedItem extends Item {
	public MetalRedItem() {
		super(new Item.Properties().stacksTo(1));
	}

	/**
	 * Using it from the main hand moves it into the offhand, where it hunts.
	 */
	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		return RelicDetectorEquipHelper.useDetector(world, player, hand);
	}

	@Override
	public void appendHoverText(ItemStack itemStack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(itemStack, context, tooltip, flag);
		RelicDetectorTooltipHelper.append(itemStack, tooltip);
	}
}
