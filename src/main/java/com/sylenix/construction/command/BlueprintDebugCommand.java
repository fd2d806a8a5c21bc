/*
 * Registers operator-only debug commands under /sylenix debug that copy a block region into a
 * BlueprintData, project a stored blueprint as a ghost, and clear a player's ghosts.
 * blueprint_create scans the region, stores the result in the static NAMED_BLUEPRINTS map by name
 * and gives the player a Blueprint Note carrying the same object. ghost_render reads that map, so
 * a name must be captured before it can be projected. ghost_clear asks
 * GhostProjectionRegistry.server() to drop the player's projections, then sends a clear-all
 * message to that player's client. Each handler needs a player source and returns 1 on success or
 * 0 after sending a failure message.
 */
package com.sylenix.construction.command;

import com.sylenix.construction.SylenixConstruction;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.blueprint.IBlueprintCaptureBE;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.platform.data.PlatformDataComponents;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Debug harness. Operator can capture a named {@link BlueprintData} from the world
 * and project it as a ghost without needing a Sketchbook UI loop.
 *
 * <p>Subcommands live under {@code /sylenix debug ...} and require gamemaster
 * permission.</p>
 *
 * <p>Three subcommands:</p>
 * <ul>
 *   <li>{@code blueprint_create <name> <minX> <minY> <minZ> <maxX> <maxY> <maxZ>}
 *       — captures the world range bounded by the two corners (inclusive),
 *       bundles into a {@link BlueprintData} component and hands a Blueprint Note
 *       to the operator.</li>
 *   <li>{@code ghost_render <name> <anchorX> <anchorY> <anchorZ>} — looks up the most
 *       recently-captured blueprint with {@code name} and projects it at
 *       {@code anchor}.</li>
 *   <li>{@code ghost_clear} — removes every projection owned by the operator, then
 *       tells the client to drop its cache.</li>
 * </ul>
 */
public final class BlueprintDebugCommand {

    /** Capture-name → most recent blueprint. */
    private static final Map<String, BlueprintData> NAMED_BLUEPRINTS = new ConcurrentHashMap<>();

    /** Maximum captured region dimension per axis. */
    private static final int MAX_DIM = 32;

    /**
     * Private constructor; the class only exposes static registration and command handlers.
     */
    private BlueprintDebugCommand() {}

