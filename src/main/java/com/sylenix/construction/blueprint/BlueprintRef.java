package com.sylenix.construction.blueprint;

import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.platform.data.PlatformDataComponents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Reference to a blueprint without embedding the full {@link BlueprintData#blocks} payload.
 *
 * <p>Two flavours:
 * <ul>
 *   <li>{@link Pattern} — pattern-driven, synthesised on demand from a multiblock pattern
 *       plus the player's block choices.</li>
 *   <li>{@link NoteHash} — a captured note, stored as a content hash + a human-readable
 *       display name. Resolving back to actual block data scans the player's inventory and
 *       nearby filing cabinets.</li>
 * </ul>
 */
public sealed interface BlueprintRef {

    /**
     * Dispatched by a String {@code kind} tag: {@code "pattern"} | {@code "note_hash"}.
     */
    Codec<BlueprintRef> CODEC = Codec.STRING.partialDispatch("kind",
            ref -> DataResult.success(ref instanceof Pattern ? "pattern" : "note_hash"),
            kind -> switch (kind) {
                // These keys must match the tags written by the encoder above. It tags every
                // non-Pattern as "note_hash", which in this sealed interface means NoteHash.
                case "pattern"   -> DataResult.success(Pattern.MAP_CODEC);
                case "note_hash" -> DataResult.success(NoteHash.MAP_CODEC);
                default          -> DataResult.error(() -> "Unknown blueprint ref kind: " + kind);
            });

    /**
     * The network form is the same structure CODEC produces, so both codecs stay in step
     * automatically.
     */
    StreamCodec<RegistryFriendlyByteBuf, BlueprintRef> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Pattern-driven recipe.
     *
     * @param multiblockId    Pattern to synthesise from.
     * @param groupChoices    Block picks per legend char. Empty = use the legend's default
     *                        representative.
     * @param secondaryChoices Secondary-material picks per legend char, as
     *                        {@link SecondaryChoice}s. Empty = no secondary materials.
     * @param cellOverrides   Exact per-cell overrides.
     */
    record Pattern(
            Identifier multiblockId,
            Map<String, Identifier> groupChoices,
            Map<String, SecondaryChoice> secondaryChoices,
            List<CellOverride> cellOverrides
    ) implements BlueprintRef {
        /**
         * Only "multiblock" is required. Map keys are legend chars stored as one-character
         * strings.
         */
        public static final MapCodec<BlueprintRef.Pattern> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("multiblock").forGetter(BlueprintRef.Pattern::multiblockId),
                Codec.unboundedMap(Codec.STRING, Identifier.CODEC).optionalFieldOf("group_choices", Map.of())
                        .forGetter(BlueprintRef.Pattern::groupChoices),
                Codec.unboundedMap(Codec.STRING, SecondaryChoice.CODEC).optionalFieldOf("secondary_choices", Map.of())
                        .forGetter(BlueprintRef.Pattern::secondaryChoices),
                CellOverride.CODEC.listOf().optionalFieldOf("cell_overrides", List.of())
                        .forGetter(BlueprintRef.Pattern::cellOverrides)
        ).apply(i, BlueprintRef.Pattern::new));

        /** Convenience: a fresh recipe with no choices. */
        public Pattern(Identifier multiblockId) {
            // Every cell resolves to its legend representative.
            this(multiblockId, Map.of(), Map.of(), List.of());
        }

        /** Variant without secondary materials. */
        public Pattern(Identifier multiblockId,
                       Map<String, Identifier> groupChoices,
                       List<CellOverride> cellOverrides) {
            // Secondary choices start empty.
            this(multiblockId, groupChoices, Map.of(), cellOverrides);
        }

        @Override
        public String displayName() { return multiblockId.toString(); }

        @Override
        public Optional<BlueprintData> resolve(ServerPlayer player) {
            // Drops the accept-tag side channel; use resolveDetailed when tags are needed.
            return resolveDetailed(player).map(ResolvedBlueprint::data);
        }

        /**
         * Resolve with the per-cell accept-tag side channel preserved. Empty if the multiblock
         * id is unknown.
         */
        public Optional<ResolvedBlueprint> resolveDetailed(ServerPlayer player) {
            // Empty when the id is not in MultiblockPatternRegistry, so a saved reference to a
            // removed pattern resolves to nothing.
            return MultiblockPatternRegistry.INSTANCE.get(multiblockId)
                    .map(p -> BlueprintSynthesis
                            .synthesise(p, groupChoices, cellOverrides));
        }

        /** Return a copy with a different multiblock. Group and secondary choices are kept;
         *  cell overrides are cleared. */
        public Pattern withVariant(Identifier variantId) {
            // Cell overrides are pattern-coordinate positions and may not fit the new variant, so
            // they are cleared. Group choices keyed by chars missing from the new legend are never
            // looked up.
            return new Pattern(variantId, groupChoices, secondaryChoices, java.util.List.of());
        }

        /** Return a copy with a different group-choice override (per-legend block pick). */
        public Pattern withGroupChoice(String legendChar, Identifier block) {
            // Copy, then freeze with Map.copyOf: records stay immutable. A null key or value
            // throws here.
            Map<String, Identifier> next = new LinkedHashMap<>(groupChoices);
            next.put(legendChar, block);
            return new Pattern(multiblockId, Map.copyOf(next), secondaryChoices, cellOverrides);
        }

        /** Return a copy with a different secondary material assigned to {@code legendChar}.
         *  Pass {@code count <= 0} to clear it. */
        public Pattern withSecondary(String legendChar, Identifier block, int count) {
            Map<String, SecondaryChoice> next = new LinkedHashMap<>(secondaryChoices);
            // A count of zero or less means "clear"; the block argument is then ignored.
            if (count <= 0) next.remove(legendChar);
            else            next.put(legendChar, new SecondaryChoice(block, count));
            return new Pattern(multiblockId, groupChoices, Map.copyOf(next), cellOverrides);
        }
    }

    /**
     * Reference to a previously-captured note by content hash + a human-readable display name.
     * The actual block data is looked up in the player's inventory and nearby cabinets when resolved.
     */
    record NoteHash(int contentHash, String displayName) implements BlueprintRef {
        /**
         * Both "hash" and "name" are required.
         */
        public static final MapCodec<BlueprintRef.NoteHash> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("hash").forGetter(BlueprintRef.NoteHash::contentHash),
                Codec.STRING.fieldOf("name").forGetter(BlueprintRef.NoteHash::displayName)
        ).apply(i, BlueprintRef.NoteHash::new));

        @Override
        public Optional<BlueprintData> resolve(ServerPlayer player) {
            // Walk the player's inventory, then cabinets within radius 8, looking for a
            // BlueprintData payload whose contentHash() matches.
            int invSize = player.getInventory().getContainerSize();
            // The first match wins, checking inventory before cabinets. Unlike the enumerator,
            // empty payloads are not skipped here.
            for (int i = 0; i < invSize; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                BlueprintData d = stack.get(PlatformDataComponents.BLUEPRINT_DATA.get());
                if (d != null && d.contentHash() == contentHash) return Optional.of(d);
            }
            Level level = player.level();
            BlockPos here = player.blockPosition();
            // Same ±8 cube as enumerateForNotepad, so anything listed there resolves while the
            // player stays in range.
            BlockPos min = here.offset(-8, -8, -8);
            BlockPos max = here.offset( 8,  8,  8);
            for (BlockPos near : BlockPos.betweenClosed(min, max)) {
                BlockEntity be = level.getBlockEntity(near);
                if (be instanceof BlueprintFilingCabinetBlockEntity cab) {
                    for (int s = 0; s < cab.getContainerSize(); s++) {
                        ItemStack cs = cab.getItem(s);
                        BlueprintData cd = cs.get(PlatformDataComponents.BLUEPRINT_DATA.get());
                        if (cd != null && cd.contentHash() == contentHash) return Optional.of(cd);
                    }
                }
            }
            // Empty once the note leaves the inventory and the 17×17×17 cube around the player.
            return Optional.empty();
        }
    }

    /**
     * Resolve to a materialised BlueprintData, or empty if the payload can't be found.
     */
    Optional<BlueprintData> resolve(ServerPlayer player);

    /** Render-friendly label without actually resolving. NoteHash returns its stored name; Pattern
     *  returns the multiblock id string. */
    String displayName();
}
