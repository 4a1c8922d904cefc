/*
 * Runs the slime orb skill on the server. A cast spends gauge, spawns an invulnerable
 * SlimeLiquidEntity and mounts the now invisible caster on it. Each player tick then makes the
 * slime hop toward the caster's horizontal look while it is grounded, hits non-allies near each
 * hop and drags nearby enemies into a ring around it. Mode state lives in the caster's persistent
 * data under SlimeOrb keys: castSkill writes them, onPlayerTick reads and counts them down, and
 * finishMode clears them, bursting the liquid into eight mini slimes that pop nearby non-allies
 * upward. While the orb is equipped, a passive fall-damage modifier is also kept up to date, and
 * nested client classes switch the camera and rewrite the item tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.entity.SlimeLiquidEntity;
import net.mcreator.lostsagaitem.entity.SlimeMiniEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Static handlers registered on the mod's event bus; every method is static, so per-player state
 * is kept in each entity's persistent data rather than in fields.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class SlimeOrbHandler {
    /**
     * Length of the active mode in ticks; the timer is checked before it is decremented, so the
     * mode lasts 201 player ticks unless it ends early.
     */
    private static final int MODE_TICKS = 200;
    /**
     * Fallback cooldown of 600 ticks, used by finishMode only when the cached cooldown is zero or
     * below.
     */
    private static final int CD_TICKS = 600;
    /**
     * Value the jump delay is reset to after each hop; the delay counts down to zero and the hop
     * fires on the next grounded tick, so hops are at least 21 ticks apart.
     */
    private static final int JUMP_INTERVAL = 20;
    /**
     * Ticks a mini slime sits still after it first touches the ground, before it bursts.
     */
    private static final int MINI_WAIT_TICKS = 20;
    /**
     * Upper bound on a mini's lifetime; when it runs out the mini bursts even if it never landed.
     */
    private static final int MINI_LIFE_TICKS = 55;
    /**
     * Gauge spent per cast, taken only after the cooldown check passes.
     */
    private static final double GAUGE_COST = 3.0D;
    /**
     * Identifier of the passive fall-damage modifier; a fixed id lets the tick handler find,
     * compare and replace the same modifier.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slime_orb_dex");

    /**
     * All three dust colours are cycled by spawnPinkSphere, while PINK_DUST alone is also used for
     * the cast, jump and mini puffs.
     */
    private static final DustParticleOptions PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.75F), 1.3F);
    private static final DustParticleOptions SOFT_PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.65F, 0.95F), 1.05F);
    private static final DustParticleOptions PURPLE_PINK_DUST = new DustParticleOptions(new Vector3f(0.75F, 0.15F, 1.0F), 1.0F);

    /**
     * Unit horizontal directions: four axes and four normalized diagonals such as (0.707, 0,
     * 0.707). spawnMiniBurst launches one mini along each, and their count of eight sets the
     * angular spacing of the captive ring.
     */
    private static final Vec3[] EIGHT_DIRS = new Vec3[] {
        new Vec3(0.0D, 0.0D, 1.0D),
        new Vec3(0.0D, 0.0D, -1.0D),
        new Vec3(1.0D, 0.0D, 0.0D),
        new Vec3(-1.0D, 0.0D, 0.0D),
        new Vec3(1.0D, 0.0D, 1.0D).normalize(),
        new Vec3(1.0D, 0.0D, -1.0D).normalize(),
        new Vec3(-1.0D, 0.0D, 1.0D).normalize(),
        new Vec3(-1.0D, 0.0D, -1.0D).normalize()
    };

    /**
     * Energy key built from the orb's registry path plus a suffix, so it follows the item's
     * registered name; paired with maxEnergyKey.
     */
    private static String energyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.SLIME_ORB.get()).getPath() + "_energy";
    }

    private static String maxEnergyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.SLIME_ORB.get()).getPath() + "_max_energy";
    }

    /**
     * Stores the remaining mode time as a percentage: 100 of 200 ticks gives 50.0, and the max key
     * is always written as 100. A max below 1 is raised to 1 so the division is never by zero, and
     * the result is clamped to 0..100.
     */
    private static void setActiveEnergy(CompoundTag data, int remaining, int max) {
        int safeMax = Math.max(1, max);
        double energy = Math.max(0.0D, Math.min(100.0D, remaining * 100.0D / safeMax));
        data.putDouble(energyKey(), energy);
        data.putDouble(maxEnergyKey(), 100.0D);
    }

    /**
     * Removes both energy keys when the mode ends or is reset.
     */
    private static void clearActiveEnergy(CompoundTag data) {
        data.remove(energyKey());
        data.remove(maxEnergyKey());
    }

    /**
     * Reads GearLevel from the stack's custom data and clamps it to 1..30; a stack with no custom
     * data, or with no such key (read as 0), counts as level 1.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA))
            return Math.max(1, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
        return 1;
    }

    /**
     * Damage per jump hit: 2.5 at level 1, rising about 0.086 per level to 5.0 at level 30, then
     * scaled by the bonus. Level 30 with a 0.2 bonus gives 6.0.
     */
    private static float getJumpDamage(int lvl, float bonusDmg) {
        float base = 2.5F + ((Math.max(1, Math.min(30, lvl)) - 1) * 0.0862069F);
        return base * (1.0F + bonusDmg);
    }

    /**
     * Cooldown in ticks: 30 seconds at level 1, falling about 0.345 per level to 20 at level 30,
     * then cut by the reduction fraction and rounded. Level 30 with 0.25 reduction gives 20 × 20 ×
     * 0.75 = 300 ticks; a reduction of 1 gives 0, which finishMode replaces with CD_TICKS.
     */
    private static int getCdTicks(int lvl, float cdr) {
        float sec = 30.0F - ((Math.max(1, Math.min(30, lvl)) - 1) * 0.3448276F);
        return Math.round(sec * 20.0F * (1.0F - cdr));
    }

    /**
     * Decides whom the skill spares: the owner itself, players allied to the owner, tamed animals
     * the owner owns, armor stands, and entities whose persistent data names the owner. With a
     * null owner nothing is an ally, so every living entity counts as a target.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }
        // These UUID checks run for every entity type, so any entity tagged with the owner's UUID
        // under one of these three keys is spared.
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Entry point for callers holding a plain Player; anything that is not a ServerPlayer is
     * ignored.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer sp) castSkill(sp);
    }

    /**
     * Starts the mode. The guards run in this order: living server player, mode not already on, no
     * other cast in progress, orb found, cooldown at zero, then gauge paid. A cast rejected for
     * cooldown therefore costs no gauge.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (player.getPersistentData().getBoolean("SlimeOrbActive")) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_ORB.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();
            if (data.getInt("SlimeOrb_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            int effectiveLvl = getEffectiveLevel(result.stack());
            // Damage and cooldown are computed once at cast time and cached, so changes to gear or
            // bonuses during the mode do not alter this use.
            data.putFloat("SlimeOrbJumpDamage", getJumpDamage(effectiveLvl, GlobalSkillDamageHelper.getDamageBonus(player)));
            data.putInt("SlimeOrbCdCache", getCdTicks(effectiveLvl, GlobalSkillDamageHelper.getAccCdr(player)));
            data.putInt("SlimeOrbJumpCount", 0);

            ServerLevel world = player.serverLevel();
            SlimeLiquidEntity slime = new SlimeLiquidEntity(LostSagaItemModEntities.SLIME_LIQUID.get(), world);
            slime.setPos(player.getX(), player.getY(), player.getZ());
            slime.setYRot(player.getYRot());
            slime.setNoGravity(false);
            slime.setInvulnerable(true);
            slime.addTag("SlimeOrbLiquid");
            slime.getPersistentData().putUUID("SlimeOrbOwnerUUID", player.getUUID());
            slime.getPersistentData().putBoolean("SlimeOrbControlled", true);
            // The animation keys go into the slime's persistent data; doSlimeJump rewrites the
            // same three keys on every hop.
            slime.getPersistentData().putInt("SlimeAniTimer", 20);
            slime.getPersistentData().putString("animation", "slimeani");
            slime.getPersistentData().putString("SlimeAnimation", "slimeani");
            world.addFreshEntity(slime);

            // Forced riding mounts the player on the liquid; onPlayerTick ends the mode on any
            // tick the player is no longer riding it.
            player.startRiding(slime, true);
            player.setInvisible(true);

            // The active gear set is stored with 0 mapped to 1, the same mapping onPlayerTick
            // applies to both sides, so switching to another set ends the mode.
            int gearSet = data.getInt("ActiveLostSagaSlot");
            data.putBoolean("SlimeOrbActive", true);
            data.putInt("SlimeOrbTimer", MODE_TICKS);
            data.putInt("SlimeOrbMaxTimer", MODE_TICKS);
            // The first hop waits 10 ticks, which is shorter than the later JUMP_INTERVAL.
            data.putInt("SlimeOrbJumpDelay", 10);
            data.putInt("SlimeOrbLockedSet", gearSet == 0 ? 1 : gearSet);
            // This UUID is the link the tick handler, finishMode and the captive tags use to find
            // this slime.
            data.putUUID("SlimeOrbLiquidUUID", slime.getUUID());
            setActiveEnergy(data, MODE_TICKS, MODE_TICKS);
            // The item cooldown overlay is cleared while the mode is active; finishMode sets it
            // again when the cooldown starts.
            player.getCooldowns().removeCooldown(LostSagaItemModItems.SLIME_ORB.get());

            world.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.SLIME_BLOCK_PLACE,
                SoundSource.PLAYERS,
                1.3F,
                0.8F
            );
            LostSagaParticleHelper.force(world, PINK_DUST, player.getX(), player.getY() + 1.0D, player.getZ(), 35, 0.55D, 0.65D, 0.55D, 0.03D);
        });
    }

    /**
     * Lets other code end the mode early. It returns true only when a mode was running, and that
     * mode then ends with the cooldown started.
     */
    public static boolean cancelIfActive(ServerPlayer player) {
        if (player != null && player.getPersistentData().getBoolean("SlimeOrbActive")) {
            finishMode(player, true);
            return true;
        }
        return false;
    }

    /**
     * Clears leftover mode keys from saved data and dismounts the player. SlimeOrb_CD is not among
     * those keys, so a remaining cooldown survives; its item overlay is restored here because
     * resetPlayer removed it.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resetPlayer(player);
            int cd = player.getPersistentData().getInt("SlimeOrb_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SLIME_ORB.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A running mode is ended without a cooldown, so the liquid still bursts and is
            // removed before the remaining keys are cleared.
            if (player.getPersistentData().getBoolean("SlimeOrbActive")) finishMode(player, false);
            resetPlayer(player);
        }
    }

    /**
     * Clears mode keys and visual state without touching the liquid entity or SlimeOrb_CD.
     * finishMode, by contrast, bursts the liquid and may start a cooldown.
     */
    private static void resetPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean("SlimeOrbActive", false);
        data.putInt("SlimeOrbTimer", 0);
        data.remove("SlimeOrbLiquidUUID");
        data.remove("SlimeOrbLockedSet");
        data.remove("SlimeOrbJumpDelay");
        data.remove("SlimeOrbJumpCount");
        data.remove("SlimeOrbJumpDamage");
        data.remove("SlimeOrbCdCache");
        data.remove("SlimeOrbMaxTimer");
        clearActiveEnergy(data);
        player.setInvisible(false);
        player.stopRiding();
        player.getCooldowns().removeCooldown(LostSagaItemModItems.SLIME_ORB.get());
    }

    /**
     * Server tick for each player. It keeps the passive modifier in step with the equipped orb,
     * counts down SlimeOrb_CD, then drives an active mode through its exit checks, captives, hops
     * and timer.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        CompoundTag data = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_ORB.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                : 0;
            // The passive level is clamped to 0..30 and, unlike getEffectiveLevel, may be 0. Each
            // level subtracts 0.01 from the fall-damage multiplier, so level 10 gives -0.10.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double dexBonus = -0.01D * passiveLvl;
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(DEX_ID);
                // The transient modifier is replaced only when it is missing or off by more than
                // 0.001, not every tick. At level 0 it is removed and no new one is added.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001D) {
                    fallAttr.removeModifier(DEX_ID);
                    if (passiveLvl > 0)
                        fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // With no orb equipped, the passive is dropped and a running mode ends with cooldown.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
            if (data.getBoolean("SlimeOrbActive")) finishMode(player, true);
        });

        // The cooldown drops by one each player tick, whether or not the orb is equipped or the
        // mode is on.
        int cd = data.getInt("SlimeOrb_CD");
        if (cd > 0) data.putInt("SlimeOrb_CD", cd - 1);
        if (!data.getBoolean("SlimeOrbActive")) return;

        // Missing set keys read as 0 and are mapped to 1 on both sides, so a player with no set
        // value never trips this check.
        int currentSet = data.getInt("ActiveLostSagaSlot") == 0 ? 1 : data.getInt("ActiveLostSagaSlot");
        int lockedSet = data.getInt("SlimeOrbLockedSet") == 0 ? 1 : data.getInt("SlimeOrbLockedSet");
        if (currentSet != lockedSet) {
            finishMode(player, true);
            return;
        }
        // Sneaking cancels the mode by hand; like every other early end, it starts the cooldown.
        if (player.isShiftKeyDown()) {
            finishMode(player, true);
            return;
        }
        if (!data.hasUUID("SlimeOrbLiquidUUID")) {
            finishMode(player, true);
            return;
        }
        // Looks up the liquid by UUID in the player's level. If the liquid is gone, or the player
        // is no longer riding it, the mode ends in the else branch.
        Entity vehicle = player.serverLevel().getEntity(data.getUUID("SlimeOrbLiquidUUID"));
        if (vehicle instanceof SlimeLiquidEntity slime && player.isPassengerOfSameVehicle(slime)) {
            player.setInvisible(true);
            // Motion and fall distance are zeroed every tick while riding, and hurtMarked is set
            // so the zeroed velocity is sent to the client.
            player.setDeltaMovement(0.0D, 0.0D, 0.0D);
            player.fallDistance = 0.0F;
            player.hurtMarked = true;
            // Mobs within 16 blocks drop this player as a target each tick, and the slime's own
            // targeting and pathing are stopped, so only doSlimeJump moves it.
            clearMobTargets(player);
            slime.setTarget(null);
            slime.getNavigation().stop();
            tickStickyLiquid(player, slime);

            // The delay counts down to 0, and a hop then fires on the first tick the slime is on
            // or touching the ground. While the slime is airborne the delay stays at 0 and the hop
            // waits.
            int jumpDelay = data.getInt("SlimeOrbJumpDelay");
            slime.setNoGravity(false);
            if (jumpDelay > 0) {
                data.putInt("SlimeOrbJumpDelay", jumpDelay - 1);
            } else if (slime.onGround() || slime.verticalCollisionBelow) {
                doSlimeJump(player, slime);
                // A fifth hop ends the mode inside doSlimeJump, so the handler returns before
                // writing the delay key again after finishMode removed it.
                if (!data.getBoolean("SlimeOrbActive")) return;
                data.putInt("SlimeOrbJumpDelay", JUMP_INTERVAL);
            }

            // Energy is written from the timer before the decrement, and the mode ends on the tick
            // the timer reads 0.
            int timer = data.getInt("SlimeOrbTimer");
            int maxTimer = Math.max(1, data.getInt("SlimeOrbMaxTimer"));
            setActiveEnergy(data, Math.max(0, timer), maxTimer);
            if (timer <= 0) finishMode(player, true);
            else data.putInt("SlimeOrbTimer", timer - 1);
        } else {
            finishMode(player, true);
        }
    }

    /**
     * Scans a 16-block box around the player and clears only mobs whose current target is this
     * player.
     */
    private static void clearMobTargets(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        for (Mob mob : world.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0D))) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Normalized horizontal look direction. When the player looks almost straight up or down the
     * flattened vector is near zero, so it falls back to the direction given by the yaw alone.
     */
    private static Vec3 getFlatLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        if (flat.lengthSqr() < 0.001D) flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        return flat.normalize();
    }

    /**
     * One hop: bumps the jump count, launches the slime along the flat look, hits each non-ally
     * living entity near it, and ends the mode on the fifth hop.
     */
    private static void doSlimeJump(ServerPlayer player, SlimeLiquidEntity slime) {
        CompoundTag pData = player.getPersistentData();
        int jumps = pData.getInt("SlimeOrbJumpCount") + 1;
        pData.putInt("SlimeOrbJumpCount", jumps);
        ServerLevel world = player.serverLevel();
        Vec3 dir = getFlatLook(player);

        slime.getPersistentData().putInt("SlimeAniTimer", 20);
        slime.getPersistentData().putString("animation", "slimeani");
        slime.getPersistentData().putString("SlimeAnimation", "slimeani");
        slime.setYRot(player.getYRot());
        slime.setNoGravity(false);
        // Launch velocity is 0.95 horizontally along the unit look and 0.62 upward; hasImpulse and
        // hurtMarked make the new motion apply.
        slime.setDeltaMovement(dir.x * 0.95D, 0.62D, dir.z * 0.95D);
        slime.hasImpulse = true;
        slime.hurtMarked = true;

        AABB area = slime.getBoundingBox().inflate(2.25D, 1.1D, 2.25D);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            if (target.isAlive() && !isAlly(target, player) && target != slime) {
                // Clearing invulnerableTime lets the hit land even if the target was hurt moments
                // before.
                target.invulnerableTime = 0;
                // The cached damage is read with a floor of 2.5, the level 1 value; a missing key
                // reads 0 and would otherwise deal nothing.
                target.hurt(world.damageSources().playerAttack(player), Math.max(2.5F, player.getPersistentData().getFloat("SlimeOrbJumpDamage")));
                // Hit targets get 12 sticky ticks. onEntityTick clears their sticky data when
                // these run out, unless a slime has also captured them.
                target.getPersistentData().putInt("SlimeOrbStickyTicks", 12);
            }
        }

        world.playSound(
            null,
            slime.getX(),
            slime.getY(),
            slime.getZ(),
            SoundEvents.SLIME_JUMP,
            SoundSource.PLAYERS,
            1.3F,
            0.82F
        );
        LostSagaParticleHelper.force(world, PINK_DUST, slime.getX(), slime.getY() + 0.5D, slime.getZ(), 16, 0.55D, 0.15D, 0.55D, 0.02D);

        // The count reaches 5 on the fifth hop, which ends the mode with cooldown right after that
        // hop's damage.
        if (jumps >= 5) finishMode(player, true);
    }

    /**
     * Each tick, pulls non-allies inside a close box into the ring around the slime, then keeps
     * hold of targets it already captured that are inside a larger box.
     */
    private static void tickStickyLiquid(ServerPlayer player, SlimeLiquidEntity slime) {
        ServerLevel world = player.serverLevel();
        AABB stickyArea = slime.getBoundingBox().inflate(1.85D, 1.4D, 1.85D);
        List<LivingEntity> targets = world.getEntitiesOfClass(
            LivingEntity.class,
            stickyArea,
            e -> e.isAlive() && e != slime && !isAlly(e, player)
        );

        // Close targets get ring slots in scan order; slots 8 and above repeat the angles of slots
        // 0 onward, because the angle wraps after eight steps.
        int idx = 0;
        for (LivingEntity target : targets) stickTargetToSlime(player, slime, target, idx++);

        // Captured targets carry this slime's UUID and stay held while inside this 4 by 3 block
        // inflation, even after leaving the close box.
        AABB heldArea = slime.getBoundingBox().inflate(4.0D, 3.0D, 4.0D);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, heldArea)) {
            if (!target.isAlive() || target == slime || isAlly(target, player)) continue;
            if (!target.getPersistentData().hasUUID("SlimeOrbLiquidUUID")) continue;
            if (!target.getPersistentData().getUUID("SlimeOrbLiquidUUID").equals(slime.getUUID())) continue;
            // Held targets get a slot from their UUID hash modulo 8. A target inside both boxes is
            // placed twice this tick and ends at this hash slot.
            stickTargetToSlime(player, slime, target, Math.abs(target.getUUID().hashCode()) % EIGHT_DIRS.length);
        }
    }

    /**
     * Teleports the target onto a ring around the slime, freezes it, tags it with this slime and
     * its owner, and clears a mob's target and path.
     */
    private static void stickTargetToSlime(ServerPlayer player, SlimeLiquidEntity slime, LivingEntity target, int index) {
        // The slot angle is index × 45 degrees plus tickCount × 0.03 radians, so the ring turns
        // slowly; slot 2 at tick 100 sits at π/2 + 3 radians.
        double angle = index * Math.PI * 2.0D / EIGHT_DIRS.length + slime.tickCount * 0.03D;
        // The radius is 65% of the slime's width but never under 1, and the height offset is 45%
        // of its height capped at 1.35. A slime 2 wide and 2 tall gives a radius of 1.3 at 0.9 up.
        double radius = Math.max(1.0D, slime.getBbWidth() * 0.65D);
        double x = slime.getX() + Math.cos(angle) * radius;
        double y = slime.getY() + Math.min(1.35D, slime.getBbHeight() * 0.45D);
        double z = slime.getZ() + Math.sin(angle) * radius;

        target.teleportTo(x, y, z);
        target.setDeltaMovement(0.0D, 0.0D, 0.0D);
        target.hurtMarked = true;
        target.fallDistance = 0.0F;

        CompoundTag tData = target.getPersistentData();
        // These tags mark the target as held for tickStickyLiquid and let explodeLiquid find it
        // for release.
        tData.putUUID("SlimeOrbLiquidUUID", slime.getUUID());
        tData.putUUID("SlimeOrbOwnerUUID", player.getUUID());
        // Sticky ticks are refreshed to 8 on each tick the target is held.
        tData.putInt("SlimeOrbStickyTicks", 8);
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * Ends the mode: dismounts and shows the player, clears the mode keys and energy, and bursts
     * the liquid if it still exists. With startCooldown it stores the cooldown both in SlimeOrb_CD
     * and as the item overlay.
     */
    private static void finishMode(ServerPlayer player, boolean startCooldown) {
        CompoundTag data = player.getPersistentData();
        ServerLevel world = player.serverLevel();
        // The cached cooldown and the liquid UUID are read before the keys are removed below,
        // because both are needed afterwards.
        int cdTicks = data.getInt("SlimeOrbCdCache");
        Entity slime = null;
        if (data.hasUUID("SlimeOrbLiquidUUID")) slime = world.getEntity(data.getUUID("SlimeOrbLiquidUUID"));

        player.stopRiding();
        player.setInvisible(false);
        player.getCooldowns().removeCooldown(LostSagaItemModItems.SLIME_ORB.get());
        data.putBoolean("SlimeOrbActive", false);
        data.putInt("SlimeOrbTimer", 0);
        data.remove("SlimeOrbLockedSet");
        data.remove("SlimeOrbJumpDelay");
        data.remove("SlimeOrbJumpCount");
        data.remove("SlimeOrbJumpDamage");
        data.remove("SlimeOrbCdCache");
        data.remove("SlimeOrbMaxTimer");
        clearActiveEnergy(data);

        // The burst runs only if the UUID still resolves to a SlimeLiquidEntity in this level;
        // otherwise only the keys are cleared.
        if (slime instanceof SlimeLiquidEntity liquid) explodeLiquid(player, liquid);
        data.remove("SlimeOrbLiquidUUID");
        if (startCooldown) {
            // A cooldown of 0 or below, from a missing cache or from full reduction, falls back to
            // 600 ticks.
            if (cdTicks <= 0) cdTicks = CD_TICKS;
            data.putInt("SlimeOrb_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.SLIME_ORB.get(), cdTicks);
        }
    }

    /**
     * Bursts the liquid: a particle shell and sounds, then release and an outward push of its
     * captives, eight minis, and finally removal of the slime.
     */
    private static void explodeLiquid(ServerPlayer player, SlimeLiquidEntity slime) {
        ServerLevel world = player.serverLevel();
        Vec3 center = slime.position().add(0.0D, slime.getBbHeight() * 0.5D, 0.0D);
        spawnPinkSphere(world, center, 2.4D, 180);
        world.playSound(null, center.x, center.y, center.z, SoundEvents.SLIME_BLOCK_BREAK, SoundSource.PLAYERS, 1.6F, 0.55F);
        world.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8F, 1.7F);

        // Captives are gathered into a list first and released in a second pass; only entities
        // tagged with this slime's UUID are gathered.
        List<LivingEntity> stuck = new ArrayList<>();
        AABB releaseArea = slime.getBoundingBox().inflate(5.0D, 4.0D, 5.0D);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, releaseArea)) {
            if (!target.isAlive() || target == slime || isAlly(target, player)) continue;
            if (!target.getPersistentData().hasUUID("SlimeOrbLiquidUUID")) continue;
            if (!target.getPersistentData().getUUID("SlimeOrbLiquidUUID").equals(slime.getUUID())) continue;
            stuck.add(target);
        }

        for (LivingEntity target : stuck) {
            releaseStickyTarget(target);
            // The push direction is the horizontal offset from the slime. A target exactly at its
            // center uses the player's flat look instead, and the result is applied as 0.9 outward
            // and 0.22 upward.
            Vec3 dir = target.position().subtract(slime.position()).multiply(1.0D, 0.0D, 1.0D);
            if (dir.lengthSqr() < 0.001D) dir = getFlatLook(player);
            dir = dir.normalize();
            target.setDeltaMovement(dir.x * 0.9D, 0.22D, dir.z * 0.9D);
            target.hurtMarked = true;
            target.fallDistance = 0.0F;
        }
        // The minis spawn at the body center before the slime is discarded.
        spawnMiniBurst(player, center);
        slime.discard();
    }

    /**
     * Removes each capture key, so the entity is no longer held or sticky.
     */
    private static void releaseStickyTarget(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        data.remove("SlimeOrbLiquidUUID");
        data.remove("SlimeOrbOwnerUUID");
        data.remove("SlimeOrbStickyTicks");
    }

    /**
     * Spawns one mini per entry of EIGHT_DIRS at the burst center, each storing its owner,
     * lifetime, direction and an initial wait of -1.
     */
    private static void spawnMiniBurst(ServerPlayer player, Vec3 center) {
        ServerLevel world = player.serverLevel();
        for (int i = 0; i < EIGHT_DIRS.length; i++) {
            Vec3 dir = EIGHT_DIRS[i];
            SlimeMiniEntity mini = new SlimeMiniEntity(LostSagaItemModEntities.SLIME_MINI.get(), world);
            mini.setPos(center.x, center.y + 0.15D, center.z);
            mini.setNoGravity(false);
            mini.setInvulnerable(true);
            mini.addTag("SlimeOrbMini");
            mini.getPersistentData().putUUID("SlimeOrbOwnerUUID", player.getUUID());
            mini.getPersistentData().putInt("SlimeMiniLife", MINI_LIFE_TICKS);
            // A wait of -1 means the mini is still airborne; tickMini switches it to
            // MINI_WAIT_TICKS on first ground contact.
            mini.getPersistentData().putInt("SlimeMiniWait", -1);
            mini.getPersistentData().putDouble("MiniDirX", dir.x);
            mini.getPersistentData().putDouble("MiniDirZ", dir.z);
            mini.getPersistentData().putString("animation", "slimeani");
            mini.getPersistentData().putString("SlimeAnimation", "slimeani");
            mini.getPersistentData().putInt("SlimeAniTimer", 18);
            world.addFreshEntity(mini);
            // Velocity is set after the entity is added: 0.55 outward along its direction and 0.65
            // upward.
            mini.setDeltaMovement(dir.x * 0.55D, 0.65D, dir.z * 0.55D);
            mini.hasImpulse = true;
            LostSagaParticleHelper.force(world, PINK_DUST, center.x, center.y + 0.3D, center.z, 6, 0.2D, 0.2D, 0.2D, 0.04D);
        }
        world.playSound(null, center.x, center.y, center.z, SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    /**
     * Server tick for every entity: counts down sticky ticks on living entities and drives tagged
     * minis.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (entity instanceof LivingEntity living && living.getPersistentData().getInt("SlimeOrbStickyTicks") > 0) {
            int ticks = living.getPersistentData().getInt("SlimeOrbStickyTicks");
            living.getPersistentData().putInt("SlimeOrbStickyTicks", ticks - 1);
            // When the last sticky tick runs out and no slime holds the target, its capture data
            // is cleared. Held targets keep their keys until a burst releases them.
            if (ticks == 1 && !living.getPersistentData().hasUUID("SlimeOrbLiquidUUID")) releaseStickyTarget(living);
        }
        // The owner is looked up each tick and may be null if that player is not in this level, in
        // which case isAlly spares no one.
        if (entity instanceof SlimeMiniEntity mini && mini.getTags().contains("SlimeOrbMini")) tickMini(playerFromMini(mini), mini);
    }

    /**
     * Looks up the owner from the mini's stored UUID; returns null on a non-server level, when the
     * UUID is missing, or when no such player is found.
     */
    private static ServerPlayer playerFromMini(SlimeMiniEntity mini) {
        if (mini.level() instanceof ServerLevel world) {
            CompoundTag data = mini.getPersistentData();
            if (!data.hasUUID("SlimeOrbOwnerUUID")) return null;
            Player owner = world.getPlayerByUUID(data.getUUID("SlimeOrbOwnerUUID"));
            return owner instanceof ServerPlayer sp ? sp : null;
        }
        return null;
    }

    /**
     * Mini lifecycle: the lifetime counts down every tick, and while airborne the mini waits to
     * land. It then sits frozen for the wait and bursts. A mini that lands 10 ticks after spawning
     * bursts 21 ticks later, on the tick its wait reads 0.
     */
    private static void tickMini(ServerPlayer owner, SlimeMiniEntity mini) {
        ServerLevel world = (ServerLevel) mini.level();
        CompoundTag data = mini.getPersistentData();
        int life = data.getInt("SlimeMiniLife");
        // Once the lifetime runs out the mini bursts, whatever state its wait is in.
        if (life <= 0) {
            explodeMini(owner, mini);
            return;
        }
        data.putInt("SlimeMiniLife", life - 1);

        int wait = data.getInt("SlimeMiniWait");
        if (wait < 0) {
            if (mini.onGround() || mini.verticalCollisionBelow) {
                data.putInt("SlimeMiniWait", MINI_WAIT_TICKS);
                mini.setDeltaMovement(0.0D, 0.0D, 0.0D);
                mini.hurtMarked = true;
            }
        } else if (wait > 0) {
            // Motion is zeroed on each waiting tick so the mini stays in place.
            data.putInt("SlimeMiniWait", wait - 1);
            mini.setDeltaMovement(0.0D, 0.0D, 0.0D);
            mini.hurtMarked = true;
        } else {
            // A wait of exactly 0 means the landing pause is over.
            explodeMini(owner, mini);
        }
    }

    /**
     * Pops each non-ally living entity near the mini upward with a vertical speed of 1.5 to 2.0,
     * keeping its horizontal motion and clearing fall distance; no damage is dealt.
     */
    private static void explodeMini(ServerPlayer owner, SlimeMiniEntity mini) {
        // Skips a mini that has already been removed, so it cannot burst twice.
        if (mini.isRemoved()) return;
        ServerLevel world = (ServerLevel) mini.level();
        Vec3 pos = mini.position().add(0.0D, 0.35D, 0.0D);
        spawnPinkSphere(world, pos, 1.25D, 75);
        world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SLIME_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 1.65F);

        AABB area = mini.getBoundingBox().inflate(2.2D, 1.5D, 2.2D);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            if (!target.isAlive() || target == mini || isAlly(target, owner)) continue;
            double yPower = 1.5D + world.random.nextDouble() * 0.5D;
            target.setDeltaMovement(target.getDeltaMovement().x, yPower, target.getDeltaMovement().z);
            target.hurtMarked = true;
            target.fallDistance = 0.0F;
        }
        mini.discard();
    }

    /**
     * Spreads points evenly over a sphere. y runs linearly from 1 down to -1, each point sits on
     * the ring of radius sqrt(1 - y²) at that height, and colours rotate through the three dusts.
     * With a single point the divisor is floored at 1, so y is 1.
     */
    private static void spawnPinkSphere(ServerLevel world, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double y = 1.0D - (2.0D * i) / Math.max(1.0D, points - 1.0D);
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            // golden angle spacing
            double theta = i * 2.399963229728653D;
            double x = Math.cos(theta) * ring;
            double z = Math.sin(theta) * ring;
            double px = center.x + x * radius;
            double py = center.y + y * radius;
            double pz = center.z + z * radius;
            if (i % 3 == 0) LostSagaParticleHelper.force(world, PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            else if (i % 3 == 1) LostSagaParticleHelper.force(world, SOFT_PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            else LostSagaParticleHelper.force(world, PURPLE_PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Cancels all incoming damage to an active caster, to the tagged liquid and to tagged minis.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) event.setCanceled(true);
        if (event.getEntity() instanceof SlimeLiquidEntity slime && slime.getTags().contains("SlimeOrbLiquid")) event.setCanceled(true);
        if (event.getEntity() instanceof SlimeMiniEntity mini && mini.getTags().contains("SlimeOrbMini")) event.setCanceled(true);
    }

    /**
     * A melee attack during the mode is cancelled and ends the mode with cooldown.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) {
            event.setCanceled(true);
            finishMode(player, true);
        }
    }

    /**
     * Left-clicking a block is cancelled and ends the mode with cooldown, the same as an attack.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) {
            event.setCanceled(true);
            finishMode(player, true);
        }
    }

    /**
     * Item use, block use and entity interaction are only cancelled while the mode is active; they
     * do not end it.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("SlimeOrbActive")) event.setCanceled(true);
    }

    /**
     * Client camera control, kept in static fields for the local player.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlimeOrbCameraHandler {
        private static boolean wasSlimeCameraActive = false;
        private static CameraType previousCameraType = null;

        @SubscribeEvent
        public static void onClientPlayerTick(PlayerTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null) return;
            if (event.getEntity() != minecraft.player) return;
            // Active if the local player is riding any SlimeLiquidEntity, or if its client-side
            // persistent data has the flag set.
            boolean active = minecraft.player.getVehicle() instanceof SlimeLiquidEntity
                || minecraft.player.getPersistentData().getBoolean("SlimeOrbActive");
            if (active) {
                // The camera type is saved only on the first active tick, so the player's own
                // choice is the one restored later.
                if (!wasSlimeCameraActive) {
                    previousCameraType = minecraft.options.getCameraType();
                    wasSlimeCameraActive = true;
                }
                // Only first person is overridden; a third-person view the player already chose is
                // left as it is.
                if (minecraft.options.getCameraType() == CameraType.FIRST_PERSON) minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            } else if (wasSlimeCameraActive) {
                // On leaving, the saved view is restored once and the state is reset for the next
                // ride.
                if (previousCameraType != null) minecraft.options.setCameraType(previousCameraType);
                previousCameraType = null;
                wasSlimeCameraActive = false;
            }
        }
    }

    /**
     * Rewrites the orb's tooltip on the client, at lowest priority so that other listeners have
     * already added their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlimeOrbTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SLIME_ORB.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // Existing lines containing Slot: are dropped before the fixed block is inserted, so
            // the slot line appears only once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            // A one-character literal drawn in the orb's own font serves as the icon before the
            // name.
            Component iconComp = Component.literal("\uE001")
                .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:slime_orb")).withColor(0xFFFFFF));
            // The title shows the raw GearLevel, while the passive and skill lines use the clamped
            // values.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSlime Orb +" + lvl)));
            String pad = "§r         ";
            // Lines are inserted in order from index 1, just below the title.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            // Damage and cooldown use the viewing player's bonuses, or none when the tooltip has
            // no player, in the same way castSkill computes the values it caches.
            float dmg = getJumpDamage(
                effectiveLvl,
                event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F
            );
            float cdSec = getCdTicks(
                effectiveLvl,
                event.getEntity() instanceof Player p1 ? GlobalSkillDamageHelper.getAccCdr(p1) : 0.0F
            ) / 20.0F;
            // One-decimal text with .0 removed: 5.0 shows as 5 and 2.5 stays 2.5.
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", dmg).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", cdSec).replace(".0", "");
            event.getToolTip().add(i++, Component.literal("§fCast: Transform into a slime and move by jumping"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + " / HIT"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