    /**
     * Standalone entry point that builds a new sylenix root literal and attaches the debug tree
     * from subRegister beneath it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(
                Commands.literal("sylenix")
                        .then(subRegister(ctx)));
    }

    /**
     * Returns the bare debug node, so a caller that builds its own sylenix literal can attach it
     * there instead of calling register.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> subRegister(CommandBuildContext ctx) {
        // This single requires check on the debug node gates all three subcommands. Each argument
        // chain runs only once its final argument (maxZ or anchorZ) is given, so shorter input is
        // rejected by the dispatcher.
        return Commands.literal("debug")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("blueprint_create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("minX", IntegerArgumentType.integer())
                                        .then(Commands.argument("minY", IntegerArgumentType.integer())
                                                .then(Commands.argument("minZ", IntegerArgumentType.integer())
                                                        .then(Commands.argument("maxX", IntegerArgumentType.integer())
                                                                .then(Commands.argument("maxY", IntegerArgumentType.integer())
                                                                        .then(Commands.argument("maxZ", IntegerArgumentType.integer())
                                                                                .executes(BlueprintDebugCommand::doCreate)))))))))
                .then(Commands.literal("ghost_render")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("anchorX", IntegerArgumentType.integer())
                                        .then(Commands.argument("anchorY", IntegerArgumentType.integer())
                                                .then(Commands.argument("anchorZ", IntegerArgumentType.integer())
                                                        .executes(BlueprintDebugCommand::doRender))))))
                .then(Commands.literal("ghost_clear")
                        .executes(BlueprintDebugCommand::doClear));
    }

    // ---------- /sylenix debug blueprint_create ----------

    private static int doCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the server
        // console; the player supplies both the level and the note's recipient.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.level();
        String name = StringArgumentType.getString(ctx, "name");
        // The corners are used exactly as typed and are never sorted, so each min coordinate must
        // be no greater than its max.
        BlockPos min = new BlockPos(
                IntegerArgumentType.getInteger(ctx, "minX"),
                IntegerArgumentType.getInteger(ctx, "minY"),
                IntegerArgumentType.getInteger(ctx, "minZ"));
        BlockPos max = new BlockPos(
                IntegerArgumentType.getInteger(ctx, "maxX"),
                IntegerArgumentType.getInteger(ctx, "maxY"),
                IntegerArgumentType.getInteger(ctx, "maxZ"));

        // Extents are inclusive: minX=0, maxX=2 gives sx=3. A reversed pair such as minX=5, maxX=3
        // gives sx=-1 and is rejected by the check below.
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        if (sx <= 0 || sy <= 0 || sz <= 0 || sx > MAX_DIM || sy > MAX_DIM || sz > MAX_DIM) {
            ctx.getSource().sendFailure(Component.literal(
                    "Invalid volume: " + sx + "x" + sy + "x" + sz + " (must be 1..32 per axis)"));
            // A result of 0 tells Brigadier the command did no work.
            return 0;
        }

        // Cells are scanned x, then y, then z. Each position is stored relative to min, so the min
        // corner becomes (0,0,0). Example: min (10,64,10) and max (12,65,13) visit 3*2*4 = 24
        // cells.
        List<BlueprintData.Entry> blocks = new ArrayList<>();
        // One mutable position is reused for every cell. Each entry gets its own immutable
        // BlockPos built from dx, dy and dz.
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < sx; dx++) {
            for (int dy = 0; dy < sy; dy++) {
                for (int dz = 0; dz < sz; dz++) {
                    scratch.set(min.getX() + dx, min.getY() + dy, min.getZ() + dz);
                    BlockState state = level.getBlockState(scratch);
                    // Air cells produce no entry, so the list can be shorter than sx*sy*sz.
                    if (state.isAir()) continue;
                    Optional<CompoundTag> beData = Optional.empty();
                    BlockEntity be = level.getBlockEntity(scratch);
                    // Only block entities implementing IBlueprintCaptureBE contribute data. A null
                    // tag leaves the entry's data as an empty Optional.
                    if (be instanceof IBlueprintCaptureBE capture) {
                        CompoundTag tag = capture.captureForBlueprint(level.registryAccess());
                        if (tag != null) beData = Optional.of(tag);
                    }
                    blocks.add(new BlueprintData.Entry(new BlockPos(dx, dy, dz), state, beData));
                }
            }
        }

        // Records the name, no description, the capturing player's UUID and the capture time in
        // epoch milliseconds.
        BlueprintData.Metadata metadata = new BlueprintData.Metadata(
                Optional.of(name),
                Optional.empty(),
                Optional.of(player.getUUID()),
                Optional.of(System.currentTimeMillis()));
        BlueprintData blueprint = new BlueprintData(
                1,
                new BlockPos(sx, sy, sz),
                BlockPos.ZERO,
                blocks,
                metadata);
        // Replaces any earlier blueprint with the same name. The map is a static in-memory field,
        // so later ghost_render calls in the same server process can find the name.
        NAMED_BLUEPRINTS.put(name, blueprint);

        // Hand the operator a note carrying this exact blueprint.
        ItemStack note = new ItemStack(SylenixConstruction.BLUEPRINT_NOTE.get());
        note.set(PlatformDataComponents.BLUEPRINT_DATA.get(), blueprint);
        // If the inventory cannot take the note, it is dropped into the world at the player
        // instead.
        if (!player.getInventory().add(note)) {
            player.drop(note, false);
        }
        // The reported count covers only non-air entries, not the full volume.
        int cellCount = blueprint.blocks().size();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Captured '" + name + "' (" + sx + "x" + sy + "x" + sz + ", " + cellCount + " cells)"),
                false);
        return 1;
    }

    // ---------- /sylenix debug ghost_render ----------

    private static int doRender(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // word() accepts only unquoted characters: letters, digits, underscore, hyphen, period and
        // plus.
        String name = StringArgumentType.getString(ctx, "name");
        BlockPos anchor = new BlockPos(
                IntegerArgumentType.getInteger(ctx, "anchorX"),
                IntegerArgumentType.getInteger(ctx, "anchorY"),
                IntegerArgumentType.getInteger(ctx, "anchorZ"));
        // The lookup is case-sensitive while the label below is lowercased, so "Hut" and "hut" are
        // separate entries that produce the same label.
        BlueprintData blueprint = NAMED_BLUEPRINTS.get(name);
        if (blueprint == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "No blueprint named '" + name + "' — run blueprint_create first"));
            return 0;
        }
        // The label takes the form sylenix:debug_<name>, with the name lowercased and '+' turned
        // into '_', e.g. the name "hut" gives sylenix:debug_hut.
        Identifier label = Identifier.fromNamespaceAndPath("sylenix",
                "debug_" + name.toLowerCase(Locale.ROOT).replace('+', '_'));
        // The projection is registered to this player at the absolute anchor. Its id is echoed
        // back in the success message.
        GhostProjection proj = GhostProjectionRegistry.server().register(
                player, blueprint, anchor, label);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Projecting '" + name + "' at " + anchor.toShortString() + " (id " + proj.id() + ")"),
                false);
        return 1;
    }

    // ---------- /sylenix debug ghost_clear ----------

    private static int doClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The server-side registry is cleared first; the client is then told to discard its cached
        // ghosts.
        GhostProjectionRegistry.server().clearForPlayer(player);
        ConstructionNetworking.sendClearAll(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Cleared all ghost projections"), false);
        // Returns 1 even when the player had no projections to clear.
        return 1;
    }
}
