// Stand-in for the host's FlyingMoveControl: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Flies the mob straight toward the wanted position, without gravity while it moves. */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            this.operation = Operation.WAIT;
            mob.setNoGravity(true);
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5000003E-7) {
                mob.setYya(0.0F);
                mob.setZza(0.0F);
                return;
            }
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            AttributeInstance flying = mob.getAttribute(Attributes.FLYING_SPEED);
            float base = mob.onGround() || flying == null ? attributeSpeed() : (float) flying.getValue();
            float speed = (float) (speedModifier * base);
            mob.setSpeed(speed);
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || Math.abs(horizontal) > 1.0E-5) {
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
                mob.setXRot(rotlerp(mob.getXRot(), pitch, maxTurn));
                mob.setYya(dy > 0.0 ? speed : -speed);
            }
        } else {
            if (!hoversInPlace) {
                mob.setNoGravity(false);
            }
            mob.setYya(0.0F);
            mob.setZza(0.0F);
        }
    }
}
