/*
 * Runs the server side of a charm status effect, under which a living entity that carries the
 * NEW_KAITO effect and a stored master UUID serves that master player. applyKaitoCharm,
 * effect-added events and a per-tick hook all lead into startOrMaintainCharm. That method marks
 * the entity charmed, broadcasts a leash packet to clients, steers mobs toward the master's foes
 * or back to the master, and pulls charmed players back when they stray. clearKaitoCharm undoes
 * this when the effect ends or is removed, or when the master is gone, and a clearing flag guards
 * it. Attack and damage events cancel hits within one master's group, and a master wearing the hat
 * can send charmed mobs and charmed players' cameras at whatever they strike.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.NewKaitoCameraSnapPayload;
import net.mcreator.lostsagaitem.network.NewKaitoLeashSyncPayload;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class NewKaitoEffectHandler {
    /**
     * Persistent-data flag that startOrMaintainCharm sets once it has accepted the charm and
     * clearKaitoCharm removes; getKaitoMasterUUID requires it along with TAG_MASTER.
     */
    private static final String TAG_CHARMED = "NewKaitoCharmed";

    /**
     * UUID of the controlling player, written by applyKaitoCharm before the effect is added so
     * startOrMaintainCharm can find it.
     */
    private static final String TAG_MASTER = "NewKaitoMaster";

    /**
     * Re-entry guard, true only while clearKaitoCharm runs; every maintenance path returns early
     * while it is set.
     */
    private static final String TAG_CLEARING = "NewKaitoClearing";

    /**
     * The maintenance methods compare squared distances against literals; 144.0 there is this
     * value squared (12 × 12).
     */
    private static final double MAX_LEASH_DISTANCE = 12.0D;

    /**
     * Matches the 16.0 squared threshold (4 × 4) inside which a charmed mob stops walking toward
     * its master.
     */
    private static final double FOLLOW_DISTANCE = 4.0D;

    /**
     * Used to inflate the master's box in commandCharmedMobs; the 4096.0 chase limit is this value
     * squared.
     */
    private static final double TARGET_SEARCH_RANGE = 64.0D;

    /**
     * Counts the effect or the persisted flag, so an entity that has lost the effect still reads
     * as charmed until the next tick clears it.
     */
    public static boolean isKaitoCharmed(LivingEntity entity) {
        return (entity != null && (entity.hasEffect(LostSagaItemModMobEffects.NEW_KAITO) || entity.getPersistentData()
                .getBoolean(TAG_CHARMED)));
    }

    /**
     * Rejects client side, dead targets, non-positive durations and a null master, then records
     * the master, adds the effect and runs setup directly rather than waiting for the next tick.
     */
    public static void applyKaitoCharm(LivingEntity target, int durationTicks, UUID masterUUID) {
        if (target == null || !target.isAlive() || target.level().isClientSide())
            return;
        if (durationTicks <= 0 || masterUUID == null)
            return;
        CompoundTag data = target.getPersistentData();
        // Switching to another master first sends the leash-off packet for the old master; the
        // clear also removes TAG_MASTER, so the new UUID goes into a clean tag.
        if (data.hasUUID(TAG_MASTER) && !masterUUID.equals(data.getUUID(TAG_MASTER)))
            clearKaitoCharm(target);
        data.putUUID(TAG_MASTER, masterUUID);
        // Amplifier 0, with no particles and no icon.
        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_KAITO, durationTicks, 0, false, false, false));
        startOrMaintainCharm(target);
    }

    /**
     * Idempotent and called every tick while the effect lasts. Checks run in order: clearing
     * guard, effect present, master known, first-time setup, then master lookup and steering.
     */
    public static void startOrMaintainCharm(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide())
            return;
        CompoundTag data = entity.getPersistentData();
        if (data.getBoolean(TAG_CLEARING))
            return;
        // The effect is gone but the flag remains, so the charm is released here instead of
        // waiting for an expiry event.
        if (!entity.hasEffect(LostSagaItemModMobEffects.NEW_KAITO)) {
            if (data.getBoolean(TAG_CHARMED))
                clearKaitoCharm(entity);
            return;
        }
        // Without a master the charm cannot be resolved, so both the tags and the effect go; the
        // removal event re-enters clearKaitoCharm, which finds no master and sends nothing.
        if (!data.hasUUID(TAG_MASTER)) {
            clearKaitoCharm(entity);
            entity.removeEffect(LostSagaItemModMobEffects.NEW_KAITO);
            return;
        }
        UUID masterUUID = data.getUUID(TAG_MASTER);
        // The leash-on packet goes out only on the false-to-true change of the flag, once per
        // charm rather than once per tick.
        if (!data.getBoolean(TAG_CHARMED)) {
            data.putBoolean(TAG_CHARMED, true);
            PacketDistributor.sendToAllPlayers(new NewKaitoLeashSyncPayload(entity.getUUID(), masterUUID, true), new CustomPacketPayload[0]);
        }
        if (entity.level() instanceof ServerLevel) {
            ServerLevel world = (ServerLevel)entity.level();
            // getEntity only finds entities loaded in this level, so a master who is in another
            // dimension or has logged out falls through to the release below.
            Entity rawMaster = world.getEntity(masterUUID);
            if (rawMaster instanceof Player) {
                Player master = (Player)rawMaster;
                if (!master.isAlive()) {
                    clearKaitoCharm(entity);
                    return;
                }
                // Entities that are neither Mob nor ServerPlayer keep the charm but are not
                // steered.
                if (entity instanceof Mob) {
                    Mob mob = (Mob)entity;
                    maintainCharmedMob(world, mob, master);
                } else if (entity instanceof ServerPlayer) {
                    ServerPlayer player = (ServerPlayer)entity;
                    maintainCharmedPlayer(player, master);
                }
                return;
            }
            // Master is gone or not a player: release the charm
            clearKaitoCharm(entity);
        }
    }

    /**
     * Sends the leash-off packet before removing TAG_MASTER, because the packet needs that UUID.
     * The effect itself is left alone; if it is still active, the next tick's startOrMaintainCharm
     * finds no master and removes it.
     */
    private static void clearKaitoCharm(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide())
            return;
        CompoundTag data = entity.getPersistentData();
        if (data.getBoolean(TAG_CLEARING))
            return;
        // Guard flag prevents re-entry from effect removal events fired while clearing
        data.putBoolean(TAG_CLEARING, true);
        if (data.hasUUID(TAG_MASTER))
            PacketDistributor.sendToAllPlayers(new NewKaitoLeashSyncPayload(entity.getUUID(), data.getUUID(TAG_MASTER), false), new CustomPacketPayload[0]);
        data.remove(TAG_CHARMED);
        data.remove(TAG_MASTER);
        // Mobs drop their chosen target, revenge target and path so they stop pursuing foes picked
        // while charmed.
        if (entity instanceof Mob) {
            Mob mob = (Mob)entity;
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }
        data.remove(TAG_CLEARING);
    }

    /**
     * For a charmed player the only control is a pull-back: beyond 12 blocks (144 squared) the
     * player is moved to one block east and south of the master, and hurtMarked flags the move for
     * sync to clients.
     */
    private static void maintainCharmedPlayer(ServerPlayer player, Player master) {
        if (player.getId() == master.getId())
            return;
        if (player.distanceToSqr(master) > 144.0D) {
            player.teleportTo(master.getX() + 1.0D, master.getY(), master.getZ() + 1.0D);
            player.hurtMarked = true;
        }
    }

    /**
     * Target priority: drop an invalid current target, then take whoever last hurt the master,
     * else whoever the master last hurt. With no target, the mob teleports beyond 12 blocks, walks
     * at speed 1.2 beyond 4 blocks, and otherwise stops. Example: a mob 10 blocks away with no
     * target has a squared distance of 100, which is over 16 and not over 144, so it walks.
     */
    private static void maintainCharmedMob(ServerLevel world, Mob mob, Player master) {
        if (mob.getId() == master.getId())
            return;
        LivingEntity currentTarget = mob.getTarget();
        if (isInvalidKaitoTarget(currentTarget, master.getUUID())) {
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
            currentTarget = null;
        }
        // Prefer whoever hurt the master, then whoever the master last hurt
        LivingEntity protectTarget = master.getLastHurtByMob();
        LivingEntity attackTarget = master.getLastHurtMob();
        if (!isInvalidKaitoTarget(protectTarget, master.getUUID())) {
            mob.setTarget(protectTarget);
            currentTarget = protectTarget;
        } else if (!isInvalidKaitoTarget(attackTarget, master.getUUID())) {
            mob.setTarget(attackTarget);
            currentTarget = attackTarget;
        }
        if (currentTarget != null && currentTarget.isAlive()) {
            // Beyond 64 blocks (4096 squared) the target is dropped for this tick and the mob
            // neither chases nor returns.
            if (mob.distanceToSqr(currentTarget) > 4096.0D) {
                mob.setTarget(null);
                mob.getNavigation().stop();
                return;
            }
            mob.getNavigation().moveTo(currentTarget, 1.25D);
            return;
        }
        double distToMaster = mob.distanceToSqr(master);
        if (distToMaster > 144.0D) {
            mob.teleportTo(master.getX() + 1.0D, master.getY(), master.getZ() + 1.0D);
            mob.hurtMarked = true;
            mob.getNavigation().stop();
            return;
        }
        if (distToMaster > 16.0D) {
            mob.getNavigation().moveTo(master, 1.2D);
        } else {
            mob.getNavigation().stop();
        }
    }

    /**
     * Null, dead, the master itself, or anyone in the master's group is never a valid target.
     */
    private static boolean isInvalidKaitoTarget(LivingEntity target, UUID masterUUID) {
        if (target == null || !target.isAlive())
            return true;
        if (target.getUUID().equals(masterUUID))
            return true;
        if (belongsToKaitoGroup(target, masterUUID))
            return true;
        return false;
    }

    /**
     * Needs both the flag and the UUID, so an entity whose master has been written but whose flag
     * is not yet set reports no master.
     */
    private static UUID getKaitoMasterUUID(Entity entity) {
        if (!(entity instanceof LivingEntity))
            return null;
        LivingEntity living = (LivingEntity)entity;
        CompoundTag data = living.getPersistentData();
        if (data.hasUUID(TAG_MASTER) && data.getBoolean(TAG_CHARMED))
            return data.getUUID(TAG_MASTER);
        return null;
    }

    /**
     * Checks in order: the master itself, an entity charmed by the same master, a tamed pet owned
     * by the master, then several owner keys in persistent data. Registry paths containing
     * "summon" but not "boss" are checked first, so "skeleton_summon" qualifies and "summon_boss"
     * does not. Any entity whose OwnerUUID, SummonMasterUUID or Master key equals the master also
     * counts.
     */
    private static boolean belongsToKaitoGroup(Entity entity, UUID masterUUID) {
        if (entity == null || masterUUID == null)
            return false;
        if (entity.getUUID().equals(masterUUID))
            return true;
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entity;
            UUID charmMaster = getKaitoMasterUUID(living);
            if (masterUUID.equals(charmMaster))
                return true;
        }
        if (entity instanceof TamableAnimal) {
            TamableAnimal tamable = (TamableAnimal)entity;
            if (tamable.getOwnerUUID() != null && tamable.getOwnerUUID().equals(masterUUID))
                return true;
        }
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        CompoundTag data = entity.getPersistentData();
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(masterUUID))
                return true;
            if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(masterUUID))
                return true;
        }
        if (data.getBoolean("IsWitchSummon") && data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(masterUUID))
            return true;
        if (data.getBoolean("IsBugsSummon") && data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(masterUUID))
            return true;
        if (data.getBoolean("IsLichSummon") && data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID")
                .equals(masterUUID))
            return true;
        if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(masterUUID))
            return true;
        if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(masterUUID))
            return true;
        return (data.hasUUID("Master") && data.getUUID("Master").equals(masterUUID));
    }

    // True when both entities are on the same side of a charm (master, charmed entities or their summons)
    private static boolean isProtectedKaitoPair(Entity victim, Entity attacker) {
        if (victim == null || attacker == null)
            return false;
        UUID victimMaster = getKaitoMasterUUID(victim);
        UUID attackerMaster = getKaitoMasterUUID(attacker);
        // Checked in both directions. Example: a zombie charmed by P is the victim and P is the
        // attacker, so victimMaster is P and belongsToKaitoGroup(P, P) is true.
        if (victimMaster != null && belongsToKaitoGroup(attacker, victimMaster))
            return true;
        if (attackerMaster != null && belongsToKaitoGroup(victim, attackerMaster))
            return true;
        // Two entities charmed by the same master also protect each other.
        return (victimMaster != null && attackerMaster != null && victimMaster.equals(attackerMaster));
    }

    /**
     * Only mobs whose TAG_MASTER equals this master are sent; a target inside the master's group
     * is rejected before the search.
     */
    private static void commandCharmedMobs(ServerLevel world, Player master, LivingEntity target) {
        if (world == null || master == null || target == null || !target.isAlive())
            return;
        if (isInvalidKaitoTarget(target, master.getUUID()))
            return;
        AABB area = master.getBoundingBox().inflate(TARGET_SEARCH_RANGE);
        // The box extends 64 blocks beyond the master's bounding box on every side.
        for (Mob mob : world.getEntitiesOfClass(Mob.class, area, e -> (e.isAlive() && isKaitoCharmed(e)))) {
            CompoundTag data = mob.getPersistentData();
            if (data.hasUUID(TAG_MASTER) && data.getUUID(TAG_MASTER).equals(master.getUUID())) {
                mob.setTarget(target);
                mob.getNavigation().moveTo(target, 1.25D);
            }
        }
    }

    /**
     * Only players in the master's own level are scanned. The packet carries the target's network
     * id, not its UUID.
     */
    private static void snapCharmedPlayersToTarget(ServerLevel world, Player master, Entity target) {
        if (world == null || master == null || target == null)
            return;
        for (ServerPlayer player : world.players()) {
            if (player.getId() == master.getId())
                continue;
            CompoundTag data = player.getPersistentData();
            if (!data.hasUUID(TAG_MASTER))
                continue;
            if (!data.getUUID(TAG_MASTER).equals(master.getUUID()))
                continue;
            if (!isKaitoCharmed(player))
                continue;
            PacketDistributor.sendToPlayer(player, new NewKaitoCameraSnapPayload(target.getId()), new CustomPacketPayload[0]);
        }
    }

    /**
     * Runs after each server tick of every living entity, so the charm is cleared or maintained
     * even when no effect event fires.
     */
    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity))
            return;
        LivingEntity living = (LivingEntity)event.getEntity();
        if (living.level().isClientSide())
            return;
        CompoundTag data = living.getPersistentData();
        if (data.getBoolean(TAG_CLEARING))
            return;
        if (data.getBoolean(TAG_CHARMED) && !living.hasEffect(LostSagaItemModMobEffects.NEW_KAITO)) {
            clearKaitoCharm(living);
            return;
        }
        if (living.hasEffect(LostSagaItemModMobEffects.NEW_KAITO))
            startOrMaintainCharm(living);
    }

    /**
     * Starts the charm as soon as the effect lands, whatever code added it.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide())
            return;
        if (event.getEffectInstance() == null)
            return;
        if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_KAITO))
            startOrMaintainCharm(event.getEntity());
    }

    /**
     * Expiry and removal both release the charm; the guard skips the call when clearing is already
     * in progress.
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide())
            return;
        if (event.getEffectInstance() == null)
            return;
        if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_KAITO))
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING))
                clearKaitoCharm(event.getEntity());
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide())
            return;
        if (event.getEffect().equals(LostSagaItemModMobEffects.NEW_KAITO))
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING))
                clearKaitoCharm(event.getEntity());
    }

    /**
     * Runs at HIGHEST priority so hits within a group are cancelled before other listeners act. A
     * cancelled hit returns before any command is given.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKaitoAttack(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        Entity target = event.getTarget();
        if (isProtectedKaitoPair(target, attacker)) {
            event.setCanceled(true);
            return;
        }
        if (attacker instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer)attacker;
            if (serverPlayer.level() instanceof ServerLevel) {
                ServerLevel world = (ServerLevel)serverPlayer.level();
                if (!canUseKaitoCommand(serverPlayer))
                    return;
                if (target instanceof LivingEntity) {
                    LivingEntity livingTarget = (LivingEntity)target;
                    // Glowing lasts 40 ticks (2 seconds at 20 ticks per second) and shows its icon
                    // but no particles.
                    livingTarget.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false, true));
                    commandCharmedMobs(world, serverPlayer, livingTarget);
                }
                snapCharmedPlayersToTarget(world, serverPlayer, target);
            }
        }
    }

    /**
     * The persisted flag is a shortcut; otherwise the curios search decides. The one-element array
     * lets the lambda record a result, since it cannot assign a local variable.
     */
    private static boolean canUseKaitoCommand(ServerPlayer player) {
        if (player == null)
            return false;
        if (player.getPersistentData().getBoolean("KaitoHatActive"))
            return true;
        boolean[] hasKaitoHat = {false};
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_HAT.get()).ifPresent(result -> hasKaitoHat[0] = true);
        return hasKaitoHat[0];
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKaitoIncomingDamage(LivingIncomingDamageEvent event) {
        Entity victim = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (isProtectedKaitoPair(victim, attacker) || isProtectedKaitoPair(victim, direct)) {
            event.setAmount(0.0F);
            event.setCanceled(true);
            return;
        }
        // Any player hurt by a living entity sends their own charmed mobs at that attacker; a
        // player with no charmed mobs nearby changes nothing.
        if (victim instanceof Player) {
            Player master = (Player)victim;
            if (attacker instanceof LivingEntity) {
                LivingEntity attackerLiving = (LivingEntity)attacker;
                if (master.level() instanceof ServerLevel) {
                    ServerLevel world = (ServerLevel)master.level();
                    commandCharmedMobs(world, master, attackerLiving);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKaitoDamagePre(LivingDamageEvent.Pre event) {
        Entity victim = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (isProtectedKaitoPair(victim, attacker) || isProtectedKaitoPair(victim, direct))
            event.setNewDamage(0.0F);
    }
}
