/*
 * Makes nearby mobs stop chasing a player. On the server, every Mob inside the player's bounding
 * box grown by radius that currently targets that player has its target cleared and its navigation
 * stopped.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class LostSagaStealthAggroHelper {
   private LostSagaStealthAggroHelper() {
   }

   public static void clearMobAggro(Player player, double radius) {
      if (player != null && !player.level().isClientSide()) {
         if (player.level() instanceof ServerLevel world) {
            // The filter matches only mobs targeting this exact player, so mobs chasing others
            // keep their targets. inflate grows each side of the box by radius, so the search area
            // is a box, not a sphere.
            world.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius), mob -> mob.getTarget() == player).forEach(mob -> {
               mob.setTarget(null);
               if (mob.getNavigation() != null) {
                  mob.getNavigation().stop();
               }
            });
         }
      }
   }
}
