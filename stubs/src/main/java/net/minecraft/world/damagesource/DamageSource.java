// Stand-in for the host's DamageSource: written from this mod's calls, not the real host.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Holds its type as a registry key and answers tag checks from a fixed table, where the host wraps
 * a registry holder whose tags come from loaded data.
 */
public class DamageSource {
    /** Members of the damage type tags the stand-in knows, by tag path. */
    private static final Map<String, Set<ResourceKey<DamageType>>> TAGS = Map.ofEntries(
            Map.entry("is_fire", Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR,
                    DamageTypes.FIREBALL, DamageTypes.UNATTRIBUTED_FIREBALL)),
            Map.entry("is_explosion", Set.of(DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION)),
            Map.entry("is_freezing", Set.of(DamageTypes.FREEZE)),
            Map.entry("is_projectile", Set.of(DamageTypes.ARROW, DamageTypes.THROWN, DamageTypes.MOB_PROJECTILE,
                    DamageTypes.FIREBALL, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.WITHER_SKULL)),
            Map.entry("is_fall", Set.of(DamageTypes.FALL)),
            Map.entry("bypasses_armor", Set.of(DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN, DamageTypes.STARVE,
                    DamageTypes.FALL, DamageTypes.FLY_INTO_WALL, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.MAGIC,
                    DamageTypes.INDIRECT_MAGIC, DamageTypes.WITHER, DamageTypes.FREEZE, DamageTypes.DRY_OUT, DamageTypes.GENERIC_KILL)),
            Map.entry("bypasses_invulnerability", Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL)),
            Map.entry("bypasses_effects", Set.of(DamageTypes.STARVE, DamageTypes.GENERIC_KILL)),
            Map.entry("bypasses_resistance", Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL)),
            Map.entry("no_knockback", Set.of(DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION, DamageTypes.FALL, DamageTypes.DROWN,
                    DamageTypes.STARVE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.WITHER, DamageTypes.ON_FIRE,
                    DamageTypes.IN_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.FREEZE, DamageTypes.IN_WALL,
                    DamageTypes.CRAMMING, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.FLY_INTO_WALL, DamageTypes.CACTUS,
                    DamageTypes.DRY_OUT, DamageTypes.THORNS, DamageTypes.GENERIC_KILL)));

    private final ResourceKey<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Nullable
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    /**
     * Gives the key's path, which can differ from the host's message id, read from the damage
     * type's data.
     */
    public String getMsgId() {
        return type.location().getPath();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        // Matched by tag path alone, with the namespace ignored; a tag not in the table matches
        // nothing.
        Set<ResourceKey<DamageType>> members = TAGS.get(tag.location().getPath());
        return members != null && members.contains(type);
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
