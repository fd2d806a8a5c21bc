package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.block.PipeDirectionsHost;
import com.sylenix.platform.block.WrenchableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Brass wrench.
 *
 * <p>Blocks implementing {@link WrenchableBlock} choose what the wrench does: cycle the
 * targeted pipe face's direction (input / output / bidirectional / disconnected), rotate the
 * block's facing, or open the multiblock disassembly menu.
 */
public class BrassWrenchItem extends SylenixItem {

    /** {@code 256}-use durability. */
    public BrassWrenchItem(Properties properties) {
        // One wrench per stack, with 256 uses of durability.
        super(properties.durability(256).stacksTo(1), /* tier */ 2);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = ctx.getPlayer();
        // A use with no player passes without acting.
        if (player == null) return InteractionResult.PASS;

        // The block decides the wrench affordance via `WrenchableBlock.wrenchAction(state, ctx)`.
        if (state.getBlock() instanceof WrenchableBlock wrenchable) {
            WrenchableBlock.WrenchAction action = wrenchable.wrenchAction(state, ctx);
            // The switch covers every WrenchAction, so a new constant needs a case here.
            return switch (action) {
                case CYCLE_PIPE_DIRECTION -> cyclePipeDirection(level, pos, ctx, player);
                case ROTATE_FACING -> rotateFacing(level, pos, state, ctx);
                case OPEN_DISASSEMBLY_MENU -> openDisassemblyMenu(level, pos, player);
                case PASS -> InteractionResult.PASS;
            };
        }

        // Fallback: any other block plays a "denied" click on the server and fails.
        if (!level.isClientSide()) {
            level.playSound(null, pos,
                    net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        return InteractionResult.FAIL;
    }

    /**
     * Resolves which of the pipe's six directions the player targeted from the precise hit
     * coordinates, by testing the hit offset against the pipe core ({@code [6,10]^3} in 16ths of
     * a block) and picking the direction the cursor lies outside of. If the hit lands inside the
     * core on every axis, returns {@code null}.
     */
    private static Direction inferFace(Vec3 hit, BlockPos pos) {
        if (hit == null) return null;
        // Hit location in 16ths of the block, in [0..16] per axis.
        double hx = (hit.x - pos.getX()) * 16;
        double hy = (hit.y - pos.getY()) * 16;
        double hz = (hit.z - pos.getZ()) * 16;

        // Bounds are inclusive, so a hit exactly at 6 or 10 counts as inside the core.
        boolean inCoreX = hx >= 6 && hx <= 10;
        boolean inCoreY = hy >= 6 && hy <= 10;
        boolean inCoreZ = hz >= 6 && hz <= 10;

        // Click inside the core on every axis — nothing sensible to match.
        if (inCoreX && inCoreY && inCoreZ) return null;

        // One axis outside the core → cursor was poking past a single pipe end. Return the
        // direction of that end. (E.g. hz<6 means cursor passed the NORTH end.)
        if (!inCoreZ && inCoreX && inCoreY) {
            return hz < 6 ? Direction.NORTH : Direction.SOUTH;
        }
        if (!inCoreX && inCoreY && inCoreZ) {
            return hx < 6 ? Direction.WEST : Direction.EAST;
        }
        if (!inCoreY && inCoreX && inCoreZ) {
            return hy < 6 ? Direction.DOWN : Direction.UP;
        }
        // Two or more axes outside the core (corner-grazing hit) — favor the axis most outside.
        double dx = Math.max(0, Math.abs(hx - 8) - 2);
        double dy = Math.max(0, Math.abs(hy - 8) - 2);
        double dz = Math.max(0, Math.abs(hz - 8) - 2);
        // Ties go to Z first, then X, then Y.
        if (dz >= dx && dz >= dy) return hz < 6 ? Direction.NORTH : Direction.SOUTH;
        if (dx >= dy) return hx < 6 ? Direction.WEST : Direction.EAST;
        return hy < 6 ? Direction.DOWN : Direction.UP;
    }

    private InteractionResult cyclePipeDirection(Level level, BlockPos pos, UseOnContext ctx, Player player) {
        // Resolve the face from the precise hit coordinates rather than the clicked face.
        // See {@link #inferFace(Vec3, BlockPos)}.
        Direction face = inferFace(ctx.getClickLocation(), pos);
        if (face == null) {
            // Hit inside the core — fall back to the clicked face.
            face = ctx.getClickedFace();
        }
        if (face == null) return InteractionResult.FAIL;
        // The client answers SUCCESS before touching the block entity, so the direction only
        // changes on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof PipeDirectionsHost host)) return InteractionResult.FAIL;
        // cycleDirection changes the host and returns the new direction for that face.
        PipeDirection next = host.cycleDirection(face);

        // Connectivity changed; have the pipe networks recompute.
        markPipeNetworkDirty(level, pos);

        // Click sound — pitch varies slightly with the new direction so the player gets
        // audible state confirmation without needing to look at the action bar.
        level.playSound(null, pos,
                net.minecraft.sounds.SoundEvents.LEVER_CLICK,
                net.minecraft.sounds.SoundSource.BLOCKS,
                0.7f, pitchFor(next));

        sendActionBar(player, Component.translatable("sylenix.wrench.face_set",
                capitalize(face.getName()),
                Component.translatable(next.translationKey())));
        ctx.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(ctx.getHand()));
        return InteractionResult.CONSUME;
    }

    /** Shows {@code msg} on the action bar; does nothing unless {@code player} is a {@link ServerPlayer}. */
    private static void sendActionBar(Player player, Component msg) {
        if (player instanceof ServerPlayer sp) sp.sendOverlayMessage(msg);
    }

    private static String capitalize(String s) {
        // An empty string is returned unchanged. Otherwise only the first character is
        // upper-cased, e.g. "north" becomes "North".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static float pitchFor(PipeDirection pd) {
        // Each direction has its own pitch, so the sound alone tells them apart.
        return switch (pd) {
            case INPUT_ONLY -> 1.2f;
            case OUTPUT_ONLY -> 0.8f;
            case BIDIRECTIONAL -> 1.0f;
            case DISCONNECTED -> 0.6f;
        };
    }

    private InteractionResult rotateFacing(Level level, BlockPos pos, BlockState state, UseOnContext ctx) {
        // Rotate 90° clockwise; sneak reverses direction (counter-clockwise).
        Rotation r = ctx.isSecondaryUseActive() ? Rotation.COUNTERCLOCKWISE_90 : Rotation.CLOCKWISE_90;
        // Compared by identity: if rotation leaves the state unchanged, this fails with no block
        // update.
        BlockState rotated = state.rotate(level, pos, r);
        if (rotated == state) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Sets the rotated state and notifies neighbours and clients.
        level.setBlockAndUpdate(pos, rotated);
        // Audible feedback for the rotation, quieter than the pipe-cycle click.
        level.playSound(null, pos,
                net.minecraft.sounds.SoundEvents.ITEM_FRAME_ROTATE_ITEM,
                net.minecraft.sounds.SoundSource.BLOCKS,
                0.4f, 1.0f);
        ctx.getItemInHand().hurtAndBreak(1, ctx.getPlayer(), LivingEntity.getSlotForHand(ctx.getHand()));
        return InteractionResult.CONSUME;
    }

    private InteractionResult openDisassemblyMenu(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // On the server, a player that is not a ServerPlayer gets PASS.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof AbstractMultiblockController controller)) return InteractionResult.FAIL;
        // Only an assembled controller opens the menu. Anything else fails.
        if (!controller.isAssembled()) return InteractionResult.FAIL;

        net.minecraft.world.SimpleMenuProvider provider = new net.minecraft.world.SimpleMenuProvider(
                (containerId, inv, p) -> new com.sylenix.multiblock.disassembly.MultiblockDisassemblyMenu(
                        containerId, inv, pos),
                Component.translatable("menu.sylenix.multiblock_disassembly.title")
        );
        // The position goes with the open request, so the client builds its menu for the same
        // controller.
        sp.openMenu(provider, pos);
        return InteractionResult.CONSUME;
    }

    /**
     * Tell the per-level fluid and pneumatic network managers that this position changed so
     * their networks recompute.
     */
    private static void markPipeNetworkDirty(Level level, BlockPos pos) {
        // The network managers are per ServerLevel, so calls on the client do nothing.
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        com.sylenix.fluid.network.FluidNetworkManager.get(sl).markDirty(pos);
        com.sylenix.pneumatic.network.PneumaticNetworkManager.get(sl).markDirty(pos);
    }
}
