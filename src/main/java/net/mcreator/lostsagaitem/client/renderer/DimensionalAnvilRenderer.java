/*
 * Draws items lying on top of the dimensional anvil block entity, turned to match the block's
 * horizontal facing. The item in slot 0 goes on one side. The other side shows the slot 1 item if
 * it has a positive card value, or otherwise a shard when the stored shard count is above zero. A
 * static handler on the client mod event bus registers this renderer for the anvil block entity
 * type.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.DimensionalAnvilLogic;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlockEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.items.IItemHandler;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class DimensionalAnvilRenderer implements BlockEntityRenderer<BlockEntity> {

	/**
	 * The renderer keeps no state, so the context is not used.
	 */
	public DimensionalAnvilRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(BlockEntity be, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
			int combinedOverlay) {
		// With no level there is no capability to query and no level to pass to the item renderer,
		// so nothing is drawn.
		if (be.getLevel() == null) {
			return;
		}

		// Slots are read through the block item handler capability with a null side; if the block
		// exposes none, nothing is drawn.
		IItemHandler handler = be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), null);
		if (handler == null) {
			return;
		}

		Direction facing = getFacing(be);
		// A missing "StoredShards" key reads as 0, so no shard is shown.
		int storedShards = be.getPersistentData().getInt("StoredShards");

		ItemStack gear = handler.getStackInSlot(0);
		if (!gear.isEmpty()) {
			// Gear item on one side of the anvil top.
			renderTopItem(be, poseStack, buffer, combinedLight, combinedOverlay, gear, facing,
					-0.18D, 0.00D, 1.022D, 0.34F);
		}

		ItemStack chip = handler.getStackInSlot(1);
		// A chip whose card value is 0 or less is not drawn, and the branch below may show a shard
		// in its place.
		if (!chip.isEmpty() && DimensionalAnvilLogic.getCardValue(chip) > 0) {
			// Chip beside the gear at the same height.
			renderTopItem(be, poseStack, buffer, combinedLight, combinedOverlay, chip, facing,
					0.18D, 0.00D, 1.022D, 0.26F);
		} else if (storedShards > 0) {
			// Otherwise show a shard in that spot while shards are stored.
			ItemStack displayShard = new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get());
			renderTopItem(be, poseStack, buffer, combinedLight, combinedOverlay, displayShard, facing,
					0.18D, 0.00D, 1.022D, 0.26F);
		}
	}

	/**
	 * Blocks without a horizontal facing property are treated as facing north.
	 */
	private static Direction getFacing(BlockEntity be) {
		BlockState state = be.getBlockState();
		if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
			return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		}
		return Direction.NORTH;
	}

	private static float getYRotation(Direction facing) {
		// Maps the facing to a yaw in degrees so each item's local offsets turn with the block; up
		// and down fall to the default of 0.
		return switch (facing) {
			case SOUTH -> 180.0F;
			case WEST -> 90.0F;
			case EAST -> -90.0F;
			case NORTH -> 0.0F;
			default -> 0.0F;
		};
	}

	private static void renderTopItem(BlockEntity be, PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
			int combinedOverlay, ItemStack stack, Direction facing, double localX, double localZ, double y, float scale) {
		poseStack.pushPose();
		// Items are placed relative to the block centre, and a y of 1.022 sits just above y = 1,
		// the top of a full block.
		poseStack.translate(0.5D, y, 0.5D);
		poseStack.mulPose(Axis.YP.rotationDegrees(getYRotation(facing)));
		// localX/localZ are relative to the block facing after this rotation.
		poseStack.translate(localX, 0.0D, localZ);

		// Lay the item flat on the top face.
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(0.0F));
		poseStack.scale(scale, scale, scale);
		// Draws the stack in the FIXED display context with seed 0, using the block's packed light
		// and overlay.
		Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, combinedLight, combinedOverlay,
				poseStack, buffer, be.getLevel(), 0);
		// Popping restores the pose, so the next item starts again from the block origin instead
		// of from this item's transforms.
		poseStack.popPose();
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each anvil block entity gets a renderer made through the constructor reference.
		event.registerBlockEntityRenderer(LostSagaItemModBlockEntities.DIMENSIONAL_ANVIL.get(), DimensionalAnvilRenderer::new);
	}
}
