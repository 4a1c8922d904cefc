/*
 * Applies the Bunny Ears stat bonuses on the server each player tick. While the ears are active, a
 * transient movement-speed modifier scaled by the stack's GearLevel and a fall-damage modifier are
 * kept on the player. They are re-added only when missing or when the speed value changes. Once
 * the ears are no longer found, both are removed by their fixed ids.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BunnyEarsHandler {

    /**
     * Fixed ids let each tick find, compare and remove the modifiers this handler added.
     */
    private static final net.minecraft.resources.ResourceLocation SPEED_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bunny_ears_speed");
    private static final net.minecraft.resources.ResourceLocation FALL_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bunny_ears_fall_negate");

    @SubscribeEvent
    public static void onPlayerTickServer(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        net.minecraft.world.entity.ai.attributes.AttributeInstance fallAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUNNY_EARS.get()).ifPresentOrElse(
            r -> {
                // Scale bonus based on level (0.02 per level)
                int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) 
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") 
                    : 0;
                int effectiveLvl = Math.max(0, lvl);
                // Example: GearLevel 3 gives 0.06, which under ADD_MULTIPLIED_BASE adds 6% of base
                // speed; negative levels give 0.
                double speedBonus = effectiveLvl * 0.02D;

                if (speedAttr != null) {
                    var mod = speedAttr.getModifier(SPEED_ID);
                    // Replaces the modifier only when it is missing or its amount is more than
                    // 0.001 away, so a level change takes effect on the next tick.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
                        // The old modifier is removed first so the new one can be added under the
                        // same id.
                        speedAttr.removeModifier(SPEED_ID);
                        speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SPEED_ID, speedBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
                if (fallAttr != null) {
                    var mod = fallAttr.getModifier(FALL_ID);
                    if (mod == null || Math.abs(mod.amount() - (-1.0D)) > 0.001D) {
                        fallAttr.removeModifier(FALL_ID);
                        // With the attribute's default base of 1, adding -1 brings the fall-damage
                        // multiplier to 0.
                        fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(FALL_ID, -1.0D, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            },
            () -> {
                // REMOVE modifiers if NOT found in Curios
                if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                    speedAttr.removeModifier(SPEED_ID);
                }
                if (fallAttr != null && fallAttr.hasModifier(FALL_ID)) {
                    fallAttr.removeModifier(FALL_ID);
                }
            }
        );
    }
}
