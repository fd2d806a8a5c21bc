// Stand-in for the host's net.minecraft.world.level.Level, written from this project's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * The in-memory level: block states by position (air elsewhere), block entities made through
 * {@link EntityBlock#newBlockEntity}, their tickers, scheduled block ticks, entities and players.
 * Build height is -64..319; every chunk counts as loaded.
 */
public class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    public static final long TICKS_PER_DAY = 24000L;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private boolean tickingBlockEntities;
    private DamageSources damageSources;
    private final List<Runnable> pendingAfterTick = new ArrayList<>();

    protected Level() {
        this(OVERWORLD, false);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.clientSide = isClientSide;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    /** Whether the entity may change the block there; this level has no protected areas. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        // With no server, as this class gives, the built-in registries are used; a game level
        // keeps the registry access it was built with.
        return server != null ? server.registryAccess() : RegistryAccess.BUILT_IN;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public net.minecraft.world.level.block.entity.FuelValues fuelValues() {
        if (fuelValues == null) fuelValues = new net.minecraft.world.level.block.entity.FuelValues();
        return fuelValues;
    }

    private net.minecraft.world.level.block.entity.FuelValues fuelValues;

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** The overworld's day clock (this level's day time in the stand-in). */
    public long getOverworldClockTime() {
        MinecraftServer server = getServer();
        if (server != null && server.overworld() != null && server.overworld() != this) {
            return server.overworld().getDayTime();
        }
        return dayTime;
    }

    public boolean isDarkOutside() {
        // Only the day clock decides: 13000 to 22999 into the day is dark, so dayTime 37000 is
        // dark; the game goes by sky darkening, which rain also raises.
        long t = Math.floorMod(dayTime, TICKS_PER_DAY);
        return t >= 13000L && t < 23000L;
    }

    public boolean isBrightOutside() {
        return !isDarkOutside();
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        if (thundering) raining = true;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Fluids.EMPTY.defaultFluidState() : s.getFluidState();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // recursionLeft is ignored; the game passes it on to limit chained neighbour updates.
        return setBlock(pos, state, flags);
    }

    /**
     * Sets the state at a position. Order: store the state; if the old block entity no longer
     * fits, its preRemoveSideEffects (server) then setRemoved; old.affectNeighborsAfterRemoval
     * (server, block changed); state.onPlace (server); create or update the block entity and its
     * ticker; then the neighbours hear of it (UPDATE_NEIGHBORS).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        boolean sameBlock = old.getBlock() == state.getBlock();
        boolean movedByPiston = (flags & 64) != 0;
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        BlockEntity be = blockEntities.get(key);
        if (be != null && (!sameBlock || !state.hasBlockEntity())) {
            if (!clientSide) {
                be.preRemoveSideEffects(key, old);
            }
            removeBlockEntity(key);
            be = null;
        }
        if (!sameBlock && !clientSide && this instanceof ServerLevel sl && !old.isAir()) {
            old.affectNeighborsAfterRemoval(sl, key, movedByPiston);
        }
        if (getBlockState(key) != state) {
            // a removal hook replaced the block already
            return true;
        }
        if (!clientSide) {
            state.onPlace(this, key, old, movedByPiston);
        }
        if (getBlockState(key) == state && state.getBlock() instanceof EntityBlock eb) {
            be = blockEntities.get(key);
            if (be == null) {
                BlockEntity fresh = eb.newBlockEntity(key, state);
                if (fresh != null) {
                    setBlockEntity(fresh);
                }
            } else {
                be.setBlockState(state);
                refreshTicker(key, state, be);
            }
        }
        // Only neighbour-changed calls follow; unlike the game, no neighbour shape updates are
        // made and no client is told, whatever the other flag bits say.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(key, old.getBlock());
        }
        return true;
    }

    /** Tells the six neighbours that the block at {@code pos} changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState ns = blocks.get(n);
            if (ns != null) {
                ns.handleNeighborChanged(this, n, changed, null, false);
            }
        }
    }

    public void neighborChanged(BlockPos pos, Block changed, Object orientation) {
        BlockState ns = blocks.get(pos);
        if (ns != null) {
            // The orientation is not passed on; the neighbour gets null, where the game hands it
            // over.
            ns.handleNeighborChanged(this, pos, changed, null, false);
        }
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        BlockState replacement = fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        return setBlock(pos, replacement, Block.UPDATE_ALL | (movedByPiston ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /**
     * recursionLeft is ignored and no break effect or destroy game event is raised, unlike the
     * game.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, ItemStack.EMPTY);
        }
        FluidState fluid = getFluidState(pos);
        BlockState replacement = fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        return setBlock(pos, replacement, Block.UPDATE_ALL);
    }

    /** Client sync of a block change: nothing to send in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void levelEvent(Player player, int type, BlockPos pos, int data) {}

    public void levelEvent(int type, BlockPos pos, int data) {}

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    /**
     * Only the block's own signal counts; the game, for a block that conducts redstone, also takes
     * the strongest direct signal its neighbours send into it.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState s = blocks.get(pos);
        return s == null ? 0 : s.getSignal(this, pos, direction);
    }

    /** Every non-air position this level holds (a copy). */
    public List<BlockPos> getAllBlockPositions() {
        return new ArrayList<>(blocks.keySet());
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // A missing block entity is not made here, unlike the game, which creates one for a state
        // that needs it.
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /** Puts a block entity at its own position (replacing any there) and starts its ticker. */
    public void setBlockEntity(BlockEntity be) {
        // Stored whatever block stands there, unlike the game, which refuses a block entity whose
        // block state has none.
        BlockPos key = be.getBlockPos().immutable();
        BlockEntity prior = blockEntities.get(key);
        if (prior != null && prior != be) {
            prior.setRemoved();
        }
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(key, be);
        refreshTicker(key, be.getBlockState(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    @SuppressWarnings("unchecked")
    private void refreshTicker(BlockPos pos, BlockState state, BlockEntity be) {
        BlockEntityTicker<BlockEntity> ticker = null;
        if (state.getBlock() instanceof EntityBlock eb) {
            ticker = (BlockEntityTicker<BlockEntity>) eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType());
        }
        if (ticker == null) {
            tickers.remove(pos);
        } else {
            tickers.put(pos, ticker);
        }
    }

    /** All live block entities (a copy). */
    public List<BlockEntity> getAllBlockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) {
            if (!be.isRemoved()) out.add(be);
        }
        return out;
    }

    /** Runs every block entity ticker once (host tick). */
    public void tickBlockEntities() {
        tickingBlockEntities = true;
        try {
            for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
                BlockEntity be = blockEntities.get(e.getKey());
                if (be == null || be.isRemoved() || tickers.get(e.getKey()) != e.getValue()) continue;
                e.getValue().tick(this, e.getKey(), getBlockState(e.getKey()), be);
            }
        } finally {
            tickingBlockEntities = false;
        }
    }

    // ---- capabilities ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state,
                                  BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    public <T> T getCapability(BlockCapability<T, Void> capability, BlockPos pos) {
        return capability.getCapability(this, pos, null, null, null);
    }

    /** Capabilities are looked up afresh each time, so there is no cache to drop. */
    public void invalidateCapabilities(BlockPos pos) {}

    public void invalidateCapabilities(ChunkPos pos) {}

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {}

    /**
     * Both scheduleTick forms drop the request, so no scheduled block or fluid tick ever runs,
     * unlike the game.
     */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Drops removed entities from the list. */
    protected void purgeRemovedEntities() {
        entities.removeIf(Entity::isRemoved);
    }

    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved()) out.add(e);
        }
        return out;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (uuid.equals(e.getUUID()) && !e.isRemoved()) return e;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        // Spectators are included, unlike the game's two-argument form, which leaves them out.
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    /**
     * The boolean is never read and spectators count, unlike the game, which always skips
     * spectators and, when the flag is true, creative players too.
     */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    // ---- world shape ----

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getMaxY() {
        return MAX_Y;
    }

    public int getHeight() {
        return MAX_Y - MIN_Y + 1;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: the result is one above the highest stored block of any
        // kind in the column, so a lone block at y 70 gives 71 and an empty column gives MIN_Y.
        int top = MIN_Y;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top) {
                top = p.getY() + 1;
            }
        }
        return top;
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            // Any non-air block above counts as cover, glass included, unlike the game, where
            // light-passing blocks leave the sky seen.
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()
                    && !e.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return canSeeSky(pos) ? 15 : 0;
        }
        // Block light spreads only one step: the brightest of the block's own emission and each
        // neighbour's minus one, so a torch two blocks away gives 0; the game spreads it until it
        // fades.
        int best = getBlockState(pos).getLightEmission();
        for (Direction d : Direction.values()) {
            best = Math.max(best, getBlockState(pos.relative(d)).getLightEmission() - 1);
        }
        return Math.max(0, best);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return Biomes.holderIn(registryAccess(), Biomes.PLAINS);
    }

    // ---- effects (nothing is drawn or heard) ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source) {}

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {}

    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {}

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- misc ----

    @Override
    public String toString() {
        return (clientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension + "]";
    }
}
