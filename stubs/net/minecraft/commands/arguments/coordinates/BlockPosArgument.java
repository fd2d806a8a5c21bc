// Stand-in for the host's net.minecraft.commands.arguments.coordinates.BlockPosArgument, written from this project's calls.
package net.minecraft.commands.arguments.coordinates;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** A block position argument: "x y z", each absolute or relative ("~", "~1"). */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD =
            new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, which must lie within the level's build height. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        BlockPos pos = getBlockPos(context, name);
        // A fixed y range of -2048 to 2047 replaces Minecraft's checks that the chunk is loaded
        // and inside the level.
        if (pos.getY() < -2048 || pos.getY() >= 2048) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Local "^" coordinates are not parsed here, unlike Minecraft.
        return WorldCoordinates.parseInt(reader);
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0 0 0", "~ ~ ~", "~1 ~-2 ~");
    }
}
