package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.jetbrains.annotations.Nullable;

/**
 * GeckoLib renderer for {@link CargoCarEntity}. Reads the installed cargo
 * module's type from the entity's module stack and hides the
 * per-{@link CargoModuleType} bones each frame so only the matching
 * module's mesh draws.
 *
 * <p>The model carries five mutually-exclusive module bones
 * ({@code inventory_body} / {@code tank_dome} / {@code hopper_slope} /
 * {@code flat_deck} / {@code passenger_body}). The module type is stored
 * via {@link GeoRenderState#addGeckolibData} at extract time and read back
 * at render time; a skip-render flag is applied to every module bone except
 * the one mapping to the current type. An empty slot
 * ({@link CargoCarEntity#cargoModule()} is empty) skips every module bone.
 */
public final class CargoCarRenderer<R extends EntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<CargoCarEntity, R> {

    /**
     * Module bones that are mutually exclusive — every one except the
     * active module's bone is hidden each frame.
     */
    private static final String[] MODULE_BONES = {
        "inventory_body",
        "tank_dome",
        "hopper_slope",
        "flat_deck",
        "passenger_body"
    };

    public CargoCarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CargoCarGeoModel());
        this.shadowRadius = 0.8f;
    }

    @Override
    public void extractRenderState(CargoCarEntity entity, R renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);

        // A null type means no module. A non-empty stack that lacks the CARGO_MODULE_TYPE
        // component can also yield null here.
        CargoModuleType moduleType = entity.cargoModule().isEmpty()
                ? null
                : entity.cargoModule().get(PlatformDataComponents.CARGO_MODULE_TYPE.get());
        // The ticket is only written when a type exists. With no ticket, the render side reads
        // null and hides every module bone.
        if (moduleType != null) {
            renderState.addGeckolibData(CargoCarGeoModel.MODULE_TYPE_TICKET, moduleType);
        }
    }

    public void adjustModelBonesForRender(RenderPassInfo<R> info, BoneSnapshots snapshots) {
        @Nullable CargoModuleType active = info.renderState().getGeckolibData(CargoCarGeoModel.MODULE_TYPE_TICKET);
        // Null maps to a null bone name, which equals no entry, so every module bone gets hidden.
        @Nullable String activeBone = CargoCarGeoModel.boneForModule(active);
        for (String bone : MODULE_BONES) {
            // Names in MODULE_BONES must match boneForModule exactly. A mismatch hides the active
            // module's mesh as well.
            if (!bone.equals(activeBone)) {
                // ifPresent tolerates bones missing from the model. Skipping children also hides
                // anything nested under a module bone.
                snapshots.ifPresent(bone,
                        b -> b.skipRender(true).skipChildrenRender(true));
            }
        }
    }
}
