package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Oil Lantern — kerosene-fuelled handheld light source.
 *
 * <p>Tank: {@link #CAPACITY_MB} mB of kerosene stored in a data component.
 * The lantern counts as lit while it holds any kerosene.
 *
 * <p>Refill: right-click a fluid-handler block to draw kerosene from it into
 * this item up to the capacity cap.
 */
public class OilLanternItem extends SylenixItem {

    /**
     * Capacity in mB. At DRAIN_TICKS_PER_MB, a full tank lasts 500 × 24 = 12000 ticks.
     */
    public static final int CAPACITY_MB = 500;
    /** Drain interval — one mB every this many ticks while lit. */
    public static final int DRAIN_TICKS_PER_MB = 24;

    public OilLanternItem(Properties properties) {
        super(properties, 2);
    }

    /** Read the stored kerosene stack. Returns empty stack if no component set. */
    public static FluidStack getKerosene(ItemStack stack) {
        return stack.getOrDefault(
            PlatformDataComponents.OIL_LANTERN_KEROSENE.get(),
            FluidStack.EMPTY);
    }

    public static boolean isLit(ItemStack stack) {
        FluidStack stored = getKerosene(stack);
        // Only kerosene counts. A tank holding any other fluid reads as unlit.
        return !stored.isEmpty()
            && stored.getFluid() == SylenixFluids.KEROSENE_SOURCE.get()
            && stored.getAmount() > 0;
    }

    /**
     * Top-up the lantern's kerosene stock. Returns the number of mB accepted;
     * excess stays in the caller's source container.
     */
    public static int fill(ItemStack stack, FluidStack incoming) {
        if (incoming.isEmpty()) return 0;
        FluidStack current = getKerosene(stack);
        // Example: with 420 stored and 200 offered, spaceLeft is 80 and 80 is accepted. A full or
        // overfull tank gives spaceLeft ≤ 0 and accepts nothing.
        int spaceLeft = CAPACITY_MB - current.getAmount();
        int actualFill = Math.min(spaceLeft, incoming.getAmount());
        if (actualFill <= 0) return 0;
        // An empty tank takes the incoming fluid's type. A non-empty tank keeps its own type and
        // only grows in amount.
        FluidStack next = current.isEmpty()
            ? new FluidStack(incoming.getFluid(), actualFill)
            : current.copyWithAmount(current.getAmount() + actualFill);
        stack.set(PlatformDataComponents.OIL_LANTERN_KEROSENE.get(), next);
        return actualFill;
    }

    /** Drain up to {@code mB} from the lantern. Returns the number of mB removed. */
    public static int consume(ItemStack stack, int mB) {
        if (mB <= 0) return 0;
        FluidStack current = getKerosene(stack);
        if (current.isEmpty()) return 0;
        int actual = Math.min(mB, current.getAmount());
        // Draining the last mB stores FluidStack.EMPTY rather than a zero-amount stack. Example:
        // with 3 stored, consume(5) returns 3.
        FluidStack next = actual == current.getAmount()
            ? FluidStack.EMPTY
            : current.copyWithAmount(current.getAmount() - actual);
        stack.set(PlatformDataComponents.OIL_LANTERN_KEROSENE.get(), next);
        return actual;
    }

    /**
     * Right-click on a fluid-handler block to refill. Up to the lantern's
     * remaining capacity of kerosene is drawn from the block's tank.
     */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos();
        ResourceHandler<FluidResource> tank = level.getCapability(
            Capabilities.Fluid.BLOCK, pos, ctx.getClickedFace());
        // A block with no fluid handler on the clicked face gives PASS.
        if (tank == null) return InteractionResult.PASS;
        ItemStack lantern = ctx.getItemInHand();
        // Only the missing amount is requested, so fill below can take all of it.
        int needed = CAPACITY_MB - getKerosene(lantern).getAmount();
        if (needed <= 0) return InteractionResult.PASS;
        // Only kerosene is asked for. Other fluids in the tank are left alone.
        FluidResource keroseneResource = FluidResource.of(
            SylenixFluids.KEROSENE_SOURCE.get());
        try (Transaction tx = Transaction.openRoot()) {
            int extracted = tank.extract(keroseneResource, needed, tx);
            // Leaving the transaction without commit rolls the extraction back, so a tank with no
            // kerosene loses nothing.
            if (extracted <= 0) return InteractionResult.FAIL;
            // fill writes to the lantern directly. Only the tank side belongs to the transaction.
            fill(lantern, new FluidStack(
                SylenixFluids.KEROSENE_SOURCE.get(), extracted));
            tx.commit();
        }
        level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 0.7f, 1.0f);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                          TooltipFlag flag, Consumer<Component> lines) {
        // The amount shows whatever is stored, even when the status says empty because the fluid
        // is not kerosene.
        FluidStack stored = getKerosene(stack);
        boolean lit = isLit(stack);
        Component status = lit
            ? Component.translatable("tooltip.sylenix.oil_lantern.lit")
                .withStyle(ChatFormatting.GOLD)
            : Component.translatable("tooltip.sylenix.oil_lantern.empty")
                .withStyle(ChatFormatting.DARK_GRAY);
        lines.accept(status);
        lines.accept(Component.translatable(
            "tooltip.sylenix.oil_lantern.fuel",
            stored.getAmount(), CAPACITY_MB)
            .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.sylenix.oil_lantern.refill_hint")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
