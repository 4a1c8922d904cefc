// Stand-in for the host's AreaEffectCloud: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/**
 * A lingering cloud: waits, then lasts its duration, changing radius per tick; every 5 ticks it
 * gives its effects to living entities inside (each at most once per 20 ticks).
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private float radiusOnUse;
    private float radiusPerTick;
    @Nullable
    private ParticleOptions particle;
    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setRadius(float radius) {
        this.radius = Math.max(0.0F, Math.min(32.0F, radius));
    }

    public float getRadius() {
        return radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setParticle(ParticleOptions particle) {
        this.particle = particle;
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public LivingEntity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel serverLevel
                && serverLevel.getEntity(ownerUUID) instanceof LivingEntity living) {
            this.owner = living;
        }
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        // Returns at once on the client, where the game's cloud spawns its particles each tick;
        // this stub never reads the particle it stores.
        if (level().isClientSide()) {
            return;
        }
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) {
            return;
        }
        if (radiusPerTick != 0.0F) {
            float next = radius + radiusPerTick;
            if (next < 0.5F) {
                discard();
                return;
            }
            setRadius(next);
        }
        if (tickCount % 5 == 0) {
            victims.entrySet().removeIf(e -> tickCount >= e.getValue());
            if (effects.isEmpty()) {
                victims.clear();
                return;
            }
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.0, radius), e -> true)) {
                if (victims.containsKey(living) || !living.isAffectedByPotions()) {
                    continue;
                }
                double dx = living.getX() - getX();
                double dz = living.getZ() - getZ();
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                victims.put(living, tickCount + reapplicationDelay);
                for (MobEffectInstance effect : effects) {
                    if (effect.getEffect().value().isInstantenous()) {
                        effect.getEffect().value().applyInstantenousEffect(this, getOwner(), living, effect.getAmplifier(), 0.5);
                    } else {
                        living.addEffect(new MobEffectInstance(effect), this);
                    }
                }
                // Only the radius changes per use here; the game's cloud also has a
                // duration-on-use amount that it adds to its duration after each use, discarding
                // the cloud once that reaches zero, which this stub lacks.
                if (radiusOnUse != 0.0F) {
                    float next = radius + radiusOnUse;
                    if (next < 0.5F) {
                        discard();
                        return;
                    }
                    setRadius(next);
                }
            }
        }
    }
}
