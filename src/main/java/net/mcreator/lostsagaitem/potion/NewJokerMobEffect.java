/*
 * Marks a beneficial effect that only changes attributes: it shrinks SCALE and raises
 * MOVEMENT_SPEED through fixed modifier IDs. At amplifier 0, a base scale of 1.0 becomes 1 +
 * 1*(-0.5) = 0.5 and speed becomes 1.5 times its base.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NewJokerMobEffect extends MobEffect {
	/**
	 * The fixed ID lets the game find and remove this exact modifier when the effect ends.
	 */
	private static final ResourceLocation JOKER_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"joker_scale");
	private static final ResourceLocation JOKER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"joker_speed");

	public NewJokerMobEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x9900FF);
		// Apply Scale reduction (-50% scaling)
		this.addAttributeModifier(Attributes.SCALE, JOKER_SCALE_ID, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
		// Apply 50% Speed increase
		this.addAttributeModifier(Attributes.MOVEMENT_SPEED, JOKER_SPEED_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
	}
}
