/*
 * Defines a horizontally facing block with a block entity that, on an empty-hand use, either
 * consumes the player's armed pick from ArmedZonePickState and binds that worker to this block's
 * position, or opens the block entity's menu. The server does all the work: it reads and clears
 * the shared static pick map, searches every loaded level for the worker, then posts an assignment
 * event and updates the marker's stored worker name.
 */
package com.sylenix.npc.zone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Horizontally facing zone marker. Right-clicking binds the player's armed
 * worker pick (see {@link ArmedZonePickState}) to this marker; otherwise it
 * opens the marker's menu.
 */
public abstract class ZoneMarkerBlock extends HorizontalDirectionalBlock
        implements EntityBlock {

    protected ZoneMarkerBlock(BlockBehaviour.Properties props) {
        super(props);
        // North is only the default; placement overrides it.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces back toward the placer, e.g. a player looking north places a marker
        // facing south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }


    @Override
    protected abstract com.mojang.serialization.MapCodec<? extends HorizontalDirectionalBlock> codec();

    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state,
            net.minecraft.world.level.Level level,
            BlockPos pos,
            net.minecraft.world.entity.player.Player player,
            BlockHitResult hit) {
        // The pick map and worker lookup are handled only on the server, so the client just
        // reports success.
        if (level.isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ZoneMarkerBlockEntity be) {
            if (player instanceof ServerPlayer sp) {
                java.util.Optional<ArmedZonePickState> armed = ArmedZonePickState.lookup(sp);
                if (armed.isPresent()) {
                    ArmedZonePickState s = armed.get();
                    // The pick is cleared before binding is tried, so it is used up even when
                    // binding fizzles and the menu opens instead.
                    ArmedZonePickState.clear(sp);
                    if (tryBindArmedWorker(sp, s.workerId(), pos)) {
                        return net.minecraft.world.InteractionResult.SUCCESS;
                    }
                }
                // Not armed, OR the worker fizzled → fall through to the menu.
                sp.openMenu(be, buf -> buf.writeBlockPos(pos));
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            // A non-server player gets success but neither a bind nor a menu.
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // PASS when no ZoneMarkerBlockEntity is at pos, so other interaction handling can run.
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Locates the armed worker in any of the server's loaded
     * {@link net.minecraft.server.level.ServerLevel}s; if found, sets its
     * workstation to {@code markerPos}, posts a {@code WorkerAssignedEvent}
     * and updates the marker's assigned-worker name. Returns {@code false}
     * only when the worker cannot be located or is not the player's, allowing
     * the caller to fall through to the menu.
     */
    private static boolean tryBindArmedWorker(ServerPlayer sp,
                                              java.util.UUID workerId,
                                              BlockPos markerPos) {
        net.minecraft.server.MinecraftServer server = sp.level().getServer();
        com.sylenix.npc.entity.SylenixWorker worker = null;
        if (server != null) {
            // Stops at the first level holding an entity with this UUID that is a SylenixWorker.
            for (ServerLevel dim : server.getAllLevels()) {
                if (dim.getEntity(workerId)
                        instanceof com.sylenix.npc.entity.SylenixWorker w) {
                    worker = w;
                    break;
                }
            }
        }
        // A worker with a null employer UUID also fizzles, since equals(null) is false.
        if (worker == null || !sp.getUUID().equals(worker.employerUUID())) {
            sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                "sylenix.menu.zone_marker.pick_world.fizzled"));
            return false;
        }
        worker.setWorkstation(markerPos);
        // The workstation is already set when listeners receive the event, which also carries the
        // worker's housing and pantry.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
            new com.sylenix.npc.api.events.WorkerAssignedEvent(
                worker, markerPos, worker.housing(), worker.pantry()));
        // The name is updated only if the player's current level holds a marker entity at
        // markerPos.
        if (sp.level().getBlockEntity(markerPos) instanceof ZoneMarkerBlockEntity zm) {
            zm.setAssignedWorkerName(worker.getName().getString());
        }
        sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
            "sylenix.menu.zone_marker.pick_world.bound",
            worker.getName().getString()));
        return true;
    }
}
