/*
 * Registers the mod's menu types under the "lost_saga_item" namespace and defines an interface
 * through which a menu keeps named UI state and mirrors changes to the other side. Each holder is
 * filled only when REGISTRY runs on the mod event bus, so reading one earlier fails. State is
 * stored under a key of the form "elementType:name". sendMenuStateUpdate writes that key locally
 * and then forwards the change. getMenuState reads the same key back with a fallback value.
 */
package net.mcreator.lostsagaitem.init;

import java.util.Map;

import net.mcreator.lostsagaitem.network.MenuStateUpdateMessage;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.mcreator.lostsagaitem.world.inventory.EvoListMenu;
import net.mcreator.lostsagaitem.world.inventory.EvolutionTableGUIMenu;
import net.mcreator.lostsagaitem.world.inventory.FishGuiMenu;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.mcreator.lostsagaitem.world.inventory.GachaGiftMenu;
import net.mcreator.lostsagaitem.world.inventory.GearMixerGuiMenu;
import net.mcreator.lostsagaitem.world.inventory.GuideBookMenu;
import net.mcreator.lostsagaitem.world.inventory.LostSagaWardrobeMenu;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.MephistoTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.mcreator.lostsagaitem.world.inventory.StarterGuiMenu;
import net.mcreator.lostsagaitem.world.inventory.TicketGearMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LostSagaItemModMenus {
	/**
	 * Each entry's supplier runs during the menu registry event, not when this class loads. Two
	 * entries with the same name make register throw, so every id in this list must be unique.
	 */
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "lost_saga_item");
	/**
	 * IMenuTypeExtension.create passes the window id, the player inventory and the extra data
	 * buffer written when the server opens the menu. That is why each menu constructor referenced
	 * here must accept those three arguments. The full id becomes
	 * lost_saga_item:lost_saga_wardrobe.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<LostSagaWardrobeMenu>> LOST_SAGA_WARDROBE = REGISTRY.register("lost_saga_wardrobe", () -> IMenuTypeExtension.create(LostSagaWardrobeMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<QuestMenuMenu>> QUEST_MENU = REGISTRY.register("quest_menu", () -> IMenuTypeExtension.create(QuestMenuMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<DimensionalAnvilGUIMenu>> DIMENSIONAL_ANVIL_GUI = REGISTRY.register("dimensional_anvil_gui", () -> IMenuTypeExtension.create(DimensionalAnvilGUIMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<EvolutionTableGUIMenu>> EVOLUTION_TABLE_GUI = REGISTRY.register("evolution_table_gui", () -> IMenuTypeExtension.create(EvolutionTableGUIMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GearMixerGuiMenu>> GEAR_MIXER_GUI = REGISTRY.register("gear_mixer_gui", () -> IMenuTypeExtension.create(GearMixerGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<DevTradeMenu>> DEV_TRADE = REGISTRY.register("dev_trade", () -> IMenuTypeExtension.create(DevTradeMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<EvoListMenu>> EVO_LIST = REGISTRY.register("evo_list", () -> IMenuTypeExtension.create(EvoListMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GachaGearMenu>> GACHA_GEAR = REGISTRY.register("gacha_gear", () -> IMenuTypeExtension.create(GachaGearMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GachaGiftMenu>> GACHA_GIFT = REGISTRY.register("gacha_gift", () -> IMenuTypeExtension.create(GachaGiftMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<MaidTradeMenu>> MAID_TRADE = REGISTRY.register("maid_trade", () -> IMenuTypeExtension.create(MaidTradeMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<MephistoTradeMenu>> MEPHISTO_TRADE = REGISTRY.register("mephisto_trade", () -> IMenuTypeExtension.create(MephistoTradeMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<StarterGuiMenu>> STARTER_GUI = REGISTRY.register("starter_gui", () -> IMenuTypeExtension.create(StarterGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<FishGuiMenu>> FISH_GUI = REGISTRY.register("fish_gui", () -> IMenuTypeExtension.create(FishGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<TicketGearMenu>> TICKET_GEAR = REGISTRY.register("ticket_gear", () -> IMenuTypeExtension.create(TicketGearMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GuideBookMenu>> GUIDE_BOOK = REGISTRY.register("guide_book", () -> IMenuTypeExtension.create(GuideBookMenu::new));

	/**
	 * Menus implement the two accessors, and the default methods below rely on getMenuState()
	 * returning the same mutable map on every call.
	 */
	public interface MenuAccessor {
		Map<String, Object> getMenuState();

		Map<Integer, Slot> getSlots();

		/**
		 * The local map is updated before anything is sent, so this side reads the new value at
		 * once. With elementType 0 and name "count", the key is "0:count". A ServerPlayer sends
		 * the change to its own client. A client-side player may refresh the open screen and then
		 * sends the change to the server. Any other entity changes only the local map.
		 */
		default void sendMenuStateUpdate(Player entity, int elementType, String name, Object elementState, boolean needClientUpdate) {
			getMenuState().put(elementType + ":" + name, elementState);
			if (entity instanceof ServerPlayer serverPlayer) {
				PacketDistributor.sendToPlayer(serverPlayer, new MenuStateUpdateMessage(elementType, name, elementState));
			} else if (entity.level().isClientSide()) {
				// The screen is refreshed only if it implements ScreenAccessor and
				// needClientUpdate is true. Passing false skips the local screen refresh when the
				// caller has already redrawn.
				if (Minecraft.getInstance().screen instanceof LostSagaItemModScreens.ScreenAccessor accessor && needClientUpdate)
					accessor.updateMenuState(elementType, name, elementState);
				// The server is told of the change even when needClientUpdate is false, so the
				// server-side map stays in step with the client.
				PacketDistributor.sendToServer(new MenuStateUpdateMessage(elementType, name, elementState));
			}
		}

		@SuppressWarnings("unchecked")
		default <T> T getMenuState(int elementType, String name, T defaultValue) {
			try {
				// The key is built exactly as in sendMenuStateUpdate, so the two methods must keep
				// the same "elementType:name" format. Otherwise reads silently fall back to
				// defaultValue.
				return (T) getMenuState().getOrDefault(elementType + ":" + name, defaultValue);
			} catch (ClassCastException ignored) {
				// A stored value of a different type is not an error here. The caller gets
				// defaultValue when the cast fails at this point.
				return defaultValue;
			}
		}
	}
}
