package net.mcreator.lostsagaitem.item;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Boss summon with default properties. Using it spends one and calls the Thunderbird boss down
 * above the player.
 */
public class SummonThunderbirdBossItem extends Item {
	/**
	 * The boss opens with a descent of 0.15 blocks a tick for at most 100 ticks, so it starts 10
	 * blocks up and lands within that time.
	 */
	private static final double SPAWN_HEIGHT = 10.0D;

	public SummonThunderbirdBossItem() {
		super(new Item.Properties());
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client only reports success; the boss is spawned by the server alone.
		if (!(level instanceof ServerLevel world))
			return InteractionResultHolder.success(stack);

		Entity boss = LostSagaItemModEntities.MOB_THUNDERBIRD.get().create(world);
		if (boss == null)
			return InteractionResultHolder.fail(stack);

		boss.moveTo(player.getX(), player.getY() + SPAWN_HEIGHT, player.getZ(), player.getYRot(), 0.0F);
		world.addFreshEntity(boss);

		// Creative players keep the summon item.
		if (!player.getAbilities().instabuild)
			stack.shrink(1);
		return InteractionResultHolder.success(stack);
	}
}
