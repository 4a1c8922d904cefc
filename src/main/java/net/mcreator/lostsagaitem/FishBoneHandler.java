/*
 * Gives the fish bone item its tooltip text and its right-click use, both depending on whether
 * MedalUtil reports the "medal_fishing" id for the player. With that id, a right-click on the
 * server eats one bone as food. Without it, one bone is consumed, poison is applied and a 1% roll
 * may award 50 Peso. Both handlers listen on the game event bus and act only when the stack's item
 * is the registered FISH_BONE.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishBoneHandler {

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().getItem() == LostSagaItemModItems.FISH_BONE.get()) {
            // Tooltips can be built with no player, so the null check below falls back to the
            // unpurified text rather than asking MedalUtil about a missing player.
            Player player = event.getEntity();

            if (player != null && MedalUtil.hasId(player, "medal_fishing")) {
                event.getToolTip().add(Component.literal("Fishing Medal active: safe to eat.")
                        .withStyle(ChatFormatting.AQUA));
                event.getToolTip().add(Component.literal("Restores 5 Hunger with Baked Potato saturation.")
                        .withStyle(ChatFormatting.GRAY));
                event.getToolTip().add(Component.literal("The poison and Peso jackpot are disabled while purified.")
                        .withStyle(ChatFormatting.DARK_GRAY));
                // Returning here keeps the poison and jackpot lines from being appended after the
                // purified ones.
                return;
            }

            event.getToolTip().add(Component.literal("A poisonous remnant from a deadly ancient fish...")
                    .withStyle(ChatFormatting.DARK_GREEN));

            event.getToolTip().add(Component.literal("Right-click to use it, if you dare to endure the poison.")
                    .withStyle(ChatFormatting.GRAY));

            event.getToolTip().add(Component.literal("Rumor: There is a 1% chance to find Peso stuck between the toxic spines!")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack itemstack = event.getItemStack();

        if (itemstack.getItem() == LostSagaItemModItems.FISH_BONE.get()) {
            // All item, food, sound and message changes happen on the logical server only. The
            // client still reaches the cancellation at the end, so the vanilla item use does not
            // run there either.
            if (!player.level().isClientSide()) {
                if (MedalUtil.hasId(player, "medal_fishing")) {
                    // canEat(false) is false when the hunger bar is full, so the bone is kept and
                    // the use is reported as FAIL.
                    if (!player.canEat(false)) {
                        player.displayClientMessage(Component.literal("Your hunger bar is already full.")
                                .withStyle(ChatFormatting.GRAY), true);
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.FAIL);
                        return;
                    }

                    itemstack.shrink(1);
                    // Adds 5 hunger points with a saturation modifier of 0.6.
                    player.getFoodData().eat(5, 0.6F);
                    // A null player argument makes the sound audible to every nearby player, this
                    // one included.
                    player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT,
                            SoundSource.PLAYERS, 0.9F, 1.0F);
                    player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_BURP,
                            SoundSource.PLAYERS, 0.7F, 1.1F);
                    player.displayClientMessage(Component.literal("Fishing Medal purified the Fish Bone.")
                            .withStyle(ChatFormatting.AQUA), true);
                } else {
                    // The bone is used up before the roll, so it is lost whether or not the
                    // jackpot hits.
                    itemstack.shrink(1);
                    // 100 ticks is 5 seconds of Poison at amplifier 0, the lowest level.
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));

                    // Math.random() returns a value in [0,1), so this passes about 1 time in 100.
                    if (Math.random() <= 0.01) {
                        ItemStack pesoStack = new ItemStack(LostSagaItemModItems.PESO.get(), 50);
                        // If the inventory cannot take the stack, it is dropped at the player
                        // instead.
                        if (!player.getInventory().add(pesoStack)) player.drop(pesoStack, false);

                        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                                SoundSource.PLAYERS, 1.0F, 1.0F);

                        // Passing false sends the jackpot line to chat, while the other messages
                        // pass true to show on the action bar.
                        player.displayClientMessage(Component.literal("JACKPOT! You found 50 Peso between the poisonous bones!")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                    } else {
                        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                                SoundSource.PLAYERS, 1.0F, 1.0F);

                        player.displayClientMessage(Component.literal("Ugh! Your hand was pierced by a poisonous spine!")
                                .withStyle(ChatFormatting.DARK_GREEN), true);
                    }
                }
            }

            // Cancelling with SUCCESS stops further handling of the right-click for the bone. The
            // full-hunger branch has already returned with FAIL.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
