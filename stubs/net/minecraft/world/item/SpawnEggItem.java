// Stand-in for the host's net.minecraft.world.item.SpawnEggItem, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

/** An egg that spawns its entity type where it is used. */
public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnEggType();
    }

    public EntityType<?> getType(ItemStack stack) {
        return type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level) || type == null) {
            return InteractionResult.SUCCESS;
        }
        // Always spawns beside the clicked face; vanilla also retargets a clicked spawner and
        // spawns inside blocks without collision.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (type.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE) != null) {
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
