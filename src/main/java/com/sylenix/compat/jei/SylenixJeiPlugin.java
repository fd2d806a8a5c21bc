/*
 * Connects the mod's machines, hand tools, gases, multiblocks and transport crafting to JEI, which
 * finds the class through the @JeiPlugin annotation and calls its registration hooks. The
 * recipe-type constants on the category classes tie the hooks together: a category registered in
 * registerCategories is the target that registerRecipes fills and registerRecipatalysts decorates,
 * so any new category needs an entry in all three. The multiblock pattern registry is walked
 * twice, once to build one synthetic build-hint recipe per pattern and once to collect each
 * distinct controller block as a catalyst. Transport recipes are hand-built 3x3 grids of
 * ingredients rather than recipes read from a registry. The live runtime is passed to JeiCatalog
 * when JEI finishes loading and cleared when it goes away.
 */
package com.sylenix.compat.jei;

import com.sylenix.compat.jei.category.BakingRecipeCategory;
import com.sylenix.compat.jei.category.CalcinerRecipeCategory;
import com.sylenix.compat.jei.category.CanningRecipeCategory;
import com.sylenix.compat.jei.category.CargoModuleRecipeCategory;
import com.sylenix.compat.jei.category.CementMixerRecipeCategory;
import com.sylenix.compat.jei.category.ChemistryBenchRecipeCategory;
import com.sylenix.compat.jei.category.CrucibleRecipeCategory;
import com.sylenix.compat.jei.category.CuringRecipeCategory;
import com.sylenix.compat.jei.category.DistillationRecipeCategory;
import com.sylenix.compat.jei.category.DryingRecipeCategory;
import com.sylenix.compat.jei.category.IronworksMk1RecipeCategory;
import com.sylenix.compat.jei.category.LocomotiveRecipeCategory;
import com.sylenix.compat.jei.category.MashFermentationRecipeCategory;
import com.sylenix.compat.jei.category.MortarRecipeCategory;
import com.sylenix.compat.jei.category.MultiblockBuildRecipe;
import com.sylenix.compat.jei.category.MultiblockBuildRecipeCategory;
import com.sylenix.compat.jei.category.SmokingRecipeCategory;
import com.sylenix.compat.jei.category.TransportCraftingEntry;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.compat.jei.handler.NotepadGhostIngredientHandler;
import com.sylenix.compat.jei.handler.NotepadScreenHandler;
import com.sylenix.compat.jei.wrapper.GasIngredientHelper;
import com.sylenix.compat.jei.wrapper.GasIngredientRenderer;
import com.sylenix.compat.jei.wrapper.GasIngredientTypes;
import com.sylenix.core.registry.SylenixBranding;
import com.sylenix.gas.GasStack;
import com.sylenix.gas.Gases;
import com.sylenix.multiblock.pattern.MultiblockControllerRegistry;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.notepad.client.NotepadScreen;
import com.sylenix.production.DryingRecipe;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.client.screen.EdgeRunnerScreen;
import com.sylenix.tier.t1_mechanical.client.screen.TripHammerScreen;
import com.sylenix.tier.t1_mechanical.compat.jei.BloomeryRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.CementationRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.CokingRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.EdgeRunnerRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.HammeringRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.MillingRecipeCategory;
import com.sylenix.tier.t1_mechanical.compat.jei.SawmillingRecipeCategory;
import com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe;
import com.sylenix.tier.t1_mechanical.recipe.CementationRecipe;
import com.sylenix.tier.t1_mechanical.recipe.CokingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;
import com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;
import com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.client.screen.BakeryScreen;
import com.sylenix.tier.t2_steam.client.screen.CalcinerScreen;
import com.sylenix.tier.t2_steam.client.screen.CementMixerScreen;
import com.sylenix.tier.t2_steam.client.screen.ChemistryBenchScreen;
import com.sylenix.tier.t2_steam.recipe.BakingRecipe;
import com.sylenix.tier.t2_steam.recipe.CalcinerRecipe;
import com.sylenix.tier.t2_steam.recipe.CanningRecipe;
import com.sylenix.tier.t2_steam.recipe.CementMixerRecipe;
import com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe;
import com.sylenix.tier.t2_steam.recipe.CrucibleRecipe;
import com.sylenix.tier.t2_steam.recipe.CuringRecipe;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;
import com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe;
import com.sylenix.tier.t2_steam.recipe.MashFermentationRecipe;
import com.sylenix.tier.t2_steam.recipe.SmokingRecipe;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.client.screen.StationScreen;
import com.sylenix.tool.hand.SylenixHandTools;
import com.sylenix.tool.hand.MortarRecipe;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Sylenix JEI plugin: registers recipe categories, gas ingredients,
 * recipes, catalysts and GUI handlers.
 */
