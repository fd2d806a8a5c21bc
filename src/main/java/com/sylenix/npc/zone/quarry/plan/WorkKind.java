package com.sylenix.npc.zone.quarry.plan;

/**
 * Kind of a quarry work item: {@link #DIG} clears a block,
 * {@link #PLACE_LADDER} places a shaft ladder, {@link #PLACE_TORCH}
 * places a torch. {@link #PLACE_PLATFORM}, {@link #PLACE_FILL} and
 * {@link #REPOSITION} are not emitted by {@link DescentPlan} or
 * {@link GalleryPlan}.
 */
public enum WorkKind { DIG, PLACE_LADDER, PLACE_PLATFORM, PLACE_TORCH,
        PLACE_FILL, REPOSITION }
