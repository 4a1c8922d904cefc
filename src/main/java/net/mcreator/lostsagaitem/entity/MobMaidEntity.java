/*
 * A villager-based trader mob that opens a trade menu when a player interacts with it, stands
 * still while that player keeps the menu open nearby, and strikes back once at a player who hurts
 * it. Each server tick re-equips the broom, counts down the attack cooldown, then runs the trading
 * freeze and then the revenge step. A successful hurt from a player starts revenge, which drops
 * any trading state. Revenge ends after one hit, when the target is lost or beyond 24 blocks, or
 * when its timer runs out. The wander and look goals stay idle while freeze ticks remain or a
 * revenge target is set.
 */
package net.mcreator.lostsagaitem.entity;

import javax.annotation.Nullable;

import net.mcreator.lostsagaitem.PesoWalletSystem;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class MobMaidEntity extends AbstractVillager {

    /**
     * Registry id of the broom item; if nothing is registered under it, ensureMaidBroomEquipped
     * leaves the hand alone.
     */
    private static final ResourceLocation MAID_BROOM_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "maid_broom");

    /**
     * Revenge budget of 160 ticks, 8 seconds at 20 ticks per second, counted only on ticks spent
     * within attack range.
     */
    private static final int REVENGE_TICKS = 160;
    /**
     * Cooldown left by clearRevenge; startRevenge replaces it with 4 ticks.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 12;
    /**
     * Squared so it compares directly with distanceToSqr: 24 blocks gives 576.
     */
    private static final double FORGET_DISTANCE_SQR = 24.0 * 24.0;
    /**
     * 2.75 blocks squared is 7.5625.
     */
    private static final double ATTACK_DISTANCE_SQR = 2.75 * 2.75;

    /**
     * Reset to 5 on every tick of active trading, so the maid keeps still for a few ticks after
     * trading stops.
     */
    private int traderFreezeTicks = 0;
    private int revengeTicks = 0;
    private int revengeAttackCooldown = 0;

    /**
     * Player holding the trade menu; cleared once they die, close the menu or move more than 8
     * blocks away.
     */
    @Nullable
    private ServerPlayer tradingPlayer = null;

    /**
     * While this is non-null the wander and look goals cannot run.
     */
    @Nullable
    private ServerPlayer revengeTarget = null;

    public MobMaidEntity(EntityType<MobMaidEntity> type, Level world) {
        super(type, world);

        this.xpReward = 0;
        this.setNoAi(false);
        this.setPersistenceRequired();
        this.ensureMaidBroomEquipped();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();

        // Swimming is not gated, so the maid stays afloat even while frozen or chasing.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        // Each gated goal checks the same two conditions in canUse, and the stroll also checks
        // them in canContinueToUse so an active walk stops at once.
        this.goalSelector.addGoal(1, new RandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return traderFreezeTicks <= 0 && revengeTarget == null && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return traderFreezeTicks <= 0 && revengeTarget == null && super.canContinueToUse();
            }
        });

        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean canUse() {
                return traderFreezeTicks <= 0 && revengeTarget == null && super.canUse();
            }
        });

        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this) {
            @Override
            public boolean canUse() {
                return traderFreezeTicks <= 0 && revengeTarget == null && super.canUse();
            }
        });
    }

    @Override
    public void tick() {
        super.tick();

        // Freeze and revenge state live only on the server.
        if (this.level().isClientSide())
            return;

        // Runs every tick, so a removed or swapped main-hand item is replaced by the broom again.
        ensureMaidBroomEquipped();

        if (revengeAttackCooldown > 0)
            revengeAttackCooldown--;

        tickTradingFreeze();
        tickRevengeAttack();
    }

    private void tickTradingFreeze() {
        if (tradingPlayer != null) {
            // 64.0 is 8 blocks squared.
            boolean stillTrading =
                    tradingPlayer.isAlive()
                            && tradingPlayer.containerMenu instanceof MaidTradeMenu
                            && this.distanceToSqr(tradingPlayer) <= 64.0;

            if (stillTrading) {
                // The decrement below runs in the same tick, leaving 4; after trading ends the
                // count goes 3, 2, 1, 0, keeping her still four more ticks.
                traderFreezeTicks = 5;
                this.getNavigation().stop();
                // Horizontal motion is zeroed but vertical speed is kept so gravity still acts.
                this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
                lookAtHard(tradingPlayer);
            } else {
                tradingPlayer = null;
            }
        }

        if (traderFreezeTicks > 0) {
            traderFreezeTicks--;
            this.getNavigation().stop();
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
        }
    }

    private void tickRevengeAttack() {
        if (revengeTarget == null)
            return;

        ServerPlayer target = revengeTarget;

        if (!target.isAlive()
                || target.isSpectator()
                || target.level() != this.level()) {
            clearRevenge();
            return;
        }

        if (this.distanceToSqr(target) > FORGET_DISTANCE_SQR) {
            clearRevenge();
            return;
        }

        // Revenge takes priority over trading.
        tradingPlayer = null;
        traderFreezeTicks = 0;

        lookAtHard(target);

        // Outside 2.75 blocks she paths toward the target at 1.25 speed and returns early, so the
        // revenge timer does not count down during the chase.
        if (this.distanceToSqr(target) > ATTACK_DISTANCE_SQR) {
            this.getNavigation().moveTo(target, 1.25);
            return;
        }

        this.getNavigation().stop();
        this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);

        // Needs the cooldown to have run out (4 ticks after startRevenge) and line of sight; a
        // single hit ends revenge.
        if (revengeAttackCooldown <= 0 && this.hasLineOfSight(target)) {
            performOneBroomHit(target);
            clearRevenge();
        }

        // Post-decrement compares the old value: with 160 this clears on the 161st in-range tick
        // without a hit.
        if (revengeTicks-- <= 0)
            clearRevenge();
    }

    /**
     * Dead, spectating or null attackers are ignored.
     */
    private void startRevenge(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator())
            return;

        tradingPlayer = null;
        traderFreezeTicks = 0;

        revengeTarget = player;
        revengeTicks = REVENGE_TICKS;
        revengeAttackCooldown = 4;

        lookAtHard(player);
    }

    private void clearRevenge() {
        revengeTarget = null;
        revengeTicks = 0;
        // Both the timer and the target are reset, and navigation stops so a chase path is
        // dropped.
        revengeAttackCooldown = ATTACK_COOLDOWN_TICKS;
        this.getNavigation().stop();
    }

    private void performOneBroomHit(ServerPlayer target) {
        if (!(this.level() instanceof ServerLevel world))
            return;

        lookAtHard(target);
        this.swing(InteractionHand.MAIN_HAND);

        // From the attribute: 3 with the default attributes.
        float damage = getBroomDamage();

        // Clear invulnerability frames so the hit always lands.
        target.invulnerableTime = 0;
        target.hurt(world.damageSources().mobAttack(this), damage);

        // Direction from maid to target; if they nearly coincide, her look vector is used instead.
        Vec3 dir = target.position().subtract(this.position());
        if (dir.lengthSqr() < 0.001)
            dir = this.getLookAngle();

        // Flattened to the ground plane; a purely vertical direction normalizes to almost zero, so
        // +Z is used then.
        Vec3 horizontal = new Vec3(dir.x, 0.0, dir.z).normalize();
        if (horizontal.lengthSqr() < 0.001)
            horizontal = new Vec3(0.0, 0.0, 1.0);

        // Strong knockback away from the maid, applied on the server.
        target.setDeltaMovement(
                horizontal.x * 1.85,
                Math.max(0.32, target.getDeltaMovement().y + 0.38),
                horizontal.z * 1.85
        );

        // Reduces fall damage side effects after being launched.
        target.fallDistance = 0.0F;
        // Marks the target's velocity as changed so the launch reaches the player's client.
        target.hurtMarked = true;

        spawnWindHitParticles(world, target, horizontal);

        // A null player means every nearby player hears it.
        world.playSound(
                null,
                target.blockPosition(),
                SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.HOSTILE,
                0.75F,
                1.35F
        );

        world.playSound(
                null,
                this.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE,
                0.8F,
                1.25F
        );
    }

    private float getBroomDamage() {
        double damage = this.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // A zero or negative attribute falls back to 3; the result is never below 1.
        if (damage <= 0.0)
            damage = 3.0;

        return (float) Math.max(1.0, damage);
    }

    private void spawnWindHitParticles(ServerLevel world, LivingEntity target, Vec3 horizontal) {
        double x = target.getX();
        // Effects are centred one block above the target's feet.
        double y = target.getY() + 1.0;
        double z = target.getZ();

        world.sendParticles(ParticleTypes.GUST,
                x, y, z,
                12,
                0.45, 0.45, 0.45,
                0.035);

        world.sendParticles(ParticleTypes.CLOUD,
                x, y, z,
                22,
                0.55, 0.35, 0.55,
                0.08);

        // Offset 0.35 blocks back toward the maid, against the knockback direction.
        world.sendParticles(ParticleTypes.SWEEP_ATTACK,
                x - horizontal.x * 0.35, y, z - horizontal.z * 0.35,
                2,
                0.15, 0.15, 0.15,
                0.0);

        // Six puffs trail back toward the maid at 0.25 to 1.15 blocks (0.25 + 5 × 0.18), each at a
        // random height up to 0.6 above the centre.
        for (int i = 0; i < 6; i++) {
            double ox = -horizontal.x * (0.25 + i * 0.18);
            double oz = -horizontal.z * (0.25 + i * 0.18);

            world.sendParticles(ParticleTypes.POOF,
                    x + ox, y + this.getRandom().nextDouble() * 0.6, z + oz,
                    2,
                    0.12, 0.12, 0.12,
                    0.03);
        }
    }

    private void lookAtHard(Entity target) {
        if (target == null)
            return;

        // The look control alone turns gradually, so the yaw is also set directly below.
        this.getLookControl().setLookAt(target, 45.0F, 45.0F);

        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // atan2 measures from +X; subtracting 90 gives Minecraft yaw, where 0 faces +Z. A target
        // straight along +Z (dx 0, dz 1) gives 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;

        this.setYRot(yaw);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
    }

    private void ensureMaidBroomEquipped() {
        // Looked up on every call; an unregistered id yields air.
        Item broom = BuiltInRegistries.ITEM.getOptional(MAID_BROOM_ID).orElse(Items.AIR);

        if (broom == Items.AIR)
            return;

        ItemStack current = this.getMainHandItem();
        // Any other main-hand item is overwritten, not dropped.
        if (current.isEmpty() || current.getItem() != broom) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(broom));
        }
    }

    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        boolean hurt = super.hurt(damageSource, amount);

        // Revenge starts only when damage actually applied, on the server, and the responsible
        // entity is a player.
        if (!this.level().isClientSide() && hurt) {
            if (damageSource.getEntity() instanceof ServerPlayer player) {
                startRevenge(player);
            }
        }

        return hurt;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A set boolean under this persistent-data key blocks interaction entirely.
        if (this.getPersistentData().getBoolean("KaitoMorphClone"))
            return InteractionResult.FAIL;

        if (!this.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Trades are prepared before the menu is built from this maid's offers.
            MaidTradeMenu.ensureMaidTrades(this);
            PesoWalletSystem.syncPeso(serverPlayer);

            tradingPlayer = serverPlayer;
            // Same freeze that tickTradingFreeze keeps renewing while the menu stays open.
            traderFreezeTicks = 5;
            this.getNavigation().stop();
            lookAtHard(serverPlayer);

            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (id, inventory, p) -> new MaidTradeMenu(id, inventory, this),
                            Component.literal("Maid Trade")
                    ),
                    buffer -> MaidTradeMenu.writeMenuData(buffer, this)
            );

            return InteractionResult.SUCCESS;
        }

        // Client side and non-server players get a sided success without opening anything.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    protected void updateTrades() {
        // Trades are supplied by MaidTradeMenu.ensureMaidTrades.
    }

    @Override
    public void rewardTradeXp(MerchantOffer offer) {
        // No trade XP is awarded.
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Together with setPersistenceRequired, she never despawns by distance.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public SoundEvent getHurtSound(DamageSource damageSource) {
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.player.hurt"));
        // Uses the villager hurt sound if the registry lookup returns null.
        return sound != null ? sound : SoundEvents.VILLAGER_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.player.hurt_freeze"));
        return sound != null ? sound : SoundEvents.VILLAGER_DEATH;
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
        // No special spawn restrictions.
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage 3 is what getBroomDamage reads.
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.ARMOR, 3)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.STEP_HEIGHT, 0.6);
    }
}
