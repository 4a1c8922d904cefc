// Stand-in for the host's MoveControl: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks the mob toward the wanted position set this tick: turns it and sets its speed. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        if (operation != Operation.JUMPING) {
            this.operation = Operation.MOVE_TO;
        }
    }

    protected float attributeSpeed() {
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed == null ? 0.0F : (float) speed.getValue();
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            this.operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            double horizontalSqr = dx * dx + dz * dz;
            if (horizontalSqr + dy * dy < 2.5000003E-7) {
                mob.setZza(0.0F);
                return;
            }
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            mob.setSpeed((float) (speedModifier * attributeSpeed()));
            // Minecraft jumps when the rise is above the mob's step height or the block shape
            // ahead is too tall; this stub uses a fixed 0.6 and never checks the block.
            if (dy > 0.6 && horizontalSqr < Math.max(1.0F, mob.getBbWidth())) {
                mob.getJumpControl().jump();
                this.operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed((float) (speedModifier * attributeSpeed()));
            if (mob.onGround()) {
                this.operation = Operation.WAIT;
            }
        } else {
            mob.setZza(0.0F);
        }
    }

    protected static float rotlerp(float from, float to, float maxStep) {
        float result = LookControl.rotateTowards(from, to, maxStep);
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        JUMPING
    }
}
