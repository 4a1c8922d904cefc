/*
 * Keeps a dwarf animation restarting while a player has the Dwarf effect. On each server tick with
 * the effect, a countdown in persistent data is decremented; when it reaches zero the animation
 * flag is cleared, the animation is started again and the countdown is set back to 8. When the
 * effect expires or is removed, the flag and countdown are cleared and LsstopProcedure runs. A
 * tick without the effect clears the flag and countdown but does not run that procedure.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.potion.DwarfMobEffect;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps the dwarf animation running while the Dwarf effect is active and
 * stops it when the effect expires or is removed.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class DwarfEffectHandler {

    /**
     * Persistent-data key of the countdown between animation restarts.
     */
    private static final String RESTART_TIMER = "LostSagaDwarfAnimRestartTimer";

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        if (player.hasEffect(LostSagaItemModMobEffects.DWARF)) {
            int timer = data.getInt(RESTART_TIMER);
            if (timer > 0) {
                data.putInt(RESTART_TIMER, timer - 1);
                return;
            }
            // Restart the dwarf animation from a cleared state
            DwarfMobEffect.clearDwarfAnimationFlag(player); 
            DwarfMobEffect.startDwarfAnimation(player);

                // With the countdown set to 8, eight ticks decrement it to 0 and the ninth
                // restarts the animation, so restarts occur every 9 ticks.
                data.putInt(RESTART_TIMER, 8); // skip for 8 ticks
        } else {
            // This branch runs on every tick without the effect, not only once.
            DwarfMobEffect.clearDwarfAnimationFlag(player);
            data.remove(RESTART_TIMER);
        }
    }

    @SubscribeEvent
    public static void onDwarfExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The expiry event may have no effect instance, so the check comes before the effect is
        // compared.
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.DWARF)) return;
        if (player.level().isClientSide()) return;

        DwarfMobEffect.clearDwarfAnimationFlag(player);
        player.getPersistentData().remove(RESTART_TIMER);
        LsstopProcedure.execute(player);
    }

    @SubscribeEvent
    public static void onDwarfRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!event.getEffect().equals(LostSagaItemModMobEffects.DWARF)) return;
        if (player.level().isClientSide()) return;

        DwarfMobEffect.clearDwarfAnimationFlag(player);
        player.getPersistentData().remove(RESTART_TIMER);
        LsstopProcedure.execute(player);
    }
}
