/*
 * Builds five distillation columns, of heights 5 through 9, side by side in the test structure.
 * For each one it asks the controller to form and then checks that the matched pattern is named
 * for that height. run calls buildColumn once per height and gets back the controller position.
 * The first failure ends the test, so later heights go unchecked, and succeed is reached only
 * after all five pass.
 */
package com.sylenix.dev.gametest;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;

public final class DistillationColumnFormationTest extends GameTestInstance {

    public static final MapCodec<DistillationColumnFormationTest> CODEC =
            TestData.CODEC.xmap(DistillationColumnFormationTest::new, t -> t.info());

    public DistillationColumnFormationTest(
            TestData<Holder<TestEnvironmentDefinition<?>>> info
    ) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        for (int height = 5; height <= 9; height++) {
            // Each column is 3 wide, so a stride of 4 leaves one empty x column between
            // neighbours. The columns start at xBase 0, 4, 8, 12 and 16.
            int xBase = (height - 5) * 4;
            BlockPos controllerPos = buildColumn(helper, xBase, height);

            DistillationColumnControllerBlockEntity be =
                    helper.getBlockEntity(controllerPos, DistillationColumnControllerBlockEntity.class);
            if (be == null) {
                helper.fail("controller at " + controllerPos
                        + " has no DistillationColumnControllerBlockEntity", controllerPos);
                return;
            }
            // tryForm is given the test's server level and reports success as a boolean. The
            // pattern id is only read after it returns true.
            if (!be.tryForm(helper.getLevel())) {
                helper.fail("height-" + height + " column did not form (tryForm returned false)",
                        controllerPos);
                return;
            }
            String expected = "distillation_column_" + height;
            // For height 7 this expects the path "distillation_column_7". A column that forms as a
            // different height's pattern fails here, even though tryForm succeeded.
            if (!be.matchedPatternId().getPath().equals(expected)) {
                helper.fail("height-" + height + " column formed as "
                        + be.matchedPatternId().getPath() + " instead of " + expected,
                        controllerPos);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Fills a 3×3 footprint with frame, layer by layer from the bottom up. The controller sits at
     * the middle of the z=2 face of the bottom layer, and the centre shaft holds trays and a vent.
     * The return value is the controller's structure-relative position.
     */
    private static BlockPos buildColumn(GameTestHelper helper, int xBase, int height) {
        Block frame = Tier2Steam.DISTILLATION_COLUMN_FRAME.get();
        // Trays fill the centre from y=1 to y=height-5; the vent caps the top at y=height-1.
        int trayLayers = height - 5;
        for (int y = 0; y < height; y++) {
            for (int z = 0; z <= 2; z++) {
                for (int x = 0; x <= 2; x++) {
                    // Loop layer y lands at block y 1+y, so the whole column sits one block up.
                    BlockPos pos = new BlockPos(xBase + x, 1 + y, z);
                    boolean centre = (x == 1) && (z == 1);
                    // The bottom layer is all frame, centre included, except for the controller
                    // slot. So the tray and vent branches only ever run for y of 1 or more.
                    if (y == 0) {
                        if (x == 1 && z == 2) {
                            helper.setBlock(pos, Tier2Steam.DISTILLATION_COLUMN_CONTROLLER.get());
                        } else {
                            helper.setBlock(pos, frame);
                        }
                    } else if (!centre) {
                        helper.setBlock(pos, frame);
                    } else if (y <= trayLayers) {
                        helper.setBlock(pos, Tier2Steam.DISTILLATION_COLUMN_TRAY.get());
                    } else if (y == height - 1) {
                        helper.setBlock(pos, Tier2Steam.DISTILLATION_COLUMN_VENT.get());
                    }
                    // else: centre column in the "space" between trays and vent → leave empty
                }
            }
        }
        // Matches the controller placed at x=1, z=2 on loop layer 0, which is block y 1.
        return new BlockPos(xBase + 1, 1, 2);
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("distillation_column_formation");
    }
}
