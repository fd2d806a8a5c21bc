// Stand-in for the host's net.minecraft.gametest.framework.TestCommand: the game's /test command in its plainest
// form (run one test instance, or all of a namespace), written from this project's game tests.
package net.minecraft.gametest.framework;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * {@code test run <instance>} and {@code test runall [namespace]}. The test instances are read from
 * data/<ns>/test_instance/*.json (decoded by the codec their "type" names in TEST_INSTANCE_TYPE), the
 * structure each names from data/<ns>/structure/<path>.nbt (only its size is read: the stand-in places no
 * structure blocks). A test goes to the first free spot from the source's position along +x, runs with a
 * {@link GameTestHelper}, then the server ticks, and the test's sequences after each tick, until it succeeds,
 * fails (an exception) or passes its max_ticks. A reply line tells the result.
 */
public final class TestCommand {
    /** Room kept free around a test's structure, for what a test builds just outside it. */
    private static final int MARGIN = 5;

    private TestCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("test").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("run").then(Commands.argument("instance", IdentifierArgument.id())
                        .executes(c -> {
                            Identifier id = IdentifierArgument.getId(c, "instance");
                            GameTestInstance test = instances(c.getSource()).get(id);
                            if (test == null) {
                                c.getSource().sendFailure(Component.literal("No test instance " + id));
                                return 0;
                            }
                            return run(c.getSource(), id, test, BlockPos.containing(c.getSource().getPosition())) ? 1 : 0;
                        })))
                .then(Commands.literal("runall").executes(c -> runAll(c.getSource(), null))
                        .then(Commands.argument("namespace", StringArgumentType.word())
                                .executes(c -> runAll(c.getSource(), StringArgumentType.getString(c, "namespace"))))));
    }

    private static int runAll(CommandSourceStack source, String namespace) {
        int passed = 0;
        int total = 0;
        BlockPos near = BlockPos.containing(source.getPosition());
        for (Map.Entry<Identifier, GameTestInstance> e : instances(source).entrySet()) {
            if (namespace == null || e.getKey().getNamespace().equals(namespace)) {
                total++;
                if (run(source, e.getKey(), e.getValue(), near)) {
                    passed++;
                }
            }
        }
        int ok = passed;
        int all = total;
        source.sendSuccess(() -> Component.literal(ok + " of " + all + " tests passed"), false);
        return passed;
    }

    /** Runs one test; true when it passed. */
    private static boolean run(CommandSourceStack source, Identifier id, GameTestInstance test, BlockPos near) {
        ServerLevel level = source.getLevel();
        TestData<?> info = test.info();
        String failure;
        BlockPos origin = null;
        int ticks = 0;
        try {
            Vec3i size = structureSize(source.getServer().getResourceManager(), info.structure());
            origin = freeSpot(level, near, size);
            GameTestHelper helper = new GameTestHelper(level, origin);
            test.run(helper);
            while (!helper.succeeded() && ticks < info.maxTicks()) {
                source.getServer().tick();
                ticks++;
                helper.tickSequences();
            }
            failure = helper.succeeded() ? null : "Didn't succeed or fail within " + info.maxTicks() + " ticks";
        } catch (GameTestAssertException e) {
            failure = e.getMessage();
        } catch (RuntimeException | IOException e) {
            failure = e.toString();
        }
        String where = origin == null ? "" : " at " + origin.toShortString();
        if (failure == null) {
            int after = ticks;
            source.sendSuccess(() -> Component.literal(id + " passed" + where + " (" + after + " ticks)"), false);
            return true;
        }
        source.sendFailure(Component.literal(id + " failed" + where + ": " + failure));
        return false;
    }

    /** Every data/<ns>/test_instance/*.json, by id, decoded by its type's codec. */
    private static Map<Identifier, GameTestInstance> instances(CommandSourceStack source) {
        Map<Identifier, GameTestInstance> out = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        String folder = "test_instance";
        for (Map.Entry<Identifier, Resource> e : source.getServer().getResourceManager()
                .listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
                MapCodec<? extends GameTestInstance> codec = BuiltInRegistries.TEST_INSTANCE_TYPE.getValue(type);
                if (codec == null) {
                    source.sendFailure(Component.literal("Test instance " + id + ": unknown type " + type));
                    continue;
                }
                out.put(id, codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow());
            } catch (IOException | RuntimeException ex) {
                source.sendFailure(Component.literal("Test instance " + id + ": " + ex.getMessage()));
            }
        }
        return out;
    }

    /** The size of the structure file data/<ns>/structure/<path>.nbt. */
    private static Vec3i structureSize(ResourceManager manager, Identifier structure) throws IOException {
        Identifier file = Identifier.fromNamespaceAndPath(structure.getNamespace(),
                "structure/" + structure.getPath() + ".nbt");
        try (InputStream in = manager.open(file)) {
            var size = NbtIo.readCompressed(in).getList("size").orElseThrow();
            return new Vec3i(size.getIntOr(0, 0), size.getIntOr(1, 0), size.getIntOr(2, 0));
        }
    }

    /** The first origin from {@code near} along +x whose structure box, with its margin, holds no block nor entity. */
    private static BlockPos freeSpot(ServerLevel level, BlockPos near, Vec3i size) {
        BlockPos origin = near;
        while (!free(level, origin.offset(-MARGIN, -MARGIN, -MARGIN), origin.offset(size).offset(MARGIN, MARGIN, MARGIN))) {
            origin = origin.offset(size.getX() + MARGIN, 0, 0);
        }
        return origin;
    }

    private static boolean free(ServerLevel level, BlockPos min, BlockPos max) {
        for (int x = min.getX(); x < max.getX(); x++) {
            for (int y = min.getY(); y < max.getY(); y++) {
                for (int z = min.getZ(); z < max.getZ(); z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return level.getEntities((Entity) null, new AABB(min.getX(), min.getY(), min.getZ(),
                max.getX(), max.getY(), max.getZ())).isEmpty();
    }
}
