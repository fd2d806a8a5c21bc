// Stand-in for the host's net.minecraft.client.renderer.entity.HorseRenderer, written from this project's calls.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;

/** The vanilla horse renderer (its model is a plain part tree here). */
public class HorseRenderer extends MobRenderer<Horse, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/horse/horse_brown.png");

    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>(new ModelPart(List.of(), new java.util.LinkedHashMap<>(Map.of()))) {
        }, 1.1F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        // Every horse gets the brown texture here, whatever its coat; Minecraft picks the texture
        // from the horse's variant.
        return TEXTURE;
    }
}
