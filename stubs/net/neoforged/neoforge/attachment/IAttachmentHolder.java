// Stand-in for NeoForge's IAttachmentHolder, written for the host classes that hold attachments.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Something data attachments can be put on. Implementors only supply the map they keep the data
 * in ({@link AttachmentHolder} is a ready base class); everything else is here.
 */
public interface IAttachmentHolder {
    /** The holder's attachment data (a mutable map owned by the holder). */
    Map<AttachmentType<?>, Object> attachmentMap();

    default boolean hasData(AttachmentType<?> type) {
        return attachmentMap().containsKey(type);
    }

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return hasData(type.get());
    }

    /** The value, creating and storing the default if there is none. */
    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        Map<AttachmentType<?>, Object> map = attachmentMap();
        Object value = map.get(type);
        if (value == null) {
            value = Objects.requireNonNull(type.createDefault(), "attachment default");
            map.put(type, value);
        }
        return (T) value;
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    @SuppressWarnings("unchecked")
    default <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return (T) attachmentMap().get(type);
    }

    default <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return Optional.ofNullable(getExistingDataOrNull(type));
    }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) {
        return getExistingData(type.get());
    }

    /** Sets the value; returns the previous one or null. */
    @SuppressWarnings("unchecked")
    default <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data, "attachment data");
        return (T) attachmentMap().put(type, data);
    }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /** Removes the value; returns it or null. */
    @SuppressWarnings("unchecked")
    default <T> T removeData(AttachmentType<T> type) {
        return (T) attachmentMap().remove(type);
    }

    default <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }
}
