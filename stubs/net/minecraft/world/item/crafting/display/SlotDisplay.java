// Stand-in for the host's net.minecraft.world.item.crafting.display.SlotDisplay, written from this project's calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a recipe book shows in one slot; resolves to the stacks it stands for. */
public interface SlotDisplay {
    Stream<ItemStack> resolve(ContextMap context);

    default List<ItemStack> resolveForStacks(ContextMap context) {
        return resolve(context).filter(s -> !s.isEmpty()).toList();
    }

    default ItemStack resolveForFirstStack(ContextMap context) {
        return resolve(context).filter(s -> !s.isEmpty()).findFirst().orElse(ItemStack.EMPTY);
    }

    /** An empty slot. */
    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public Stream<ItemStack> resolve(ContextMap context) {
            return Stream.empty();
        }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) {
            this(item.builtInRegistryHolder());
        }

        @Override
        public Stream<ItemStack> resolve(ContextMap context) {
            return Stream.of(new ItemStack(item.value()));
        }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolve(ContextMap context) {
            return Stream.of(stack.copy());
        }
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolve(ContextMap context) {
            // The context is ignored and the tag is read from the built-in item registry; the game
            // looks the tag up in the context's registries.
            return BuiltInRegistries.ITEM.get(tag).stream().flatMap(set -> set.stream())
                    .map(h -> new ItemStack(h.value()));
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolve(ContextMap context) {
            return contents.stream().flatMap(d -> d.resolve(context));
        }
    }
}
