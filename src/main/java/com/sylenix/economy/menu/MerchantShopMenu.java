package com.sylenix.economy.menu;

import com.sylenix.economy.Coins;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * Merchant shop browse menu — a slotless storefront.
 * <p>
 * Carries the trade region and the pre-built catalog rows (shipped to the
 * client on the extra-data buf) plus one synced {@link ContainerData} int:
 * index 0 = the player's coin balance, refreshed server-side in
 * {@link #broadcastChanges()}.
 */
public class MerchantShopMenu extends AbstractContainerMenu {

    /** The pre-built catalog rows, one per item the merchant trades. */
    private final List<Row> rows;
    /** The trade region resolved server-side and carried in the buf. */
    private final Identifier region;
    /** The player, used to read the coin balance server-side. */
    private final Player owner;
    /** One read-only int, index 0 = coin balance; the screen reads {@code .get(0)}. */
    private final ContainerData data;

    /** One catalog row, pre-built server-side and shipped to the client.
     *  {@code locked} marks an item the player has never crafted or smelted. */
    public record Row(Identifier item, int buyPrice, boolean locked,
                      boolean buyDeal, boolean bonus) {
        /** Wire-encode one row — order-matched with {@link #read}. */
        public static void write(RegistryFriendlyByteBuf buf, Row r) {
            // The field order here is the wire format. Changing it without changing read()
            // misaligns every later byte in the buffer.
            Identifier.STREAM_CODEC.encode(buf, r.item);
            buf.writeVarInt(r.buyPrice);
            buf.writeBoolean(r.locked);
            buf.writeBoolean(r.buyDeal);
            buf.writeBoolean(r.bonus);
        }
        /** Decode one row — read back in the exact order {@link #write} wrote it. */
        public static Row read(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the reads happen in the same
            // order write() used.
            return new Row(Identifier.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean());
        }
    }

    /** Server factory — opens with the given region and rows. */
    public MerchantShopMenu(int containerId, Inventory playerInv, Identifier region, List<Row> rows) {
        // The balance starts at 0 and is filled in server-side by broadcastChanges.
        this(containerId, playerInv, region, rows, new SimpleContainerData(1));
    }

    /**
     * Client factory — reads the region + rows from the extra-data buf; the
     * coin balance arrives through {@code ContainerData} sync.
     */
    public MerchantShopMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The region is decoded before the rows, so the opener must write the region first and
        // then writeRows.
        this(containerId, inv, Identifier.STREAM_CODEC.decode(buf),
                readRows(buf), new SimpleContainerData(1));
    }

    private MerchantShopMenu(int containerId, Inventory playerInv,
                             Identifier region, List<Row> rows, ContainerData data) {
        super(Tier2Steam.MERCHANT_SHOP_MENU.get(), containerId);
        this.owner = playerInv.player;
        this.region = region;
        this.rows = rows;
        // Register the coin-balance slot so vanilla syncs it to the client.
        this.data = data;
        // Registering the data slots is what makes index 0 sync to the client; without it
        // coinBalance() would stay 0 there.
        this.addDataSlots(data);
    }

    /** Decode the wire rows (varint count, then each row). */
    private static List<Row> readRows(RegistryFriendlyByteBuf buf) {
        // The count comes straight from the buffer and also sizes the list up front.
        int n = buf.readVarInt();
        List<Row> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(Row.read(buf));
        return out;
    }

    /** Encode rows for the extra-data buf (count, then each row). */
    public static void writeRows(RegistryFriendlyByteBuf buf, List<Row> rows) {
        buf.writeVarInt(rows.size());
        for (Row r : rows) Row.write(buf, r);
    }

    /** The resolved trade region. */
    public Identifier region() { return region; }

    /** The catalog rows (read by the client screen to print names + prices). */
    public List<Row> rows() { return rows; }

    /** The player's current coin balance from {@link ContainerData} slot 0. */
    public int coinBalance() { return data.get(0); }

    /** Refresh the coin balance on the server before vanilla syncs dirty data
     *  slots — so the screen's balance stays live. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server reads the real balance; the client copy is written only by data-slot
        // sync.
        if (owner instanceof ServerPlayer) {
            data.set(0, Coins.count(owner));
        }
    }

    /** The shop has no slots, so shift-move never moves anything. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots to move between, so every shift-click returns EMPTY.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
