package com.sylenix.correspondence.client;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.tab.Tab;
import com.sylenix.correspondence.client.tab.CorrespondenceTabContent;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side entry point for Correspondence. Opens the Codex at the
 * Correspondence Tab via
 * {@link com.sylenix.codex.CodexAccess#openCodexAtTab(com.sylenix.codex.tab.Tab)}.
 */
public final class CorrespondenceClient {

    private CorrespondenceClient() {}

    public static void openTab(@Nullable Identifier focus) {
        // A focused letter is marked read and shown; otherwise the tab opens without a letter selected.
        if (focus != null) {
            // The letter is marked read before the Codex opens, so the tab already counts it as
            // read when it is shown.
            ClientCorrespondenceState.markRead(focus);
            CorrespondenceTabContent.setViewedLetter(focus);
        } else {
            CorrespondenceTabContent.clearViewedLetter();
        }
        CodexAccess.openCodexAtTab(Tab.CORRESPONDENCE);
    }
}
