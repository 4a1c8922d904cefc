/*
 * Runs the medic weapon on the server through game events: a left-click stab, a held right-click
 * heal, and a client-only tooltip. A left click from an entity attack, a block hit or the network
 * payload ends in handleClientLeftClick, which is gated by a 30-tick counter that onPlayerTick
 * counts down. A right click spends gauge and sets the player's IsMedicCharging flag. While that
 * flag is set, onUseTick tracks the aimed ally in MedicAimUUID. When use stops or finishes,
 * triggerHeal writes a heal timer into the target's persistent data, and onEntityTick plays that
 * timer out each tick.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsmedic1Procedure;
import net.mcreator.lostsagaitem.procedures.Lsmedic2Procedure;
import net.mcreator.lostsagaitem.procedures.Lsmedichold2Procedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedicWeaponHandler {

    /**
     * Counted down once per tick in onPlayerTick, so 30 ticks is the 1.5 s the tooltip shows.
     */
    private static final int LEFT_CD_TICKS = 30;
    /**
     * Reach in blocks of the stab ray, measured from the eyes.
     */
    private static final double LEFT_RANGE = 3.0D;
    /**
     * Matches the "Gauge Cost: 2" tooltip line.
     */
    private static final double RIGHT_GAUGE_COST = 2.0D;

    /**
     * Decides who the stab skips and who the heal can aim at; a null owner makes nothing an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // Players are judged only by team alliance and never reach the NBT owner checks below.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Armor stands count as allies, so the stab never damages them and the heal can target
        // them.
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }

        // Any other entity whose persistent data names the owner under one of these keys counts,
        // summon or not.
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    private static boolean isMedicWeapon(ItemStack stack) {
        return stack.getItem() == LostSagaItemModItems.MEDIC_WEAPON.get();
    }

    /**
     * Reads GearLevel from the stack's custom data, clamped to 0..30; a stack without custom data
     * is level 0.
     */
    private static int getGearLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
                : 0;
    }

    /**
     * Level 0 still scales as level 1, so a +0 weapon gets the level-1 stats.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    // Linear interpolation from min at level 1 to max at level 30
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        // Example: getLeftDamage at level 15 gives 5 + 14 * (15 / 29) ≈ 12.24.
        return min + (effectiveLvl - 1) * ((max - min) / 29.0F);
    }

    private static float getLeftDamage(int lvl) {
        return scaleStat(5.0F, 20.0F, lvl);
    }

    private static float getHealPerSecond(int lvl) {
        return scaleStat(4.0F, 10.0F, lvl);
    }

    private static int getRightCooldownTicks(int lvl) {
        // Cooldown shrinks with level, from 15 s (300 ticks) at level 1 to 10 s (200 ticks) at
        // level 30; the floor of 1 tick keeps it positive.
        return Math.max(1, Math.round(scaleStat(15.0F, 10.0F, lvl) * 20.0F));
    }

    private static String clean(float value) {
        // Drops a trailing ".0" for the tooltip: 20.0 becomes "20", while 12.24 becomes "12.2".
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * The glow outline takes the colour of the entity's team, so an entity with no team joins this
     * team while it glows. The colour is set again on each call.
     */
    private static void setPinkGlow(LivingEntity entity, ServerLevel level, boolean glow, int durationTicks) {
        Scoreboard board = level.getScoreboard();
        PlayerTeam team = board.getPlayerTeam("MedicPinkTeam");
        if (team == null) {
            team = board.addPlayerTeam("MedicPinkTeam");
        }
        team.setColor(ChatFormatting.LIGHT_PURPLE);

        if (glow) {
            // An entity already on another team is left there and keeps that team's outline
            // colour.
            if (board.getPlayersTeam(entity.getScoreboardName()) == null) {
                board.addPlayerToTeam(entity.getScoreboardName(), team);
            }
            // The last three flags turn off the ambient marker, particles and icon, so only the
            // outline shows.
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, durationTicks, 0, false, false, false));
        } else {
            // Only removes entities from this team, so a team the entity joined some other way is
            // left alone.
            if (board.getPlayersTeam(entity.getScoreboardName()) == team) {
                board.removePlayerFromTeam(entity.getScoreboardName());
            }
            entity.removeEffect(MobEffects.GLOWING);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // The vanilla attack is cancelled and the swing reset, so the weapon deals only the custom
        // stab damage.
        if (event.getEntity() instanceof ServerPlayer player && isMedicWeapon(player.getMainHandItem())) {
            event.setCanceled(true);
            player.swinging = false;
            player.swingTime = 0;
            handleClientLeftClick(player);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isMedicWeapon(player.getMainHandItem())) {
            event.setCanceled(true);
            player.swinging = false;
            player.swingTime = 0;
            handleClientLeftClick(player);
        } else if (event.getEntity().getMainHandItem().getItem() == LostSagaItemModItems.MEDIC_WEAPON.get()) {
            event.setCanceled(true);
        }
    }

    /**
     * Shared entry point for the attack event, the block-hit event and the network payload.
     */
    public static void handleClientLeftClick(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;

        ItemStack stack = player.getMainHandItem();
        if (!isMedicWeapon(stack)) return;

        CompoundTag pData = player.getPersistentData();
        // Both the event and the payload can fire for one click, but the cooldown makes a second
        // trigger within 30 ticks return here.
        if (pData.getInt("MedicWeapon_LCD") > 0) return;
        // No stabbing while a right-click heal is charging.
        if (pData.getBoolean("IsMedicCharging")) return;

        // The cooldown is set before any hit is checked, so a stab that misses still uses it up.
        pData.putInt("MedicWeapon_LCD", LEFT_CD_TICKS);
        player.swinging = false;
        player.swingTime = 0;

        ServerLevel world = player.serverLevel();

        Lsmedic1Procedure.execute(player);

        int lvl = getGearLevel(stack);
        float dmg = getLeftDamage(lvl);

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.5F);

        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(LEFT_RANGE));

        // Broad phase: the player's box stretched 3 blocks along the look vector and padded by
        // 0.55 on every side.
        AABB hitBox = player.getBoundingBox()
                .expandTowards(look.scale(LEFT_RANGE))
                .inflate(0.55D);

        boolean hit = false;
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (!target.isAlive() || isAlly(target, player)) continue;
            // Narrow phase: the target's box, padded by 0.25, must cross the eye ray; each
            // non-ally it crosses is hit, so the stab pierces.
            if (target.getBoundingBox().inflate(0.25D).clip(start, end).isEmpty()) continue;

            // Clears the damage-immunity window so a target hurt moments ago still takes this hit.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(player), dmg);
            LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0D, target.getZ(), 5, 0.2D, 0.2D, 0.2D, 0.05D);
            hit = true;
        }

        if (hit) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;
            CompoundTag pData = player.getPersistentData();
            int lcd = pData.getInt("MedicWeapon_LCD");
            if (lcd > 0) {
                pData.putInt("MedicWeapon_LCD", lcd - 1);
            }
            // Ends a charge that has stopped without triggerHeal clearing the flag: no heal is
            // given, and the aimed ally's glow and stored aim are cleared.
            if (pData.getBoolean("IsMedicCharging") && !player.isUsingItem()) {
                pData.putBoolean("IsMedicCharging", false);
                LsstopProcedure.execute(player);
                if (pData.hasUUID("MedicAimUUID") && player.serverLevel().getEntity(pData.getUUID("MedicAimUUID")) instanceof LivingEntity le) {
                    setPinkGlow(le, player.serverLevel(), false, 0);
                }
                pData.remove("MedicAimUUID");
            }
            // Keeps the vanilla swing animation suppressed every tick while the weapon is held.
            if (isMedicWeapon(player.getMainHandItem())) {
                player.swinging = false;
                player.swingTime = 0;
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack handItem = event.getItemStack();
        if (!isMedicWeapon(handItem)) return;

        // The item cooldown is the one triggerHeal sets after a heal.
        if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.MEDIC_WEAPON.get())) {
            event.setCanceled(true);
            return;
        }

        // Gauge is spent before charging begins; a failed spend cancels the click and no charge
        // starts.
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, RIGHT_GAUGE_COST)) {
            event.setCanceled(true);
            return;
        }

        Lsmedichold2Procedure.execute(player);
        // The flag is set before use starts; onUseTick, triggerHeal and onPlayerTick all check it.
        player.getPersistentData().putBoolean("IsMedicCharging", true);
        player.startUsingItem(event.getHand());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!isMedicWeapon(event.getItemStack())) return;
        // Cancels the block interaction, so right-clicking a block with the weapon does nothing to
        // the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isMedicWeapon(event.getItem())) return;
        // Without a charge begun in onRightClickItem, holding use does no aiming.
        if (!player.getPersistentData().getBoolean("IsMedicCharging")) return;

        ServerLevel world = (ServerLevel) player.level();
        double reach = 4.0D;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(reach));
        // Aiming is more forgiving than the stab: 4 blocks of reach, 1.0 box padding and a 0.5
        // target padding.
        AABB hitBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);

        // Pick the closest ally along the line of sight
        LivingEntity aimedAlly = null;
        double closest = Double.MAX_VALUE;
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            // The player is excluded here because isAlly treats the owner as an ally, which would
            // make self the closest target.
            if (target == player) continue;
            if (!isAlly(target, player)) continue;
            if (target.getBoundingBox().inflate(0.5D).clip(start, end).isEmpty()) continue;
            // Squared distance is enough for comparing which ally is nearest.
            double dist = target.distanceToSqr(player);
            if (dist < closest) {
                closest = dist;
                aimedAlly = target;
            }
        }

        UUID currentAim = aimedAlly != null ? aimedAlly.getUUID() : null;
        UUID oldAim = player.getPersistentData().contains("MedicAimUUID") ? player.getPersistentData().getUUID("MedicAimUUID") : null;

        // When the aim moves to another ally or to nobody, the old target's glow and team entry
        // are removed at once.
        if (oldAim != null && !oldAim.equals(currentAim)) {
            Entity old = world.getEntity(oldAim);
            if (old instanceof LivingEntity le) {
                setPinkGlow(le, world, false, 0);
            }
        }

        if (currentAim != null) {
            Entity cur = world.getEntity(currentAim);
            if (cur instanceof LivingEntity le) {
                // A 5-tick glow refreshed every use tick lasts only while the ally stays aimed at.
                setPinkGlow(le, world, true, 5);
            }
        }

        if (currentAim != null) {
            player.getPersistentData().putUUID("MedicAimUUID", currentAim);
        } else {
            player.getPersistentData().remove("MedicAimUUID");
        }
    }

    @SubscribeEvent
    public static void onUseStop(LivingEntityUseItemEvent.Stop event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            triggerHeal(player, event.getItem());
        }
    }

    @SubscribeEvent
    public static void onUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            triggerHeal(player, event.getItem());
        }
    }

    /**
     * Called from both the Stop and the Finish events; clearing IsMedicCharging first means a
     * charge gives at most one heal.
     */
    private static void triggerHeal(ServerPlayer player, ItemStack item) {
        if (!isMedicWeapon(item)) return;
        if (!player.getPersistentData().getBoolean("IsMedicCharging")) return;

        CompoundTag pData = player.getPersistentData();
        pData.putBoolean("IsMedicCharging", false);
        LsstopProcedure.execute(player);
        Lsmedic2Procedure.execute(player);

        // Falls back to the user when no ally was aimed at
        ServerLevel world = player.serverLevel();
        UUID aimedId = pData.contains("MedicAimUUID") ? pData.getUUID("MedicAimUUID") : null;
        // No stored aim heals the user; an aim whose entity can no longer be found gives null,
        // which the next line also turns into the user.
        Entity targetEntity = aimedId != null ? world.getEntity(aimedId) : player;
        LivingEntity finalTarget = targetEntity instanceof LivingEntity le ? le : player;
        pData.remove("MedicAimUUID");

        int lvl = getGearLevel(item);
        float healPerSecond = getHealPerSecond(lvl);
        int cdTicks = getRightCooldownTicks(lvl);

        // 60 ticks with a pulse every 20 gives three heals, so the heal total is three times the
        // per-second amount, as the tooltip's MAX HEAL shows; healing the same target again
        // restarts the count.
        finalTarget.getPersistentData().putInt("MedicHealDuration", 60);
        finalTarget.getPersistentData().putInt("MedicHealPulse", 20);
        finalTarget.getPersistentData().putFloat("MedicHealAmount", healPerSecond);
        // The 65-tick glow outlasts the 60-tick heal; onEntityTick removes it when the heal ends.
        setPinkGlow(finalTarget, world, true, 65);

        world.playSound(null, finalTarget.getX(), finalTarget.getY(), finalTarget.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.5F);

        // The cooldown goes on the item type, which onRightClickItem checks before any new charge.
        player.getCooldowns().addCooldown(LostSagaItemModItems.MEDIC_WEAPON.get(), cdTicks);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide()) return;
        if (!(e instanceof LivingEntity target)) return;

        CompoundTag nbt = target.getPersistentData();
        int healTimer = nbt.getInt("MedicHealDuration");
        // Runs for every server entity each tick but returns here unless a heal is active.
        if (healTimer <= 0) return;

        nbt.putInt("MedicHealDuration", healTimer - 1);

        // Heals once every 20 ticks while the duration lasts
        int pulse = nbt.getInt("MedicHealPulse");
        // A missing or zero pulse is treated as a fresh 20-tick cycle.
        if (pulse <= 0) pulse = 20;
        pulse--;

        // Trace from a fresh heal: the pulse reaches 0 on ticks 20, 40 and 60, giving three heals,
        // and the timer hits 0 on tick 60 as well.
        if (pulse <= 0) {
            // Negative stored amounts heal nothing instead of doing damage.
            float healAmount = Math.max(0.0F, nbt.getFloat("MedicHealAmount"));
            target.heal(healAmount);

            ServerLevel world = (ServerLevel) target.level();
            LostSagaParticleHelper.force(world, ParticleTypes.HEART, target.getX(), target.getY() + target.getBbHeight() / 2.0D, target.getZ(), 8, 0.5D, 0.5D, 0.5D, 0.0D);
            world.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.2F);
            pulse = 20;
        }
        nbt.putInt("MedicHealPulse", pulse);

        // On the last tick the glow is removed and all three keys are deleted, so the early return
        // above applies from the next tick.
        if (healTimer - 1 <= 0) {
            setPinkGlow(target, (ServerLevel) target.level(), false, 0);
            nbt.remove("MedicHealDuration");
            nbt.remove("MedicHealPulse");
            nbt.remove("MedicHealAmount");
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MedicWeaponTooltip {

        /**
         * Lowest priority lets every other listener add its lines before this one edits the list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (!MedicWeaponHandler.isMedicWeapon(stack)) return;

            // Removes the vanilla attribute lines by matching their English text.
            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Attack Damage")
                        || s.contains("Attack Speed")
                        || s.contains("Entity Interaction Range")
                        || s.contains("Entity Reach")
                        || s.contains("When in Main Hand")
                        || s.contains("When in Off Hand")
                        || s.contains("Tool")
                        || s.contains("Tier:");
            });

            int lvl = MedicWeaponHandler.getGearLevel(stack);
            float lDmg = MedicWeaponHandler.getLeftDamage(lvl);
            float healPerSecond = MedicWeaponHandler.getHealPerSecond(lvl);
            float maxHeal = healPerSecond * 3.0F;

            // Replaces the first line, the item name, with a title that shows the gear level.
            event.getToolTip().set(0, Component.literal("§eMedic Weapon +" + lvl));

            // New lines are inserted from index 1, so they sit above any lines left from before.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lPiercing stab forward"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + MedicWeaponHandler.clean(lDmg)));
            event.getToolTip().add(i++, Component.literal(" §7CD: 1.5s"));

            event.getToolTip().add(i++, Component.literal(""));

            event.getToolTip().add(i++, Component.literal("§f§lHold R-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lAim at an ally and release to inject a delayed heal"));
            event.getToolTip().add(i++, Component.literal(" §7HEAL: " + MedicWeaponHandler.clean(healPerSecond) + " HP / 1s"));
            event.getToolTip().add(i++, Component.literal(" §7MAX HEAL: " + MedicWeaponHandler.clean(maxHeal) + " HP"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + MedicWeaponHandler.clean(MedicWeaponHandler.getRightCooldownTicks(lvl) / 20.0F) + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
