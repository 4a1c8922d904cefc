/*
 * Forces six player attributes to fixed values whenever a relic detector sits in the off hand,
 * checking on every server tick. onPlayerTick reads the off-hand stack, then either strips all six
 * locks through removeAll or rebuilds each one through applyLock. Each lock is a single modifier
 * keyed by one of the ids below. Only movement speed varies: its target grows by 30% of the
 * default for each speed upgrade counted on the detector. The modifiers are transient, so they are
 * not saved with the player and are recreated on the next tick.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class RelicUpgradeAttributeHandler {
	/**
	 * Modifier ids that applyLock and remove use to find their own modifier, so each attribute
	 * carries at most one lock modifier from this class.
	 */
	private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_speed");
	private static final ResourceLocation ATTACK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_attack_speed");
	private static final ResourceLocation STEP_HEIGHT_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_step_height");
	private static final ResourceLocation JUMP_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_jump_strength");
	private static final ResourceLocation BLOCK_BREAK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_block_break_speed");
	private static final ResourceLocation MINING_EFF_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detector_lock_mining_efficiency");

	/**
	 * Target values each lock pulls its attribute to; movement speed's target is scaled by the
	 * upgrade count before use.
	 */
	private static final double DEFAULT_MOVEMENT_SPEED = 0.10D;
	private static final double DEFAULT_ATTACK_SPEED = 4.0D;
	private static final double DEFAULT_STEP_HEIGHT = 0.60D;
	private static final double DEFAULT_JUMP_STRENGTH = 0.42D;
	private static final double DEFAULT_BLOCK_BREAK_SPEED = 1.0D;
	private static final double DEFAULT_MINING_EFFICIENCY = 0.0D;

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Client-side ticks are skipped, so the modifiers are only ever set on the server player.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		ItemStack detector = player.getOffhandItem();
		// Taking the detector out of the off hand drops every lock on the next tick.
		if (!RelicDetectorData.isDetector(detector)) {
			removeAll(player);
			return;
		}
		int speedUpgrades = RelicDetectorData.countUpgrade(player, detector, LostSagaItemModItems.UP_SPEED.get());
		// With 2 speed upgrades the target is 0.10 * (1 + 0.30 * 2) = 0.16; with none it stays
		// 0.10.
		applyLock(player, Attributes.MOVEMENT_SPEED, SPEED_ID, DEFAULT_MOVEMENT_SPEED * (1.0D + 0.30D * speedUpgrades), false);
		applyLock(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID, DEFAULT_ATTACK_SPEED, false);
		applyLock(player, Attributes.STEP_HEIGHT, STEP_HEIGHT_ID, DEFAULT_STEP_HEIGHT, false);
		applyLock(player, Attributes.JUMP_STRENGTH, JUMP_ID, DEFAULT_JUMP_STRENGTH, false);
		applyLock(player, Attributes.BLOCK_BREAK_SPEED, BLOCK_BREAK_ID, DEFAULT_BLOCK_BREAK_SPEED, false);
		// Mining efficiency is corrected additively because its target is 0: the ratio path would
		// give 0 / current - 1 = -1, which the clamp in applyLock raises to -0.99, so it could
		// never reach 0.
		applyLock(player, Attributes.MINING_EFFICIENCY, MINING_EFF_ID, DEFAULT_MINING_EFFICIENCY, true);
	}

	/**
	 * Adds one modifier that moves the attribute from whatever other sources give it to
	 * targetValue. The old lock must be removed first so that getValue measures the attribute
	 * without this class's previous correction; otherwise each tick would correct a value that was
	 * already corrected.
	 */
	private static void applyLock(ServerPlayer player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, ResourceLocation id, double targetValue, boolean additiveCorrection) {
		AttributeInstance instance = player.getAttribute(attribute);
		if (instance == null)
			return;
		instance.removeModifier(id);
		double currentValue = instance.getValue();
		double amount;
		AttributeModifier.Operation operation;
		// Uses an additive difference when asked for it, or when the current value is about 0 and
		// dividing by it would blow up.
		if (additiveCorrection || Math.abs(currentValue) < 0.000001D) {
			amount = targetValue - currentValue;
			operation = AttributeModifier.Operation.ADD_VALUE;
		} else {
			// A total multiplier scales the final value by (1 + amount) = target / current; for
			// example, current 0.13 and target 0.10 give amount ≈ -0.231. The -0.99 floor keeps at
			// least 1% of the current value.
			amount = (targetValue / currentValue) - 1.0D;
			if (amount <= -0.99D)
				amount = -0.99D;
			operation = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
		}
		// When the attribute is already at its target, no modifier is added and the attribute is
		// left untouched.
		if (Math.abs(amount) > 0.000001D)
			instance.addTransientModifier(new AttributeModifier(id, amount, operation));
	}

	/**
	 * Runs on every tick without a detector and clears each lock id from its attribute.
	 */
	private static void removeAll(ServerPlayer player) {
		remove(player, Attributes.MOVEMENT_SPEED, SPEED_ID);
		remove(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID);
		remove(player, Attributes.STEP_HEIGHT, STEP_HEIGHT_ID);
		remove(player, Attributes.JUMP_STRENGTH, JUMP_ID);
		remove(player, Attributes.BLOCK_BREAK_SPEED, BLOCK_BREAK_ID);
		remove(player, Attributes.MINING_EFFICIENCY, MINING_EFF_ID);
	}

	private static void remove(ServerPlayer player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, ResourceLocation id) {
		AttributeInstance instance = player.getAttribute(attribute);
		if (instance != null)
			instance.removeModifier(id);
	}
}
