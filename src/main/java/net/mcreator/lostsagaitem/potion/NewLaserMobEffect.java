package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker for an entity firing the red laser. RedBeaconLaserRenderer draws the beam from every
 * entity carrying it; the effect itself does nothing.
 */
public class NewLaserMobEffect extends MobEffect {
	public NewLaserMobEffect() {
		super(MobEffectCategory.NEUTRAL, -1);
	}
}
