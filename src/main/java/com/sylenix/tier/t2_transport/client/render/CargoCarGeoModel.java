package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * GeckoLib model resolver for {@link CargoCarEntity}. Points at the shared
 * chassis mesh + animation clips; the per-{@link CargoModuleType} bone
 * mapping is factored out into {@link #boneForModule} so the renderer can
 * drive bone visibility without duplicating it.
 */
public final class CargoCarGeoModel extends DefaultedEntityGeoModel<CargoCarEntity> {

    /**
     * DataTicket carrying the cargo car's installed module across the
     * extract-render-state boundary. Set by {@link CargoCarRenderer}'s
     * {@code extractRenderState} override when a module is installed; read by
     * {@link CargoCarRenderer#adjustModelBonesForRender} so bone visibility
     * follows the currently-installed module.
     */
    public static final DataTicket<CargoModuleType> MODULE_TYPE_TICKET =
            DataTicket.create("sylenix_cargo_module_type", CargoModuleType.class);

    public CargoCarGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "cargo_car"));
    }

    /**
     * The model path is fixed and ignores the render state, so every module variant shares one
     * chassis mesh. Modules differ only by which bones stay visible.
     */
    public Identifier getModelResource(GeoRenderState geoRenderState) {
        return Identifier.fromNamespaceAndPath("sylenix", "entity/cargo_car");
    }

    /**
     * Every module type uses the one frame texture; no per-module texture switch exists here.
     */
    public Identifier getTextureResource(GeoRenderState geoRenderState) {
        return Identifier.fromNamespaceAndPath("sylenix", "textures/entity/cargo_car_frame.png");
    }

    @Override
    public Identifier getAnimationResource(CargoCarEntity animatable) {
        // The animation path is the same id as the model and does not depend on entity state.
        return Identifier.fromNamespaceAndPath("sylenix", "entity/cargo_car");
    }

    /**
     * Maps a {@link CargoModuleType} onto its model bone name.
     * Returns {@code null} for an empty slot (no module installed); the
     * renderer then hides every module bone.
     *
     * <p>Module bones are mutually exclusive — only the matching bone is
     * visible at a time.
     */
    @Nullable
    public static String boneForModule(@Nullable CargoModuleType type) {
        if (type == null) return null;
        // This switch expression has no default, so adding a CargoModuleType constant fails to
        // compile until it gets a bone here. CargoCarRenderer.MODULE_BONES has to be updated by
        // hand to match.
        return switch (type) {
            case INVENTORY  -> "inventory_body";
            case TANK       -> "tank_dome";
            case HOPPER     -> "hopper_slope";
            case FLAT_BLOCK -> "flat_deck";
            case PASSENGER  -> "passenger_body";
        };
    }
}
