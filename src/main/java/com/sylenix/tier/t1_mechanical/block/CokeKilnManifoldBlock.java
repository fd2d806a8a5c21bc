/*
 * Defines the block for a coke kiln manifold port. It serializes through a simple codec and
 * creates a CokeKilnManifoldBlockEntity at its position. On the server it hands ticking to the
 * shared manifold server tick. The nested Role enum lists the roles the port can take; here there
 * is one output role with a serialized name, an input flag and an ARGB color.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlock;
import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.multiblock.manifold.ManifoldRole;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Coke Kiln Manifold Block
 * Single fluid output port for coal tar production.
 */
public class CokeKilnManifoldBlock
        extends AbstractMultiblockManifoldBlock
{
    /**
     * Built by simpleCodec from the properties-only constructor, so the block carries no extra
     * serialized fields; codec() returns this same instance.
     */
    public static final MapCodec<CokeKilnManifoldBlock> CODEC = simpleCodec(CokeKilnManifoldBlock::new);

    public CokeKilnManifoldBlock(BlockBehaviour.Properties props)
    {
        super(props);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec()
    {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new CokeKilnManifoldBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type)
    {
        // Client levels get no ticker, so manifold logic runs only on the server.
        if (level.isClientSide()) return null;
        // A ticker is returned only for this manifold's registered block entity type; the cast is
        // needed because T is not known to be a manifold entity.
        return type == Tier1Mechanical.COKE_KILN_MANIFOLD_BE.get()
                ? (lvl, pos, st, be) -> AbstractMultiblockManifoldBlockEntity.serverTick(
                        lvl, pos, st, (AbstractMultiblockManifoldBlockEntity<?>) be)
                : null;
    }

    // -------------------------------------------------------------------------
    // Role
    // -------------------------------------------------------------------------
    public enum Role implements ManifoldRole
    {
        /**
         * An input flag of false marks this as an output role; 0xFF in the top byte is the alpha
         * channel of the ARGB color, meaning fully opaque.
         */
        COAL_TAR_OUT("coal_tar_out", false, 0xFF1A0F08);  // #1A0F08

        private final String name;
        private final boolean input;
        private final int color;

        Role(String name, boolean input, int color)
        {
            this.name = name;
            this.input = input;
            this.color = color;
        }

        @Override
        public String getSerializedName()
        { return name; }

        @Override
        public boolean isInput()
        { return input; }

        @Override
        public int colorArgb()
        { return color; }
    }
}
