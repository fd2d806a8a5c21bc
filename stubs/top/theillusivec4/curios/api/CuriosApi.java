// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi, written from this project's calls.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Curios' entry point: the curio inventory of an entity. An entity has the slots that the data
 * (data/&lt;ns&gt;/curios/entities/*.json) assigns to its type, and no inventory without one. The
 * inventory is kept by entity UUID, so the client's copy of an entity sees what the server's wears
 * (what Curios' sync would show it).
 */
public final class CuriosApi {
    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new HashMap<>();
    private static final Map<EntityType<?>, Set<String>> ENTITY_SLOTS = new HashMap<>();

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (INVENTORIES) {
            Set<String> slots = ENTITY_SLOTS.getOrDefault(entity.getType(), Set.of());
            return slots.isEmpty() ? Optional.empty() : Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(),
                    uuid -> new ICuriosItemHandler(List.copyOf(slots))));
        }
    }

    /**
     * Host method: Curios' data load of the entity files (file id to JSON). Each names "entities"
     * (entity type ids) and the "slots" they get; an entity gets the slots of every file naming it.
     */
    public static void standinLoadEntities(Map<Identifier, JsonElement> files) {
        synchronized (INVENTORIES) {
            ENTITY_SLOTS.clear();
            INVENTORIES.clear();
            for (JsonElement file : files.values()) {
                JsonObject json = file.getAsJsonObject();
                List<String> slots = new ArrayList<>();
                json.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
                for (JsonElement id : json.getAsJsonArray("entities")) {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id.getAsString()));
                    ENTITY_SLOTS.computeIfAbsent(type, t -> new LinkedHashSet<>()).addAll(slots);
                }
            }
        }
    }
}
