/*
 * Worker states, each carrying a priority, a translation key suffix and background and foreground
 * colours for display.
 */
package com.sylenix.npc.api;

import net.minecraft.network.chat.Component;

public enum WorkerStatus {
    UNPAID(3, "unpaid", 0xC8503D, 0xFFFFFF),
    UNHOUSED(4, "unhoused", 0x8A5A2A, 0xFFFFFF),
    SLEEPING(5, "sleeping", 0x5B6FA8, 0xFFFFFF),
    IDLE(6, "idle", 0xB8B8B8, 0x2A2A2A),
    WORKING(7, "working", 0x6FA86F, 0xFFFFFF),
    OFFLINE(8, "offline", 0x7A7368, 0xFFFFFF),
    DEAD(9, "dead", 0x3B2A14, 0xFFFFFF),
    HUNGRY(1, "hungry", 0xC8783D, 0xFFFFFF),
    TIRED(2, "tired", 0x6A6AA8, 0xFFFFFF),
    INJURED(0, "injured", 0xA02C2C, 0xFFFFFF),
    /**
     * Priority is set explicitly and does not follow declaration order; INJURED has 0, and WORKING
     * and AWAY share 7.
     */
    AWAY(7, "away", 0x4A7A8A, 0xFFFFFF);

    private final int priority;
    private final String langPath;
    private final int bg;
    private final int fg;

    WorkerStatus(int priority, String langPath, int bg, int fg) {
        this.priority = priority;
        this.langPath = langPath;
        this.bg = bg;
        this.fg = fg;
    }

    public int priority() { return priority; }
    /**
     * Ors in a full alpha byte so the stored 24-bit RGB becomes an opaque ARGB value.
     */
    public int bgColor() { return 0xFF000000 | bg; }
    public int fgColor() { return 0xFF000000 | fg; }

    public Component label() {
        // The key for IDLE is sylenix.menu.job_office.status.idle; tooltip() appends .tooltip to
        // the same key.
        return Component.translatable("sylenix.menu.job_office.status." + langPath);
    }

    public Component tooltip() {
        return Component.translatable("sylenix.menu.job_office.status." + langPath + ".tooltip");
    }
}
