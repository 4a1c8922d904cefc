// Stand-in for the host's FishingRodItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

/**
 * Casting here passes zero luck and lure and plays no sound, unlike the game, where the rod's
 * enchantments set both.
 */
public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.fishing != null) {
            if (!level.isClientSide()) {
                int damage = player.fishing.retrieve(stack);
                stack.hurtAndBreak(damage, player, LivingEntity.getSlotForHand(hand));
            }
        } else if (!level.isClientSide()) {
            level.addFreshEntity(new FishingHook(player, level, 0, 0));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public int getEnchantmentValue() {
        return 1;
    }
}
