/*
 * Runs an armor skill that locks onto the nearest non-ally under the player's line of sight,
 * spends gauge, and after a short delay releases a swarm of summoned mobs that chase targets and
 * deal contact damage. The cast and the delayed spawn share state through the player's persistent
 * data keys: executeServerSkillLogic writes them and onPlayerTick reads them and counts them down.
 * Each summon carries its master's UUID and the damage frozen at cast time, which onEntityTick
 * uses to retarget, home and hit. onPlayerTick also keeps level-scaled armor, toughness and
 * knockback modifiers in sync with whether the armor is active. A client tooltip repeats the same
 * formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummshootProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BugsArmorHandler {

    /**
     * Returns null when the tag is null, the key is absent, or reading it throws, so callers can
     * treat null as "no owner recorded".
     */
    private static UUID safeGetUUID(CompoundTag tag, String key) {
        if (tag != null && tag.hasUUID(key)) {
            try { return tag.getUUID(key); } catch (Exception ignored) { return null; }
        }
        return null;
    }

    /**
     * Checks run in order and the first match wins. With a null owner nothing counts as an ally.
     * Both the cast's target lock and the summons' retargeting rely on this, so widening it makes
     * more entities immune to the swarm.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p)
                || LostSagaFriendlyFireHandler.shouldBlockPlayerDamage(owner, p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable
                && tamable.isOwnedBy(owner))   return true;
        if (e instanceof net.minecraft.world.entity.npc.Villager) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        // Matches on the registry path only, e.g. "bugs_summon" counts as an ally while a path
        // containing both "summon" and "boss" does not; this applies to any player's summons, not
        // just the owner's.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        // These flags mark summons of several kinds and are checked without looking at who owns
        // them.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon")
                || nbt.getBoolean("IsLichSummon")) return true;
        UUID ownerUuid = safeGetUUID(nbt, "OwnerUUID");
        if (ownerUuid != null && ownerUuid.equals(owner.getUUID())) return true;
        UUID masterUuid = safeGetUUID(nbt, "SummonMasterUUID");
        if (masterUuid != null && masterUuid.equals(owner.getUUID())) return true;
        return false;
    }

    // =====================================================================
    // BUGS ARMOR - SERVER EXECUTE & CASTING DELAY (TARGET LOCK)
    // =====================================================================
    public static void executeServerSkillLogic(Player playerIn) {
        // Only a living server-side player can cast; anything else returns before touching
        // cooldowns or gauge.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        // A cast lock held by any skill blocks this one as well.
        if (GlobalCastHandler.isCasting(player)) return;

        // All work happens only when the armor is found active; otherwise the call does nothing
        // and shows no message.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUGS_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The counter is in ticks and is lowered by one each tick in onPlayerTick.
            if (pData.getInt("BugsArmor_CD") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            // A stack without custom data reads as level 0 and evolution 0, and effectiveLvl below
            // lifts the level to at least 1.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

            int effectiveLvl = Math.max(1, lvl);

            // --- 1. TARGET LOCK LOGIC (RAYCAST) ---
            double lockRange = 20.0;
            net.minecraft.world.phys.Vec3 start = player.getEyePosition();
            // The lock ray runs from the eyes 20 blocks along the look direction.
            net.minecraft.world.phys.Vec3 end = start.add(player.getLookAngle().scale(lockRange));

            LivingEntity target = null;
            double close = Double.MAX_VALUE;

            // Candidates come from the player's box grown by 20 on each side; only those the ray
            // actually passes through are kept.
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                if (e != player && e.isAlive() && !isAlly(e, player)) {
                    // Growing each box by 0.2 gives a small margin so thin or fast entities are
                    // easier to lock.
                    if (e.getBoundingBox().inflate(0.2).clip(start, end).isPresent()) {
                        // The nearest candidate by squared distance to the player wins, not the
                        // first one hit along the ray.
                        double d = player.distanceToSqr(e);
                        if (d < close) { close = d; target = (LivingEntity) e; }
                    }
                }
            }

            // Returning here, before the gauge check, means a miss costs no gauge and starts no
            // cooldown.
            if (target == null) {
                player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
                return;
            }

            // --- 2. GAUGE API ---
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // Gauge has already been paid at this point, so every later step runs unconditionally.
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            float cdr      = GlobalSkillDamageHelper.getArmorCdr(player);

            // Ticks fall linearly from 700 at level 1 to 500 at level 30, e.g. level 15 gives 700
            // - round(14*200/29 = 96.55) = 603; levels above 30 keep lowering it.
            int rawCd  = 700 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
            // cdr is a fraction, e.g. 603 ticks with cdr 0.2 gives round(482.4) = 482.
            int cdTicks   = Math.round(rawCd * (1.0f - cdr));
            // Evolution 0 or below gives 10 bugs, 1 gives 13, 2 gives 16, and 3 or more gives 20.
            int bugCount = evo >= 3 ? 20 : evo == 2 ? 16 : evo == 1 ? 13 : 10;

            // Per-hit damage goes from 0.5 at level 1 to 1.5 at level 30, then scales by the
            // shared damage bonus.
            float baseDmg = 0.5f + (effectiveLvl - 1) * 1.0f / 29.0f;
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            // The spawn is deferred by storing a 9-tick delay; the target is saved as a UUID
            // string and damage, count and evolution are frozen so the spawn uses cast-time
            // values.
            GlobalCastHandler.lockPlayerCast(player, 10);
            LssummshootProcedure.execute(player);
            pData.putInt("BugsCastDelay", 9);
            pData.putString("BugsTargetStr", target.getUUID().toString());
            pData.putFloat("BugsSavedDmg", finalDmg);
            pData.putInt("BugsSavedCount", bugCount);
            pData.putInt("BugsSavedEvo", evo);
            // The cooldown is kept both as a persistent counter and as the item's visible
            // cooldown; the counter lets onPlayerLogin restore the display after relogging.
            pData.putInt("BugsArmor_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.BUGS_ARMOR.get(), cdTicks);
        });
    }

    // =====================================================================
    // PLAYER TICK (PASSIVE + DELAYED SPAWN)
    // =====================================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        // =========================================================
        // SPAWN BUGS AFTER CAST DELAY
        // =========================================================
        int delay = pData.getInt("BugsCastDelay");
        // The delay counts down once per tick, and the swarm spawns only on the tick it reaches
        // zero, e.g. nine ticks after a delay of 9 was stored.
        if (delay > 0) {
            delay--;
            pData.putInt("BugsCastDelay", delay);

            if (delay == 0) {
                ServerLevel world = (ServerLevel) player.level();
                // When no target id was stored the spawn is skipped.
                String targetIdStr = pData.getString("BugsTargetStr");

                if (!targetIdStr.isEmpty()) {
                    // A malformed UUID or any failure while spawning is swallowed, leaving no bugs
                    // or only those added before the failure.
                    try {
                        UUID targetId = UUID.fromString(targetIdStr);
                        // Lookup is limited to the player's current level, so a target that has
                        // unloaded or left it yields no swarm, while gauge and cooldown stay
                        // spent.
                        Entity targetEnt = world.getEntity(targetId);

                        if (targetEnt instanceof LivingEntity target && target.isAlive()) {
                            int count = pData.getInt("BugsSavedCount");
                            float dmg = pData.getFloat("BugsSavedDmg");
                            int evo = pData.getInt("BugsSavedEvo");

                            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 1.0f, 1.0f);
                            // Only the x and z parts are used below, placing the swarm about 1.5
                            // blocks ahead at eye height with up to ±0.75 blocks of random spread
                            // per axis.
                            net.minecraft.world.phys.Vec3 spawnDir = player.getLookAngle().normalize().scale(1.5);

                            for (int i = 0; i < count; i++) {
                                Entity spawned = LostSagaItemModEntities.BUGS_SUMMON.get().create(world);
                                // A null result or an entity that is not a Mob is skipped, so
                                // fewer bugs than the saved count may appear.
                                if (spawned instanceof Mob bugMob) {
                                    double sx = player.getX() + spawnDir.x + (Math.random() - 0.5) * 1.5;
                                    double sy = player.getY() + player.getEyeHeight() + (Math.random() - 0.5) * 1.5;
                                    double sz = player.getZ() + spawnDir.z + (Math.random() - 0.5) * 1.5;

                                    bugMob.moveTo(sx, sy, sz, 0, 0);
                                    // These tags are what onEntityTick and isAlly read; without
                                    // the master UUID the bug is discarded on its first tick.
                                    bugMob.getPersistentData().putUUID("SummonMasterUUID", player.getUUID());
                                    bugMob.getPersistentData().putBoolean("IsBugsSummon", true);
                                    bugMob.getPersistentData().putFloat("BugFinalDmg", dmg);
                                    bugMob.getPersistentData().putInt("BugEvo", evo);
                                    bugMob.setTarget(target);

                                    // Initial burst velocity towards the target
                                    net.minecraft.world.phys.Vec3 push = target.position().add(0, target.getBbHeight() / 2, 0).subtract(sx, sy, sz).normalize().scale(1.8);
                                    bugMob.setDeltaMovement(push);

                                    // Data and velocity are set before the entity is added, so its
                                    // first tick already sees the tags.
                                    world.addFreshEntity(bugMob);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // The cooldown ticks down whether or not the armor is still worn.
        int cd = pData.getInt("BugsArmor_CD");
        if (cd > 0) pData.putInt("BugsArmor_CD", cd - 1);

        var armorAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        var toughAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
        var kbAttr    = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);

        // Fixed ids make each bonus a single modifier that is replaced rather than stacked.
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bugs_armor_def");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bugs_armor_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bugs_armor_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUGS_ARMOR.get()).ifPresentOrElse(
                r -> {
                    int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    // Bonuses grow from zero at level 1, e.g. level 10 gives 3.006 armor, 1.503
                    // toughness and 0.09 knockback resistance.
                    double armorBonus = (effectiveLvl - 1) * 0.334;
                    double toughBonus = (effectiveLvl - 1) * 0.167;
                    double kbBonus    = (effectiveLvl - 1) * 0.01;

                    if (armorAttr != null) {
                        var mod = armorAttr.getModifier(idArmor);
                        // Reapplying only when missing or off by more than 0.001 avoids churning
                        // the attribute every tick; transient modifiers are not saved, so this
                        // also restores them after loading.
                        if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                            armorAttr.removeModifier(idArmor);
                            armorAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idArmor, armorBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (toughAttr != null) {
                        var mod = toughAttr.getModifier(idTough);
                        if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                            toughAttr.removeModifier(idTough);
                            toughAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idTough, toughBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (kbAttr != null) {
                        var mod = kbAttr.getModifier(idKb);
                        if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                            kbAttr.removeModifier(idKb);
                            kbAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idKb, kbBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                },
                () -> {
                    // When the armor is no longer active each bonus is removed, leaving the
                    // player's base values.
                    if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
                    if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
                    if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
                }
        );
    }

    // =====================================================================
    // BUG SUMMON TICK (AGGRESSIVE BUG SWARM)
    // =====================================================================
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only server-side entities flagged as bug summons are handled; the age limit, master
        // check, retargeting and movement below all run each tick in that order.
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() ||
                !entity.getPersistentData().getBoolean("IsBugsSummon")) return;

        if (!(entity instanceof Mob bugMob)) return;

        CompoundTag bugData = bugMob.getPersistentData();
        // Summons flagged LS_DevKSummon skip this whole routine, including the lifetime limit.
        if (bugData.getBoolean("LS_DevKSummon")) return;

        // Age is stored in persistent data; at 200 ticks (10 seconds at 20 ticks per second) the
        // bug is removed.
        int age = bugData.getInt("BugAgeTicks") + 1;
        bugData.putInt("BugAgeTicks", age);

        // Limit lifespan (10 seconds)
        if (age >= 200) {
            bugMob.discard();
            return;
        }

        LivingEntity currentTarget = bugMob.getTarget();
        UUID masterId = safeGetUUID(bugData, "SummonMasterUUID");
        if (masterId == null) {
            bugMob.discard();
            return;
        }

        // A master who is offline or in another level returns null, which removes the bug.
        Player master = bugMob.level().getPlayerByUUID(masterId);
        if (master == null) {
            bugMob.discard();
            return;
        }

        // =========================================================
        // 1. AGGRESSIVE TARGET ACQUISITION (STRICT ANTI-FRIENDLY FIRE)
        // =========================================================
        if (currentTarget == null || !currentTarget.isAlive() || isAlly(currentTarget, master)) {
            // The target is cleared and re-chosen when it is missing, dead or has become an ally,
            // e.g. a player who joins the owner's team.
            bugMob.setTarget(null);
            currentTarget = null;

            AABB searchBox = bugMob.getBoundingBox().inflate(16.0);
            // Searches 16 blocks around the bug, skipping other bug summons and anything isAlly
            // accepts, which also excludes the master.
            List<LivingEntity> enemies = bugMob.level().getEntitiesOfClass(LivingEntity.class, searchBox, e ->
                    e.isAlive()
                            && !e.getPersistentData().getBoolean("IsBugsSummon")
                            && !isAlly(e, master)
            );

            if (!enemies.isEmpty()) {
                // Sorting by squared distance makes the nearest enemy the new target.
                enemies.sort(Comparator.comparingDouble(bugMob::distanceToSqr));
                bugMob.setTarget(enemies.get(0));
                currentTarget = enemies.get(0);
            }
        }

        // =========================================================
        // 2. HOMING AND CONTACT DAMAGE
        // =========================================================
        if (currentTarget != null) {
            // Within 1.8 blocks the bug deals contact damage; otherwise it steers toward the
            // target.
            double dist = bugMob.distanceTo(currentTarget);

            if (dist < 1.8) {
                // Contact DMG Interval (1s / 20 ticks)
                if (age % 20 == 0) {
                    // Hits fall on ages divisible by 20, so a bug deals at most one hit per second
                    // and its first hit may come up to 19 ticks after it arrives.
                    float damage = bugMob.getPersistentData().getFloat("BugFinalDmg");
                    // The flag is raised only around the hurt call so onKnockback cancels
                    // knockback from this hit, and invulnerableTime is reset so many bugs can
                    // damage the same target in one tick.
                    currentTarget.getPersistentData().putBoolean("BugHitNoKB", true);
                    currentTarget.invulnerableTime = 0;
                    currentTarget.hurt(bugMob.damageSources().mobAttack(bugMob), damage);
                    currentTarget.getPersistentData().putBoolean("BugHitNoKB", false);
                }
            } else {
                // Homing: Accelerate toward target with CAP for continuous movement
                double dx = currentTarget.getX() - bugMob.getX();
                // Steering aims at the target's mid-height rather than its feet.
                double dy = (currentTarget.getY() + currentTarget.getBbHeight() / 2.0) - bugMob.getY();
                double dz = currentTarget.getZ() - bugMob.getZ();
                double dist2 = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // Each tick adds 0.6 of acceleration toward the target to the current velocity, so
                // bugs curve toward it instead of snapping.
                net.minecraft.world.phys.Vec3 move = bugMob.getDeltaMovement().add(dx / dist2 * 0.6, dy / dist2 * 0.6, dz / dist2 * 0.6);

                // Speed clamp: cap velocity at 1.7
                if (move.lengthSqr() > 3.0) {
                    // Speeds above about 1.732 (squared length over 3) are scaled to 1.7, e.g. 1.8
                    // becomes 1.7 while 1.72 passes unchanged.
                    move = move.normalize().scale(1.7);
                }

                bugMob.setDeltaMovement(move);
            }
        }
    }

    @SubscribeEvent
    public static void onKnockback(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        // Knockback is cancelled only while the flag is set, which is during a bug's hurt call in
        // onEntityTick.
        if (event.getEntity().getPersistentData().getBoolean("BugHitNoKB")) event.setCanceled(true);
    }
    // =====================================================================
    // ON PLAYER LOGIN (RESTORE COOLDOWN)
    // =====================================================================
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // The persistent counter survives logout, so its remaining ticks are reapplied to the
            // item cooldown on login.
            int cd = player.getPersistentData().getInt("BugsArmor_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.BUGS_ARMOR.get(), cd);
        }
    }

    // =====================================================================
    // TOOLTIP
    // =====================================================================
    @EventBusSubscriber(value = Dist.CLIENT, modid = "lost_saga_item")
    public static class BugsTooltip {
        /**
         * Lowest priority lets this listener run after the others so it can rewrite the tooltip
         * lines they built.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.BUGS_ARMOR.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // A tooltip without a player entity falls back to no cooldown reduction and no damage
            // bonus.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

            // Repeats the server formula in seconds, e.g. level 1 gives 700/20 = 35 s; unlike the
            // server it does not round after applying cdr.
            float rawCdSec = (700.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1f - cdr);

            float rawDmg = (0.5f + (effectiveLvl - 1) * 1.0f / 29.0f) * (1f + bonusDmg);

            int totalBats = evo >= 3 ? 20 : (evo == 2 ? 16 : (evo == 1 ? 13 : 10));

            // One-decimal text with ".0" removed shows whole values plainly, e.g. 35.0 becomes
            // "35" while 30.2 stays "30.2".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", rawDmg).replace(".0", "");
            // Percentages are truncated, e.g. a cdr of 0.155 shows as -15%.
            String cdrText = cdr > 0f ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            String bonusText = bonusDmg > 0f ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

            // The single glyph is drawn with the mod's bugs_armor font to show an icon before the
            // name.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:bugs_armor")).withColor(0xFFFFFF));

            if (evo > 0) {
                String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                // The first line is replaced with the icon, the gear level and a Roman numeral;
                // evolution above 3 still shows III.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dBugs Armor +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBugs Armor +" + lvl)));
            }

            // Existing "Slot:" lines are removed before inserting this one, so the slot appears
            // only once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            String pad = "§r         ";
            // Insertion starts just below the name line and i advances after each add, keeping the
            // block in order.
            int i = 1;

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Summons a swarm of bugs to lock target"));
            event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + totalBats));
            event.getToolTip().add(i++, Component.literal(" §7DMG Summon: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));

            // Shift is read on the client when the tooltip is built, so holding it switches the
            // last block between the evolution table and a hint.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Max Summon 13"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Max Summon 16"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Max Summon 20"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
