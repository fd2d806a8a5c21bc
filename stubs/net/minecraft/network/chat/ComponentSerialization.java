// Stand-in for the host's net.minecraft.network.chat.ComponentSerialization, written from this project's calls.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Codecs of components: a plain string is a literal; a map has "text" or "translate" (+
 * "fallback", "with"), the style flags ("color" as #RRGGBB, "bold", "italic", "underlined",
 * "strikethrough", "obfuscated", "insertion") and "extra" siblings. Click and hover events are
 * not written.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new ComponentCodec();
    /**
     * Same object as CODEC here, while the host's flat codec stores the component as one JSON
     * string.
     */
    public static final Codec<Component> FLAT_CODEC = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.optional(STREAM_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    private ComponentSerialization() {
    }

    private static final class ComponentCodec implements Codec<Component> {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // Always a map here, even for unstyled plain text with no siblings, which the host
            // writes as a bare string.
            RecordBuilder<T> b = ops.mapBuilder();
            ComponentContents contents = input.getContents();
            if (contents instanceof TranslatableContents t) {
                b.add("translate", ops.createString(t.getKey()));
                if (t.getFallback() != null) {
                    b.add("fallback", ops.createString(t.getFallback()));
                }
                if (t.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object a : t.getArgs()) {
                        if (a instanceof Component c) {
                            encodeStart(ops, c).resultOrPartial().ifPresent(args::add);
                        } else if (a instanceof Number n) {
                            // Numbers become strings here; the host writes numeric arguments as
                            // numbers.
                            args.add(ops.createString(String.valueOf(n)));
                        } else {
                            args.add(ops.createString(String.valueOf(a)));
                        }
                    }
                    b.add("with", ops.createList(args.stream()));
                }
            } else {
                b.add("text", ops.createString(contents.text()));
            }
            Style s = input.getStyle();
            if (s.getColor() != null) {
                // Always hex, even for a named colour, which the host writes by its name.
                b.add("color", ops.createString(String.format("#%06X", s.getColor())));
            }
            flag(b, ops, "bold", s.boldFlag());
            flag(b, ops, "italic", s.italicFlag());
            flag(b, ops, "underlined", s.underlinedFlag());
            flag(b, ops, "strikethrough", s.strikethroughFlag());
            flag(b, ops, "obfuscated", s.obfuscatedFlag());
            if (s.getInsertion() != null) {
                b.add("insertion", ops.createString(s.getInsertion()));
            }
            if (!input.getSiblings().isEmpty()) {
                List<T> extra = new ArrayList<>();
                for (Component sibling : input.getSiblings()) {
                    encodeStart(ops, sibling).resultOrPartial().ifPresent(extra::add);
                }
                b.add("extra", ops.createList(extra.stream()));
            }
            return b.build(prefix);
        }

        private static <T> void flag(RecordBuilder<T> b, DynamicOps<T> ops, String key, Boolean value) {
            if (value != null) {
                b.add(key, ops.createBoolean(value));
            }
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> string = ops.getStringValue(input);
            if (string.isSuccess()) {
                return DataResult.success(Pair.of(Component.literal(string.getOrThrow()), ops.empty()));
            }
            DataResult<Stream<T>> list = ops.getStream(input);
            if (list.isSuccess()) {
                MutableComponent root = null;
                for (T element : list.getOrThrow().toList()) {
                    DataResult<Component> c = parse(ops, element);
                    if (c.isError()) {
                        return DataResult.error(() -> c.error().get().message());
                    }
                    if (root == null) {
                        root = c.getOrThrow().copy();
                    } else {
                        root.append(c.getOrThrow());
                    }
                }
                // An empty list gives an empty component here; the host rejects an empty list.
                return DataResult.success(Pair.of(root == null ? Component.empty() : root, ops.empty()));
            }
            return ops.getMap(input).flatMap(map -> decodeMap(ops, map)).map(c -> Pair.of(c, ops.empty()));
        }

        private <T> DataResult<Component> decodeMap(DynamicOps<T> ops, MapLike<T> map) {
            MutableComponent c;
            T translate = map.get("translate");
            T text = map.get("text");
            if (translate != null) {
                String key = ops.getStringValue(translate).result().orElse("");
                String fallback = Optional.ofNullable(map.get("fallback"))
                        .flatMap(f -> ops.getStringValue(f).result()).orElse(null);
                List<Object> args = new ArrayList<>();
                T with = map.get("with");
                if (with != null) {
                    for (T a : ops.getStream(with).result().map(Stream::toList).orElse(List.of())) {
                        DataResult<String> s = ops.getStringValue(a);
                        args.add(s.isSuccess() ? s.getOrThrow() : parse(ops, a).result().orElse(Component.empty()));
                    }
                }
                c = MutableComponent.create(new TranslatableContents(key, fallback, args.toArray()));
            } else if (text != null) {
                c = MutableComponent.create(PlainTextContents.create(ops.getStringValue(text).result().orElse("")));
            } else {
                // The host also decodes keybind, score, selector and NBT contents, which fail
                // here.
                return DataResult.error(() -> "Component has neither text nor translate: " + map);
            }
            Style s = Style.EMPTY;
            T color = map.get("color");
            if (color != null) {
                String cs = ops.getStringValue(color).result().orElse("");
                // A bad hex value or unknown name is skipped here, where the host fails the
                // decode.
                if (cs.startsWith("#")) {
                    try {
                        s = s.withColor(Integer.parseInt(cs.substring(1), 16));
                    } catch (NumberFormatException ignored) {
                        // An unreadable colour is left unset.
                    }
                } else {
                    net.minecraft.ChatFormatting f = net.minecraft.ChatFormatting.getByName(cs);
                    if (f != null) {
                        s = s.withColor(f);
                    }
                }
            }
            s = s.withBold(bool(ops, map, "bold")).withItalic(bool(ops, map, "italic"))
                    .withUnderlined(bool(ops, map, "underlined")).withStrikethrough(bool(ops, map, "strikethrough"))
                    .withObfuscated(bool(ops, map, "obfuscated"));
            T insertion = map.get("insertion");
            if (insertion != null) {
                s = s.withInsertion(ops.getStringValue(insertion).result().orElse(null));
            }
            c.setStyle(s);
            T extra = map.get("extra");
            if (extra != null) {
                for (T e : ops.getStream(extra).result().map(Stream::toList).orElse(List.of())) {
                    // An extra that fails to parse is dropped here, where the host fails the
                    // decode.
                    parse(ops, e).result().ifPresent(c::append);
                }
            }
            return DataResult.success(c);
        }

        private static <T> Boolean bool(DynamicOps<T> ops, MapLike<T> map, String key) {
            T v = map.get(key);
            return v == null ? null : ops.getBooleanValue(v).result().orElse(null);
        }

        @Override
        public String toString() {
            return "Component";
        }
    }
}
