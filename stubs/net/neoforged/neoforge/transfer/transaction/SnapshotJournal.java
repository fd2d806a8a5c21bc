// Stand-in for NeoForge's SnapshotJournal, written from this project's calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a handler's state before it changes within a transaction. On abort the state is
 * restored; on a nested commit the snapshot moves to the parent (unless it has one); on the root
 * commit {@link #onRootCommit} runs with the state from before the outermost change.
 */
public abstract class SnapshotJournal<T> {
    private final List<T> snapshots = new ArrayList<>();

    protected SnapshotJournal() {
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Runs once after the root transaction committed a change of this journal. */
    protected void onRootCommit(T originalState) {
    }

    /** Call before changing the state in the given transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            snapshots.set(depth, createSnapshot());
            transaction.addCloseCallback(this::onClose);
        }
    }

    private void onClose(TransactionContext transaction, boolean committed) {
        int depth = transaction.depth();
        T snapshot = snapshots.set(depth, null);
        if (!committed) {
            revertToSnapshot(snapshot);
            return;
        }
        if (depth > 0) {
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                Transaction parent = Transaction.atDepth(depth - 1);
                if (parent != null) {
                    parent.addCloseCallback(this::onClose);
                }
            }
        } else {
            Transaction root = (Transaction) transaction;
            root.addRootCommitCallback(() -> onRootCommit(snapshot));
        }
    }
}
