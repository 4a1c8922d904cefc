/*
 * Runs a helmet curio whose state is kept in the player's persistent data and shared by its
 * handlers. The tick handler scales a movement-speed modifier with the item's GearLevel. It also
 * refills "lucifer_halo_energy" by 10 every 20 ticks up to 100 and holds it at 0 while the item is
 * on cooldown. The damage handler spends full energy to make a hit lethal when it would leave the
 * victim under a level-scaled share of max health. The nested client class rebuilds the item
 * tooltip from the same level formulas.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LuciferHaloHandler {

   /**
    * A fixed ID lets the tick handler find, replace and remove its own speed modifier without
    * touching others.
    */
   private static final ResourceLocation LUCIFER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lucifer_speed_boost");

    @SubscribeEvent
    public static void onEntityDamage(LivingIncomingDamageEvent event) {
        // The causing entity must be a server player, so only hits credited to a player on the
        // server can execute.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LUCIFER_HALO.get())
                           .ifPresent(activeHalo -> {
            CompoundTag data = player.getPersistentData();
            // Execution needs a full charge; a missing key reads as 0, so a player who never wore
            // the halo cannot trigger it.
            if (!(data.getDouble("lucifer_halo_energy") >= 100.0)) return;

            int lvl = 0;
            if (activeHalo.stack().has(DataComponents.CUSTOM_DATA)) {
                // The tag is a copy, so reading it cannot change the stack; a missing GearLevel
                // reads as 0.
                lvl = activeHalo.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            // Clamping to 1..30 makes level 0 act as 1; e.g. level 11 on a 20-HP victim gives 20 ×
            // (0.05 + 0.0345) ≈ 1.69 HP.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));

            LivingEntity victim = event.getEntity();
            // Execute threshold scales from 5% at level 1 to 15% at level 30 of max health
            float threshold = victim.getMaxHealth() * (0.05f + 0.0034482758f * (effectiveLvl - 1));

            // Compares the health left after this hit's amount, so a hit that would not kill but
            // would drop the victim to the threshold also qualifies.
            if (victim.getHealth() - event.getAmount() <= threshold) {
                // An amount far above ordinary health values turns the qualifying hit into a kill.
                event.setAmount(99999.0f);
                // Emptying energy and starting a 200-tick (10 s) cooldown stops regeneration until
                // the cooldown ends, because the tick handler pins energy at 0 while it runs.
                data.putDouble("lucifer_halo_energy", 0.0);
                player.getCooldowns().addCooldown(LostSagaItemModItems.LUCIFER_HALO.get(), 200);
                Level level = player.level();
                // Effects are only spawned through a server level; the null player lets every
                // nearby client, the attacker included, hear the sound.
                if (level instanceof ServerLevel sl) {
                    LostSagaParticleHelper.force(sl, ParticleTypes.SQUID_INK, victim.getX(), victim.getY()+1, victim.getZ(),
                            40, 0.5, 0.5, 0.5, 0.1);
                    sl.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.PLAYERS, 1.5f, 0.8f);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;
        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LUCIFER_HALO.get())
                .ifPresentOrElse(activeGear -> {

                    int lvl = 0;
                    if (activeGear.stack().has(DataComponents.CUSTOM_DATA)) {
                        lvl = activeGear.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                    }
                    // Unlike the execute threshold, speed has no upper cap; negative levels count
                    // as 0.
                    int effectiveLvl = Math.max(0, lvl);

                    // With ADD_MULTIPLIED_BASE, level 10 gives 0.2, i.e. +20% of base speed.
                    double speedBonus = effectiveLvl * 0.02;

                    if (speedAttr != null) {
                        AttributeModifier mod = speedAttr.getModifier(LUCIFER_SPEED_ID);
                        // The modifier is only rebuilt when absent or off by more than 0.001, so a
                        // steady level does not re-add it every tick; a bonus of 0 just removes
                        // it.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                            speedAttr.removeModifier(LUCIFER_SPEED_ID);
                            if (speedBonus > 0) {
                                speedAttr.addTransientModifier(new AttributeModifier(LUCIFER_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                            }
                        }
                    }
                    // Writing the key marks the player as having worn the halo, which the unequip
                    // branch checks before clearing state.
                    if (!data.contains("lucifer_halo_energy")) data.putDouble("lucifer_halo_energy", 0.0);
                    // On the client, the first tick of a cooldown zeroes local energy once; the
                    // flag blocks repeats and is cleared when the cooldown ends.
                    if (player.level().isClientSide()) {
                        if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.LUCIFER_HALO.get())) {
                            if (!data.getBoolean("LuciferClientSync")) {
                                data.putDouble("lucifer_halo_energy", 0.0);
                                data.putBoolean("LuciferClientSync", true);
                            }
                        } else data.putBoolean("LuciferClientSync", false);
                    }
                    double energy = data.getDouble("lucifer_halo_energy");

                    // The counter only advances while below full and off cooldown; from 0 energy,
                    // full charge takes 10 steps of 20 ticks, 200 ticks in all.
                    if (energy < 100.0 && !player.getCooldowns().isOnCooldown(LostSagaItemModItems.LUCIFER_HALO.get())) {
                        int tick = data.getInt("LuciferRegenTick") + 1;
                        if (tick >= 20) {
                            tick = 0;
                            energy = Math.min(100.0, energy + 10.0);
                        }
                        data.putInt("LuciferRegenTick", tick);
                    } else if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.LUCIFER_HALO.get())) {
                        energy = 0.0;
                    }

                    data.putDouble("lucifer_halo_energy", energy);
                    data.putDouble("lucifer_halo_max_energy", 100.0);
                }, () -> {
                    // State is only touched for players who have the energy key, so non-wearers
                    // get no entries written.
                    if (data.contains("lucifer_halo_energy")) {
                        data.putDouble("lucifer_halo_energy", 0.0);
                        data.remove("LuciferRegenTick");
                        data.remove("LuciferClientSync");
                    }
                    // Removing the modifier on unequip keeps the speed bonus from outliving the
                    // item.
                    if (speedAttr != null && speedAttr.hasModifier(LUCIFER_SPEED_ID)) {
                        speedAttr.removeModifier(LUCIFER_SPEED_ID);
                    }
                });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class LuciferHaloTooltip {
        /**
         * LOWEST priority runs this after other listeners, so it edits their finished tooltip.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.LUCIFER_HALO.get()) return;
            int lvl = 0;
            if (stack.has(DataComponents.CUSTOM_DATA)) {
                lvl = stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            int effectiveLvl = Math.max(0, lvl);
            // Shows the 0.02 per-level multiplier as a whole number, e.g. level 10 shows "Speed
            // +20".
            int speedDisplay = effectiveLvl * 2;
            // Drops any existing "Slot:" line so the one inserted below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            int execLevel = Math.max(1, Math.min(30, lvl));
            // Percent form of the damage handler's formula, also clamped to 1..30: level 1 gives
            // "5.0" → "5", level 2 gives "5.3", level 30 gives "15".
            String exec = String.format(java.util.Locale.ROOT, "%.1f", 5.0f + 0.3448276f * (execLevel - 1)).replace(".0", "");

            // §r resets formatting before the spaces that indent the stat lines.
            String pad = "§r         ";

            // A single glyph drawn with the halo's custom font resource, in white.
            MutableComponent iconComp = Component.literal("\uE001")
                                                 .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:lucifer_halo"))
                                                                  .withColor(0xFFFFFF));

            // Replaces the name line at index 0 and shows the raw GearLevel, not the clamped one.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eLucifer Halo +" + lvl)));

            // Each insert goes right after the previous one, pushing existing lines below the new
            // block.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Execute low health enemies."));
            event.getToolTip().add(i++, Component.literal(" §7Threshold: " + exec + "% HP"));
            // Matches the 200-tick cooldown set on execution.
            event.getToolTip().add(i++, Component.literal(" §7CD: 10s"));
        }
    }
}
