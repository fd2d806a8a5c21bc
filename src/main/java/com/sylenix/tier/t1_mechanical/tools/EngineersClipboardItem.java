/*
 * Scans the machinery around a clicked tagged block on the server and sends the result to that
 * player as a ClipboardSnapshotPayload. useOn handles the tag filter and the side split.
 * buildSnapshot picks a shaft network (looked up at the clicked block, then at its multiblock
 * controller) or, failing that, the controller's multiblock alone. The two builders turn each
 * block into an entry through toEntry, and both finish with sortEntries, so the order sent to the
 * client never depends on how positions were collected. The item holds no state, and each use
 * builds a fresh snapshot.
 */
package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetwork;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tier.t1_mechanical.tools.clipboard.ClipboardSnapshot;
import com.sylenix.tier.t1_mechanical.tools.clipboard.ClipboardSnapshotPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code sylenix:engineers_clipboard}.
 *
 * <p>Right-click a {@link SylenixBlockTags#PRY_BAR_BLOCK tagged} block to scan the
 * shaft network (or multiblock) it belongs to and send the result to the player. A
 * successful scan plays a page-turn sound; a failed scan sends a chat message and plays
 * a click sound.
 *
 * <p>Entries are sorted by chalk color, with unpainted entries last, then by position.
 */
public class EngineersClipboardItem extends SylenixItem {

    public EngineersClipboardItem(Item.Properties properties) {
        super(properties, 1);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // A null player has no ServerPlayer to receive the snapshot, so the use passes.
        if (player == null) return InteractionResult.PASS;

        BlockState state = level.getBlockState(pos);
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) {
            return missClick(level, pos);
        }
        // The client returns SUCCESS for any tagged block, before the server knows whether a
        // network or multiblock exists there.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The scan needs a ServerLevel for the network and capability lookups and a ServerPlayer
        // to send to; otherwise the use passes.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        ClipboardSnapshot snapshot = buildSnapshot(serverLevel, pos);
        if (snapshot == null) {
            // With neither a network nor a controller, the player gets a chat message and the miss
            // sound, and the result is FAIL.
            sp.sendSystemMessage(Component.translatable("sylenix.tutorial.clipboard_no_network"));
            return missClick(level, pos);
        }

        // Send the snapshot to the client.
        PacketDistributor.sendToPlayer(sp, new ClipboardSnapshotPayload(snapshot));

        level.playSound(
                null,
                pos,
                SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS,
                0.6F,
                1.2F
        );
        // CONSUME follows the packet send and the page-turn sound, which plays for everyone
        // nearby.
        return InteractionResult.CONSUME;
    }

    /**
     * Builds a {@link ClipboardSnapshot} from the shaft network containing {@code clickedPos}
     * (or its multiblock controller), or from the multiblock controller alone when no
     * network is found. Returns {@code null} if neither path resolves.
     */
    private ClipboardSnapshot buildSnapshot(ServerLevel level, BlockPos clickedPos) {
        AbstractMultiblockController controller =
                MultiblockMemberLocator.findControllerFor(level, clickedPos);
        // A network found at the clicked position takes priority; the controller's position is
        // only tried when the clicked block is not itself on a network.
        ShaftNetwork network = ShaftNetworkManager.get(level).networkAt(clickedPos);
        if (network == null && controller != null) {
            network = ShaftNetworkManager.get(level).networkAt(controller.getBlockPos());
        }

        if (network != null) {
            return buildShaftNetworkSnapshot(level, network);
        }
        // Reached only when neither position lies on a shaft network.
        if (controller != null) {
            return buildHeatMultiblockSnapshot(level, controller);
        }
        return null;
    }

    private ClipboardSnapshot buildShaftNetworkSnapshot(ServerLevel level, ShaftNetwork network) {
        // The network state fills the header, and the entry list comes from the node positions
        // plus the members of any assembled controller among them.
        NetworkState state = network.state();
        List<ClipboardSnapshot.Entry> entries = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos pos : network.positions().keySet()) {
            // Map keys are unique among themselves, but a key may already have been added as a
            // member of an earlier controller. For example, with controller A and member B both
            // network nodes, iterating A first means B is skipped here.
            if (!visited.add(pos)) continue;
            BlockEntity be = level.getBlockEntity(pos);
            BlockState bs = level.getBlockState(pos);
            entries.add(toEntry(level, pos, bs, be));

            // If this position is an assembled multiblock controller, also walk its members.
            // The shared visited set keeps a position that is both a network node and a
            // member from appearing twice.
            if (be instanceof AbstractMultiblockController c && c.isAssembled()) {
                for (BlockPos memberPos : c.members()) {
                    if (memberPos.equals(pos)) continue;
                    if (!visited.add(memberPos)) continue;
                    BlockEntity memberBe = level.getBlockEntity(memberPos);
                    BlockState memberBs = level.getBlockState(memberPos);
                    // Members must carry the tag to be listed, while network nodes are listed
                    // whatever their tag.
                    if (!memberBs.is(SylenixBlockTags.PRY_BAR_BLOCK)) continue;
                    entries.add(toEntry(level, memberPos, memberBs, memberBe));
                }
            }
        }
        sortEntries(entries);
        // "Drivetrain" is a fixed, untranslated label used for every network snapshot.
        return new ClipboardSnapshot(
                "Drivetrain",
                state.rpm(),
                state.producerCount(),
                state.consumerCount(),
                state.totalCapacity(),
                state.totalLoad(),
                state.frozen(),
                List.copyOf(entries)
        );
    }

    private ClipboardSnapshot buildHeatMultiblockSnapshot(ServerLevel level, AbstractMultiblockController controller) {
        List<ClipboardSnapshot.Entry> entries = new ArrayList<>();
        BlockPos ctrlPos = controller.getBlockPos();
        // The controller is added first under its own position, and members at that position are
        // skipped just below.
        entries.add(toEntry(level, ctrlPos, level.getBlockState(ctrlPos), controller));
        for (BlockPos memberPos : controller.members()) {
            if (memberPos.equals(ctrlPos)) continue;
            BlockEntity memberBe = level.getBlockEntity(memberPos);
            BlockState memberBs = level.getBlockState(memberPos);
            if (!memberBs.is(SylenixBlockTags.PRY_BAR_BLOCK)) continue;
            entries.add(toEntry(level, memberPos, memberBs, memberBe));
        }
        sortEntries(entries);
        BlockState ctrlState = level.getBlockState(ctrlPos);
        String typeLabel = net.minecraft.network.chat.Component
                .translatable(ctrlState.getBlock().getDescriptionId()).getString();
        // A multiblock without a network has no rotational figures, so rpm, the counts, capacity
        // and load are all zero and frozen is false; the label is the controller block's
        // translated name.
        return new ClipboardSnapshot(typeLabel, 0, 0, 0, 0L, 0L, false, List.copyOf(entries));
    }

    private ClipboardSnapshot.Entry toEntry(ServerLevel level, BlockPos pos, BlockState state, BlockEntity be) {
        String displayName = net.minecraft.network.chat.Component
                .translatable(state.getBlock().getDescriptionId()).getString();
        // -1 marks an unpainted or non-Chalkable block; otherwise the DyeColor ordinal is stored,
        // e.g. WHITE gives 0 and RED gives 14.
        int chalkOrdinal = -1;
        boolean commissioned = false;
        if (be instanceof Chalkable chalkable) {
            Optional<DyeColor> c = chalkable.getChalkColor();
            if (c.isPresent()) {
                chalkOrdinal = c.get().ordinal();
            }
        }
        if (be instanceof Commissionable commissionable) {
            commissioned = commissionable.isCommissioned();
        }
        // The dash stays as the role for blocks without the rotational capability.
        String role = "—";
        // Generic IRotationalNode capability lookup — works for any block that exposes the
        // rotational capability.
        IRotationalNode node = SylenixCapabilities.ROTATIONAL.getCapability(level, pos, state, null, null);
        if (node != null) {
            // The switch expression covers all three roles with no default, so a new role constant
            // would have to be handled here before the code compiles.
            role = switch (node.getRole()) {
                case PRODUCER -> "Producer";
                case CONSUMER -> "Consumer";
                case CONDUIT  -> "Conduit";
            };
        }
        return new ClipboardSnapshot.Entry(displayName, pos, chalkOrdinal, commissioned, role);
    }

    private void sortEntries(List<ClipboardSnapshot.Entry> entries) {
        // Unpainted entries map to Integer.MAX_VALUE so they sort after every color, and ties are
        // broken by Y, then X, then Z, all ascending. For example, white at y=70, red at y=60 and
        // unpainted at y=50 sort as white, red, unpainted, since color outranks height.
        entries.sort(Comparator.<ClipboardSnapshot.Entry>comparingInt(e -> e.chalkColorOrdinal() < 0
                        ? Integer.MAX_VALUE : e.chalkColorOrdinal())
                .thenComparingInt(e -> e.pos().getY())
                .thenComparingInt(e -> e.pos().getX())
                .thenComparingInt(e -> e.pos().getZ()));
    }

    private InteractionResult missClick(Level level, BlockPos pos) {
        level.playSound(
                null,
                pos,
                SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS,
                0.2F,
                1.6F
        );
        // The shared miss path returns FAIL after a quiet click at the clicked block.
        return InteractionResult.FAIL;
    }

    // ── Tooltip body ────────────────────────────────────────────────────────

    @Override
    protected boolean hasExpandedTooltip() {
        return true;
    }

    @Override
    protected void appendExpandedTooltip(
            ItemStack stack,
            TooltipContext context,
            TooltipFlag flag,
            Consumer<Component> lines
    ) {
        // Two translated description lines, the second as a dimmer italic hint.
        lines.accept(Component.translatable("item.sylenix.engineers_clipboard.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.engineers_clipboard.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
