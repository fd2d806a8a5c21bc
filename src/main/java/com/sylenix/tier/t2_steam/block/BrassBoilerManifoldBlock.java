/*
 * Defines the horizontally facing brass boiler port block and its two fluid roles. Each role holds
 * a serialized name, an input flag and an ARGB colour that the shared `ManifoldRole` interface
 * exposes. Placing the block creates a `BrassBoilerManifoldBlockEntity`. Ticking runs only on the
 * server, through the shared static `serverTick` of the abstract manifold entity.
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

public class BrassBoilerManifoldBlock extends AbstractMultiblockManifoldBlock {

    /**
     * `simpleCodec` rebuilds the block from its properties alone, using the constructor below.
     * `codec()` hands back this single instance.
     */
    public static final MapCodec<BrassBoilerManifoldBlock> CODEC = simpleCodec(BrassBoilerManifoldBlock::new);

    /**
     * `WATER_IN` is the only role with the input flag set, so `STEAM_OUT` is the one output role.
     * The name string is what `getSerializedName` returns for the role.
     */
    public enum Role implements ManifoldRole {
        WATER_IN("water_in", true, 0xFF4A82B8),
        STEAM_OUT("steam_out", false, 0xFFC65A2A);

        private final String name;
        private final boolean input;
        private final int color;
        Role(String n, boolean i, int c) { this.name = n; this.input = i; this.color = c; }
        @Override public String getSerializedName() { return name; }
        @Override public boolean isInput() { return input; }
        @Override public int colorArgb() { return color; }
    }

    public BrassBoilerManifoldBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrassBoilerManifoldBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                    BlockEntityType<T> type) {
        // Client levels get no ticker at all, so the manifold logic runs only on the server.
        if (level.isClientSide()) return null;
        // The type comparison guards the cast inside the lambda. A ticker request for any other
        // block entity type gets null, not a ticker that would fail the cast.
        return type == Tier2Steam.BRASS_BOILER_MANIFOLD_BE.get()
                ? (tickLevel, pos, tickState, be) ->
                AbstractMultiblockManifoldBlockEntity.serverTick(tickLevel, pos, tickState,
                        (AbstractMultiblockManifoldBlockEntity<?>) be)
                : null;
    }
}
