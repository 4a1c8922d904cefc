package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown slasher blade, drawn as the slasher item. Nothing in the mod throws it yet; it breaks
 * on whatever it hits.
 */
public class SlasherProjectileEntity extends ThrowableItemProjectile {

	public SlasherProjectileEntity(EntityType<? extends SlasherProjectileEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected Item getDefaultItem() {
		return LostSagaItemModItems.SLASHER_ITEM.get();
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		if (!this.level().isClientSide()) {
			this.discard();
		}
	}
}
