package com.sylenix.quest;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.LetterRegistry;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.DisasterRandomTicks;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.event.hooks.BoilerPressureHooks;
import com.sylenix.quest.event.hooks.ItemEventHooks;
import com.sylenix.quest.event.hooks.PlaytimeHooks;
import com.sylenix.quest.event.hooks.PuzzleSampleTrackers;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.ResearchUnlocker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

/**
 * Quests entrypoint &mdash; wires the attachment, registry, sync, event
 * dispatcher, and player/research event hooks.
 *
 * <p>Call {@link #bootstrap(IEventBus)} from the mod constructor with the
 * mod event bus.</p>
 */
public final class SylenixQuests {

  private SylenixQuests() {}

  /**
   * Wire quest registry, sync, and event hooks.
   *
   * @param modEventBus the per-mod event bus
   */
  public static void bootstrap(IEventBus modEventBus) {
    // Force-load every objective class so their static initialisers run
    // before anything else here.
    touchObjectiveClasses();

    // Wire the attachment first so any later code path that touches
    // QuestAttachments.get(player) finds a registered type.
    QuestAttachments.touch();

    // This runs after QuestAttachments.touch(), per the ordering note above.
    QuestRegistry.bootstrap(modEventBus);

    // Sync payload registration.
    QuestSync.register(modEventBus);

    QuestEventDispatcher.bootstrap(modEventBus);

    // Playtime accumulator.
    PlaytimeHooks.register();

    // Job office rotation.
    JobOfficeRotation.bootstrap();

    // Disaster-specific random-tick sampler.
    DisasterRandomTicks.bootstrap();

    // Active-quest holder source &mdash; wraps each of the player's active quest
    // ids that is still in the registry in an ActiveQuestHolder.
    QuestEventDispatcher.registerSource(player -> {
      // The attachment is re-read each time the source runs, so holders reflect the player's
      // current active set.
      PlayerQuestProgress progress = QuestAttachments.get(player);
      List<ObjectiveHolder> out = new ArrayList<>();
      for (Identifier id : progress.activeView()) {
        // Active ids with no registry entry are skipped silently and yield no holder, while
        // staying in the attachment.
        QuestRegistry.get(id).ifPresent(q -> out.add(new ActiveQuestHolder(player, q)));
      }
      return out;
    });

    // On player join: points sync, repeatable-cooldown and locked-state scans,
    // hidden-quest watcher subscription, then the letter backfill, pending
    // reward flush and ready-to-send migration.
    PlatformEvents.onPlayerLoggedIn(player -> {
      // These steps run on every login, including for returning players, so each one is repeated
      // per session.
      QuestSync.sendPointsTo(player);
      QuestLifecycle.scanRepeatableCooldowns(player);
      QuestLifecycle.scanAllLocked(player);
      HiddenQuests.subscribeWatchers(player);
      QuestLifecycle.backfillCompletedQuestLetters(player);
      QuestLifecycle.flushPendingRewards(player);
      QuestLifecycle.scanReadyToSendMigration(player);
    });

    // Player logout cleanup: release per-player listener registrations and
    // trackers held by the quest subsystems.
    PlatformEvents.onPlayerLoggedOut(player -> {
      // Each subsystem drops its own per-player state. The hub unsubscribe comes first, ahead of
      // the watcher cleanup.
      HiddenQuestListenerHub.unsubscribePlayer(player);
      HiddenQuests.onPlayerLoggedOut(player);
      PuzzleSampleTrackers.onPlayerLoggedOut(player);
      BoilerPressureHooks.onPlayerLoggedOut(player);
      ItemEventHooks.onPlayerLoggedOut(player);
      DisasterRandomTicks.onPlayerLoggedOut(player);
    });

    // Re-run the locked-state scan and re-scan hidden-quest watchers whenever
    // ResearchUnlocker unlocks a node.
    ResearchUnlocker.addUnlockListener((player, nodeId) -> {
      // This and the letter listener below are separate registrations, and both run for every
      // unlock.
      QuestLifecycle.scanAllLocked(player);
      HiddenQuests.subscribeWatchers(player);
    });

    // Letter delivery for unlocked nodes that are not quests: if a letter is
    // registered under the node id and it has no activations, enqueue it.
    ResearchUnlocker.addUnlockListener((player, nodeId) -> {
      // Quests registered under the node id are handled by the quest
      // completion path.
      if (QuestRegistry.get(nodeId).isPresent()) return;
      // A node id registered as a quest never reaches the letter lookup below, so it is not
      // enqueued here.
      LetterRegistry.get(nodeId).ifPresent(letter -> {
        // Activates-bearing letters are delivered elsewhere.
        if (letter.activates().isPresent()) return;
        // Only letters with no activates value are enqueued from this listener.
        LetterDelivery.enqueue(player, nodeId);
      });
    });
  }

