/*
 * Unit-style game test of the static respawnPointsAt check. It builds RespawnConfig values with a
 * small helper and runs four cases in order: same position and dimension, different position,
 * different dimension and a null config. Only the first case must match, and the test stops at the
 * first wrong answer. No blocks are placed. The only world state it reads is the test level's
 * dimension key.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.block.BedrollRespawnAttachment;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

/**
 * The bedroll's set-spawn check: {@link BedrollRespawnAttachment#respawnPointsAt}
 * is true only when the player's recorded respawn is this exact block in this
 * dimension, and false for a null respawn. Guards the position+dimension match
 * against drifting.
 */
public final class BedrollRespawnGameTest extends GameTestInstance {

    public static final MapCodec<BedrollRespawnGameTest> CODEC =
            TestData.CODEC.xmap(BedrollRespawnGameTest::new, t -> t.info());

    public BedrollRespawnGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ResourceKey<Level> dim = level.dimension();
        // Fixed, arbitrary coordinates: the check compares values, so nothing has to exist at
        // these positions.
        BlockPos bed = new BlockPos(200, 64, 200);
        BlockPos other = new BlockPos(300, 64, 300);

        ServerPlayer.RespawnConfig atBed = config(dim, bed);
        if (!BedrollRespawnAttachment.respawnPointsAt(atBed, dim, bed)) {
            helper.fail("a respawn at the bedroll's pos+dim should match");
            return;
        }
        if (BedrollRespawnAttachment.respawnPointsAt(atBed, dim, other)) {
            helper.fail("a respawn at a different pos must NOT match");
            return;
        }
        // The same position in Level.NETHER must not match. This case assumes the test level's own
        // dimension is not the Nether.
        if (BedrollRespawnAttachment.respawnPointsAt(config(Level.NETHER, bed), dim, bed)) {
            helper.fail("a respawn in a different dimension must NOT match");
            return;
        }
        if (BedrollRespawnAttachment.respawnPointsAt(null, dim, bed)) {
            helper.fail("a null respawn must NOT match");
            return;
        }
        helper.succeed();
    }

    private static ServerPlayer.RespawnConfig config(ResourceKey<Level> dim, BlockPos pos) {
        // The two angles are fixed at 0 and the boolean at false, so that across the cases only
        // the dimension and the position change.
        return new ServerPlayer.RespawnConfig(LevelData.RespawnData.of(dim, pos, 0f, 0f), false);
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("bedroll_respawn");
    }
}
