// Stand-in for the host's net.minecraft.world.entity.LivingEntity, written from this project's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An entity with health, attributes, effects, equipment, a brain and sleeping. Damage lowers
 * health for real; at zero the entity dies and is removed.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    public float yBodyRot;
    public float yHeadRot;
    private BlockPos sleepingPos;
    private LivingEntity lastHurtByMob;
    protected Brain<?> brain;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(type != null ? DefaultAttributes.getSupplier(type)
                : createLivingAttributes().build());
        this.health = getMaxHealth();
        this.brain = makeBrain(Brain.Packed.EMPTY);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- brain ----

    protected Brain<?> makeBrain(Brain.Packed packed) {
        return new Brain<>();
    }

    /** Raw so that subclasses can narrow it to their own Brain<E>. */
    @SuppressWarnings("rawtypes")
    public Brain getBrain() {
        return brain;
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike the game, this stub takes the amount straight off health after the
        // incoming-damage event, with no invulnerability window, armour, absorption, blocking or
        // knockback.
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event =
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        if (amount <= 0.0F) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel server) {
            dropCustomDeathLoot(server, source, source.getEntity() instanceof net.minecraft.world.entity.player.Player);
        }
        // The game drops the full death loot and experience and removes the entity only after its
        // death animation; here only custom drops run and removal is immediate.
        remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(ServerLevel level) {
        // The game kills a living entity through hurtServer with generic-kill damage of
        // Float.MAX_VALUE; this stub zeroes health and calls die directly, so no incoming-damage
        // event is posted.
        setHealth(0.0F);
        die(level.damageSources().genericKill());
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    /** Called when an equipped item broke; the host plays the break effect (nothing here). */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
    }

    /** What this entity drops when killed; subclasses add their own drops. */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public boolean isBaby() {
        return false;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // Any instance of the same effect is replaced and true is always returned, whereas the
        // game first checks that the effect can apply and merges it with the current one.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(inst -> !inst.tick());
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingingArm = hand;
    }

    // ---- sleeping ----

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        // The game also marks a bed at this position as occupied; this stub only moves and poses
        // the entity.
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setPose(Pose.SLEEPING);
        setSleepingPos(pos);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    public void stopSleeping() {
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            aiStep();
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        // The game keeps this set until the swing's duration has passed; here it is cleared on
        // every tick.
        swinging = false;
        tickEffects();
    }

    public void aiStep() {
    }

    /** A living entity can be looked at (the crosshair's pick) while it is in the world. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // ---- saving ----

    @Override
    public void saveWithoutId(ValueOutput output) {
        super.saveWithoutId(output);
        output.putFloat("Health", health);
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);
        health = input.getFloatOr("Health", health);
    }
}