  /**
   * Force-initialise every objective class so their static initialisers run.
   * A missing class is surfaced as an {@link IllegalStateException}.
   */
  private static void touchObjectiveClasses() {
    // Class.forName with one argument initialises the class, which is what runs each static
    // initialiser. The names are plain strings, so a rename or move is only caught here at
    // bootstrap.
    try {
      Class.forName("com.sylenix.quest.objective.BreakObjective");
      Class.forName("com.sylenix.quest.objective.BreakTagObjective");
      // Any objective class not in this list is not forced to load by bootstrap.
      Class.forName("com.sylenix.quest.objective.PlaceObjective");
      Class.forName("com.sylenix.quest.objective.PickupObjective");
      Class.forName("com.sylenix.quest.objective.CraftObjective");
      Class.forName("com.sylenix.quest.objective.SmeltObjective");
      Class.forName("com.sylenix.quest.objective.ProximityObjective");
      Class.forName("com.sylenix.quest.objective.KillMobObjective");
      Class.forName("com.sylenix.quest.objective.DiscoverStructureObjective");
      Class.forName("com.sylenix.quest.objective.VisitBiomeObjective");
      Class.forName("com.sylenix.quest.objective.InteractEntityObjective");
      Class.forName("com.sylenix.quest.objective.BreakWithToolObjective");
      Class.forName("com.sylenix.quest.objective.DeliverItemObjective");
      Class.forName("com.sylenix.quest.objective.DeliverToEntityObjective");
      Class.forName("com.sylenix.quest.objective.PlaytimeObjective");
      Class.forName("com.sylenix.quest.objective.StampObjective");
      Class.forName("com.sylenix.quest.objective.EquipCurioObjective");
      Class.forName("com.sylenix.quest.objective.ChalkableTaggedObjective");
      Class.forName("com.sylenix.quest.objective.BlockStampedObjective");
      Class.forName("com.sylenix.quest.objective.BellowsAttachedObjective");
      Class.forName("com.sylenix.quest.objective.CisternFilledObjective");
      Class.forName("com.sylenix.quest.objective.ClearStructureObjective");
      Class.forName("com.sylenix.quest.objective.MilestoneObjective");
      Class.forName("com.sylenix.quest.objective.MultiblockFormedObjective");
      Class.forName("com.sylenix.quest.objective.RecipeCompletedObjective");
      Class.forName("com.sylenix.quest.objective.TimeBracketedPickupObjective");
      Class.forName("com.sylenix.quest.objective.SketchbookCaptureObjective");
      Class.forName("com.sylenix.quest.objective.SendItemObjective");
      Class.forName("com.sylenix.quest.objective.ScheduledRunCompletedObjective");
      Class.forName("com.sylenix.quest.objective.CargoUnloadedAtStationObjective");
      Class.forName("com.sylenix.quest.objective.LocomotiveWaterLowObservedObjective");
      Class.forName("com.sylenix.quest.objective.LocomotiveRefilledAtStationObjective");
      Class.forName("com.sylenix.quest.objective.CrateFilterConfiguredObjective");
      Class.forName("com.sylenix.quest.objective.BlueprintMaterialsViewedObjective");
      Class.forName("com.sylenix.quest.objective.BlueprintBlockBuiltViaProjectorObjective");
      Class.forName("com.sylenix.quest.objective.BlueprintLayoutSelectedObjective");
      Class.forName("com.sylenix.quest.objective.WorkerHiredObjective");
    } catch (ClassNotFoundException e) {
      // The checked exception is wrapped so bootstrap aborts, with the missing class as the cause.
      throw new IllegalStateException("Missing objective class", e);
    }
  }
}
