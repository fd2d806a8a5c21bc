// Stand-in for NeoForge's Transaction, written from this project's calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction for the transfer API. Handlers record their state (SnapshotJournal) before they
 * change it; closing a transaction that was not committed rolls every change back. A nested
 * transaction's commit hands its snapshots to the parent; the root's commit makes them final.
 * One stack of open transactions per thread.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<List<Transaction>> OPEN = ThreadLocal.withInitial(ArrayList::new);

    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<Runnable> rootCommitCallbacks;
    private boolean committed;
    private boolean closed;

    private Transaction(int depth, List<Runnable> rootCommitCallbacks) {
        this.depth = depth;
        this.rootCommitCallbacks = rootCommitCallbacks;
    }

    /** What a close callback is told. */
    @FunctionalInterface
    public interface CloseCallback {
        void onClose(TransactionContext transaction, boolean committed);
    }

    /** Opens a root transaction; fails if one is already open on this thread. */
    public static Transaction openRoot() {
        List<Transaction> open = OPEN.get();
        if (!open.isEmpty()) {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        Transaction tx = new Transaction(0, new ArrayList<>());
        open.add(tx);
        return tx;
    }

    /** Opens a transaction inside the given one (which must be the innermost open one). */
    public static Transaction open(TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        List<Transaction> open = OPEN.get();
        if (open.isEmpty() || open.get(open.size() - 1) != parent) {
            throw new IllegalStateException("Nested transactions must be opened inside the innermost open one");
        }
        Transaction tx = new Transaction(parent.depth() + 1, ((Transaction) parent).rootCommitCallbacks);
        open.add(tx);
        return tx;
    }

    /** True if a transaction is open on this thread. */
    public static boolean isOpen() {
        return !OPEN.get().isEmpty();
    }

    @Override
    public int depth() {
        return depth;
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        if (closed) {
            throw new IllegalStateException("Transaction is closed");
        }
        closeCallbacks.add(callback);
    }

    /** Runs after the root transaction committed (used by journals for their onRootCommit). */
    void addRootCommitCallback(Runnable callback) {
        rootCommitCallbacks.add(callback);
    }

    /** Keeps the changes made in this transaction and closes it. */
    public void commit() {
        finish(true);
    }

    /** Rolls back the changes made in this transaction and closes it. */
    public void abort() {
        finish(false);
    }

    /** Closes the transaction; one not committed is aborted. */
    @Override
    public void close() {
        if (!closed) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (closed) {
            throw new IllegalStateException("Transaction already closed");
        }
        List<Transaction> open = OPEN.get();
        if (open.isEmpty() || open.get(open.size() - 1) != this) {
            throw new IllegalStateException("Only the innermost open transaction can be closed");
        }
        committed = commit;
        closed = true;
        try {
            for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
                closeCallbacks.get(i).onClose(this, commit);
            }
        } finally {
            open.remove(open.size() - 1);
        }
        if (depth == 0) {
            List<Runnable> after = List.copyOf(rootCommitCallbacks);
            rootCommitCallbacks.clear();
            if (commit) {
                for (Runnable r : after) {
                    r.run();
                }
            }
        }
    }

    /** The innermost open transaction, for handlers that need a parent. */
    static Transaction current() {
        List<Transaction> open = OPEN.get();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The open transaction at a depth (0 = root). */
    static Transaction atDepth(int depth) {
        List<Transaction> open = OPEN.get();
        return depth < open.size() ? open.get(depth) : null;
    }
}
