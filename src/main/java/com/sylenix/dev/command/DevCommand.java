/*
 * Registers the mod's developer commands under /sylenix dev and implements two of them: one gives
 * the calling player the inspector tablet, the other parses every walkthrough markdown file in a
 * fixed folder and reports counts. The permission predicate sits on the dev node, so it guards
 * both local leaves and every module subtree attached beside them. Registration needs both the
 * dispatcher and the build context, because the module sub-registrars are built from that context.
 * The parse test returns its step total as the command result, so other command logic can read
 * that result.
 */
package com.sylenix.dev.command;

import com.sylenix.construction.command.BlueprintDebugCommand;
import com.sylenix.dev.SylenixDev;
import com.sylenix.dev.tablet.WalkthroughDocument;
import com.sylenix.dev.tablet.WalkthroughParser;
import com.sylenix.energy.command.EnergyCommand;
import com.sylenix.multiblock.command.MultiblockCommand;
import com.sylenix.research.command.ResearchCommand;
import com.sylenix.tier.t2_steam.command.StubSteamSourceCommand;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;

/**
 * Top-level dev command tree at {@code /sylenix dev <sub>}. Holds the
 * walkthrough harness's helpers — give the inspector tablet, parse-test
 * the walkthrough docs.
 *
 * <p>Each sylenix module that needs runtime commands plugs in its own
 * sub-registrar (e.g. {@code multiblock.command.MultiblockCommand}).</p>
 */
public final class DevCommand {

    private DevCommand() {}

    /**
     * The bare sylenix literal has no executes, so it does nothing on its own. Each module's
     * subRegister result is attached as a child of dev, so it inherits the opOrCreative
     * requirement without checking it itself.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(
                Commands.literal("sylenix")
                        .then(Commands.literal("dev")
                                .requires(DevCommand::opOrCreative)
                                .then(Commands.literal("tablet").executes(DevCommand::giveTablet))
                                .then(Commands.literal("parsetest").executes(DevCommand::parseTest))
                                // Module sub-registrars, all behind the same gate.
                                .then(ResearchCommand.subRegister(ctx))
                                .then(MultiblockCommand.subRegister(ctx))
                                .then(EnergyCommand.subRegister(ctx))
                                .then(StubSteamSourceCommand.subRegister(ctx))
                                .then(BlueprintDebugCommand.subRegister(ctx))
                        )
        );
    }

    /** Gamemaster-permission sources, or creative-mode players. */
    private static boolean opOrCreative(CommandSourceStack src) {
        // A source with gamemaster permission passes whether or not it is a player. Without it,
        // getPlayer gives null for a non-player source, so only a creative-mode player can pass.
        if (src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return true;
        ServerPlayer p = src.getPlayer();
        return p != null && p.isCreative();
    }

    private static int giveTablet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // A non-player source makes this throw CommandSyntaxException, so the console gets an
        // error instead of a tablet.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack stack = new ItemStack(SylenixDev.INSPECTOR_TABLET.get());
        // add reports false when the stack could not go into the inventory, and the stack is then
        // dropped into the world next to the player instead.
        boolean inserted = player.getInventory().add(stack);
        if (!inserted) {
            player.drop(stack, false);
        }
        // Passing true also broadcasts the message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("Gave Inspector's Field Tablet").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int parseTest(CommandContext<CommandSourceStack> ctx) {
        // A relative path, resolved against the process's working directory, so the command only
        // finds the docs when the server runs from a directory that contains
        // docs/superpowers/walkthroughs.
        Path dir = Paths.get("docs", "superpowers", "walkthroughs");
        if (!Files.isDirectory(dir)) {
            ctx.getSource().sendFailure(Component.literal("Not found: " + dir.toAbsolutePath()).withStyle(ChatFormatting.RED));
            return 0;
        }
        // A one-element-per-counter array lets the forEach lambda add to the totals, which plain
        // local ints captured by a lambda could not do.
        int[] totals = { 0, 0, 0, 0 }; // files, phases, sections, steps
        // Files.list returns only the folder's direct entries, so markdown files in subfolders are
        // skipped. The try-with-resources block closes the directory stream.
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.toString().endsWith(".md"))
                  .forEach(p -> {
                      // Each file gets its own catch, so one document that fails to parse gets a
                      // red Failed line and the walk goes on. A failed file adds nothing to any
                      // total, because the counters are only raised after parse returns.
                      try {
                          WalkthroughDocument doc = WalkthroughParser.parse(p);
                          totals[0]++;
                          totals[1] += doc.phases().size();
                          int fileSections = 0;
                          int fileSteps = 0;
                          for (var ph : doc.phases()) {
                              fileSections += ph.sections().size();
                              fileSteps += ph.allSteps().size();
                          }
                          totals[2] += fileSections;
                          totals[3] += fileSteps;
                          int phaseCount = doc.phases().size();
                          int sectionCount = fileSections;
                          int stepCount = fileSteps;
                          ctx.getSource().sendSystemMessage(Component.literal(
                                  "  " + p.getFileName() + ": " + phaseCount + " phases, "
                                        + sectionCount + " sections, " + stepCount + " steps")
                                  .withStyle(ChatFormatting.GRAY));
                      } catch (Exception ex) {
                          ctx.getSource().sendFailure(
                                  Component.literal("Failed: " + p + " — " + ex.getMessage())
                                          .withStyle(ChatFormatting.RED));
                      }
                  });
        } catch (Exception e) {
            // This catch covers errors from listing the folder itself, and it ends the command
            // with result 0 and no summary.
            ctx.getSource().sendFailure(Component.literal("Walk failed: " + e.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
        int files = totals[0];
        int phases = totals[1];
        int sections = totals[2];
        int steps = totals[3];
        ctx.getSource().sendSuccess(() -> Component.literal(
                        "Parsed " + files + " files: " + phases + " phases, " + sections + " sections, " + steps + " steps")
                .withStyle(ChatFormatting.GREEN), true);
        // The command result is the total step count. For example, two files with 12 and 8 steps
        // return 20. A folder with no .md files also returns 0, the same as the failure paths.
        return steps;
    }
}
