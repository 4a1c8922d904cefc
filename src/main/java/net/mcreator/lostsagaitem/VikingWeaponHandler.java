/*
 * Implements the right-click slash of the Viking weapon on the server and rewrites its tooltip on
 * the client. A click reads the stack's gear level, scales damage and cooldown from it, spends
 * gauge, then hurts and knocks back every living non-ally in a box in front of the player. The
 * tooltip handler uses the same level and scaling helpers, so its displayed numbers match what a
 * slash deals. isAlly decides who is spared, from team alliance, pet ownership and owner UUIDs in
 * persistent data.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsvikingProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class VikingWeaponHandler {
    /**
     * Gauge spent per slash; the tooltip text "Gauge Cost: 1" is written separately and does not
     * read this field.
     */
    private static final double GAUGE_COST = 1.0;

    /**
     * Reads "GearLevel" from the stack's custom data and clamps it to 0..30; a stack without
     * custom data counts as level 0.
     */
    private static int getGearLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
                : 0;
    }

    /**
     * Raises 0 to 1, so a level 0 weapon scales exactly like level 1.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Linear interpolation over 29 steps: level 1 gives min and level 30 gives max. With min 8 and
     * max 20 each level adds 12/29, about 0.414, so level 15 gives about 13.8.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        return min + ((effectiveLvl - 1) * ((max - min) / 29.0f));
    }

    private static float getSlashDamage(int lvl) {
        return scaleStat(8.0f, 20.0f, lvl);
    }

    /**
     * Interpolates seconds from 5 down to 2.5 and converts to ticks. Level 1 gives 100 ticks,
     * level 30 gives 50, and level 15 gives 3.79 s, rounded to 76 ticks.
     */
    private static int getSlashCooldownTicks(int lvl) {
        return Math.max(1, Math.round(scaleStat(5.0f, 2.5f, lvl) * 20.0f));
    }

    /**
     * Prints one decimal with a dot whatever the locale, then removes ".0", so 8.0 shows as "8"
     * and 3.8 stays "3.8".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Returns true for entities the slash must not hit; with no owner nothing counts as an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) {
            return false;
        }
        if (e == owner) {
            return true;
        }
        // Any player returns here from the team check alone, so UUID tags on a player are never
        // consulted.
        if (e instanceof Player p) {
            return owner.isAlliedTo(p);
        }
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
        }
        if (e instanceof ArmorStand) {
            return true;
        }
        // Any other entity counts as an ally when its persistent data holds the owner's UUID under
        // "OwnerUUID", "SummonMasterUUID" or "Master".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                return true;
            }
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                return true;
            }
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) {
                return true;
            }
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
            return true;
        }
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
            return true;
        }
        return nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Runs only on the server, so damage, gauge and cooldown are decided once.
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof ServerPlayer player) {
            ItemStack handItem = event.getItemStack();
            if (handItem.getItem() != LostSagaItemModItems.VIKING_WEAPON.get()) {
                return;
            }
            // While the item is on cooldown the click is cancelled, so no gauge is spent and the
            // normal item use does not run.
            if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.VIKING_WEAPON.get())) {
                event.setCanceled(true);
                return;
            }
            int lvl = getGearLevel(handItem);
            int cdTicks = getSlashCooldownTicks(lvl);
            // Damage is fixed before the gauge is spent; the global bonus is a fraction, so 0.25
            // turns 10 damage into 12.5.
            float dmg = getSlashDamage(lvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));
            ServerLevel world = (ServerLevel) player.level();
            // If the gauge is short the click is cancelled before any effect, sound or cooldown is
            // applied.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
                event.setCanceled(true);
                return;
            }
            LsvikingProcedure.execute(player);
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 3, false, false));
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 0.5f);
            Vec3 look = player.getLookAngle();
            Vec3 flatLook = new Vec3(look.x, 0.0, look.z);
            // Looking almost straight up or down leaves a near-zero horizontal vector, so the
            // direction falls back to the body yaw and normalize never gets a zero vector.
            if (flatLook.lengthSqr() < 1.0E-3) {
                flatLook = Vec3.directionFromRotation(0.0f, player.getYRot());
            }

            flatLook = flatLook.normalize();
            // The hit box is centred 2 blocks ahead and 0.9 up, and spans 3.2 by 2.2 by 3.2
            // blocks.
            Vec3 slashCenter = player.position().add(flatLook.scale(2.0)).add(0.0, 0.9, 0.0);
            AABB slashArea = new AABB(slashCenter.x - 1.6, slashCenter.y - 1.1, slashCenter.z - 1.6, slashCenter.x + 1.6, slashCenter.y + 1.1, slashCenter.z + 1.6);
            player.swing(InteractionHand.MAIN_HAND, true);
            boolean hitSomeone = false;

            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, slashArea)) {
                if (target.isAlive() && !isAlly(target, player)) {
                    // Clearing invulnerability lets the slash land even on a target hit a moment
                    // ago.
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().indirectMagic(player, player), dmg);
                    target.setDeltaMovement(flatLook.x * 1.0, 0.12, flatLook.z * 1.0);
                    // Marks the new velocity so the server sends the knockback to clients.
                    target.hurtMarked = true;
                    LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.25, 0.25, 0.25, 0.02);
                    hitSomeone = true;
                }
            }

            LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, slashCenter.x, slashCenter.y, slashCenter.z, 3, 0.35, 0.15, 0.35, 0.0);
            // The sweep sound plays only if at least one target was hit; otherwise the no-damage
            // sound plays.
            if (hitSomeone) {
                world.playSound(null, slashCenter.x, slashCenter.y, slashCenter.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.1f, 0.9f);
            } else {
                world.playSound(null, slashCenter.x, slashCenter.y, slashCenter.z, SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1.0f, 1.0f);
            }

            player.getCooldowns().addCooldown(LostSagaItemModItems.VIKING_WEAPON.get(), cdTicks);
            // Cancelling with SUCCESS reports the use as handled and stops the default item use
            // from running.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

@EventBusSubscriber(
        modid = "lost_saga_item",
        value = Dist.CLIENT
)
public static class VikingWeaponTooltip {
    /**
     * Lowest priority lets this run after other tooltip handlers, so its removals and replacements
     * act on their lines too.
     */
    @SubscribeEvent(
            priority = EventPriority.LOWEST
    )
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.VIKING_WEAPON.get()) {
            return;
        }

        // Drops any line containing "Tool" or "Tier:" before the new lines are added.
        event.getToolTip().removeIf((c) -> {
            String s = c.getString();
            return s.contains("Tool") || s.contains("Tier:");
        });
        int lvl = getGearLevel(stack);
        float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
        // The percentage is truncated, so a bonus of 0.255 shows as "+25%".
        String bonusText = bonusDmg > 0.0f ? " §a(+" + (int)(bonusDmg * 100.0f) + "%)" : "";
        float dmg = getSlashDamage(lvl) * (1.0f + bonusDmg);
        float cd = getSlashCooldownTicks(lvl) / 20.0f;
        // Overwrites the item name line, then inserts the stat lines directly below it starting at
        // index 1.
        event.getToolTip().set(0, Component.literal("§eViking Weapon +" + lvl));
        int i = 1;
        event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
        event.getToolTip().add(i++, Component.literal("§7§lSlash and deal true damage"));
        event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(dmg) + bonusText));
        event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(cd) + "s"));
        event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
    }
}
}
