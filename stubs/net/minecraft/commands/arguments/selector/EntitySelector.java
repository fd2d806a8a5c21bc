// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelector, written from this project's calls.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * A parsed entity target: "@s" (the source), "@p" (nearest player), "@a" (all players), "@r"
 * (a random player), a player name or a UUID. The stand-in's selectors find players only.
 */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType TOO_MANY_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final String token;

    public EntitySelector(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }

    public boolean includesMany() {
        return token.equals("@a") || token.equals("@e");
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer() == null ? List.of()
                : new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (token) {
            case "@s" -> {
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            }
            // "@e" gives every online player here, where Minecraft gives all entities that are
            // still alive.
            case "@a", "@e" -> {
                return all;
            }
            case "@p" -> {
                return all.stream()
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
            }
            case "@r" -> {
                return all.isEmpty() ? List.of() : List.of(all.get((int) (Math.random() * all.size())));
            }
            default -> {
                for (ServerPlayer p : all) {
                    // Names match case-sensitively here, while Minecraft's player lookup by name
                    // ignores case.
                    if (p.getName().getString().equals(token) || p.getUUID().toString().equals(token)) {
                        return List.of(p);
                    }
                }
                try {
                    UUID id = UUID.fromString(token);
                    ServerPlayer p = source.getServer().getPlayerList().getPlayer(id);
                    return p == null ? List.of() : List.of(p);
                } catch (IllegalArgumentException notUuid) {
                    return List.of();
                }
            }
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        if (found.size() > 1) {
            throw TOO_MANY_PLAYERS.create();
        }
        return found.get(0);
    }

    @Override
    public String toString() {
        return token;
    }
}
