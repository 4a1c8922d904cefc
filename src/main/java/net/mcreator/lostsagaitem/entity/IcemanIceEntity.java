package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.IcemanArmorHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The icicle of the Iceman Armor and the Ice Mage. It flies like an arrow; the handlers set its
 * owner, damage and flight, tag it, and move, hit with and remove it by those tags. An Iceman
 * Armor icicle freezes what it hits. It leaves no item to pick up.
 */
public class IcemanIceEntity extends AbstractArrow {

	public IcemanIceEntity(EntityType<? extends IcemanIceEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		// The Ice Mage's icicles are hit with by IceMageHandler (stacks, freeze, damage), not as arrows.
		if (this.getTags().contains("IceMageProj") || this.getTags().contains("IceMageRain"))
			return;
		super.onHitEntity(result);
		if (this.getTags().contains("IceCrystalProjectile") && result.getEntity() instanceof LivingEntity victim)
			IcemanArmorHandler.applyIceFreezeToTarget(victim, this.getOwner());
	}

	@Override
	public void setOwner(Entity owner) {
		super.setOwner(owner);
		// The ice stack is only there for the arrow's save data; a player owner would make it pickable.
		this.pickup = Pickup.DISALLOWED;
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(Items.ICE);
	}
}
