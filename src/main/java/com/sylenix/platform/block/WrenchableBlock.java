package com.sylenix.platform.block;

import com.sylenix.multiblock.AbstractMultiblockController;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares what a wrench does with a block: cycle a pipe direction on the struck face, rotate its facing,
 * open an assembly's disassembly menu, or pass.
 */
public interface WrenchableBlock {
    /** What a wrench strike decides to do. */
    enum WrenchAction {
        CYCLE_PIPE_DIRECTION,
        ROTATE_FACING,
        /** Open an assembled multiblock's disassembly menu. */
        OPEN_DISASSEMBLY_MENU,
        PASS
    }

    /**
     * Only decides the action; carrying it out happens elsewhere.
     */
    WrenchAction wrenchAction(BlockState state, UseOnContext ctx);

    /** An assembled {@link AbstractMultiblockController} answers a wrench strike with its disassembly menu;
     *  anything else passes. */
    static WrenchAction controllerAction(UseOnContext ctx) {
        // A controller not yet assembled passes, as does a position whose block entity is absent
        // or of another type.
        if (ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof AbstractMultiblockController controller
                && controller.isAssembled()) {
            return WrenchAction.OPEN_DISASSEMBLY_MENU;
        }
        return WrenchAction.PASS;
    }
}
