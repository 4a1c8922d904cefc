/*
 * A harmful effect that maps its level (0 to 5) to one SCALE modifier: levels 0 to 2 shrink the
 * entity and add speed, and levels 3 to 5 grow it and add slowness. applySizeRoll runs on start
 * and on add with a forced dimension refresh, then every 20 ticks of remaining duration.
 * removeAttributeModifiers strips both scale ids when the effect ends.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NewSizeMobEffect extends MobEffect {
	// Apply / update scale once per second via Attributes.SCALE.
	private static final ResourceLocation SCALE_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "size_bag_scale");
	/**
	 * Only ever removed here, so SCALE_MOD_ID stays the single scale modifier while this effect is
	 * active.
	 */
	private static final ResourceLocation DEVK_SCALE_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_size_bag_scale");

	public NewSizeMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}

	@Override
	public void onEffectStarted(LivingEntity target, int amplifier) {
		super.onEffectStarted(target, amplifier);
		// Passing true refreshes the hitbox even when the modifier is already correct.
		applySizeRoll(target, amplifier, true);
	}

	@Override
	public void onEffectAdded(LivingEntity target, int amplifier) {
		super.onEffectAdded(target, amplifier);
		applySizeRoll(target, amplifier, true);
	}

	/**
	 * Duration counts down, so this fires whenever the remaining ticks are a multiple of 20.
	 */
	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		// reapply size every 1s
		return (duration % 20 == 0);
	}

	@Override
	public boolean applyEffectTick(LivingEntity target, int amplifier) {
		// The side effect lasts 40 ticks and is re-added every 20, so speed or slowness never
		// lapses mid-effect.
		applySizeRoll(target, amplifier, false);
		return true;
	}

	@Override
	public void removeAttributeModifiers(AttributeMap attributeMap) {
		// Both ids are removed, since either may be present when the effect ends.
		super.removeAttributeModifiers(attributeMap);
		AttributeInstance scaleAttr = attributeMap.getInstance(Attributes.SCALE);
		if (scaleAttr != null) {
			if (scaleAttr.hasModifier(SCALE_MOD_ID)) scaleAttr.removeModifier(SCALE_MOD_ID);
			if (scaleAttr.hasModifier(DEVK_SCALE_MOD_ID)) scaleAttr.removeModifier(DEVK_SCALE_MOD_ID);
		}
	}

	private static void applySizeRoll(LivingEntity target, int amplifier, boolean forcePotionRefresh) {
		// Out-of-range levels clamp: amplifier 7 acts as 5, -1 acts as 0.
		int type = Math.max(0, Math.min(5, amplifier));
		double scaleMod = 0.0D;
		MobEffectInstance movementEffect = null;

		switch (type) {
			// Shrink bucket.
			case 0 -> {
				// ADD_MULTIPLIED_BASE with -0.80 turns a base scale of 1.0 into 0.2.
				scaleMod = -0.80D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false);
			}
			case 1 -> {
				scaleMod = -0.50D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false);
			}
			case 2 -> {
				scaleMod = -0.25D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false);
			}
			// Grow bucket.
			case 3 -> {
				scaleMod = 0.50D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false);
			}
			case 4 -> {
				scaleMod = 1.00D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false);
			}
			case 5 -> {
				// +2.00 triples the base scale, and slowness uses amplifier 2.
				scaleMod = 2.00D;
				movementEffect = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false);
			}
			default -> {
				// No size change.
			}
		}

		AttributeInstance scaleAttr = target.getAttribute(Attributes.SCALE);
		if (scaleAttr != null) {
			// Drop any DevK scale modifier so the two don't stack.
			if (scaleAttr.hasModifier(DEVK_SCALE_MOD_ID)) {
				scaleAttr.removeModifier(DEVK_SCALE_MOD_ID);
			}
			AttributeModifier old = scaleAttr.getModifier(SCALE_MOD_ID);
			// Rebuild only when missing or off by more than 1e-3.
			boolean changed = old == null || Math.abs(old.amount() - scaleMod) > 1.0E-3D;
			if (changed) {
				scaleAttr.removeModifier(SCALE_MOD_ID);
				scaleAttr.addTransientModifier(new AttributeModifier(SCALE_MOD_ID, scaleMod, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				// Recomputes the bounding box so collision matches the new scale.
				target.refreshDimensions();
			} else if (forcePotionRefresh) {
				// Refresh dimensions when potion first applied so visual state matches instantly.
				target.refreshDimensions();
			}
		}

		if (movementEffect != null) {
			target.addEffect(movementEffect);
		}
	}
}
