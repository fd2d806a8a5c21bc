/*
 * A tunable steam producer for the fluid network that also mirrors what its network reports, for
 * its screen. configure clamps and stores pressure, temperature, rate and the enabled flag, then
 * marks this position dirty in FluidNetworkManager so that produceTarget is read again. serverTick
 * copies the state of whichever network contains this position into a four-slot ContainerData
 * every fourth game tick. Settings are saved through saveAdditional and loadAdditional and reach
 * clients through the update tag. The mirrored readings are not saved and start out as
 * disconnected.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.StubSteamSourceMenu;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Creative-style dummy steam source. Acts as a
 * {@link FluidNodeRole#PRODUCER} on every face.
 *
 * <p>Live-tunable via {@link #configure(int, int)}.
 * Defaults to 5.0 MPa / 400 K.
 *
 * <p>Also pulls {@link com.sylenix.fluid.network.FluidNetworkState} from
 * its own network and exposes it to {@link StubSteamSourceMenu} via a
 * {@link SimpleContainerData} of four ints — pressure (Mpa × 10),
 * temperature (K), consumer count, network block size — so the screen can show
 * "what the network is actually seeing".
 *
 * <p>Server-tick rate is throttled to once every 4 ticks.
 */
public class StubSteamSourceBlockEntity extends BlockEntity implements IFluidNode, MenuProvider {

    public static final Identifier STEAM_ID =
            Identifier.parse("sylenix:steam");

    /**
     * These are the clamp bounds used by both configure and loadAdditional; pressure is held in
     * tenths, so a stored 55 stands for 5.5 MPa.
     */
    public static final int MAX_PRESSURE_TENTHS = 100;   // 0.0..10.0 MPa
    public static final int MAX_TEMPERATURE_K = 1000;
    public static final int MAX_MB_PER_TICK = 10000;

    private int pressureTenths = 50;     // 5.0 MPa default
    private int temperatureK = 400;      // ~127 °C
    private int mBPerTick = 100;         // 100 mB / tick default
    private boolean enabled = true;

    /**
     * The slots are indexed by the DATA_ constants and written by the constructor and serverTick;
     * the menu side reaches them through containerData().
     */
    private final ContainerData data;

    // ─── ContainerData indices ─────────────────────────────────────────────────
    public static final int DATA_NETWORK_PRESSURE  = 0;
    public static final int DATA_NETWORK_TEMP_K    = 1;
    public static final int DATA_CONSUMER_COUNT    = 2;
    public static final int DATA_NETWORK_SIZE      = 3;
    public static final int DATA_SIZE              = 4;

    /** Sentinel for {@link #DATA_NETWORK_PRESSURE} when the source isn't part of any network. */
    public static final int DISCONNECTED = -1;

