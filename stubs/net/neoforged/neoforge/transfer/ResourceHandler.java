// Stand-in for NeoForge's ResourceHandler, written from this project's calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Indexed storage of a resource (items, fluids). Insert and extract run in a transaction and are
 * undone if it is aborted.
 */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to amount into one index; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to amount from one index; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts up to amount over all indices, in order; returns how much went in. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        if (resource == null || resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int inserted = 0;
        for (int i = 0; i < size() && inserted < amount; i++) {
            inserted += insert(i, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /** Extracts up to amount over all indices, in order; returns how much came out. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        if (resource == null || resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            extracted += extract(i, resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
