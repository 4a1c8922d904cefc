// Stand-in for the host's LootContextParamSets: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.ORIGIN), Set.of(LootContextParams.THIS_ENTITY));
}
