/*
 * Runs a timed three-phase pull around an owner, as an invisible, invulnerable marker; the owner
 * is a player named by the OwnerUUID persistent-data key. The ring radius grows from 0 to 10 over
 * ticks 1–15 and holds at 10 through tick 25. Over the next 60 ticks it shrinks back to 0 while
 * the marker flies toward the owner's mid-body and drags nearby living entities toward the owner,
 * damaging them. After tick 85, or as soon as the owner cannot be found or is dead, the marker
 * discards itself. A seven-colour dust ring is drawn at the current radius on every tick the
 * marker survives.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class BariEntityEntity extends Monster {
    /**
     * As with the area marker, the zero bounding box, noPhysics and persistence leave this mob
     * untouchable, and only tick removes it.
     */
    public BariEntityEntity(EntityType<BariEntityEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setNoAi(false);
        setPersistenceRequired();
        this.setInvisible(true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setInvulnerable(true);
        this.setBoundingBox(new AABB(0, 0, 0, 0, 0, 0));
    }

    @Override
    protected void registerGoals() {
        // AI 제거
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            ServerLevel world = (ServerLevel) this.level();
            
            // Without an OwnerUUID key the server tick does nothing beyond the base mob tick.
            if (this.getPersistentData().contains("OwnerUUID")) {
                UUID ownerId = this.getPersistentData().getUUID("OwnerUUID");
                // The lookup only finds players in this level, so an owner in another dimension
                // counts as missing and ends the effect.
                Player owner = world.getPlayerByUUID(ownerId);

                if (owner != null && owner.isAlive()) {
                    int expandTicks = 15;
                    int holdTicks = 10;
                    int returnTicks = 60;
                    float maxRadius = 10.0f;
                    float currentRadius = 0.0f;

                    // 1. 확장 단계
                    if (this.tickCount <= expandTicks) {
                        // Linear growth: at tick 6 the radius is 10 × 6/15 = 4.0. Velocity is
                        // zeroed so the marker stays put while the ring expands.
                        currentRadius = maxRadius * ((float) this.tickCount / expandTicks);
                        setDeltaMovement(Vec3.ZERO);
                    } 
                    // 2. 홀드 단계
                    else if (this.tickCount <= expandTicks + holdTicks) {
                        currentRadius = maxRadius;
                        setDeltaMovement(Vec3.ZERO);
                    } 
                    // 3. 복귀 단계
                    else if (this.tickCount <= expandTicks + holdTicks + returnTicks) {
                        // rTick counts from 1 at tick 26 up to 60 at tick 85. At tick 55, rTick is
                        // 30, progress is 0.5 and the radius is 5.0; it reaches 0 on the final
                        // tick.
                        int rTick = this.tickCount - (expandTicks + holdTicks);
                        float progress = (float) rTick / returnTicks;
                        currentRadius = maxRadius * (1.0f - progress);
                        
                        Vec3 targetPos = owner.position().add(0, owner.getBbHeight() / 2, 0);
                        Vec3 moveDir = targetPos.subtract(this.position());
                        // A squared distance above 0.5 means farther than about 0.71 blocks, and
                        // then the marker moves 0.35 blocks per tick toward the owner; closer than
                        // that it stops.
                        if (moveDir.lengthSqr() > 0.5) {
                            setDeltaMovement(moveDir.normalize().scale(0.35));
                        } else {
                            setDeltaMovement(Vec3.ZERO);
                        }

                        // 핵심: 빨려 들어오는 소리
                        if (this.tickCount % 5 == 0) {
                            // Plays on ticks divisible by 5, which is twelve times during the
                            // return phase (ticks 30 to 85).
                            world.playSound(null, this.getX(), this.getY(), this.getZ(), 
                                SoundEvents.PLAYER_LEVELUP, 
                                SoundSource.PLAYERS, 0.8f, 2.0f);
                        }

                        // 핵심: 주변 개체 흡인 로직
                        AABB suckBox = new AABB(getX() - currentRadius - 1, getY() - currentRadius - 1, getZ() - currentRadius - 1,
                                                getX() + currentRadius + 1, getY() + currentRadius + 1, getZ() + currentRadius + 1);
                        // The cube's half-width is the current radius plus 1, so it shrinks with
                        // the ring. The owner and the marker itself are excluded, but other
                        // players are not.
                        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, suckBox, e -> e != owner && e != this && e.isAlive());
                        for (LivingEntity target : targets) {
                            // Velocity is replaced, not added to: the target gets a 0.25-length
                            // vector toward the owner's feet plus 0.05 lift, and takes 1 damage
                            // each tick. hasImpulse flags the change so it is sent to clients.
                            Vec3 pullDir = owner.position().subtract(target.position()).normalize().scale(0.25);
                            target.setDeltaMovement(pullDir.x, pullDir.y + 0.05, pullDir.z);
                            target.hurt(this.damageSources().mobAttack(this), 1.0f);
                            target.hasImpulse = true;
                        }
                    } else {
                        // Past tick 85 the marker removes itself and returns before drawing a
                        // ring.
                        this.discard();
                        return;
                    }

                    // 7색 파티클 링 생성
                    for (int i = 0; i < 36; i++) {
                        // 36 points sit 10 degrees apart, with colour chosen by i % 7. Since 36 is
                        // not a multiple of 7, the last point (35 % 7 = 0) is red next to the red
                        // first point.
                        double angle = Math.toRadians(i * 10);
                        double px = getX() + Math.cos(angle) * currentRadius;
                        double pz = getZ() + Math.sin(angle) * currentRadius;
                        double py = getY() + 0.2;

                        // White is only a starting value, because the switch covers every
                        // remainder from 0 to 6 and replaces it.
                        Vector3f color = new Vector3f(1.0f, 1.0f, 1.0f);
                        switch (i % 7) {
                            case 0 -> color = new Vector3f(1.0f, 0.08f, 0.08f); // 빨강
                            case 1 -> color = new Vector3f(1.0f, 0.55f, 0.0f);  // 주황
                            case 2 -> color = new Vector3f(1.0f, 1.0f, 0.08f); // 노랑
                            case 3 -> color = new Vector3f(0.2f, 1.0f, 0.2f);  // 초록
                            case 4 -> color = new Vector3f(0.0f, 1.0f, 1.0f);  // 청록
                            case 5 -> color = new Vector3f(0.08f, 0.24f, 1.0f); // 파랑
                            case 6 -> color = new Vector3f(1.0f, 0.0f, 1.0f);  // 보라
                        }
                        LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5f), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                } else {
                    // If the owner is missing or dead, the marker is removed at once.
                    this.discard();
                }
            }
        }
    }

    /**
     * It cannot be picked by the crosshair or pushed, it never despawns by distance, and it makes
     * no hurt or death sound.
     */
    @Override
    public boolean isPickable() { return false; }
    @Override
    public boolean isPushable() { return false; }
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override
    public SoundEvent getHurtSound(DamageSource ds) { return null; }
    @Override
    public SoundEvent getDeathSound() { return null; }

    /**
     * Empty, so no natural spawn placement is registered.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {}

    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed is added alongside health, though tick sets velocity directly and never
        // reads it.
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
        builder = builder.add(Attributes.MAX_HEALTH, 10);
        return builder;
    }
}
