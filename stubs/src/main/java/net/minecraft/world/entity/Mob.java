// Stand-in for the host's Mob: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with an AI: goal selectors, a target, navigation and move/look/jump controls. */
public abstract class Mob extends LivingEntity {
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;

    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private final float[] dropChances = new float[EquipmentSlot.values().length];

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    // ---- target and state ----

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances[slot.ordinal()] = chance;
    }

    public boolean isLeashed() {
        // Always false in this stub, unlike the host, which reports whether a leash is attached.
        return false;
    }

    public void dropLeash(boolean broadcast, boolean dropItem) {
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public void stopInPlace() {
        getNavigation().stop();
        setXxa(0.0F);
        setYya(0.0F);
        setSpeed(0.0F);
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // Returns the group data unchanged, unlike the host, which also rolls a follow-range bonus
        // and handedness here.
        return groupData;
    }

    // ---- ai ----

    @Override
    public void aiStep() {
        if (isNoAi()) {
            // A mob without AI neither thinks nor moves on its own.
            return;
        }
        // No items are picked up here even when loot pickup is on, unlike the host's Mob, which
        // collects nearby items during aiStep.
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        this.noActionTime++;
        checkDespawn();
        if (isRemoved()) {
            return;
        }
        // Both goal selectors tick in full on every tick here, whereas the host alternates full
        // ticks with ticks that only update running goals.
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    /** Far from every player, a mob that may despawn is removed (the host's distance rule). */
    public void checkDespawn() {
        // Fixed 128 and 32 block distances apply to every mob, and there is no removal on peaceful
        // difficulty, unlike the host, which reads these distances from the mob's category.
        if (persistenceRequired || requiresCustomPersistence()) {
            return;
        }
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : level().players()) {
            double d = player.distanceToSqr(this);
            if (!player.isSpectator() && d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest == null) {
            return;
        }
        if (best > 128.0 * 128.0 && removeWhenFarAway(best)) {
            discard();
        }
        if (noActionTime > 600 && getRandom().nextInt(800) == 0 && best > 32.0 * 32.0 && removeWhenFarAway(best)) {
            discard();
        } else if (best < 32.0 * 32.0) {
            this.noActionTime = 0;
        }
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    // ---- fighting ----

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getAttackBoundingBox().intersects(entity.getBoundingBox());
    }

    protected AABB getAttackBoundingBox() {
        // Starts from this mob's own box only, unlike the host, which widens it to cover a vehicle
        // the mob is riding.
        AABB box = getBoundingBox();
        return box.inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        AttributeInstance damageAttribute = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = damageAttribute == null ? 0.0F : (float) damageAttribute.getValue();
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            AttributeInstance knockbackAttribute = getAttribute(Attributes.ATTACK_KNOCKBACK);
            float knockback = knockbackAttribute == null ? 0.0F : (float) knockbackAttribute.getValue();
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    @Nullable
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    // ---- interaction ----

    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- drops ----

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances[slot.ordinal()];
            // There is no vanishing-curse check and no durability loss on the dropped item, unlike
            // the host.
            if (!stack.isEmpty() && (chance > 1.0F || recentlyHit && getRandom().nextFloat() < chance)) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only three flags are written here, while the host also saves equipment, drop chances and
        // leash state.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        setNoAi(tag.getBoolean("NoAI"));
    }
}
