// Stand-in for the host's net.minecraft.world.level.storage.loot.LootParams, written from this project's calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;

/** What a loot roll knows: the level and named parameters (origin, tool, block state, ...). */
public class LootParams {
    private final ServerLevel level;
    private final Map<String, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<String, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public float getLuck() {
        return luck;
    }

    /** A parameter by name, or null. */
    public Object getParameter(String name) {
        return params.get(name);
    }

    /** Collects the parameters of a roll. */
    public static class Builder {
        private final ServerLevel level;
        private final Map<String, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public Builder withParameter(String name, Object value) {
            params.put(name, value);
            return this;
        }

        public Builder withOptionalParameter(String name, Object value) {
            if (value != null) params.put(name, value);
            return this;
        }

        public Object getParameter(String name) {
            return params.get(name);
        }

        public LootParams create() {
            return new LootParams(level, params, luck);
        }
    }
}
