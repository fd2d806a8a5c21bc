package com.sylenix.quest;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Tiny gate API for in-dev quests whose objectives reference block / item IDs
 * that may not be registered yet.
 *
 * <p>Two authorities are consulted, in order:</p>
 * <ol>
 *   <li><strong>Explicit mark-set</strong> &mdash; a flag flipped with
 *       {@link #mark(Identifier)}. Useful for ids that are neither a block nor
 *       an item (e.g. a structure id, a recipe id).</li>
 *   <li><strong>Registry probe</strong> &mdash; an id that matches a block or
 *       item registered in {@link BuiltInRegistries} counts as present, so
 *       the predicate flips to {@code true} once the content is registered,
 *       without any code edit.</li>
 * </ol>
 */
public final class FeatureFlags {

  /**
   * This set is static, so flags are shared process-wide. Insertion order is kept and repeated
   * marks collapse to one entry.
   */
  private static final Set<Identifier> EXPLICIT_FLAGS = new LinkedHashSet<>();

  private FeatureFlags() {}

  /**
   * Mark a feature-flag id as present without it being a registry-side block
   * or item.
   */
  public static void mark(Identifier featureId) {
    EXPLICIT_FLAGS.add(featureId);
  }

  /** Removes an explicit feature flag. */
  public static void unmark(Identifier featureId) {
    // Unmarking an id that was never marked has no effect.
    EXPLICIT_FLAGS.remove(featureId);
  }

  /**
   * True when {@code featureId} resolves to any of:
   *   - an explicitly-marked flag (see {@link #mark}); or
   *   - a registered block; or
   *   - a registered item.
   */
  public static boolean isPresent(Identifier featureId) {
    // The explicit set is checked first. Unmarking therefore never hides an id that is a
    // registered block or item; that still returns true.
    if (EXPLICIT_FLAGS.contains(featureId)) return true;
    if (BuiltInRegistries.BLOCK.containsKey(featureId)) return true;
    if (BuiltInRegistries.ITEM.containsKey(featureId)) return true;
    return false;
  }
}
