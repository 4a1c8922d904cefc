// Stand-in for the host's MultiPlayerGameMode: written from this mod's calls, not the real host.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The client's actions: the client side of using items and blocks, and menu input that reaches the server player at once. */
public class MultiPlayerGameMode {
	private final Minecraft minecraft;

	public MultiPlayerGameMode(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/**
	 * The client side of using the item in a hand: RightClickEmpty for an empty hand, else RightClickItem
	 * (cancelling it gives its result) and the item's use on the client level.
	 */
	public InteractionResult useItem(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty()) {
			NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
			return InteractionResult.PASS;
		}
		PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
		if (NeoForge.EVENT_BUS.post(event).isCanceled())
			return event.getCancellationResult();
		return stack.use(player.level(), player, hand).getResult();
	}

	/**
	 * The client side of using a hand on a block: RightClickBlock (cancelling it gives its result), then the
	 * block's use with the item, the block's use without one, and the item's use on the block, on the client level.
	 */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
		PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult);
		if (NeoForge.EVENT_BUS.post(event).isCanceled())
			return event.getCancellationResult();
		if (player.isSpectator())
			return InteractionResult.PASS;
		ItemStack stack = player.getItemInHand(hand);
		BlockState state = minecraft.level.getBlockState(hitResult.getBlockPos());
		boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
		if (!bypass) {
			ItemInteractionResult itemResult = state.useItemOn(stack, minecraft.level, player, hand, hitResult);
			if (itemResult.consumesAction())
				return itemResult.result();
			if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
				InteractionResult result = state.useWithoutItem(minecraft.level, player, hitResult);
				if (result.consumesAction())
					return result;
			}
		}
		if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) || event.getUseItem() == TriState.FALSE)
			return InteractionResult.PASS;
		return stack.useOn(new UseOnContext(player, hand, hitResult));
	}

	/** The use key went up while an item was in use: the server is told, then the client's player lets the item go. */
	public void releaseUsingItem(Player player) {
		minecraft.player.serverPlayer().connection.handlePlayerAction(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM, BlockPos.ZERO, Direction.DOWN);
		player.releaseUsingItem();
	}

	/** A menu button was pressed: the server's open menu with that id handles it. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		minecraft.player.serverPlayer().connection.handleContainerButtonClick(containerId, buttonId);
	}

	/** A slot was clicked in the open menu: the server's open menu with that id moves the items. */
	public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
		minecraft.player.serverPlayer().connection.handleContainerClick(containerId, slotId, mouseButton, clickType);
	}
}
