/*
 * Keeps the server's in-memory set of parsed walkthrough documents and mirrors it to connected
 * players. On server start it locates the walkthroughs directory, parses every .md file there and
 * starts a daemon thread that reparses everything when the directory changes. On stop it
 * interrupts that thread and empties the set. DOCS is shared between the watcher thread and
 * server-side callers and is touched only under the class monitor, which the static synchronized
 * methods also hold. Each reparse broadcasts a clear payload followed by one sync payload per
 * document, and sendAllToPlayer replays the current set to a single player.
 */
package com.sylenix.dev.tablet;

import com.sylenix.Sylenix;
import com.sylenix.dev.network.WalkthroughDocSyncPayload;
import com.sylenix.dev.network.WalkthroughDocsClearPayload;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side container for parsed walkthrough docs (client dev tablet).
 * Locates docs/superpowers/walkthroughs/ relative to cwd (walking up to 6
 * levels), parses on server start, and watches the directory so doc edits
 * reload without a world restart. Pushes {@link WalkthroughDocSyncPayload}
 * per doc to players on every reload.
 */
public final class WalkthroughRegistry {

    /**
     * Relative fallback dirs for the walkthrough corpus, tried before the
     * ancestor walk.
     */
    private static final Path[] RELATIVE_FALLBACKS = {
            Paths.get("docs", "superpowers", "walkthroughs"),       // cwd-relative
            Paths.get("..", "docs", "superpowers", "walkthroughs")  // run/ -> repo root
    };

    /**
     * The ancestor loop checks cwd plus up to this many parents.
     */
    private static final int WALK_UP_LIMIT = 6;
    /**
     * Minimum gap between reparses, and also how long the watcher waits before each one.
     */
    private static final long DEBOUNCE_MS = 500L;

    /**
     * Keyed by the parsed file's path string, filled in directory-stream order.
     */
    private static final Map<String, WalkthroughDocument> DOCS = new LinkedHashMap<>();
    /**
     * Null while no server is running, which makes broadcast drop payloads.
     */
    private static final AtomicReference<MinecraftServer> SERVER = new AtomicReference<>();
    /**
     * Volatile because it is written at start and stop on the server thread and read across
     * threads.
     */
    private static volatile Thread watcherThread;
    private static volatile Path resolvedDir;

    private WalkthroughRegistry() {}

    public static void bootstrap(IEventBus modEventBus) {
        // Both handlers go on the game event bus.
        NeoForge.EVENT_BUS.addListener(WalkthroughRegistry::onServerStarted);
        NeoForge.EVENT_BUS.addListener(WalkthroughRegistry::onServerStopping);
    }

    private static Path findWalkthroughsDir() {
        for (Path candidate : RELATIVE_FALLBACKS) {
            // Normalizing turns "../docs/..." into a plain absolute path for logging and keys.
            if (Files.isDirectory(candidate)) return candidate.toAbsolutePath().normalize();
        }
        Path cursor = Paths.get("").toAbsolutePath();
        // For cwd /a/b/run this checks /a/b/run, /a/b, /a and /, then ends because the root has no
        // parent.
        for (int i = 0; i <= WALK_UP_LIMIT && cursor != null; i++, cursor = cursor.getParent()) {
            Path candidate = cursor.resolve("docs").resolve("superpowers").resolve("walkthroughs");
            if (Files.isDirectory(candidate)) return candidate;
        }
        return null;
    }

    private static void onServerStarted(ServerStartedEvent event) {
        // Set before parseAll so its broadcasts have a server to run on.
        SERVER.set(event.getServer());
        Path dir = findWalkthroughsDir();
        if (dir == null) {
            Sylenix.LOGGER.info("[InspectorTablet] No docs/superpowers/walkthroughs/ found from cwd {} (walked up to {} levels) — no walkthroughs available",
                    Paths.get("").toAbsolutePath(), WALK_UP_LIMIT);
            return;
        }
        resolvedDir = dir;
        Sylenix.LOGGER.info("[InspectorTablet] Resolved walkthroughs dir: {}", dir);
        parseAll();
        startWatcher();
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Cleared first so any broadcast the watcher makes from here on is dropped.
        SERVER.set(null);
        Thread t = watcherThread;
        // Interrupting wakes the watcher out of ws.take() or Thread.sleep, and its
        // InterruptedException handler ends the thread.
        if (t != null) t.interrupt();
        watcherThread = null;
        resolvedDir = null;
        // Uses the same monitor as the static synchronized methods, so it cannot interleave with
        // parseAll.
        synchronized (WalkthroughRegistry.class) { DOCS.clear(); }
    }

