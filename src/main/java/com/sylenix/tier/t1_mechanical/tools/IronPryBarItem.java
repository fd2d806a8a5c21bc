package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.tier.t1_mechanical.block.BevelGearBlock;
import com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlock;
import com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Iron Pry-Bar — the T1-tutorial lever tool. Works only on blocks in
 * {@link SylenixBlockTags#PRY_BAR_BLOCK}:
 *
 * <ul>
 *   <li><b>Shift + right-click</b> — rotates the block. Bevel gears and
 *       belt-pulley junctions use their own {@code cycleRotation(...)};
 *       every other block is rotated 90° clockwise.
 *   </li>
 *   <li><b>Plain right-click</b> — removes the block and drops it as an
 *       item, carrying over the block entity's components.
 *   </li>
 *   <li><b>Break-speed boost (via {@link PryBarBreakSpeedListener})</b> —
 *       swinging the pry-bar at a tagged block breaks it instantly.
 *   </li>
 * </ul>
 */
public class IronPryBarItem extends SylenixItem {

    /**
     * Each pry-bar is a one-item stack, so its state is never split across a larger stack.
     */
    public IronPryBarItem(Properties properties) { super(properties, 1); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        // Without a player there is nobody to rotate or remove for, so the click passes on to
        // other handlers.
        if (player == null) return InteractionResult.PASS;

        // Not in the gated set → quietly no-op. The item carries no
        // special interaction with generic blocks; play a click ack so
        // the player knows the click landed but didn't do anything.
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) {
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS, 0.2f, 1.6f);
            // FAIL rather than PASS, so an untagged block never sees its own use action through a
            // pry-bar click; the quiet click sound is the only feedback.
            return InteractionResult.FAIL;
        }

        if (player.isShiftKeyDown()) {
            return rotate(level, pos, state, player);
        }
        return remove(level, pos, state, player);
    }

    // ── Interaction: shift right-click → rotate ───────────────────────────

    private InteractionResult rotate(Level level, BlockPos pos, BlockState state, Player player) {
        // Bevel gears and belt-pulley junctions provide their own
        // cycleRotation helper; defer to it for those blocks.
        Block block = state.getBlock();
        // These three blocks rotate through their own helpers, which also pick the return value on
        // both sides; the generic path below never sees them.
        if (block instanceof BevelGearBlock bgb) {
            return bgb.cycleRotation(state, level, pos);
        }
        if (block instanceof BeltPulleyJunctionBlock bpj) {
            return bpj.cycleRotation(state, level, pos);
        }
        if (block instanceof HeavyDutyBeltPulleyJunctionBlock hd) {
            return hd.cycleRotation(state, level, pos);
        }

        // Default 90° CW rotation for everything else.
        BlockState rotated = state.rotate(level, pos, Rotation.CLOCKWISE_90);
        // A reference comparison is enough: when a rotation changes nothing, the same state
        // instance comes back. Both sides run this check, so client and server agree on FAIL.
        if (rotated == state) {
            // Symmetric block — vanilla rotate returns the same state.
            // Don't claim consumption when nothing actually changed.
            return InteractionResult.FAIL;
        }
        // The client only acknowledges the click; the block change, shaft update and sound happen
        // on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        level.setBlockAndUpdate(pos, rotated);

        // The rotated block and its neighbours may have changed shaft connections.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM,
            SoundSource.BLOCKS, 0.4f, 1.0f);
        return InteractionResult.CONSUME;
    }

    // ── Interaction: plain right-click → drop the block as an item ────────

    private InteractionResult remove(Level level, BlockPos pos, BlockState state, Player player) {
        // Removal is server-only; the client returns SUCCESS so the hand swing shows.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // For the upper half of a two-block component, step down so the
        // drop and removal act on the lower half.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            // The state is re-read at the lower half, so the dropped item and the removed block
            // belong to that half.
            pos = pos.below();
            state = level.getBlockState(pos);
        }

        // The block entity is captured and the item dropped before removeBlock, which discards the
        // block entity and its data.
        BlockEntity be = level.getBlockEntity(pos);
        dropBlock(level, pos, state, be);
        level.removeBlock(pos, false);

        level.playSound(null, pos, SoundEvents.IRON_GOLEM_REPAIR,
            SoundSource.BLOCKS, 0.5f, 1.4f);
        return InteractionResult.CONSUME;
    }

    /**
     * The drop is always exactly one of the block's own item, whatever the loot table says.
     */
    private static void dropBlock(Level level, BlockPos pos, BlockState state, BlockEntity be) {
        // The loot table is bypassed: the drop is the block's own item.
        ItemStack drop = new ItemStack(state.getBlock().asItem());
        // Preserve the block entity's components so the re-placed block
        // keeps its configuration.
        if (be != null) drop.applyComponents(be.collectComponents());

        // The item spawns centred on the block, 0.3 above its base.
        ItemEntity entity = new ItemEntity(level,
            pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, drop);
        // The standard pickup delay stops the item from snapping straight into a nearby inventory.
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    // ── Tooltip ──────────────────────────────────────────────────────────

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("item.sylenix.iron_pry_bar.desc.1")
            .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.iron_pry_bar.desc.2")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
