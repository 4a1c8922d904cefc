package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker for a player firing the Stranger Book laser. BlueStrangerLaserRenderer draws the beam
 * from every player carrying it; the effect itself does nothing.
 */
public class NewStrangerLaserMobEffect extends MobEffect {
	public NewStrangerLaserMobEffect() {
		super(MobEffectCategory.NEUTRAL, -1);
	}
}
