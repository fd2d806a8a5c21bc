package com.sylenix.dev.walkthrough.executor;

import com.sylenix.Sylenix;
import com.sylenix.dev.walkthrough.BeSaveReloadScenario;
import com.sylenix.dev.walkthrough.SlotInput;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Round-trip an arbitrary BlockEntity: place its block, optionally seed
 * inventory slots, save → fresh-load → save again, assert the two NBT
 * outputs are equal (idempotency).
 *
 * <p><b>Idempotency</b> is the universal invariant for any
 * {@code BlockEntity#saveAdditional/loadAdditional} pair. A BE that writes
 * field X in {@code saveAdditional} but reads from a slightly different
 * layout in {@code loadAdditional} fails here on the second save.
 */
public final class BeSaveReloadExecutor implements ScenarioExecutor<BeSaveReloadScenario> {

    @Override
    public Class<BeSaveReloadScenario> scenarioType() {
        return BeSaveReloadScenario.class;
    }

    /**
     * Any Throwable, including Errors, becomes a failed result. The finally block also runs on
     * every early return, so the cell is cleared on all paths.
     */
    @Override
    public ScenarioResult execute(MinecraftServer server, ServerLevel level, BlockPos testPos,
                                  BeSaveReloadScenario scenario) {
        try {
            return runUnchecked(level, testPos, scenario);
        } catch (Throwable t) {
            Sylenix.LOGGER.warn("Walkthrough scenario {} threw", scenario.id(), t);
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "exception: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        } finally {
            // Always restore the world to AIR so subsequent scenarios run on
            // a clean cell.
            level.setBlockAndUpdate(testPos, Blocks.AIR.defaultBlockState());
        }
    }

    private ScenarioResult runUnchecked(ServerLevel level, BlockPos testPos, BeSaveReloadScenario scenario) {
        // The block registry returns AIR for unknown ids, so AIR only counts as a real block when
        // the requested path is literally "air".
        Block block = BuiltInRegistries.BLOCK.getValue(scenario.beBlock());
        if (block == Blocks.AIR && !scenario.beBlock().getPath().equals("air")) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown be_block " + scenario.beBlock());
        }
        BlockState state = block.defaultBlockState();
        HolderLookup.Provider registries = level.registryAccess();

        // Place the block — non-BE blocks have no BlockEntity here; surface
        // that as a clear failure (the scenario was authored against a
        // BE-bearing block).
        level.setBlockAndUpdate(testPos, state);
        // Blocks without a BlockEntity leave this null.
        BlockEntity firstBe = level.getBlockEntity(testPos);
        if (firstBe == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no BlockEntity created at " + testPos + " for block " + scenario.beBlock());
        }

        // Seed initial items if it implements Container. A non-Container BE
        // with a non-empty initialItems list is a scenario-level misuse.
        if (!scenario.initialItems().isEmpty()) {
            if (!(firstBe instanceof Container container)) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "BE " + firstBe.getClass().getSimpleName()
                                + " is not a Container — initial_items unusable for this BE");
            }
            for (SlotInput in : scenario.initialItems()) {
                Item item = BuiltInRegistries.ITEM.getValue(in.item());
                if (item == Items.AIR && !in.item().getPath().equals("air")) {
                    return ScenarioResult.fail(scenario.id(), scenario.description(),
                            "unknown initial item " + in.item());
                }
                // Valid slots run from 0 to size - 1, so a 9-slot container accepts slots 0
                // through 8.
                if (in.slot() < 0 || in.slot() >= container.getContainerSize()) {
                    return ScenarioResult.fail(scenario.id(), scenario.description(),
                            "slot " + in.slot() + " out of range for "
                                    + firstBe.getClass().getSimpleName()
                                    + " (size " + container.getContainerSize() + ")");
                }
                // The count is passed through unclamped, so counts above the item's stack limit
                // reach the container as given.
                container.setItem(in.slot(), new ItemStack(item, in.count()));
            }
            // Marking the BE changed after seeding keeps it consistent with a normal inventory
            // edit before saving.
            firstBe.setChanged();
        }

        // Save → strip → load → save again. saveCustomOnly skips the
        // {id, x, y, z} world coords so we can compare pure tag bodies across
        // placements at different positions.
        CompoundTag savedTag = firstBe.saveCustomOnly(registries);

        // Re-place at the same position so we get a brand-new BE instance that
        // has *only* been exposed to loadAdditional. This is the cleanest way
        // to verify the load path sees the saved tag — no leftover in-memory
        // state can mask a missing field in loadAdditional.
        level.setBlockAndUpdate(testPos, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(testPos, state);
        BlockEntity freshBe = level.getBlockEntity(testPos);
        if (freshBe == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no fresh BE created after re-place at " + testPos);
        }

        // loadCustomOnly takes a ValueInput; wrap the saved tag into one.
        ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, registries, savedTag);
        // DISCARDING drops read problems silently, so a malformed field does not fail here. Only
        // the tag comparison below catches it.
        freshBe.loadCustomOnly(in);
        CompoundTag reloadedTag = freshBe.saveCustomOnly(registries);

        // CompoundTag equality compares every key and nested value, so a field that is dropped or
        // renamed on load changes the second tag.
        if (!savedTag.equals(reloadedTag)) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "save→load→save not idempotent — tag1=" + savedTag + " tag2=" + reloadedTag);
        }

        // Verify round-trip preserved seeded items, if any.
        if (!scenario.initialItems().isEmpty()) {
            if (!(freshBe instanceof Container freshContainer)) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "fresh BE " + freshBe.getClass().getSimpleName()
                                + " unexpectedly not a Container after re-place");
            }
            for (SlotInput expected : scenario.initialItems()) {
                // Slot indices were already range-checked against the first BE, which is the same
                // block type.
                ItemStack actual = freshContainer.getItem(expected.slot());
                Item expectedItem = BuiltInRegistries.ITEM.getValue(expected.item());
                // Only the item type and count are compared. Other stack data is covered only by
                // the tag equality check above.
                if (actual.isEmpty() || !actual.is(expectedItem)) {
                    return ScenarioResult.fail(scenario.id(), scenario.description(),
                            "slot " + expected.slot() + " post-reload has "
                                    + (actual.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(actual.getItem()))
                                    + " (expected " + expected.item() + ")");
                }
                if (actual.getCount() != expected.count()) {
                    return ScenarioResult.fail(scenario.id(), scenario.description(),
                            "slot " + expected.slot() + " post-reload count = " + actual.getCount()
                                    + " (expected " + expected.count() + ")");
                }
            }
        }

        // savedTag.size() counts top-level keys only, not nested entries.
        return ScenarioResult.pass(scenario.id(), scenario.description(),
                "save→load→save idempotent (" + savedTag.size() + " tag keys); "
                        + scenario.initialItems().size() + " slot(s) preserved");
    }
}
