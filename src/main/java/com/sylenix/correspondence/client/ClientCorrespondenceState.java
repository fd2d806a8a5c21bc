package com.sylenix.correspondence.client;

import com.sylenix.correspondence.client.hud.SealedLetterHud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Client-side list of received letters and which of them are still unread.
 */
public final class ClientCorrespondenceState {

    /**
     * Kept in arrival order. The contains check in receive keeps each id in here at most once.
     */
    private static final List<Identifier> RECEIVED = new ArrayList<>();

    /** Letters that have not been opened yet. */
    private static final Set<Identifier> UNREAD = new HashSet<>();

    private ClientCorrespondenceState() {}

    /** Whether the mailbox currently has content. */
    private static boolean MAILBOX_HAS_CONTENT = false;

    public static void setMailboxHasContent(boolean has) { MAILBOX_HAS_CONTENT = has; }
    public static boolean mailboxHasContent() { return MAILBOX_HAS_CONTENT; }

    /** Records a newly received letter as unread and queues its HUD animation; duplicates are ignored. */
    public static void receive(Identifier letterId) {
        // A letter that is already known is neither marked unread again nor given a second HUD
        // animation.
        if (RECEIVED.contains(letterId)) return;
        RECEIVED.add(letterId);
        UNREAD.add(letterId);
        SealedLetterHud.queueAnimation(letterId);
    }

    /**
     * Replaces both collections from the given lists. No animations are queued, and duplicates in
     * the received list are not filtered.
     */
    public static void bulkSync(List<Identifier> received, List<Identifier> unread) {
        RECEIVED.clear();
        RECEIVED.addAll(received);
        UNREAD.clear();
        UNREAD.addAll(unread);
    }

    /** Marks a letter as read. */
    public static void markRead(Identifier letterId) { UNREAD.remove(letterId); }

    /**
     * Returns a snapshot, so later receive or bulkSync calls do not change a list already handed
     * out.
     */
    public static List<Identifier> received() { return List.copyOf(RECEIVED); }

    /** True if this letter has not been read yet. */
    public static boolean isUnread(Identifier letterId) { return UNREAD.contains(letterId); }

    /** Number of unread letters. */
    public static int unreadCount() { return UNREAD.size(); }
}
