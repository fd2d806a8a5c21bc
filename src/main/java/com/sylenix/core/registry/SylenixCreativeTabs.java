/*
 * Registers three creative-mode tabs through the shared creative-tab register and fills each with
 * entries drawn from the mod's feature registry classes. Each tab is a static holder whose builder
 * supplier runs only when the register resolves it, so no tab is built while this class
 * initialises; touch() exists to trigger that initialisation. Tab order is a chain of
 * withTabsBefore calls: misc sorts after the vanilla spawn-egg tab, T0/T1 after misc, and T2/T3
 * after T0/T1. Inside each displayItems callback, the order of accept calls is the slot order
 * players see, and every item holder is dereferenced there rather than at class load.
 */
package com.sylenix.core.registry;

import com.sylenix.codex.CodexItems;
import com.sylenix.construction.SylenixConstruction;
import com.sylenix.correspondence.CorrespondenceFacade;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.dev.SylenixDev;
import com.sylenix.energy.bridge.SylenixEnergyBridge;
import com.sylenix.energy.rotational.debug.RotationalDebug;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.multiblock.test.SylenixMultiblockTest;
import com.sylenix.notepad.SylenixNotepad;
import com.sylenix.npc.NpcFacade;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.production.SylenixProduction;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.Tier2FoodItems;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tool.hand.SylenixHandTools;
import com.sylenix.tree.SylenixTree;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Mod creative tabs. Three tabs total: a misc tab, a Tier 0/1 tab and
 * a Tier 2/3 tab, ordered one after another behind the spawn-egg tab.
 */
public final class SylenixCreativeTabs {

    /**
     * Private and empty so the class is never instantiated; it only holds the static tab holders
     * and the touch() hook that forces them to register.
     */
    private SylenixCreativeTabs() {}

    // ─── Misc tab ───────────────────────────────────────────────────

