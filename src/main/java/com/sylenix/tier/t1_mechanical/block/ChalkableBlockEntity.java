package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IDisagreementAware;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.tier.t1_mechanical.tools.Chalkable;
import com.sylenix.tier.t1_mechanical.tools.Commissionable;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Base block entity for every machine the Engineer's toolkit works on: holds the chalk color,
 * the commissioned latch set by the iron stamp, and the disagreement flag that producers update
 * from their network tick. All three are saved and carried to clients in the update tag, where
 * the spectacles HUD and rings read them.
 */
public abstract class ChalkableBlockEntity extends BlockEntity
        implements Chalkable, Commissionable, IDisagreementAware {

    private static final String KEY_CHALK = "chalk_color";
    private static final String KEY_COMMISSIONED = "commissioned";
    private static final String KEY_DISAGREEMENT = "disagreement";

    private Optional<DyeColor> chalkColor = Optional.empty();
    private boolean commissioned = false;
    private boolean inDisagreement = false;

    protected ChalkableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // === Chalkable ===

    @Override
    public Optional<DyeColor> getChalkColor() {
        return chalkColor;
    }

    @Override
    public void setChalkColor(Optional<DyeColor> color) {
        this.chalkColor = color;
        setChanged();
        syncToClient();
    }

    // === Commissionable ===

    @Override
    public boolean isCommissioned() {
        return commissioned;
    }

    @Override
    public void setCommissioned(boolean value) {
        this.commissioned = value;
        setChanged();
        syncToClient();
    }

    // === IDisagreementAware ===

    @Override
    public boolean isInDisagreement() {
        return inDisagreement;
    }

    /**
     * Called by producers from {@code onNetworkTick}: the flag is set while the network's
     * producers disagree on sense and this block is one of the voters. Syncs only on change.
     */
    protected void updateDisagreementFromTick(NetworkState state) {
        boolean now = state != null && state.disagreement()
                && state.disagreementSet().contains(worldPosition);
        if (now != inDisagreement) {
            inDisagreement = now;
            setChanged();
            syncToClient();
        }
    }

    // === persistence ===

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        chalkColor = in.read(KEY_CHALK, DyeColor.CODEC);
        commissioned = in.getBooleanOr(KEY_COMMISSIONED, false);
        inDisagreement = in.getBooleanOr(KEY_DISAGREEMENT, false);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        chalkColor.ifPresent(c -> out.store(KEY_CHALK, DyeColor.CODEC, c));
        out.putBoolean(KEY_COMMISSIONED, commissioned);
        out.putBoolean(KEY_DISAGREEMENT, inDisagreement);
    }

    // === client sync ===

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields that are saved, so chalk, commission and disagreement
        // reach the HUD and rings.
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Server only. Flags 3 notify neighbours and send the update to clients.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }
}
