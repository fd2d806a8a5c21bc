package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.JobOfficeBlockEntity;
import com.sylenix.npc.data.JobListing;
import com.sylenix.npc.data.RosterBuilder;
import com.sylenix.npc.network.JobOfficeRosterPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Menu for the Job Office.
 *
 * <p>Holds the {@link JobListing} list captured when the menu was opened and the position of the
 * job office block.
 *
 * <p>On the server, {@link #broadcastChanges()} sends a {@link JobOfficeRosterPayload} to the
 * owning player once every 10 game ticks.
 */
public class JobOfficeMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos pos;
    /**
     * Snapshot taken when the menu opens and not refreshed here; later roster changes reach the
     * client through JobOfficeRosterPayload.
     */
    private final List<JobListing> listings;
    private final Player owner;
    /** Worker currently armed to be fired, or {@code null} if none, and the tick the arming lapses. */
    private UUID pendingFireWorker;
    /**
     * Meaningful only while pendingFireWorker is non-null. It is reset to 0 together with it.
     */
    private long pendingFireExpiresAtTick;

    public UUID pendingFireWorker() {
        return pendingFireWorker;
    }

    public long pendingFireExpiresAtTick() {
        return pendingFireExpiresAtTick;
    }

    /** Sets the armed worker and the game tick after which the arming expires. */
    public void setPendingFire(UUID workerUUID, long expiresAtTick) {
        this.pendingFireWorker = workerUUID;
        this.pendingFireExpiresAtTick = expiresAtTick;
    }

    /** Clears the arm state. */
    public void clearPendingFire() {
        this.pendingFireWorker = null;
        this.pendingFireExpiresAtTick = 0L;
    }

    /** Server constructor: open the menu against a placed JobOffice block entity. */
    public JobOfficeMenu(int containerId, Inventory playerInv, JobOfficeBlockEntity be) {
        // List.copyOf freezes the block entity's laborers at open time and throws if any element
        // is null.
        this(containerId, playerInv, be.getBlockPos(),
                List.copyOf(be.availableLaborers()),
                ContainerLevelAccess.create(playerInv.player.level(), be.getBlockPos()));
    }

    /** Client constructor: reconstruct the menu from the open-screen buffer. */
    public JobOfficeMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Reads must stay in the order the server wrote them: block position first, then the
        // listings. ContainerLevelAccess.NULL means stillValid keeps the client copy open.
        this(containerId, playerInv, buf.readBlockPos(), JobListing.readList(buf),
                ContainerLevelAccess.NULL);
    }

    private JobOfficeMenu(int containerId, Inventory playerInv, BlockPos pos,
                          List<JobListing> listings, ContainerLevelAccess access) {
        super(NpcFacade.JOB_OFFICE_MENU.get(), containerId);
        this.pos = pos;
        this.listings = listings;
        this.access = access;
        this.owner = playerInv.player;
        // No container slots — the menu is a UI surface only.
    }

    public BlockPos jobOfficePos() {
        return pos;
    }

    public List<JobListing> listings() {
        return listings;
    }

    /**
     * Sends a refreshed roster to the owning player every 10 game ticks.
     */
    @Override
    public void broadcastChanges() {
        // On the client, owner is not a ServerPlayer, so only the base sync runs and no roster is
        // sent.
        super.broadcastChanges();
        // Trigger a roster refresh every 10 ticks — picks up new arrivals and retirements
        // without flooding for large rosters.
        if (owner instanceof ServerPlayer sp) {
            // Sends only when game time is a multiple of 10. At 20 ticks a second, that rebuilds
            // the roster twice a second.
            if (sp.level().getGameTime() % 10L != 0L) return;
            JobOfficeRosterPayload payload =
                    RosterBuilder.buildFor(sp, pos, this);
            PacketDistributor.sendToPlayer(sp, payload);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        // The menu has no slots, so shift-click has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at pos is no longer a Job Office or the player is out of
        // reach.
        return AbstractContainerMenu.stillValid(access, player,
                NpcFacade.JOB_OFFICE.get());
    }
}
