/*
 * A harmful effect with no behaviour of its own; it only sets category and colour.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ParasiteVirusMobEffect extends MobEffect {
	public ParasiteVirusMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}
}
