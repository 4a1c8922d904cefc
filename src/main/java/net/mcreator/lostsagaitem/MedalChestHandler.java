/*
 * Opens a medal chest item: right-clicking it in the main hand on the server uses up one chest
 * (unless the player is in creative), gives one random medal from a fixed id list, and opens
 * GachaGearMenu. createRandomReward writes the reward, the source chest's numeric id and a
 * use-again flag into the player's persistent data. useAgain later reads that stored source id to
 * roll again, taking another chest from the inventory. Because of this, useAgain only works after
 * createRandomReward has stored a medal chest as the source.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalChestHandler {

    /**
     * A single shared generator picks rewards, so each entry in the pool has the same chance.
     */
    private static final Random RANDOM = new Random();

    /**
     * Each id is resolved on every call to getMedalPool; ids that are not registered are skipped
     * silently.
     */
    private static final String[] MEDAL_POOL_IDS = {
        "lost_saga_item:medal_jack",
        "lost_saga_item:medal_kirin",
        "lost_saga_item:medal_acc_cd",
        "lost_saga_item:medal_helm_cd",
        "lost_saga_item:medal_armor_cd",

        "lost_saga_item:medal_demon",
        "lost_saga_item:medal_valkyrie",
        "lost_saga_item:medal_viking",
        "lost_saga_item:medal_trooper",
        "lost_saga_item:medal_trapper",
        "lost_saga_item:medal_thunderbird",
        "lost_saga_item:medal_strider",
        "lost_saga_item:medal_shaman",
        "lost_saga_item:medal_saladin",
        "lost_saga_item:medal_robin",
        "lost_saga_item:medal_redhood",
        "lost_saga_item:medal_reaper",
        "lost_saga_item:medal_ninja",
        "lost_saga_item:medal_miner",
        "lost_saga_item:medal_mutant",
        "lost_saga_item:medal_poseidon",
        "lost_saga_item:medal_necro",
        "lost_saga_item:medal_mikael",
        "lost_saga_item:medal_mephis",
        "lost_saga_item:medal_magnet",
        "lost_saga_item:medal_mafia",
        "lost_saga_item:medal_lucifer",
        "lost_saga_item:medal_kaito",
        "lost_saga_item:medal_justice",
        "lost_saga_item:medal_love",
        "lost_saga_item:medal_lich",
        "lost_saga_item:medal_infantry",
        "lost_saga_item:medal_joker",
        "lost_saga_item:medal_ice_mage",
        "lost_saga_item:medal_hercules",
        "lost_saga_item:medal_gumiho",
        "lost_saga_item:medal_fenrir",
        "lost_saga_item:medal_drill",

        "lost_saga_item:medal_gardener",
        "lost_saga_item:medal_firemage",
        "lost_saga_item:medal_floria",
        "lost_saga_item:medal_flash",

        "lost_saga_item:medal_shield",
        "lost_saga_item:medal_protect",
        "lost_saga_item:medal_chemical",
        "lost_saga_item:medal_berserk",
        "lost_saga_item:medal_assassin",
        "lost_saga_item:medal_dragon",
        "lost_saga_item:medal_arthur",
        "lost_saga_item:medal_arcanist",
        "lost_saga_item:medal_alc",
        "lost_saga_item:medal_knight",
        "lost_saga_item:medal_hook",

        "lost_saga_item:medal_windy",
        "lost_saga_item:medal_speed",
        "lost_saga_item:medal_dexterity",
        "lost_saga_item:medal_defense",
        "lost_saga_item:medal_medic",
        "lost_saga_item:medal_cowboy",
        "lost_saga_item:medal_devil",
        "lost_saga_item:medal_attack"
    };

    @SubscribeEvent
    public static void onRightClickChest(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack itemInHand = event.getItemStack();

        // Any other item, or an off-hand use, returns early, so the event is left uncancelled and
        // the item behaves normally.
        if (itemInHand.getItem() != LostSagaItemModItems.MEDAL_CHEST.get()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // On the client nothing is given, but the event is still cancelled below with SUCCESS, so
        // the normal item use does not run on either side.
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The item is captured before shrink, because using up the last chest empties the held
            // stack, and an empty stack reports air.
            Item sourceChestItem = itemInHand.getItem();

            if (!serverPlayer.isCreative()) {
                // Shrinking happens before createRandomReward, so hasChest sees the inventory
                // without this chest and the stored use-again flag shows whether another one
                // remains.
                itemInHand.shrink(1);
            }

            ItemStack reward = createRandomReward(serverPlayer, sourceChestItem);
            ItemHandlerHelper.giveItemToPlayer(serverPlayer, reward);

            MenuProvider provider = new SimpleMenuProvider((id, inventory, p) ->
                    new GachaGearMenu(id, inventory, null),
                    Component.literal("Gacha Medal"));

            serverPlayer.openMenu(provider);

            serverPlayer.level().playSound(
                    null,
                    serverPlayer.blockPosition(),
                    SoundEvents.CHEST_OPEN,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.15F
            );
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Returns true only when a reward was given. It returns false when the stored source is not
     * the medal chest, or when a non-creative player has no chest left to take.
     */
    public static boolean useAgain(ServerPlayer player, GachaGearMenu menu) {
        // getInt returns 0 when the key is missing, so a player who never opened a chest gets
        // whatever item has id 0, which fails the check below.
        Item sourceChestItem = BuiltInRegistries.ITEM.byId(
                player.getPersistentData().getInt("LS_GACHA_SOURCE_CHEST_ITEM_ID")
        );
        if (sourceChestItem == null || sourceChestItem == Items.AIR) return false;
        if (sourceChestItem != LostSagaItemModItems.MEDAL_CHEST.get()) return false;

        if (!player.isCreative()) {
            if (!consumeOne(player, sourceChestItem)) {
                return false;
            }
        }

        ItemStack reward = createRandomReward(player, sourceChestItem);
        ItemHandlerHelper.giveItemToPlayer(player, reward);

        // Called after createRandomReward has rewritten the persistent keys, so the menu is
        // refreshed with the new roll.
        if (menu != null) menu.refreshFromPlayerData();

        player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.CHEST_OPEN,
                SoundSource.PLAYERS,
                0.75F,
                1.25F
        );

        return true;
    }

    /**
     * Takes one from the first matching slot in inventory order and returns false if there is
     * none.
     */
    private static boolean consumeOne(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                stack.shrink(1);
                player.getInventory().setChanged();
                return true;
            }
        }
        return false;
    }

    private static boolean hasChest(ServerPlayer player, Item item) {
        // Creative players always count as having a chest, which matches the skipped consumption
        // on open and in useAgain.
        if (player.isCreative()) return true;

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call, in the order of MEDAL_POOL_IDS.
     */
    public static List<Item> getMedalPool() {
        List<Item> items = new ArrayList<>();

        for (String id : MEDAL_POOL_IDS) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            item.ifPresent(items::add);
        }

        return items;
    }

    private static ItemStack createRandomReward(ServerPlayer player, Item sourceChestItem) {
        List<Item> medalPool = getMedalPool();
        // An empty pool gives air, which makes the reward stack empty.
        Item randomItem = medalPool.isEmpty() ? Items.AIR : medalPool.get(RANDOM.nextInt(medalPool.size()));

        // These are numeric registry ids that only make sense within the running game; useAgain
        // later resolves the source id with byId.
        player.getPersistentData().putInt("LS_GACHA_REWARD_ITEM_ID", BuiltInRegistries.ITEM.getId(randomItem));
        player.getPersistentData().putInt("LS_GACHA_REWARD_COUNT", 1);
        player.getPersistentData().putInt("LS_GACHA_REWARD_PLUS", 0);
        player.getPersistentData().putInt("LS_GACHA_REWARD_TYPE", 1);
        player.getPersistentData().putInt("LS_GACHA_SOURCE_CHEST_ITEM_ID", BuiltInRegistries.ITEM.getId(sourceChestItem));
        player.getPersistentData().putInt("LS_GACHA_CAN_USE_AGAIN", hasChest(player, sourceChestItem) ? 1 : 0);

        ItemStack reward = new ItemStack(randomItem, 1);
        CompoundTag tag = new CompoundTag();
        // The custom data marks the stack as a chest reward and stores the game time it was made.
        // Since components differ, rewards made at different times do not stack with each other or
        // with plain medals.
        tag.putBoolean("MedalChestReward", true);
        tag.putLong("MedalChestCreatedAt", player.level().getGameTime());
        reward.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        return reward;
    }
}
