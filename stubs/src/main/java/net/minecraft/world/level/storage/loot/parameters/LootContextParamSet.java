// Stand-in for the host's LootContextParamSet: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }
}
