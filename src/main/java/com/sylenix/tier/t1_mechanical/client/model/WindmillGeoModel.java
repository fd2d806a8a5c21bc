/*
 * Picks a windmill model per size and damaged flag, and a texture per size, each time the block is
 * rendered. addAdditionalStateData must run before the resource getters. It copies size, damage,
 * facing, RPM and game time from the block entity and its level into the render state.
 * getModelResource and getTextureResource then read only those tickets. Damage and facing come
 * from the level's live block state, with defaults used when there is no level or the property is
 * absent.
 */
package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.WindmillBlock;
import com.sylenix.tier.t1_mechanical.block.WindmillBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WindmillSize;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.google.common.reflect.TypeToken;

/*
 * Geo model for the windmill. Declares the {@code sylenix:windmill}
 * animation resource and stamps size, damaged state, facing, RPM and
 * game time into the render state as geckolib data tickets; the model
 * and texture lookups branch on the size and damaged tickets.
 */
public final class WindmillGeoModel extends DefaultedBlockGeoModel<WindmillBlockEntity> {

    /**
     * Size as reported by the block entity; both resource getters branch on it.
     */
    public static final com.geckolib.constant.dataticket.DataTicket<WindmillSize> SIZE =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_size", new TypeToken<>() {});
    /**
     * Damaged flag from the blockstate; false unless the level's state says otherwise.
     */
    public static final com.geckolib.constant.dataticket.DataTicket<Boolean> DAMAGED =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_damaged", new TypeToken<>() {});
    // Horizontal facing read from the blockstate (north if unknown).
    public static final com.geckolib.constant.dataticket.DataTicket<net.minecraft.core.Direction> FACING =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_facing", new TypeToken<>() {});
    // Current RPM of the block entity.
    public static final com.geckolib.constant.dataticket.DataTicket<Integer> RPM =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_rpm", new TypeToken<>() {});
    /**
     * World game time in ticks, or 0 when the block entity has no level.
     */
    public static final com.geckolib.constant.dataticket.DataTicket<Long> GAME_TICK =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_game_tick", new TypeToken<>() {});
    public static final com.geckolib.constant.dataticket.DataTicket<Float> PARTIAL_TICK =
            com.geckolib.constant.dataticket.DataTicket.create(
                    "sylenix_windmill_partial_tick", new TypeToken<>() {});

    /**
     * Full block/ model locations that getModelResource returns directly, in place of the path
     * derived from the base name.
     */
    private static final net.minecraft.resources.Identifier SMALL_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/small_windmill");
    private static final net.minecraft.resources.Identifier MEDIUM_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/medium_windmill");
    private static final net.minecraft.resources.Identifier LARGE_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/large_windmill");
    private static final net.minecraft.resources.Identifier SMALL_DAMAGED_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/small_windmill_damaged");
    private static final net.minecraft.resources.Identifier MEDIUM_DAMAGED_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/medium_windmill_damaged");
    private static final net.minecraft.resources.Identifier LARGE_DAMAGED_MODEL =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "block/large_windmill_damaged");

    // Per-size textures; damaged variants share the texture of their size.
    private static final net.minecraft.resources.Identifier SMALL_TEXTURE =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "textures/block/small_windmill.png");
    private static final net.minecraft.resources.Identifier MEDIUM_TEXTURE =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "textures/block/medium_windmill.png");
    private static final net.minecraft.resources.Identifier LARGE_TEXTURE =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "textures/block/large_windmill.png");

    public WindmillGeoModel() {
        // The base name medium_windmill feeds the defaulted lookups, but the getters below supply
        // the model and texture themselves on each render.
        super(net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "medium_windmill"));
        // Animations come from the shared windmill animation resource.
        withAltAnimations(net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "windmill"));
    }

    @Override
    public void addAdditionalStateData(WindmillBlockEntity be,
                                        @org.jetbrains.annotations.Nullable Object relatedObject,
                                        com.geckolib.renderer.base.GeoRenderState renderState) {
        // Parent data first, then every windmill ticket, all before the resource getters read
        // them.
        super.addAdditionalStateData(be, relatedObject, renderState);
        renderState.addGeckolibData(SIZE, be.getSize());
        renderState.addGeckolibData(DAMAGED, isDamaged(be));
        renderState.addGeckolibData(FACING, facingOf(be));
        renderState.addGeckolibData(RPM, be.currentRpm());
        var level = be.getLevel();
        // A level-less entity records tick 0 rather than leaving the ticket unset.
        renderState.addGeckolibData(GAME_TICK, level != null ? level.getGameTime() : 0L);
    }

    /**
     * Same fallback pattern as the anvil model, except the default is north: no level, or no
     * FACING property, yields NORTH.
     */
    private static net.minecraft.core.Direction facingOf(WindmillBlockEntity be) {
        var level = be.getLevel();
        if (level == null) return net.minecraft.core.Direction.NORTH;
        var here = level.getBlockState(be.getBlockPos());
        if (!here.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)) {
            return net.minecraft.core.Direction.NORTH;
        }
        return here.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
    }

    /**
     * Reads DAMAGED from the level's live block state. No level, or a block without the property,
     * counts as undamaged, which selects the intact model.
     */
    private static boolean isDamaged(WindmillBlockEntity be) {
        var level = be.getLevel();
        if (level == null) return false;
        var here = level.getBlockState(be.getBlockPos());
        if (!here.hasProperty(WindmillBlock.DAMAGED)) return false;
        return here.getValue(WindmillBlock.DAMAGED);
    }

    @Override
    public net.minecraft.resources.Identifier getModelResource(com.geckolib.renderer.base.GeoRenderState renderState) {
        WindmillSize size = renderState.getGeckolibData(SIZE);
        Boolean damaged = renderState.getGeckolibData(DAMAGED);
        // Treats a missing DAMAGED ticket as false, so a null Boolean is never unboxed.
        boolean isDamaged = damaged != null && damaged;
        // Without a SIZE ticket the medium model is used, still honouring the damaged flag; for
        // example, size null with damaged true yields block/medium_windmill_damaged.
        if (size == null) return isDamaged ? MEDIUM_DAMAGED_MODEL : MEDIUM_MODEL;
        // Each size maps to its damaged or intact model; for example, LARGE with damaged false
        // yields block/large_windmill.
        return switch (size) {
            case SMALL  -> isDamaged ? SMALL_DAMAGED_MODEL : SMALL_MODEL;
            case MEDIUM -> isDamaged ? MEDIUM_DAMAGED_MODEL : MEDIUM_MODEL;
            case LARGE  -> isDamaged ? LARGE_DAMAGED_MODEL : LARGE_MODEL;
        };
    }

    @Override
    public net.minecraft.resources.Identifier getTextureResource(com.geckolib.renderer.base.GeoRenderState renderState) {
        WindmillSize size = renderState.getGeckolibData(SIZE);
        // A missing SIZE ticket falls back to the medium texture, matching the model fallback
        // above; the damaged flag plays no part here.
        if (size == null) return MEDIUM_TEXTURE;
        return switch (size) {
            case SMALL  -> SMALL_TEXTURE;
            case MEDIUM -> MEDIUM_TEXTURE;
            case LARGE  -> LARGE_TEXTURE;
        };
    }
}