@JeiPlugin
public class SylenixJeiPlugin implements IModPlugin {

    /**
     * Unique id JEI uses to tell this plugin apart from others; getPluginUid returns this same
     * instance on every call.
     */
    private static final Identifier ID = Identifier.parse("sylenix:jei_plugin");

    /**
     * Returns the constant rather than parsing a new Identifier each time, so the uid stays
     * identical across calls.
     */
    @Override public Identifier getPluginUid() { return ID; }

    /**
     * Builds one category object per recipe type, each given the GUI helper from JEI's helpers for
     * drawing its backgrounds and icons. The recipe types these categories expose are the same
     * constants that registerRecipes and registerRecipeCatalysts use. A type that has no category
     * registered here has nothing to display the recipes and stations added to it later.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        reg.addRecipeCategories(new MortarRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new MillingRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        // The three sawmilling categories are instances of one class, and the mode argument is the
        // only thing that sets them apart. registerRecipes then fills NORMAL_TYPE, FINE_TYPE and
        // RIP_TYPE with recipes filtered by the matching mode.
        reg.addRecipeCategories(new SawmillingRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                SawmillingRecipe.Mode.NORMAL));
        reg.addRecipeCategories(new SawmillingRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                SawmillingRecipe.Mode.FINE));
        reg.addRecipeCategories(new SawmillingRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                SawmillingRecipe.Mode.RIP));
        reg.addRecipeCategories(new EdgeRunnerRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        // Hammering, split into three categories by mode.
        reg.addRecipeCategories(new HammeringRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                HammerMode.CRUSH));
        reg.addRecipeCategories(new HammeringRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                HammerMode.PLATE));
        reg.addRecipeCategories(new HammeringRecipeCategory(reg.getJeiHelpers().getGuiHelper(),
                HammerMode.QUENCH));
        // Coking, bloomery and cementation each get a single category with no mode split.
        reg.addRecipeCategories(new CokingRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new BloomeryRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CementationRecipeCategory(reg.getJeiHelpers().getGuiHelper()));
        // Tier 2 (t2_steam) recipe categories.
        reg.addRecipeCategories(new ChemistryBenchRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CalcinerRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new IronworksMk1RecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CementMixerRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new DistillationRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CrucibleRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new DryingRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new BakingRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CanningRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new SmokingRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CuringRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new MashFermentationRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        // Tier 2 transport (t2_transport) — two crafting-grid categories.
        reg.addRecipeCategories(new LocomotiveRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        // The cargo module category also holds the inventory, tank, hopper, flat-block and
        // passenger modules built in cargoModuleEntries, not only cargo cars.
        reg.addRecipeCategories(new CargoModuleRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
        // Multiblock build hints — one synthetic recipe per registered pattern.
        reg.addRecipeCategories(new MultiblockBuildRecipeCategory(
                reg.getJeiHelpers().getGuiHelper()));
    }

    /**
     * Gives JEI a fixed list of gas stacks to show in its ingredient list, together with the
     * helper, renderer and codec it needs for the custom GAS ingredient type. Only the four gases
     * added below appear as standalone entries. Each one is created with the same amount of 1000.
     */
    @Override
    public void registerIngredients(IModIngredientRegistration reg) {
        // Register all seed gases so JEI has concrete instances to render.
        List<GasStack> all = new java.util.ArrayList<>();
        // All four seed stacks use the same amount, so the list entries differ only by gas.
        all.add(new GasStack(Gases.AIR,  1000));
        all.add(new GasStack(Gases.CO2,  1000));
        all.add(new GasStack(Gases.SO2,  1000));
        all.add(new GasStack(Gases.SO3,  1000));
        // The helper, renderer and codec are registered together with the list for the same GAS
        // type that the gas-aware categories use. The codec is what JEI uses to serialize gas
        // stacks of this type.
        reg.register(GasIngredientTypes.GAS, all,
                new GasIngredientHelper(),
                new GasIngredientRenderer(),
                GasStack.CODEC);
    }

