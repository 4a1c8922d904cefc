package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.GearChestHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Gear ticket menu. The choices are the gear ticket pool, built from the registry on each side in
 * the same order, so a button id is a choice index. Choosing takes one gear ticket and gives the
 * chosen gear.
 */
public class TicketGearMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	private final List<Item> choices = GearChestHandler.getGearTicketChoicePool();

	public TicketGearMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		this(LostSagaItemModMenus.TICKET_GEAR.get(), id, inv, extraData);
	}

	protected TicketGearMenu(MenuType<?> type, int id, Inventory inv, FriendlyByteBuf extraData) {
		super(type, id);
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

	public List<Item> getChoices() {
		return this.choices;
	}

	/**
	 * An index out of range gives an empty stack.
	 */
	public ItemStack getChoiceStack(int index) {
		if (index < 0 || index >= this.choices.size())
			return ItemStack.EMPTY;
		return new ItemStack(this.choices.get(index));
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id < 0 || id >= this.choices.size() || player.level().isClientSide())
			return false;
		// Creative players keep their ticket; everyone else needs one to spend.
		if (!player.isCreative() && !consumeTicket(player))
			return false;
		ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(this.choices.get(id)));
		// One ticket gives one gear, so the menu closes.
		player.closeContainer();
		return true;
	}

	/**
	 * Takes one ticket from the first inventory slot that holds one.
	 */
	private static boolean consumeTicket(Player player) {
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(LostSagaItemModItems.GEAR_TICKET.get())) {
				stack.shrink(1);
				inventory.setChanged();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public Map<Integer, Slot> getSlots() {
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}
}
