/*
 * A harmful mob effect with a fixed colour value that adds no attribute modifiers and overrides no
 * tick behaviour.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DespairMobEffect extends MobEffect {
	public DespairMobEffect() {
		super(MobEffectCategory.HARMFUL, -10092442);
	}
}
