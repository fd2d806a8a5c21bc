/*
 * Runs a gamemaster-only debug command that reads the shaft network under the player's crosshair
 * and prints its totals, status and consumers to chat, or flips the player's live actionbar
 * subscription. register binds both executors to one literal path. snapshot resolves the block
 * through lookedAtBlock, asks the level's ShaftNetworkManager for the network holding that
 * position, then formats that network's state with statusLabel. toggleWatch only flips the
 * player's UUID in the manager's watcher set and echoes the new state.
 */
package com.sylenix.energy.rotational.debug;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetwork;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Brigadier command tree for {@code /sylenix debug rotnet}. Two execution
 * modes share one literal tree so {@code /sylenix debug rotnet} alone is
 * the snapshot and {@code /sylenix debug rotnet watch} toggles the
 * per-player actionbar readout. Requires the gamemaster permission tier.
 * The watcher set is kept on {@link ShaftNetworkManager}.
 *
 * <p>The block read is a {@link ServerPlayer#pick} ray against the server
 * level, so no {@code BlockHitResult} is needed from the client.
 */
public final class RotationalReadoutCommand {

    /** Maximum ray distance for the looked-at block. */
    private static final double LOOK_DISTANCE = 6.0D;

    private RotationalReadoutCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the rotnet node, so it also gates the watch child beneath
        // it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sylenix")
                .then(Commands.literal("debug")
                        .then(Commands.literal("rotnet")
                                .requires(s -> s.permissions().hasPermission(
                                        Permissions.COMMANDS_GAMEMASTER))
                                .executes(RotationalReadoutCommand::snapshot)
                                .then(Commands.literal("watch")
                                        .executes(RotationalReadoutCommand::toggleWatch))));
        dispatcher.register(root);
    }

    private static int snapshot(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws when the source is not a player, such as the console, so neither mode runs
        // without one.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = lookedAtBlock(player);
        if (pos == null) {
            ctx.getSource().sendFailure(
                    Component.literal("[rotnet] Look directly at a shaft or machine (within 6 blocks)."));
            // A zero result tells Brigadier the command did nothing, so callers that chain on the
            // result see failure.
            return 0;
        }
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        ShaftNetwork net = mgr.networkAt(pos);
        if (net == null) {
            ctx.getSource().sendFailure(
                    Component.literal("[rotnet] No rotational network at " + pos.toShortString() + "."));
            return 0;
        }
        // The state is read once so both summary lines and the consumer loop describe the same
        // snapshot.
        NetworkState st = net.state();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[rotnet] P_cap=" + st.totalCapacity()
                        + " · demand=" + st.totalLoad()
                        + " · RPM=" + st.rpm() + "/" + st.rpmTarget()
                        + " · " + statusLabel(st)), false);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "  legacy SU: load=" + st.totalLoad()
                        + " transmitCap=" + st.minTransmissionCap()
                        + " · producers=" + st.realProducerCount()
                        + " consumers=" + st.consumerCount()), false);
        // Each member position comes with the Direction passed as the capability side; blocks that
        // expose no node, and nodes of any role other than CONSUMER, are skipped.
        for (Map.Entry<BlockPos, Direction> e : net.positions().entrySet()) {
            BlockPos p = e.getKey();
            IRotationalNode node = SylenixCapabilities.ROTATIONAL.getCapability(level, p, level.getBlockState(p), null, e.getValue());
            if (node != null && node.getRole() == RotationalRole.CONSUMER) {
                // The per-machine label comes from the network-wide frozen flag, so every listed
                // consumer shows the same word.
                String detail = st.frozen() ? "stalled" : "running";
                String name = level.getBlockState(p).getBlock().getName().getString();
                ctx.getSource().sendSuccess(() -> Component.literal(
                        "  " + name + " @" + p.toShortString() + " · " + detail), false);
            }
        }
        // Success is reported even when the network has no consumers to list.
        return 1;
    }

    private static int toggleWatch(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The returned flag is the watcher state after the toggle, with true meaning the player
        // now watches; the set lives on the manager for the source's level.
        boolean watching = ShaftNetworkManager.get(ctx.getSource().getLevel())
                .toggleReadoutWatcher(player.getUUID());
        ctx.getSource().sendSuccess(() -> Component.literal(watching
                ? "[rotnet] watch ON. Look at a shaft or machine to read it live in the actionbar."
                : "[rotnet] watch OFF."), false);
        return 1;
    }

    private static BlockPos lookedAtBlock(ServerPlayer player) {
        // Passing false excludes fluid blocks from the ray, and a ray that hits nothing within 6
        // blocks comes back as a miss, which maps to null.
        HitResult hit = player.pick(LOOK_DISTANCE, 1.0F, false);
        return hit.getType() == HitResult.Type.BLOCK ? ((BlockHitResult) hit).getBlockPos() : null;
    }

    /**
     * When both frozen reasons are set, the transmit cap reason wins because it is checked first;
     * BOGGING is only shown when the network is not frozen.
     */
    private static String statusLabel(NetworkState st) {
        if (st.frozen()) {
            if (st.capExceeded()) return "FROZEN (transmit cap exceeded)";
            if (st.disagreement()) return "FROZEN (sense disagreement)";
            return "FROZEN";
        }
        return st.bogging() ? "BOGGING" : "OK";
    }
}
