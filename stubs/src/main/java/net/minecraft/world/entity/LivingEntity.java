// Stand-in for the host's LivingEntity: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * A living entity: health, attributes, effects that tick and expire, equipment, damage with the
 * host's damage events, death and drops, knockback, jumping, falling and item use.
 */
public abstract class LivingEntity extends Entity {
    private static final TagKey<net.minecraft.world.level.block.Block> CLIMBABLE =
            TagKey.create(net.minecraft.core.registries.Registries.BLOCK, net.minecraft.resources.ResourceLocation.withDefaultNamespace("climbable"));
    private static final net.minecraft.resources.ResourceLocation SPRINTING_MODIFIER_ID =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("sprinting");

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorptionAmount;

    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    protected boolean jumping;
    private int noJumpDelay;
    protected float lastHurt;
    protected int noActionTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private float speed;
    protected int autoSpinAttackTicks;
    protected float autoSpinAttackDmg;
    private ItemStack autoSpinAttackItemStack = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier);
        this.attributes.setListener(this::onAttributeUpdated);
        this.health = getMaxHealth();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
        }
        this.yHeadRot = (float) (Math.random() * 360.0);
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        Attribute attribute = instance.getAttribute().value();
        if (attribute == Attributes.MAX_HEALTH.value()) {
            float max = getMaxHealth();
            if (getHealth() > max) {
                setHealth(max);
            }
        } else if (attribute == Attributes.MAX_ABSORPTION.value()) {
            float max = getMaxAbsorption();
            if (getAbsorptionAmount() > max) {
                setAbsorptionAmount(max);
            }
        } else if (attribute == Attributes.SCALE.value()) {
            refreshDimensions();
        }
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * Unlike NeoForge's LivingEntity, which posts LivingHealEvent and lets listeners change or
     * cancel the amount, this stub heals by the raw amount and posts no event.
     */
    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0F) {
            setHealth(current + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, Math.min(getMaxAbsorption(), amount));
    }

    public float getMaxAbsorption() {
        AttributeInstance instance = getAttribute(Attributes.MAX_ABSORPTION);
        return instance == null ? 0.0F : (float) instance.getValue();
    }

    public int getArmorValue() {
        AttributeInstance instance = getAttribute(Attributes.ARMOR);
        return instance == null ? 0 : (int) Math.floor(instance.getValue());
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    // ---- size ----

    public boolean isBaby() {
        return false;
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    public float getScale() {
        AttributeInstance instance = attributes == null ? null : getAttribute(Attributes.SCALE);
        return instance == null ? 1.0F : (float) instance.getValue();
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(getAgeScale());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    @Override
    protected float maxUpStep() {
        AttributeInstance instance = getAttribute(Attributes.STEP_HEIGHT);
        return instance == null ? 0.0F : (float) instance.getValue();
    }

    @Override
    protected double getDefaultGravity() {
        AttributeInstance instance = getAttribute(Attributes.GRAVITY);
        return instance == null ? 0.08 : instance.getValue();
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    /**
     * Always RIGHT in this stub; in the game this method is abstract and each subclass, such as
     * Mob or Player, decides the main arm.
     */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
        }
        updatingUsingItem();
        updateSwingTime();
        if (!isRemoved()) {
            aiStep();
        }
        double dx = getX() - xo;
        double dz = getZ() - zo;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        if (moved > 0.0025F) {
            float target = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            this.yBodyRot = turnTowards(yBodyRot, target, 45.0F);
        } else {
            this.yBodyRot = turnTowards(yBodyRot, yHeadRot, 45.0F);
        }
        walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
    }

    /** A slot whose stack changed takes the old stack's attribute modifiers off its holder and puts the new one's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) {
                continue;
            }
            // Modifiers come from the item's defaults here, whereas the game reads each stack's
            // own attribute-modifier component. Per-stack modifiers therefore never apply in this
            // stub, and no equipment change is sent to clients.
            last.getItem().getDefaultAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.getItem().getDefaultAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    private static float turnTowards(float from, float to, float maxStep) {
        float diff = wrapDegrees(to - from);
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }

    protected static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    @Override
    public void baseTick() {
        this.oAttackAnim = attackAnim;
        this.yHeadRotO = yHeadRot;
        this.yBodyRotO = yBodyRot;
        super.baseTick();
        // Unlike the game's baseTick, this stub tracks no air supply and deals no drowning or
        // in-wall suffocation damage.
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) {
            lastHurtMob = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (!level().isClientSide()) {
            tickEffects();
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        Vec3 motion = getDeltaMovement();
        double mx = Math.abs(motion.x) < 0.003 ? 0.0 : motion.x;
        double my = Math.abs(motion.y) < 0.003 ? 0.0 : motion.y;
        double mz = Math.abs(motion.z) < 0.003 ? 0.0 : motion.z;
        setDeltaMovement(mx, my, mz);
        if (isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater()) {
                setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        if (autoSpinAttackTicks > 0) {
            autoSpinAttackTicks--;
            checkAutoSpinAttack();
        }
        // A player's own movement is its client's: the server player is moved by what its client sends.
        if (!(this instanceof Player) || level().isClientSide() && !isDeadOrDying()) {
            travel(new Vec3(xxa, yya, zza));
        }
        pushEntities();
    }

    public int getNoActionTime() {
        return noActionTime;
    }

    public void setNoActionTime(int noActionTime) {
        this.noActionTime = noActionTime;
    }

    /** True while a climbable block (ladder, vine...) is at the entity's feet. */
    public boolean onClimbable() {
        // Only the climbable tag at the feet counts in this stub; the game also treats an open
        // trapdoor above a ladder as climbable.
        return !isSpectator() && level().getBlockState(blockPosition()).is(CLIMBABLE);
    }

    /** Spins (as with a riptide trident) for the given ticks, hurting the first living thing touched. */
    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) {
        this.autoSpinAttackTicks = ticks;
        this.autoSpinAttackDmg = damage;
        this.autoSpinAttackItemStack = stack;
    }

    protected void checkAutoSpinAttack() {
        if (autoSpinAttackDmg <= 0.0F || level().isClientSide()) {
            return;
        }
        for (Entity entity : level().getEntities(this, getBoundingBox(), e -> e instanceof LivingEntity && e.isAlive())) {
            DamageSource source = this instanceof Player player ? damageSources().playerAttack(player) : damageSources().mobAttack(this);
            entity.hurt(source, autoSpinAttackDmg);
            setLastHurtMob(entity);
            this.autoSpinAttackTicks = 0;
            setDeltaMovement(getDeltaMovement().scale(-0.2));
            break;
        }
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected void serverAiStep() {
    }

    /** One tick of own movement: input, then the move, then gravity and drag. */
    public void travel(Vec3 input) {
        boolean falling = getDeltaMovement().y <= 0.0;
        double gravity = getGravity();
        if (falling && hasEffect(MobEffects.SLOW_FALLING)) {
            gravity = Math.min(gravity, 0.01);
        }
        if (hasEffect(MobEffects.SLOW_FALLING) || hasEffect(MobEffects.LEVITATION)) {
            resetFallDistance();
        }
        // Ground friction is fixed at 0.6 in this stub, whereas the game reads the friction of the
        // block below, so ice is slipperier there. This stub also has no separate water, lava or
        // elytra movement.
        float blockFriction = onGround() ? 0.6F : 1.0F;
        float friction = blockFriction * 0.91F;
        moveRelative(getFrictionInfluencedSpeed(blockFriction), input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y;
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            y += (0.05 * (levitation.getAmplifier() + 1) - motion.y) * 0.2;
        } else {
            y -= gravity;
        }
        setDeltaMovement(motion.x * friction, isNoGravity() && levitation == null ? y : y * 0.98, motion.z * friction);
    }

    protected float getFrictionInfluencedSpeed(float blockFriction) {
        return onGround() ? getSpeed() * (0.21600002F / (blockFriction * blockFriction * blockFriction)) : getFlyingSpeed();
    }

    protected float getFlyingSpeed() {
        return 0.02F;
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.x * input.x + input.y * input.y + input.z * input.z;
        if (lengthSqr < 1.0E-7) {
            return;
        }
        double scale = (lengthSqr > 1.0 ? 1.0 / Math.sqrt(lengthSqr) : 1.0) * amount;
        double x = input.x * scale;
        double y = input.y * scale;
        double z = input.z * scale;
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(x * cos - z * sin, y, z * cos + x * sin));
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        AttributeInstance strength = getAttribute(Attributes.JUMP_STRENGTH);
        // The game also multiplies jump strength by the block's jump factor, which is lower on
        // honey; this stub adds only the jump boost.
        return (strength == null ? 0.42F : (float) strength.getValue()) + getJumpBoostPower();
    }

    public float getJumpBoostPower() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        return jump == null ? 0.0F : 0.1F * (jump.getAmplifier() + 1.0F);
    }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            addDeltaMovement(new Vec3(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
        }
        this.hasImpulse = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speedAttribute = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute != null) {
            speedAttribute.removeModifier(SPRINTING_MODIFIER_ID);
            if (sprinting) {
                speedAttribute.addTransientModifier(new AttributeModifier(SPRINTING_MODIFIER_ID, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    protected void pushEntities() {
        // The client's player pushes only other players, and the one player here is itself.
        if (level().isClientSide()) {
            return;
        }
        List<Entity> near = level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isSpectator());
        for (Entity entity : near) {
            doPush(entity);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // ---- falling ----

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        fallDistance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        boolean passengers = super.causeFallDamage(fallDistance, multiplier, source);
        int damage = calculateFallDamage(fallDistance, multiplier);
        if (damage > 0) {
            hurt(source, (float) damage);
            return true;
        }
        return passengers;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        AttributeInstance safe = getAttribute(Attributes.SAFE_FALL_DISTANCE);
        AttributeInstance mult = getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        double safeDistance = safe == null ? 3.0 : safe.getValue();
        double damageMultiplier = mult == null ? 1.0 : mult.getValue();
        return (int) Math.ceil((fallDistance - safeDistance) * multiplier * damageMultiplier);
    }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        // No shield check happens here, unlike the game, where an entity blocking toward the
        // source takes no damage from a blockable hit.
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        amount = Math.max(0.0F, container.getNewDamage());
        this.noActionTime = 0;
        walkAnimation.setSpeed(1.5F);
        boolean fullHit = true;
        // The game lets sources tagged as bypassing the damage cooldown skip this reduced-hit
        // branch; this stub does not check that tag.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(container);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = container.getPostAttackInvulnerabilityTicks();
            container.setNewDamage(amount);
            actuallyHurt(container);
            this.hurtDuration = 10;
            this.hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && living != this) {
                setLastHurtByMob(living);
            }
            if (attacker instanceof Player player) {
                this.lastHurtByPlayerTime = 100;
                this.lastHurtByPlayer = player;
            } else if (attacker instanceof TamableAnimal tamed && tamed.isTame() && tamed.getOwner() instanceof Player owner) {
                this.lastHurtByPlayerTime = 100;
                this.lastHurtByPlayer = owner;
            }
        }
        if (fullHit) {
            markHurt();
            if (!source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = 0.0;
                double dz = 0.0;
                if (source.getDirectEntity() instanceof Projectile projectile) {
                    Vec3 flight = projectile.getDeltaMovement();
                    dx = -flight.x;
                    dz = -flight.z;
                } else if (source.getSourcePosition() != null) {
                    dx = source.getSourcePosition().x - getX();
                    dz = source.getSourcePosition().z - getZ();
                }
                knockback(0.4, dx, dz);
            }
        }
        this.lastDamageSource = source;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Armor, resistance and absorption, then LivingDamageEvent.Pre, the health loss, and Post. */
    protected void actuallyHurt(DamageContainer container) {
        DamageSource source = container.getSource();
        if (isInvulnerableTo(source)) {
            return;
        }
        float amount = container.getNewDamage();
        // Unlike the game, this stub neither wears down armor items nor applies enchantment
        // protection; only armor, toughness, Resistance and absorption lower the damage.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue();
            AttributeInstance toughnessAttribute = getAttribute(Attributes.ARMOR_TOUGHNESS);
            float toughness = toughnessAttribute == null ? 0.0F : (float) toughnessAttribute.getValue();
            float breakdown = 2.0F + toughness / 4.0F;
            float effective = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / breakdown));
            amount *= 1.0F - effective / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_EFFECTS) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        container.setNewDamage(afterAbsorption);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = container.getNewDamage();
        if (damage > 0.0F) {
            setHealth(getHealth() - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) {
            return;
        }
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        AttributeInstance resistance = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        strength *= 1.0 - (resistance == null ? 0.0 : resistance.getValue());
        if (strength > 0.0) {
            this.hasImpulse = true;
            Vec3 motion = getDeltaMovement();
            double length = Math.sqrt(x * x + z * z);
            double px = length < 1.0E-4 ? 0.0 : x / length * strength;
            double pz = length < 1.0E-4 ? 0.0 : z / length * strength;
            setDeltaMovement(motion.x / 2.0 - px, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - pz);
        }
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        if (isRemoved() || dead) {
            return;
        }
        this.dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        setPose(Pose.DYING);
    }

    /**
     * Unlike the game's death handling, this stub drops no experience and awards no kill score.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        captureDrops(new ArrayList<>());
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) {
            for (ItemEntity drop : drops) {
                level.addFreshEntity(drop);
            }
        }
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    /** Rolls the type's ordinary drops (its loot table in the host), each from its min to its max. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        for (EntityType.Drop drop : getType().getDrops()) {
            int count = drop.min() + getRandom().nextInt(drop.max() - drop.min() + 1);
            if (count > 0) spawnAtLocation(new ItemStack(drop.item(), count));
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        // Null in this stub, where the game's LivingEntity returns its generic death sound.
        return null;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- effects ----

    public boolean isAffectedByPotions() {
        return true;
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        return switch (event.getResult()) {
            case APPLY -> true;
            case DO_NOT_APPLY -> false;
            default -> isAffectedByPotions();
        };
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance existing = activeEffects.get(effect);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, existing, instance, source));
        boolean changed = false;
        if (existing == null) {
            activeEffects.put(effect, instance);
            onEffectAdded(instance, source);
            changed = true;
            instance.onEffectAdded(this);
            instance.onEffectStarted(this);
        } else if (existing.update(instance)) {
            onEffectUpdated(existing, true, source);
            changed = true;
            existing.onEffectStarted(this);
        }
        return changed;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide()) {
            instance.getEffect().value().addAttributeModifiers(getAttributes(), instance.getAmplifier());
        }
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(getAttributes());
            effect.addAttributeModifiers(getAttributes(), instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide()) {
            instance.getEffect().value().removeAttributeModifiers(getAttributes());
        }
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (activeEffects.get(effect) != instance) {
                continue;
            }
            if (!instance.tick(this) && activeEffects.get(effect) == instance) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                if (activeEffects.get(effect) == instance) {
                    activeEffects.remove(effect);
                    onEffectRemoved(instance);
                }
            }
        }
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect)).isCanceled()) {
            return false;
        }
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) {
            onEffectRemoved(removed);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (level().isClientSide()) {
            return false;
        }
        boolean any = false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance)).isCanceled()) {
                continue;
            }
            if (activeEffects.remove(instance.getEffect().value()) != null) {
                onEffectRemoved(instance);
                any = true;
            }
        }
        return any;
    }

    @Override
    public boolean isInvisible() {
        return super.isInvisible() || hasEffect(MobEffects.INVISIBILITY);
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // In the game getItemBySlot and setItemSlot are abstract and each subclass keeps its own
        // storage; this stub keeps one map that the constructor fills with EMPTY for every slot.
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isFallFlying() {
        // Always false in this stub; the game reads the entity's fall-flying flag, which is set
        // while gliding with an elytra.
        return false;
    }

    // ---- swinging ----

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored and nothing is sent to watching clients, unlike the game, where a
        // server-side swing is broadcast as an animation packet.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            // Swing length is fixed at 6 ticks in this stub; the game shortens it with Haste or
            // Conduit Power and lengthens it with Mining Fatigue.
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        this.attackAnim = swingTime / 6.0F;
    }

    public float getAttackAnim(float partialTick) {
        float diff = attackAnim - oAttackAnim;
        if (diff < 0.0F) {
            diff++;
        }
        return oAttackAnim + diff * partialTick;
    }

    // ---- using items ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        LivingEntityUseItemEvent.Start event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this)));
        if (event.isCanceled() || event.getDuration() < 0) {
            return;
        }
        this.useItem = stack;
        this.useItemRemaining = event.getDuration();
        this.usedHand = hand;
    }

    protected void updatingUsingItem() {
        if (isUsingItem()) {
            ItemStack inHand = getItemInHand(usedHand);
            if (ItemStack.isSameItem(inHand, useItem)) {
                this.useItem = inHand;
                updateUsingItem(useItem);
            } else {
                stopUsingItem();
            }
        }
    }

    protected void updateUsingItem(ItemStack stack) {
        LivingEntityUseItemEvent.Tick event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, stack, useItemRemaining));
        if (event.isCanceled()) {
            releaseUsingItem();
            return;
        }
        this.useItemRemaining = event.getDuration();
        if (useItemRemaining > 0) {
            stack.onUseTick(level(), this, useItemRemaining);
        }
        // The game does not complete items that act on release, such as a crossbow, at this point,
        // and it also plays eating and drinking effects. This stub completes any item once the
        // count reaches zero.
        if (--useItemRemaining == 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        InteractionHand hand = usedHand;
        if (!useItem.equals(getItemInHand(hand))) {
            releaseUsingItem();
            return;
        }
        ItemStack copy = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result));
        result = event.getResultItem();
        if (result != useItem) {
            setItemInHand(hand, result);
        }
        stopUsingItem();
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            if (!NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining)).isCanceled()) {
                useItem.releaseUsing(level(), this, useItemRemaining);
            }
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == UseAnim.BLOCK && getTicksUsingItem() >= 5;
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.putInt("DeathTime", deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        ListTag attributeList = new ListTag();
        for (AttributeInstance instance : attributes.getAllInstances()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value())));
            // Only base values are saved in this stub; the game also saves each attribute's
            // permanent modifiers.
            entry.putDouble("base", instance.getBaseValue());
            attributeList.add(entry);
        }
        tag.put("attributes", attributeList);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                effects.add(instance.save());
            }
            tag.put("active_effects", effects);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) {
            ListTag attributeList = tag.getList("attributes", Tag.TAG_COMPOUND);
            for (int i = 0; i < attributeList.size(); i++) {
                CompoundTag entry = attributeList.getCompound(i);
                net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(entry.getString("id"));
                if (id == null) {
                    continue;
                }
                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                    AttributeInstance instance = getAttribute(holder);
                    if (instance != null) {
                        instance.setBaseValue(entry.getDouble("base"));
                    }
                });
            }
        }
        if (tag.contains("AbsorptionAmount")) {
            setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        }
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) {
                    activeEffects.put(instance.getEffect().value(), instance);
                }
            }
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getInt("HurtTime");
        this.deathTime = tag.getInt("DeathTime");
        this.lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
    }

    // ---- client mirror ----

    /** Copies the living state from another copy of this entity, without events. */
    protected void copyLivingState(LivingEntity source) {
        copyEntityState(source);
        this.attributes.assignAllValues(source.attributes);
        for (AttributeInstance instance : source.attributes.getAllInstances()) {
            AttributeInstance mine = attributes.getInstance(instance.getAttribute());
            if (mine != null) {
                mine.removeModifiers();
                for (AttributeModifier modifier : instance.getModifiers()) {
                    mine.addTransientModifier(modifier);
                }
            }
        }
        this.health = source.health;
        this.absorptionAmount = source.absorptionAmount;
        this.activeEffects.clear();
        for (Map.Entry<MobEffect, MobEffectInstance> e : source.activeEffects.entrySet()) {
            this.activeEffects.put(e.getKey(), new MobEffectInstance(e.getValue()));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.equipment.put(slot, source.equipment.get(slot).copy());
        }
        this.hurtTime = source.hurtTime;
        this.deathTime = source.deathTime;
        this.swinging = source.swinging;
        this.swingTime = source.swingTime;
        this.swingingArm = source.swingingArm;
        this.attackAnim = source.attackAnim;
        this.oAttackAnim = source.oAttackAnim;
        this.yBodyRot = source.yBodyRot;
        this.yBodyRotO = source.yBodyRotO;
        this.yHeadRot = source.yHeadRot;
        this.yHeadRotO = source.yHeadRotO;
        this.useItem = source.useItem;
        this.useItemRemaining = source.useItemRemaining;
        this.usedHand = source.usedHand;
    }

}
