/*
 * Turns four custom attributes from percent values into fractions; for example, an attribute value
 * of 25 gives 0.25. The damage bonus is returned as is, while the three cooldown reductions pass
 * through MedalUtil.clampCdr. A null player, a null holder or an attribute the player lacks all
 * give 0.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;

public class MedalSkillBonusHandler {
    public static float getDamageBonus(Player player) {
        return percent(player, LostSagaAttributeAccess.attackSkillHolder());
    }

    public static float getArmorCdr(Player player) {
        return MedalUtil.clampCdr(percent(player, LostSagaAttributeAccess.armorCdHolder()));
    }

    public static float getHelmetCdr(Player player) {
        return MedalUtil.clampCdr(percent(player, LostSagaAttributeAccess.helmCdHolder()));
    }

    public static float getAccCdr(Player player) {
        return MedalUtil.clampCdr(percent(player, LostSagaAttributeAccess.accCdHolder()));
    }

    private static float percent(Player player, Holder<Attribute> holder) {
        if (player == null || holder == null) return 0.0F;
        if (player.getAttribute(holder) == null) return 0.0F;
        return (float) (player.getAttributeValue(holder) / 100.0D);
    }
}
