// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRendererProvider, written from this project's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

/** Makes an entity renderer from the host's context. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What an entity renderer may use: model layers, the item resolver, the font, skins. */
    class Context {
        private final EntityModelSet modelSet;
        private final ItemModelResolver itemModelResolver;
        private final Font font;
        private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();

        public Context(EntityModelSet modelSet, ItemModelResolver itemModelResolver, Font font) {
            this.modelSet = modelSet;
            this.itemModelResolver = itemModelResolver;
            this.font = font;
        }

        /** Host constructor: a context over the mod's registered layer definitions. */
        public Context() {
            this(new EntityModelSet(), new ItemModelResolver(), new Font());
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public Font getFont() {
            return font;
        }

        public PlayerSkinRenderCache getPlayerSkinRenderCache() {
            return playerSkinRenderCache;
        }
    }
}
