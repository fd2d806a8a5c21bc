// Stand-in for the host's net.minecraft.world.inventory.ContainerData, written from this project's calls.
package net.minecraft.world.inventory;

/** A row of ints a menu keeps in step between server and screen. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
