// Stand-in for the host's ClientboundSetEntityMotionPacket: written from this mod's calls, not the real host.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells the client an entity's motion. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 movement;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.getId();
        this.movement = entity.getDeltaMovement();
    }

    public int getId() {
        return id;
    }

    public Vec3 getMovement() {
        return movement;
    }
}
