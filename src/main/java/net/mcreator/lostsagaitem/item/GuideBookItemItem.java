package net.mcreator.lostsagaitem.item;

import io.netty.buffer.Unpooled;

import net.mcreator.lostsagaitem.world.inventory.GuideBookMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Guide book. One per stack; using it opens the guide book menu.
 */
public class GuideBookItemItem extends Item {
	public GuideBookItemItem() {
		super(new Item.Properties().stacksTo(1));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		if (player instanceof ServerPlayer serverPlayer) {
			// The menu is bound to the player's position. The server builds its menu from a local
			// buffer and the same position is written to the client.
			BlockPos pos = player.blockPosition();
			serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> {
				FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
				buf.writeBlockPos(pos);
				return new GuideBookMenu(id, inventory, buf);
			}, Component.literal("Lost Saga Guide Book")), (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
		}
		return InteractionResultHolder.success(player.getItemInHand(hand));
	}
}
