package com.sylenix.energy.rotational.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;

/**
 * {@code /sylenix debug su_generator <pos>} — places a {@link DebugSuGeneratorBlock}
 * at the given position.
 */
public final class DebugSuGeneratorCommand {

    private DebugSuGeneratorCommand() {}

    /**
     * Registers another /sylenix root, which Brigadier merges with the other registrations
     * under that name; the merge keeps only one root's requires, so the gamemaster check sits
     * on the su_generator literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sylenix")
                .then(Commands.literal("debug")
                        .then(Commands.literal("su_generator")
                                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(ctx -> place(ctx,
                                                BlockPosArgument.getLoadedBlockPos(ctx, "pos"))))));
        dispatcher.register(root);
    }

    private static int place(CommandContext<CommandSourceStack> ctx, BlockPos pos) {
        ServerLevel level = ctx.getSource().getLevel();
        // Flag 3 updates neighbours and clients. Any block already there is replaced, and the new
        // entity starts with its field defaults.
        level.setBlock(pos, RotationalDebug.DEBUG_SU_GENERATOR.get().defaultBlockState(), 3);
        // The message repeats the block entity's defaults, so change both together; true also
        // broadcasts it to operators.
        ctx.getSource().sendSuccess(
                () -> Component.literal("Placed debug SU generator at " + pos.toShortString()
                        + " (defaults: 4096 SU, 64 RPM, sense +1, enabled)"), true);
        return 1;
    }
}
