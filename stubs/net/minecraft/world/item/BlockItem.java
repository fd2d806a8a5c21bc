// Stand-in for the host's net.minecraft.world.item.BlockItem, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: using it on a face places the block for real. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Places the block where the context says, if it can be placed there; uses one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockPlaceContext ctx = updatePlacementContext(context);
        if (ctx == null) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(ctx);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        Player player = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            updateCustomBlockEntityTag(pos, level, player, stack, placed);
            // The item's own components (its patch on the item's defaults) go to the new block entity.
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
            if (be != null) {
                be.applyComponents(net.minecraft.core.component.PatchedDataComponentMap.fromPatch(
                        net.minecraft.core.component.DataComponentMap.EMPTY, stack.getComponentsPatch()));
            }
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        if (!level.isClientSide() && player != null) {
            // As the loader does: the placement is announced on the game bus once the block is in.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, placed,
                            level.getBlockState(pos.relative(ctx.getClickedFace().getOpposite())), player));
        }
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        return state.canSurvive(context.getLevel(), context.getClickedPos());
    }

    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack,
            BlockState state) {
        return false;
    }
}
