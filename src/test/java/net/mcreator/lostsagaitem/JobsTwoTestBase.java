package net.mcreator.lostsagaitem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * What the tests of jobs-2 (top-level files E–K) share: a full or empty skill gauge, a mob in front
 * of the player, the player's saved data, the messages since a mark and a tooltip as the client builds it.
 */
abstract class JobsTwoTestBase extends GameTestBase {
	/** Fills the skill gauge to its maximum (the gauge persists between tests; it regenerates slowly). */
	static void fullGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(LostSagaGaugeHandler.getMaxGauge(player()));
	}

	static void emptyGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(0);
	}

	static double gauge() {
		return player().getAttributeValue(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER);
	}

	static CompoundTag data() {
		return player().getPersistentData();
	}

	/** A mob standing `dz` blocks in front of the player, who faces +Z. */
	static LivingEntity mobAhead(String type, double dz) {
		return (LivingEntity) spawn("minecraft:" + type, 0, 0, dz);
	}

	/** Wears a gear item at a gear level and evolution level. */
	static ItemStack wearAt(String slotType, String id, int gearLevel, int evo) {
		return level(wear(slotType, id), gearLevel, evo);
	}

	/** Wears the gear with a full gauge and presses its key. */
	static void cast(String slotType, String id, char key) {
		fullGauge();
		wear(slotType, id);
		pressSkill(key);
	}

	/** Takes the stack out of the first gear set's curios slot of a kind. */
	static void unwear(String slotType) {
		CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler(slotType)).orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
	}

	static <T extends Entity> List<T> near(Class<T> type, double radius) {
		return level().getEntitiesOfClass(type, player().getBoundingBox().inflate(radius));
	}

	static int messageMark() {
		return player().receivedMessages().size();
	}

	/** The tooltip lines of a stack as the client's screen builds them (this posts ItemTooltipEvent). */
	static List<String> tooltip(ItemStack stack) {
		return Screen.getTooltipFromItem(Minecraft.getInstance(), stack).stream().map(Component::getString).toList();
	}

	static boolean hurt(LivingEntity mob) {
		return mob.getHealth() < mob.getMaxHealth() || !mob.isAlive();
	}
}
