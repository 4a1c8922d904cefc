package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.mcreator.lostsagaitem.world.inventory.GearMixerGuiMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class GearMixerLogic {
private static final Random RANDOM = new Random();
/**
 * These values are also written into player persistent data and the reward's MixerPoolType tag, so
 * renumbering changes what is stored.
 */
public static final int POOL_ALL = 0;
public static final int POOL_ARMOR = 1;
public static final int POOL_HELM = 2;
public static final int POOL_ACC = 3;

// Defines the three gear categories and a fallback for unknown items
private enum GearType {
    ARMOR,
    HELM,
    ACC,
    NONE
}

// All head / helm items, used as reward pool and lookup table for type detection
private static final String[] HELM_POOL_IDS = { "lost_saga_item:hades_crown", "lost_saga_item:lich_head",
        "lost_saga_item:breaker_hat", "lost_saga_item:laser_ears", "lost_saga_item:slime_hat",
        "lost_saga_item:thunderbird_head", "lost_saga_item:panda_head", "lost_saga_item:safety_helm",
        "lost_saga_item:bubble_circlet", "lost_saga_item:laser_goggles", "lost_saga_item:zeus_circlet",
        "lost_saga_item:arcanist_circlet", "lost_saga_item:eclipse_hat", "lost_saga_item:blaze_horn",
        "lost_saga_item:bunny_ears", "lost_saga_item:jester_hat", "lost_saga_item:super_helm",
        "lost_saga_item:lucifer_halo", "lost_saga_item:mikael_halo", "lost_saga_item:jinrah_mask",
        "lost_saga_item:gangxi_hat", "lost_saga_item:detective_hat", "lost_saga_item:floria_crown",
        "lost_saga_item:medic_helm", "lost_saga_item:arthur_crown", "lost_saga_item:musket_hat",
        "lost_saga_item:scientist_goggles", "lost_saga_item:paladin_helm", "lost_saga_item:vampire_circlet",
        "lost_saga_item:hook_hat", "lost_saga_item:lily_circlet", "lost_saga_item:ninja_mask",
        "lost_saga_item:elaim_ears", "lost_saga_item:running_back_helm", "lost_saga_item:galaxy_hat",
        "lost_saga_item:ice_mage_hat", "lost_saga_item:fire_mage_hat", "lost_saga_item:lightning_mage_hat",
        "lost_saga_item:priest_hat", "lost_saga_item:shaman_hat", "lost_saga_item:translocator",
        "lost_saga_item:stranger_circlet", "lost_saga_item:zorro_hat", "lost_saga_item:magnet_helmet",
        "lost_saga_item:exile_helm", "lost_saga_item:mask_mutant", "lost_saga_item:barrier_hat",
        "lost_saga_item:ice_man_circlet", "lost_saga_item:elf_headdress", "lost_saga_item:wing_helm",
        "lost_saga_item:kaito_hat", "lost_saga_item:shadow_mask", "lost_saga_item:slasher_mask",
        "lost_saga_item:bari_hat", "lost_saga_item:sith_helm", "lost_saga_item:ancient_helm",
        "lost_saga_item:guardian_helm", "lost_saga_item:dimensional_helm", "lost_saga_item:rainbow_helm",
        "lost_saga_item:gumiho_ears", "lost_saga_item:monk_hat", "lost_saga_item:soul_hat",
        "lost_saga_item:druid_circlet", "lost_saga_item:shennong_horn", "lost_saga_item:parasite_helm",
        "lost_saga_item:valkyrie_helm", "lost_saga_item:gardener_hat", "lost_saga_item:space_lord_hat",
        "lost_saga_item:alter_ego_circlet", "lost_saga_item:fresut_hat", "lost_saga_item:earth_mage_hat",
        "lost_saga_item:knight_helmet", "lost_saga_item:reaper_hood", "lost_saga_item:phoenix_circlet",
        "lost_saga_item:pharaoh_helm", "lost_saga_item:tyr_helm" };

// All accessory items, used as reward pool and lookup table for type detection
private static final String[] ACC_POOL_IDS = { "lost_saga_item:exile_cloak", "lost_saga_item:karna_bow",
        "lost_saga_item:hercules_bow", "lost_saga_item:zhuge_liang_lute", "lost_saga_item:arthur_cloak",
        "lost_saga_item:knight_cape", "lost_saga_item:safety_box", "lost_saga_item:wing_phoenix",
        "lost_saga_item:devil_wing", "lost_saga_item:priest_wing", "lost_saga_item:magnet_wing",
        "lost_saga_item:chaotic_doll", "lost_saga_item:hong_gil_dong_chi", "lost_saga_item:medic_jetpack",
        "lost_saga_item:death_cloak", "lost_saga_item:size_bag", "lost_saga_item:indian_stinger",
        "lost_saga_item:despair_dagger", "lost_saga_item:mega_rod", "lost_saga_item:fujin_cloak",
        "lost_saga_item:druid_cloak", "lost_saga_item:arcanist_cloak", "lost_saga_item:robin_hood_quiver",
        "lost_saga_item:angelic_wing", "lost_saga_item:war_horn", "lost_saga_item:magic_dice",
        "lost_saga_item:lich_cloak", "lost_saga_item:alter_ego_cloak", "lost_saga_item:viking_shield",
        "lost_saga_item:mutant_cape", "lost_saga_item:galaxy_cloak", "lost_saga_item:parasite_cloak",
        "lost_saga_item:shadow_belt", "lost_saga_item:slasher_sign", "lost_saga_item:bari_trinket",
        "lost_saga_item:guardian_cape", "lost_saga_item:flamethrower", "lost_saga_item:rainbow_vulcan",
        "lost_saga_item:gumiho_tails", "lost_saga_item:blaze_cape", "lost_saga_item:kaito_cloak",
        "lost_saga_item:ice_cape", "lost_saga_item:fire_cape", "lost_saga_item:vulcan_smoke",
        "lost_saga_item:hook_parrot", "lost_saga_item:slime_orb", "lost_saga_item:iceman_cape",
        "lost_saga_item:reaper_scroll", "lost_saga_item:tyr_cloak", "lost_saga_item:fresut_cape",
        "lost_saga_item:taekwon_sign" };

// All armor items, used as reward pool and lookup table for type detection
private static final String[] ARMOR_POOL_IDS = { "lost_saga_item:fenrir_costume", "lost_saga_item:lich_armor",
        "lost_saga_item:dr_spider_armor", "lost_saga_item:safety_armor", "lost_saga_item:bubble_costume",
        "lost_saga_item:phoenix_armor", "lost_saga_item:wizard_robe", "lost_saga_item:botanist_armor",
        "lost_saga_item:blaze_armor", "lost_saga_item:hades_armor", "lost_saga_item:avenger_armor",
        "lost_saga_item:bugs_armor", "lost_saga_item:santa_costume", "lost_saga_item:knight_armor",
        "lost_saga_item:engineer_armor", "lost_saga_item:barrier_armor", "lost_saga_item:berserk_armor",
        "lost_saga_item:joker_costume", "lost_saga_item:succubus_costume", "lost_saga_item:shadow_costume",
        "lost_saga_item:galaxy_robe", "lost_saga_item:arcanist_robe", "lost_saga_item:tyr_armor",
        "lost_saga_item:guardian_armor", "lost_saga_item:magnet_armor", "lost_saga_item:druid_armor",
        "lost_saga_item:earth_mage_robe", "lost_saga_item:billiard_costume", "lost_saga_item:robin_hood_costume",
        "lost_saga_item:witch_robe", "lost_saga_item:pharaoh_armor", "lost_saga_item:iceman_armor",
        "lost_saga_item:mechanical_armor", "lost_saga_item:glacier_armor", "lost_saga_item:bari_costume",
        "lost_saga_item:chi_master_robe", "lost_saga_item:kaito_costume", "lost_saga_item:furious_armor",
        "lost_saga_item:sith_costume", "lost_saga_item:parasite_armor", "lost_saga_item:hook_costume",
        "lost_saga_item:alter_ego_armor", "lost_saga_item:gangxi_robe", "lost_saga_item:fresut_costume",
        "lost_saga_item:monk_robe", "lost_saga_item:reaper_robe", "lost_saga_item:assassin_armor",
        "lost_saga_item:slime_costume", "lost_saga_item:exile_armor" };

public static boolean isGear(ItemStack stack) {
    return getGearType(stack) != GearType.NONE;
}

// Called when the player clicks MIX in the GUI
// Reads 3 gear from slots 0-2, determines pool, gives a random reward item, and clears inputs
public static void onMixButtonClicked(Player player) {
    // Mixing only happens on the server, where the inventory changes and reward are authoritative.
    if (player.level().isClientSide())
        return;
    if (!(player instanceof ServerPlayer serverPlayer))
        return;
    if (!(player.containerMenu instanceof GearMixerGuiMenu menu))
        return;

    // Read the three gear input slots
    Slot slot0 = menu.getSlot(0);
    Slot slot1 = menu.getSlot(1);
    Slot slot2 = menu.getSlot(2);
    ItemStack item0 = slot0.getItem();
    ItemStack item1 = slot1.getItem();
    ItemStack item2 = slot2.getItem();

    // Each slot needs at least one item. A stack larger than 1 loses only one item per mix.
    if (item0.isEmpty() || item1.isEmpty() || item2.isEmpty()) {
        sendMessage(serverPlayer, "Butuh 3 gear untuk MIX!", ChatFormatting.RED);
        playFail(serverPlayer);
        return;
    }

    // Detect gear type for each input slot
    GearType type0 = getGearType(item0);
    GearType type1 = getGearType(item1);
    GearType type2 = getGearType(item2);

    // Reject mixing if any input is not recognized gear
    if (type0 == GearType.NONE || type1 == GearType.NONE || type2 == GearType.NONE) {
        sendMessage(serverPlayer, "Input hanya boleh ARMOR, HELM, atau ACC!", ChatFormatting.RED);
        playFail(serverPlayer);
        return;
    }

    // If all 3 inputs are the same category, use that category's pool
    // If mixed, fall back to POOL_ALL
    int poolMode = (type0 == type1 && type1 == type2) ? toPoolMode(type0) : POOL_ALL;
    List<Item> pool = getPoolByMode(poolMode);

    // The pool is empty only if none of the listed ids are registered, because missing ids are
    // skipped silently.
    if (pool.isEmpty()) {
        sendMessage(serverPlayer, "Reward pool kosong. Cek registry item gear!", ChatFormatting.RED);
        playFail(serverPlayer);
        return;
    }

    // Pick a random item from the pool and a random level from 1-15
    Item rewardItem = pool.get(RANDOM.nextInt(pool.size()));
    // nextInt(15) yields 0-14, so levels run 1-15 inclusive.
    int level = 1 + RANDOM.nextInt(15);
    // The reward stack and the player's LS_GACHA_* data are prepared before any input is consumed.
    // A failure here leaves the inputs untouched.
    ItemStack reward = createReward(serverPlayer, rewardItem, level, poolMode);

    // Consume one item from each input slot
    item0.shrink(1);
    item1.shrink(1);
    item2.shrink(1);
    // Slots drained to zero are replaced with ItemStack.EMPTY explicitly after shrinking.
    if (item0.isEmpty()) slot0.set(ItemStack.EMPTY);
    if (item1.isEmpty()) slot1.set(ItemStack.EMPTY);
    if (item2.isEmpty()) slot2.set(ItemStack.EMPTY);
    slot0.setChanged();
    slot1.setChanged();
    slot2.setChanged();
    // Pushes the consumed inputs to the client before the result menu replaces this one.
    menu.broadcastChanges();

    // Give the reward item to the player and advance quest progress
    ItemHandlerHelper.giveItemToPlayer(serverPlayer, reward);
    LostSagaQuestHooks.onGearMixed(serverPlayer);

    // Open the gacha result screen showing the rewarded item
    MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new GachaGearMenu(id, inv, null),
            Component.literal("Gear Mixer Result"));
    // Opening the result menu closes the mixer menu, so this runs after the inputs are consumed
    // and the reward is handed over.
    serverPlayer.openMenu(provider);
    serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0f,
            1.2f);
}

