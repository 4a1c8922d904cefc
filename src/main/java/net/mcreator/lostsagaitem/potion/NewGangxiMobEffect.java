package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Gangxi mark. A marked entity that dies while it carries the mark is raised as a Gangxi by
 * GangxiHatHandler; the effect itself does nothing.
 */
public class NewGangxiMobEffect extends MobEffect {
	public NewGangxiMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}
}
