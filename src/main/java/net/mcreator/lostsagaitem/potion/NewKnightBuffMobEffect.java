package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marks the Knight Cape buff on its caster. KnightCapeHandler hands out the buffs themselves.
 */
public class NewKnightBuffMobEffect extends MobEffect {
	public NewKnightBuffMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}
}
