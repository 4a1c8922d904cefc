package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker effect for full invisibility. MasterInvisHandler hides every entity carrying it, name
 * tag included, from other players; the effect itself does nothing.
 */
public class MasterInvisMobEffect extends MobEffect {
	public MasterInvisMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}
}
