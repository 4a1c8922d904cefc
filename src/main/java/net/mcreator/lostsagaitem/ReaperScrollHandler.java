/*
 * Implements an accessory skill: when a server player with the scroll equipped casts, it spends
 * gauge and starts a cooldown, and after a short wind-up two purple orbs circle the player and
 * strike the nearest non-allied living entity. All state lives in the player's persistent NBT
 * under ReaperScroll_ keys. castSkill writes the wind-up delay, cooldown and cached damage. The
 * per-tick handler counts those down, turns the finished wind-up into orbs through startOrbs, and
 * drives tickOrbs while the orb timer runs. While the scroll is equipped it also lowers the fall
 * damage multiplier by gear level, and a nested client listener rebuilds the tooltip from the same
 * damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbarihatProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Subscribes the static login, logout and tick listeners below; the nested tooltip class registers
 * separately for the client only.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class ReaperScrollHandler {

    /**
     * Decides which entities the orbs skip. Players count as allies only when both have a team and
     * the owner's team is allied to theirs, so unteamed players are always valid targets. Tamed
     * animals owned by the caster and every armor stand are skipped. Any other entity is an ally
     * only if its persistent data stores the caster's UUID under OwnerUUID, SummonMasterUUID or
     * Master. A null owner makes everything a target.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Players return here, so the persistent-data ownership checks further down never apply to
        // them.
        if (e instanceof Player p) {
            return (owner.getTeam() != null && p.getTeam() != null && owner.getTeam().isAlliedTo(p.getTeam()));
        }
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // Reached by every entity that is not a player, an owned tamed animal or an armor stand,
        // whatever its type id, so any such entity tagged with the caster's UUID is spared.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * A fixed id lets the tick handler find, compare and replace its own fall damage modifier
     * instead of adding a new one every tick.
     */
    private static final ResourceLocation DEX_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_scroll_dex");

    /**
     * Wind-up between the cast and the orbs appearing; at 20 ticks per second this is 0.6 s.
     */
    private static final int ANIM_DELAY_TICKS = 12;

    /**
     * 1200 ticks, one minute of orb lifetime.
     */
    private static final int ORB_DURATION_TICKS = 20 * 60;
    /**
     * Gauge units spent per cast; the tooltip prints the same value.
     */
    private static final int GAUGE_COST = 2;

    /**
     * Slowness length applied on hit: 60 ticks, three seconds.
     */
    private static final int ORB_SLOW_TICKS = 60;
    /**
     * Horizontal distance of each orb from the player's position.
     */
    private static final double ORB_RADIUS = 1.35;
    /**
     * Half-width of the cube searched around an orb, so targets within 2 blocks on each axis (a
     * 4-block cube) can be hit.
     */
    private static final double HIT_RANGE = 2.00;

// Particle effects

// Main purple body
    private static final DustParticleOptions PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.55f, 0.05f, 0.95f), 1.05f);

// Darker core
    private static final DustParticleOptions DARK_PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.22f, 0.00f, 0.38f), 0.85f);

