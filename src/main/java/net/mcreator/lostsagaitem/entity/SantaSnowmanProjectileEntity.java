package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

/**
 * The snowball a Santa snowman throws. It is a plain snowball of its own type, so the costume's
 * snowball hit handlers recognise it by its snowman owner and it is drawn as the snowball item.
 */
public class SantaSnowmanProjectileEntity extends Snowball {

	public SantaSnowmanProjectileEntity(EntityType<? extends SantaSnowmanProjectileEntity> type, Level world) {
		super(type, world);
	}
}
