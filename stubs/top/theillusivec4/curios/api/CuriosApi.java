// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi, written from this project's calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Curios' entry point: the curio inventory of an entity (one per entity, kept here). */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new));
        }
    }
}
