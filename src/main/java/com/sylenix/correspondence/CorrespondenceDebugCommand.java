package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.attachment.DistrictName;
import com.sylenix.correspondence.network.CorrespondenceSync;
import com.sylenix.correspondence.passport.LandmarkResolver;
import com.sylenix.quest.event.hooks.StampHooks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Permission-gated slash commands for exercising the correspondence
 * plugin. Registered under {@code /sylenix correspondence …}.
 *
 * <ul>
 *   <li>{@code deliver <player> <letter_id>} — enqueue a specific
 *       letter through the {@link LetterDelivery} pipeline.</li>
 *   <li>{@code set_district <player> <name>} — write the player's
 *       {@link DistrictName} attachment directly.</li>
 *   <li>{@code stamp <player> [stamp_id]} — grant a passport stamp.
 *       If {@code stamp_id} is omitted, resolve the landmark at the
 *       target player's current position via
 *       {@link LandmarkResolver}.</li>
 *   <li>{@code reset <player>} — clear the player's letterbox position
 *       and mark every received letter as read. Received-letter history
 *       is kept.</li>
 * </ul>
 */
public final class CorrespondenceDebugCommand {

    private CorrespondenceDebugCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext ctx) {
        // The requires on the correspondence literal gates every subcommand below it at
        // gamemaster level; brigadier keeps only one requires of the shared sylenix root.
        dispatcher.register(Commands.literal("sylenix")
            .then(Commands.literal("correspondence")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("deliver")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("letter_id", IdentifierArgument.id())
                            .executes(CorrespondenceDebugCommand::deliver))))
                .then(Commands.literal("set_district")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                            .executes(CorrespondenceDebugCommand::setDistrict))))
                .then(Commands.literal("stamp")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> stamp(c, null))
                        .then(Commands.argument("stamp_id", IdentifierArgument.id())
                            .executes(c -> stamp(c, IdentifierArgument.getId(c, "stamp_id"))))))
                .then(Commands.literal("reset")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(CorrespondenceDebugCommand::reset)))));
    }

    // ---- handlers -----------------------------------------------------------------

    /**
     * Enqueues a letter via {@link LetterDelivery#enqueue}; fails if the
     * letter id is not registered.
     */
    private static int deliver(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Returns 1 on success and 0 on a handled failure, as do the other handlers.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        Identifier letterId = IdentifierArgument.getId(ctx, "letter_id");
        // The id is checked before enqueueing, so an unknown id queues nothing.
        if (LetterRegistry.get(letterId).isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown letter id: " + letterId)
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        LetterDelivery.enqueue(target, letterId);
        // Passing true also broadcasts the feedback to other operators.
        ctx.getSource().sendSuccess(
            () -> Component.literal("Delivered " + letterId + " to " + target.getName().getString()),
            true);
        return 1;
    }

    /**
     * Writes the player's DistrictName attachment directly from the given name.
     */
    private static int setDistrict(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // greedyString takes the rest of the input, spaces included. Trimming first makes a
        // whitespace-only name count as empty, and the 64-character limit applies to the trimmed
        // text.
        String name = StringArgumentType.getString(ctx, "name").trim();
        if (name.isEmpty() || name.length() > 64) {
            ctx.getSource().sendFailure(Component.literal(
                "District name must be non-empty and at most 64 characters")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        DistrictName district = CorrespondenceAttachments.district(target);
        district.setName(name);
        CorrespondenceSync.sendTo(target);
        ctx.getSource().sendSuccess(
            () -> Component.literal("District for " + target.getName().getString()
                + " set to: " + name),
            true);
        return 1;
    }

    /**
     * Grants the given stamp, or the one LandmarkResolver finds at the target's position when no
     * id was given.
     */
    private static int stamp(CommandContext<CommandSourceStack> ctx, Identifier explicitId)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        Identifier stampId;
        // A null id means the short form of the command, without stamp_id, was used.
        if (explicitId != null) {
            stampId = explicitId;
        } else {
            // An empty result fails with 0 and grants no stamp.
            Optional<Identifier> resolved = LandmarkResolver.resolve(target, 16);
            if (resolved.isEmpty()) {
                ctx.getSource().sendFailure(Component.literal(
                    "No landmark resolves at " + target.getName().getString()
                        + "'s current position")
                    .withStyle(ChatFormatting.RED));
                return 0;
            }
            stampId = resolved.get();
        }
        // Goes through the same hook as a passport right-click instead of writing stamp state
        // here.
        StampHooks.onPassportRightClick(target, stampId);
        // stampId is assigned in two branches, so it is not effectively final. The lambda below
        // needs this final copy.
        Identifier finalStampId = stampId;
        ctx.getSource().sendSuccess(
            () -> Component.literal("Stamped " + target.getName().getString()
                + " with " + finalStampId),
            true);
        return 1;
    }

    /**
     * Clears the letterbox position and marks every received letter as
     * read so a tester can re-run a scenario. Received-letter history is
     * not deleted.
     */
    private static int reset(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        CorrespondenceState state = CorrespondenceAttachments.correspondence(target);
        state.clearLetterbox();
        // Only unread flags change. Every received id stays in the history.
        for (Identifier id : state.receivedView()) {
            state.markRead(id);
        }
        CorrespondenceSync.sendTo(target);
        ctx.getSource().sendSuccess(
            () -> Component.literal("Cleared letterbox-pos and unread flags for "
                + target.getName().getString()
                + ". Received-letter history preserved "
                + "(deletion would require attachment-level reset)."),
            true);
        return 1;
    }
}
