package com.sylenix.platform.event;

import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event subscription helpers for common code.
 *
 * <p>Every method registers its listener directly on the NeoForge game event
 * bus (or, for capabilities, on the given mod bus) and forwards the relevant
 * data to the supplied handler.</p>
 */
public final class PlatformEvents {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private PlatformEvents() {}

    // ── Raw bus access ────────────────────────────────────────────────────────

    /**
     * Returns the game event bus.
     *
     * @return the game event bus
     */
    public static IEventBus game() {
        // Gives direct access to the bus for events that no helper below covers.
        return NeoForge.EVENT_BUS;
    }

    // ── Command registration ──────────────────────────────────────────────────

    /**
     * Registers a handler called whenever command dispatchers are (re-)created.
     *
     * @param handler receives the command dispatcher and its build context
     */
    public static void onRegisterCommands(
            BiConsumer<CommandDispatcher<CommandSourceStack>, CommandBuildContext> handler
    ) {
        // Each call adds its own listener. The handler runs every time the event fires, not once,
        // so its registrations must tolerate being applied to a fresh dispatcher again.
        NeoForge.EVENT_BUS.addListener(
                (RegisterCommandsEvent event) -> handler.accept(event.getDispatcher(), event.getBuildContext())
        );
    }

    // ── Data reload ───────────────────────────────────────────────────────────

    /**
     * Registers a server-side {@link PreparableReloadListener}.
     *
     * <p>The listener follows the standard {@link PreparableReloadListener}
     * contract.</p>
     *
     * @param id       the unique identifier for this listener
     * @param listener the reload listener to register
     */
    public static void registerDataReloadListener(Identifier id, PreparableReloadListener listener) {
        // Nothing is registered when this method is called. The id and listener are added each
        // time the server collects reload listeners, so a call made after that point only takes
        // effect on the next collection.
        NeoForge.EVENT_BUS.addListener((AddServerReloadListenersEvent event) ->
                event.addListener(id, listener)
        );
    }

    // ── Block events ──────────────────────────────────────────────────────────

    /**
     * Carries all relevant information about a successful block break on a
     * logical server, passed to a {@link #onBlockBroken} handler.
     *
     * @param level  the server level where the break occurred
     * @param pos    the position of the broken block
     * @param state  the block state before breaking
     * @param player the player who broke the block
     */
    public record BlockBreakInfo(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ServerPlayer player
    ) {}

