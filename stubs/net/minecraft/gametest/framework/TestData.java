// Stand-in for the host's net.minecraft.gametest.framework.TestData, written from this project's calls.
package net.minecraft.gametest.framework;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The common settings of a game test: environment, structure, time limits, flags. */
public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks,
                                        int setupTicks, boolean required, boolean manualOnly, int maxAttempts,
                                        int requiredSuccesses, boolean skyAccess) {
    /**
     * There is no rotation field here, unlike the game's TestData, so a rotation key in the JSON
     * is ignored and every test runs unrotated.
     */
    public static final MapCodec<TestData<Holder<TestEnvironmentDefinition<?>>>> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Identifier.CODEC.xmap(TestData::environmentHolder, TestData::environmentId)
                            .optionalFieldOf("environment", environmentHolder(Identifier.withDefaultNamespace("default")))
                            .forGetter(TestData::environment),
                    Identifier.CODEC.fieldOf("structure").forGetter(TestData::structure),
                    Codec.INT.fieldOf("max_ticks").forGetter(TestData::maxTicks),
                    Codec.INT.optionalFieldOf("setup_ticks", 0).forGetter(TestData::setupTicks),
                    Codec.BOOL.optionalFieldOf("required", true).forGetter(TestData::required),
                    Codec.BOOL.optionalFieldOf("manual_only", false).forGetter(TestData::manualOnly),
                    Codec.INT.optionalFieldOf("max_attempts", 1).forGetter(TestData::maxAttempts),
                    Codec.INT.optionalFieldOf("required_successes", 1).forGetter(TestData::requiredSuccesses),
                    Codec.BOOL.optionalFieldOf("sky_access", false).forGetter(TestData::skyAccess)
            ).apply(i, TestData::new));

    /**
     * Builds a holder around an empty definition for any id, where the game's codec resolves the
     * id in the test environment registry.
     */
    private static Holder<TestEnvironmentDefinition<?>> environmentHolder(Identifier id) {
        return Holder.Reference.of(ResourceKey.create(Registries.TEST_ENVIRONMENT, id), new TestEnvironmentDefinition<Object>() {});
    }

    private static Identifier environmentId(Holder<TestEnvironmentDefinition<?>> holder) {
        return holder.unwrapKey().map(ResourceKey::identifier).orElse(Identifier.withDefaultNamespace("default"));
    }
}
