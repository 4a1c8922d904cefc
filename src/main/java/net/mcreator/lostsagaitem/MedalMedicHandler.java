/*
 * Every server player tick, at lowest priority, this handler adds or removes a transient +20
 * max-health modifier depending on whether the player holds medal_medic. Whether the modifier is
 * present serves as the on/off state, so current health is adjusted only on the tick the state
 * changes and not on every tick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalMedicHandler {
    private static final String MEDAL_MEDIC_ID = "medal_medic";
    private static final double MEDAL_MEDIC_HEALTH_BONUS = 20.0;
    private static final ResourceLocation MEDAL_MEDIC_MAX_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medal_medic_max_health");

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        boolean hasMedalMedic = MedalUtil.hasId(player, MEDAL_MEDIC_ID);
        applyMedicHealth(player, hasMedalMedic);
    }

    private static void applyMedicHealth(ServerPlayer player, boolean active) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealthAttr == null) return;

        // The modifier's presence records whether the bonus was granted earlier, so no separate
        // flag is kept.
        boolean alreadyApplied = maxHealthAttr.hasModifier(MEDAL_MEDIC_MAX_HEALTH_ID);
        if (!active) {
            if (alreadyApplied) {
                maxHealthAttr.removeModifier(MEDAL_MEDIC_MAX_HEALTH_ID);
                // getMaxHealth already reflects the removed bonus, so health is clamped down to
                // it; for example, 40 health at max 40 drops to 20 when the max returns to 20.
                float maxHealth = player.getMaxHealth();
                if (player.getHealth() > maxHealth) player.setHealth(maxHealth);
            }
            return;
        }

        if (!alreadyApplied) {
            maxHealthAttr.addTransientModifier(new AttributeModifier(
                    MEDAL_MEDIC_MAX_HEALTH_ID,
                    MEDAL_MEDIC_HEALTH_BONUS,
                    AttributeModifier.Operation.ADD_VALUE
            ));
            // getMaxHealth now includes the bonus, so 20 of 20 health becomes min(40, 40) = 40,
            // and 15 of 20 becomes min(35, 40) = 35.
            player.setHealth(Math.min(player.getHealth() + (float) MEDAL_MEDIC_HEALTH_BONUS, player.getMaxHealth()));
        }
    }
}
