package com.sylenix.npc.entity;

import com.sylenix.npc.api.WorkerClass;
import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.menu.PayWorkerMenu;
import com.sylenix.npc.menu.ReassignEmployerMenu;
import com.sylenix.npc.profession.OvertimeLedger;
import com.sylenix.npc.registry.NameListRegistry;
import com.sylenix.npc.registry.WorkerVariantRegistry;

import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The Sylenix worker entity — an {@link AbstractVillager} subclass shown as
 * "Laborer". A worker can be employed by a player, tracks its needs, links to
 * job blocks, carries one item, and can be injured, well-fed or away on an
 * expedition.
 */
public class SylenixWorker extends AbstractVillager {

    /**
     * The role is synced as its enum ordinal in one byte, so reordering WorkerRole changes what
     * clients read. Saves store the role name instead, and getRole falls back to WORKER for any
     * byte outside the enum.
     */
    private static final EntityDataAccessor<Byte> DATA_ROLE =
            SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.BYTE);

    /**
     * The variant is synced as the Identifier's string form and parsed back on every variantId()
     * call.
     */
    private static final EntityDataAccessor<String> DATA_VARIANT =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<Integer> DATA_FOOD =
            SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DATA_SLEEP =
            SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DATA_WAGES =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> DATA_INJURED =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> DATA_ON_EXPEDITION =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> DATA_CAMPING =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> DATA_WELL_FED =
        SynchedEntityData.defineId(SylenixWorker.class, EntityDataSerializers.BOOLEAN);

    /** Skill profile. */
    private WorkerClass workerClass = WorkerClass.LABORER;
    /** UUID of the employing player, if any. Workers with no employer despawn normally. */
    @Nullable
    private UUID employerUUID = null;
    /** Need meters, ticking with game time. */
    private final Needs needs = new Needs();
    /** Job-block linkages (nullable until linked). */
    @Nullable private BlockPos workstation = null;
    @Nullable private BlockPos housing = null;
    @Nullable private BlockPos pantry = null;

    /** Time employed, in ticks. */
    private long employmentTimeTicks = 0;

    /** Starvation counter. */
    private int starvationTimer = 0;

    /** Retirement ticks; -1 = not retired. */
    private long retirementTicks = -1;

    /** One-shot flag: hunger warning already sent to the employer. */
    private boolean hungerWarned = false;

    /** One-shot flag: sleep warning already sent to the employer. */
    private boolean sleepWarned = false;

    // ---- Departure grace period ----------

    /** True once the departure countdown is running. */
    private boolean leaving = false;

    /** Ticks remaining in the departure countdown. */
    private int leaveTicks = 0;

    // ---- Carried item (backpack virtual slot) ------------------------------

    /**
     * The item this worker is currently carrying. Persisted in NBT.
     * Empty when not carrying anything.
     */
    private ItemStack carrying = ItemStack.EMPTY;

    // ---- Health / injury ---------------------------------------------------

    /** Ticks of injury recovery remaining. 0 = healthy. */
    private int injuryTicks = 0;

    /** Ticks of well-fed buff remaining. 0 = inactive. Persisted. */
    private int wellFedTicks = 0;

    public static final int   WELL_FED_TICKS           = 6000;
    public static final float WELL_FED_EFFICIENCY_BONUS = 0.15f;

    /**
     * Its state is saved under "OtCarry"/"OtOwed" and restored in readAdditionalSaveData.
     */
    private final OvertimeLedger overtimeLedger = new OvertimeLedger(1, 12000);

    public SylenixWorker(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** Synced-data keys. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROLE, (byte) WorkerRole.WORKER.ordinal());
        // This placeholder stays until finalizeSpawn picks a variant or a save supplies "Variant".
        builder.define(DATA_VARIANT, WorkerVariantRegistry.fallbackId().toString());
        // Starts equal to Needs.MAX. The server overwrites all three meters from Needs on every
        // aiStep.
        builder.define(DATA_FOOD, 100);
        builder.define(DATA_SLEEP, 100);
        builder.define(DATA_WAGES, 100);
        builder.define(DATA_INJURED, false);
        builder.define(DATA_ON_EXPEDITION, false);
        builder.define(DATA_CAMPING, false);
        builder.define(DATA_WELL_FED, false);
    }

    public Identifier variantId() {
        return Identifier.parse(entityData.get(DATA_VARIANT));
    }

    public void setVariantId(Identifier id) {
        entityData.set(DATA_VARIANT, id.toString());
    }

    /**
     * These read the synced copies, so they are also valid on the client. They change only when
     * the server's aiStep mirrors the meters.
     */
    public int clientFood()  { return entityData.get(DATA_FOOD); }
    public int clientSleep() { return entityData.get(DATA_SLEEP); }
    public int clientWages() { return entityData.get(DATA_WAGES); }

    /** Attribute supplier for the worker entity type. */
    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVillager.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    public WorkerClass workerClass() { return workerClass; }
    public OvertimeLedger overtimeLedger() { return overtimeLedger; }

    public void setWorkerClass(WorkerClass cls) { this.workerClass = cls; }

    /** UUID of the employing player, or null if unemployed. */
    @Nullable
    public UUID employerUUID() { return employerUUID; }

    public void setEmployerUUID(@Nullable UUID uuid) { this.employerUUID = uuid; }

    /**
     * Unlike setEmployerUUID, reassignment also refills every need meter to Needs.MAX.
     */
    public void setReassignedTo(UUID newEmployer) {
        this.employerUUID = newEmployer;
        this.needs.resetAll();
    }

    public Needs needs() { return needs; }

    // ---- Job-block linkages ----

    @Nullable public BlockPos workstation() { return workstation; }
    @Nullable public BlockPos housing()     { return housing; }
    @Nullable public BlockPos pantry()      { return pantry; }

    public void setWorkstation(@Nullable BlockPos pos) { this.workstation = pos; }
    public void setHousing(@Nullable BlockPos pos)     { this.housing = pos; }
    public void setPantry(@Nullable BlockPos pos)      { this.pantry = pos; }

    // ---- Role ----

    public WorkerRole getRole() {
        byte ord = entityData.get(DATA_ROLE);
        WorkerRole[] values = WorkerRole.values();
        // The byte is signed, so both bounds are checked. An unknown ordinal reads as WORKER.
        return ord >= 0 && ord < values.length ? values[ord] : WorkerRole.WORKER;
    }

    public void setRole(WorkerRole r) { entityData.set(DATA_ROLE, (byte) r.ordinal()); }

    // ---- Contract fields ----

    public long employmentTimeTicks() { return employmentTimeTicks; }
    public void setEmploymentTimeTicks(long t) { this.employmentTimeTicks = t; }
    public void incrementEmploymentTime() { this.employmentTimeTicks++; }

    public int starvationTimer() { return starvationTimer; }
    public void setStarvationTimer(int t) { this.starvationTimer = t; }

    public boolean hungerWarned() { return hungerWarned; }
    public void setHungerWarned(boolean v) { this.hungerWarned = v; }

    public boolean sleepWarned() { return sleepWarned; }
    public void setSleepWarned(boolean v) { this.sleepWarned = v; }

    public boolean isLeaving() { return leaving; }
    public int leaveTicks() { return leaveTicks; }

    /**
     * Marks the worker as departing and starts the countdown of
     * {@code graceTicks} ticks (negative values clamp to 0).
     */
    public void markLeaving(int graceTicks) {
        this.leaving = true;
        this.leaveTicks = Math.max(0, graceTicks);
    }

    public void decrementLeaveTicks() {
        // Stops at 0 and never clears the leaving flag. Callers decide what a countdown of 0
        // means.
        if (this.leaveTicks > 0) this.leaveTicks--;
    }

    public long retirementTicks() { return retirementTicks; }
    public void setRetirementTicks(long t) { this.retirementTicks = t; }
    /**
     * 0 counts as retired. Only a negative value (the -1 sentinel) means not retired.
     */
    public boolean isRetired() { return retirementTicks >= 0; }

    // ---- Brain wiring ----

    @Override
    public Brain<SylenixWorker> getBrain() {
        // Unchecked cast. It holds because makeBrain builds the brain through WorkerBrain for this
        // entity.
        return (Brain<SylenixWorker>) super.getBrain();
    }

    protected Brain<SylenixWorker> makeBrain(Brain.Packed packed) {
        return WorkerBrain.makeBrain(this, packed);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Needs, injury and the well-fed buff are ticked only on the server. Clients see the
        // results through synced data.
        if (level() instanceof ServerLevel serverLevel) {
            // On-expedition workers do not consume needs.
            if (!isOnExpedition()) {
                // Needs.tick decays only on exact multiples of the world game time. Any tick
                // skipped here, such as during an expedition, skips that decay step rather than
                // deferring it.
                needs.tick(serverLevel.getGameTime());
            }
            // Injury and well-fed timers keep counting down during an expedition, even though
            // needs do not.
            if (isInjured()) {
                tickInjuryRecovery();
            }
            tickWellFed();
            WorkerBrain.update(this);
            // Mirror the food, sleep and wages meters to synced data for the client.
            entityData.set(DATA_FOOD, needs.food());
            entityData.set(DATA_SLEEP, needs.sleep());
            entityData.set(DATA_WAGES, needs.wages());
        }
    }

    /** Picks a variant for a random sex and, when unnamed, a hidden name from the variant's pool. */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        if (!level.getLevel().isClientSide()) {
            RandomSource rng = level.getRandom();
            // Both the variant pick and the name pick use java.util.Random instances seeded from
            // the level's RandomSource.
            WorkerSex sex = rng.nextBoolean() ? WorkerSex.MALE : WorkerSex.FEMALE;
            WorkerVariantRegistry.pickForWorker(new Random(rng.nextLong()), sex).ifPresent(variant -> {
                setVariantId(variant.id());
                // A name already present, such as one given before finalizeSpawn, is kept.
                if (getCustomName() == null) {
                    NameListRegistry.get(variant.namePool()).ifPresent(pool -> {
                        setCustomName(Component.literal(pool.pick(new Random(rng.nextLong()))));
                        // The name is assigned but only shown when looked at, not always rendered.
                        setCustomNameVisible(false);
                    });
                }
            });
        }
        // When no variant matches the chosen sex, DATA_VARIANT keeps its fallback id.
        return data;
    }

    // ---- Vanilla AbstractVillager overrides ----

    /** Workers have no trades. */
    protected void updateTrades(ServerLevel level) { }

    /** Trades give no XP. */
    protected void rewardTradeXp(MerchantOffer offer) { }

    /**
     * Shift + right-click with an iron ingot by a player other than the employer
     * opens the reassign menu. Otherwise opens the pay menu.
     */
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // On the client this only reports success. Menus are opened by the server branch below.
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // The reassign menu needs shift, an iron ingot in that hand, a current employer and a
            // player who is not that employer. Every other server-side click opens the pay menu,
            // including clicks on unemployed workers.
            if (sp.isShiftKeyDown()
                    && sp.getItemInHand(hand).is(Items.IRON_INGOT)
                    && employerUUID != null
                    && !sp.getUUID().equals(employerUUID)) {
                // Reassign flow: iron in hand + shift. Not offered to the current employer.
                sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new ReassignEmployerMenu(id, inv, this),
                    Component.translatable("sylenix.menu.reassign.title")), (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeVarInt(this.getId()));
            } else {
                // The entity id written to the buffer is the extra data sent with the menu-open
                // packet, so the client-side menu can locate this worker.
                sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new PayWorkerMenu(id, inv, this),
                    Component.translatable("sylenix.menu.pay_worker.title")), (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeVarInt(this.getId()));
            }
            return InteractionResult.CONSUME;
        }
        // Reached only on the server by players that are not ServerPlayer instances.
        return InteractionResult.PASS;
    }

    /** Workers don't breed. */
    public boolean canBreed() {
        return false;
    }

    /** Workers have no offspring. */
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    // ---- Persistence ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored by enum name. Renaming a WorkerClass constant makes older saves load as LABORER.
        output.putString("Class", workerClass.name());
        if (employerUUID != null) output.store("EmployerUUID", UUIDUtil.CODEC, employerUUID);
        output.store("Needs", CompoundTag.CODEC, needs.save());
        // Job-block linkages — only written when set.
        if (workstation != null) output.store("Workstation", BlockPos.CODEC, workstation);
        if (housing != null)     output.store("Housing",     BlockPos.CODEC, housing);
        if (pantry != null)      output.store("Pantry",      BlockPos.CODEC, pantry);
        // Saved by name rather than the synced ordinal, so enum reordering does not affect saves.
        output.putString("Role", getRole().name());
        output.putString("Variant", entityData.get(DATA_VARIANT));
        output.putLong("EmploymentTimeTicks", employmentTimeTicks);
        output.putInt("StarvationTimer", starvationTimer);
        // Always written, including the -1 "not retired" sentinel.
        output.putLong("RetirementTicks", retirementTicks);
        if (hungerWarned) output.putBoolean("HungerWarned", true);
        if (sleepWarned) output.putBoolean("SleepWarned", true);
        // Departure grace — only written when active.
        if (leaving) {
            output.putBoolean("Leaving", true);
            output.putInt("LeaveTicks", leaveTicks);
        }
        // Carried item — only written when non-empty.
        if (!carrying.isEmpty()) output.store("Carrying", ItemStack.CODEC, carrying);
        // Overtime ledger.
        output.putLong("OtCarry", overtimeLedger.carryTicks());
        output.putInt("OtOwed", overtimeLedger.coinsOwed());
        if (injuryTicks > 0) output.putInt("InjuryTicks", injuryTicks);
        if (wellFedTicks > 0) output.putInt("WellFedTicks", wellFedTicks);
        // Expedition state — only written when active.
        if (entityData.get(DATA_ON_EXPEDITION)) output.putBoolean("OnExpedition", true);
        if (entityData.get(DATA_CAMPING)) output.putBoolean("Camping", true);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Absent keys fall back to a safe default (LABORER, no employer, full needs, no jobs).
        Optional<String> cls = input.getString("Class");
        // An absent key keeps the current class. A name that no longer matches any constant falls
        // back to LABORER.
        cls.ifPresent(name -> {
            try { workerClass = WorkerClass.valueOf(name); }
            catch (IllegalArgumentException e) { workerClass = WorkerClass.LABORER; }
        });
        // An absent key means unemployed, which also makes the worker eligible for despawn.
        employerUUID = input.read("EmployerUUID", UUIDUtil.CODEC).orElse(null);
        Optional<CompoundTag> needsTag = input.read("Needs", CompoundTag.CODEC);
        // Without a "Needs" tag, the meters keep their current values, which are full on a new
        // entity.
        needsTag.ifPresent(needs::load);
        // Job-block linkages — nullable, only present for a linked worker.
        workstation = input.read("Workstation", BlockPos.CODEC).orElse(null);
        housing     = input.read("Housing",     BlockPos.CODEC).orElse(null);
        pantry      = input.read("Pantry",      BlockPos.CODEC).orElse(null);
        Optional<String> roleId = input.getString("Role");
        setRole(WorkerRole.fromId(roleId.orElse(null)));
        Optional<String> variantId = input.getString("Variant");
        // Stored as read from the save, without checking that the id is registered.
        entityData.set(DATA_VARIANT, variantId.orElse(WorkerVariantRegistry.fallbackId().toString()));
        employmentTimeTicks = input.getLong("EmploymentTimeTicks").orElse(0L);
        starvationTimer     = input.getInt("StarvationTimer").orElse(0);
        // -1 is the sentinel for "not retired"; absent field = -1.
        retirementTicks     = input.getLong("RetirementTicks").orElse(-1L);
        hungerWarned        = input.getBooleanOr("HungerWarned", false);
        sleepWarned         = input.getBooleanOr("SleepWarned", false);
        // Departure grace — absent fields = not leaving.
        leaving             = input.getBooleanOr("Leaving", false);
        // Read independently of "Leaving", but written only while leaving, so an absent key gives
        // 0.
        leaveTicks          = input.getInt("LeaveTicks").orElse(0);
        carrying            = input.read("Carrying", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        overtimeLedger.restore(input.getLong("OtCarry").orElse(0L), input.getInt("OtOwed").orElse(0));
        // These go through the setters so the synced injured and well-fed flags match the loaded
        // counters.
        setInjured(input.getInt("InjuryTicks").orElse(0));
        setWellFed(input.getInt("WellFedTicks").orElse(0));
        entityData.set(DATA_ON_EXPEDITION, input.getBooleanOr("OnExpedition", false));
        entityData.set(DATA_CAMPING,       input.getBooleanOr("Camping", false));
    }

    // ---- Despawn policy ----

    /** Only unemployed workers may be removed when far from players. */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Employed workers are never removed for distance, whatever the distance.
        return this.employerUUID == null;
    }

    /** Employed workers skip the despawn check entirely. */
    @Override
    public void checkDespawn() {
        if (employerUUID != null) return; // employed workers never despawn
        super.checkDespawn();
    }

    // ---- Carried item ----

    /** The item currently carried in the virtual backpack slot. Never null — empty = ItemStack.EMPTY. */
    public ItemStack carrying() { return carrying; }

    /** Update the carried item. Pass ItemStack.EMPTY (or null) to clear. */
    public void setCarrying(ItemStack stack) {
        // null is normalised so carrying() never returns null.
        this.carrying = stack == null ? ItemStack.EMPTY : stack;
    }

    // ---- Injury ----

    /** Whether the worker is currently injured. */
    public boolean isInjured() { return entityData.get(DATA_INJURED); }

    /** Remaining ticks of injury recovery. */
    public int injuryTicks() { return injuryTicks; }

    /** Mark the worker as injured for {@code ticks} game ticks (negative clamps to 0). */
    public void setInjured(int ticks) {
        this.injuryTicks = Math.max(0, ticks);
        // The synced flag is always derived from the counter here, so both stay consistent.
        entityData.set(DATA_INJURED, this.injuryTicks > 0);
    }

    /** Reduce remaining injury by {@code ticks}. Clamps at 0. */
    public void reduceInjury(int ticks) {
        // Unlike running out naturally in tickInjuryRecovery, ending an injury this way does not
        // restore health.
        if (injuryTicks > 0) setInjured(injuryTicks - ticks);
    }

    // ---- Well-fed buff ----

    /** Whether the worker is currently well-fed. */
    public boolean isWellFed() { return entityData.get(DATA_WELL_FED); }

    /** Remaining ticks of well-fed buff. */
    public int wellFedTicks() { return wellFedTicks; }

    /** Apply the well-fed buff for {@code ticks} ticks. */
    public void setWellFed(int ticks) {
        this.wellFedTicks = Math.max(0, ticks);
        entityData.set(DATA_WELL_FED, this.wellFedTicks > 0);
    }

    /**
     * Decrement the well-fed counter by 1. Clears the synced flag when it reaches
     * zero. Called from {@link #aiStep()} — always safe to call; no-op when not
     * above zero.
     */
    public void tickWellFed() {
        // If the counter is already 0 but the flag is still set, the flag is cleared here.
        if (wellFedTicks <= 0) { if (isWellFed()) entityData.set(DATA_WELL_FED, false); return; }
        wellFedTicks--;
        if (wellFedTicks == 0) entityData.set(DATA_WELL_FED, false);
    }

    /**
     * Effective efficiency for the current tick: base class efficiency plus the
     * well-fed bonus when active.
     */
    public float effectiveEfficiency() {
        // For example, a class efficiency of 1.0 gives 1.15 while the well-fed buff is active.
        return workerClass().efficiency() + (isWellFed() ? WELL_FED_EFFICIENCY_BONUS : 0f);
    }

    // ---- Expeditions ----

    /** Whether the worker is currently away on an expedition. */
    public boolean isOnExpedition() { return entityData.get(DATA_ON_EXPEDITION); }

    /** Whether the worker is currently camping. */
    public boolean isCamping() { return entityData.get(DATA_CAMPING); }

    public void setCamping(boolean v) { entityData.set(DATA_CAMPING, v); }

    /**
     * Mark the worker as on an expedition: hide it, disable its AI and stop navigation.
     */
    public void enterExpedition() {
        entityData.set(DATA_ON_EXPEDITION, true);
        setInvisible(true);
        setNoAi(true);
        // With AI disabled the navigation is no longer ticked, so the current path is dropped here
        // rather than left pending.
        getNavigation().stop();
    }

    /**
     * Return the worker from an expedition: restore visibility and AI.
     */
    public void returnFromExpedition() {
        entityData.set(DATA_ON_EXPEDITION, false);
        setInvisible(false);
        // Navigation is not restarted here. Movement resumes only when the AI issues new targets.
        setNoAi(false);
    }

    /**
     * Decrement the injury counter by one tick. Restores health and
     * clears the flag when it reaches zero. Called from {@link #aiStep()}.
     *
     * @return true when recovery just completed this tick.
     */
    public boolean tickInjuryRecovery() {
        if (injuryTicks <= 0) {
            // Clears a flag left set while the counter is already 0.
            if (isInjured()) entityData.set(DATA_INJURED, false);
            return false;
        }
        injuryTicks--;
        if (injuryTicks == 0) {
            entityData.set(DATA_INJURED, false);
            // Full health is restored only when recovery runs out naturally, not through
            // reduceInjury or setInjured.
            setHealth(getMaxHealth());
            return true;
        }
        return false;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        // Workers without a custom name show the translated "Laborer" name.
        return custom != null ? custom : Component.translatable("entity.sylenix.laborer");
    }
}
