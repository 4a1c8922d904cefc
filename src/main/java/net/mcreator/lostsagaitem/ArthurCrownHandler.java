/*
 * Applies an item's gear-level bonuses on the server side and rewrites its tooltip on the client.
 * Each handler reads the stored "GearLevel" from the stack's custom data and clamps it to zero or
 * more. The damage handler scales hits dealt by a player whose crown lookup succeeds. The tick
 * handler keeps a matching movement-speed modifier in sync and removes it once the lookup fails.
 * The client-only nested class rebuilds the tooltip lines from the same level.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ArthurCrownHandler {

    /**
     * Fixed key for the speed modifier, so each tick can find, compare or remove the one it added
     * earlier.
     */
    private static final ResourceLocation ARTHUR_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arthur_crown_speed");

    @SubscribeEvent
    public static void onOutgoingDamage(LivingIncomingDamageEvent event) {
        // The event concerns the entity being hit, so the attacking player is taken from the
        // damage source. Hits with no player source pass through unchanged.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {

            LostSagaCuriosFilter.findActive(attacker, LostSagaItemModItems.ARTHUR_CROWN.get()).ifPresent(result -> {
                // Stacks with no custom data count as level 0, and so does a missing "GearLevel"
                // key, since getInt returns 0 for it.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                        ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                int effectiveLvl = Math.max(0, lvl);

                // 1% extra damage per gear level
                float bonusPct = 1.0F * effectiveLvl;
                float multiplier = 1.0F + (bonusPct / 100.0F);

                // Example: at level 5 the multiplier is 1.05, so a 10-point hit becomes 10.5.
                event.setAmount(event.getAmount() * multiplier);
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARTHUR_CROWN.get()).ifPresentOrElse(active -> {
            int lvl = active.stack().has(DataComponents.CUSTOM_DATA)
                    ? active.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(0, lvl);

            // Two percent per level. At level 5 this gives 0.10, which ADD_MULTIPLIED_BASE turns
            // into +10% of the base speed.
            double speedBonus = (effectiveLvl * 0.02);
            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(ARTHUR_SPEED_ID);
                // The modifier is replaced only when it is missing or differs by more than 0.001,
                // so an unchanged level does not cause a remove and re-add on every tick.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(ARTHUR_SPEED_ID);
                    // At level 0 the old modifier is removed and nothing is added in its place.
                    if (speedBonus > 0) {
                        // A transient modifier is not saved with the player, so it is set again on
                        // the ticks after a load.
                        speedAttr.addTransientModifier(new AttributeModifier(ARTHUR_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }

            // Both values are rewritten as 100 on every tick while the crown lookup succeeds.
            data.putDouble("arthur_crown_energy", 100.0);
            data.putDouble("arthur_crown_max_energy", 100.0);

        }, () -> {
            if (speedAttr != null && speedAttr.hasModifier(ARTHUR_SPEED_ID)) {
                speedAttr.removeModifier(ARTHUR_SPEED_ID);
            }
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ArthurCrownTooltip {
        /**
         * LOWEST priority runs this after other tooltip listeners, so its edits act on the lines
         * they have already added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ARTHUR_CROWN.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            int speedDisplay = effectiveLvl * 2;

            float bonusPct = 1.0F * effectiveLvl;
            String bonusStr = String.format("%.0f", bonusPct);

            // Removes only the first line containing "Slot:", because a replacement slot line is
            // inserted below.
            for (int j = 0; j < event.getToolTip().size(); j++) {
                if (event.getToolTip().get(j).getString().contains("Slot:")) {
                    event.getToolTip().remove(j);
                    break;
                }
            }

            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\ue001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:arthur_crown"))
                            .withColor(ChatFormatting.WHITE.getColor()));

            // Replaces the item name line with an icon drawn in the mod's font, followed by the
            // raw level, which is not clamped.
            event.getToolTip().set(0, Component.literal("")
                    .append(iconComp)
                    .append(Component.literal(" §eArthur Crown +" + lvl)));

            int i = 1;

            // Lines are inserted from index 1 onward, directly under the new name line and above
            // any remaining original lines.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The shown value is the level times two, which matches the percentage set by the tick
            // handler.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Stats Buff"));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Increases attack and skill damage."));
            event.getToolTip().add(i++, Component.literal(" §7Damage Bonus: +" + bonusStr + "%"));
        }
    }
}
