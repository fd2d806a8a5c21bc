// Stand-in for the host's net.minecraft.world.level.storage.loot.LootContext, written from this project's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** A loot roll in progress: its params, random source and the loot table id. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, Identifier queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public LootParams params() {
        return params;
    }
}
