// Stand-in for the host's net.minecraft.server.packs.repository.Pack, written from this project's calls.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

/** A pack known to the host: id, title, type, source, where it sits. */
public class Pack {
    private final String id;
    private final Component title;
    private final PackType type;
    private final PackSource source;
    private final boolean required;
    private final Position position;

    public Pack(String id, Component title, PackType type, PackSource source, boolean required, Position position) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.source = source;
        this.required = required;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public PackType getPackType() {
        return type;
    }

    /** Where a pack goes in the list. */
    public enum Position {
        TOP,
        BOTTOM
    }
}
