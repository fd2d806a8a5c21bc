// Stand-in for the host's net.minecraft.world.level.block.state.BlockState, written from this project's calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** One state of a block: the block plus a value for each of its properties. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * Encodes as {"Name": "ns:block", "Properties": {"prop": "value", ...}}; decoding looks the
     * block up in BuiltInRegistries.BLOCK and applies the named values it knows.
     */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.<Raw>create(i -> i.group(
                    Codec.STRING.fieldOf("Name").forGetter(Raw::name),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                            .forGetter(Raw::properties))
            .apply(i, Raw::new))
            .comapFlatMap(BlockState::fromRaw, BlockState::toRaw);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private record Raw(String name, Map<String, String> properties) {
    }

    private static Raw toRaw(BlockState state) {
        return new Raw(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())), state.getPropertyNames());
    }

    private static DataResult<BlockState> fromRaw(Raw raw) {
        Identifier id = Identifier.tryParse(raw.name());
        Optional<Block> block = id == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(id);
        if (block.isEmpty()) {
            return DataResult.error(() -> "Unknown block: " + raw.name());
        }
        BlockState state = block.get().defaultBlockState();
        for (Map.Entry<String, String> e : raw.properties().entrySet()) {
            Property<?> p = block.get().getStateDefinition().getProperty(e.getKey());
            if (p != null) {
                state = withNamed(state, p, e.getValue());
            }
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}
