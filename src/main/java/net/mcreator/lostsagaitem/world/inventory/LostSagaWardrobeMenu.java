package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.mcreator.lostsagaitem.GlobalKeybindSwapHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.SlotItemHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Gear set wardrobe: the player's set-indexed Curios slots, three per set (armor slot_asd, helm
 * slot_ad, cloak slot_as) for sets 1 to 10 at menu indices 0-29, then the player inventory (30-56
 * main, 57-65 hotbar). Sets not unlocked yet get LockedSlots.
 */
public class LostSagaWardrobeMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	private static final int SET_COUNT = 10;
	private static final String[] SET_SLOT_IDS = {"slot_asd", "slot_ad", "slot_as"};

	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	/**
	 * The opener carries the page in y.
	 */
	public int x, y, z;
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	private final SimpleContainer lockedContainer = new SimpleContainer(SET_COUNT * SET_SLOT_IDS.length);

	public LostSagaWardrobeMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.LOST_SAGA_WARDROBE.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}

		int unlocked = GlobalKeybindSwapHandler.getUnlockedSetCount(this.entity);
		for (int set = 0; set < SET_COUNT; set++) {
			// Sets 1-5 in the left column, 6-10 in the right one, as the screen draws them.
			int slotX = set / 5 == 0 ? 26 : 108;
			int slotY = 15 + (set % 5) * 19;
			for (int type = 0; type < SET_SLOT_IDS.length; type++) {
				int index = set * SET_SLOT_IDS.length + type;
				String slotId = SET_SLOT_IDS[type];
				Optional<ICurioStacksHandler> handler = CuriosApi.getCuriosInventory(this.entity).flatMap(curios -> curios.getStacksHandler(slotId));
				Slot slot;
				if (set < unlocked && handler.isPresent() && set < handler.get().getSlots()) {
					slot = new SlotItemHandler(handler.get().getStacks(), set, slotX + type * 18, slotY) {
						@Override
						public boolean mayPlace(ItemStack stack) {
							// Each slot takes only items tagged for its Curios slot type.
							return stack.getTags().anyMatch(tag -> tag.location().getPath().equals(slotId));
						}
					};
				} else {
					slot = new LockedSlot(this.lockedContainer, index, slotX + type * 18, slotY);
				}
				this.customSlots.put(index, this.addSlot(slot));
			}
		}

		for (int si = 0; si < 3; ++si)
			for (int sj = 0; sj < 9; ++sj)
				this.addSlot(new Slot(inv, sj + (si + 1) * 9, 8 + sj * 18, 118 + si * 18));
		for (int si = 0; si < 9; ++si)
			this.addSlot(new Slot(inv, si, 8 + si * 18, 176));
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		int setSlots = SET_COUNT * SET_SLOT_IDS.length;
		ItemStack itemstack = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stackInSlot = slot.getItem();
			itemstack = stackInSlot.copy();
			if (index < setSlots) {
				if (!this.moveItemStackTo(stackInSlot, setSlots, this.slots.size(), true)) return ItemStack.EMPTY;
			} else if (!this.moveItemStackTo(stackInSlot, 0, setSlots, false)) {
				// Items no set slot takes move between the main inventory and the hotbar.
				if (index < setSlots + 27) {
					if (!this.moveItemStackTo(stackInSlot, setSlots + 27, this.slots.size(), false)) return ItemStack.EMPTY;
				} else if (!this.moveItemStackTo(stackInSlot, setSlots, setSlots + 27, false)) {
					return ItemStack.EMPTY;
				}
			}
			if (stackInSlot.isEmpty()) slot.set(ItemStack.EMPTY);
			else slot.setChanged();
		}
		return itemstack;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public Map<Integer, Slot> getSlots() {
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}

	/**
	 * A set slot that is not unlocked: nothing can be placed in it or taken from it.
	 */
	public static class LockedSlot extends Slot {
		public LockedSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}
	}
}
