// Stand-in for the host's net.minecraft.gametest.framework.GameTestHelper, written from this project's calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What a test body works with: a level and the test's origin. Positions the test passes are
 * relative to the origin; {@link #absolutePos} turns them into level positions.
 * {@link #fail} throws a {@link GameTestAssertException}; {@link #succeed} marks success. The runner
 * ({@link TestCommand}) ticks the sequences the test started after each world tick.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;
    private final List<GameTestSequence> sequences = new ArrayList<>();

    /** Host constructor: a helper for a test placed at {@code origin} in {@code level}. */
    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Only adds the origin, unlike the game's helper, which also turns the relative position by
     * the test's rotation.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(origin);
    }

    // ---- blocks ----

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        return type.isInstance(be) ? type.cast(be) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        return (T) level.getBlockEntity(absolutePos(pos));
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), false);
    }

    public void useBlock(BlockPos pos) {
        useBlock(pos, makeMockPlayer(GameType.CREATIVE));
    }

    public void useBlock(BlockPos pos, Player player) {
        BlockPos abs = absolutePos(pos);
        BlockState state = level.getBlockState(abs);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(abs), Direction.NORTH, abs, false);
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        InteractionResult result = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
        if (result instanceof InteractionResult.TryEmptyHandInteraction) {
            state.useWithoutItem(level, player, hit);
        }
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state.getBlock());
        }
    }

    // ---- entities ----

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        return spawn(type, Vec3.atBottomCenterOf(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        // Unlike the game's helper, a mob created here is not made persistent before it is added
        // to the level.
        E entity = type.create(level, EntitySpawnReason.STRUCTURE);
        if (entity == null) {
            throw new GameTestAssertException("Failed to create entity " + type);
        }
        Vec3 abs = absoluteVec(pos);
        entity.setPos(abs.x, abs.y, abs.z);
        level.addFreshEntity(entity);
        return entity;
    }

    public ItemEntity spawnItem(Item item, BlockPos pos) {
        BlockPos abs = absolutePos(pos);
        // The five-argument ItemEntity constructor gives the item a small random velocity, and
        // nothing here zeroes it, unlike the game's helper, which sets the motion to zero so the
        // item stays where it was spawned.
        ItemEntity entity = new ItemEntity(level, abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5, new ItemStack(item));
        level.addFreshEntity(entity);
        return entity;
    }

    public void assertEntityPresent(EntityType<?> type, BlockPos pos) {
        BlockPos abs = absolutePos(pos);
        AABB box = new AABB(abs).inflate(0.5);
        boolean found = !level.getEntities((Entity) null, box, e -> e.getType() == type).isEmpty();
        if (!found) {
            throw new GameTestAssertException("Expected " + type + " at " + pos);
        }
    }

    /** A server player in this level (not in the player list) in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(gameType);
        Vec3 at = Vec3.atBottomCenterOf(origin);
        player.setPos(at.x, at.y, at.z);
        level.addFreshEntity(player);
        return player;
    }

    // ---- outcome ----

    public void succeed() {
        succeeded = true;
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void fail(String message, BlockPos pos) {
        throw new GameTestAssertException(message + " at " + pos);
    }

    public void fail(String message, Entity entity) {
        throw new GameTestAssertException(message + " (" + entity + ")");
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    // ---- host: the runner's side ----

    boolean succeeded() {
        return succeeded;
    }

    /** One tick of the test's sequences, after a world tick. */
    void tickSequences() {
        for (GameTestSequence sequence : List.copyOf(sequences)) {
            sequence.tick();
        }
    }
}
