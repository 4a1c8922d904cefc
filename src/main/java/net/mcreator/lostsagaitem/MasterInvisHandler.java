/*
 * Hides, on the client, any living entity that has the MASTER_INVIS effect: its model is skipped
 * at render time and its name tag is suppressed. For the local player only, the model is hidden in
 * third-person views but left alone in first person.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class MasterInvisHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @OnlyIn(Dist.CLIENT)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // The check reads the effect from the client's copy of the entity's effects.
        if (!hasMasterInvis(entity)) return;

        Minecraft mc = Minecraft.getInstance();
        Player localPlayer = mc.player;
        // Before a local player exists, nothing is cancelled.
        if (localPlayer == null) return;

        // Other entities with the effect are never drawn for this viewer.
        if (entity != localPlayer) {
            event.setCanceled(true);
            return;
        }

        if (!mc.options.getCameraType().isFirstPerson()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @OnlyIn(Dist.CLIENT)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        if (!hasMasterInvis(living)) {
            return;
        }
        // FALSE forces the tag hidden whatever other handlers or vanilla rules decide.
        event.setCanRender(TriState.FALSE);
    }

    public static boolean hasMasterInvis(LivingEntity entity) {
        return entity.hasEffect(LostSagaItemModMobEffects.MASTER_INVIS);
    }
}
