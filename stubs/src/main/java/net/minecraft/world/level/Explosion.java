// Stand-in for the host's Explosion: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
            boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(this);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    /**
     * Blocks are picked by distance and random power inside a sphere, with no rays and no
     * shielding, and entities are hurt and pushed by distance alone. The game casts rays from the
     * centre, asks the damage calculator for each block's resistance, and scales entity damage and
     * push by how much of the entity the blast sees.
     */
    public void explode() {
        if (interactsWithBlocks()) {
            int r = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.containing(x, y, z);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos pos = centre.offset(dx, dy, dz);
                        double cx = pos.getX() + 0.5 - x, cy = pos.getY() + 0.5 - y, cz = pos.getZ() + 0.5 - z;
                        double dist = Math.sqrt(cx * cx + cy * cy + cz * cz);
                        if (dist > radius) continue;
                        BlockState state = level.getBlockState(pos);
                        if (state.isAir() || state.liquid()) continue;
                        float power = radius * (0.7F + level.random.nextFloat() * 0.6F) - (float) dist;
                        if (power - (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F > 0.0F && state.getBlock().getExplosionResistance() < 1200.0F) {
                            toBlow.add(pos);
                        }
                    }
                }
            }
        }
        float diameter = radius * 2.0F;
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = level.getEntities(source, area);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, entities));
        for (Entity entity : entities) {
            if (entity.ignoreExplosion(this)) continue;
            double dist = Math.sqrt(entity.distanceToSqr(x, y, z)) / diameter;
            if (dist > 1.0) continue;
            double ex = entity.getX() - x;
            double ey = entity.getEyeY() - y;
            double ez = entity.getZ() - z;
            double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (len == 0.0) continue;
            double impact = 1.0 - dist;
            if (damageCalculator.shouldDamageEntity(this, entity))
                entity.hurt(damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0)));
            Vec3 push = new Vec3(ex / len * impact, ey / len * impact, ez / len * impact);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        }
    }

    /**
     * Only sets the chosen blocks to air and sometimes fire: nothing drops and no sound or
     * particles play whatever spawnParticles says, while the game drops loot and plays both.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        if (level.isClientSide) return;
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolid()) {
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }

    public enum BlockInteraction {
        KEEP, DESTROY, TRIGGER_BLOCK
    }
}