// Writes metadata fields into the player persistent data, creates the reward stack,
// tags it with GearLevel and PlusLevel, and runs it through the dynamic name handler
private static ItemStack createReward(ServerPlayer player, Item rewardItem, int rewardLevel, int mode) {
    // Stores the numeric registry id, which is only meaningful against the registry as currently
    // loaded.
    player.getPersistentData().putInt("LS_GACHA_REWARD_ITEM_ID", BuiltInRegistries.ITEM.getId(rewardItem));
    player.getPersistentData().putInt("LS_GACHA_REWARD_COUNT", 1);
    player.getPersistentData().putInt("LS_GACHA_REWARD_PLUS", rewardLevel);
    player.getPersistentData().putInt("LS_GACHA_REWARD_TYPE", 2);
    player.getPersistentData().putInt("LS_GACHA_SOURCE_CHEST_ITEM_ID", 0);
    player.getPersistentData().putInt("LS_GACHA_CAN_USE_AGAIN", 0);
    player.getPersistentData().putInt("LS_GACHA_POOL_TYPE", mode);

    ItemStack stack = new ItemStack(rewardItem, 1);

    // Stamp the item with mixer metadata and its level
    CompoundTag tag = new CompoundTag();
    tag.putBoolean("GearMixerReward", true);
    tag.putLong("GearMixerCreatedAt", player.level().getGameTime());
    // GearLevel and PlusLevel get the same value, so the name sync has no level mismatch to
    // correct.
    tag.putInt("GearLevel", rewardLevel);
    tag.putInt("PlusLevel", rewardLevel);
    tag.putInt("MixerPoolType", mode);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

    // Apply the display name (e.g. "Fenrir Costume +12") immediately
    GearDynamicNameHandler.syncGearName(stack);

    return stack;
}

