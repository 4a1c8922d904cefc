package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Boots the mod once through the launcher, as the program does, and gives every test the same
 * player in a clean state: nothing held or worn, no effects, no saved data, full health, at the
 * spawn point, with no other entity in the level.
 */
public abstract class GameTestBase {
	protected static final Launcher GAME = Launcher.boot();

	@BeforeEach
	void resetPlayer() {
		ServerPlayer player = player();
		player.closeContainer();
		Minecraft.getInstance().setScreen(null);
		player.getInventory().clearContent();
		for (EquipmentSlot slot : EquipmentSlot.values())
			player.setItemSlot(slot, ItemStack.EMPTY);
		CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getCurios().values().forEach(handler -> {
			for (int i = 0; i < handler.getSlots(); i++)
				handler.getStacks().setStackInSlot(i, ItemStack.EMPTY);
		}));
		run("tick 2");
		player.removeAllEffects();
		CompoundTag data = player.getPersistentData();
		for (String key : new ArrayList<>(data.getAllKeys()))
			data.remove(key);
		List<Entity> others = new ArrayList<>();
		level().getAllEntities().forEach(others::add);
		others.stream().filter(entity -> entity != player).forEach(Entity::discard);
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.teleportTo(0.5, 64, 0.5);
		player.setDeltaMovement(0, 0, 0);
		player.fallDistance = 0;
		player.invulnerableTime = 0;
		run("tick 1");
	}

	protected static String run(String line) {
		return GAME.run(line);
	}

	protected static ServerPlayer player() {
		return GAME.player();
	}

	protected static ServerLevel level() {
		return GAME.level();
	}

	protected static Item item(String id) {
		return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", id));
	}

	/** The texts of the messages the player got from the index on. */
	protected static List<String> messagesFrom(int index) {
		List<Component> all = player().receivedMessages();
		return all.subList(Math.min(index, all.size()), all.size()).stream().map(Component::getString).toList();
	}
}
