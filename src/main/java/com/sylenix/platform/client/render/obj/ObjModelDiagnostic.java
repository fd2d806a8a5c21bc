/*
 * Writes a report to the log for eight of the standalone OBJ models once baking has finished.
 * onBakingCompleted gets the client ModelManager and calls inspect once for each key in KEYS.
 * inspect looks up the baked part and passes every face list and the unculled list through walk,
 * which adds to a shared counter and sprite set. It then logs the details of one sample quad.
 * Nothing is kept between runs, and the models are only read, never changed.
 */
package com.sylenix.platform.client.render.obj;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.joml.Vector3fc;
import org.slf4j.Logger;

/**
 * Diagnostic run after model baking that reports, for a set of
 * standalone OBJ models, (a) whether each resolved to a non-null
 * {@link BlockStateModelPart}, (b) its quad count and the set of atlas
 * sprites its quads reference, and (c) the sprite, vertex and material
 * details of a sample quad.
 *
 * <p>Logs under {@link #LOG}; a missing model is logged at ERROR,
 * everything else at INFO.
 */
public final class ObjModelDiagnostic {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Holds only eight of the keys that ObjModelKeys defines, so only those eight are checked and
     * counted in the opening log line.
     */
    private static final StandaloneModelKey<BlockStateModelPart>[] KEYS = keysToInspect();

    /**
     * Java cannot create a generic array, so a raw StandaloneModelKey array is built and returned
     * as the typed one, which needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static StandaloneModelKey<BlockStateModelPart>[] keysToInspect() {
        return new StandaloneModelKey[]{
                ObjModelKeys.MILLSTONE_RUNNER,
                ObjModelKeys.EDGE_RUNNER_WHEEL,
                ObjModelKeys.SMALL_WATER_WHEEL,
                ObjModelKeys.MEDIUM_WATER_WHEEL,
                ObjModelKeys.LARGE_WATER_WHEEL,
                ObjModelKeys.SMALL_WINDMILL_ROTOR,
                ObjModelKeys.MEDIUM_WINDMILL_ROTOR,
                ObjModelKeys.LARGE_WINDMILL_ROTOR
        };
    }

    private ObjModelDiagnostic() {}

    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        // Models are read from the client singleton's ModelManager. The event object itself is
        // never used.
        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        LOG.info("[Sylenix OBJ diagnostic] inspecting {} standalone OBJ models", KEYS.length);
        for (StandaloneModelKey<BlockStateModelPart> key : KEYS) {
            inspect(modelManager, key);
        }
    }

    private static void inspect(ModelManager modelManager, StandaloneModelKey<BlockStateModelPart> key) {
        BlockStateModelPart part = modelManager.getStandaloneModel(key);
        String keyName = key.toString();
        // A null part means the key produced no baked model, so there are no quads to walk and the
        // method stops after logging the error.
        if (part == null) {
            LOG.error("[Sylenix OBJ diagnostic] {} -> NULL (not baked)", keyName);
            return;
        }
        Set<String> uniqueSprites = new HashSet<>();
        // A one-element array lets walk add to a count that this method can read afterwards, since
        // an int argument is passed by value.
        int[] quadCount = {0};
        for (Direction d : Direction.values()) {
            walk(part.getQuads(d), uniqueSprites, quadCount);
        }
        // The null direction holds the unculled quads. Adding it after the six faces means every
        // quad list of the part is counted.
        walk(part.getQuads(null), uniqueSprites, quadCount);
        LOG.info("[Sylenix OBJ diagnostic] {} -> {} quads, {} unique sprite(s)",
                keyName, quadCount[0], uniqueSprites.size());
        for (String s : uniqueSprites) {
            LOG.info("  sprite: {}", s);
        }
        // Spot-check the first quad's UVs + sprite UV bounds, taking the
        // unculled quads first and falling back to the first non-empty face.
        List<BakedQuad> sample = part.getQuads(null);
        // If the part has no unculled quads, the sample comes from the first face, in Direction
        // order, that has any. If every list is empty, nothing is logged.
        if (sample.isEmpty()) {
            for (Direction d : Direction.values()) {
                List<BakedQuad> quads = part.getQuads(d);
                if (!quads.isEmpty()) { sample = quads; break; }
            }
        }
        if (!sample.isEmpty()) {
            BakedQuad quad = sample.getFirst();
            TextureAtlasSprite s = quad.materialInfo().sprite();
            LOG.info("  first-quad sprite contents={} u={}..{} v={}..{} ({}x{} sprite, atlas={})",
                    s.contents().name(),
                    s.getU0(), s.getU1(),
                    s.getV0(), s.getV1(),
                    s.contents().width(), s.contents().height(),
                    s.atlasLocation());
            // Reads vertices 0 to 3, so it relies on each baked quad having exactly four vertices.
            for (int v = 0; v < 4; v++) {
                Vector3fc pos = quad.position(v);
                long packed = quad.packedUV(v);
                // The packed long keeps U's float bits in its high 32 bits and V's in its low 32.
                // Shifting right by 32 and casting gives U, and the plain int cast keeps only the
                // low bits, which gives V.
                float u = Float.intBitsToFloat((int) (packed >> 32));
                float vCoord = Float.intBitsToFloat((int) packed);
                LOG.info("    v{} pos=({}, {}, {}) uv=({}, {})",
                        v, pos.x(), pos.y(), pos.z(), u, vCoord);
            }
            LOG.info("  first-quad direction={} layer={} tintIndex={} shade={} lightEmission={}",
                    quad.direction(),
                    quad.materialInfo().layer(),
                    quad.materialInfo().tintIndex(),
                    quad.materialInfo().shade(),
                    quad.materialInfo().lightEmission());
        }
    }

    private static void walk(List<BakedQuad> quads, Set<String> sprites, int[] count) {
        // A null list is skipped without counting anything.
        if (quads == null) return;
        for (BakedQuad quad : quads) {
            count[0]++;
            TextureAtlasSprite s = quad.materialInfo().sprite();
            // The set key joins the sprite name and the atlas location, so the same sprite used on
            // several quads counts only once.
            sprites.add(s.contents().name() + " on " + s.atlasLocation());
        }
    }
}
