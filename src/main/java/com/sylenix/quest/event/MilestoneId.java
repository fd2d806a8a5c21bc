package com.sylenix.quest.event;

import net.minecraft.resources.Identifier;

/**
 * Canonical milestone counter ids.
 *
 * <p>Milestone counters are the shared surface between the sites that bump
 * them and the {@link com.sylenix.quest.event.HiddenQuestListenerHub}
 * (which watches them and auto-accepts hidden quests when their threshold
 * is reached).</p>
 *
 * <p>The {@code sylenix:milestone/} namespace is separate from quest
 * or item ids. Adding a new milestone:</p>
 *
 * <ol>
 *   <li>Define the id constant here.</li>
 *   <li>Bump it from the action site via
 *       {@link HiddenQuestListenerHub#onMilestone} or
 *       {@link HiddenQuestListenerHub#setMilestone}.</li>
 *   <li>Register the watching hidden quest via
 *       {@link HiddenQuestListenerHub#watch}.</li>
 * </ol>
 */
public final class MilestoneId {

    /**
     * Holds constants only; it is never instantiated.
     */
    private MilestoneId() {}

    /** Total ingots produced by milling. */
    public static final Identifier MILL_INGOTS_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/mill_ingots_total");

    /** Capsules delivered through a tube. */
    public static final Identifier CAPSULES_THROUGH_TUBE =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/capsules_through_tube");

    /** Ticks at or above 60 RPM. */
    public static final Identifier RPM_60_TICKS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/rpm_60_ticks");

    /** Size of the player's pipe network. */
    public static final Identifier PIPE_NETWORK_SIZE =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/pipe_network_size");

    /** Steel produced without bellows. */
    public static final Identifier STEEL_NO_BELLOWS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/steel_no_bellows");

    /** Total ride distance. */
    public static final Identifier RIDE_DISTANCE_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/ride_distance_total");

    /** Total items stored. */
    public static final Identifier STORAGE_ITEMS_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/storage_items_total");

    /** Total blueprint blocks built. */
    public static final Identifier BLUEPRINT_BLOCKS_BUILT_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/blueprint_blocks_built_total");

    /** Total workers hired. */
    public static final Identifier WORKERS_HIRED_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/workers_hired_total");

    /** Total preserved goods. */
    public static final Identifier PRESERVED_GOODS_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/preserved_goods_total");

    /** Four millstones running at 40 RPM. */
    public static final Identifier MILLSTONES_4_AT_40RPM =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/millstones_4_at_40rpm");

    /** 3 bars of pressure at the far end of a pipe. */
    public static final Identifier PIPE_3BAR_AT_FAR_END =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/pipe_3bar_at_far_end");

    /** Tube deliveries that alternate between destinations. */
    public static final Identifier TUBE_ALTERNATING_DELIVERIES =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/tube_alternating_deliveries");

    /**
     * Watches match milestones by Identifier equality. Two constants with the same path would be
     * treated as one milestone by every watch, so each path here must stay unique.
     */
    public static final Identifier WINDMILL_REPAIRED =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/windmill_repaired");

    public static final Identifier BOILER_VENTED =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/boiler_vented");

    public static final Identifier CLUTCH_KILL_SWITCH_EVENTS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/clutch_kill_switch_events");

    public static final Identifier BRAKE_FROZE_NETWORK_EVENTS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/brake_froze_network_events");

    public static final Identifier SPEED_CONTROLLER_HELD_AT_TARGET_TICKS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/speed_controller_held_at_target_ticks");

    public static final Identifier STEEL_FROM_IRONWORKS_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/steel_from_ironworks_total");

    public static final Identifier BARRELS_EXTRACTED_TOTAL =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/barrels_extracted_total");

    /**
     * Counters changed through setMilestone are overwritten, not accumulated. A watch on such an
     * id fires as soon as a single set value reaches the threshold.
     */
    public static final Identifier BOILERS_IN_NETWORK_MAX =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/boilers_in_network_max");

    public static final Identifier OVERPRESSURE_HOLD_TICKS =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/overpressure_hold_ticks");

    /**
     * These ids are also passed to MilestoneHooks.advance with the new value on every change, not
     * only when a watch fires.
     */
    public static final Identifier MAX_DISTINCT_REAGENTS_HELD =
            Identifier.fromNamespaceAndPath("sylenix", "milestone/max_distinct_reagents_held");
}
