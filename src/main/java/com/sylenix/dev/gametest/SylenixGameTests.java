/*
 * Registers Sylenix's game test types. bootstrap attaches onRegister to the mod event bus. When
 * the bus fires RegisterEvent for the test instance type registry, onRegister binds each sylenix
 * id to a test class's CODEC. describe builds the display text that test classes return from
 * typeDescription. Nothing is registered unless bootstrap runs before that registry event fires.
 */
package com.sylenix.dev.gametest;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Registration entry point for Sylenix's test content. All custom
 * {@link net.minecraft.gametest.framework.GameTestInstance} types are registered here against
 * {@link Registries#TEST_INSTANCE_TYPE} via a {@link RegisterEvent} listener attached to the
 * supplied mod event bus.
 */
public final class SylenixGameTests {

    /**
     * Private and empty, so the class is used only through its static bootstrap and describe
     * methods.
     */
    private SylenixGameTests() {}

    /**
     * Only attaches the listener; registration itself waits until the bus posts RegisterEvent.
     * Each call adds one more listener, so one call is expected.
     */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(SylenixGameTests::onRegister);
    }

    /**
     * RegisterEvent is posted once per registry. event.register keyed on TEST_INSTANCE_TYPE runs
     * its lambda only during that registry's pass, so the passes for other registries leave this
     * listener with nothing to do.
     */
    private static void onRegister(RegisterEvent event) {
        // Each entry binds a sylenix id to the codec that decodes that test type. The CODEC
        // handed over here is the same one each class returns from codec(). For the tests shown,
        // the id path equals the name the class passes to describe(), for example
        // distillation_column_formation. Renaming one without the other makes the two names
        // diverge.
        event.register(Registries.TEST_INSTANCE_TYPE, helper -> {
            // Each id must be unique within the registry. The codec passed alongside decides how a
            // test of that type is read and written, and the order of these calls does not change
            // which codec an id maps to.
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "place_shaft"),                PlaceShaftTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "rotational_strain_stall"),    RotationalStrainStallGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "hand_crank_block_entity"),    HandCrankBlockEntityTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "spawn_item_entity"),           SpawnItemEntityTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "archimedes_screw_fluid_cap"),  ArchimedesScrewFluidCapTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "trip_hammer_formation"),       TripHammerFormationTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "hand_crank_break_cleanup"),    HandCrankBreakCleanupTest.CODEC);
            // DryingRackRecipeTest drives serverTick directly, so this id needs no running level
            // ticks to reach its result.
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "drying_rack_recipe"),          DryingRackRecipeTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "quest_progression"),           QuestProgressionTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "salt_curing_recipe"),          SaltCuringRecipeTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "smokehouse_recipe"),           SmokehouseRecipeTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "steam_network_pressure"),     SteamNetworkPressureTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "boiler_supply_rate"),         BoilerSupplyRateTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "boiler_bucket_fill"),         BoilerBucketFillTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "coke_kiln_bucket_extract"),   CokeKilnBucketExtractTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "distillation_column_bucket_tar_in"), DistillationColumnBucketTarInTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "furnace_tender"),             FurnaceTenderTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "station_job"),                StationJobTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "sorter"),                     SorterTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "machine_wear"),               MachineWearGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "worker_injury"),              WorkerInjuryGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "guard_equipment"),            GuardEquipmentGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "guard_patrol"),               GuardPatrolGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "guard"),                      GuardGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "hunter"),                     HunterGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "medic_heal"),                 MedicHealGameTest.CODEC);
            // ExpeditionPostGameTest and ExplorerExpeditionGameTest both change static
            // ExpeditionRisk flags. They rely on their finally blocks to restore those flags
            // before any other expedition test runs.
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "expedition_post"),            ExpeditionPostGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "buyer_expedition"),           BuyerExpeditionGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "explorer_expedition"),        ExplorerExpeditionGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "cartographer_expedition"),     CartographerExpeditionGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "courier_expedition"),         CourierExpeditionGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "bedroll_respawn"),            BedrollRespawnGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "quarry_camp"),                QuarryCampGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "quarry_engine"),                QuarryEngineGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "brass_pressure_vessel_drop"),          BrassPressureVesselDropTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "brass_pressure_vessel_insulated_drop"), BrassPressureVesselInsulatedDropTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "brass_pressure_vessel_riser"),         BrassPressureVesselRiserTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "brass_pressure_vessel_vertical_transfer"), BrassPressureVesselVerticalTransferTest.CODEC);
            // One id covers all five column heights, because DistillationColumnFormationTest
            // builds and checks heights 5 through 9 inside a single test instance.
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "distillation_column_formation"), DistillationColumnFormationTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "pry_bar_one_click"), PryBarOneClickGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "pry_bar_single_block_removal"), PryBarSingleBlockRemovalGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "kitchen_production"), KitchenProductionGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "marker_assignment"), MarkerAssignmentGameTest.CODEC);
            helper.register(Identifier.fromNamespaceAndPath("sylenix", "blueprint_synthesis"), BlueprintSynthesisGameTest.CODEC);
        });
    }

    /**
     * Builds a plain literal, not a translation key, so no language entry is needed. For example,
     * describe("sorter") gives "sylenix/sorter".
     */
    static MutableComponent describe(String name) {
        // Component.literal returns a new component on each call, so a caller can style it or
        // append to it without affecting another caller's text.
        return Component.literal("sylenix/" + name);
    }
}
