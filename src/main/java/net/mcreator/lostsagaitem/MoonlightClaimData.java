/*
 * Keeps fishing loot waiting to be claimed as a list of serialized item stacks in the player's
 * persistent NBT, capped at 45 entries. addLoot appends a copy of a stack. The count and
 * first-stack queries re-parse the whole list on every call. claimOne takes one item from the
 * first non-empty stack, rewrites the list without emptied entries and throws that item out in
 * front of the player.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class MoonlightClaimData {
	private MoonlightClaimData() {}

	public static final String KEY_CLAIM_ITEMS = "LsMoonlight_ClaimItems";
	/**
	 * The cap counts list entries, not items, and a single entry can hold a full stack.
	 */
	public static final int MAX_CLAIM_STACKS = 45;

	public static boolean addLoot(Player player, ItemStack stack) {
		if (player == null || stack == null || stack.isEmpty()) return false;

		// Type id 10 selects compound entries, and a missing key yields an empty list.
		ListTag list = player.getPersistentData().getList(KEY_CLAIM_ITEMS, 10);
		if (list.size() >= MAX_CLAIM_STACKS) return false;

		ItemStack copy = stack.copy();
		CompoundTag entry = new CompoundTag();
		entry.put("Stack", copy.saveOptional(player.registryAccess()));
		list.add(entry);
		// The list is written back because it may have been newly created by getList.
		player.getPersistentData().put(KEY_CLAIM_ITEMS, list);
		return true;
	}

	public static int getClaimCount(Player player) {
		if (player == null) return 0;

		int total = 0;
		ListTag list = player.getPersistentData().getList(KEY_CLAIM_ITEMS, 10);
		for (int i = 0; i < list.size(); i++) {
			ItemStack stack = ItemStack.parseOptional(player.registryAccess(), list.getCompound(i).getCompound("Stack"));
			// Each non-empty entry adds its count, with a minimum of 1. For example, entries of 3
			// and 5 give 8.
			if (!stack.isEmpty()) total += Math.max(1, stack.getCount());
		}
		return Math.max(0, total);
	}

	public static boolean hasClaim(Player player) {
		return getClaimCount(player) > 0;
	}

	public static ItemStack getFirstClaimStack(Player player) {
		if (player == null) return ItemStack.EMPTY;
		ListTag list = player.getPersistentData().getList(KEY_CLAIM_ITEMS, 10);
		for (int i = 0; i < list.size(); i++) {
			ItemStack stack = ItemStack.parseOptional(player.registryAccess(), list.getCompound(i).getCompound("Stack"));
			if (!stack.isEmpty()) return stack;
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Claims one item from the first stored stack and spawns it in the world like a thrown item.
	 */
	public static boolean claimOne(ServerPlayer player) {
		if (player == null) return false;
		ListTag oldList = player.getPersistentData().getList(KEY_CLAIM_ITEMS, 10);
		if (oldList.isEmpty()) return false;

		// Rebuilding the list also drops any entries that parse as empty.
		ListTag newList = new ListTag();
		ItemStack drop = ItemStack.EMPTY;
		boolean consumedOne = false;

		for (int i = 0; i < oldList.size(); i++) {
			ItemStack stack = ItemStack.parseOptional(player.registryAccess(), oldList.getCompound(i).getCompound("Stack"));
			if (stack.isEmpty()) continue;

			// Only the first non-empty stack loses an item. For example, [1 cod, 4 salmon] drops
			// the cod and saves [4 salmon].
			if (!consumedOne) {
				drop = stack.copy();
				drop.setCount(1);
				stack.shrink(1);
				consumedOne = true;
			}

			if (!stack.isEmpty()) {
				CompoundTag entry = new CompoundTag();
				entry.put("Stack", stack.saveOptional(player.registryAccess()));
				newList.add(entry);
			}
		}

		// The list is saved before the drop check, so the compacted list is stored even when
		// nothing is dropped.
		player.getPersistentData().put(KEY_CLAIM_ITEMS, newList);
		if (drop.isEmpty()) return false;

		// The item spawns 0.55 blocks ahead horizontally and 0.85 above the feet. It moves 0.23
		// along the look direction and 0.18 upward, and the look's vertical part is ignored.
		Vec3 look = player.getLookAngle();
		double sx = player.getX() + look.x * 0.55;
		double sy = player.getY() + 0.85;
		double sz = player.getZ() + look.z * 0.55;

		ItemEntity itemEntity = new ItemEntity(player.level(), sx, sy, sz, drop);
		itemEntity.setDeltaMovement(look.x * 0.23, 0.18, look.z * 0.23);
		player.level().addFreshEntity(itemEntity);
		player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.45F, 1.25F);
		return true;
	}
}
