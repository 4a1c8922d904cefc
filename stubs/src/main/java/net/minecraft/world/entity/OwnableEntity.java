// Stand-in for the host's OwnableEntity: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    Level level();

    @Nullable
    default LivingEntity getOwner() {
        UUID uuid = getOwnerUUID();
        if (uuid == null) {
            return null;
        }
        return level() instanceof net.minecraft.server.level.ServerLevel server && server.getEntity(uuid) instanceof LivingEntity living
                ? living : level().getPlayerByUUID(uuid);
    }
}
