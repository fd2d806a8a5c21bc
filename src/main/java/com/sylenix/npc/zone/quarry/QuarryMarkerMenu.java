package com.sylenix.npc.zone.quarry;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.profession.expedition.Provisions;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Quarry Marker menu. Extends {@link ZoneMarkerMenu} with a 3-slot bedroll / campfire / food
 * provisions kit, a ladder supply slot, a filler supply slot, and the collect-mode cycle and
 * porter-clear buttons.
 */
public class QuarryMarkerMenu extends ZoneMarkerMenu {

    /** Provisions slots sit at {@code PROV_X + 18*i, PROV_Y}. */
    public static final int PROV_X = 140;
    public static final int PROV_Y = 144;

    public static final int LADDER_X = 212;
    public static final int LADDER_Y = 40;
    public static final int FILLER_X = 212;
    public static final int FILLER_Y = 58;

    /** Cycle the collect mode. */
    public static final int BUTTON_CYCLE_COLLECT = 2;
    /** Clear the bound porter. */
    public static final int BUTTON_TOGGLE_PORTER = 4;

    public QuarryMarkerMenu(int containerId, Inventory inv, ZoneMarkerBlockEntity be) {
        super((MenuType) NpcFacade.QUARRY_MARKER_MENU.get(), containerId, inv, be);
        // Extra slots exist only for a quarry marker BE. Slot indices follow addSlot order, so
        // both sides must add slots in the same order.
        if (be instanceof QuarryMarkerBlockEntity q) {
            Container prov = q.provisions();
            // Container indices 0, 1 and 2 match CampKit.SLOT_BEDROLL, SLOT_CAMPFIRE and
            // SLOT_FOOD. mayPlace only filters what is placed through this menu.
            addSlot(new Slot(prov, 0, PROV_X, PROV_Y) {
                @Override public boolean mayPlace(ItemStack s) { return Provisions.isBedroll(s); }
            });
            addSlot(new Slot(prov, 1, PROV_X + 18, PROV_Y) {
                @Override public boolean mayPlace(ItemStack s) { return Provisions.isCampfire(s); }
            });
            addSlot(new Slot(prov, 2, PROV_X + 36, PROV_Y) {
                @Override public boolean mayPlace(ItemStack s) { return Provisions.isFood(s); }
            });
            Container ladder = q.ladderSupply();
            addSlot(new Slot(ladder, 0, LADDER_X, LADDER_Y) {
                @Override public boolean mayPlace(ItemStack s) { return s.is(Items.LADDER); }
            });
            Container filler = q.fillerSupply();
            // Any block item is accepted as filler.
            addSlot(new Slot(filler, 0, FILLER_X, FILLER_Y) {
                @Override public boolean mayPlace(ItemStack s) {
                    return s.getItem() instanceof BlockItem;
                }
            });
        }
    }

    /** Constructor reading the marker position from the buffer. */
    public QuarryMarkerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The block position must be the first thing in the buffer.
        this(containerId, inv, resolveBeOrThrow(inv, buf.readBlockPos()));
    }

    // Falls back to a fresh quarry marker BE when none is present at the position.
    private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory inv, BlockPos pos) {
        // Returns whatever zone marker is at the position, even if it isn't a quarry marker.
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zm) return zm;
        // With no marker there, a new quarry BE is built but never added to the level, so the
        // quarry slots still exist. Edits to it don't reach the world.
        return new QuarryMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_CYCLE_COLLECT) {
            // Reports false when the BE isn't a quarry marker, so nothing is treated as handled.
            if (be instanceof QuarryMarkerBlockEntity q) { q.cycleCollectMode(); return true; }
            return false;
        } else if (id == BUTTON_TOGGLE_PORTER) {
            // Does nothing and reports false when no porter is bound.
            if (be instanceof QuarryMarkerBlockEntity q && q.hasPorter()) {
                q.clearPorter();
                return true;
            }
            return false;
        }
        // Unclaimed ids go to the base menu's buttons.
        return super.clickMenuButton(player, id);
    }

    /** The menu's backing BE when it's a QuarryMarkerBlockEntity, else null. */
    public QuarryMarkerBlockEntity quarry() {
        // Callers must handle null when the backing BE is another marker type.
        return be instanceof QuarryMarkerBlockEntity q ? q : null;
    }
}
