// Stand-in for the host's net.minecraft.world.level.block.entity.BlockEntity, written from this project's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Data and behaviour attached to one block position. The level creates it through the block's
 * EntityBlock.newBlockEntity, calls setLevel, then onLoad; before the block goes it calls
 * preRemoveSideEffects and then setRemoved.
 */
public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Host: the level keeps the cached state in step when the block's state changes. */
    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    // ---- saving and loading ----

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Reads this block entity's own data (no id or position). */
    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    /** Host: loads from a tag. */
    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(out);
        return out.buildResult();
    }

    public final void saveCustomOnly(ValueOutput output) {
        saveAdditional(output);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // ---- client sync ----

    /** What is sent to clients when the chunk is sent; the plain default is empty. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet sent on block updates; the plain default is none. */
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    // ---- life cycle ----

    /** Marks the block entity's data changed (the in-memory level needs no save). */
    public void setChanged() {
    }

    /** Called by the level once the block entity is in the world (NeoForge hook). */
    public void onLoad() {
    }

    /** Called by the level before the block at this position is removed. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Asks the level to look capabilities at this position up again (NeoForge hook). */
    public void invalidateCapabilities() {
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    // ---- data components carried to and from the block's item ----

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    }

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    /** The components the block's item gets when the block is picked or dropped. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    /** Host: applies an item's components to a freshly placed block entity. */
    public final void applyComponents(DataComponentMap components) {
        this.components = components;
        applyImplicitComponents(components);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + worldPosition;
    }
}
