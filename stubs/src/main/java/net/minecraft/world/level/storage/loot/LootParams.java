// Stand-in for the host's LootParams: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    /**
     * Keeps only the level; Minecraft's LootParams also stores the parameters.
     */
    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, LootContextParamSet paramSet) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        /**
         * Checks required keys only; Minecraft also rejects parameters the set doesn't allow.
         */
        public LootParams create(LootContextParamSet paramSet) {
            for (LootContextParam<?> required : paramSet.getRequired()) {
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameters: " + required);
            }
            return new LootParams(level, new HashMap<>(params), paramSet);
        }
    }
}
