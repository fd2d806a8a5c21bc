// Stand-in for NeoForge's EnergyHandler (the type of Capabilities.Energy.BLOCK), written from this
// project's calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Stores energy; insert and extract run in a transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    int insert(int amount, TransactionContext transaction);

    int extract(int amount, TransactionContext transaction);
}
