package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.quest.event.hooks.BlockStampedHooks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Iron Stamp — flips the {@link Commissionable#isCommissioned()} latch.
 * Right-clicking any block in {@link SylenixBlockTags#PRY_BAR_BLOCK}
 * with this tool marks the structure (single block OR multiblock
 * controller — one stamp covers the whole assembly) as commissioned.
 *
 * <p><b>Stamp resolution order:</b>
 *
 * <ol>
 *   <li>Click position belongs to an assembled
 *       {@link AbstractMultiblockController} → stamp the controller's latch.
 *   </li>
 *   <li>Click position is a {@code BlockEntity} that implements both
 *       {@link Commissionable} and {@code MenuProvider} → stamp its
 *       latch directly.
 *   </li>
 *   <li>Otherwise → no-op + missed-click ack.
 *   </li>
 * </ol>
 *
 * <p><b>Idempotence:</b> stamping an already-commissioned target is a
 * non-failure no-op that nudges the player on the actionbar.
 *
 * <p>A successful stamp is reported to {@link BlockStampedHooks} with
 * the stamped block's registry id.
 */
public class IronStampItem extends SylenixItem {

    public IronStampItem(Properties properties) { super(properties, 1); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Both stamp paths send overlay messages to the player and report to quest hooks, so a
        // player-less use passes.
        if (player == null) return InteractionResult.PASS;

        BlockState state = level.getBlockState(pos);
        // The pry-bar tag also gates stamping; untagged blocks get the same miss-click ack as an
        // unrecognised target.
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) {
            return missClick(level, pos);
        }

        // Path 1 — click position is a member of an assembled controller.
        // Stamping via the controller pulses the WHOLE structure with
        // one click; no per-member stamping needed.
        AbstractMultiblockController controller = MultiblockMemberLocator
            .findControllerFor(level, pos);
        // The controller path runs first, so a member that is itself Commissionable is stamped
        // through its controller instead of on its own. findControllerFor only returns controllers
        // that were assembled at lookup.
        if (controller != null) {
            // The client acknowledges without touching the latch; only the server flips it.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            return stampController(level, pos, controller, player);
        }

        // Path 2 — click position IS a single commissionable BE.
        BlockEntity be = level.getBlockEntity(pos);
        // A Commissionable without a menu falls through to a miss click.
        if (be instanceof Commissionable commissionable && be instanceof MenuProvider) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            return stampSingle(level, pos, commissionable, player, state);
        }

        return missClick(level, pos);
    }

    /** Path 1: stamp the controller's latch; ack the player on the actionbar. */
    private InteractionResult stampController(Level level, BlockPos pos,
                                              AbstractMultiblockController controller, Player player) {
        if (!controller.isAssembled()) {
            // Tell the player instead of silently failing.
            player.sendOverlayMessage(Component.translatable(
                "sylenix.tutorial.stamp_invalid_assembly"));
            return InteractionResult.FAIL;
        }
        if (controller.isCommissioned()) {
            // Idempotent no-op — surface the already-stamped state.
            player.sendOverlayMessage(Component.translatable(
                "sylenix.tutorial.stamp_already_commissioned"));
            // SUCCESS rather than CONSUME or FAIL: a repeat stamp is not an error, but nothing new
            // happened, so no sound is played and no hook fires.
            return InteractionResult.SUCCESS;
        }
        // The latch is set before the sound, message and hook, so anything the hook reads already
        // sees the structure as commissioned.
        controller.setCommissioned(true);
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6f, 0.8f);

        // Name and registry id come from the controller's block, not the clicked member, so the
        // hook reports the same id whichever member was stamped. The sound still plays at the
        // clicked position.
        BlockState ctrlState = level.getBlockState(controller.getBlockPos());
        Component blockName = Component.translatable(ctrlState.getBlock().getDescriptionId());
        player.sendOverlayMessage(Component.translatable(
            "sylenix.tutorial.stamp_commissioned", blockName));
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(ctrlState.getBlock());
        BlockStampedHooks
            .onBlockStamped(player, blockId);
        return InteractionResult.CONSUME;
    }

    /** Path 2: stamp the BE directly + ack. */
    private InteractionResult stampSingle(Level level, BlockPos pos,
                                          Commissionable commissionable, Player player,
                                          BlockState state) {
        // There is no assembly check here; a single block entity has nothing to assemble.
        if (commissionable.isCommissioned()) {
            player.sendOverlayMessage(Component.translatable(
                "sylenix.tutorial.stamp_already_commissioned"));
            return InteractionResult.SUCCESS;
        }
        commissionable.setCommissioned(true);
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6f, 0.8f);

        Component blockName = Component.translatable(state.getBlock().getDescriptionId());
        player.sendOverlayMessage(Component.translatable(
            "sylenix.tutorial.stamp_commissioned", blockName));
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        BlockStampedHooks
            .onBlockStamped(player, blockId);
        return InteractionResult.CONSUME;
    }

    /**
     * FAIL on both sides, so the click is not taken as a successful use.
     */
    private InteractionResult missClick(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(),
            SoundSource.PLAYERS, 0.2f, 1.6f);
        return InteractionResult.FAIL;
    }

    // ── Tooltip ──────────────────────────────────────────────────────────

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("item.sylenix.iron_stamp.desc.1")
            .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.iron_stamp.desc.2")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
