/*
 * Runs on the server to drive a Fresut display item from game-bus events. A left click that
 * attacks an entity or starts hitting a block, made with the display item or the legacy weapon in
 * the main hand, calls playShootAnimation. That method writes shot state into the player's
 * persistent NBT, runs Lsfresutshoot2Procedure and plays a sound. After every player tick, while
 * FresutAimTimer or FresutHatAimTimer is positive, forceLockedDisplay writes a new display stack
 * into the locked hotbar slot, selects that slot and gives back whatever was there. Tossing the
 * display while aiming is cancelled. The aim timers and locked-slot keys are only read in this
 * class, never written.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.procedures.Lsfresutshoot2Procedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FresutDisplayHandler {
	private static final String FRESUT_DISPLAY_ID = "lost_saga_item:fresut_display";
	private static final String FRESUT_WEAPON_ID = "lost_saga_item:fresut_wp";
	private static final String FRESUT_LEGACY_WEAPON_ID = "lost_saga_item:fresut_weapon";

	private FresutDisplayHandler() {
	}

	/**
	 * Matches the display item and the legacy weapon id. The current weapon (fresut_wp) is left to
	 * FresutWeaponHandler, whose own left shot plays the animation. Null or empty stacks never match.
	 */
	private static boolean isFresutDisplay(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		// The registry key in string form is "namespace:path", which is the format of the
		// constants it is compared with.
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		return FRESUT_DISPLAY_ID.equals(id) || FRESUT_LEGACY_WEAPON_ID.equals(id);
	}

	public static void playShootAnimation(ServerPlayer player) {
		if (player == null || player.level().isClientSide()) {
			return;
		}

		CompoundTag data = player.getPersistentData();
		try {
			// getInt returns 0 for a missing key, so a player with no stored anim state still
			// counts as not -1 and goes through LsstopProcedure. Any exception it throws is
			// swallowed so the shot still goes ahead.
			if (data.getInt("FresutWeaponAnimState") != -1) {
				LsstopProcedure.execute(player);
			}
		} catch (Exception ignored) {
		}

		data.putBoolean("FresutWeaponHolding", true);
		// Records the selected hotbar slot and copies ActiveLostSagaSlot and LsLastSkillCastTime
		// into Fresut-specific keys.
		data.putInt("FresutWeaponLastSlot", player.getInventory().selected);
		data.putInt("FresutWeaponLastSet", data.getInt("ActiveLostSagaSlot"));
		data.putLong("FresutWeaponLastSkillCastTime", data.getLong("LsLastSkillCastTime"));
		data.putInt("FresutWeaponState", 0);
		data.putInt("FresutWeaponAnimState", 1);
		data.remove("FresutWeaponAnimRefresh");
		// The counters are set before Lsfresutshoot2Procedure runs, so the procedure sees the new
		// shot state.
		data.putInt("FresutWeaponLAnimTimer", 7);
		data.putInt("FresutWeaponLClickDelay", 5);
		data.putInt("FresutWeaponShoot2Lock", 7);
		Lsfresutshoot2Procedure.execute(player);

		if (player.level() instanceof ServerLevel world) {
			// A null player argument sends the sound to every nearby player, the shooter included,
			// at volume 0.55 and pitch 2.0.
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.55F, 2.0F);
		}
	}

	public static ItemStack createDisplayStack() {
		Optional<Item> display = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(FRESUT_DISPLAY_ID));
		if (display.isPresent()) {
			return new ItemStack(display.get());
		}
		// Used only when fresut_display is not registered. The weapon item then takes its place.
		return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(FRESUT_WEAPON_ID)));
	}

	private static boolean isFresutAimActive(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		return data.getInt("FresutAimTimer") > 0 || data.getInt("FresutHatAimTimer") > 0;
	}

	private static int getLockedSlot(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// The hat timer takes precedence. If both timers are positive, FresutHatLockedSlot is
		// used.
		if (data.getInt("FresutHatAimTimer") > 0) {
			return data.getInt("FresutHatLockedSlot");
		}
		return data.getInt("FresutLockedSlot");
	}

	// While aiming, keeps the display item in the locked hotbar slot and selected
	private static void forceLockedDisplay(ServerPlayer player) {
		if (player == null || player.level().isClientSide() || !isFresutAimActive(player)) {
			return;
		}

		int slot = getLockedSlot(player);
		// The slot is checked against the main item list. A missing key reads as 0, so the first
		// hotbar slot is locked.
		if (slot < 0 || slot >= player.getInventory().items.size()) {
			return;
		}

		// A fresh stack replaces the slot on every call; an item swapped in is given back.
		// broadcastChanges pushes the change to the client.
		ItemStack display = createDisplayStack();
		ItemStack current = player.getInventory().getItem(slot);
		player.getInventory().setItem(slot, display);
		returnSwappedItem(player, slot, current, display);
		// The packet is sent only when the selection actually changes, which avoids one packet per
		// tick.
		if (player.getInventory().selected != slot) {
			player.getInventory().selected = slot;
			player.connection.send(new ClientboundSetCarriedItemPacket(slot));
		}
		player.setItemInHand(InteractionHand.MAIN_HAND, display);
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Puts a stack that was swapped into the locked slot where the display went: onto the cursor,
	 * into the slot the display was moved to, or else back into the inventory. The display itself
	 * is left alone.
	 */
	public static void returnSwappedItem(ServerPlayer player, int lockedSlot, ItemStack stack, ItemStack display) {
		// In the usual tick the slot already held an identical display, so there is nothing to
		// give back.
		if (ItemStack.isSameItemSameComponents(stack, display)) {
			return;
		}
		// If the player is carrying the display on the cursor in a menu, the stack taken from the
		// slot goes onto the cursor instead.
		if (ItemStack.isSameItemSameComponents(player.containerMenu.getCarried(), display)) {
			player.containerMenu.setCarried(stack);
			return;
		}
		Inventory inv = player.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) {
			// The locked slot is skipped because it now holds the new display.
			if (i != lockedSlot && ItemStack.isSameItemSameComponents(inv.getItem(i), display)) {
				inv.setItem(i, stack);
				return;
			}
		}
		// An empty slot gives back nothing.
		if (!stack.isEmpty()) {
			inv.placeItemBackInInventory(stack);
		}
	}

	private static void playIfDisplay(Player player) {
		if (!(player instanceof ServerPlayer sp) || !isFresutDisplay(sp.getItemInHand(InteractionHand.MAIN_HAND))) {
			return;
		}
		playShootAnimation(sp);
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		playIfDisplay(event.getEntity());
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		// Only START counts, so holding attack on a block fires one shot and not one per mining
		// progress event.
		if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
			return;
		}
		playIfDisplay(event.getEntity());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onItemToss(ItemTossEvent event) {
		// isSameItem ignores components, so any stack of the display item matches.
		if (!(event.getPlayer() instanceof ServerPlayer player) || !isFresutAimActive(player)
				|| !ItemStack.isSameItem(event.getEntity().getItem(), createDisplayStack())) {
			return;
		}

		// Cancelling and discarding the dropped entity removes it from the world.
		// forceLockedDisplay then refills the slot at once instead of waiting for the next tick.
		event.setCanceled(true);
		event.getEntity().discard();
		forceLockedDisplay(player);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Post-tick events also fire for client players, which are skipped here.
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		forceLockedDisplay(player);
	}
}