    public static synchronized Map<String, WalkthroughDocument> docs() {
        // An unmodifiable snapshot; Map.copyOf does not keep DOCS's insertion order.
        return Map.copyOf(DOCS);
    }

    /** Sends all loaded docs to one player. */
    public static void sendAllToPlayer(ServerPlayer player) {
        // Holding the lock stops a concurrent reparse from changing DOCS mid-iteration; sends
        // happen on the caller's thread, not via server.execute.
        synchronized (WalkthroughRegistry.class) {
            for (WalkthroughDocument doc : DOCS.values()) {
                PacketDistributor.sendToPlayer(player, new WalkthroughDocSyncPayload(doc));
            }
        }
    }

    private static synchronized void parseAll() {
        // Clearing first makes deleted files disappear from the map, and the clear payload from
        // the clients. Only docs that are still present get rebroadcast.
        DOCS.clear();
        broadcast(new WalkthroughDocsClearPayload());
        Path dir = resolvedDir;
        if (dir == null) return;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.md")) {
            // A read failure on one file is logged by parseOne and the rest still load; a failure
            // of the directory stream itself ends the loop with whatever was already loaded.
            for (Path p : stream) parseOne(p);
        } catch (IOException e) {
            Sylenix.LOGGER.warn("[InspectorTablet] parseAll failed: {}", e.getMessage());
        }
        Sylenix.LOGGER.info("[InspectorTablet] Parsed {} walkthrough doc(s); {} total phases",
                DOCS.size(),
                DOCS.values().stream().mapToInt(d -> d.phases().size()).sum());
    }

    private static void parseOne(Path file) {
        try {
            WalkthroughDocument doc = WalkthroughParser.parse(file);
            // Reparsing the same path replaces the earlier entry.
            DOCS.put(doc.sourcePath(), doc);
            broadcast(new WalkthroughDocSyncPayload(doc));
        } catch (IOException e) {
            Sylenix.LOGGER.warn("[InspectorTablet] parse failed for {}: {}", file, e.getMessage());
        }
    }

    private static void broadcast(CustomPacketPayload payload) {
        MinecraftServer server = SERVER.get();
        if (server == null) return;
        // The watcher thread calls this too, so the player list is read and packets sent on the
        // server thread instead.
        server.execute(() -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        });
    }

    private static void startWatcher() {
        Path dir = resolvedDir;
        if (dir == null) return;
        Thread t = new Thread(() -> {
            try (WatchService ws = dir.getFileSystem().newWatchService()) {
                dir.register(ws, StandardWatchEventKinds.ENTRY_MODIFY,
                        StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE);
                long lastTrigger = 0L;
                while (!Thread.currentThread().isInterrupted()) {
                    // Blocks until the directory reports changes.
                    WatchKey key = ws.take();
                    boolean any = false;
                    for (WatchEvent<?> ev : key.pollEvents()) {
                        Path filename = (Path) ev.context();
                        // The context can be null, as on overflow events; only changes to .md
                        // names trigger a reparse.
                        if (filename != null && filename.toString().endsWith(".md")) any = true;
                    }
                    // The key must be reset before it can be signalled again.
                    key.reset();
                    if (!any) continue;
                    long now = System.currentTimeMillis();
                    // An event within 500 ms of the previous trigger is ignored, e.g. a trigger at
                    // t=1000 drops one at t=1300.
                    if (now - lastTrigger < DEBOUNCE_MS) continue;
                    lastTrigger = now;
                    // Lets a burst of writes settle; events arriving during this sleep are taken
                    // after parseAll and, being at least 500 ms later, cause one more reparse.
                    Thread.sleep(DEBOUNCE_MS);
                    parseAll();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the thread then exits.
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                Sylenix.LOGGER.warn("[InspectorTablet] watcher exited: {}", e.getMessage());
            }
        }, "SylenixDevWalkthroughWatcher");
        // Daemon so the watcher never keeps the JVM alive on its own.
        t.setDaemon(true);
        t.start();
        // Stored so onServerStopping can interrupt this thread.
        watcherThread = t;
    }
}
