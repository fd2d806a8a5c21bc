// Stand-in for NeoForge's AttachmentType, written from this project's calls.
package net.neoforged.neoforge.attachment;

import java.util.Objects;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/**
 * A kind of data that can be attached to players, entities, chunks, levels and block entities.
 * Registered in NeoForgeRegistries.ATTACHMENT_TYPES.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value, made the first time a holder reads an unset attachment. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** The codec given to serialize(...), or null if the data is not saved. */
    public Codec<T> codec() {
        return codec;
    }

    public boolean isSerializable() {
        return codec != null;
    }

    /** Whether a player's value survives death (it always survives other respawns). */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = Objects.requireNonNull(defaultValue);
        }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = Objects.requireNonNull(codec);
            return this;
        }

        public Builder<T> serialize(MapCodec<T> codec) {
            return serialize(codec.codec());
        }

        public Builder<T> copyOnDeath() {
            if (codec == null) {
                throw new IllegalStateException("copyOnDeath needs serialize(...) first");
            }
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
