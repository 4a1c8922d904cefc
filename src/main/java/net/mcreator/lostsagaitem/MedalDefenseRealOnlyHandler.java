/*
 * Every server player tick, at lowest priority, this handler clears three medal-defense modifiers
 * from vanilla armor, armor toughness and knockback resistance. It then totals a flat defense
 * value from the medals the player holds. That total is written as one transient modifier on the
 * attribute returned by LostSagaAttributeAccess.defenseHolder(). Because the real-defense modifier
 * is removed and re-added each tick, the value follows medal changes within a tick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalDefenseRealOnlyHandler {
    private static final ResourceLocation MEDAL_DEFENSE_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medal_total_defense_armor");
    private static final ResourceLocation MEDAL_DEFENSE_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medal_total_defense_toughness");
    private static final ResourceLocation MEDAL_DEFENSE_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medal_total_defense_kb");
    private static final ResourceLocation MEDAL_REAL_DEFENSE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medal_total_real_defense");

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, so attributes are changed on the server side alone.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        // Clearing these ids each tick keeps medal defense off vanilla armor, toughness and
        // knockback resistance, so it lands only on the real-defense attribute.
        remove(player.getAttribute(Attributes.ARMOR), MEDAL_DEFENSE_ARMOR_ID);
        remove(player.getAttribute(Attributes.ARMOR_TOUGHNESS), MEDAL_DEFENSE_TOUGH_ID);
        remove(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), MEDAL_DEFENSE_KB_ID);

        double defense = getMedalDefense(player);
        applyRealDefense(player, defense);
    }

    private static double getMedalDefense(ServerPlayer player) {
        double defense = 0.0;

        // Each medal is checked on its own, so the total runs from -80, with only the four penalty
        // medals, to 113, with only the seven bonus medals. For example, medal_defense plus
        // medal_enhance gives 30 - 30 = 0.
        if (MedalUtil.hasId(player, "medal_defense")) defense += 30.0;
        if (MedalUtil.hasId(player, "medal_shield")) defense += 20.0;
        if (MedalUtil.hasId(player, "medal_berserk")) defense += 10.0;
        if (MedalUtil.hasId(player, "medal_justice")) defense += 8.0;
        if (MedalUtil.hasId(player, "medal_rainbow")) defense += 5.0;
        if (MedalUtil.hasId(player, "medal_burn")) defense += 10.0;
        if (MedalUtil.hasId(player, "medal_devk")) defense += 30.0;

        if (MedalUtil.hasId(player, "medal_dragon")) defense -= 10.0;
        if (MedalUtil.hasId(player, "medal_reaper")) defense -= 20.0;
        if (MedalUtil.hasId(player, "medal_joker")) defense -= 20.0;
        if (MedalUtil.hasId(player, "medal_enhance")) defense -= 30.0;

        return defense;
    }

    private static void applyRealDefense(ServerPlayer player, double defense) {
        // If the holder is null or the player lacks the attribute, the method returns before
        // touching any modifier.
        Holder<Attribute> holder = LostSagaAttributeAccess.defenseHolder();
        if (holder == null) return;

        AttributeInstance attr = player.getAttribute(holder);
        if (attr == null) return;

        // The old modifier is removed before the new one is added, so the new total replaces the
        // previous one.
        remove(attr, MEDAL_REAL_DEFENSE_ID);
        // A total that is zero within 0.0001, such as 30 - 30, adds no modifier, so bonuses and
        // penalties that cancel leave the attribute at its base value.
        if (Math.abs(defense) > 0.0001) {
            attr.addTransientModifier(new AttributeModifier(
                    MEDAL_REAL_DEFENSE_ID,
                    defense,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    private static void remove(AttributeInstance attr, ResourceLocation id) {
        // A null instance is accepted because getAttribute can return null for an attribute the
        // entity lacks.
        if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
    }
}
