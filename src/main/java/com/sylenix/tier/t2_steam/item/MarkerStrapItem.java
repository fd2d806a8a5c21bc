package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.tier.t2_steam.menu.MarkerStrapMenu;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;

/**
 * Marker Strap — holds one stored chalk stack; right-clicking opens a
 * single-slot menu, and the strap auto-drops one chalk mark per 4 blocks of
 * horizontal travel.
 *
 * <p>Storage is a single {@code ItemStack} component
 * ({@link PlatformDataComponents#MARKER_STRAP_LOADED_CHALK}). The empty
 * stack is the absence-of-component case so the read path returns an
 * empty stack rather than throwing.
 *
 * <p>The auto-drop tick compares the wearer's current position with the
 * last-drop position component to decide whether 4 blocks of horizontal
 * travel have been crossed since the previous placement.
 */
public class MarkerStrapItem extends SylenixItem {

    /** Squared horizontal-block interval before an auto-drop fires. */
    public static final double DROP_INTERVAL_BLOCKS_SQ = 4.0 * 4.0;

    public MarkerStrapItem(Properties properties) {
        // One strap per stack, so the loaded-chalk and last-drop-position components belong to a
        // single strap.
        super(properties.stacksTo(1), 2);
    }

    /** Read the loaded chalk stack — robust against the absent-component case. */
    public static ItemStack getLoadedChalk(ItemStack strap) {
        return strap.getOrDefault(
            PlatformDataComponents.MARKER_STRAP_LOADED_CHALK.get(),
            ItemStack.EMPTY);
    }

    /** Update the loaded chalk slot. Pass {@link ItemStack#EMPTY} to clear the component. */
    public static void setLoadedChalk(ItemStack strap, ItemStack chalk) {
        // An empty chalk removes the component instead of storing an empty stack, so
        // getLoadedChalk's default covers both cases. A non-empty chalk is stored as a copy.
        if (chalk.isEmpty()) {
            strap.remove(PlatformDataComponents.MARKER_STRAP_LOADED_CHALK.get());
        } else {
            strap.set(PlatformDataComponents.MARKER_STRAP_LOADED_CHALK.get(), chalk.copy());
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The stack is captured before the side check so the menu is bound to this exact strap and
        // hand.
        ItemStack strap = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Only a server player can open the menu. Any other player still gets SUCCESS.
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new MarkerStrapMenu(id, inv, strap, hand),
                Component.translatable("sylenix.menu.marker_strap.title")));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Server-side wear tick — drop one chalk per ~4 blocks of horizontal
     * travel. Reads the player's current position vs the stack's
     * last-drop-position component; on a 4-block-or-greater crossing,
     * attempts to place one chalk mark at the player's feet using the
     * loaded chalk's mark block.
     */
    public static void tickAutoDrop(LivingEntity wearer, ItemStack strap) {
        if (!(wearer instanceof Player player)) return;
        if (wearer.level().isClientSide()) return;
        Level level = wearer.level();
        BlockPos current = wearer.blockPosition();
        BlockPos prev = strap.get(PlatformDataComponents.MARKER_STRAP_LAST_DROP_POS.get());
        // The first tick only records a baseline. No chalk drops until the wearer has moved 4
        // blocks from there.
        if (prev == null) {
            strap.set(PlatformDataComponents.MARKER_STRAP_LAST_DROP_POS.get(), current);
            return;
        }
        // This is block-grid distance and ignores Y. dx=4, dz=0 gives 16 and fires; dx=3, dz=2
        // gives 13 and waits; dx=3, dz=3 gives 18 and fires. Climbing or falling alone never
        // triggers a drop.
        double dx = current.getX() - prev.getX();
        double dz = current.getZ() - prev.getZ();
        if (dx * dx + dz * dz < DROP_INTERVAL_BLOCKS_SQ) return;

        // Auto-drop is floor-only: cave-floor blocks only.
        BlockPos floorPos = current.below();
        BlockState floorState = level.getBlockState(floorPos);
        if (!floorState.is(SylenixBlockTags.CAVE_CHALKABLE)) {
            // Still update the last-drop position so the interval restarts here.
            strap.set(PlatformDataComponents.MARKER_STRAP_LAST_DROP_POS.get(), current);
            return;
        }

        ItemStack loadedChalk = getLoadedChalk(strap);
        // No chalk, a non-chalk item, or an occupied feet block each return without moving the
        // baseline. The drop is retried on every later tick until placement succeeds.
        if (loadedChalk.isEmpty()) return;
        if (!(loadedChalk.getItem() instanceof ChalkMarkPlacingItem chalkItem)) return;
        BlockState existing = level.getBlockState(current);
        if (!existing.isAir() && !existing.canBeReplaced()) return;

        // Place via the chalk's public block accessor.
        Block markBlock = chalkItem.chalkMarkBlockPublic();
        // The mark block needs FACE and FACING properties, since setValue throws otherwise. The
        // mark lies on the floor, facing the way the player faces.
        BlockState markState = markBlock.defaultBlockState()
            .setValue(FaceAttachedHorizontalDirectionalBlock.FACE, AttachFace.FLOOR)
            .setValue(HorizontalDirectionalBlock.FACING, player.getDirection());
        level.setBlock(current, markState, Block.UPDATE_ALL);
        level.playSound(null, current, SoundEvents.WOOL_PLACE,
            SoundSource.BLOCKS, 0.2f, 1.4f);
        // Using the last chalk empties the stack, and setLoadedChalk then removes the component.
        ItemStack remaining = loadedChalk.copy();
        remaining.shrink(1);
        setLoadedChalk(strap, remaining);
        // The baseline moves only after a placement or over a non-chalkable floor.
        strap.set(PlatformDataComponents.MARKER_STRAP_LAST_DROP_POS.get(), current);
    }

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                          TooltipFlag flag, Consumer<Component> lines) {
        ItemStack loaded = getLoadedChalk(stack);
        if (loaded.isEmpty()) {
            lines.accept(Component.translatable("tooltip.sylenix.marker_strap.empty")
                .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // Shows the loaded chalk's count and name.
            lines.accept(Component.translatable(
                "tooltip.sylenix.marker_strap.loaded",
                loaded.getCount(), loaded.getHoverName())
                .withStyle(ChatFormatting.GRAY));
        }
        lines.accept(Component.translatable("tooltip.sylenix.marker_strap.usage_hint")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
