package net.mcreator.lostsagaitem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;

/**
 * What the tests of jobs-1 (top-level files A–D and the Developer K boss) share: a full skill gauge,
 * a mob in front of the player, a tooltip as the client builds it and an attribute's value.
 */
abstract class JobsOneTestBase extends GameTestBase {
	/**
	 * After the base's reset: no item cooldown left from an earlier test, a full gauge, and one tick
	 * so the player stands on the floor again (skills refused in the air check it).
	 */
	@BeforeEach
	void readyThePlayer() {
		BuiltInRegistries.ITEM.forEach(player().getCooldowns()::removeCooldown);
		player().setYRot(0); // facing +Z
		player().setXRot(0);
		fullGauge();
		run("tick 1");
	}

	/** Fills the skill gauge to its maximum (the gauge persists between tests; it regenerates slowly). */
	static void fullGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(LostSagaGaugeHandler.getMaxGauge(player()));
	}

	static double gauge() {
		return player().getAttributeValue(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER);
	}

	/** A zombie (or another mob) standing `dz` blocks in front of the player, who faces +Z. */
	static LivingEntity mobAhead(String type, double dz) {
		return (LivingEntity) spawn("minecraft:" + type, 0, 0, dz);
	}

	/** Wears a gear item at a gear level and evolution level. */
	static ItemStack wearAt(String slotType, String id, int gearLevel, int evo) {
		return level(wear(slotType, id), gearLevel, evo);
	}

	/** The tooltip lines of a stack as the client's screen builds them (this posts ItemTooltipEvent). */
	static List<String> tooltip(ItemStack stack) {
		return Screen.getTooltipFromItem(Minecraft.getInstance(), stack).stream().map(Component::getString).toList();
	}

	static double attr(Holder<Attribute> attribute) {
		return player().getAttributeValue(attribute);
	}

	static <T extends Entity> List<T> near(Class<T> type, double radius) {
		return level().getEntitiesOfClass(type, player().getBoundingBox().inflate(radius));
	}

	/** How many of a mod item the player carries in the main inventory. */
	static int carried(String id) {
		return player().getInventory().items.stream().filter(s -> s.is(item(id))).mapToInt(ItemStack::getCount).sum();
	}

	static int messageMark() {
		return player().receivedMessages().size();
	}
}
