/*
 * Works out a player's skill damage bonus and three cooldown-reduction fractions, one each for the
 * armor, helmet and accessory categories. Each getter first reads its percent attribute from
 * LostSagaAttributeAccess. If that value is non-zero, it is divided by 100 and medals are ignored.
 * Otherwise the getter adds fixed fractions for each active medal found through
 * LostSagaCuriosFilter. Cooldown values are clamped, and the damage bonus is not.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GlobalSkillDamageHelper {

    private static boolean has(Player player, Item item) {
        return player != null && item != null && LostSagaCuriosFilter.findActive(player, item).isPresent();
    }

    private static float clampCdr(float value) {
        // Example: attribute 120 gives 1.2, clamped to 0.90. Knight alone in the medal path gives
        // -0.10, which stays within range.
        return Math.max(-0.95F, Math.min(0.90F, value));
    }

    /**
     * Values within 0.0001 of zero count as absent, so tiny float residue does not switch to the
     * attribute path.
     */
    private static boolean hasAttributeValue(double value) {
        return Math.abs(value) > 0.0001D;
    }

    /**
     * Example: Kirin plus Attack medals give 0.55. An attack-skill attribute of 40 gives 0.40
     * regardless of medals.
     */
    public static float getDamageBonus(Player player) {
        if (player == null) return 0F;

        double attrValue = LostSagaAttributeAccess.attackSkill(player);
        if (hasAttributeValue(attrValue)) {
            return (float) attrValue / 100.0F;
        }

        float bonus = 0F;

        // Each medal adds once at most, because has only tests presence.
        if (has(player, LostSagaItemModItems.MEDAL_KIRIN.get())) bonus += 0.25F;
        if (has(player, LostSagaItemModItems.MEDAL_ATTACK.get())) bonus += 0.30F;
        if (has(player, LostSagaItemModItems.MEDAL_KNIGHT.get())) bonus += 0.35F;
        if (has(player, LostSagaItemModItems.MEDAL_REAPER.get())) bonus += 0.20F;
        if (has(player, LostSagaItemModItems.MEDAL_TROOPER.get())) bonus += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_VIKING.get())) bonus += 0.15F;
        if (has(player, LostSagaItemModItems.MEDAL_DRAGON.get())) bonus += 0.30F;
        if (has(player, LostSagaItemModItems.MEDAL_RAINBOW.get())) bonus += 0.05F;
        if (has(player, LostSagaItemModItems.MEDAL_BURN.get())) bonus += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_DEVK.get())) bonus += 0.30F;

        return bonus;
    }

    public static float getArmorCdr(Player player) {
        if (player == null) return 0F;

        double attrValue = LostSagaAttributeAccess.armorCd(player);
        if (hasAttributeValue(attrValue)) {
            return clampCdr((float) attrValue / 100.0F);
        }

        float cdr = 0F;

        // Burn plus Love plus this medal gives 0.50, and Shield raises it to 0.55.
        if (has(player, LostSagaItemModItems.MEDAL_ARMOR_CD.get())) cdr += 0.30F;
        if (has(player, LostSagaItemModItems.MEDAL_LOVE.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_BURN.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_SHIELD.get())) cdr += 0.05F;
        // Knight lowers every cooldown category by 0.10 while raising damage, so a Knight-only
        // loadout yields a negative reduction.
        if (has(player, LostSagaItemModItems.MEDAL_KNIGHT.get())) cdr -= 0.10F;

        return clampCdr(cdr);
    }

    public static float getHelmetCdr(Player player) {
        if (player == null) return 0F;

        double attrValue = LostSagaAttributeAccess.helmCd(player);
        if (hasAttributeValue(attrValue)) {
            return clampCdr((float) attrValue / 100.0F);
        }

        float cdr = 0F;

        if (has(player, LostSagaItemModItems.MEDAL_HELM_CD.get())) cdr += 0.30F;
        if (has(player, LostSagaItemModItems.MEDAL_LOVE.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_BURN.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_PROTECT.get())) cdr += 0.05F;
        if (has(player, LostSagaItemModItems.MEDAL_KNIGHT.get())) cdr -= 0.10F;

        return clampCdr(cdr);
    }

    public static float getAccCdr(Player player) {
        if (player == null) return 0F;

        double attrValue = LostSagaAttributeAccess.accCd(player);
        if (hasAttributeValue(attrValue)) {
            return clampCdr((float) attrValue / 100.0F);
        }

        float cdr = 0F;

        // Same pattern as the armor and helmet getters, with the Windy medal in the slot-specific
        // position.
        if (has(player, LostSagaItemModItems.MEDAL_ACC_CD.get())) cdr += 0.30F;
        if (has(player, LostSagaItemModItems.MEDAL_LOVE.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_BURN.get())) cdr += 0.10F;
        if (has(player, LostSagaItemModItems.MEDAL_WINDY.get())) cdr += 0.05F;
        if (has(player, LostSagaItemModItems.MEDAL_KNIGHT.get())) cdr -= 0.10F;

        return clampCdr(cdr);
    }
}
