// Stand-in for the host's DamageSources: written from this mod's calls, not the real host.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Explosion;

/** Builds the damage sources of one level. */
public class DamageSources {
    private final DamageSource inFire = source(DamageTypes.IN_FIRE);
    private final DamageSource lightningBolt = source(DamageTypes.LIGHTNING_BOLT);
    private final DamageSource onFire = source(DamageTypes.ON_FIRE);
    private final DamageSource drown = source(DamageTypes.DROWN);
    private final DamageSource starve = source(DamageTypes.STARVE);
    private final DamageSource fall = source(DamageTypes.FALL);
    private final DamageSource flyIntoWall = source(DamageTypes.FLY_INTO_WALL);
    private final DamageSource fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD);
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL);
    private final DamageSource magic = source(DamageTypes.MAGIC);
    private final DamageSource wither = source(DamageTypes.WITHER);
    private final DamageSource freeze = source(DamageTypes.FREEZE);

    public DamageSources() {
    }

    /**
     * Builds the source straight from the key, while the game's DamageSources looks the key up in
     * the damage type registry it gets through its RegistryAccess constructor argument and hands
     * the holder on, so here no registry is needed and a key with no registered damage type still
     * gives a source.
     */
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(key);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(key, entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return new DamageSource(key, directEntity, causingEntity);
    }

    public DamageSource inFire() {
        return inFire;
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource drown() {
        return drown;
    }

    public DamageSource starve() {
        return starve;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource flyIntoWall() {
        return flyIntoWall;
    }

    public DamageSource fellOutOfWorld() {
        return fellOutOfWorld;
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource indirectMagic(Entity source, @Nullable Entity indirect) {
        return source(DamageTypes.INDIRECT_MAGIC, source, indirect);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource fireball(Fireball fireball, @Nullable Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball) : source(DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource witherSkull(WitherSkull skull, Entity owner) {
        return source(DamageTypes.WITHER_SKULL, skull, owner);
    }

    public DamageSource explosion(@Nullable Explosion explosion) {
        return explosion != null ? explosion(explosion.getDirectSourceEntity(), explosion.getIndirectSourceEntity()) : explosion(null, null);
    }

    public DamageSource explosion(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return source(causingEntity instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, directEntity, causingEntity);
    }
}
