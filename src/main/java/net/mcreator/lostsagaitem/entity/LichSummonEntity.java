/*
 * A hostile-type mob that serves the player whose UUID sits under "SummonMasterUUID" in its
 * persistent data. On each server AI step it looks the master up in its level. It fades when the
 * master is dead, in another level or beyond 128 blocks: it notifies LichHeadHandler and then
 * discards itself. Otherwise it drops targets that stray from the master, regroups by teleporting
 * or walking, and takes over whatever the master last hit or was last hit by. Its goals only float
 * and melee, so targets come from aiStep rather than from target goals.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.UUID;

import net.mcreator.lostsagaitem.LichHeadHandler;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class LichSummonEntity extends Monster {

    public LichSummonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        // No experience is dropped when it dies.
        this.xpReward = 0;
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The third argument keeps the chase going when the target is out of sight; the goal acts
        // on whatever aiStep stored with setTarget.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.4D, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Without the master key the rest is skipped, so the summon behaves as a plain mob with no
        // follow or fade logic.
        if (this.level().isClientSide() || !this.getPersistentData().contains("SummonMasterUUID"))
            return;

        UUID masterId = this.getPersistentData().getUUID("SummonMasterUUID");
        Player master = this.level().getPlayerByUUID(masterId);

        // Only players in this same level are searched, so an unknown or absent master leaves the
        // summon running its normal AI without fading.
        if (master == null) return;

        // The summon fades once its master is dead, in another dimension or too far away
        if (!master.isAlive() || this.level() != master.level() || this.distanceTo(master) > 128.0D) {
            LichHeadHandler.triggerFaded(master);
            this.discard();
            return;
        }

        // This is measured after the fade check, so it is at most 128 here.
        double distToMaster = this.distanceTo(master);
        LivingEntity target = this.getTarget();

        if (target != null) {
            // The target is dropped when it is dead, more than 24 blocks from the master, or the
            // summon itself is more than 15 from the master. For example, a summon 16 blocks from
            // the master loses even an adjacent target.
            if (!target.isAlive() || master.distanceTo(target) > 24.0D || distToMaster > 15.0D) {
                this.setTarget(null);
                target = null;
            }
        }

        // Past 30 blocks it teleports 0.2 above the master's feet. Between 4 and 30 with no target
        // it paths at 1.3 speed. Within 4 it stays where it is.
        if (distToMaster > 30.0D) {
            this.teleportTo(master.getX(), master.getY() + 0.2D, master.getZ());
            this.setTarget(null);
        } else if (distToMaster > 4.0D && target == null) {
            this.getNavigation().moveTo(master, 1.3D);
        }

        // The mob the master last hit is preferred over the one that last hit the master. Each
        // must be alive, not this summon, and under 16 blocks from the master.
        if (target == null) {
            LivingEntity masterTarget = master.getLastHurtMob();
            LivingEntity masterAttacker = master.getLastHurtByMob();

            if (masterTarget != null && masterTarget.isAlive() && masterTarget != this && master.distanceTo(masterTarget) < 16.0D) {
                this.setTarget(masterTarget);
            } else if (masterAttacker != null && masterAttacker.isAlive() && masterAttacker != this && master.distanceTo(masterAttacker) < 16.0D) {
                this.setTarget(masterAttacker);
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player sourceentity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public SoundEvent getAmbientSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.wither_skeleton.ambient"));
    }

    @Override
    public SoundEvent getHurtSound(DamageSource ds) {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.wither_skeleton.hurt"));
    }

    @Override
    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.wither_skeleton.death"));
    }

    @Override
    public boolean hurt(DamageSource ds, float amount) {
        // Damage from any player, the master included, and from other LichSummonEntity instances
        // is ignored, as are in-fire and fall damage.
        if (ds.getEntity() instanceof Player || ds.getEntity() instanceof LichSummonEntity) return false;
        if (ds.is(DamageTypes.IN_FIRE) || ds.is(DamageTypes.FALL)) return false;
        return super.hurt(ds, amount);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ARMOR, 20.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }
}
