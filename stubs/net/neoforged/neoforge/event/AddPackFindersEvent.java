// Stand-in for NeoForge's AddPackFindersEvent, written from this project's calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

/**
 * Posted on the mod bus once per pack type: new AddPackFindersEvent(packType). Built-in packs
 * the mod ships are recorded (standin.Joined "pack finders").
 */
public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final List<BuiltInPack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(Identifier packLocation, PackType packType, Component packName,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        packs.add(new BuiltInPack(packLocation, packType, packName, packSource, alwaysActive, packPosition));
        standin.Joined.add("pack finders", packLocation);
    }

    /** One built-in pack a listener added. */
    public record BuiltInPack(Identifier location, PackType packType, Component name, PackSource source,
            boolean alwaysActive, Pack.Position position) {
    }
}
