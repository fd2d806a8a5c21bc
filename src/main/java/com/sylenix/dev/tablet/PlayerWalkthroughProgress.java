/*
 * Holds one player's walkthrough state: the focused phase, the checked step ids and collapsed
 * section ids grouped by phase id, and the active tab. Every setter and toggle increments version.
 * CODEC saves the data by turning each set into a list and rebuilds the sets on load; version is
 * not part of the codec.
 */
package com.sylenix.dev.tablet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Per-player walkthrough UI state — focused phase, checked steps, collapsed
 * sections and active tab. Stored as a NeoForge {@code AttachmentType} so
 * each player has their own progress that is saved with the player and
 * copies on death.
 *
 * <p>Server-authoritative: toggling a checkbox goes C→S
 * ({@code ToggleStepPayload}) and the server answers with
 * {@code ProgressSyncPayload}.
 */
public final class PlayerWalkthroughProgress {

    /**
     * The focused phase is optional and is left out when empty, while the other three keys are
     * required fields.
     */
    public static final MapCodec<PlayerWalkthroughProgress> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            // Focused phase id. Empty Optional = no phase focused.
            Codec.STRING.optionalFieldOf("focusedPhaseId").forGetter(p -> p.focusedPhaseId),
            // Checked step ids per phase id.
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf()).fieldOf("checkedSteps")
                    .forGetter(p -> serializeMap(p.checkedSteps)),
            // Section collapse state, same shape.
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf()).fieldOf("collapsedSections")
                    .forGetter(p -> serializeMap(p.collapsedSections)),
            Codec.STRING.fieldOf("activeTabId").forGetter(p -> p.activeTabId)
    ).apply(inst, PlayerWalkthroughProgress::deserialize));

    /**
     * HashSet iteration order is not fixed, so the saved list order can change between saves even
     * when the content does not.
     */
    private static Map<String, List<String>> serializeMap(Map<String, Set<String>> in) {
        Map<String, List<String>> out = new HashMap<>();
        for (var e : in.entrySet()) out.put(e.getKey(), new ArrayList<>(e.getValue()));
        return out;
    }

    /**
     * Lists become HashSets again here, so a duplicate id in the saved data collapses to one
     * entry.
     */
    private static PlayerWalkthroughProgress deserialize(
            Optional<String> focused,
            Map<String, List<String>> checkedIn,
            Map<String, List<String>> collapsedIn,
            String tabId) {
        PlayerWalkthroughProgress p = new PlayerWalkthroughProgress();
        p.focusedPhaseId = focused;
        for (var e : checkedIn.entrySet()) p.checkedSteps.put(e.getKey(), new HashSet<>(e.getValue()));
        for (var e : collapsedIn.entrySet()) p.collapsedSections.put(e.getKey(), new HashSet<>(e.getValue()));
        p.activeTabId = tabId == null ? "walkthrough" : tabId;
        return p;
    }

    // ── State ────────────────────────────────────────────────────────────────

    private Optional<String> focusedPhaseId = Optional.empty();
    /**
     * The keys are phase ids. A phase whose last step is unchecked keeps an empty set, so it is
     * saved as an empty list; for example, toggling "1"/"1.1" on and then off leaves {"1": []}.
     */
    private final Map<String, Set<String>> checkedSteps = new HashMap<>();
    private final Map<String, Set<String>> collapsedSections = new HashMap<>();
    /**
     * "walkthrough" is the default tab for new players and the fallback for a null tab id.
     */
    private String activeTabId = "walkthrough";

    /** Bumped on every mutation. */
    private long version = 0L;

    public Optional<String> focusedPhaseId()                       { return focusedPhaseId; }
    /**
     * Only the outer map is wrapped, so the sets returned from it are the live sets that the
     * toggles change.
     */
    public Map<String, Set<String>> checkedStepsView()             { return Collections.unmodifiableMap(checkedSteps); }
    public Map<String, Set<String>> collapsedSectionsView()        { return Collections.unmodifiableMap(collapsedSections); }
    public String activeTabId()                                    { return activeTabId; }
    /**
     * version starts at 0 on every load because the codec does not store it.
     */
    public long version()                                          { return version; }

    /**
     * A phase with no entry yet counts as having nothing checked.
     */
    public boolean isChecked(String phaseId, String stepId) {
        Set<String> s = checkedSteps.get(phaseId);
        return s != null && s.contains(stepId);
    }

    /**
     * This returns the state after the flip; for example, with 13.1 already checked,
     * toggleStep("13", "13.1") removes it and returns false.
     */
    public boolean toggleStep(String phaseId, String stepId) {
        Set<String> s = checkedSteps.computeIfAbsent(phaseId, k -> new HashSet<>());
        boolean nowChecked;
        if (s.contains(stepId)) {
            s.remove(stepId);
            nowChecked = false;
        } else {
            s.add(stepId);
            nowChecked = true;
        }
        version++;
        return nowChecked;
    }

    /**
     * null clears the focus and is stored as Optional.empty().
     */
    public void setFocusedPhase(String phaseId) {
        this.focusedPhaseId = Optional.ofNullable(phaseId);
        version++;
    }

    public void setActiveTab(String tabId) {
        this.activeTabId = tabId == null ? "walkthrough" : tabId;
        version++;
    }

    /**
     * This uses the same flip logic as toggleStep, but on the collapsed-section map, and returns
     * true when the section is now collapsed.
     */
    public boolean toggleSectionCollapsed(String phaseId, String sectionId) {
        Set<String> s = collapsedSections.computeIfAbsent(phaseId, k -> new HashSet<>());
        boolean nowCollapsed;
        if (s.contains(sectionId)) {
            s.remove(sectionId);
            nowCollapsed = false;
        } else {
            s.add(sectionId);
            nowCollapsed = true;
        }
        version++;
        return nowCollapsed;
    }
}
