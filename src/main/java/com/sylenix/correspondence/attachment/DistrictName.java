package com.sylenix.correspondence.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Random;

/**
 * The player's District name; a random placeholder until one is set.
 */
public final class DistrictName {
    public static final MapCodec<DistrictName> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("name", "").forGetter(d -> d.name))
            .apply(i, name -> {
                DistrictName d = new DistrictName();
                // An empty saved name means it was never set, so each load rolls a new placeholder
                // until setName stores a real name.
                d.name = name.isEmpty() ? rollPlaceholder() : name;
                return d;
            }));

    private String name = rollPlaceholder();

    /** Rolls a random placeholder name of the form "District NN-NN". */
    private static String rollPlaceholder() {
        Random r = new Random();
        // nextInt(90) gives 0..89, so each part is 10..99 and always two digits, for example
        // "District 47-12".
        return "District " + (10 + r.nextInt(90)) + "-" + (10 + r.nextInt(90));
    }

    public String name() {
        return name;
    }

    /** Sets the name; null or blank names are ignored. */
    public void setName(String name) {
        if (name != null && !name.isBlank()) {
            this.name = name;
        }
    }
}
