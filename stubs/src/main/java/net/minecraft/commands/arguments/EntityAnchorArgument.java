// Stand-in for the host's EntityAnchorArgument: written from this mod's calls, not the real host.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    /** Which point of an entity a look-at aims from: its feet or its eyes. */
    public enum Anchor {
        EYES;

        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }
}
