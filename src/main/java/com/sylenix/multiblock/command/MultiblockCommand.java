/*
 * Adds gamemaster-only status, form and validate subcommands under /sylenix multiblock, each
 * acting on the block the executing player looks at. Every executor hands a lambda to
 * withController, which picks the targeted block, resolves its block entity as an
 * AbstractMultiblockController and then runs the lambda with that controller, the server level and
 * the player. Status only reads the controller; form calls tryForm and validate calls revalidate,
 * so those two can change its assembled state. Executors return 1 on success and 0 after sending a
 * failure message.
 */
package com.sylenix.multiblock.command;

import com.sylenix.multiblock.AbstractMultiblockController;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * {@code /sylenix multiblock} subcommands. All actions are scoped to
 * the controller the player is currently looking at.
 */
public final class MultiblockCommand {
    private MultiblockCommand() {}

    public static void extend(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // Brigadier merges literals that share a name, so other registrations under "sylenix"
        // keep their subcommands.
        dispatcher.register(Commands.literal("sylenix")
                .then(subRegister(ctx)));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> subRegister(CommandBuildContext ctx) {
        // The permission check sits on the multiblock literal, so it guards all three subcommands
        // at once; sources below gamemaster level cannot run them.
        return Commands.literal("multiblock")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("status")
                        .executes(MultiblockCommand::status))
                .then(Commands.literal("form")
                        .executes(MultiblockCommand::form))
                .then(Commands.literal("validate")
                        .executes(MultiblockCommand::validate));
    }

    private static int status(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return withController(ctx, (be, level, player) -> {
            // A null rotation is printed as "-" instead of "null".
            String msg = String.format("Multiblock @ %s: pattern=%s state=%s rotation=%s members=%d",
                    be.getBlockPos().toShortString(),
                    be.patternId(),
                    be.formState(),
                    be.rotation() != null ? be.rotation() : "-",
                    be.members().size());
            // The false flag keeps the message from being broadcast to other operators; the
            // supplier builds the component only when it is actually sent.
            ctx.getSource().sendSuccess(
                    () -> Component.literal(msg).withStyle(ChatFormatting.AQUA), false);
            return 1;
        });
    }

    private static int form(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return withController(ctx, (be, level, player) -> {
            // tryForm also returns true when the controller was already assembled, so this reports
            // success without matching the pattern again.
            boolean ok = be.tryForm(level);
            if (ok) {
                ctx.getSource().sendSuccess(
                        () -> Component.literal("Formed. "
                                + be.members().size() + " members, rotation=" + be.rotation())
                                .withStyle(ChatFormatting.GREEN),
                        false);
                return 1;
            } else {
                // This branch is also reached when the pattern id has no registry entry, not only
                // when the layout fails to match.
                ctx.getSource().sendFailure(
                        Component.literal("Pattern " + be.patternId() + " did not match — check the layout around the controller")
                                .withStyle(ChatFormatting.RED));
                return 0;
            }
        });
    }

    private static int validate(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return withController(ctx, (be, level, player) -> {
            // revalidate silently returns when not assembled, so this check is what lets the user
            // tell "nothing to check" apart from a real result.
            if (!be.isAssembled()) {
                ctx.getSource().sendFailure(
                        Component.literal("Not assembled — nothing to validate").withStyle(ChatFormatting.GRAY));
                return 0;
            }
            // May call disassemble, which notifies manifold members and clears rotation and
            // members; the assembly state is read again below to report the outcome.
            be.revalidate(level);
            if (be.isAssembled()) {
                ctx.getSource().sendSuccess(
                        () -> Component.literal("Still assembled").withStyle(ChatFormatting.GREEN),
                        false);
            } else {
                ctx.getSource().sendSuccess(
                        () -> Component.literal("Disassembled — pattern no longer matches").withStyle(ChatFormatting.YELLOW),
                        false);
            }
            // Returns 1 in both cases, since finding the multiblock broken is a valid validation
            // result rather than a command failure.
            return 1;
        });
    }

    /** Resolves the block-entity the player is looking at, or fails the command. */
    private static int withController(CommandContext<CommandSourceStack> ctx, ControllerAction action) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Throws CommandSyntaxException for sources that are not players, such as the server
        // console.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Picks up to 6.0 blocks from the player's eyes, with partial tick 0 and fluids not
        // counted as hits.
        HitResult hit = player.pick(6.0, 0f, false);
        // A miss can still be a BlockHitResult, so the type check is needed besides the instanceof
        // test.
        if (!(hit instanceof BlockHitResult block) || hit.getType() == HitResult.Type.MISS) {
            ctx.getSource().sendFailure(Component.literal("No block in sight").withStyle(ChatFormatting.RED));
            return 0;
        }
        ServerLevel level = player.level();
        BlockEntity be = level.getBlockEntity(block.getBlockPos());
        // A null block entity or any type other than an AbstractMultiblockController subclass
        // fails here.
        if (!(be instanceof AbstractMultiblockController controller)) {
            ctx.getSource().sendFailure(Component.literal("Targeted block is not a multiblock controller").withStyle(ChatFormatting.RED));
            return 0;
        }
        return action.run(controller, level, player);
    }

    /**
     * Lets each subcommand lambda receive the resolved controller, level and player and return the
     * command's result code.
     */
    @FunctionalInterface
    private interface ControllerAction {
        int run(AbstractMultiblockController controller, ServerLevel level, ServerPlayer player);
    }
}
