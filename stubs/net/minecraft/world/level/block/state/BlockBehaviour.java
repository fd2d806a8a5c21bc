// Stand-in for the host's net.minecraft.world.level.block.state.BlockBehaviour, written from this project's calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The overridable behaviour of a block. Every hook has a plain default; the world calls them
 * through the state (BlockStateBase) so the state's block decides.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final boolean isRandomlyTicking;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.isRandomlyTicking = properties.isRandomlyTicking;
    }

    /** The codec that rebuilds this block; none here (Block gives its simple codec). */
    protected MapCodec<? extends Block> codec() {
        return null;
    }

    public Properties properties() {
        return properties;
    }

    /** The "properties" field of a block codec. Block properties are not serialized: they decode to defaults. */
    public static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() {
        return Properties.CODEC.fieldOf("properties").forGetter(BlockBehaviour::properties);
    }

    /** A codec for a block built from its Properties alone. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(BlockBehaviour.<B>propertiesCodec()).apply(i, factory));
    }

    // ---- hooks (plain defaults) ----

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation,
                                   boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return isRandomlyTicking;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    /** Whether placing with the context may replace this state (replaceable blocks, unless it is the same block). */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty()
                || context.getItemInHand().getItem() != state.getBlock().asItem());
    }

    /** Whether the state can stay at the position; the plain default is always. */
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /**
     * What breaking the block drops. No loot tables are evaluated by the stand-in: a block drops its
     * own item, unless its properties say noLootTable.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        List<ItemStack> out = new ArrayList<>();
        if (properties.drops && !state.isAir()) {
            Item item = state.getBlock().asItem();
            if (item != null && item != Items.AIR) {
                out.add(new ItemStack(item));
            }
        }
        return out;
    }

    /** Tests a block state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** Tests a block state at a position against an argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    /** A block's settings, chained at registration. */
    public static class Properties {
        public static final Codec<Properties> CODEC = Codec.<Properties>unit(Properties::of);

        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float speedFactor = 1.0f;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOn;
        boolean forceSolidOff;
        boolean replaceable;
        boolean drops = true;
        PushReaction pushReaction = PushReaction.NORMAL;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        StatePredicate isSuffocating;
        StatePredicate isViewBlocking;
        /**
         * Every state allows spawns by default in this stub, unlike the game, whose default asks
         * for a sturdy top face and a light emission below 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;
        ResourceKey<Block> id;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** Host: the registry key of the block being built (the registrar sets it before construction). */
        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        /** Host: the map colour set by mapColor(...). */
        public MapColor mapColorValue() {
            return mapColor;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /** A map colour that depends on the state (kept; maps are not drawn here). */
        public Properties mapColor(java.util.function.Function<BlockState, MapColor> mapColor) {
            this.mapColorByState = mapColor;
            return this;
        }

        java.util.function.Function<BlockState, MapColor> mapColorByState;

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties speedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0f, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0f);
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties noLootTable() {
            this.drops = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }
    }

    /** What every block state answers, mostly by asking its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, java.util.Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected BlockState asState() {
            return (BlockState) this;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return owner.builtInRegistryHolder().is(tag);
        }

        public boolean is(Holder<Block> holder) {
            return holder.value() == owner;
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public boolean liquid() {
            return owner.properties.liquid;
        }

        public boolean ignitedByLava() {
            return owner.properties.ignitedByLava;
        }

        public boolean canBeReplaced() {
            return owner.canBeReplaced(asState());
        }

        public boolean canBeReplaced(BlockPlaceContext context) {
            return owner.canBeReplaced(asState(), context);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties.requiresCorrectToolForDrops;
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public int getLightEmission() {
            return owner.properties.lightEmission.applyAsInt(asState());
        }

        public NoteBlockInstrument instrument() {
            return owner.properties.instrument;
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(asState());
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(asState(), level, pos, direction);
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public BlockState rotate(Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public BlockState rotate(net.minecraft.world.level.LevelAccessor level, BlockPos pos, Rotation rotation) {
            return rotate(rotation);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        /** Whether the collision shape is the whole cube. */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            // Decided by bounds in isFull, so any shape whose box spans 0 to 1 on all three axes
            // counts as full even with gaps, unlike the game, which compares the shape with the
            // whole cube.
            return isFull(getCollisionShape(level, pos));
        }

        public boolean blocksMotion() {
            // Worked out here from collision, air and liquid, unlike the game's version, which
            // rests on the state's solidity and also gives false for cobweb and bamboo sapling.
            return owner.hasCollision && !isAir() && !liquid();
        }

        /** Sturdy when the collision shape fills the whole face of the cube. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            // Only the bounding box of the collision shape is checked, unlike the game, which
            // tests that the support shape covers the face exactly, so a shape with holes inside
            // full bounds counts as sturdy here. A bottom slab spanning 0 to 0.5 in Y passes DOWN
            // (minY 0, full X and Z) but fails UP, since maxY 0.5 is below 1 - 1e-6.
            VoxelShape shape = getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                return false;
            }
            AABB b = shape.bounds();
            double eps = 1.0e-6;
            return switch (face) {
                case DOWN -> b.minY <= eps && b.minX <= eps && b.minZ <= eps && b.maxX >= 1 - eps && b.maxZ >= 1 - eps;
                case UP -> b.maxY >= 1 - eps && b.minX <= eps && b.minZ <= eps && b.maxX >= 1 - eps && b.maxZ >= 1 - eps;
                case NORTH -> b.minZ <= eps && b.minX <= eps && b.minY <= eps && b.maxX >= 1 - eps && b.maxY >= 1 - eps;
                case SOUTH -> b.maxZ >= 1 - eps && b.minX <= eps && b.minY <= eps && b.maxX >= 1 - eps && b.maxY >= 1 - eps;
                case WEST -> b.minX <= eps && b.minY <= eps && b.minZ <= eps && b.maxY >= 1 - eps && b.maxZ >= 1 - eps;
                case EAST -> b.maxX >= 1 - eps && b.minY <= eps && b.minZ <= eps && b.maxY >= 1 - eps && b.maxZ >= 1 - eps;
            };
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties.isSuffocating;
            return p != null ? p.test(asState(), level, pos) : blocksMotion() && isCollisionShapeFullBlock(level, pos);
        }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties.isViewBlocking;
            // When no view-blocking predicate is set, a custom isSuffocating predicate also
            // decides view blocking here, unlike the game, whose view-blocking default stays the
            // plain full-cube test.
            return p != null ? p.test(asState(), level, pos) : isSuffocating(level, pos);
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            return owner.properties.isValidSpawn.test(asState(), level, pos, type);
        }

        // ---- host entry points: the world calls the block's hooks through these ----

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, Orientation orientation,
                                          boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public List<ItemStack> getDrops(LootParams.Builder builder) {
            return owner.getDrops(asState(), builder);
        }

        static boolean isFull(VoxelShape shape) {
            if (shape.isEmpty()) {
                return false;
            }
            AABB b = shape.bounds();
            double eps = 1.0e-6;
            return b.minX <= eps && b.minY <= eps && b.minZ <= eps && b.maxX >= 1 - eps && b.maxY >= 1 - eps && b.maxZ >= 1 - eps;
        }
    }
}
