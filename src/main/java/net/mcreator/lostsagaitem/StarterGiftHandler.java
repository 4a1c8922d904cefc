/*
 * Hands each player a starter gift item once, on first login, and turns a main-hand right-click of
 * that gift into five random rewards. A persistent-data flag marks the gift as given, and a clone
 * handler carries the flag to the new player entity. On use, createStarterRewards draws one entry
 * from each of the five id pools, saveStarterRewardData records the draw in persistent data,
 * copies go to the inventory, and the starter menu opens. getClientRollingPreview reads the same
 * pools in a fixed order.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.StarterGuiMenu;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Registered on the game event bus, so the three handlers below run for login, clone and item-use
 * events without any explicit registration call.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class StarterGiftHandler {

    /**
     * Shared by pickFromPool and createGearReward, so the item draws and the plus levels come from
     * one stream.
     */
    private static final Random RANDOM = new Random();
    /**
     * Matches the five entries that createStarterRewards adds and bounds the slot loops in
     * saveStarterRewardData.
     */
    private static final int REWARD_COUNT = 5;

    /**
     * Boolean in the player's persistent data; once true, onFirstLogin gives nothing more, and
     * onClone keeps it set on the new entity.
     */
    private static final String FIRST_JOIN_KEY = "LS_StarterpackGiftGiven";

    /**
     * Each of these four prefixes gets a slot index 0 to 4 appended, so one draw writes keys such
     * as LS_STARTER_REWARD_ITEM_0 through LS_STARTER_REWARD_TYPE_4.
     */
    private static final String REWARD_ITEM_KEY = "LS_STARTER_REWARD_ITEM_";
    private static final String REWARD_COUNT_KEY = "LS_STARTER_REWARD_COUNT_";
    private static final String REWARD_PLUS_KEY = "LS_STARTER_REWARD_PLUS_";
    private static final String REWARD_TYPE_KEY = "LS_STARTER_REWARD_TYPE_";

    /**
     * The values run 1 to 5 in the order createStarterRewards builds its slots, so a type always
     * equals its slot index plus one, which getRewardType relies on when a stack has no stored
     * type.
     */
    private static final int TYPE_WEAPON = 1;
    private static final int TYPE_ARMOR = 2;
    private static final int TYPE_HELM = 3;
    private static final int TYPE_ACC = 4;
    private static final int TYPE_MEDAL = 5;

    /**
     * Namespaced item ids that are only resolved through the item registry when drawn, so an id
     * with no registered item is skipped, not treated as an error.
     */
    private static final String[] NORMAL_WEAPON_LIST = {
            "lost_saga_item:alpha_spear",
            "lost_saga_item:fire_mage_staff",
            "lost_saga_item:lightning_mage_staff",
            "lost_saga_item:ice_mage_staff",
            "lost_saga_item:dark_seas_saber",
            "lost_saga_item:magic_sword",
            "lost_saga_item:knight_sword",
            "lost_saga_item:hook_hand",
            "lost_saga_item:berserk_sword",
            "lost_saga_item:reaper_weapon",
            "lost_saga_item:medic_weapon",
            "lost_saga_item:timegate_sword",
            "lost_saga_item:viking_weapon",
            "lost_saga_item:miner_weapon",
            "lost_saga_item:zhuge_liang_fan",
            "lost_saga_item:lich_scythe",
            "lost_saga_item:stranger_book",
            "lost_saga_item:bari_fan",
            "lost_saga_item:mephisto_sword",
            "lost_saga_item:kaito_wand",
            "lost_saga_item:fresut_wp",
            "lost_saga_item:demon_lord_axe",
            "lost_saga_item:floria_staff"
    };

    /**
     * Pool for slot 1, used both for the armor reward and for preview slot 1.
     */
    private static final String[] ARMOR_LIST = {
            "lost_saga_item:fenrir_costume",
            "lost_saga_item:lich_armor",
            "lost_saga_item:dr_spider_armor",
            "lost_saga_item:safety_armor",
            "lost_saga_item:bubble_costume",
            "lost_saga_item:phoenix_armor",
            "lost_saga_item:wizard_robe",
            "lost_saga_item:botanist_armor",
            "lost_saga_item:blaze_armor",
            "lost_saga_item:hades_armor",
            "lost_saga_item:avenger_armor",
            "lost_saga_item:bugs_armor",
            "lost_saga_item:santa_costume",
            "lost_saga_item:knight_armor",
            "lost_saga_item:engineer_armor",
            "lost_saga_item:barrier_armor",
            "lost_saga_item:berserk_armor",
            "lost_saga_item:joker_costume",
            "lost_saga_item:succubus_costume",
            "lost_saga_item:shadow_costume",
            "lost_saga_item:galaxy_robe",
            "lost_saga_item:arcanist_robe",
            "lost_saga_item:tyr_armor",
            "lost_saga_item:guardian_armor",
            "lost_saga_item:magnet_armor",
            "lost_saga_item:druid_armor",
            "lost_saga_item:earth_mage_robe",
            "lost_saga_item:billiard_costume",
            "lost_saga_item:robin_hood_costume",
            "lost_saga_item:witch_robe",
            "lost_saga_item:pharaoh_armor",
            "lost_saga_item:iceman_armor",
            "lost_saga_item:mechanical_armor",
            "lost_saga_item:glacier_armor",
            "lost_saga_item:bari_costume",
            "lost_saga_item:chi_master_robe",
            "lost_saga_item:kaito_costume",
            "lost_saga_item:furious_armor",
            "lost_saga_item:sith_costume",
            "lost_saga_item:parasite_armor",
            "lost_saga_item:hook_costume",
            "lost_saga_item:alter_ego_armor",
            "lost_saga_item:gangxi_robe",
            "lost_saga_item:fresut_costume",
            "lost_saga_item:monk_robe",
            "lost_saga_item:reaper_robe",
            "lost_saga_item:assassin_armor",
            "lost_saga_item:slime_costume",
            "lost_saga_item:exile_armor"
    };

    /**
     * Pool for slot 2, used both for the helm reward and for preview slot 2.
     */
    private static final String[] HELM_LIST = {
            "lost_saga_item:hades_crown",
            "lost_saga_item:lich_head",
            "lost_saga_item:breaker_hat",
            "lost_saga_item:laser_ears",
            "lost_saga_item:slime_hat",
            "lost_saga_item:thunderbird_head",
            "lost_saga_item:panda_head",
            "lost_saga_item:safety_helm",
            "lost_saga_item:bubble_circlet",
            "lost_saga_item:laser_goggles",
            "lost_saga_item:zeus_circlet",
            "lost_saga_item:arcanist_circlet",
            "lost_saga_item:eclipse_hat",
            "lost_saga_item:blaze_horn",
            "lost_saga_item:bunny_ears",
            "lost_saga_item:jester_hat",
            "lost_saga_item:super_helm",
            "lost_saga_item:lucifer_halo",
            "lost_saga_item:mikael_halo",
            "lost_saga_item:jinrah_mask",
            "lost_saga_item:gangxi_hat",
            "lost_saga_item:detective_hat",
            "lost_saga_item:floria_crown",
            "lost_saga_item:medic_helm",
            "lost_saga_item:arthur_crown",
            "lost_saga_item:musket_hat",
            "lost_saga_item:scientist_goggles",
            "lost_saga_item:paladin_helm",
            "lost_saga_item:vampire_circlet",
            "lost_saga_item:hook_hat",
            "lost_saga_item:lily_circlet",
            "lost_saga_item:ninja_mask",
            "lost_saga_item:elaim_ears",
            "lost_saga_item:running_back_helm",
            "lost_saga_item:galaxy_hat",
            "lost_saga_item:ice_mage_hat",
            "lost_saga_item:fire_mage_hat",
            "lost_saga_item:lightning_mage_hat",
            "lost_saga_item:priest_hat",
            "lost_saga_item:shaman_hat",
            "lost_saga_item:translocator",
            "lost_saga_item:stranger_circlet",
            "lost_saga_item:zorro_hat",
            "lost_saga_item:magnet_helmet",
            "lost_saga_item:exile_helm",
            "lost_saga_item:mask_mutant",
            "lost_saga_item:barrier_hat",
            "lost_saga_item:ice_man_circlet",
            "lost_saga_item:elf_headdress",
            "lost_saga_item:wing_helm",
            "lost_saga_item:kaito_hat",
            "lost_saga_item:shadow_mask",
            "lost_saga_item:slasher_mask",
            "lost_saga_item:bari_hat",
            "lost_saga_item:sith_helm",
            "lost_saga_item:ancient_helm",
            "lost_saga_item:guardian_helm",
            "lost_saga_item:dimensional_helm",
            "lost_saga_item:rainbow_helm",
            "lost_saga_item:gumiho_ears",
            "lost_saga_item:monk_hat",
            "lost_saga_item:soul_hat",
            "lost_saga_item:druid_circlet",
            "lost_saga_item:shennong_horn",
            "lost_saga_item:parasite_helm",
            "lost_saga_item:valkyrie_helm",
            "lost_saga_item:gardener_hat",
            "lost_saga_item:space_lord_hat",
            "lost_saga_item:alter_ego_circlet",
            "lost_saga_item:fresut_hat",
            "lost_saga_item:earth_mage_hat",
            "lost_saga_item:knight_helmet",
            "lost_saga_item:reaper_hood",
            "lost_saga_item:phoenix_circlet",
            "lost_saga_item:pharaoh_helm",
            "lost_saga_item:tyr_helm"
    };

    /**
     * Pool for slot 3, used both for the accessory reward and for preview slot 3.
     */
    private static final String[] ACC_LIST = {
            "lost_saga_item:exile_cloak",
            "lost_saga_item:karna_bow",
            "lost_saga_item:hercules_bow",
            "lost_saga_item:zhuge_liang_lute",
            "lost_saga_item:arthur_cloak",
            "lost_saga_item:knight_cape",
            "lost_saga_item:safety_box",
            "lost_saga_item:wing_phoenix",
            "lost_saga_item:devil_wing",
            "lost_saga_item:priest_wing",
            "lost_saga_item:magnet_wing",
            "lost_saga_item:chaotic_doll",
            "lost_saga_item:hong_gil_dong_chi",
            "lost_saga_item:medic_jetpack",
            "lost_saga_item:death_cloak",
            "lost_saga_item:size_bag",
            "lost_saga_item:indian_stinger",
            "lost_saga_item:despair_dagger",
            "lost_saga_item:mega_rod",
            "lost_saga_item:fujin_cloak",
            "lost_saga_item:druid_cloak",
            "lost_saga_item:arcanist_cloak",
            "lost_saga_item:angelic_wing",
            "lost_saga_item:war_horn",
            "lost_saga_item:magic_dice",
            "lost_saga_item:lich_cloak",
            "lost_saga_item:alter_ego_cloak",
            "lost_saga_item:viking_shield",
            "lost_saga_item:mutant_cape",
            "lost_saga_item:galaxy_cloak",
            "lost_saga_item:parasite_cloak",
            "lost_saga_item:shadow_belt",
            "lost_saga_item:slasher_sign",
            "lost_saga_item:bari_trinket",
            "lost_saga_item:guardian_cape",
            "lost_saga_item:flamethrower",
            "lost_saga_item:rainbow_vulcan",
            "lost_saga_item:gumiho_tails",
            "lost_saga_item:blaze_cape",
            "lost_saga_item:kaito_cloak",
            "lost_saga_item:ice_cape",
            "lost_saga_item:fire_cape",
            "lost_saga_item:vulcan_smoke",
            "lost_saga_item:hook_parrot",
            "lost_saga_item:slime_orb",
            "lost_saga_item:iceman_cape",
            "lost_saga_item:reaper_scroll",
            "lost_saga_item:tyr_cloak",
            "lost_saga_item:fresut_cape",
            "lost_saga_item:taekwon_sign"
    };

    /**
     * Pool for slot 4; medals drawn from it get no plus level or custom data.
     */
    private static final String[] NORMAL_MEDAL_LIST = {
            "lost_saga_item:medal_clover",
            "lost_saga_item:medal_chemical",
            "lost_saga_item:medal_floria",
            "lost_saga_item:medal_firemage",
            "lost_saga_item:medal_gardener",
            "lost_saga_item:medal_drill",
            "lost_saga_item:medal_fenrir",
            "lost_saga_item:medal_ice_mage",
            "lost_saga_item:medal_infantry",
            "lost_saga_item:medal_kaito",
            "lost_saga_item:medal_mafia",
            "lost_saga_item:medal_magnet",
            "lost_saga_item:medal_poseidon",
            "lost_saga_item:medal_mutant",
            "lost_saga_item:medal_miner",
            "lost_saga_item:medal_redhood",
            "lost_saga_item:medal_shaman",
            "lost_saga_item:medal_trapper"
    };

    /**
     * Maps a slot 0 to 4 to the same pool its real reward is drawn from, so the preview cycles
     * through the possible items; any other slot index falls back to the weapon pool instead of
     * failing.
     */
    public static ItemStack getClientRollingPreview(int slotIndex, int animationIndex) {
        String[] pool = switch (slotIndex) {
            case 0 -> NORMAL_WEAPON_LIST;
            case 1 -> ARMOR_LIST;
            case 2 -> HELM_LIST;
            case 3 -> ACC_LIST;
            case 4 -> NORMAL_MEDAL_LIST;
            default -> NORMAL_WEAPON_LIST;
        };

        return previewFromPool(pool, animationIndex);
    }

    /**
     * Gives a deterministic frame for a rolling animation: the same animationIndex always yields
     * the same item, and stepping the index walks through the pool.
     */
    private static ItemStack previewFromPool(String[] pool, int animationIndex) {
        if (pool == null || pool.length == 0) {
            return ItemStack.EMPTY;
        }

        // floorMod keeps the start in range even for negative indexes: with the 23 weapon ids,
        // animationIndex -1 gives start 22 and 25 gives start 2.
        int start = Math.floorMod(animationIndex, pool.length);

        // Scans at most one full lap from the start, wrapping with the modulo, so an unregistered
        // id moves the preview to the next registered one; if no id in the pool resolves, the
        // result is an empty stack.
        for (int i = 0; i < pool.length; i++) {
            String id = pool[(start + i) % pool.length];
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (item.isPresent() && item.get() != Items.AIR) {
                return new ItemStack(item.get(), 1);
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Checks for a ServerPlayer first, so only the server instance hands out the gift and writes
     * the flag.
     */
    @SubscribeEvent
    public static void onFirstLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        if (data.getBoolean(FIRST_JOIN_KEY)) {
            return;
        }

        // The flag is set before the item is given, so a player who already has the flag set never
        // receives a second gift.
        data.putBoolean(FIRST_JOIN_KEY, true);

        // giveItemToPlayer puts the gift into the inventory when there is room rather than
        // requiring a free hand slot.
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(LostSagaItemModItems.STARTERPACK_GIFT.get(), 1));

        player.displayClientMessage(Component.literal("§aYou received a Starterpack Gift!"), false);
    }

    /**
     * Player data is not carried over to the new entity by itself here, so only the first-join
     * flag is copied; without this, a recreated player could be treated as new on the next login.
     * The saved reward slots are not copied.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        if (oldData.getBoolean(FIRST_JOIN_KEY)) {
            newData.putBoolean(FIRST_JOIN_KEY, true);
        }
    }

    @SubscribeEvent
    public static void onRightClickStarterGift(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();

        // Only the main hand counts, so holding the gift in the off hand does nothing and one
        // click cannot fire twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (stack.isEmpty() || stack.getItem() != LostSagaItemModItems.STARTERPACK_GIFT.get()) {
            return;
        }

        // Rewards are rolled only on the server; the client side just cancels the event below so
        // vanilla use behaviour does not also run there.
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Creative players keep the gift, so they can open it again, and each opening
            // overwrites the saved reward slots.
            if (!serverPlayer.isCreative()) {
                stack.shrink(1);
            }

            List<ItemStack> rewards = createStarterRewards(serverPlayer);

            // Saving comes before giving because copies are handed out next, and the saved data
            // must describe the rolled stacks regardless of what the inventory does with them.
            saveStarterRewardData(serverPlayer, rewards);

            // Empty stacks stand for a slot whose pool had no registered item; they are skipped
            // here but still leave zeroed slots in the saved data.
            for (ItemStack reward : rewards) {
                if (!reward.isEmpty()) {
                    ItemHandlerHelper.giveItemToPlayer(serverPlayer, reward.copy());
                }
            }

            // The menu is built with null as its third argument, so anything it shows has to come
            // from elsewhere, such as the reward slots just saved to persistent data.
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inventory, p) -> new StarterGuiMenu(id, inventory, null),
                    Component.literal("Starterpack Gift")
            );

            serverPlayer.openMenu(provider);

            serverPlayer.level().playSound(
                    null,
                    serverPlayer.blockPosition(),
                    net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                    net.minecraft.sounds.SoundSource.PLAYERS,
                    0.8F,
                    1.2F
            );
        }

        // Cancelling with SUCCESS on both sides stops any further handling of this right-click
        // once the held item is the gift.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * The order of adds fixes slot indexes 0 to 4 as weapon, armor, helm, accessory and medal, the
     * same order the preview uses and the one getRewardType falls back on.
     */
    private static List<ItemStack> createStarterRewards(ServerPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        rewards.add(createGearReward(player, pickFromPool(NORMAL_WEAPON_LIST), TYPE_WEAPON));
        rewards.add(createGearReward(player, pickFromPool(ARMOR_LIST), TYPE_ARMOR));
        rewards.add(createGearReward(player, pickFromPool(HELM_LIST), TYPE_HELM));
        rewards.add(createGearReward(player, pickFromPool(ACC_LIST), TYPE_ACC));
        rewards.add(createMedalReward(pickFromPool(NORMAL_MEDAL_LIST)));

        return rewards;
    }

    /**
     * Returns an empty stack when the pool draw failed, which is seen as Items.AIR.
     */
    private static ItemStack createGearReward(ServerPlayer player, Item item, int type) {
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        // nextInt(10) returns 0 to 9, so plus ranges from 1 to 10 inclusive.
        int plus = 1 + RANDOM.nextInt(10);

        ItemStack reward = new ItemStack(item, 1);

        CompoundTag tag = new CompoundTag();
        tag.putBoolean("StarterpackReward", true);
        // Records the world's game time at the roll, read from the player's level.
        tag.putLong("StarterpackCreatedAt", player.level().getGameTime());
        tag.putInt("StarterpackRewardType", type);

        // GearLevel and PlusLevel always hold the same value; saveStarterRewardData reads
        // GearLevel back for its plus slot.
        tag.putInt("GearLevel", plus);
        tag.putInt("PlusLevel", plus);

        reward.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Called only after the custom data is attached, so the stack it gets already carries
        // GearLevel and PlusLevel.
        GearDynamicNameHandler.syncGearName(reward);

        return reward;
    }

    /**
     * Medals are plain single items with no custom data, which makes saveStarterRewardData store
     * plus 0 and getRewardType fall back to index 4 plus one, which is 5, the medal type.
     */
    private static ItemStack createMedalReward(Item item) {
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(item, 1);
    }

    /**
     * Draws up to 40 random ids, with replacement, and returns the first that resolves to a
     * registered item other than air; if all 40 draws miss, it returns Items.AIR, which the reward
     * builders turn into an empty stack.
     */
    private static Item pickFromPool(String[] ids) {
        if (ids == null || ids.length == 0) {
            return Items.AIR;
        }

        for (int attempt = 0; attempt < 40; attempt++) {
            String id = ids[RANDOM.nextInt(ids.length)];
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));

            if (item.isPresent() && item.get() != Items.AIR) {
                return item.get();
            }
        }

        return Items.AIR;
    }

    /**
     * Writes a fixed five-slot record of the last opened gift into the player's persistent data.
     */
    private static void saveStarterRewardData(ServerPlayer player, List<ItemStack> rewards) {
        CompoundTag data = player.getPersistentData();

        // Zeroes all four keys in every slot first, so an empty reward or a shorter list leaves
        // zeros instead of values from an earlier opening.
        for (int i = 0; i < REWARD_COUNT; i++) {
            data.putInt(REWARD_ITEM_KEY + i, 0);
            data.putInt(REWARD_COUNT_KEY + i, 0);
            data.putInt(REWARD_PLUS_KEY + i, 0);
            data.putInt(REWARD_TYPE_KEY + i, 0);
        }

        // Stops at whichever is smaller, REWARD_COUNT or the list size, so neither a longer nor a
        // shorter list indexes out of range.
        for (int i = 0; i < REWARD_COUNT && i < rewards.size(); i++) {
            ItemStack reward = rewards.get(i);

            if (reward.isEmpty()) {
                continue;
            }

            // Stores the item's numeric id in the item registry, not its namespaced name.
            data.putInt(REWARD_ITEM_KEY + i, BuiltInRegistries.ITEM.getId(reward.getItem()));
            data.putInt(REWARD_COUNT_KEY + i, reward.getCount());
            data.putInt(REWARD_TYPE_KEY + i, getRewardType(reward, i));

            int plus = 0;

            // Stacks without custom data, such as medals, keep plus 0; a gear stack rolled at plus
            // 7 stores 7 here.
            if (reward.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
                plus = reward.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                        .copyTag()
                        .getInt("GearLevel");
            }

            data.putInt(REWARD_PLUS_KEY + i, plus);
        }
    }

    /**
     * Prefers the stored StarterpackRewardType; getInt gives 0 when the key is absent, which fails
     * the positive check and falls back to index + 1, for example slot 4 giving 5.
     */
    private static int getRewardType(ItemStack reward, int index) {
        if (reward.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
            int type = reward.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    .copyTag()
                    .getInt("StarterpackRewardType");

            if (type > 0) {
                return type;
            }
        }

        return index + 1;
    }
}
