/*
 * A manifold block for the distillation column. It creates a
 * DistillationColumnManifoldBlockEntity, ticks only on the server by delegating to the shared
 * manifold serverTick, and supplies its codec. Role lists the five ports; each has a serialized
 * name, an input flag and an ARGB colour.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlock;
import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.multiblock.manifold.ManifoldRole;
import com.sylenix.tier.t2_steam.Tier2Steam;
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
 * DistillationColumnManifoldBlock — fluid manifold block of the
 * Distillation Column, with five port roles: two inputs
 * ({@code STEAM_IN}, {@code FEEDSTOCK_IN}) and three outputs
 * ({@code LOW_OUT}, {@code MID_OUT}, {@code HIGH_OUT}).
 */
public class DistillationColumnManifoldBlock extends AbstractMultiblockManifoldBlock {

    /**
     * Built through simpleCodec from the Properties constructor and returned by codec().
     */
    public static final MapCodec<DistillationColumnManifoldBlock> CODEC = simpleCodec(DistillationColumnManifoldBlock::new);

    public DistillationColumnManifoldBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DistillationColumnManifoldBlockEntity(pos, state);
    }

    /**
     * The unchecked cast holds because the type was checked against the registered manifold type
     * first; the inner cast types the lambda on the abstract manifold entity.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so manifold logic runs only on the server.
        if (level.isClientSide()) return null;
        if (type == Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_BE.get()) {
            return (BlockEntityTicker<T>) (BlockEntityTicker<AbstractMultiblockManifoldBlockEntity>) (tickLevel, tickPos, tickState, blockEntity) ->
                    AbstractMultiblockManifoldBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity);
        }
        return null;
    }

    /**
     * The 5 logical port roles of the manifold.
     */
    public enum Role implements ManifoldRole {
        /**
         * Each entry gives the serialized name, whether the port is an input, and an ARGB colour
         * with alpha 0xFF.
         */
        STEAM_IN     ("steam_in",     true,  0xFFE0E8F0),
        FEEDSTOCK_IN ("feedstock_in", true,  0xFF6A4A2A),
        LOW_OUT      ("low_out",      false, 0xFF2A1A12),
        MID_OUT      ("mid_out",      false, 0xFF4A2A18),
        HIGH_OUT     ("high_out",     false, 0xFFC8B860);

        private final String name;
        private final boolean input;
        private final int color;

        Role(String name, boolean input, int color) {
            this.name = name;
            this.input = input;
            this.color = color;
        }

        @Override public String getSerializedName() { return name; }
        /**
         * True for STEAM_IN and FEEDSTOCK_IN, false for the three outputs.
         */
        @Override public boolean isInput()         { return input; }
        @Override public int     colorArgb()       { return color; }
    }
}
