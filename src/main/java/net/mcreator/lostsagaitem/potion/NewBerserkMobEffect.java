/*
 * A beneficial effect whose only behaviour is three attribute modifiers: a bigger entity, slower
 * movement and full knockback resistance.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NewBerserkMobEffect extends MobEffect {

	private static final ResourceLocation BERSERK_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_scale");

	private static final ResourceLocation BERSERK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_speed");

	private static final ResourceLocation BERSERK_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_kb");

	public NewBerserkMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);

		// A flat +1.0 on a base scale of 1.0 gives 2.0, double size.
		addAttributeModifier(Attributes.SCALE, BERSERK_SCALE_ID, 1.0D, AttributeModifier.Operation.ADD_VALUE);

		// -35% of base speed, for example a player's 0.1 becomes 0.1 + 0.1 × -0.35 = 0.065.
		addAttributeModifier(Attributes.MOVEMENT_SPEED, BERSERK_SPEED_ID, -0.35D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

		// +1.0 knockback resistance from a base of 0 gives full resistance.
		addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, BERSERK_KB_ID, 1.0D, AttributeModifier.Operation.ADD_VALUE);
	}
}
