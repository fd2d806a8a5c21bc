package com.sylenix.quest;

import com.sylenix.quest.objective.Objective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Runtime representation of a quest definition.
 *
 * <p>{@code Quest} itself is the <em>definition</em> — it answers "what does this quest
 * ask of the player?"
 */
public record Quest(
    Identifier id,
    String titleKey,
    String descriptionKey,
    QuestChain chain,
    Prerequisites prerequisites,
    List<Objective> objectives,
    QuestReward reward,
    boolean autoAccept,
    Optional<Identifier> requiresFeature,
    int cooldownTicks,
    Optional<Identifier> offeredBy,
    boolean eventOnly,
    List<Identifier> extraLetters
) {

    /**
     * Empty extra-letters list.
     */
    public static final List<Identifier> NO_EXTRA_LETTERS = List.of();

    /** Data-decoded shape. Carries no id; it is set afterwards via {@link #withId}. */
    public static final Codec<Quest> BODY_CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("title_key").forGetter(Quest::titleKey),
        Codec.STRING.fieldOf("description_key").forGetter(Quest::descriptionKey),
        QuestChain.CODEC.fieldOf("chain").forGetter(Quest::chain),
        Prerequisites.CODEC.optionalFieldOf("prerequisites", Prerequisites.EMPTY).forGetter(Quest::prerequisites),
        ObjectiveType.CODEC.listOf().optionalFieldOf("objectives", List.of()).forGetter(Quest::objectives),
        QuestReward.CODEC.optionalFieldOf("reward", QuestReward.EMPTY).forGetter(Quest::reward),
        Codec.BOOL.optionalFieldOf("auto_accept", false).forGetter(Quest::autoAccept),
        Identifier.CODEC.optionalFieldOf("requires_feature").forGetter(Quest::requiresFeature),
        Codec.INT.optionalFieldOf("cooldown_ticks", 0).forGetter(Quest::cooldownTicks),
        Identifier.CODEC.optionalFieldOf("offered_by").forGetter(Quest::offeredBy),
        Codec.BOOL.optionalFieldOf("event_only", false).forGetter(Quest::eventOnly),
        // Additional letter ids attached to the quest.
        Identifier.CODEC.listOf().optionalFieldOf("extra_letters", List.of())
            .forGetter(Quest::extraLetters)
    ).apply(i, (title, desc, chain, prereqs, objs, reward, auto, feat, cd, by, eventOnly, extra) ->
        new Quest(null, title, desc, chain, prereqs, objs, reward, auto, feat, cd, by, eventOnly, extra)));

    /** Clone with the id slot set. */
    public Quest withId(Identifier newId) {
        // BODY_CODEC leaves id null, so every decoded quest must pass through here. All other
        // fields, including the lists, are carried over as the same references.
        return new Quest(newId, titleKey, descriptionKey, chain, prerequisites, objectives, reward, autoAccept,
            requiresFeature, cooldownTicks, offeredBy, eventOnly, extraLetters);
    }

    /**
     * Returns true if this quest uses the ready-to-send flow.
     *
     * <p>Concretely:
     * <ul>
     *   <li>{@code offered_by} set → false.</li>
     *   <li>{@code auto_accept} with empty objectives → false.</li>
     *   <li>Otherwise → true.</li>
     * </ul>
     */
    public boolean usesReadyToSendFlow() {
        // Quests offered by an NPC don't use it.
        if (offeredBy.isPresent()) return false;
        // Silent branches (auto_accept with no objectives) don't either.
        if (autoAccept && objectives.isEmpty()) return false;
        // This is also true for auto-accept quests that have objectives, and for non-auto quests
        // with none.
        return true;
    }

    /**
     * All requirements a player must meet before this quest offers itself. Quests
     * with empty lists are always available.
     *
     * <p>{@code research_unlocked} and {@code quests_completed} are entry-gate lists —
     * every entry must be true for the quest to appear.
     *
     * <p>{@code minPlayerLevel}: when non-zero, the player's level must meet or
     * exceed this value. Defaults to {@code 0} (no level requirement).
     */
    public record Prerequisites(
        List<Identifier> researchUnlocked,
        List<Identifier> questsCompleted,
        int minPlayerLevel
    ) {
        /**
         * Every field is optional; an empty object decodes to lists of nothing and level 0, which
         * equals EMPTY.
         */
        public static final Codec<Prerequisites> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.listOf().optionalFieldOf("research_unlocked", List.of())
                .forGetter(Prerequisites::researchUnlocked),
            Identifier.CODEC.listOf().optionalFieldOf("quests_completed", List.of())
                .forGetter(Prerequisites::questsCompleted),
            Codec.INT.optionalFieldOf("min_player_level", 0)
                .forGetter(Prerequisites::minPlayerLevel)
        ).apply(i, Prerequisites::new));

        /**
         * This must match the codec defaults, because a Quest whose prerequisites equal EMPTY
         * omits the field when encoded.
         */
        public static final Prerequisites EMPTY = new Prerequisites(List.of(), List.of(), 0);
    }
}
