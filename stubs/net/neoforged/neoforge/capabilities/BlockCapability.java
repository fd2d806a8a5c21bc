// Stand-in for NeoForge's BlockCapability, written from this project's calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A capability blocks can give. The providers registered through RegisterCapabilitiesEvent are
 * kept here; {@link #getCapability} asks them (Level.getCapability calls it).
 */
public final class BlockCapability<T, C> extends BaseCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> ALL = new ConcurrentHashMap<>();

    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byBlockEntity =
            new ConcurrentHashMap<>();

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        super(name, typeClass, contextClass);
    }

    /** The capability with this name; the same name always gives the same instance. */
    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> cap = ALL.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
        if (cap.typeClass() != typeClass || cap.contextClass() != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " already exists with other types");
        }
        return (BlockCapability<T, C>) cap;
    }

    /** A capability whose context is the (nullable) side it is asked from. */
    public static <T> BlockCapability<T, Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    void addBlockProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addBlockEntityProvider(BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        byBlockEntity.computeIfAbsent(type, t -> new ArrayList<>())
                .add((ICapabilityProvider<BlockEntity, C, T>) (ICapabilityProvider<?, C, T>) provider);
    }

    /**
     * Asks the providers for this capability at a position. The state and the block entity are
     * looked up when null. Block providers come first, then the block entity type's providers; the
     * first non-null answer wins.
     */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (level == null || pos == null) {
            return null;
        }
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        List<IBlockCapabilityProvider<T, C>> blockProviders = byBlock.get(state.getBlock());
        if (blockProviders != null) {
            for (IBlockCapabilityProvider<T, C> provider : blockProviders) {
                T found = provider.getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        if (blockEntity != null && !blockEntity.isRemoved()) {
            List<ICapabilityProvider<BlockEntity, C, T>> beProviders = byBlockEntity.get(blockEntity.getType());
            if (beProviders != null) {
                for (ICapabilityProvider<BlockEntity, C, T> provider : beProviders) {
                    T found = provider.getCapability(blockEntity, context);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
