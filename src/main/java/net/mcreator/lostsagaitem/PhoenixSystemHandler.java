/*
 * Locks down a player who carries the "PhoenixModeActive" tag: each tick it removes glowing and
 * clears jump input, and it cancels dismounting, item use, block interaction and melee attacks.
 * The tag is the only state these handlers share, so whatever adds or removes it switches the mode
 * on and off.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PhoenixSystemHandler {

    /**
     * There is no side check, so this runs on both client and server for every player tick.
     */
    @SubscribeEvent
    public static void onPhoenixTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.getTags().contains("PhoenixModeActive")) {
            // Hapus efek glowing selama mode Phoenix aktif
            if (player.hasEffect(MobEffects.GLOWING)) {
                player.removeEffect(MobEffects.GLOWING);
            }
            
            // Matikan input lompat
            player.setJumping(false);
        }
    }

    /**
     * Cancelling the event keeps the player on the mount; only dismounts by players are checked.
     */
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        // Cegah player turun dari tunggangan saat mode Phoenix aktif
        if (event.isDismounting() && event.getEntityMounting() instanceof Player p) {
            if (p.getTags().contains("PhoenixModeActive")) {
                event.setCanceled(true); 
            }
        }
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Blokir klik kanan (makan, potion, dll)
        if (event.getEntity().getTags().contains("PhoenixModeActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightBlock(PlayerInteractEvent.RightClickBlock event) {
        // Blokir interaksi blok (membuka crafting table)
        if (event.getEntity().getTags().contains("PhoenixModeActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancelling the attack event stops the hit before any damage is dealt.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Blokir serangan melee player
        if (event.getEntity().getTags().contains("PhoenixModeActive")) {
            event.setCanceled(true);
        }
    }
}
