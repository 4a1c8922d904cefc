/*
 * Keeps a player's armor, armor toughness and knockback resistance in step with the GearLevel of
 * an active Arcanist Robe, and rewrites that robe's tooltip. On each server player tick, the robe
 * found by LostSagaCuriosFilter.findActive drives three transient ADD_VALUE modifiers scaled from
 * its level. When no robe is found, those modifiers are removed. The client tooltip handler reads
 * the same GearLevel from custom data, so the shown level and the applied bonuses come from one
 * stored value.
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
public class ArcanistRobeHandler {
    /**
     * Fixed ids let each tick find, compare and replace this robe's own modifiers without touching
     * modifiers from other sources, so the three ids must stay distinct.
     */
    private static final ResourceLocation ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arcanist_robe_def");
    private static final ResourceLocation TOUGH_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arcanist_robe_tough");
    private static final ResourceLocation KB_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arcanist_robe_kb");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide())
                return;

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARCANIST_ROBE.get()).ifPresentOrElse(r -> {
                // A stack without custom data, or with custom data that lacks GearLevel, gives
                // level 0, since getInt returns 0 for a missing key.
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                        ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                // Negative levels are clamped to 0, so bonuses are never negative and no modifier
                // is added for them.
                int effectiveLvl = Math.max(0, lvl);

                // Bonuses grow linearly with level: level 3 gives armor 2.004, toughness 1.002 and
                // knockback resistance 0.06.
                double armorBonus = effectiveLvl * 0.668;
                double toughBonus = effectiveLvl * 0.334;
                double kbBonus = effectiveLvl * 0.02;

                if (armorAttr != null) {
                    AttributeModifier mod = armorAttr.getModifier(ARMOR_ID);
                    // The modifier is replaced only when it is missing or its amount differs by
                    // more than 0.001, so an unchanged level does no work each tick. Removing
                    // first keeps the add from meeting an id that is already present.
                    if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                        armorAttr.removeModifier(ARMOR_ID);
                        // At level 0 the old modifier is removed and nothing takes its place.
                        if (armorBonus > 0)
                            armorAttr.addTransientModifier(new AttributeModifier(ARMOR_ID, armorBonus,
                                    AttributeModifier.Operation.ADD_VALUE));
                    }
                }

                if (toughAttr != null) {
                    AttributeModifier mod = toughAttr.getModifier(TOUGH_ID);
                    if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                        toughAttr.removeModifier(TOUGH_ID);
                        if (toughBonus > 0)
                            toughAttr.addTransientModifier(new AttributeModifier(TOUGH_ID, toughBonus,
                                    AttributeModifier.Operation.ADD_VALUE));
                    }
                }

                if (kbAttr != null) {
                    AttributeModifier mod = kbAttr.getModifier(KB_ID);
                    if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                        kbAttr.removeModifier(KB_ID);
                        if (kbBonus > 0)
                            kbAttr.addTransientModifier(new AttributeModifier(KB_ID, kbBonus,
                                    AttributeModifier.Operation.ADD_VALUE));
                    }
                }

            }, () -> {
                // With no active robe, leftover bonuses are stripped so they do not outlive the
                // robe.
                if (armorAttr != null && armorAttr.hasModifier(ARMOR_ID))
                    armorAttr.removeModifier(ARMOR_ID);
                if (toughAttr != null && toughAttr.hasModifier(TOUGH_ID))
                    toughAttr.removeModifier(TOUGH_ID);
                if (kbAttr != null && kbAttr.hasModifier(KB_ID))
                    kbAttr.removeModifier(KB_ID);
            });
        }
    }

    /**
     * Client-only, and LOWEST priority makes it edit the tooltip list after other listeners have
     * added their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ArcanistRobeTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ARCANIST_ROBE.get())
                return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            // Shown defense is twice the level, so level 3 shows Defense +6. This is a display
            // figure, separate from the 0.668 armor per level applied on the server.
            int defDisplay = effectiveLvl * 2;

            // BUANG BARIS "SLOT: ARMOR" BAWAAN MINECRAFT DI BAWAH
            for (int j = 0; j < event.getToolTip().size(); j++) {
                // Only the first line containing "Slot:" is removed, and the loop stops at once so
                // no index shifts under it.
                if (event.getToolTip().get(j).getString().contains("Slot:")) {
                    event.getToolTip().remove(j);
                    break;
                }
            }

            // The section-sign code resets formatting, and the spaces then indent the stat lines
            // under the title.
            String pad = "§r         ";

            // 1. JUDUL ITEM: Icon Kecil (warna Putih)
            var iconComp = Component.literal("\uE001").withStyle(style -> style
                    .withFont(ResourceLocation.parse("lost_saga_item:arcanist_robe"))
                    .withColor(0xFFFFFF));
            // Replaces entry 0, the item name, with the icon glyph in the robe's font followed by
            // the name and the raw GearLevel.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eArcanist Robe +" + lvl)));

            // 2. DYNAMIC STATS (Di bawah title)
            int i = 1;
            // Inserting at a running index keeps these lines directly under the title and ahead of
            // lines other listeners appended.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));

            // Baris pemisah (garis spasi)
            event.getToolTip().add(i++, Component.literal(pad));

            // 3. PASSIVE
            event.getToolTip().add(i++, Component.literal("§fPassive: Free Swap"));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Enable free swap all condition."));
        }
    }
}
