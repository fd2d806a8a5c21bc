// Stand-in for the host's net.minecraft.commands.arguments.coordinates.WorldCoordinates, written from this project's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute ("12") or relative to the source ("~", "~-3"). */
public record WorldCoordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ)
        implements Coordinates {
    static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    static final SimpleCommandExceptionType EXPECTED_INT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(relX ? at.x + x : x, relY ? at.y + y : y, relZ ? at.z + z : z);
    }

    /** Block coordinates: absolute ones must be integers; relative ones offset the source's block. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw INCOMPLETE.createWithContext(reader);
            }
            if (reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                // After '~' only an integer is read, so "~0.5" fails here, while Minecraft reads a
                // decimal offset for relative coordinates.
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readInt() : 0;
            } else {
                if (!StringReader.isAllowedNumber(reader.peek())) {
                    throw EXPECTED_INT.createWithContext(reader);
                }
                v[i] = reader.readInt();
            }
        }
        return new WorldCoordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }

    @Override
    public BlockPos getBlockPos(CommandSourceStack source) {
        BlockPos at = BlockPos.containing(source.getPosition());
        return new BlockPos(
                (int) (relX ? at.getX() + x : x), (int) (relY ? at.getY() + y : y), (int) (relZ ? at.getZ() + z : z));
    }
}
