// Stand-in for the host's Creeper: written from this mod's calls, not the real host.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }
}
