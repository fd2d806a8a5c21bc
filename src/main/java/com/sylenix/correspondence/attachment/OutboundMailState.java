package com.sylenix.correspondence.attachment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Per-player queue of in-flight outbound packages of every {@link OutboundPackage.Kind}.
 */
public final class OutboundMailState {
    /**
     * The getter copies the queue, so encoding sees a fixed snapshot. A missing field decodes as
     * an empty queue.
     */
    public static final MapCodec<OutboundMailState> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            OutboundPackage.CODEC.listOf().optionalFieldOf("packages", List.of())
                    .forGetter(s -> List.copyOf(s.packages)))
            .apply(i, OutboundMailState::fromCodec));

    private static OutboundMailState fromCodec(List<OutboundPackage> packages) {
        OutboundMailState s = new OutboundMailState();
        s.packages.addAll(packages);
        return s;
    }

    private final List<OutboundPackage> packages = new ArrayList<>();

    public List<OutboundPackage> packages() {
        return List.copyOf(packages);
    }

    public boolean isEmpty() {
        return packages.isEmpty();
    }

    public void add(OutboundPackage pkg) {
        packages.add(pkg);
    }

    public void remove(OutboundPackage pkg) {
        // Record equality covers every field including pickedUp, so the argument must match the
        // queued value exactly. Only the first match is removed.
        packages.remove(pkg);
    }

    /** True if any queued package originated from {@code boxPos}. */
    public boolean hasPackageFromBox(BlockPos boxPos) {
        for (OutboundPackage p : packages) {
            // BlockPos compares by coordinates, not by identity.
            if (p.originBoxPos().equals(boxPos)) {
                return true;
            }
        }
        return false;
    }

    /** True if any queued package from {@code boxPos} is still not picked up. */
    public boolean hasUnpickedPackageFromBox(BlockPos boxPos) {
        for (OutboundPackage p : packages) {
            if (p.originBoxPos().equals(boxPos) && !p.pickedUp()) {
                return true;
            }
        }
        return false;
    }

    /** Removes {@code old} and appends {@code replacement} at the end of the queue. */
    public void replace(OutboundPackage old, OutboundPackage replacement) {
        // The replacement always goes to the end, even when old was not queued, so replacing
        // reorders the queue.
        packages.remove(old);
        packages.add(replacement);
    }

    /** True if a queued {@link OutboundPackage.Kind#COMPLETION_NOTICE} package targets {@code questId}. */
    public boolean hasCompletionNoticeFor(Identifier questId) {
        for (OutboundPackage p : packages) {
            // Trade orders share one fixed questId, so the kind check keeps them from matching.
            if (p.kind() == OutboundPackage.Kind.COMPLETION_NOTICE && p.questId().equals(questId)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return packages.size();
    }
}
