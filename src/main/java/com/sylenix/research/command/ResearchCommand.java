/*
 * Registers the research admin commands and runs each one against the progress attachment of the
 * player who executes it. Each handler resolves the calling player and then reads or changes that
 * player's progress through SylenixAttachments. When something actually changed, the handler
 * pushes a full resync to that player through ResearchSync. The command's integer result is the
 * number of nodes changed, or the unlocked count for list, so a run that changes nothing returns
 * 0. Node arguments are suggested from the ids the registry holds when the suggestion is
 * requested.
 */
package com.sylenix.research.command;

import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.tree.ResearchRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * /sylenix research &lt;unlock|lock|unlock-all|lock-all|list&gt; ...
 * — admin tools for the research tree.
 */
public final class ResearchCommand {
    private ResearchCommand() {}

    /**
     * The registry ids are read on every suggestion request, so completions follow the latest
     * datapack reload rather than the ids present when this class loaded.
     */
    private static final SuggestionProvider<CommandSourceStack> NODE_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggestResource(ResearchRegistry.INSTANCE.ids(), builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // The gamemaster check sits on the research literal, so it covers every subcommand attached
        // below it. On the shared "sylenix" root it would be lost: brigadier keeps the requirement
        // of whichever module registers that root first.
        dispatcher.register(
            Commands.literal("sylenix")
                .then(subRegister(ctx)
                    .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))));
    }

    /**
     * The tree built here carries no permission requirement of its own; register adds the
     * gamemaster check. A caller that attaches this branch elsewhere gets no check unless it adds
     * one.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> subRegister(CommandBuildContext ctx) {
        return Commands.literal("research")
            .then(Commands.literal("unlock").then(Commands.argument("node", IdentifierArgument.id())
                .suggests(NODE_SUGGESTIONS).executes(ResearchCommand::unlock)))
            .then(Commands.literal("lock").then(Commands.argument("node", IdentifierArgument.id())
                .suggests(NODE_SUGGESTIONS).executes(ResearchCommand::lock)))
            .then(Commands.literal("unlock-all").executes(ResearchCommand::unlockAll))
            .then(Commands.literal("lock-all").executes(ResearchCommand::lockAll))
            .then(Commands.literal("list").executes(ResearchCommand::list));
    }

    /**
     * Only ids present in the registry can be unlocked; an unknown id gets a red failure, returns
     * 0 and leaves progress untouched. The sync packet is sent only when progress.unlock reports a
     * new entry, so repeating the command answers "Already unlocked" and returns 0. Passing true
     * to sendSuccess lets the feedback be broadcast to other operators and logged.
     */
    private static int unlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException when the source is not a player,
        // such as the console, so every subcommand needs a player to run it.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Identifier node = IdentifierArgument.getId(ctx, "node");
        if (!ResearchRegistry.INSTANCE.contains(node)) {
            ctx.getSource().sendFailure(Component.literal("Unknown research node: " + node)
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        boolean added = progress.unlock(node);
        if (added) ResearchSync.sendTo(player);
        ctx.getSource().sendSuccess(
            () -> Component.literal(added ? "Unlocked " + node : "Already unlocked: " + node),
            true);
        return added ? 1 : 0;
    }

    /**
     * Unlike unlock, there is no registry check here, so an id absent from the current tree can
     * still be removed if the player's progress holds it.
     */
    private static int lock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Identifier node = IdentifierArgument.getId(ctx, "node");
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        boolean removed = progress.lock(node);
        if (removed) ResearchSync.sendTo(player);
        ctx.getSource().sendSuccess(
            () -> Component.literal(removed ? "Locked " + node : "Not unlocked: " + node),
            true);
        return removed ? 1 : 0;
    }

    /**
     * Counts only the ids that progress.unlock reports as new. For example, with 12 registered
     * nodes of which 5 are already unlocked, the result is 7, and a single sync packet is sent
     * rather than one per node.
     */
    private static int unlockAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        int newlyUnlocked = 0;
        for (Identifier id : ResearchRegistry.INSTANCE.ids()) {
            if (progress.unlock(id)) newlyUnlocked++;
        }
        if (newlyUnlocked > 0) ResearchSync.sendTo(player);
        // The lambda below needs an effectively final local, and newlyUnlocked was incremented in
        // the loop, so it is copied here.
        int finalCount = newlyUnlocked;
        // total is the registry size, so progress entries for ids outside the registry do not
        // appear in this count.
        int total = ResearchRegistry.INSTANCE.size();
        ctx.getSource().sendSuccess(
            () -> Component.literal("Unlocked " + finalCount + " new node(s); all " + total
                + " research nodes (and gated codex pages) now unlocked"),
            true);
        return finalCount;
    }

    private static int lockAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        // The count must be taken before clear(), because afterwards it would read 0; when the
        // player had no entries, no sync is sent.
        int before = progress.asView().size();
        progress.clear();
        if (before > 0) ResearchSync.sendTo(player);
        int finalCount = before;
        ctx.getSource().sendSuccess(
            () -> Component.literal("Cleared " + finalCount
                + " research node state(s); all nodes now LOCKED"),
            true);
        return finalCount;
    }

    /**
     * This is a read-only query, so its messages pass false and are not broadcast to operators.
     * With 3 of 10 nodes unlocked, the header reads "Research: 3 / 10 unlocked" and the command
     * returns 3.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        int unlocked = progress.size();
        int total = ResearchRegistry.INSTANCE.size();
        ctx.getSource().sendSuccess(
            () -> Component.literal("Research: " + unlocked + " / " + total + " unlocked"),
            false);
        // One gray line is printed per entry in the progress view, showing the state's serialized
        // name next to the id.
        progress.asView().forEach((id, state) ->
            ctx.getSource().sendSuccess(
                () -> Component.literal("  - " + id + " [" + state.getSerializedName() + "]")
                    .withStyle(ChatFormatting.GRAY),
                false));
        return unlocked;
    }
}
