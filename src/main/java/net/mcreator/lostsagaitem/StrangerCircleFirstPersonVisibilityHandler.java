/*
 * Client-side handler that hides first-person visuals while the stranger laser is active, meaning
 * the camera is first person and the player has the new_stranger_laser effect, is using the
 * stranger book, or holds the use key without sneaking with the book in the main hand. During that
 * state the off-hand render is cancelled. On each of the local player's ticks, stranger circle
 * item displays within 8 blocks are shrunk to zero and made invisible, or otherwise restored to a
 * 0.95 scale.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
class StrangerCircleFirstPersonVisibilityHandler {
	/**
	 * Yields an empty Optional if the effect id is not in the registry, which the caller turns
	 * into false.
	 */
	private static Optional<Holder.Reference<MobEffect>> getNewStrangerLaserHolder() {
		return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_stranger_laser"));
	}

	private static boolean isStrangerCircleDisplay(Display.ItemDisplay display) {
		if (display == null)
			return false;
		// The entity tag check comes first; the full NBT save below only runs for displays without
		// that tag.
		if (display.getTags().contains("lost_saga_stranger_circle_portal"))
			return true;
		CompoundTag tag = new CompoundTag();
		display.saveWithoutId(tag);
		// Type 10 is the compound tag type, so a display whose "item" entry is missing or not a
		// compound is rejected.
		if (!tag.contains("item", 10))
			return false;
		CompoundTag itemTag = tag.getCompound("item");
		String itemId = itemTag.getString("id");
		return "lost_saga_item:stranger_circle".equals(itemId);
	}

	private static void setCircleScale(Display.ItemDisplay display, float scale, boolean invisible) {
		CompoundTag tag = new CompoundTag();
		display.saveWithoutId(tag);
		// Reusing the saved transformation keeps its other entries; only the scale list is
		// replaced.
		CompoundTag trans = tag.contains("transformation") ? tag.getCompound("transformation") : new CompoundTag();
		net.minecraft.nbt.ListTag scaleList = new net.minecraft.nbt.ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		trans.put("scale", scaleList);
		tag.put("transformation", trans);
		// Loading the edited tag is what applies the new scale to the entity.
		display.load(tag);
		display.setInvisible(invisible);
	}

	private static boolean isFirstPersonStrangerLaserActive(Minecraft minecraft, Player player) {
		if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON)
			return false;
		boolean effectActive = getNewStrangerLaserHolder().map(player::hasEffect).orElse(false);
		boolean activelyUsingBook = player.isUsingItem() && player.getUseItem().getItem() == LostSagaItemModItems.STRANGER_BOOK.get();
		// Reads the raw key state, so this can be true before the item use has actually begun.
		boolean localRightClickHeld = minecraft.options.keyUse.isDown() && !player.isShiftKeyDown()
				&& player.getMainHandItem().getItem() == LostSagaItemModItems.STRANGER_BOOK.get();
		return effectActive || activelyUsingBook || localRightClickHeld;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
	public static void onRenderHand(RenderHandEvent event) {
		Minecraft minecraft = Minecraft.getInstance();
		Player player = minecraft.player;
		if (player == null)
			return;
		// Only hide the off-hand; the main hand is always rendered.
		if (event.getHand() != InteractionHand.OFF_HAND)
			return;
		if (isFirstPersonStrangerLaserActive(minecraft, player)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onClientPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity()instanceof Player player))
			return;
		Minecraft minecraft = Minecraft.getInstance();
		// React only to the local player's own tick.
		if (minecraft.player == null || minecraft.level == null || minecraft.player != player)
			return;
		boolean fppLaser = isFirstPersonStrangerLaserActive(minecraft, player);
		// Grows the box by 8 blocks on every side.
		AABB nearby = player.getBoundingBox().inflate(8.0);
		for (Display.ItemDisplay display : minecraft.level.getEntitiesOfClass(Display.ItemDisplay.class, nearby)) {
			if (!isStrangerCircleDisplay(display))
				continue;
			if (fppLaser) {
				setCircleScale(display, 0.0f, true);
			} else {
				// Resets to a fixed 0.95 whatever scale the display had before, on every tick that
				// the laser is inactive.
				setCircleScale(display, 0.95f, false);
			}
		}
	}
}
