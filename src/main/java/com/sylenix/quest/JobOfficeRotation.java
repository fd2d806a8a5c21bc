package com.sylenix.quest;

import com.sylenix.platform.event.PlatformEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * Job Office daily-gig rotation.
 *
 * <h2>Rotation contract</h2>
 * Each category holds a fixed list of quest variants. Exactly one variant per
 * category is "active" (its {@code gig_active_<variant_id>} feature flag is
 * marked). On every overworld day boundary the rotation step:
 * <ol>
 *   <li>chooses the active variant for each category deterministically
 *       from the day index and the category name, and
 *   <li>flips the corresponding feature flags — marks the chosen variant,
 *       unmarks the others.
 * </ol>
 *
 * <p>Determinism: the same day index always picks the same variant per category.
 */
public final class JobOfficeRotation {

    private JobOfficeRotation() {}

    /**
     * A rotation category and its variant quest paths.
     */
    private record Category(String name, List<String> variantIds) {}

    /**
     * Every variant list must be non-empty, because floorMod by a size of 0 throws
     * ArithmeticException. Variant ids serve as both quest paths and flag suffixes, so an id in
     * two categories resolves to the first in categoryFor.
     */
    private static final List<Category> CATEGORIES = List.of(
            new Category("fuel_run",      List.of("fuel_run_charcoal",      "fuel_run_coke")),
            new Category("pest_control",  List.of("pest_control_zombie",    "pest_control_skeleton", "pest_control_creeper")),
            new Category("ore_dispatch",  List.of("ore_dispatch_iron", "ore_dispatch_copper", "ore_dispatch_tin", "ore_dispatch_zinc", "ore_dispatch_nickel", "ore_dispatch_silver", "ore_dispatch_gold"))
    );

    /** 24,000 ticks = one full overworld day. */
    private static final long TICKS_PER_DAY = 24_000L;

    /** How often the tick handler checks for a day change. */
    private static final int SAMPLE_INTERVAL_TICKS = 20;

    /** Day index the rotation was last applied for. */
    private static long lastDayIndex = Long.MIN_VALUE;

    // --- rotation lifecycle -------------------------------------------------

    public record GigOffer(String categoryName, Identifier questId) {}

    /**
     * Letter id matching a category name, e.g. {@code sylenix:fuel_run}.
     */
    public static Identifier letterIdForCategory(String categoryName) {
        return Identifier.fromNamespaceAndPath("sylenix", categoryName);
    }

    /**
     * Per-variant feature flag id.
     */
    public static Identifier flagFor(String variantId) {
        return Identifier.fromNamespaceAndPath("sylenix", "gig_active_" + variantId);
    }

    // --- bootstrapping ------------------------------------------------------

    /**
     * Bootstrap the rotation. Every {@link #SAMPLE_INTERVAL_TICKS} ticks the
     * overworld clock time is read; whenever {@code time / TICKS_PER_DAY}
     * differs from {@code lastDayIndex} the rotation re-runs and feature flags
     * flip per the new day's category map.
     */
    public static void bootstrap() {
        PlatformEvents.onServerLevelTick(level -> {
            // Only the overworld drives the rotation, even though this handler runs for every
            // level.
            if (level.dimension() != Level.OVERWORLD) return;
            // Sampling uses game time, while the day index below uses overworld clock time.
            long tick = level.getGameTime();
            // Check at most once per sample interval; the rotation itself
            // only runs when the day changes.
            if ((tick % SAMPLE_INTERVAL_TICKS) != 0L) return;

            // Clock time 50,000 gives day 2.
            long currentDay = level.getOverworldClockTime() / TICKS_PER_DAY;
            // lastDayIndex starts at Long.MIN_VALUE and is not saved, so the first sampled tick
            // after each server start always reapplies the rotation.
            if (currentDay == lastDayIndex) return;
            lastDayIndex = currentDay;

            applyRotationForDay(currentDay);
            // The new day's gigs unlock for players already online.
            level.getServer().getPlayerList().getPlayers().forEach(QuestLifecycle::scanAllLocked);
        });
    }

