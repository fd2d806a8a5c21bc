package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.gas.GasCylinderContents;
import com.sylenix.gas.GasStack;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Brass gas cylinder.
 *
 * <p>Stores a single {@link com.sylenix.gas.GasStack} + volume in mL via the
 * {@link PlatformDataComponents#GAS_CYLINDER_CONTENTS} component.
 *
 * <p>Tooltip surfaces gas type + mL + pressure in bar when filled.
 */
public class BrassGasCylinderItem extends SylenixItem {

    public BrassGasCylinderItem(Properties properties) {
        // Stack size 1 because contents live on each stack's component. The default component
        // makes fresh cylinders read as empty.
        super(properties.stacksTo(1)
                .component(PlatformDataComponents.GAS_CYLINDER_CONTENTS, GasCylinderContents.EMPTY),
                /* tier */ 2);
    }

    /** Convenience: a fresh, filled cylinder of {@code volumeMl} of {@code gas}. */
    public static ItemStack filled(net.minecraft.core.Holder<com.sylenix.gas.Gas> gas, int volumeMl) {
        ItemStack s = new ItemStack(Tier2Steam.BRASS_GAS_CYLINDER.get());
        // Starts at 1.013 bar, one standard atmosphere. The volume is stored as given.
        GasCylinderContents contents = new GasCylinderContents(
                new GasStack(gas, volumeMl),
                /* pressure in bar */ 1.013
        );
        s.set(PlatformDataComponents.GAS_CYLINDER_CONTENTS.get(), contents);
        // stack.set alone does not change the model, so the tag is synced here too.
        applyVisualState(s, contents);
        return s;
    }

    /**
     * Known-gas → cylinder custom-model-data string tag. Returning {@code null} means "no filled
     * variant available — fall through to the base item model".
     *
     * <p>Known gases: {@code air}, {@code co2}, {@code so2}, {@code so3}.
     */
    public static String modelTagFor(net.minecraft.core.Holder<com.sylenix.gas.Gas> gas) {
        // A holder with no registry key yields no id and falls back to the base model.
        net.minecraft.resources.Identifier id = gas.unwrapKey()
                .map(net.minecraft.resources.ResourceKey::identifier)
                .orElse(null);
        if (id == null) return null;
        // These strings must match the cases the item model selects on. A new variant needs both
        // an id here and a model case.
        if (id.equals(AIR_ID)) return "air";
        if (id.equals(CO2_ID)) return "co2";
        if (id.equals(SO2_ID)) return "so2";
        if (id.equals(SO3_ID)) return "so3";
        return null;
    }

    private static final net.minecraft.resources.Identifier AIR_ID =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "air");
    private static final net.minecraft.resources.Identifier CO2_ID =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "co2");
    private static final net.minecraft.resources.Identifier SO2_ID =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "so2");
    private static final net.minecraft.resources.Identifier SO3_ID =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "so3");

    /**
     * Sync the cylinder ItemStack's {@link net.minecraft.core.component.DataComponents#CUSTOM_MODEL_DATA}
     * to match the supplied {@link GasCylinderContents}; empties (or unknown gas) clear the CMD
     * component so the base {@code item/brass_gas_cylinder} model renders.
     *
     * <p>Call this from any code path that mutates the underlying
     * {@link PlatformDataComponents#GAS_CYLINDER_CONTENTS} component.
     * {@link #filled(net.minecraft.core.Holder, int)} and
     * {@link BrassGasCylinderGasContainer} already do this.
     */
    public static void applyVisualState(ItemStack stack, GasCylinderContents contents) {
        // Empty and unknown gases both remove the component, so a tag from an earlier gas never
        // lingers.
        if (contents.isEmpty()) {
            stack.remove(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA);
            return;
        }
        String tag = modelTagFor(contents.stack().gas());
        if (tag == null) {
            stack.remove(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA);
            return;
        }
        // Only the strings list is filled, with the tag as its single entry.
        stack.set(
                net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA,
                new net.minecraft.world.item.component.CustomModelData(
                        java.util.List.of(),  // floats — unused (we use string tags for dispatch)
                        java.util.List.of(),  // flags
                        java.util.List.of(tag),  // strings — matched against cases[].when
                        java.util.List.of()   // colors
                )
        );
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                Item.TooltipContext context,
                                TooltipDisplay display,
                                Consumer<Component> lines,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        GasCylinderContents contents = stack.getOrDefault(
                PlatformDataComponents.GAS_CYLINDER_CONTENTS.get(), GasCylinderContents.EMPTY);
        // An empty cylinder shows only the empty line, with no volume or pressure.
        if (contents.isEmpty()) {
            lines.accept(Component.translatable("item.sylenix.brass_gas_cylinder.tooltip.empty")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Arguments are gas name, volume in mL, then pressure to three decimals (e.g.
            // "1.013"). The translation must use them in that order.
            lines.accept(Component.translatable(
                    "item.sylenix.brass_gas_cylinder.tooltip.filled",
                    contents.stack().getDisplayName(),
                    contents.stack().volumeMl(),
                    String.format("%.3f", contents.pressureBar()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
