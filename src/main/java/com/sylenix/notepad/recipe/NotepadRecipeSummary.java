/*
 * Describes one recipe for display: an id, an output stack and a list of ingredient slots, each
 * slot pairing an ingredient with how many units it needs. Two encodings sit side by side. A
 * map-style Codec stores the values under the keys id, output and ingredients, and a network
 * StreamCodec writes the same three values by position. The nested slot record follows the same
 * pattern.
 */
package com.sylenix.notepad.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record NotepadRecipeSummary(
        Identifier recipeId,
        ItemStack output,
        List<SlotInfo> ingredients
) {

    /**
     * These strings are the serialized keys, so recipeId is stored under "id". Renaming a key
     * changes the stored format.
     */
    public static final Codec<NotepadRecipeSummary> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Identifier.CODEC.fieldOf("id").forGetter(NotepadRecipeSummary::recipeId),
                    ItemStack.CODEC.fieldOf("output").forGetter(NotepadRecipeSummary::output),
                    SlotInfo.CODEC.listOf().fieldOf("ingredients").forGetter(NotepadRecipeSummary::ingredients)
            ).apply(i, NotepadRecipeSummary::new));

    /**
     * Wire order is id, output stack, then the count-prefixed slot list; the decoder reads in the
     * same order. Both gatherers drop empty outputs before building a summary.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotepadRecipeSummary> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC,  NotepadRecipeSummary::recipeId,
                    ItemStack.STREAM_CODEC,                                                   NotepadRecipeSummary::output,
                    SlotInfo.STREAM_CODEC.apply(ByteBufCodecs.list()), NotepadRecipeSummary::ingredients,
                    NotepadRecipeSummary::new);

    /**
     * The vanilla gatherer fills count with the number of grid slots the ingredient takes. The mod
     * gatherer fills it with the machine's input amount, raised to at least 1.
     */
    public record SlotInfo(Ingredient ingredient, int count) {
        public static final Codec<SlotInfo> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        Ingredient.CODEC.fieldOf("ingredient").forGetter(SlotInfo::ingredient),
                        Codec.INT.fieldOf("count").forGetter(SlotInfo::count)
                ).apply(i, SlotInfo::new));

        /**
         * The ingredient goes through its contents stream codec and the count as a VarInt, while
         * the map Codec uses Codec.INT for the same value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SlotInfo> STREAM_CODEC =
                StreamCodec.composite(
                        Ingredient.CONTENTS_STREAM_CODEC, SlotInfo::ingredient,
                        ByteBufCodecs.VAR_INT,           SlotInfo::count,
                        SlotInfo::new);
    }
}
