/*
 * Registers the disassembly menu type as multiblock_disassembly. It is built with the
 * buffer-reading constructor, so the client menu receives the controller position.
 */
package com.sylenix.multiblock.disassembly;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class MultiblockDisassemblyMenuType {
    private MultiblockDisassemblyMenuType() {}
    public static final DeferredHolder<MenuType<?>, MenuType<MultiblockDisassemblyMenu>> TYPE =
            PlatformRegistries.MENU_TYPES.register("multiblock_disassembly",
                    () -> IMenuTypeExtension.create(MultiblockDisassemblyMenu::new));
    /**
     * Calling touch loads the class, so TYPE is registered with the registry.
     */
    public static void touch() {}
}
