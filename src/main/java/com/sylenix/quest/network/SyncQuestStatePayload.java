/*
 * Carries the whole quest registry plus one player's quest states, objective counters, pinned ids
 * and tick maps from server to client in one packet. QuestSync.sendTo fills it from the registry
 * snapshot and the player's progress views, and ClientQuestState handles it on arrival. Instead of
 * per-field stream codecs, the body is described as a serialization codec and wrapped into a
 * registry-aware stream codec, so quest data reuses the quest body codec. Helper codecs adapt
 * shapes with no direct codec: ids restored from map keys, int arrays sent as integer lists, and
 * the pinned set sent as a list.
 */
package com.sylenix.quest.network;

import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client snapshot of the full quest registry plus the
 * receiving player's current {@link QuestState}s, per-objective
 * counters, pinned set, and last-advanced / completion ticks.
 */
public record SyncQuestStatePayload(
        Map<Identifier, Quest> quests,
        Map<Identifier, QuestState> states,
        Map<Identifier, int[]> counters,
        Set<Identifier> pinned,
        Map<Identifier, Long> lastAdvancedTick,
        Map<Identifier, Long> completionTick) implements CustomPacketPayload {

    /**
     * Channel id that QuestSync registers for server-to-client play.
     */
    public static final CustomPacketPayload.Type<SyncQuestStatePayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.parse("sylenix:sync_quest_state"));

    /** Codec for the quest-id → quest map. Each decoded quest takes its
     *  map key as its id. */
    private static final Codec<Map<Identifier, Quest>> QUESTS_CODEC =
            Codec.unboundedMap(Identifier.CODEC, com.sylenix.quest.Quest.BODY_CODEC)
                    .xmap(decoded -> {
                        // The body codec carries no id, so each quest is rebuilt with its map key
                        // as its id, and the LinkedHashMap keeps the decoded order.
                        Map<Identifier, com.sylenix.quest.Quest> out = new LinkedHashMap<>();
                        decoded.forEach((id, q) -> out.put(id, q.withId(id)));
                        return out;
                    }, map -> map);

    /** Per-quest counters as int arrays, carried as integer lists. */
    private static final Codec<Map<Identifier, int[]>> COUNTERS_CODEC =
            Codec.unboundedMap(Identifier.CODEC, Codec.INT.listOf())
                    .xmap(boxed -> {
                        Map<Identifier, int[]> out = new LinkedHashMap<>();
                        boxed.forEach((id, list) -> {
                            // Each list is unboxed into a fresh array of the same length; for
                            // example, [3, 0, 1] becomes int[3] {3, 0, 1}, and an empty list gives
                            // an empty array.
                            int[] arr = new int[list.size()];
                            for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
                            out.put(id, arr);
                        });
                        return out;
                    }, arrs -> {
                        // Encoding boxes each array into a list that the integer-list codec can
                        // write, keeping the values in index order.
                        Map<Identifier, List<Integer>> out = new LinkedHashMap<>();
                        arrs.forEach((id, arr) -> out.put(id, Arrays.stream(arr).boxed().toList()));
                        return out;
                    });

    /** Codec for the whole payload; wrapped into {@link #STREAM_CODEC}. */
    private static final Codec<SyncQuestStatePayload> BODY_CODEC = RecordCodecBuilder.create(i -> i.group(
            QUESTS_CODEC.fieldOf("quests").forGetter(SyncQuestStatePayload::quests),
            Codec.unboundedMap(Identifier.CODEC, QuestState.CODEC).fieldOf("states").forGetter(SyncQuestStatePayload::states),
            COUNTERS_CODEC.fieldOf("counters").forGetter(SyncQuestStatePayload::counters),
            Identifier.CODEC.listOf()
                    .fieldOf("pinned")
                    .<Set<Identifier>>xmap(list -> new LinkedHashSet<>(list), List::copyOf)
                    .forGetter(SyncQuestStatePayload::pinned),
            // Optional; missing fields decode as empty maps.
            Codec.unboundedMap(Identifier.CODEC, Codec.LONG)
                    .optionalFieldOf("last_advanced_tick", java.util.Map.of())
                    .forGetter(SyncQuestStatePayload::lastAdvancedTick),
            Codec.unboundedMap(Identifier.CODEC, Codec.LONG)
                    .optionalFieldOf("completion_tick", java.util.Map.of())
                    .forGetter(SyncQuestStatePayload::completionTick)
    ).apply(i, SyncQuestStatePayload::new));

    /**
     * Runs BODY_CODEC with the buffer's registry access, so registry-dependent parts of quest data
     * can encode and decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncQuestStatePayload> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(BODY_CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
