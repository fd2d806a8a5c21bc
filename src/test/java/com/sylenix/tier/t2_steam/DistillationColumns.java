package com.sylenix.tier.t2_steam;

import standin.Launcher;

/**
 * Sets the blocks of a 3x3 distillation column, as its patterns name them, all but the controller:
 * the controller goes at x, 1, z (the middle of the south face of the bottom layer). The shell is
 * frame; the centre holds trays from layer 1 to layer height-5, then air, and the vent on top.
 */
public final class DistillationColumns {

    private DistillationColumns() {}

    public static void shell(int x, int z, int height) {
        for (int layer = 0; layer < height; layer++) {
            for (int dz = -2; dz <= 0; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    String block = "frame";
                    if (layer == 0 && dx == 0 && dz == 0) continue;
                    if (layer > 0 && dx == 0 && dz == -1) {
                        if (layer == height - 1) block = "vent";
                        else if (layer <= height - 5) block = "tray";
                        else continue;
                    }
                    Launcher.run("@setblock " + (x + dx) + " " + (1 + layer) + " " + (z + dz)
                            + " sylenix:distillation_column_" + block);
                }
            }
        }
    }
}
