package com.sylenix.quest;

import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Implemented by any holder whose objective list is indexed by array position.
 */
public interface ObjectiveHolder {

    /** The id this holder belongs to. */
    Identifier holderId();

    /** The ordered objective list for this holder. {@code objectives.get(i)} is the {@code i}-th objective. */
    List<Objective> objectives();

    /**
     * Current progress counter for objective {@code index}.
     *
     * @param index zero-based position in {@link #objectives()}
     * @return current count
     */
    int objectiveCount(int index);

    /**
     * Increment the progress counter for objective {@code index} by {@code amount}.
     *
     * @param index  zero-based position in {@link #objectives()}
     * @param amount amount to add
     */
    void incrementObjective(int index, int amount);
}
