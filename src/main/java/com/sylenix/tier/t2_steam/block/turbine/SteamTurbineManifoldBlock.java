/*
 * Declares the steam turbine's manifold block: a horizontal-facing block with one input port role,
 * which creates its own block entity and supplies a server-only ticker. The ticker hands each tick
 * to the shared static manifold serverTick.
 */
package com.sylenix.tier.t2_steam.block.turbine;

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
 * Manifold for the steam turbine. Exposes a {@code STEAM_IN} port; its block
 * entity is {@link SteamTurbineManifoldBlockEntity}, ticked server-side via
 * {@link AbstractMultiblockManifoldBlockEntity#serverTick}.
 */
public class SteamTurbineManifoldBlock extends AbstractMultiblockManifoldBlock {

    /**
     * simpleCodec builds the codec from the Properties-only constructor reference, so that
     * constructor's signature is tied to this codec.
     */
    public static final MapCodec<SteamTurbineManifoldBlock> CODEC = simpleCodec(SteamTurbineManifoldBlock::new);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    /**
     * STEAM_IN is the only role, so every port on this manifold is a steam input; the methods
     * below report its serialized name, input flag and tint.
     */
    public enum Role implements ManifoldRole {
        // Port tint, ARGB.
        STEAM_IN("steam_in", true, 0xFFC65A2A);

        private final String name;
        private final boolean input;
        private final int color;
        Role(String n, boolean i, int c) { this.name = n; this.input = i; this.color = c; }
        @Override public String getSerializedName() { return name; }
        @Override public boolean isInput() { return input; }
        @Override public int colorArgb() { return color; }
    }

    public SteamTurbineManifoldBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamTurbineManifoldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // On the client no ticker is returned, so manifold ticking runs only on the server.
        if (level.isClientSide()) return null;
        // Only the registered turbine manifold type gets a ticker, so the cast to the abstract
        // manifold entity is applied only to that type; any other type gets null.
        return type == Tier2Steam.STEAM_TURBINE_MANIFOLD_BE.get()
                ? (lvl, p, s, be) -> AbstractMultiblockManifoldBlockEntity.serverTick(lvl, p, s,
                (AbstractMultiblockManifoldBlockEntity) be)
                : null;
    }
}
