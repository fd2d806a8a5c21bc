// Stand-in for NeoForge's TransactionContext, written from this project's calls.
package net.neoforged.neoforge.transfer.transaction;

/** The transaction a handler operation runs in; changes are undone if it is aborted. */
public interface TransactionContext {
    /** 0 for a root transaction, 1 for a transaction opened inside it, and so on. */
    int depth();

    /** Registers a callback run when this transaction closes (committed or aborted). */
    void addCloseCallback(Transaction.CloseCallback callback);
}
