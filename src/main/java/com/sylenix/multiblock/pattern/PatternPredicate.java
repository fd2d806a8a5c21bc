package com.sylenix.multiblock.pattern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sealed predicate algebra for multiblock patterns.
 *
 * <p>Each implementation is JSON-codec-able via the {@code "type"} discriminator. Predicates
 * are stateless — the same predicate instance tests every cell that uses its character.
 */
public sealed interface PatternPredicate {

	/** Stable string discriminator used as the JSON {@code "type"} field. */
	String typeId();

	/** Returns true if the given block state satisfies this predicate. */
	boolean test(BlockState state);

	/**
	 * A concrete {@link BlockState} that satisfies this predicate. Returns empty when no placeable
	 * representative exists ({@link Controller#INSTANCE controller} / {@link Any#INSTANCE passthrough}
	 * predicates, or a {@link Tag} that resolves no members).
	 */
	default Optional<BlockState> representativeBlockState() {
		// Predicates with no placeable block, such as Controller and Any, inherit this empty
		// result.
		return Optional.empty();
	}

	/**
	 * All concrete {@link BlockState}s that satisfy this predicate, or {@code List.of()} when none
	 * are resolvable.
	 *
	 * <p>Default: the single representative state if present, else empty. {@link Tag} overrides to the
	 * full tag membership.
	 */
	default List<BlockState> candidateStates() {
		return representativeBlockState().map(List::of).orElse(List.of());
	}

	Codec<PatternPredicate> CODEC = Codec.STRING
			.dispatch("type", PatternPredicate::typeId, PatternPredicate::codecFor);

	/**
	 * An unknown type throws IllegalArgumentException out of dispatch rather than returning a
	 * DataResult error.
	 */
	static MapCodec<? extends PatternPredicate> codecFor(String typeId) {
		return switch (typeId) {
			case "block" -> Block.MAP_CODEC;
			case "tag" -> Tag.MAP_CODEC;
			case "air" -> Air.MAP_CODEC;
			case "any" -> Any.MAP_CODEC;
			case "controller" -> Controller.MAP_CODEC;
			default -> throw new IllegalArgumentException("Unknown multiblock pattern predicate type: " + typeId);
		};
	}

	/** Exact-block match by registry id (e.g. {@code minecraft:furnace}). */
	record Block(Identifier blockId) implements PatternPredicate {

		public static final MapCodec<Block> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
				Identifier.CODEC.fieldOf("block").forGetter(Block::blockId))
				.apply(i, Block::new));

		@Override
		public String typeId() {
			return "block";
		}

		@Override
		public boolean test(BlockState state) {
			// Compares registry ids, so block state properties are ignored: any state of the block
			// passes.
			Identifier here = BuiltInRegistries.BLOCK.getKey(state.getBlock());
			return blockId.equals(here);
		}

		@Override
		public Optional<BlockState> representativeBlockState() {
			return BuiltInRegistries.BLOCK.getOptional(blockId)
					.map(net.minecraft.world.level.block.Block::defaultBlockState);
		}
	}

	/** Tag-membership match (e.g. {@code sylenix:furnaces}). */
	record Tag(Identifier tagId) implements PatternPredicate {

		public static final MapCodec<Tag> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
				Identifier.CODEC.fieldOf("tag").forGetter(Tag::tagId))
				.apply(i, Tag::new));

		@Override
		public String typeId() {
			return "tag";
		}

		@Override
		public boolean test(BlockState state) {
			// The key is built on each call, and membership is checked against whatever tag
			// contents are loaded when the test runs.
			TagKey<net.minecraft.world.level.block.Block> key = TagKey.create(BuiltInRegistries.BLOCK.key(), tagId);
			return state.is(key);
		}

		/**
		 * The default state of the first member of the block tag. Empty when the tag is unpopulated.
		 */
		@Override
		public Optional<BlockState> representativeBlockState() {
			TagKey<net.minecraft.world.level.block.Block> key = TagKey.create(BuiltInRegistries.BLOCK.key(), tagId);
			// "First" follows the holder set's iteration order. Empty both when the tag is unknown
			// and when it has no members.
			return BuiltInRegistries.BLOCK.get(key)
					.flatMap(holderSet -> holderSet.stream().findFirst())
					.map(holder -> holder.value().defaultBlockState());
		}

		/** All block states currently tagged. Empty if the tag has no entries (or isn't loaded yet). */
		public List<BlockState> members() {
			TagKey<net.minecraft.world.level.block.Block> key = TagKey.create(BuiltInRegistries.BLOCK.key(), tagId);
			return BuiltInRegistries.BLOCK.get(key)
					.map(holderSet -> holderSet.stream()
							.map(h -> h.value().defaultBlockState())
							.toList())
					.orElse(List.of());
		}

		/**
		 * The tag's full membership as concrete states. Empty when the tag is unpopulated.
		 */
		@Override
		public List<BlockState> candidateStates() {
			return members();
		}
	}

	/** Air-only match (companion to {@code "air": "."} legend convention). */
	record Air() implements PatternPredicate {

		public static final Air INSTANCE = new Air();

		public static final MapCodec<Air> MAP_CODEC = MapCodec.unit(INSTANCE);

		@Override
		public String typeId() {
			return "air";
		}

		@Override
		public boolean test(BlockState state) {
			// isAir accepts every air block, not just Blocks.AIR, so cave and void air also
			// satisfy this cell.
			return state.isAir();
		}

		@Override
		public Optional<BlockState> representativeBlockState() {
			return Optional.of(Blocks.AIR.defaultBlockState());
		}
	}

	/** Wildcard — passes any block state. Useful for partial-shape sketches. */
	record Any() implements PatternPredicate {

		public static final Any INSTANCE = new Any();

		public static final MapCodec<Any> MAP_CODEC = MapCodec.unit(INSTANCE);

		@Override
		public String typeId() {
			return "any";
		}

		@Override
		public boolean test(BlockState state) {
			// Always true, and there is no representative, so candidateStates is empty and
			// matching never claims the cell as a member.
			return true;
		}
	}

	/**
	 * The single cell that anchors the match. A pattern must contain exactly one such cell
	 * (enforced by {@link MultiblockPattern}'s codec validation).
	 */
	record Controller() implements PatternPredicate {

		public static final Controller INSTANCE = new Controller();

		public static final MapCodec<Controller> MAP_CODEC = MapCodec.unit(INSTANCE);

		@Override
		public String typeId() {
			return "controller";
		}

		/**
		 * The matchers skip controller cells and never call this. Returning true keeps any direct
		 * call consistent with that.
		 */
		@Override
		public boolean test(BlockState state) {
			// The controller cell accepts any block state.
			return true;
		}
	}
}
