package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.DistillationColumnManifoldMenu;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Manifold BE for one of the five roles on the Distillation Column.
 *
 * <p>Delegation:
 * <ul>
 *   <li>{@code STEAM_IN} — no fluid handler.</li>
 *   <li>{@code FEEDSTOCK_IN} — the controller's input handler, exposed via {@link
 *       #handlerForRole()}.</li>
 *   <li>{@code LOW_OUT / MID_OUT / HIGH_OUT} — the controller's output handler
 *       for that band.</li>
 * </ul>
 */
public class DistillationColumnManifoldBlockEntity
        extends AbstractMultiblockManifoldBlockEntity<DistillationColumnManifoldBlock.Role> {

    /** Flow rate reported for fraction fluids by the producer side. */
    private static final int FRACTION_FLOW_RATE = 100;

    /** Production pressure for fraction fluids, in tenths. */
    private static final int FRACTION_PRESSURE_TENTHS = 10;

    /**
     * The default role passed here is FEEDSTOCK_IN, so a manifold keeps that role until setRole
     * changes it.
     */
    public DistillationColumnManifoldBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_BE.get(), pos, state,
                DistillationColumnManifoldBlock.Role.FEEDSTOCK_IN);
    }

    @Override
    protected Class<DistillationColumnManifoldBlock.Role> roleClass() {
        return DistillationColumnManifoldBlock.Role.class;
    }

    @Override
    public DistillationColumnManifoldBlock.Role[] validRoles() {
        return DistillationColumnManifoldBlock.Role.values();
    }

    @org.jetbrains.annotations.Nullable
    private DistillationColumnControllerBlockEntity controller() {
        // Returns null when the manifold is unlinked, has no cached position or level, or when the
        // block entity at that position is not a distillation controller.
        if (!linked || cachedControllerPos == null || level == null) return null;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        return be instanceof DistillationColumnControllerBlockEntity c ? c : null;
    }

    /**
     * Returns null without a controller; STEAM_IN never exposes a handler, even when linked.
     */
    @Override
    public @org.jetbrains.annotations.Nullable net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> handlerForRole() {
        DistillationColumnControllerBlockEntity ctrl = controller();
        if (ctrl == null) return null;
        // This enum switch expression must cover every Role, so adding a role fails to compile
        // until it gets a case here.
        return switch (role) {
            case STEAM_IN -> null;
            case FEEDSTOCK_IN -> ctrl.inputHandler();
            case LOW_OUT -> ctrl.outputHandlerForBand(DistillationRecipe.Band.LOW);
            case MID_OUT -> ctrl.outputHandlerForBand(DistillationRecipe.Band.MID);
            case HIGH_OUT -> ctrl.outputHandlerForBand(DistillationRecipe.Band.HIGH);
        };
    }

    // ── Producer side ───────────────────────────────────────────────────────
    //
    // STEAM_IN, FEEDSTOCK_IN return empty (no producer). The three band-OUT
    // roles report the active recipe's fraction for their band with its fluid temperature.

    /**
     * Fluid temperatures (K) for fraction fluids output by the distillation column;
     * fluids not listed use {@link #DEFAULT_FRACTION_TEMP_K}.
     */
    private static final java.util.Map<Identifier, Integer> FRACTION_TEMP_K = java.util.Map.of(
            Identifier.parse("sylenix:pitch"), 360);
    /**
     * Used for any fraction fluid missing from FRACTION_TEMP_K.
     */
    private static final int DEFAULT_FRACTION_TEMP_K = 300;

    @Override
    public java.util.Optional<IFluidNode.ProduceTarget> produceTarget() {
        // Checking linked here only saves work, because controller() also returns null when the
        // manifold is unlinked.
        if (!linked) return java.util.Optional.empty();
        return switch (role) {
            case STEAM_IN, FEEDSTOCK_IN -> java.util.Optional.empty();
            case LOW_OUT -> produceForBand(DistillationRecipe.Band.LOW);
            case MID_OUT -> produceForBand(DistillationRecipe.Band.MID);
            case HIGH_OUT -> produceForBand(DistillationRecipe.Band.HIGH);
        };
    }

    /**
     * Returns empty when there is no controller, no active recipe, or no fraction for this band.
     * For example, a pitch fraction gives pressure 10 (1.0), 360 K and flow 100, while any other
     * fluid gives 300 K.
     */
    private java.util.Optional<IFluidNode.ProduceTarget> produceForBand(DistillationRecipe.Band band) {
        DistillationColumnControllerBlockEntity ctrl = controller();
        if (ctrl == null) return java.util.Optional.empty();
        DistillationRecipe recipe = ctrl.activeRecipe();
        if (recipe == null) return java.util.Optional.empty();
        DistillationRecipe.DistillationFraction frac = recipe.fractionForBand(band);
        if (frac == null) return java.util.Optional.empty();
        // The lookup key is the fraction's output fluid id.
        int temp = FRACTION_TEMP_K.getOrDefault(frac.outputFluid(), DEFAULT_FRACTION_TEMP_K);
        return java.util.Optional.of(new IFluidNode.ProduceTarget(
                frac.outputFluid(), FRACTION_PRESSURE_TENTHS, temp, FRACTION_FLOW_RATE));
    }

    /**
     * The menu is built whether or not the manifold is linked.
     */
    @Override
    public @org.jetbrains.annotations.Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        return new DistillationColumnManifoldMenu(containerId, inv, this);
    }
}
