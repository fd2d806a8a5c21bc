/*
 * Picks laborer names from a fixed, immutable list of twenty, drawing with the caller's Random.
 */
package com.sylenix.npc.data;

import java.util.List;
import java.util.Random;

/** Fixed name pool for laborers. */
public final class LaborerNamePool {

    private LaborerNamePool() {}

    private static final List<String> NAMES = List.of(
            "Greg", "Maria", "Henrietta", "Stanislaus",
            "Ivor", "Beatrice", "Thaddeus", "Edith",
            "Cornelius", "Mathilda", "Reginald", "Agatha",
            "Bartholomew", "Prudence", "Ezekiel", "Constance",
            "Rufus", "Winifred", "Silas", "Hortense"
    );

    /**
     * nextInt(20) gives 0..19, so every index is valid, and one seed yields one name sequence.
     */
    public static String pick(Random rng) {
        return NAMES.get(rng.nextInt(NAMES.size()));
    }
}
