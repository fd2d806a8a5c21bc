// Stand-in for the host's net.minecraft.network.syncher.SyncedDataHolder, written from this project's calls.
package net.minecraft.network.syncher;

/** Something with synced data (an entity); told when a value changes. */
public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
