package com.sylenix.dev.walkthrough;

import com.sylenix.dev.walkthrough.command.WalkthroughCommand;
import com.sylenix.dev.walkthrough.executor.BeSaveReloadExecutor;
import com.sylenix.dev.walkthrough.executor.CapPublishesOnFaceExecutor;
import com.sylenix.dev.walkthrough.executor.ExecutorRegistry;
import com.sylenix.dev.walkthrough.executor.MultiblockFormsExecutor;
import com.sylenix.dev.walkthrough.executor.RecipeCompletesAtBeExecutor;
import com.sylenix.platform.event.PlatformEvents;

/**
 * Walkthrough bootstrapper. Registers the scenario types and their executors,
 * the {@code walkthrough/} datapack loader that decodes scenario JSON files,
 * and the walkthrough command.
 */
public final class WalkthroughBootstrap {

    private WalkthroughBootstrap() {}

    public static void bootstrap() {
        // The type codecs go in first so the reload listener registered below can decode scenario
        // files.
        ScenarioTypes.bootstrap();                  // scenario type codecs for JSON parsing
        ExecutorRegistry.register(new RecipeCompletesAtBeExecutor());
        ExecutorRegistry.register(new CapPublishesOnFaceExecutor());
        ExecutorRegistry.register(new BeSaveReloadExecutor());
        ExecutorRegistry.register(new MultiblockFormsExecutor());
        // This only registers the listener. Scenarios are loaded on a data reload, so all() and
        // findById see nothing until then.
        PlatformEvents.registerDataReloadListener(
                WalkthroughScenarios.LISTENER_ID,
                WalkthroughScenarios.LOADER);
        PlatformEvents.onRegisterCommands(WalkthroughCommand::register);
    }
}
