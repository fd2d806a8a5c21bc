package com.sylenix.tier.t1_mechanical.recipe;

import com.sylenix.Sylenix;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One sawmilling recipe — log input + blade + mode → planks (+ sawdust
 * byproduct).
 *
 * <p>Loaded from the {@code sawmilling_recipe} datapack directory at
 * reload into {@link #LOADER}. Recipes are keyed by two dimensions:
 * input item + mode (which blade you load).
 */
public record SawmillingRecipe(
        Identifier inputId,
        Mode mode,
        Identifier plankOutputId,
        int plankCount,
        int sawdustCount,
        int ticks) {

    /** Id of the reload listener that loads sawmilling recipes. */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:sawmilling_recipes");

    /** Blade mode. Each mode corresponds to one blade item:
     *  {@link Tier1Mechanical#CROSSCUT_BLADE},
     *  {@link Tier1Mechanical#FINE_BLADE}, or
     *  {@link Tier1Mechanical#RIP_BLADE} (see {@link #modeFor}). */
    public enum Mode {
        /**
         * These strings are the "mode" values written in datapack JSON. Renaming one makes
         * existing recipes fail to decode.
         */
        NORMAL("normal"),
        FINE("fine"),
        RIP("rip");

        private final String id;

        Mode(String id) { this.id = id; }
        public String id() { return id; }

        /** Lowercase string serializer for the {@code mode} field in
         *  datapack JSONs. */
        public static final Codec<Mode> CODEC = Codec.STRING.flatXmap(
                s -> {
                    // The match is exact and case-sensitive. Any other string fails decoding for
                    // that file.
                    for (Mode m : values()) if (m.id.equals(s)) return DataResult.success(m);
                    return DataResult.error(() -> "unknown sawmilling mode: " + s);
                },
                m -> DataResult.success(m.id)
        );
    }

    /** Raw JSON form. */
    public record Entry(Identifier inputId, Mode mode,
                         Identifier plankOutputId, int plankCount, int sawdustCount,
                         int ticks) {
        /**
         * Flat layout, unlike milling's nested output object. "input", "plankOutput" and "ticks"
         * are required. "mode" defaults to NORMAL, and "plankCount" and "sawdustCount" both
         * default to 1.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                Mode.CODEC.optionalFieldOf("mode", Mode.NORMAL).forGetter(Entry::mode),
                Identifier.CODEC.fieldOf("plankOutput").forGetter(Entry::plankOutputId),
                Codec.INT.optionalFieldOf("plankCount", 1).forGetter(Entry::plankCount),
                Codec.INT.optionalFieldOf("sawdustCount", 1).forGetter(Entry::sawdustCount),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, Entry::new));
    }

    /** Resolve the plank output as a stack at recipe-format time. */
    public ItemStack resolvePlankOutput() {
        // Only planks are resolved here. The sawdust count is kept as a bare number with no item
        // id.
        Item item = BuiltInRegistries.ITEM.getValue(plankOutputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, plankCount);
    }

    /** Resolve the input as a stack at recipe-format time (preview/showcase). */
    public ItemStack resolveInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(inputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, 1);
    }

    /**
     * Map a blade stack to the {@link Mode} it implies, or {@code null}
     * if the stack isn't one of the 3 registered blade items.
     */
    @Nullable
    public static Mode modeFor(ItemStack blade) {
        // An empty or unrecognised blade gives null, so findMatch(input, blade) finds nothing
        // without a blade.
        if (blade.isEmpty()) return null;
        Item item = blade.getItem();
        // Items are compared by identity, one blade per mode. A new Mode needs its own branch
        // here, or no blade will ever select it.
        if (item == Tier1Mechanical.CROSSCUT_BLADE.get()) return Mode.NORMAL;
        if (item == Tier1Mechanical.FINE_BLADE.get()) return Mode.FINE;
        if (item == Tier1Mechanical.RIP_BLADE.get()) return Mode.RIP;
        return null;
    }

    /**
     * Find recipe by (input + blade). Returns {@code null} if no
     * mode→recipe binding exists. The blade is bound to a {@link Mode}
     * via {@link #modeFor}; the (mode, inputId) pair is matched
     * against the loader's keyed map.
     */
    @Nullable
    public static SawmillingRecipe findMatch(ItemStack input, ItemStack blade) {
        // Both nulls are rejected before the Key is built, because Key's constructor throws on
        // null.
        if (input.isEmpty()) return null;
        Mode mode = modeFor(blade);
        if (mode == null) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(input.getItem());
        if (id == null) return null;
        return LOADER.byInputAndMode.get(new Key(mode, id));
    }

    /**
     * Find recipe by input alone (mode = {@link Mode#NORMAL}).
     */
    @Nullable
    public static SawmillingRecipe findMatch(ItemStack stack) {
        // Always NORMAL, so an input whose only recipes are FINE or RIP gives null here.
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? null : LOADER.byInputAndMode.get(new Key(Mode.NORMAL, id));
    }

    /**
     * Return every recipe binding the given input item, regardless of
     * mode. Empty if the input has no recipe at all.
     */
    public static List<SawmillingRecipe> allForInput(ItemStack input) {
        if (input.isEmpty()) return List.of();
        Identifier id = BuiltInRegistries.ITEM.getKey(input.getItem());
        if (id == null) return List.of();
        // The capacity 3 matches the number of modes. Results follow declaration order: NORMAL,
        // then FINE, then RIP.
        ArrayList<SawmillingRecipe> matches = new ArrayList<>(3);
        for (Mode m : Mode.values()) {
            SawmillingRecipe r = LOADER.byInputAndMode.get(new Key(m, id));
            if (r != null) matches.add(r);
        }
        return matches;
    }

    /** Read-only view of the NORMAL-mode recipes keyed by input id;
     *  {@link #allRecipes()} covers every mode. */
    public static Map<Identifier, SawmillingRecipe> all() {
        // Builds a new filtered copy on each call, so it does not follow later reloads. FINE and
        // RIP recipes are left out.
        Map<Identifier, SawmillingRecipe> view = new HashMap<>();
        for (var e : LOADER.byInputAndMode.entrySet()) {
            if (e.getKey().mode() == Mode.NORMAL) {
                view.put(e.getKey().inputId(), e.getValue());
            }
        }
        return Collections.unmodifiableMap(view);
    }

    /** Read-only view of every loaded sawmilling recipe across all 3
     *  modes. */
    public static List<SawmillingRecipe> allRecipes() {
        // A snapshot copy. Its order follows HashMap iteration and is not defined.
        return List.copyOf(LOADER.byInputAndMode.values());
    }

    /** Recipes scoped to a single {@link Mode}. */
    public static List<SawmillingRecipe> byMode(Mode mode) {
        // A linear scan over every key. The result is a new list, in HashMap order.
        ArrayList<SawmillingRecipe> out = new ArrayList<>();
        for (var e : LOADER.byInputAndMode.entrySet()) {
            if (e.getKey().mode() == mode) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------
    // Loader
    // ------------------------------------------------------------------

    public static final Loader LOADER = new Loader();

    /** Compound key for the byInputAndMode lookup table. Two entries
     *  with the same (mode, inputId) collide; the second one wins
     *  with a logged warning. */
    private record Key(Mode mode, Identifier inputId) {
        /**
         * Entry's codec always fills mode (default NORMAL) and requires input, so recipes loaded
         * through it pass these checks.
         */
        Key {
            Objects.requireNonNull(mode);
            Objects.requireNonNull(inputId);
        }
    }

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        final Map<Key, SawmillingRecipe> byInputAndMode = new HashMap<>();

        Loader() {
            super(Entry.CODEC, FileToIdConverter.json("sawmilling_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing first means recipes removed from datapacks stop matching after a reload.
            byInputAndMode.clear();
            for (var e : loaded.entrySet()) {
                Entry raw = e.getValue();
                // Only the input and plank ids are checked. Sawdust has no item id to validate.
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("SawmillingRecipe {}: unknown input {}", e.getKey(), raw.inputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.plankOutputId())) {
                    Sylenix.LOGGER.warn("SawmillingRecipe {}: unknown plank output {}", e.getKey(), raw.plankOutputId());
                    continue;
                }
                // A blade mode is part of the key, so one log type can have up to three recipes,
                // one per mode.
                Key key = new Key(raw.mode(), raw.inputId());
                if (byInputAndMode.containsKey(key)) {
                    // Two recipes claiming the same (mode, input) — log the
                    // collision; the later one replaces the earlier.
                    Sylenix.LOGGER.warn(
                            "SawmillingRecipe {}: duplicate (mode={}, input={}) — overwriting",
                            e.getKey(), raw.mode().id(), raw.inputId());
                }
                byInputAndMode.put(key, new SawmillingRecipe(
                        raw.inputId(), raw.mode(),
                        raw.plankOutputId(), raw.plankCount(),
                        raw.sawdustCount(), raw.ticks()));
            }
            // Counts distinct (mode, input) keys after overwrites, so it can be less than the
            // number of files.
            Sylenix.LOGGER.info("Loaded {} sawmilling recipe(s)", byInputAndMode.size());
        }
    }
}
