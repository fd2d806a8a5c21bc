/*
 * Station binding roles; clipboards store them by ordinal, so constant order matters.
 */
package com.sylenix.npc.profession.station;

public enum WorkRole {
    SOURCE, FUEL, MACHINES, OUTPUT
}
