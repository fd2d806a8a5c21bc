// Stand-in for the host's net.minecraft.server.level.ServerLevel, written from this project's calls.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The server's in-memory level. {@link #tick(BooleanSupplier)} advances time, runs due scheduled
 * block ticks, random ticks, entities (players with PlayerTickEvent, others with EntityTickEvent)
 * and block entity tickers, between LevelTickEvent.Pre and .Post.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager(this);
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final java.util.Map<String, SavedData> savedData = new java.util.HashMap<>();
    private long tickOrder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public long getSeed() {
        // Always 0 in this stub, unlike Minecraft, which returns the world's seed.
        return 0L;
    }

    /** In-memory saved data of this level, by name. */
    public java.util.Map<String, SavedData> savedData() {
        return savedData;
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // A fresh default instance, not computed from the difficulty, the time and the chunk as in
        // Minecraft.
        return new net.minecraft.world.DifficultyInstance();
    }

    // ---- players ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) out.add(p);
        }
        return out;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return super.getEntity(uuid);
    }

    /** Host entry: puts a player into this level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        // Only drops the player from the entity list and ignores the reason, whereas Minecraft
        // marks the player removed with that reason.
        entities.remove(player);
    }

    // ---- particles: nothing is drawn; the count is what would be sent ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Returns the requested count, whereas Minecraft returns how many players the particles
        // were sent to.
        return count;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
                                                         double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
                                                             boolean alwaysShow, double x, double y, double z,
                                                             int count, double dx, double dy, double dz,
                                                             double speed) {
        // Always true; Minecraft returns false when the player is too far away to receive the
        // particles.
        return true;
    }

    // ---- biomes ----

    /** Nearest biome matching the filter: the in-memory world has one biome everywhere. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos origin,
                                                             int radius, int horizontalStep, int verticalStep) {
        // Only the origin is tested and the radius and steps are ignored, unlike Minecraft, which
        // searches outward up to the radius.
        Holder<Biome> here = getBiome(origin);
        return filter.test(here) ? Pair.of(origin, here) : null;
    }

    // ---- scheduled ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduleTick(pos, block, delay, 0);
    }

    /**
     * The priority is ignored, so ticks due at the same time run in scheduling order only;
     * Minecraft orders them by priority first.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay, Object priority) {
        scheduled.add(new ScheduledTick(pos.immutable(), block, null, gameTime + Math.max(0, delay), tickOrder++));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduled.add(new ScheduledTick(pos.immutable(), null, fluid, gameTime + Math.max(0, delay), tickOrder++));
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick t : scheduled) {
            if (t.due <= gameTime) due.add(t);
        }
        if (due.isEmpty()) return;
        scheduled.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
        for (ScheduledTick t : due) {
            // Fluid ticks are queued and then dropped without running, unlike Minecraft, which
            // ticks the fluid state.
            if (t.block != null) {
                BlockState state = getBlockState(t.pos);
                if (state.is(t.block)) {
                    state.tick(this, t.pos, random);
                }
            }
        }
    }

    private void runRandomTicks() {
        for (BlockPos pos : getAllBlockPositions()) {
            BlockState state = getBlockState(pos);
            // Three random positions per 16x16x16 section each tick: 3/4096 per block.
            if (state.isRandomlyTicking() && random.nextInt(4096) < 3) {
                state.randomTick(this, pos, random);
            }
        }
    }

    // ---- the level tick ----

    /** Host tick of this level. */
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, this));
        gameTime++;
        dayTime++;
        runScheduledTicks();
        runRandomTicks();
        for (Entity e : new ArrayList<>(entities)) {
            // A passenger is ticked by its vehicle's turn, after it.
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e, false);
        }
        purgeRemovedEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, this));
    }

    /** Ticks one entity (a passenger by its rideTick), then its passengers. */
    private void tickEntity(Entity e, boolean riding) {
        if (e instanceof Player p) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            if (riding) p.rideTick(); else p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        } else if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) {
            if (riding) e.rideTick(); else e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        for (Entity passenger : e.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != e) passenger.stopRiding();
            else tickEntity(passenger, true);
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, Fluid fluid, long due, long order) {}
}
