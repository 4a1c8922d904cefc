/*
 * Sends particles to each player in a server level who is within a squared-distance range of a
 * point, asking for the long-distance send. force is the core method and returns the number of
 * players whose send succeeded. The other two entry points only supply a preset range.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class LostSagaParticleHelper {
   /**
    * Squared distance: 65536 is 256 squared, so the default reach is 256 blocks.
    */
   private static final double DEFAULT_RANGE_SQR = 65536.0;

   public static <T extends ParticleOptions> int force(ServerLevel world, T particle, double x, double y, double z, int amount, double xSpread, double ySpread, double zSpread, double speed) {
      return force(world, particle, x, y, z, amount, xSpread, ySpread, zSpread, speed, DEFAULT_RANGE_SQR);
   }

   public static <T extends ParticleOptions> int force(ServerLevel world, T particle, double x, double y, double z, int amount, double xSpread, double ySpread, double zSpread, double speed, double rangeSqr) {
      // A null world or particle, or a negative amount, sends nothing and returns 0.
      if (world != null && particle != null && amount >= 0) {
         int sent = 0;

         for (ServerPlayer player : world.players()) {
            // The true flag requests the long-distance send for this one player. Players in
            // another level, or farther than the square root of rangeSqr, are skipped, and the
            // count rises only when sendParticles reports success.
            if (player != null && player.level() == world && !(player.distanceToSqr(x, y, z) > rangeSqr) && world.sendParticles(player, particle, true, x, y, z, amount, xSpread, ySpread, zSpread, speed)) {
               sent++;
            }
         }

         return sent;
      } else {
         return 0;
      }
   }

   public static <T extends ParticleOptions> void forceLocal(ServerLevel world, T particle, double x, double y, double z, int amount, double xSpread, double ySpread, double zSpread, double speed) {
      // 9216 is 96 squared, so only players within 96 blocks receive the particles. The sent count
      // is dropped.
      force(world, particle, x, y, z, amount, xSpread, ySpread, zSpread, speed, 9216.0);
   }
}
