/*
 * Registers three per-player data attachments: quest progress, research points and milestone
 * counters. Each one is saved through its codec and marked copyOnDeath, so it persists with the
 * player and carries over when the player entity is recreated on death. The static getters fetch
 * an attachment from a player via getData, which builds a default instance with the no-argument
 * constructor when the player has none yet.
 */
package com.sylenix.quest.attachment;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class QuestAttachments {

    private QuestAttachments() {}

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerQuestProgress>> QUEST_PROGRESS =
            PlatformRegistries.ATTACHMENT_TYPES.register("quest_progress",
                    () -> AttachmentType.builder(PlayerQuestProgress::new)
                            .serialize(PlayerQuestProgress.CODEC)
                            .copyOnDeath()
                            .build()
            );

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ResearchPointsAttachment>> RESEARCH_POINTS =
            PlatformRegistries.ATTACHMENT_TYPES.register("research_points",
                    () -> AttachmentType.builder(ResearchPointsAttachment::new)
                            .serialize(ResearchPointsAttachment.CODEC)
                            .copyOnDeath()
                            .build()
            );

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<MilestoneCounters>> MILESTONE_COUNTERS =
            PlatformRegistries.ATTACHMENT_TYPES.register("milestone_counters",
                    () -> AttachmentType.builder(MilestoneCounters::new)
                            .serialize(MilestoneCounters.CODEC)
                            .copyOnDeath()
                            .build()
            );

    public static PlayerQuestProgress get(Player player) {
        return player.getData(QUEST_PROGRESS.get());
    }

    public static ResearchPointsAttachment getPoints(Player player) {
        return player.getData(RESEARCH_POINTS.get());
    }

    public static MilestoneCounters milestoneCounters(Player player) {
        return player.getData(MILESTONE_COUNTERS.get());
    }

    /**
     * The empty body means a call only forces this class to load, which runs the static register
     * calls above.
     */
    public static void touch() {
    }
}
