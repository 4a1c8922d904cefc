/*
 * Runs an armor skill that makes its wearer invisible, along with passive defense bonuses and a
 * client tooltip, all driven by NeoForge events. castSkill, or executeServerSkill, toggles the
 * skill. A cast checks the stored cooldown, spends gauge, caches duration and cooldown in the
 * player's persistent data, adds a short speed burst and starts invisibility; casting again ends
 * it. onPlayerTick is the clock: each server tick it syncs the defense modifiers to the worn
 * armor, counts down the cooldown, speed and invisibility timers, and ends invisibility on expiry,
 * a set switch or lost ownership. Damage, attack and interaction handlers all lead into
 * cancelInvis, and all shared state lives under the AssassinArmor_ keys of the player's persistent
 * data.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsarthurProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class AssassinArmorHandler {

    private static final int CAST_LOCK_TICKS = 4;
    /**
     * Length of the movement speed burst in ticks (1.5 s); onPlayerTick counts
     * AssassinArmor_SpeedTimer down from this value and strips the modifier when it runs out.
     */
    private static final int SPEED_BURST_TICKS = 30;
    /**
     * Gauge spent per cast, charged only after the cooldown check passes; the tooltip truncates it
     * to an int, so 2.0 prints as 2.
     */
    private static final double GAUGE_COST = 2.0;

    /**
     * Fixed modifier ids let each tick find, compare and replace the armor's own modifiers without
     * touching modifiers from other sources; the same holds for the two ids below.
     */
    private static final ResourceLocation DEF_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "assassin_armor_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "assassin_armor_def_tough");
    private static final ResourceLocation DEF_KB_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "assassin_armor_def_kb");
    /**
     * Id of the temporary speed modifier, which clearSpeedBurst removes when its timer ends and on
     * login and logout.
     */
    private static final ResourceLocation SPEED_BURST_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "assassin_armor_speed_burst");

    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        if (e instanceof Player p) {
            return owner.isAlliedTo(p);
        }

        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
        }

        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Level used for skill timings: GearLevel from the stack's custom data, floored at 1 and with
     * no upper cap. A stack with no custom data or no GearLevel key reads as level 1, since getInt
     * yields 0 for a missing key.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, tag.getInt("GearLevel"));
        }
        return 1;
    }

    /**
     * Level used for passive defense, clamped to 0..30, so a GearLevel of 45 still gives the
     * level-30 bonus and a missing tag gives no bonus at all.
     */
    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }
        return 0;
    }

    /**
     * Invisibility length grows linearly from 200 ticks (10 s) at level 1 to 600 ticks (30 s) at
     * level 30; level 15 gives 200 + round(14 * 400 / 29) = 200 + 193 = 393 ticks. The level is
     * not capped here, so levels above 30 keep lengthening it.
     */
    private static int getDurTicks(int effectiveLvl) {
        return 200 + Math.round((effectiveLvl - 1) * 400f / 29f);
    }

    private static int getCdTicks(int effectiveLvl, float cdr) {
        // Level 1 gives 600 ticks (30 s) and level 30 gives 200 ticks (10 s). The result is then
        // scaled by the reduction, so level 30 with cdr 0.25 gives round(200 * 0.75) = 150 ticks.
        // The level is capped at 30 here, so the cooldown never drops below 200 ticks before reduction.
        int raw = 600 - Math.round((Math.min(30, effectiveLvl) - 1) * 400f / 29f);
        return Math.round(raw * (1f - cdr));
    }

    /**
     * Formats with one decimal and drops a trailing .0, so 7.5 stays 7.5 and 30.0 becomes 30;
     * Locale.ROOT keeps the dot as separator on any client locale.
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * An unset value (0) counts as set 1, so a player who never switched sets still gets a stable
     * set number to lock and compare.
     */
    private static int getCurrentLostSagaSet(ServerPlayer player) {
        int set = player.getPersistentData().getInt("ActiveLostSagaSlot");
        return set == 0 ? 1 : set;
    }

    /**
     * Starts invisibility with the duration castSkill cached just before, or 200 ticks if that
     * cache is empty. The item cooldown added here lasts exactly as long as the invisibility, so
     * the slot shows the remaining time until cancelInvis replaces it with the real cooldown.
     */
    private static void startInvis(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        int durTicks = data.getInt("AssassinArmor_InvisTimerCache");
        if (durTicks <= 0) durTicks = 200;

        data.putBoolean("AssassinArmor_InvisActive", true);
        data.putInt("AssassinArmor_InvisTimer", durTicks);

        // 施法前强制清除其他隐身效果
        try { LsstopProcedure.execute(player); } catch (Exception ignored) {}

        // onPlayerTick ends invisibility as soon as the active set differs from this recorded one.
        data.putInt("AssassinArmor_LockedSet", getCurrentLostSagaSet(player));

        // Registers the skill with LostSagaSingleInvisHelper under the key AssassinArmor;
        // onPlayerTick stops quietly once isOwner no longer holds for that key.
        LostSagaSingleInvisHelper.begin(player, "AssassinArmor");

        ServerLevel world = player.serverLevel();

        LostSagaStealthAggroHelper.clearMobAggro(player, 64);

        player.getCooldowns().addCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get(), durTicks);

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.4f);

        LostSagaParticleHelper.force(world, ParticleTypes.POOF,
                player.getX(), player.getY() + 1.0, player.getZ(),
                35, 0.45, 0.75, 0.45, 0.06);
    }

    /**
     * Ends invisibility and, when startCooldown is true, starts the cooldown. The duration-length
     * item cooldown is removed first so the real one can replace it. The cooldown is taken from
     * the value cached at cast time; if none is cached, it is recomputed from the armor currently
     * worn. If that still yields nothing (armor gone, or a reduction of 1 or more rounding it to
     * 0), a default of 400 ticks (20 s) is used. The value goes both to AssassinArmor_CD, which
     * blocks recasts and counts down in onPlayerTick, and to the item cooldown for display.
     */
    public static void cancelInvis(ServerPlayer player, boolean startCooldown) {
        CompoundTag data = player.getPersistentData();

        data.putBoolean("AssassinArmor_InvisActive", false);
        data.putInt("AssassinArmor_InvisTimer", 0);
        data.remove("AssassinArmor_LockedSet");
        data.remove("AssassinArmor_InvisTimerCache");

        LostSagaSingleInvisHelper.end(player, "AssassinArmor");

        player.getCooldowns().removeCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get());

        if (startCooldown) {
            int cdTicks = data.getInt("AssassinArmor_CdCache");

            if (cdTicks <= 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ASSASSIN_ARMOR.get())
                        .ifPresent(result -> {
                            int effectiveLvl = getEffectiveLevel(result.stack());
                            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                            data.putInt("AssassinArmor_CdCache", getCdTicks(effectiveLvl, cdr));
                        });

                cdTicks = data.getInt("AssassinArmor_CdCache");
            }

            if (cdTicks <= 0) {
                cdTicks = 400;
            }

            data.putInt("AssassinArmor_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get(), cdTicks);
        }

        // Cleared even when no cooldown was started, so every cast stores fresh values.
        data.remove("AssassinArmor_CdCache");

        // 解除隐身时，强制清除所有其他隐身效果
        try { LsstopProcedure.execute(player); } catch (Exception ignored) {}

        ServerLevel world = player.serverLevel();

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.75f, 1.8f);

        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE,
                player.getX(), player.getY() + 1.0, player.getZ(),
                18, 0.4, 0.6, 0.4, 0.03);
    }

    /**
     * Entry point for callers holding a plain Player; only a ServerPlayer passes the check, so
     * client-side calls do nothing.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        castSkill(player);
    }

    /**
     * Toggles the skill: a cast while invisible ends it and starts the cooldown. Otherwise it
     * returns early while GlobalCastHandler reports a cast, or if the armor is not active,
     * AssassinArmor_CD is above zero or the gauge cannot pay. The checks run in that order, so a
     * cast during cooldown never spends gauge.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        if (data.getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
            return;
        }

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ASSASSIN_ARMOR.get())
                .ifPresent(result -> {

                    if (data.getInt("AssassinArmor_CD") > 0) return;
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

                    int effectiveLvl = getEffectiveLevel(result.stack());
                    float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

                    int durTicks = getDurTicks(effectiveLvl);
                    int cdTicks = getCdTicks(effectiveLvl, cdr);

                    // Cached before startInvis, which reads the duration cache; cancelInvis later
                    // reads the cooldown cache, so the cooldown matches the level and reduction at
                    // cast time even if the armor is removed meanwhile.
                    data.putInt("AssassinArmor_InvisTimerCache", durTicks);
                    data.putInt("AssassinArmor_CdCache", cdTicks);

                    data.putInt("AssassinArmor_SpeedTimer", SPEED_BURST_TICKS);

                    data.putInt("AssassinArmor_LockedSet", getCurrentLostSagaSet(player));

                    // Exceptions from the procedure are swallowed so they cannot abort the cast
                    // after the gauge has been paid.
                    try { LsarthurProcedure.execute(player); } catch (Exception ignored) {}

                    applySpeedBurst(player);
                    startInvis(player);

                    ServerLevel world = player.serverLevel();

                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 0.9f, 1.6f);

                    LostSagaParticleHelper.force(world, ParticleTypes.SMOKE,
                            player.getX(), player.getY() + 1.0, player.getZ(),
                            25, 0.5, 0.7, 0.5, 0.04);
                });
    }

    /**
     * Returns true only if invisibility was active and has now been cancelled with a cooldown;
     * returns false for a null player or when not invisible.
     */
    public static boolean cancelIfActive(ServerPlayer player) {
        if (player == null) return false;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
            return true;
        }

        return false;
    }

    /**
     * Adds 30% of the base movement speed (ADD_MULTIPLIED_BASE), so a base of 0.1 gains 0.03.
     * Removing first means a recast during a running burst replaces the modifier instead of adding
     * a second one under the same id.
     */
    private static void applySpeedBurst(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;

        speedAttr.removeModifier(SPEED_BURST_ID);
        speedAttr.addTransientModifier(new AttributeModifier(
                SPEED_BURST_ID,
                0.30D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        ));
    }

    private static void clearSpeedBurst(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;

        if (speedAttr.hasModifier(SPEED_BURST_ID)) {
            speedAttr.removeModifier(SPEED_BURST_ID);
        }
    }

    /**
     * Invisibility never survives a relog: its flags, the LostSagaSingleInvisHelper state and the
     * speed burst are reset. AssassinArmor_CD does persist, and its remaining ticks go back on the
     * item so the overlay matches the counter that still blocks casting.
     */
    @SubscribeEvent public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getPersistentData().putBoolean("AssassinArmor_InvisActive", false);
        player.getPersistentData().putInt("AssassinArmor_InvisTimer", 0);
        player.getPersistentData().remove("AssassinArmor_LockedSet");
        player.getPersistentData().remove("AssassinArmor_InvisTimerCache");

        LostSagaSingleInvisHelper.forceClearAll(player);
        clearSpeedBurst(player);

        int cd = player.getPersistentData().getInt("AssassinArmor_CD");
        if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get(), cd);
        }
    }

    /**
     * Ends invisibility without starting a cooldown and drops the speed modifier before the player
     * leaves.
     */
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, false);
        }

        clearSpeedBurst(player);
    }

    /**
     * Server-side clock for the skill, run after each player tick. It first keeps the passive
     * defense modifiers in step with the worn armor, then counts down the cooldown and speed
     * timers, and last advances or ends invisibility.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ASSASSIN_ARMOR.get())
                .ifPresentOrElse(result -> {
                    int passiveLvl = getPassiveLevel(result.stack());

                    // At the level-30 cap these reach 10.02 armor, 5.01 toughness and 0.30
                    // knockback resistance.
                    double armorBonus = passiveLvl * 0.334D;
                    double toughBonus = passiveLvl * 0.167D;
                    double kbBonus = passiveLvl * 0.010D;

                    if (armorAttr != null) {
                        AttributeModifier mod = armorAttr.getModifier(DEF_ARMOR_ID);
                        // The modifier is rewritten only when it is missing or off by more than
                        // 0.001, so an unchanged level is left alone each tick; at level 0 it is
                        // removed and not re-added. The toughness and knockback blocks below work
                        // the same way.
                        if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
                            armorAttr.removeModifier(DEF_ARMOR_ID);
                            if (passiveLvl > 0) {
                                armorAttr.addTransientModifier(new AttributeModifier(
                                        DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE
                                ));
                            }
                        }
                    }

                    if (toughAttr != null) {
                        AttributeModifier mod = toughAttr.getModifier(DEF_TOUGH_ID);
                        if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
                            toughAttr.removeModifier(DEF_TOUGH_ID);
                            if (passiveLvl > 0) {
                                toughAttr.addTransientModifier(new AttributeModifier(
                                        DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE
                                ));
                            }
                        }
                    }

                    if (kbAttr != null) {
                        AttributeModifier mod = kbAttr.getModifier(DEF_KB_ID);
                        if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
                            kbAttr.removeModifier(DEF_KB_ID);
                            if (passiveLvl > 0) {
                                kbAttr.addTransientModifier(new AttributeModifier(
                                        DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE
                                ));
                            }
                        }
                    }

                }, () -> {
                    // Armor no longer active: all three bonuses are stripped and any running
                    // invisibility ends with a cooldown, so taking the armor off removes its
                    // effects.
                    if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);

                    if (data.getBoolean("AssassinArmor_InvisActive")) {
                        cancelInvis(player, true);
                    }
                });

        // Counts down even when the armor is not worn, so removing it does not pause the cooldown.
        int cd = data.getInt("AssassinArmor_CD");
        if (cd > 0) data.putInt("AssassinArmor_CD", cd - 1);

        int speedTimer = data.getInt("AssassinArmor_SpeedTimer");
        if (speedTimer > 0) {
            data.putInt("AssassinArmor_SpeedTimer", speedTimer - 1);
            // speedTimer holds the value before the decrement, so the modifier is cleared on the
            // tick the timer reaches 0, 30 ticks after the cast.
            if (speedTimer == 1) {
                clearSpeedBurst(player);
            }
        }

        if (data.getBoolean("AssassinArmor_InvisActive")) {
            int currentSet = getCurrentLostSagaSet(player);
            int lockedSet = data.getInt("AssassinArmor_LockedSet");

            // A missing lock counts as the current set, so state without a lock never triggers the
            // set-switch cancel.
            if (lockedSet == 0) lockedSet = currentSet;

            if (currentSet != lockedSet) {
                cancelInvis(player, true);
                return;
            }

            int timer = data.getInt("AssassinArmor_InvisTimer");

            // Checked before the decrement, so a 200-tick timer reaches 0 after 200 ticks and
            // invisibility ends on the tick after that.
            if (timer <= 0) {
                cancelInvis(player, true);
                return;
            }

            // When another source now owns the invisibility, only this skill's flags are dropped;
            // no cooldown starts, the helper's end is not called and no effects play, so the new
            // owner's state stays as it is.
            if (!LostSagaSingleInvisHelper.isOwner(player, "AssassinArmor")) {
                data.putBoolean("AssassinArmor_InvisActive", false);
                data.putInt("AssassinArmor_InvisTimer", 0);
                return;
            }

            LostSagaSingleInvisHelper.keepAlive(player, "AssassinArmor");

            // Mob aggro is cleared through LostSagaStealthAggroHelper on every tick, not just once
            // in startInvis.
            LostSagaStealthAggroHelper.clearMobAggro(player, 64);

            data.putInt("AssassinArmor_InvisTimer", timer - 1);
        }
    }

    /**
     * Any damage about to reach an invisible player ends the invisibility and starts the cooldown.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    /**
     * Dealing damage also breaks invisibility. The attacker is taken from the damage source's
     * entity. When the direct entity differs, such as a projectile or summon carrying OwnerUUID in
     * its persistent data, that owner is looked up among the players of the same level; a result
     * that is not a ServerPlayer, including null, is skipped.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        Entity source = event.getSource().getEntity();

        if (source instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
                cancelInvis(player, true);
            }
        }

        Entity direct = event.getSource().getDirectEntity();

        // Direct hits were handled above, and a source without a direct entity has no owner to
        // trace.
        if (direct == source || direct == null) return;
        if (!direct.getPersistentData().contains("OwnerUUID")) return;

        Entity owner = direct.level().getPlayerByUUID(direct.getPersistentData().getUUID("OwnerUUID"));

        if (owner instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
                cancelInvis(player, true);
            }
        }
    }

    /**
     * Attacking an entity ends invisibility with a cooldown; the block, item and entity
     * interaction handlers below do the same for their actions.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    /**
     * Using a held item reveals the player as well.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    /**
     * Interacting with any entity reveals the player.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().getBoolean("AssassinArmor_InvisActive")) {
            cancelInvis(player, true);
        }
    }

    /**
     * Client-only tooltip rewrite. LOWEST priority lets it run after other handlers have added
     * their lines, so it can remove any line containing Slot: and replace the first line with its
     * own title.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class AssassinArmorTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ASSASSIN_ARMOR.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            // One GearLevel gives three values: the raw number in the title, at least 1 for
            // timings and clamped to 0..30 for the Defense line, as in getEffectiveLevel and
            // getPassiveLevel.
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player on the event the reduction stays 0, so the tooltip shows the
            // unreduced cooldown.
            float cdr = 0.0f;
            if (event.getEntity() instanceof Player p) {
                cdr = GlobalSkillDamageHelper.getArmorCdr(p);
            }

            // At 20 ticks per second, level 30 with cdr 0.25 shows DUR 30s and CD 7.5s, while
            // level 1 with no reduction shows DUR 10s and CD 30s.
            float durSec = getDurTicks(effectiveLvl) / 20.0f;
            float cdSec = getCdTicks(effectiveLvl, cdr) / 20.0f;

            String durText = clean(durSec);
            String cdText = clean(cdSec);

            // The percentage is truncated, so 0.255 shows as -25%; with no reduction there is no
            // suffix.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            // The icon is one character drawn in white from the mod's assassin_armor font.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:assassin_armor"))
                            .withColor(0xFFFFFF));

            event.getToolTip().set(0, Component.literal("").append(iconComp)
                    .append(Component.literal(" §eAssassin Armor +" + lvl)));

            // Section-sign codes set the colours; pad resets formatting and indents the stat lines
            // under the title.
            String pad = "§r         ";
            // Inserting from index 1 puts these lines directly under the title, above any
            // remaining lines.
            int i = 1;

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Vanish into true invisibility"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + (int) GAUGE_COST));
        }
    }
}
