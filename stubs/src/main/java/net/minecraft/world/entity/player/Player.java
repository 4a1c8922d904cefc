// Stand-in for the host's Player: written from this mod's calls, not the real host.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.illusivesoulworks.caelus.api.CaelusApi;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player: inventory and equipment, menus, item cooldowns, abilities, experience, food, melee
 * attacks, and the messages sent to it (kept so they can be read).
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private final ItemCooldowns cooldowns;
    @Nullable
    public FishingHook fishing;
    private final GameProfile gameProfile;
    protected int attackStrengthTicker;
    private boolean fallFlying;
    @Nullable
    private Pose forcedPose;
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();
    private final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        if (profile.getId() != null) {
            setUUID(profile.getId());
        }
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        this.cooldowns = createItemCooldowns();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    // ---- identity ----

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Scoreboard getScoreboard() {
        return level().getScoreboard();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /**
     * Reads the instabuild ability, whereas the game's Player leaves isCreative to its server and
     * client subclasses, which check the game mode.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    // ---- messages ----

    /** Keeps the message (action-bar ones too) for whoever reads the player's screen. */
    public void displayClientMessage(Component message, boolean actionBar) {
        // The game's Player does nothing here and leaves delivery to its subclasses; this stub
        // stores the message, as sendSystemMessage below also does, so both can be read back
        // through receivedMessages.
        receivedMessages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** Every message this player was sent, oldest first. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        this.noPhysics = isSpectator();
        if (isSpectator()) {
            setOnGround(false);
        }
        super.tick();
        if (!level().isClientSide() && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            this.containerMenu = inventoryMenu;
        }
        cooldowns.tick();
        this.attackStrengthTicker++;
        if (!level().isClientSide()) {
            foodData.tick(this);
        }
        updatePlayerPose();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /**
     * The game also picks swimming, sleeping and spin-attack poses and falls back to a smaller
     * pose when the chosen one does not fit; this stub chooses only among forced, gliding,
     * crouching and standing.
     */
    protected void updatePlayerPose() {
        Pose pose;
        if (forcedPose != null) {
            pose = forcedPose;
        } else if (isFallFlying()) {
            pose = Pose.FALL_FLYING;
        } else if (isShiftKeyDown() && !abilities.flying) {
            pose = Pose.CROUCHING;
        } else {
            pose = Pose.STANDING;
        }
        setPose(pose);
    }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        // Gliding ends on landing or when the player may no longer glide.
        if (fallFlying && !level().isClientSide() && (onGround() || !mayGlide())) {
            stopFallFlying();
        }
        inventory.tick();
        if (getHealth() > 0.0F && !isSpectator()) {
            AABB reach = getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (Entity entity : level().getEntities(this, reach, e -> e instanceof ItemEntity)) {
                if (!entity.isRemoved()) {
                    ((ItemEntity) entity).playerTouch(this);
                }
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        if (abilities.flying && !isPassenger()) {
            Vec3 before = getDeltaMovement();
            super.travel(input);
            setDeltaMovement(getDeltaMovement().x, before.y * 0.6, getDeltaMovement().z);
            resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    @Override
    protected float getFlyingSpeed() {
        if (abilities.flying && !isPassenger()) {
            return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
        }
        return isSprinting() ? 0.025999999F : 0.02F;
    }

    @Override
    protected void tickDeath() {
        // A dead player stays until respawned; it is not removed like a mob.
        deathTime++;
    }

    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
        causeFoodExhaustion(isSprinting() ? 0.2F : 0.05F);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (abilities.mayfly) {
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    // ---- damage and death ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead && level() instanceof ServerLevel serverLevel) {
            this.lastDeathLocation = Optional.of(GlobalPos.of(serverLevel.dimension(), blockPosition()));
        }
    }

    @Override
    protected void dropEquipment() {
        inventory.dropAll();
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }

    // ---- attacking ----

    /**
     * A right click on an entity, as the server runs the client's click: the two interact events (a cancelled EntityInteract
     * ends it with its cancellation result), then the entity's own interact.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, target.position().subtract(position()))).isCanceled())
            return InteractionResult.FAIL;
        PlayerInteractEvent.EntityInteract interact = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (interact.isCanceled())
            return interact.getCancellationResult();
        return target instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }

    /** A melee hit with the held item: AttackEntityEvent, then damage from the attack attributes. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable() || target.skipAttackInteraction(this)) {
            return;
        }
        // The game's attack also adds enchantment damage, sweeps nearby entities when a sword is
        // used and plays attack sounds; this stub applies only attribute damage, the critical
        // bonus and knockback.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        boolean strong = strength > 0.9F;
        boolean critical = strong && fallDistance > 0.0F && !onGround() && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        if (critical) {
            damage *= 1.5F;
        }
        if (damage <= 0.0F) {
            return;
        }
        ItemStack weapon = getMainHandItem();
        boolean hurt = target.hurt(damageSources().playerAttack(this), damage);
        if (!hurt) {
            return;
        }
        AttributeInstance knockbackAttribute = getAttribute(Attributes.ATTACK_KNOCKBACK);
        float knockback = (knockbackAttribute == null ? 0.0F : (float) knockbackAttribute.getValue()) + (isSprinting() && strong ? 1.0F : 0.0F);
        if (knockback > 0.0F && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(getYRot());
            living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        setLastHurtMob(target);
        if (target instanceof LivingEntity living && !weapon.isEmpty()) {
            if (weapon.hurtEnemy(living, this)) {
                weapon.postHurtEnemy(living, this);
            }
        }
        causeFoodExhaustion(0.1F);
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        this.attackStrengthTicker = 0;
    }

    // ---- equipment and items ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws a stack; ItemTossEvent may cancel it. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = drop(stack, false, includeThrowerName);
        if (item == null) {
            return null;
        }
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled()) {
            return null;
        }
        if (!level().isClientSide()) {
            level().addFreshEntity(item);
        }
        return item;
    }

    /** Makes the thrown item entity (not yet in the level): at the eyes, flying forward or around. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(this);
        }
        if (dropAround) {
            float speed = getRandom().nextFloat() * 0.5F;
            float angle = getRandom().nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        return item;
    }

    /** The ammunition a projectile weapon would use: the first supported stack carried, as LivingGetProjectileEvent leaves it. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem projectileWeapon)) {
            return ItemStack.EMPTY;
        }
        // The game first looks for ammunition held in either hand and only then searches the
        // inventory; this stub goes straight to the inventory scan in slot order.
        ItemStack found = ItemStack.EMPTY;
        for (int i = 0; i < inventory.getContainerSize() && found.isEmpty(); i++) {
            if (projectileWeapon.getAllSupportedProjectiles().test(inventory.getItem(i))) {
                found = inventory.getItem(i);
            }
        }
        ItemStack ammo = NeoForge.EVENT_BUS.post(new LivingGetProjectileEvent(this, weapon, found)).getProjectileItemStack();
        return ammo.isEmpty() && abilities.instabuild ? new ItemStack(Items.ARROW) : ammo;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    // ---- experience ----

    public void giveExperiencePoints(int xp) {
        // The game also adds the points to the score and lets NeoForge's PlayerXpEvent.XpChange
        // change or cancel them; this stub does neither.
        this.experienceProgress += (float) xp / getXpNeededForNextLevel();
        this.totalExperience = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) totalExperience + xp));
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                this.experienceProgress = 1.0F + points / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                this.experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            this.experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            this.experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // The game also posts PlayerXpEvent.LevelChange and plays the level-up sound every fifth
        // level; this stub only adjusts the counters.
        this.experienceLevel += levels;
        if (experienceLevel < 0) {
            this.experienceLevel = 0;
            this.experienceProgress = 0.0F;
            this.totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- menus ----

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }

    // ---- flags ----

    @Override
    public boolean isFallFlying() {
        return fallFlying;
    }

    /**
     * The game stores gliding in a synced entity flag; this stub keeps it in a plain field, which
     * copyClientMirror copies across by hand.
     */
    public void startFallFlying() {
        this.fallFlying = true;
    }

    /** Starts gliding when in the air, not gliding yet, and allowed to glide. */
    public boolean tryToStartFallFlying() {
        // The game also refuses to start gliding in water or under levitation; this stub checks
        // only the ground, current gliding and mayGlide.
        if (!onGround() && !fallFlying && mayGlide()) {
            startFallFlying();
            return true;
        }
        return false;
    }

    /** Caelus's part of the host: the player may glide while its caelus:fall_flying attribute is above 0. */
    protected boolean mayGlide() {
        AttributeInstance attribute = getAttribute(CaelusApi.getInstance().getFallFlyingAttribute());
        return attribute != null && attribute.getValue() > 0.0;
    }

    public void stopFallFlying() {
        this.fallFlying = false;
    }

    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- save and load: the server keeps this while the player is logged out ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game's Player also saves abilities, full food data, score, the ender chest and more;
        // this stub writes only these keys, so after a reload the abilities keep whatever the new
        // object started with.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("foodLevel", foodData.getFoodLevel());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.experienceProgress = tag.getFloat("XpP");
        if (tag.contains("foodLevel")) {
            foodData.setFoodLevel(tag.getInt("foodLevel"));
        }
    }

    // ---- client mirror ----

    /** Makes this (client) copy match the server's player, without events; its level stays. */
    public void copyClientMirror(Player source) {
        // The game's Player has no such method; here the container menu and fishing hook are
        // shared by reference with source, not rebuilt for this copy.
        copyLivingState(source);
        inventory.replaceWith(source.inventory);
        abilities.copyFrom(source.abilities);
        foodData.copyFrom(source.foodData);
        cooldowns.copyFrom(source.cooldowns);
        this.experienceLevel = source.experienceLevel;
        this.experienceProgress = source.experienceProgress;
        this.totalExperience = source.totalExperience;
        this.containerMenu = source.containerMenu;
        this.fishing = source.fishing;
        this.attackStrengthTicker = source.attackStrengthTicker;
        this.fallFlying = source.fallFlying;
        this.forcedPose = source.forcedPose;
    }
}
