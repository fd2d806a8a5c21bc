package com.sylenix.construction.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload — apply a single action to one row of a Database Cabinet.
 *
 * @param cabinet        world position of the Database Cabinet being edited
 * @param slot           row index into the cabinet
 * @param action         which mutation to apply
 * @param newTitle       new row name, if any
 * @param newDescription new row description, if any
 */
public record CabinetRowActionPayload(
        BlockPos cabinet,
        int slot,
        Action action,
        Optional<String> newTitle,
        Optional<String> newDescription) implements CustomPacketPayload {

    /** Maximum length of a row title. */
    public static final int MAX_TITLE_LEN = 64;

    /** Maximum length of a row description. */
    public static final int MAX_DESCRIPTION_LEN = 256;

    /** Row mutation actions, encoded as their ordinal byte. */
    public enum Action {
        /**
         * The wire value is the ordinal, so reordering or inserting constants changes what
         * existing bytes mean. Add new actions only at the end.
         */
        RENAME,
        DUPLICATE,
        DELETE;

        /**
         * The byte is masked to 0-255. A value at or above values().length throws
         * ArrayIndexOutOfBoundsException during decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> STREAM_CODEC =
                StreamCodec.of(
                        (buf, a) -> buf.writeByte(a.ordinal()),
                        buf -> Action.values()[buf.readByte() & 0xFF]);
    }

    /**
     * Channel identifier for this payload.
     */
    public static final Type<CabinetRowActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("sylenix", "cabinet_row_action"));

    /**
     * The slot is a VAR_INT and is not range-checked here, so negative values also round-trip.
     * Each optional is a presence flag followed by the string. This codec does not apply
     * MAX_TITLE_LEN or MAX_DESCRIPTION_LEN; STRING_UTF8 itself accepts up to 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CabinetRowActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, CabinetRowActionPayload::cabinet,
                    ByteBufCodecs.VAR_INT, CabinetRowActionPayload::slot,
                    Action.STREAM_CODEC, CabinetRowActionPayload::action,
                    ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), CabinetRowActionPayload::newTitle,
                    ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), CabinetRowActionPayload::newDescription,
                    CabinetRowActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
