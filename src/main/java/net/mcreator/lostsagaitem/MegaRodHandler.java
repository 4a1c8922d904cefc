/*
 * Implements a two-stage hook-and-throw skill for an equipped accessory, driven by server events.
 * A first cast locks onto the nearest non-ally living entity along the player's line of sight,
 * spends gauge and sets a cooldown and a 200-tick active window. It also marks the target with a
 * red scoreboard team, glowing and a hook timer. A second cast or an arm swing inside that window
 * launches the target and stores damage on it, which onTargetTick applies on landing. All state
 * passes through persistent NBT keys on the player and the target, and a client-only nested class
 * rebuilds the item tooltip with the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MegaRodHandler {

    /**
     * Looks the shared team up by name and creates it only when absent, so every marked target
     * shares one team. Red color and disabled collision are set only at creation.
     */
    private static PlayerTeam getOrCreateRedTeam(Scoreboard scoreboard) {
        PlayerTeam team = scoreboard.getPlayerTeam("MegaRodRedTeam");
        if (team == null) {
            team = scoreboard.addPlayerTeam("MegaRodRedTeam");
            team.setColor(ChatFormatting.RED); 
            team.setCollisionRule(PlayerTeam.CollisionRule.NEVER);
        }
        return team;
    }

    /**
     * Returns the target to the team saved when it was marked, but only if it currently has no
     * team, so it must run after removal from the red team. The saved name is removed either way,
     * and a team that no longer exists is skipped.
     */
    private static void restorePrevTeam(Scoreboard scoreboard, LivingEntity target) {
        CompoundTag tNbt = target.getPersistentData();
        if (!tNbt.contains("MegaRod_PrevTeam")) return;
        PlayerTeam prev = scoreboard.getPlayerTeam(tNbt.getString("MegaRod_PrevTeam"));
        if (prev != null && scoreboard.getPlayersTeam(target.getScoreboardName()) == null) scoreboard.addPlayerToTeam(target.getScoreboardName(), prev);
        tNbt.remove("MegaRod_PrevTeam");
    }

    /**
     * Decides which entities the lock-on ignores. A null owner makes nothing an ally; players
     * defer to isAlliedTo; the owner's tamed pets, villagers and armor stands always count.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        
        // A type path containing "summon" counts as an ally unless it also contains "boss", so
        // "lich_summon" is skipped but "summon_boss" stays targetable.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        // Summon flags, or an owner UUID matching the caster under either key, also mark the
        // entity as an ally.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Does nothing while a global cast is running or when no active Mega Rod is found for the
     * player.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEGA_ROD.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            
            // A cast inside the active window throws the hooked target instead of locking again,
            // and the cooldown is not checked.
            if (pData.getInt("MegaRod_ActiveTicks") > 0) {
                executeThrow(player);
                return;
            }

            // With cooldown remaining and no active window, the cast does nothing and shows no
            // message.
            if (pData.getInt("MegaRod_CD") <= 0) {
                ServerLevel world = (ServerLevel) player.level();
                double lockRange = 30.0;
                Vec3 start = player.getEyePosition();
                Vec3 end = start.add(player.getLookAngle().scale(lockRange));
                LivingEntity target = null;
                double close = Double.MAX_VALUE;

                // Candidates come from a box grown by the 30-block range around the player, so the
                // ray's full length is covered.
                for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                    if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                    // Each hitbox, grown by one block per side, is tested against the
                    // eye-to-30-blocks ray; among the hits, the smallest squared distance to the
                    // player wins.
                    if (e.getBoundingBox().inflate(1.0).clip(start, end).isPresent()) {
                        double d = player.distanceToSqr(e);
                        if (d < close) { close = d; target = (LivingEntity) e; }
                    }
                }

                // Without a target the cast ends before gauge or cooldown is touched.
                if (target == null) { player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true); return; }

                // Gauge is spent only after a target is found, and a failed payment returns before
                // any state changes.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

                // A missing level counts as 0 and is clamped to 1, so every formula starts at its
                // level-1 value.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                float cdr = GlobalSkillDamageHelper.getAccCdr(player);
                
                int rawCd = 400 - Math.round((effectiveLvl - 1) * 140f / 29f); // 400 ticks (20s) at level 1, 260 ticks (13s) at level 30
                // Worked example: level 15 gives round(14*140/29)=68, rawCd 332; with 0.2 cdr,
                // round(265.6)=266 ticks.
                int finalCd = Math.round(rawCd * (1.0f - cdr));
                
                // The NBT copy is the one castSkill checks and onPlayerTick counts down; the item
                // cooldown mirrors it for the player.
                pData.putInt("MegaRod_CD", finalCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.MEGA_ROD.get(), finalCd);
                // The 200-tick window matches the glow and hook-timer lengths. The level is cached
                // so the throw uses the level at cast time.
                pData.putInt("MegaRod_ActiveTicks", 200);
                pData.putInt("MegaRod_LvlCache", effectiveLvl);
                pData.putUUID("MegaRod_TargetUUID", target.getUUID());

                // Mark the target with the shared red team
                Scoreboard scoreboard = world.getScoreboard();
                PlayerTeam redTeam = getOrCreateRedTeam(scoreboard);
                PlayerTeam prevTeam = scoreboard.getPlayersTeam(target.getScoreboardName());
                // A previous team is saved only when it differs from the red team, so re-marking
                // an already red target keeps any earlier saved name.
                if (prevTeam != null && prevTeam != redTeam) target.getPersistentData().putString("MegaRod_PrevTeam", prevTeam.getName());
                scoreboard.addPlayerToTeam(target.getScoreboardName(), redTeam);
                
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

                // The hook timer drives the red marker particles in onTargetTick, independently of
                // the player's window.
                target.getPersistentData().putInt("MegaRod_HookTimer", 200);

                net.mcreator.lostsagaitem.procedures.LsflamethrowProcedure.execute(player);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.5f, 1.0f);
            }
        });
    }

    /**
     * Launches the hooked target if it is still found and alive, then always closes the window. A
     * missing or dead target only has the window closed.
     */
    private static void executeThrow(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        if (pData.contains("MegaRod_TargetUUID")) {
            Entity entityTarget = world.getEntity(pData.getUUID("MegaRod_TargetUUID"));
            if (entityTarget instanceof LivingEntity target && target.isAlive()) {
                int effectiveLvl = pData.getInt("MegaRod_LvlCache");
                
                Vec3 look = player.getLookAngle();
                // Power grows from 2.5 at level 1 to 5.0 at level 30; level 15 gives about 3.71,
                // plus 0.4 upward.
                double power = 2.5 + (effectiveLvl - 1) * (2.5 / 29.0);
                
                // Gravity stays off for the 15 flight ticks so the target flies straight;
                // onTargetTick turns it back on. hurtMarked flags the new velocity for sending to
                // clients.
                target.setNoGravity(true);
                target.setDeltaMovement(look.scale(power).add(0, 0.4, 0));
                target.hurtMarked = true;

                // Damage runs from 10 at level 1 to 60 at level 30; level 15 gives about 34.14,
                // and a 0.5 bonus raises it to about 51.2.
                float baseDmg = 10.0f + (effectiveLvl - 1) * (50.0f / 29.0f);
                float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

                CompoundTag tNbt = target.getPersistentData();
                // Damage and thrower are stored on the target, so impact still lands if the
                // thrower is gone; onTargetTick then uses generic damage.
                tNbt.putBoolean("MegaRod_Thrown", true);
                tNbt.putInt("MegaRod_FlightTicks", 15);
                tNbt.putFloat("MegaRod_StoredDmg", finalDmg);
                tNbt.putUUID("MegaRod_Thrower", player.getUUID());

                // Clean up Scoreboard Team
                Scoreboard scoreboard = world.getScoreboard();
                // The red team must be left before restorePrevTeam, whose no-current-team check
                // would otherwise skip restoring.
                PlayerTeam redTeam = scoreboard.getPlayerTeam("MegaRodRedTeam");
                if (redTeam != null) {
                    scoreboard.removePlayerFromTeam(target.getScoreboardName(), redTeam);
                }
                restorePrevTeam(scoreboard, target);
                target.removeEffect(MobEffects.GLOWING);
                tNbt.remove("MegaRod_HookTimer");

                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 1.5f, 0.8f);
            }
        }
        // Reset on every path, so the skill always ends after a throw attempt even when the target
        // was not found.
        pData.putInt("MegaRod_ActiveTicks", 0);
        pData.remove("MegaRod_TargetUUID");
        net.mcreator.lostsagaitem.procedures.LsstopProcedure.execute(player);
    }

    /**
     * Runs after each player tick on the server. It refreshes the fall-damage modifier, counts
     * down the cooldown and handles the active window.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag nbt = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id lets the modifier be replaced rather than stacked; when no active rod is
        // found, the else branch removes it.
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mega_rod_dex");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEGA_ROD.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            
            // Fall damage reduction: 0 at level 1, -0.3 at level 30
            double dexBonus = -((effectiveLvl - 1) * 0.3 / 29.0);
            
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is rebuilt only when missing or off by more than 0.001, avoiding
                // work every tick. At level 1 the old one is removed and none is added.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    if (effectiveLvl > 1) fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> { if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex); });

        // The cooldown keeps counting down even when the rod is not equipped.
        int cd = nbt.getInt("MegaRod_CD");
        if (cd > 0) nbt.putInt("MegaRod_CD", cd - 1);

        int activeTicks = nbt.getInt("MegaRod_ActiveTicks");
        if (activeTicks > 0) {
            // Slow the player heavily while the hook is active
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 3, false, false, false));
            
            // Keep the player from sneaking
            player.setShiftKeyDown(false);

            // Check for Left Click (Attack) to instantly throw
            if (player.swingTime == 1) {
                // swingTime of 1 is the first tick of a swing, so one attack throws once.
                executeThrow(player);
                // The return skips the decrement below, since executeThrow has already zeroed the
                // window.
                return;
            }

            nbt.putInt("MegaRod_ActiveTicks", activeTicks - 1);
            // A value of 1 means this tick ended the window without a throw, so the target's team,
            // glow and hook timer are cleaned up here.
            if (activeTicks == 1) {
                if (nbt.contains("MegaRod_TargetUUID")) {
                    Entity t = ((ServerLevel) player.level()).getEntity(nbt.getUUID("MegaRod_TargetUUID"));
                    if (t instanceof LivingEntity target) {
                        // Clean up Scoreboard Team if target wasn't thrown
                        Scoreboard scoreboard = player.level().getScoreboard();
                        PlayerTeam redTeam = scoreboard.getPlayerTeam("MegaRodRedTeam");
                        if (redTeam != null) {
                            scoreboard.removePlayerFromTeam(target.getScoreboardName(), redTeam);
                        }
                        restorePrevTeam(scoreboard, target);
                        target.removeEffect(MobEffects.GLOWING);
                        target.getPersistentData().remove("MegaRod_HookTimer");
                    }
                }
                nbt.remove("MegaRod_TargetUUID");
                net.mcreator.lostsagaitem.procedures.LsstopProcedure.execute(player);
            }
        }
    }

    @SubscribeEvent
    public static void onInteractBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Right-clicking blocks is blocked for as long as the window is open.
        if (event.getEntity().getPersistentData().getInt("MegaRod_ActiveTicks") > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // Using items is blocked for as long as the window is open, so no other item fires during
        // the hook.
        if (event.getEntity().getPersistentData().getInt("MegaRod_ActiveTicks") > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onJump(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player p && p.getPersistentData().getInt("MegaRod_ActiveTicks") > 0) {
            // Only the upward speed of a jump is cancelled; horizontal movement is kept.
            p.setDeltaMovement(p.getDeltaMovement().x, 0, p.getDeltaMovement().z);
        }
    }

    /**
     * Runs for every living entity on the server each tick. It resolves thrown targets and draws
     * hook markers.
     */
    @SubscribeEvent
    public static void onTargetTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;
        CompoundTag nbt = target.getPersistentData();
        ServerLevel world = (ServerLevel) target.level();

        // For 15 ticks the target flies with crit particles. After that gravity returns, and
        // damage waits until it touches ground or hits a wall.
        if (nbt.getBoolean("MegaRod_Thrown")) {
            int flight = nbt.getInt("MegaRod_FlightTicks");
            if (flight > 0) {
                nbt.putInt("MegaRod_FlightTicks", flight - 1);
                LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 0.5, target.getZ(), 2, 0.1, 0.1, 0.1, 0.01);
            } else {
                // Gravity is re-enabled on every tick until landing, which is harmless because the
                // flag is only set here.
                target.setNoGravity(false); 
                if (target.onGround() || target.horizontalCollision) {
                    float dmg = nbt.getFloat("MegaRod_StoredDmg");
                    Player thrower = nbt.contains("MegaRod_Thrower") ? world.getPlayerByUUID(nbt.getUUID("MegaRod_Thrower")) : null;
                    
                    // Clearing hurt immunity stops a recent hit from absorbing the impact damage.
                    target.invulnerableTime = 0; 
                    
                    if (thrower != null) target.hurt(world.damageSources().playerAttack(thrower), dmg);
                    else target.hurt(world.damageSources().generic(), dmg);

                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(), 1, 0.5, 0.5, 0.5, 0);
                    world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 1.2f);

                    // Removing the flag ends the landing checks. The flight counter stays at 0 and
                    // is overwritten by the next throw.
                    nbt.remove("MegaRod_Thrown");
                    nbt.remove("MegaRod_StoredDmg");
                    nbt.remove("MegaRod_Thrower"); 
                }
            }
        }

        int hookTimer = nbt.getInt("MegaRod_HookTimer");
        if (hookTimer > 0) {
            nbt.putInt("MegaRod_HookTimer", hookTimer - 1);
            
            // A 200-tick timer yields 100 marker particles, drawn 0.8 blocks above the hitbox top.
            if (hookTimer % 2 == 0) { // Spawn the marker particle every other tick
                org.joml.Vector3f colorRed = new org.joml.Vector3f(1.0f, 0.0f, 0.0f); 
                LostSagaParticleHelper.force(world, 
                    new DustParticleOptions(colorRed, 1.0f), 
                    target.getX(), target.getY() + target.getBbHeight() + 0.8, target.getZ(), 
                    1, 0, 0, 0, 0
                );
            }
        }
    }

    // ==========================================
    // CLIENT SIDE TOOLTIP
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MegaRodTooltip {
        /**
         * Lowest priority lets it run after other handlers and rewrite the final tooltip.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.MEGA_ROD.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Existing "Slot:" lines are removed first so the line added below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            // Same formula as castSkill, in seconds, with cdr applied without tick rounding; level
            // 1 gives 20 seconds.
            float rawCdSec = (400f - Math.round((effectiveLvl - 1) * 140f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            
            float rawDmg = 10.0f + (effectiveLvl - 1) * (50.0f / 29.0f);
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // Stripping ".0" turns "20.0" into "20"; %.1f leaves one decimal, so other values keep
            // theirs.
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // Percentages are truncated, so 0.155 shows as 15%.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";

            // The icon is a single glyph drawn with the item's own font resource.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:mega_rod")).withColor(0xFFFFFF));
            
            // Any evolution level above 0 switches the name's color code.
            String nameColor = evo > 0 ? "§d" : "§e";
            // Replaces the first tooltip line, the item name, with icon plus colored name and
            // level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Mega Rod +" + lvl)));

            String pad = "§r         ";
            // Lines are inserted from index 1 upward, so they appear directly under the name in
            // this order.
            int i = 1;
            
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories")); 
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Fishing area and control to throw entity"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
