package com.sylenix.multiblock.test;

import com.sylenix.multiblock.AbstractMultiblockController;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Test controller. Pairs with the bundled {@code sylenix:test_3x3x3}
 * pattern. The block accepts a right-click and either tries assembly or prints the
 * assembled state to chat — see {@link MultiblockTestBlock}.
 */
public class MultiblockTestBlockEntity extends AbstractMultiblockController {

    /**
     * Must equal the id of the bundled pattern resource. It is parsed once and shared by every
     * instance.
     */
    private static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:test_3x3x3");

    public MultiblockTestBlockEntity(BlockPos pos, BlockState state) {
        // Resolves the registered type on construction, so no instance can be built before block
        // entity registration.
        super((BlockEntityType) SylenixMultiblockTest.MULTIBLOCK_TEST_BE.get(), pos, state);
    }

    @Override
    public Identifier patternId() {
        return PATTERN_ID;
    }
}
