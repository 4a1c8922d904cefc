/*
 * Decides whether a player may cast a skill while off the ground, with a separate ground-only rule
 * for a Dev K entity. canCastSkillNow runs a chain of early allows and blocks only when the player
 * is airborne and isAirCastDenied finds a denied item active for the slot type. The other public
 * checks reuse the same cheat and deny logic. Denial matches item registry paths through
 * LostSagaCuriosFilter.findActive, and the blocked message is throttled per player through a
 * game-time stamp in persistent data.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class GlobalCastConditionHandler {

    /**
     * Minimum gap in game ticks between two air-cast messages to the same player.
     */
    private static final long AIR_MESSAGE_INTERVAL_TICKS = 12L;

    /**
     * Allows in this order: cheat mode, counter casts, standing on ground, then a slot whose
     * active item is not denied; only an airborne player with a denied item reaches the message
     * and false.
     */
    public static boolean canCastSkillNow(ServerPlayer player, int slotType, boolean isCounterCast) {
        if (player == null || !player.isAlive()) return false;

        // LSMOD: abaikan semua syarat cast.
        if (LostSagaCommand.isLsmodCheat(player)) return true;

        if (isCounterCast) return true;
        if (isGroundValid(player)) return true;

        // Hanya item yang ada di daftar air-cast-denied yang wajib onGround.
        if (!isAirCastDenied(player, slotType)) return true;

        sendAirCastBlockedMessage(player);
        return false;
    }

    // Variant khusus Dev K: skill hanya boleh cast di ground.
    public static boolean canDevKCastSkillNow(DeveloperKEntity devk) {
        if (devk == null || !devk.isAlive()) return false;
        if (devk.onGround()) return true;
        // Off the ground the entity is refused; the cooldown entry is set to 20 only when it is
        // zero or below, so a running countdown is not restarted.
        if (devk.getPersistentData().getInt("DevKCastAirMessageCooldown") <= 0) {
            devk.getPersistentData().putInt("DevKCastAirMessageCooldown", 20);
        }
        return false;
    }

    public static boolean mustBeOnGround(ServerPlayer player, int slotType) {
        // A null player counts as ground-bound, matching isAirCastDenied.
        if (player == null) return true;
        if (LostSagaCommand.isLsmodCheat(player)) return false;
        return isAirCastDenied(player, slotType);
    }

    public static boolean isGroundValid(ServerPlayer player) {
        if (player != null && LostSagaCommand.isLsmodCheat(player)) return true;
        return player != null && player.onGround();
    }

    /**
     * Negation of isAirCastDenied, except that a null player gives false.
     */
    public static boolean isAirCastWhitelisted(ServerPlayer player, int slotType) {
        return player != null && !isAirCastDenied(player, slotType);
    }

    /**
     * True jika item aktif pada slot ini tidak boleh cast di udara.
     */
    public static boolean isAirCastDenied(ServerPlayer player, int slotType) {
        if (player == null) return true;
        if (LostSagaCommand.isLsmodCheat(player)) return false;

        // Slot types 1, 2 and 3 each have their own list; any other slot type is never denied.
        if (slotType == 1) {
            return hasActiveItemPath(player,
                    "barrier_armor",
                    "barrier_costume",
                    "billiard_armor",
                    "billiard_costume",
                    "hades_costume",
                    "hades_armor",
                    "bari_robe",
                    "bari_armor",
                    "bari_costume",
                    "pharaoh_armor"
            );
        }

        if (slotType == 2) {
            return hasActiveItemPath(player,
                    "barrier_hat",
                    "barrier_helm",
                    "bubble_circlet",
                    "priest_hat",
                    "druid_circlet",
                    "guardian_helm"
            );
        }

        if (slotType == 3) {
            return hasActiveItemPath(player,
                    "shennong_horn",
                    "druid_cloak",
                    "war_horn",
                    "arthur_cloak",
                    "mega_rod",
                    "flamethrower",
                    "iceman_cape",
                    "translocator",
                    "guardian_cape"
            );
        }

        return false;
    }

    private static boolean hasActiveItemPath(ServerPlayer player, String... paths) {
        if (player == null || paths == null || paths.length == 0) return false;
        // Hands the search to LostSagaCuriosFilter.findActive with a path predicate and reports
        // whether it found a match.
        return LostSagaCuriosFilter.findActive(player, stack -> matchesAnyPath(stack, paths)).isPresent();
    }

    private static boolean matchesAnyPath(ItemStack stack, String... paths) {
        if (stack == null || stack.isEmpty() || paths == null) return false;
        var item = stack.getItem();
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null || key.getPath() == null) return false;

        // Only the path part of the registry key is compared, so an item with the same path under
        // another namespace also matches; null or empty list entries are skipped.
        String path = key.getPath();
        for (String wanted : paths) {
            if (wanted != null && !wanted.isEmpty() && path.equals(wanted)) return true;
        }
        return false;
    }

    private static void sendAirCastBlockedMessage(ServerPlayer player) {
        if (player == null || player.level() == null) return;

        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong("LsLastAirCastBlockMessage");
        // Throttle: with last at 100, a block at tick 105 is silent (gap 5) and one at 112 is
        // shown and stored; a player never messaged reads 0 as last.
        if (now - last < AIR_MESSAGE_INTERVAL_TICKS) return;

        player.getPersistentData().putLong("LsLastAirCastBlockMessage", now);
        // The true flag sends the text to the action bar rather than chat.
        player.displayClientMessage(Component.literal("Cannot cast in air"), true);
    }
}
