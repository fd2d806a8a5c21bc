/*
 * Registers a gamemaster-only /sylenix energy inspect command that reports the IV energy container
 * of the block the executing player is looking at. extend hangs the subtree built by subRegister
 * under a /sylenix literal. inspect then ray-casts from the player, looks up the capability on the
 * hit face and replies in chat. Failure paths return 0 and a successful report returns 1, the
 * usual Brigadier result count.
 */
package com.sylenix.energy.command;

import com.sylenix.platform.energy.IEnergyContainer;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Sylenix energy debug command, registered under the {@code /sylenix} parent.
 */
public final class EnergyCommand {

    private EnergyCommand() {}

    /**
     * Adds the energy subcommand under its own /sylenix root; Brigadier merges literals
     * registered under the same name into one node.
     */
    public static void extend(CommandDispatcher<CommandSourceStack> dispatcher,
                              CommandBuildContext ctx) {
        dispatcher.register(Commands.literal("sylenix")
                .then(subRegister(ctx)));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> subRegister(CommandBuildContext ctx) {
        // The permission check sits on the energy literal, so sources without gamemaster level can
        // neither see nor run inspect.
        return Commands.literal("energy")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("inspect")
                        .executes(EnergyCommand::inspect));
    }

    private static int inspect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, such as the server
        // console, so the command fails before any ray cast.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Ray-casts up to 6 blocks from the player's eyes at partial tick 0 with fluids ignored,
        // so aiming at water hits the block behind it.
        HitResult hit = player.pick(6.0D, 0.0F, false);
        // A miss also comes back as a BlockHitResult, so the type check is needed besides the
        // pattern match.
        if (!(hit instanceof BlockHitResult block) || hit.getType() == HitResult.Type.MISS) {
            ctx.getSource().sendFailure(Component.literal("No block in sight — step closer or aim at a block")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        Direction face = block.getDirection();
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(block.getBlockPos());
        // The hit face is passed as the side context, so a block that exposes different containers
        // per side reports the one facing the player; no block entity is passed.
        IEnergyContainer cap = SylenixCapabilities.IV_ENERGY.getCapability(
                level, block.getBlockPos(), state, null, face);
        if (cap == null) {
            ctx.getSource().sendSuccess(() -> Component.literal("No IV energy capability on "
                    + state.getBlock().getName().getString() + " at " + block.getBlockPos().toShortString())
                    .withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        // For example, a container with 500 of 1000 stored prints "... stored=500 / 1000" after
        // the block name, position and tier.
        String report = String.format("%s @ %s: tier=%s stored=%d / %d",
                state.getBlock().getName().getString(),
                block.getBlockPos().toShortString(),
                cap.tier(), cap.stored(), cap.capacity());
        ctx.getSource().sendSuccess(() -> Component.literal(report).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }
}
