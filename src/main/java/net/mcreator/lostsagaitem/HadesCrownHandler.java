/*
 * Runs every player tick to drive a crown worn in a Curios slot. It keeps a movement-speed
 * modifier in step with the crown's level, and it runs a cycle that alternates a fixed cooldown
 * with a stealth window, storing timers and an energy gauge in the player's persistent data. When
 * the cooldown ends, the code calls begin on LostSagaSingleInvisHelper, then calls keepAlive on
 * each stealth tick and end when the timer runs out or the crown is removed. A nested client-only
 * listener rewrites the crown's tooltip using the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class HadesCrownHandler {

    /**
     * These fixed ids let each tick find and replace its own modifier instead of stacking new
     * copies, and let the cleanup branch remove exactly these modifiers.
     */
    private static final ResourceLocation HADES_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hades_speed_boost");
    private static final ResourceLocation HADES_SNEAK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hades_sneak_boost");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance sneakAttr = player.getAttribute(Attributes.SNEAKING_SPEED);

        // An empty result sends control to the cleanup branch at the bottom.
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_CROWN.get());

        if (activeGear.isPresent()) {
            // A missing custom-data component, or a missing "GearLevel" key, reads as level 0.
            int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA)
                    ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            // Negative levels are clamped, so the speed bonus and the stealth duration never drop
            // below their base values.
            int effectiveLvl = Math.max(0, lvl);

            // --- 1. SYNC PASSIVE SPEED BOOST ---
            double speedBonus = 0.02 * effectiveLvl;
            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(HADES_SPEED_ID);
                // The modifier is rebuilt only when it is absent or its amount has drifted by more
                // than 0.001. At level 5 the bonus is 0.1, which is +10% of base speed. At level 0
                // any old modifier is removed and nothing is added back.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(HADES_SPEED_ID);
                    if (speedBonus > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(HADES_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }

            // --- 2. STEALTH DURATION & COOLDOWN ---
            float durSeconds = 3.0f + (0.066666668f * Math.min(30, effectiveLvl));
            // The duration grows about 1/15 s per level and is capped at level 30. Level 15 gives
            // 3 + 1.0 = 4.0 s, which is 80 ticks. Level 30 or higher gives 5.0 s, which is 100
            // ticks.
            int maxDurTicks = Math.round(durSeconds * 20f);
            int maxCdTicks = 200; // 10 sec fixed CD

            int activeTimer = data.getInt("hades_active_timer");
            int customCd = data.getInt("hades_custom_cd");

            // On fresh data every key reads as 0 or false. This check therefore starts the first
            // cooldown, and it also restarts one whenever the crown is worn with no phase running.
            if (activeTimer <= 0 && customCd <= 0 && !data.getBoolean("hades_is_ready")) {
                customCd = maxCdTicks;
                data.putInt("hades_custom_cd", customCd);
            }

            // Stealth takes precedence over cooldown. The timer is decremented before the end
            // check, so the window lasts exactly maxDurTicks ticks.
            if (activeTimer > 0) {
                // DURING STEALTH PHASE
                activeTimer--;
                data.putInt("hades_active_timer", activeTimer);
                // The gauge is held full for the whole stealth window.
                data.putDouble("hades_crown_energy", 100.0);
                data.putDouble("hades_crown_max_energy", 100.0);

                // If the helper no longer reports this key as owner, stealth is cut short and a
                // full cooldown restarts. The early return skips keepAlive and the timer-end
                // handling.
                if (!LostSagaSingleInvisHelper.isOwner(player, "HadesCrown")) {
                    data.putInt("hades_active_timer", 0);
                    data.putInt("hades_custom_cd", maxCdTicks);
                    data.putBoolean("hades_is_ready", false);
                    data.putDouble("hades_crown_energy", 0.0);
                    if (sneakAttr != null && sneakAttr.hasModifier(HADES_SNEAK_ID)) {
                        sneakAttr.removeModifier(HADES_SNEAK_ID);
                    }
                    return;
                }

                LostSagaSingleInvisHelper.keepAlive(player, "HadesCrown");
                LostSagaStealthAggroHelper.clearMobAggro(player, 64.0);

                if (sneakAttr != null) {
                    AttributeModifier mod = sneakAttr.getModifier(HADES_SNEAK_ID);
                    if (mod == null) {
                        sneakAttr.addTransientModifier(
                                new AttributeModifier(HADES_SNEAK_ID, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                        );
                    }
                }

                // Expiry removes the sneak bonus, ends invisibility, restarts the 200-tick
                // cooldown and empties the gauge. The sound plays only on the server.
                if (activeTimer <= 0) {
                    if (sneakAttr != null && sneakAttr.hasModifier(HADES_SNEAK_ID)) {
                        sneakAttr.removeModifier(HADES_SNEAK_ID);
                    }
                    LostSagaSingleInvisHelper.end(player, "HadesCrown");
                    data.putInt("hades_custom_cd", maxCdTicks);
                    data.putBoolean("hades_is_ready", false);
                    data.putDouble("hades_crown_energy", 0.0);

                    if (!player.level().isClientSide()) {
                        ((ServerLevel) player.level()).playSound(
                                null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.BEACON_DEACTIVATE,
                                SoundSource.PLAYERS, 1.0f, 1.5f
                        );
                    }
                }

            } else if (customCd > 0) {
                // COOLDOWN PHASE
                customCd--;
                data.putInt("hades_custom_cd", customCd);

                // Energy rises linearly as the cooldown drains. After the first decrement it is
                // 199, giving 0.5. At 100 it gives 50, and at 0 it gives 100.
                double energy = (1.0 - ((double) customCd / maxCdTicks)) * 100.0;
                data.putDouble("hades_crown_energy", energy);
                data.putDouble("hades_crown_max_energy", 100.0);

                // Stealth begins on the same tick the cooldown reaches 0. Its first decrement
                // happens on the next tick.
                if (customCd <= 0) {
                    data.putInt("hades_active_timer", maxDurTicks);
                    data.putBoolean("hades_is_ready", true);
                    data.putDouble("hades_crown_energy", 100.0);
                    LostSagaSingleInvisHelper.begin(player, "HadesCrown");

                    if (!player.level().isClientSide()) {
                        ServerLevel world = (ServerLevel) player.level();
                        LostSagaStealthAggroHelper.clearMobAggro(player, 64.0);

                        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1.0f, 1.0f);
                        LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 15, 0.3, 0.5, 0.3, 0.0);
                    }
                }
            }
        } else {
            // CROWN UNEQUIPPED, CLEANUP
            if (data.contains("hades_active_timer") && data.getInt("hades_active_timer") > 0) {
                // This runs only if stealth was active. The cooldown counter is left as it is, so
                // a partial cooldown resumes when the crown is re-equipped.
                data.putInt("hades_active_timer", 0);
                data.putBoolean("hades_is_ready", false);
                LostSagaSingleInvisHelper.end(player, "HadesCrown");
                if (sneakAttr != null && sneakAttr.hasModifier(HADES_SNEAK_ID)) {
                    sneakAttr.removeModifier(HADES_SNEAK_ID);
                }
            }
            // The speed bonus is removed whether or not stealth was running.
            if (speedAttr != null && speedAttr.hasModifier(HADES_SPEED_ID)) {
                speedAttr.removeModifier(HADES_SPEED_ID);
            }
        }
    }

    // ── CLIENT TOOLTIP ──
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class HadesCrownTooltip {
        /**
         * Lowest priority lets this listener run after the others, so it can remove or reorder
         * lines they added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.HADES_CROWN.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(0, lvl);
                // This shows 0.02 per level as a whole percent, for example level 5 shows Speed
                // +10.
                int speedDisplay = effectiveLvl * 2;

                float durSeconds = 3.0f + (0.066666668f * Math.min(30, effectiveLvl));
                // One decimal is kept and ".0" is stripped. 4.0 displays as "4", and level 2
                // (3.133) displays as "3.1".
                String durStr = String.format(java.util.Locale.ROOT, "%.1f", durSeconds).replace(".0", "");

                // Existing "Slot:" lines are dropped so that only the one inserted below remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";

                // Icon glyph rendered with the item's custom font
                MutableComponent iconComp = Component.literal("\uE001").withStyle(s ->
                        s.withFont(ResourceLocation.parse("lost_saga_item:hades_crown")).withColor(0xFFFFFF));

                // The name line at index 0 is replaced. It shows the raw stored level, not the
                // clamped one.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(
                        Component.literal(" §eHades Crown +" + lvl)
                ));

                // The inserted lines go in order from index 1, directly under the title. The pad
                // starts with a formatting reset followed by spaces that indent the stat lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Grants Stealth mode periodically."));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durStr + "s"));
                // This text is fixed and must match maxCdTicks, since 200 ticks at 20 per second
                // is 10 s. Change the two together.
                event.getToolTip().add(i++, Component.literal(" §7CD: 10s"));
            }
        }
    }
}
