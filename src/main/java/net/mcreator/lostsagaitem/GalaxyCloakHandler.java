/*
 * Implements a cloak skill that drops meteors: casting opens a 200-tick mode for a gauge cost, a
 * 64-block look ray picks a target point, and a few ticks later a falling meteor hurts, ignites
 * and knocks back non-allies around that point. Per-player state lives in persistent data under
 * GalaxyCloak_ and Galaxy_ keys; castSkill and triggerMeteorLogic write it, onPlayerTick counts it
 * down and spawns the meteor, and endModeAndApplyCD closes the mode and sets the cooldown. Meteors
 * in flight sit in one static list that every server level tick walks. A level-scaled fall damage
 * cut and a client tooltip use the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LsbuffupProcedure;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GalaxyCloakHandler {
    /**
     * Id of the fall damage multiplier modifier, so onPlayerTick can find, compare and remove the
     * one it added.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "galaxy_dex");
    /**
     * Decides who the meteor skips, checked in order; a null owner makes every entity a non-ally,
     * so ownerless impacts hit everything in range.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Any entity whose type path contains "summon" counts as friendly unless the path also
        // contains "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        // Both owner keys are compared against the caster's UUID, so summons tagged by either
        // scheme are spared.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * One meteor in flight: tX, targetY and tZ are the impact point, timer counts down each level
     * tick and startTimer keeps the first value so the drop height can be scaled as a fraction.
     */
    private static class MeteorStrike {
        double tX, targetY, tZ;
        int timer, startTimer; 
        float damage;
        java.util.UUID ownerId; 
        ServerLevel dimension;

        public MeteorStrike(double x, double y, double z, int timer, float damage, ServerLevel dimension, java.util.UUID ownerId) {
            this.tX = x; this.targetY = y; this.tZ = z; this.timer = timer; this.startTimer = timer;
            this.damage = damage; this.dimension = dimension; this.ownerId = ownerId;
        }
    }
    /**
     * Shared by all levels and players; onPlayerTick adds entries and onLevelTick removes them on
     * impact.
     */
    private static final List<MeteorStrike> activeMeteors = new ArrayList<>();

    /**
     * Entry point for a cast; does nothing while a global cast lock, cooldown or pending meteor
     * delay is active, or when no active cloak is equipped.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_CLOAK.get()).ifPresent(result -> {
            net.minecraft.nbt.CompoundTag pData = player.getPersistentData();
            if (pData.getInt("GalaxyCloak_CD") > 0 || pData.getInt("GalaxyCloak_Delay") > 0) return;
            int modeTimer = pData.getInt("GalaxyCloak_ModeTimer");

            // Inside an open mode each cast spends a charge instead of gauge; spending the last
            // charge ends the mode and starts the cooldown at once.
            if (modeTimer > 0) {
                int charges = pData.getInt("GalaxyCloak_Charges");
                if (charges > 0) {
                    triggerMeteorLogic(player, result.stack(), pData);
                    charges--;
                    pData.putInt("GalaxyCloak_Charges", charges);
                    if (charges <= 0) {
                        endModeAndApplyCD(player, pData);
                    }
                }
            }
            else {
                // The opening cast costs 2 gauge, fires the first meteor and grants 2 more charges
                // within 200 ticks, giving up to 3 meteors in 10 seconds.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

                pData.putInt("GalaxyCloak_ModeTimer", 200); 
                pData.putInt("GalaxyCloak_Charges", 2); 
                triggerMeteorLogic(player, result.stack(), pData);
            }
        });
    }

    /**
     * Picks the impact point and arms the delay; the meteor itself is created later by
     * onPlayerTick when GalaxyCloak_Delay reaches its last tick.
     */
    private static void triggerMeteorLogic(ServerPlayer player, ItemStack stack, CompoundTag pData) {
        ServerLevel world = (ServerLevel) player.level();
        double reach = 64.0;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(reach));
        Vec3 targetPos = null;
        LivingEntity lockedTarget = null;
        double closestDist = Double.MAX_VALUE;
        // The player's box swept 64 blocks along the look vector and grown by 1 limits which
        // entities are tested against the ray.
        net.minecraft.world.phys.AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
            if (e == player || !e.isAlive() || isAlly(e, player)) continue;
            // An entity counts as hit when the ray crosses its box grown by 0.5; the nearest such
            // enemy by squared distance to the player wins.
            if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                double d = player.distanceToSqr(e);
                if (d < closestDist) { 
                    closestDist = d; 
                    lockedTarget = (LivingEntity) e; 
                }
            }
        }
        if (lockedTarget != null) {
            targetPos = lockedTarget.position();
        } else {
            // With no enemy on the ray, the first solid block hit is used, ignoring fluids; if
            // nothing is hit, the point 64 blocks out along the look vector is used.
            net.minecraft.world.phys.HitResult blockHit = world.clip(new net.minecraft.world.level.ClipContext(start, end, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) targetPos = blockHit.getLocation();
            else targetPos = end;
        }
        // GearLevel defaults to 0 when the stack has no custom data and is raised to at least 1
        // for the formulas.
        int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        int effectiveLvl = Math.max(1, lvl);
        GlobalCastHandler.lockPlayerCast(player, 8);
        LsbuffupProcedure.execute(player);
        world.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5f, 0.8f);
        // A delay of 2 makes onPlayerTick spawn the meteor on the second following tick, and
        // castSkill refuses new casts until it has run down.
        pData.putInt("GalaxyCloak_Delay", 2);
        pData.putDouble("Galaxy_TargetX", targetPos.x); pData.putDouble("Galaxy_TargetY", targetPos.y); pData.putDouble("Galaxy_TargetZ", targetPos.z);
        // The level is cached so the damage step and the cooldown step use the level at cast time.
        pData.putInt("Galaxy_LvlCache", effectiveLvl);
    }

    /**
     * Clears the mode and sets the cooldown; the cooldown drops linearly from 1000 ticks at level
     * 1 to 500 at level 30, then accessory cooldown reduction scales it.
     */
    private static void endModeAndApplyCD(ServerPlayer player, CompoundTag pData) {
        pData.putInt("GalaxyCloak_ModeTimer", 0);
        pData.putInt("GalaxyCloak_Charges", 0);
        int effectiveLvl = pData.getInt("Galaxy_LvlCache");
        if (effectiveLvl <= 0) effectiveLvl = 1; 
        float cdr = GlobalSkillDamageHelper.getAccCdr(player); 
        // Example: level 15 gives round(14 * 500 / 29) = round(241.38) = 241, so 759 ticks; with
        // 20% reduction round(759 * 0.8) = 607.
        int rawCd = 1000 - Math.round((effectiveLvl - 1) * 500f / 29f);
        int finalCd = Math.round(rawCd * (1.0f - cdr)); 
        pData.putInt("GalaxyCloak_CD", finalCd);
        // The item cooldown mirrors the stored tick count so the client shows it; GalaxyCloak_CD
        // is what castSkill actually checks.
        player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_CLOAK.get(), finalCd);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag pData = player.getPersistentData();
            // A mode still open at login is closed and charged its cooldown, and any stored
            // cooldown is pushed to the item cooldown again so both agree.
            if (pData.getInt("GalaxyCloak_ModeTimer") > 0) endModeAndApplyCD(player, pData);
            int cd = pData.getInt("GalaxyCloak_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_CLOAK.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag pData = player.getPersistentData();
            // Dying with the mode open ends it and starts the full cooldown.
            if (pData.getInt("GalaxyCloak_ModeTimer") > 0) {
                endModeAndApplyCD(player, pData); 
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_CLOAK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl1 = Math.max(1, lvl);
            // Fall damage multiplier falls linearly with level: level 1 adds nothing, level 30
            // adds -(29 * 0.3 / 29) = -0.3.
            double dexBonus = -((effectiveLvl1 - 1) * 0.3 / 29.0);
            // The modifier is rebuilt only when it is absent or its amount is off by more than
            // 0.001, so it is not swapped every tick; at level 1 none is added.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                if (effectiveLvl1 > 1) {
                    fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Taking the cloak off removes the modifier.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });

        int cd = nbt.getInt("GalaxyCloak_CD");
        if (cd > 0) nbt.putInt("GalaxyCloak_CD", cd - 1);
        int modeTimer = nbt.getInt("GalaxyCloak_ModeTimer");
        if (modeTimer > 0) {
            nbt.putInt("GalaxyCloak_ModeTimer", modeTimer - 1);
            // The mode timing out on its final tick ends it and applies the cooldown even if
            // charges are left.
            if (modeTimer == 1) endModeAndApplyCD(player, nbt);
        }
        int delay = nbt.getInt("GalaxyCloak_Delay");
        if (delay > 0) {
            nbt.putInt("GalaxyCloak_Delay", delay - 1);
            // On the delay's last tick the stored target and level become a meteor; damage rises
            // from 20 at level 1 to 40 at level 30, then the damage bonus multiplies it, so level
            // 30 with a 0.5 bonus deals 60.
            if (delay == 1) {
                double tX = nbt.getDouble("Galaxy_TargetX"), tY = nbt.getDouble("Galaxy_TargetY"), tZ = nbt.getDouble("Galaxy_TargetZ");
                int effectiveLvl = nbt.getInt("Galaxy_LvlCache");
                float baseDmg = 20.0f + (effectiveLvl - 1) * 20.0f / 29.0f;
                float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));
                // The meteor takes 15 level ticks to land and keeps the level object so only that
                // level's tick moves it.
                activeMeteors.add(new MeteorStrike(tX, tY, tZ, 15, finalDmg, world, player.getUUID()));
                world.playSound(null, tX, tY + 10, tZ, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 2.0f, 0.5f);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel world)) return;
        
        // The iterator is used so landed meteors can be removed while walking the shared list.
        Iterator<MeteorStrike> iterator = activeMeteors.iterator();
        while (iterator.hasNext()) {
            MeteorStrike meteor = iterator.next();
            
            // Each meteor is only processed by the level it was cast in
            if (meteor.dimension != world) continue;

            meteor.timer--;
            // Height above target shrinks from 10 toward 0: on the first tick timer is 14 of 15,
            // so the trail is 10 * 14 / 15 = 9.33 blocks up, and at timer 0 it is at the target.
            double heightOffset = 10.0 * ((double) meteor.timer / meteor.startTimer);
            double currentY = meteor.targetY + heightOffset;
            LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), meteor.tX, currentY, meteor.tZ, 3, 0.2, 0.2, 0.2, 0.0);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, meteor.tX, currentY, meteor.tZ, 2, 0.3, 0.3, 0.3, 0.01);
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.tX, currentY, meteor.tZ, 3, 0.2, 0.2, 0.2, 0.01);
            if (meteor.timer <= 0) {
                iterator.remove();
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, meteor.tX, meteor.targetY + 1, meteor.tZ, 2, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, ParticleTypes.LAVA, meteor.tX, meteor.targetY + 1, meteor.tZ, 40, 2.0, 2.0, 2.0, 0.2);
                LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.tX, meteor.targetY + 1, meteor.tZ, 80, 2.5, 2.5, 2.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, meteor.tX, meteor.targetY + 1, meteor.tZ, 50, 2.5, 2.5, 2.5, 0.1);
                world.playSound(null, meteor.tX, meteor.targetY, meteor.tZ, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 5.0f, 0.8f);
                // The owner is looked up only in this level; if they are offline or elsewhere it
                // is null, damage becomes generic and isAlly spares nobody.
                Player owner = world.getPlayerByUUID(meteor.ownerId);
                // The blast hits a box 4 blocks wide on each horizontal axis, from 1 below the
                // target to 3 above.
                double radius = 2.0; var area = new net.minecraft.world.phys.AABB(meteor.tX - radius, meteor.targetY - 1.0, meteor.tZ - radius, meteor.tX + radius, meteor.targetY + 3.0, meteor.tZ + radius);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> !isAlly(e, owner));
                for (LivingEntity t : targets) {
                    // Clearing invulnerability time lets the hit land even on a target damaged
                    // moments before.
                    t.invulnerableTime = 0;
                    if (owner != null) t.hurt(world.damageSources().playerAttack(owner), meteor.damage);
                    else t.hurt(world.damageSources().generic(), meteor.damage);
                    double dX = t.getX() - meteor.tX; double dZ = t.getZ() - meteor.tZ;
                    double dist = Math.sqrt(dX * dX + dZ * dZ);
                    // Knockback points away from the impact on the horizontal plane, normalised; a
                    // target exactly at the centre gets only the 0.6 upward push.
                    if (dist != 0) { dX /= dist; dZ /= dist; }
                    t.setDeltaMovement(t.getDeltaMovement().add(dX * 0.8, 0.6, dZ * 0.8));
                    t.igniteForSeconds(5); 
                    // Marking the entity makes the server send the new velocity to clients.
                    t.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Client-only listener that rewrites the cloak tooltip to show the same damage and cooldown
     * formulas as the server.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GalaxyCloakTooltip {
        /**
         * Lowest priority so it runs after other tooltip handlers and its removeIf and set(0) act
         * on their finished lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST) 
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GALAXY_CLOAK.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag(); int lvl = tag.getInt("GearLevel"); int evo = tag.getInt("EvolutionLevel"); int effectiveLvl = Math.max(1, lvl);
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            // Without a player on the event, cooldown reduction and damage bonus count as 0.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            // Same cooldown formula as endModeAndApplyCD divided by 20 ticks per second: level 1
            // gives 50 seconds, level 30 gives 25.
            float rawCdSec = (1000.0f - Math.round((effectiveLvl - 1) * 500f / 29f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float rawDmg = 20.0f + (effectiveLvl - 1) * 20.0f / 29.0f; float finalDmg = rawDmg * (1.0f + bonusDmg);
            // One decimal is shown and a ".0" is dropped, so 20.0 prints as 20 while 21.4 stays.
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", ""); String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:galaxy_cloak")).withColor(0xFFFFFF));
            // The name line is replaced by the icon glyph from the cloak font plus the name,
            // coloured §d once evolved and §e otherwise.
            String nameColor = evo > 0 ? "§d" : "§e"; event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Galaxy Cloak +" + lvl)));
            // Lines are inserted from index 1 upward right under the name, with i tracking the
            // next slot.
            int i = 1; event.getToolTip().add(i++, Component.literal("         §6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal("         §9Dexterity +" + lvl)); event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§fCast: Summon giant meteor from sky (Up to 3x within 10s)"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText)); event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2")); 
        }
    }
}
