// Stand-in for the host's net.minecraft.world.level.saveddata.SavedData, written from this project's calls.
package net.minecraft.world.level.saveddata;

/** Data kept per level or server (held in memory by the stand-in). */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
