/*
 * Runs an accessory skill that cleanses and buffs the caster and nearby allies. A cast passes the
 * lock, cooldown and gauge checks, then stores a cooldown counter, a 14-tick delay and the
 * evolution tier in the player's persistent data. Each player tick counts the cooldown down, keeps
 * a fall-damage modifier in line with gear level, and while the delay runs draws rising particle
 * rings around allies. On the last delay tick it removes their harmful effects, adds buffs and
 * moves them into a coloured glow team. The entity tick, logout and login handlers undo the glow
 * teams and restore cooldown display, and a client-only nested class rewrites the item tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The handlers below are static and registered on the game event bus by this annotation, so their
 * only shared state is each entity's persistent data and the scoreboard.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class PriestWingBauble {

    // --- HELPER: Check Owner ---
    private static boolean isAlly(Entity e, Player owner) {
        // An ally is the owner itself, a player the owner counts as allied, a tamed animal owned
        // by the owner, or an entity whose persistent data holds OwnerUUID or SummonMasterUUID
        // equal to the owner's UUID. A non-allied player returns false at once, so the UUID checks
        // never run for players.
        if (owner == null || e == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal t && t.isOwnedBy(owner)) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Runs on the server only. With no recorded glow team it just clears the markers, so later
     * ticks stop calling it.
     */
    private static void safeRemoveFromGlowTeam(LivingEntity target) {
        if (target == null || target.level().isClientSide()) return;

        CompoundTag nbt = target.getPersistentData();
        String teamName = nbt.getString("PriestGlowTeam");

        if (teamName == null || teamName.isEmpty()) {
            nbt.remove("PriestGlowTeam");
            nbt.putInt("PriestGlowTimer", 0);
            return;
        }

        Scoreboard board = target.level().getScoreboard();
        PlayerTeam expectedTeam = board.getPlayerTeam(teamName);
        PlayerTeam currentTeam = board.getPlayersTeam(target.getScoreboardName());

        // Hapus hanya jika tim cocok
        if (expectedTeam != null && currentTeam == expectedTeam) {
            // Membership changes only when the entity is still in the recorded glow team, so a
            // team assigned by something else in the meantime is left alone. The saved previous
            // team is rejoined only if it still exists.
            board.removePlayerFromTeam(target.getScoreboardName(), expectedTeam);
            PlayerTeam prevTeam = board.getPlayerTeam(nbt.getString("PriestPrevTeam"));
            if (prevTeam != null) board.addPlayerToTeam(target.getScoreboardName(), prevTeam);
        }

        // Reset NBT
        nbt.putInt("PriestGlowTimer", 0);
        // The markers are cleared whether or not membership changed, which stops the entity tick
        // from calling this again.
        nbt.remove("PriestPrevTeam");
        nbt.remove("PriestGlowTeam");
    }

    // Overload untuk Player
    private static void safeRemoveFromGlowTeam(ServerPlayer player) {
        // Same steps as the LivingEntity version, reading the scoreboard through serverLevel and
        // without the client check. The entity tick passes a LivingEntity, so it always takes the
        // other overload, even for players; only logout reaches this one.
        if (player == null) return;

        CompoundTag nbt = player.getPersistentData();
        String teamName = nbt.getString("PriestGlowTeam");

        if (teamName == null || teamName.isEmpty()) {
            nbt.remove("PriestGlowTeam");
            nbt.putInt("PriestGlowTimer", 0);
            return;
        }

        Scoreboard board = player.serverLevel().getScoreboard();
        PlayerTeam expectedTeam = board.getPlayerTeam(teamName);
        PlayerTeam currentTeam = board.getPlayersTeam(player.getScoreboardName());

        if (expectedTeam != null && currentTeam == expectedTeam) {
            board.removePlayerFromTeam(player.getScoreboardName(), expectedTeam);
            PlayerTeam prevTeam = board.getPlayerTeam(nbt.getString("PriestPrevTeam"));
            if (prevTeam != null) board.addPlayerToTeam(player.getScoreboardName(), prevTeam);
        }

        nbt.putInt("PriestGlowTimer", 0);
        nbt.remove("PriestPrevTeam");
        nbt.remove("PriestGlowTeam");
    }

    /**
     * Entry point for casting. It does nothing for non-server players, dead players, or while a
     * cast lock is active.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // Cooldown is checked before the gauge, so no gauge is spent while the skill is on
            // cooldown. The gauge is taken only after this check passes.
            if (nbt.getInt("PriestWing_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            // A missing or zero GearLevel counts as level 1 for the cooldown.
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Level 1 gives 1200 ticks. Level 30 gives 1200 - 800 = 400 ticks. Level 15 gives 1200
            // - round(14 * 800 / 29) = 1200 - 386 = 814; with a cdr of 0.2 that becomes
            // round(651.2) = 651 ticks.
            int rawCd = 1200 - Math.round((effectiveLvl - 1) * 800f / 29f);
            int cdTicks = Math.round(rawCd * (1f - cdr));

            // The persistent counter is what gates the skill and is decremented each tick. The
            // item cooldown only shows it in the hotbar.
            nbt.putInt("PriestWing_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.PRIEST_WING.get(), cdTicks);

            // ANIMASI PRAY
            LsbuffprayProcedure.execute(player);

            // ANIMATION LOCK
            GlobalCastHandler.lockPlayerCast(player, 14);

            // The delay matches the 14-tick cast lock. The evolution tier is stored now, so the
            // buffs use the tier held at cast time.
            nbt.putInt("PriestWing_Delay", 14);
            nbt.putInt("PriestWing_Evo", evo);

            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0f, 1.2f);
        });
    }

    /**
     * Player handler covering cooldown countdown, the passive fall bonus, and the delayed area
     * effect.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        // 1. COOLDOWN & PASSIVE
        int cd = nbt.getInt("PriestWing_CD");
        if (cd > 0) {
            nbt.putInt("PriestWing_CD", cd - 1);
            // Every 20 ticks, if the hotbar cooldown is gone, it is re-added from the remaining
            // counter. For a counter of 400 this check runs at 400, 380 and so on.
            if (cd % 20 == 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).ifPresent(result -> {
                    if (!player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                        player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                    }
                });
            }
        }

        // PASSIVE FALL REDUCTION
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed modifier id lets the modifier be replaced in place instead of stacking each
        // tick.
        ResourceLocation fallModId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "priest_wing_fall_bonus");
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Gear level is clamped to 0..30. Level 10 adds -0.1 to the fall damage multiplier,
            // and level 30 adds -0.3.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double dexBonus = -0.01 * passiveLvl;
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(fallModId);
                if (passiveLvl > 0) {
                    // The modifier is rebuilt only when it is missing or its amount differs by
                    // more than 0.001. It is transient, so it is not saved with the player.
                    if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                        fallAttr.removeModifier(fallModId);
                        fallAttr.addTransientModifier(new AttributeModifier(fallModId, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                } else if (mod != null) fallAttr.removeModifier(fallModId);
            }
        }, () -> {
            // The modifier is removed when the item is no longer active.
            if (fallAttr != null && fallAttr.hasModifier(fallModId)) fallAttr.removeModifier(fallModId);
        });

        // 2. LOGIKA PRIEST WING (AOE & BUFFS)
        int delay = nbt.getInt("PriestWing_Delay");
        // Everything below runs only during the 14 ticks after a cast.
        if (delay <= 0) return;

        nbt.putInt("PriestWing_Delay", delay - 1);
        int evo = nbt.getInt("PriestWing_Evo");

        double radius = (evo >= 1) ? 6.0 : 3.5;
        AABB area = player.getBoundingBox().inflate(radius);
        // The caster passes isAlly as its own owner, so the caster is always a target while alive.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && isAlly(e, player));

        // VISUAL PILAR
        double progress = 1.0 - (delay / 14.0);
        // The ring rises as the delay runs down. With delay 14 the offset is 0, and with delay 1
        // it is 13/14 * 2.2, about 2.04.
        double yOffset = progress * 2.2;

        for (LivingEntity target : targets) {
            // Twenty points spaced pi/10 apart make one full circle of radius 1.2.
            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10);
                double px = target.getX() + Math.cos(angle) * 1.2;
                double pz = target.getZ() + Math.sin(angle) * 1.2;
                world.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, target.getY() + yOffset, pz, 1, 0, 0, 0, 0);
            }
        }

        // EFEK AKTIF (Hanya saat delay selesai)
        if (delay - 1 <= 0) {
            // This block runs on the tick the stored delay goes from 1 to 0. It affects the allies
            // inside the area on that tick.
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.5f);

            for (LivingEntity target : targets) {
                // Effects are copied first so removing them does not change the collection being
                // looped over.
                List<MobEffectInstance> effects = new ArrayList<>(target.getActiveEffects());
                for (MobEffectInstance inst : effects) {
                    if (inst.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) target.removeEffect(inst.getEffect());
                }

                // Amplifier 2 is level III. Speed lasts 20 ticks, absorption 600 ticks (30 s) from
                // evolution II, and resistance 200 ticks (10 s) from evolution III.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20, 2, false, false));
                if (evo >= 2) target.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 2, false, false));
                if (evo >= 3) target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, false));

                int glowDur = (evo >= 3) ? 200 : 40;
                String teamName = (evo >= 3) ? "PriestGlowYellow" : "PriestGlowWhite";
                ChatFormatting color = (evo >= 3) ? ChatFormatting.YELLOW : ChatFormatting.WHITE;

                Scoreboard board = world.getScoreboard();
                // Each glow team is created on first use and coloured once; an existing team keeps
                // its settings.
                PlayerTeam team = board.getPlayerTeam(teamName);
                if (team == null) {
                    team = board.addPlayerTeam(teamName);
                    team.setColor(color);
                }
                // The target's own team is saved so it can be restored. If the target is already
                // in a glow team, the earlier record is kept, so recasting does not lose the
                // original team. A target with no team has any stale record dropped.
                PlayerTeam prevTeam = board.getPlayersTeam(target.getScoreboardName());
                if (prevTeam == null) target.getPersistentData().remove("PriestPrevTeam");
                else if (!prevTeam.getName().startsWith("PriestGlow")) target.getPersistentData().putString("PriestPrevTeam", prevTeam.getName());
                // Joining the glow team takes the target out of its current team.
                board.addPlayerToTeam(target.getScoreboardName(), team);

                // This timer drives the entity tick that later takes the target out of the glow
                // team.
                target.getPersistentData().putInt("PriestGlowTimer", glowDur);
                target.getPersistentData().putString("PriestGlowTeam", teamName);

                // Glowing lasts as long as the team timer, so the outline shows the team colour
                // for that whole time.
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, glowDur, 0, false, false));

                // Rings are drawn at heights 0, 0.4, up to 2.0, which gives six rings of twelve
                // points each around every target.
                for (double yPos = 0; yPos <= 2.2; yPos += 0.4) {
                    for (int i = 0; i < 12; i++) {
                        double angle = i * (Math.PI / 6);
                        double px = target.getX() + Math.cos(angle) * 1.0;
                        double pz = target.getZ() + Math.sin(angle) * 1.0;
                        world.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, target.getY() + yPos, pz, 1, 0, 0, 0, 0.02);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every entity each server tick, but does work only for living entities that hold
        // glow data.
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof LivingEntity target)) return;

        CompoundTag nbt = target.getPersistentData();
        int glowTimer = nbt.getInt("PriestGlowTimer");

        if (glowTimer > 0) {
            nbt.putInt("PriestGlowTimer", glowTimer - 1);
            // When the timer reaches zero, the entity leaves the glow team and its previous team
            // is restored.
            if (glowTimer - 1 <= 0) {
                safeRemoveFromGlowTeam(target);
            }
        } else if (glowTimer <= 0 && nbt.contains("PriestGlowTeam")) {
            // Clears a leftover team record that has no running timer.
            safeRemoveFromGlowTeam(target);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // The glow team is undone before the player leaves, so the player does not keep the glow
        // team.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("PriestGlowTimer") > 0 || nbt.contains("PriestGlowTeam")) {
                safeRemoveFromGlowTeam(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The stored counter is kept with the player, and the hotbar cooldown is shown again
            // from it, but only if the item is active.
            int cd = player.getPersistentData().getInt("PriestWing_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).ifPresent(result -> {
                    player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                });
            }
        }
    }

    /**
     * Client-only tooltip that replaces the name line and adds the skill details.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class PriestWingTooltip {
        /**
         * Lowest priority makes this run after other tooltip handlers, so it edits their final
         * list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            var stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.PRIEST_WING.get()) return;
            // An item without custom data reads as level 0 and evolution 0.
            var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing "Slot:" lines are removed so the slot line added below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Cooldown reduction comes from the viewing player, or is 0 when there is none.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            // Same formula as the cast, in seconds: level 1 gives 1200 / 20 = 60 s.
            float rawCdSec = (1200 - Math.round((effectiveLvl - 1) * 800f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1f - cdr);

            // 60.0 becomes "60", while 40.7 stays "40.7". A cdr of 0.25 is shown as "(-25%)".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr*100) + "%)" : "";
            String pad = "§r         ";
            // One glyph drawn from the item's own font serves as the icon.
            Component iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:priest_wing")).withColor(0xFFFFFF));

            if (evo > 0) {
                // Any evolution of 3 or more is shown as III.
                String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dPriest Wing +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §ePriest Wing +" + lvl)));
            }

            // The detail lines are inserted starting right after the name line, in the order
            // below.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Removes status negative effect of player and allys"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));

            // Evolution details are shown only while Shift is held; otherwise a hint line is
            // shown.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Area Buff"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Grants Absorb III (30s)"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Grants Resistance III (10s)"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
