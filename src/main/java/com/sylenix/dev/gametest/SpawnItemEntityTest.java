/*
 * Spawns a sawdust item entity at a fixed position inside the test structure, fails if the helper
 * hands back no entity, then checks that an item entity is present at that same position before
 * reporting success.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Probe test: spawning sawdust into the world at a known {@link BlockPos}
 * produces an {@link ItemEntity} that is present at that position.
 */
public final class SpawnItemEntityTest extends GameTestInstance {

    /**
     * Maps the framework's TestData to and from this class, so the test can be rebuilt from its
     * stored definition.
     */
    public static final MapCodec<SpawnItemEntityTest> CODEC = TestData.CODEC
            .xmap(SpawnItemEntityTest::new, SpawnItemEntityTest::info);

    public SpawnItemEntityTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // One relative position feeds both the spawn and the presence check, so the assertion
        // looks exactly where the item was placed.
        BlockPos pos = new BlockPos(0, 2, 0);

        ItemEntity spawned = helper.spawnItem(Tier1Mechanical.SAWDUST.get(), pos);
        if (spawned == null) {
            helper.fail("spawnItem(SAWDUST) returned null at " + pos, pos);
            return;
        }

        // A failed assertion throws and ends the test, so succeed is reached only once an item
        // entity is found here.
        helper.assertEntityPresent(EntityType.ITEM, pos);
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("spawn_item_entity");
    }
}