    /**
     * Fills every category registered in registerCategories with its recipes. Most recipe classes
     * expose all() as a map, so its values are copied into a new ArrayList to give addRecipes the
     * list it expects. The sawmilling and hammering sources are filtered per mode. The transport
     * lists come from the hand-built helpers further down, and the multiblock list is built on the
     * spot from the pattern registry.
     */
    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // MortarRecipe.all() is passed straight through, unlike the map-backed sources below,
        // which are wrapped with values().
        reg.addRecipes(MortarRecipeCategory.TYPE, MortarRecipe.all());
        reg.addRecipes(MillingRecipeCategory.TYPE, new ArrayList<>(MillingRecipe.all().values()));
        // byMode returns only the recipes for one mode, so each sawmilling type receives a
        // disjoint subset. A recipe whose mode matches none of the three never reaches any
        // category.
        reg.addRecipes(SawmillingRecipeCategory.NORMAL_TYPE,
                new ArrayList<>(SawmillingRecipe.byMode(SawmillingRecipe.Mode.NORMAL)));
        reg.addRecipes(SawmillingRecipeCategory.FINE_TYPE,
                new ArrayList<>(SawmillingRecipe.byMode(SawmillingRecipe.Mode.FINE)));
        reg.addRecipes(SawmillingRecipeCategory.RIP_TYPE,
                new ArrayList<>(SawmillingRecipe.byMode(SawmillingRecipe.Mode.RIP)));
        reg.addRecipes(EdgeRunnerRecipeCategory.TYPE, new ArrayList<>(EdgeRunnerRecipe.all().values()));
        // Hammering, bucketed by mode so each category only
        // shows its own mode's recipes.
        reg.addRecipes(HammeringRecipeCategory.CRUSH_TYPE,
                new ArrayList<>(HammeringRecipe.byMode(HammerMode.CRUSH)));
        // Plate and quench follow the same filtering as crush. Each mode's list goes to the type
        // constant of the same name.
        reg.addRecipes(HammeringRecipeCategory.PLATE_TYPE,
                new ArrayList<>(HammeringRecipe.byMode(HammerMode.PLATE)));
        reg.addRecipes(HammeringRecipeCategory.QUENCH_TYPE,
                new ArrayList<>(HammeringRecipe.byMode(HammerMode.QUENCH)));
        reg.addRecipes(CokingRecipeCategory.TYPE, new ArrayList<>(CokingRecipe.all().values()));
        reg.addRecipes(BloomeryRecipeCategory.TYPE, new ArrayList<>(BloomeryRecipe.all().values()));
        reg.addRecipes(CementationRecipeCategory.TYPE, new ArrayList<>(CementationRecipe.all().values()));
        // Tier 2 (t2_steam) recipes.
        reg.addRecipes(ChemistryBenchRecipeCategory.TYPE,
                new ArrayList<>(ChemistryBenchRecipe.all().values()));
        // Every t2_steam machine follows the same pattern: the recipe class's all() map, copied
        // into a list for that machine's category type.
        reg.addRecipes(CalcinerRecipeCategory.TYPE,
                new ArrayList<>(CalcinerRecipe.all().values()));
        reg.addRecipes(IronworksMk1RecipeCategory.TYPE,
                new ArrayList<>(IronworksMk1Recipe.all().values()));
        reg.addRecipes(CementMixerRecipeCategory.TYPE,
                new ArrayList<>(CementMixerRecipe.all().values()));
        reg.addRecipes(DistillationRecipeCategory.TYPE,
                new ArrayList<>(DistillationRecipe.all().values()));
        reg.addRecipes(CrucibleRecipeCategory.TYPE,
                new ArrayList<>(CrucibleRecipe.all().values()));
        // DryingRecipe lives in the production package rather than under t2_steam, but it is
        // registered the same way.
        reg.addRecipes(DryingRecipeCategory.TYPE,
                new ArrayList<>(DryingRecipe.all().values()));
        reg.addRecipes(BakingRecipeCategory.TYPE,
                new ArrayList<>(BakingRecipe.all().values()));
        reg.addRecipes(CanningRecipeCategory.TYPE,
                new ArrayList<>(CanningRecipe.all().values()));
        reg.addRecipes(SmokingRecipeCategory.TYPE,
                new ArrayList<>(SmokingRecipe.all().values()));
        reg.addRecipes(CuringRecipeCategory.TYPE,
                new ArrayList<>(CuringRecipe.all().values()));
        reg.addRecipes(MashFermentationRecipeCategory.TYPE,
                new ArrayList<>(MashFermentationRecipe.all().values()));
        // Tier 2 transport (t2_transport).
        reg.addRecipes(LocomotiveRecipeCategory.TYPE, locomotiveEntries());
        reg.addRecipes(CargoModuleRecipeCategory.TYPE, cargoModuleEntries());
        // Multiblock build hints — one synthetic recipe per non-smoke pattern.
        List<MultiblockBuildRecipe> multiblockBuilds = new ArrayList<>();
        // Builds one MultiblockBuildRecipe per registered pattern id, paired with its controller's
        // item when a controller is known.
        for (net.minecraft.resources.Identifier patternId : MultiblockPatternRegistry.INSTANCE.ids()) {
            // The smoke-test pattern is skipped, so it never shows up as a build hint.
            if (patternId.equals(MultiblockPatternRegistry.SMOKE_TEST_ID)) continue;
            // An id listed by ids() whose pattern lookup comes back empty is skipped instead of
            // producing a recipe with a null pattern.
            MultiblockPattern pattern = MultiblockPatternRegistry.INSTANCE.get(patternId).orElse(null);
            if (pattern == null) continue;
            // A pattern with no registered controller still gets a recipe, but with
            // ItemStack.EMPTY as its controller. For example, a pattern with no controller is
            // listed with an empty controller slot, while one whose controller is a furnace block
            // carries a one-item stack of that block.
            net.minecraft.world.level.block.Block controller = MultiblockControllerRegistry.controller(patternId).orElse(null);
            net.minecraft.world.item.ItemStack controllerStack = controller != null
                    ? new net.minecraft.world.item.ItemStack(controller)
                    : net.minecraft.world.item.ItemStack.EMPTY;
            // Recipes are added in the order ids() returns them, which sets the order JEI lists
            // them in.
            multiblockBuilds.add(MultiblockBuildRecipe.of(patternId, pattern, controllerStack));
        }
        // The list can be empty if only the smoke test is registered; addRecipes then simply adds
        // no multiblock entries.
        reg.addRecipes(MultiblockBuildRecipeCategory.TYPE, multiblockBuilds);
    }

    /**
     * Attaches station items to each category; JEI lists them as the ways to open a category. Most
     * items come from holders resolved with get() at this point, so their registration must
     * already be complete. A category can take several stations. Milling gets both the millstone
     * and the flour mill, and each sawmilling type gets the saw mill plus the blade for that mode,
     * making two stations for each.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        // The mortar category's only station is the hand tool itself, not a placed block.
        reg.addCraftingStation(MortarRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(SylenixHandTools.MORTAR_AND_PESTLE.get()));
        // Millstone catalyst = the item form of the block.
        reg.addCraftingStation(MillingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(
                        Tier1Mechanical.MILLSTONE_ITEM.get()));
        // The saw mill is the station for all three sawmilling categories.
        reg.addCraftingStation(SawmillingRecipeCategory.NORMAL_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.SAW_MILL_ITEM.get()));
        // FINE_TYPE and RIP_TYPE also list the same saw mill item, so the machine appears in all
        // three sawmilling categories.
        reg.addCraftingStation(SawmillingRecipeCategory.FINE_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.SAW_MILL_ITEM.get()));
        reg.addCraftingStation(SawmillingRecipeCategory.RIP_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.SAW_MILL_ITEM.get()));

        // Blade stations — shows which blade item belongs to each category.
        reg.addCraftingStation(SawmillingRecipeCategory.NORMAL_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.CROSSCUT_BLADE.get()));
        reg.addCraftingStation(SawmillingRecipeCategory.FINE_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.FINE_BLADE.get()));
        reg.addCraftingStation(SawmillingRecipeCategory.RIP_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.RIP_BLADE.get()));
        // The edge runner category's station is the bed item.
        reg.addCraftingStation(EdgeRunnerRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.EDGE_RUNNER_BED_ITEM.get()));
        // Each hammering mode category shows the anvil as its catalyst.
        reg.addCraftingStation(HammeringRecipeCategory.CRUSH_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.TRIP_HAMMER_ANVIL_ITEM.get()));
        // Plate and quench share the crush category's anvil item, so one item opens all three
        // hammering categories.
        reg.addCraftingStation(HammeringRecipeCategory.PLATE_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.TRIP_HAMMER_ANVIL_ITEM.get()));
        reg.addCraftingStation(HammeringRecipeCategory.QUENCH_TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.TRIP_HAMMER_ANVIL_ITEM.get()));
        // Coke kiln, bloomery and cementation use their controller items, which matches how the
        // multiblock build category below uses controllers.
        reg.addCraftingStation(CokingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.COKE_KILN_CONTROLLER_ITEM.get()));
        // Multiblock categories list only the controller as catalyst.
        reg.addCraftingStation(BloomeryRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.BLOOMERY_CONTROLLER_ITEM.get()));
        reg.addCraftingStation(CementationRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier1Mechanical.CEMENTATION_FURNACE_CONTROLLER_ITEM.get()));
        // Tier 2 (t2_steam) machine catalysts.
        reg.addCraftingStation(ChemistryBenchRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.CHEMISTRY_BENCH_ITEM.get()));
        reg.addCraftingStation(CalcinerRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.CALCINER_ITEM.get()));
        // IronworksMk1 and the distillation column are also represented by their controller items.
        reg.addCraftingStation(IronworksMk1RecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.IRONWORKS_MK1_CONTROLLER_ITEM.get()));
        reg.addCraftingStation(CementMixerRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.CEMENT_MIXER_ITEM.get()));
        reg.addCraftingStation(DistillationRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_ITEM.get()));
        reg.addCraftingStation(CrucibleRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.CRUCIBLE_ITEM.get()));
        // The drying rack item comes from SylenixProduction rather than Tier2Steam, matching
        // DryingRecipe's package.
        reg.addCraftingStation(DryingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(
                        com.sylenix.production.SylenixProduction.DRYING_RACK_ITEM.get()));
        // MillingRecipeCategory is multi-tier — add the flour mill as the
        // second catalyst alongside the millstone.
        reg.addCraftingStation(MillingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.FLOUR_MILL_ITEM.get()));
        // Bakery, canning line, smokehouse, salt curing and fermenter each act as the single
        // station for their t2_steam category.
        reg.addCraftingStation(BakingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.BAKERY_ITEM.get()));
        reg.addCraftingStation(CanningRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.CANNING_LINE_ITEM.get()));
        reg.addCraftingStation(SmokingRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.SMOKEHOUSE_ITEM.get()));
        reg.addCraftingStation(CuringRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.SALT_CURING_ITEM.get()));
        reg.addCraftingStation(MashFermentationRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(Tier2Steam.FERMENTER_ITEM.get()));
        // Tier 2 transport (t2_transport) — both categories are
        // crafting-grid recipes; the vanilla crafting table is the catalyst.
        reg.addCraftingStation(LocomotiveRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(
                        net.minecraft.world.item.Items.CRAFTING_TABLE));
        // Both transport categories use the vanilla crafting table item, so it shows up in both.
        reg.addCraftingStation(CargoModuleRecipeCategory.TYPE,
                new net.minecraft.world.item.ItemStack(
                        net.minecraft.world.item.Items.CRAFTING_TABLE));
        // Multiblock build category — each distinct controller block is added
        // once as a catalyst.
        java.util.Set<net.minecraft.world.level.block.Block> seenControllers
                = new java.util.HashSet<>();
        // Walks the same pattern ids as registerRecipes, again skipping the smoke test. It reads
        // only the controller registry and does not look up the pattern itself.
        for (net.minecraft.resources.Identifier patternId : MultiblockPatternRegistry.INSTANCE.ids()) {
            if (patternId.equals(MultiblockPatternRegistry.SMOKE_TEST_ID)) continue;
            net.minecraft.world.level.block.Block controller =
                    MultiblockControllerRegistry.controller(patternId).orElse(null);
            // HashSet.add returns false for a block already present, so a controller shared by
            // several patterns is added once. For example, patterns A and B that share one
            // controller, plus C with its own, give two stations. A pattern with no controller
            // adds nothing.
            if (controller != null && seenControllers.add(controller)) {
                reg.addCraftingStation(MultiblockBuildRecipeCategory.TYPE,
                        new net.minecraft.world.item.ItemStack(controller));
            }
        }
    }

    /**
     * Registers screen handlers for the notepad and a per-screen exclusion handler for machine
     * screens that JEI's overlay must avoid.
     */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration reg) {
        // The notepad screen gets a general screen handler, which JEI uses for screens that are
        // not container screens.
        reg.addGuiScreenHandler(NotepadScreen.class, new NotepadScreenHandler());
        // Ghost ingredient dragging onto the notepad screen.
        reg.addGhostIngredientHandler(NotepadScreen.class, new NotepadGhostIngredientHandler());
        // Exclusion areas for machine screens so JEI's overlay avoids them.
        reg.addGuiContainerHandler(StationScreen.class, new SylenixExclusionHandler<>());
        // Each machine screen gets a fresh SylenixExclusionHandler instance, typed by that
        // screen class.
        reg.addGuiContainerHandler(CalcinerScreen.class, new SylenixExclusionHandler<>());
        // Each registration is keyed by the exact screen class. A machine screen not listed here
        // gets no exclusion areas from this plugin.
        reg.addGuiContainerHandler(ChemistryBenchScreen.class, new SylenixExclusionHandler<>());
        reg.addGuiContainerHandler(CementMixerScreen.class, new SylenixExclusionHandler<>());
        reg.addGuiContainerHandler(TripHammerScreen.class, new SylenixExclusionHandler<>());
        reg.addGuiContainerHandler(EdgeRunnerScreen.class, new SylenixExclusionHandler<>());
        reg.addGuiContainerHandler(BakeryScreen.class, new SylenixExclusionHandler<>());
    }

    /**
     * Hands the live {@code IJeiRuntime} to {@link JeiCatalog} and removes the
     * branding icon from the JEI ingredient list. The binding is released in
     * {@link #onRuntimeUnavailable()}.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Storing the runtime gives JeiCatalog a runtime to work with only after this point and
        // until onRuntimeUnavailable clears it.
        JeiCatalog.setRuntime(runtime);
        // Hide the branding item from the JEI ingredient list.
        runtime.getIngredientManager().removeIngredientsAtRuntime(
                VanillaTypes.ITEM_STACK,
                java.util.List.of(SylenixBranding.TAB_ICON.toStack()));
    }

    /** Clears the runtime reference held by {@link JeiCatalog}. */
    @Override
    public void onRuntimeUnavailable() {
        // Called when JEI tears down its runtime; clearing the reference keeps JeiCatalog from
        // holding a runtime that JEI no longer serves.
        JeiCatalog.clearRuntime();
    }

    // ----- Tier 2 transport (t2_transport) JEI helpers ---------------------

    /** Shorthand for a single-item ingredient. */
    private static Ingredient lit(ItemLike item) {
        // Builds an ingredient that matches exactly one item, used for each fixed slot in the
        // transport grids.
        return Ingredient.of(item);
    }

    /**
     * Ingredient for a tag — shows any item in the tag in JEI. Falls back to
     * {@code fallback} if the tag is missing or has no entries.
     */
    private static Ingredient tag(TagKey<net.minecraft.world.item.Item> tag, ItemLike fallback) {
        // Reads the tag's current members from the item registry, so the result depends on tags
        // being bound when JEI calls registerRecipes. The lookup returns an optional set of
        // holders.
        var holderSet = BuiltInRegistries.ITEM.get(tag);
        if (holderSet.isPresent()) {
            // Each holder is unwrapped to its Item so the array can be passed to Ingredient.of.
            var items = holderSet.get().stream()
                    .map(net.minecraft.core.Holder::value)
                    .toArray(net.minecraft.world.item.Item[]::new);
            // Uses the tag's items only when at least one is present. For example, a planks tag
            // with four members yields a four-way ingredient, while a missing or empty tag falls
            // through to the single fallback item.
            if (items.length > 0) return Ingredient.of(items);
        }
        // The fallback keeps every grid slot that uses a tag filled even when the tag gives
        // nothing.
        return Ingredient.of(fallback);
    }

    /**
     * 3x3 grid layouts (row by row, {@code null} = empty slot) for the
     * locomotives and the steam engine module.
     */
    private static java.util.List<TransportCraftingEntry> locomotiveEntries() {
        // Each Ingredient is built once and reused across several entries and slots. Each item
        // holder is resolved with get() here, so this only works after those items are registered.
        Ingredient steel    = lit(Tier2Steam.STEEL_PLATE.get());
        Ingredient brass    = lit(Tier2Steam.BRASS_PLATE.get());
        Ingredient gasket   = lit(Tier2Steam.RUBBER_GASKET.get());
        Ingredient engine   = lit(Tier2Steam.STEAM_ENGINE_ITEM.get());
        Ingredient turbine  = lit(Tier2Steam.STEAM_TURBINE_CONTROLLER_ITEM.get());
        Ingredient ironIng  = lit(net.minecraft.world.item.Items.IRON_INGOT);
        Ingredient ironBlk  = lit(net.minecraft.world.item.Items.IRON_BLOCK);
        // Each grid below lists nine slots row by row, top left first. Grids that contain a null
        // use Arrays.asList because List.of throws on null elements; the grids without gaps use
        // List.of.
        java.util.List<TransportCraftingEntry> out = new java.util.ArrayList<>();

        // Small locomotive.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(steel, null, brass,
                                        brass, engine, steel,
                                        steel, brass, steel),
                new net.minecraft.world.item.ItemStack(Tier2Transport.LOCOMOTIVE_SMALL.get())));

        // Standard locomotive.
        out.add(new TransportCraftingEntry(
                java.util.List.of(steel,   brass,   steel,
                                  brass,   engine,  brass,
                                  steel,   brass,   ironBlk),
                new net.minecraft.world.item.ItemStack(Tier2Transport.LOCOMOTIVE_STANDARD.get())));

        // Large locomotive.
        out.add(new TransportCraftingEntry(
                java.util.List.of(steel,   brass,   steel,
                                  engine,  turbine, engine,
                                  brass,   ironBlk, brass),
                new net.minecraft.world.item.ItemStack(Tier2Transport.LOCOMOTIVE_LARGE.get())));

        // Steam engine module: only the middle row is filled.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(null,   null,  null,
                                        engine, brass, gasket,
                                        null,   null,  null),
                new net.minecraft.world.item.ItemStack(Tier2Transport.STEAM_ENGINE_MODULE.get())));
        // Returns the small, standard and large locomotives and then the steam engine module, and
        // this order is the order the category lists them in.
        return out;
    }

    /**
     * Builds the cargo category's grids in the same row-by-row, nine-slot form as
     * locomotiveEntries, with null marking an empty slot. Planks and wool come from tags, so a
     * single slot can cycle through every variant in the tag, while the metal parts are fixed
     * items.
     */
    private static java.util.List<TransportCraftingEntry> cargoModuleEntries() {
        Ingredient steel    = lit(Tier2Steam.STEEL_PLATE.get());
        Ingredient brass    = lit(Tier2Steam.BRASS_PLATE.get());
        Ingredient gasket   = lit(Tier2Steam.RUBBER_GASKET.get());
        Ingredient iron     = lit(net.minecraft.world.item.Items.IRON_INGOT);
        // Use tags for the base-material wildcards — JEI shows all matching
        // variants (oak, birch, spruce…) and the player grabs whichever they have.
        Ingredient plank    = tag(ItemTags.PLANKS, net.minecraft.world.item.Items.OAK_PLANKS);
        // Falls back to white wool if the wool tag gives no items, just as planks fall back to oak
        // planks.
        Ingredient woolBlk  = tag(ItemTags.WOOL, net.minecraft.world.item.Items.WHITE_WOOL);
        // Lists the three cargo cars first and then the five modules. Entries with an empty centre
        // or corner need Arrays.asList to hold their nulls.
        java.util.List<TransportCraftingEntry> out = new java.util.ArrayList<>();

        // Small cargo car.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(plank, iron,  plank,
                                        iron,  null,  iron,
                                        plank, brass, plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.CARGO_CAR_SMALL.get())));

        // Standard cargo car.
        out.add(new TransportCraftingEntry(
                java.util.List.of(plank, iron,  plank,
                                  brass, iron,  brass,
                                  plank, iron,  plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.CARGO_CAR_STANDARD.get())));

        // Large cargo car.
        out.add(new TransportCraftingEntry(
                java.util.List.of(plank, steel, plank,
                                  brass, iron,  brass,
                                  plank, iron,  plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.CARGO_CAR_LARGE.get())));

        // Inventory module: all-plank frame around an iron ingot.
        out.add(new TransportCraftingEntry(
                java.util.List.of(plank, plank, plank,
                                  plank, iron,  plank,
                                  plank, plank, plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.INVENTORY_MODULE.get())));

        // Tank module: brass plates with gaskets either side of an iron ingot.
        out.add(new TransportCraftingEntry(
                java.util.List.of(brass,  brass,  brass,
                                  gasket, iron,  gasket,
                                  brass,  brass,  brass),
                new net.minecraft.world.item.ItemStack(Tier2Transport.TANK_MODULE.get())));

        // Hopper module: iron funnel shape around a brass plate.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(iron,  null, iron,
                                        iron, brass, iron,
                                        null, iron,  null),
                new net.minecraft.world.item.ItemStack(Tier2Transport.HOPPER_MODULE.get())));

        // Flat-block module: plank and iron ring around an empty centre.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(plank, iron, plank,
                                        iron,  null, iron,
                                        plank, iron, plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.FLAT_BLOCK_MODULE.get())));

        // Passenger module: plank rows with wool either side of an empty
        // centre. JEI shows all wool colours as alternatives.
        out.add(new TransportCraftingEntry(
                java.util.Arrays.asList(plank,   plank, plank,
                                        woolBlk, null,  woolBlk,
                                        plank,   plank, plank),
                new net.minecraft.world.item.ItemStack(Tier2Transport.PASSENGER_MODULE.get())));
        // Returns eight entries: three cargo cars and five modules, all shown in the cargo module
        // category.
        return out;
    }
}
