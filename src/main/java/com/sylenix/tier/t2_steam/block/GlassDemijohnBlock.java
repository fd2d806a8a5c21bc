/*
 * Defines the demijohn block: a FILL_LEVEL state from 0 to 4, a bottle-shaped box used for both
 * outline and collision, and a GlassDemijohnBlockEntity created for each placed block.
 * Right-clicks with an item go to the shared bucket handler in WorkstationFluidUX, and only its
 * SUCCESS result is kept.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Glass Demijohn — single-tank fluid storage block
 * ({@link GlassDemijohnBlockEntity}). Bucket interaction is handled by
 * {@link WorkstationFluidUX}.
 */
public class GlassDemijohnBlock extends Block implements EntityBlock {

    /**
     * Built by simpleCodec from the Properties constructor and returned by codec().
     */
    public static final MapCodec<GlassDemijohnBlock> CODEC = simpleCodec(GlassDemijohnBlock::new);

    /** 0 = empty, 4 = full. */
    public static final IntegerProperty FILL_LEVEL = IntegerProperty.create("fill_level", 0, 4);

    /** Footprint: body (3,0,3)→(13,11,13) + neck (5,11,5)→(11,16,11). */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3, 0, 3, 13, 11, 13),
            Block.box(5, 11, 5, 11, 16, 11)
    );

    /**
     * A newly placed block starts at fill level 0, so it shows as empty.
     */
    public GlassDemijohnBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(this.stateDefinition.any().setValue(FILL_LEVEL, 0));
    }

    @Override protected MapCodec<GlassDemijohnBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FILL_LEVEL must be registered here; setting it on the default state would otherwise
        // throw because the property would not belong to the state.
        super.createBlockStateDefinition(builder);
        builder.add(FILL_LEVEL);
    }

    /**
     * Each placed block gets its own GlassDemijohnBlockEntity holding the tank.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassDemijohnBlockEntity(pos, state);
    }

    // -------------------------------------------------------------------------
    // Shapes
    // -------------------------------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shape serves for outline and collision: a body 10 by 11 by 10 pixels with a
        // 6-by-5-by-6 neck reaching full block height.
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    // -------------------------------------------------------------------------
    // Bucket interaction
    // -------------------------------------------------------------------------

    /**
     * Bucket transfer (right-click with a fluid-bearing item), delegated to the
     * shared {@link WorkstationFluidUX} helper. Anything but SUCCESS passes.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = WorkstationFluidUX
                .handleBucket(level, pos, player, hand, stack);
        // The result is compared by identity with the SUCCESS constant; any other result becomes
        // PASS, so vanilla item use and other handlers still get the click.
        if (r == InteractionResult.SUCCESS) return r;
        return InteractionResult.PASS;
    }
}
