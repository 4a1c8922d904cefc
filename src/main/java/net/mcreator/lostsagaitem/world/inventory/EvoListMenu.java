/*
 * Holds only the opening player, that player's level and an optional block position for its
 * screen; it stores no items, so shift-clicking and slot lookup give empty results.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Read-only evolution item list. It has no slots; EvolutionTableGUIScreen builds it on the client
 * alone, with no extra data.
 */
public class EvoListMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	/**
	 * Free-form key-value state handed out through getMenuState; this class never reads or writes
	 * it itself.
	 */
	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private final Map<Integer, Slot> customSlots = new HashMap<>();

	public EvoListMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.EVO_LIST.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// Without extra data x, y and z stay 0.
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
	}

	/**
	 * No block or distance check is made, so the menu stays open until the player closes it.
	 */
	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	/**
	 * Nothing can move because the menu has no slots.
	 */
	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		return ItemStack.EMPTY;
	}

	/**
	 * customSlots is never filled, so callers get an empty read-only view.
	 */
	@Override
	public Map<Integer, Slot> getSlots() {
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}
}
