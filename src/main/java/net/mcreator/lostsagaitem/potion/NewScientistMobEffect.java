/*
 * A beneficial effect that, on the server each tick, turns the effect level into 1 to 6 stacks and
 * applies a growing set of transient attribute modifiers. It also emits particles at tick-count
 * intervals. applyEffectTick clamps the level and calls applyScientistStats. That method switches
 * each modifier on or off through setModifier, keyed by one fixed id per attribute, so repeated
 * ticks replace a modifier instead of piling copies up. clearScientistStats strips all eight ids
 * in one pass, and both paths cap current health at the new maximum.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.LostSagaAttributeAccess;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.joml.Vector3f;

public class NewScientistMobEffect extends MobEffect {
    /**
     * Each id names one modifier slot on one attribute, so setModifier, clearScientistStats and
     * remove can find and replace exactly this effect's contribution.
     */
    private static final ResourceLocation SCI_SPEED = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_speed");
    private static final ResourceLocation SCI_HEALTH = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_health");
    private static final ResourceLocation SCI_ATTACK_SKILL = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_attack_skill");
    private static final ResourceLocation SCI_DEFENSE = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_defense");
    private static final ResourceLocation SCI_DEXTERITY = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_dexterity");
    private static final ResourceLocation SCI_HELM_CD = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_helm_cd");
    private static final ResourceLocation SCI_ACC_CD = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_acc_cd");
    private static final ResourceLocation SCI_ARMOR_CD = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "scientist_effect_armor_cd");

    public NewScientistMobEffect() {
        super(MobEffectCategory.BENEFICIAL, -1);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true runs applyEffectTick every tick, so stats follow level changes at once
        // and the tick-count checks alone pace the particles.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Client-side calls do nothing, so modifiers are only ever set on the server; returning
        // true keeps the effect active.
        if (entity == null || entity.level().isClientSide()) return true;
        // amplifier 0..5 => stacks 1..6
        int stacks = Math.max(1, Math.min(6, amplifier + 1));
        // This runs every tick, but setModifier leaves an unchanged modifier alone, so the
        // per-tick cost is mostly lookups.
        applyScientistStats(entity, stacks);

        // Visual particles
        if (entity.level() instanceof ServerLevel world) {
            // 1 stack: subtle sparkles at the feet
            if (stacks >= 1 && entity.tickCount % 10 == 0) {
                // On every 10th tick, two small dust particles spread around the feet.
                world.sendParticles(
                        new DustParticleOptions(new Vector3f(0.8f, 0.6f, 0.9f), 0.8f),
                        entity.getX(), entity.getY() + 0.1, entity.getZ(),
                        2, 0.2, 0.1, 0.2, 0.02);
            }

            // 2 stacks: pair of opposite particles circling the body
            if (stacks >= 2 && entity.tickCount % 10 == 0) {
                // The angle grows 0.3 rad per tick but is only sampled every 10 ticks, so the pair
                // jumps 3 rad between emissions (tick 20 gives 6.0, tick 30 gives 9.0) at radius
                // 0.7, chest height.
                double angle = entity.tickCount * 0.3;
                double x1 = Math.cos(angle) * 0.7;
                double z1 = Math.sin(angle) * 0.7;
                // Adding PI puts the second particle diametrically opposite the first on the same
                // circle.
                double x2 = Math.cos(angle + Math.PI) * 0.7;
                double z2 = Math.sin(angle + Math.PI) * 0.7;
                world.sendParticles(
                        new DustParticleOptions(new Vector3f(0.3f, 0.0f, 0.4f), 1.0f),
                        entity.getX() + x1, entity.getY() + 1.0, entity.getZ() + z1,
                        1, 0.0, 0.0, 0.0, 0.0);
                world.sendParticles(
                        new DustParticleOptions(new Vector3f(0.3f, 0.0f, 0.4f), 1.0f),
                        entity.getX() + x2, entity.getY() + 1.0, entity.getZ() + z2,
                        1, 0.0, 0.0, 0.0, 0.0);
            }

            // 3 stacks: ink puff
            if (stacks >= 3 && entity.tickCount % 15 == 0) {
                // This fires every 15 ticks, so on tick 30 or 60 it coincides with the 10-tick
                // particles.
                world.sendParticles(ParticleTypes.SQUID_INK,
                        entity.getX(), entity.getY() + 0.5, entity.getZ(),
                        1, 0.2, 0.3, 0.2, 0.01);
            }
        }
        return true;
    }

    /**
     * Tiers: 1 stack gives +10% base speed, +10 defense and -0.10 fall damage multiplier; 2 adds
     * +20 max health; stacks 3 to 6 each add one more +10 custom attribute. Each call passes its
     * own enabled flag, so a lower level removes the higher tiers.
     */
    private static void applyScientistStats(LivingEntity entity, int stacks) {
        setModifier(entity.getAttribute(Attributes.MOVEMENT_SPEED), SCI_SPEED, 0.10D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE, stacks >= 1);
        setCustomModifier(entity, LostSagaAttributeAccess.defenseHolder(), SCI_DEFENSE, 10.0D, stacks >= 1);
        setModifier(entity.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER), SCI_DEXTERITY, -0.10D,
                AttributeModifier.Operation.ADD_VALUE, stacks >= 1);

        setModifier(entity.getAttribute(Attributes.MAX_HEALTH), SCI_HEALTH, 20.0D,
                AttributeModifier.Operation.ADD_VALUE, stacks >= 2);

        setCustomModifier(entity, LostSagaAttributeAccess.attackSkillHolder(), SCI_ATTACK_SKILL, 10.0D, stacks >= 3);
        setCustomModifier(entity, LostSagaAttributeAccess.helmCdHolder(), SCI_HELM_CD, 10.0D, stacks >= 4);
        setCustomModifier(entity, LostSagaAttributeAccess.accCdHolder(), SCI_ACC_CD, 10.0D, stacks >= 5);
        setCustomModifier(entity, LostSagaAttributeAccess.armorCdHolder(), SCI_ARMOR_CD, 10.0D, stacks >= 6);

        // When the health tier turns off, max health drops by 20 and current health may sit above
        // it, so it is clamped down.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    /**
     * Custom attributes are looked up through LostSagaAttributeAccess and always use ADD_VALUE.
     */
    private static void setCustomModifier(LivingEntity entity, Holder<Attribute> holder, ResourceLocation id, double amount, boolean enabled) {
        AttributeInstance attr = LostSagaAttributeAccess.instance(entity, holder);
        setModifier(attr, id, amount, AttributeModifier.Operation.ADD_VALUE, enabled);
    }

    private static void setModifier(AttributeInstance attr, ResourceLocation id, double amount,
                                    AttributeModifier.Operation operation, boolean enabled) {
        // An entity without this attribute is skipped silently.
        if (attr == null) return;
        AttributeModifier current = attr.getModifier(id);
        if (!enabled) {
            if (current != null) attr.removeModifier(id);
            return;
        }
        // If the stored modifier already matches within 1e-4 and uses the same operation, nothing
        // is rebuilt.
        if (current != null && Math.abs(current.amount() - amount) <= 1.0E-4D && current.operation() == operation) return;
        // The old modifier is removed first, because adding a modifier whose id is already present
        // throws.
        attr.removeModifier(id);
        // Transient modifiers are not saved with the entity, so a reload starts clean until the
        // next tick reapplies them.
        attr.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * Removes every tier whatever the current level; a null entity is ignored, and health is
     * clamped as in applyScientistStats.
     */
    public static void clearScientistStats(LivingEntity entity) {
        if (entity == null) return;
        remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), SCI_SPEED);
        remove(entity.getAttribute(Attributes.MAX_HEALTH), SCI_HEALTH);
        remove(LostSagaAttributeAccess.instance(entity, LostSagaAttributeAccess.attackSkillHolder()), SCI_ATTACK_SKILL);
        remove(LostSagaAttributeAccess.instance(entity, LostSagaAttributeAccess.defenseHolder()), SCI_DEFENSE);
        remove(entity.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER), SCI_DEXTERITY);
        remove(LostSagaAttributeAccess.instance(entity, LostSagaAttributeAccess.helmCdHolder()), SCI_HELM_CD);
        remove(LostSagaAttributeAccess.instance(entity, LostSagaAttributeAccess.accCdHolder()), SCI_ACC_CD);
        remove(LostSagaAttributeAccess.instance(entity, LostSagaAttributeAccess.armorCdHolder()), SCI_ARMOR_CD);
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    private static void remove(AttributeInstance attr, ResourceLocation id) {
        // The hasModifier check makes removal a no-op when this tier was never applied.
        if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
    }
}