// Purple-white streaks
    private static final DustParticleOptions PALE_PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.75f, 0.35f, 1.00f), 0.8f);

    /**
     * Level used for damage and cooldown: GearLevel from the stack's custom data, clamped to
     * 1..30. A missing tag or key reads as 0 and becomes 1, and 45 becomes 30.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            var tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }
        return 1;
    }

    /**
     * Same source as getEffectiveLevel but clamped to 0..30, so an unlevelled scroll gives no
     * passive bonus while still casting at level 1.
     */
    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            var tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }
        return 0;
    }

    /**
     * Base damage rises linearly from 10 at level 1 to about 20 at level 30 (10 + 29 × 0.3448276),
     * then scales by the bonus fraction; level 30 with a 0.25 bonus gives about 25.
     */
    private static float getDamage(int effectiveLvl, float bonusDmg) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float base = 10.0f + ((lvl - 1) * 0.3448276f);
        return base * (1.0f + bonusDmg);
    }

    /**
     * Cooldown falls from 30 s at level 1 to about 20 s at level 30, is converted to ticks, and is
     * reduced by the cdr fraction; level 30 with cdr 0.1 gives round(400 × 0.9) = 360 ticks.
     */
    private static int getCdTicks(int effectiveLvl, float cdr) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float cdSec = 30.0f - ((lvl - 1) * 0.3448276f);
        return Math.round((cdSec * 20.0f) * (1.0f - cdr));
    }

    /**
     * Unreduced cooldown in seconds on the same curve as getCdTicks, for the tooltip, which
     * applies cdr itself.
     */
    private static float getCdSecRaw(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 30.0f - ((lvl - 1) * 0.3448276f);
    }

    /**
     * Formats to one decimal with the root locale so the separator is always a dot, then drops a
     * trailing ".0": 20.0 prints as "20" and 22.5 stays "22.5".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Entry point for callers holding a generic Player; only the server-side instance casts, and
     * client instances are ignored.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer sp) castSkill(sp);
    }

    /**
     * Refuses to cast while the player is dead, on the client, under another skill's cast lock,
     * without the scroll equipped, or while any phase of a previous cast (cooldown, wind-up, orbs)
     * is still running. Gauge is spent only after all these checks pass, so a rejected cast costs
     * nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;

        // 0. Prevent overlap casting
        if (GlobalCastHandler.isCasting(player)) return;

        // The lambda runs only when the filter finds an active scroll; the found stack supplies
        // the gear level.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_SCROLL.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();

            // 1. Basic conditions
            if (data.getInt("ReaperScroll_CD") > 0) return;
            if (data.getInt("ReaperScroll_AnimDelay") > 0) return;
            if (data.getInt("ReaperScroll_OrbTimer") > 0) return;

            // 2. Unified gauge
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // 3. Stats
            int effectiveLvl = getEffectiveLevel(result.stack());
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            int cdTicks = getCdTicks(effectiveLvl, cdr);
            data.putInt("ReaperScroll_AnimDelay", ANIM_DELAY_TICKS);
            // Damage is frozen at cast time, so the orbs hit with the stats the player had when
            // casting even if gear changes while they live; tickOrbs reads this key.
            data.putFloat("ReaperScroll_DmgCache", getDamage(effectiveLvl, bonusDmg));
            // This NBT counter is what gates recasting and is ticked down in onPlayerTick; the
            // same length is also put on the item's vanilla cooldown so the client shows the
            // overlay.
            data.putInt("ReaperScroll_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_SCROLL.get(), cdTicks);

            // Holds other casts off for the same 12 ticks as the wind-up, matching the isCasting
            // check above.
            GlobalCastHandler.lockPlayerCast(player, ANIM_DELAY_TICKS);
            // 5. Animation
            try {
                // Exceptions from the animation are swallowed, so a broken animation never aborts
                // a cast whose gauge and cooldown are already committed.
                LsbarihatProcedure.execute(player);
            } catch (Exception ignored) {}

            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.1f, 0.75f);
        });
    }

    /**
     * Called once when the wind-up ends. It arms 1200 ticks of orb time with two orb charges and
     * draws a one-time ring of 28 particles at radius 0.7 and 1.2 blocks up, one about every 12.9
     * degrees.
     */
    private static void startOrbs(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putInt("ReaperScroll_OrbTimer", ORB_DURATION_TICKS);
        data.putInt("ReaperScroll_OrbCount", 2);

        ServerLevel world = (ServerLevel) player.level();
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.0f, 0.75f);

        for (int i = 0; i < 28; i++) {
            double angle = i * Math.PI * 2.0 / 28.0;
            double x = player.getX() + Math.cos(angle) * 0.7;
            double z = player.getZ() + Math.sin(angle) * 0.7;
            LostSagaParticleHelper.force(world, PURPLE_DUST, x, player.getY() + 1.2, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Zeroes the timer and drops the charge count and cached damage; tickOrbs reads a missing
     * count as zero.
     */
    private static void stopOrbs(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putInt("ReaperScroll_OrbTimer", 0);
        data.remove("ReaperScroll_OrbCount");
        data.remove("ReaperScroll_DmgCache");
    }

    /**
     * Wind-up and orbs do not survive a relog, so those keys are cleared here. The saved cooldown
     * counter is kept and resumes counting from its stored value.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            data.putInt("ReaperScroll_AnimDelay", 0);
            data.putInt("ReaperScroll_OrbTimer", 0);
            data.remove("ReaperScroll_OrbCount");
            data.remove("ReaperScroll_DmgCache");

            int cd = data.getInt("ReaperScroll_CD");
            // Re-applies the remaining stored cooldown to the item so the overlay matches the NBT
            // counter after joining.
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_SCROLL.get(), cd);
        }
    }

    /**
     * Clears the same transient keys on leaving, so an orb phase in progress is not carried into
     * the next session.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            data.putInt("ReaperScroll_AnimDelay", 0);
            data.putInt("ReaperScroll_OrbTimer", 0);
            data.remove("ReaperScroll_OrbCount");
            data.remove("ReaperScroll_DmgCache");
        }
    }

    /**
     * Per-tick driver, in this order: passive and equip check, cooldown countdown, wind-up
     * countdown that may start the orbs, then the orb update. Because the equip check runs first,
     * unequipping during the wind-up zeroes it before it can start the orbs.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        // Passive scaling while equipped; orbs stop instantly when not equipped.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_SCROLL.get()).ifPresentOrElse(result -> {
            int passiveLvl = getPassiveLevel(result.stack());
            // Dexterity passive takes 0.01 off the fall damage multiplier per level; level 30 adds
            // −0.30 as an ADD_VALUE modifier.
            double dexBonus = -0.01 * passiveLvl;

            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(DEX_ID);
                // Replaces the modifier only when it is missing or differs by more than 0.001, so
                // an unchanged level touches nothing. Level 0 removes it without adding a new one.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(DEX_ID);
                    if (passiveLvl > 0) {
                        fallAttr.addTransientModifier(new AttributeModifier(
                                DEX_ID,
                                dexBonus,
                                AttributeModifier.Operation.ADD_VALUE
                        ));
                    }
                }
            }
        }, () -> {
            // Passive off
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) {
                fallAttr.removeModifier(DEX_ID);
            }
            // Unequipping also clears the orb state and the wind-up; the cooldown counter below
            // keeps running.
            stopOrbs(player);
            data.putInt("ReaperScroll_AnimDelay", 0);
        });

        // CD tick
        int cd = data.getInt("ReaperScroll_CD");
        // The cooldown counts down whether or not the scroll is equipped.
        if (cd > 0) data.putInt("ReaperScroll_CD", cd - 1);

        // Animation delay -> start orbs when finished
        int animDelay = data.getInt("ReaperScroll_AnimDelay");
        if (animDelay > 0) {
            data.putInt("ReaperScroll_AnimDelay", animDelay - 1);
            // A stored value of 1 marks the last tick of the wind-up. The key is removed rather
            // than left at 0, and the orbs start on that same tick, 12 ticks after the cast.
            if (animDelay == 1) {
                data.remove("ReaperScroll_AnimDelay");
                startOrbs(player);
            }
        }

        int orbTimer = data.getInt("ReaperScroll_OrbTimer");
        if (orbTimer > 0) {
            // Orbs are drawn and can hit before the timer is decremented, so the tick that reads 1
            // still gets one last update before stopOrbs runs.
            tickOrbs(player);
            if (orbTimer <= 1) {
                stopOrbs(player);
            } else {
                data.putInt("ReaperScroll_OrbTimer", orbTimer - 1);
            }
        }
    }

    /**
     * Each tick places up to two orbs on opposite sides of a circle around the player, draws them,
     * and lets each try one hit. Every hit spends one charge, and the remaining count is written
     * back.
     */
    private static void tickOrbs(ServerPlayer player) {
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag data = player.getPersistentData();

        float damage = data.getFloat("ReaperScroll_DmgCache");
        if (damage <= 0.0f) {
            // When no damage is cached, the fallback equals the level-1 base with no bonus.
            damage = 10.0f;
        }

        int orbCount = Math.max(0, data.getInt("ReaperScroll_OrbCount"));
        if (orbCount <= 0) {
            stopOrbs(player);
            return;
        }

        double baseY = player.getY() + 1.35;
        // The orbs turn 0.18 radians per tick, about one revolution every 35 ticks (2π / 0.18 ≈
        // 34.9), and bob ±0.16 vertically at 0.7 times that rate.
        double spin = player.tickCount * 0.18;

        // Orb 1
        Vec3 orbA = new Vec3(
                player.getX() + Math.cos(spin) * ORB_RADIUS,
                baseY + Math.sin(spin * 0.7) * 0.16,
                player.getZ() + Math.sin(spin) * ORB_RADIUS
        );

        spawnPurpleOrb(world, orbA, player.tickCount);
        // Orb A is processed first, so when both charges remain and both orbs have a target in
        // range, A strikes first.
        if (tryHitFromOrb(player, orbA, damage)) {
            orbCount--;
        }

        // Orb 2
        if (orbCount > 1) {
            // Orb B sits π radians from orb A and exists only while more than one charge remains.
            // Once either orb hits, the count drops to 1, and from then on only orb A is drawn and
            // can strike.
            Vec3 orbB = new Vec3(
                    player.getX() + Math.cos(spin + Math.PI) * ORB_RADIUS,
                    baseY + Math.sin((spin + Math.PI) * 0.7) * 0.16,
                    player.getZ() + Math.sin(spin + Math.PI) * ORB_RADIUS
            );

            // Offsetting the seed by 100 turns orb B's particle ring 20 radians relative to orb
            // A's, so the two rings do not move in step.
            spawnPurpleOrb(world, orbB, player.tickCount + 100);
            if (tryHitFromOrb(player, orbB, damage)) {
                orbCount--;
            }
        }
        orbCount = Math.max(orbCount, 0);
        data.putInt("ReaperScroll_OrbCount", orbCount);

        // Kill it immediately when empty
        if (orbCount <= 0) {
            stopOrbs(player);
        }
    }

    /**
     * Draws one orb as a dense core of purple and dark purple dust plus eight points on a
     * 0.18-radius ring. The ring is rotated by seed × 0.2 radians and wobbles slightly in height,
     * with even points in the main purple and odd points in the pale shade.
     */
    private static void spawnPurpleOrb(ServerLevel world, Vec3 center, int seed) {
        LostSagaParticleHelper.force(world, PURPLE_DUST, center.x, center.y, center.z, 3, 0.025, 0.025, 0.025, 0.0);
        LostSagaParticleHelper.force(world, DARK_PURPLE_DUST, center.x, center.y, center.z, 2, 0.015, 0.015, 0.015, 0.0);

        for (int i = 0; i < 8; i++) {
            double angle = (seed * 0.20) + (i * Math.PI * 2.0 / 8.0);
            double ring = 0.18;

            double x = center.x + Math.cos(angle) * ring;
            double y = center.y + Math.sin(angle * 1.35) * 0.05;
            double z = center.z + Math.sin(angle) * ring;


            DustParticleOptions part = (i & 1) == 0 ? PURPLE_DUST : PALE_PURPLE_DUST;
            LostSagaParticleHelper.force(world, part, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
    /**
     * Picks the single nearest living, non-allied entity inside the cube around the orb, measuring
     * from the middle of its bounding-box height. It returns false when nothing qualifies, so the
     * charge is kept; once a target is found it returns true whatever hurt returns.
     */
    private static boolean tryHitFromOrb(ServerPlayer player, Vec3 orbPos, float damage) {
        ServerLevel world = (ServerLevel) player.level();

        AABB search = new AABB(
                orbPos.x - HIT_RANGE, orbPos.y - HIT_RANGE, orbPos.z - HIT_RANGE,
                orbPos.x + HIT_RANGE, orbPos.y + HIT_RANGE, orbPos.z + HIT_RANGE
        );

        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, search)) {
            if (!target.isAlive() || isAlly(target, player)) continue;

            double d = target.position().add(0, target.getBbHeight() * 0.5, 0).distanceToSqr(orbPos);
            if (d < best) {
                best = d;
                nearest = target;
            }
        }

        if (nearest == null) return false;

        // Clearing the invulnerability timer lets this hit land even right after another hit, such
        // as both orbs striking the same target on consecutive ticks.
        nearest.invulnerableTime = 0;
        nearest.hurt(world.damageSources().playerAttack(player), damage);
        // Horizontal motion is zeroed but vertical motion is kept, and hurtMarked makes the server
        // send the new velocity to clients.
        nearest.setDeltaMovement(0, nearest.getDeltaMovement().y, 0);
        nearest.hurtMarked = true;
        // Slowness at amplifier 255 for three seconds, with ambient and particle flags off, holds
        // the target in place.
        nearest.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ORB_SLOW_TICKS, 255, false, false));
        if (nearest instanceof Mob mob) {
            // Turns a hit mob against the caster.
            mob.setTarget(player);
        }

        world.playSound(null, nearest.getX(), nearest.getY(), nearest.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.75f, 0.65f);
        LostSagaParticleHelper.force(world, PURPLE_DUST, nearest.getX(), nearest.getY() + nearest.getBbHeight() * 0.5, nearest.getZ(),
                14, 0.28, 0.35, 0.28, 0.01);
        LostSagaParticleHelper.force(world, DARK_PURPLE_DUST, nearest.getX(), nearest.getY() + nearest.getBbHeight() * 0.5, nearest.getZ(),
                8, 0.22, 0.28, 0.22, 0.01);
        return true;
    }

    /**
     * Client-only listener that only reformats tooltips; its numbers come from the same helpers
     * the server uses.
     */
    @EventBusSubscriber(value = Dist.CLIENT, modid = "lost_saga_item")
    public static class ReaperScrollTooltip {
        /**
         * Lowest priority makes it run after other tooltip listeners, so it can strip their
         * "Slot:" lines and overwrite the first line last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.REAPER_SCROLL.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            // The raw GearLevel appears unclamped in the title, while the stats use the levels
            // clamped to 1..30 and 0..30.
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player entity the damage bonus and cooldown reduction default to zero.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            float bonusDmg = (event.getEntity() instanceof Player player) ? GlobalSkillDamageHelper.getDamageBonus(player) : 0.0f;

            float dmg = ReaperScrollHandler.getDamage(effectiveLvl, bonusDmg);
            // Seconds are multiplied by (1 − cdr) without rounding, unlike the tick value used at
            // cast; level 1 with cdr 0.25 shows 22.5 s.
            float cdSec = ReaperScrollHandler.getCdSecRaw(effectiveLvl) * (1.0f - cdr);

            String dmgText = ReaperScrollHandler.clean(dmg);
            String cdText = ReaperScrollHandler.clean(cdSec);
            // The int cast truncates the percentage, so a 0.255 bonus shows +25%.
            String bonusText = bonusDmg > 0.0f ? " §a(+" + (int)(bonusDmg * 100.0f) + "%)" : "";
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100.0f) + "%)" : "";

            // A single glyph rendered in white in the mod's reaper_scroll font serves as the icon
            // in the title.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:reaper_scroll"))
                            .withColor(0xFFFFFF));

            // Replaces the item name line at index 0 with the icon followed by the name and level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eReaper Scroll +" + lvl)));

            // A reset code plus spaces indents the header lines beside the icon.
            String pad = "§r         ";
            int i = 1;
            // Lines are inserted in order from index 1, directly under the title and ahead of any
            // lines other listeners left.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Summoning curse aura to follow you"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            // The printed 2 matches GAUGE_COST.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + 2));


        }
    }
}
