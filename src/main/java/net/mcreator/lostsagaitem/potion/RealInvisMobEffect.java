package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Invisibility effect kept apart from MASTER_INVIS; code that checks one does not see the
 * other.
 */
public class RealInvisMobEffect extends MobEffect {
	public RealInvisMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}
}
