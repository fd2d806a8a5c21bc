package com.sylenix.quest;

import com.mojang.serialization.Codec;

/**
 * One of the named chains a quest can belong to.
 *
 * <p>Kept as a wrapper around a string id rather than an enum, so any chain name
 * decodes.
 */
public record QuestChain(String name) {

    /** The main chain. */
    public static final QuestChain MAIN = new QuestChain("main");

    /** The side chain. */
    public static final QuestChain SIDE = new QuestChain("side");

    public static final Codec<QuestChain> CODEC =
        Codec.STRING.xmap(QuestChain::new, QuestChain::name);

    public boolean isMain() {
        // A decoded "main" is a new instance, but it still counts as main because record equality
        // compares the name.
        return MAIN.equals(this);
    }
}