    /**
     * Misc tab: field journal, notepad, passport, letters, letterbox,
     * marker cairn, blueprint note and the dev tools.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MISC_TAB =
            PlatformRegistries.CREATIVE_MODE_TABS.register("sylenix_misc",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.sylenix.misc"))
                            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                            .icon(() -> SylenixBranding.TAB_ICON.toStack())
                            .displayItems((params, output) -> {
                                // The misc list uses two Output overloads: the first six entries
                                // pass a stack built by toStack(), and the later ones pass the
                                // registered item from get(), which the output wraps in a one-item
                                // stack. Both overloads use the default visibility, so each entry
                                // appears in this tab and in creative search. The call order is
                                // the slot order, so the field journal is the tab's first slot.
                                output.accept(CodexItems.FIELD_JOURNAL.toStack());
                                // Field notepad.
                                output.accept(SylenixNotepad.NOTEPAD.toStack());
                                // Passport, sealed letter and marker cairn come from the
                                // correspondence facade, but the letterbox item comes from its own
                                // block registry class. Moving or renaming any of them means
                                // changing the matching import as well as this call.
                                output.accept(CorrespondenceFacade.SURVEYORS_PASSPORT.toStack());
                                output.accept(CorrespondenceFacade.SEALED_LETTER.toStack());
                                output.accept(LetterboxRegistry.LETTERBOX_ITEM.toStack());
                                // The cairn is the last toStack() entry. After it the list
                                // switches to get() entries drawn from the construction, energy,
                                // multiblock test, rotational debug, steam and dev classes. The
                                // blueprint note is listed here instead of with the other
                                // construction items in the T2/T3 tab.
                                output.accept(CorrespondenceFacade.MARKER_CAIRN_ITEM.toStack());
                                // Schematic-drafting item.
                                output.accept(SylenixConstruction.BLUEPRINT_NOTE.get());
                                // Power adapter.
                                output.accept(SylenixEnergyBridge.POWER_ADAPTER_ITEM.get());
                                // Dev multiblock test pattern.
                                output.accept(SylenixMultiblockTest.MULTIBLOCK_TEST_ITEM.get());
                                // Rotational-power debug generator.
                                output.accept(RotationalDebug.DEBUG_SU_GENERATOR_ITEM.get());
                                // Stub steam source.
                                output.accept(Tier2Steam.STUB_STEAM_SOURCE_ITEM.get());
                                // Block inspector tablet.
                                output.accept(SylenixDev.INSPECTOR_TABLET.get());
                            })
                            .build());

    // ─── T0/T1 tab ──────────────────────────────────────────────────

    /**
     * Tier 0→1 Mechanical: tin and rubber, hand tools, crushed ores and
     * dusts, wire, rotational machines, kilns, bloomery, cementation
     * furnace, ingots and the Engineer's Toolkit.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> T0_T1_TAB =
            PlatformRegistries.CREATIVE_MODE_TABS.register("sylenix_t0_t1",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.sylenix.t0_t1"))
                            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS, MISC_TAB.getKey())
                            .icon(() -> Tier1Mechanical.STEEL_INGOT.get().getDefaultInstance())
                            .displayItems((params, output) -> {
                                // Tin metallurgy — ores, raw tin, ingot, nugget and blocks.
                                output.accept(SylenixMetallurgy.TIN_ORE_ITEM.get());
                                // The stone ore is followed directly by its deepslate variant. The
                                // next entries run raw tin, raw block, ingot, nugget and metal
                                // block, so the tin group reads from ore to storage. This tab
                                // orders itself behind MISC_TAB by reading MISC_TAB.getKey()
                                // inside the builder supplier, which runs after class
                                // initialisation, so that reference never sees an unassigned
                                // field.
                                output.accept(SylenixMetallurgy.DEEPSLATE_TIN_ORE_ITEM.get());
                                output.accept(SylenixMetallurgy.RAW_TIN.get());
                                output.accept(SylenixMetallurgy.RAW_TIN_BLOCK_ITEM.get());
                                output.accept(SylenixMetallurgy.TIN_INGOT.get());
                                output.accept(SylenixMetallurgy.TIN_NUGGET.get());
                                // The tin block ends the metallurgy opening of this tab. The T0/T1
                                // icon is built separately from the steel ingot's default
                                // instance, so reordering this list never changes the icon.
                                output.accept(SylenixMetallurgy.TIN_BLOCK_ITEM.get());

                                // Rubber tree family — logs, planks, leaves and sapling.
                                output.accept(SylenixTree.RUBBER_LOG_ITEM.get());
                                output.accept(SylenixTree.STRIPPED_RUBBER_LOG_ITEM.get());
                                output.accept(SylenixTree.RUBBER_PLANKS_ITEM.get());
                                output.accept(SylenixTree.RUBBER_LEAVES_ITEM.get());
                                // The sapling closes the rubber tree block group. The resin
                                // collector and the resin products come only after the treetap and
                                // dowsing rod, so the tapping tool sits ahead of the collector and
                                // its outputs.
                                output.accept(SylenixTree.RUBBER_SAPLING_ITEM.get());

                                // Hand tools — treetap + dowsing rod.
                                output.accept(SylenixHandTools.TREETAP.get());
                                // The dowsing rod sits next to the treetap because both come from
                                // the hand tools class. The flint hammer, mortar and pestle, and
                                // wire drawing plate from the same class are spread further down
                                // by topic.
                                output.accept(SylenixHandTools.DOWSING_ROD.get());

                                // Resin collector.
                                output.accept(SylenixTree.RESIN_COLLECTOR_ITEM.get());

                                // Tapped-resin chain — sticky resin → rubber → rubber sheet.
                                output.accept(SylenixTree.STICKY_RESIN.get());
                                // Sticky resin, rubber and rubber sheet all come from the tree
                                // class, not the metallurgy class. The rubber gasket and rubber
                                // drive belt in the T2/T3 tab are separate entries.
                                output.accept(SylenixTree.RUBBER.get());
                                output.accept(SylenixTree.RUBBER_SHEET.get());

                                // Flint hammer.
                                output.accept(SylenixHandTools.FLINT_HAMMER.get());

                                // Mortar and pestle.
                                output.accept(SylenixHandTools.MORTAR_AND_PESTLE.get());

                                // Crushed ores and dusts.
                                output.accept(SylenixMetallurgy.CRUSHED_COPPER_ORE.get());
                                // For copper, iron and tin, each crushed ore is followed directly
                                // by its dust. The same pairing resumes for nickel, silver and
                                // gold after a lone zinc dust entry.
                                output.accept(SylenixMetallurgy.COPPER_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_IRON_ORE.get());
                                output.accept(SylenixMetallurgy.IRON_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_TIN_ORE.get());
                                output.accept(SylenixMetallurgy.TIN_DUST.get());

                                // Zinc dust comes before the nickel pair, while crushed zinc ore
                                // is the very last entry of this block. That makes zinc the only
                                // metal here whose crushed ore and dust are not adjacent.
                                // Reordering only moves slots and has no other effect.
                                output.accept(SylenixMetallurgy.ZINC_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_NICKEL_ORE.get());
                                output.accept(SylenixMetallurgy.NICKEL_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_SILVER_ORE.get());
                                output.accept(SylenixMetallurgy.SILVER_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_GOLD_ORE.get());
                                output.accept(SylenixMetallurgy.GOLD_DUST.get());
                                output.accept(SylenixMetallurgy.CRUSHED_ZINC_ORE.get());

                                // The wire drawing plate comes from the hand tools class but is
                                // placed with the wire entries. It therefore sits just ahead of
                                // the drying rack and the three wire stages that follow.
                                output.accept(SylenixHandTools.WIRE_DRAWING_PLATE.get());
                                // Wire drying rack.
                                output.accept(SylenixProduction.DRYING_RACK_ITEM.get());
                                // The wire runs bare, then uncured insulated, then insulated. The
                                // uncured stage sits right after the drying rack accepted just
                                // above it.
                                output.accept(SylenixMetallurgy.BARE_COPPER_WIRE.get());
                                output.accept(SylenixMetallurgy.UNCURED_INSULATED_WIRE.get());
                                output.accept(SylenixMetallurgy.INSULATED_COPPER_WIRE.get());

                                // Bronze dust and ingot come before the rotational parts. From
                                // here to the end of the tab, most entries come from the tier-one
                                // mechanical class.
                                output.accept(SylenixMetallurgy.BRONZE_DUST.get());
                                output.accept(SylenixMetallurgy.BRONZE_INGOT.get());
                                // The rotational section starts with shaft, hand crank and
                                // millstone, then bevel gear and gearbox. Power sources follow,
                                // grouped by kind and each ordered small, medium, large.
                                output.accept(Tier1Mechanical.SHAFT_ITEM.get());
                                output.accept(Tier1Mechanical.HAND_CRANK_ITEM.get());
                                output.accept(Tier1Mechanical.MILLSTONE_ITEM.get());
                                output.accept(Tier1Mechanical.BEVEL_GEAR_ITEM.get());
                                output.accept(Tier1Mechanical.GEARBOX_ITEM.get());
                                output.accept(Tier1Mechanical.SMALL_WATER_WHEEL_ITEM.get());
                                output.accept(Tier1Mechanical.MEDIUM_WATER_WHEEL_ITEM.get());
                                output.accept(Tier1Mechanical.LARGE_WATER_WHEEL_ITEM.get());
                                // The windmill mast comes first, then the three windmill sizes, so
                                // the mast and its rotors stay adjacent just as the water wheel
                                // sizes are.
                                output.accept(Tier1Mechanical.WINDMILL_MAST_ITEM.get());
                                output.accept(Tier1Mechanical.SMALL_WINDMILL_ITEM.get());
                                output.accept(Tier1Mechanical.MEDIUM_WINDMILL_ITEM.get());
                                // The large windmill is the anchor for the next run. Clutch,
                                // brake, speed controller, bellows, Archimedes screw and saw mill
                                // are each placed relative to the entry before them, so inserting
                                // anything inside that run breaks the chain their comments
                                // describe.
                                output.accept(Tier1Mechanical.LARGE_WINDMILL_ITEM.get());

                                // Clutch — right after the three windmill scale variants.
                                output.accept(Tier1Mechanical.CLUTCH_ITEM.get());

                                // Brake — immediately after the clutch.
                                output.accept(Tier1Mechanical.BRAKE_ITEM.get());

                                // Speed controller — immediately after the brake.
                                output.accept(Tier1Mechanical.SPEED_CONTROLLER_ITEM.get());

                                // Bellows — immediately after the speed controller.
                                output.accept(Tier1Mechanical.BELLOWS_ITEM.get());

                                // Archimedes screw — immediately after the bellows.
                                output.accept(Tier1Mechanical.ARCHIMEDES_SCREW_ITEM.get());

                                // Saw mill — immediately after the Archimedes screw.
                                output.accept(Tier1Mechanical.SAW_MILL_ITEM.get());

                                // Sawdust.
                                output.accept(Tier1Mechanical.SAWDUST.get());

                                // Saw blades.
                                output.accept(Tier1Mechanical.CROSSCUT_BLADE.get());
                                // The three blade kinds sit between sawdust and sawn plank, with
                                // crosscut first, then fine, then rip.
                                output.accept(Tier1Mechanical.FINE_BLADE.get());
                                output.accept(Tier1Mechanical.RIP_BLADE.get());

                                // Sawn plank.
                                output.accept(Tier1Mechanical.SAWN_PLANK.get());

                                // The edge runner bed and wheel come first, then the trip hammer
                                // anvil, pivot beam and cam shaft, so each machine's parts stay
                                // adjacent. None of these entries has a heading of its own.
                                output.accept(Tier1Mechanical.EDGE_RUNNER_BED_ITEM.get());
                                output.accept(Tier1Mechanical.EDGE_RUNNER_WHEEL_ITEM.get());
                                output.accept(Tier1Mechanical.TRIP_HAMMER_ANVIL_ITEM.get());
                                output.accept(Tier1Mechanical.TRIP_HAMMER_PIVOT_BEAM_ITEM.get());
                                output.accept(Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT_ITEM.get());

                                // T1 plate items.
                                output.accept(Tier1Mechanical.COPPER_PLATE.get());
                                output.accept(Tier1Mechanical.TIN_PLATE.get());
                                output.accept(Tier1Mechanical.IRON_PLATE.get());
                                // Only copper, tin, iron and bronze plates are in this tab. The
                                // brass, steel, invar and electrum plates are accepted in the
                                // T2/T3 tab.
                                output.accept(Tier1Mechanical.BRONZE_PLATE.get());

                                // Kiln brick stack — unfired + fired + block item.
                                output.accept(Tier1Mechanical.UNFIRED_KILN_BRICK.get());
                                // Both the loose fired brick item and the placeable brick block
                                // are listed, after the unfired brick. The coke kiln controller
                                // relies on this trio staying directly above it.
                                output.accept(Tier1Mechanical.KILN_BRICK_ITEM.get());
                                output.accept(Tier1Mechanical.KILN_BRICK_BLOCK_ITEM.get());
                                // Coke kiln controller — immediately after the brick stack.
                                output.accept(Tier1Mechanical.COKE_KILN_CONTROLLER_ITEM.get());
                                // Coke kiln component parts — manifold and vent.
                                output.accept(Tier1Mechanical.COKE_KILN_MANIFOLD_ITEM.get());
                                // The manifold and vent follow the controller, so all three coke
                                // kiln parts form one group.
                                output.accept(Tier1Mechanical.COKE_KILN_VENT_ITEM.get());

                                // Coke and the coke / charcoal blocks.
                                output.accept(Tier1Mechanical.COKE.get());
                                // The coke block and charcoal block come from the tier-one class.
                                // The coal-tar bucket after them is the only fluids-class entry in
                                // this tab.
                                output.accept(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get());
                                output.accept(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get());

                                // Coal-tar bucket.
                                output.accept(SylenixFluids.COAL_TAR_BUCKET.get());

                                // Bloomery — controller and chimney, plus wrought iron.
                                output.accept(Tier1Mechanical.BLOOMERY_CONTROLLER_ITEM.get());
                                // The chimney follows the bloomery controller, and wrought iron
                                // closes the group.
                                output.accept(Tier1Mechanical.BLOOMERY_CHIMNEY_ITEM.get());
                                output.accept(Tier1Mechanical.WROUGHT_IRON_INGOT.get());

                                // Cementation furnace — four component items (controller /
                                // cap / side chamber / rear chamber), plus the steel ingot.
                                output.accept(Tier1Mechanical.CEMENTATION_FURNACE_CONTROLLER_ITEM.get());
                                output.accept(Tier1Mechanical.CEMENTATION_FURNACE_CAP_ITEM.get());
                                output.accept(Tier1Mechanical.CEMENTATION_SIDE_CHAMBER_ITEM.get());
                                output.accept(Tier1Mechanical.CEMENTATION_REAR_CHAMBER_ITEM.get());
                                // The steel ingot closes the cementation furnace group. It is also
                                // the item the tab icon is made from, but the icon supplier reads
                                // the holder separately, so removing it here would leave the icon
                                // as it is.
                                output.accept(Tier1Mechanical.STEEL_INGOT.get());

                                // Cistern.
                                output.accept(Tier1Mechanical.CISTERN_ITEM.get());

                                // Tempered wrought-iron / steel ingots.
                                output.accept(Tier1Mechanical.TEMPERED_WROUGHT_IRON_INGOT.get());
                                // The cistern sits between these tempered ingots and the wrought
                                // iron and steel ingots above, so the plain and tempered forms are
                                // not adjacent.
                                output.accept(Tier1Mechanical.TEMPERED_STEEL_INGOT.get());

                                // Ash has no heading. It sits between the tempered ingots and the
                                // toolkit.
                                output.accept(Tier1Mechanical.ASH.get());

                                // Engineer's Toolkit — pry bar, spectacles, stamp, clipboard,
                                // one chalk per palette colour, and belt torch.
                                output.accept(EngineersToolkit.IRON_PRY_BAR.get());
                                // Spectacles, stamp and clipboard follow the pry bar in the
                                // toolkit's fixed order, before the chalk loop.
                                output.accept(EngineersToolkit.ENGINEERS_SPECTACLES.get());
                                output.accept(EngineersToolkit.IRON_STAMP.get());
                                output.accept(EngineersToolkit.ENGINEERS_CLIPBOARD.get());
                                // Adds one chalk per palette entry, in the palette's iteration
                                // order. Each colour in CHALK_PALETTE must resolve to a chalk
                                // holder in COLORED_CHALKS, because the lookup result is
                                // dereferenced with get() straight away. An empty palette adds no
                                // chalks, and the belt torch then follows the clipboard directly.
                                for (var colour : EngineersToolkit.CHALK_PALETTE) {
                                    output.accept(EngineersToolkit.COLORED_CHALKS.get(colour).get());
                                }
                                // The belt torch is the final slot of the T0/T1 tab and always
                                // comes after every chalk colour.
                                output.accept(EngineersToolkit.BELT_TORCH.get());
                            })
                            .build());

    // ─── T2/T3 tab ──────────────────────────────────────────────────

    /**
     * Tier 2/3: ores and metals, steam system, chemistry, tools and
     * armour, fluids, storage, food, construction, NPC and rail items.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> T2_T3_TAB =
            PlatformRegistries.CREATIVE_MODE_TABS.register("sylenix_t2_t3",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.sylenix.t2_t3"))
                            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS, T0_T1_TAB.getKey())
                            .icon(() -> Tier2Steam.BRASS_INGOT.get().getDefaultInstance())
                            .displayItems((params, output) -> {
                                // Limestone, ores and raw forms.
                                output.accept(Tier2Steam.LIMESTONE_ITEM.get());
                                // Stone and deepslate ore items (zinc + nickel + silver).
                                output.accept(Tier2Steam.ZINC_ORE_ITEM.get());
                                // Zinc, nickel and silver each get a stone ore followed by its
                                // deepslate ore. The same zinc, nickel, silver order repeats below
                                // for raw forms, blocks, ingots and nuggets. The T2/T3 tab sorts
                                // after T0_T1_TAB through the key read inside its supplier.
                                output.accept(Tier2Steam.DEEPSLATE_ZINC_ORE_ITEM.get());
                                output.accept(Tier2Steam.NICKEL_ORE_ITEM.get());
                                output.accept(Tier2Steam.DEEPSLATE_NICKEL_ORE_ITEM.get());
                                output.accept(Tier2Steam.SILVER_ORE_ITEM.get());
                                output.accept(Tier2Steam.DEEPSLATE_SILVER_ORE_ITEM.get());
                                // Sulfur has a single deposit block.
                                output.accept(Tier2Steam.SULFUR_DEPOSIT_ITEM.get());
                                // Raw sulfur follows the three raw metals even though sulfur has a
                                // single deposit block rather than a stone and deepslate pair.
                                output.accept(Tier2Steam.RAW_ZINC.get());
                                output.accept(Tier2Steam.RAW_NICKEL.get());
                                output.accept(Tier2Steam.RAW_SILVER.get());
                                output.accept(Tier2Steam.RAW_SULFUR.get());

                                // Metal blocks.
                                output.accept(Tier2Steam.ZINC_BLOCK_ITEM.get());
                                output.accept(Tier2Steam.NICKEL_BLOCK_ITEM.get());
                                output.accept(Tier2Steam.SILVER_BLOCK_ITEM.get());
                                // Brass has a block but no ore or raw entry. This is the first
                                // place an alloy joins the ore-derived metals.
                                output.accept(Tier2Steam.BRASS_BLOCK_ITEM.get());

                                // Metal ingots (6).
                                output.accept(Tier2Steam.ZINC_INGOT.get());
                                output.accept(Tier2Steam.NICKEL_INGOT.get());
                                output.accept(Tier2Steam.SILVER_INGOT.get());
                                output.accept(Tier2Steam.BRASS_INGOT.get());
                                output.accept(Tier2Steam.INVAR_INGOT.get());
                                // Of the six ingots, only the first three have ores in this tab.
                                // Brass, invar and electrum appear only from the block or ingot
                                // stage on.
                                output.accept(Tier2Steam.ELECTRUM_INGOT.get());

                                // Six nuggets mirroring the ingots above.
                                output.accept(Tier2Steam.ZINC_NUGGET.get());
                                output.accept(Tier2Steam.NICKEL_NUGGET.get());
                                output.accept(Tier2Steam.SILVER_NUGGET.get());
                                output.accept(Tier2Steam.BRASS_NUGGET.get());
                                output.accept(Tier2Steam.INVAR_NUGGET.get());
                                // The nugget order matches the ingot order exactly, so a new metal
                                // belongs at the same position in both runs.
                                output.accept(Tier2Steam.ELECTRUM_NUGGET.get());

                                // Sovereign coin.
                                output.accept(Tier2Steam.SOVEREIGN.get());

                                // Processed dusts.
                                output.accept(SylenixMetallurgy.COAL_DUST.get());
                                // Coal dust and sulfur dust come from the metallurgy class
                                // although they are listed in this tab. The crucible is placed
                                // relative to sulfur dust.
                                output.accept(SylenixMetallurgy.SULFUR_DUST.get());

                                // Crucible — immediately follows sulfur_dust.
                                output.accept(Tier2Steam.CRUCIBLE_ITEM.get());

                                // Mechanical sub-section plates.
                                output.accept(Tier2Steam.BRASS_PLATE.get());
                                output.accept(Tier2Steam.STEEL_PLATE.get());
                                output.accept(Tier2Steam.INVAR_PLATE.get());
                                // Steel plate is here, while the copper, tin, iron and bronze
                                // plates are in the T0/T1 tab.
                                output.accept(Tier2Steam.ELECTRUM_PLATE.get());

                                // Mechanical sub-section non-plate items.
                                output.accept(Tier2Steam.LEATHER_BELT.get());
                                output.accept(Tier2Steam.RUBBER_GASKET.get());
                                // The gasket and drive belt are later uses of the rubber from the
                                // tree class in the T0/T1 tab.
                                output.accept(Tier2Steam.RUBBER_DRIVE_BELT.get());

                                // Thermometer.
                                output.accept(Tier2Steam.THERMOMETER.get());

                                // Belt-pulley junctions.
                                output.accept(Tier2Steam.BELT_PULLEY_JUNCTION_ITEM.get());
                                // The standard junction comes before the heavy-duty one.
                                output.accept(Tier2Steam.HEAVY_DUTY_BELT_PULLEY_JUNCTION_ITEM.get());

                                // Wayfinding — footpath + gravel path.
                                output.accept(Tier2Steam.FOOTPATH_ITEM.get());
                                output.accept(Tier2Steam.GRAVEL_PATH_ITEM.get());

                                // Pneumatic tube infrastructure — tube, vacuum pump head,
                                // packager, unpackager and capsule.
                                output.accept(Pneumatic.PNEUMATIC_TUBE_ITEM.get());
                                output.accept(Pneumatic.VACUUM_PUMP_HEAD_ITEM.get());
                                output.accept(Pneumatic.PNEUMATIC_PACKAGER_ITEM.get());
                                output.accept(Pneumatic.PNEUMATIC_UNPACKAGER_ITEM.get());
                                // The brass capsule closes the pneumatic group, after the tube,
                                // pump head, packager and unpackager.
                                output.accept(Pneumatic.BRASS_CAPSULE.get());

                                // Brass boiler — controller, casing, manifold, firebox,
                                // steam drum and pressure relief valve.
                                output.accept(Tier2Steam.BRASS_BOILER_CONTROLLER_ITEM.get());
                                output.accept(Tier2Steam.BRASS_BOILER_CASING_ITEM.get());
                                output.accept(Tier2Steam.BRASS_BOILER_MANIFOLD_ITEM.get());
                                output.accept(Tier2Steam.FIREBOX_ITEM.get());
                                output.accept(Tier2Steam.STEAM_DRUM_ITEM.get());
                                // The firebox, steam drum and relief valve follow the three brass
                                // boiler blocks, keeping all six boiler entries together.
                                output.accept(Tier2Steam.PRESSURE_RELIEF_VALVE_ITEM.get());

                                // Steam-system piping — gauge, bare and insulated pipe,
                                // bare and insulated pressure vessel.
                                output.accept(Tier2Steam.PRESSURE_GAUGE.get());
                                // The pressure gauge leads the piping group. Each bare pipe or
                                // vessel is followed directly by its insulated form.
                                output.accept(Tier2Steam.BRASS_PIPE_ITEM.get());
                                output.accept(Tier2Steam.BRASS_PIPE_INSULATED_ITEM.get());
                                output.accept(Tier2Steam.BRASS_PRESSURE_VESSEL_ITEM.get());
                                output.accept(Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED_ITEM.get());
                                // Reciprocating brass pump.
                                output.accept(Tier2Steam.BRASS_RECIPROCATING_PUMP_ITEM.get());

                                // Steam machines.
                                output.accept(Tier2Steam.STEAM_ENGINE_ITEM.get());
                                output.accept(Tier2Steam.STEAM_EJECTOR_HEAD_ITEM.get());
                                output.accept(Tier2Steam.STEAM_NOZZLE.get());
                                // The steam bucket is the only fluids-class entry in the steam
                                // machine run. It sits between the nozzle and the four turbine
                                // parts.
                                output.accept(SylenixFluids.STEAM_BUCKET.get());
                                output.accept(Tier2Steam.STEAM_TURBINE_CONTROLLER_ITEM.get());
                                output.accept(Tier2Steam.STEAM_TURBINE_CASING_ITEM.get());
                                output.accept(Tier2Steam.STEAM_TURBINE_MANIFOLD_ITEM.get());
                                // The rotor housing closes the turbine group, after its
                                // controller, casing and manifold.
                                output.accept(Tier2Steam.ROTOR_HOUSING_ITEM.get());

                                // Gas cylinder.
                                output.accept(Tier2Steam.BRASS_GAS_CYLINDER.get());

                                // Lubricant chain — animal fat, tallow, soft soap and
                                // machine grease.
                                output.accept(Tier2Steam.ANIMAL_FAT.get());
                                output.accept(Tier2Steam.TALLOW.get());
                                output.accept(Tier2Steam.SOFT_SOAP.get());
                                // Machine grease closes the lubricant chain, after animal fat,
                                // tallow and soft soap.
                                output.accept(Tier2Steam.MACHINE_GREASE.get());

                                // Chemistry materials.
                                output.accept(Tier2Steam.QUICKLIME.get());
                                output.accept(Tier2Steam.FLUORESCEIN_DUST.get());

                                // Chemistry-line machines.
                                output.accept(Tier2Steam.CHEMISTRY_BENCH_ITEM.get());
                                output.accept(Tier2Steam.GLASS_DEMIJOHN_ITEM.get());
                                // Calciner.
                                output.accept(Tier2Steam.CALCINER_ITEM.get());
                                // The mint has no heading and follows the calciner, ending the
                                // chemistry-line machines.
                                output.accept(Tier2Steam.MINT_ITEM.get());

                                // Cement chain — mixer, mortar, wet and set concrete.
                                output.accept(Tier2Steam.CEMENT_MIXER_ITEM.get());
                                output.accept(Tier2Steam.CEMENT_MORTAR.get());
                                output.accept(Tier2Steam.WET_CONCRETE_ITEM.get());
                                // The mixer and mortar come first, then wet concrete before
                                // industrial concrete.
                                output.accept(Tier2Steam.INDUSTRIAL_CONCRETE_ITEM.get());

                                // Steel gets pickaxe, axe, shovel and sword, while tempered steel
                                // also gets a hoe. The two tool runs therefore have four and five
                                // entries, and a steel hoe would need to go after the steel sword.
                                output.accept(Tier2Steam.STEEL_PICKAXE.get());
                                output.accept(Tier2Steam.STEEL_AXE.get());
                                output.accept(Tier2Steam.STEEL_SHOVEL.get());
                                output.accept(Tier2Steam.STEEL_SWORD.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_PICKAXE.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_AXE.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_SHOVEL.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_SWORD.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_HOE.get());

                                // Tempered-steel armour.
                                output.accept(Tier2Steam.TEMPERED_STEEL_HELMET.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_CHESTPLATE.get());
                                output.accept(Tier2Steam.TEMPERED_STEEL_LEGGINGS.get());
                                // The armour runs helmet, chestplate, leggings, boots, the same
                                // head-to-feet order as the vanilla armour slots.
                                output.accept(Tier2Steam.TEMPERED_STEEL_BOOTS.get());

                                // Lenses, brass wrench and brass spectacles.
                                output.accept(Tier2Steam.LENS.get());
                                output.accept(Tier2Steam.REFINED_LENS.get());
                                output.accept(Tier2Steam.BRASS_WRENCH.get());
                                // The brass spectacles come from the steam-tier class; the
                                // engineer's spectacles stay in the T0/T1 toolkit group.
                                output.accept(Tier2Steam.T2_BRASS_SPECTACLES.get());

                                // Fire brick family — unfired, fired, brass-cased and
                                // steel-clad.
                                output.accept(Tier2Steam.FIREBRICK_UNFIRED.get());
                                output.accept(Tier2Steam.FIREBRICK_ITEM.get());
                                output.accept(Tier2Steam.BRASS_CASED_FIREBRICK_ITEM.get());
                                // The firebrick family goes unfired, fired, brass-cased,
                                // steel-clad. The Iron Works controller is placed after the last
                                // of these.
                                output.accept(Tier2Steam.STEEL_CLAD_FIREBRICK_ITEM.get());

                                // Iron Works mk1 — sits after the firebrick family.
                                output.accept(Tier2Steam.IRONWORKS_MK1_CONTROLLER_ITEM.get());
                                // Iron Works component parts — manifold and chimney top.
                                output.accept(Tier2Steam.IRONWORKS_MK1_MANIFOLD_ITEM.get());
                                // The manifold and chimney top follow their controller, so all
                                // three Iron Works parts stay together.
                                output.accept(Tier2Steam.IRONWORKS_MK1_CHIMNEY_TOP_ITEM.get());

                                // Slag.
                                output.accept(Tier2Steam.SLAG.get());
                                // The slag item comes before its block, the same item-then-block
                                // order used for coke.
                                output.accept(Tier2Steam.SLAG_BLOCK_ITEM.get());

                                // Chemistry fluid buckets.
                                output.accept(SylenixFluids.POTASH_LYE_BUCKET.get());
                                output.accept(SylenixFluids.SODA_LYE_BUCKET.get());
                                output.accept(SylenixFluids.SULFURIC_ACID_CRUDE_BUCKET.get());
                                output.accept(SylenixFluids.CALCIUM_HYDROXIDE_BUCKET.get());
                                // The five chemistry fluid buckets come from the fluids class and
                                // form one group, ending with glycerol.
                                output.accept(SylenixFluids.GLYCEROL_BUCKET.get());

                                // Distillation column.
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_ITEM.get());
                                // Distillation column component parts.
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_FRAME_ITEM.get());
                                // After the controller, the distillation parts run frame, glass,
                                // manifold, tray, vent.
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_GLASS_ITEM.get());
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_ITEM.get());
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_TRAY_ITEM.get());
                                output.accept(Tier2Steam.DISTILLATION_COLUMN_VENT_ITEM.get());

                                // Distillation product buckets — pitch, creosote, benzene.
                                output.accept(SylenixFluids.PITCH_BUCKET.get());
                                output.accept(SylenixFluids.CREOSOTE_BUCKET.get());
                                // The pitch, creosote and benzene buckets follow the column parts
                                // directly.
                                output.accept(SylenixFluids.BENZENE_BUCKET.get());

                                // Oil prospecting — oil seep, depleted seep, surface
                                // pumpjack and prospector's chart.
                                output.accept(Tier2Steam.OIL_SEEP_ITEM.get());
                                output.accept(Tier2Steam.DEPLETED_SEEP_ITEM.get());
                                output.accept(Tier2Steam.SURFACE_PUMPJACK_ITEM.get());
                                // The prospector's chart comes from the hand tools class but is
                                // placed with the oil group, after the pumpjack.
                                output.accept(SylenixHandTools.PROSPECTORS_CHART.get());
                                // Oil and fuel buckets.
                                output.accept(SylenixFluids.CRUDE_OIL_BUCKET.get());
                                output.accept(SylenixFluids.KEROSENE_BUCKET.get());
                                output.accept(SylenixFluids.DIESEL_BUCKET.get());
                                output.accept(SylenixFluids.HEAVY_RESIDUALS_BUCKET.get());
                                output.accept(SylenixFluids.MASH_BUCKET.get());
                                // Mash and ethanol close the fuel bucket group, after crude oil,
                                // kerosene, diesel and heavy residuals.
                                output.accept(SylenixFluids.ETHANOL_BUCKET.get());

                                // Industrial crate.
                                output.accept(Tier2Steam.INDUSTRIAL_CRATE_ITEM.get());

                                // Labeled container.
                                output.accept(Tier2Steam.LABELED_CONTAINER_ITEM.get());

                                // Grain silo.
                                output.accept(Tier2Steam.GRAIN_SILO_CONTROLLER_ITEM.get());
                                output.accept(Tier2Steam.GRAIN_SILO_SEGMENT_ITEM.get());
                                // The silo goes controller, segment, top. The crate and labeled
                                // container just above are single entries.
                                output.accept(Tier2Steam.GRAIN_SILO_TOP_ITEM.get());

                                // Illuminants — wick + oil lantern.
                                output.accept(Tier2Steam.WICK.get());
                                output.accept(Tier2Steam.OIL_LANTERN.get());

                                // Chalk marks — three placeable marks (white/glow/uv),
                                // the chalk trio and the marker strap.
                                output.accept(Tier2Steam.CHALK_MARK_ITEM.get());
                                output.accept(Tier2Steam.GLOW_CHALK_MARK_ITEM.get());
                                output.accept(Tier2Steam.UV_CHALK_MARK_ITEM.get());
                                output.accept(Tier2Steam.MARKER_CHALK.get());
                                output.accept(Tier2Steam.GLOW_CHALK.get());
                                output.accept(Tier2Steam.UV_CHALK.get());
                                // The three placeable marks come before the three chalks, both in
                                // white, glow, UV order. The marker strap closes the group.
                                output.accept(Tier2Steam.MARKER_STRAP.get());

                                // Salt chain — salt ore + salt pan.
                                output.accept(Tier2Steam.SALT_ORE_ITEM.get());
                                output.accept(Tier2Steam.SALT_PAN_ITEM.get());

                                // Flour mill + bakery.
                                output.accept(Tier2Steam.FLOUR_MILL_ITEM.get());
                                // The flour mill comes before the bakery. The preservation
                                // machines follow.
                                output.accept(Tier2Steam.BAKERY_ITEM.get());

                                // Preservation machines — canning line, smokehouse,
                                // salt curing and fermenter.
                                output.accept(Tier2Steam.CANNING_LINE_ITEM.get());
                                output.accept(Tier2Steam.SMOKEHOUSE_ITEM.get());
                                output.accept(Tier2Steam.SALT_CURING_ITEM.get());
                                output.accept(Tier2Steam.FERMENTER_ITEM.get());

                                // Food — processed intermediates, the tin can chain
                                // and smoked / cured meats.
                                output.accept(Tier2FoodItems.SALT.get());
                                // The food run goes salt and salt chunk, yeast, flour, dough and
                                // loaf, then the tin can blank before five canned foods.
                                output.accept(Tier2FoodItems.SALT_CHUNK.get());
                                output.accept(Tier2FoodItems.YEAST.get());
                                output.accept(Tier2FoodItems.FLOUR.get());
                                output.accept(Tier2FoodItems.DOUGH.get());
                                output.accept(Tier2FoodItems.BREAD_LOAF.get());
                                output.accept(Tier2FoodItems.TIN_CAN_BLANK.get());
                                output.accept(Tier2FoodItems.CANNED_MEAT.get());
                                output.accept(Tier2FoodItems.CANNED_VEGETABLES.get());
                                output.accept(Tier2FoodItems.CANNED_FRUIT.get());
                                output.accept(Tier2FoodItems.CANNED_BREAD.get());
                                output.accept(Tier2FoodItems.CANNED_FISH.get());
                                // Smoked and cured meats each follow the order beef, chicken,
                                // pork, so both runs stay parallel.
                                output.accept(Tier2FoodItems.SMOKED_BEEF.get());
                                output.accept(Tier2FoodItems.SMOKED_CHICKEN.get());
                                output.accept(Tier2FoodItems.SMOKED_PORK.get());
                                output.accept(Tier2FoodItems.CURED_BEEF.get());
                                output.accept(Tier2FoodItems.CURED_CHICKEN.get());
                                output.accept(Tier2FoodItems.CURED_PORK.get());

                                // Construction kit — blueprint_note is in the misc tab;
                                // thread, quill, sketchbook and measuring tape land here.
                                output.accept(SylenixConstruction.WOOL_THREAD.get());
                                output.accept(SylenixConstruction.BUILDERS_QUILL.get());
                                output.accept(SylenixConstruction.BUILDERS_SKETCHBOOK.get());
                                output.accept(SylenixConstruction.MEASURING_TAPE.get());
                                // The filing cabinet and ghost projector come from the steam-tier
                                // class but close the construction run, after the construction
                                // class's four items.
                                output.accept(Tier2Steam.BLUEPRINT_FILING_CABINET_ITEM.get());
                                output.accept(Tier2Steam.GHOST_PROJECTOR_ITEM.get());

                                // NPC workplaces, markers and the factor spawn egg.
                                output.accept(NpcFacade.JOB_OFFICE_ITEM.get());
                                output.accept(NpcFacade.HOUSING_ITEM.get());
                                output.accept(NpcFacade.PANTRY_ITEM.get());
                                output.accept(NpcFacade.MEMORIAL_MARKER_ITEM.get());
                                output.accept(NpcFacade.DECEASED_LABORER_ITEM.get());
                                output.accept(NpcFacade.LUMBERYARD_MARKER_ITEM.get());
                                output.accept(NpcFacade.CROPFIELD_MARKER_ITEM.get());
                                output.accept(NpcFacade.PASTURE_MARKER_ITEM.get());
                                output.accept(NpcFacade.QUARRY_MARKER_ITEM.get());
                                // The factor spawn egg sits among the NPC entries. These callbacks
                                // fill only the mod's own tabs, so this list adds nothing to the
                                // vanilla spawn-egg tab.
                                output.accept(NpcFacade.FACTOR_SPAWN_EGG.get());
                                // Guard / hunter markers, foreman station and
                                // work-order clipboard.
                                output.accept(NpcFacade.GUARD_MARKER_ITEM.get());
                                output.accept(NpcFacade.HUNTER_MARKER_ITEM.get());
                                output.accept(NpcFacade.FOREMAN_STATION_ITEM.get());
                                // The work-order clipboard follows the guard and hunter markers
                                // and the foreman station.
                                output.accept(NpcFacade.WORK_ORDER_CLIPBOARD.get());
                                // Expedition post.
                                output.accept(NpcFacade.EXPEDITION_POST_ITEM.get());
                                // Bedroll, tent, waybill, kitchen and prepared meal.
                                output.accept(NpcFacade.BEDROLL.get());
                                output.accept(NpcFacade.TENT.get());
                                output.accept(NpcFacade.WAYBILL.get());
                                output.accept(NpcFacade.KITCHEN_ITEM.get());
                                // The kitchen item and prepared meal close this group, after the
                                // bedroll, tent and waybill.
                                output.accept(NpcFacade.PREPARED_MEAL.get());
                                // Infirmary marker + bandage.
                                output.accept(NpcFacade.INFIRMARY_MARKER_ITEM.get());
                                output.accept(NpcFacade.BANDAGE.get());

                                // Rail system — iron rail and its switch, detector and end.
                                output.accept(Tier2Transport.IRON_RAIL_ITEM.get());
                                output.accept(Tier2Transport.IRON_RAIL_SWITCH_ITEM.get());
                                output.accept(Tier2Transport.IRON_RAIL_DETECTOR_ITEM.get());
                                // Plain rail comes first, then its switch, detector and end
                                // pieces.
                                output.accept(Tier2Transport.IRON_RAIL_END_ITEM.get());

                                // Rolling stock — three locomotive scales + three
                                // cargo car scales.
                                output.accept(Tier2Transport.LOCOMOTIVE_SMALL.get());
                                // Locomotives run small, standard, large, and the cargo cars after
                                // them use the same size order.
                                output.accept(Tier2Transport.LOCOMOTIVE_STANDARD.get());
                                output.accept(Tier2Transport.LOCOMOTIVE_LARGE.get());
                                output.accept(Tier2Transport.CARGO_CAR_SMALL.get());
                                output.accept(Tier2Transport.CARGO_CAR_STANDARD.get());
                                output.accept(Tier2Transport.CARGO_CAR_LARGE.get());

                                // Car modules (six).
                                output.accept(Tier2Transport.STEAM_ENGINE_MODULE.get());
                                output.accept(Tier2Transport.INVENTORY_MODULE.get());
                                output.accept(Tier2Transport.TANK_MODULE.get());
                                output.accept(Tier2Transport.HOPPER_MODULE.get());
                                output.accept(Tier2Transport.FLAT_BLOCK_MODULE.get());
                                // The six car modules come before the station, schedule book and
                                // brass conveyor, which close the T2/T3 tab.
                                output.accept(Tier2Transport.PASSENGER_MODULE.get());

                                // Rail station.
                                output.accept(Tier2Transport.STATION_ITEM.get());

                                // Schedule book.
                                output.accept(Tier2Transport.SCHEDULE_BOOK.get());
                                // Brass conveyor.
                                output.accept(Tier2Transport.BRASS_CONVEYOR_ITEM.get());
                            })
                            .build());

    /** No-op; calling it loads this class so the tab holders get registered. */
    public static void touch() {}
}
