package net.mcreator.lostsagaitem.item;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Drinkable potion with default properties. Holding use drinks it, and finishing the drink gives
 * the DWARF effect; the finished use is also what the drink quest counts.
 */
public class DwarfPotionItem extends Item {
	/**
	 * 32 ticks to drink and 3 minutes of effect, the timings of a plain potion.
	 */
	private static final int DRINK_TICKS = 32;
	private static final int EFFECT_TICKS = 3600;

	public DwarfPotionItem() {
		super(new Item.Properties());
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(player.getItemInHand(hand));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return DRINK_TICKS;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// The effect is added on the server only; creative players keep the potion.
		if (!level.isClientSide())
			entity.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.DWARF, EFFECT_TICKS, 0));
		if (!(entity instanceof Player player && player.getAbilities().instabuild))
			stack.shrink(1);
		return stack;
	}
}
