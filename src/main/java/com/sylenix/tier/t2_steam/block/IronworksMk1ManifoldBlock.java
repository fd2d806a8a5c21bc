/*
 * Defines a horizontally facing manifold block that creates IronworksMk1ManifoldBlockEntity
 * instances and, on the server only, hands each tick of that block-entity type to the shared
 * static manifold tick. The nested Role enum lists the two roles such a manifold can take. Each
 * role carries a serialized name, an input flag and a packed ARGB colour, which it exposes through
 * ManifoldRole.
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
 * Ironworks Mk1 manifold — exposes only fluid input roles:
 *
 * <ul>
 *   <li>{@link Role#BLOWER_AIR_IN} — fluid in (air).</li>
 *   <li>{@link Role#WATER_IN} — fluid in (water).</li>
 * </ul>
 */
public class IronworksMk1ManifoldBlock
        extends AbstractMultiblockManifoldBlock {

    /**
     * The codec rebuilds the block from its properties alone, which matches the single-argument
     * constructor.
     */
    public static final MapCodec<IronworksMk1ManifoldBlock> CODEC =
        simpleCodec(IronworksMk1ManifoldBlock::new);

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public IronworksMk1ManifoldBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IronworksMk1ManifoldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so the shared manifold tick runs only server-side.
        if (level.isClientSide()) return null;
        // The type check ensures the lambda is only handed this block's own entity type, so the
        // cast inside it holds.
        return type == Tier2Steam.IRONWORKS_MK1_MANIFOLD_BE.get()
            ? (lvl, p, s, be) ->
                AbstractMultiblockManifoldBlockEntity.serverTick(
                    lvl, p, s,
                    (AbstractMultiblockManifoldBlockEntity<?>) be)
            : null;
    }

    /** Mk1 Ironworks manifold roles; both are fluid inputs. */
    public enum Role implements ManifoldRole {
        /**
         * Both roles pass true for the input flag; the colours are ARGB with an opaque top byte.
         */
        BLOWER_AIR_IN ("blower_air_in",  true,  0xFFE6E6E6),   // light grey
        WATER_IN      ("water_in",       true,  0xFF3A6FB0);   // blue

        private final String name;
        private final boolean input;
        private final int color;

        Role(String name, boolean input, int color) {
            this.name = name; this.input = input; this.color = color;
        }
        /**
         * The serialized name is the string given to each constant, not the enum constant's own
         * name.
         */
        @Override public String getSerializedName() { return name; }
        @Override public boolean isInput()         { return input; }
        @Override public int colorArgb()           { return color; }
    }
}
