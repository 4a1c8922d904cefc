package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.GearChestHandler;
import net.mcreator.lostsagaitem.MedalChestHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Result menu of the gear chest, medal chest, gear mixer and daily gift. The last roll is read from
 * the player's LS_GACHA_* persistent data and reaches the client through data slots. Button 99
 * rolls again from another chest of the same kind.
 */
public class GachaGearMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	private static final int USE_AGAIN_BUTTON = 99;
	private static final int REWARD_TYPE_MEDAL = 1;

	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	/**
	 * In data slot order: reward item id, count, plus, type, mixer pool type, can-use-again flag.
	 */
	private final int[] rewardData = new int[6];

	public GachaGearMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.GACHA_GEAR.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// The openers pass no extra data, so x, y and z stay 0.
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
		// Runs on both sides. The client values are replaced by the server's at the first sync.
		this.refreshFromPlayerData();
		for (int i = 0; i < this.rewardData.length; i++) {
			final int index = i;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return GachaGearMenu.this.rewardData[index];
				}

				@Override
				public void set(int value) {
					GachaGearMenu.this.rewardData[index] = value;
				}
			});
		}
	}

	/**
	 * Reads the roll the handlers wrote. A missing key reads as 0.
	 */
	public void refreshFromPlayerData() {
		CompoundTag data = this.entity.getPersistentData();
		this.rewardData[0] = data.getInt("LS_GACHA_REWARD_ITEM_ID");
		this.rewardData[1] = data.getInt("LS_GACHA_REWARD_COUNT");
		this.rewardData[2] = data.getInt("LS_GACHA_REWARD_PLUS");
		this.rewardData[3] = data.getInt("LS_GACHA_REWARD_TYPE");
		this.rewardData[4] = data.getInt("LS_GACHA_POOL_TYPE");
		this.rewardData[5] = data.getInt("LS_GACHA_CAN_USE_AGAIN");
	}

	public int getRewardItemId() {
		return this.rewardData[0];
	}

	public int getRewardCount() {
		return this.rewardData[1];
	}

	public int getRewardPlus() {
		return this.rewardData[2];
	}

	public int getRewardType() {
		return this.rewardData[3];
	}

	public int getMixerPoolType() {
		return this.rewardData[4];
	}

	public boolean canUseAgain() {
		return this.rewardData[5] == 1;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id != USE_AGAIN_BUTTON || !(player instanceof ServerPlayer serverPlayer))
			return false;
		// A medal roll opens another medal chest and anything else another gear chest; each
		// handler refuses when the remembered chest is not its own or none is left. Both refresh
		// this menu after a new roll.
		boolean rolled = this.getRewardType() == REWARD_TYPE_MEDAL ? MedalChestHandler.useAgain(serverPlayer, this) : GearChestHandler.useAgain(serverPlayer, this);
		if (rolled)
			this.broadcastChanges();
		return rolled;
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