// Converts a GearType to its corresponding POOL_* constant
private static int toPoolMode(GearType type) {
    return type == GearType.ARMOR ? POOL_ARMOR : type == GearType.HELM ? POOL_HELM
            : type == GearType.ACC ? POOL_ACC : POOL_ALL;
}

// Returns the list of items for the given pool mode
// POOL_ALL merges helm + accessory + armor into one list
public static List<Item> getPoolByMode(int mode) {
    // Any mode other than 1-3, including unknown values, yields the merged pool.
    if (mode == POOL_ARMOR)
        return getItemsFromIds(ARMOR_POOL_IDS);
    if (mode == POOL_HELM)
        return getItemsFromIds(HELM_POOL_IDS);
    if (mode == POOL_ACC)
        return getItemsFromIds(ACC_POOL_IDS);
    // Picks are uniform over entries, so in the merged pool each category's odds scale with the
    // length of its list.
    List<Item> merged = new ArrayList<>();
    merged.addAll(getItemsFromIds(HELM_POOL_IDS));
    merged.addAll(getItemsFromIds(ACC_POOL_IDS));
    merged.addAll(getItemsFromIds(ARMOR_POOL_IDS));
    return merged;
}

// Resolves item IDs to actual Item objects via BuiltInRegistries, skipping any that are missing
private static List<Item> getItemsFromIds(String[] ids) {
    List<Item> items = new ArrayList<>();
    for (String id : ids) {
        // ResourceLocation.parse throws on a malformed id, so every entry in the arrays must stay
        // a valid "namespace:path".
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(Items.AIR);
        if (item != Items.AIR)
            items.add(item);
    }
    return items;
}

