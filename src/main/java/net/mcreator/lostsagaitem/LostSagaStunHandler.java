/*
 * Enforces a stun for any living entity that carries the mod's stun effect, keyed entirely on
 * isStunned, which reads the effect's presence each time and keeps no state of its own. Two
 * per-tick hooks drive the stun for players and mobs through LostSagaStunMobEffect. The expiry and
 * removal hooks hand the entity back for restoring. The remaining hooks cancel or neutralise
 * attacks, damage dealt, block and item interaction, item use, jumping, dropping, pickup, hand
 * swapping, knockback and teleporting while the effect lasts.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.potion.LostSagaStunMobEffect;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaStunHandler {

    /**
     * Null-tolerant check shared by every handler: a null entity counts as not stunned, which
     * keeps handlers like onPlayerAttack from throwing when an event carries no entity.
     */
    public static boolean isStunned(LivingEntity entity) {
        return entity != null && entity.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
    }

    /**
     * Expired events are checked for a null effect instance before its effect is compared, so an
     * expiry without an instance is treated as some other effect.
     */
    private static boolean isLostSagaStun(MobEffectEvent.Expired event) {
        return event.getEffectInstance() != null
                && event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.LOST_SAGA_STUN);
    }

    /**
     * The Remove overload compares the event's effect holder directly against the registered stun
     * effect.
     */
    private static boolean isLostSagaStun(MobEffectEvent.Remove event) {
        return event.getEffect().equals(LostSagaItemModMobEffects.LOST_SAGA_STUN);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();

        if (!isStunned(player)) {
            return;
        }

        // Apply the stun to the player each tick while the effect is active.
        LostSagaStunMobEffect.applyPlayerStunTick(player);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();

        // Players are not Mob subclasses, so only mobs reach this point and no entity gets both
        // the player tick and the mob tick.
        if (!(entity instanceof Mob mob)) {
            return;
        }

        if (!isStunned(mob)) {
            return;
        }

        // Apply the stun to the mob each tick while the effect is active.
        LostSagaStunMobEffect.applyMobStunTick(mob);
    }

    /**
     * Restoring runs when the stun runs out on its own; onStunRemoved covers removal by other
     * means, so both ways the effect ends lead to the same restore call.
     */
    @SubscribeEvent
    public static void onStunExpired(MobEffectEvent.Expired event) {
        if (!isLostSagaStun(event)) {
            return;
        }

        LostSagaStunMobEffect.restoreMobAfterStun(event.getEntity());
    }

    /**
     * Fires for explicit removal, such as clearing effects, which does not raise the Expired
     * event.
     */
    @SubscribeEvent
    public static void onStunRemoved(MobEffectEvent.Remove event) {
        if (!isLostSagaStun(event)) {
            return;
        }

        LostSagaStunMobEffect.restoreMobAfterStun(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();

        // Judged by the attacker, not the victim: source.getEntity() must be a living entity that
        // is itself stunned, so environmental damage and damage to stunned entities still go
        // through.
        if (source != null && source.getEntity() instanceof LivingEntity attacker && isStunned(attacker)) {
            // Stunned attackers deal no damage and cause no invulnerability frames.
            event.setCanceled(true);
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(0);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        // Cancelling alone stops a new use from starting; the duration is also zeroed and the use
        // stopped so no use state lingers on the entity.
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
            event.setDuration(0);
            event.getEntity().stopUsingItem();
        }
    }

    /**
     * Interrupts a use already in progress when the stun arrives, on the next use tick, for
     * example a bow being drawn.
     */
    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
            event.setDuration(0);
            event.getEntity().stopUsingItem();
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (isStunned(event.getEntity())) {
            LivingEntity entity = event.getEntity();
            // Overwrites the jump velocity entirely, so horizontal momentum is also zeroed and the
            // entity is given a small downward speed instead of lifting off.
            entity.setDeltaMovement(0.0D, -0.08D, 0.0D);
        }
    }

    @SubscribeEvent
    public static void onDrop(ItemTossEvent event) {
        if (isStunned(event.getPlayer())) {
            // Inventory.add moves as much of the tossed stack as fits back into the inventory and
            // shrinks that stack by the amount moved.
            event.getPlayer().getInventory().add(event.getEntity().getItem());
            // The toss is cancelled only when the whole stack fit back; if the inventory was full,
            // the leftover count stays on the tossed entity and still drops.
            if (event.getEntity().getItem().isEmpty()) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPickupItem(ItemEntityPickupEvent.Pre event) {
        if (isStunned(event.getPlayer())) {
            // FALSE denies the pickup outright rather than deferring to the default pickup rules.
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (isStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (isStunned(event.getEntity())) {
            // Strength is set to zero as well as cancelling, so a handler that still reads the
            // event sees no knockback.
            event.setStrength(0.0F);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // The event fires for any entity; only living ones can hold the effect, so others pass the
        // instanceof test as false and teleport normally.
        if (event.getEntity() instanceof LivingEntity living && isStunned(living)) {
            event.setCanceled(true);
        }
    }
}
