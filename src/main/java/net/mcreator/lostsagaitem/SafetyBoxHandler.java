/*
 * Runs an accessory, reported active by LostSagaCuriosFilter, that spends a 30-point energy charge
 * on the server to cut incoming damage. Each player tick, on both sides, it applies a level-scaled
 * fall-damage modifier and refills energy toward a level-based cap, mirroring server spends on the
 * client through the item cooldown. When the item is not active it zeroes the pool and drops the
 * modifier. A client-only listener rewrites the tooltip with the same level formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class SafetyBoxHandler {

    /**
     * Names the fall-damage modifier, so the tick handler can compare and remove only its own.
     */
    private static final ResourceLocation SB_FALL_BOOST = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "safety_box_fall_boost");

    // ==========================================
    // 1. INCOMING DAMAGE (SHIELD)
    // ==========================================
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // There is no source or attacker check, so any damage to the wearer with at least 30
        // energy spends a charge.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SAFETY_BOX.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();
            double energy = data.getDouble("safety_box_energy");
            double cost = 30.0;

            if (energy >= cost) {
                // Pakai energi & pasang cooldown 10 tick
                data.putDouble("safety_box_energy", energy - cost);
                // Nothing checks this cooldown before spending; it is the signal the client tick
                // uses to take 30 off its own copy.
                player.getCooldowns().addCooldown(result.stack().getItem(), 10);

                // Hitung Reduksi Damage
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ?
                    result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

                // Level 15 gives 0.3 + 0.1 = 0.4, so 10 incoming damage becomes 6.
                int effectiveLvl = Math.max(0, lvl);

                // Base 0.3 (30%) + ~0.00667 per level
                float reducePct = 0.3f + 0.006666667f * effectiveLvl;

                float incomingDmg = event.getAmount();
                float finalDmg = incomingDmg * (1.0f - reducePct);

                event.setAmount(finalDmg);

                // Feedback FX
                ServerLevel world = (ServerLevel) player.level();
                // A null player argument sends the block sound to everyone nearby, the wearer
                // included.
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        });
    }

    // ==========================================
    // 2. PASSIVE (Fall Dmg & Energi)
    // ==========================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;

        CompoundTag data = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        // findActive picks the active branch or cleanup every tick, on each side.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SAFETY_BOX.get()).ifPresentOrElse(result -> {

            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ?
                result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            // Level 10 adds -0.2 to the fall multiplier; the modifier is only added while that
            // value is negative, so level 0 leaves the attribute as it is.
            int effectiveLvl = Math.max(0, lvl);

            // --- EFEK PASIF ---

            // 1. Fall Damage Reduction: -0.02 per level
            double fallBonus = effectiveLvl * -0.02;

            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(SB_FALL_BOOST);
                // Rebuilt only when missing or off by more than 0.001; transient, so it is
                // re-added after a reload.
                if (mod == null || Math.abs(mod.amount() - fallBonus) > 0.001) {
                    fallAttr.removeModifier(SB_FALL_BOOST);
                    if (fallBonus < 0) fallAttr.addTransientModifier(new AttributeModifier(SB_FALL_BOOST, fallBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // --- ENERGY LOGIC ---

            // 2. Max Energy: Base 30 + ~2.3333 per level
            double maxEnergy = 30.0 + Math.round(2.3333333f * effectiveLvl);

            // Init Energy
            if (!data.contains("safety_box_energy")) data.putDouble("safety_box_energy", 0.0);

            // Sync CD Logic (Client)
            if (player.level().isClientSide()) {
                // The client mirrors the server spend: 30 comes off once per cooldown start or
                // refresh, and the flag is cleared when the cooldown ends.
                if (player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                    float cdPct = player.getCooldowns().getCooldownPercent(result.stack().getItem(), 0.0f);
                    // A cooldown percent above the stored one means the server refreshed the
                    // cooldown mid-run, so another 30 comes off.
                    if (!data.getBoolean("SafetyBoxClientSync") || cdPct > data.getFloat("SafetyBoxClientCd")) {
                        data.putDouble("safety_box_energy", Math.max(0.0, data.getDouble("safety_box_energy") - 30.0));
                        data.putBoolean("SafetyBoxClientSync", true);
                    }
                    data.putFloat("SafetyBoxClientCd", cdPct);
                } else {
                    data.putBoolean("SafetyBoxClientSync", false);
                }
            }

            // Regen Logic (+3 per detik / 20 tick)
            double energy = data.getDouble("safety_box_energy");
            // The cap is 30 plus 2.333 per level, rounded: level 3 gives 37 and level 15 gives 65,
            // so level 0 holds exactly one charge. Refill is 3 per 20 ticks, one charge per 10
            // seconds.
            if (energy < maxEnergy) {
                int tick = data.getInt("SafetyBoxRegenTick") + 1;
                if (tick >= 20) {
                    tick = 0;
                    energy = Math.min(maxEnergy, energy + 3.0);
                }
                data.putInt("SafetyBoxRegenTick", tick);
            } else {
                // Held at 0 while full, so the first gain after a spend comes a full 20 ticks
                // later.
                data.putInt("SafetyBoxRegenTick", 0);
            }

            // Clamp & Save
            data.putDouble("safety_box_energy", Math.max(0.0, Math.min(energy, maxEnergy)));
            // The cap depends on level and is rewritten each tick; if the level drops, stored
            // energy is clamped down on that same tick.
            data.putDouble("safety_box_max_energy", maxEnergy);

        }, () -> {
            // Cleanup
            if (data.contains("safety_box_energy")) {
                // Zeroed rather than removed, so wearing the item again starts empty.
                data.putDouble("safety_box_energy", 0.0);
                data.remove("SafetyBoxRegenTick");
                data.remove("SafetyBoxClientSync");
            }
            // The fall modifier goes away on the first tick the item is no longer active.
            if (fallAttr != null && fallAttr.hasModifier(SB_FALL_BOOST)) fallAttr.removeModifier(SB_FALL_BOOST);
        });
    }

    // ==========================================
    // 3. TOOLTIP
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SafetyBoxTooltip {
        /**
         * Lowest priority, so these edits follow other tooltip listeners.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SAFETY_BOX.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // The shown cap and reduction use the same formulas as the tick and damage handlers;
            // level 15 shows Dexterity +30, max 65 and reduce 40.
            int effectiveLvl = Math.max(0, lvl);

            // --- STAT ---
            int dexDisplay = effectiveLvl * 2; // +2 Dex per level

            // Max Energy: 30 + ~2.3333 per level
            int maxEnergy = 30 + Math.round(2.3333333f * effectiveLvl);

            // Reduksi Damage: 30% + ~0.6667% per level
            float reducePct = 30.0f + 0.6666667f * effectiveLvl;
            // One decimal with a dot decimal point, then ".0" is dropped: level 15 gives "40",
            // level 1 gives "30.7".
            String reduceStr = String.format(java.util.Locale.ROOT, "%.1f", reducePct).replace(".0", "");

            // --- FORMATTING ---
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:safety_box")).withColor(0xFFFFFF));
            // The title becomes the font icon and the raw stored level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSafety Box +" + lvl)));

            // New lines go in from index 1, directly under the title.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fPassive: Reduce incoming damage."));
            event.getToolTip().add(i++, Component.literal(" §7Reduce: " + reduceStr + "%"));
            event.getToolTip().add(i++, Component.literal(" §7Use: 30% / Hit"));
            event.getToolTip().add(i++, Component.literal(" §7Fill: 30% / 10s"));
            event.getToolTip().add(i++, Component.literal(" §7Max: " + maxEnergy + "%"));
        }
    }
}
