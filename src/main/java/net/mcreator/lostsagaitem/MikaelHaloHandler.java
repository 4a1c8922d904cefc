/*
 * Gives the wearer of an active Mikael Halo a level-scaled chance to cancel incoming damage,
 * followed by a 60-tick immunity and a 160-tick hidden cooldown, both kept as counters in the
 * player's persistent data. The damage handler starts immunity and moves the player onto a yellow
 * scoreboard team, saving the team they were on. The tick handler counts both timers down, keeps a
 * level-scaled speed modifier in step with the halo, and undoes the team change when immunity ends
 * or the halo stops being active. A client-only nested class rewrites the halo's tooltip with the
 * same level formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MikaelHaloHandler {

    /**
     * A fixed id lets the tick handler find, compare and remove only its own speed modifier,
     * leaving other movement-speed modifiers alone.
     */
    private static final ResourceLocation MIKAEL_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mikael_speed_boost");

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only server players are handled, so the roll, the timers and the scoreboard changes all
        // start on the server.
        if (event.getEntity() instanceof ServerPlayer player) {

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MIKAEL_HALO.get()).ifPresent(result -> {

                CompoundTag data = player.getPersistentData();

                // While immunity runs, every hit is cancelled outright, with no roll and no
                // cooldown check.
                if (data.getInt("mikael_halo_active_timer") > 0) {
                    event.setCanceled(true);
                    return;
                }

                // During the hidden cooldown, damage goes through and no new roll is made.
                if (data.getInt("mikael_halo_hidden_cd") > 0) return;

                // A stack with no custom data or no GearLevel key reads as level 0, and the next
                // line clamps negative levels to 0.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                        ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                int effectiveLvl = Math.max(0, lvl);

                // Chance scales with level, capped at level 30
                float procChance = 10.0f + (Math.min(30, effectiveLvl) * (20.0f / 30.0f));

                // nextFloat gives [0,1), scaled to [0,100). Level 0 gives 10%, level 15 gives 10 +
                // 15 × 20/30 = 20%, and level 30 or higher gives 30%.
                if (player.level().random.nextFloat() * 100.0f <= procChance) {
                    event.setCanceled(true);
                    // Both counts drop by one per player tick, so the cooldown outlasts immunity
                    // by 100 ticks, during which hits land unrolled.
                    data.putInt("mikael_halo_active_timer", 60);
                    data.putInt("mikael_halo_hidden_cd", 160);

                    // The cast holds because the entity is a ServerPlayer.
                    ServerLevel world = (ServerLevel) player.level();
                    net.minecraft.world.scores.Scoreboard scoreboard = world.getScoreboard();
                    PlayerTeam team = scoreboard.getPlayerTeam("MikaelYellow");

                    // The team is created on the first proc and reused afterwards. Its yellow
                    // colour is what the glowing outline takes on.
                    if (team == null) {
                        team = scoreboard.addPlayerTeam("MikaelYellow");
                        team.setColor(ChatFormatting.YELLOW);
                    }

                    // A player can be on only one team, so this moves them off any team they were
                    // on. That team is recorded so it can be restored when immunity ends.
                    PlayerTeam previous = scoreboard.getPlayersTeam(player.getScoreboardName());
                    // If the player is already on the yellow team, the earlier saved team name is
                    // kept rather than overwritten with the yellow team itself.
                    if (previous != team) {
                        if (previous != null) data.putString("mikael_halo_prev_team", previous.getName());
                        else data.remove("mikael_halo_prev_team");
                    }
                    scoreboard.addPlayerToTeam(player.getScoreboardName(), team);

                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f);

                    // One flash particle is sent at roughly chest height.
                    LostSagaParticleHelper.force(world, ParticleTypes.FLASH, player.getX(), player.getY() + 1.2, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This runs on whichever side fires the tick, so both sides count the timers. Scoreboard
        // and sound work below is guarded to the server.
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        // The attribute can be null, in which case every speed step is skipped.
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MIKAEL_HALO.get()).ifPresentOrElse(activeGear -> {

            Item itemObj = activeGear.stack().getItem();
            int lvl = activeGear.stack().has(DataComponents.CUSTOM_DATA)
                    ? activeGear.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);
            // Each level adds 0.02, so level 10 gives 0.2. Under ADD_MULTIPLIED_BASE that adds 20%
            // of base speed.
            double speedBonus = effectiveLvl * 0.02;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(MIKAEL_SPEED_ID);
                // The modifier is rebuilt only when it is missing or differs by more than 0.001,
                // so a level change applies on the next tick without replacing it every tick. A
                // bonus of 0 leaves no modifier.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(MIKAEL_SPEED_ID);
                    if (speedBonus > 0.0) {
                        speedAttr.addTransientModifier(new AttributeModifier(MIKAEL_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }

            // Both energy values are pinned to 100 on every tick while the halo is active.
            data.putDouble("mikael_halo_energy", 100.0);
            data.putDouble("mikael_halo_max_energy", 100.0);

            // Any cooldown on the halo item is cleared on every active tick.
            if (player.getCooldowns().isOnCooldown(itemObj)) {
                player.getCooldowns().removeCooldown(itemObj);
            }

            int activeTimer = data.getInt("mikael_halo_active_timer");
            if (activeTimer > 0) {
                activeTimer--;
                data.putInt("mikael_halo_active_timer", activeTimer);

                // Glowing is reapplied each tick for 10 ticks, with no particles or icon, so it
                // lasts only while the timer keeps refreshing it.
                player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false));

                // On the tick the timer reaches 0, the glow is removed at once, the previous team
                // is restored and a break sound plays.
                if (activeTimer <= 0) {
                    player.removeEffect(MobEffects.GLOWING);
                    if (!player.level().isClientSide()) {
                        removeFromYellowTeam(player);
                        ((ServerLevel) player.level()).playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.0f, 0.8f);
                    }
                }
            }

            // The cooldown runs down in parallel with immunity, from 160 to 0, and stays at 0
            // after that.
            int hiddenCd = data.getInt("mikael_halo_hidden_cd");
            if (hiddenCd > 0) {
                hiddenCd--;
                data.putInt("mikael_halo_hidden_cd", hiddenCd);
            }

        }, () -> {
            // Cleanup runs only while a key is still present, so it happens once rather than every
            // tick. Taking the halo off mid-immunity ends immunity and clears the cooldown, so a
            // re-equipped halo can roll at once.
            if (data.contains("mikael_halo_active_timer") || data.contains("mikael_halo_hidden_cd")) {
                data.remove("mikael_halo_active_timer");
                data.remove("mikael_halo_hidden_cd");
                player.removeEffect(MobEffects.GLOWING);
                if (!player.level().isClientSide()) {
                    removeFromYellowTeam(player);
                }
            }
            if (speedAttr != null && speedAttr.hasModifier(MIKAEL_SPEED_ID)) {
                speedAttr.removeModifier(MIKAEL_SPEED_ID);
            }
        });
    }

    /**
     * Moves the player off the yellow team and back onto the team saved when immunity began, if
     * that team still exists.
     */
    private static void removeFromYellowTeam(Player player) {
        net.minecraft.world.scores.Scoreboard scoreboard = player.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam("MikaelYellow");
        CompoundTag data = player.getPersistentData();
        // The saved name reads as an empty string when absent. It is removed right away, so it
        // never carries into a later proc.
        String previousName = data.getString("mikael_halo_prev_team");
        data.remove("mikael_halo_prev_team");
        // The restore happens only if the player is still on the yellow team. If they were moved
        // elsewhere, they stay there and the saved name is dropped anyway.
        if (team != null && scoreboard.getPlayersTeam(player.getScoreboardName()) == team) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
            PlayerTeam previous = previousName.isEmpty() ? null : scoreboard.getPlayerTeam(previousName);
            if (previous != null) {
                scoreboard.addPlayerToTeam(player.getScoreboardName(), previous);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MikaelHaloTooltip {
        /**
         * The lowest priority lets this run after other tooltip listeners, so it edits their final
         * list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MIKAEL_HALO.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(0, lvl);
                int speedDisplay = effectiveLvl * 2;

                float procChance = 10.0f + (Math.min(30, effectiveLvl) * (20.0f / 30.0f));
                // ROOT locale keeps a dot separator. Replacing ".0" turns 20.0 into "20" while
                // 16.7 stays as is.
                String chanceStr = String.format(java.util.Locale.ROOT, "%.1f", procChance).replace(".0", "");

                // Only the first line containing "Slot:" is removed, because the loop breaks after
                // one removal.
                for (int j = 0; j < event.getToolTip().size(); j++) {
                    if (event.getToolTip().get(j).getString().contains("Slot:")) {
                        event.getToolTip().remove(j);
                        break;
                    }
                }

                // A formatting reset plus nine spaces indents these lines past the icon glyph.
                String pad = "§r         ";

                MutableComponent iconComp = Component.literal("\uE001")
                        .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:mikael_halo")).withColor(0xFFFFFF));

                // The name line is replaced by the glyph from the mod's font plus the level. This
                // shows the raw level, not the clamped one.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMikael Halo +" + lvl)));

                // The lines are inserted in order starting at index 1, directly under the name
                // line.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Has a chance to completely block"));
                event.getToolTip().add(i++, Component.literal("§fincoming damage and grant Immunity for 3s."));
                event.getToolTip().add(i++, Component.literal(" §7Proc Chance: " + chanceStr + "%"));
            }
        }
    }
}
