/*
 * Two server-side listeners change game behaviour while the player wears certain medals, checked
 * through MedalUtil.hasId. Right-clicking a villager while wearing the mafia medal sets a negative
 * special price on every offer. The percentage behind it is rolled once and stored in the
 * villager's persistent data; without the medal, negative adjustments on that villager are
 * cleared. Finishing an apple while wearing the redhood medal draws 0 to 99 and picks one of five
 * outcomes, two of which call the helpers that grant golden-apple style effect sets.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalTradeFoodHandler {

    /**
     * Persistent-data key for the villager's rolled percentage, so the same villager gives the
     * same discount on every interaction.
     */
    private static final String MAFIA_DISCOUNT = "MedalMafiaDiscountPercent";

    @SubscribeEvent
    public static void onVillagerInteract(PlayerInteractEvent.EntityInteract event) {
        // The event fires on both logical sides; only a server player passes here, so offers are
        // changed on the server copy of the villager.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!(event.getTarget() instanceof AbstractVillager villager)) return;

        if (player.level().isClientSide()) return;

        if (MedalUtil.hasId(player, "medal_mafia")) {
            applyMafiaDiscount(player, villager);
        } else {
            // resetSpecialPriceDiff clears any negative adjustment on an offer, whatever set it,
            // so prices go back once the medal is no longer worn.
            resetMafiaDiscount(villager);
        }
    }

    private static void applyMafiaDiscount(ServerPlayer player, AbstractVillager villager) {
        int percent = getOrCreateDiscount(villager);

        // setSpecialPriceDiff overwrites rather than adds, so repeated interactions do not stack
        // the discount.
        for (MerchantOffer offer : villager.getOffers()) {
            int base = Math.max(1, offer.getBaseCostA().getCount());
            // Example: a 20-item cost at 35% gives ceil(7.0) = 7, so the diff is -7. A 1-item cost
            // at 10% gives ceil(0.1) = 1, and the max keeps every offer's reduction at 1 or more.
            int discount = Math.max(1, (int) Math.ceil(base * (percent / 100.0D)));

            offer.setSpecialPriceDiff(-discount);
        }

        // true sends the text to the action bar above the hotbar instead of to chat.
        player.displayClientMessage(
                Component.literal("§6Mafia Discount: §e" + percent + "%"),
                true
        );
    }

    private static void resetMafiaDiscount(AbstractVillager villager) {
        for (MerchantOffer offer : villager.getOffers()) {
            if (offer.getSpecialPriceDiff() < 0) {
                offer.resetSpecialPriceDiff();
            }
        }
    }

    private static int getOrCreateDiscount(AbstractVillager villager) {
        CompoundTag data = villager.getPersistentData();

        if (!data.contains(MAFIA_DISCOUNT)) {
            // nextInt(41) yields 0 to 40, so the stored value lies between 10 and 50 and is
            // written only once per villager.
            data.putInt(MAFIA_DISCOUNT, 10 + villager.getRandom().nextInt(41));
        }

        // The clamp keeps the result within 10 to 50 even if the stored integer was written
        // outside that range.
        return Math.max(10, Math.min(50, data.getInt(MAFIA_DISCOUNT)));
    }

    @SubscribeEvent
    public static void onFoodFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.level().isClientSide()) return;

        if (!MedalUtil.hasId(player, "medal_redhood")) return;

        // The finished stack is checked, so only apples lead to the roll.
        ItemStack beforeUse = event.getItem();

        if (!beforeUse.is(Items.APPLE)) return;

        rollRedhood(player);
    }

    private static void rollRedhood(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        // roll is 0 to 99 and the bands below are tested in order. For example, 81 fails the first
        // two tests and lands in the enchanted-golden-apple band, while 95 falls through to the
        // bonus heal.
        int roll = world.random.nextInt(100);

        // 50% normal effect
        if (roll < 50) {
            world.sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    player.getX(),
                    player.getY() + 1.0D,
                    player.getZ(),
                    6,
                    0.25D,
                    0.35D,
                    0.25D,
                    0.02D
            );
            return;
        }

        // 30% golden apple effect
        if (roll < 80) {
            applyGoldenApple(player);

            player.displayClientMessage(
                    Component.literal("§6Redhood: Golden Apple"),
                    true
            );
            return;
        }

        // 3% enchanted golden apple effect
        if (roll < 83) {
            applyEnchantedGoldenApple(player);

            player.displayClientMessage(
                    Component.literal("§dRedhood: Enchanted Golden Apple"),
                    true
            );
            return;
        }

        // 5% explode
        if (roll < 88) {
            // Radius 2.5 with ExplosionInteraction.NONE, so no blocks are broken; the player is
            // passed as the source entity.
            world.explode(
                    player,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    2.5F,
                    Level.ExplosionInteraction.NONE
            );

            player.displayClientMessage(
                    Component.literal("§cRedhood: Explode"),
                    true
            );
            return;
        }

        // 12% extra heal + regen
        player.heal(4.0F);
        player.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION,
                100,
                0,
                false,
                false,
                true
        ));

        // A null player argument sends the sound to everyone nearby, including this player.
        world.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS,
                0.5F,
                1.6F
        );

        world.sendParticles(
                ParticleTypes.HEART,
                player.getX(),
                player.getY() + 1.0D,
                player.getZ(),
                8,
                0.35D,
                0.45D,
                0.35D,
                0.02D
        );

        player.displayClientMessage(
                Component.literal("§aRedhood: Bonus Heal"),
                true
        );
    }

    private static void applyGoldenApple(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION,
                100,
                1,
                false,
                false,
                true
        ));

        player.addEffect(new MobEffectInstance(
                MobEffects.ABSORPTION,
                2400,
                0,
                false,
                false,
                true
        ));
    }

    private static void applyEnchantedGoldenApple(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION,
                400,
                1,
                false,
                false,
                true
        ));

        player.addEffect(new MobEffectInstance(
                MobEffects.ABSORPTION,
                2400,
                3,
                false,
                false,
                true
        ));

        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE,
                6000,
                0,
                false,
                false,
                true
        ));

        player.addEffect(new MobEffectInstance(
                MobEffects.FIRE_RESISTANCE,
                6000,
                0,
                false,
                false,
                true
        ));
    }
}
