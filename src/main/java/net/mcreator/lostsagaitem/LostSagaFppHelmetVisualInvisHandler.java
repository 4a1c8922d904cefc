/*
 * Temporarily strips the local player's four vanilla armor slots and any Curios slots whose id
 * looks like a body or cosmetic slot, so they are not drawn while the first-person view shows a
 * skill animation or cast lock. The pre-render handler runs at lowest priority, copies each
 * non-empty stack into a SavedState and empties the slot. The post-render handler runs at highest
 * priority, takes that state out of SAVED and writes copies back. SAVED links the two events, and
 * the pre handler will not hide again for a player until the post handler has removed the entry.
 * Curios is reached only through reflection, so the code runs with or without that mod.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Hides the local player's armor and body cosmetic curios while rendering in
 * first person during a skill animation or cast lock, and restores them after
 * the render pass.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public final class LostSagaFppHelmetVisualInvisHandler {
	/**
	 * Keyed by the player object's identity; an entry exists only between a pre-render that hid
	 * something and the matching post-render.
	 */
	private static final Map<Player, SavedState> SAVED = new IdentityHashMap<>();

	private LostSagaFppHelmetVisualInvisHandler() {
	}

	/**
	 * True only for the client's own player in a first-person camera, with no screen or only the
	 * chat screen open, and only while one marker is set: the FirstPersonAnimation flag, a
	 * non-empty PlayerCurrentAnimation, either lock timer above zero, or an entry in the animation
	 * API's active map. Other players and third-person views are never hidden.
	 */
	private static boolean shouldHideBodySlotsVisualOnly(Player player) {
		if (player == null)
			return false;
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || player != mc.player)
			return false;
		if (!mc.options.getCameraType().isFirstPerson())
			return false;
		// Any other open screen, such as an inventory, keeps the armor visible.
		if (mc.screen != null && !(mc.screen instanceof ChatScreen))
			return false;

		CompoundTag data = player.getPersistentData();
		return data.getBoolean("FirstPersonAnimation") || !data.getString("PlayerCurrentAnimation").isEmpty()
				|| data.getInt("LsCastLockTimer") > 0 || data.getInt("LostSagaHardCastLockTicks") > 0
				|| LostSagaItemModPlayerAnimationAPI.active_animations.get(player) != null;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
		Player player = event.getEntity();
		if (!shouldHideBodySlotsVisualOnly(player))
			return;
		// Already hidden and not yet restored.
		if (SAVED.containsKey(player))
			return;

		// Vanilla slots are emptied before the Curios pass. If no slot held anything, the state is
		// dropped, so the post event finds no entry and restores nothing.
		SavedState state = new SavedState();
		hideVanillaArmorSlotVisualOnly(player, EquipmentSlot.HEAD, state);
		hideVanillaArmorSlotVisualOnly(player, EquipmentSlot.CHEST, state);
		hideVanillaArmorSlotVisualOnly(player, EquipmentSlot.LEGS, state);
		hideVanillaArmorSlotVisualOnly(player, EquipmentSlot.FEET, state);
		hideAllowedCuriosSlotsVisualOnly(player, state);

		if (state.hasAnything())
			SAVED.put(player, state);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
		Player player = event.getEntity();
		// The entry is removed rather than read, which lets the next frame's pre-render hide
		// again.
		SavedState state = SAVED.remove(player);
		if (state == null)
			return;

		for (SavedCustomStack saved : state.customStacks) {
			try {
				// Each Curios stack goes back through the handler object captured when it was
				// hidden. A failure on one slot is swallowed and the loop moves on to the rest. A
				// fresh copy is written, so the saved stack itself is never placed in the
				// inventory.
				Method setStackInSlot = findMethod(saved.stackHandler.getClass(), "setStackInSlot", int.class,
						ItemStack.class);
				setStackInSlot.invoke(saved.stackHandler, saved.slotIndex, saved.stack.copy());
			} catch (Throwable ignored) {
			}
		}
		// Vanilla armor is restored after the Curios stacks. For example, a helmet saved from HEAD
		// goes back into HEAD as a copy.
		for (Map.Entry<EquipmentSlot, ItemStack> entry : state.vanillaArmor.entrySet()) {
			player.setItemSlot(entry.getKey(), entry.getValue().copy());
		}
	}

	/**
	 * Empty slots are skipped, so only slots that actually change are recorded and later restored.
	 */
	private static void hideVanillaArmorSlotVisualOnly(Player player, EquipmentSlot slot, SavedState state) {
		ItemStack stack = player.getItemBySlot(slot);
		if (stack.isEmpty())
			return;
		state.vanillaArmor.put(slot, stack.copy());
		player.setItemSlot(slot, ItemStack.EMPTY);
	}

	/**
	 * Walks Curios through reflection. CuriosApi.getCuriosInventory gives an Optional inventory,
	 * and its getCurios map pairs slot ids with stacks handlers. Each handler's getStacks object
	 * exposes getSlots, getStackInSlot and setStackInSlot. Any reflective failure ends the whole
	 * pass silently, leaving the vanilla hiding in place.
	 */
	private static void hideAllowedCuriosSlotsVisualOnly(Player player, SavedState state) {
		try {
			Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
			Method getCuriosInventory = curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class);
			Object optionalObj = getCuriosInventory.invoke(null, player);
			if (!(optionalObj instanceof Optional<?> optional) || optional.isEmpty())
				return;
			Object curiosInventory = optional.get();
			Method getCurios = findMethod(curiosInventory.getClass(), "getCurios");
			Object curiosObj = getCurios.invoke(curiosInventory);
			if (!(curiosObj instanceof Map<?, ?> curiosMap))
				return;
			for (Map.Entry<?, ?> entry : curiosMap.entrySet()) {
				// Ids are lower-cased with the root locale, so a key like Head is judged by the
				// same rules as head.
				String slotId = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
				if (!isAllowedBodyCosmeticSlotId(slotId))
					continue;
				Object curiosStacksHandler = entry.getValue();
				if (curiosStacksHandler == null)
					continue;
				Method getStacks = findMethod(curiosStacksHandler.getClass(), "getStacks");
				Object stackHandler = getStacks.invoke(curiosStacksHandler);
				if (stackHandler == null)
					continue;
				Method getSlots = findMethod(stackHandler.getClass(), "getSlots");
				Method getStackInSlot = findMethod(stackHandler.getClass(), "getStackInSlot", int.class);
				Method setStackInSlot = findMethod(stackHandler.getClass(), "setStackInSlot", int.class, ItemStack.class);
				int slots = ((Number) getSlots.invoke(stackHandler)).intValue();
				for (int i = 0; i < slots; i++) {
					Object stackObj = getStackInSlot.invoke(stackHandler, i);
					if (!(stackObj instanceof ItemStack stack) || stack.isEmpty())
						continue;
					// The copy is recorded before the slot is cleared, so if clearing throws, the
					// stack is still in the state and the post event writes it back.
					state.customStacks.add(new SavedCustomStack(stackHandler, i, stack.copy()));
					setStackInSlot.invoke(stackHandler, i, ItemStack.EMPTY);
				}
			}
		} catch (ClassNotFoundException ignored) {
			// Curios is optional.
		} catch (Throwable ignored) {
			// API variants are safely ignored; vanilla armor path remains active.
		}
	}

	/**
	 * Exact names are checked first, then substrings. Some names pass only by equality because
	 * chest, leg, feet and foot are not in the substring list: chest matches, but chest_extra does
	 * not. The substring checks widen the set, so head_band passes via head and backpack passes
	 * via back.
	 */
	private static boolean isAllowedBodyCosmeticSlotId(String slotId) {
		return slotId.equals("helm") || slotId.equals("helmet") || slotId.equals("head") || slotId.equals("hat")
				|| slotId.equals("chest") || slotId.equals("chestplate") || slotId.equals("armor")
				|| slotId.equals("belt") || slotId.equals("legging") || slotId.equals("leggings")
				|| slotId.equals("legs") || slotId.equals("leg") || slotId.equals("boots") || slotId.equals("boot")
				|| slotId.equals("feet") || slotId.equals("foot") || slotId.equals("mask") || slotId.equals("necklace")
				|| slotId.equals("neck") || slotId.equals("back") || slotId.equals("wing") || slotId.equals("wings")
				|| slotId.equals("cape") || slotId.equals("cloak") || slotId.contains("helm")
				|| slotId.contains("helmet") || slotId.contains("head") || slotId.contains("hat")
				|| slotId.contains("chestplate") || slotId.contains("armor") || slotId.contains("belt")
				|| slotId.contains("legging") || slotId.contains("legs") || slotId.contains("boot")
				|| slotId.contains("mask") || slotId.contains("necklace") || slotId.contains("neck")
				|| slotId.contains("back") || slotId.contains("wing") || slotId.contains("cape")
				|| slotId.contains("cloak");
	}

	/**
	 * Searches declared methods up the superclass chain first, so non-public implementations are
	 * found. Then it tries the public methods of the interfaces the class declares directly, and
	 * finally the public lookup, whose NoSuchMethodException escapes to the caller. Each method
	 * found is made accessible so that invoking it does not fail on access checks.
	 */
	private static Method findMethod(Class<?> type, String name, Class<?>... params) throws NoSuchMethodException {
		Class<?> current = type;
		while (current != null) {
			try {
				Method method = current.getDeclaredMethod(name, params);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException ignored) {
				current = current.getSuperclass();
			}
		}
		for (Class<?> iface : type.getInterfaces()) {
			try {
				Method method = iface.getMethod(name, params);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException ignored) {
			}
		}
		Method method = type.getMethod(name, params);
		method.setAccessible(true);
		return method;
	}

	/**
	 * Holds everything hidden in one render pass for one player; hasAnything decides whether the
	 * state is kept at all.
	 */
	private static final class SavedState {
		private final EnumMap<EquipmentSlot, ItemStack> vanillaArmor = new EnumMap<>(EquipmentSlot.class);
		private final List<SavedCustomStack> customStacks = new ArrayList<>();

		private boolean hasAnything() {
			return !vanillaArmor.isEmpty() || !customStacks.isEmpty();
		}
	}

	/**
	 * Remembers the handler and slot index a Curios stack came from, plus a copy of the stack,
	 * because the same handler object is needed to put it back.
	 */
	private static final class SavedCustomStack {
		private final Object stackHandler;
		private final int slotIndex;
		private final ItemStack stack;

		private SavedCustomStack(Object stackHandler, int slotIndex, ItemStack stack) {
			this.stackHandler = stackHandler;
			this.slotIndex = slotIndex;
			this.stack = stack;
		}
	}
}
