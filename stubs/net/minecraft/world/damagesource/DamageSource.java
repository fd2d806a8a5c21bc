// Stand-in for the host's net.minecraft.world.damagesource.DamageSource, written from this project's calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** One hit: its damage type (by key) and the entities behind it. */
public class DamageSource {
    /** The damage type tags the stand-in knows, by tag path, with the type paths they hold. */
    private static final Map<String, Set<String>> TAGS = Map.of(
            "bypasses_invulnerability", Set.of("generic_kill", "out_of_world"),
            "bypasses_armor", Set.of("generic_kill", "out_of_world", "starve", "drown", "fall", "magic"),
            "is_fire", Set.of("in_fire", "on_fire", "lava"),
            "is_fall", Set.of("fall"),
            "is_drowning", Set.of("drown"));

    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.key = key;
        // The type is built from the key's path, so getMsgId gives the path. The game uses the
        // registered type instead, whose message id can differ from the path.
        this.type = new DamageType(key.identifier().getPath());
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this(key, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> key, Entity entity) {
        this(key, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> key) {
        this(key, null, null);
    }

    public boolean is(ResourceKey<DamageType> other) {
        return key.equals(other);
    }

    /**
     * Only the five tags in TAGS are known, each with a fixed list of type paths, and any other
     * tag gives false. The game reads a type's tags from its registry data.
     */
    public boolean is(TagKey<DamageType> tag) {
        Set<String> members = TAGS.get(tag.location().getPath());
        return members != null && members.contains(key.identifier().getPath());
    }

    public ResourceKey<DamageType> typeKey() {
        return key;
    }

    public DamageType type() {
        return type;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Player getPlayer() {
        return causingEntity instanceof Player p ? p : null;
    }

    public String getMsgId() {
        return type.msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
