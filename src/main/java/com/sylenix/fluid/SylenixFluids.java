/*
 * Registers seventeen fluids and what goes with them: a FluidType, a source and a flowing fluid
 * for each, a liquid block and a bucket item for most, and client render models for all of them.
 * Every field initialiser hands a supplier to PlatformRegistries. When a registry fires, the
 * supplier builds its object, and the per-fluid Properties helpers tie the type, source, flowing,
 * bucket and block holders together. Entries are queued only once this class initialises, and any
 * static call such as touch() triggers that. touch() also records one float per listed fluid id in
 * FluidProperties. bootstrapClient subscribes registerClientFluidModels, which pairs a still
 * texture and a flow texture with each source/flowing pair.
 */
package com.sylenix.fluid;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Holds every Sylenix fluid type, source and flowing fluid, liquid block and bucket item, plus
 * the client model wiring. Each field is a deferred holder, so its supplier runs only when the
 * platform registries fire. That is why a fluid's properties can name its own source, flowing,
 * bucket and block holders before any of them exist.
 */
public final class SylenixFluids {

    /**
     * Holds only static registrations and is never instantiated.
     */
    private SylenixFluids() {}

    /**
     * Texture ids read only by registerClientFluidModels. Coal tar, steam and air sit directly
     * under block/, while every later fluid's textures sit under block/fluid/. The sprites must
     * exist at exactly these paths, or the models built from them render with missing textures.
     */
    private static final Identifier COAL_TAR_STILL_TEX = Identifier.parse("sylenix:block/coal_tar_still");
    private static final Identifier COAL_TAR_FLOW_TEX  = Identifier.parse("sylenix:block/coal_tar_flow");
    private static final Identifier STEAM_STILL_TEX    = Identifier.parse("sylenix:block/steam_still");
    private static final Identifier STEAM_FLOW_TEX     = Identifier.parse("sylenix:block/steam_flow");
    private static final Identifier AIR_STILL_TEX      = Identifier.parse("sylenix:block/air_still");
    private static final Identifier AIR_FLOW_TEX       = Identifier.parse("sylenix:block/air_flow");

    // ---- Coal Tar ----
    public static final DeferredHolder<FluidType, FluidType> COAL_TAR_TYPE =
            PlatformRegistries.FLUID_TYPES.register("coal_tar", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.coal_tar")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1100).viscosity(3000).temperature(300)));

    /**
     * coalTarProperties() runs inside the supplier, so it is evaluated at fluid registration time
     * and not when the class loads. It receives holders rather than resolved fluids, so it can
     * name COAL_TAR_FLOWING even though that entry is registered after this one.
     */
    public static final DeferredHolder<Fluid, CoalTarFluid.Source> COAL_TAR_SOURCE =
            PlatformRegistries.FLUIDS.register("coal_tar",
                    () -> new CoalTarFluid.Source(coalTarProperties()));

    /**
     * Builds a second, separate Properties object through another call to coalTarProperties().
     * Both calls name the same type, source and flowing holders, so the source and the flowing
     * fluid always agree on which pair they form.
     */
    public static final DeferredHolder<Fluid, CoalTarFluid.Flowing> COAL_TAR_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_coal_tar",
                    () -> new CoalTarFluid.Flowing(coalTarProperties()));

    /**
     * The block factory calls COAL_TAR_SOURCE.get(), so the source fluid must already be bound
     * when blocks are built. The second supplier supplies the shared liquid-block behaviour with a
     * black map colour.
     */
    public static final DeferredBlock<LiquidBlock> COAL_TAR_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("coal_tar",
                    props -> new LiquidBlock(COAL_TAR_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BLACK));

