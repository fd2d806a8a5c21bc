package com.sylenix.quest.objective;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One goal a player must complete.
 *
 * <p>Each event hook (block break, kill, craft, etc.) is matched against the
 * Objective. A match method's default of 0 means "not interested in this event";
 * subtypes override only the ones they care about.
 */
public sealed interface Objective permits
        BreakObjective,
        BreakTagObjective,
        PlaceObjective,
        PickupObjective,
        CraftObjective,
        SmeltObjective,
        ProximityObjective,
        KillMobObjective,
        DiscoverStructureObjective,
        VisitBiomeObjective,
        InteractEntityObjective,
        BreakWithToolObjective,
        DeliverItemObjective,
        DeliverToEntityObjective,
        PlaytimeObjective,
        StampObjective,
        EquipCurioObjective,
        ChalkableTaggedObjective,
        BlockStampedObjective,
        BellowsAttachedObjective,
        CisternFilledObjective,
        ClearStructureObjective,
        MilestoneObjective,
        TimeBracketedPickupObjective,
        RecipeCompletedObjective,
        SketchbookCaptureObjective,
        MultiblockFormedObjective,
        SendItemObjective,
        ScheduledRunCompletedObjective,
        CargoUnloadedAtStationObjective,
        LocomotiveWaterLowObservedObjective,
        LocomotiveRefilledAtStationObjective,
        CrateFilterConfiguredObjective,
        BlueprintMaterialsViewedObjective,
        BlueprintBlockBuiltViaProjectorObjective,
        BlueprintLayoutSelectedObjective,
        WorkerHiredObjective {

    /**
     * Progress needed to complete. This interface is sealed, so a new objective type must be added
     * to the permits list as well as registered with ObjectiveType. Binary objectives return 1 and
     * build their condition into the match.
     */
    int targetCount();

    /**
     * Translation key for the objective's text. Every subtype shown reads it from the
     * description_key field.
     */
    String descriptionKey();

    /**
     * Catch-up credit. Subtypes that can read an existing vanilla stat (e.g.
     * "pick up 64 dirt" reads ITEM_PICKED_UP for {@code minecraft:dirt})
     * return the player's lifetime count here so the quest doesn't ask for
     * work they've already done. Subtypes without a stat-equivalent return 0.
     */
    default int retroactiveProgress(ServerPlayer player) {
        // Default: no stat equivalent, so no catch-up credit. Overrides return a lifetime total
        // that can be larger than targetCount.
        return 0;
    }

    /**
     * Codec of this Objective. Subtypes register their codec via
     * {@code ObjectiveType} so they can be referenced by string id.
     */
    MapCodec<? extends Objective> codec();

    /** Break event matching. Returns the "delta" to add to progress (typically 1). */
    default int matchBreak(Block block, BlockState state, Player player, ItemStack heldTool) {
        // Every match hook defaults to 0, so an objective reacts only to the events it overrides.
        // A positive result is the amount added to progress.
        return 0;
    }

    /** Place event matching. */
    default int matchPlace(Block block, Player player) {
        return 0;
    }

    /** Pickup event matching. Delta = stack count. */
    default int matchPickup(ItemStack stack, Player player) {
        // PickupObjective returns the full stack size, so one pickup of 16 items adds 16.
        return 0;
    }

    /** Craft event matching. */
    default int matchCraft(ItemStack result, Player player) {
        return 0;
    }

    /** Smelt event matching. */
    default int matchSmelt(ItemStack result, Player player) {
        return 0;
    }

    /** Kill event matching. Delta is 1 per kill (or 0 to skip). */
    default int matchKill(LivingEntity victim, Player killer) {
        // KillMobObjective returns 1 only when the entity type, the time of day and the letterbox
        // range all match.
        return 0;
    }

    /** Entity-interact event matching. */
    default int matchInteractEntity(Entity target, Player player) {
        // InteractEntityObjective compares only the target's entity type, so repeated interactions
        // with one entity each count.
        return 0;
    }

    /** Nearby-block matching for proximity Objectives. */
    default int matchProximity(Block nearbyBlock, Player player) {
        return 0;
    }

    /** Biome visit matching. */
    default int matchVisitBiome(Holder<Biome> biome, Player player) {
        return 0;
    }

    /** Structure-find event matching. */
    default int matchDiscoverStructure(Identifier structureId, Player player) {
        return 0;
    }

    /** Item-into-block delivery. */
    default int matchDeliverItem(ItemStack placedStack, Player player) {
        return 0;
    }

    /** Item-into-entity delivery. */
    default int matchDeliverToEntity(Identifier itemId, Identifier entityId, Player player) {
        return 0;
    }

    /** Playtime credit. */
    default int matchPlaytime(long ticksPlayed, Player player) {
        // ticksPlayed is the running total, not a delta. PlaytimeObjective turns it into a 0 or 1
        // threshold result.
        return 0;
    }

    /** Stamp acquisition event matching. */
    default int matchStamp(Identifier stampId, Player player) {
        return 0;
    }

    /** Curios slot equip event matching. */
    default int matchEquipCurio(Identifier itemId, Player player) {
        return 0;
    }

    /** Chalk color applied to a block. */
    default int matchChalkableTagged(Identifier blockId, DyeColor color, Player player) {
        return 0;
    }

    /** Block stamping. */
    default int matchBlockStamped(Identifier blockId, Player player) {
        return 0;
    }

    /** Fired when the player attaches a bellows. */
    default int matchBellowsAttached(Player player) {
        return 0;
    }

    /** Fired when the player fills a cistern. */
    default int matchCisternFilled(Player player) {
        return 0;
    }

    /** Fired when a player kills a mob of the given type while clearing a structure. */
    default int matchClearStructure(Identifier structureId, Identifier mobType, Player killer) {
        // Hooks that carry several ids pass each one separately, so an objective can match on any
        // combination of them.
        return 0;
    }

    /** Recipe completion, keyed by recipe type and recipe id. */
    default int matchRecipeCompleted(String recipeType, Identifier recipeId, Player player) {
        return 0;
    }

    /** Fired on a sketchbook capture. */
    default int matchSketchbookCapture(Player player) {
        return 0;
    }

    /** Fired when a multiblock matching a registered pattern is formed. */
    default int matchMultiblockFormed(Identifier multiblockPatternId, Player player) {
        return 0;
    }

    /** Fired when a scheduled run completes at its destination station. */
    default int matchScheduledRunCompleted(Identifier destinationStationId, Player player) {
        return 0;
    }

    /** Fired when cargo is unloaded at a destination station. */
    default int matchCargoUnloadedAtStation(BlockPos sourceStationPos,
                                            BlockPos destinationStationPos,
                                            Player player) {
        return 0;
    }

    /** Fired when the locomotive's water level is observed to be low. */
    default int matchLocomotiveWaterLowObserved(Player player) {
        return 0;
    }

    /** Fired when the player refills a locomotive at a station. */
    default int matchLocomotiveRefilledAtStation(BlockPos stationPos,
                                                 Player player) {
        // LocomotiveRefilledAtStationObjective does not compare stationPos, so a refill at any
        // station counts.
        return 0;
    }

    /** Fired when the player configures a crate filter. */
    default int matchCrateFilterConfigured(Player player) {
        return 0;
    }

    /** Fired when the player views the materials list of any blueprint. */
    default int matchBlueprintMaterialsViewed(Player player) {
        return 0;
    }

    /** Fired when the player builds a blueprint block via the projector. */
    default int matchBlueprintBlockBuiltViaProjector(BlockPos placedAt,
                                                     BlockState placedState,
                                                     Player player) {
        return 0;
    }

    /** Fired when the player selects a blueprint layout. */
    default int matchBlueprintLayoutSelected(Player player) {
        return 0;
    }

    /** Fired when the player hires a worker. */
    default int matchWorkerHired(Player player) {
        return 0;
    }
}
