// Stand-in for the host's net.minecraft.commands.arguments.IdentifierArgument, written from this project's calls.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;

/** An id argument ("sylenix:foo", or "foo" for minecraft:foo). */
public class IdentifierArgument implements ArgumentType<Identifier> {
    private static final DynamicCommandExceptionType INVALID =
            new DynamicCommandExceptionType(text -> new LiteralMessage("Invalid id: " + text));

    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (text.isEmpty() || id == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader, text);
        }
        return id;
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.'
                || c == '-';
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("foo", "foo:bar", "012");
    }
}
