/*
 * Gives a player wearing a matching helm a repeating cycle of a cooldown followed by a 2-second
 * window of full immunity, plus a movement speed bonus. The active item is found through
 * LostSagaCuriosFilter, and its GearLevel is clamped to 0..30. Both the speed bonus and the
 * cooldown length are derived from that level. The cycle's state lives in the player's persistent
 * data as sh_active_timer, sh_custom_cd and sh_is_ready. The damage and knockback handlers only
 * read sh_active_timer; the tick handler advances it and moves the player into and out of the
 * SafetyLime scoreboard team. A client-only nested handler rewrites the item's tooltip to show the
 * same derived numbers.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class SafetyHelmHandler {
    /**
     * Fixed id for the speed modifier, so each tick can find, compare and replace the helm's own
     * modifier without touching others.
     */
    private static final ResourceLocation SH_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "safety_helm_speed");

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            // The timer is only set by onPlayerTick, so any incoming damage is cancelled for the
            // whole immunity window.
            if (player.getPersistentData().getInt("sh_active_timer") > 0) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Knockback is cancelled under the same condition as damage, so the immunity window
            // also blocks being pushed.
            if (player.getPersistentData().getInt("sh_active_timer") > 0) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Matches any worn item whose registry path contains "safety_helm", not just a single
        // registered item.
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(
                player,
                (java.util.function.Predicate<ItemStack>) stack ->
                        BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().contains("safety_helm")
        );

        if (activeGear.isPresent()) {
            // A stack without custom data counts as level 0.
            int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ?
                    activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Clamps the level to 0..30; for example, 45 becomes 30 and -3 becomes 0.
            int effectiveLvl = Math.max(0, Math.min(30, lvl));

            // Speed bonus scales with gear level
            if (speedAttr != null) {
                double speedBonus = 0.02 * effectiveLvl;
                // The modifier is rebuilt only when it is missing or its amount is stale, for
                // example after a level change. It is removed first so that only one modifier with
                // this id remains. At level 30 the bonus is 0.6, which is +60% of base speed.
                if (!speedAttr.hasModifier(SH_SPEED_ID) || Math.abs(speedAttr.getModifier(SH_SPEED_ID).amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(SH_SPEED_ID);
                    if (effectiveLvl > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(SH_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }

            // Cooldown shrinks with gear level
            float cdSeconds = 10.0F - (0.23333333F * effectiveLvl);
            int maxCdTicks = Math.round(cdSeconds * 20.0F);

            int activeTimer = data.getInt("sh_active_timer");
            int customCd = data.getInt("sh_custom_cd");

            // This case is reached on a first equip with no stored keys, or after the helm was
            // removed mid-immunity (timer 0, cd 0, not ready). In either case a full cooldown is
            // started.
            if (activeTimer <= 0 && customCd <= 0 && !data.getBoolean("sh_is_ready")) {
                customCd = maxCdTicks;
                data.putInt("sh_custom_cd", customCd);
            }

            if (activeTimer > 0) {
                activeTimer--;
                data.putInt("sh_active_timer", activeTimer);
                // Energy is pinned at 100 for the whole active window and drops to 0 when it ends.
                data.putDouble("safety_helm_energy", 100.0);
                data.putDouble("safety_helm_max_energy", 100.0);
                // The 10-tick glow is refreshed each tick, so it lapses shortly after the
                // refreshes stop; it is also removed explicitly when the timer runs out.
                player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false));

                if (activeTimer <= 0) {
                    player.removeEffect(MobEffects.GLOWING);
                    // The end of immunity immediately queues the next full cooldown, so the cycle
                    // repeats on its own while the helm stays worn.
                    data.putInt("sh_custom_cd", maxCdTicks);
                    data.putBoolean("sh_is_ready", false);
                    data.putDouble("safety_helm_energy", 0.0);

                    // Immunity ended: leave the SafetyLime team
                    if (!player.level().isClientSide()) {
                        removeFromLimeTeam(player);

                        ((ServerLevel) player.level()).playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.5F);
                    }
                }

            } else if (customCd > 0) {
                customCd--;
                data.putInt("sh_custom_cd", customCd);

                // This is the fraction of the cooldown already elapsed. For example, with
                // maxCdTicks 200 and customCd 100 after the decrement, energy is 50.
                double energy = (1.0 - ((double)customCd / maxCdTicks)) * 100.0;
                data.putDouble("safety_helm_energy", energy);
                data.putDouble("safety_helm_max_energy", 100.0);

                if (customCd <= 0) {
                    // 40 ticks gives the 2-second window shown as DUR in the tooltip.
                    data.putInt("sh_active_timer", 40);
                    data.putBoolean("sh_is_ready", true);
                    data.putDouble("safety_helm_energy", 100.0);

                    if (!player.level().isClientSide()) {
                        ServerLevel world = (ServerLevel) player.level();
                        Scoreboard scoreboard = world.getScoreboard();
                        PlayerTeam team = scoreboard.getPlayerTeam("SafetyLime");
                        // The team is created on first use and coloured green.
                        if (team == null) {
                            team = scoreboard.addPlayerTeam("SafetyLime");
                            team.setColor(ChatFormatting.GREEN);
                        }
                        // Players who already belong to any team are left where they are;
                        // removeFromLimeTeam likewise only removes members of SafetyLime.
                        if (scoreboard.getPlayersTeam(player.getScoreboardName()) == null) {
                            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
                        }

                        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 2.0F);

                        // Spawns 15 particles around chest height, at an offset of 1.2 above the
                        // feet.
                        LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.2, player.getZ(), 15, 0.4, 0.4, 0.4, 0.1);
                    }
                }
            }
        } else {
            // Helm removed: end any running immunity
            if (data.contains("sh_active_timer") && data.getInt("sh_active_timer") > 0) {
                // Only the immunity is cut short. sh_custom_cd is left as it is, so on
                // re-equipping the cooldown either resumes or, if it was 0, restarts in full.
                data.putInt("sh_active_timer", 0);
                data.putBoolean("sh_is_ready", false);
                player.removeEffect(MobEffects.GLOWING);
                if (!player.level().isClientSide()) {
                    removeFromLimeTeam(player);
                }
            }

            if (speedAttr != null && speedAttr.hasModifier(SH_SPEED_ID)) {
                speedAttr.removeModifier(SH_SPEED_ID);
            }
        }
    }

    // Removes the player from the SafetyLime team if they are in it
    private static void removeFromLimeTeam(Player player) {
        Scoreboard scoreboard = player.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam("SafetyLime");
        if (team != null) {
            // The player is removed only if their current team is this exact team, so membership
            // in some other team is kept.
            if (scoreboard.getPlayersTeam(player.getScoreboardName()) == team) {
                scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
            }
        }
    }

    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class SafetyHelmTooltip {
        /**
         * LOWEST priority lets other tooltip handlers run first, so this one's edits to their
         * lines come last.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            String itemPath = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

            if (itemPath.contains("safety_helm")) {
                CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(0, Math.min(30, lvl));

                int speedDisplay = effectiveLvl * 2;
                float cdSeconds = 10.0F - (0.23333333F * effectiveLvl);
                // Whole numbers lose their ".0": 10.0 shows as "10" and 3.0 as "3", while 6.5
                // stays "6.5".
                String cdStr = String.format(java.util.Locale.ROOT, "%.1f", cdSeconds).replace(".0", "");

                // Any existing "Slot:" lines are dropped before a single "Slot:" line is re-added
                // below, so the slot is not listed twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "\u00a7r         ";

                // Icon glyph rendered from the item's custom font
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                        .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:safety_helm")).withColor(0xFFFFFF));

                // The name line replaces tooltip entry 0 and shows the raw GearLevel, while the
                // stats use the clamped level.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" \u00a7eSafety Helm +" + lvl)));

                // Lines are inserted from index 1, directly under the name line, pushing any
                // remaining lines further down.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a76Slot: \u00a7eHelmet"));
                // effectiveLvl * 2 is the 0.02 * level multiplier expressed as a percentage, for
                // example +60 at level 30.
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a79Speed +" + speedDisplay));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7fPassive: Grants temporary absolute immunity"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77DUR: 2s"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77CD: " + cdStr + "s"));
            }
        }
    }
}
