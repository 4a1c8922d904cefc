/*
 * Grows a mining counter stored on an equipped Curios drill helm and, past set thresholds, breaks
 * extra pickaxe-mineable blocks around each block the player breaks on the server. onBlockBreak
 * checks the player, the held pickaxe, the active helm and the block's tag, increments the counter
 * in the helm's custom data, picks an area size and calls mineArea inside a thread-local guard.
 * onTooltip reads the same "DrillBlocks" value to show tier progress.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber
public class DrillHelmHandler {
	/**
	 * True only while mineArea runs; any break event reaching onBlockBreak on the same thread then
	 * returns at once, so no nested area mining or extra counting happens.
	 */
	private static final ThreadLocal<Boolean> isAoEMining = ThreadLocal.withInitial(() -> false);

	@SubscribeEvent
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		if (isAoEMining.get())
			return;

		Player player = event.getPlayer();
		if (player == null || player.level().isClientSide())
			return;

		ItemStack handStack = player.getMainHandItem();
		if (!(handStack.getItem() instanceof PickaxeItem))
			return;

		// NOTE: We look directly for the Item, not via Tag!
		Optional<SlotResult> slotResult = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRILL_HELM.get());
		if (slotResult.isEmpty())
			return;

		ItemStack helmStack = slotResult.get().stack();

		BlockState state = event.getState();
		if (!state.is(BlockTags.MINEABLE_WITH_PICKAXE))
			return;

		// A missing component or key reads as 0, so the first qualifying break stores 1. copyTag
		// yields a separate tag, so the change only sticks once it is written back with set.
		CustomData customData = helmStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		int blocksDestroyed = tag.getInt("DrillBlocks");
		blocksDestroyed++;
		tag.putInt("DrillBlocks", blocksDestroyed);
		helmStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

		int radius = 0;
		boolean is2x2 = false;

		// Tiers are tested from highest down: 150 blocks gives radius 1 (3x3), 10 to 99 gives the
		// 2x2 flag, and below 10 nothing extra is mined.
		if (blocksDestroyed >= 1000)
			radius = 2;
		else if (blocksDestroyed >= 100)
			radius = 1;
		else if (blocksDestroyed >= 10)
			is2x2 = true;

		if (radius > 0 || is2x2) {
			isAoEMining.set(true);
			mineArea((ServerLevel) player.level(), player, event.getPos(), handStack, radius, is2x2);
			isAoEMining.set(false);
		}
	}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (stack.getItem() == LostSagaItemModItems.DRILL_HELM.get()) {
			CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
			int blocks = customData.copyTag().getInt("DrillBlocks");

			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("Empower your Pickaxe by mining!").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
			// These thresholds and colours mirror the tier checks in onBlockBreak and must be
			// changed together.
			ChatFormatting t1Color = blocks >= 10 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY;
			ChatFormatting t2Color = blocks >= 100 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY;
			ChatFormatting t3Color = blocks >= 1000 ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY;
			event.getToolTip().add(Component.literal("▶ 10 Blocks = 2x2 Area").withStyle(t1Color));
			event.getToolTip().add(Component.literal("▶ 100 Blocks = 3x3 Area").withStyle(t2Color));
			event.getToolTip().add(Component.literal("▶ 1000 Blocks = 5x5 Area").withStyle(t3Color));
			event.getToolTip().add(Component.literal(""));
			event.getToolTip().add(Component.literal("Blocks Destroyed: " + blocks + " / 1000").withStyle(ChatFormatting.YELLOW));
		}
	}

	private static void mineArea(ServerLevel level, Player player, BlockPos center, ItemStack tool, int radius, boolean is2x2) {
		// The nearest facing picks the plane: UP or DOWN mines in X/Z, NORTH or SOUTH in X/Y, and
		// otherwise in Z/Y. The unused axis stays at 0..0, so only one layer is cut.
		Direction lookDir = Direction.orderedByNearest(player)[0];
		int minX = 0, maxX = 0;
		int minY = 0, maxY = 0;
		int minZ = 0, maxZ = 0;
		// The 2x2 case spans offsets 0..1 on both axes, leaving the broken block at a corner. A
		// radius r spans -r..r instead, centred on it, so r=2 gives 5x5.
		if (is2x2) {
			if (lookDir == Direction.UP || lookDir == Direction.DOWN) {
				minX = 0;
				maxX = 1;
				minZ = 0;
				maxZ = 1;
			} else if (lookDir == Direction.NORTH || lookDir == Direction.SOUTH) {
				minX = 0;
				maxX = 1;
				minY = 0;
				maxY = 1;
			} else {
				minZ = 0;
				maxZ = 1;
				minY = 0;
				maxY = 1;
			}
		} else {
			if (lookDir == Direction.UP || lookDir == Direction.DOWN) {
				minX = -radius;
				maxX = radius;
				minZ = -radius;
				maxZ = radius;
			} else if (lookDir == Direction.NORTH || lookDir == Direction.SOUTH) {
				minX = -radius;
				maxX = radius;
				minY = -radius;
				maxY = radius;
			} else {
				minZ = -radius;
				maxZ = radius;
				minY = -radius;
				maxY = radius;
			}
		}
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					// The centre block was already broken by the original event.
					if (x == 0 && y == 0 && z == 0)
						continue;
					BlockPos targetPos = center.offset(x, y, z);
					BlockState targetState = level.getBlockState(targetPos);
					// Skips air, unbreakable blocks (negative destroy speed), blocks outside the
					// pickaxe tag and blocks this tool would not drop.
					if (!targetState.isAir() && targetState.getDestroySpeed(level, targetPos) >= 0.0f && targetState.is(BlockTags.MINEABLE_WITH_PICKAXE) && tool.isCorrectToolForDrops(targetState)) {
						level.destroyBlock(targetPos, true, player);
						// Each extra block costs one durability. Once the tool breaks and its
						// stack is empty, the loop stops.
						tool.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
						if (tool.isEmpty())
							return;
					}
				}
			}
		}
	}
}
