package com.sylenix.construction.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Materialised block capture; the codec-friendly description of a single blueprint
 * ({@link BlueprintRef} holds a pattern-driven recipe that <em>synthesises</em> one of these).
 *
 * <p>On the network, block states are referenced via their global block-state ID (the {@link
 * Block#BLOCK_STATE_REGISTRY}).
 *
 * <p>Each entry may carry optional block-entity NBT alongside its block state.
 */
public record BlueprintData(
        int schemaVersion,
        BlockPos size,
        BlockPos origin,
        List<Entry> blocks,
        Metadata metadata) {

    /**
     * Decoding falls back to this when "schema_version" is absent, so saved data that has no
     * version field reads as version 1.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Only "size" is required. A missing origin decodes as ZERO, missing blocks as an empty list
     * and missing metadata as Metadata.EMPTY.
     */
    public static final Codec<BlueprintData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION)
                    .forGetter(BlueprintData::schemaVersion),
            BlockPos.CODEC.fieldOf("size").forGetter(BlueprintData::size),
            BlockPos.CODEC.optionalFieldOf("origin", BlockPos.ZERO).forGetter(BlueprintData::origin),
            Entry.CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(BlueprintData::blocks),
            Metadata.CODEC.optionalFieldOf("metadata", Metadata.EMPTY)
                    .forGetter(BlueprintData::metadata)
    ).apply(inst, BlueprintData::new));

    /**
     * Unlike CODEC, this has no defaults: every field is always written. Metadata is sent through
     * its Codec, not a field-by-field stream codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BlueprintData::schemaVersion,
            BlockPos.STREAM_CODEC, BlueprintData::size,
            BlockPos.STREAM_CODEC, BlueprintData::origin,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), BlueprintData::blocks,
            ByteBufCodecs.fromCodecWithRegistries(Metadata.CODEC), BlueprintData::metadata,
            BlueprintData::new);

    /**
     * Zero size and no blocks is exactly what BlueprintEnumerator treats as empty, so blank notes
     * carrying this are never listed.
     */
    public static final BlueprintData EMPTY = new BlueprintData(
            CURRENT_SCHEMA_VERSION, BlockPos.ZERO, BlockPos.ZERO, List.of(), Metadata.EMPTY);

    /**
     * Cheap structural hash over size, origin and every entry's position and state; used to
     * dedup and look up blueprints (see {@link BlueprintEnumerator} and {@link BlueprintRef.NoteHash}).
     */
    public int contentHash() {
        // Order-sensitive: the same cells in a different list order hash differently. Block-entity
        // data, schemaVersion and metadata are ignored, so notes differing only in title or NBT
        // hash alike. Distinct blueprints can also share a value.
        int h = size.hashCode();
        h = 31 * h + origin.hashCode();
        for (Entry e : blocks) {
            h = 31 * h + e.pos().hashCode();
            h = 31 * h + e.state().hashCode();
        }
        return h;
    }

    /**
     * Count material needs, keyed by {@link BlockState}; air entries are skipped.
     */
    public Map<BlockState, Integer> tally() {
        // Keeps first-seen order; e.g. stone, air, stone, dirt gives {stone=2, dirt=1}.
        Map<BlockState, Integer> out = new LinkedHashMap<>();
        for (Entry e : blocks) {
            if (e.state().isAir()) continue;
            out.merge(e.state(), 1, Integer::sum);
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * One captured cell, with optional block-entity data.
     */
    public record Entry(BlockPos pos, BlockState state, Optional<CompoundTag> blockEntityData) {

        /**
         * An absent "be" key decodes to Optional.empty().
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                BlockState.CODEC.fieldOf("state").forGetter(Entry::state),
                CompoundTag.CODEC.optionalFieldOf("be").forGetter(Entry::blockEntityData)
        ).apply(inst, Entry::new));

        /**
         * States travel as global block-state ids, so both sides must share the same state
         * registry for ids to map back to the same state.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Entry::pos,
                ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY::byId, Block.BLOCK_STATE_REGISTRY::getId),
                Entry::state,
                ByteBufCodecs.optional(ByteBufCodecs.COMPOUND_TAG), Entry::blockEntityData,
                Entry::new);

        /** Entry without block-entity data. */
        public Entry(BlockPos pos, BlockState state) {
            this(pos, state, Optional.empty());
        }
    }

    /**
     * Optional decoration on a captured blueprint, shown in the tooltip.
     */
    public record Metadata(
            Optional<String> title,
            Optional<String> description,
            Optional<UUID> author,
            Optional<Long> createdAtEpochMillis) {

        public static final Metadata EMPTY = new Metadata(
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());

        /**
         * The epoch-millis field is stored under "created_at_ms"; every field may be missing.
         */
        public static final Codec<Metadata> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.optionalFieldOf("title").forGetter(Metadata::title),
                Codec.STRING.optionalFieldOf("description").forGetter(Metadata::description),
                UUIDUtil.CODEC.optionalFieldOf("author").forGetter(Metadata::author),
                Codec.LONG.optionalFieldOf("created_at_ms").forGetter(Metadata::createdAtEpochMillis)
        ).apply(inst, Metadata::new));
    }
}
