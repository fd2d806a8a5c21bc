package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.correspondence.dispatch.DispatchRegistry;
import com.sylenix.correspondence.entity.PostmanBrain;
import com.sylenix.correspondence.entity.PostmanEntity;
import com.sylenix.correspondence.entity.PostmanHorse;
import com.sylenix.correspondence.network.CorrespondenceSync;
import com.sylenix.correspondence.passport.MarkerCairnBlock;
import com.sylenix.correspondence.passport.SurveyorsPassportItem;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.PlatformRegistries;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Entry point for Correspondence-plugin initialization. Registers the
 * plugin's items, blocks and entity types and wires its registries,
 * sync, debug commands and carriers in {@link #bootstrap}.
 */
public final class CorrespondenceFacade {
    /**
     * The static registry fields below are created when this class initializes, which happens no
     * later than the first bootstrap call.
     */
    private CorrespondenceFacade() {}

    // -------- Registered items ----------------------------------------------------

    /** Surveyor's Passport. See {@link SurveyorsPassportItem}. */
    public static final DeferredItem<SurveyorsPassportItem>
            SURVEYORS_PASSPORT = PlatformRegistries.ITEMS.registerItem(
                    "surveyors_passport",
                    SurveyorsPassportItem::new);

    /** Marker Cairn block. See {@link MarkerCairnBlock}. */
    public static final DeferredBlock<MarkerCairnBlock>
            MARKER_CAIRN = PlatformRegistries.BLOCKS.registerBlock("marker_cairn",
                    MarkerCairnBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.STONE)
                            .noOcclusion());

    /** Block item for {@link #MARKER_CAIRN}. */
    public static final DeferredItem<BlockItem>
            MARKER_CAIRN_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("marker_cairn",
                    MARKER_CAIRN, (Supplier<Item.Properties>) Item.Properties::new);

    /** Sealed Letter. See {@link SealedLetterItem}. */
    public static final DeferredItem<SealedLetterItem>
            SEALED_LETTER = PlatformRegistries.ITEMS.registerItem("sealed_letter",
                    SealedLetterItem::new);

    // -------- Entities -------------------------------------------------------------

    private static final ResourceKey<EntityType<?>> POSTMAN_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("sylenix", "postman"));
    /**
     * The ids in both keys must match the names passed to ENTITY_TYPES.register, because build()
     * stamps the type with this key.
     */
    private static final ResourceKey<EntityType<?>> POSTMAN_HORSE_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("sylenix", "postman_horse"));

    /**
     * Postman NPC with a player-sized 0.6×1.95 hitbox, registered under
     * {@link MobCategory#MISC}.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PostmanEntity>> POSTMAN =
        PlatformRegistries.ENTITY_TYPES.register("postman", () ->
            EntityType.Builder.of(PostmanEntity::new, MobCategory.MISC)
                .sized(0.6f, 1.95f)
                .ridingOffset(-0.7f)
                .clientTrackingRange(10)
                .canSpawnFarFromPlayer()
                .build(POSTMAN_KEY));

    /**
     * Postman's horse, registered under {@link MobCategory#MISC}; uses
     * {@link AbstractHorse#createBaseHorseAttributes()} for its attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PostmanHorse>> POSTMAN_HORSE =
        PlatformRegistries.ENTITY_TYPES.register("postman_horse", () ->
            EntityType.Builder.of(PostmanHorse::new, MobCategory.MISC)
                .sized(1.39648f, 1.6f) // Vanilla horse base-hitbox dims.
                .clientTrackingRange(10)
                .canSpawnFarFromPlayer()
                .build(POSTMAN_HORSE_KEY));

    /**
     * Attachments are touched first so their holders exist before anything else that registers
     * runs.
     */
    public static void bootstrap(IEventBus modEventBus) {
        // Force class loading of the attachment holders before anything
        // else registers.
        CorrespondenceAttachments.touch();
        // LetterRegistry must be bootstrapped here; deliver and the carriers look letters up in
        // it.
        LetterRegistry.bootstrap(modEventBus);
        // Touch LetterboxRegistry so its registry fields are initialized.
        LetterboxRegistry.touch();
        DispatchRegistry.bootstrap(modEventBus);
        // Sync wiring — payload registration plus a full sync on login.
        CorrespondenceSync.register(modEventBus);
        // Each player gets a full correspondence sync when they log in.
        PlatformEvents.onPlayerLoggedIn(CorrespondenceSync::sendTo);
        // Debug command tree.
        PlatformEvents.onRegisterCommands(CorrespondenceDebugCommand::register);
        // Entity-attribute registration (mod-bus).
        modEventBus.addListener(CorrespondenceFacade::onEntityAttributes);
        // Touch PostmanBrain so its static initialization runs.
        PostmanBrain.touch();
        // PostmanService comes before the carriers, which ask PostmanService.INSTANCE every tick
        // whether to skip a package or letter.
        PostmanService.bootstrap();
        // Outbound carrier — releases due outbound packages each tick and on login.
        SylenixCarrier.bootstrap();
        // Inbound carrier — releases due inbound letters each tick and on login.
        InboundCarrier.bootstrap();
    }

    /**
     * Every living entity type needs a default attribute map supplied here. Without one, the type
     * cannot be created.
     */
    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(POSTMAN.get(), PostmanEntity.createAttributes().build());
        // The postman horse takes the plain base horse attributes.
        event.put(POSTMAN_HORSE.get(), AbstractHorse.createBaseHorseAttributes().build());
    }
}
