package com.sylenix.quest.client.quests;

import com.sylenix.quest.QuestChain;

import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Display label + accent color for each {@link QuestChain}, used by the
 * Quests tab's chain chip.
 *
 * <p>Colors are packed ARGB ints (alpha in top byte).
 */
public final class QuestChainPalette {

    /**
     * Static holder only; not instantiable.
     */
    private QuestChainPalette() {}

    /** Lang key + accent color per chain. */
    private record Entry(String labelKey, int fillColor) {}

    /**
     * Keyed by the exact string from chain.name(), so lookups are case-sensitive and a name not
     * present here takes the fallback label and color.
     */
    private static final Map<String, Entry> ENTRIES;

    /** Same color as the side chain; used for chains without a palette entry. */
    private static final int COLOR_FALLBACK = 0xFF8F4E18;

    static {
        // Map.ofEntries throws at class initialization on a duplicate key, so listing a chain
        // twice breaks the whole palette. The resulting map is unmodifiable.
        ENTRIES = Map.ofEntries(
            Map.entry("main",                 new Entry("sylenix.quest.chain.main",                 0xFFB96A28)),
            Map.entry("side",                 new Entry("sylenix.quest.chain.side",                 COLOR_FALLBACK)),
            Map.entry("surveyor",             new Entry("sylenix.quest.chain.surveyor",             0xFF4A7A3A)),
            Map.entry("vance",                new Entry("sylenix.quest.chain.vance",                0xFF2A4A7A)),
            Map.entry("carpentry",            new Entry("sylenix.quest.chain.carpentry",            0xFF8C6B3A)),
            Map.entry("defense",              new Entry("sylenix.quest.chain.defense",              0xFFA34A3A)),
            Map.entry("trade_supply",         new Entry("sylenix.quest.chain.trade_supply",         0xFF4A5A8A)),
            Map.entry("engineers_toolkit",    new Entry("sylenix.quest.chain.engineers_toolkit",    0xFFB76A3A)),
            Map.entry("engineering_puzzles",  new Entry("sylenix.quest.chain.engineering_puzzles",  0xFF6F4A7A)),
            Map.entry("mechanical_breadth",   new Entry("sylenix.quest.chain.mechanical_breadth",   0xFF6A6E78)),
            Map.entry("fluid_routing",        new Entry("sylenix.quest.chain.fluid_routing",        0xFF3A7A7A)),
            Map.entry("disaster_recovery",    new Entry("sylenix.quest.chain.disaster_recovery",    0xFFC79A35)),
            Map.entry("cannon",               new Entry("sylenix.quest.chain.cannon",               0xFF555555)),
            Map.entry("charter",              new Entry("sylenix.quest.chain.charter",              0xFF5A7390)),
            Map.entry("food",                 new Entry("sylenix.quest.chain.food",                 0xFFB78A35)));
    }

    /** Resolve a chain to its display label as a translatable Component. Falls back to the chain name in title case for any chain without an entry. */
    public static Component label(QuestChain chain) {
        Entry e = ENTRIES.get(chain.name());
        if (e != null) return Component.translatable(e.labelKey);
        // The fallback is a literal, so it is not translated.
        return Component.literal(titleCase(chain.name()));
    }

    /** Accent color for the chain chip background. */
    public static int fillColor(QuestChain chain) {
        Entry e = ENTRIES.get(chain.name());
        return e != null ? e.fillColor : COLOR_FALLBACK;
    }

    private static String titleCase(String raw) {
        // "engineers_toolkit" → "Engineers Toolkit"; used only on the palette-missing fallback path
        String[] parts = raw.split("_");
        StringBuilder out = new StringBuilder(raw.length());
        for (int i = 0; i < parts.length; i++) {
            // Doubled underscores yield empty segments, which are skipped: "a__b" splits to
            // ["a","","b"] and becomes "A B".
            if (parts[i].isEmpty()) continue;
            if (i > 0) out.append(' ');
            out.append(Character.toUpperCase(parts[i].charAt(0)));
            // Only the first letter is uppercased and the rest is kept as-is, so "FLUID_ROUTING"
            // stays "FLUID ROUTING".
            if (parts[i].length() > 1) out.append(parts[i].substring(1));
        }
        return out.toString();
    }
}
