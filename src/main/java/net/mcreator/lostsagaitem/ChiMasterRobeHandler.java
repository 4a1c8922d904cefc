/*
 * Implements a charge-then-throw skill for the chi master robe, driven by flags and numbers kept
 * in each player's persistent data. Casting while the robe is active starts a charge: the player
 * is lifted 15 blocks and pinned on X/Z, and a floating item-display orb grows above them. The orb
 * is released by casting again, attacking, left-clicking a block, or reaching 200 ticks, and
 * becomes a projectile in a static list that is stepped every server tick. It explodes on a block,
 * a non-ally or past 128 blocks, damaging and knocking back non-allies. Switching gear set, dying
 * or logging out cancels the charge, and release or cancel starts the cooldown. The per-tick
 * handler also keeps armor, toughness and knockback modifiers in step with gear level, and a
 * client-only nested class hides the hand and rewrites the tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LschichargeProcedure;
import net.mcreator.lostsagaitem.procedures.LschishootProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * The static methods marked with SubscribeEvent are registered on the game event bus for the
 * lost_saga_item mod id, so every handler below runs without explicit wiring.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class ChiMasterRobeHandler {

    /**
     * Dust colours are RGB floats from 0 to 1 with particle size 0.8; the three colours are
     * emitted together around the charging orb, the flying orb and the blast.
     */
    private static final DustParticleOptions CHI_BLUE = new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.6f), 0.8f);
    private static final DustParticleOptions CHI_GREEN = new DustParticleOptions(new Vector3f(0.0f, 0.4f, 0.0f), 0.8f);
    private static final DustParticleOptions CHI_BLACK = new DustParticleOptions(new Vector3f(0.1f, 0.1f, 0.1f), 0.8f);
    /**
     * Measured as straight-line distance from the spawn point and checked before each step, so an
     * orb gets just past 128 blocks before it blows up.
     */
    private static final double MAX_ORB_RANGE = 128.0;
    /**
     * The charge hover target is ChiStartY plus this value, stored as ChiTargetY when the charge
     * begins.
     */
    private static final double CHI_RISE_HEIGHT = 15.0;

    /**
     * Used as the exclusion filter for both the flight hit test and the blast, so a true result
     * means the entity is never hit. A null owner makes nothing an ally, and the owner itself
     * counts as an ally, so casters never hit themselves.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Players count as allies when on the owner's team
        if (e instanceof Player p) return owner.isAlliedTo(p);
        // Tamed animal owned by player
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Armor stands are never targeted
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        // Summon-type mobs by ID path check
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // Owner links are read from the entity's persistent data under OwnerUUID or
        // SummonMasterUUID and compared against the caster's UUID.
        var nbt = e.getPersistentData();
        // Entities with "summon" in their ID owned by this player
        if (entityId.contains("summon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }
        // Any entity with OwnerUUID pointing to this player
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Builds a three-element float NBT list in x, y, z order, the layout the display entity's
     * scale and translation fields are read from.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Four-element float list used for quaternion rotations; (0, 0, 0, 1) is the identity
     * rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));
        return l;
    }

    // Base damage per charge tier, scaled by gear level and the owner's damage bonus.
    private static float getTierDamage(int effectiveLvl, int tier, float bonusDmg) {
        // Worked example: level 30, tier 1 gives 10 + 29 × 60/58 = 40, and tier 4 gives 40 + 29 ×
        // 120/58 = 100. A bonus of 0.2 then multiplies these to 48 and 120. At level 1 every tier
        // is just its base.
        float base;
        if (tier == 1)      base = 10.0f + ((effectiveLvl - 1) * (60f / 58f)); // charge < 5s
        else if (tier == 2) base = 30.0f + ((effectiveLvl - 1) * (60f / 58f)); // charge 5-7s
        else if (tier == 3) base = 35.0f + ((effectiveLvl - 1) * (80f / 58f)); // charge 8-9s
        else                base = 40.0f + ((effectiveLvl - 1) * (120f / 58f)); // charge 10s
        return base * (1.0f + bonusDmg);
    }

    /**
     * Mutable state for one in-flight orb. pos advances by the fixed vel each server tick,
     * spawnPos stays put for the range check, and dummy is the display entity moved to follow pos.
     */
    static class ThrownChi {
        Vec3 pos;
        Vec3 vel;
        Vec3 spawnPos;
        int age;
        Player owner;
        ServerLevel level;
        Display.ItemDisplay dummy;
        /**
         * The ChiTimer value at release, from 0 to 200. explodeOrb turns it into seconds to pick
         * the tier, and the flight check uses it to size the hitbox.
         */
        int chargeTicks;
        /** Gear level used for damage scaling */
        int effectiveLvl;

        public ThrownChi(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy, int chargeTicks, int effectiveLvl) {
            this.pos = pos;
            this.vel = vel;
            this.spawnPos = pos;
            this.owner = owner;
            this.level = level;
            this.dummy = dummy;
            this.age = 0;
            this.chargeTicks = chargeTicks;
            this.effectiveLvl = effectiveLvl;
        }

        /**
         * Because vel never changes, the straight-line distance equals the path actually flown.
         */
        double distanceTraveled() { return pos.distanceTo(spawnPos); }
    }

    /**
     * Shared by all players and held only in memory. Copy-on-write lets onServerTick remove orbs
     * while it iterates its snapshot without a ConcurrentModificationException.
     */
    private static final List<ThrownChi> CHI_ORBS = new CopyOnWriteArrayList<>();

    /**
     * Cast entry point with two roles: while a charge is running it releases the orb, otherwise it
     * tries to start a charge. Starting checks, in order, the global cast lock, an active robe,
     * the ChiRobe_CD countdown, and then spends 4 gauge.
     */
    public static void executeServerSkillLogic(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        if (pData.getBoolean("ChiCharging")) {
            throwChiBomb(player);
            return;
        }

        // Another skill holding the global cast lock blocks a new charge, but the release branch
        // above is checked first so an ongoing charge can always be thrown.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHI_MASTER_ROBE.get()).ifPresent(result -> {
            // ChiRobe_CD is counted down by onPlayerTickPost, so a non-zero value blocks the cast
            // before any gauge is spent.
            if (pData.getInt("ChiRobe_CD") > 0) return;
            // Gauge is consumed only after the cooldown passes. When this fails nothing else
            // happens.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 4.0)) return;

            ItemStack stack = result.stack();
            CompoundTag itemTag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // A stack without a GearLevel reads as 0 and is clamped to level 1 below.
            int lvl = itemTag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Level 1 gives 600 ticks (30 s); level 30 gives 600 − round(29 × 200/29) = 400 ticks.
            // With cdr 0.25, round(400 × 0.75) = 300 ticks.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * (200f / 29f));
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            ServerLevel sl = (ServerLevel) player.level();
            // If creation returns null the charge still starts with no orb. throwChiBomb then
            // launches nothing but still clears state and starts the cooldown.
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(sl);
            if (d != null) {
                // 2.5 blocks above the feet matches the yOffset the tick handler uses at timer 0,
                // so the orb does not jump on the first tick.
                d.setPos(player.getX(), player.getY() + 2.5, player.getZ());
                CompoundTag t = new CompoundTag();
                // Display properties are set by round-tripping NBT: the entity's current data is
                // saved, the billboard, item and transformation fields are overwritten, and the
                // result is loaded back.
                d.saveWithoutId(t);
                t.putString("billboard", "center");
                CompoundTag item = new CompoundTag();
                item.putString("id", "lost_saga_item:chi_orb");
                item.putInt("count", 1);
                t.put("item", item);
                CompoundTag trans = new CompoundTag();
                trans.put("scale", floatList3(1f, 1f, 1f));
                trans.put("translation", floatList3(0f, 0f, 0f));
                trans.put("left_rotation", floatList4(0f, 0f, 0f, 1f));
                trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
                t.put("transformation", trans);
                // Transformation changes blend over 10 ticks instead of snapping.
                t.putInt("interpolation_duration", 10);
                d.load(t);
                d.addTag("ChiDummy");
                sl.addFreshEntity(d);
                // The UUID lets the tick handler, throwChiBomb and cancelSkill find the orb again
                // across ticks.
                pData.putUUID("ChiDummyID", d.getUUID());
            }

            // A gear set of 0 is stored as 1, the same normalisation the tick handler applies, so
            // an unchanged set compares equal and does not cancel.
            int gearSet = pData.getInt("ActiveLostSagaSlot");
            pData.putInt("ChiLockedGearSet", gearSet == 0 ? 1 : gearSet);
            // The X/Z lock makes the tick handler teleport the player back whenever they drift
            // during the charge.
            pData.putDouble("ChiLockX", player.getX());
            pData.putDouble("ChiLockZ", player.getZ());
            // ChiCharging gates everything else: it pauses the cooldown countdown, cancels clicks
            // and interactions, and enables the rise and orb logic in the tick handler.
            pData.putBoolean("ChiCharging", true);
            pData.putInt("ChiTimer", 0);
            // Saved so that startCooldown can apply this level- and CDR-adjusted cooldown when the
            // charge ends, whichever way it ends.
            pData.putInt("ChiSavedCD", cdTicks);
            pData.putInt("ChiEffectiveLvl", effectiveLvl);
            pData.putDouble("ChiStartY", player.getY());
            pData.putDouble("ChiTargetY", player.getY() + CHI_RISE_HEIGHT);

            // Gravity is off so the rise velocity holds the player at the target height; every end
            // path turns it back on.
            player.setNoGravity(true);
            // This item cooldown runs during the charge. startCooldown later removes it and
            // re-adds it so the full time counts from release.
            player.getCooldowns().addCooldown(LostSagaItemModItems.CHI_MASTER_ROBE.get(), cdTicks);

            LschichargeProcedure.execute(player);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 2.0f);
        });
    }

    /**
     * Returns at once unless a charge is active. If a cast and an attack both trigger in the same
     * tick, only the first one launches an orb.
     */
    public static void throwChiBomb(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("ChiCharging")) return;
        ServerLevel sl = (ServerLevel) player.level();

        int chargeTime = pData.getInt("ChiTimer");
        int effectiveLvl = Math.max(1, pData.getInt("ChiEffectiveLvl"));
        Vec3 look = player.getLookAngle().normalize();
        // At 1.8 blocks per tick the orb passes the 128-block range after about 72 ticks.
        Vec3 vel = look.scale(1.8);

        Display.ItemDisplay orbDummy = null;
        // The projectile starts at the dummy's current spot above the player, not at the eye, and
        // keeps the same display entity.
        if (pData.contains("ChiDummyID")) {
            Entity e = sl.getEntity(pData.getUUID("ChiDummyID"));
            if (e instanceof Display.ItemDisplay id) orbDummy = id;
        }

        // If the dummy was never created or cannot be found, no projectile is made, but charge
        // state is still cleared and the cooldown starts.
        if (orbDummy != null) {
            ThrownChi proj = new ThrownChi(orbDummy.position(), vel, player, sl, orbDummy, chargeTime, effectiveLvl);
            CHI_ORBS.add(proj);
            // Forward blast launch
            LostSagaParticleHelper.force(sl, ParticleTypes.SONIC_BOOM,
                    player.getX() + look.x, player.getY() + 1.5, player.getZ() + look.z, 1, 0.0, 0.0, 0.0, 0.0);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.0f, 1.0f);
        }

        pData.putBoolean("ChiCharging", false);
        pData.remove("ChiDummyID");  // Dummy lives freely as projectile now
        pData.remove("ChiTargetY");
        pData.remove("ChiLockX"); pData.remove("ChiLockZ");

        // Releases the global cast lock so other skills can be cast again.
        GlobalCastHandler.unlock(player);
        LsstopProcedure.execute(player);
        LschishootProcedure.execute(player);  // Forward blast animation
        // Gravity returns and the player falls from up to 15 blocks above the start height.
        player.setNoGravity(false);
        startCooldown(player);
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pData = player.getPersistentData();

        int cd = pData.getInt("ChiRobe_CD");
        // The countdown is frozen while charging, so charge time never eats into the cooldown that
        // starts at release.
        if (cd > 0 && !pData.getBoolean("ChiCharging")) pData.putInt("ChiRobe_CD", cd - 1);

        net.minecraft.world.entity.ai.attributes.AttributeInstance armorAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        net.minecraft.world.entity.ai.attributes.AttributeInstance toughAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kbAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
        // Fixed modifier ids let each bonus be looked up, replaced or removed without stacking
        // duplicates.
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "chi_master_robe_def");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "chi_master_robe_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "chi_master_robe_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHI_MASTER_ROBE.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 30 gives +10.02 armor, +5.01 toughness and +0.3 knockback resistance; level 1
            // gives +0.334, +0.167 and +0.01.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;
            
            if (armorAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = armorAttr.getModifier(idArmor);
                // A modifier is replaced only when it is missing or its amount differs by more
                // than 0.001, which avoids churn every tick. Transient modifiers are not saved, so
                // this check also puts them back after a login.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idArmor, armorBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idTough, toughBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idKb, kbBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // With no active robe, every bonus is stripped.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

        if (!pData.getBoolean("ChiCharging")) return;

        // Any change of the active gear set mid-charge cancels the skill, which discards the orb
        // and starts the cooldown.
        int currentSet = pData.getInt("ActiveLostSagaSlot") == 0 ? 1 : pData.getInt("ActiveLostSagaSlot");
        if (currentSet != pData.getInt("ChiLockedGearSet")) { cancelSkill(player); return; }

        int timer = pData.getInt("ChiTimer");
        ServerLevel sl = (ServerLevel) player.level();

        // Heartbeat sound every second during the charge, pitch rising as it builds
        if (timer > 10 && timer % 20 == 0) {
            float pitch = 1.0f + (timer / 200.0f); // 1.0 → 2.0 over 10 seconds
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 2.0f, pitch);
        }

        // If the stored keys are missing, the target falls back to start height plus rise, and the
        // lock falls back to the current position.
        double targetY = pData.contains("ChiTargetY") ? pData.getDouble("ChiTargetY") : pData.getDouble("ChiStartY") + CHI_RISE_HEIGHT;
        double lockX = pData.contains("ChiLockX") ? pData.getDouble("ChiLockX") : player.getX();
        double lockZ = pData.contains("ChiLockZ") ? pData.getDouble("ChiLockZ") : player.getZ();

        double remainingY = targetY - player.getY();
        // X/Z is pinned by teleport instead of velocity, so knockback or input cannot move the
        // player sideways.
        if (Math.abs(player.getX() - lockX) > 0.001 || Math.abs(player.getZ() - lockZ) > 0.001) {
            player.teleportTo(lockX, player.getY(), lockZ);
        }

        // Rise speed is 0.22 × remaining distance, clamped to the range 0.18 to 0.65. At 15 blocks
        // left it is 0.65; at 2 left, 0.44; at 0.5 left, 0.18. Within 0.15 the player snaps to the
        // target and stops, so they hover.
        if (remainingY > 0.15) {
            double riseSpeed = Math.min(0.65, Math.max(0.18, remainingY * 0.22));
            player.setDeltaMovement(0.0, riseSpeed, 0.0);
        } else {
            player.teleportTo(lockX, targetY, lockZ);
            player.setDeltaMovement(0.0, 0.0, 0.0);
        }
        // Setting hurtMarked makes the server send the new velocity to the client this tick.
        player.hurtMarked = true;

        // The charge procedure started in the cast method is re-run every 5 ticks while charging.
        if (timer % 5 == 0) LschichargeProcedure.execute(player);

        // Dummy scales and rises up to 4.5Y during charge, positioned relative to player feet.
        if (pData.contains("ChiDummyID")) {
            Entity e = sl.getEntity(pData.getUUID("ChiDummyID"));
            if (e instanceof Display.ItemDisplay d) {
                // Scale and height grow linearly with the timer. At 100 ticks the scale is 3 and
                // the offset 3.5; at 200 they are 5 and 4.5. The particle spread is half the
                // scale.
                float currentScale = 1.0f + (timer / 200.0f) * 4.0f; // Up to 5x scale
                double yOffset = 2.5 + (timer / 200.0f) * 2.0; // Up to 4.5 Y
                d.setPos(player.getX(), player.getY() + yOffset, player.getZ());
                
                // Dynamic particles flowing around the core
                LostSagaParticleHelper.force(sl, CHI_BLUE, player.getX(), player.getY() + yOffset, player.getZ(), 2, currentScale/2.0f, currentScale/2.0f, currentScale/2.0f, 0.0); 
                LostSagaParticleHelper.force(sl, CHI_GREEN, player.getX(), player.getY() + yOffset, player.getZ(), 2, currentScale/2.0f, currentScale/2.0f, currentScale/2.0f, 0.0);
                LostSagaParticleHelper.force(sl, CHI_BLACK, player.getX(), player.getY() + yOffset, player.getZ(), 2, currentScale/2.0f, currentScale/2.0f, currentScale/2.0f, 0.0);
                
                // Scale is changed through the same NBT round-trip used at creation, and only when
                // a transformation tag is present. It blends over 5 ticks.
                var ut = new CompoundTag();
                d.saveWithoutId(ut);
                if (ut.contains("transformation")) {
                    var trans = ut.getCompound("transformation");
                    trans.put("scale", floatList3(currentScale, currentScale, currentScale));
                    ut.put("transformation", trans);
                    ut.putInt("interpolation_duration", 5);
                    d.load(ut);
                }
            }
        }

        // At 200 ticks the orb is released automatically, so chargeTicks never exceeds 200, which
        // is 10 s and tier 4.
        if (timer >= 200) throwChiBomb(player);
        else pData.putInt("ChiTimer", timer + 1);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getPersistentData().getBoolean("ChiCharging")) {
            event.setCanceled(true);
            throwChiBomb(player);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getPersistentData().getBoolean("ChiCharging")) {
            event.setCanceled(true);
            throwChiBomb(player);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().getPersistentData().getBoolean("ChiCharging")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("ChiCharging")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().getPersistentData().getBoolean("ChiCharging")) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs the same cleanup as a release, but removes the orb instead of launching it. The
     * cooldown still starts, and the gauge spent at cast is not returned.
     */
    public static void cancelSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("ChiCharging")) return;
        pData.putBoolean("ChiCharging", false);
        pData.remove("ChiTargetY");
        pData.remove("ChiLockX"); pData.remove("ChiLockZ");
        GlobalCastHandler.unlock(player);
        LsstopProcedure.execute(player);
        player.setNoGravity(false);
        if (pData.contains("ChiDummyID")) {
            Entity e = ((ServerLevel) player.level()).getEntity(pData.getUUID("ChiDummyID"));
            if (e != null) e.discard();
            pData.remove("ChiDummyID");
        }
        startCooldown(player);
    }

    /**
     * A missing or non-positive ChiSavedCD falls back to 600 ticks. The item cooldown is cleared
     * and set again so both it and ChiRobe_CD count the same time from this moment.
     */
    private static void startCooldown(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        int realCd = pData.getInt("ChiSavedCD");
        if (realCd <= 0) realCd = 600;
        player.getCooldowns().removeCooldown(LostSagaItemModItems.CHI_MASTER_ROBE.get());
        pData.putInt("ChiRobe_CD", realCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.CHI_MASTER_ROBE.get(), realCd);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("ChiRobe_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.CHI_MASTER_ROBE.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            if (p.getPersistentData().getBoolean("ChiCharging")) {
                cancelSkill(p);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            if (p.getPersistentData().getBoolean("ChiCharging")) {
                cancelSkill(p);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ThrownChi orb : CHI_ORBS) {
            orb.age++;
            orb.level.sendParticles(CHI_BLUE, orb.pos.x, orb.pos.y, orb.pos.z, 2, 0.5, 0.5, 0.5, 0.0);
            orb.level.sendParticles(CHI_GREEN, orb.pos.x, orb.pos.y, orb.pos.z, 2, 0.5, 0.5, 0.5, 0.0);
            orb.level.sendParticles(CHI_BLACK, orb.pos.x, orb.pos.y, orb.pos.z, 2, 0.5, 0.5, 0.5, 0.0);
            
            Vec3 nextPos = orb.pos.add(orb.vel);

            // Range is checked against the position before this tick's move, and the orb explodes
            // where it stands.
            if (orb.distanceTraveled() >= MAX_ORB_RANGE) {
                explodeOrb(orb, orb.pos);
                CHI_ORBS.remove(orb);
                continue;
            }

            // 1. Check block collision using raycast
            net.minecraft.world.level.ClipContext context = new net.minecraft.world.level.ClipContext(
                    orb.pos, nextPos,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    orb.owner
            );
            net.minecraft.world.phys.BlockHitResult blockHit = orb.level.clip(context);
            
            boolean hitSomething = false;
            Vec3 explodeAt = nextPos;
            
            // A block hit takes priority, and the entity scan is skipped for that step.
            if (blockHit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                hitSomething = true;
                explodeAt = blockHit.getLocation();
            } else {
                // 2. Check entity collision (exclude allies)
                double hitBoxSize = 1.0 + ((orb.chargeTicks / 200.0f) * 2.0);
                net.minecraft.world.phys.AABB hitBox = new net.minecraft.world.phys.AABB(orb.pos, nextPos).inflate(hitBoxSize);
                java.util.List<net.minecraft.world.entity.LivingEntity> hits = orb.level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, hitBox,
                        e -> e.isAlive() && !isAlly(e, orb.owner)); // Filter out allies
                if (!hits.isEmpty()) {
                    hitSomething = true;
                    // The blast centres on the middle height of whichever non-ally the query lists
                    // first.
                    explodeAt = hits.get(0).position().add(0, hits.get(0).getBbHeight() * 0.5, 0);
                }
            }

            // The orb and its display advance even on a hit, but the blast uses explodeAt.
            orb.pos = nextPos;
            orb.dummy.setPos(orb.pos.x, orb.pos.y, orb.pos.z);

            if (hitSomething) {
                explodeOrb(orb, explodeAt);
                CHI_ORBS.remove(orb);
            }
        }
    }

    /**
     * Charge seconds come from integer division, e.g. 150 ticks give 7 s and tier 2 (radius 3.5),
     * and 160 ticks give 8 s and tier 3 (radius 4.5). Damage uses the level stored at cast time
     * and the owner's damage bonus at impact.
     */
    private static void explodeOrb(ThrownChi orb, Vec3 pos) {
        orb.dummy.discard();
        int chargeSeconds = orb.chargeTicks / 20;

        // Blast radius and damage tier grow with charge time: 2.5 blocks up to 6 blocks at 10 sec.
        double blastRadius; int tier;
        if (chargeSeconds < 5)       { blastRadius = 2.5; tier = 1; }
        else if (chargeSeconds < 8)  { blastRadius = 3.5; tier = 2; }
        else if (chargeSeconds < 10) { blastRadius = 4.5; tier = 3; }
        else                         { blastRadius = 6.0; tier = 4; }

        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(orb.owner);
        float blastDmg = getTierDamage(orb.effectiveLvl, tier, bonusDmg);

        // Multi-type explosion particles at hit point
        double spread = 6.0;
        orb.level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 4, spread * 0.3, spread * 0.3, spread * 0.3, 0.2);
        orb.level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 3, spread * 0.5, spread * 0.5, spread * 0.5, 0.0);
        orb.level.sendParticles(ParticleTypes.SCULK_SOUL, pos.x, pos.y, pos.z, 80, spread, spread, spread, 0.15);
        orb.level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, pos.x, pos.y, pos.z, 60, spread * 0.8, spread * 0.8, spread * 0.8, 0.1);
        orb.level.sendParticles(CHI_BLUE, pos.x, pos.y, pos.z, 80, spread, spread, spread, 0.2);
        orb.level.sendParticles(CHI_GREEN, pos.x, pos.y, pos.z, 60, spread * 0.9, spread * 0.9, spread * 0.9, 0.2);
        orb.level.sendParticles(CHI_BLACK, pos.x, pos.y, pos.z, 40, spread * 0.7, spread * 0.7, spread * 0.7, 0.15);
        orb.level.sendParticles(ParticleTypes.POOF, pos.x, pos.y, pos.z, 30, spread * 0.4, spread * 0.4, spread * 0.4, 0.3);
        orb.level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 50, spread * 0.6, spread * 0.6, spread * 0.6, 0.4);

        orb.level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WARDEN_DEATH, SoundSource.PLAYERS, 2.0f, 0.8f);
        orb.level.playSound(null, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0f, 0.6f);
        orb.level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.5f, 1.2f);

        // Inflating a zero-size box gives a cube with sides of twice the radius, so victims in the
        // corners beyond the radius are still hit.
        AABB blastBox = new AABB(pos, pos).inflate(blastRadius);
        java.util.List<net.minecraft.world.entity.LivingEntity> victims = orb.level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, blastBox,
                e -> e.isAlive() && !isAlly(e, orb.owner)); // Exclude allies in AoE

        for (net.minecraft.world.entity.LivingEntity v : victims) {
            // Resetting the invulnerability timer lets the blast land even on a target that was
            // just damaged.
            v.invulnerableTime = 0;
            v.hurt(orb.level.damageSources().playerAttack(orb.owner), blastDmg);
            // Knockback: directional away from explosion, stronger with longer charge
            Vec3 kb = v.position().subtract(pos).normalize();
            // Knockback force runs from 1.0 at 0 s to 2.5 at 10 s, and the upward push from 0.5 to
            // 1.5. Setting hurtMarked sends the new motion to clients.
            double force = 1.0 + (chargeSeconds / 10.0f) * 1.5;
            v.setDeltaMovement(v.getDeltaMovement().add(kb.x * force, 0.5 + chargeSeconds / 10.0f, kb.z * force));
            v.hurtMarked = true;
        }
    }

    /**
     * Registered only on the client distribution, so the client-only classes referenced here are
     * never loaded on a dedicated server.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class ChiMasterClientHandler {
        @SubscribeEvent
        public static void onRenderHand(net.neoforged.neoforge.client.event.RenderHandEvent event) {
            net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
            if (player != null && player.getPersistentData().getBoolean("ChiCharging")) {
                event.setCanceled(true);
            }
        }

        /**
         * Lowest priority runs this after other tooltip listeners, so the line edits below see
         * their output and come last.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.CHI_MASTER_ROBE.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            // Lines containing "Slot:" from earlier listeners are dropped before the custom slot
            // line is added, so it appears only once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float bonusDmg = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getDamageBonus(player) : 0f;
            float cdr = event.getEntity() instanceof Player cdrPlayer ? GlobalSkillDamageHelper.getArmorCdr(cdrPlayer) : 0f;
            float minDmg = getTierDamage(effectiveLvl, 1, bonusDmg);
            float maxDmg = getTierDamage(effectiveLvl, 4, bonusDmg);
            // Cooldown seconds use the same formula as the cast, e.g. level 30 gives 400 / 20 = 20
            // s, scaled by the viewer's CDR.
            float rawCdSec = (600f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            
            // Format rounding to avoid floating point weirdness like 1.2827586206896552
            float minRounded = Math.round(minDmg * 10.0f) / 10.0f;
            // A whole value such as 40.0 prints as "40", while 41.3 keeps its decimal.
            String minText = String.valueOf(minRounded).endsWith(".0") ? String.valueOf((int)minRounded) : String.valueOf(minRounded);
            
            float maxRounded = Math.round(maxDmg * 10.0f) / 10.0f;
            String maxText = String.valueOf(maxRounded).endsWith(".0") ? String.valueOf((int)maxRounded) : String.valueOf(maxRounded);
            
            float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
            
            // Bonus and CDR are shown as truncated percentages, e.g. 0.25 becomes "+25%", and are
            // omitted when zero or negative.
            String bonusText = bonusDmg > 0 ? " \u00A7a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " \u00A7a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "\u00A7r         ";

            // The icon is a private-use glyph drawn with the mod's chi_master_robe font in white.
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001")
                    .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:chi_master_robe"))
                            .withColor(16777215));
            // Replaces the name line, which is assumed to be at index 0. The name shows the raw
            // GearLevel, so an unlevelled robe reads +0 while its stats use level 1.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" \u00A7eChi Master Robe +" + lvl)));

            // The custom lines are inserted right after the name, pushing any remaining lines
            // down.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00A76Slot: \u00A7eArmor"));
            // Shows the raw gear level, not the armor amount applied in onPlayerTickPost.
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00A79Defense +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00A7fCast: Fly and Charging energy ball throw to target"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00A77DMG: " + minText + " - " + maxText + bonusText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00A77CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00A7e\u00A7lGauge Cost: 4"));
        }
    }
}
