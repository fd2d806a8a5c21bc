// Stand-in for the host's net.minecraft.world.inventory.DataSlot, written from this project's calls.
package net.minecraft.world.inventory;

/** One synced int of a menu; remembers the last value seen to tell changes. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    /** True when the value changed since the last check. */
    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int get() {
                return data.get(index);
            }

            @Override
            public void set(int value) {
                data.set(index, value);
            }
        };
    }

    public static DataSlot shared(int[] array, int index) {
        return new DataSlot() {
            @Override
            public int get() {
                return array[index];
            }

            @Override
            public void set(int value) {
                array[index] = value;
            }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }
}
