// Stand-in for NeoForge's AttachmentHolder (base of Entity, Level, LevelChunk), written from this project's calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

/** A base class keeping attachment data in memory. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    protected AttachmentHolder() {
    }

    @Override
    public final Map<AttachmentType<?>, Object> attachmentMap() {
        return attachments;
    }

    /**
     * Host method: copies the attachments of another holder into this one (a player being
     * recreated on respawn). On death only the copyOnDeath types are copied. Serializable values
     * are deep-copied through their codec.
     */
    public void copyAttachmentsFrom(IAttachmentHolder from, boolean death) {
        copyAttachments(from, this, death);
    }

    public static void copyAttachments(IAttachmentHolder from, IAttachmentHolder to, boolean death) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachmentMap().entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (!type.isSerializable() || (death && !type.copyOnDeath())) {
                continue;
            }
            to.attachmentMap().put(type, deepCopy(type, e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Object deepCopy(AttachmentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, (T) value).result().orElse(null);
        if (json == null) {
            return value;
        }
        return codec.parse(JsonOps.INSTANCE, json).result().orElse((T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(AttachmentType<T> type, Object value) {
        return type.codec().encodeStart(JsonOps.INSTANCE, (T) value).result().orElse(null);
    }
}
