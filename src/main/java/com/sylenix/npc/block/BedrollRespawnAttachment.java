package com.sylenix.npc.block;

import com.sylenix.platform.registry.PlatformRegistries;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Data attachment that records a player's original respawn config together
 * with the bedroll position, so the spawn point can be reverted when the
 * bedroll goes away.
 *
 * <p>The attachment is serialized and travels with the player across death
 * via {@code copyOnDeath()}.</p>
 */
public record BedrollRespawnAttachment(
        @Nullable ServerPlayer.RespawnConfig prior,
        BlockPos bedPos
) {
    /**
     * prior is nullable, so it is written as the optional "prior" field and a missing field reads
     * back as null. bed_pos is required, so a record without it fails to decode.
     */
    public static final MapCodec<BedrollRespawnAttachment> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ServerPlayer.RespawnConfig.CODEC.optionalFieldOf("prior").forGetter(
                    s -> Optional.ofNullable(s.prior)),
            BlockPos.CODEC.fieldOf("bed_pos").forGetter(BedrollRespawnAttachment::bedPos)
    ).apply(i, (prior, bedPos) -> new BedrollRespawnAttachment(prior.orElse(null), bedPos)));

    /**
     * The default instance (null prior, BlockPos.ZERO) is only built when data is created on
     * demand. The methods below use getExistingData, so they never create it. copyOnDeath lets a
     * revert still find the record after the player has died and respawned.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BedrollRespawnAttachment>> RESPAWN =
            PlatformRegistries.ATTACHMENT_TYPES.register("bedroll_respawn", () ->
                    AttachmentType.builder(() -> new BedrollRespawnAttachment(null, BlockPos.ZERO))
                            .serialize(CODEC)
                            .copyOnDeath()
                            .build()
            );

    /** No-op used to force class-load. */
    public static void touch() {}

    /** @return whether {@code cfg} would place the player at {@code pos} in {@code dim}. */
    public static boolean respawnPointsAt(@Nullable ServerPlayer.RespawnConfig cfg,
                                          ResourceKey<Level> dim, BlockPos pos) {
        if (cfg == null) return false;
        // This needs both the same dimension and the exact block. A config pointing at the same
        // coordinates in another dimension does not match.
        GlobalPos gp = cfg.respawnData().globalPos();
        return gp.dimension().equals(dim) && gp.pos().equals(pos);
    }

    /**
     * Record the player's prior spawn config and the bedroll position.
     * Only records when no attachment exists yet, so the original prior is
     * kept if a bedroll is placed again.
     *
     * @param sp        the server player to bind to
     * @param prior     the {@link ServerPlayer.RespawnConfig} they had before
     * @param bedPos    the bedroll block position
     */
    public static void recordIfAbsent(ServerPlayer sp, @Nullable ServerPlayer.RespawnConfig prior, BlockPos bedPos) {
        AttachmentType<BedrollRespawnAttachment> type = RESPAWN.get();
        // Keep the first record. Overwriting it would store the bedroll's own spawn as prior, and
        // reverting could never restore the original spawn. The stored bedPos also stays the first
        // bed, so a revert at a second bedroll returns false.
        if (sp.getExistingData(type).isPresent()) return;
        sp.setData(type, new BedrollRespawnAttachment(prior, bedPos));
    }

    /**
     * Revert every player in {@code level} whose attachment points at the
     * bedroll at {@code pos}.
     *
     * @param level the level the bedroll was in
     * @param pos   the bedroll block position
     */
    public static void revertForBedAt(ServerLevel level, BlockPos pos) {
        // Only players currently in this level are visited. Players in other dimensions keep their
        // attachment until revertForPlayer is called for them.
        for (ServerPlayer sp : level.players()) {
            revertForPlayer(sp, pos);
        }
    }

    /**
     * Targeted revert for a single player. Restores their prior spawn config
     * and clears the attachment so a future bedroll re-placement starts
     * fresh.
     *
     * @return true if the attachment was present, matched the bedroll at the
     *         given position, and was reverted; false otherwise (e.g. the
     *         attachment is missing or recorded at a different bed).
     */
    public static boolean revertForPlayer(ServerPlayer sp, BlockPos pos) {
        AttachmentType<BedrollRespawnAttachment> type = RESPAWN.get();
        Optional<BedrollRespawnAttachment> existing = sp.getExistingData(type);
        // Only the bed that was recorded can trigger a revert; any other position leaves both the
        // spawn and the record untouched.
        if (existing.isEmpty() || !existing.get().bedPos().equals(pos)) return false;
        // A null prior is passed on as is rather than being replaced with a default.
        sp.setRespawnPosition(existing.get().prior(), false);
        // Remove the record after restoring, so the next recordIfAbsent captures the player's
        // spawn at that time.
        sp.removeData(type);
        return true;
    }

    /** The recorded prior respawn config, or null if there was none. */
    @Nullable
    public ServerPlayer.RespawnConfig prior() {
        return prior;
    }
}
