/*
 * Supplies the steam engine's GeckoLib asset paths and, on each render-state extraction, stores
 * two values for the flywheel pass. These are the block's horizontal facing and the entity's RPM.
 * SteamEngineBlockRenderer reads both back through these same ticket constants, using NORTH and 0
 * when a ticket is absent.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.common.reflect.TypeToken;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * {@code GeoModel} for {@code steam_engine}.
 *
 * <p>Passes the block's facing and the engine's RPM to the render state so the
 * renderer can place and spin the flywheel.
 */
public final class SteamEngineGeoModel extends DefaultedBlockGeoModel<SteamEngineBlockEntity> {

    /**
     * The renderer looks facing up through this constant, so writer and reader share one ticket
     * instance.
     */
    public static final DataTicket<Direction> FACING =
            DataTicket.create("sylenix_steam_engine_facing", new TypeToken<Direction>() {});

    public static final DataTicket<Integer> RPM =
            DataTicket.create("sylenix_steam_engine_rpm", new TypeToken<Integer>() {});

    public SteamEngineGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "steam_engine"));
        withAltTexture(Identifier.fromNamespaceAndPath("sylenix", "steam_engine"));
    }

    @Override
    public void addAdditionalStateData(SteamEngineBlockEntity be,
                                       @Nullable Object relatedObject,
                                       GeoRenderState renderState) {
        // The base data goes in first, then the two tickets are added on top of it.
        super.addAdditionalStateData(be, relatedObject, renderState);
        renderState.addGeckolibData(FACING, facingOf(be));
        renderState.addGeckolibData(RPM, be.rpm());
    }

    private static Direction facingOf(SteamEngineBlockEntity be) {
        Level level = be.getLevel();
        // With no level yet there is no block state to read, so NORTH is used, which is also the
        // case where the renderer applies no yaw.
        if (level == null) return Direction.NORTH;
        BlockState here = level.getBlockState(be.getBlockPos());
        // A block at this position without a horizontal FACING property also yields NORTH instead
        // of failing in getValue.
        if (!here.hasProperty(HorizontalDirectionalBlock.FACING)) return Direction.NORTH;
        return here.getValue(HorizontalDirectionalBlock.FACING);
    }
}
