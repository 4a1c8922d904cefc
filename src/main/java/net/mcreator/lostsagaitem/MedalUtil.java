/*
 * Static helpers around the mod's medal items. medal resolves an id under the lost_saga_item
 * namespace, and hasId, countId and the aliases built on them look that item up in the player's
 * Curios slots. isAlly decides whether an entity counts as friendly to a player through a fixed
 * sequence of checks. The remaining methods format numbers, combine gauge medals and bound a
 * cooldown-reduction value.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import top.theillusivec4.curios.api.CuriosApi;

import java.util.Locale;

public class MedalUtil {
    public static Item medal(String id) {
        // Unknown ids give air from the default-valued item registry, and any null is mapped to
        // air as well, so callers only need to test for air.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", id));
        return item == null ? Items.AIR : item;
    }

    public static boolean hasId(Player player, String id) {
        if (player == null) return false;

        Item item = medal(id);
        if (item == null || item == Items.AIR) return false;

        // findFirstCurio yields an Optional that is present when any curio slot holds this item.
        return CuriosApi.getCuriosHelper()
                .findFirstCurio(player, item)
                .isPresent();
    }

    public static int countId(Player player, String id) {
        if (player == null) return 0;

        Item item = medal(id);
        if (item == null || item == Items.AIR) return 0;

        // A single-element array lets the lambda increment the count. Each matching slot counts
        // once whatever its stack size, so the medal in two slots gives 2.
        final int[] count = {0};

        CuriosApi.getCuriosHelper()
                .findCurios(player, item)
                .forEach(slot -> count[0]++);

        return count[0];
    }

    /**
     * Selalu false; duplikasi loot tidak di-roll di sini.
     */
    public static boolean rollMedal777Double(Player player) {
        return false;
    }

    /**
     * isAlly: cek apakah entity dianggap kawan dari owner.
     */
    public static boolean isAlly(Entity e, Player owner) {
        // Checks run in order and the first match wins. Another player is decided by team alliance
        // alone and never reaches the later checks.
        if (owner == null || e == null) return false;

        // Diri sendiri
        if (e == owner) return true;

        // Player lain dalam Team yang sama
        if (e instanceof Player p) return owner.isAlliedTo(p);

        // Tamed pet (Wolf, Cat, dll) milik kamu
        if (e instanceof TamableAnimal t && t.isOwnedBy(owner)) return true;

        // ArmorStand
        if (e instanceof ArmorStand) return true;

        // Berdasarkan registry id (summon-friendly & tidak boss)
        ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        String id = rl.getPath().toLowerCase();
        // Example: a type path "wolf_summon" counts as an ally, while "summon_boss" does not.
        if (id.contains("summon") && !id.contains("boss")) return true;

        // Persistent-data owner tags
        if (e.getPersistentData().hasUUID("OwnerUUID") && e.getPersistentData().getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        // Each of the six UUID tags checked here and around it marks the entity as an ally when it
        // equals the owner's UUID.
        if (e.getPersistentData().hasUUID("Owner")     && e.getPersistentData().getUUID("Owner").equals(owner.getUUID())) return true;
        if (e.getPersistentData().hasUUID("SummonMasterUUID") && e.getPersistentData().getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (e.getPersistentData().hasUUID("Master")    && e.getPersistentData().getUUID("Master").equals(owner.getUUID())) return true;

        // Marker tambahan untuk efek medal
        if (e.getPersistentData().hasUUID("MedalOwner") && e.getPersistentData().getUUID("MedalOwner").equals(owner.getUUID())) return true;
        if (e.getPersistentData().hasUUID("MedalNecroOwner") && e.getPersistentData().getUUID("MedalNecroOwner").equals(owner.getUUID())) return true;

        return false;
    }

    // Rapikan desimal (1.0 -> 1)
    public static String clean(double v) {
        // Example: 1.0 formats as "1.0" and becomes "1", while 2.5 stays "2.5".
        return String.format(Locale.ROOT, "%.1f", v).replace(".0", "");
    }

    // =========================
    // COMPAT ALIASES
    // =========================

    public static Item item(String id) {
        return medal(id);
    }

    public static boolean has(Player player, String id) {
        return hasId(player, id);
    }

    public static int count(Player player, String id) {
        return countId(player, id);
    }

    public static boolean hasAny(Player player, String... ids) {
        if (player == null || ids == null) return false;

        for (String id : ids) {
            if (hasId(player, id)) return true;
        }

        return false;
    }

    public static int gaugeBonus(Player player) {
        int bonus = 0;

        // Takes the highest equipped gauge medal rather than the sum, so wearing gauge_2 and
        // gauge_4 gives 4.
        if (hasId(player, "medal_gauge_1")) bonus = Math.max(bonus, 1);
        if (hasId(player, "medal_gauge_2")) bonus = Math.max(bonus, 2);
        if (hasId(player, "medal_gauge_3")) bonus = Math.max(bonus, 3);
        if (hasId(player, "medal_gauge_4")) bonus = Math.max(bonus, 4);
        if (hasId(player, "medal_gauge_5")) bonus = Math.max(bonus, 5);

        return bonus;
    }

    public static boolean hasAlchemist(Player player) {
        return hasAny(player, "medal_alc", "medal_alchemist");
    }

    public static float clampCdr(float value) {
        // Bounds the value to [-0.90, 0.80]: 1.2 becomes 0.80 and -1.5 becomes -0.90. NaN fails
        // both tests and is returned unchanged.
        if (value > 0.80F) return 0.80F;
        if (value < -0.90F) return -0.90F;
        return value;
    }
}
