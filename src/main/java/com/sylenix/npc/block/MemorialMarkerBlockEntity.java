/*
 * Keeps one dead worker's epitaph (name, employment ticks, cause and final reputation) on the
 * block, filled once from an item's DECEASED_DATA component. The same saveAdditional output serves
 * both disk storage and the client update tag, so any field added there also reaches clients.
 */
package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.item.DeceasedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity backing {@link MemorialMarkerBlock}. Stores the deceased's data directly on the
 * block so it persists without the item that spawned it.
 *
 * <p>All four fields sync via {@link #getUpdatePacket()} and {@link #getUpdateTag}.
 */
public class MemorialMarkerBlockEntity extends BlockEntity {
    /**
     * Keys shared by saveAdditional and loadAdditional; renaming one leaves the old key's data
     * unread in existing saves.
     */
    private static final String NBT_NAME       = "WorkerName";
    private static final String NBT_TICKS      = "EmploymentTicks";
    private static final String NBT_CAUSE      = "DeathCause";
    private static final String NBT_REP        = "FinalRep";

    @Nullable private String workerName;
    private long employmentTicks = 0L;
    @Nullable private String cause;
    /**
     * Defaults match the loadAdditional fallbacks, so an untouched entity round-trips unchanged.
     */
    private int finalRep = 50;

    public MemorialMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.MEMORIAL_MARKER_BE.get(), pos, state);
    }

    /**
     * Copies a {@link DeceasedData}-bearing item stack's fields onto this block entity.
     * No-op if the stack has no {@code DECEASED_DATA} component.
     */
    public void setFromDeceasedItem(ItemStack stack) {
        DeceasedData data = stack.get(NpcFacade.DECEASED_DATA.get());
        // Without the component nothing changes and nothing is marked dirty.
        if (data == null) return;
        this.workerName = data.workerName();
        this.employmentTicks = data.employmentTicks();
        this.cause = data.cause();
        this.finalRep = data.finalRep();
        setChanged();
        // Flag 3 notifies neighbours and clients, which then receive getUpdatePacket; before the
        // entity has a level only the fields are set.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Nullable public String workerName() { return workerName; }
    public long employmentTicks() { return employmentTicks; }
    @Nullable public String cause() { return cause; }
    public int finalRep() { return finalRep; }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Name and cause are written only when non-null, so an absent key loads back as null;
        // ticks and reputation are always written.
        if (workerName != null) out.putString(NBT_NAME, workerName);
        out.putLong(NBT_TICKS, employmentTicks);
        if (cause != null) out.putString(NBT_CAUSE, cause);
        out.putInt(NBT_REP, finalRep);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing keys fall back to null, 0 and 50 respectively.
        this.workerName = in.getString(NBT_NAME).orElse(null);
        this.employmentTicks = in.getLongOr(NBT_TICKS, 0L);
        this.cause = in.getString(NBT_CAUSE).orElse(null);
        this.finalRep = in.getIntOr(NBT_REP, 50);
    }

    @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly carries just the saveAdditional fields, so clients see the same four
        // values the server saves.
        return saveCustomOnly(registries);
    }
}