    /**
     * Apply the rotation step for {@code dayIndex}: marks the chosen variant's
     * flag in each category and unmarks the rest.
     */
    public static void applyRotationForDay(long dayIndex) {
        // floorMod keeps the index in [0, size) even though mix is often negative; a mix of -7
        // with 3 variants picks index 2.
        for (Category cat : CATEGORIES) {
            List<String> variants = cat.variantIds();
            // Deterministic mod-N pick based on the day index. Same world +
            // same day = same active variant for every observer.
            int chosen = Math.floorMod(mix(dayIndex, cat.name()), variants.size());

            for (int i = 0; i < variants.size(); i++) {
                Identifier flag = flagFor(variants.get(i));
                // Exactly one flag per category is marked, and unmarking the rest clears the
                // previous day's pick.
                if (i == chosen) {
                    FeatureFlags.mark(flag);
                } else {
                    FeatureFlags.unmark(flag);
                }
            }
        }
    }

    // --- queries ------------------------------------------------------------

    /**
     * @return current active offer for the given level, one per category.
     * The ordering matches {@link #CATEGORIES}.
     */
    public static List<GigOffer> activeOffers(Level level) {
        // This reads the clock directly, so just after a day boundary it can run ahead of the
        // flags for up to one sample interval.
        long dayIndex = level.getOverworldClockTime() / TICKS_PER_DAY;
        List<GigOffer> out = new ArrayList<>(CATEGORIES.size());
        for (Category cat : CATEGORIES) {
            int chosen = Math.floorMod(mix(dayIndex, cat.name()), cat.variantIds().size());
            String variantId = cat.variantIds().get(chosen);
            out.add(new GigOffer(cat.name(), Identifier.fromNamespaceAndPath("sylenix", variantId)));
        }
        return out;
    }

    /**
     * @return the game-tick timestamp at which the next day boundary, and
     * with it the next rotation step, is reached.
     */
    public static long nextRotationGameTime(Level level) {
        long now = level.getGameTime();
        // Map clock-time-to-next-day onto the same scale.
        long clock = level.getOverworldClockTime();
        // The double modulo keeps the remainder non-negative for a negative clock. Clock 30,000
        // gives 24,000 - 6,000 = 18,000. On an exact boundary the result is a full 24,000, not 0.
        long ticksUntilNextDay = TICKS_PER_DAY - (clock % TICKS_PER_DAY + TICKS_PER_DAY) % TICKS_PER_DAY;
        return now + ticksUntilNextDay;
    }

    // --- helper: convert variant ids to their category ----------------------

    /**
     * @return category name for an offered quest id, or {@code null} when
     * the id isn't part of any rotation pool.
     */
    public static String categoryFor(Identifier questId) {
        // A matching path under another namespace is still not a rotation quest.
        if (!"sylenix".equals(questId.getNamespace())) return null;
        String path = questId.getPath();
        for (Category cat : CATEGORIES) {
            if (cat.variantIds().contains(path)) return cat.name();
        }
        return null;
    }

    /**
     * @return active variants keyed by category name.
     */
    public static Map<String, Identifier> activeByCategory(Level level) {
        // LinkedHashMap keeps the CATEGORIES order from activeOffers.
        Map<String, Identifier> out = new LinkedHashMap<>();
        for (GigOffer offer : activeOffers(level)) {
            out.put(offer.categoryName(), offer.questId());
        }
        return out;
    }

    // --- internals ----------------------------------------------------------

    /**
     * 64-bit deterministic FNV-1a style mix of {@code dayIndex} and the
     * category name.
     */
    private static long mix(long dayIndex, String categoryName) {
        long h = 0xCBF29CE484222325L;       // FNV-1a basis
        // The whole day index is folded in one step before the name characters. Changing the
        // constants or this order reshuffles the pick for every day.
        h ^= dayIndex;
        h *= 0x100000001B3L;                // FNV-1a prime
        for (int i = 0; i < categoryName.length(); i++) {
            h ^= categoryName.charAt(i);
            h *= 0x100000001B3L;
        }
        return h;
    }
}
