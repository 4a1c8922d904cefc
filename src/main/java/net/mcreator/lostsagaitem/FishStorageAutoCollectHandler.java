/*
 * Every server-side player tick, bait and fish items are pulled into per-player fish storage,
 * first from item entities lying near the player and then from the player's own inventory, before
 * the selling state machine advances. A sale pays Peso as soon as it starts. The timer in the
 * player's data then drives a rank-roll animation and a hold. After that, the next stored fish is
 * sold or selling stops. All sale and animation state lives in FishStorageData's per-player tag
 * keys, so collection runs before selling and fish picked up this tick can already be sold.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishStorageAutoCollectHandler {
    /**
     * One shared generator serves both the cosmetic roll shuffle and the real rank roll.
     */
    private static final Random RNG = new Random();

    /**
     * The timer runs 1 to 29 for the shuffle, stops on the real rank at 30, holds until 50 (roll
     * plus hold), and then finishes the sale.
     */
    private static final int SELL_ROLL_TICKS = 30;
    private static final int SELL_HOLD_TICKS = 20;
    private static final int SELL_TOTAL_TICKS = SELL_ROLL_TICKS + SELL_HOLD_TICKS;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        autoCollectDroppedFishGuiItems(player);
        autoCollectFishGuiItems(player);
        tickSelling(player);
    }

    private static void autoCollectDroppedFishGuiItems(ServerPlayer player) {
        // The player's hitbox is grown by 1.75 blocks on every side, so items slightly outside
        // normal pickup reach are still gathered.
        AABB pickupBox = player.getBoundingBox().inflate(1.75D);

        for (ItemEntity itemEntity : player.level().getEntitiesOfClass(
                ItemEntity.class,
                pickupBox,
                e -> e.isAlive() && !e.getItem().isEmpty())) {
            ItemStack stack = itemEntity.getItem();

            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(LostSagaItemModItems.WORM_BAIT.get())) {
                // addWorm returns how many it accepted, and only that many are taken off the
                // ground stack; any remainder stays as a dropped item.
                int moved = FishStorageData.addWorm(player, stack.getCount());

                if (moved > 0) {
                    stack.shrink(moved);
                    // The shrunk stack is written back to the entity so the change is applied to
                    // it, and the entity is removed only once nothing is left.
                    itemEntity.setItem(stack);

                    if (stack.isEmpty()) {
                        itemEntity.discard();
                    }
                }
                continue;
            }

            if (stack.is(LostSagaItemModItems.LUNAR_BAIT.get())) {
                int moved = FishStorageData.addLunar(player, stack.getCount());

                if (moved > 0) {
                    stack.shrink(moved);
                    itemEntity.setItem(stack);

                    if (stack.isEmpty()) {
                        itemEntity.discard();
                    }
                }
                continue;
            }

            // Fish are stored one at a time as count-1 copies, so each takes its own slot. For
            // example, a stack of 5 with 3 free slots stores 3 and leaves 2 on the ground. The
            // loop also stops if addFish refuses an item.
            if (FishStorageData.isFishLoot(stack)) {
                int moved = 0;

                while (!stack.isEmpty() && FishStorageData.hasFreeFishSlot(player)) {
                    ItemStack one = stack.copy();
                    one.setCount(1);

                    if (!FishStorageData.addFish(player, one)) {
                        break;
                    }

                    stack.shrink(1);
                    moved++;
                }

                // The entity is touched only when something was actually moved.
                if (moved > 0) {
                    itemEntity.setItem(stack);

                    if (stack.isEmpty()) {
                        itemEntity.discard();
                    }
                }
            }
        }
    }

    private static void autoCollectFishGuiItems(ServerPlayer player) {
        Inventory inv = player.getInventory();

        // Every inventory slot is scanned, not just the hotbar, so bait or fish anywhere in the
        // inventory is absorbed each tick.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);

            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(LostSagaItemModItems.WORM_BAIT.get())) {
                int moved = FishStorageData.addWorm(player, stack.getCount());

                if (moved > 0) {
                    // This shrinks the stack returned by getItem in place with no setItem call, so
                    // it relies on that stack being the one the slot holds.
                    stack.shrink(moved);
                }
                continue;
            }

            if (stack.is(LostSagaItemModItems.LUNAR_BAIT.get())) {
                int moved = FishStorageData.addLunar(player, stack.getCount());

                if (moved > 0) {
                    stack.shrink(moved);
                }
                continue;
            }

            if (FishStorageData.isFishLoot(stack)) {
                // This follows the same one-per-slot rule as dropped fish, and whatever does not
                // fit stays in the inventory slot.
                while (!stack.isEmpty() && FishStorageData.hasFreeFishSlot(player)) {
                    ItemStack one = stack.copy();
                    one.setCount(1);

                    if (!FishStorageData.addFish(player, one)) {
                        break;
                    }

                    stack.shrink(1);
                }
            }
        }
    }

    /**
     * The method does nothing unless selling is active. An empty animation item means no sale is
     * in progress, so a new one is started. Otherwise the stored timer advances one step per tick.
     */
    private static void tickSelling(ServerPlayer player) {
        if (!FishStorageData.isSelling(player)) {
            return;
        }

        ItemStack animItem = FishStorageData.getAnimationItem(player);

        if (animItem.isEmpty()) {
            startImmediateSale(player);
            return;
        }

        // Rank roll animation: shuffle ranks, stop on the real rank, then hold before the next sale
        int timer = FishStorageData.getSellTimer(player) + 1;
        FishStorageData.data(player).putInt("LsFish_SellTimer", timer);

        // During the shuffle, a random rank index is shown on every even tick, so the display
        // changes every two ticks.
        if (timer < SELL_ROLL_TICKS) {
            if (timer % 2 == 0) {
                FishStorageData.data(player).putInt("LsFish_RollIndex", RNG.nextInt(RankData.VALUES.length));
            }

            return;
        }

        if (timer == SELL_ROLL_TICKS) {
            // At exactly the roll length, the display locks to the real rank and a sound plays
            // with that rank's pitch. The index is clamped to the array so a bad stored value
            // cannot throw.
            FishStorageData.data(player).putInt("LsFish_RollIndex", FishStorageData.getAnimationRankIndex(player));

            RankData stopRank = RankData.VALUES[Math.max(
                    0,
                    Math.min(RankData.VALUES.length - 1, FishStorageData.getAnimationRankIndex(player)))];

            player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS,
                    0.65F,
                    stopRank.pitch);

            return;
        }

        if (timer < SELL_TOTAL_TICKS) {
            return;
        }

        // When the hold ends with fish still stored, the result is saved and the animation
        // cleared, so the next tick's empty animation item starts another sale. With no fish left,
        // selling is switched off, the timer is parked at the roll length and the next-sale
        // preview is removed.
        int nextSlot = FishStorageData.findFirstFishSlot(player);

        if (nextSlot >= 0) {
            FishStorageData.setLastResult(
                    player,
                    animItem,
                    FishStorageData.getAnimationRankIndex(player),
                    FishStorageData.getAnimationPeso(player),
                    FishStorageData.isAnimationDouble(player));

            FishStorageData.clearAnimation(player);
            FishStorageData.data(player).putInt("LsFish_SellTimer", 0);
            FishStorageData.updateNextPreview(player);
        } else {
            FishStorageData.data(player).putBoolean("LsFish_Selling", false);
            FishStorageData.data(player).putInt("LsFish_SellTimer", SELL_ROLL_TICKS);
            FishStorageData.data(player).remove("LsFish_NextSell");
        }
    }

    /**
     * If no fish remains, selling stops. A fish that has no base price or is empty is removed
     * without payment and without consuming the rank roll.
     */
    private static void startImmediateSale(ServerPlayer player) {
        int slot = FishStorageData.findFirstFishSlot(player);

        if (slot < 0) {
            FishStorageData.stopSelling(player);
            return;
        }

        ItemStack sold = FishStorageData.getFishStack(player, slot);
        int basePeso = FishStorageData.getFishBasePeso(sold);

        if (sold.isEmpty() || basePeso <= 0) {
            FishStorageData.removeFish(player, slot);
            FishStorageData.updateNextPreview(player);
            return;
        }

        RankData rank = rollRank();
        // For example, base 7 at rank B (1.5) gives round(10.5) = 11, which a 777 medal double
        // makes 22. Base 1 at rank F gives round(0.5) = 1, and the max keeps every sale at least
        // 1.
        int pesoAmount = Math.max(1, Math.round(basePeso * rank.multiplier));
        boolean doubleSell = MedalUtil.rollMedal777Double(player);

        if (doubleSell) {
            pesoAmount *= 2;
        }

        // The fish leaves storage before the balance is credited, so the same slot cannot be paid
        // for twice.
        FishStorageData.removeFish(player, slot);

        // The balance lives under the LostSagaPeso key of the player's persistent data and is
        // synced to the client right after the change.
        int currentPeso = player.getPersistentData().getInt("LostSagaPeso");
        player.getPersistentData().putInt("LostSagaPeso", currentPeso + pesoAmount);

        PesoWalletSystem.syncPeso(player);

        // This records the sold item, rank ordinal, amount and double flag for the animation, and
        // restarts the timer at 0 from a random shuffle index.
        FishStorageData.setAnimationResult(player, sold, rank.ordinal(), pesoAmount, doubleSell);
        FishStorageData.data(player).putInt("LsFish_RollIndex", RNG.nextInt(RankData.VALUES.length));
        FishStorageData.data(player).putInt("LsFish_SellTimer", 0);
        FishStorageData.updateNextPreview(player);

        LostSagaQuestHooks.onFishSold(player, pesoAmount, rank.name);

        broadcastSoldMessage(player, sold, rank, pesoAmount, doubleSell);
    }

    private static void broadcastSoldMessage(ServerPlayer player,
                                             ItemStack sold,
                                             RankData rank,
                                             int pesoAmount,
                                             boolean doubleSell) {
        // The message reads, for example, "Name sold Cod (Rank A) [Double] for 22 Peso", with the
        // Double tag only when doubled.
        Component message = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" sold ").withStyle(ChatFormatting.WHITE))
                .append(sold.getHoverName().copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD))
                .append(Component.literal(" (Rank " + rank.name + ")").withStyle(ChatFormatting.AQUA));

        if (doubleSell) {
            message = message.copy()
                    .append(Component.literal(" [Double]").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }

        message = message.copy()
                .append(Component.literal(" for ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(String.valueOf(pesoAmount)).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(Component.literal(" Peso").withStyle(ChatFormatting.YELLOW));

        // The message goes to every player when a server is available, and otherwise only to the
        // seller.
        MinecraftServer server = player.getServer();

        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        } else {
            player.sendSystemMessage(message);
        }
    }

    /**
     * A roll out of 10000 is checked against cumulative thresholds, giving F 30%, D 22%, C 18%, B
     * 13.5%, A 9%, S 5%, SS 2% and SSS 0.5%.
     */
    private static RankData rollRank() {
        int roll = RNG.nextInt(10000);

        if (roll < 3000) return RankData.F;
        if (roll < 5200) return RankData.D;
        if (roll < 7000) return RankData.C;
        if (roll < 8350) return RankData.B;
        if (roll < 9250) return RankData.A;
        if (roll < 9750) return RankData.S;
        if (roll < 9950) return RankData.SS;

        return RankData.SSS;
    }

    /**
     * Rank indexes stored in player data are ordinals into VALUES, so the declaration order of
     * these constants is part of the saved format.
     */
    public enum RankData {
        F("F", 0.50F, ChatFormatting.GRAY, 0.85F),
        D("D", 0.75F, ChatFormatting.WHITE, 0.90F),
        C("C", 1.00F, ChatFormatting.GREEN, 0.95F),
        B("B", 1.50F, ChatFormatting.AQUA, 1.00F),
        A("A", 2.00F, ChatFormatting.BLUE, 1.05F),
        S("S", 3.00F, ChatFormatting.LIGHT_PURPLE, 1.15F),
        SS("SS", 5.00F, ChatFormatting.GOLD, 1.25F),
        SSS("SSS", 10.00F, ChatFormatting.RED, 1.35F);

        /**
         * The array is cached once so random index picks and lookups do not copy values() on every
         * tick.
         */
        public static final RankData[] VALUES = values();

        public final String name;
        /**
         * The multiplier scales a fish's base Peso, from half at F to ten times at SSS.
         */
        public final float multiplier;
        public final ChatFormatting color;
        /**
         * The pitch is used for the sound played when the roll stops, rising with rank.
         */
        public final float pitch;

        RankData(String name, float multiplier, ChatFormatting color, float pitch) {
            this.name = name;
            this.multiplier = multiplier;
            this.color = color;
            this.pitch = pitch;
        }
    }
}
