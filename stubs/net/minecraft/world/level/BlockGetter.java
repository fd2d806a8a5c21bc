// Stand-in for the host's net.minecraft.world.level.BlockGetter, written from this project's calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Read access to blocks, block entities and fluids by position. */
public interface BlockGetter {
    /**
     * Reads blocks, block entities and fluids by position; the typed lookup returns empty unless
     * entity's type matches.
     */
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null && be.getType() == type) {
            @SuppressWarnings("unchecked")
            T t = (T) be;
            return Optional.of(t);
        }
        return Optional.empty();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }
}
