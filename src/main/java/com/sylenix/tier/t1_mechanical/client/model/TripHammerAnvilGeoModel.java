/*
 * Supplies the trip-hammer anvil's GeckoLib model and, on each render-state pass, resolves the
 * block's horizontal facing and attaches it to the render state. The base name
 * sylenix:trip_hammer_anvil drives the defaulted resource lookups, while the alt texture replaces
 * only the texture. facingOf does the lookup and falls back to a fixed direction when it cannot
 * read one.
 */
package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.common.reflect.TypeToken;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * GeckoLib model for the trip-hammer anvil, using the
 * {@code trip_hammer_anvil_atlas} texture in place of the default one.
 * Stamps the block's horizontal facing (south if unknown) into the
 * render state under the {@code FACING} geckolib data ticket.
 */
public final class TripHammerAnvilGeoModel
        extends DefaultedBlockGeoModel<TripHammerAnvilBlockEntity> {

    /**
     * Key shared with readers of the render state; its value always comes from facingOf.
     */
    public static final DataTicket<Direction> FACING =
            DataTicket.create("sylenix_trip_hammer_facing", new TypeToken<>() {});

    public TripHammerAnvilGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "trip_hammer_anvil"));
        withAltTexture(Identifier.fromNamespaceAndPath(
                "sylenix", "trip_hammer_anvil_atlas"));
    }

    @Override
    public void addAdditionalStateData(TripHammerAnvilBlockEntity be,
                                       @Nullable Object relatedObject,
                                       GeoRenderState renderState) {
        // The parent's data goes in before the facing ticket.
        super.addAdditionalStateData(be, relatedObject, renderState);
        renderState.addGeckolibData(FACING, facingOf(be));
    }

    /**
     * Reads the level's current block state at the entity's position. With no level, or a state
     * lacking FACING, it returns south, so the ticket is always set to a non-null direction.
     */
    private static Direction facingOf(TripHammerAnvilBlockEntity be) {
        Level level = be.getLevel();
        if (level == null) return Direction.SOUTH;
        BlockState here = level.getBlockState(be.getBlockPos());
        if (!here.hasProperty(HorizontalDirectionalBlock.FACING)) {
            return Direction.SOUTH;
        }
        return here.getValue(HorizontalDirectionalBlock.FACING);
    }
}
