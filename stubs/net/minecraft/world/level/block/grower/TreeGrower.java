// Stand-in for the host's net.minecraft.world.level.block.grower.TreeGrower, written from this project's calls.
package net.minecraft.world.level.block.grower;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Names the configured features a sapling grows into. growTree reads the tree's configured feature
 * from data (data/<ns>/worldgen/configured_feature/<path>.json) and places a minecraft:tree
 * plainly: a straight trunk of its height and foliage around the top.
 */
public final class TreeGrower {
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    public String name() {
        return name;
    }

    public Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree() {
        return tree;
    }

    /** Grows the tree in place of the sapling; false (the sapling stays) without a feature or room. */
    public boolean growTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        JsonObject config = tree.map(key -> feature(level, key.identifier())).orElse(null);
        if (config == null) {
            return false;
        }
        BlockState trunk = stateOf(config, "trunk_provider");
        BlockState foliage = stateOf(config, "foliage_provider");
        JsonObject trunkPlacer = config.getAsJsonObject("trunk_placer");
        int height = trunkPlacer.get("base_height").getAsInt()
                + random.nextInt(trunkPlacer.get("height_rand_a").getAsInt() + 1)
                + random.nextInt(trunkPlacer.get("height_rand_b").getAsInt() + 1);
        JsonObject foliagePlacer = config.getAsJsonObject("foliage_placer");
        int radius = foliagePlacer.get("radius").getAsInt();
        int foliageHeight = foliagePlacer.get("height").getAsInt();
        for (int y = 1; y <= height; y++) {
            if (!level.getBlockState(pos.above(y)).isAir()) {
                return false;
            }
        }
        for (int y = 0; y < height; y++) {
            level.setBlock(pos.above(y), trunk, Block.UPDATE_ALL);
        }
        // Foliage: the layers around the trunk's top and one above it, narrower at the very top.
        BlockPos top = pos.above(height);
        for (int dy = -foliageHeight + 1; dy <= 0; dy++) {
            int r = dy == 0 ? radius - 1 : radius;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos at = top.offset(dx, dy, dz);
                    if ((r > 0 && Math.abs(dx) == r && Math.abs(dz) == r) || !level.getBlockState(at).isAir()) {
                        continue;
                    }
                    // Leaves know their steps to the trunk, as the game's tree placement works them out.
                    int steps = Math.abs(dx) + Math.abs(dz) + (dy == 0 ? 1 : 0);
                    level.setBlock(at, foliage.hasProperty(LeavesBlock.DISTANCE)
                            ? foliage.setValue(LeavesBlock.DISTANCE, Math.min(LeavesBlock.DECAY_DISTANCE, steps))
                            : foliage, Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }

    /** The "config" of a minecraft:tree configured feature, or null. */
    private static JsonObject feature(ServerLevel level, Identifier id) {
        Optional<Resource> file = level.getServer().getResourceManager().getResource(Identifier.fromNamespaceAndPath(
                id.getNamespace(), "worldgen/configured_feature/" + id.getPath() + ".json"));
        if (file.isEmpty()) {
            return null;
        }
        try (Reader reader = file.get().openAsReader()) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return json.get("type").getAsString().equals("minecraft:tree") ? json.getAsJsonObject("config") : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static BlockState stateOf(JsonObject config, String provider) {
        return BlockState.CODEC.parse(JsonOps.INSTANCE, config.getAsJsonObject(provider).get("state")).getOrThrow();
    }

    @Override
    public String toString() {
        return "TreeGrower{" + name + "}";
    }
}
