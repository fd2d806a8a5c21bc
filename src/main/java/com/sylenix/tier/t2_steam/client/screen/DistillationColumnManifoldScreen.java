package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlock;
import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlockEntity;
import com.sylenix.tier.t2_steam.menu.DistillationColumnManifoldMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * Per-role I/O panel for the distillation column manifold.
 *
 * <p>The override {@link #labelForRole(DistillationColumnManifoldBlock.Role)}
 * resolves port-role labels against the controller's {@code columnMode}
 * via {@link ColumnLabels#portLabel}.
 */
public class DistillationColumnManifoldScreen
        extends AbstractManifoldScreen<DistillationColumnManifoldBlock.Role, DistillationColumnManifoldMenu> {

    public DistillationColumnManifoldScreen(final DistillationColumnManifoldMenu menu,
                                            final Inventory inv,
                                            final Component title) {
        super(menu, inv, title);
    }

    /**
     * Resolve the role label against the controller's column mode. Falls
     * back to the generic label when the binding is missing, the level
     * isn't loaded, or the controller no longer exists in the world.
     */
    @Override
    protected Component labelForRole(final DistillationColumnManifoldBlock.Role role) {
        final ColumnLabels.Port port = portFor(role);
        // The mode is re-read from the world on every call, so labels follow mode changes on the
        // controller.
        final com.sylenix.tier.t2_steam.block.ColumnMode mode = resolveControllerMode();
        if (mode == null) {
            return ColumnLabels.genericLabel(port);
        }
        return ColumnLabels.portLabel(mode, port);
    }

    private static ColumnLabels.Port portFor(final DistillationColumnManifoldBlock.Role role) {
        // The switch expression has no default, so adding a Role without a matching case fails to
        // compile.
        return switch (role) {
            case FEEDSTOCK_IN -> ColumnLabels.Port.FEEDSTOCK_IN;
            case LOW_OUT -> ColumnLabels.Port.LOW_OUT;
            case MID_OUT -> ColumnLabels.Port.MID_OUT;
            case HIGH_OUT -> ColumnLabels.Port.HIGH_OUT;
            case STEAM_IN -> ColumnLabels.Port.STEAM_IN;
        };
    }

    /**
     * Walks manifold-block-entity → cached controller pos → controller BE →
     * {@code columnMode()}. Returns {@code null} on any miss; the caller
     * treats null as "fall back to generic label".
     */
    private @Nullable com.sylenix.tier.t2_steam.block.ColumnMode resolveControllerMode() {
        final net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // The client has no level outside a loaded world.
        if (minecraft.level == null) {
            return null;
        }
        final net.minecraft.world.level.block.entity.BlockEntity manifold =
                minecraft.level.getBlockEntity(menu.blockPos());
        // The block at the menu's position may have been replaced or may not be loaded on the
        // client.
        if (!(manifold instanceof DistillationColumnManifoldBlockEntity man)) {
            return null;
        }
        final net.minecraft.core.BlockPos ctrlPos = man.cachedControllerPos();
        // A null position means the manifold has not been bound to a controller.
        if (ctrlPos == null) return null;
        final net.minecraft.world.level.block.entity.BlockEntity ctrl =
                minecraft.level.getBlockEntity(ctrlPos);
        // The pattern test also rejects null, which covers an unloaded or removed controller.
        if (ctrl instanceof com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity cctrl) {
            return cctrl.columnMode();
        }
        return null;
    }
}
