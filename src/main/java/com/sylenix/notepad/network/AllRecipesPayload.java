/*
 * Carries the whole list of recipe summaries as one custom packet payload on the
 * sylenix:notepad_all_recipes channel. The stream codec applies the per-summary codec in list
 * form, then wraps the decoded list into the record and unwraps it again for encoding.
 */
package com.sylenix.notepad.network;

import com.sylenix.notepad.recipe.NotepadRecipeSummary;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AllRecipesPayload(List<NotepadRecipeSummary> recipes) implements CustomPacketPayload {

    public static final Type<AllRecipesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:notepad_all_recipes"));

    /**
     * ByteBufCodecs.list() writes a count and then each summary, so an empty list encodes as a
     * zero count and decodes back to an empty list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AllRecipesPayload> STREAM_CODEC =
            NotepadRecipeSummary.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(AllRecipesPayload::new, AllRecipesPayload::recipes);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
