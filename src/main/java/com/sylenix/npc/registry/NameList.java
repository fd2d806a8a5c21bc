/*
 * Data-driven list of names decoded from JSON by its codec, offering a uniform random pick.
 */
package com.sylenix.npc.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Random;

public record NameList(List<String> names) {
    public static final Codec<NameList> CODEC = RecordCodecBuilder.create(i -> i.group(
                    Codec.STRING.listOf().fieldOf("names").forGetter(NameList::names))
            .apply(i, NameList::new));

    public String pick(Random rng) {
        // An empty list yields an empty string instead of letting nextInt(0) throw.
        if (names.isEmpty()) return "";
        return names.get(rng.nextInt(names.size()));
    }
}
