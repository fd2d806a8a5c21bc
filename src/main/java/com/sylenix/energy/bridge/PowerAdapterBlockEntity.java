/*
 * Holds one PowerAdapterStorage per placed adapter, created at LV tier with 10,000 capacity. It
 * hands that storage out through storage() for the capability providers, and writes it with the
 * block entity's save data and reads it back on load, so its contents survive unloads and
 * restarts.
 */
package com.sylenix.energy.bridge;

import com.sylenix.platform.energy.PowerAdapterStorage;
import com.sylenix.platform.energy.VoltageTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PowerAdapterBlockEntity extends BlockEntity {

    /** Default IV capacity. */
    private static final long DEFAULT_CAPACITY = 10_000L;

    private final PowerAdapterStorage storage =
            new PowerAdapterStorage(VoltageTier.LV, DEFAULT_CAPACITY);

    public PowerAdapterBlockEntity(BlockPos pos, BlockState state) {
        super(SylenixEnergyBridge.POWER_ADAPTER_BE.get(), pos, state);
    }

    public PowerAdapterStorage storage() {
        return storage;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Calls the base loader before the storage, matching the order used when saving.
        storage.load(in);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        storage.save(out);
    }
}
