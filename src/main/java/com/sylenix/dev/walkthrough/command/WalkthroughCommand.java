/*
 * Registers the gamemaster-gated `/sylenix walkthrough` command tree and runs walkthrough
 * scenarios from chat. `list` and `run-all` filter `WalkthroughScenarios.all()` by a substring of
 * each key's path, while `run` looks up a single scenario by id. Every run goes through
 * `executeSafely`, which resolves the level and a test cell three blocks above the source player,
 * then hands off to `ExecutorRegistry.run`. `run-all` then counts passes, writes a markdown report
 * through `writeReport`, and broadcasts a one-line summary that points at the report file.
 */
package com.sylenix.dev.walkthrough.command;

import com.sylenix.Sylenix;
import com.sylenix.dev.walkthrough.Scenario;
import com.sylenix.dev.walkthrough.WalkthroughScenarios;
import com.sylenix.dev.walkthrough.executor.ExecutorRegistry;
import com.sylenix.dev.walkthrough.executor.ScenarioResult;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * {@code /sylenix walkthrough} — requires gamemaster permission.
 *
 * <p>Subcommands:
 * <ul>
 *   <li>{@code list [phase]} — list available scenarios.</li>
 *   <li>{@code run <id>} — run one scenario ad-hoc; emits result to chat.</li>
 *   <li>{@code run-all [phase]} — run every scenario whose key path contains
 *       the given phase. Writes a markdown report under {@code walkthrough-reports/}.</li>
 * </ul>
 *
 * <p>Each scenario runs three blocks above the executing player (or above
 * {@link BlockPos#ZERO} when the source is not a player); the executor places
 * its block there and resets the cell to AIR when done.
 *
 * <p>{@code findById} returns null for unknown ids — the command reports an
 * error instead of running anything.
 */
public final class WalkthroughCommand {

    /**
     * Holds only static members and is never instantiated.
     */
    private WalkthroughCommand() {}

    // ── Output helpers ──────────────────────────────────────────────────

    private static final DateTimeFormatter REPORT_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmmss");

    // ── Registration ────────────────────────────────────────────────────

    private static final SuggestionProvider<CommandSourceStack> ID_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(
            WalkthroughScenarios.all().values().stream().map(Scenario::id), builder);

    /**
     * The `requires` check sits on the `walkthrough` literal, so it gates all three subcommands at
     * once. `phase` is parsed with `word()` and is a single token. `id` is parsed with
     * `greedyString()`, so it takes the rest of the input, spaces included. When `phase` is
     * omitted, `null` is passed on, which means no filter.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(Commands.literal("sylenix")
                .then(Commands.literal("walkthrough")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("list")
                                .executes(c -> list(c, null))
                                .then(Commands.argument("phase", StringArgumentType.word())
                                        .executes(c -> list(c,
                                                StringArgumentType.getString(c, "phase")))))
                        .then(Commands.literal("run")
                                .then(Commands.argument("id", StringArgumentType.greedyString())
                                        .suggests(ID_SUGGESTIONS)
                                        .executes(WalkthroughCommand::runOne)))
                        .then(Commands.literal("run-all")
                                .executes(c -> runAll(c, null))
                                .then(Commands.argument("phase", StringArgumentType.word())
                                        .executes(c -> runAll(c,
                                                StringArgumentType.getString(c, "phase")))))));
    }

    // ── Subcommand impls ────────────────────────────────────────────────

    private static int list(CommandContext<CommandSourceStack> ctx, String phaseFilter) {
        // The filter is a plain case-sensitive `contains` on the key path, not a prefix or segment
        // match. For example, the filter `ab` keeps both `ab_x` and `x/ab`.
        Map<Identifier, Scenario> all = WalkthroughScenarios.all();
        List<Map.Entry<Identifier, Scenario>> matches = new ArrayList<>();
        for (var e : all.entrySet()) {
            if (phaseFilter != null && !e.getKey().getPath().contains(phaseFilter)) {
                continue;
            }
            matches.add(e);
        }
        // A header is sent first with the match count and the active filter. The `false` flag
        // keeps it from being relayed to other operators, unlike the summary sent by `run-all`.
        ctx.getSource().sendSuccess(
                () -> Component.literal("Loaded walkthrough scenarios: " + matches.size()
                        + (phaseFilter == null ? " (all)" : " (filter=" + phaseFilter + ")"))
                        .withStyle(ChatFormatting.GREEN),
                false);
        for (var e : matches) {
            Scenario s = e.getValue();
            ctx.getSource().sendSuccess(
                    () -> Component.literal("  " + e.getKey() + "  [" + s.id() + "]  " + s.description())
                            .withStyle(ChatFormatting.GRAY),
                    false);
        }
        // The Brigadier result is the number of matches, so an empty listing returns 0.
        return matches.size();
    }

    private static int runOne(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "id");
        Scenario scenario = WalkthroughScenarios.findById(id);
        // An unknown id is reported as a failure and returns 0, and nothing is placed in the
        // world.
        if (scenario == null) {
            ctx.getSource().sendFailure(Component.literal("No scenario with id: " + id)
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        ScenarioResult result = executeSafely(ctx, scenario);
        ctx.getSource().sendSuccess(() -> formatResultLine(result), false);
        // Returns 1 on pass and 0 on fail, so command blocks and `execute store` can read the
        // outcome.
        return result.passed() ? 1 : 0;
    }

    private static int runAll(CommandContext<CommandSourceStack> ctx, String phaseFilter) {
        MinecraftServer server = ctx.getSource().getServer();
        Map<Identifier, Scenario> all = WalkthroughScenarios.all();
        List<Scenario> selected = new ArrayList<>();
        for (var e : all.entrySet()) {
            if (phaseFilter != null && !e.getKey().getPath().contains(phaseFilter)) {
                continue;
            }
            selected.add(e.getValue());
        }
        // An empty selection returns 0 before any scenario runs, so no report file is written.
        if (selected.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No scenarios to run"
                    + (phaseFilter == null ? "" : " (filter=" + phaseFilter + ")"))
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        // Scenarios run one after another on the same test cell. This relies on each executor
        // clearing that cell before the next scenario starts.
        List<ScenarioResult> results = new ArrayList<>(selected.size());
        for (Scenario scenario : selected) {
            results.add(executeSafely(ctx, scenario));
        }
        int passed = 0;
        for (ScenarioResult r : results) {
            if (r.passed()) {
                passed++;
            }
        }
        // The report is written before the summary so the summary can include its path. A null
        // path means the write failed.
        Path report = writeReport(server, results, phaseFilter, selected.size());
        // Copied into a final local because the lambda below cannot capture `passed`, which is
        // reassigned.
        int passedFinal = passed;
        int total = selected.size();
        // The `true` flag broadcasts the summary to operators. For example, 7 passes out of 9
        // gives "7 / 9 PASS — 2 FAILED; report → …" styled yellow, while 9 out of 9 gives plain
        // green text.
        ctx.getSource().sendSuccess(
                () -> Component.literal(passedFinal + " / " + total + " PASS"
                        + (passedFinal == total ? "" : " — " + (total - passedFinal) + " FAILED")
                        + (report == null ? " (report write failed)" : "; report → " + report))
                        .withStyle(passedFinal == total ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                true);
        // Returns the pass count rather than a success flag, so a run where every scenario fails
        // returns 0.
        return passed;
    }

    // ── Run scenarios ───────────────────────────────────────────────────

    private static ScenarioResult executeSafely(CommandContext<CommandSourceStack> ctx, Scenario scenario) {
        ServerLevel level;
        BlockPos testPos;
        // Only resolving the command source is guarded here. An exception at this stage becomes a
        // failed result, so `run-all` continues with the remaining scenarios. Exceptions thrown
        // during execution are left to the executor, and both executors shown catch `Throwable`
        // themselves.
        try {
            level = ctx.getSource().getLevel();
            ServerPlayer player = ctx.getSource().getPlayer();
            // `getPlayer()` yields null for a non-player source such as the console, which falls
            // back to the world origin, giving a test cell at (0, 3, 0).
            BlockPos base = player != null ? player.blockPosition() : BlockPos.ZERO;
            // For example, a player standing at (10, 64, -5) gets the test cell (10, 67, -5).
            testPos = base.above(3);
        } catch (Exception e) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "command-source resolve failed: " + e.getMessage());
        }
        return ExecutorRegistry.run(ctx.getSource().getServer(), level, testPos, scenario);
    }

    /**
     * Produces a line such as "PASS  id  details", with two spaces between fields, in green for a
     * pass or red for a fail.
     */
    private static Component formatResultLine(ScenarioResult r) {
        ChatFormatting color = r.passed() ? ChatFormatting.GREEN : ChatFormatting.RED;
        String prefix = r.passed() ? "PASS" : "FAIL";
        return Component.literal(prefix + "  " + r.id() + "  " + r.details()).withStyle(color);
    }

    // ── Reports ─────────────────────────────────────────────────────────

    private static Path writeReport(MinecraftServer server, List<ScenarioResult> results,
            String phaseFilter, int total) {
        // The stamp has one-second resolution. Two runs within the same second therefore resolve
        // to the same file name, and the second write replaces the first, since
        // `Files.writeString` truncates by default.
        String stamp = LocalDateTime.now().format(REPORT_STAMP);
        // This relative path resolves against the server process's working directory, not the
        // world folder.
        Path reportDir = Paths.get("walkthrough-reports");
        Path report = reportDir.resolve("walkthrough-report-" + stamp + ".md");
        // Passes are recounted from `results`. The `total` parameter is the caller's
        // `selected.size()`, which matches `results.size()` because exactly one result is added
        // per selected scenario.
        int passed = 0;
        for (ScenarioResult r : results) {
            if (r.passed()) {
                passed++;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("# Walkthrough Run Report — ").append(stamp).append('\n').append('\n');
        // Echoes the exact command that was run, with the filter appended only when present.
        sb.append("- Generated by `/sylenix walkthrough run-all")
                .append(phaseFilter == null ? "" : " " + phaseFilter).append("`\n");
        sb.append("- Total: ").append(total).append(", PASS: ").append(passed).append(", FAIL: ")
                .append(total - passed).append('\n').append('\n');
        sb.append("## Results\n\n");
        for (ScenarioResult r : results) {
            // Each entry renders as "- **PASS** `id` — description", followed by two trailing
            // spaces, a newline, and an indented details line. The two spaces force a markdown
            // line break, and the indent keeps the details inside the same list item.
            sb.append("- **").append(r.passed() ? "PASS" : "FAIL").append("** ")
                    .append('`').append(r.id()).append('`')
                    .append(" — ").append(r.description())
                    .append("  \n  ").append(r.details())
                    .append('\n');
        }
        try {
            // `createDirectories` also creates any missing parent directories and succeeds if the
            // directory already exists.
            if (!Files.isDirectory(reportDir)) {
                Files.createDirectories(reportDir);
            }
            Files.writeString(report, sb.toString());
            return report;
        } catch (IOException e) {
            // Only `IOException` is caught. The failure is logged with the intended path and null
            // is returned, which `runAll` shows as "(report write failed)".
            Sylenix.LOGGER.warn("Failed to write walkthrough report to {}", report, e);
            return null;
        }
    }
}
