/*
 * Freezes living entities for a set number of server ticks by keeping a countdown in each entity's
 * persistent data tag. applyStun starts or extends the countdown, a per-tick handler decrements it
 * and pins the entity in place, and it calls removeStun on the tick the countdown runs out. While
 * the countdown is positive, isStunned reports true and the event handlers below cancel or
 * neutralise the entity's attacks, interactions, jumps, knockback, item drops and teleports.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GlobalStunHandler {

    /**
     * Fixed id, so the modifier can be found, skipped when already present, and removed later
     * without stacking copies.
     */
    private static final ResourceLocation STUN_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "global_stun_speed_zero");

    /**
     * Remaining stun ticks; any value above zero counts as stunned.
     */
    private static final String STUN_TIMER = "LsAbsoluteStun";
    private static final String STUN_TYPE = "LsStunType";
    private static final String STUN_INIT = "LsStunInitialized";

    private static final String STUN_HOTBAR = "StunHotbar";
    private static final String STUN_SWAP = "HasSwappedWhileStunned";

    /**
     * Only acts on the server and on living targets; calling it again never shortens a running
     * stun.
     */
    public static void applyStun(LivingEntity target, int durationTicks, int type) {
        if (target == null || !target.isAlive() || target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();

        int oldTimer = data.getInt(STUN_TIMER);
        // Keeps the longer of the two durations, e.g. 40 ticks left plus a new 20-tick stun stays
        // at 40, while a new 60-tick stun raises it to 60.
        int newTimer = Math.max(oldTimer, durationTicks);

        data.putInt(STUN_TIMER, newTimer);
        data.putInt(STUN_TYPE, type);

        // Reset trạng thái mỗi lần áp stun mới
        data.remove("StunX");
        data.remove("StunY");
        data.remove("StunZ");
        data.remove("StunYaw");
        data.remove("StunPitch");
        data.remove("LsStunInternalTeleport");

        // The flag makes this block run once per stun, so a re-stun does not overwrite the hotbar
        // slot saved when the stun first began.
        if (!data.getBoolean(STUN_INIT)) {
            data.putBoolean(STUN_INIT, true);

            if (target instanceof Player p) {
                data.putInt(STUN_HOTBAR, p.getInventory().selected);
                data.putBoolean(STUN_SWAP, false);
            }

            if (target instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
        }

        applySpeedZero(target);
        hardStopHorizontal(target);
    }

    /**
     * Zeroes the timer rather than removing it, then clears every stun key and the speed modifier
     * so a later applyStun starts fresh.
     */
    public static void removeStun(LivingEntity target) {
        if (target == null) return;

        CompoundTag data = target.getPersistentData();

        data.putInt(STUN_TIMER, 0);
        data.remove(STUN_TYPE);
        data.remove(STUN_INIT);

        data.remove("StunX");
        data.remove("StunY");
        data.remove("StunZ");
        data.remove("StunYaw");
        data.remove("StunPitch");
        data.remove("LsStunInternalTeleport");

        data.remove(STUN_HOTBAR);
        data.remove(STUN_SWAP);

        removeSpeedZero(target);

        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    public static boolean isStunned(LivingEntity target) {
        return target != null && target.getPersistentData().getInt(STUN_TIMER) > 0;
    }

    private static void applySpeedZero(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;

        if (!speed.hasModifier(STUN_SPEED_ID)) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final speed by (1 - 1), giving 0. The
            // modifier is transient and not saved with the entity, so tickStun re-adds it each
            // tick while the saved timer is still running.
            speed.addTransientModifier(new AttributeModifier(STUN_SPEED_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeSpeedZero(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.hasModifier(STUN_SPEED_ID)) {
            speed.removeModifier(STUN_SPEED_ID);
        }
    }

    private static void hardStopHorizontal(LivingEntity target) {
        double y = target.getDeltaMovement().y;
        // Vertical motion is kept in the air so the entity still falls, but cleared on the ground
        // so it cannot bob.
        if (target.onGround()) y = 0.0;
        target.setDeltaMovement(0.0, y, 0.0);
        target.fallDistance = 0.0F;
        // hurtMarked asks the server to send the changed motion to clients.
        target.hurtMarked = true;
    }

    private static void tickStun(LivingEntity target) {
        if (target.level().isClientSide()) return;

        CompoundTag data = target.getPersistentData();
        int stunTimer = data.getInt(STUN_TIMER);

        if (stunTimer <= 0) return;

        // The countdown only runs here, once per server tick for each stunned entity.
        data.putInt(STUN_TIMER, stunTimer - 1);

        applySpeedZero(target);

        double y = target.getDeltaMovement().y;
        if (target.onGround()) y = 0.0;
        target.setDeltaMovement(0.0, y, 0.0);
        target.fallDistance = 0.0F;

        // Motion sync and the mob target reset run only every fifth tick, while the speed and
        // motion clamp above still runs every tick.
        if (target.tickCount % 5 == 0) {
            target.hurtMarked = true;
        }

        if (target instanceof Mob mob) {
            if (target.tickCount % 5 == 0) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
        }

        if (target instanceof Player player && data.contains(STUN_HOTBAR)) {
            // Forces the selected slot back to the saved one each tick, so a stunned player cannot
            // switch items.
            player.getInventory().selected = data.getInt(STUN_HOTBAR);
        }

        // stunTimer is the value read before the decrement. For a 3-tick stun the reads are 3, 2
        // and 1, and on the third tick the timer is written as 0 and the stun is cleared.
        if (stunTimer == 1) {
            removeStun(target);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        tickStun(event.getEntity());
    }

    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // Players are left to onPlayerTick, so each entity reaches tickStun from only one of the
        // two tick handlers.
        if (living instanceof Player) return;

        tickStun(living);
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (isStunned(event.getEntity())) {
            event.setStrength(0);
            event.setCanceled(true);
            // Besides cancelling the knockback, this zeroes any horizontal motion already present
            // and keeps vertical motion only in the air.
            event.getEntity().setDeltaMovement(0, event.getEntity().onGround() ? 0 : event.getEntity().getDeltaMovement().y, 0);
            event.getEntity().hurtMarked = true;
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (isStunned(event.getEntity())) {
            event.getEntity().setDeltaMovement(0, 0, 0);
            event.getEntity().hurtMarked = true;
        }
    }

    @SubscribeEvent
    public static void onDrop(ItemTossEvent event) {
        if (isStunned(event.getPlayer())) {
            // Inventory.add shrinks the tossed stack by however much fits. The toss is cancelled
            // only when the whole stack went back, so a partial remainder still drops.
            event.getPlayer().getInventory().add(event.getEntity().getItem());
            if (event.getEntity().getItem().isEmpty()) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof LivingEntity living && isStunned(living)) {
            event.setCanceled(true);
        }
    }
}
