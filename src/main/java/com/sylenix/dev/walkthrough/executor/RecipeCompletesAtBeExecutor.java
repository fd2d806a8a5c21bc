/*
 * Places a block whose block entity is a Container at the test position, fills its input slots,
 * and ticks it a fixed number of times by reflectively calling a static tick method. It then
 * checks the output slot and confirms that every input slot was emptied. execute turns any
 * throwable into a failed result and always sets the test position back to air. The tick method is
 * looked up by name and parameter shape once per block-entity class and kept in a shared
 * concurrent map. A placeholder Method records "none found", so a class without a tick method is
 * not scanned again. The checks run in a fixed order, and the first one that fails is returned.
 */
package com.sylenix.dev.walkthrough.executor;

import com.sylenix.Sylenix;
import com.sylenix.dev.walkthrough.RecipeCompletesAtBeScenario;
import com.sylenix.dev.walkthrough.SlotInput;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RecipeCompletesAtBeExecutor implements ScenarioExecutor<RecipeCompletesAtBeScenario> {

    /** Cached `public static tick(Level, BlockPos, BlockState, T)` lookup, per BE class. */
    private static final Map<Class<?>, Method> TICK_METHOD_CACHE = new ConcurrentHashMap<>();

    /** Sentinel marking "no tick method exists" so we don't re-scan the class. */
    private static final Method MISSING = sentinel();

    @Override
    public Class<RecipeCompletesAtBeScenario> scenarioType() {
        return RecipeCompletesAtBeScenario.class;
    }

    @Override
    public ScenarioResult execute(MinecraftServer server, ServerLevel level,
                                  BlockPos testPos, RecipeCompletesAtBeScenario scenario) {
        try {
            return runUnchecked(level, testPos, scenario);
        } catch (Throwable t) {
            Sylenix.LOGGER.warn("Walkthrough scenario {} threw", scenario.id(), t);
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "exception: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        } finally {
            // Always restore the test position to air so the next scenario starts clean.
            level.setBlockAndUpdate(testPos, Blocks.AIR.defaultBlockState());
        }
    }

    private ScenarioResult runUnchecked(ServerLevel level, BlockPos testPos,
                                        RecipeCompletesAtBeScenario scenario) {
        // The block registry falls back to air for an unknown id, so air with a path other than
        // "air" is reported as an unknown be_block.
        Block block = BuiltInRegistries.BLOCK.getValue(scenario.beBlock());
        if (block == Blocks.AIR && !scenario.beBlock().getPath().equals("air")) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown be_block " + scenario.beBlock());
        }
        // The default state is only used for placement; the state passed to tick is read back from
        // the level after the block entity exists.
        BlockState state = block.defaultBlockState();
        level.setBlockAndUpdate(testPos, state);

        // A block without a block entity leaves null here, and the scenario fails before any slot
        // is touched.
        BlockEntity be = level.getBlockEntity(testPos);
        if (be == null) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no BlockEntity created at " + testPos + " for block " + scenario.beBlock());
        }
        if (!(be instanceof Container container)) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "BE " + be.getClass().getSimpleName() + " is not a Container");
        }

        // Fill input slots.
        for (SlotInput in : scenario.inputs()) {
            // The looked-up item is used only after containsKey confirms the id is registered,
            // because an unregistered id would otherwise quietly resolve to the registry's
            // default.
            Item item = BuiltInRegistries.ITEM.getValue(in.item());
            if (!BuiltInRegistries.ITEM.containsKey(in.item())) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "unknown input item " + in.item());
            }
            // Valid slots run from 0 to size minus 1, so a container of size 3 accepts slots 0 to
            // 2 and rejects slot 3.
            if (in.slot() < 0 || in.slot() >= container.getContainerSize()) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "input slot " + in.slot() + " out of range for "
                                + be.getClass().getSimpleName() + " (size " + container.getContainerSize() + ")");
            }
            // setItem replaces whatever the slot held, so if two inputs name the same slot, the
            // later entry overwrites the earlier one.
            container.setItem(in.slot(), new ItemStack(item, in.count()));
        }

        // Resolve the static tick method on the BE's class, trying serverTick first, then tick.
        Method tick = resolveTickMethod(be.getClass());
        // MISSING is a single shared instance, so an identity compare is enough to detect that no
        // tick method was found.
        if (tick == MISSING) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "no public static tick(Level, BlockPos, BlockState, "
                            + be.getClass().getSimpleName() + ") found");
        }

        // Tick N times.
        BlockState liveState = level.getBlockState(testPos);
        // liveState is read once before the loop, so every call receives that same state. A
        // maxTicks of zero or less skips ticking entirely, and the output is checked right away.
        for (int i = 0; i < scenario.maxTicks(); i++) {
            try {
                // The receiver is null because the resolved method is static, and the block entity
                // itself is passed as the fourth argument.
                tick.invoke(null, level, testPos, liveState, be);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // InvocationTargetException is unwrapped so the message shows the exception thrown
                // inside tick, with the wrapper's string used when there is no cause. Other
                // exceptions from invoke are not caught here and reach the catch in execute.
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "tick threw at i=" + i + ": " + (cause == null ? String.valueOf(e)
                                : cause.getClass().getSimpleName() + ": " + cause.getMessage()));
            }
        }

        // Read the output slot.
        if (scenario.outputSlot() < 0 || scenario.outputSlot() >= container.getContainerSize()) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "output_slot " + scenario.outputSlot() + " out of range (size "
                            + container.getContainerSize() + ")");
        }
        // The output slot is bounds-checked only after ticking, so an out-of-range output_slot
        // still lets every tick run before the scenario fails.
        ItemStack output = container.getItem(scenario.outputSlot());
        Item expected = BuiltInRegistries.ITEM.getValue(scenario.outputItem());
        if (!BuiltInRegistries.ITEM.containsKey(scenario.outputItem())) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "unknown output item " + scenario.outputItem());
        }
        // The output checks run in order: empty slot, wrong item, wrong count. For example,
        // expecting 2 iron ingots and finding 1 passes the first two checks and fails on the
        // count.
        if (output.isEmpty()) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "output slot empty after " + scenario.maxTicks()
                            + " ticks (expected " + scenario.outputCount() + "× " + scenario.outputItem() + ")");
        }
        if (!output.is(expected)) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "output slot has " + BuiltInRegistries.ITEM.getKey(output.getItem())
                            + " (expected " + scenario.outputItem() + ")");
        }
        if (output.getCount() != scenario.outputCount()) {
            return ScenarioResult.fail(scenario.id(), scenario.description(),
                    "output count = " + output.getCount() + " (expected " + scenario.outputCount() + ")");
        }

        // Sanity-check inputs were drained.
        for (SlotInput in : scenario.inputs()) {
            // Every listed input slot must be empty after the run; any leftover stack fails the
            // scenario with its count and item id.
            ItemStack remaining = container.getItem(in.slot());
            if (!remaining.isEmpty()) {
                return ScenarioResult.fail(scenario.id(), scenario.description(),
                        "input slot " + in.slot() + " still has " + remaining.getCount()
                                + "× " + BuiltInRegistries.ITEM.getKey(remaining.getItem())
                                + " (expected drained)");
            }
        }

        return ScenarioResult.pass(scenario.id(), scenario.description(),
                "ticked " + scenario.maxTicks() + "× → " + scenario.outputCount()
                        + "× " + scenario.outputItem() + " at slot " + scenario.outputSlot()
                        + ", inputs drained");
    }

    private static Method resolveTickMethod(Class<?> beClass) {
        // The cache also stores MISSING, so repeated scenarios on a class without a tick method
        // skip the reflective scan. The map is a ConcurrentHashMap because it is static and shared
        // by all executor instances.
        return TICK_METHOD_CACHE.computeIfAbsent(beClass, c -> findStaticTick(c));
    }

    private static Method findStaticTick(Class<?> beClass) {
        // The name serverTick is checked across all methods before tick is tried. getMethods
        // includes inherited public methods, so a static tick declared on a superclass also
        // qualifies.
        for (String name : new String[]{"serverTick", "tick"}) {
            for (Method m : beClass.getMethods()) {
                if (!m.getName().equals(name)) continue;
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (m.getReturnType() != void.class) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 4) continue;
                // Each parameter may be a supertype or a subtype of the expected type. A parameter
                // declared as Object or as ServerLevel both pass for Level, and the fourth
                // parameter is matched against the block entity's own class.
                if (!p[0].isAssignableFrom(Level.class) && !Level.class.isAssignableFrom(p[0])) continue;
                if (!p[1].isAssignableFrom(BlockPos.class) && !BlockPos.class.isAssignableFrom(p[1])) continue;
                if (!p[2].isAssignableFrom(BlockState.class) && !BlockState.class.isAssignableFrom(p[2])) continue;
                if (!p[3].isAssignableFrom(beClass) && !beClass.isAssignableFrom(p[3])) continue;
                // getMethods only returns public methods, but their declaring class may not be
                // public, and invoke would then be refused without this access override.
                m.setAccessible(true);
                return m;
            }
        }
        return MISSING;
    }

    private static Method sentinel() {
        // Placeholder method; findStaticTick only returns methods named serverTick
        // or tick, so an identity compare against this never matches a real result.
        try {
            return Object.class.getMethod("hashCode");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e); // shouldn't happen
        }
    }
}