    public StubSteamSourceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The unchecked cast lets a wildcard type reach the superclass constructor; because of
        // erasure, nothing is checked at this point.
        super((BlockEntityType<StubSteamSourceBlockEntity>) type, pos, state);
        this.data = new SimpleContainerData(DATA_SIZE);
        // Starting as DISCONNECTED means a screen opened before the first sampled tick shows no
        // network, not a zero pressure reading.
        data.set(DATA_NETWORK_PRESSURE, DISCONNECTED);
        data.set(DATA_NETWORK_TEMP_K, 0);
        data.set(DATA_CONSUMER_COUNT, 0);
        data.set(DATA_NETWORK_SIZE, 0);
    }

    // ─── Producer config ──────────────────────────────────────────────────────

    public int pressureTenths() { return pressureTenths; }
    public int temperatureK() { return temperatureK; }
    public int mBPerTick() { return mBPerTick; }
    public boolean isEnabled() { return enabled; }

    /** Convenience for the common pressure/temperature tweak; keeps the current rate and enabled flag. */
    public void configure(int pressureTenths, int temperatureK) {
        configure(pressureTenths, temperatureK, mBPerTick, enabled);
    }

    public void configure(int pressureTenths, int temperatureK, int mBPerTick, boolean enabled) {
        // Each value is clamped to the range from zero to its maximum before it is stored; for
        // example, configure(150, -20, 50000, true) stores 100 tenths, 0 K and 10000 mB per tick.
        this.pressureTenths = Math.max(0, Math.min(MAX_PRESSURE_TENTHS, pressureTenths));
        this.temperatureK = Math.max(0, Math.min(MAX_TEMPERATURE_K, temperatureK));
        this.mBPerTick = Math.max(0, Math.min(MAX_MB_PER_TICK, mBPerTick));
        this.enabled = enabled;
        setChanged();
        // Outside a server level only the fields and the dirty flag change. On a server, the block
        // update with flag 2 sends the new settings to clients through getUpdatePacket, and
        // marking the fluid network dirty lets it pick up the new produceTarget.
        if (level instanceof ServerLevel sl) {
            sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    public ContainerData containerData() { return data; }

    // ─── Server tick — pull network state into ContainerData ───────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, StubSteamSourceBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        // This uses the shared game time rather than a per-entity counter, so every stub source
        // samples on the same ticks, those whose time is a multiple of 4.
        if (sl.getGameTime() % 4 != 0) return;

        FluidNetwork net = FluidNetworkManager.get(sl).networkAt(pos);
        // When no network covers this position, all four slots are reset to the values the
        // constructor uses.
        if (net == null) {
            be.data.set(DATA_NETWORK_PRESSURE, DISCONNECTED);
            be.data.set(DATA_NETWORK_TEMP_K, 0);
            be.data.set(DATA_CONSUMER_COUNT, 0);
            be.data.set(DATA_NETWORK_SIZE, 0);
            return;
        }
        FluidNetworkState netState = net.state();
        // Values are copied unchanged from the network state; the size slot counts the block
        // positions the network spans.
        be.data.set(DATA_NETWORK_PRESSURE, netState.pressure());
        be.data.set(DATA_NETWORK_TEMP_K, netState.temperatureK());
        be.data.set(DATA_CONSUMER_COUNT, netState.consumerCount());
        be.data.set(DATA_NETWORK_SIZE, net.positions().size());
    }

    // ─── Persistence ──────────────────────────────────────────────────────────

    private static final String NBT_PRESSURE = "pressure";
    private static final String NBT_TEMP_K = "temperature_k";
    private static final String NBT_MB = "mb_per_tick";
    private static final String NBT_ENABLED = "enabled";

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing keys fall back to the field defaults (50, 400, 100, enabled), and stored values
        // are clamped the same way configure clamps them, so out-of-range numbers are brought back
        // into range.
        pressureTenths = Math.max(0, Math.min(MAX_PRESSURE_TENTHS,
                in.getIntOr(NBT_PRESSURE, 50)));
        temperatureK = Math.max(0, Math.min(MAX_TEMPERATURE_K,
                in.getIntOr(NBT_TEMP_K, 400)));
        mBPerTick = Math.max(0, Math.min(MAX_MB_PER_TICK,
                in.getIntOr(NBT_MB, 100)));
        enabled = in.getBooleanOr(NBT_ENABLED, true);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt(NBT_PRESSURE, pressureTenths);
        out.putInt(NBT_TEMP_K, temperatureK);
        out.putInt(NBT_MB, mBPerTick);
        out.putBoolean(NBT_ENABLED, enabled);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the contents of getUpdateTag, which is what the block update sent
        // from configure delivers to clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly writes the fields from saveAdditional, so clients receive the four
        // settings but not the ContainerData readings.
        return saveCustomOnly(registries);
    }

    // ─── IFluidNode ───────────────────────────────────────────────────────────

    @Override
    public FluidNodeRole role() { return FluidNodeRole.PRODUCER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) { return EnumSet.allOf(Direction.class); }

    @Override
    public Optional<ProduceTarget> produceTarget() {
        // While disabled, the entity still reports the PRODUCER role but offers no target.
        if (!enabled) return Optional.empty();
        return Optional.of(new ProduceTarget(STEAM_ID, pressureTenths, temperatureK, mBPerTick));
    }

    // ─── MenuProvider ─────────────────────────────────────────────────────────

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu is given only the block position, not this entity or its ContainerData.
        return new StubSteamSourceMenu(containerId, playerInv, worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.stub_steam_source");
    }

    /**
     * The registered type of this block entity.
     */
    public static BlockEntityType<StubSteamSourceBlockEntity> type() {
        return Tier2Steam.STUB_STEAM_SOURCE_BE.get();
    }
}
