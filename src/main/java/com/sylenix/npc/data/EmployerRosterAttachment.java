/*
 * Keeps, per player, the set of employed worker UUIDs plus a map of last-known snapshots. It is
 * persisted through MAP_CODEC and attached to players via ROSTER with copyOnDeath. get returns the
 * live instance, so edits made through add, remove and putSnapshot persist without calling set.
 */
package com.sylenix.npc.data;

import com.sylenix.platform.registry.PlatformRegistries;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Per-player roster (which workers you employ + last-known snapshots). */
public final class EmployerRosterAttachment {

    /**
     * LinkedHashSet keeps insertion order, which becomes the order of the saved "employed" list.
     * Duplicate UUIDs in a loaded list collapse to one entry.
     */
    private final Set<UUID> employed = new LinkedHashSet<>();
    private final Map<UUID, WorkerSnapshot> lastKnown = new HashMap<>();

    /**
     * Both accessors return the live collections, not copies, so callers can mutate roster state
     * directly.
     */
    public Set<UUID> employed() { return employed; }
    public Map<UUID, WorkerSnapshot> lastKnown() { return lastKnown; }

    public void add(UUID workerId) { employed.add(workerId); }
    /**
     * Removing a worker also drops its snapshot. putSnapshot, by contrast, does not check
     * employment, so a snapshot can exist for an unlisted worker.
     */
    public void remove(UUID workerId) { employed.remove(workerId); lastKnown.remove(workerId); }
    public void putSnapshot(UUID workerId, WorkerSnapshot s) { lastKnown.put(workerId, s); }

    // Map keys are stored as UUID strings.
    private static final Codec<UUID> UUID_STRING_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Decoding builds a fresh roster through the no-arg constructor and copies the list and map
     * into it. Encoding reads the live set and map.
     */
    public static final MapCodec<EmployerRosterAttachment> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    UUIDUtil.CODEC.listOf()
                                  .fieldOf("employed")
                                  .forGetter(r -> r.employed.stream().toList()),
                    Codec.unboundedMap(UUID_STRING_CODEC, WorkerSnapshot.CODEC)
                         .fieldOf("last_known")
                         .forGetter(r -> r.lastKnown)
            ).apply(i, (list, map) -> {
                EmployerRosterAttachment e = new EmployerRosterAttachment();
                e.employed.addAll(list);
                e.lastKnown.putAll(map);
                return e;
            }));

    public static final Codec<EmployerRosterAttachment> CODEC = MAP_CODEC.codec();

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<EmployerRosterAttachment>> ROSTER =
            PlatformRegistries.ATTACHMENT_TYPES.register(
                    "employer_roster",
                    () -> AttachmentType.<EmployerRosterAttachment>builder(EmployerRosterAttachment::new)
                            .serialize(MAP_CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Empty on purpose: calling it loads the class, which runs the static ROSTER registration.
     */
    public static void touch() {}

    /**
     * Returns the attached roster, and getData creates an empty one from the builder's factory if
     * none exists yet.
     */
    public static EmployerRosterAttachment get(Player player) {
        return player.getData(ROSTER.get());
    }

    public static void set(Player player, EmployerRosterAttachment roster) {
        player.setData(ROSTER.get(), roster);
    }
}
