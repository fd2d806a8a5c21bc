// Stand-in for the host's net.minecraft.world.level.block.Blocks, written from this project's calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * The host's own blocks the project names. {@link #VANILLA} maps each to its path under the
 * "minecraft" namespace; {@link #bootstrap()} registers them in BuiltInRegistries.BLOCK.
 */
public final class Blocks {
    /** Path under "minecraft" to block, in registration order (AIR first). */
    public static final Map<String, Block> VANILLA = new LinkedHashMap<>();

    public static final Block AIR = register("air", new Air(BlockBehaviour.Properties.of().replaceable().noCollision()
            .noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
            .requiresCorrectToolForDrops().strength(1.5f, 6.0f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0f, 6.0f)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.5f, 6.0f).sound(SoundType.DEEPSLATE)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block FARMLAND = register("farmland", new FarmlandBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT).randomTicks().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS)
            .pushReaction(PushReaction.DESTROY)));
    public static final Block LADDER = register("ladder", new LadderBlock(BlockBehaviour.Properties.of()
            .forceSolidOff().strength(0.4f).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of()
            .mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0f).pushReaction(PushReaction.DESTROY)
            .noLootTable().liquid()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of()
            .mapColor(MapColor.FIRE).replaceable().noCollision().randomTicks().strength(100.0f).lightLevel(s -> 15)
            .pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().replaceable()
            .strength(-1.0f, 3600000.8f).noLootTable().noOcclusion().noCollision()
            .lightLevel(s -> s.getValue(LightBlock.LEVEL))));
    /**
     * A plain Block here, unlike the game's torch class, so it keeps no support check and stays in
     * place when the block under it is removed.
     */
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollision()
            .instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block CAMPFIRE = register("campfire", new Campfire(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 15 : 0)));
    public static final Block CHEST = register("chest", new Chest(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
            .strength(2.5f).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block FURNACE = register("furnace", new Furnace(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5f)
            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)));
    public static final Block HOPPER = register("hopper", new Hopper(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0f, 4.8f).sound(SoundType.METAL)
            .noOcclusion()));
    // An oak sapling (the #minecraft:saplings tag holds it); its grower names no feature, so it stays a sapling.
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(
            new net.minecraft.world.level.block.grower.TreeGrower("oak", java.util.Optional.empty(),
                    java.util.Optional.empty(), java.util.Optional.empty()),
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak()
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    // A bed and a door as one plain block each (the #minecraft:beds and #minecraft:doors tags hold them).
    public static final Block WHITE_BED = register("white_bed", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOL).strength(0.2f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(3.0f).sound(SoundType.WOOD).noOcclusion()));

    private Blocks() {
    }

    /** Keeps the block under minecraft:path and registers it in BuiltInRegistries.BLOCK (unless frozen). */
    private static Block register(String path, Block block) {
        VANILLA.put(path, block);
        registerIn(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), block);
        return block;
    }

    /** Host: registers a host entry if the id is free and the registry still takes entries. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void registerIn(Registry<T> registry, Identifier id, T value) {
        MappedRegistry<T> mapped = (MappedRegistry<T>) (Registry) registry;
        // Unlike the game's registry, which throws when it is frozen or the id is already taken,
        // this skips the entry and gives no error, so a late or repeated registration is lost
        // without notice.
        if (!mapped.isFrozen() && !mapped.containsKey(id)) {
            mapped.register(id, value);
        }
    }

    /**
     * Host: makes sure the host's blocks (minecraft:air, ...) are in BuiltInRegistries.BLOCK and the
     * host block entity types (chest, furnace, hopper) in BLOCK_ENTITY_TYPE. Both register when
     * their classes load; the launcher calls this before the mod's RegisterEvent for blocks.
     */
    public static void bootstrap() {
        BlockEntityType.VANILLA.size();
    }

    /** Air: nothing there. */
    private static final class Air extends Block {
        Air(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.INVISIBLE;
        }

        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
                BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return Shapes.empty();
        }
    }

    /** A campfire: lit or not, facing a horizontal direction. */
    private static final class Campfire extends Block {
        Campfire(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, true)
                    .setValue(HorizontalDirectionalBlock.FACING, net.minecraft.core.Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Only LIT and FACING are declared; the game's campfire also carries signal-fire and
            // waterlogged properties, so states using them cannot be built here.
            builder.add(BlockStateProperties.LIT, HorizontalDirectionalBlock.FACING);
        }
    }

    /** A single chest holding 27 slots. */
    private static final class Chest extends HorizontalDirectionalBlock implements EntityBlock {
        Chest(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Only FACING is declared; the game's chest also has a chest-type (single, left,
            // right) and a waterlogged property, so chests never pair into double chests here.
            builder.add(FACING);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ChestBlockEntity(pos, state);
        }
    }

    /** A furnace (holds items; no smelting is simulated). */
    private static final class Furnace extends HorizontalDirectionalBlock implements EntityBlock {
        Furnace(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH)
                    .setValue(BlockStateProperties.LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, BlockStateProperties.LIT);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new FurnaceBlockEntity(pos, state);
        }
    }

    /** A hopper moving items down into the container below it. */
    private static final class Hopper extends Block implements EntityBlock {
        /**
         * No properties are declared, unlike the game's hopper with its facing and enabled states,
         * so a hopper here can neither point sideways nor be turned off by redstone.
         */
        Hopper(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new HopperBlockEntity(pos, state);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            if (level.isClientSide() || type != BlockEntityType.HOPPER) {
                return null;
            }
            return (BlockEntityTicker<T>) (BlockEntityTicker<HopperBlockEntity>) HopperBlockEntity::pushItemsTick;
        }
    }
}
