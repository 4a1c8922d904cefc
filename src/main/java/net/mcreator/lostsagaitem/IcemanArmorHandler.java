/*
 * Runs an equippable Iceman armor's cast skill, its level-based defense bonuses, its homing icicle
 * projectiles and its item tooltip, all driven by game events. castSkill validates the cast, sets
 * the cooldown and stores a delayed shot in the player's persistent data. onPlayerTick then keeps
 * the attribute modifiers in step with the gear level, counts the cooldown and delays down, and on
 * the final charge tick hands the stored point to executeCrystalShoot. onEntityTick steers and
 * expires the tagged projectiles, while applyIceFreezeToTarget and applyChainFreeze apply the
 * freeze effect. The nested client class rewrites the item's tooltip from the same level,
 * evolution and cooldown numbers.
 */
package net.mcreator.lostsagaitem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.entity.IcemanIceEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.gui.screens.Screen;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class IcemanArmorHandler {

    /**
     * Freeze length passed by both freeze paths to NewIcemanEffectHandler; the tooltip's "CC: 10s"
     * text is written separately and will not follow a change here.
     */
    private static final int ICE_DURATION_TICKS = 200; // 10 วินาที
    /**
     * The shot fires on the 28th player tick after the cast: 9 ticks of this delay, the last of
     * which also starts the 20-tick crystal charge.
     */
    private static final int SUMMSHOOT_DELAY_TICKS = 9;

    /**
     * Fixed ids let onPlayerTick find, compare and replace its own modifiers each tick; they are
     * added as transient, so they are rebuilt from the worn item rather than saved with the
     * player.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item","iceman_armor_def");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_armor_tough");
    private static final ResourceLocation DEF_KB_ID    = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_armor_kb");

    /**
     * Decides which entities the crystal shot skips. A null owner makes nothing an ally. Other
     * players count only through team alliance. Entity types whose registry path contains "summon"
     * but not "boss", and entities flagged IsWitchSummon, IsBugsSummon or IsLichSummon, are spared
     * no matter whose they are. OwnerUUID and SummonMasterUUID count only when they match the
     * owner.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Base cooldown falls from 500 ticks at level 1 to 300 at level 30, then cooldown reduction
     * scales it. Example: level 15 gives 500 - round(14*200/29 = 96.55) = 403; with cdr 0.2 that
     * is round(322.4) = 322 ticks.
     */
    private static int getCdTicks(int effectiveLvl, float cdr) {
        int raw = 500 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
        return Math.round(raw * (1.0f - cdr));
    }

    /**
     * Checks run in this order: already casting, armor active, own cooldown, then the gauge. The 3
     * gauge points are spent only once the earlier checks pass, and a failed spend stops the cast
     * with nothing changed.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();

            if (pData.getInt("IcemanArmor_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            int lvl = 0;
            int evo = 0;
            // Without custom data the level stays 0, which becomes effective level 1, and
            // evolution stays 0.
            if (result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
                CompoundTag nbt = result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();
                lvl = nbt.getInt("GearLevel");
                evo = nbt.getInt("EvolutionLevel");
            }
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            int cdTicks = getCdTicks(effectiveLvl, cdr);

            // Invoked by reflection, and any failure is swallowed, so the rest of the cast still
            // runs even if that procedure class cannot be loaded or called.
            playLsSummShoot(player);

            ServerLevel world = (ServerLevel) player.level();
            double maxDist = 15.0;
            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.scale(maxDist));
            // Traces up to 15 blocks along the view against block colliders, ignoring fluids. On a
            // miss the crystal sits at the full 15 blocks.
            HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 spawnPos = end;
            
            // Pulls the point back half a block toward the player so the crystal is not placed
            // inside the block it hit; a wall 6 blocks away gives a spawn point 5.5 blocks away.
            if (blockHit.getType() != HitResult.Type.MISS) {
                spawnPos = blockHit.getLocation().subtract(look.scale(0.5));
            }

            // These keys carry the cast into onPlayerTick. The point and evolution are fixed here,
            // so the shot happens where the player aimed even if they move or change gear during
            // the delay.
            pData.putInt("Iceman_SummShootDelay", SUMMSHOOT_DELAY_TICKS);
            pData.putDouble("Iceman_CX", spawnPos.x);
            pData.putDouble("Iceman_CY", spawnPos.y);
            pData.putDouble("Iceman_CZ", spawnPos.z);
            pData.putInt("Iceman_LvlCache", effectiveLvl);
            pData.putInt("Iceman_EvoCache", evo);
            pData.putInt("IcemanArmor_CD", cdTicks);

            // Shows the same countdown on the item; IcemanArmor_CD is the value castSkill actually
            // checks.
            player.getCooldowns().addCooldown(LostSagaItemModItems.ICEMAN_ARMOR.get(), cdTicks);
        });
    }

    private static void playLsSummShoot(ServerPlayer player) {
        try {
            Class<?> clazz = Class.forName("net.mcreator.lostsagaitem.procedures.LssummshootProcedure");
            java.lang.reflect.Method method = clazz.getMethod("execute", net.minecraft.world.entity.Entity.class);
            method.invoke(null, player);
        } catch (Throwable ignored) {}
    }

    /**
     * Re-applies the remaining persistent cooldown on login, so the item's cooldown display
     * matches the counter stored in persistent data.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("IcemanArmor_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.ICEMAN_ARMOR.get(), cd);
            }
        }
    }

    /**
     * Each tick runs, in order, the modifier sync, the cooldown countdown, the cast delay and the
     * crystal charge. This order lets the tick that ends the delay also start the charge.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_ARMOR.get()).ifPresentOrElse(r -> {
            // Level bonuses grow linearly from zero at level 1. Level 11 gives +3.34 armor, +1.67
            // toughness and +0.10 knockback resistance.
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) 
                      ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            int effectiveLvl = Math.max(1, lvl);

            double armorBonus = (effectiveLvl - 1) * 0.334;
            double toughBonus = (effectiveLvl - 1) * 0.167;
            double kbBonus = (effectiveLvl - 1) * 0.01;

            if (armorAttr != null) {
                // The modifier is replaced only when it is missing or off by more than 0.001. At
                // level 1 it is removed and not re-added, since the bonus is zero.
                if (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                if (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                if (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(DEF_KB_ID);
                    if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
        });

        // The cooldown counts down every server tick whether or not the armor is worn.
        int cd = pData.getInt("IcemanArmor_CD");
        if (cd > 0) pData.putInt("IcemanArmor_CD", cd - 1);

        int summDelay = pData.getInt("Iceman_SummShootDelay");
        if (summDelay > 0) {
            pData.putInt("Iceman_SummShootDelay", summDelay - 1);
            // True on the tick the delay goes from 1 to 0. That tick starts the 20-tick charge,
            // and the charge block below runs in the same tick.
            if (summDelay == 1) {
                pData.putInt("Iceman_CrystalDelay", 20); 
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.0F, 0.5F);
            }
        }

        int crystalDelay = pData.getInt("Iceman_CrystalDelay");
        if (crystalDelay > 0) {
            ServerLevel world = (ServerLevel) player.level();
            double cX = pData.getDouble("Iceman_CX");
            double cY = pData.getDouble("Iceman_CY");
            double cZ = pData.getDouble("Iceman_CZ");
            
            DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.5f, 0.8f, 1.0f), 1.0f);
            DustParticleOptions whiteDust = new DustParticleOptions(new Vector3f(0.9f, 0.9f, 1.0f), 0.8f);
            // The particle cube shrinks linearly as the charge runs out: radius 1.5 at 20 ticks
            // left, 0.75 at 10, 0.075 at 1. Each tick draws 8 random points with three particles
            // apiece.
            double radius = 1.5 * (crystalDelay / 20.0);

            for (int i = 0; i < 8; i++) {
                double ox = (world.random.nextDouble() - 0.5) * (radius * 2);
                double oy = (world.random.nextDouble() - 0.5) * (radius * 2);
                double oz = (world.random.nextDouble() - 0.5) * (radius * 2);
                LostSagaParticleHelper.force(world, iceDust, cX + ox, cY + oy, cZ + oz, 1, 0, 0, 0, 0.0);
                LostSagaParticleHelper.force(world, whiteDust, cX + ox, cY + oy, cZ + oz, 1, 0, 0, 0, 0.0);
                LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, cX + ox, cY + oy, cZ + oz, 1, 0, 0, 0, 0.05);
            }

            pData.putInt("Iceman_CrystalDelay", crystalDelay - 1);
            
            // Fires on the tick the counter reaches zero, at the stored cast point rather than the
            // player's current position.
            if (crystalDelay - 1 <= 0) {
                int evo = pData.getInt("Iceman_EvoCache");
                executeCrystalShoot(world, player, new Vec3(cX, cY, cZ), evo);
                
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, cX, cY, cZ, 2, 0.5, 0.5, 0.5, 0);
                world.playSound(null, cX, cY, cZ, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0F, 0.8F);
            }
        }
    }

   
    /**
     * Evolution 1 and above doubles the scan half-width and the flight range to 30 blocks;
     * evolution 2 and above doubles the icicle count to 10. Candidates must be alive, not allies
     * and not already under the NEW_ICEMAN effect. A shuffle picks a random subset, with one
     * homing icicle per target. With no candidates, the icicles fan out flat and evenly spaced
     * instead: 72 degrees apart for 5, or 36 degrees for 10.
     */
    private static void executeCrystalShoot(ServerLevel world, ServerPlayer player, Vec3 spawnPos, int evo) {
        double scanRadius = (evo >= 1) ? 30.0 : 15.0;
        int maxIcicles = (evo >= 2) ? 10 : 5;

        AABB scanBox = new AABB(spawnPos.x - scanRadius, spawnPos.y - scanRadius, spawnPos.z - scanRadius,
                                spawnPos.x + scanRadius, spawnPos.y + scanRadius, spawnPos.z + scanRadius);

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, scanBox, 
            e -> e.isAlive() && !isAlly(e, player) && !e.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));

        if (!targets.isEmpty()) {
            Collections.shuffle(targets);
            int maxTargets = Math.min(targets.size(), maxIcicles);
            for (int i = 0; i < maxTargets; i++) {
                LivingEntity target = targets.get(i);
                spawnIcicleAutoAim(world, player, spawnPos, target, scanRadius);
            }
        } else {
            for (int i = 0; i < maxIcicles; i++) {
                double angle = (360.0 / maxIcicles) * i;
                double rad = Math.toRadians(angle);
                Vec3 dir = new Vec3(Math.cos(rad), 0, Math.sin(rad)).normalize();
                spawnIcicleStraight(world, player, spawnPos, dir, scanRadius);
            }
        }
    }

    /**
     * Aims at the target's mid-height and stores the target UUID, so onEntityTick keeps steering
     * toward it. The IceCrystalProjectile tag and MaxFlightRange make onEntityTick enforce the
     * range and lifetime.
     */
    private static void spawnIcicleAutoAim(ServerLevel world, ServerPlayer player, Vec3 pos, LivingEntity target, double maxRange) {
        IcemanIceEntity icicle = new IcemanIceEntity(LostSagaItemModEntities.ICEMAN_ICE.get(), world);
        icicle.setPos(pos.x, pos.y, pos.z);
        Vec3 dir = target.position().add(0, target.getBbHeight()/2.0, 0).subtract(pos).normalize();
        icicle.shoot(dir.x, dir.y, dir.z, 1.5f, 0f);
        icicle.setOwner(player);
        icicle.setSilent(true);
        icicle.setCritArrow(false);
        icicle.setBaseDamage(0.0); 
        icicle.setNoGravity(true);
        icicle.addTag("IceCrystalProjectile");
        icicle.getPersistentData().putDouble("MaxFlightRange", maxRange);
        icicle.getPersistentData().putUUID("AutoAimTarget", target.getUUID());
        world.addFreshEntity(icicle);
        world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    /**
     * Same setup as the homing icicle but without AutoAimTarget, so with gravity off it keeps the
     * given direction until onEntityTick discards it.
     */
    private static void spawnIcicleStraight(ServerLevel world, ServerPlayer player, Vec3 pos, Vec3 dir, double maxRange) {
        IcemanIceEntity icicle = new IcemanIceEntity(LostSagaItemModEntities.ICEMAN_ICE.get(), world);
        icicle.setPos(pos.x, pos.y, pos.z);
        icicle.shoot(dir.x, dir.y, dir.z, 1.5f, 0f);
        icicle.setOwner(player);
        icicle.setSilent(true);
        icicle.setCritArrow(false);
        icicle.setBaseDamage(0.0);
        icicle.setNoGravity(true);
        icicle.addTag("IceCrystalProjectile");
        icicle.getPersistentData().putDouble("MaxFlightRange", maxRange);
        world.addFreshEntity(icicle);
        world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    /**
     * Applies the standard freeze with evolution 0, level 1 and no caster, whatever the source,
     * and only on the server side to a living victim.
     */
    public static void applyChainFreeze(LivingEntity victim, float expDmg) {
        if (!victim.isAlive() || victim.level().isClientSide()) return;
        NewIcemanEffectHandler.applyNewIceman(victim, ICE_DURATION_TICKS, 0, null, 1);
    }

    /**
     * A victim hit by shrapnel only gets Slowness II for 3 seconds instead of the freeze. Shrapnel
     * counts if ShrapnelHitTick equals this tick or the previous one, or if any
     * IceShrapnelProjectile-tagged entity is within 2.5 blocks of the victim's box. The nearby
     * check can therefore downgrade a crystal hit as well. Otherwise the owner's worn armor
     * supplies evolution and level. An owner that is not a server player, or has no active armor,
     * falls back to evolution 0 and level 1.
     */
    public static void applyIceFreezeToTarget(LivingEntity victim, Entity owner) {
        if (!victim.isAlive() || victim.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) victim.level();

        boolean hitByShrapnel = false;
        if (victim.getPersistentData().getInt("ShrapnelHitTick") == victim.tickCount || 
            victim.getPersistentData().getInt("ShrapnelHitTick") == victim.tickCount - 1) {
            hitByShrapnel = true;
        } else {
            List<Entity> projectiles = world.getEntitiesOfClass(Entity.class, victim.getBoundingBox().inflate(2.5), e -> e.getTags().contains("IceShrapnelProjectile"));
            for (Entity proj : projectiles) {
                hitByShrapnel = true;
                break;
            }
        }

        if (hitByShrapnel) {
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true));
            return;
        }

        int evo = 0;
        int level = 1;
        java.util.UUID casterUUID = null;

        if (owner instanceof ServerPlayer sPlayer) {
            casterUUID = sPlayer.getUUID();
            Optional<SlotResult> found = LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.ICEMAN_ARMOR.get());
            if (found.isPresent() && found.get().stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
                CompoundTag nbt = found.get().stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();
                evo = nbt.getInt("EvolutionLevel");
                level = Math.max(1, nbt.getInt("GearLevel"));
            }
        }

        NewIcemanEffectHandler.applyNewIceman(victim, ICE_DURATION_TICKS, evo, casterUUID, level);
    }

    /**
     * Handles every crystal and shrapnel projectile on the server side. The first tick records the
     * start point; later ticks discard the projectile once its straight-line distance passes the
     * range or it has lived more than 60 ticks.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity.getTags().contains("IceCrystalProjectile") || entity.getTags().contains("IceShrapnelProjectile")) {
            CompoundTag data = entity.getPersistentData();
            if (!data.contains("StartX")) {
                data.putDouble("StartX", entity.getX());
                data.putDouble("StartY", entity.getY());
                data.putDouble("StartZ", entity.getZ());
            }

            int life = data.getInt("IceLifeTick");
            // Projectiles without MaxFlightRange, such as shrapnel spawned elsewhere, fall back to
            // 15 blocks.
            double maxDist = data.contains("MaxFlightRange") ? data.getDouble("MaxFlightRange") : 15.0;
            double dX = entity.getX() - data.getDouble("StartX");
            double dY = entity.getY() - data.getDouble("StartY");
            double dZ = entity.getZ() - data.getDouble("StartZ");
            
            // Compares squared distances to avoid a square root: a 15-block range allows up to
            // 225.
            if ((dX * dX + dY * dY + dZ * dZ) > (maxDist * maxDist) || life > 60) {
                ((ServerLevel) entity.level()).sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY(), entity.getZ(), 5, 0.2, 0.2, 0.2, 0.05);
                entity.discard();
                return;
            }
            data.putInt("IceLifeTick", life + 1);

            // Homing resets the velocity each tick to 1.5 blocks per tick toward the target's
            // mid-height. If the target is gone or dead, the last velocity is left unchanged, so
            // the icicle flies straight on.
            if (data.contains("AutoAimTarget")) {
                Entity target = ((ServerLevel) entity.level()).getEntity(data.getUUID("AutoAimTarget"));
                if (target instanceof LivingEntity le && le.isAlive()) {
                    Vec3 targetPos = le.position().add(0, le.getBbHeight()/2.0, 0);
                    Vec3 dir = targetPos.subtract(entity.position()).normalize();
                    entity.setDeltaMovement(dir.x * 1.5, dir.y * 1.5, dir.z * 1.5);
                }
            }
        }
    }

    /**
     * Rebuilds the armor's tooltip on the client. Running at LOWEST priority lets it see and
     * overwrite lines added by earlier listeners.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IcemanTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ICEMAN_ARMOR.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) 
                              ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Drops any existing "Slot:" line before this handler inserts its own at index 1, so
            // the line is not shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Cooldown reduction comes from the viewing player when there is one, otherwise none,
            // so the displayed cooldown follows the same formula as castSkill.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
            int cdTicks = getCdTicks(effectiveLvl, cdr);
            float cdSec = cdTicks / 20.0f;
            // Rounds to one decimal and drops a trailing ".0": 322 ticks shows "16.1", and 500
            // ticks shows "25".
            float cdRounded = Math.round(cdSec * 10.0f) / 10.0f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
            // Adds the reduction in green as a whole percentage; cdr 0.2 appends "(-20%)".
            String cdrText = cdr > 0f ? " \u00A7a(-" + (int) (cdr * 100) + "%)" : "";

            float dmg = NewIcemanEffectHandler.getBreakDamageForLevel(effectiveLvl);
            String dmgText = String.valueOf(Math.round(dmg * 10.0f) / 10.0f).endsWith(".0")
                    ? String.valueOf((int) (Math.round(dmg * 10.0f) / 10.0f))
                    : String.valueOf(Math.round(dmg * 10.0f) / 10.0f);

            // The padding resets formatting and then indents the detail lines to sit under the
            // icon. The icon is a single private-use character drawn with the mod's iceman_armor
            // font.
            String pad = "\u00A7r         ";
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:iceman_armor")).withColor(0xFFFFFF));
            
            if (evo > 0) {
                // Any evolution of 3 or more displays as III.
                String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7dIceman Armor +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7eIceman Armor +" + lvl)));
            }

            event.getToolTip().add(1, Component.literal(pad + "\u00A76Slot: \u00A7eArmor"));
            // Shows the raw gear level as the defense figure, not the armor bonus that
            // onPlayerTick applies.
            event.getToolTip().add(2, Component.literal(pad + "\u00A79Defense +" + lvl));
            event.getToolTip().add(3, Component.literal(pad));

            int i = 4;
            event.getToolTip().add(i++, Component.literal("\u00A7fCast: Shoot ice auto aim and absolute freeze target"));
            event.getToolTip().add(i++, Component.literal(" \u00A77DMG: " + dmgText));
            event.getToolTip().add(i++, Component.literal(" \u00A77CC: 10s"));
            event.getToolTip().add(i++, Component.literal(" \u00A77CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));

            // The Shift state is read each time the tooltip is built, so the evolution details
            // appear while the key is held.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("\u00A78[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("\u00A77Evo I  : Increase scan aim sight"));
                event.getToolTip().add(i++, Component.literal("\u00A77Evo II : Increase max target"));
                event.getToolTip().add(i++, Component.literal("\u00A77Evo III: Spread small Icicle shards"));
            } else {
                event.getToolTip().add(i++, Component.literal("\u00A78[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
