package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Indian arrow as a flying arrow; its renderer turns the arrow model to its flight. Nothing in
 * the mod shoots it yet. Picked up, it gives back an Indian arrow.
 */
public class IndianProjectileEntity extends AbstractArrow {

	public IndianProjectileEntity(EntityType<? extends IndianProjectileEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(LostSagaItemModItems.INDIAN_ARROW.get());
	}
}
