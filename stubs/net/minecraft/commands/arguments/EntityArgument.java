// Stand-in for the host's net.minecraft.commands.arguments.EntityArgument, written from this project's calls.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** A target argument: @s, @p, @a, @r, a player name or a UUID. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType ONLY_ONE =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType EXPECTED =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a player name or selector"));

    private final boolean single;

    protected EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) {
            throw EntitySelector.NO_PLAYERS_FOUND.create();
        }
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the one character after '@' is read, so the bracketed filters in
            // "@a[distance=..5]" stay unread in the reader, and any letter after '@' is accepted
            // as a selector; Minecraft parses the bracketed filters and rejects unknown selector
            // letters.
            token = "@" + (reader.canRead() ? reader.read() : "");
        } else {
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            token = reader.getString().substring(start, reader.getCursor());
        }
        if (token.isEmpty() || token.equals("@")) {
            reader.setCursor(start);
            throw EXPECTED.createWithContext(reader);
        }
        EntitySelector selector = new EntitySelector(token);
        // "@e" still passes for players() here, where Minecraft rejects it from a players-only
        // argument.
        if (single && selector.includesMany()) {
            reader.setCursor(start);
            throw ONLY_ONE.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new java.util.ArrayList<>(List.of("@s", "@p", "@r"));
        if (!single) {
            names.add("@a");
        }
        if (context.getSource() instanceof SharedSuggestionProvider provider) {
            names.addAll(provider.getOnlinePlayerNames());
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("Player", "0123", "@s", "@p");
    }
}
