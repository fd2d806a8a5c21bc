/*
 * Registers the per-chunk pollution attachment and reads it from chunks; chunks without saved data
 * start from the no-argument ChunkPollutionData with all three counters at zero, and the
 * attachment is saved through ChunkPollutionData.CODEC.
 */
package com.sylenix.pollution;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * NeoForge AttachmentType holding per-chunk pollution counters.
 */
public final class PollutionAttachments {

    private PollutionAttachments() {}

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChunkPollutionData>> CHUNK_POLLUTION =
            PlatformRegistries.ATTACHMENT_TYPES.register("chunk_pollution", () ->
                    AttachmentType.<ChunkPollutionData>builder(ChunkPollutionData::new)
                            .serialize(ChunkPollutionData.CODEC)
                            .build());

    /**
     * getData creates the attachment from the default factory when the chunk has none yet, so
     * callers always get a usable instance and may mutate it in place; registration via touch()
     * must have run first.
     */
    public static ChunkPollutionData get(LevelChunk chunk) {
        return chunk.getData(CHUNK_POLLUTION.get());
    }

    /** Trigger registration. Called from {@link com.sylenix.pollution.SylenixPollution#bootstrap}. */
    public static void touch() {}
}
