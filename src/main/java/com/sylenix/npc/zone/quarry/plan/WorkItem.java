package com.sylenix.npc.zone.quarry.plan;

import net.minecraft.core.BlockPos;

/** One discrete unit of work: act at {@code target} from {@code stand}. */
public record WorkItem(BlockPos target, BlockPos stand, WorkKind kind) {}
