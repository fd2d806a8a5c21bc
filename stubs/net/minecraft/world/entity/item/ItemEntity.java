// Stand-in for the host's net.minecraft.world.entity.item.ItemEntity, written from this project's calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A dropped stack lying in the world; it can be picked up after its pickup delay. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Starts with straight-up motion here; Minecraft's constructor adds a small random
        // sideways push.
        this(level, x, y, z, stack, 0.0, 0.2, 0.0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : item.getHoverName();
    }

    public int getAge() {
        return age;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity == null ? null : entity.getUUID();
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public UUID getTarget() {
        return target;
    }

    @Override
    public void tick() {
        // No gravity, motion or merging with nearby stacks happens here, unlike the tick of
        // Minecraft's item entity.
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        // Only Integer.MIN_VALUE stops ageing here; Minecraft's item entity uses -32768, the value
        // its unlimited-lifetime setter stores.
        if (age != Integer.MIN_VALUE) {
            age++;
            if (age >= LIFETIME) {
                discard();
            }
        }
    }

    /**
     * A player touching the item takes as much as fits into their inventory (server side); the
     * pickup events are posted around it.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide() || hasPickUpDelay() || item.isEmpty()) {
            return;
        }
        if (target != null && !target.equals(player.getUUID())) {
            return;
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre(player, this));
        ItemStack original = item.copy();
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() != before) {
            player.awardStat(net.minecraft.stats.Stats.ITEM_PICKED_UP.get(original.getItem()), before - item.getCount());
            net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post post =
                    new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post(player, this, original);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(post);
            if (item.isEmpty()) {
                discard();
            }
        }
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /**
     * Only age, pickup delay and the stack are saved; Minecraft's item entity also keeps its
     * thrower and owner.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putShort("Age", (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, age)));
        output.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getShortOr("Age", (short) 0);
        pickupDelay = input.getShortOr("PickupDelay", (short) 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }
}
