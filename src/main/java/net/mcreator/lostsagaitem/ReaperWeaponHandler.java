/*
 * Server-side handlers for a teleporting weapon item. A right-click blinks the player behind the
 * nearest non-allied living entity, or one block forward if none is found, spends gauge, starts a
 * cooldown and arms a one-time sweep. The next melee hit with the weapon inside the window damages
 * and knocks back enemies around the struck entity. The three handlers share state through
 * persistent-data keys: the right-click writes the cooldown, sweep window, ready flag and the
 * target's aggro timer, the attack handler consumes the ready flag, and the tick handler counts
 * the timers down. A client-only nested class rewrites the item tooltip using the same level
 * scaling.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ReaperWeaponHandler {
    /**
     * Gauge spent per successful blink; the tooltip shows the same value as fixed text, so change
     * both together.
     */
    private static final double GAUGE_COST = 1.0D;

    /**
     * Reads GearLevel from a copy of the stack's custom data and clamps it to 0..30; a stack with
     * no custom data, or no such key, reads as 0.
     */
    private static int getGearLevel(ItemStack stack) {
        if (!stack.has(DataComponents.CUSTOM_DATA)) return 0;
        CompoundTag nbt = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        return Math.max(0, Math.min(30, nbt.getInt("GearLevel")));
    }

    /**
     * Level 0 is scaled as level 1, so an unleveled weapon gets the base stats.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Linear interpolation over 29 steps, so level 1 gives min and level 30 gives max. For
     * example, teleport range at level 10 is 12 + 9 * (36 / 29) ≈ 23.17.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        return min + (effectiveLvl - 1) * ((max - min) / 29.0F);
    }

    private static double getTeleportRange(int lvl) {
        return scaleStat(12.0F, 48.0F, lvl);
    }

    /**
     * Seconds fall from 3 at level 1 to 1 at level 30 and are then converted to ticks. Level 15
     * gives 3 - 14 * (2 / 29) ≈ 2.03 s, which rounds to 41 ticks. The max guards against a zero
     * cooldown.
     */
    private static int getCooldownTicks(int lvl) {
        return Math.max(1, Math.round(scaleStat(3.0F, 1.0F, lvl) * 20.0F));
    }

    /**
     * Formats a value to one decimal and drops a trailing ".0", so 12.0 shows as "12" and 23.17
     * shows as "23.2".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Returns true for the owner itself, team-allied players, pets the owner tamed and every armor
     * stand. It also returns true for any entity whose persistent data holds OwnerUUID,
     * SummonMasterUUID or Master equal to the owner's UUID. Callers use it to exclude such
     * entities from targeting and from sweep damage.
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
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Draws 40 ink and smoke particle pairs along a rising helix of radius 0.8. Each step climbs
     * 0.05 and turns 0.5 rad, so the helix rises about 2 blocks over roughly three turns.
     */
    private static void spawnInkSpiral(ServerLevel world, double x, double y, double z) {
        for (int i = 0; i < 40; i++) {
            double yOff = i * 0.05D;
            double rad = i * 0.5D;
            double xOff = Math.cos(rad) * 0.8D;
            double zOff = Math.sin(rad) * 0.8D;
            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, x + xOff, y + yOff, z + zOff, 1, 0.0D, 0.0D, 0.0D, 0.01D);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, x + xOff, y + yOff, z + zOff, 1, 0.0D, 0.0D, 0.0D, 0.01D);
        }
    }

    /**
     * Picks a target, spends gauge, teleports the player, and then arms the sweep, the aggro drop
     * and both cooldowns. The event is cancelled on every path that passes the item check.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack handItem = event.getItemStack();
        if (handItem.getItem() != LostSagaItemModItems.REAPER_WEAPON.get()) return;

        CompoundTag pData = player.getPersistentData();
        int lvl = getGearLevel(handItem);
        double reach = getTeleportRange(lvl);
        int cd = getCooldownTicks(lvl);

        // Either cooldown blocks the use. The event is cancelled without a result, so nothing else
        // happens and no gauge is spent.
        if (pData.getInt("ReaperWeaponCD") > 0 || player.getCooldowns().isOnCooldown(LostSagaItemModItems.REAPER_WEAPON.get())) {
            event.setCanceled(true);
            return;
        }

        ServerLevel world = (ServerLevel) player.level();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(reach));

        LivingEntity lockedTarget = null;
        double closestSightDist = Double.MAX_VALUE;
        // The broad-phase box stretches the player's box along the full look ray and pads it by 1,
        // so every entity the ray could touch is queried.
        AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);

        for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
            if (e != player && e.isAlive() && !isAlly(e, player)) {
                // Candidates must intersect the ray with their box grown by 0.5. Among those, the
                // nearest by squared distance from the player wins, not the first one along the
                // ray.
                if (e.getBoundingBox().inflate(0.5D).clip(start, end).isPresent()) {
                    double d = player.distanceToSqr(e);
                    if (d < closestSightDist) {
                        closestSightDist = d;
                        lockedTarget = (LivingEntity) e;
                    }
                }
            }
        }

        LivingEntity finalTarget = lockedTarget;
        // Fallback when nothing lies on the ray: the nearest non-ally in a cube reaching `reach`
        // blocks in every direction, including behind the player. The player itself is excluded
        // because isAlly treats the owner as an ally.
        if (finalTarget == null) {
            AABB scanBox = player.getBoundingBox().inflate(reach);
            double closestAoEDist = Double.MAX_VALUE;
            for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, scanBox)) {
                if (e.isAlive() && !isAlly(e, player)) {
                    double dist = player.distanceToSqr(e);
                    if (dist < closestAoEDist) {
                        closestAoEDist = dist;
                        finalTarget = e;
                    }
                }
            }
        }

        // Gauge is charged only after targeting and before any effect. A failed charge leaves no
        // cooldown and no sweep.
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
            event.setCanceled(true);
            return;
        }

        spawnInkSpiral(world, player.getX(), player.getY(), player.getZ());
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);

        double destX, destY, destZ;
        // The destination is 1.5 blocks opposite the target's facing on the horizontal plane, at
        // the target's foot height. Without a target, the player moves one unit along the
        // horizontal part of the normalized look vector, so looking steeply down moves the player
        // less.
        if (finalTarget != null) {
            Vec3 targetLook = finalTarget.getLookAngle();
            destX = finalTarget.getX() - (targetLook.x * 1.5D);
            destY = finalTarget.getY();
            destZ = finalTarget.getZ() - (targetLook.z * 1.5D);
        } else {
            Vec3 forward = player.getLookAngle().normalize();
            destX = player.getX() + forward.x;
            destY = player.getY();
            destZ = player.getZ() + forward.z;
        }

        // The player takes the target's rotation, so after the teleport they face the same way as
        // the target, toward its back.
        float destYRot = finalTarget != null ? finalTarget.getYRot() : player.getYRot();
        float destXRot = finalTarget != null ? finalTarget.getXRot() : player.getXRot();
        player.teleportTo(world, destX, destY, destZ, destYRot, destXRot);

        if (finalTarget != null) {
            player.setYRot(finalTarget.getYRot());
            player.setYHeadRot(finalTarget.getYHeadRot());
            player.setXRot(finalTarget.getXRot());
        }

        spawnInkSpiral(world, player.getX(), player.getY(), player.getZ());
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SQUID_SQUIRT, SoundSource.PLAYERS, 1.0F, 1.0F);

        // One second of invisibility with no ambient flag, particles or icon.
        player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 20, 0, false, false, false));

        // The sweep window is 60 ticks, but the sweep is armed only when a target was found. A
        // blink into empty space leaves it unarmed.
        pData.putInt("ReaperSweepWindow", 60);
        pData.putBoolean("ReaperSweepReady", finalTarget != null);
        if (finalTarget != null) {
            pData.putUUID("ReaperSweepTargetUUID", finalTarget.getUUID());
            // Gives the target 20 ticks of lost aggro. For mobs the target is cleared here
            // immediately and again on each tick by onEntityTick.
            finalTarget.getPersistentData().putInt("ReaperLupaAggro", 20);
            if (finalTarget instanceof Mob mob) {
                mob.setTarget(null);
                mob.setLastHurtByMob(null);
            }
        }

        // The cooldown is recorded both as a persistent-data counter and as an item cooldown,
        // matching the two checks at the start of this method.
        pData.putInt("ReaperWeaponCD", cd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_WEAPON.get(), cd);

        // Cancelling with SUCCESS stops the default item use while still reporting the interaction
        // as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Fires only for a server player holding the weapon in the main hand, hitting a living
        // entity while the sweep is armed and its window is still open.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ItemStack handItem = player.getMainHandItem();
        if (handItem.getItem() != LostSagaItemModItems.REAPER_WEAPON.get()) return;
        if (!(event.getTarget() instanceof LivingEntity attackedTarget)) return;

        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("ReaperSweepReady")) return;
        if (pData.getInt("ReaperSweepWindow") <= 0) return;

        // The ready flag, target UUID and window are cleared before any damage, so each blink
        // yields at most one sweep.
        pData.putBoolean("ReaperSweepReady", false);
        pData.remove("ReaperSweepTargetUUID");
        pData.remove("ReaperSweepWindow");

        ServerLevel world = player.serverLevel();
        // Damage comes from the player's attack-damage attribute, or 1 if the player has none,
        // multiplied by one plus the skill bonus. For example, 8 attack damage with a 0.25 bonus
        // deals 10.
        double baseDamage = 1.0D;
        if (player.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            baseDamage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        }
        baseDamage *= 1.0D + GlobalSkillDamageHelper.getDamageBonus(player);
        // The sweep covers the struck entity's box padded by 1.5 on each axis. The struck entity
        // itself is skipped, leaving it to the normal attack.
        AABB sweepBox = attackedTarget.getBoundingBox().inflate(1.5D, 1.5D, 1.5D);
        int hitCount = 0;

        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, sweepBox)) {
            if (!victim.isAlive() || victim == attackedTarget || isAlly(victim, player)) continue;
            // Resetting invulnerability lets entities that were hit moments ago still take the
            // sweep damage.
            victim.invulnerableTime = 0;
            victim.hurt(world.damageSources().playerAttack(player), (float) baseDamage);
            // Knockback points horizontally away from the player. When that vector is near zero it
            // falls back to the player's horizontal look, then to +Z, so normalize never receives
            // a zero vector.
            Vec3 kb = victim.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
            if (kb.lengthSqr() < 0.001D) kb = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
            if (kb.lengthSqr() < 0.001D) kb = new Vec3(0.0D, 0.0D, 1.0D);
            kb = kb.normalize();
            victim.setDeltaMovement(kb.x * 0.35D, 0.12D, kb.z * 0.35D);
            // hurtMarked makes the newly set velocity reach the client.
            victim.hurtMarked = true;
            hitCount++;
        }

        LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, attackedTarget.getX(), attackedTarget.getY() + (attackedTarget.getBbHeight() * 0.5D), attackedTarget.getZ(), 3, 1.1D, 0.45D, 1.1D, 0.0D);
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, attackedTarget.getX(), attackedTarget.getY() + (attackedTarget.getBbHeight() * 0.5D), attackedTarget.getZ(), 18, 0.8D, 0.45D, 0.8D, 0.02D);
        // The sound plays louder when at least one extra entity was hit.
        world.playSound(null, attackedTarget.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, hitCount > 0 ? 1.2F : 0.8F, 0.75F);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;
        CompoundTag nbt = entity.getPersistentData();

        if (entity instanceof ServerPlayer player) {
            int cd = nbt.getInt("ReaperWeaponCD");
            // The cooldown counter stops at 0 and stays stored there; onRightClickItem only checks
            // that it is positive.
            if (cd > 0) nbt.putInt("ReaperWeaponCD", cd - 1);
            int sweepWindow = nbt.getInt("ReaperSweepWindow");
            if (sweepWindow > 0) {
                nbt.putInt("ReaperSweepWindow", sweepWindow - 1);
                // The sweep expires 60 ticks after a blink. At that point its keys are removed and
                // the ready flag is cleared, so a later hit cannot trigger it.
                if (sweepWindow - 1 <= 0) {
                    nbt.remove("ReaperSweepWindow");
                    nbt.remove("ReaperSweepTargetUUID");
                    nbt.putBoolean("ReaperSweepReady", false);
                }
            }
        }

        // Applies to any living entity carrying the timer. Mobs have their target and last
        // attacker cleared on every tick while it is positive, and the key is removed once it
        // reaches 0.
        int aggroTimer = nbt.getInt("ReaperLupaAggro");
        if (aggroTimer > 0) {
            if (entity instanceof Mob mob) {
                mob.setTarget(null);
                mob.setLastHurtByMob(null);
            }
            nbt.putInt("ReaperLupaAggro", aggroTimer - 1);
            if (aggroTimer - 1 == 0) nbt.remove("ReaperLupaAggro");
        }
    }

    /**
     * Client-side tooltip rewrite. Lowest priority lets other listeners add their lines first. It
     * drops lines containing "Tool" or "Tier:", replaces the name line at index 0 with the gear
     * level, and inserts the ability lines from index 1. With level 0 it shows RANGE 12 and CD 3s,
     * because level 0 scales as level 1.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ReaperWeaponTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.REAPER_WEAPON.get()) return;

            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Tool") || s.contains("Tier:");
            });

            int lvl = getGearLevel(stack);
            event.getToolTip().set(0, Component.literal("§eReaper Weapon +" + lvl));

            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lBlink behind a target, vanish, then empower your next strike with a one-time sweep"));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: " + clean((float) getTeleportRange(lvl))));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(getCooldownTicks(lvl) / 20.0F) + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
        }
    }
}
