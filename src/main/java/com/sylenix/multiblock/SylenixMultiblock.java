package com.sylenix.multiblock;

import com.sylenix.multiblock.command.MultiblockCommand;
import com.sylenix.multiblock.disassembly.MultiblockDisassemblyMenuType;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.test.SylenixMultiblockTest;
import com.sylenix.platform.event.PlatformEvents;

import net.neoforged.bus.api.IEventBus;

/**
 * Module bootstrap for the multiblock framework. Touches the test and
 * disassembly-menu registrations, registers the pattern registry as a
 * data reload listener and adds the multiblock commands.
 */
public final class SylenixMultiblock {
    private SylenixMultiblock() {}

    public static void bootstrap(IEventBus modEventBus) {
        // Calling a static method forces the class to initialize here during bootstrap, instead of
        // waiting for its first use.
        SylenixMultiblockTest.touch();
        MultiblockDisassemblyMenuType.touch();
        // The registry instance passed here is the same one controllers query in tryForm and
        // revalidate.
        PlatformEvents.registerDataReloadListener(MultiblockPatternRegistry.LISTENER_ID,
                MultiblockPatternRegistry.INSTANCE);
        PlatformEvents.onRegisterCommands(MultiblockCommand::extend);
    }
}
