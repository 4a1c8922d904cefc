package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * The bullet of the Stranger Circlet turrets (the player's and Developer K's). The turret sets its
 * owner and damage and shoots it; the impact handlers deal the hit on living entities and discard
 * it, and they also cap its life. It is drawn as the stranger bullet item.
 */
public class StrangerBulletEntity extends ThrowableItemProjectile {

	public StrangerBulletEntity(EntityType<? extends StrangerBulletEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected Item getDefaultItem() {
		return LostSagaItemModItems.STRANGER_BULLET_PROJECTILE.get();
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		// Whatever it hits, the bullet is spent.
		if (!this.level().isClientSide()) {
			this.discard();
		}
	}
}
