/*
 * On the server, after each player's tick, mobs within a 24-block box that currently target a
 * player under vanilla Invisibility are turned onto the player's living mount, or have their
 * target cleared. Mobs that pick the player again are cleared again on the next tick, since the
 * check repeats every tick.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class MasterMobIgnoreHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // 检测默认隐身
        if (player.hasEffect(MobEffects.INVISIBILITY) && player.level() instanceof ServerLevel sl) {
            AABB area = player.getBoundingBox().inflate(24.0D); // 探测范围
            List<Mob> mobs = sl.getEntitiesOfClass(Mob.class, area);
            for (Mob mob : mobs) {
                // Only mobs already targeting this player change; any other target is left alone.
                if (mob.getTarget() == player) {
                    // 如果玩家骑着坐骑，让怪物转去攻击坐骑，否则清除目标
                    if (player.getVehicle() instanceof LivingEntity mount) {
                        mob.setTarget(mount);
                    } else {
                        mob.setTarget(null);
                    }
                }
            }
        }
    }

}
