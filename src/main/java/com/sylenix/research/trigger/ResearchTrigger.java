/*
 * Defines the trigger variants that research definitions declare, and the one codec that reads and
 * writes them. CODEC takes each trigger's typeName() as the "type" discriminator, then reads or
 * writes the remaining fields with that variant's own MapCodec. In both directions it finds that
 * MapCodec through codecResult, which asks codecFor and turns an unmatched name into an error
 * result. Each record's typeName() string must equal its case label in codecFor, or the trigger
 * cannot be encoded or decoded.
 */
package com.sylenix.research.trigger;

import com.sylenix.tier.t1_mechanical.recipe.HammerMode;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Trigger types for research definitions.
 *
 * <p>Each trigger is serialized with a {@code "type"} discriminator (see
 * {@link #typeName()}) that selects the codec for the rest of its fields.</p>
 */
public sealed interface ResearchTrigger {

    /**
     * partialDispatch reads "type" as a string and passes it to codecResult, which picks the codec
     * for the other keys; for example {"type":"proximity","block":"minecraft:furnace"} decodes to
     * Proximity(minecraft:furnace, 8). When encoding, the type comes from typeName() and the codec
     * is looked up through the same path.
     */
    Codec<ResearchTrigger> CODEC = Codec.STRING.partialDispatch("type",
            t -> DataResult.success(t.typeName()), ResearchTrigger::codecResult);

    /**
     * The discriminator written under "type"; it has to be a name that codecFor maps back to this
     * record's CODEC.
     */
    String typeName();

    /** Wraps codecFor() so an unknown discriminator becomes an error result. */
    private static DataResult<MapCodec<? extends ResearchTrigger>> codecResult(String name) {
        MapCodec<? extends ResearchTrigger> codec = codecFor(name);
        // A null from codecFor means no case matched, so the name is reported in an error result
        // instead of being handed on as a codec.
        if (codec == null) {
            return DataResult.error(() -> "Unknown research trigger type: " + name);
        }
        return DataResult.success(codec);
    }

    /** Maps a {@code "type"} discriminator to its codec; unknown names yield {@code null}. */
    private static MapCodec<? extends ResearchTrigger> codecFor(String name) {
        // Matching is exact and case-sensitive, so "Break" or " break" falls to the default. A new
        // variant needs a case here as well as a typeName() returning the same string.
        return switch (name) {
            case "break" -> Break.CODEC;
            case "break_tag" -> BreakTag.CODEC;
            case "place" -> Place.CODEC;
            case "pickup" -> Pickup.CODEC;
            // The label does not follow the record name, so data files must use this string and
            // not "pickup_co_possession".
            case "item_pickup_co_possession" -> PickupCoPossession.CODEC;
            case "craft" -> Craft.CODEC;
            case "interact_entity" -> InteractEntity.CODEC;
            case "smelt" -> Smelt.CODEC;
            case "proximity" -> Proximity.CODEC;
            case "scan" -> Scan.CODEC;
            case "quest_complete" -> QuestComplete.CODEC;
            case "hammering_completed" -> HammeringCompleted.CODEC;
            case "cementation_completed" -> CementationCompleted.CODEC;
            case "recipe_completed" -> RecipeCompleted.CODEC;
            case "multiblock_formed" -> MultiblockFormed.CODEC;
            case "ghost_projection_started" -> GhostProjectionStarted.CODEC;
            case "sketchbook_capture" -> SketchbookCapture.CODEC;
            case "windmill_started_turning" -> WindmillStartedTurning.CODEC;
            default -> null;
        };
    }

    /** Breaking a specific block. */
    record Break(Identifier block) implements ResearchTrigger {
        /**
         * The "block" field is required, so an entry without it fails to decode. The value is
         * parsed by Identifier.CODEC, as in "minecraft:stone".
         */
        public static final MapCodec<Break> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("block").forGetter(Break::block)
        ).apply(i, Break::new));

        @Override
        public String typeName() {
            return "break";
        }
    }

    /** Breaking any block in a block tag. */
    record BreakTag(TagKey<Block> tag) implements ResearchTrigger {
        /**
         * The key is bound to the block registry, so the decoded tag can only name a block tag and
         * not an item or entity tag.
         */
        public static final MapCodec<BreakTag> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                TagKey.codec(Registries.BLOCK).fieldOf("tag").forGetter(BreakTag::tag)
        ).apply(i, BreakTag::new));

        @Override
        public String typeName() {
            return "break_tag";
        }
    }

    /** Placing a specific block. */
    record Place(Identifier block) implements ResearchTrigger {
        public static final MapCodec<Place> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("block").forGetter(Place::block)
        ).apply(i, Place::new));

        @Override
        public String typeName() {
            return "place";
        }
    }

    /** Picking up a specific item. */
    record Pickup(Identifier item) implements ResearchTrigger {
        /**
         * Same shape as Break, but the required key is "item".
         */
        public static final MapCodec<Pickup> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(Pickup::item)
        ).apply(i, Pickup::new));

        @Override
        public String typeName() {
            return "pickup";
        }
    }

    /** Holding all of the listed items at once. */
    record PickupCoPossession(List<Identifier> items) implements ResearchTrigger {
        /**
         * The codec accepts any list length, including an empty one, and keeps the order given in
         * the data.
         */
        public static final MapCodec<PickupCoPossession> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.listOf().fieldOf("items").forGetter(PickupCoPossession::items)
        ).apply(i, PickupCoPossession::new));

        @Override
        public String typeName() {
            return "item_pickup_co_possession";
        }
    }

    /** Crafting a specific item. */
    record Craft(Identifier item) implements ResearchTrigger {
        /**
         * The same "item" key as Pickup, told apart only by the "type" value.
         */
        public static final MapCodec<Craft> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(Craft::item)
        ).apply(i, Craft::new));

        @Override
        public String typeName() {
            return "craft";
        }
    }

    /** Interacting with a specific entity type. */
    record InteractEntity(Identifier entity) implements ResearchTrigger {
        /**
         * The required key is "entity", holding the entity type's identifier.
         */
        public static final MapCodec<InteractEntity> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("entity").forGetter(InteractEntity::entity)
        ).apply(i, InteractEntity::new));

        @Override
        public String typeName() {
            return "interact_entity";
        }
    }

    /** Smelting a specific item. */
    record Smelt(Identifier item) implements ResearchTrigger {
        public static final MapCodec<Smelt> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(Smelt::item)
        ).apply(i, Smelt::new));

        @Override
        public String typeName() {
            return "smelt";
        }
    }

    /** Being near a specific block; {@code radius} defaults to 8. */
    record Proximity(Identifier block, int radius) implements ResearchTrigger {
        /**
         * If "radius" is missing, 8 is used; on encoding, a radius equal to 8 is left out, so
         * Proximity(b, 8) writes only "block". No range is checked, so 0 or a negative radius
         * decodes as given.
         */
        public static final MapCodec<Proximity> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("block").forGetter(Proximity::block),
                Codec.INT.optionalFieldOf("radius", 8).forGetter(Proximity::radius)
        ).apply(i, Proximity::new));

        @Override
        public String typeName() {
            return "proximity";
        }
    }

    /** Scanning a specific block with a specific tool. */
    record Scan(Identifier block, Identifier tool) implements ResearchTrigger {
        /**
         * Both "block" and "tool" are required; a missing one fails the whole trigger.
         */
        public static final MapCodec<Scan> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("block").forGetter(Scan::block),
                Identifier.CODEC.fieldOf("tool").forGetter(Scan::tool)
        ).apply(i, Scan::new));

        @Override
        public String typeName() {
            return "scan";
        }
    }

    /** Completing the quest with the given id. */
    record QuestComplete(Identifier questId) implements ResearchTrigger {
        /**
         * The data key is "quest_id" in snake case, while the record component is questId.
         */
        public static final MapCodec<QuestComplete> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("quest_id").forGetter(QuestComplete::questId)
        ).apply(i, QuestComplete::new));

        @Override
        public String typeName() {
            return "quest_complete";
        }
    }

    /** Completing a hammering operation in the given mode. */
    record HammeringCompleted(HammerMode mode) implements ResearchTrigger {
        /**
         * The "mode" value is parsed by HammerMode's own codec, so accepted spellings depend on
         * that codec.
         */
        public static final MapCodec<HammeringCompleted> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                HammerMode.CODEC.fieldOf("mode").forGetter(HammeringCompleted::mode)
        ).apply(i, HammeringCompleted::new));

        @Override
        public String typeName() {
            return "hammering_completed";
        }
    }

    /** Completing a cementation; carries no payload. */
    record CementationCompleted() implements ResearchTrigger {
        /**
         * Shared value returned by every decode; since the record has no components, any two
         * instances are equal anyway.
         */
        public static final CementationCompleted INSTANCE = new CementationCompleted();
        /**
         * The unit codec reads and writes no fields, so the encoded form is just
         * {"type":"cementation_completed"}.
         */
        public static final MapCodec<CementationCompleted> CODEC = MapCodec.unit(INSTANCE);

        @Override
        public String typeName() {
            return "cementation_completed";
        }
    }

    /** Completing a recipe of the given type, optionally restricted to one recipe id. */
    record RecipeCompleted(String recipeType, Optional<Identifier> recipeId) implements ResearchTrigger {
        /**
         * "recipe_type" is a plain string with no identifier check. "recipe_id" may be left out,
         * which gives Optional.empty(); {"type":"recipe_completed","recipe_type":"smelting"}
         * decodes to RecipeCompleted("smelting", Optional.empty()), and encoding that writes no
         * "recipe_id" key.
         */
        public static final MapCodec<RecipeCompleted> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("recipe_type").forGetter(RecipeCompleted::recipeType),
                Identifier.CODEC.optionalFieldOf("recipe_id").forGetter(RecipeCompleted::recipeId)
        ).apply(i, RecipeCompleted::new));

        @Override
        public String typeName() {
            return "recipe_completed";
        }
    }

    /** Forming the given multiblock. */
    record MultiblockFormed(Identifier multiblock) implements ResearchTrigger {
        /**
         * The required key is "multiblock", parsed as an identifier.
         */
        public static final MapCodec<MultiblockFormed> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("multiblock").forGetter(MultiblockFormed::multiblock)
        ).apply(i, MultiblockFormed::new));

        @Override
        public String typeName() {
            return "multiblock_formed";
        }
    }

    /** Starting a ghost projection; carries no payload. */
    record GhostProjectionStarted() implements ResearchTrigger {
        public static final GhostProjectionStarted INSTANCE = new GhostProjectionStarted();
        /**
         * Like CementationCompleted, this unit codec adds nothing beyond the "type" key.
         */
        public static final MapCodec<GhostProjectionStarted> CODEC = MapCodec.unit(INSTANCE);

        @Override
        public String typeName() {
            return "ghost_projection_started";
        }
    }

    /** Capturing a sketchbook entry; carries no payload. */
    record SketchbookCapture() implements ResearchTrigger {
        public static final SketchbookCapture INSTANCE = new SketchbookCapture();
        /**
         * Decoding always yields INSTANCE, whatever other keys the object carries.
         */
        public static final MapCodec<SketchbookCapture> CODEC = MapCodec.unit(INSTANCE);

        @Override
        public String typeName() {
            return "sketchbook_capture";
        }
    }

    /** A windmill starting to turn; carries no payload. */
    record WindmillStartedTurning() implements ResearchTrigger {
        public static final WindmillStartedTurning INSTANCE = new WindmillStartedTurning();
        public static final MapCodec<WindmillStartedTurning> CODEC = MapCodec.unit(INSTANCE);

        @Override
        public String typeName() {
            // Must stay equal to the last case label in codecFor, or this trigger will not decode
            // back after being written.
            return "windmill_started_turning";
        }
    }
}
