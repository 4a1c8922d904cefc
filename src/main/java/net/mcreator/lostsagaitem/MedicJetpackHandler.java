/*
 * Runs a jetpack skill tied to a curio item, on the server: a cast spends gauge, puts out fire and
 * removes harmful effects, launches the player upward and grants flight for a time that grows with
 * gear level, then restores the old flight abilities and starts a cooldown. castSkill writes all
 * runtime state into the player's persistent NBT under the keys below. onPlayerTick reads that
 * state each tick to drive the launch, count down by wall-clock time, and end flight on landing,
 * timeout, a gear-set change or loss of the jetpack. While the skill is active the equipped
 * jetpack is swapped for its empty variant, and finishJetpack swaps it back; cancel, death, login
 * and logout all end the skill through finishJetpack. A nested client-side handler rewrites the
 * item tooltip using the same level-scaled formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedicJetpackHandler {

    /**
     * Keys in the player's persistent NBT. They outlive a single tick, and a leftover value is
     * what lets the tick and login handlers detect and finish a half-ended flight.
     */
    private static final String CD_KEY = "MedicJetpack_CD";
    private static final String ACTIVE_KEY = "MedicJetpackActiveTicks";
    private static final String END_TIME_MS_KEY = "MedicJetpackEndTimeMs";
    private static final String PENDING_CD_KEY = "MedicJetpackPendingCD";
    private static final String LOCKED_SET_KEY = "MedicJetpackLockedGearSet";
    private static final String SWAPPED_EMPTY_KEY = "MedicJetpackSwappedEmpty";
    private static final String LAUNCH_TICKS_KEY = "MedicJetpackLaunchTicks";
    private static final String TARGET_Y_KEY = "MedicJetpackTargetY";
    private static final String START_Y_KEY = "MedicJetpackStartY";

    /**
     * Saved copies of the player's own flight abilities, taken once before flight is forced on, so
     * restoreFlightState can put back exactly what the player had.
     */
    private static final String STORED_FLIGHT_KEY = "MedicJetpackStoredFlight";
    private static final String PREV_MAYFLY_KEY = "MedicJetpackPrevMayfly";
    private static final String PREV_FLYING_KEY = "MedicJetpackPrevFlying";
    private static final String PREV_FLY_SPEED_KEY = "MedicJetpackPrevFlySpeed";

    /**
     * The maximum number of ticks the upward launch lasts; handleLaunchPhase counts this down and
     * ends the launch early once the target height is reached.
     */
    private static final int LAUNCH_TICKS = 16;
    private static final double BASE_RISE_HEIGHT = 6.0D;
    /**
     * The gauge spent per cast; castSkill aborts if the gauge handler can't take this much. The
     * tooltip shows the same 3 as a fixed string.
     */
    private static final double GAUGE_COST = 3.0D;
    /**
     * ID of the transient fall-damage modifier, so syncMedicDexterity can find, compare and
     * replace its own modifier without touching others.
     */
    private static final ResourceLocation MEDIC_JETPACK_FALL_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medic_jetpack_fall_bonus");

    /**
     * Gear level used for scaling formulas; a missing GearLevel reads as 0 and is clamped up to 1,
     * so an unlevelled jetpack still gets level-1 stats.
     */
    private static int getStatLevel(ItemStack stack) {
        int lvl = stack != null && stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        return Mth.clamp(lvl, 1, 30);
    }

    /**
     * Unlike getStatLevel, keeps 0 for a missing level, so the fall bonus and the "+N" shown in
     * the tooltip are zero for unlevelled gear.
     */
    private static int getRawGearLevel(ItemStack stack) {
        int lvl = stack != null && stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        return Mth.clamp(lvl, 0, 30);
    }

    /**
     * Linear interpolation between the level-1 and level-30 values, rounded to whole ticks.
     * Example: level 15 with 1200→600 gives 1200 + 14 × (−600/29) ≈ 910.3, rounded to 910.
     */
    private static int scaleTicks(int statLevel, int lvl1Ticks, int lvl30Ticks) {
        statLevel = Mth.clamp(statLevel, 1, 30);
        return Math.round(lvl1Ticks + (statLevel - 1) * ((lvl30Ticks - lvl1Ticks) / 29.0F));
    }

    /**
     * Base cooldown falls from 1200 ticks at level 1 to 600 ticks at level 30.
     */
    private static int getBaseCooldownTicks(int statLevel) {
        return scaleTicks(statLevel, 1200, 600);
    }

    /**
     * Applies the accessory cooldown reduction as a fraction of the base, with a floor of 1 tick.
     * Example: level 1 with 0.2 reduction gives 1200 × 0.8 = 960 ticks.
     */
    private static int getFinalCooldownTicks(ServerPlayer player, int statLevel) {
        float cdr = GlobalSkillDamageHelper.getAccCdr(player);
        return Math.max(1, Math.round(getBaseCooldownTicks(statLevel) * (1.0F - cdr)));
    }

    /**
     * Same formula as getFinalCooldownTicks, but accepts a null player (tooltips can render
     * without one), in which case no reduction is applied.
     */
    private static int getFinalCooldownTicksForTooltip(@Nullable Player player, int statLevel) {
        float cdr = player == null ? 0.0F : GlobalSkillDamageHelper.getAccCdr(player);
        return Math.max(1, Math.round(getBaseCooldownTicks(statLevel) * (1.0F - cdr)));
    }

    /**
     * Looks the empty variant up by registry name and maps a null lookup to AIR; callers treat AIR
     * as "no empty variant available".
     */
    private static Item getMedicJetpackEmptyItem() {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medic_jetpack_empty"));
        return item == null ? Items.AIR : item;
    }

    private static boolean isMedicJetpackItem(ItemStack stack) {
        return stack != null && stack.getItem() == LostSagaItemModItems.MEDIC_JETPACK.get();
    }

    /**
     * The AIR check keeps a failed lookup from matching every empty slot as an "empty jetpack".
     */
    private static boolean isMedicJetpackEmptyItem(ItemStack stack) {
        Item empty = getMedicJetpackEmptyItem();
        return stack != null && empty != Items.AIR && stack.getItem() == empty;
    }

    /**
     * Scans every equipped curio slot for either variant. The one-element array lets the lambda
     * report a result, and the return exits only the lambda, which ends the scan at the first
     * match.
     */
    private static boolean hasJetpackOrEmpty(ServerPlayer player) {
        final boolean[] found = {false};
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (int i = 0; i < inv.getEquippedCurios().getSlots(); i++) {
                ItemStack stack = inv.getEquippedCurios().getStackInSlot(i);
                if (isMedicJetpackItem(stack) || isMedicJetpackEmptyItem(stack)) {
                    found[0] = true;
                    return;
                }
            }
        });
        return found[0];
    }

    /**
     * Builds the swapped stack carrying over only custom data (which holds GearLevel), custom
     * name, lore and enchantments; any other component on the source isn't copied.
     */
    private static ItemStack copyJetpackComponents(ItemStack source, Item targetItem) {
        ItemStack copy = new ItemStack(targetItem, Math.max(1, source.getCount()));
        if (source.has(DataComponents.CUSTOM_DATA)) {
            copy.set(DataComponents.CUSTOM_DATA, source.get(DataComponents.CUSTOM_DATA));
        }
        if (source.has(DataComponents.CUSTOM_NAME)) {
            copy.set(DataComponents.CUSTOM_NAME, source.get(DataComponents.CUSTOM_NAME));
        }
        if (source.has(DataComponents.LORE)) {
            copy.set(DataComponents.LORE, source.get(DataComponents.LORE));
        }
        if (source.has(DataComponents.ENCHANTMENTS)) {
            copy.set(DataComponents.ENCHANTMENTS, source.get(DataComponents.ENCHANTMENTS));
        }
        return copy;
    }

    /**
     * Swaps the first matching curio in one direction: full jetpack to empty when toEmpty is true,
     * empty back to full otherwise. Returns false if nothing matched or the target item is AIR.
     */
    private static boolean replaceJetpackCurio(ServerPlayer player, boolean toEmpty) {
        Item target = toEmpty ? getMedicJetpackEmptyItem() : LostSagaItemModItems.MEDIC_JETPACK.get();
        if (target == Items.AIR) return false;

        final boolean[] changed = {false};

        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (int i = 0; i < inv.getEquippedCurios().getSlots(); i++) {
                ItemStack stack = inv.getEquippedCurios().getStackInSlot(i);

                if (toEmpty && isMedicJetpackItem(stack)) {
                    inv.getEquippedCurios().setStackInSlot(i, copyJetpackComponents(stack, target));
                    changed[0] = true;
                    return;
                }

                if (!toEmpty && isMedicJetpackEmptyItem(stack)) {
                    inv.getEquippedCurios().setStackInSlot(i, copyJetpackComponents(stack, target));
                    changed[0] = true;
                    return;
                }
            }
        });

        return changed[0];
    }

    /**
     * Puts out fire and removes every effect whose category is HARMFUL; beneficial and neutral
     * effects stay.
     */
    private static void clearNegativeEffectsAndBurn(ServerPlayer player) {
        player.clearFire();

        // Iterates a copy, because removeEffect changes the player's live effect collection during
        // the loop.
        List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        for (MobEffectInstance effect : effects) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
            }
        }
    }

    /**
     * Entry point for the cast. It toggles: casting again while a flight is active ends it early,
     * and that still starts the pending cooldown.
     */
    public static void castSkill(ServerPlayer player) {
        if (player == null) return;
        if (player.level().isClientSide()) return;
        if (!player.isAlive()) return;

        CompoundTag data = player.getPersistentData();
        if (data.getInt(ACTIVE_KEY) > 0) {
            cancelSkill(player);
            return;
        }

        // Cooldown and gauge are checked inside the lookup, so nothing is spent unless an active
        // full jetpack is found. The gauge is consumed before any state is written.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEDIC_JETPACK.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt(CD_KEY) > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // Cooldown is computed now and kept as PENDING_CD; it starts only when the flight
            // ends, not at launch.
            int statLevel = getStatLevel(result.stack());
            int finalCd = getFinalCooldownTicks(player, statLevel);
            int duration = getFlightDurationTicks(statLevel);

            nbt.putInt(PENDING_CD_KEY, finalCd);
            nbt.putInt(ACTIVE_KEY, duration);
            // End time is wall-clock milliseconds at 50 ms per tick. Example: level 1 gives 600
            // ticks, so the flight ends 30,000 ms from now.
            nbt.putLong(END_TIME_MS_KEY, System.currentTimeMillis() + duration * 50L);
            nbt.putInt(LAUNCH_TICKS_KEY, LAUNCH_TICKS);
            nbt.putDouble(START_Y_KEY, player.getY());
            nbt.putDouble(TARGET_Y_KEY, player.getY() + getRiseHeight(statLevel));

            // A stored slot of 0 is treated as set 1, matching how onPlayerTick normalises the
            // current set when it compares against this lock.
            int currentSet = nbt.getInt("ActiveLostSagaSlot");
            nbt.putInt(LOCKED_SET_KEY, currentSet == 0 ? 1 : currentSet);

            LsmcchargedAniProcedure.execute(player);

            clearNegativeEffectsAndBurn(player);

            // Order matters: the previous abilities must be saved before enableJetpackFlight
            // overwrites them, or the restore would give back forced flight.
            storeFlightState(player);
            enableJetpackFlight(player, statLevel);

            // Damps horizontal speed and sets an upward kick. hurtMarked makes the server send the
            // new velocity to the client.
            player.setDeltaMovement(player.getDeltaMovement().x * 0.15D, 0.72D, player.getDeltaMovement().z * 0.15D);
            player.fallDistance = 0.0F;
            player.hasImpulse = true;
            player.hurtMarked = true;

            // Clears item cooldowns on both variants so the slot swap below isn't shown as cooling
            // down during flight.
            player.getCooldowns().removeCooldown(LostSagaItemModItems.MEDIC_JETPACK.get());
            player.getCooldowns().removeCooldown(getMedicJetpackEmptyItem());

            // The flag is set only if a swap actually happened, so finishJetpack swaps back only
            // what it changed.
            if (replaceJetpackCurio(player, true)) {
                nbt.putBoolean(SWAPPED_EMPTY_KEY, true);
            }

            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.2F, 1.05F);
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.9F, 0.8F);

            spawnJetpackTrails(world, player, true);
        });
    }

    /**
     * Flight duration grows from 600 ticks (30 s) at level 1 to 1200 ticks (60 s) at level 30.
     */
    private static int getFlightDurationTicks(int statLevel) {
        return scaleTicks(statLevel, 600, 1200);
    }

    /**
     * Launch height adds 0.04 blocks per level above 1. Example: level 30 gives 6 + 29 × 0.04 =
     * 7.16 blocks.
     */
    private static double getRiseHeight(int statLevel) {
        return BASE_RISE_HEIGHT + (Mth.clamp(statLevel, 1, 30) - 1) * 0.04D;
    }

    /**
     * Saves only once per flight: the STORED flag stops a second call from recording the jetpack's
     * forced flight as the "previous" state. Creative and spectator players are skipped because
     * their flight is their own.
     */
    private static void storeFlightState(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean(STORED_FLIGHT_KEY)) return;

        nbt.putBoolean(STORED_FLIGHT_KEY, true);
        nbt.putBoolean(PREV_MAYFLY_KEY, player.getAbilities().mayfly);
        nbt.putBoolean(PREV_FLYING_KEY, player.getAbilities().flying);
        nbt.putFloat(PREV_FLY_SPEED_KEY, player.getAbilities().getFlyingSpeed());
    }

    /**
     * Called again every active tick, so flight stays on even if something else turned it off.
     * Speed goes from 0.05 at level 0 to 0.065 at level 30 (level 1 gives about 0.0505).
     */
    private static void enableJetpackFlight(ServerPlayer player, int lvl) {
        if (player.isCreative() || player.isSpectator()) return;

        lvl = Mth.clamp(lvl, 0, 30);
        float flySpeed = 0.05F + 0.015F * (lvl / 30.0F);

        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.getAbilities().setFlyingSpeed(flySpeed);
        player.onUpdateAbilities();
    }

    /**
     * If nothing was saved, falls back to no flight at speed 0.05. Either way the saved keys are
     * then removed so the next cast saves fresh values.
     */
    private static void restoreFlightState(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean(STORED_FLIGHT_KEY)) {
            player.getAbilities().mayfly = nbt.getBoolean(PREV_MAYFLY_KEY);
            player.getAbilities().flying = nbt.getBoolean(PREV_FLYING_KEY);
            player.getAbilities().setFlyingSpeed(nbt.getFloat(PREV_FLY_SPEED_KEY));
        } else {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.getAbilities().setFlyingSpeed(0.05F);
        }

        player.onUpdateAbilities();
        nbt.remove(STORED_FLIGHT_KEY);
        nbt.remove(PREV_MAYFLY_KEY);
        nbt.remove(PREV_FLYING_KEY);
        nbt.remove(PREV_FLY_SPEED_KEY);
    }

    /**
     * The shared teardown: clears all runtime keys, swaps the empty curio back, restores flight
     * and, when asked, turns the pending cooldown into a real one.
     */
    private static void finishJetpack(ServerPlayer player, boolean startCooldown) {
        CompoundTag nbt = player.getPersistentData();
        // Read before PENDING_CD_KEY is removed below; afterwards it would read 0.
        int cd = nbt.getInt(PENDING_CD_KEY);

        nbt.putInt(ACTIVE_KEY, 0);
        nbt.remove(END_TIME_MS_KEY);
        nbt.remove(LOCKED_SET_KEY);
        nbt.remove(LAUNCH_TICKS_KEY);
        nbt.remove(TARGET_Y_KEY);
        nbt.remove(START_Y_KEY);
        nbt.remove(PENDING_CD_KEY);

        if (nbt.getBoolean(SWAPPED_EMPTY_KEY)) {
            replaceJetpackCurio(player, false);
            nbt.remove(SWAPPED_EMPTY_KEY);
        }

        restoreFlightState(player);
        // Resets fall distance so the fall built up while flying isn't applied when flight is
        // taken away.
        player.fallDistance = 0.0F;

        player.getCooldowns().removeCooldown(getMedicJetpackEmptyItem());
        player.getCooldowns().removeCooldown(LostSagaItemModItems.MEDIC_JETPACK.get());

        // Paths that pass false (the stale-state cleanup in onPlayerTick) or that have no pending
        // value start no cooldown.
        if (startCooldown && cd > 0) {
            nbt.putInt(CD_KEY, cd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MEDIC_JETPACK.get(), cd);
        }
    }

    private static void cancelJetpack(ServerPlayer player) {
        finishJetpack(player, true);
    }

    public static void cancelSkill(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        if (player.getPersistentData().getInt(ACTIVE_KEY) > 0) {
            finishJetpack(player, true);
        }
    }

    /**
     * Keeps one fall-damage modifier equal to −0.01 per raw gear level on whichever variant is
     * active, and removes it when neither is found. Example: level 10 adds −0.10.
     */
    private static void syncMedicDexterity(ServerPlayer player) {
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, stack -> isMedicJetpackItem(stack) || isMedicJetpackEmptyItem(stack))
                .ifPresentOrElse(result -> {
                    int rawLvl = getRawGearLevel(result.stack());
                    double dexBonus = -0.01D * rawLvl;

                    if (fallAttr != null) {
                        AttributeModifier mod = fallAttr.getModifier(MEDIC_JETPACK_FALL_ID);
                        // Rebuilds the modifier only when it is missing or its amount differs,
                        // which avoids churning the attribute every tick. At level 0 the old one
                        // is removed and nothing is added.
                        if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001D) {
                            fallAttr.removeModifier(MEDIC_JETPACK_FALL_ID);
                            if (rawLvl > 0) {
                                fallAttr.addTransientModifier(new AttributeModifier(
                                        MEDIC_JETPACK_FALL_ID,
                                        dexBonus,
                                        AttributeModifier.Operation.ADD_VALUE
                                ));
                            }
                        }
                    }
                }, () -> {
                    if (fallAttr != null && fallAttr.hasModifier(MEDIC_JETPACK_FALL_ID)) {
                        fallAttr.removeModifier(MEDIC_JETPACK_FALL_ID);
                    }
                });
    }

    /**
     * Runs after each player tick on the server: cooldown countdown, fall-bonus sync, then the
     * active-flight logic.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // CD_KEY drops by one per server tick while the player is ticking; castSkill refuses to
        // cast while it is above zero.
        int cd = nbt.getInt(CD_KEY);
        if (cd > 0) {
            nbt.putInt(CD_KEY, cd - 1);
        }

        syncMedicDexterity(player);

        int activeTicks = nbt.getInt(ACTIVE_KEY);
        if (activeTicks <= 0) {
            // Leftover flight or swap state with no active ticks (for example after state was
            // partly cleared) is finished without starting a cooldown.
            if (nbt.getBoolean(STORED_FLIGHT_KEY) || nbt.getBoolean(SWAPPED_EMPTY_KEY)) {
                finishJetpack(player, false);
            }
            return;
        }

        long now = System.currentTimeMillis();
        long endTime = nbt.getLong(END_TIME_MS_KEY);
        // Rebuilds a missing end time from the remaining ticks, so older saved state without the
        // key still expires.
        if (endTime <= 0L) {
            endTime = now + activeTicks * 50L;
            nbt.putLong(END_TIME_MS_KEY, endTime);
        }

        long remainingMs = endTime - now;
        if (remainingMs <= 0L) {
            cancelJetpack(player);
            return;
        }

        // Remaining time is rounded up to whole ticks, with a floor of 1. Example: 120 ms left
        // gives (120 + 49) / 50 = 3 ticks. The countdown follows wall-clock time, not the server's
        // tick rate.
        activeTicks = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, (remainingMs + 49L) / 50L));
        nbt.putInt(ACTIVE_KEY, activeTicks);

        int currentSet = nbt.getInt("ActiveLostSagaSlot");
        currentSet = currentSet == 0 ? 1 : currentSet;

        int lockedSet = nbt.getInt(LOCKED_SET_KEY);
        // Switching to another gear set than the one locked at cast time ends the flight.
        if (lockedSet > 0 && currentSet != lockedSet) {
            cancelJetpack(player);
            return;
        }

        if (!hasJetpackOrEmpty(player)) {
            cancelJetpack(player);
            return;
        }

        // Defaults to level 1 if no active variant is found for the flight speed; the check above
        // has already confirmed a variant is equipped somewhere.
        int lvl = 1;
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player,
                stack -> isMedicJetpackItem(stack) || isMedicJetpackEmptyItem(stack));
        if (activeGear.isPresent()) {
            lvl = getStatLevel(activeGear.get().stack());
        }

        enableJetpackFlight(player, lvl);
        player.fallDistance = 0.0F;

        boolean launching = handleLaunchPhase(player, nbt);

        // The ground check is skipped while launching, since the player is usually still on the
        // ground during the first launch tick.
        if (!launching && player.onGround()) {
            spawnJetpackEndParticles(world, player);
            cancelJetpack(player);
            return;
        }

        spawnJetpackTrails(world, player, launching);
    }

    /**
     * Returns true while the launch is in progress, which suppresses the landing check and makes
     * the trail flames stronger.
     */
    private static boolean handleLaunchPhase(ServerPlayer player, CompoundTag nbt) {
        int launchTicks = nbt.getInt(LAUNCH_TICKS_KEY);
        if (launchTicks <= 0) return false;

        double targetY = nbt.getDouble(TARGET_Y_KEY);

        // The launch ends on reaching the target height or on its last tick. The player is snapped
        // down to the target Y when past it, and is left with no vertical speed.
        if (player.getY() >= targetY || launchTicks <= 1) {
            player.teleportTo(player.getX(), Math.min(targetY, player.getY()), player.getZ());
            player.setDeltaMovement(player.getDeltaMovement().x * 0.15D, 0.0D, player.getDeltaMovement().z * 0.15D);
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.fallDistance = 0.0F;
            player.hasImpulse = true;
            player.hurtMarked = true;
            nbt.putInt(LAUNCH_TICKS_KEY, 0);
            return false;
        }

        // Spreads the remaining climb over the remaining launch ticks, clamped to 0.28–0.85 blocks
        // per tick. Example: 6 blocks left over 16 ticks gives 0.375.
        double remain = Math.max(0.0D, targetY - player.getY());
        double ySpeed = Math.min(0.85D, Math.max(0.28D, remain / Math.max(1.0D, launchTicks)));

        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.setDeltaMovement(player.getDeltaMovement().x * 0.45D, ySpeed, player.getDeltaMovement().z * 0.45D);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.fallDistance = 0.0F;

        nbt.putInt(LAUNCH_TICKS_KEY, launchTicks - 1);
        return true;
    }

    /**
     * Spawns one final normal-strength trail and plays an extinguish sound as the landing effect.
     */
    private static void spawnJetpackEndParticles(ServerLevel world, Player player) {
        spawnJetpackTrails(world, player, false);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7F, 1.3F);
    }

    /**
     * Places two nozzles behind the player's horizontal facing, 0.55 blocks back, 1.16 up and 0.26
     * to each side. Fallback vectors keep the math defined when looking straight up or down.
     */
    private static void spawnJetpackTrails(ServerLevel world, Player player, boolean launching) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 0.00001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 flatLook = new Vec3(look.x, 0.0D, look.z);
        if (flatLook.lengthSqr() < 0.00001D) {
            flatLook = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flatLook = flatLook.normalize();

        Vec3 right = flatLook.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.00001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.normalize();
        }

        Vec3 base = player.position()
                .add(flatLook.scale(-0.55D))
                .add(0.0D, 1.16D, 0.0D);

        Vec3 leftNozzle = base.add(right.scale(-0.26D));
        Vec3 rightNozzle = base.add(right.scale(0.26D));

        spawnOneJetFlame(world, leftNozzle, flatLook, launching);
        spawnOneJetFlame(world, rightNozzle, flatLook, launching);
    }

    /**
     * Each flame moves down and slightly backward; launching uses faster speeds (−0.42 down, −0.07
     * back) than cruising flight.
     */
    private static void spawnOneJetFlame(ServerLevel world, Vec3 nozzle, Vec3 flatLook, boolean launching) {
        double downSpeed = launching ? -0.42D : -0.30D;
        double backSpeed = launching ? -0.07D : -0.04D;
        Vec3 velocity = flatLook.scale(backSpeed).add(0.0D, downSpeed, 0.0D);

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.FLAME,
                nozzle.x, nozzle.y, nozzle.z,
                0, velocity.x, velocity.y, velocity.z, 1.0D
        );
    }

    /**
     * Sets fall damage to zero for any Player whose active counter is positive, not only server
     * players.
     */
    @SubscribeEvent
    public static void onFallDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().is(DamageTypes.FALL) &&
                event.getEntity() instanceof Player player &&
                player.getPersistentData().getInt(ACTIVE_KEY) > 0) {
            event.setAmount(0.0F);
        }
    }

    /**
     * Death ends an active flight through cancelSkill, so the curio is swapped back, flight is
     * restored and the cooldown starts.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSkill(player);
        }
    }

    /**
     * Leftover flight state found at login means the previous session didn't finish cleanly; it is
     * finished with its pending cooldown applied.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getInt(ACTIVE_KEY) > 0 || nbt.getBoolean(STORED_FLIGHT_KEY) || nbt.getBoolean(SWAPPED_EMPTY_KEY)) {
            finishJetpack(player, true);
        }

        // Reapplies the visible item cooldown from the stored tick count so the client display
        // matches CD_KEY after login.
        int cd = nbt.getInt(CD_KEY);
        if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.MEDIC_JETPACK.get(), cd);
        }
    }

    /**
     * Ending the flight at logout keeps the empty variant and forced flight from being saved with
     * the player.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSkill(player);
        }
    }

    /**
     * Tooltip handler registered only on the client side. It shares the scaling helpers with the
     * server code so the shown numbers match real behaviour.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MedicJetpackTooltip {

        /**
         * Lowest priority, so it runs after other tooltip handlers and can strip and replace the
         * lines they added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() == LostSagaItemModItems.MEDIC_JETPACK.get() || isMedicJetpackEmptyItem(stack)) {
                int rawLvl = getRawGearLevel(stack);
                int statLevel = getStatLevel(stack);

                // Removes lines with these substrings, which include lines this handler adds
                // itself ("Slot:"). That keeps repeated rendering from duplicating them.
                event.getToolTip().removeIf(c ->
                        c.getString().contains("Slot:") ||
                        c.getString().contains("Hunger Cost") ||
                        c.getString().contains("Fall Damage Reduce") ||
                        c.getString().contains("per sec") ||
                        c.getString().contains("per projectile") ||
                        c.getString().contains("per hit") ||
                        c.getString().contains("per second")
                );

                float durSec = getFlightDurationTicks(statLevel) / 20.0F;
                float cdSec = getFinalCooldownTicksForTooltip(event.getEntity(), statLevel) / 20.0F;

                // Formats to one decimal and strips ".0" for whole values. Example: 30.0 seconds
                // shows as "30", 45.5 stays "45.5".
                String durText = String.format(Locale.ROOT, "%.1f", durSec).replace(".0", "");
                String cdText = String.format(Locale.ROOT, "%.1f", cdSec).replace(".0", "");
                // The reduction percent is truncated toward zero. Example: 0.257 shows as
                // "(-25%)".
                String cdrText = (event.getEntity() instanceof Player p && GlobalSkillDamageHelper.getAccCdr(p) > 0.0F)
                        ? " §a(-" + (int)(GlobalSkillDamageHelper.getAccCdr(p) * 100.0F) + "%)"
                        : "";
                String pad = "§r         ";

                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:medic_jetpack")).withColor(0xFFFFFF));

                // Replaces the item-name line with the font icon plus the name and raw level, then
                // inserts the stat lines starting at index 1.
                if (!event.getToolTip().isEmpty()) {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMedic Jetpack +" + rawLvl)));
                }

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + rawLvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Flight mode and clear negative effect"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
