// Stand-in for the host's net.minecraft.server.MinecraftServer, written from this project's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The in-process server. {@code new MinecraftServer()} makes the overworld {@link ServerLevel},
 * an empty player list, a resource manager over the class-path data folders, and registers itself
 * with ServerLifecycleHooks. {@link #addOperatorPlayer(String)} adds the operator player;
 * {@link #tick()} runs one server tick (ServerTickEvent.Pre, every level's tick, queued tasks,
 * ServerTickEvent.Post).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resourceManager;
    private Commands commands;
    private RecipeManager recipeManager;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        this.playerList = new PlayerList(this);
        this.resourceManager = MultiPackResourceManager.fromClassPath(PackType.SERVER_DATA);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    // ---- levels ----

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    // ---- players ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Host entry: makes an operator (level 4) ServerPlayer with this name in the overworld at
     * (0.5, 0, 0.5) and logs it in (PlayerLoggedInEvent).
     */
    public ServerPlayer addOperatorPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
        player.setPermissionLevel(4);
        player.setPos(0.5, 0.0, 0.5);
        playerList.placeNewPlayer(player);
        return player;
    }

    /** The server console's command source: operator level 4, no entity. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return net.minecraft.commands.CommandSourceStack.forServer(this);
    }

    // ---- services ----

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new RecipeManager();
        }
        return recipeManager;
    }

    public boolean isRunning() {
        return running;
    }

    /** Host method: stops the server (unloads its levels, clears ServerLifecycleHooks). */
    public void stopServer() {
        running = false;
        for (ServerLevel level : getAllLevels()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
        }
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    // ---- ticks and tasks ----

    /** Queues a task for the next tick (runs at once when called outside a tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void submit(Runnable task) {
        execute(task);
    }

    public boolean isSameThread() {
        return true;
    }

    /** One server tick with time to spare. */
    public void tick() {
        tickServer(() -> true);
    }

    public void tickServer(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        tickCount++;
        runTasks();
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick(haveTime);
        }
        runTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }

    /** Runs the queued tasks now. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
        }
    }
}
