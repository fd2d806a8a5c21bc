/*
 * Paints a dye color onto machine block entities when the chalk is used on a block. useOn filters
 * by block tag, then tries the multiblock path through MultiblockMemberLocator before falling back
 * to a single Chalkable block entity. Painting happens only on the server, while the client
 * answers SUCCESS as soon as one of those targets exists. Both paint paths skip targets that
 * already match; otherwise they share consumeAndPlay for one point of durability and a sound, then
 * pass the block's registry id (the controller's, for a multiblock) to ChalkableTaggedHooks.
 */
package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.quest.event.hooks.ChalkableTaggedHooks;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@code sylenix:*_chalk} — paints chalk colors onto machines.
 *
 * <p>Right-clicking any member of an assembled multiblock (or its controller) paints the
 * controller and every {@link Chalkable} member with the chalk's color in a single action;
 * {@link MultiblockMemberLocator} resolves the controller from the clicked position.
 * Other blocks that implement {@link Chalkable} are painted individually.
 *
 * <p>If the clicked block is not in {@link SylenixBlockTags#PRY_BAR_BLOCK}, or is in it
 * but is neither part of a multiblock nor a {@link Chalkable}, the action consumes no
 * durability and plays a "miss" click sound.
 */
public class ColoredChalkItem extends SylenixItem {

    /**
     * Fixed per item instance, with one chalk item registered per palette color; comparisons
     * against it use == because DyeColor is an enum.
     */
    private final DyeColor color;

    public ColoredChalkItem(Item.Properties properties, DyeColor color) {
        super(properties, 1);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Without a player there is nobody to charge durability to or report to the quest hooks,
        // so the use is passed on untouched.
        if (player == null) return InteractionResult.PASS;

        BlockState state = level.getBlockState(pos);

        // Only tagged blocks accept chalk.
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) {
            return missClick(level, pos);
        }

        // Multiblock branch wins.
        AbstractMultiblockController controller = MultiblockMemberLocator.findControllerFor(level, pos);
        // Checked before the block entity itself, so a multiblock member that is also Chalkable
        // gets the whole structure painted rather than just itself.
        if (controller != null) {
            // The client cannot see the outcome, so it reports success once a target exists; the
            // color check and the durability cost happen only on the server.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            return paintMultiblock(level, controller, context, player);
        }

        // Single-block chalkable fallback.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof Chalkable chalkable) {
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            return paintSingle(level, pos, chalkable, context, player);
        }

        // Tagged but neither multiblock member nor Chalkable.
        return missClick(level, pos);
    }

    private InteractionResult paintSingle(
            Level level,
            BlockPos pos,
            Chalkable chalkable,
            UseOnContext context,
            Player player
    ) {
        Optional<DyeColor> current = chalkable.getChalkColor();
        // Already this color: nothing to paint, no durability spent.
        if (current.isPresent() && current.get() == this.color) {
            // With the color unchanged, the method returns without touching durability, sound or
            // quest hooks; for example, red chalk on an already red block changes nothing.
            return InteractionResult.SUCCESS;
        }
        chalkable.setChalkColor(Optional.of(this.color));
        consumeAndPlay(level, pos, context, player);
        // The block id is read at the clicked position after painting and passed with the chalk
        // color to the quest hook.
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        ChalkableTaggedHooks.onChalkApplied(player, blockId, color);
        return InteractionResult.CONSUME;
    }

    private InteractionResult paintMultiblock(
            Level level,
            AbstractMultiblockController controller,
            UseOnContext context,
            Player player
    ) {
        // Only the controller's color decides whether the whole action is skipped; members are not
        // checked when it already matches.
        Optional<DyeColor> ctrlColor = controller.getChalkColor();
        if (ctrlColor.isPresent() && ctrlColor.get() == this.color) {
            return InteractionResult.SUCCESS;
        }
        controller.setChalkColor(Optional.of(this.color));
        // Each member whose block entity is Chalkable is painted; other members are passed over
        // without affecting the result.
        for (BlockPos memberPos : controller.members()) {
            if (memberPos.equals(controller.getBlockPos())) continue; // controller already painted
            BlockEntity be = level.getBlockEntity(memberPos);
            if (be instanceof Chalkable c) {
                c.setChalkColor(Optional.of(this.color));
            }
        }
        // A single durability point pays for the whole structure, whether it has two members or
        // twenty, and the sound plays at the controller rather than at the clicked block.
        consumeAndPlay(level, controller.getBlockPos(), context, player);
        BlockPos ctrlPos = controller.getBlockPos();
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(ctrlPos).getBlock());
        ChalkableTaggedHooks.onChalkApplied(player, blockId, color);
        return InteractionResult.CONSUME;
    }

    private void consumeAndPlay(Level level, BlockPos pos, UseOnContext context, Player player) {
        ItemStack chalk = context.getItemInHand();
        // The equipment slot follows the hand holding the chalk, so the damage and any breaking
        // apply to that slot.
        chalk.hurtAndBreak(1, player, context.getHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        // A null player means no listener is excluded, so the user hears the sound too.
        level.playSound(
                null,
                pos,
                SoundEvents.WOOL_PLACE,
                SoundSource.BLOCKS,
                0.4F,
                1.4F
        );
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
        // FAIL can be returned on both sides, because the tag check and the final fallthrough both
        // run before any client/server split.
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
        // Two translated description lines, the second styled as a dimmer italic hint.
        lines.accept(Component.translatable("item.sylenix.colored_chalk.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.colored_chalk.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
