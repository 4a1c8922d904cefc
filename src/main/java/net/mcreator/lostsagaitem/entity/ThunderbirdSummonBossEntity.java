/*
 * A fragile mob that hunts the nearest player and, on its first melee contact, arms a fuse instead
 * of dealing damage. doHurtTarget sets hasBitten and explodeTimer, plays a creeper fuse sound and
 * clears the target. tick then counts the timer down on the server and, when it reaches 1, strikes
 * a visual-only lightning bolt, damages nearby living entities and removes the mob. Each tick also
 * frees the mob from any vehicle or lead. Both hurt and doHurtTarget reject MobThunderbirdEntity
 * and this class, so these entities do not damage one another through those paths.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class ThunderbirdSummonBossEntity extends Monster {
    /**
     * Fuse length in ticks, 0 while unarmed. doHurtTarget sets it to 40, and tick decrements
     * before checking for 1, so the blast lands 39 server ticks after arming.
     */
    public int explodeTimer = 0;
    /**
     * Latches on the first accepted hit, so later contacts neither re-arm nor reset the fuse.
     */
    public boolean hasBitten = false;
    private final Random random = new Random();

    public ThunderbirdSummonBossEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.setCustomName(Component.literal("Duck"));
        this.setCustomNameVisible(false);
    }

    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        // Every mount attempt is refused, forced or not; purgeBossVehicleAndLead still dismounts
        // the mob if it is a passenger regardless.
        return false;
    }

    @Override
    public boolean startRiding(Entity vehicle) {
        return false;
    }

    public boolean canBeLeashed(Player player) {
        return false;
    }

    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Server-only cleanup called from tick; on the client it returns at once and changes nothing.
     */
    private void purgeBossVehicleAndLead() {
        if (this.level().isClientSide()) {
            return;
        }

        if (this.isPassenger()) {
            this.stopRiding();
            // Keeps horizontal motion but raises vertical speed to at least 0.35, so the mob pops
            // upward off the vehicle; a faster rise such as 0.5 is kept. Setting hurtMarked sends
            // the new velocity to clients.
            this.setDeltaMovement(
                    this.getDeltaMovement().x,
                    Math.max(this.getDeltaMovement().y, 0.35),
                    this.getDeltaMovement().z
            );
            this.hurtMarked = true;
        }

        if (this.isLeashed()) {
            // Releases the lead with a client update and without dropping a lead item.
            this.dropLeash(true, false);
            this.hurtMarked = true;
        }
    }

    /**
     * Two health points and zero attack damage: the mob's only harm is the blast in tick, while
     * melee contact merely arms it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.40D)
                .add(Attributes.MAX_HEALTH, 2.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chase at a 1.8 speed multiplier; a landed melee swing calls doHurtTarget, which arms the
        // fuse.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.8D, false));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        this.purgeBossVehicleAndLead();

        if (this.level().isClientSide()) {
            return;
        }

        if (explodeTimer > 0) {
            explodeTimer--;

            // Fires once, on the tick the countdown reaches 1; the mob is discarded in this
            // branch, so the timer is never checked again.
            if (explodeTimer == 1) {
                ServerLevel sl = (ServerLevel) this.level();
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
                if (bolt != null) {
                    bolt.moveTo(this.getX(), this.getY(), this.getZ());
                    bolt.setVisualOnly(true);
                    sl.addFreshEntity(bolt);
                }
                // A 4 by 4 block footprint centred on the mob, from one block below its feet to
                // three above.
                AABB area = new AABB(
                        this.getX() - 2.0, this.getY() - 1.0, this.getZ() - 2.0,
                        this.getX() + 2.0, this.getY() + 3.0, this.getZ() + 2.0
                );
                for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, area)) {
                    if (e != this
                            && !(e instanceof net.mcreator.lostsagaitem.entity.MobThunderbirdEntity)
                            && !(e instanceof net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity)) {
                        // Uniform in [2, 4): for example, nextFloat 0.5 gives 2 + 0.5 * 2 = 3
                        // damage, charged as a mob attack by this entity.
                        float damage = this.randomRange(2.0F, 4.0F);
                        e.hurt(sl.damageSources().mobAttack(this), damage);
                    }
                }
                this.discard();
            }
        }
    }

    private float randomRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public SoundEvent getAmbientSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwekkwekwek"));
    }

    public SoundEvent getHurtSound(DamageSource ds) {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwek1"));
    }

    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:duckkwek1"));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (target instanceof net.mcreator.lostsagaitem.entity.MobThunderbirdEntity) return false;
        if (target instanceof net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity) return false;

        if (!hasBitten) {
            hasBitten = true;
            explodeTimer = 40;
            this.setTarget(null);
            this.swing(this.getUsedItemHand());
            this.level().playSound(null, this.blockPosition(), SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 1.0F, 1.5F);
            return true;
        }
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        // Damage is refused when either the responsible entity or the direct one, such as a
        // projectile, is a thunderbird type; everything else goes to normal handling.
        if (attacker instanceof net.mcreator.lostsagaitem.entity.MobThunderbirdEntity
                || attacker instanceof net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity) {
            return false;
        }
        if (direct instanceof net.mcreator.lostsagaitem.entity.MobThunderbirdEntity
                || direct instanceof net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }
}
