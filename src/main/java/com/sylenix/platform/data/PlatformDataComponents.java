/*
 * Declares the mod's item data component types as static holder fields, each created through one
 * private helper that pairs a disk codec with a network stream codec. The holders are created
 * while the class initialises, which is why touch() exists: calling it loads the class so every
 * entry is queued on the deferred register before that register fires. Each component type itself
 * is built later, inside the supplier, when the register runs. Item code reads and writes the
 * values through these holders, keyed by component type, so two holders with the same value type
 * still store separate data.
 */
package com.sylenix.platform.data;

import com.mojang.serialization.Codec;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.mark.WorldPosMark;
import com.sylenix.correspondence.passport.PassportData;
import com.sylenix.gas.GasCylinderContents;
import com.sylenix.npc.profession.station.WorkOrderArming;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.data.ChimneyStyle;
import com.sylenix.tier.t2_transport.data.EngineModuleState;
import com.sylenix.tier.t2_transport.data.Livery;
import com.sylenix.tier.t2_transport.data.LocomotiveFrameSize;
import com.sylenix.tier.t2_transport.data.ScheduleData;
import com.sylenix.tool.hand.BoundSeep;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The shared item data components of the mod, registered on
 * {@link PlatformRegistries#DATA_COMPONENT_TYPES} under {@code sylenix:<name>}.
 * Every component is persistent (saved with the stack) and network-synchronized.
 */
public final class PlatformDataComponents {

    /**
     * Holder of static fields only; no instances are made.
     */
    private PlatformDataComponents() {}

    /**
     * The holder's value is available only after the deferred register has fired; reading it
     * earlier fails.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlueprintData>> BLUEPRINT_DATA =
            register("blueprint_data", BlueprintData.CODEC, BlueprintData.STREAM_CODEC);

    /**
     * Uses the vanilla UUID codecs on disk and on the wire.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> BOUND_LOCOMOTIVE_UUID =
            register("bound_locomotive_uuid", UUIDUtil.CODEC, UUIDUtil.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BoundSeep>> BOUND_SEEP =
            register("bound_seep", BoundSeep.CODEC, BoundSeep.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CargoModuleType>> CARGO_MODULE_TYPE =
            register("cargo_module_type", CargoModuleType.CODEC, CargoModuleType.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ChimneyStyle>> CHIMNEY_STYLE =
            register("chimney_style", ChimneyStyle.CODEC, ChimneyStyle.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<EngineModuleState>> ENGINE_MODULE_STATE =
            register("engine_module_state", EngineModuleState.CODEC, EngineModuleState.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GasCylinderContents>> GAS_CYLINDER_CONTENTS =
            register("gas_cylinder_contents", GasCylinderContents.CODEC, GasCylinderContents.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LocomotiveFrameSize>> LOCOMOTIVE_FRAME_SIZE =
            register("locomotive_frame_size", LocomotiveFrameSize.CODEC, LocomotiveFrameSize.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Livery>> LOCOMOTIVE_LIVERY =
            register("locomotive_livery", Livery.CODEC, Livery.STREAM_CODEC);

    /**
     * The nameplate is stored as plain text; the wire form is UTF-8.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LOCOMOTIVE_NAMEPLATE =
            register("locomotive_nameplate", Codec.STRING, ByteBufCodecs.STRING_UTF8);

    /**
     * A bare BlockPos with no dimension, unlike the waybill destination, which uses GlobalPos and
     * so keeps the dimension with the position.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> MARKER_STRAP_LAST_DROP_POS =
            register("marker_strap_last_drop_pos", BlockPos.CODEC, BlockPos.STREAM_CODEC);

    /** Only ever set to a non-empty stack; an empty chalk removes the component. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemStack>> MARKER_STRAP_LOADED_CHALK =
            register("marker_strap_loaded_chalk", ItemStack.CODEC, ItemStack.STREAM_CODEC);

    /**
     * The tape and the sketchbook share the WorldPosMark type but register separate components, so
     * a mark stored under one name is never read as the other.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WorldPosMark>> MEASURING_TAPE_POINT_A =
            register("measuring_tape_point_a", WorldPosMark.CODEC, WorldPosMark.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WorldPosMark>> SKETCHBOOK_CORNER_A =
            register("sketchbook_corner_a", WorldPosMark.CODEC, WorldPosMark.STREAM_CODEC);

    /** Readers default to {@link FluidStack#EMPTY}, so the optional codec is used. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FluidStack>> OIL_LANTERN_KEROSENE =
            register("oil_lantern_kerosene", FluidStack.OPTIONAL_CODEC,
                    ByteBufCodecs.fromCodecWithRegistries(FluidStack.OPTIONAL_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PassportData>> PASSPORT_DATA =
            register("passport_data", PassportData.CODEC, PassportData.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ScheduleData>> SCHEDULE_DATA =
            register("schedule_data", ScheduleData.CODEC, ScheduleData.STREAM_CODEC);

    /**
     * Holds a namespaced identifier, kept in its textual form on disk.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> SEALED_LETTER_ID =
            register("sealed_letter_id", Identifier.CODEC, Identifier.STREAM_CODEC);

    /**
     * VAR_INT keeps small values short on the wire: 100 rpm fits in one byte and 200 rpm takes
     * two, while any negative value takes five.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SPEED_CONTROLLER_TARGET_RPM =
            register("speed_controller_target_rpm", Codec.INT, ByteBufCodecs.VAR_INT);

    /**
     * GlobalPos pairs the dimension with the position, so a destination in another dimension keeps
     * its meaning.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> WAYBILL_DESTINATION =
            register("waybill_destination", GlobalPos.CODEC, GlobalPos.STREAM_CODEC);

    /**
     * Both codecs come from WorkOrderArming, so its disk and wire forms are defined there.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WorkOrderArming>> WORK_ORDER_ARMING =
            register("work_order_arming", WorkOrderArming.CODEC, WorkOrderArming.STREAM_CODEC);

    /** Force-class-load hook. */
    public static void touch() {}

    /**
     * The stream codec is typed as taking any supertype of RegistryFriendlyByteBuf, so plain
     * buffer codecs such as VAR_INT or STRING_UTF8 fit, and so do codecs that need registry
     * access.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // Marking the type persistent saves the value with the stack; the network-synchronized
        // codec sends it to clients, which would otherwise not see it.
        return PlatformRegistries.DATA_COMPONENT_TYPES.register(name,
                () -> DataComponentType.<T>builder()
                        .persistent(codec)
                        .networkSynchronized(streamCodec)
                        .build());
    }
}
