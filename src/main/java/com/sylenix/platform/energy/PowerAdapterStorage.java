package com.sylenix.platform.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Energy buffer of the power adapter. Read as an {@link IEnergyContainer} and
 * filled or drained from any side as the host {@link EnergyHandler}, one unit of
 * host energy per unit of IV energy. Changes are journalled, so they roll back
 * when the enclosing transaction aborts.
 */
public final class PowerAdapterStorage implements IEnergyContainer, EnergyHandler {

    private static final String KEY_TIER = "tier";
    private static final String KEY_CAPACITY = "capacity";
    private static final String KEY_STORED = "stored";

    private VoltageTier tier;
    private long capacity;
    private long stored;

    private final SnapshotJournal<Long> journal = new SnapshotJournal<>() {
        @Override protected Long createSnapshot() {
            return stored;
        }

        @Override protected void revertToSnapshot(Long snapshot) {
            stored = snapshot;
        }
    };

    public PowerAdapterStorage(VoltageTier tier, long capacity) {
        this.tier = tier;
        this.capacity = capacity;
    }

    @Override
    public VoltageTier tier() {
        return tier;
    }

    @Override
    public long stored() {
        return stored;
    }

    @Override
    public long capacity() {
        return capacity;
    }

    @Override
    public long getAmountAsLong() {
        return stored;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int accepted = (int) Math.min(Math.max(amount, 0), capacity - stored);
        if (accepted <= 0) return 0;
        journal.updateSnapshots(transaction);
        stored += accepted;
        return accepted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int taken = (int) Math.min(Math.max(amount, 0), stored);
        if (taken <= 0) return 0;
        journal.updateSnapshots(transaction);
        stored -= taken;
        return taken;
    }

    /** Tier and capacity are read as well as the stored amount; missing keys keep the current values. */
    public void load(ValueInput in) {
        String tierName = in.getStringOr(KEY_TIER, tier.name());
        for (VoltageTier t : VoltageTier.values()) {
            if (t.name().equals(tierName)) tier = t;
        }
        capacity = in.getLongOr(KEY_CAPACITY, capacity);
        stored = in.getLongOr(KEY_STORED, stored);
    }

    public void save(ValueOutput out) {
        out.putString(KEY_TIER, tier.name());
        out.putLong(KEY_CAPACITY, capacity);
        out.putLong(KEY_STORED, stored);
    }
}
