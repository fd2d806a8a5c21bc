/*
 * Registers a gamemaster-only /sylenix stub_steam_source command taking a loaded block position, a
 * pressure in tenths of bar and a temperature in Kelvin. On execution the stub steam source block
 * is set at that position first. Then the block entity found there is configured with the two
 * numbers, and a success message goes to the sender and is broadcast to admins. subRegister builds
 * the sub-tree so it can hang under an existing root, while register wraps it in its own sylenix
 * literal.
 */
package com.sylenix.tier.t2_steam.command;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Lets an op place a configurable {@link
 * com.sylenix.tier.t2_steam.block.StubSteamSourceBlock} for development / lab use.
 *
 * <p>Usage: {@code /sylenix stub_steam_source <pos> <pressure_tenths> <temperature_k>}
 *
 * <p>Pressure is in tenths of bar so that integer-only command parsing covers the meaningful
 * range (0.0–10.0 bar). Temperature is Kelvin.
 */
public final class StubSteamSourceCommand {

    private StubSteamSourceCommand() {}

    /**
     * Passes null for the build context; subRegister never reads it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Attach under the /sylenix root.
        dispatcher.register(
                Commands.literal("sylenix").then(subRegister(null))
        );
    }

    /** Sub-tree entry point for {@code stub_steam_source}. */
    public static LiteralArgumentBuilder<CommandSourceStack> subRegister(
            net.minecraft.commands.CommandBuildContext ctx
    ) {
        // Brigadier enforces the ranges before place runs, pressure 0 to 100 and temperature 100
        // to 1000, so 35 means 3.5 bar and 101 is rejected as a syntax error. getLoadedBlockPos
        // raises a command error for unloaded positions.
        return Commands.literal("stub_steam_source")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("pressure_tenths", IntegerArgumentType.integer(0, 100))
                                .then(Commands.argument("temperature_k", IntegerArgumentType.integer(100, 1000))
                                        .executes(c -> place(
                                                c,
                                                BlockPosArgument.getLoadedBlockPos(c, "pos"),
                                                IntegerArgumentType.getInteger(c, "pressure_tenths"),
                                                IntegerArgumentType.getInteger(c, "temperature_k")
                                        ))
                                )
                        )
                );
    }

    private static int place(CommandContext<CommandSourceStack> ctx,
                             BlockPos pos, int pressure, int temperatureK) {
        ServerLevel level = ctx.getSource().getLevel();
        // Flag 3 notifies neighbours and sends the change to clients. The block must be set before
        // the lookup below so that its block entity exists.
        level.setBlock(pos, Tier2Steam.STUB_STEAM_SOURCE.get().defaultBlockState(), 3);

        BlockEntity be = level.getBlockEntity(pos);
        // If the block entity is missing or of another type, configuration is skipped, but success
        // is still reported.
        if (be instanceof StubSteamSourceBlockEntity stub) {
            stub.configure(pressure, temperatureK);
        }

        ctx.getSource().sendSuccess(
                () -> Component.literal("Placed stub steam source at " + pos
                        + " (" + pressure + " tenths bar, " + temperatureK + " K)"),
                /* broadcastToAdmins */ true);
        // Returning 1 tells Brigadier the command ran once successfully.
        return 1;
    }
}
