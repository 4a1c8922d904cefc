/*
 * An instant beneficial effect that adds no behaviour beyond its category and colour.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.InstantenousMobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class PotionSPMobEffect extends InstantenousMobEffect {
	public PotionSPMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}
}
