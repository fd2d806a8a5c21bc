/*
 * Registers five per-player attachment types on the shared attachment register and offers one
 * static getter for each. Each type is built lazily by its supplier, with a no-argument factory
 * for the default value, the state class's own codec for saving with the player, and copy-on-death
 * so the data carries over to the respawned player. The getters read the holders, so registration
 * must have run before they are called.
 */
package com.sylenix.correspondence.attachment;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * DeferredRegister holders for the player Attachments that hold Sylenix's
 * correspondence data. Each attachment is serialized with the player and
 * copied on death. All entries are registered through
 * {@code PlatformRegistries.ATTACHMENT_TYPES}.
 */
public final class CorrespondenceAttachments {
    /**
     * Only static holders and getters live here, so no instances are made.
     */
    private CorrespondenceAttachments() {
    }

    /**
     * The registered name becomes the attachment's saved key, so renaming it would leave data
     * stored under the old name unread; the same holds for the four entries below.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CorrespondenceState>> CORRESPONDENCE =
            PlatformRegistries.ATTACHMENT_TYPES.register("correspondence", () -> AttachmentType
                    .builder(CorrespondenceState::new)
                    .serialize(CorrespondenceState.CODEC)
                    .copyOnDeath()
                    .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DistrictName>> DISTRICT =
            PlatformRegistries.ATTACHMENT_TYPES.register("district", () -> AttachmentType
                    .builder(DistrictName::new)
                    .serialize(DistrictName.CODEC)
                    .copyOnDeath()
                    .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DispatchFlags>> DISPATCH =
            PlatformRegistries.ATTACHMENT_TYPES.register("dispatch", () -> AttachmentType
                    .builder(DispatchFlags::new)
                    .serialize(DispatchFlags.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * The outbound and inbound queues are separate attachments, so each is saved and copied on its
     * own.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<OutboundMailState>> OUTBOUND_MAIL =
            PlatformRegistries.ATTACHMENT_TYPES.register("outbound_mail", () -> AttachmentType
                    .builder(OutboundMailState::new)
                    .serialize(OutboundMailState.CODEC)
                    .copyOnDeath()
                    .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<InboundMailState>> INBOUND_MAIL =
            PlatformRegistries.ATTACHMENT_TYPES.register("inbound_mail", () -> AttachmentType
                    .builder(InboundMailState::new)
                    .serialize(InboundMailState.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * getData returns the player's live instance and creates a default through the builder's
     * factory when none is attached yet, so changes made to the result stay on the player.
     */
    public static CorrespondenceState correspondence(Player p) {
        return p.getData(CORRESPONDENCE.get());
    }

    public static DistrictName district(Player p) {
        return p.getData(DISTRICT.get());
    }

    public static DispatchFlags dispatch(Player p) {
        return p.getData(DISPATCH.get());
    }

    public static OutboundMailState outboundMail(Player p) {
        return p.getData(OUTBOUND_MAIL.get());
    }

    public static InboundMailState inboundMail(Player p) {
        return p.getData(INBOUND_MAIL.get());
    }

    /** Forces class-load so the DeferredRegister fields register on the bus. */
    public static void touch() {
        // no-op
    }
}
