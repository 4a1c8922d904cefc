/*
 * Gives an equipped accessory the power to wipe the cooldown of another skill item once, and then
 * puts the accessory on its own cooldown. Each server tick for a player, the handler sets a
 * fall-damage modifier from the accessory's GearLevel and counts down TaekwonSign_CD in the
 * player's persistent data. It then collects the stacks at the active index of three curio slots.
 * A cooldown start is found either through the vanilla item cooldown tracker or through a jump in
 * a cooldown-like integer in persistent data, compared with a snapshot written at the end of the
 * previous tick. A client-only nested class rewrites the accessory's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class TaekwonSignHandler {

    /**
     * Turns a snake_case path into PascalCase plus "_CD". For example, "ice_cape" becomes
     * "IceCape_CD", and empty segments from doubled underscores are skipped.
     */
    public static String getAutoNBTKey(String itemPath) {
        String[] words = itemPath.split("_");
        StringBuilder camelCase = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                camelCase.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
        }
        return camelCase.toString() + "_CD";
    }

    /**
     * Keeps the order in which keys are added and drops null, empty and duplicate keys.
     */
    private static void addCooldownKey(List<String> keys, String key) {
        if (key == null || key.isEmpty()) return;
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /**
     * Turns a full registry id such as "mod:item.name" into "mod_item_name" so it can be used as
     * part of a tag key.
     */
    private static String sanitizeKey(String key) {
        return key.replace(':', '_').replace('/', '_').replace('.', '_').replace('-', '_');
    }

    /**
     * Removes duplicates by Item, so the same item in two slots is checked only once per tick.
     */
    private static void addEquippedItem(List<Item> equippedItems, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;

        Item item = stack.getItem();
        if (!equippedItems.contains(item)) {
            equippedItems.add(item);
        }
    }

    /**
     * The stored slot number is 1-based, and the result is a 0-based index clamped to 0..9. For
     * example, 0 with a saved value of 3 gives 2, nothing stored gives 0, and 15 gives 9.
     */
    private static int getActiveLostSagaIndex(ServerPlayer player) {
        int activeSet = player.getPersistentData().getInt("ActiveLostSagaSlot");
        if (activeSet <= 0) activeSet = player.getPersistentData().getInt("ActiveLostSagaSlotSaved");
        if (activeSet <= 0) activeSet = 1;
        return Math.max(0, Math.min(9, activeSet - 1));
    }

    /**
     * Takes only the stack at the active index of each slot type. Slot types the player lacks, or
     * handlers with fewer slots than the index, are skipped.
     */
    private static void addActiveCurioSkillItems(ServerPlayer player, List<Item> equippedItems) {
        int activeIndex = getActiveLostSagaIndex(player);
        String[] skillSlots = {"slot_asd", "slot_ad", "slot_as"};

        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (String slotName : skillSlots) {
                inv.getStacksHandler(slotName).ifPresent(handler -> {
                    if (activeIndex >= 0 && activeIndex < handler.getStacks().getSlots()) {
                        addEquippedItem(equippedItems, handler.getStacks().getStackInSlot(activeIndex));
                    }
                });
            }
        });
    }

    /**
     * Strips at most one suffix, the first match in array order. A path equal to the suffix itself
     * is left unchanged. For example, "fire_wings" does not end with "_wing", so "_wings" matches
     * and the result is "fire".
     */
    private static String removeLastSuffix(String itemPath) {
        String[] suffixes = {
                "_armor", "_helmet", "_head", "_goggles", "_ears",
                "_mask", "_hat", "_crown", "_halo", "_horn",
                "_cape", "_cloak", "_wing", "_wings",
                "_accessory", "_accessories", "_trinket",
                "_dagger", "_shield", "_box", "_sign"
        };

        for (String suffix : suffixes) {
            if (itemPath.endsWith(suffix) && itemPath.length() > suffix.length()) {
                return itemPath.substring(0, itemPath.length() - suffix.length());
            }
        }

        return itemPath;
    }

    /**
     * Lists the names an item's cooldown may be stored under. For "ice_cape" the list is
     * IceCape_CD, Ice_CD, IceCD, IceCooldown, Ice_Cooldown, IceCapeCD, IceCapeCooldown,
     * IceCape_Cooldown. Stripped variants are added only when a suffix was removed.
     */
    private static List<String> getCooldownNBTKeys(String itemPath) {
        List<String> keys = new ArrayList<>();
        addCooldownKey(keys, getAutoNBTKey(itemPath));

        String strippedPath = removeLastSuffix(itemPath);

        if (!strippedPath.equals(itemPath)) {
            addCooldownKey(keys, getAutoNBTKey(strippedPath));
            addCooldownKey(keys, getAutoNBTKey(strippedPath).replace("_CD", "CD"));
            addCooldownKey(keys, getAutoNBTKey(strippedPath).replace("_CD", "Cooldown"));
            addCooldownKey(keys, getAutoNBTKey(strippedPath).replace("_CD", "_Cooldown"));
        }

        addCooldownKey(keys, getAutoNBTKey(itemPath).replace("_CD", "CD"));
        addCooldownKey(keys, getAutoNBTKey(itemPath).replace("_CD", "Cooldown"));
        addCooldownKey(keys, getAutoNBTKey(itemPath).replace("_CD", "_Cooldown"));

        return keys;
    }

    /**
     * Excludes the accessory's own counter and the handler's snapshot and flag keys. Without this,
     * snapshots would be snapshotted again, and the accessory's own cooldown could be picked as a
     * skill jump. Matching is otherwise case-insensitive on "cooldown" or a trailing "cd".
     */
    private static boolean isCooldownLikeKey(String key) {
        if (key == null || key.isEmpty()) return false;
        if (key.equals("TaekwonSign_CD")) return false;

        // Bỏ qua key snapshot/prev do chính hệ thống tạo ra
        if (key.startsWith("TkwnPrv_")) return false;
        if (key.startsWith("TkwnNBTPrv_")) return false;
        if (key.startsWith("TkwnItemPrv_")) return false;

        String lower = key.toLowerCase();

        if (lower.contains("cooldown")) return true;
        if (key.endsWith("_CD")) return true;
        if (key.endsWith("CD")) return true;
        if (lower.endsWith("_cd")) return true;
        if (lower.endsWith("cd")) return true;

        return false;
    }

    /**
     * Returns an empty string when no key qualifies. A key with no snapshot reads as 0, so a key
     * that first appears with a value above 10 counts as a jump. For example, 200 against a
     * snapshot of 0 qualifies, while 15 against 10 does not. On equal jumps the key met first
     * keeps its place.
     */
    private static String findBestJumpedCooldownKey(CompoundTag nbt) {
        String bestKey = "";
        int bestJump = 0;

        List<String> keys = new ArrayList<>(nbt.getAllKeys());

        for (String key : keys) {
            if (!isCooldownLikeKey(key)) continue;

            int current = nbt.getInt(key);
            int previous = nbt.getInt("TkwnNBTPrv_" + key);
            int jump = current - previous;

            // Chọn key có mức tăng lớn nhất, chỉ tính khi giá trị và mức tăng đều lớn hơn 10.
            if (current > 10 && jump > bestJump && jump > 10) {
                bestJump = jump;
                bestKey = key;
            }
        }

        return bestKey;
    }


    /**
     * Checks only the names derived from the item's path. For example, IceCape_CD at 100 against a
     * snapshot of 99 is no start, but 100 against 0 is.
     */
    private static boolean hasJumpedCooldownForItem(CompoundTag nbt, String itemPath) {
        for (String key : getCooldownNBTKeys(itemPath)) {
            int current = nbt.getInt(key);
            int previous = nbt.getInt("TkwnNBTPrv_" + key);

            // Chỉ tính khi giá trị hiện tại và mức tăng so với snapshot đều lớn hơn 10.
            if (current > 10 && current - previous > 10) {
                return true;
            }
        }

        return false;
    }

    /**
     * Zeroes the largest jumped cooldown-like key of any name, then every positive named key of
     * this item, together with their snapshots. It then clears the vanilla tracker entry.
     */
    private static void clearCooldownForItem(ServerPlayer player, Item item, String itemPath, CompoundTag nbt) {
        String jumpedKey = findBestJumpedCooldownKey(nbt);

        if (!jumpedKey.isEmpty()) {
            nbt.putInt(jumpedKey, 0);
            nbt.putInt("TkwnNBTPrv_" + jumpedKey, 0);
        }

        for (String nbtKey : getCooldownNBTKeys(itemPath)) {
            if (nbt.getInt(nbtKey) > 0) {
                nbt.putInt(nbtKey, 0);
                nbt.putInt("TkwnNBTPrv_" + nbtKey, 0);
            }
        }

        player.getCooldowns().removeCooldown(item);
    }

    /**
     * Iterates a copy of the key set because the loop adds new keys to the same tag.
     */
    private static void snapshotCooldownNBT(CompoundTag nbt) {
        List<String> keys = new ArrayList<>(nbt.getAllKeys());

        for (String key : keys) {
            if (!isCooldownLikeKey(key)) continue;
            nbt.putInt("TkwnNBTPrv_" + key, nbt.getInt(key));
        }
    }

    /**
     * Starts the accessory's cooldown only if an active stack is found. Otherwise nothing is
     * written.
     */
    private static void activateTaekwonCooldown(ServerPlayer player, CompoundTag nbt) {
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TAEKWON_SIGN.get()).ifPresent(r -> {
            // Missing custom data or GearLevel gives 0, which effectiveLvl raises to 1.
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Level 1 gives 60 s, or 1200 ticks. Level 11 gives 60 - 10 × 330/319 ≈ 49.66 s,
            // rounded to 993 ticks.
            float cdSec = 60.0f - (effectiveLvl - 1) * (330.0f / 319.0f);
            int finalCdTicks = Math.round(cdSec * 20.0f);

            // The persistent counter is what onPlayerTick counts down and what onPlayerLogin
            // restores. The vanilla cooldown only shows it on the item.
            nbt.putInt("TaekwonSign_CD", finalCdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.TAEKWON_SIGN.get(), finalCdTicks);

            // The cast holds because this is reached only from the server-side tick of a
            // ServerPlayer.
            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);
            LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT,
                    player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
            LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER,
                    player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.5, 0.5, 0.5, 0.05);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Rebuilds the vanilla item cooldown from the stored tick count, and only if the
            // accessory is equipped and active.
            int cd = player.getPersistentData().getInt("TaekwonSign_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TAEKWON_SIGN.get())
                        .ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cd));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Skips client-side levels so cooldowns and tag writes happen only on the server.
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id lets the same modifier be found, compared and replaced each tick.
        ResourceLocation fallModId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "taekwon_sign_dex");

        boolean hasItem = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TAEKWON_SIGN.get()).isPresent();

        if (hasItem) {
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TAEKWON_SIGN.get()).ifPresent(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // For example, level 5 adds -0.05 to the fall damage multiplier.
                double dexBonus = -0.01 * effectiveLvl;

                // Replaces the modifier only when it is missing or its amount differs by more than
                // 0.001, so it is not re-added every tick. It is transient, so after a reload it
                // is added again on the next tick.
                if (fallAttr != null && (!fallAttr.hasModifier(fallModId) || Math.abs(fallAttr.getModifier(fallModId).amount() - dexBonus) > 0.001)) {
                    fallAttr.removeModifier(fallModId);
                    fallAttr.addTransientModifier(new AttributeModifier(fallModId, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            });
        } else {
            // Removes the bonus as soon as the accessory is no longer active.
            if (fallAttr != null && fallAttr.hasModifier(fallModId)) {
                fallAttr.removeModifier(fallModId);
            }
        }

        // Holds the value from before this tick's decrement. This keeps taekwonReady false until a
        // tick starts with the counter at 0.
        int taekwonCd = nbt.getInt("TaekwonSign_CD");
        if (taekwonCd > 0) {
            nbt.putInt("TaekwonSign_CD", taekwonCd - 1);

            // Every 20 ticks the vanilla cooldown is reapplied if it has been lost, using the
            // value before the decrement. For example, 400 stores 399 and reapplies 400 ticks.
            if (taekwonCd % 20 == 0) {
                if (hasItem && !player.getCooldowns().isOnCooldown(LostSagaItemModItems.TAEKWON_SIGN.get())) {
                    player.getCooldowns().addCooldown(LostSagaItemModItems.TAEKWON_SIGN.get(), taekwonCd);
                }
            }
        }

        List<Item> equippedItems = new ArrayList<>();
        addActiveCurioSkillItems(player, equippedItems);

        StringBuilder currentEquippedStr = new StringBuilder();
        // A comma-separated list of the item paths seen on the previous tick.
        String prevEquippedStr = nbt.getString("Taekwon_PrevEquip");

        boolean taekwonReady = hasItem && taekwonCd <= 0;

        for (Item item : equippedItems) {
            // The accessory never resets its own cooldown.
            if (item == LostSagaItemModItems.TAEKWON_SIGN.get()) continue;

            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (itemId == null) continue;

            String path = itemId.getPath();
            currentEquippedStr.append(path).append(",");

            // The leading comma keeps "ice_cape" from matching inside "big_ice_cape,". For
            // example, ",ice_cape,fire_wings," contains ",fire_wings,". An item must also have
            // been present last tick, so equipping an item that is already cooling does not
            // trigger a reset.
            boolean wasEquipped = ("," + prevEquippedStr).contains("," + path + ",");
            boolean currentCooling = player.getCooldowns().isOnCooldown(item);

            // A per-item flag for whether the vanilla tracker showed a cooldown last tick.
            String itemPrevKey = "TkwnItemPrv_" + sanitizeKey(itemId.toString());
            boolean prevCooling = nbt.getBoolean(itemPrevKey);

            boolean itemCooldownJustStarted = currentCooling && !prevCooling;
            boolean nbtCooldownJustStarted = hasJumpedCooldownForItem(nbt, path);

            // At most one item is reset per tick, because taekwonReady is cleared. Later items in
            // the loop still store their flags through the else branch.
            if (wasEquipped && taekwonReady && (itemCooldownJustStarted || nbtCooldownJustStarted)) {
                clearCooldownForItem(player, item, path, nbt);

                // Set to false because the cooldown was just removed, so the next tick does not
                // miss a new start.
                nbt.putBoolean(itemPrevKey, false);

                activateTaekwonCooldown(player, nbt);
                taekwonReady = false;
            } else {
                nbt.putBoolean(itemPrevKey, currentCooling);
            }
        }

        // Written after the loop, so the next tick compares against this tick's set.
        nbt.putString("Taekwon_PrevEquip", currentEquippedStr.toString());

        // Must run last so the next tick's jump checks compare against this tick's values,
        // including any that were just zeroed.
        snapshotCooldownNBT(nbt);
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class TaekwonTooltip {

        /**
         * Lowest priority runs after other listeners, so their "Slot:" lines exist before they are
         * removed.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() == LostSagaItemModItems.TAEKWON_SIGN.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Drops every line containing "Slot:", whatever its source. The handler's own slot
                // line is inserted afterward.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdSec = 60.0f - (effectiveLvl - 1) * (330.0f / 319.0f);
                // Rounds to one decimal and drops a trailing ".0". For example, level 1 shows "60"
                // and level 11 shows 49.655 → 49.7.
                float cdRounded = Math.round(cdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);

                String pad = "§r         ";

                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:taekwon_sign")).withColor(0xFFFFFF));
                // Replaces the name line with a glyph drawn in the item's font, followed by the
                // raw level. A missing level therefore shows "+0", while the cooldown uses level
                // 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eTaekwon Sign +" + lvl)));

                // Lines are inserted right after the name line in a fixed order, each pushing the
                // rest of the tooltip down.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Reset cooldown of skill one time"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s"));
            }
        }
    }
}
