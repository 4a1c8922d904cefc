/*
 * Marks a beneficial effect that only adds a flat +0.8 to SCALE through a fixed modifier ID. A
 * base scale of 1.0 becomes 1.8 at amplifier 0 and 2.6 at amplifier 1.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NewPaladinMobEffect extends MobEffect {
	private static final ResourceLocation PALADIN_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"paladin_scale");

	public NewPaladinMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
		// +0.8 Scale, increased by amplifier.
		this.addAttributeModifier(Attributes.SCALE, PALADIN_SCALE_ID, 0.8, AttributeModifier.Operation.ADD_VALUE);
	}
}