    /**
     * Registers a handler called whenever a player successfully breaks a block
     * on the server side.  Cancelled break events are not dispatched.
     *
     * @param handler receives a {@link BlockBreakInfo} on the logical server thread
     */
    public static void onBlockBroken(Consumer<BlockBreakInfo> handler) {
        // Guards run in order: cancelled events first, then the player and level casts. The record
        // is built only when all three pass.
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent event) -> {
            if (event.isCanceled()) return;
            // Casting to ServerPlayer also drops client-side and null players, because instanceof
            // is false for null.
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(new BlockBreakInfo(level, event.getPos(), event.getState(), player));
        });
    }

    /**
     * Carries all relevant information about a successful block placement on a
     * logical server, passed to a {@link #onBlockPlaced} handler.
     *
     * @param level  the server level where the placement occurred
     * @param pos    the position where the block was placed
     * @param state  the block state that was placed
     * @param player the player who placed the block
     */
    public record BlockPlaceInfo(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ServerPlayer player
    ) {}

    /**
     * Registers a handler called whenever a player successfully places a block
     * on the server side.  Cancelled placement events are not dispatched.
     * Placements by entities that are not server players are ignored.
     *
     * @param handler receives a {@link BlockPlaceInfo} on the logical server thread
     */
    public static void onBlockPlaced(Consumer<BlockPlaceInfo> handler) {
        // Same filtering as for block breaks. The placed state comes from getPlacedBlock, not the
        // state that was there before.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> {
            if (event.isCanceled()) return;
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(new BlockPlaceInfo(level, event.getPos(), event.getPlacedBlock(), player));
        });
    }

    // ── Item events ───────────────────────────────────────────────────────────

    /**
     * Carries all relevant information about an item being acquired by a
     * player on the server side, passed to an {@link #onItemPickedUp} handler.
     *
     * @param level  the server level
     * @param player the player who picked up the item
     * @param stack  the item stack that was picked up
     */
    public record ItemPickupInfo(
            ServerLevel level,
            ServerPlayer player,
            ItemStack stack
    ) {}

    private static final CopyOnWriteArrayList<Consumer<ItemPickupInfo>> ITEM_PICKUP_LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Set once, when the first pickup handler arrives. All later handlers share that single bus
     * listener, so each pickup fans out once per handler instead of being posted again for every
     * registration.
     */
    private static boolean itemPickupBridgeBound = false;

    /**
     * Registers a handler called whenever a player picks up an item entity on
     * the server side.  Handlers are kept in a {@link CopyOnWriteArrayList}
     * so registrations during dispatch are tolerated.
     *
     * <p>The underlying event hook is registered only once, lazily, the first
     * time {@code onItemPickedUp} is called.</p>
     *
     * @param handler receives an {@link ItemPickupInfo} on the logical server thread
     */
    public static void onItemPickedUp(Consumer<ItemPickupInfo> handler) {
        // The handler is added before the bus hook is bound. Handlers are dispatched in
        // registration order.
        ITEM_PICKUP_LISTENERS.add(handler);
        if (!itemPickupBridgeBound) {
            itemPickupBridgeBound = true;
            NeoForge.EVENT_BUS.addListener((ItemEntityPickupEvent.Post event) -> {
                if (!(event.getPlayer() instanceof ServerPlayer player)) return;
                // The original stack is the item as it was before pickup, not what remains on the
                // entity afterwards.
                ItemPickupInfo info = new ItemPickupInfo(player.level(), player, event.getOriginalStack());
                // Iteration walks a snapshot of the list. A handler added during dispatch first
                // sees the next pickup. If a handler throws, the handlers after it are skipped for
                // this event.
                for (Consumer<ItemPickupInfo> h : ITEM_PICKUP_LISTENERS) h.accept(info);
            });
        }
    }

    /**
     * Manually dispatches an {@link ItemPickupInfo} to all registered
     * {@link #onItemPickedUp} listeners, using the exact same listener list
     * as the {@link ItemEntityPickupEvent.Post} path.
     *
     * <p>Use this from cases where there is no {@code ItemEntity} involved —
     * e.g. a handler that places an item directly into the player's
     * inventory.  For item-entity pickups, leave this alone; the bus hook
     * handles it automatically.</p>
     *
     * <p>The exact {@code stack} reference is dispatched (callers that need to
     * keep the stack unchanged should copy it before passing, as listeners
     * may mutate it).  Empty stacks and a {@code null} player are skipped.</p>
     *
     * @param player the player receiving the item; must be server-side
     * @param stack  the item that was acquired (empty stacks are no-ops)
     */
    public static void publishItemAcquired(ServerPlayer player, ItemStack stack) {
        // The stack is checked before the player, so a null stack throws here instead of being
        // skipped.
        if (stack.isEmpty() || player == null) return;
        ItemPickupInfo info = new ItemPickupInfo(player.level(), player, stack);
        // This works even if no onItemPickedUp call has bound the bus hook yet. With no handlers
        // registered it does nothing.
        for (Consumer<ItemPickupInfo> h : ITEM_PICKUP_LISTENERS) h.accept(info);
    }

    /**
     * Carries all relevant information about an item being crafted by a player
     * on the server side, passed to an {@link #onItemCrafted} handler.
     *
     * @param level  the server level
     * @param player the player who crafted the item
     * @param result the item stack produced by crafting
     */
    public record ItemCraftInfo(
            ServerLevel level,
            ServerPlayer player,
            ItemStack result
    ) {}

    /**
     * Registers a handler called whenever a player crafts an item on the server
     * side.
     *
     * @param handler receives an {@link ItemCraftInfo} on the logical server thread
     */
    public static void onItemCrafted(Consumer<ItemCraftInfo> handler) {
        // No cancellation check here. Only the player cast filters the event.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.ItemCraftedEvent event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            handler.accept(new ItemCraftInfo(player.level(), player, event.getCrafting()));
        });
    }

    /**
     * Carries all relevant information about an item being smelted in a furnace
     * by a player on the server side, passed to an {@link #onItemSmelted} handler.
     *
     * @param level   the server level
     * @param player  the player who retrieved the smelted item
     * @param stack   the smelted item stack
     */
    public record ItemSmeltInfo(
            ServerLevel level,
            ServerPlayer player,
            ItemStack stack
    ) {}

    /**
     * Registers a handler called whenever a player retrieves a smelted item
     * from a furnace on the server side.
     *
     * @param handler receives an {@link ItemSmeltInfo} on the logical server thread
     */
    public static void onItemSmelted(Consumer<ItemSmeltInfo> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.ItemSmeltedEvent event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            handler.accept(new ItemSmeltInfo(player.level(), player, event.getSmelting()));
        });
    }

    // ── Tick events ───────────────────────────────────────────────────────────

    /**
     * Registers a handler called once per server tick for each
     * {@link ServerPlayer}.
     *
     * <p>Only the post-tick phase is dispatched.</p>
     *
     * @param handler receives the {@link ServerPlayer} on the logical server thread
     */
    public static void onServerPlayerTick(Consumer<ServerPlayer> handler) {
        // Runs for every server player on every tick, so handler cost scales with the number of
        // players.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            handler.accept(player);
        });
    }

    /**
     * Registers a handler called once per server tick per {@link ServerLevel}.
     *
     * <p>Only the post-tick phase is dispatched.</p>
     *
     * @param handler receives the {@link ServerLevel} on the logical server thread
     */
    public static void onServerLevelTick(Consumer<ServerLevel> handler) {
        // Fires once for each loaded server level, so with three dimensions the handler runs three
        // times per server tick.
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(level);
        });
    }

    /**
     * Registers a handler called <em>before</em> the {@link ServerLevel} is
     * ticked (the pre-tick phase).
     *
     * @param handler receives the {@link ServerLevel} on the logical server thread
     */
    public static void onServerLevelTickPre(Consumer<ServerLevel> handler) {
        // Pre phase: the handler runs before the level's own tick work.
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Pre event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(level);
        });
    }

    /**
     * Registers a handler called when a server level is unloaded.
     *
     * @param handler receives the unloading {@link ServerLevel}
     */
    public static void onServerLevelUnload(Consumer<ServerLevel> handler) {
        // Unload also fires for client levels; the cast keeps only server levels.
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(level);
        });
    }

    // ── Player connection events ───────────────────────────────────────────────

    /**
     * Registers a handler called when a {@link ServerPlayer} logs in.
     *
     * @param handler receives the logging-in {@link ServerPlayer}
     */
    public static void onPlayerLoggedIn(Consumer<ServerPlayer> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            handler.accept(player);
        });
    }

    /**
     * Registers a handler called when a {@link ServerPlayer} logs out.
     *
     * @param handler receives the logging-out {@link ServerPlayer}
     */
    public static void onPlayerLoggedOut(Consumer<ServerPlayer> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            handler.accept(player);
        });
    }

    // ── Player interaction events ─────────────────────────────────────────────

    /**
     * Carries all relevant information about a player interacting with an entity
     * on the server side, passed to an {@link #onEntityInteract} handler.
     *
     * @param level  the server level
     * @param player the player who initiated the interaction
     * @param target the entity targeted by the interaction
     * @param hand   the hand used (MAIN_HAND or OFF_HAND)
     */
    public record EntityInteractInfo(
            ServerLevel level,
            ServerPlayer player,
            Entity target,
            InteractionHand hand
    ) {}

    /**
     * Registers a handler called whenever a player interacts with an entity on
     * the server side.  Cancelled events and client-side phases are skipped.
     *
     * @param handler receives an {@link EntityInteractInfo} on the logical server thread
     */
    public static void onEntityInteract(Consumer<EntityInteractInfo> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            if (event.isCanceled()) return;
            // Client-side phases are rejected before any cast, so the ServerPlayer and ServerLevel
            // checks below only see server events.
            if (event.getLevel().isClientSide()) return;
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            handler.accept(new EntityInteractInfo(level, player, event.getTarget(), event.getHand()));
        });
    }

    // ── Living death events ───────────────────────────────────────────────────

    /**
     * Carries all relevant information about a living entity dying in an
     * encounter with a server-side player, passed to an {@link #onLivingDeath} handler.
     *
     * @param level  the server level
     * @param killer the player who caused the death (non-null; other sources filtered out)
     * @param victim the living entity that died
     */
    public record LivingDeathInfo(
            ServerLevel level,
            ServerPlayer killer,
            LivingEntity victim
    ) {}

    /**
     * Registers a handler called when a living entity dies in an encounter with
     * a server-side player on the server side.  Cancelled events and deaths without
     * a player source are skipped.
     *
     * @param handler receives a {@link LivingDeathInfo} on the logical server thread
     */
    public static void onLivingDeath(Consumer<LivingDeathInfo> handler) {
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            if (event.isCanceled()) return;
            LivingEntity victim = event.getEntity();
            // A victim outside a server level ends dispatch before the damage source is examined.
            if (!(victim.level() instanceof ServerLevel level)) return;
            // getEntity is the entity the damage is attributed to, such as a projectile's shooter,
            // so ranged player kills are included. It is null for environmental deaths, and the
            // cast below rejects those.
            Entity source = event.getSource().getEntity();
            if (!(source instanceof ServerPlayer killer)) return;
            handler.accept(new LivingDeathInfo(level, killer, victim));
        });
    }

    // ── Player biome tracking ─────────────────────────────────────────────────

    /**
     * Carries the biome snapshot for the most recent time the biome watcher
     * checked a given player.  The sample is always replaced as a whole via
     * {@link ConcurrentHashMap#put(Object, Object)}, so readers observe a
     * coherent pair.
     */
    private record BiomeSample(long tickChecked, Identifier biomeId) {}

    /**
     * Carries the fact that a tracked player stood in a new biome compared to
     * the previous sample for that player.
     *
     * @param level  the server level the player is standing in
     * @param player the tracked player
     * @param biome  the current biome at the player's block position
     */
    public record BiomeChangeInfo(
            ServerLevel level,
            ServerPlayer player,
            Holder<Biome> biome
    ) {}

    /**
     * At most one biome check per player per this many server ticks
     * (20 ticks is 1 second).
     */
    private static final int BIOME_CHECK_INTERVAL_TICKS = 20;

    /** Most-recent biome sample per player UUID. */
    private static final ConcurrentHashMap<UUID, BiomeSample> LAST_BIOME = new ConcurrentHashMap<>();

    /** Delivered on the logical server thread after a biome transition is detected. */
    private static final CopyOnWriteArrayList<Consumer<BiomeChangeInfo>> BIOME_LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Guards the one-time binding of the logout cleanup and the tick hook. Later calls only add
     * handlers.
     */
    private static boolean biomeBridgeBound = false;

    /**
     * Registers a handler for biome transitions on any server-side player.
     *
     * <p>The first call binds a post-tick player hook and a
     * {@link #onPlayerLoggedOut}-tied cleanup of the per-player sample.</p>
     *
     * <p>Each player is checked at most once per
     * {@link #BIOME_CHECK_INTERVAL_TICKS}.  The current biome id is compared
     * against the stored sample; the sample is refreshed on every check, and
     * the handlers fire when there was no previous sample, the previous biome
     * id was unknown, or the biome id differs.</p>
     *
     * @param handler receives a {@link BiomeChangeInfo} on the logical server thread
     */
    public static void onPlayerBiomeChange(Consumer<BiomeChangeInfo> handler) {
        BIOME_LISTENERS.add(handler);
        if (biomeBridgeBound) return;
        biomeBridgeBound = true;

        // Drops the sample on logout so the map does not keep one entry per player ever seen.
        // After the next login there is no sample, so the first check fires a change.
        onPlayerLoggedOut(player -> LAST_BIOME.remove(player.getUUID()));

        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            // All throttling is measured in this level's game time.
            final long tick = level.getGameTime();
            final UUID id = player.getUUID();

            BiomeSample last = LAST_BIOME.get(id);
            // Throttle example: a check at tick 100 makes ticks 101 to 119 return here, and tick
            // 120 checks again.
            if (last != null && (tick - last.tickChecked) < BIOME_CHECK_INTERVAL_TICKS) {
                return;
            }

            Holder<Biome> current = level.getBiome(player.blockPosition());
            // unwrapKey is empty for a biome holder without a registry key. Such a biome is stored
            // as a null id.
            Identifier currentId = current.unwrapKey()
                    .map(ResourceKey::identifier)
                    .orElse(null);
            // A null stored id always counts as a change. So does a null current id against a
            // stored one, because equals(null) is false. A keyless biome therefore fires on every
            // check, every 20 ticks.
            boolean changed = last == null
                    || last.biomeId == null
                    || !last.biomeId.equals(currentId);

            // Always refresh the sample so the next check compares against this reading.
            LAST_BIOME.put(id, new BiomeSample(tick, currentId));
            // The sample is stored before handlers run. A throwing handler does not cause the same
            // transition to fire again on the next check.
            if (!changed) return;

            BiomeChangeInfo info = new BiomeChangeInfo(level, player, current);
            // The holder passed on is the one that was looked up. Its id may be null when it has
            // no registry key.
            for (Consumer<BiomeChangeInfo> h : BIOME_LISTENERS) h.accept(info);
        });
    }

    // ── Container (GUI) tracking ─────────────────────────────────────────────

    /**
     * Carries information about a container being opened by a server-side
     * player, passed to an {@link #onContainerOpen} handler.
     *
     * @param level  the server level
     * @param player the player who opened the container
     * @param menu   the container being opened
     */
    public record ContainerOpenInfo(
            ServerLevel level,
            ServerPlayer player,
            AbstractContainerMenu menu
    ) {}

    /**
     * Carries information about a container being closed by a server-side
     * player, passed to an {@link #onContainerClose} handler.
     *
     * <p>Lets subscribers clean up per-menu tracking state when the GUI goes
     * away.</p>
     *
     * @param level  the server level
     * @param player the player who closed the container
     * @param menu   the menu being closed
     */
    public record ContainerCloseInfo(
            ServerLevel level,
            ServerPlayer player,
            AbstractContainerMenu menu
    ) {}

    /**
     * Registers a handler called when a server-side player opens a container.
     *
     * @param handler receives a {@link ContainerOpenInfo} on the logical server thread
     */
    public static void onContainerOpen(Consumer<ContainerOpenInfo> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Open event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // The level is taken from the player rather than the event, and only a server level
            // lets the event through.
            final net.minecraft.world.level.Level playerLevel = player.level();
            if (!(playerLevel instanceof ServerLevel level)) return;
            handler.accept(new ContainerOpenInfo(level, player, event.getContainer()));
        });
    }

    /**
     * Registers a handler called when a server-side player closes a container.
     *
     * @param handler receives a {@link ContainerCloseInfo} on the logical server thread
     */
    public static void onContainerClose(Consumer<ContainerCloseInfo> handler) {
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Close event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // Mirrors the open hook, so open and close events pass through the same filters and
            // pair up for per-menu cleanup.
            final net.minecraft.world.level.Level playerLevel = player.level();
            if (!(playerLevel instanceof ServerLevel level)) return;
            handler.accept(new ContainerCloseInfo(level, player, event.getContainer()));
        });
    }

    // ── Capability registration ───────────────────────────────────────────────

    /**
     * Registers a handler that receives a {@link RegisterCapabilitiesEvent}
     * during mod initialization.  Capabilities must be registered on the
     * mod bus; this helper lets callers write the registration body in
     * common code.
     *
     * @param modEventBus the mod event bus
     * @param handler     receives the {@link RegisterCapabilitiesEvent}
     */
    public static void onRegisterCapabilities(IEventBus modEventBus, Consumer<RegisterCapabilitiesEvent> handler) {
        // Registers on the mod bus passed in, not the game bus. The handler runs during mod
        // loading, once for each time the event is posted.
        modEventBus.addListener((RegisterCapabilitiesEvent event) -> handler.accept(event));
    }
}