// Detects gear type using three methods in order:
// 1. Item tags by path (slot_asd = armor, slot_ad = helm, slot_as = accessory)
// 2. ID list lookup (fallback for items without tags)
// 3. Unknown if neither method matches
private static GearType getGearType(ItemStack stack) {
    if (stack == null || stack.isEmpty())
        return GearType.NONE;

    // Method 1: check item tags
    if (stack.getTags().anyMatch(tag -> tag.location().getPath().equals("slot_asd")))
        return GearType.ARMOR;
    if (stack.getTags().anyMatch(tag -> tag.location().getPath().equals("slot_ad")))
        return GearType.HELM;
    if (stack.getTags().anyMatch(tag -> tag.location().getPath().equals("slot_as")))
        return GearType.ACC;

    // Method 2: check item ID against hardcoded lists
    ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
    // The ID-list fallback only considers the lost_saga_item namespace, so untagged items from
    // other mods are always NONE.
    if (key == null || !"lost_saga_item".equals(key.getNamespace()))
        return GearType.NONE;

    // toString gives "namespace:path", the same form used in the pool arrays.
    String id = key.toString();
    if (containsId(ARMOR_POOL_IDS, id))
        return GearType.ARMOR;
    if (containsId(HELM_POOL_IDS, id))
        return GearType.HELM;
    if (containsId(ACC_POOL_IDS, id))
        return GearType.ACC;

    return GearType.NONE;
}

// Returns true if the given ID exists in the provided array
private static boolean containsId(String[] ids, String target) {
    for (String s : ids) {
        if (s.equals(target))
            return true;
    }
    return false;
}

// Sends a prefixed chat message visible only to the targeted player
private static void sendMessage(ServerPlayer player, String text, ChatFormatting color) {
    // false sends it to chat rather than the action bar.
    player.displayClientMessage(Component.literal("[Gear Mixer] " + text).withStyle(color), false);
}

// Plays a villager "no" sound to indicate a failed mix attempt
private static void playFail(ServerPlayer player) {
    // A null player argument makes the sound play for everyone nearby, including this player.
    player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
}
}
