package com.sylenix.construction.menu;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Custom {@link MenuType} for the Architect's Sketchbook capture flow.
 *
 * <p>{@code IMenuTypeExtension.create} is used here because the menu's
 * client-side reconstructor reads the selection corners directly off the
 * packet buffer.</p>
 */
public final class SketchbookCaptureMenuType {

    private SketchbookCaptureMenuType() {}

    /**
     * Registration happens when this class first loads. The client builds the menu through
     * clientSide, which reads the extra data the opener wrote.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SketchbookCaptureMenu>> TYPE =
            PlatformRegistries.MENU_TYPES.register("sketchbook_capture",
                    () -> IMenuTypeExtension.create(SketchbookCaptureMenu::clientSide));

    /** Forces class loading. */
    public static void touch() {
        // Intentionally empty — the static field initialiser registers the MenuType.
    }
}
