// Stand-in for the host's net.minecraft.world.level.block.entity.BlockEntityType, written from this project's calls.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: how to make one, and on which blocks it is valid. */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            new BlockEntityType<>(ChestBlockEntity::new, Blocks.CHEST);
    public static final BlockEntityType<FurnaceBlockEntity> FURNACE =
            new BlockEntityType<>(FurnaceBlockEntity::new, Blocks.FURNACE);
    public static final BlockEntityType<HopperBlockEntity> HOPPER =
            new BlockEntityType<>(HopperBlockEntity::new, Blocks.HOPPER);

    /** The host's own types with their ids (registered in BLOCK_ENTITY_TYPE when this class loads). */
    public static final List<Vanilla> VANILLA = List.of(
            new Vanilla("chest", CHEST), new Vanilla("furnace", FURNACE), new Vanilla("hopper", HOPPER));

    static {
        for (Vanilla v : VANILLA) {
            Blocks.registerIn(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(v.path()), v.type());
        }
    }

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Collections.unmodifiableSet(new LinkedHashSet<>(validBlocks));
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this(factory, new LinkedHashSet<>(List.of(validBlocks)));
    }

    /** Makes a block entity of this type at the position. */
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    /** The block entity at the position, if it is of this type. */
    @SuppressWarnings("unchecked")
    public T getBlockEntity(BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.getType() == this ? (T) be : null;
    }

    public static Identifier getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    @SuppressWarnings("unchecked")
    public Holder.Reference<BlockEntityType<?>> builtInRegistryHolder() {
        return (Holder.Reference<BlockEntityType<?>>) (Object) BuiltInRegistries.BLOCK_ENTITY_TYPE.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        Identifier id = getKey(this);
        return "BlockEntityType{" + (id == null ? "unregistered" : id) + "}";
    }

    /** Makes a block entity from its position and state (a constructor reference). */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /** Host: a type of the host's own with its path under "minecraft". */
    public record Vanilla(String path, BlockEntityType<?> type) {
    }
}
