/*
 * Gives a server-side player a movement-speed bonus while an active Elf Headdress is found for
 * them, scaled by the stack's GearLevel, and removes the bonus once none is found. The tick
 * handler keeps one attribute modifier under a fixed id, rebuilding it only when the level-derived
 * amount differs. A client-only nested class rewrites the item's tooltip using the same
 * 2%-per-level rule.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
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
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ElfHeaddressHandler {
    
    /**
     * A fixed id lets each tick find, replace or remove the one modifier instead of stacking a new
     * one every tick.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "elf_headdress_speed");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled; other player copies fall out here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return; 
        
        if (player.level().isClientSide()) return;
        
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        
        
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ELF_HEADDRESS.get())
            .ifPresentOrElse(result -> {
                
                // A stack with no custom data, or no GearLevel key, counts as level 0.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) 
                        ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") 
                        : 0;
                
                int effectiveLvl = Math.max(0, lvl);
                
                // Used with ADD_MULTIPLIED_BASE, so level 5 gives 0.10, which adds 10% of the base
                // movement speed.
                double speedBonus = effectiveLvl * 0.02; 
                
                // Only rebuild the modifier when the bonus actually changed
                if (speedAttr != null) {
                    AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                    // The 0.001 tolerance keeps floating-point noise from removing and re-adding
                    // the same modifier every tick.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(SPEED_ID);
                        // At level 0 the bonus is 0, so the old modifier is dropped and nothing
                        // replaces it.
                        if (speedBonus > 0) {
                            // Transient modifiers are not saved with the player, so this handler
                            // rebuilds the bonus from the equipped stack.
                            speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }
            }, () -> {
                
                // No active headdress was found, so any leftover modifier is cleared.
                if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                    speedAttr.removeModifier(SPEED_ID);
                }
            });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ElfHeaddressTooltip {
        /**
         * Lowest priority runs this after other tooltip listeners, so its removals and inserts
         * work on their finished lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ELF_HEADDRESS.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            final int lvl = tag.getInt("GearLevel");
            final int effectiveLvl = Math.max(0, lvl);
            // Shown as a whole percent to match the 0.02 multiplier: level 5 shows "Speed +10".
            final int speedDisplay = effectiveLvl * 2; 

            // Drops only the first existing line containing "Slot:" so the slot line added below
            // is not shown twice.
            for (int j = 0; j < event.getToolTip().size(); j++) {
                if (event.getToolTip().get(j).getString().contains("Slot:")) {
                    event.getToolTip().remove(j); break;
                }
            }

            String pad = "§r         "; 
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:elf_headdress")).withColor(0xFFFFFF));

            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eElf Headdress +" + lvl)));
            
            // Inserts start at index 1, so the new lines sit directly under the name in this
            // order.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));

            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Free Swap"));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Enable free swap all condition."));
        }
    }
}
