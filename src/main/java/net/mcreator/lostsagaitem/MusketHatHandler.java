/*
 * Gives players a Musket Hat bonus on the server each tick, while LostSagaCuriosFilter.findActive
 * reports an active hat. The bonus is movement speed that scales with the hat's "GearLevel" custom
 * data, plus a fixed 5 blocks of block reach and 3 blocks of entity reach. These are transient
 * attribute modifiers keyed by three fixed ids, which lets the same tick logic find, refresh or
 * remove them; when no hat is found, all three are removed. The nested client class rewrites the
 * hat's tooltip to show its level, slot, speed and passive effect.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MusketHatHandler {

    /**
     * Fixed ids let each tick find and replace this handler's modifiers without touching modifiers
     * from other sources.
     */
    private static final ResourceLocation BLOCK_REACH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "musket_hat_block_reach");
    private static final ResourceLocation ENTITY_REACH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "musket_hat_entity_reach");
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "musket_hat_speed");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        AttributeInstance blockAttr = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        AttributeInstance entityAttr = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MUSKET_HAT.get()).ifPresentOrElse(result -> {
            // A hat without custom data, or without a "GearLevel" key, reads as level 0.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(0, lvl);
            // Each level adds 2 percent of base speed: level 5 gives 0.10, and with
            // ADD_MULTIPLIED_BASE that adds 10 percent of the base movement speed.
            double speedBonus = effectiveLvl * 0.02;

            // Modifiers are only replaced when missing or when the amount changed
            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                // The tolerance check leaves an existing modifier alone each tick and rebuilds it
                // only when the level changed. Removing first keeps a single modifier under the
                // id.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(SPEED_ID);
                    speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }

            if (blockAttr != null) {
                AttributeModifier mod = blockAttr.getModifier(BLOCK_REACH_ID);
                // Block reach is a flat 5.0 added to the attribute value, whatever the level.
                if (mod == null || Math.abs(mod.amount() - 5.0) > 0.001) {
                    blockAttr.removeModifier(BLOCK_REACH_ID);
                    blockAttr.addTransientModifier(new AttributeModifier(BLOCK_REACH_ID, 5.0, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            if (entityAttr != null) {
                AttributeModifier mod = entityAttr.getModifier(ENTITY_REACH_ID);
                if (mod == null || Math.abs(mod.amount() - 3.0) > 0.001) {
                    entityAttr.removeModifier(ENTITY_REACH_ID);
                    entityAttr.addTransientModifier(new AttributeModifier(ENTITY_REACH_ID, 3.0, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // With no active hat, each modifier is removed only if present, so players who never
            // wore the hat pay only the lookups.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
            if (blockAttr != null && blockAttr.hasModifier(BLOCK_REACH_ID)) blockAttr.removeModifier(BLOCK_REACH_ID);
            if (entityAttr != null && entityAttr.hasModifier(ENTITY_REACH_ID)) entityAttr.removeModifier(ENTITY_REACH_ID);
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MusketHatTooltip {
        /**
         * Lowest priority runs this after other tooltip listeners, so "Slot:" lines they added are
         * already present when they are filtered out below.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.MUSKET_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");

            int effectiveLvl = Math.max(0, lvl);
            // The speed shown is the same 2 percent per level as the server bonus: level 3 shows
            // "Speed +6".
            int speedDisplay = effectiveLvl * 2;

            // Every existing line containing "Slot:" is removed before this handler inserts its
            // own slot line, so only one is shown.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // "§r" resets formatting, and the spaces indent the stat lines under the icon.
            String pad = "§r         ";

            // A single private-use glyph drawn with the mod's "musket_hat" font serves as the hat
            // icon.
            Component iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:musket_hat"))
                            .withColor(0xFFFFFF));

            // The title line is replaced and shows the raw stored level, while the speed line uses
            // the level clamped at 0.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMusket Hat +" + lvl)));

            // Lines are inserted at increasing indexes from 1, so they appear in this order
            // directly under the title, before any other lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Increase Range"));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Increases block interaction range by 5 blocks."));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Increases entity interaction range by 3 blocks."));
        }
    }
}
