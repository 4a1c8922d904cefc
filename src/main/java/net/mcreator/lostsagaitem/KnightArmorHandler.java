/*
 * Gives the wearer of an active Knight Armor a damage reduction that grows with recent hits, armor
 * stat bonuses that scale with the item's level, and a rewritten tooltip. The damage handler and
 * the per-tick handler share two values in the player's persistent data. The damage handler adds
 * each hit to a running damage total and restarts a 100-tick timer. The tick handler counts that
 * timer down and clears the total when it runs out. The tick handler also keeps three attribute
 * modifiers in step with the item's "GearLevel", and removes them along with the stored values
 * when the armor is not active.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
public class KnightArmorHandler {

    /**
     * Fixed modifier ids let the tick handler find, compare and replace its own modifiers without
     * piling up duplicates.
     */
    private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "knight_armor_def");
    private static final ResourceLocation TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "knight_armor_tough");
    private static final ResourceLocation KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "knight_armor_kb");

    // 抗性逻辑：基础 30%，累计受伤 15+ 为 40%，30+ 为 50%
    @SubscribeEvent
    public static void onKnightTakeDamage(LivingIncomingDamageEvent event) {
        // Damage is only adjusted for server-side players; any other entity passes through
        // unchanged.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // Nothing happens unless the Knight Armor is found active on the player, so unequipped
        // players take full damage and build no total.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_ARMOR.get())
                .ifPresent(result -> {
                    CompoundTag nbt = player.getPersistentData();
                    // Running total of raw damage taken while the timer is alive; a missing key
                    // reads as 0, which gives the base 30% tier.
                    float damageTakenRecord = nbt.getFloat("KnightDamageStored");
                    float reduction = 0.30f;

                    // The tier is chosen from the total before this hit is added. For example, a
                    // total of 20 gives 0.40, so a 10-damage hit becomes 6.
                    if (damageTakenRecord >= 30.0f) {
                        reduction = 0.50f;
                    } else if (damageTakenRecord >= 15.0f) {
                        reduction = 0.40f;
                    }

                    float originalDamage = event.getAmount();
                    event.setAmount(originalDamage * (1.0f - reduction));
                    // The unreduced amount is stored, so the 20 + 10 above becomes 30 and the next
                    // hit gets the 50% tier.
                    nbt.putFloat("KnightDamageStored", damageTakenRecord + originalDamage);
                    // Every hit restarts the countdown at 100 ticks, so the total only resets
                    // after 100 ticks without a hit while the armor is active.
                    nbt.putInt("KnightDamageTimer", 100);

                    // A break sound and a flash mark the top tier. Both are sent from the server,
                    // with no player excluded from the sound.
                    if (reduction >= 0.50f) {
                        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.5f, 0.5f);
                        if (player.level() instanceof ServerLevel world) {
                            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
                        }
                    }
                });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        int timer = nbt.getInt("KnightDamageTimer");
        // A missing timer reads as 0 and is skipped. When the count goes from 1 to 0, the stored
        // damage is zeroed and the next hit starts again at 30%.
        if (timer > 0) {
            nbt.putInt("KnightDamageTimer", timer - 1);
            if (timer - 1 <= 0) nbt.putFloat("KnightDamageStored", 0f);
        }

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // While active, the three bonuses are synced from the item level each tick. Otherwise the
        // else branch tears everything down.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_ARMOR.get()).ifPresentOrElse(r -> {
            ItemStack stack = r.stack();
            // A stack without custom data counts as level 0, and negative levels are clamped to 0
            // on the next line.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            // At level 10 the bonuses are 6.68 armor, 3.34 toughness and 0.2 knockback resistance.
            // At level 0 all are 0, so no modifier is added.
            double armorBonus = effectiveLvl * 0.668;
            double toughBonus = effectiveLvl * 0.334;
            double kbBonus = effectiveLvl * 0.02;

            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(ARMOR_ID);
                // The modifier is only replaced when it is missing or differs by more than 0.001,
                // which avoids churning the attribute every tick. Transient modifiers are not
                // saved with the player, so they are rebuilt here after loading.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(ARMOR_ID);
                    if (armorBonus > 0) armorAttr.addTransientModifier(new AttributeModifier(ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(TOUGH_ID);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(TOUGH_ID);
                    if (toughBonus > 0) toughAttr.addTransientModifier(new AttributeModifier(TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(KB_ID);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(KB_ID);
                    if (kbBonus > 0) kbAttr.addTransientModifier(new AttributeModifier(KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Without the armor, the modifiers and both stored values are dropped, so re-equipping
            // starts from a clean 30% tier.
            if (armorAttr != null && armorAttr.hasModifier(ARMOR_ID)) armorAttr.removeModifier(ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(TOUGH_ID)) toughAttr.removeModifier(TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(KB_ID)) kbAttr.removeModifier(KB_ID);
            if (nbt.contains("KnightDamageStored")) nbt.remove("KnightDamageStored");
            if (nbt.contains("KnightDamageTimer")) nbt.remove("KnightDamageTimer");
        });
    }

    // =======================================================
    // Tooltip
    // =======================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KnightArmorTooltip {
        /**
         * LOWEST priority makes this listener run after the others, so its edits to the tooltip
         * list come last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.KNIGHT_ARMOR.get()) {
                // Reads a copy of the custom data, so reading the level never changes the stack.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(0, lvl);
                int defDisplay = effectiveLvl * 2;

                // Any existing lines containing "Slot:" are removed before the custom "Slot:" line
                // is inserted, so only one appears.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";

                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:knight_armor")).withColor(0xFFFFFF));
                // Index 0 is the name line. It is replaced with an icon drawn in the item's own
                // font, followed by the name and the raw level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eKnight Armor +" + lvl)));

                // The stats lines are inserted from index 1 in order, so they sit directly under
                // the name and above any remaining lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Reactive Armor"));
                event.getToolTip().add(i++, Component.literal(" §7Effect: Grants base 30% damage reduction. Taking"));
                event.getToolTip().add(i++, Component.literal(" §7continuous hits gradually increases this reduction up to 50%."));
            }
        }
    }
}
