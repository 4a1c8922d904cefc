/*
 * Gives each player one guide book on their first login and records this with a boolean in the
 * player's persistent data. The flag is copied onto the new player entity on clone, so later
 * logins do not give the book again.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "lost_saga_item")
public class GuideBookFirstLoginHandler {
	private static final String GUIDE_BOOK_GIVEN_KEY = "LS_GuideBookGiven";
	/**
	 * Tried in order; the first id found in the item registry is the one given.
	 */
	private static final ResourceLocation[] GUIDE_BOOK_IDS = {
			ResourceLocation.parse("lost_saga_item:guide_book_item"),
			ResourceLocation.parse("lost_saga_item:guide_book")
	};

	@SubscribeEvent
	public static void onFirstLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean(GUIDE_BOOK_GIVEN_KEY)) {
			return;
		}

		Optional<Item> guideBook = Optional.empty();
		for (ResourceLocation id : GUIDE_BOOK_IDS) {
			guideBook = BuiltInRegistries.ITEM.getOptional(id);
			if (guideBook.isPresent()) {
				break;
			}
		}

		// If neither item is registered, the flag stays unset, so a later login tries again.
		if (guideBook.isEmpty()) {
			return;
		}

		// The flag is written before the item is given.
		data.putBoolean(GUIDE_BOOK_GIVEN_KEY, true);
		ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(guideBook.get(), 1));
		player.displayClientMessage(Component.literal("§aYou received a Lost Saga Guide Book!"), false);
	}

	/**
	 * The flag is copied from the old entity to the new one so the one-time gift still counts
	 * after a clone.
	 */
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		CompoundTag oldData = event.getOriginal().getPersistentData();
		CompoundTag newData = event.getEntity().getPersistentData();
		if (oldData.getBoolean(GUIDE_BOOK_GIVEN_KEY)) {
			newData.putBoolean(GUIDE_BOOK_GIVEN_KEY, true);
		}
	}
}