    /**
     * Bucket holding the coal tar source. stacksTo(1) keeps filled buckets unstackable, and
     * craftRemainder(Items.BUCKET) leaves an empty bucket behind when a filled one is used in
     * crafting.
     */
    public static final DeferredItem<BucketItem> COAL_TAR_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("coal_tar_bucket",
                    props -> new BucketItem(COAL_TAR_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Shared spread settings for coal tar, also repeated by every other fluid here.
     * slopeFindDistance(2) limits how far flowing coal tar looks sideways for a downward drop.
     * levelDecreasePerBlock(2) costs two levels per horizontal step: from a source at 8,
     * neighbours get 6, then 4, then 2, and the next block gets 2 − 2 = 0, so on flat ground it
     * reaches three blocks out.
     */
    private static BaseFlowingFluid.Properties coalTarProperties() {
        // The type, source and flowing holders are passed unresolved and looked up later by
        // BaseFlowingFluid. That is what lets this run while the flowing holder is still unbound.
        // The bucket and block holders are linked the same way, so picking up or placing this
        // fluid resolves to COAL_TAR_BUCKET and COAL_TAR_LIQUID_BLOCK.
        return new BaseFlowingFluid.Properties(COAL_TAR_TYPE, COAL_TAR_SOURCE, COAL_TAR_FLOWING)
                .bucket(COAL_TAR_BUCKET)
                .block(COAL_TAR_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    // ---- Steam ----
    public static final DeferredHolder<FluidType, FluidType> STEAM_TYPE =
            PlatformRegistries.FLUID_TYPES.register("steam", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.steam")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(600).viscosity(100).temperature(380)
                    .lightLevel(2)));

    /**
     * Steam's type is the only one here with a light level (2), and its density of 600 is the
     * lowest of any fluid except air. The source and flowing variants come from SteamFluid, built
     * from steamProperties().
     */
    public static final DeferredHolder<Fluid, SteamFluid.Source> STEAM_SOURCE =
            PlatformRegistries.FLUIDS.register("steam",
                    () -> new SteamFluid.Source(steamProperties()));

    /**
     * Gets its own Properties instance from steamProperties(), pointing at the same three steam
     * holders as the source.
     */
    public static final DeferredHolder<Fluid, SteamFluid.Flowing> STEAM_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_steam",
                    () -> new SteamFluid.Flowing(steamProperties()));

    /**
     * Steam has a bucket item like the liquids, with the same single-stack, empty-bucket-remainder
     * settings.
     */
    public static final DeferredItem<BucketItem> STEAM_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("steam_bucket",
                    props -> new BucketItem(STEAM_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Unlike coal tar and the later liquids, steam's Properties names a bucket but no block, and
     * no steam LiquidBlock is registered in this class.
     */
    private static BaseFlowingFluid.Properties steamProperties() {
        // Uses the same spread settings as coal tar: each horizontal step loses two levels, and
        // flowing steam searches two blocks for a drop.
        return new BaseFlowingFluid.Properties(STEAM_TYPE, STEAM_SOURCE, STEAM_FLOWING)
                .bucket(STEAM_BUCKET)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    // ---- Air ----
    public static final DeferredHolder<FluidType, FluidType> AIR_TYPE =
            PlatformRegistries.FLUID_TYPES.register("air", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.air")
                    .canSwim(false).canDrown(false)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1).viscosity(50).temperature(293)));

    /**
     * AIR_TYPE is the only type with canDrown(false), and its density of 1 is the lowest here. Its
     * source and flowing variants come from AirFluid.
     */
    public static final DeferredHolder<Fluid, AirFluid.Source> AIR_SOURCE =
            PlatformRegistries.FLUIDS.register("air",
                    () -> new AirFluid.Source(airProperties()));

    /**
     * Built from a separate airProperties() call, like every other flowing fluid in this class.
     */
    public static final DeferredHolder<Fluid, AirFluid.Flowing> AIR_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_air",
                    () -> new AirFluid.Flowing(airProperties()));

    /**
     * Air registers no bucket item and no block of its own. Its bucket supplier returns the
     * vanilla empty bucket, and no block() link is set.
     */
    private static BaseFlowingFluid.Properties airProperties() {
        // Like every Properties helper here, this links the three holders of its own fluid only. A
        // mismatch, such as a source holder from another fluid, would pair fluids across types.
        return new BaseFlowingFluid.Properties(AIR_TYPE, AIR_SOURCE, AIR_FLOWING)
                .bucket(() -> Items.BUCKET)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * From here on each fluid's still and flow textures sit under block/fluid/ and are used in the
     * same way by registerClientFluidModels.
     */
    private static final Identifier POTASH_LYE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/potash_lye_still");
    private static final Identifier POTASH_LYE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/potash_lye_flow");
    private static final Identifier SODA_LYE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/soda_lye_still");
    private static final Identifier SODA_LYE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/soda_lye_flow");
    private static final Identifier SULFURIC_ACID_CRUDE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/sulfuric_acid_crude_still");
    private static final Identifier SULFURIC_ACID_CRUDE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/sulfuric_acid_crude_flow");
    private static final Identifier CALCIUM_HYDROXIDE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/calcium_hydroxide_still");
    private static final Identifier CALCIUM_HYDROXIDE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/calcium_hydroxide_flow");
    private static final Identifier GLYCEROL_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/glycerol_still");
    private static final Identifier GLYCEROL_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/glycerol_flow");

    /**
     * First of five reagent types: potash lye, soda lye, crude sulfuric acid, calcium hydroxide
     * and glycerol. All five share temperature 293 and the same flags, and differ only in density
     * and viscosity (here 1100 and 1500).
     */
    public static final DeferredHolder<FluidType, FluidType> POTASH_LYE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("potash_lye", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.potash_lye")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1100).viscosity(1500).temperature(293)));

    /**
     * All five reagents share LiquidReagentFluid's Source and Flowing classes. What keeps them
     * apart is the Properties object each receives, which names that fluid's own holders.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Source> POTASH_LYE_SOURCE =
            PlatformRegistries.FLUIDS.register("potash_lye",
                    () -> new LiquidReagentFluid.Source(potashLyeProperties()));

    /**
     * The flowing variant of potash lye, sharing the reagent Flowing class with the other four
     * reagents.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Flowing> POTASH_LYE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_potash_lye",
                    () -> new LiquidReagentFluid.Flowing(potashLyeProperties()));

    /**
     * Brown on maps, a colour also given to creosote and mash.
     */
    public static final DeferredBlock<LiquidBlock> POTASH_LYE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("potash_lye",
                    props -> new LiquidBlock(POTASH_LYE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BROWN));

    /**
     * Registered as potash_lye_bucket, holding the potash lye source, one per stack.
     */
    public static final DeferredItem<BucketItem> POTASH_LYE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("potash_lye_bucket",
                    props -> new BucketItem(POTASH_LYE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Same shape as coalTarProperties(): it links type, source, flowing, bucket and block, and
     * loses two levels per block as it spreads.
     */
    private static BaseFlowingFluid.Properties potashLyeProperties() {
        return new BaseFlowingFluid.Properties(POTASH_LYE_TYPE, POTASH_LYE_SOURCE, POTASH_LYE_FLOWING)
                .bucket(POTASH_LYE_BUCKET)
                .block(POTASH_LYE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Soda lye matches potash lye's viscosity (1500) but is denser, at 1200 against 1100.
     */
    public static final DeferredHolder<FluidType, FluidType> SODA_LYE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("soda_lye", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.soda_lye")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1200).viscosity(1500).temperature(293)));

    /**
     * Another LiquidReagentFluid source, told apart from potash lye only by sodaLyeProperties().
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Source> SODA_LYE_SOURCE =
            PlatformRegistries.FLUIDS.register("soda_lye",
                    () -> new LiquidReagentFluid.Source(sodaLyeProperties()));

    /**
     * Flowing soda lye, built from a separate sodaLyeProperties() call that names the same
     * holders.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Flowing> SODA_LYE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_soda_lye",
                    () -> new LiquidReagentFluid.Flowing(sodaLyeProperties()));

    /**
     * Light grey on maps. It is the only fluid given that colour here.
     */
    public static final DeferredBlock<LiquidBlock> SODA_LYE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("soda_lye",
                    props -> new LiquidBlock(SODA_LYE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_LIGHT_GRAY));

    /**
     * Same bucket settings as every other filled bucket in this class: one per stack and an empty
     * bucket left after crafting.
     */
    public static final DeferredItem<BucketItem> SODA_LYE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("soda_lye_bucket",
                    props -> new BucketItem(SODA_LYE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links soda lye's five holders. Its block link makes a placed bucket produce
     * SODA_LYE_LIQUID_BLOCK.
     */
    private static BaseFlowingFluid.Properties sodaLyeProperties() {
        return new BaseFlowingFluid.Properties(SODA_LYE_TYPE, SODA_LYE_SOURCE, SODA_LYE_FLOWING)
                .bucket(SODA_LYE_BUCKET)
                .block(SODA_LYE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Crude sulfuric acid is the densest reagent after calcium hydroxide, at 1840, with viscosity
     * 2700.
     */
    public static final DeferredHolder<FluidType, FluidType> SULFURIC_ACID_CRUDE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("sulfuric_acid_crude", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.sulfuric_acid_crude")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1840).viscosity(2700).temperature(293)));

    /**
     * Its Properties come from sulfuricAcidProperties(), which links the SULFURIC_ACID_CRUDE
     * holders.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Source> SULFURIC_ACID_CRUDE_SOURCE =
            PlatformRegistries.FLUIDS.register("sulfuric_acid_crude",
                    () -> new LiquidReagentFluid.Source(sulfuricAcidProperties()));

    /**
     * Flowing counterpart, registered under the id flowing_sulfuric_acid_crude.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Flowing> SULFURIC_ACID_CRUDE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_sulfuric_acid_crude",
                    () -> new LiquidReagentFluid.Flowing(sulfuricAcidProperties()));

    /**
     * Yellow on maps, a colour shared with benzene, kerosene and ethanol.
     */
    public static final DeferredBlock<LiquidBlock> SULFURIC_ACID_CRUDE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("sulfuric_acid_crude",
                    props -> new LiquidBlock(SULFURIC_ACID_CRUDE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_YELLOW));

    /**
     * Item id sulfuric_acid_crude_bucket. Its factory resolves the source holder, so it also needs
     * fluids bound before items are built.
     */
    public static final DeferredItem<BucketItem> SULFURIC_ACID_CRUDE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("sulfuric_acid_crude_bucket",
                    props -> new BucketItem(SULFURIC_ACID_CRUDE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links the crude sulfuric acid holders and uses the common two-block slope search with two
     * levels lost per block.
     */
    private static BaseFlowingFluid.Properties sulfuricAcidProperties() {
        return new BaseFlowingFluid.Properties(SULFURIC_ACID_CRUDE_TYPE,
                SULFURIC_ACID_CRUDE_SOURCE, SULFURIC_ACID_CRUDE_FLOWING)
                .bucket(SULFURIC_ACID_CRUDE_BUCKET)
                .block(SULFURIC_ACID_CRUDE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * At 2200, calcium hydroxide has the highest density of all seventeen types. Its viscosity of
     * 3000 matches coal tar's.
     */
    public static final DeferredHolder<FluidType, FluidType> CALCIUM_HYDROXIDE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("calcium_hydroxide", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.calcium_hydroxide")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(2200).viscosity(3000).temperature(293)));

    /**
     * Reagent source for calcium hydroxide, built from calciumHydroxideProperties().
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Source> CALCIUM_HYDROXIDE_SOURCE =
            PlatformRegistries.FLUIDS.register("calcium_hydroxide",
                    () -> new LiquidReagentFluid.Source(calciumHydroxideProperties()));

    /**
     * Flowing calcium hydroxide, built from its own Properties instance.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Flowing> CALCIUM_HYDROXIDE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_calcium_hydroxide",
                    () -> new LiquidReagentFluid.Flowing(calciumHydroxideProperties()));

    /**
     * Uses MapColor.SNOW, which no other fluid block here uses.
     */
    public static final DeferredBlock<LiquidBlock> CALCIUM_HYDROXIDE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("calcium_hydroxide",
                    props -> new LiquidBlock(CALCIUM_HYDROXIDE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.SNOW));

    /**
     * Filled bucket for calcium hydroxide. Crafting with it leaves an empty vanilla bucket.
     */
    public static final DeferredItem<BucketItem> CALCIUM_HYDROXIDE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("calcium_hydroxide_bucket",
                    props -> new BucketItem(CALCIUM_HYDROXIDE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links calcium hydroxide's type, source, flowing, bucket and block, with the shared spread
     * settings.
     */
    private static BaseFlowingFluid.Properties calciumHydroxideProperties() {
        return new BaseFlowingFluid.Properties(CALCIUM_HYDROXIDE_TYPE,
                CALCIUM_HYDROXIDE_SOURCE, CALCIUM_HYDROXIDE_FLOWING)
                .bucket(CALCIUM_HYDROXIDE_BUCKET)
                .block(CALCIUM_HYDROXIDE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Glycerol has the highest viscosity here, 9500, just above pitch at 9000. Its density is
     * 1260.
     */
    public static final DeferredHolder<FluidType, FluidType> GLYCEROL_TYPE =
            PlatformRegistries.FLUID_TYPES.register("glycerol", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.glycerol")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1260).viscosity(9500).temperature(293)));

    /**
     * Last of the five LiquidReagentFluid sources.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Source> GLYCEROL_SOURCE =
            PlatformRegistries.FLUIDS.register("glycerol",
                    () -> new LiquidReagentFluid.Source(glycerolProperties()));

    /**
     * Flowing glycerol, built from a separate glycerolProperties() call.
     */
    public static final DeferredHolder<Fluid, LiquidReagentFluid.Flowing> GLYCEROL_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_glycerol",
                    () -> new LiquidReagentFluid.Flowing(glycerolProperties()));

    /**
     * Sand-coloured on maps. This is the only fluid given that colour here.
     */
    public static final DeferredBlock<LiquidBlock> GLYCEROL_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("glycerol",
                    props -> new LiquidBlock(GLYCEROL_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.SAND));

    /**
     * Bucket item glycerol_bucket, holding GLYCEROL_SOURCE.
     */
    public static final DeferredItem<BucketItem> GLYCEROL_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("glycerol_bucket",
                    props -> new BucketItem(GLYCEROL_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Same linking and spread settings as the other reagents: two levels lost per block, with a
     * two-block slope search.
     */
    private static BaseFlowingFluid.Properties glycerolProperties() {
        return new BaseFlowingFluid.Properties(GLYCEROL_TYPE,
                GLYCEROL_SOURCE, GLYCEROL_FLOWING)
                .bucket(GLYCEROL_BUCKET)
                .block(GLYCEROL_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Textures for pitch, creosote and benzene, each a still/flow pair under block/fluid/.
     */
    private static final Identifier PITCH_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/pitch_still");
    private static final Identifier PITCH_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/pitch_flow");
    private static final Identifier CREOSOTE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/creosote_still");
    private static final Identifier CREOSOTE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/creosote_flow");
    private static final Identifier BENZENE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/benzene_still");
    private static final Identifier BENZENE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/benzene_flow");

    /**
     * Pitch runs hotter than the reagents, at temperature 360, and is very viscous at 9000, with
     * density 1100.
     */
    public static final DeferredHolder<FluidType, FluidType> PITCH_TYPE =
            PlatformRegistries.FLUID_TYPES.register("pitch", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.pitch")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1100).viscosity(9000).temperature(360)));

    /**
     * Pitch uses its own PitchFluid classes rather than the shared reagent classes.
     */
    public static final DeferredHolder<Fluid, PitchFluid.Source> PITCH_SOURCE =
            PlatformRegistries.FLUIDS.register("pitch",
                    () -> new PitchFluid.Source(pitchProperties()));

    /**
     * Flowing pitch, registered under flowing_pitch.
     */
    public static final DeferredHolder<Fluid, PitchFluid.Flowing> PITCH_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_pitch",
                    () -> new PitchFluid.Flowing(pitchProperties()));

    /**
     * Black on maps, like coal tar, crude oil and heavy residuals.
     */
    public static final DeferredBlock<LiquidBlock> PITCH_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("pitch",
                    props -> new LiquidBlock(PITCH_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BLACK));

    /**
     * Pitch bucket, single-stack, leaving an empty bucket after crafting.
     */
    public static final DeferredItem<BucketItem> PITCH_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("pitch_bucket",
                    props -> new BucketItem(PITCH_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links the pitch holders. The spread settings are the same as everywhere else in this class,
     * so viscosity lives only in PITCH_TYPE.
     */
    private static BaseFlowingFluid.Properties pitchProperties() {
        return new BaseFlowingFluid.Properties(PITCH_TYPE, PITCH_SOURCE, PITCH_FLOWING)
                .bucket(PITCH_BUCKET)
                .block(PITCH_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Creosote: density 1080, viscosity 2500, temperature 300, the same temperature as coal tar
     * and benzene.
     */
    public static final DeferredHolder<FluidType, FluidType> CREOSOTE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("creosote", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.creosote")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1080).viscosity(2500).temperature(300)));

    /**
     * Source built from CreosoteFluid with creosoteProperties().
     */
    public static final DeferredHolder<Fluid, CreosoteFluid.Source> CREOSOTE_SOURCE =
            PlatformRegistries.FLUIDS.register("creosote",
                    () -> new CreosoteFluid.Source(creosoteProperties()));

    /**
     * Flowing creosote, from its own Properties instance.
     */
    public static final DeferredHolder<Fluid, CreosoteFluid.Flowing> CREOSOTE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_creosote",
                    () -> new CreosoteFluid.Flowing(creosoteProperties()));

    /**
     * Brown on maps, as with potash lye and mash.
     */
    public static final DeferredBlock<LiquidBlock> CREOSOTE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("creosote",
                    props -> new LiquidBlock(CREOSOTE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BROWN));

    /**
     * Bucket for creosote, holding CREOSOTE_SOURCE.
     */
    public static final DeferredItem<BucketItem> CREOSOTE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("creosote_bucket",
                    props -> new BucketItem(CREOSOTE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links creosote's type, source, flowing, bucket and block.
     */
    private static BaseFlowingFluid.Properties creosoteProperties() {
        return new BaseFlowingFluid.Properties(CREOSOTE_TYPE, CREOSOTE_SOURCE, CREOSOTE_FLOWING)
                .bucket(CREOSOTE_BUCKET)
                .block(CREOSOTE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Benzene is light and thin: density 880 and viscosity 600, at temperature 300.
     */
    public static final DeferredHolder<FluidType, FluidType> BENZENE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("benzene", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.benzene")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(880).viscosity(600).temperature(300)));

    /**
     * Source built from BenzeneFluid with benzeneProperties().
     */
    public static final DeferredHolder<Fluid, BenzeneFluid.Source> BENZENE_SOURCE =
            PlatformRegistries.FLUIDS.register("benzene",
                    () -> new BenzeneFluid.Source(benzeneProperties()));

    /**
     * Flowing benzene, registered as flowing_benzene.
     */
    public static final DeferredHolder<Fluid, BenzeneFluid.Flowing> BENZENE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_benzene",
                    () -> new BenzeneFluid.Flowing(benzeneProperties()));

    /**
     * Yellow on maps.
     */
    public static final DeferredBlock<LiquidBlock> BENZENE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("benzene",
                    props -> new LiquidBlock(BENZENE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_YELLOW));

    /**
     * Bucket for benzene, one per stack.
     */
    public static final DeferredItem<BucketItem> BENZENE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("benzene_bucket",
                    props -> new BucketItem(BENZENE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links benzene's holders, with two levels lost per block: 8, 6, 4, 2, then nothing.
     */
    private static BaseFlowingFluid.Properties benzeneProperties() {
        return new BaseFlowingFluid.Properties(BENZENE_TYPE, BENZENE_SOURCE, BENZENE_FLOWING)
                .bucket(BENZENE_BUCKET)
                .block(BENZENE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Texture id pairs for the six remaining fluids, all consumed in registerClientFluidModels.
     */
    private static final Identifier CRUDE_OIL_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/crude_oil_still");
    private static final Identifier CRUDE_OIL_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/crude_oil_flow");
    private static final Identifier KEROSENE_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/kerosene_still");
    private static final Identifier KEROSENE_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/kerosene_flow");
    private static final Identifier DIESEL_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/diesel_still");
    private static final Identifier DIESEL_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/diesel_flow");
    private static final Identifier HEAVY_RESIDUALS_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/heavy_residuals_still");
    private static final Identifier HEAVY_RESIDUALS_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/heavy_residuals_flow");
    private static final Identifier MASH_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/mash_still");
    private static final Identifier MASH_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/mash_flow");
    private static final Identifier ETHANOL_STILL_TEX =
            Identifier.parse("sylenix:block/fluid/ethanol_still");
    private static final Identifier ETHANOL_FLOW_TEX =
            Identifier.parse("sylenix:block/fluid/ethanol_flow");

    /**
     * Crude oil: density 900, viscosity 5000, temperature 290. Kerosene, diesel and ethanol share
     * that temperature.
     */
    public static final DeferredHolder<FluidType, FluidType> CRUDE_OIL_TYPE =
            PlatformRegistries.FLUID_TYPES.register("crude_oil", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.crude_oil")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(900).viscosity(5000).temperature(290)));

    /**
     * Source built from CrudeOilFluid.
     */
    public static final DeferredHolder<Fluid, CrudeOilFluid.Source> CRUDE_OIL_SOURCE =
            PlatformRegistries.FLUIDS.register("crude_oil",
                    () -> new CrudeOilFluid.Source(crudeOilProperties()));

    /**
     * Flowing crude oil, from a separate crudeOilProperties() call.
     */
    public static final DeferredHolder<Fluid, CrudeOilFluid.Flowing> CRUDE_OIL_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_crude_oil",
                    () -> new CrudeOilFluid.Flowing(crudeOilProperties()));

    /**
     * Black on maps.
     */
    public static final DeferredBlock<LiquidBlock> CRUDE_OIL_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("crude_oil",
                    props -> new LiquidBlock(CRUDE_OIL_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BLACK));

    /**
     * Bucket for crude oil. Like every bucket factory here, it resolves the source holder at item
     * registration.
     */
    public static final DeferredItem<BucketItem> CRUDE_OIL_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("crude_oil_bucket",
                    props -> new BucketItem(CRUDE_OIL_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links crude oil's five holders, with the shared spread settings.
     */
    private static BaseFlowingFluid.Properties crudeOilProperties() {
        return new BaseFlowingFluid.Properties(CRUDE_OIL_TYPE, CRUDE_OIL_SOURCE, CRUDE_OIL_FLOWING)
                .bucket(CRUDE_OIL_BUCKET)
                .block(CRUDE_OIL_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Kerosene: density 810 and viscosity 800, thinner than diesel's 1500.
     */
    public static final DeferredHolder<FluidType, FluidType> KEROSENE_TYPE =
            PlatformRegistries.FLUID_TYPES.register("kerosene", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.kerosene")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(810).viscosity(800).temperature(290)));

    /**
     * Source built from KeroseneFluid.
     */
    public static final DeferredHolder<Fluid, KeroseneFluid.Source> KEROSENE_SOURCE =
            PlatformRegistries.FLUIDS.register("kerosene",
                    () -> new KeroseneFluid.Source(keroseneProperties()));

    /**
     * Flowing kerosene.
     */
    public static final DeferredHolder<Fluid, KeroseneFluid.Flowing> KEROSENE_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_kerosene",
                    () -> new KeroseneFluid.Flowing(keroseneProperties()));

    /**
     * Yellow on maps.
     */
    public static final DeferredBlock<LiquidBlock> KEROSENE_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("kerosene",
                    props -> new LiquidBlock(KEROSENE_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_YELLOW));

    /**
     * Kerosene bucket.
     */
    public static final DeferredItem<BucketItem> KEROSENE_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("kerosene_bucket",
                    props -> new BucketItem(KEROSENE_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links kerosene's holders in the same pattern as crude oil.
     */
    private static BaseFlowingFluid.Properties keroseneProperties() {
        return new BaseFlowingFluid.Properties(KEROSENE_TYPE, KEROSENE_SOURCE, KEROSENE_FLOWING)
                .bucket(KEROSENE_BUCKET)
                .block(KEROSENE_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Diesel: density 850, viscosity 1500, temperature 290.
     */
    public static final DeferredHolder<FluidType, FluidType> DIESEL_TYPE =
            PlatformRegistries.FLUID_TYPES.register("diesel", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.diesel")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(850).viscosity(1500).temperature(290)));

    /**
     * Source built from DieselFluid.
     */
    public static final DeferredHolder<Fluid, DieselFluid.Source> DIESEL_SOURCE =
            PlatformRegistries.FLUIDS.register("diesel",
                    () -> new DieselFluid.Source(dieselProperties()));

    /**
     * Flowing diesel.
     */
    public static final DeferredHolder<Fluid, DieselFluid.Flowing> DIESEL_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_diesel",
                    () -> new DieselFluid.Flowing(dieselProperties()));

    /**
     * Orange on maps. No other fluid here uses this colour.
     */
    public static final DeferredBlock<LiquidBlock> DIESEL_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("diesel",
                    props -> new LiquidBlock(DIESEL_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_ORANGE));

    /**
     * Diesel bucket.
     */
    public static final DeferredItem<BucketItem> DIESEL_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("diesel_bucket",
                    props -> new BucketItem(DIESEL_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links diesel's type, source, flowing, bucket and block.
     */
    private static BaseFlowingFluid.Properties dieselProperties() {
        return new BaseFlowingFluid.Properties(DIESEL_TYPE, DIESEL_SOURCE, DIESEL_FLOWING)
                .bucket(DIESEL_BUCKET)
                .block(DIESEL_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Heavy residuals: density 1050, viscosity 8000, and temperature 320, warmer than the other
     * products of crude oil.
     */
    public static final DeferredHolder<FluidType, FluidType> HEAVY_RESIDUALS_TYPE =
            PlatformRegistries.FLUID_TYPES.register("heavy_residuals", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.heavy_residuals")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1050).viscosity(8000).temperature(320)));

    /**
     * Source built from HeavyResidualsFluid.
     */
    public static final DeferredHolder<Fluid, HeavyResidualsFluid.Source> HEAVY_RESIDUALS_SOURCE =
            PlatformRegistries.FLUIDS.register("heavy_residuals",
                    () -> new HeavyResidualsFluid.Source(heavyResidualsProperties()));

    /**
     * Flowing heavy residuals.
     */
    public static final DeferredHolder<Fluid, HeavyResidualsFluid.Flowing> HEAVY_RESIDUALS_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_heavy_residuals",
                    () -> new HeavyResidualsFluid.Flowing(heavyResidualsProperties()));

    /**
     * Black on maps.
     */
    public static final DeferredBlock<LiquidBlock> HEAVY_RESIDUALS_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("heavy_residuals",
                    props -> new LiquidBlock(HEAVY_RESIDUALS_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BLACK));

    /**
     * Heavy residuals bucket.
     */
    public static final DeferredItem<BucketItem> HEAVY_RESIDUALS_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("heavy_residuals_bucket",
                    props -> new BucketItem(HEAVY_RESIDUALS_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links the heavy residuals holders with the shared spread settings.
     */
    private static BaseFlowingFluid.Properties heavyResidualsProperties() {
        return new BaseFlowingFluid.Properties(HEAVY_RESIDUALS_TYPE, HEAVY_RESIDUALS_SOURCE, HEAVY_RESIDUALS_FLOWING)
                .bucket(HEAVY_RESIDUALS_BUCKET)
                .block(HEAVY_RESIDUALS_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Mash: density 1020, viscosity 1500, temperature 295.
     */
    public static final DeferredHolder<FluidType, FluidType> MASH_TYPE =
            PlatformRegistries.FLUID_TYPES.register("mash", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.mash")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(1020).viscosity(1500).temperature(295)));

    /**
     * Source built from MashFluid.
     */
    public static final DeferredHolder<Fluid, MashFluid.Source> MASH_SOURCE =
            PlatformRegistries.FLUIDS.register("mash",
                    () -> new MashFluid.Source(mashProperties()));

    /**
     * Flowing mash.
     */
    public static final DeferredHolder<Fluid, MashFluid.Flowing> MASH_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_mash",
                    () -> new MashFluid.Flowing(mashProperties()));

    /**
     * Brown on maps.
     */
    public static final DeferredBlock<LiquidBlock> MASH_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("mash",
                    props -> new LiquidBlock(MASH_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_BROWN));

    /**
     * Mash bucket.
     */
    public static final DeferredItem<BucketItem> MASH_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("mash_bucket",
                    props -> new BucketItem(MASH_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links mash's five holders.
     */
    private static BaseFlowingFluid.Properties mashProperties() {
        return new BaseFlowingFluid.Properties(MASH_TYPE, MASH_SOURCE, MASH_FLOWING)
                .bucket(MASH_BUCKET)
                .block(MASH_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Ethanol: density 790, the lowest of the liquids apart from steam and air, with viscosity
     * 600.
     */
    public static final DeferredHolder<FluidType, FluidType> ETHANOL_TYPE =
            PlatformRegistries.FLUID_TYPES.register("ethanol", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.sylenix.ethanol")
                    .canSwim(false).canDrown(true)
                    .canExtinguish(false).canConvertToSource(false)
                    .density(790).viscosity(600).temperature(290)));

    /**
     * Source built from EthanolFluid.
     */
    public static final DeferredHolder<Fluid, EthanolFluid.Source> ETHANOL_SOURCE =
            PlatformRegistries.FLUIDS.register("ethanol",
                    () -> new EthanolFluid.Source(ethanolProperties()));

    /**
     * Flowing ethanol.
     */
    public static final DeferredHolder<Fluid, EthanolFluid.Flowing> ETHANOL_FLOWING =
            PlatformRegistries.FLUIDS.register("flowing_ethanol",
                    () -> new EthanolFluid.Flowing(ethanolProperties()));

    /**
     * Yellow on maps.
     */
    public static final DeferredBlock<LiquidBlock> ETHANOL_LIQUID_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("ethanol",
                    props -> new LiquidBlock(ETHANOL_SOURCE.get(), props),
                    () -> liquidBlockProperties(MapColor.COLOR_YELLOW));

    /**
     * Ethanol bucket, the last bucket item in this class.
     */
    public static final DeferredItem<BucketItem> ETHANOL_BUCKET =
            PlatformRegistries.ITEMS.<BucketItem>registerItem("ethanol_bucket",
                    props -> new BucketItem(ETHANOL_SOURCE.get(),
                            props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Links ethanol's holders with the same spread settings as every other fluid here.
     */
    private static BaseFlowingFluid.Properties ethanolProperties() {
        return new BaseFlowingFluid.Properties(ETHANOL_TYPE, ETHANOL_SOURCE, ETHANOL_FLOWING)
                .bucket(ETHANOL_BUCKET)
                .block(ETHANOL_LIQUID_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Block behaviour shared by every LiquidBlock here; only the map colour varies. The block can
     * be replaced by placement and has no collision. Pistons destroy it rather than push it, it
     * has no loot table so breaking it drops nothing, it is flagged as a liquid and it plays no
     * sound.
     */
    private static BlockBehaviour.Properties liquidBlockProperties(MapColor mapColor) {
        // A fresh Properties object is built on each call, so setting the map colour for one fluid
        // does not affect another.
        return BlockBehaviour.Properties.of()
                .replaceable()
                .noCollision()
                .strength(100.0f)
                .pushReaction(PushReaction.DESTROY)
                .noLootTable()
                .liquid()
                .sound(SoundType.EMPTY)
                .mapColor(mapColor);
    }

    /** Registers a per-fluid value with {@link FluidProperties} for water and several Sylenix fluids. */
    public static void touch() {
        // This registers one float per fluid id, keyed by source-fluid path. The ids must match
        // the names given to PlatformRegistries.FLUIDS above, or the entry names a fluid that does
        // not exist. Only water and seven Sylenix fluids get an entry. The five reagents and
        // kerosene, diesel, heavy residuals, mash and ethanol get none here.
        FluidProperties.register(Identifier.parse("minecraft:water"), 1.0f);
        // Steam and air both register 0, the lowest value here, against water's 1.0.
        FluidProperties.register(Identifier.parse("sylenix:steam"), 0f);
        FluidProperties.register(Identifier.parse("sylenix:air"), 0f);
        // Coal tar's 1.1 matches its FluidType density of 1100 divided by 1000.
        FluidProperties.register(Identifier.parse("sylenix:coal_tar"), 1.1F);
        FluidProperties.register(Identifier.parse("sylenix:pitch"), 1.3F);
        FluidProperties.register(Identifier.parse("sylenix:creosote"), 1.05F);
        // Benzene's 0.88 likewise matches its FluidType density of 880 divided by 1000.
        FluidProperties.register(Identifier.parse("sylenix:benzene"), 0.88F);
        FluidProperties.register(Identifier.parse("sylenix:crude_oil"), 0.85F);
    }

    /**
     * Only adds a listener to the mod event bus; no model is built until RegisterFluidModelsEvent
     * fires. The referenced method takes a client event, so this belongs on client setup paths.
     */
    public static void bootstrapClient(IEventBus modEventBus) {
        modEventBus.addListener(SylenixFluids::registerClientFluidModels);
    }

    /**
     * Builds one unbaked fluid model per fluid, from its still and flow textures, and registers it
     * for both the source and the flowing holder. All seventeen fluids get a model, including
     * steam and air, which have no liquid block.
     */
    private static void registerClientFluidModels(RegisterFluidModelsEvent event) {
        // The first two arguments are the still and flow materials. The last two are left null for
        // every fluid in this method.
        FluidModel.Unbaked coalTarModel = new FluidModel.Unbaked(
                new Material(COAL_TAR_STILL_TEX),
                new Material(COAL_TAR_FLOW_TEX),
                null, null);
        // A single model is registered for both holders, so source and flowing coal tar render
        // from the same textures.
        event.register(coalTarModel, COAL_TAR_SOURCE, COAL_TAR_FLOWING);

        // Steam's model, built in the same way from its block/ textures.
        FluidModel.Unbaked steamModel = new FluidModel.Unbaked(
                new Material(STEAM_STILL_TEX),
                new Material(STEAM_FLOW_TEX),
                null, null);
        // Covers both steam holders.
        event.register(steamModel, STEAM_SOURCE, STEAM_FLOWING);

        // Air's model.
        FluidModel.Unbaked airModel = new FluidModel.Unbaked(
                new Material(AIR_STILL_TEX),
                new Material(AIR_FLOW_TEX),
                null, null);
        // Covers both air holders.
        event.register(airModel, AIR_SOURCE, AIR_FLOWING);
        // From here on, each model is built inline and registered in one call. Each pair uses that
        // fluid's block/fluid/ texture ids.
        event.register(new FluidModel.Unbaked(
                new Material(POTASH_LYE_STILL_TEX),
                new Material(POTASH_LYE_FLOW_TEX),
                null, null), POTASH_LYE_SOURCE, POTASH_LYE_FLOWING);
        // Soda lye's model.
        event.register(new FluidModel.Unbaked(
                new Material(SODA_LYE_STILL_TEX),
                new Material(SODA_LYE_FLOW_TEX),
                null, null), SODA_LYE_SOURCE, SODA_LYE_FLOWING);
        // Crude sulfuric acid's model.
        event.register(new FluidModel.Unbaked(
                new Material(SULFURIC_ACID_CRUDE_STILL_TEX),
                new Material(SULFURIC_ACID_CRUDE_FLOW_TEX),
                null, null), SULFURIC_ACID_CRUDE_SOURCE, SULFURIC_ACID_CRUDE_FLOWING);
        // Calcium hydroxide's model.
        event.register(new FluidModel.Unbaked(
                new Material(CALCIUM_HYDROXIDE_STILL_TEX),
                new Material(CALCIUM_HYDROXIDE_FLOW_TEX),
                null, null), CALCIUM_HYDROXIDE_SOURCE, CALCIUM_HYDROXIDE_FLOWING);
        // Glycerol's model.
        event.register(new FluidModel.Unbaked(
                new Material(GLYCEROL_STILL_TEX),
                new Material(GLYCEROL_FLOW_TEX),
                null, null), GLYCEROL_SOURCE, GLYCEROL_FLOWING);
        // Pitch's model.
        event.register(new FluidModel.Unbaked(
                new Material(PITCH_STILL_TEX),
                new Material(PITCH_FLOW_TEX),
                null, null), PITCH_SOURCE, PITCH_FLOWING);
        // Creosote's model.
        event.register(new FluidModel.Unbaked(
                new Material(CREOSOTE_STILL_TEX),
                new Material(CREOSOTE_FLOW_TEX),
                null, null), CREOSOTE_SOURCE, CREOSOTE_FLOWING);
        // Benzene's model.
        event.register(new FluidModel.Unbaked(
                new Material(BENZENE_STILL_TEX),
                new Material(BENZENE_FLOW_TEX),
                null, null), BENZENE_SOURCE, BENZENE_FLOWING);
        // Crude oil's model.
        event.register(new FluidModel.Unbaked(
                new Material(CRUDE_OIL_STILL_TEX),
                new Material(CRUDE_OIL_FLOW_TEX),
                null, null), CRUDE_OIL_SOURCE, CRUDE_OIL_FLOWING);
        // Kerosene's model.
        event.register(new FluidModel.Unbaked(
                new Material(KEROSENE_STILL_TEX),
                new Material(KEROSENE_FLOW_TEX),
                null, null), KEROSENE_SOURCE, KEROSENE_FLOWING);
        // Diesel's model.
        event.register(new FluidModel.Unbaked(
                new Material(DIESEL_STILL_TEX),
                new Material(DIESEL_FLOW_TEX),
                null, null), DIESEL_SOURCE, DIESEL_FLOWING);
        // Heavy residuals' model.
        event.register(new FluidModel.Unbaked(
                new Material(HEAVY_RESIDUALS_STILL_TEX),
                new Material(HEAVY_RESIDUALS_FLOW_TEX),
                null, null), HEAVY_RESIDUALS_SOURCE, HEAVY_RESIDUALS_FLOWING);
        // Mash's model.
        event.register(new FluidModel.Unbaked(
                new Material(MASH_STILL_TEX),
                new Material(MASH_FLOW_TEX),
                null, null), MASH_SOURCE, MASH_FLOWING);
        // Ethanol's model, the last of the seventeen. A fluid added to this class needs its own
        // line here, or its holders get no registered model.
        event.register(new FluidModel.Unbaked(
                new Material(ETHANOL_STILL_TEX),
                new Material(ETHANOL_FLOW_TEX),
                null, null), ETHANOL_SOURCE, ETHANOL_FLOWING);
    }
}
