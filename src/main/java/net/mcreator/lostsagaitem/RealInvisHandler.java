package net.mcreator.lostsagaitem;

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

/**
 * Client only. It changes rendering and nothing on the server.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class RealInvisHandler {

    // Sự kiện này chặn việc vẽ MODEL (Da, giáp, vũ khí)
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @OnlyIn(Dist.CLIENT)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();

        // Chỉ xử lý người đang tàng hình
        if (!entity.isInvisible()) return;

        Minecraft mc = Minecraft.getInstance();
        Player localPlayer = mc.player;

        // There is no local player before joining a world.
        if (localPlayer == null) return;

        // Nếu không phải là chính mình -> HỦY VẼ (Người khác thấy tàng hình thật)
        if (entity != localPlayer) {
            // Highest priority, so the cancel happens before other render listeners run.
            event.setCanceled(true);
            return;
        }

        // Nếu là chính mình -> Kiểm tra góc nhìn, chỉ chặn vẽ khi không ở góc nhìn thứ nhất
        if (!mc.options.getCameraType().isFirstPerson()) {
            event.setCanceled(true);
        }
        // Ở góc nhìn thứ nhất: Code sẽ chạy tiếp tục, render model bình thường
    }

    // Sự kiện này chặn việc vẽ TÊN (Mờ ảo không hiện đâu cả)
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @OnlyIn(Dist.CLIENT)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof LivingEntity living) {
            // Chỉ ẩn tên riêng với người tàng hình, người thường vẫn hiện tên bình thường
            if (living.isInvisible()) {
                // FALSE forces the tag off even where it would normally be drawn.
                event.setCanRender(TriState.FALSE);
            }
        }
    }
}
