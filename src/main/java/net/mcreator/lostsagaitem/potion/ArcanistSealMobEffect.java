/*
 * A harmful mob effect with colour -1 that adds no attribute modifiers and overrides no tick
 * behaviour.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ArcanistSealMobEffect extends MobEffect {
	public ArcanistSealMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}
}
