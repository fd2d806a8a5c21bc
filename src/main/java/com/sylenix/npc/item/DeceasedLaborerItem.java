/*
 * Defines a single-stack token that, used on a block face, places a memorial marker on the
 * neighbouring replaceable position. It then copies the held stack's data into the marker's block
 * entity, plays a sound and consumes one token. The tooltip reads the DeceasedData component and
 * shows the name, tenure in whole days, cause of death and final reputation.
 */
package com.sylenix.npc.item;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.MemorialMarkerBlock;
import com.sylenix.npc.block.MemorialMarkerBlockEntity;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Deceased Laborer Token: a non-stackable item carrying the worker's frozen biography in
 * {@link NpcFacade#DECEASED_DATA}. Used on a block, it places a {@link MemorialMarkerBlock}.
 */
public class DeceasedLaborerItem extends Item {

    public DeceasedLaborerItem(Properties props) {
        // Forces a stack size of 1, whatever Properties are passed in.
        super(props.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Direction face = ctx.getClickedFace();
        // The marker goes on the neighbour across the clicked face. For example, clicking the top
        // of a block at y=64 targets y=65.
        BlockPos placePos = ctx.getClickedPos().relative(face);
        BlockState existing = level.getBlockState(placePos);
        // PASS leaves the interaction to other handlers and keeps the token when the target spot
        // is occupied.
        if (!existing.canBeReplaced()) return InteractionResult.PASS;

        ItemStack held = ctx.getItemInHand();
        Player player = ctx.getPlayer();
        // The marker faces back toward the player. With no player it defaults to north.
        Direction facing = player != null ? player.getDirection().getOpposite() : Direction.NORTH;
        BlockState markerState = NpcFacade.MEMORIAL_MARKER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);

        // Only the server changes the world; the client skips this block but still returns SUCCESS
        // below.
        if (level instanceof ServerLevel) {
            level.setBlockAndUpdate(placePos, markerState);
            // The block entity is looked up after placement, so data is copied only if a
            // MemorialMarkerBlockEntity now exists there.
            if (level.getBlockEntity(placePos) instanceof MemorialMarkerBlockEntity mbe) {
                mbe.setFromDeceasedItem(held);
            }
            level.playSound(null, placePos, SoundEvents.GRAVEL_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
            // Players with instabuild (creative) keep the token; with a null player it is still
            // consumed.
            if (player == null || !player.getAbilities().instabuild) held.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        DeceasedData data = stack.get(NpcFacade.DECEASED_DATA.get());
        // A stack without the component shows only the base tooltip.
        if (data == null) return;
        if (!data.workerName().isEmpty()) {
            lines.accept(Component.translatable("item.sylenix.deceased_laborer.name", data.workerName())
                    .withStyle(ChatFormatting.GRAY));
        }
        // Ticks become whole days at 24000 per day, rounded down. For example, 50000 ticks shows
        // as 2 days.
        long days = data.employmentTicks() / 24000L;
        lines.accept(Component.translatable("item.sylenix.deceased_laborer.tenure", days)
                .withStyle(ChatFormatting.DARK_GRAY));
        // The cause is lower-cased into the key. For example, "MOB" looks up
        // item.sylenix.deceased_laborer.cause.mob.
        lines.accept(Component.translatable("item.sylenix.deceased_laborer.cause." + data.cause().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.DARK_GRAY));
        // Final reputation is shown as the raw stored integer.
        lines.accept(Component.translatable("item.sylenix.deceased_laborer.final_rep", data.finalRep())
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
