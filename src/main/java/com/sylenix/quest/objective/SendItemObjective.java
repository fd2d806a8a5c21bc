/*
 * Describes an item hand-over objective with a randomized delay, registered under "send_item" when
 * the class initializes. tryMatch tests one stack against the required item and minimum count.
 * resolveDelay turns the configured tick range into one concrete delay using a random source
 * supplied by the caller. replyLetter is decoded, stored and encoded, but neither method reads it.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Player hands over a specific quantity of an item.
 *
 * min_delay_ticks and max_delay_ticks define the delay range; resolveDelay picks a
 * concrete value in that range.
 */
public record SendItemObjective(Identifier item,
                                int count,
                                int minDelayTicks,
                                int maxDelayTicks,
                                Optional<Identifier> replyLetter,
                                String descriptionKey) implements Objective {
    /**
     * These defaults apply when min_delay_ticks or max_delay_ticks is absent from the data.
     */
    public static final int DEFAULT_MIN_DELAY = 6000;
    public static final int DEFAULT_MAX_DELAY = 12000;

    /**
     * count is required here with no default, and reply_letter decodes to an empty Optional when
     * omitted.
     */
    public static final MapCodec<SendItemObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("item").forGetter(SendItemObjective::item),
            Codec.INT.fieldOf("count").forGetter(SendItemObjective::count),
            Codec.INT.optionalFieldOf("min_delay_ticks", DEFAULT_MIN_DELAY).forGetter(SendItemObjective::minDelayTicks),
            Codec.INT.optionalFieldOf("max_delay_ticks", DEFAULT_MAX_DELAY).forGetter(SendItemObjective::maxDelayTicks),
            Identifier.CODEC.optionalFieldOf("reply_letter").forGetter(SendItemObjective::replyLetter),
            Codec.STRING.fieldOf("description_key").forGetter(SendItemObjective::descriptionKey)
    ).apply(i, SendItemObjective::new));

    static { ObjectiveType.register("send_item", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    /** Check if this stack matches the required item AND count. */
    public boolean tryMatch(ItemStack stack) {
        // An empty stack is rejected before the registry lookup, whatever item and count are
        // configured.
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // More than the required amount also matches, so a stack of 5 against a count of 3 returns
        // true.
        return id.equals(item) && stack.getCount() >= count;
    }

    /** Resolve a concrete delay from the configured range using the given RNG. */
    public int resolveDelay(RandomSource random) {
        // Ordering the bounds tolerates data where the minimum exceeds the maximum, so 12000 and
        // 6000 give lo 6000 and hi 12000.
        int lo = Math.min(minDelayTicks, maxDelayTicks);
        int hi = Math.max(minDelayTicks, maxDelayTicks);
        // The result lies in [lo, hi] inclusive: with lo 6000 and hi 12000, nextInt(6001) returns
        // 0 to 6000, giving 6000 to 12000. Equal bounds give a bound of 1 and return lo. Math.max
        // keeps the bound at least 1 if the span overflows int.
        return lo + random.nextInt(Math.max(1, hi - lo + 1));
    }
}
