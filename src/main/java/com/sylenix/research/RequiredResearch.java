package com.sylenix.research;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Loads + indexes "this recipe needs research node X" declarations from
 * per-recipe-type data folders. Each file is keyed by its resource id.
 *
 * <p>Each declaration carries:
 * <ul>
 *   <li>an optional output field ({@code output} / {@code result} /
 *       {@code item_output} as a nested {@code {"id": "..."}}, or the
 *       flat {@code plankOutput} string for sawmilling) naming the
 *       recipe's main output item, indexed for {@link #gateFor}.</li>
 *   <li>{@code required_research}: the list of research ids that must
 *       ALL be unlocked for {@link #isSatisfiedBy} to pass. Files with an
 *       empty list register no gate.</li>
 * </ul>
 */
public record RequiredResearch(List<Identifier> nodes) {

    /**
     * A player passes when every listed node is UNLOCKED; HINTED does not count.
     */
    public boolean isSatisfiedBy(Player player) {
        // Loaders never register an empty list, so this path only serves directly built instances
        // and skips the attachment read.
        if (nodes.isEmpty()) return true;
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        // Every required node must be unlocked.
        for (Identifier id : nodes) {
            if (!progress.isUnlocked(id)) return false;
        }
        return true;
    }

    /**
     * Look up the required research for a recipe id. Tries every
     * folder's loader in turn; the first hit wins.
     */
    public static Optional<RequiredResearch> get(Identifier recipeId) {
        // Folders are searched in LOADERS order, so if two folders declare the same recipe id, the
        // earlier folder's gate wins.
        for (Loader l : LOADERS) {
            RequiredResearch g = l.byRecipe.get(recipeId);
            if (g != null) return Optional.of(g);
        }
        return Optional.empty();
    }

    /**
     * Item-level lookup: returns the gate for any recipe whose main output
     * is the given item, across every folder, or {@code null} if none.
     */
    @Nullable
    public static RequiredResearch gateFor(Identifier outputItemId) {
        // Within one folder, several recipes with the same output overwrite each other in
        // byOutputItem, so which gate survives follows HashMap iteration order.
        for (Loader l : LOADERS) {
            RequiredResearch g = l.byOutputItem.get(outputItemId);
            if (g != null) return g;
        }
        return null;
    }

    /**
     * The id of the recipe whose gate {@link #gateFor} returns for this output item (gate ids
     * equal recipe ids), or {@code null} if none.
     */
    @Nullable
    public static Identifier gatedRecipeFor(Identifier outputItemId) {
        for (Loader l : LOADERS) {
            Identifier r = l.recipeByOutputItem.get(outputItemId);
            if (r != null) return r;
        }
        return null;
    }

    /** Total recipe-id count across all folders. */
    public static int size() {
        int total = 0;
        // A recipe id declared in two folders is counted twice.
        for (Loader l : LOADERS) total += l.byRecipe.size();
        return total;
    }

    /**
     * Diagnostics view: the union of every folder's output item →
     * required-research-ids mapping.
     */
    public static java.util.Map<Identifier, List<Identifier>> snapshotByOutputItem() {
        // Node lists for the same output item are unioned across folders without duplicates.
        // Example: X -> [a, b] in one folder and X -> [b, c] in another gives [a, b, c].
        java.util.Map<Identifier, List<Identifier>> merged = new HashMap<>();
        for (Loader l : LOADERS) {
            for (var e : l.byOutputItem.entrySet()) {
                List<Identifier> existing = merged.get(e.getKey());
                if (existing == null) {
                    merged.put(e.getKey(), List.copyOf(e.getValue().nodes()));
                } else {
                    List<Identifier> combined = new ArrayList<>(existing);
                    for (Identifier id : e.getValue().nodes()) {
                        if (!combined.contains(id)) combined.add(id);
                    }
                    merged.put(e.getKey(), Collections.unmodifiableList(combined));
                }
            }
        }
        return Collections.unmodifiableMap(merged);
    }

    // ---- Loaders ----

    /**
     * On-disk shape: a {@code List<Identifier>} required-research list
     * plus an optional output item field. The output field name varies
     * per folder so the caller wires it through the factory.
     */
    public record RecipeEntry(List<Identifier> requiredResearch, java.util.Optional<Identifier> outputItemId) {
        /**
         * required_research may be omitted; it then defaults to empty, and the loader registers no
         * gate.
         */
        public static Codec<RecipeEntry> codec(MapCodec<Optional<Identifier>> outputField) {
            return RecordCodecBuilder.create(i -> i.group(
                    Identifier.CODEC.listOf().optionalFieldOf("required_research", List.of())
                            .forGetter(RecipeEntry::requiredResearch),
                    outputField.forGetter(RecipeEntry::outputItemId)
            ).apply(i, RecipeEntry::new));
        }
    }

    /**
     * Both indexes are cleared and refilled in place on every reload, so gates from deleted files
     * do not linger.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener<RecipeEntry> {
        public final Identifier listenerId;
        public final String folder;
        final Map<Identifier, RequiredResearch> byRecipe = new HashMap<>();
        final Map<Identifier, RequiredResearch> byOutputItem = new HashMap<>();
        final Map<Identifier, Identifier> recipeByOutputItem = new HashMap<>();

        /**
         * Package-private; instances come only from LOADERS.
         */
        Loader(String folder, MapCodec<Optional<Identifier>> outputField) {
            // The map keys are file ids with the folder and .json stripped, so a gate file must
            // sit at the same id as the recipe it gates.
            super(RecipeEntry.codec(outputField), FileToIdConverter.json(folder));
            this.folder = folder;
            // Example: "hammering_recipe" gives sylenix:required_research/hammering_recipe,
            // which keeps listener ids distinct per folder.
            this.listenerId = Identifier.parse("sylenix:required_research/" + folder);
        }

        @Override
        protected void apply(Map<Identifier, RecipeEntry> loaded,
                             ResourceManager manager,
                             ProfilerFiller profiler) {
            byRecipe.clear();
            byOutputItem.clear();
            recipeByOutputItem.clear();
            for (var entry : loaded.entrySet()) {
                RecipeEntry recipeEntry = entry.getValue();
                // An empty list adds nothing to either index, so the recipe counts as ungated.
                if (recipeEntry.requiredResearch().isEmpty()) continue;
                RequiredResearch gate = new RequiredResearch(recipeEntry.requiredResearch());
                byRecipe.put(entry.getKey(), gate);
                // The output index points at the same gate object as the recipe index.
                recipeEntry.outputItemId().ifPresent(outputId -> {
                    byOutputItem.put(outputId, gate);
                    recipeByOutputItem.put(outputId, entry.getKey());
                });
            }
            // A folder with no gates logs nothing.
            if (!byRecipe.isEmpty()) {
                Sylenix.LOGGER.info("Loaded {} recipe gate(s) from {}/ keyed by {} output item(s)",
                        byRecipe.size(), folder, byOutputItem.size());
            }
        }
    }

    /**
     * Output field shapes:
     * <ul>
     *   <li>nested {@code {"id": "..."}} under the given field name.</li>
     *   <li>flat string under the given field name.</li>
     *   <li>none: no output-item gate registered.</li>
     * </ul>
     */
    private static MapCodec<Optional<Identifier>> nestedOutput(String fieldName) {
        // Decodes {"id": "..."} to just the identifier; encoding wraps it back into the same
        // shape.
        Codec<Identifier> nested = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(id -> id)
        ).apply(i, id -> id));
        return nested.optionalFieldOf(fieldName);
    }

    private static MapCodec<Optional<Identifier>> flatOutput(String fieldName) {
        return Identifier.CODEC.optionalFieldOf(fieldName);
    }

    /**
     * For folders whose recipes have no item output, so byOutputItem stays empty.
     */
    private static MapCodec<Optional<Identifier>> noOutput() {
        // Reads no field; the output item is always empty.
        return MapCodec.unit(Optional.empty());
    }

    /**
     * Vanilla resource-reload wiring. One {@link Loader} per recipe folder.
     */
    public static final List<Loader> LOADERS = List.of(
            new Loader("hammering_recipe", nestedOutput("output")),
            // crucible_recipe carries "result" rather than "output".
            new Loader("crucible_recipe", nestedOutput("result")),
            new Loader("drying_recipe", nestedOutput("output")),
            new Loader("bloomery_recipe", nestedOutput("output")),
            new Loader("cementation_recipe", nestedOutput("output")),
            new Loader("coking_recipe", nestedOutput("output")),
            new Loader("edge_runner_recipe", nestedOutput("output")),
            new Loader("milling_recipe", nestedOutput("output")),
            // sawmilling carries a FLAT plankOutput string.
            new Loader("sawmilling_recipe", flatOutput("plankOutput")),
            new Loader("ironworks_mk1_recipe", nestedOutput("item_output")),
            new Loader("calciner_recipe", nestedOutput("item_output")),
            new Loader("chemistry_bench_recipe", nestedOutput("item_output")),
            // distillation has no item output; the loader is wired but the
            // byOutputItem map stays empty.
            new Loader("distillation_recipe", noOutput()),
            new Loader("baking_recipe", nestedOutput("output")),
            new Loader("canning_recipe", nestedOutput("output")),
            new Loader("smoking_recipe", nestedOutput("output")),
            new Loader("curing_recipe", nestedOutput("output")),
            // mash_fermentation has no item output gate either.
            new Loader("mash_fermentation_recipe", noOutput()),
            new Loader("cement_mixer_recipe", nestedOutput("output"))
    );
}
