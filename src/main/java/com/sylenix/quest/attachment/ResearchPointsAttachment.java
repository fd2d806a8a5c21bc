/*
 * A research point balance that never goes negative, saved under the optional "balance" key with a
 * default of 0.
 */
package com.sylenix.quest.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class ResearchPointsAttachment {

    public static final MapCodec<ResearchPointsAttachment> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.INT.optionalFieldOf("balance", 0).forGetter(ResearchPointsAttachment::balance)
    ).apply(i, ResearchPointsAttachment::new));

    private int balance;

    public ResearchPointsAttachment() {
        this(0);
    }

    /**
     * Negative input, including decoded values, is clamped to 0.
     */
    public ResearchPointsAttachment(int balance) {
        this.balance = Math.max(0, balance);
    }

    public int balance() { return balance; }

    /**
     * The balance cannot drop below zero: balance 3 plus -5 gives 0, and that value is returned.
     */
    public int add(int amount) {
        balance = Math.max(0, balance + amount);
        return balance;
    }
}
