// Stand-in for the host's Parrot: written from this mod's calls, not the real host.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends ShoulderRidingEntity {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }
}
